/*
 * Robolectric tests that drive a MessagingActivity against a StubBackend session and cover the
 * chat's non-text content: picking, uploading and showing a gallery picture; cancelled or
 * impossible picks; opening a received picture full size and downloading it to Pictures; quick
 * replies; card decks; re-attaching the input bar's presenter; row recycling; and a failed
 * download. Each test gets a fresh backend session, Application and picture bytes from start, and
 * any activity it opens is torn down in stop. Service starts are only recorded by Robolectric, so
 * tests that upload or download must pull the queued FileTransportService intent and run it
 * themselves. The gallery lookup goes through the static Gallery.path, which must be set before
 * the provider is registered.
 */
package com.soldanix.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldanix.BusEvents;
import com.soldanix.R;
import com.soldanix.SdkTestSupport;
import com.soldanix.SendContentPresenter;
import com.soldanix.SendContentView;
import com.soldanix.SoldaNixUtils;
import com.soldanix.cache.CacheUtils;
import com.soldanix.messaging.entities.LiveChatMessage;
import com.soldanix.network.filetransport.FileTransportService;
import com.soldanix.stub.StubBackend;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatContentTest {

    /**
     * Customer id used to open the session, count its sockets and read back its stored
     * conversations.
     */
    private static final String CUSTOMER = "customer-1";
    /**
     * Its authority is "media", the one Gallery and EmptyGallery are registered under, so
     * resolving this Uri reaches those providers.
     */
    private static final Uri PICTURE = Uri.parse("content://media/external/images/media/42");

    private StubBackend backend;
    private ActivityController<MessagingActivity> chat;
    private Application app;
    /**
     * Bytes of a real PNG, used as the gallery file, the agent's file and the expected upload and
     * download contents.
     */
    private byte[] picture;

    /** The device's gallery: it names the file of a picked picture (MediaStore's _data column). */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so a test can only hand
         * it a path through the class; it keeps its value between tests until one sets it again.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever the Uri, projection or selection, the cursor has the single _data column
            // and exactly one row, holding path even when path is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a PNG picture.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives no Uri, and delete and update below touch no
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        // Each test starts its own session for CUSTOMER and keeps the backend to check sockets,
        // stored messages, uploads and requests.
        backend = ChatScreenTest.startSession(CUSTOMER);
        app = RuntimeEnvironment.getApplication();
        // The path is relative, so it resolves against the working directory the tests run in.
        picture = Files.readAllBytes(Paths.get("src/main/res/drawable/image_placeholder.png"));
    }

    @After
    public void stop() {
        if (chat != null) {
            // Drives the activity through the rest of its lifecycle; tests that never open the
            // chat leave chat null and skip this.
            chat.pause().stop().destroy();
        }
    }

    private MessagingActivity openReadyChat() {
        // setup() runs the activity up to resumed and visible.
        chat = Robolectric.buildActivity(MessagingActivity.class).setup();
        MessagingActivity activity = chat.get();
        // The chat counts as ready only once the backend sees exactly one socket for the customer
        // and the activity reports itself ready; await returning false fails the test.
        assertTrue(SdkTestSupport.await(() -> backend.socketCount(CUSTOMER) == 1 && activity.isReady()));
        return activity;
    }

    /** The system starts the service the SDK asked for. */
    private void runStartedService() {
        // Robolectric records startService calls without running them, so the service must be
        // built by hand from the recorded intent.
        Intent started = nextFileTransport();
        assertNotNull("no file transport started", started);
        // Android refuses to start a service with an intent that claims file descriptors.
        assertFalse(started.hasFileDescriptors());
        // Creates the service and delivers one start with flags 0 and start id 1, which begins the
        // queued transfer.
        Robolectric.buildService(FileTransportService.class, started).create().startCommand(0, 1);
    }

    private Intent nextFileTransport() {
        // Drains the recorded starts in order and returns the first one aimed at
        // FileTransportService; starts of other services are consumed and dropped, and null means
        // the queue ran dry without one.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (FileTransportService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** A ready chat on a device whose gallery holds holiday.png and that has a gallery app. */
    private MessagingActivity openReadyChatWithAGalleryPicture() throws Exception {
        // The picture is written to a real file so the path the gallery reports can be opened and
        // read.
        File file = new File(app.getCacheDir(), "holiday.png");
        Files.write(file.toPath(), picture);
        Gallery.path = file.getAbsolutePath();
        // Registered under "media", the authority of PICTURE, so the picked Uri resolves to
        // holiday.png.
        Robolectric.setupContentProvider(Gallery.class, "media");
        MessagingActivity activity = openReadyChat();
        // Runs after the chat is open because the pick handler is registered on the activity's
        // package manager.
        aGalleryApp(activity);
        return activity;
    }

    private void aGalleryApp(Activity activity) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    private List<JsonObject> storedCustomerMessages() {
        List<JsonObject> out = new ArrayList<>();
        // Walks every conversation's messages and keeps the inner "message" object of those whose
        // roles array, as JSON text, contains "customer"; an empty list means nothing was sent.
        for (JsonElement c : backend.conversations(CUSTOMER)) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("messages")) {
                if (m.getAsJsonObject().getAsJsonArray("roles").toString().contains("customer")) {
                    out.add(m.getAsJsonObject().getAsJsonObject("message"));
                }
            }
        }
        return out;
    }

    /**
     * Depth-first and pre-order, the root included; it fills and returns the given list, so
     * callers pass a new one.
     */
    private static List<View> viewsWithId(View root, int id, List<View> into) {
        if (root.getId() == id) {
            into.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                viewsWithId(((ViewGroup) root).getChildAt(i), id, into);
            }
        }
        return into;
    }

    private static List<View> rowViews(MessagingActivity activity, int id) {
        // The texts it returns are discarded; the call only comes before searching the messages
        // list for rows.
        ChatScreenTest.shownTexts(activity);
        return viewsWithId(activity.findViewById(R.id.uc_messagesRecyclerView), id, new ArrayList<>());
    }

    @Test
    public void aPickedImageIsSentShownAndStored() throws Exception {
        MessagingActivity activity = openReadyChatWithAGalleryPicture();
        List<Object> transport = new ArrayList<>();
        // Collects every FILE_TRANSPORT_STATE event, so the test can later check that a transfer
        // was reported as running.
        ChatScreenTest.record(BusEvents.FILE_TRANSPORT_STATE, transport);

        // The attach button asks for the storage permission first.
        activity.findViewById(R.id.image_attach_btn).performClick();
        // The condition is never true, so this only waits the 300 ms and lets pending work run.
        SdkTestSupport.await(() -> false, 300);
        ShadowActivity screen = shadowOf(activity);
        // The permission request shows up as an activity started for a result with
        // ACTION_REQUEST_PERMISSIONS.
        ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertArrayEquals(storage, ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The customer allows it.
        shadowOf(app).grantPermissions(storage);
        screen.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        SdkTestSupport.await(() -> false, 300);
        ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
        // The pick intent is wrapped in a chooser titled "Select a picture".
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals("Select a picture", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The picker returns PICTURE, which Gallery resolves to holiday.png.
        screen.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICTURE));
        // A visible attachment preview shows the picture was accepted.
        assertTrue(SdkTestSupport.await(() -> activity.findViewById(R.id.attached_content_lyt).getVisibility() == View.VISIBLE));

        ChatScreenTest.type(activity, "My holiday");
        // Sending queues the transport service, which has to be run here for the upload to happen.
        runStartedService();

        assertTrue(SdkTestSupport.await(() -> storedCustomerMessages().size() == 1));
        JsonObject sent = storedCustomerMessages().get(0);
        assertEquals("image", sent.get("type").getAsString());
        assertEquals("My holiday", sent.get("caption").getAsString());
        // The backend received the file byte for byte.
        assertArrayEquals(picture, backend.uploadedFile(sent.get("file_id").getAsString()).bytes());
        // The sent picture shows in the chat, and the progress bar followed the upload.
        assertTrue(SdkTestSupport.await(() -> ChatScreenTest.shownTexts(activity).contains("My holiday")));
        assertEquals(1, rowViews(activity, R.id.image).size());
        // At least one transport event was true; the recorded list is printed if the check fails.
        assertTrue(transport.toString(), transport.contains(true));
        assertTrue(SdkTestSupport.await(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
    }

    @Test
    public void pickingNothingSendsNothing() {
        MessagingActivity activity = openReadyChat();
        // Granted up front, so the attach button goes straight to looking for a picker app.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // No app to pick a picture with: the customer is told so.
        activity.findViewById(R.id.image_attach_btn).performClick();
        SdkTestSupport.await(() -> false, 300);
        Dialog told = ShadowDialog.getLatestDialog();
        assertNotNull(told);
        assertTrue(((TextView) told.findViewById(android.R.id.message)).getText().toString().length() > 0);
        // With no pick handler registered, the dialog carries the app_didnt_find_msg text.
        assertEquals(activity.getString(R.string.app_didnt_find_msg), ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        told.dismiss();

        // A picker that comes back with nothing picked.
        aGalleryApp(activity);
        activity.findViewById(R.id.image_attach_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick comes back with no data Intent at all.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        SdkTestSupport.await(() -> false, 300);
        assertEquals(View.GONE, activity.findViewById(R.id.attached_content_lyt).getVisibility());
        assertFalse(activity.findViewById(R.id.send_btn).isEnabled());
        // Also drains the recorded starts: none of them may be the transport service.
        assertEquals(null, nextFileTransport());
        assertTrue(storedCustomerMessages().isEmpty());
    }

    @Test
    public void aReceivedImageOpensFullSizeAndDownloadsToThePictures() {
        // Stores the bytes on the backend as an agent file and returns its fileId and url.
        StubBackend.UploadedFile file = backend.agentFile("receipt.png", "image/png", picture);
        // An agent image message pointing at that file, with a caption.
        JsonObject image = JsonParser.parseString("{\"message\":{\"type\":\"image\",\"file_id\":\"" + file.fileId()
                + "\",\"caption\":\"Your receipt\"}}").getAsJsonObject();
        MessagingActivity activity = openReadyChat();
        backend.postAgentMessage(CUSTOMER, image);
        assertTrue(SdkTestSupport.await(() -> ChatScreenTest.shownTexts(activity).contains("Your receipt")));
        // The thumbnail is loaded from the backend.
        assertTrue(SdkTestSupport.await(() -> backend.requests().contains("GET " + file.url() + " -> 200")));

        // Granted before the picture is opened, so the download in this test needs no permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the first picture row opens it full size in a dialog.
        rowViews(activity, R.id.image).get(0).performClick();
        Dialog fullSize = ShadowDialog.getLatestDialog();
        assertTrue(fullSize.isShowing());
        ImageView big = fullSize.findViewById(R.id.image);
        assertEquals("Your receipt", ((TextView) fullSize.findViewById(R.id.caption_txtv)).getText().toString());
        View download = fullSize.findViewById(R.id.download_lyt);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertNotNull(big);

        download.performClick();
        // The download tap queues the transport service, which is run here.
        runStartedService();
        // The download keeps the agent's file name and lands in the public Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "receipt.png");
        // Complete once the saved file has exactly as many bytes as the picture.
        assertTrue(SdkTestSupport.await(() -> saved.length() == picture.length));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Tapping the notification opens the saved picture.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The first notification is read afresh on each poll, until its content intent is
        // ACTION_VIEW.
        assertTrue(SdkTestSupport.await(() -> {
            Intent now = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
            return Intent.ACTION_VIEW.equals(now.getAction());
        }));
        // That intent views the saved file by its file Uri.
        assertEquals(Uri.fromFile(saved), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent().getData());
        fullSize.dismiss();
    }

    @Test
    public void aQuickReplyTapSendsTheReply() {
        MessagingActivity activity = openReadyChat();
        // An agent quickresponse message with two replies, each with a title and a payload.
        backend.postAgentMessage(CUSTOMER, JsonParser.parseString("{\"message\":{\"type\":\"quickresponse\",\"text\":\"Which store?\","
                + "\"quick_replies\":[{\"title\":\"Google Play\",\"payload\":\"GP\"},{\"title\":\"Other\",\"payload\":\"OTHER\"}]}}").getAsJsonObject());
        assertTrue(SdkTestSupport.await(() -> ChatScreenTest.shownTexts(activity).contains("Which store?")));
        // The first flexbox row holds one button per quick reply, in order.
        List<View> buttons = rowViews(activity, R.id.flexbox);
        ViewGroup flexbox = (ViewGroup) buttons.get(0);
        assertEquals(2, flexbox.getChildCount());
        assertEquals("Google Play", ((TextView) flexbox.getChildAt(0)).getText().toString());

        flexbox.getChildAt(0).performClick();
        assertTrue(SdkTestSupport.await(() -> storedCustomerMessages().size() == 1));
        JsonObject reply = storedCustomerMessages().get(0);
        assertEquals("Google Play", reply.get("text").getAsString());
        // The reply's payload is sent inside quick_reply, while its title becomes the text.
        assertEquals("GP", reply.getAsJsonObject("quick_reply").get("payload").getAsString());
        // Shown chosen: the buttons give way to the chosen reply.
        TextView chosen = (TextView) rowViews(activity, R.id.reply_selected_txtv).get(0);
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertEquals("Google Play", chosen.getText().toString());
        // Takes the first message of the first stored conversation, the agent's quickresponse, and
        // checks that the chosen reply is marked selected there.
        JsonArray replies = backend.conversations(CUSTOMER).get(0).getAsJsonObject().getAsJsonArray("messages")
                .get(0).getAsJsonObject().getAsJsonObject("message").getAsJsonArray("quick_replies");
        assertTrue(replies.get(0).getAsJsonObject().get("selected").getAsBoolean());
    }

    @Test
    public void aCardDeckShowsItsCardsAndItsButtonsAct() {
        MessagingActivity activity = openReadyChat();
        // The first card's image_url points at the stub backend, so its load goes there.
        String base = backend.baseUrl();
        // Three cards: the first has web_url, call and postback buttons, the second only a
        // postback and the third no buttons.
        JsonObject deck = JsonParser.parseString("{\"message\":{\"type\":\"carddeck\",\"cards\":["
                + "{\"title\":\"Red shoes\",\"subtitle\":\"Size 42\",\"image_url\":\"" + base + "files/none/red.png\",\"click_url\":\"https://shop.example/red\","
                + "\"buttons\":[{\"type\":\"web_url\",\"title\":\"Open\",\"url\":\"https://shop.example/red\"},"
                + "{\"type\":\"call\",\"title\":\"Call us\",\"payload\":\"+4930123456\"},"
                + "{\"type\":\"postback\",\"title\":\"Buy\",\"payload\":\"BUY_RED\"}]},"
                + "{\"title\":\"Blue shoes\",\"subtitle\":\"Size 43\",\"buttons\":[{\"type\":\"postback\",\"title\":\"Buy\",\"payload\":\"BUY_BLUE\"}]},"
                + "{\"title\":\"Green shoes\",\"subtitle\":\"Size 44\",\"buttons\":[]}]}}").getAsJsonObject();
        backend.postAgentMessage(CUSTOMER, deck);
        assertTrue(SdkTestSupport.await(() -> ChatScreenTest.shownTexts(activity).contains("Red shoes")));
        ViewPager pager = (ViewPager) rowViews(activity, R.id.pager).get(0);
        // One pager page per card.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(ChatScreenTest.shownTexts(activity).contains("Size 42"));

        // web_url opens the link, call dials.
        button(pager, "Open").performClick();
        // web_url starts an activity for the button's url; only its data is checked.
        assertEquals(Uri.parse("https://shop.example/red"), shadowOf(app).getNextStartedActivity().getData());
        button(pager, "Call us").performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A call button dials its payload as a tel: Uri without placing the call.
        assertEquals(Uri.parse("tel:+4930123456"), dial.getData());

        // Through the deck to the last card and back to the first.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        // The returned texts are not checked here.
        ChatScreenTest.shownTexts(activity);
        pager.setCurrentItem(0, false);
        assertTrue(ChatScreenTest.shownTexts(activity).contains("Red shoes"));

        Button buy = button(pager, "Buy");
        buy.performClick();
        assertTrue(SdkTestSupport.await(() -> storedCustomerMessages().size() == 1));
        JsonObject postback = storedCustomerMessages().get(0);
        assertEquals("Buy", postback.get("text").getAsString());
        assertEquals("BUY_RED", postback.getAsJsonObject("postback").get("payload").getAsString());
        // After its postback is sent, the Buy button on that card is disabled.
        assertFalse(button(pager, "Buy").isEnabled());
    }

    /** The button with that title on the pager's current card. */
    private static Button button(ViewPager pager, String title) {
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The current card is the child whose left edge sits at the pager's scroll position;
            // if several match, the last one wins.
            if (child.getLeft() - pager.getScrollX() == 0) {
                page = child;
            }
        }
        for (View b : viewsWithId(page, R.id.card_button, new ArrayList<>())) {
            if (((Button) b).getText().toString().equals(title)) {
                return (Button) b;
            }
        }
        // Fails the test when the current card has no card_button with that title.
        throw new AssertionError("no button " + title);
    }

    /** A gallery that no longer has the picked picture. */
    public static class EmptyGallery extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // No rows at all, as for a picture the gallery no longer knows.
            return new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        }
    }

    @Test
    public void aPictureTheGalleryNoLongerHasGivesNoPath() {
        Robolectric.setupContentProvider(EmptyGallery.class, "media");
        // getColumnValue yields null when the cursor has no row for the Uri.
        assertNull(SoldaNixUtils.getColumnValue(app, PICTURE, MediaStore.Images.Media.DATA));
    }

    @Test
    public void aCancelledSecondPickDropsTheShownAttachment() throws Exception {
        MessagingActivity activity = openReadyChatWithAGalleryPicture();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.image_attach_btn).performClick();
        // First pick succeeds and attaches PICTURE.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICTURE));
        assertTrue(SdkTestSupport.await(() -> activity.findViewById(R.id.attached_content_lyt).getVisibility() == View.VISIBLE));
        // An attached picture is enough to enable sending.
        assertTrue(activity.findViewById(R.id.send_btn).isEnabled());

        // The customer opens the picker again and backs out: the picture is no longer attached.
        activity.findViewById(R.id.image_attach_btn).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Advances the main looper clock by two seconds, running any delayed tasks before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.attached_content_lyt).getVisibility());
        assertFalse(activity.findViewById(R.id.send_btn).isEnabled());
    }

    @Test
    public void theInputBarWorksAgainWhenItsViewIsAttachedAgain() {
        MessagingActivity activity = openReadyChat();
        // A separate presenter on the open activity, used only to attach, detach and re-attach
        // views.
        SendContentPresenter presenter = new SendContentPresenter(activity);
        presenter.attachView(new SendContentView(inputBar(activity)));
        presenter.detachView();
        View bar = inputBar(activity);
        // The second view is freshly inflated, so the text set below must reach this view and not
        // the first, detached one.
        presenter.attachView(new SendContentView(bar));

        presenter.setButtonText("Go");
        assertEquals("Go", ((Button) bar.findViewById(R.id.send_btn)).getText().toString());
    }

    private static View inputBar(MessagingActivity activity) {
        // Inflates the whole chat layout with no parent and takes its input bar, which is never
        // attached to the activity's window.
        return LayoutInflater.from(activity).inflate(R.layout.uc_activity_live_chat, null).findViewById(R.id.send_content_lyt);
    }

    @Test
    public void aRecycledRowShowsNoTextForAMessageWithoutText() {
        // Two messages built with the same argument 1: one with text and one with empty text.
        MessageAdapter adapter = new MessageAdapter(app, Arrays.asList(
                new LiveChatMessage.Builder(1).message("Hello").build(), new LiveChatMessage.Builder(1).message("").build()));
        // View type 1, the same holder kind both messages are bound to.
        MessageAdapter.MessageViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 1);
        adapter.onBindViewHolder(row, 0);
        // Rebinding the same holder to the empty message must replace the "Hello" left by the
        // first bind.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.uc_message)).getText().toString());
    }

    @Test
    public void aFailedDownloadEndsItsTransferAndTheService() {
        List<Object> transport = new ArrayList<>();
        ChatScreenTest.record(BusEvents.FILE_TRANSPORT_STATE, transport);
        // Asks to download a file the backend does not have into the pictures directory.
        FileTransportService.start(app, CacheUtils.getPicturesDirectory(), backend.baseUrl() + "files/gone/receipt.png");
        // Runs the queued start and keeps the service instance to check it stops itself.
        FileTransportService service = Robolectric.buildService(FileTransportService.class, nextFileTransport()).create().startCommand(0, 1).get();

        // The backend answered the download with 404.
        assertTrue(SdkTestSupport.await(() -> backend.requests().contains("GET /files/gone/receipt.png -> 404")));
        assertTrue(SdkTestSupport.await(() -> shadowOf(service).isStoppedBySelf()));
        // The last transport event reports the transfer ended.
        assertEquals(false, transport.get(transport.size() - 1));
        // A failed download posts no notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
