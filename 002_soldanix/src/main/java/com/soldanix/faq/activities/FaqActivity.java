package com.soldanix.faq.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldanix.AppUtils;
import com.soldanix.BaseRecord;
import com.soldanix.FaqCategory;
import com.soldanix.FaqSectionFragment;
import com.soldanix.FaqSectionsData;
import com.soldanix.FaqSectionsFragment;
import com.soldanix.FaqStyles;
import com.soldanix.HttpResponseCallback;
import com.soldanix.ImageLoader;
import com.soldanix.R;
import com.soldanix.SdkConfig;
import com.soldanix.SearchResultsFragment;
import com.soldanix.SettingsStore;
import com.soldanix.activities.BaseSoldaNixActivity;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.faq.FaqListener;
import com.soldanix.faq.FaqRequests;
import com.google.gson.Gson;
import com.soldanix.managers.SoldaNixCallbackManager;

import org.apache.http.Header;

/**
 * Hosts the FAQ section list, the search bar and the search results. It listens to back-stack
 * changes so it can clear the query once the results leave the screen.
 */
public class FaqActivity extends BaseSoldaNixActivity implements FragmentManager.OnBackStackChangedListener,FaqListener {

    private static final String TAG = FaqActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private FaqSectionsFragment faqListFragment;
    private FaqSectionsData faqResponse;
    private SoldaNixErrorCallback errorCallback;
    private SettingsStore prefs;
    private LinearLayout searchContainer;
    private EditText searchInput;
    private ImageView startSearchButton;
    private ImageView arrowBackButton;
    private SearchResultsFragment detailFragment;
    private ProgressBar progressBar;
    private FrameLayout container;
    private TextView headerText;
    private FaqSectionFragment searchResultFragment;
    private FaqStyles config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_faq_activity);

        // The application context outlives this activity and is the one passed to network requests
        // and settings.
        context = getApplicationContext();

        prefs = new SettingsStore(context);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        errorCallback = SoldaNixCallbackManager.getInstance().getErrorCallback();

        progressBar = (ProgressBar) findViewById(R.id.uc_faqProgressBar);
        progressBar.setVisibility(View.GONE);

        config = SdkConfig.getInstance().getUiConfig().getFaqConfig().getStyles();

        // setupHeader must run before setupSearch, because setupSearch may call showSearch, which
        // hides headerText.
        setupHeader();

        setupSearch();

        // This runs after setupSearch because it styles searchContainer, which setupSearch looks
        // up.
        setupContainer();

        // restore state after rotation
        if (savedInstanceState == null) {
            // On first creation the list fragment is added. After recreation the framework has
            // already restored it, so it is found by tag rather than added a second time.
            faqListFragment = new FaqSectionsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.uc_faqContainer, faqListFragment, FaqSectionsFragment.TAG)
                    .commit();
        } else {
            faqListFragment = (FaqSectionsFragment)fragmentManager.findFragmentByTag(FaqSectionsFragment.TAG);
        }

    }

    private void setupHeader() {
        headerText = (TextView) findViewById(R.id.uc_faqHeaderTextView);
        headerText.setText(AppUtils.defaultIfEmpty(config.getHeaderText(), getString(R.string.uc_faq_text_full)));

        applyBackgroundAndText((View)findViewById(R.id.uc_faqHeaderContainer), headerText, config.getHeaderStyle(),
                getResources().getColor(R.color.uc_faq_green), -1);

        applyTextStyle(config.getHeaderStyle(), headerText, getResources().getColor(R.color.uc_faq_green),
                -1);
    }

    private void setupSearch() {
        searchContainer = (LinearLayout)findViewById(R.id.uc_faqSearchContainer);
        startSearchButton = (ImageView) findViewById(R.id.uc_startSearchImageView);
        arrowBackButton = (ImageView) findViewById(R.id.uc_arrowBackImageView);
        searchInput = (EditText)findViewById(R.id.uc_inputQuestionEditText);

        // The search bar's open state is kept in prefs, so it opens again when the activity is
        // recreated.
        if (prefs.isFaqSearchClicked()){
            showSearch();
        }

        setupEditor();
        setupStartSearch();
        setupBackButton();
    }

    /**
     * An empty query does nothing. With no network the error dialog is shown and nothing is sent.
     */
    private void performSearch() {
        if (!AppUtils.isNetworkConnected(context)) {
            showErrorDialog();
            return;
        }
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            return;
        }
        hideKeyboard();
        // This shows the progress bar and hides the container until the response arrives.
        setLoading(false);
        SearchCallback searchCallback = new SearchCallback();
        FaqRequests.searchFaqs(context, searchInput.getText().toString(), searchCallback);
    }

    /**
     * The category goes onto the back stack so Back returns to the previous list.
     * commitAllowingStateLoss lets this run after state is saved, but the transaction can then be
     * lost on restore.
     */
    @Override
    public void onFaqLoaded(FaqCategory category) {
        searchResultFragment = FaqSectionFragment.newInstance(category);
        fragmentManager.beginTransaction()
                .replace(R.id.uc_faqContainer, searchResultFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }



    /**
     * The results go onto the back stack the same way. detailFragment is kept so
     * onBackStackChanged can tell when the results are no longer visible.
     */
    private void showDetails(FaqSectionsData faqResponse) {
        detailFragment = SearchResultsFragment.newInstance(faqResponse);
        fragmentManager.beginTransaction()
                .replace(R.id.uc_faqContainer, detailFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }

    /**
     * On success the body is parsed into FaqSectionsData and the results are shown. On a parse
     * error it only logs and returns early.
     */
    private class SearchCallback extends HttpResponseCallback {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The bytes are decoded with the platform default charset. A null body becomes an
            // empty string.
            String jsonString = responseBody != null ? new String(responseBody) : "";
            Log.i(TAG, "content = " + jsonString);
            try {
                Gson gson = new Gson();
                faqResponse = gson.fromJson(jsonString, FaqSectionsData.class);
            } catch (Exception e) {
                Log.e(TAG, "Parse exception: " + e.getMessage());
                return;
            }
            showDetails(faqResponse);
            setLoading(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The error callback is optional. The status code and throwable are forwarded exactly
            // as received.
            if(errorCallback != null){
                errorCallback.soldanixSdkFailedWithError(statusCode, error);
            }
            setLoading(false);
        }
    }

    /**
     * true hides the progress bar and shows the container. false shows the progress bar and hides
     * the container.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
    }

    private void setupContainer() {
        container = (FrameLayout)findViewById(R.id.uc_faqContainer);
        ImageView image = (ImageView)findViewById(R.id.uc_faqContainerImageView);
        applyBackground(container, image, config, -1, 0);

        // No text view is passed here. The search input's text style is applied separately in
        // setupEditor.
        applyBackgroundAndText(searchContainer, (TextView) null, (BaseRecord) config.getSearchStyles(), getResources().getColor(R.color.uc_faq_green), -1);

    }

    private void setupEditor() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Other actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        searchInput.setHint(AppUtils.defaultIfEmpty(config.getSearchHint(), getString(R.string.uc_type_question_hint)));

        applyTextStyle(config.getSearchStyles().getTextStyle(), searchInput, getResources().getColor(R.color.uc_faq_green), -1);

    }

    private void setupStartSearch() {

        startSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });

        // loadImage skips invalid URLs, so the ImageView is left untouched when the configured
        // image has no usable URL.
        loadImage(startSearchButton, config.getSearchStyles().getStartSearchImage().getUrl());
    }

    private void setupBackButton(){
        arrowBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });
        loadImage(arrowBackButton, config.getSearchStyles().getArrowBackImage().getUrl());
    }

    /**
     * The first tap only reveals the search bar and records that in prefs. A tap while the bar is
     * already visible runs the search instead.
     */
    private void showSearch(){
        if (searchContainer.getVisibility() == View.VISIBLE){
            performSearch();
            return;
        }
        prefs.setFaqSearchClicked(true);
        headerText.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
    }

    private void hideSearch() {
        // Acts only while the back arrow is visible. It hides the bar and keyboard, shows the
        // header again and clears the stored flag.
        if (arrowBackButton.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            hideKeyboard();
            headerText.setVisibility(View.VISIBLE);
            prefs.setFaqSearchClicked(false);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void onBackStackChanged() {
        // Once the results fragment exists but is no longer visible, for example after it is
        // popped, the query text is cleared.
        if(detailFragment != null && !detailFragment.isVisible()){
            searchInput.setText(null);
        }
    }

    public void loadImage(ImageView imageView, String imageUrl) {
        // Null, empty or malformed URLs are skipped. Valid ones pass through AppUtils.toHttps
        // before loading.
        if (URLUtil.isValidUrl(imageUrl)) {
            ImageLoader.with(this).load(AppUtils.toHttps(imageUrl))
                    .resize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(imageView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stored search-bar flag is cleared only when finishing, so it survives rotation but
        // not leaving the screen.
        if(isFinishing()){
            prefs.setFaqSearchClicked(false);
        }
    }
}
