/*
 * Runs an end-side drawer where the user enters a first name, last name and email, checks them and
 * sends them through SoldaNixAppStatusManager. The one action button shows Skip while every field
 * is empty and the close button is hidden, Done once something is typed, and Save after a save or
 * when the drawer opens with values. A click compares its label with the Skip label to choose
 * between closing and saving. Each open and close reloads the fields from SettingsStore, falling
 * back to the values last read from the inputs. The context must be an Activity.
 */
package com.soldanix.messaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldanix.AppUtils;
import com.soldanix.R;
import com.soldanix.SettingsStore;
import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.models.CareSession;

public class UserSettingsDrawer implements DrawerLayout.DrawerListener, TextWatcher {

    private DrawerLayout drawer;
    private Context context;
    private View view;
    /**
     * Messaging settings taken from CareSession at construction; every label falls back to a
     * string resource when its value here is empty.
     */
    private SoldaNixMessagingSettings component;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private TextView saveButton;
    private ImageView closeButton;

    private String blankFieldError;
    private String invalidEmailError;

    private SettingsStore preferences;

    /**
     * Values last read from the inputs; null until readInputs first runs, and used by
     * loadFieldValues when no value is stored.
     */
    private String firstName;
    private String lastName;
    private String email;

    public UserSettingsDrawer(Context context, View drawerLayout) {
        this.context = context;
        this.component = CareSession.getInstance().getAppSettings().getAppSettings().getMessagingSettings();
        this.preferences = new SettingsStore(this.context);
        // Looked up from the Activity, not from drawerLayout, so the settings view must be in the
        // Activity's layout.
        this.view = ((Activity) context).findViewById(R.id.uc_userSettingsView);
        initViews(drawerLayout);
        // Must follow initViews, which sets drawer, the inputs and the buttons that the listeners
        // are attached to.
        attachListeners();
    }

    public void open() {
        // open drawer from the end side
        drawer.openDrawer(Gravity.END);
    }

    public void close() {
        if (isOpen()) {
            drawer.closeDrawer(Gravity.END);
        }
    }

    public boolean isOpen() {
        return drawer.isDrawerOpen(Gravity.END);
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void setSaveText(String saveText) {
        saveButton.setText(saveText);
    }

    /**
     * Makes the drawer panel as wide as the display in pixels, so it covers the whole screen when
     * open.
     */
    public void fitToScreen() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = screenSize.x;
        view.setLayoutParams(params);
    }

    private void bindDrawer(View drawerLayout) {
        drawer = (DrawerLayout) drawerLayout;
        fitToScreen();
    }

    private void initViews(View drawerLayout) {
        TextView settingsTitle = (TextView) view.findViewById(R.id.uc_userSettingsTitle);
        settingsTitle.setText(AppUtils.defaultIfEmpty(
                component.getUserSettings().getTitle(),
                context.getString(R.string.uc_user_settings_title)));

        bindDrawer(drawerLayout);

        firstNameLayout = (TextInputLayout) view.findViewById(R.id.uc_first_name_textInputLayout);
        lastNameLayout = (TextInputLayout) view.findViewById(R.id.uc_last_name_textInputLayout);
        emailLayout = (TextInputLayout) view.findViewById(R.id.uc_email_textInputLayout);
        
        firstNameLayout.setHint(AppUtils.defaultIfEmpty(
                component.getUserSettings().getFirstNameHint(),
                context.getString(R.string.uc_first_name_hint)));
        lastNameLayout.setHint(AppUtils.defaultIfEmpty(component.getUserSettings().getLastNameHint(),
                context.getString(R.string.uc_last_name_hint)));
        emailLayout.setHint(AppUtils.defaultIfEmpty(
                component.getUserSettings().getEmailHint(),
                context.getString(R.string.uc_email_hint)));

        saveButton = (TextView) view.findViewById(R.id.uc_userSettingsSaveTextView);
        saveButton.setText(AppUtils.defaultIfEmpty(
                component.getUserSettings().getSkip(),
                context.getString(R.string.uc_button_skip)));

        closeButton = (ImageView) view.findViewById(R.id.uc_userSettingsCloseImageView);
        // Stays hidden until a save, or until the drawer opens with a value already filled in.
        closeButton.setVisibility(View.GONE);
        loadImage(closeButton, component.getUserSettings().getUserSettingsHeader().getUserSettingsCloseButton().getBackgroundImageUrl());

        // Inputs come from the TextInputLayouts found above, so this must run after they are set.
        bindInputs();

        blankFieldError = AppUtils.defaultIfEmpty(
                component.getUserSettings().getEmptyFieldText(),
                context.getString(R.string.uc_field_cant_be_blank));

        invalidEmailError = AppUtils.defaultIfEmpty(
                component.getUserSettings().getEmailNotValidText(),
                context.getString(R.string.uc_email_not_valid));
    }

    /**
     * A stored non-empty value wins over the last-read one. Each setText fires onTextChanged, so
     * reloading also updates the button label. Before any read, setText(null) shows an empty
     * field.
     */
    private void loadFieldValues() {

        if (!TextUtils.isEmpty(preferences.getString("first_name"))) {
            firstNameInput.setText(preferences.getString("first_name"));
        } else {
            firstNameInput.setText(firstName);
        }
        if (!TextUtils.isEmpty(preferences.getString("last_name"))) {
            lastNameInput.setText(preferences.getString("last_name"));
        } else {
            lastNameInput.setText(lastName);
        }
        if (!TextUtils.isEmpty(preferences.getString("email"))) {
            emailInput.setText(preferences.getString("email"));
        } else {
            emailInput.setText(email);
        }
    }

    private void attachListeners() {
        // setDrawerListener keeps a single listener, so it replaces any listener set on this
        // drawer before.
        drawer.setDrawerListener(this);
        firstNameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // close drawer on close arrow click
                close();
                // Replaces unsaved edits with the stored or last-read values.
                loadFieldValues();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if Save is clicked, save user fields and close
                // if Skip is clicked, just close
                if (saveButton.getText().equals(AppUtils.defaultIfEmpty(
                        component.getUserSettings().getSkip(),
                        context.getString(R.string.uc_button_skip)))) {
                    close();
                } else {
                    validateAndSave();
                    hideKeyboard();
                }
            }
        });
    }

    private void bindInputs() {
        firstNameInput = firstNameLayout.getEditText();
        lastNameInput = lastNameLayout.getEditText();
        emailInput = emailLayout.getEditText();
        attachImeListeners(firstNameInput, lastNameInput, emailInput);
    }

    private void readInputs() {
        firstName = firstNameInput.getText().toString();
        lastName = lastNameInput.getText().toString();
        email = emailInput.getText().toString();
    }

    /**
     * Returning false lets the default editor action run after focus is cleared.
     */
    private void attachImeListeners(final EditText... editTexts) {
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

    /**
     * URLs that URLUtil rejects, including empty ones, leave the image as it is.
     */
    public void loadImage(ImageView imageView, String url) {
        if (URLUtil.isValidUrl(url)) {
            Glide.with(context)
                    .load(AppUtils.toHttps(url))
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(imageView);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus; otherwise there is no window token
        // to pass.
        View focusedView = ((Activity) context).getWindow().getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Errors are cleared first so a passing retry drops them. The first name is required; the
     * email may be empty but must otherwise match Patterns.EMAIL_ADDRESS, and the last name is not
     * checked. With an empty first name and email "x", only the first-name error shows.
     */
    private void validateAndSave() {
        readInputs();
        firstNameLayout.setError(null);
        emailLayout.setError(null);

        if (TextUtils.isEmpty(firstName)){
            firstNameLayout.setError(blankFieldError);
        } else if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError(invalidEmailError);
        } else {
            saveUser();
        }
    }

    /**
     * Closes and moves to the Save state before sending, so the user is not shown a wait. The user
     * id and app key come from stored settings, and no field value is written to preferences here.
     */
    private void saveUser() {
        close();
        setSaveText(AppUtils.defaultIfEmpty(
                component.getUserSettings().getSave(),
                context.getString(R.string.uc_button_save)));
        showCloseButton();

        SettingsStore settingsStore = new SettingsStore(context);

        SoldaNixAppStatusManager manager = new SoldaNixAppStatusManager((Activity) context,
                settingsStore.getString("user_id"),
                settingsStore.getString("app_key"));
        manager.setUserProperties(firstName, lastName, email);
        manager.updateAppStatus();
    }

    // DrawerLayout.DrawerListener implementation
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Any drawer movement hides the keyboard.
        hideKeyboard();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        loadFieldValues();
        // A drawer that opens with any value filled in goes straight to the Save state with the
        // close button shown.
        if (!TextUtils.isEmpty(firstNameInput.getText().toString()) ||
            !TextUtils.isEmpty(lastNameInput.getText().toString()) ||
            !TextUtils.isEmpty(emailInput.getText().toString())) {
            setSaveText(AppUtils.defaultIfEmpty(
                    component.getUserSettings().getSave(),
                    context.getString(R.string.uc_button_save)));
            showCloseButton();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Typed values are read before the reload, so they survive closing when nothing is stored.
        // With a stored first name, closing brings the stored value back over an unsaved edit.
        readInputs();
        loadFieldValues();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // no implementation
    }

    // TextWatcher implementation
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no implementation
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Once the close button is visible the label stays Save; otherwise it is Skip when all
        // three fields are empty and Done when at least one has text.
        if (closeButton.getVisibility() == View.VISIBLE) {
            saveButton.setText(AppUtils.defaultIfEmpty(
                    component.getUserSettings().getSave(),
                    context.getString(R.string.uc_button_save)));
        } else if (TextUtils.isEmpty(firstNameInput.getText().toString()) &&
                   TextUtils.isEmpty(lastNameInput.getText().toString()) &&
                   TextUtils.isEmpty(emailInput.getText().toString())) {
            saveButton.setText(AppUtils.defaultIfEmpty(
                    component.getUserSettings().getSkip(),
                    context.getString(R.string.uc_button_skip)));
        } else {
            // at least one field is filled in
            saveButton.setText(AppUtils.defaultIfEmpty(
                    component.getUserSettings().getDone(),
                    context.getString(R.string.uc_button_done)));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // no implementation
    }
}
