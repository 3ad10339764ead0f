/*
 * Runs the side drawer that asks the customer for first name, last name and email, and sends them
 * through the injected CustomerPropertiesUpdater. Field values come from stored preferences first
 * and from the current customer second. One button changes its label as text is typed: Skip, Done
 * or Save. When the button shows the skip text, pressing it only closes the drawer. Otherwise it
 * validates the fields and starts an Rx save that closes the drawer on success. Drawer callbacks
 * refill the fields and cancel any save still pending when the drawer closes.
 */
package com.soldanix.messaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldanix.CustomerPropertiesUpdater;
import com.soldanix.PrettyLogger;
import com.soldanix.R;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.models.CareSession;
import com.soldanix.models.Customer;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Class are responsible to request customers user settings for predefined user data fields.
 */
public class UserSettingsView implements DrawerLayout.DrawerListener, TextWatcher {

    private final Context context;
    /**
     * The CareSession singleton, read once. It supplies both the customer defaults and the
     * messaging settings.
     */
    private final CareSession userModel;
    private final View rootView;
    /**
     * Preference storage. Its stored values take priority over the customer's values each time the
     * fields are filled.
     */
    private final SoldaNixPreferences storage;
    private final SoldaNixMessagingSettings messagingSettings;
    /**
     * The constructor's rootView argument, cast to DrawerLayout. It is not the view stored in
     * rootView, which is looked up by id.
     */
    private DrawerLayout drawer;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private TextView saveButton;
    private ImageView closeButton;
    /**
     * Validation messages resolved once in bindViews, from the configured text or from the string
     * resource when that text is empty.
     */
    private String emptyFieldError;
    private String invalidEmailError;
    /**
     * Working copies of the three values. They come first from the customer, then from readFields,
     * and are used as fallbacks by fillFields and as the values sent by save.
     */
    private String firstName;
    private String lastName;
    private String email;

    /**
     * Package-private so that the generated injector can set it. The constructor injects before
     * anything else, so it is set before any save can run.
     */
    @Inject
    CustomerPropertiesUpdater updateService;
    /**
     * The save that is in flight, if any. It is kept so that onDrawerClosed can cancel it.
     */
    private Subscription saveSubscription;

    /**
     * The call order matters. Injection comes first. The customer defaults are needed by
     * fillFields. bindViews creates the drawer and the text fields that bindListeners and
     * fillFields use.
     */
    UserSettingsView(Context context, View rootView) {
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
        this.context = context;
        this.userModel = CareSession.getInstance();
        this.messagingSettings = userModel.getAppSettings().getAppSettings().getMessagingSettings();
        this.storage = new SoldaNixPreferences(this.context);
        // The stored rootView is looked up in the activity, so the context must be an Activity
        // that contains this id. The constructor parameter of the same name is used only as the
        // drawer.
        this.rootView = ((Activity) this.context).findViewById(R.id.uc_userSettingsView);

        applyCustomerProperties(userModel.getCustomer());
        bindViews(rootView);
        bindListeners();
        fillFields();
    }

    /**
     * Copies only non-empty values. Empty or null customer fields leave the matching working copy
     * as it was, which is null on first use.
     */
    private void applyCustomerProperties(Customer customer) {
        if (customer != null) {

            if (customer.getFirstName() != null && !customer.getFirstName().isEmpty()) {
                firstName = customer.getFirstName();
            }

            if (customer.getLastName() != null && !customer.getLastName().isEmpty()) {
                lastName = customer.getLastName();
            }

            if (customer.getEmail() != null && !customer.getEmail().isEmpty()) {
                email = customer.getEmail();
            }

        }
    }

    /**
     * The drawer opens from the END edge, which is the right side in left-to-right layouts. close
     * and isOpen use the same edge.
     */
    public void open() {
        drawer.openDrawer(GravityCompat.END);
    }

    public void close() {

        if (isOpen()) {
            drawer.closeDrawer(GravityCompat.END);
        }
    }

    public boolean isOpen() {
        return drawer.isDrawerOpen(GravityCompat.END);
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void setSaveText(String text) {
        saveButton.setText(text);
    }

    /**
     * Stretches the settings view to the full screen width.
     */
    public void fitDrawerWidth() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = size.x;
        rootView.setLayoutParams(params);

    }

    private void bindDrawer(View rootView) {
        // Throws ClassCastException unless the view passed in is a DrawerLayout.
        drawer = (DrawerLayout) rootView;
        fitDrawerWidth();
    }

    private void bindViews(View rootView) {

        TextView title = (TextView) this.rootView.findViewById(R.id.uc_userSettingsTitle);
        title.setText(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getTitle(), context.getString(R.string.uc_user_settings_title)));

        bindDrawer(rootView);

        firstNameLayout = (TextInputLayout) this.rootView.findViewById(R.id.uc_first_name_textInputLayout);
        lastNameLayout = (TextInputLayout) this.rootView.findViewById(R.id.uc_last_name_textInputLayout);
        emailLayout = (TextInputLayout) this.rootView.findViewById(R.id.uc_email_textInputLayout);

        firstNameLayout.setHint(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getFirstNameHint(), context.getString(R.string.uc_first_name_hint)));
        lastNameLayout.setHint(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getLastNameHint(), context.getString(R.string.uc_last_name_hint)));
        emailLayout.setHint(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getEmailHint(), context.getString(R.string.uc_email_hint)));


        saveButton = (TextView) this.rootView.findViewById(R.id.uc_userSettingsSaveTextView);
        // The button starts with the skip label. Its click handler compares the label against this
        // same text to decide whether to skip or save.
        saveButton.setText(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getSkip(), context.getString(R.string.uc_button_skip)));

        closeButton = (ImageView) this.rootView.findViewById(R.id.uc_userSettingsCloseImageView);
        // Stays hidden until a save starts, or until the drawer opens with some field already
        // filled.
        closeButton.setVisibility(View.GONE);
        loadImage(closeButton, messagingSettings.getUserSettings().getUserSettingsHeader().getUserSettingsCloseButton().getBackgroundImageUrl());

        bindEditTexts();

        emptyFieldError = SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getEmptyFieldText(),
                context.getString(R.string.uc_field_cant_be_blank));

        invalidEmailError = SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getEmailNotValidText(),
                context.getString(R.string.uc_email_not_valid));
    }

    /**
     * For each field, a non-empty stored value wins and the working copy is used otherwise. For
     * example, with "Ann" stored as first_name and "Bob" typed, refilling shows "Ann" again. With
     * nothing stored, "Bob" stays.
     */
    private void fillFields() {

        if (!TextUtils.isEmpty(storage.getValue("first_name"))) {
            firstNameField.setText(storage.getValue("first_name"));
        } else {
            firstNameField.setText(firstName);
        }

        if (!TextUtils.isEmpty(storage.getValue("last_name"))) {
            lastNameField.setText(storage.getValue("last_name"));
        } else {
            lastNameField.setText(lastName);
        }


        if (!TextUtils.isEmpty(storage.getValue("email"))) {
            emailField.setText(storage.getValue("email"));
        } else {
            emailField.setText(email);
        }
    }

    /**
     * Any drawer listener set earlier on this drawer is replaced. Text changes in all three fields
     * go to onTextChanged, which relabels the save button.
     */
    private void bindListeners() {
        drawer.setDrawerListener(this);
        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                close();
                // Refilling after closing throws away unsaved typing wherever a stored value
                // exists.
                fillFields();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action, so the label logic in onTextChanged and
                // onDrawerOpened controls whether pressing this button skips or saves.
                if (saveButton.getText().equals(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getSkip(),
                        context.getString(R.string.uc_button_skip)))) {
                    close();

                } else {
                    validateAndSave();
                    hideKeyboard();
                }
            }
        });
    }

    private void bindEditTexts() {
        firstNameField = firstNameLayout.getEditText();
        lastNameField = lastNameLayout.getEditText();
        emailField = emailLayout.getEditText();
        addEnterListeners(firstNameField, lastNameField, emailField);
    }

    private void readFields() {
        firstName = firstNameField.getText().toString();
        lastName = lastNameField.getText().toString();
        email = emailField.getText().toString();
    }

    /**
     * A Done key press clears focus and hides the keyboard. Returning false lets the editor still
     * handle the action in its default way.
     */
    private void addEnterListeners(EditText... editTexts) {
        if (editTexts != null) {
            for (final EditText editText : editTexts) {
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            editText.clearFocus();
                            hideKeyboard();
                        }
                        return false;
                    }
                });
            }
        }
    }

    public void loadImage(ImageView imageView, String logoImageUrl) {
        if (URLUtil.isValidUrl(logoImageUrl)) {
            Picasso
                    .with(context)
                    .load(SoldaNixUtils.toHttps(logoImageUrl))
                    .placeholder(android.R.color.transparent)
                    .into(imageView);
        }
    }

    /**
     * Needs a focused view for its window token. With nothing focused, the keyboard is left as it
     * is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = ((Activity) context).getWindow().getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * The first name is required. The email is optional but must match Android's EMAIL_ADDRESS
     * pattern when given. The last name is not checked. For example, first "A" with email "x"
     * shows the email error and does not save, while first "A" with an empty email saves.
     */
    private void validateAndSave() {

        readFields();
        // Clears the previous errors so that only problems from this attempt are shown.
        firstNameLayout.setError(null);
        emailLayout.setError(null);

        if (TextUtils.isEmpty(firstName)) {
            firstNameLayout.setError(emptyFieldError);
        } else {
            if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailLayout.setError(invalidEmailError);
                return;
            }
            save();
        }
    }

    /**
     * Before the request starts, the label switches to Save and the close button is shown, so
     * later typing keeps the Save label.
     */
    private void save() {
        setSaveText(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getSave(),
                context.getString(R.string.uc_button_save)));
        showCloseButton();
        Observable<Boolean> saveObservable = updateService.updateProperties(firstName, lastName, email);

        // A null observable, which the updater may return for the given values, is only logged.
        // The drawer stays open.
        if (saveObservable == null) {
            PrettyLogger.error(" UserSettingsView-> Error: incorrect customerProperties");
        } else {
            // retry(2) resubscribes after an error up to two more times, three attempts in all.
            // The work runs on the io scheduler, and the callbacks run on the main thread, where
            // they can touch views.
            saveSubscription = saveObservable
                    .retry(2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(final Throwable e) {

                            if (e != null) {
                                PrettyLogger.error(" UserSettingsView-> Error: " + e.toString());
                            }
                        }

                        @Override
                        public void onNext(Boolean done) {

                            // Only an emitted true closes the drawer. False leaves it open with no
                            // message, and errors are only logged.
                            if (done != null && done) {
                                close();
                                PrettyLogger.debug(" UserSettingsView-> Settings changed successful. ");
                            }
                        }
                    });
        }
    }

    /**
     * Hides the keyboard on every slide step, so it is gone while the drawer is dragged.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

        hideKeyboard();
    }

    @Override
    public void onDrawerOpened(View drawerView) {

        fillFields();

        // Any filled field shows the Save label and the close button. With all fields empty, the
        // current label stays as it is.
        if (!TextUtils.isEmpty(firstNameField.getText().toString())
                || !TextUtils.isEmpty(lastNameField.getText().toString())
                || !TextUtils.isEmpty(emailField.getText().toString())) {
            setSaveText(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getSave(),
                    context.getString(R.string.uc_button_save)));
            showCloseButton();
        }

    }

    @Override
    public void onDrawerClosed(View drawerView) {

        // Unsubscribing stops a late result from calling close or logging after the drawer has
        // already shut.
        if (saveSubscription != null && !saveSubscription.isUnsubscribed())
            saveSubscription.unsubscribe();
        saveSubscription = null;

        // readFields comes first so that fields with no stored value keep what was typed, while
        // fields with a stored value are reset to it.
        readFields();
        fillFields();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Once the close button is showing, the label stays Save. Before that, it is Skip while
        // all three fields are empty and Done as soon as any field has text.
        if (closeButton.getVisibility() == View.VISIBLE) {
            saveButton.setText(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getSave(),
                    context.getString(R.string.uc_button_save)));
        } else {

            if (TextUtils.isEmpty(firstNameField.getText().toString())
                    && TextUtils.isEmpty(lastNameField.getText().toString())
                    && TextUtils.isEmpty(emailField.getText().toString())) {
                saveButton.setText(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getSkip(),
                        context.getString(R.string.uc_button_skip)));
            } else {
                saveButton.setText(SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getDone(),
                        context.getString(R.string.uc_button_done)));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * False when there is no session or no customer.
     */
    boolean isCustomerLoggedIn() {

        if (userModel != null && userModel.getCustomer() != null) {
            return userModel.getCustomer().isLoggedIn();
        } else {
            return false;
        }

    }
}
