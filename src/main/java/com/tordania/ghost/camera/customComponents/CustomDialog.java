/*
 * Shows a yes/no confirmation dialog with a transparent window and the deletePhoto text. Yes sets
 * the static flags PhotoShowActivity.discarded and Editor._DecorationsSaved, then triggers the
 * host activity's back handling.
 */
package com.tordania.ghost.camera.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordania.ghost.camera.Editor;
import com.tordania.ghost.camera.PhotoShowActivity;
import com.tordania.ghost.camera.R;

/**
 * Use the Activity constructor; the Context one leaves activity null, and onCreate dereferences it.
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public TextView dialogText;
    public ImageView yes, no;


    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_dialog_exit);

        // A transparent window background, so only the layout's own drawing shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);

        dialogText = findViewById(R.id.txt_dia);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        dialogText.setText(activity.getApplicationContext().getString(R.string.deletePhoto));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:

                // The flags are set before onBackPressed so that code run during back handling
                // sees them.
                PhotoShowActivity.discarded = true;

                Editor._DecorationsSaved = true;

                activity.onBackPressed();

                dismiss();
                break;
            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }
        // Clicks on any other view id also reach this call and close the dialog.
        dismiss();
    }


}
