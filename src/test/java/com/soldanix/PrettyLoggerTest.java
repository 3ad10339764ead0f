/*
 * Checks that the level set on a PrettyLogger tag decides what one info call writes to Android's
 * log: nothing at NONE, only the formatted message at MIDDLE, and at FULL four entries that begin
 * with the thread name and the calling method and end with the message.
 */
package com.soldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrettyLoggerTest {

    @After
    public void reset() {
        PrettyLogger.clear();
    }

    private static List<ShadowLog.LogItem> logged(LogLevel level) {
        // Emptied before each call, because the test calls this three times and each result must
        // hold only that call's lines.
        ShadowLog.clear();
        PrettyLogger.tag("T").setLevel(level);
        // The %% formats to a single %, so the logged message is exactly "loaded 100% of faqs".
        PrettyLogger.info("loaded 100%% of %s", "faqs");
        return ShadowLog.getLogsForTag("T");
    }

    @Test
    public void theHostsLevelDecidesWhatIsPrinted() {
        assertTrue(logged(LogLevel.NONE).isEmpty());

        List<ShadowLog.LogItem> middle = logged(LogLevel.MIDDLE);
        assertEquals(1, middle.size());
        assertEquals("loaded 100% of faqs", middle.get(0).msg);

        List<ShadowLog.LogItem> full = logged(LogLevel.FULL);
        assertEquals(4, full.size());
        assertTrue(full.get(0).msg.contains(Thread.currentThread().getName()));
        assertTrue(full.get(1).msg.startsWith(PrettyLoggerTest.class.getName() + ".logged"));
        assertEquals("loaded 100% of faqs", full.get(3).msg);
    }
}
