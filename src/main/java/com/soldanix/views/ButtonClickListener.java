/*
 * Click handler that starts a fixed target activity when the network is connected. If that target
 * is the messaging activity, it resets the shared session counter first. Offline, it shows an
 * alert dialog instead.
 */
package com.soldanix.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.soldanix.AlertDialogFragment;
import com.soldanix.AppUtils;
import com.soldanix.managers.SessionCounter;
import com.soldanix.messaging.MessagingActivity;

public class ButtonClickListener implements View.OnClickListener {

  private Context context;
  private Class<?> targetActivity;

  public ButtonClickListener(Context context, Class<?> activity) {
    this.context = context;
    this.targetActivity = activity;
  }

  @Override public void onClick(View v) {
    if (AppUtils.isNetworkConnected(context)) {
      // Compares simple class names with case ignored, so any target class with that simple name
      // triggers the reset.
      if (targetActivity.getSimpleName().equalsIgnoreCase(MessagingActivity.class.getSimpleName())) {
        SessionCounter.getInstance().reset();
      }
      context.startActivity(new Intent(context, targetActivity));

    } else {
      showConnectionDialog();
    }
  }

  private void showConnectionDialog() {
    // A context that is not a FragmentActivity gets no dialog, so the click does nothing.
    if (context instanceof FragmentActivity) {
      try {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
            AlertDialogFragment.TAG);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
