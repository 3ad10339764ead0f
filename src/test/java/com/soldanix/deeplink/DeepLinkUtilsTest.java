package com.soldanix.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working Intent and Uri classes on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkUtilsTest {

    @Test
    public void readsTheFaqIdOfALinkAndRefusesAnythingElse() {
        assertEquals(42L, DeepLinkUtils.getIdFromIntentData(
                new Intent(Intent.ACTION_VIEW, Uri.parse("soldanix://faq/42"))));
        assertEquals(-1L, DeepLinkUtils.getIdFromIntentData(
                new Intent(Intent.ACTION_VIEW, Uri.parse("soldanix://faq/top"))));
        assertEquals(-1L, DeepLinkUtils.getIdFromIntentData(new Intent()));
    }
}
