/*
 * Runs the FAQ screen. It holds a sections fragment in a container, a header and a search bar
 * styled from the server FAQ settings, and search results that FaqApiClient fetches on an io
 * thread and a results fragment shows. onCreate builds the views and starts session
 * initialization. Reading settings, binding, deep-link handling and listener wiring all wait in
 * handleIntent until the session is initialized, and run from onStart or from the initialization
 * callback. A preference flag remembers whether the search bar was open, so a later start reopens
 * it. Search failures go to the logger, the SDK bus and every registered error callback.
 */
package com.soldanix.faq.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldanix.ActionDialog;
import com.soldanix.ApiResponse;
import com.soldanix.BusEvents;
import com.soldanix.FaqResultsFragment;
import com.soldanix.FaqSearchResultsFragment;
import com.soldanix.FaqSectionsFragment;
import com.soldanix.PrettyLogger;
import com.soldanix.R;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.activities.BaseSoldaNixActivity;
import com.soldanix.activities.InitializationCallback;
import com.soldanix.activities.InitializationController;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.callbacks.error.ErrorEntity;
import com.soldanix.deeplink.DeepLinkUtils;
import com.soldanix.entities.Faq;
import com.soldanix.faq.FaqApiClient;
import com.soldanix.faq.FaqCategoryListener;
import com.soldanix.faq.FaqController;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqEntity;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.models.CareSession;

import java.util.Set;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The FAQ activity for SoldaNix SDK.
 */
public class FaqActivity extends BaseSoldaNixActivity implements FragmentManager.OnBackStackChangedListener, FaqCategoryListener {

    private static final String TAG = FaqActivity.class.getSimpleName();

    /**
     * The FAQ category fragment.
     */
    private FaqResultsFragment faqCategoryFragment;

    /**
     * The FAQ sections fragment.
     */
    private FaqSectionsFragment faqListFragment;

    /**
     * The search results fragment, kept so onBackStackChanged can tell when it is no longer visible.
     */
    private FaqSearchResultsFragment searchResultsFragment;

    /**
     * The fragment manager.
     */
    private FragmentManager fragmentManager;

    /**
     * Session helper.
     */
    private InitializationController sessionHelper;

    /**
     * The FAQ registry to handle and dispatch FAQ events and callback.
     */
    private FaqController faqController;

    /**
     * Shared preferences to store faq data.
     */
    private SoldaNixPreferences preferences;

    /**
     * Intent to continue session.
     */
    private Intent pendingIntent;

    /**
     * CareSession class with current session data.
     */
    private CareSession soldaNixStore;

    /**
     * Alert dialog.
     */
    private ActionDialog alertDialog;

    /**
     * The faq, configured from server side.
     */
    private Faq faq;

    /**
     * An entity object,response from server.
     */
    private FaqEntity faqEntity;

    /**
     * The client to handle search requests.
     */
    private FaqApiClient faqApiClient;

    /**
     * EditText field when user type text.
     */
    private EditText searchEditText;

    /***
     * TextView for search label.
     */
    private TextView headerTextView;

    /**
     * Potentially time-consuming operation view.
     */
    private ProgressBar progressBar;

    /**
     * Search ImageView.
     */
    private ImageView searchImageView;

    /**
     * Back button ImageView.
     */
    private ImageView backImageView;

    /**
     * A faq container.
     */
    private LinearLayout faqContainer;

    /**
     * An image ImageView.
     */
    private ImageView containerImageView;

    /**
     * The FAQ header container.
     */
    private View headerContainer;

    /**
     * A LinerLayout showing search bar.
     */
    private LinearLayout searchContainer;

    /**
     * Rxbus instance. Lazy loading.
     */
    private AndroidRxBus rxBus;

    /**
     * Search subscription.
     */
    private Subscription searchSubscription;

    /**
     * Error callback subscriptions.
     */
    private Set<SoldaNixErrorCallback> errorCallbacks;

    /**
     * On EditorActionListener.
     */
    private TextView.OnEditorActionListener editorActionListener;

    /**
     * On SearchClickListener.
     */
    private View.OnClickListener searchClickListener;

    /**
     * On BackClickListener.
     */
    private View.OnClickListener backClickListener;

    /**
     * setupViews runs first so every view and listener exists before the session callback or
     * onStart reaches handleIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews(savedInstanceState);
        sessionHelper = new InitializationController(this);
        // Pairs with onStart, which tries handleIntent itself and then calls
        // sessionHelper.cancel().
        sessionHelper.initialize(SoldaNix.getInstance().getSession(), new InitializationCallback() {
            @Override
            public void onInitResult(boolean isInitialized) {
                // The callback acts only when the session is initialized and isCancelled() holds,
                // which covers an initialization that finishes after onStart has already made its
                // attempt.
                if (sessionHelper.isInitialized() && sessionHelper.isCancelled()) {
                    handleIntent(getIntent());
                }
            }
        });
    }

    /**
     * Sets up views.
     */
    private void setupViews(Bundle savedInstanceState) {
        // Preferences are created before setupFragment and the listeners so the search-open flag
        // can be read and written. The layout must be set before any findViewById call below,
        // which would otherwise return null.
        preferences = new SoldaNixPreferences(appContext);
        setContentView(R.layout.uc_faq_activity);

        // The status bar colour comes from the session's app settings, and each level of the chain
        // is dereferenced in turn, so the session settings must already be loaded here.
        SoldaNixUtils.setStatusBarColor(this, CareSession.getInstance()
                .getAppSettings()
                .getAppSettings()
                .getDefaults()
                .getStatusBar()
                .getColor());

        fragmentManager = getSupportFragmentManager();
        // Registering here makes onBackStackChanged run after every push or pop on this manager,
        // including pops from onBackClicked.
        fragmentManager.addOnBackStackChangedListener(this);
        headerTextView = (TextView) findViewById(R.id.uc_faqHeaderTextView);
        progressBar = (ProgressBar) findViewById(R.id.uc_faqProgressBar);
        headerContainer = findViewById(R.id.uc_faqHeaderContainer);
        searchContainer = (LinearLayout) findViewById(R.id.uc_faqSearchContainer);
        searchImageView = (ImageView) findViewById(R.id.uc_startSearchImageView);
        backImageView = (ImageView) findViewById(R.id.uc_arrowBackImageView);
        searchEditText = (EditText) findViewById(R.id.uc_inputQuestionEditText);
        faqContainer = (LinearLayout) findViewById(R.id.uc_faqContainer);
        containerImageView = (ImageView) findViewById(R.id.uc_faqContainerImageView);
        // The error callback set is read once and kept; handleError iterates this same set for
        // every failure.
        errorCallbacks = SoldaNixCallbackManager.getInstance().getSoldaNixErrorCallback();
        // The progress bar stays hidden until performSearch starts a request.
        progressBar.setVisibility(View.GONE);

        // Must follow the fragmentManager assignment above, because setupFragment commits through
        // that field.
        setupFragment(savedInstanceState);

        // The three listeners are only created here. handleIntent attaches them, so search and
        // back do nothing until the session is initialized.
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;

                // Only the keyboard's search action is consumed by returning true. Any other
                // action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    result = true;
                }

                return result;
            }
        };

        searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartSearchClicked();
            }
        };

        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        };
    }

    /**
     * Handles intent, starts background task to retrieve data.
     */
    private void handleIntent(Intent intent) {
        // handleIntent runs on every onStart, so the header, search bar and container are re-bound
        // from the current FAQ settings each time the screen starts.
        if (sessionHelper.isInitialized()) {
            soldaNixStore = CareSession.getInstance();
            faq = soldaNixStore.getAppSettings().getAppSettings().getFaq();
            bindFaqHeader();
            setupSearchState();
            bindContent();
            openFaqFromIntent(intent);
            // The listeners are attached only after the FAQ settings are read and bound, and only
            // once the session is initialized.
            searchEditText.setOnEditorActionListener(editorActionListener);
            searchImageView.setOnClickListener(searchClickListener);
            backImageView.setOnClickListener(backClickListener);

        }

    }

    /**
     * Handles intents generated by external app.
     */
    private void openFaqFromIntent(Intent intent) {
        // Any negative id counts as no usable link, and nothing is opened.
        long id = DeepLinkUtils.getIdFromIntentData(intent);
        // The link is used up here, so a later start of this screen does not open it again.
        intent.setData(null);

        if (id >= 0) {
            // The controller confirms the id first, and the category is then looked up in the
            // session FAQs. A null lookup is skipped without a message.
            if (getFaqController().containsCategory(id)) {
                FaqCategory category = soldaNixStore.getFaqs().getFaqCategoryById(id);

                if (category != null) {
                    onCategorySelected(category);
                }
            } else {
                // Shows the server's unknown-FAQ text, or the bundled string when that text is
                // empty. The dialog listener closes this screen on any dialog event.
                getAlertDialog().showMessage(SoldaNixUtils.defaultIfEmpty(
                        CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getUnknownFaq(),
                        getApplicationContext().getString(R.string.uc_unknown_faq)), true, false);
            }
        }
    }

    /**
     * Getter for alert.
     *
     * @return ActionDialog instance.
     */
    private ActionDialog getAlertDialog() {
        // Created once and reused. The isFinishing guard keeps finish from running again when the
        // screen is already closing.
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

    /**
     * Getter for FaqController instance.
     *
     * @return FaqController instance.
     */
    private FaqController getFaqController() {
        // Created only on first use; onDestroy releases it only if it was ever created.
        if (faqController == null) {
            faqController = new FaqController(this);
        }

        return faqController;
    }

    /**
     * Prepares FaqSectionsFragment fragment and data.
     */
    private void setupFragment(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the sections fragment is added under its tag. On
        // recreation the manager has already restored it, so it is found by that tag instead of
        // being added a second time on top.
        if (savedInstanceState == null) {
            faqListFragment = new FaqSectionsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.uc_faqContainer,
                            faqListFragment,
                            FaqSectionsFragment.TAG)
                    .commit();
        } else {
            faqListFragment = (FaqSectionsFragment) fragmentManager.findFragmentByTag(FaqSectionsFragment.TAG);
        }
    }

    /**
     * Binds Faq header.
     */
    private void bindFaqHeader() {
        // Uses the server title, or the bundled full FAQ string when the server title is empty.
        headerTextView.setText(
                SoldaNixUtils.defaultIfEmpty(
                        faq.getFaqTitleString(),
                        getString(
                                R.string.uc_faq_text_full)));
        // Styles the header container and text from the FAQ header entity, passing the green
        // resource colour and white as defaults.
        applyBackgroundAndText(headerContainer,
                headerTextView,
                faq.getFaqHeader(),
                (getResources().getColor(R.color.uc_faq_green)),
                Color.WHITE);

        applyEntityStyle(faq.getFaqHeader(),
                headerTextView,
                (getResources().getColor(R.color.uc_faq_green)),
                Color.WHITE);
    }

    /**
     * Method which setup search behavior.
     */
    private void setupSearchState() {

        // Reopens the search bar when the flag was set on an earlier start. If the bar is already
        // visible, as on a later start, onStartSearchClicked calls performSearch instead.
        if (preferences.isFaqSearchClicked()) {
            onStartSearchClicked();
        }

        bindSearchHint();
        loadSearchImage();
        loadCloseImage();
    }

    /**
     * Sends search request.
     */
    private void performSearch() {
        // The network check comes before the text check, so going offline shows the error dialog
        // even when the field is empty.
        if (!SoldaNixUtils.isNetworkAvailable(appContext)) {
            SoldaNixUtils.showErrorDialog(this);

            return;
        }

        // TextUtils.isEmpty only tests for length zero, so a field holding only spaces is still
        // sent.
        if (TextUtils.isEmpty(searchEditText.getText().toString())) {

            return;
        }

        hideKeyboard();
        // Shows the progress bar and hides the container until the observer or handleError calls
        // setLoading(true).
        setLoading(false);

        // When check() fails, no request is made and the invalid-client error below is reported.
        if (getSearchClient().check()) {
            Observable searchQuery = getSearchClient().searchFaqs(searchEditText.getText().toString());
            // handleError also calls setLoading(true), so a missing observable does not leave the
            // progress bar showing.
            if (searchQuery == null) {
                final String msg = " searchFaqs observable is null. ";
                handleError(new ErrorEntity(new Throwable(msg), -1));

                return;
            }

            // A search still running is dropped, so its late result does not replace this one's.
            if (searchSubscription != null) {
                searchSubscription.unsubscribe();
            }
            // retry(2) resubscribes on error up to twice more, for at most three attempts. The
            // request runs on the io scheduler and the observer's callbacks run on the main
            // thread, where they may touch views.
            searchSubscription = searchQuery
                    .retry(2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<FaqEntity>>() {

                        // Holds the last value from onNext. The decision is put off until
                        // onCompleted, so only the final response counts.
                        private ApiResponse<FaqEntity> response;

                        @Override
                        public void onCompleted() {
                            // The three outcomes are: no response at all, a response without a
                            // body that is reported with its own message and status code, and a
                            // body that is stored and shown.
                            if (response == null) {
                                final String msg = " faqSearchResult is empty ";

                                handleError(new ErrorEntity(new Throwable(msg), -1));
                            } else if (response.getBody() == null) {
                                final String msg = response.getMessage();

                                handleError(new ErrorEntity(new Throwable(msg), response.getStatusCode()));
                            } else {
                                faqEntity = response.getBody();
                                showSearchResults(faqEntity);
                                // setLoading(true) runs after the results fragment is given the
                                // data, to hide the progress bar.
                                setLoading(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached once the retries are used up. In that case onCompleted is
                            // not called, so the error path alone has to restore the container.
                            handleError(new ErrorEntity(e, -1));
                        }

                        @Override
                        public void onNext(ApiResponse<FaqEntity> faqResponse) {
                            setResponse(faqResponse);
                        }

                        private void setResponse(ApiResponse<FaqEntity> response) {
                            this.response = response;
                        }
                    });
        } else {
            final String msg = " Invalid faqApiClient. ";
            handleError(new ErrorEntity(new Throwable(msg), -1));
        }
    }

    /**
     * Replaces FaqSectionsFragment with FaqResultsFragment.
     *
     * @param category the selected category.
     */
    @Override
    public void onCategorySelected(FaqCategory category) {
        // The back stack entry lets back return to the sections list. commitAllowingStateLoss does
        // not throw if this runs after the state was saved, but the change may then be lost on
        // restore.
        faqCategoryFragment = FaqResultsFragment.newInstance(category);
        fragmentManager.beginTransaction()
                .replace(R.id.uc_faqContainer, faqCategoryFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Method which show search results.
     */
    private void showSearchResults(FaqEntity faqEntity) {
        FaqSearchResultsFragment searchFragment;

        // show returns null when it cannot supply the fragment, and that case is reported as an
        // error.
        searchFragment = FaqSearchResultsFragment.show(this.fragmentManager);

        if (searchFragment == null) {
            final String msg = " Nullabel fragment : " + FaqSearchResultsFragment.class.getSimpleName();
            handleError(new ErrorEntity(new Throwable(msg), -1));
        } else {
            searchFragment.setFaqEntity(faqEntity);
            // Kept so onBackStackChanged can clear the query once these results are no longer
            // visible.
            searchResultsFragment = searchFragment;
        }

    }

    /**
     * Shows/Hide loading animation.
     */
    private void setLoading(boolean isLoading) {
        // The argument reads inverted: true hides the progress bar and shows the FAQ container,
        // while false shows the bar and hides the container.
        if (isLoading) {
            progressBar.setVisibility(View.GONE);
            faqContainer.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            faqContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds view with data.
     */
    private void bindContent() {
        // Fills the FAQ container and its image from the faq settings, with white and 0 passed as
        // defaults.
        applyBackgroundEntity(faqContainer,
                containerImageView,
                faq,
                Color.WHITE,
                0);

        // The search bar is styled from the message entry, with the same green and white defaults
        // as the header.
        applyBackgroundAndText(searchContainer,
                null,
                faq.getMessageEntry(),
                (getResources().getColor(R.color.uc_faq_green)),
                Color.WHITE);

    }

    /**
     * Binds hint text.
     */
    private void bindSearchHint() {
        // Updates SearchEditText
        searchEditText.setHint(
                SoldaNixUtils.defaultIfEmpty(
                        faq.getFaqSearchHint(),
                        getString(
                                R.string.uc_type_question_hint)
                ));

        // Styles the typed text from the message entry's message, with the green and white
        // defaults.
        applyEntityStyle(faq.getMessageEntry().getMessage(),
                searchEditText,
                (getResources().getColor(R.color.uc_faq_green)),
                Color.WHITE);

    }

    /**
     * Loads search button image.
     */

    private void loadSearchImage() {
        // A missing or invalid URL leaves the image from the layout in place, since loadImage
        // skips it.
        loadImage(searchImageView, faq.getMessageEntry().getSearch().getBackgroundImageUrl());
    }

    /**
     * Loads back button image.
     */

    private void loadCloseImage() {
        loadImage(backImageView, faq.getMessageEntry().getClose().getBackgroundImageUrl());
    }

    /**
     * Search button listener: searches if the search bar is shown, otherwise shows it.
     */
    private void onStartSearchClicked() {
        // The first tap only opens the bar; while it is open, each tap runs a search. The flag
        // lets handleIntent reopen the bar after a restart.
        if (searchContainer.getVisibility() == View.VISIBLE) {
            performSearch();
        } else {
            preferences.setFaqSearchClicked(true);
            headerTextView.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back button listener: closes the search bar and pops the back stack.
     */
    private void onBackClicked() {
        // The button only acts while it is visible.
        if (backImageView.getVisibility() == View.VISIBLE) {

            if (fragmentManager != null) {
                // popBackStack is queued and runs later, and onBackStackChanged is called when it
                // does.
                fragmentManager.popBackStack();
            }

            // Resets the screen to its header state and clears the flag, so the next start does
            // not reopen the bar.
            searchEditText.setText("");
            searchContainer.setVisibility(View.GONE);
            hideKeyboard();
            headerTextView.setVisibility(View.VISIBLE);
            preferences.setFaqSearchClicked(false);
        }
    }

    /**
     * Hides keyboard.
     */
    private void hideKeyboard() {
        // Uses the search field's window token; flag 0 requests no special hide behaviour.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // super may pop a fragment or finish the screen; the query is cleared either way.
        super.onBackPressed();
        searchEditText.setText("");
    }

    @Override
    public void onBackStackChanged() {
        // After a pop has removed the results fragment it is no longer visible, so the stale query
        // is cleared. setText(null) leaves the field empty.
        if(searchResultsFragment != null && !searchResultsFragment.isVisible()){
            searchEditText.setText(null);
        }
    }

    /**
     * Loads images using Picasso.
     *
     * @param view imageView
     * @param url  imageUrl
     */
    public void loadImage(final ImageView view, String url) {
        // Only a valid URL is loaded. It is rewritten to https and resized to the top-bar button
        // dimension on both sides.
        if (URLUtil.isValidUrl(url)) {
            Picasso.with(getApplicationContext())
                    .load(SoldaNixUtils.toHttps(url))
                    .resizeDimen(R.dimen.uc_top_bar_button, R.dimen.uc_top_bar_button)
                    .into(view);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A null intent is only logged, and the current intent stays in use.
        if (intent == null) {
            PrettyLogger.info(" New intent is empty. ");

            return;
        }

        // Handled by the next onStart. getIntent() is not replaced here.
        pendingIntent = intent;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A pending intent from onNewIntent wins over the launch intent, and it is cleared so it
        // is handled once.
        if (pendingIntent == null) {
            handleIntent(getIntent());
        } else {
            handleIntent(pendingIntent);
            pendingIntent = null;
        }

        // Called after this start's own attempt; from then on the initialization callback handles
        // an initialization that finishes late.
        sessionHelper.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The search-open flag is cleared only when the screen is really closing, so it survives a
        // stop for rotation or moving to the background.
        if (isFinishing()) {
            preferences.setFaqSearchClicked(false);
        }
    }

    /**
     * Notifies developer and dispatches buss event.
     *
     * @param entity ErrorEntity.
     */
    private void handleError(ErrorEntity entity) {
        // Logs the failure, publishes it on the SDK bus, passes it to each non-null registered
        // callback, and then calls setLoading(true) to hide the progress bar. A null entity does
        // nothing.
        if (entity != null) {
            PrettyLogger.error(" FaqActivity -> SearchFAQs request was failed with code = " +
                            entity.getStatusCode() + ", error = " + entity.getMessage());

            getRxBus().publish(BusEvents.SDK_ERROR, entity);

            for (SoldaNixErrorCallback callback : errorCallbacks) {
                if (callback != null) {
                    callback.soldanixSdkFailedWithError(entity.getStatusCode(), entity);
                }
            }

            setLoading(true);
        }
    }

    /**
     * Lazy loading for rxbus.
     *
     * @return AndroidRxBus instance.
     */
    private AndroidRxBus getRxBus() {
        // Fetched from the SDK singleton on first use and dropped in onDestroy.
        if (rxBus == null) {
            rxBus = SoldaNix.getInstance().getBus();
        }

        return rxBus;
    }

    /**
     * Getter for search API client.
     */
    private FaqApiClient getSearchClient() {
        // Built with the application context on first use; onDestroy releases it only if it was
        // created.
        if (faqApiClient == null) {
            faqApiClient = new FaqApiClient(getApplicationContext());
        }

        return faqApiClient;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sessionHelper != null) {
            sessionHelper.release();
        }

        if (faqController != null) {
            faqController.release();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (faqApiClient != null) {
            faqApiClient.release();
        }

        // Unsubscribing stops a search that is still running from calling back into the destroyed
        // views.
        if (searchSubscription != null) {
            if (!searchSubscription.isUnsubscribed()) {
                searchSubscription.unsubscribe();
            }
        }

        // Clearing the fields means the lazy getters would build fresh instances if they were
        // called again.
        searchSubscription = null;
        faqApiClient = null;
        alertDialog = null;
        faqController = null;
        sessionHelper = null;
        rxBus = null;
    }
}
