/*
 * Exercises the SDK's FAQ screens under Robolectric against the backend from
 * SdkTestSupport.freshStart. Before each test the SDK is initialized and its app status fetched.
 * The tests then drive FaqButton, the FaqActivity lists and search, the FaqDetailsActivity web
 * pages, the feedback dialogs and the background loader. The SDK's own screen starts are never run
 * directly: started() takes the next intent the shadow application recorded, checks which activity
 * it resolves to, and builds that activity itself. Work is posted to the paused main looper, so
 * helpers idle it, and await() polls for results that arrive from network threads.
 */
package com.soldanix.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.soldanix.BackgroundImageLoader;
import com.soldanix.FaqNegativeFeedbackDialog;
import com.soldanix.FaqPositiveFeedbackDialog;
import com.soldanix.R;
import com.soldanix.SdkTestSupport;
import com.soldanix.SoldaNixUtils;
import com.soldanix.cache.SoldaNixCacheService;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.faq.activities.FaqActivity;
import com.soldanix.faq.activities.FaqDetailsActivity;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.stub.StubBackend;
import com.soldanix.views.FaqButton;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    private StubBackend backend;
    private FragmentActivity host;

    /**
     * Every test needs the app status fetched first; the wait ends when the init-finished listener
     * has reported once, whether with true or false.
     */
    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        SdkTestSupport.init("customer-1");
        // A plain FragmentActivity hosts the status manager and supplies the context for buttons,
        // launches and the package manager.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> finished = new ArrayList<>();
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        SoldaNixAppStatusManager manager = new SoldaNixAppStatusManager(host, "customer-1", SdkTestSupport.APP_ID);
        // With the push notification check off, a device whose notifications are disabled cannot
        // show the settings dialog in place of the log-in.
        manager.setNeedCheckPushNotifications(false);
        manager.updateAppStatus();
        assertTrue(await(() -> !finished.isEmpty()));
    }

    @Test
    public void theFaqButtonOpensTopQuestionsAndSections() {
        FaqActivity faq = openFaq();
        // The sections list mixes header rows ("Top questions", "Sections") with items and
        // categories; rows() reads every row's text, so the headers count as rows.
        assertEquals(List.of("Top questions", "How do I reset my password?", "My purchase did not arrive",
                        "The app crashes on start", "Sections", "Account", "Payments", "Technical problems"),
                rows(faq.findViewById(R.id.uc_sectionsListView)));
    }

    @Test
    public void aCategoryListsItsItemsButNotTheRestrictedOnes() {
        FaqActivity faq = openFaq();
        // Tapping a category row shows that category's items in the results list and names the
        // section in the results header.
        click(faq.findViewById(R.id.uc_sectionsListView), "Payments");
        assertEquals("Section Payments", text(faq, R.id.uc_resultsTextView));
        // Only these two rows may appear; restricted items of the category must be left out.
        assertEquals(List.of("My purchase did not arrive", "How do I get a refund?"),
                rows(faq.findViewById(R.id.uc_searchResultsListView)));
    }

    @Test
    public void aSearchShowsItsHitsAndOneWithoutHitsSaysSo() {
        FaqActivity faq = openFaq();
        search(faq, "store");
        // The search runs off the main thread, so the header text is polled until the count
        // arrives.
        assertTrue(await(() -> "2 results".equals(text(faq, R.id.uc_resultsTextView))));
        assertEquals("store", text(faq, R.id.uc_inputQuestionEditText));
        ListView results = faq.findViewById(R.id.uc_searchResultsListView);
        assertEquals(List.of("My purchase did not arrive", "How do I get a refund?"), rows(results));
        // A fresh row view is built from the adapter to read its preview, independent of what the
        // list has laid out.
        View row = results.getAdapter().getView(0, null, results);
        Spanned preview = (Spanned) ((TextView) row.findViewById(R.id.uc_searchResultPreview)).getText();
        // The first bold StyleSpan in the preview must cover exactly the query text.
        StyleSpan hit = preview.getSpans(0, preview.length(), StyleSpan.class)[0];
        assertEquals("store", preview.subSequence(preview.getSpanStart(hit), preview.getSpanEnd(hit)).toString());

        search(faq, "xylophone");
        assertTrue(await(() -> "Nothing matches your search".equals(text(faq, R.id.uc_resultsTextView))));
        assertEquals(List.of(), rows(results));
        // The request log shows that the search with no hits still went to the server and got 200.
        assertTrue(backend.requests().contains("GET /v1/agent/faqs?search=xylophone -> 200"));

        // Back leaves search mode: the query box empties and the sections list returns, starting
        // with its first header.
        faq.onBackPressed();
        idle();
        assertEquals("", text(faq, R.id.uc_inputQuestionEditText));
        assertEquals("Top questions", rows(faq.findViewById(R.id.uc_sectionsListView)).get(0));
    }

    @Test
    public void aFailedSearchReachesTheHostAndGivesTheListBack() {
        List<Integer> failures = new ArrayList<>();
        // Only the status-code variant records; this test expects an HTTP failure, so the other
        // variant has nothing to collect.
        SoldaNixCallbackManager.getInstance().setSoldaNixErrorCallback(new SoldaNixErrorCallback() {
            @Override
            public void soldanixSdkFailedWithError(int statusCode, Throwable error) {
                failures.add(statusCode);
            }

            @Override
            public void soldanixSdkFailedWithError(Throwable error) {
            }
        });
        FaqActivity faq = openFaq();
        backend.reset();   // the server no longer knows the customer's cookie
        search(faq, "store");
        assertTrue(await(() -> !failures.isEmpty()));
        // Exactly one failure is reported, and its status is 401.
        assertEquals(List.of(401), failures);
        // After the failure the FAQ container is visible again and the progress bar gone, so the
        // screen is not left in loading.
        assertEquals(View.VISIBLE, faq.findViewById(R.id.uc_faqContainer).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.uc_faqProgressBar).getVisibility());
    }

    @Test
    public void offlineAListedFaqOpensOnlyFromTheCache() {
        FaqActivity faq = openFaq();
        // A null active network makes the device look offline to ConnectivityManager callers.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(faq.findViewById(R.id.uc_sectionsListView), "How do I reset my password?");
        // Nothing is cached yet, so tapping the item starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Starts the cache service by hand; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(SoldaNixCacheService.class).create().startCommand(0, 1);
        // getCachedFilePath gives an empty string until the page is stored, so the wait ends once
        // a path exists.
        assertTrue(await(() -> !SoldaNixUtils.getCachedFilePath(host, backend.baseUrl() + "v1/agent/101/faq").isEmpty()));
        click(faq.findViewById(R.id.uc_sectionsListView), "How do I reset my password?");
        String cached = SoldaNixUtils.getCachedFilePath(host, backend.baseUrl() + "v1/agent/101/faq");
        assertEquals("file://" + cached, loadedUrl(started(FaqDetailsActivity.class)));
    }

    @Test
    public void anFaqOpensItsPageFromTheListFromALinkAndFromTheChat() throws Exception {
        FaqActivity faq = openFaq();
        click(faq.findViewById(R.id.uc_sectionsListView), "My purchase did not arrive");
        FaqDetailsActivity details = started(FaqDetailsActivity.class);
        String page = loadedUrl(details);
        // An item opened from the list loads v1/agent/<id>/faq under the backend base url, here id
        // 201.
        assertEquals(backend.baseUrl() + "v1/agent/201/faq", page);

        // The page links the other items of its category; the link opens the item's page.
        String related = link(page, "soldanix://faq/\\d+");
        assertEquals("soldanix://faq/202", related);
        // Handing the url to the page's WebViewClient is how a tapped link reaches the SDK, which
        // answers by starting a new details screen.
        shadowOf(webView(details)).getWebViewClient().shouldOverrideUrlLoading(webView(details), related);
        assertEquals(backend.baseUrl() + "v1/agent/202/faq", loadedUrl(started(FaqDetailsActivity.class)));

        // The chat names the page by its url.
        Intent chat = new Intent(host, FaqDetailsActivity.class)
                .putExtra("faq_url", backend.baseUrl() + "v1/soldanix/102/faq");
        // A url under v1/soldanix passed by the chat is loaded as the same item's v1/agent page,
        // here id 102.
        assertEquals(backend.baseUrl() + "v1/agent/102/faq", loadedUrl(launch(FaqDetailsActivity.class, chat)));
    }

    @Test
    public void anUnknownFaqSaysSoAndCloses() {
        FaqDetailsActivity details = launch(FaqDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("soldanix://faq/999")));
        // launch() has already idled the looper, so the dialog for the unknown id is already shown
        // and ShadowDialog holds it as the latest.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This question no longer exists",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog finishes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void readingAnFaqSendsTheFaqReadEvent() {
        launch(FaqDetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("soldanix://faq/102")));
        // The event is recorded under the API key; it is sent asynchronously, so the backend's
        // event list is polled.
        assertTrue(await(() -> backend.events(SdkTestSupport.API_KEY).stream()
                .anyMatch(e -> e.name().equals("faq_read"))));
    }

    @Test
    public void helpfulSendsPositiveFeedbackAndThanks() throws Exception {
        FaqDetailsActivity details = openDetails(101);
        // The yes link is read from the page as the server serves it, then followed as if tapped.
        follow(details, link(loadedUrl(details), "soldanix://faq/feedback/yes/\\d+"));
        assertTrue(await(() -> shown(details, FaqPositiveFeedbackDialog.TAG) != null));
        // The first recorded vote must belong to item 101 and be positive.
        StubBackend.Feedback vote = backend.feedback().get(0);
        assertEquals(101, vote.faqId());
        assertTrue(vote.positive());
        // The positive dialog also serves as the thank-you, with a title that differs from the one
        // after negative feedback.
        assertEquals("Thank you!", text(shown(details, FaqPositiveFeedbackDialog.TAG), R.id.uc_faqPositiveFeedbackTitle));
    }

    @Test
    public void notHelpfulTakesACommentOnceTyped() throws Exception {
        FaqDetailsActivity details = openDetails(101);
        follow(details, link(loadedUrl(details), "soldanix://faq/feedback/no/\\d+"));
        Dialog dialog = shown(details, FaqNegativeFeedbackDialog.TAG);
        View submit = dialog.findViewById(R.id.uc_submit_btn);
        // Submit starts disabled and stays so for whitespace-only text; it enables once the
        // comment has a non-blank character.
        assertFalse(submit.isEnabled());
        EditText comment = dialog.findViewById(R.id.uc_negativeFeedbackEditText);
        comment.setText("   ");
        assertFalse(submit.isEnabled());
        comment.setText("It did not mention the app version");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // After the negative feedback is submitted, the same positive dialog shows, this time with
        // the feedback-thanks title.
        assertTrue(await(() -> shown(details, FaqPositiveFeedbackDialog.TAG) != null));
        StubBackend.Feedback vote = backend.feedback().get(0);
        assertFalse(vote.positive());
        assertEquals("It did not mention the app version", vote.message());
        assertEquals("Thank you for your feedback",
                text(shown(details, FaqPositiveFeedbackDialog.TAG), R.id.uc_faqPositiveFeedbackTitle));
    }

    @Test
    public void messageAgentOpensTheChatWithTheFaq() throws Exception {
        FaqDetailsActivity details = openDetails(101);
        follow(details, link(loadedUrl(details), "soldanix://faq/feedback/no/\\d+"));
        Dialog dialog = shown(details, FaqNegativeFeedbackDialog.TAG);
        ((EditText) dialog.findViewById(R.id.uc_negativeFeedbackEditText)).setText("Which settings?");
        // Message agent does not submit the feedback; it starts the chat with the item and the
        // typed text as extras.
        dialog.findViewById(R.id.uc_messageAgentButton).performClick();
        idle();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(101, ((FaqItem) chat.getSerializableExtra("faq_item")).getId());
        assertEquals("Which settings?", chat.getStringExtra("faq_item_feedback_text"));
    }

    @Test
    public void openFaqFromPathOpensTheNamedFaq() {
        // openFaqFromPath takes the id after the given prefix: "faq/302" with prefix "faq/" opens
        // item 302.
        new FaqController(host).openFaqFromPath("faq/302", "faq/");
        assertEquals(backend.baseUrl() + "v1/agent/302/faq", loadedUrl(started(FaqDetailsActivity.class)));
    }

    @Test
    public void aSearchWithoutHitsClearsTheRowsOfTheOneBefore() {
        FaqActivity faq = openFaq();
        search(faq, "store");
        assertTrue(await(() -> "2 results".equals(text(faq, R.id.uc_resultsTextView))));
        // Child views exist only after layout, so one second of frames runs before the rows are
        // counted.
        frames();
        ListView results = faq.findViewById(R.id.uc_searchResultsListView);
        assertEquals(2, results.getChildCount());

        search(faq, "xylophone");
        assertTrue(await(() -> "Nothing matches your search".equals(text(faq, R.id.uc_resultsTextView))));
        frames();
        // Counting laid-out children rather than adapter rows shows that the old rows are gone
        // from the screen too.
        assertEquals(0, results.getChildCount());
    }

    @Test
    public void aLinkedCategoryOpensOnceThoughTheScreenComesBack() {
        ActivityController<FaqActivity> screen = Robolectric.buildActivity(FaqActivity.class,
                new Intent(host, FaqActivity.class).setData(Uri.parse("soldanix://faq/category/2"))).setup();
        idle();
        // The category link in the intent data opens the Payments section directly.
        assertEquals("Section Payments", text(screen.get(), R.id.uc_resultsTextView));

        // Coming back through restart and resume must not apply the link again, so the back stack
        // still holds one entry.
        screen.pause().stop().restart().resume();
        idle();
        assertEquals(1, screen.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aNewIntentShowsItsOwnFaq() {
        ActivityController<FaqDetailsActivity> screen = Robolectric.buildActivity(FaqDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("soldanix://faq/101"))).setup();
        FaqItem item = new FaqItem();
        item.setId(201);
        // The new intent arrives while the screen is stopped; on resume it must show item 201 from
        // its extra, not 101 from the first intent.
        screen.pause().stop()
                .newIntent(new Intent(host, FaqDetailsActivity.class).putExtra("faq_item_details", item))
                .restart().resume();
        idle();
        assertEquals(backend.baseUrl() + "v1/agent/201/faq", loadedUrl(screen.get()));
    }

    @Test
    public void aVerticallyRepeatedBackgroundIsTheImageWideAndTheViewHigh() {
        View view = new View(host);
        // A laid-out size of 300 by 500 gives the loader the view's height to fill.
        view.layout(0, 0, 300, 500);
        BackgroundImageLoader loader = new BackgroundImageLoader(host, view);
        loader.setImageTarget("REPEAT-Y", null);
        // A 40 by 60 bitmap repeated vertically gives a background 40 wide and as tall as the
        // view, 500.
        loader.applyBackgroundMode("REPEAT-Y",
                new BitmapDrawable(host.getResources(), Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888)));
        Bitmap background = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertEquals(40, background.getWidth());
        assertEquals(500, background.getHeight());
    }

    // ------------------------------------------------------------------ helpers

    private FaqActivity openFaq() {
        // The button starts the FAQ activity through an intent, which started() then picks up.
        new FaqButton(host).performClick();
        return started(FaqActivity.class);
    }

    private FaqDetailsActivity openDetails(int id) {
        return launch(FaqDetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("soldanix://faq/" + id)));
    }

    private <T extends Activity> T started(Class<T> type) {
        // Pops the next intent recorded by the shadow application; each call consumes one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A link's intent names no class: the manifest's filters resolve it.
        assertEquals(type.getName(), intent.resolveActivity(host.getPackageManager()).getClassName());
        return launch(type, intent);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits long enough for a loaded machine. */
    private static boolean await(BooleanSupplier condition) {
        // Passes a 30000 ms limit to SdkTestSupport.await.
        return SdkTestSupport.await(condition, 30000);
    }

    private static void idle() {
        // Runs every task posted to the main looper that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen draw its next frames (layout included). */
    private static void frames() {
        // Advances the looper clock by one second, which runs delayed work such as frame callbacks
        // and layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list rather than a failure.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Section rows are bare TextViews; search result rows hold their title in
            // uc_searchResultTitle.
            TextView title = row instanceof TextView ? (TextView) row : row.findViewById(R.id.uc_searchResultTitle);
            rows.add(title.getText().toString());
        }
        return rows;
    }

    private static void click(ListView list, String row) {
        // The row's index is used as both position and id; a missing row gives -1.
        int position = rows(list).indexOf(row);
        list.performItemClick(null, position, position);
        idle();
    }

    private static void search(FaqActivity faq, String query) {
        View searchIcon = faq.findViewById(R.id.uc_startSearchImageView);
        // The icon is tapped only while the search container is hidden, so a second search reuses
        // the open box.
        if (faq.findViewById(R.id.uc_faqSearchContainer).getVisibility() != View.VISIBLE) {
            searchIcon.performClick();
        }
        EditText input = faq.findViewById(R.id.uc_inputQuestionEditText);
        input.setText(query);
        // IME_ACTION_SEARCH submits the query the way the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the screen has no such view, so an await condition stays false instead
        // of throwing.
        return view == null ? null : view.getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog shown(FragmentActivity activity, String tag) {
        idle();
        // Looks the dialog fragment up by tag; null until it has been added, which is why the
        // looper is idled first.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    private static WebView webView(Activity activity) {
        // The details screen's content view holds the WebView as its first child.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String loadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** A link of the page as the server serves it. */
    private static String link(String pageUrl, String pattern) throws Exception {
        String html;
        // Fetches the page straight from the server with a plain URL stream, not through the
        // WebView.
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The pattern must be the whole value of an href attribute; group 1 returns the url alone.
        Matcher m = Pattern.compile("href=\"(" + pattern + ")\"").matcher(html);
        // On a miss, the failure message includes the whole page.
        assertTrue(pattern + " in " + html, m.find());
        return m.group(1);
    }

    /** The page's link tapped. */
    private static void follow(Activity details, String url) {
        shadowOf(webView(details)).getWebViewClient().shouldOverrideUrlLoading(webView(details), url);
        idle();
    }
}
