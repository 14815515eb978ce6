/*
 * Shows a one-button message dialog: the text given at construction is set into the tekst view
 * when the dialog is first created, and btn_ok only dismisses it.
 */
package com.tordania.ghost.camera.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordania.ghost.camera.R;

/**
 * The Editor's info dialog: the message and an OK button that closes it.
 */
public class CustomDialogOk extends Dialog implements android.view.View.OnClickListener {

    private final String message;

    public CustomDialogOk(Activity a, String message) {
        super(a);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_ok);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) findViewById(R.id.tekst)).setText(message);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
