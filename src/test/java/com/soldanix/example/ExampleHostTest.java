/*
 * Starts the example host activity under Robolectric and checks that the SDK comes up. Once per
 * class, SDK singletons are dropped and the soldanix.server property is set if it is empty. The
 * test then seeds a device id and builds the activity. It waits until CareSession holds a nonzero
 * customer app id and until all five launcher flags exist in the settings preferences. Finally it
 * prints every launcher view in the content tree.
 */
package com.soldanix.example;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import com.soldanix.SdkTestSupport;
import com.soldanix.models.CareSession;
import com.soldanix.views.SoldaNixButton;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example host under Robolectric: against the server that -Dsoldanix.server names (a
 * running stub backend), else against an in-process stub backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleHostTest {

    /**
     * Runs once per class, before any test builds the activity, so the property is in place when
     * the host starts the SDK.
     */
    @BeforeClass
    public static void server() {
        SdkTestSupport.dropSingletons();
        if (System.getProperty("soldanix.server") == null) {
            // A server named on the command line wins; only when none is given is the in-process
            // backend's base url used.
            System.setProperty("soldanix.server", SdkTestSupport.backend().baseUrl());
        }
    }

    @Test
    public void theHostStartsTheSdkAndItsSession() {
        // The device's id, which an emulator or phone has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "e1e2e3e4e5e6e7e8");
        // setup() drives create, start and resume, so the host's own start code has run when get()
        // returns.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertTrue(SdkTestSupport.await(() -> CareSession.getInstance() != null
                && CareSession.getInstance().getCustomerAppId() != 0));
        // Each launcher stores its flag when it takes the new status on the main thread.
        SharedPreferences flags = activity.getSharedPreferences("com.soldanix.settings", Context.MODE_PRIVATE);
        // Only key presence is checked, not values, so a launcher that was turned off still counts
        // as having taken its status.
        assertTrue(SdkTestSupport.await(() -> flags.getAll().keySet().containsAll(Arrays.asList(
                "uc_show_faq", "uc_show_messaging", "uc_show_tickets", "uc_show_landing_page", "uc_show_vip_lounge"))));
        print(activity.findViewById(android.R.id.content));
    }

    /** Lists each launcher under its own name; the messaging badge puts its button in a container. */
    private static void print(View view) {
        if (view instanceof SoldaNixButton) {
            // Prints one line per launcher, such as "FaqButton shown"; GONE and INVISIBLE both
            // print hidden.
            System.out.println(view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
