package com.soldanix.example;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import com.soldanix.SdkTestSupport;
import com.soldanix.models.CareSession;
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

    @BeforeClass
    public static void server() {
        SdkTestSupport.dropSingletons();
        if (System.getProperty("soldanix.server") == null) {
            System.setProperty("soldanix.server", SdkTestSupport.backend().baseUrl());
        }
    }

    @Test
    public void theHostStartsTheSdkAndItsSession() {
        // The device's id, which an emulator or phone has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "e1e2e3e4e5e6e7e8");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertTrue(SdkTestSupport.await(() -> CareSession.getInstance() != null
                && CareSession.getInstance().getCustomerAppId() != 0));
        // The launcher buttons take the new status on the main thread.
        SdkTestSupport.await(() -> false, 500);
        ViewGroup buttons = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View button = layout.getChildAt(i);
            System.out.println(button.getClass().getSimpleName() + (button.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        }
    }
}
