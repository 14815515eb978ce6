/*
 * Shows a yes/no dialog over the Editor with the message given at construction. Yes calls
 * Editor.deleteAllStickers before closing, and any close sets Editor._Shaked. The layout must
 * supply txt_dia, btn_yes and btn_no.
 */
package com.tordania.ghost.camera.customComponents;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordania.ghost.camera.Editor;
import com.tordania.ghost.camera.R;

/**
 * Asked on a shake: Yes removes every layer, No keeps them. Closing it lets a later shake ask
 * again.
 */
public class CustomDialogClearAll extends Dialog implements android.view.View.OnClickListener {

    private final String message;

    public CustomDialogClearAll(Editor editor, String message) {
        super(editor);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_exit);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) findViewById(R.id.txt_dia)).setText(message);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            Editor.deleteAllStickers();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // Setting the flag in dismiss rather than in onClick covers a close by Back or an outside
        // tap too, since Dialog's cancel ends in dismiss.
        Editor._Shaked = true;
        super.dismiss();
    }
}
