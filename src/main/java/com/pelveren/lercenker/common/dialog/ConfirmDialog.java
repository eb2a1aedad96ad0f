/*
 * Alert dialog with fixed confirm and cancel buttons. The confirm action is looked up only when
 * the button is pressed, so setConfirmListener may be called before or after show.
 */
package com.pelveren.lercenker.common.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;

/**
 * A yes/no dialog: confirm runs the listener, cancel closes it.
 */
public class ConfirmDialog extends AlertDialog {
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_button_confirm), (dialog, which) -> {
            // With no listener set, confirm only closes the dialog, as AlertDialog buttons dismiss
            // on click.
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        // Cancel runs no callback; it only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_button_cancel), (dialog, which) -> dismiss());
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
