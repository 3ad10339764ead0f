package com.soldanix.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import com.soldanix.SdkTestSupport;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.models.CareSession;
import com.soldanix.stub.StubBackend;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubBackend backend;
    private FragmentActivity activity;
    private final List<Boolean> finished = new ArrayList<>();

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        SdkTestSupport.init("customer-1");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
    }

    @Test
    public void aFirstStartLogsInAndStoresTheSettings() {
        SoldaNixAppStatusManager manager = new SoldaNixAppStatusManager(activity, "customer-1", SdkTestSupport.APP_ID);
        manager.setNeedCheckPushNotifications(false);
        manager.updateAppStatus();
        assertTrue(SdkTestSupport.await(() -> !finished.isEmpty()));
        assertEquals(List.of(true), finished);
        assertTrue(new SoldaNixPreferences(activity).getValue("Cookies").startsWith("cuid="));
        assertTrue(CareSession.getInstance().getAppSettings().isLiveChatEnabled());
    }
}
