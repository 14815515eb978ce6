/*
 * Collects a text and a black-or-white choice from its layout and, when OK is pressed, passes them
 * to the GetTextEvent given at construction, then closes. A close by any other way passes nothing,
 * as onGetText is only called from onClick.
 */
package com.tordania.ghost.camera.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import com.tordania.ghost.camera.R;

/**
 * Asks for a text and its colour, and hands both to the GetTextEvent (colour true: black).
 */
public class CustomDialogText extends Dialog implements android.view.View.OnClickListener {

    public interface GetTextEvent {
        void onGetText(String text, boolean colour);
    }

    private final GetTextEvent getTextEvent;

    public CustomDialogText(Activity a, GetTextEvent getTextEvent) {
        super(a);
        this.getTextEvent = getTextEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_text);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read at click time, and an empty entry is passed on as an empty string
        // without a check.
        String text = ((EditText) findViewById(R.id.text_input)).getText().toString();
        boolean black = ((RadioButton) findViewById(R.id.blackTextRadioButton)).isChecked();
        // The callback runs before dismiss, while the dialog is still showing.
        getTextEvent.onGetText(text, black);
        dismiss();
    }
}
