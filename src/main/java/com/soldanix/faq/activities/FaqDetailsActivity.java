/*
 * Shows one FAQ item's body page in a WebView. The item comes from a deep-link id, or else from
 * intent extras, and the screen is only filled once the session is initialized, as on the FAQ list
 * screen. Each time the item is shown its read is logged through FaqController. The page is loaded
 * by URL when online; offline, it loads by URL or from a cached local file, depending on a per-URL
 * flag stored in preferences. Feedback links inside the page are caught by the WebView client and
 * handed to the controller, and sendFeedback posts feedback through FaqApiClient and reports
 * failures on the SDK bus and to the error callbacks.
 */
package com.soldanix.faq.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.soldanix.ActionDialog;
import com.soldanix.ApiResponse;
import com.soldanix.BusEvents;
import com.soldanix.FaqBaseDialogFragment;
import com.soldanix.PrettyLogger;
import com.soldanix.R;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.activities.BaseWebViewActivity;
import com.soldanix.activities.InitializationCallback;
import com.soldanix.activities.InitializationController;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.callbacks.error.ErrorEntity;
import com.soldanix.deeplink.DeepLinkLinkifier;
import com.soldanix.deeplink.DeepLinkUtils;
import com.soldanix.faq.FaqApiClient;
import com.soldanix.faq.FaqController;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqEvent;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.models.CareSession;
import com.soldanix.UrlLoader;

import java.util.Set;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FaqDetailsActivity extends BaseWebViewActivity {

    private static final String TAG = FaqDetailsActivity.class.getSimpleName();

    /**
     * An url loading client.
     */
    private UrlLoader pageLoadListener;

    /**
     * The FaqController to store configuration and handle responses.
     */
    private FaqController faqController;

    /**
     * Select faq item - article object.
     */
    private FaqItem faqItem;

    /**
     * An entity object from server.
     */
    private FaqEvent faqEvent;

    /**
     * Session helper.
     */
    private InitializationController sessionHelper;

    /**
     * Intent to continue session.
     */
    private Intent pendingIntent;

    /**
     * Alert dialog.
     */
    private ActionDialog alertDialog;

    /**
     * Gson instance.
     */
    private Gson gson;

    /**
     * The client to send feedback requests.
     */
    private FaqApiClient feedbackClient;

    /**
     * Feedback subscription.
     */
    private Subscription feedbackSubscription;

    /**
     * Error callback subscriptions.
     */
    private Set<SoldaNixErrorCallback> errorCallbacks;

    /**
     * Rxbus instance. Lazy loading.
     */
    private AndroidRxBus rxBus;

    /**
     * Services are set up first because handleIntent, reached from the callback or from onStart,
     * uses faqController directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupServices();
        sessionHelper = new InitializationController(this);
        sessionHelper.initialize(SoldaNix.getInstance().getSession(), new InitializationCallback() {
            @Override
            public void onInitResult(boolean isInitialized) {
                // The callback acts only once the session is initialized and cancel() has been
                // called by onStart, which covers an initialization that finishes after the start.
                if (sessionHelper.isInitialized() && sessionHelper.isCancelled()) {
                    handleIntent(getIntent());
                }
            }
        });
    }

    /**
     * Sets up the FAQ controller, error callbacks and status bar color.
     */
    private void setupServices() {
        // Created eagerly, unlike the other helpers, because handleIntent and parseFeedback use
        // the field without a null check.
        faqController = new FaqController(this);
        errorCallbacks = SoldaNixCallbackManager.getInstance().getSoldaNixErrorCallback();

        SoldaNixUtils.setStatusBarColor(this, CareSession.getInstance()
                .getAppSettings()
                .getAppSettings()
                .getDefaults()
                .getStatusBar()
                .getColor());
    }

    /**
     * Handles intent, starts background task.
     */
    private void handleIntent(Intent intent) {
        // Runs on every onStart, so the page is reloaded and the read is logged again each time
        // the screen starts.
        if (sessionHelper.isInitialized()) {
            long id = DeepLinkUtils.getIdFromIntentData(intent);

            // The deep link comes first; a negative id falls back to the extras.
            if (id < 0) {
                id = getItemIdFromExtras();
            }

            // getItemIdFromExtras returns 0 when neither extra is present, so this branch is then
            // taken with id 0.
            if (id >= 0) {
                if (faqController.containsItem(id)) {
                    // The long id is narrowed to int for the lookup. findFaqItem also assigns the
                    // faqItem field itself.
                    faqItem = findFaqItem((int) id);
                    faqController.logFaqRead(faqItem.getId(), faqItem.getItemI18nId());
                    loadBody();
                    prepareBody();
                } else {
                    // Shows the server's unknown-FAQ text, or the bundled string when it is empty.
                    // The dialog closes this screen on any event.
                    getAlertDialog().showMessage(SoldaNixUtils.defaultIfEmpty(
                            CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getUnknownFaq(),
                            getApplicationContext().getString(R.string.uc_unknown_faq)), true, false);
                }

            } else {

                // Reached only when the extras path also yields a negative id.
                PrettyLogger.info(" Can't retrive id. ");
            }
        }
    }

    /**
     * Getter for alert.
     *
     * @return ActionDialog instance.
     */
    private ActionDialog getAlertDialog() {
        // Created once and reused. Any dialog event finishes the screen unless it is already
        // finishing.
        if (alertDialog == null) {
            alertDialog = new ActionDialog(this);
            alertDialog.setDialogListener(new ActionDialog.DialogListener() {
                @Override
                public void onDialogEvent(ActionDialog.DialogEvent event) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }

        return alertDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Because onNewIntent also calls setIntent, the pending intent and getIntent() are the
        // same object here.
        if (pendingIntent == null) {
            handleIntent(getIntent());
        } else {
            handleIntent(pendingIntent);
            pendingIntent = null;
        }

        // Called after this start's own attempt, which leaves a late initialization to the
        // onCreate callback.
        sessionHelper.cancel();
    }

    /**
     * Prepares faq body. Currently does nothing.
     */
    private void prepareBody() {
    }

    /**
     * Loads main part of selected faq.
     */
    private void loadBody() {
        String baseUrl = faqItem.getBodyUrl();

        if (SoldaNixUtils.isNetworkAvailable(this)) {
            // Online, the page is always loaded by URL, and the flag stored for that URL is set to
            // true.
            loadPage(baseUrl, true);
        } else {
            loadUrlOrCache(baseUrl);
        }
    }

    /**
     * Loads url using WebView.
     *
     * @param baseUrl url of page.
     * @param isCache whether the page is loaded by its url rather than from a local file.
     */
    private void loadPage(String baseUrl, boolean isCache) {
        // The base class builds the WebView with FaqWebViewClient, and then the flag is stored
        // under the exact string that was loaded.
        webView = loadUrlWithClient(baseUrl, new FaqWebViewClient());
        new SoldaNixPreferences(this).saveFlag(baseUrl, isCache);
    }

    /**
     * Loads url or cache.
     *
     * @param baseUrl url of page.
     */
    private void loadUrlOrCache(String baseUrl) {
        // Offline: a URL that was loaded online before is loaded by URL again; any other URL goes
        // to the cached copy.
        if (new SoldaNixPreferences(this).isFlagEnabled(baseUrl)) {
            loadPage(baseUrl, true);
        } else {
            loadLocalFile(baseUrl);
        }
    }

    /**
     * Loads local file (cache).
     *
     * @param baseUrl url link.
     */
    private void loadLocalFile(String baseUrl) {
        String bodyPath = SoldaNixUtils.getCachedFilePath(this, baseUrl);

        if (!TextUtils.isEmpty(bodyPath)) {
            // An empty path means no cached copy exists, so the error dialog is shown instead.
            loadPage("file://" + bodyPath, false);
        } else {
            SoldaNixUtils.showErrorDialog(this);
        }
    }

    /**
     * Finds faq item, according to itemID.
     *
     * @param faqItemId the item id, received from user selected item.
     * @return FaqItem the faq article.
     */
    private FaqItem findFaqItem(int faqItemId) {
        // Scans every item in every category and copies the matching fields into a fresh item, so
        // a later match overwrites an earlier one. With no match it returns the fresh item with
        // its default values.
        faqItem = new FaqItem();

        for (FaqCategory category : CareSession.getInstance().getFaqs().getCategories()) {
            for (FaqItem tmpFaqItem : category.getFaqItems()) {
                if (tmpFaqItem.getId() == faqItemId) {
                    faqItem.setId(tmpFaqItem.getId());
                    faqItem.setTitle(tmpFaqItem.getTitle());
                    faqItem.setItemI18nId(tmpFaqItem.getItemI18nId());
                    faqItem.setBodyUrl(tmpFaqItem.getBodyUrl());
                    faqItem.setRestricted(tmpFaqItem.isRestricted());
                }
            }
        }

        return faqItem;
    }

    /**
     * Retrieves FaqItem id from Intent extras.
     *
     * @return the id of FaqItem.
     */
    private int getItemIdFromExtras() {
        // A serialized item in faq_item_details takes priority over faq_url. The result is 0 when
        // neither extra is present or the item is null.
        int id = 0;

        if (getIntent().hasExtra("faq_item_details")) {
            FaqItem extraItem = (FaqItem) getIntent().getSerializableExtra("faq_item_details");

            if (extraItem != null) {
                id = extraItem.getId();
            }
        } else if (getIntent().hasExtra("faq_url")) {
            // A chat link passes the item's body url, which ends in "<item id>/faq".
            id = faqController.parseIdFromUrl(getIntent().getStringExtra("faq_url"), 2);
        }

        return id;
    }

    /**
     * Client to handle WebView events and actions.
     */
    private class FaqWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Three cases: a feedback link is handled here, a link that another app can open is
            // sent to that app, and any other URL is loaded in this WebView.
            boolean result = false;

            Intent intent = DeepLinkLinkifier.createViewIntent(appContext, url);

            PrettyLogger.debug(" Clicked link: " + url);

            // The feedback marker may appear anywhere in the URL, not just at its start.
            if (url.contains("soldanix://faq/feedback")) {
                handleFeedbackLink(url);
                result = true;
            } else if (DeepLinkLinkifier.countResolvingActivities(appContext, intent) > 0) {
                startActivity(intent);
                result = true;
            } else {
                view.loadUrl(url);
                result = false;
            }

            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loading stops on the reported error, after the default handling.
            view.stopLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The URL loader, when one is set, is told after each page finishes.
            if (pageLoadListener != null) {
                pageLoadListener.loadUrl();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, so pages with SSL errors are
            // not shown.
            PrettyLogger.debug(" SslError = " + error.toString());
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A null intent is only logged, and the current intent is kept.
        if (intent == null) {
            PrettyLogger.info(" New intent is empty. ");

            return;
        }

        pendingIntent = intent;
        // It also replaces getIntent(), which the extras fallback and later starts read.
        setIntent(intent);
    }

    /**
     * Sends feedback request.
     *
     * @param itemId    the FaqItem id.
     * @param isHelpful helpful or not.
     * @param message   the negative feedback text.
     */
    public void sendFeedback(final int itemId, boolean isHelpful, String message) {
        // A client that fails check() sends nothing, and the failure is reported instead.
        if (getFeedbackClient().check()) {

            // FaqController builds the request body from the item id, the helpful flag and the
            // message.
            Observable<ApiResponse<FaqEvent>> sendFeedbackQuery = getFeedbackClient().sendFaqFeedback(
                    faqController.buildFeedbackJson(itemId, isHelpful, message));

            if (sendFeedbackQuery == null) {
                final String msg = " FaqDetailsActivity -> sendFeedback observable is null. ";
                handleError(new ErrorEntity(new Throwable(msg), -1));

                return;
            }

            // retry(2) allows up to three attempts. The request runs on the io scheduler and the
            // results arrive on the main thread, where dialogs may be shown.
            feedbackSubscription = sendFeedbackQuery
                    .retry(2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<FaqEvent>>() {
                        // Keeps the last onNext value; onCompleted decides the outcome from it.
                        private ApiResponse<FaqEvent> response;

                        @Override
                        public void onCompleted() {
                            // A missing response and an unsuccessful one are both reported, the
                            // latter with its status code. Only a successful response shows the
                            // feedback dialog.
                            if (this.response == null) {
                                final String msg = " FaqDetailsActivity -> response is empty ";
                                PrettyLogger.error(msg);
                                handleError(new ErrorEntity(new Throwable(msg), -1));
                            } else if (!this.response.isSuccessful()) {
                                final String msg = " FaqDetailsActivity -> error: " + this.response.getMessage();
                                PrettyLogger.error(msg);
                                handleError(new ErrorEntity(new Throwable(msg), this.response.getStatusCode()));
                            } else {
                                faqEvent = this.response.getBody();

                                // A successful response is still reported as an error when no item
                                // has been loaded.
                                if (faqItem == null) {
                                    final String msg = " FaqDetailsActivity -> invalid mFaqItem";
                                    PrettyLogger.error(msg);
                                    handleError(new ErrorEntity(new Throwable(msg), this.response.getStatusCode()));

                                    return;
                                }

                                // The controller is null after onDestroy, so a late result shows
                                // no dialog.
                                if (faqController != null) {
                                    faqController.showFeedbackDialog(faqEvent);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached after the retries are used up; onCompleted is not called in
                            // that case.
                            PrettyLogger.error(" FaqDetailsActivity -> error: " + e.toString());
                            handleError(new ErrorEntity(e, -1));
                        }

                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            setResponse(apiResponse);
                        }

                        private void setResponse(ApiResponse response) {
                            this.response = response;
                        }
                    });
        } else {
            final String msg = " FaqDetailsActivity -> faqApiClient is invalid ";
            PrettyLogger.error(msg);
            handleError(new ErrorEntity(new Throwable(msg), -1));
        }
    }

    /**
     * Notifies developer and dispatches buss event.
     *
     * @param entity ErrorEntity.
     */
    private void handleError(ErrorEntity entity) {
        if (entity != null) {
            // Unlike the list screen, this version only publishes on the bus and calls each
            // non-null callback; the log lines are written by the callers.
            getRxBus().publish(BusEvents.SDK_ERROR, entity);

            for (SoldaNixErrorCallback callback : errorCallbacks) {
                if (callback != null) {
                    callback.soldanixSdkFailedWithError(entity.getStatusCode(), entity);
                }
            }
        }
    }

    /**
     * Lazy loading for rxbus.
     *
     * @return AndroidRxBus instance.
     */
    private AndroidRxBus getRxBus() {
        if (rxBus == null) {
            rxBus = SoldaNix.getInstance().getBus();
        }

        return rxBus;
    }

    /**
     * Handles feedback link.
     * @param url feedback url.
     */
    private void handleFeedbackLink(String url) {
        // When offline, a feedback link only shows the error dialog.
        if (SoldaNixUtils.isNetworkAvailable(this)) {
            parseFeedback(url);
        } else {
            SoldaNixUtils.showErrorDialog(this);
        }
    }

    /**
     * Parses feedback.
     *
     * @param url feedback url
     */
    private void parseFeedback(String url) {
        // Only urls containing a digit carry feedback data
        if (!url.matches(".*\\d.*")) {
            return;
        }

        // The id parsed from the URL is stored in a static field, so it is shared process-wide and
        // overwritten by every feedback link with a digit.
        FaqBaseDialogFragment.currentFeedbackId = faqController.parseIdFromUrl(url, 1);
        // Any occurrence of "yes" anywhere in the url sends positive feedback. Every other url
        // containing a digit opens the item dialog for the current item.
        if (url.contains("yes")) {
            faqController.sendPositiveFeedback();
        } else {
            faqController.showItemDialog(faqItem);
        }
    }

    /**
     * Getter for feedback API client.
     */
    private FaqApiClient getFeedbackClient() {
        // Built with the application context on first use.
        if (feedbackClient == null) {
            feedbackClient = new FaqApiClient(getApplicationContext());
        }

        return feedbackClient;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the session helper, stops any feedback request still running so it cannot call
        // back into a destroyed screen, and releases the controller and the client.
        if (sessionHelper != null) {
            sessionHelper.release();
        }

        if (feedbackSubscription != null) {
            if (!feedbackSubscription.isUnsubscribed()) {
                feedbackSubscription.unsubscribe();
            }
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (faqController != null) {
            faqController.release();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (feedbackClient != null) {
            // The client is released only when check() still passes.
            if (feedbackClient.check()) {
                feedbackClient.release();
            }
        }

        // Clearing the fields means the lazy getters would build fresh instances if they were
        // called again.
        gson = null;
        feedbackClient = null;
        feedbackSubscription = null;
        alertDialog = null;
        faqController = null;
        alertDialog = null;
        sessionHelper = null;
        rxBus = null;
    }
}
