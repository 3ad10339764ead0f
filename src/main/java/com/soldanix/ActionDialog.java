/*
 * Wraps an AlertDialog that is built anew on each show call and kept until dismiss. A message
 * dialog gets an OK button, while a dialog with a custom view gets none, so the view must offer
 * its own way out. Every button click and the final dismissal go through tell to the one listener,
 * which may be null. A button click also closes an AlertDialog, so POSITIVE or NEGATIVE is
 * followed by DISMISS.
 */
package com.soldanix;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/**
 * A message dialog, or a dialog around a custom view, with an OK button and optionally a cancel
 * button. The listener is told of each button and of the dismissal.
 */
public class ActionDialog {

    /**
     * A button press is reported first and DISMISS follows when the dialog closes, so a listener
     * sees POSITIVE then DISMISS for OK.
     */
    public enum DialogEvent {
        POSITIVE,
        NEGATIVE,
        DISMISS
    }

    public interface DialogListener {
        void onDialogEvent(DialogEvent event);
    }

    private final Context context;
    /**
     * May stay null; events are then dropped.
     */
    private DialogListener listener;
    /**
     * Only the most recently shown dialog is kept; a second show call replaces the reference
     * without closing the first dialog.
     */
    private AlertDialog dialog;

    public ActionDialog(Context context) {
        this.context = context;
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a dialog with no title and no custom view, so it always gets the OK button.
     */
    public void showMessage(String message, boolean cancelable, boolean withCancelButton) {
        show(null, message, cancelable, withCancelButton, null);
    }

    public void show(String title, String message, boolean cancelable, boolean withCancelButton, View view) {
        // An empty or null title or message is left off the dialog instead of showing a blank
        // line.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // A custom view replaces the OK button, so such a dialog can be left only by the optional
        // cancel button, by cancelling, or by a call to dismiss.
        if (view != null) {
            builder.setView(view);
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    tell(DialogEvent.POSITIVE);
                }
            });
        }
        if (withCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    tell(DialogEvent.NEGATIVE);
                }
            });
        }
        // Fires for every way the dialog closes (a button, cancelling, or dismiss), so DISMISS is
        // the one event a listener always gets.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                tell(DialogEvent.DISMISS);
            }
        });
        // builder.show() both creates and displays the dialog; the reference is kept so dismiss
        // can close it.
        dialog = builder.show();
    }

    /**
     * Safe to call at any time: it does nothing when no dialog exists or the dialog is already
     * closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when nothing was showing, so a later dismiss does nothing until show runs
        // again.
        dialog = null;
    }

    private void tell(DialogEvent event) {
        if (listener != null) {
            listener.onDialogEvent(event);
        }
    }
}
