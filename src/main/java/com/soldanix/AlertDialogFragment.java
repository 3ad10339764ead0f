/*
 * Shows a one-button alert dialog. Its text comes from the fragment arguments when newInstance
 * supplied one; otherwise it comes from the check-connection setting held by CareSession, with a
 * string resource as the fallback. newInstance writes the message under a bundle key, and
 * onCreateDialog reads that same key back, so the two must stay in step.
 */
package com.soldanix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.soldanix.models.CareSession;

public class AlertDialogFragment extends DialogFragment {

    public static final String TAG = AlertDialogFragment.class.getSimpleName();

    /**
     * A null message still stores the key, so onCreateDialog finds it with containsKey and uses
     * null instead of the default text.
     */
    public static AlertDialogFragment newInstance(String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("uc_key_alert_message", message);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default is worked out first and is replaced only when the arguments carry the
        // message key.
        String message = getDefaultMessage();

        if (getArguments() != null && getArguments().containsKey("uc_key_alert_message")) {
            message = getArguments().getString("uc_key_alert_message");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton(getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        return builder.create();
    }

    /**
     * Passes the configured check-connection text to AppUtils.defaultIfEmpty, with the
     * uc_check_connection resource as the fallback.
     */
    private String getDefaultMessage() {
        return AppUtils.defaultIfEmpty(CareSession.getInstance().getAppSettings().getAppSettings().getCheckConnection(), getString(R.string.uc_check_connection));
    }
}
