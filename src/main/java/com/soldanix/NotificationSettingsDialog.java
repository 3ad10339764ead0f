/*
 * Shows a dialog telling the user that notifications are turned off and offering to open the
 * system settings for this app. The message and button labels come from the session's app
 * settings, and string resources are used when those are empty. The positive button dismisses the
 * dialog and then opens the app's details page in system settings. If no activity handles that
 * intent, the general list of installed applications is opened instead. The negative button only
 * dismisses.
 */
package com.soldanix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.soldanix.models.CareSession;
import com.soldanix.models.SoldaNixAppSettings;

public class NotificationSettingsDialog extends DialogFragment {
    /**
     * Tag derived from the class name, for use when the fragment is shown or looked up.
     */
    public static final String TAG = NotificationSettingsDialog.class.getSimpleName();

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the CareSession singleton every time the dialog is built, so label changes
        // show up the next time it is created.
        SoldaNixAppSettings settings = CareSession.getInstance().getAppSettings().getAppSettings();

        String message = SoldaNixUtils.defaultIfEmpty(settings.getCheckNotifications(),
                getString(R.string.uc_notifications_disabled));

        String positiveBtn = SoldaNixUtils.defaultIfEmpty(settings.getGoToSettings(),
                getString(R.string.uc_go_to_settings));

        String negativeBtn = SoldaNixUtils.defaultIfEmpty(settings.getCancel(),
                getString(R.string.uc_cancel));

        // Uses getActivity, so it may only run while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);

        builder.setPositiveButton(positiveBtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        openAppSettings();
                    }
                });

        builder.setNegativeButton(negativeBtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // DialogFragment shows the returned dialog once the fragment starts; it then manages that
        // instance.
        return builder.create();
    }

    /**
     * The package: URI points the details screen at this app. If no activity resolves it, the
     * fallback intent is started without its own catch.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }
}
