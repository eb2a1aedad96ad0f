/*
 * Wraps a single-line EditText in an AlertDialog. The text can be preset with setInputText before
 * the dialog is shown and read with getInputText once it has closed.
 */
package com.pelveren.lercenker.common.dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;

/**
 * A dialog with one text field and OK/Cancel; the caller reads the text with getInputText.
 */
public class InputDialog extends AlertDialog {
    private final EditText inputView;

    public InputDialog(Context context) {
        super(context);
        inputView = new EditText(context);
        inputView.setSingleLine(true);
        setView(inputView);
        // Both buttons only dismiss the dialog; nothing here records which of them closed it.
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_button_confirm), (dialog, which) -> dismiss());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_button_cancel), (dialog, which) -> dismiss());
    }

    public void setInputText(String text) {
        inputView.setText(text);
    }

    public String getInputText() {
        return inputView.getText().toString();
    }
}
