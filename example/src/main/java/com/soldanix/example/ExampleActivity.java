/*
 * Builds a plain vertical screen that holds the SDK's five launcher buttons, then starts a status
 * session for the example customer. The manager is given the same customer and app ids that
 * ExampleApplication passes to SoldaNix.init, and the user properties are set on it before its
 * update runs. The update is posted to the layout, so it runs only after onCreate has returned and
 * the content view is in place.
 */
package com.soldanix.example;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.views.FaqButton;
import com.soldanix.views.LandingPageButton;
import com.soldanix.views.MessagingButton;
import com.soldanix.views.MyTicketsButton;
import com.soldanix.views.VipLoungeButton;

/**
 * Example host screen: the SDK's launcher buttons, and the session started for the customer.
 */
public class ExampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons are stacked top to bottom in the order they are added.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new FaqButton(this));
        layout.addView(new MessagingButton(this));
        layout.addView(new MyTicketsButton(this));
        layout.addView(new LandingPageButton(this));
        layout.addView(new VipLoungeButton(this));
        setContentView(layout);

        // The ids are ExampleApplication's constants, so this session and the SDK configuration
        // name the same customer and app.
        final SoldaNixAppStatusManager statusManager =
                new SoldaNixAppStatusManager(this, ExampleApplication.CUSTOMER_ID, ExampleApplication.APP_ID);
        // This call runs during onCreate, before the posted updateAppStatus, so the properties are
        // already on the manager when the update runs.
        statusManager.setUserProperties("Example", "Customer", "customer@example.com");
        // The session starts once the screen is shown, so its launchers take the new status.
        layout.post(new Runnable() {
            @Override
            public void run() {
                // The manager is captured as a final local, so the Runnable can reach it after
                // onCreate has returned.
                statusManager.updateAppStatus();
            }
        });
    }
}
