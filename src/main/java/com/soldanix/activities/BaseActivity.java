/*
 * Base for activities that request the action bar overlay feature, hide the support action bar,
 * and can show the alert dialog from any thread.
 */
package com.soldanix.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.soldanix.AlertDialogFragment;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate installs the content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    protected void showErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception from show is only printed, and the dialog does not appear.
                    new AlertDialogFragment().show(getSupportFragmentManager(), AlertDialogFragment.TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
