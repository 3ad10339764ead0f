/*
 * Base for buttons whose look and visibility follow a loaded configuration. The constructors here
 * do not call init; a subclass calls it, which hides the button, then uses setupButton to show it
 * and run applyStatus when a stored flag is set. applyStatus reloads the configuration into
 * status, then calls the subclass hooks applyNewStatus and updateBadgeCount in that order. Styling
 * takes a Link and picks plain text or an icon loaded by BackgroundImageTask. While attached to a
 * window the button listens for a status-changed bus event that reruns applyStatus, and drops that
 * subscription on detach.
 */
package com.soldanix.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;

import com.soldanix.SoldaNix;
import com.soldanix.BusEvents;
import com.soldanix.entities.Link;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.BackgroundImageTask;
import com.soldanix.managers.SessionCounter;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.models.SoldaNixAppSettings;
import com.soldanix.models.CareSession;
import com.soldanix.models.AppConfig;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observer;
import rx.Subscription;

public abstract class SoldaNixButton extends Button {

    /**
     * Button type names recognised by setupButtonLinkInstance; any other non-empty name matches no
     * case and leaves link as it was.
     */
    public static final String SOLDANIX_BUTTON_MESSAGING = "Messaging";
    public static final String SOLDANIX_BUTTON_FAQ = "FAQ";
    public static final String SOLDANIX_BUTTON_TICKETS = "MyTickets";
    public static final String SOLDANIX_BUTTON_LANDING = "Landing";
    public static final String SOLDANIX_BUTTON_VIP = "VipLounge";

    /**
     * Property names recognised by getSoldaNixButtonProperty; any other name falls through the
     * switch and yields null.
     */
    public static final String PROPERTY_TEXT = "text";
    public static final String PROPERTY_IMAGE_URL = "imageUrl";
    public static final String PROPERTY_TEXT_LOCATION = "textLocation";
    public static final String PROPERTY_TEXT_COLOR = "textColor";
    public static final String PROPERTY_FONT_SIZE = "fontSize";
    public static final String PROPERTY_FONT_SIZE_UNIT = "fontSizeUnit";
    public static final String PROPERTY_FONT_STYLE = "fontStyle";
    public static final String PROPERTY_FONT_FAMILY = "fontFamily";

    protected SoldaNixPreferences prefs;
    protected AppConfig status;
    /**
     * Link last chosen by setupButtonLinkInstance; it survives between calls, so an empty or
     * unknown button type reuses the previous link.
     */
    private Link link=null;

    /**
     * bus and subscription are set together in subscribeToBus and cleared together in
     * unsubscribeFromBus; a non-null bus marks the button as already subscribed.
     */
    private AndroidRxBus bus;
    private Subscription subscription;

    public SoldaNixButton(Context context) {
        super(context);
    }

    public SoldaNixButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SoldaNixButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Status is reloaded after the saved state is restored, so the configured text, style and
        // visibility are applied on top of whatever the framework restored.
        applyStatus();
    }

    protected void init() {
        // prefs must exist before setupButton runs, so subclasses call super.init before anything
        // that reads flags.
        prefs = new SoldaNixPreferences(getContext());
        // With saving enabled the framework calls onRestoreInstanceState, which in turn reruns
        // applyStatus.
        setSaveEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        // Buttons stay hidden by default until they are enabled.
        setVisibility(GONE);
    }

    /**
     * Reload the current status, apply it and update the badge count.
     */
    public final void applyStatus() {
        // status has to be loaded before the two hooks run, since subclasses read it inside
        // applyNewStatus.
        status = SoldaNixUtils.loadInitData(getContext());
        applyNewStatus();
        updateBadgeCount();
    }

    protected abstract void applyNewStatus();

    protected abstract void updateBadgeCount();

    /**
     * When the flag is false the button stays hidden and no status is loaded; a subclass may
     * rewrite the same flag inside applyNewStatus, which changes the outcome of later setupButton
     * calls.
     */
    protected void setupButton(final String enableFlag) {
        if (prefs.isFlagSet(enableFlag)) {
            setVisibility(VISIBLE);
            applyStatus();
        } else {
            setVisibility(View.GONE);
        }
    }

    protected void handleButtonClick(final Class<?> activityClass) {
        // Network availability is checked on each click, not when the listener is set; without a
        // network only the error dialog appears and nothing is launched.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SoldaNixUtils.isNetworkAvailable(getContext())) {
                    launchActivity(activityClass);
                } else {
                    SoldaNixUtils.showErrorDialog(getContext());
                }
            }
        });
    }

    private void launchActivity(Class<?> activityClass) {
        // Simple names are compared ignoring case, so the session counter is reset for any class
        // whose simple name matches MessagingActivity's, whatever its package.
        if (activityClass.getSimpleName().equalsIgnoreCase(MessagingActivity.class.getSimpleName())) {
            SessionCounter.getInstance().reset();
        }
        getContext().startActivity(new Intent(getContext(), activityClass));
    }

    /**
     * An empty text location becomes "CENTER". "TEXTONLY" in any case always gets text styling;
     * e.g. an empty location with a blank image URL goes to applyImageOrText, then applyTextStyle
     * with the gravity for "CENTER".
     */
    protected void updateButtonStyle(Link link) {
        String textLocation = TextUtils.isEmpty(link.getTextLocation()) ? "CENTER" : link.getTextLocation();

        if (textLocation.equalsIgnoreCase("TEXTONLY")) {
            applyTextStyle(link, textLocation);
        } else {
            applyImageOrText(link, textLocation);
        }
    }

    private void applyImageOrText(Link link, String textLocation) {
        // A missing or invalid image URL falls back to text styling with the same location instead
        // of loading an image.
        if (TextUtils.isEmpty(link.getImageUrl()) || !URLUtil.isValidUrl(link.getImageUrl())) {
            applyTextStyle(link, textLocation);
        } else {
            loadIcon(link, textLocation);
        }
    }

    private void loadIcon(Link link, String textLocation) {
        BackgroundImageTask task = new BackgroundImageTask(getContext(), this);

        // For "ICONONLY" the link is not handed to the task, so only the image is applied; every
        // other location passes the link along with it.
        if (!textLocation.equalsIgnoreCase("ICONONLY")) {
            task.applyLink(link);
        }

        // The image URL is passed through toHttps before the task loads it.
        task.execute(SoldaNixUtils.toHttps(link.getImageUrl()));
    }

    private void applyTextStyle(Link link, String textLocation) {
        setText(link.getLabel().getText());
        setGravity(SoldaNixUtils.getGravity(textLocation));
        // Color.BLACK is the fallback given to parseColorOr for the label's font color.
        setTextColor(SoldaNixUtils.parseColorOr(link.getLabel().getFontColor(), Color.BLACK));
        setTextSize(SoldaNixUtils.getFontSizeUnit(link.getLabel().getFontSizeUnit()), SoldaNixUtils.getFontSize(link.getLabel().getFontSize()));
        setTypeface(SoldaNixUtils.getTypeface(link.getLabel().getFontFamily()), SoldaNixUtils.getFontStyle(link.getLabel().getFontStyle()));
        // All-caps is turned off so the label appears in the case configured for it.
        setAllCaps(false);
    }

    /**
     * Sets link from the button type first, as a side effect, then reads one property from it;
     * null comes back when no link was ever found, the property is empty or unknown. Empty values
     * get defaults: e.g. ("VipLounge", "fontSizeUnit") with an empty unit returns "sp".
     */
    public String getSoldaNixButtonProperty(final String buttonType, final String property) {

        setupButtonLinkInstance(buttonType);

        if(link!=null && !TextUtils.isEmpty(property)) {
            switch (property) {

                case PROPERTY_TEXT:
                    return getSoldaNixButtonText();

                case PROPERTY_IMAGE_URL:
                    return getSoldaNixButtonImageUrl();

                case PROPERTY_TEXT_LOCATION:
                    return getSoldaNixButtonTextLocation();

                case PROPERTY_TEXT_COLOR:
                    return getSoldaNixButtonTextColor();

                case PROPERTY_FONT_SIZE:
                    return getSoldaNixButtonFontSize();

                case PROPERTY_FONT_SIZE_UNIT:
                    return getSoldaNixButtonFontSizeUnit();

                case PROPERTY_FONT_STYLE:
                    return getSoldaNixButtonFontStyle();

                case PROPERTY_FONT_FAMILY:
                    return getSoldaNixButtonFontFamily();
            }
        }
        return null;
    }


    private void setupButtonLinkInstance(String buttonType) {
        if(!TextUtils.isEmpty(buttonType)) {
            // Settings come from the session singleton, not from the status loaded by applyStatus.
            SoldaNixAppSettings appSettings = CareSession.getInstance().getAppSettings().getAppSettings();
            switch (buttonType) {
                case SOLDANIX_BUTTON_MESSAGING:
                    link = appSettings.getMessagingSettings().getLink();
                    break;

                case SOLDANIX_BUTTON_FAQ:
                    link = appSettings.getFaq().getLink();
                    break;

                case SOLDANIX_BUTTON_TICKETS:
                    link = appSettings.getMyTickets().getLink();
                    break;

                case SOLDANIX_BUTTON_LANDING:
                    link = appSettings.getLandingPage().getLink();
                    break;

                case SOLDANIX_BUTTON_VIP:
                    link = appSettings.getVipLoungeSettings().getLink();
                    break;
            }
        }
    }

    private String getSoldaNixButtonText() {
        return link.getLabel().getText();
    }

    private String getSoldaNixButtonImageUrl() {
        return !TextUtils.isEmpty(link.getImageUrl()) ? link.getImageUrl() : null;
    }

    private String getSoldaNixButtonTextLocation() {
        return TextUtils.isEmpty(link.getTextLocation()) ? "CENTER" : link.getTextLocation();

    }

    private String getSoldaNixButtonTextColor() {
        return !TextUtils.isEmpty(link.getLabel().getFontColor()) ? link.getLabel().getFontColor() : "BLACK";

    }

    private String getSoldaNixButtonFontSize() {
        // The size goes through the same getFontSize conversion that applyTextStyle uses, then
        // becomes a string.
        return String.valueOf(SoldaNixUtils.getFontSize(link.getLabel().getFontSize()));
    }

    private String getSoldaNixButtonFontSizeUnit() {
        return !TextUtils.isEmpty(link.getLabel().getFontSizeUnit()) ? link.getLabel().getFontSizeUnit() : "sp";
    }

    private String getSoldaNixButtonFontStyle() {
        return !TextUtils.isEmpty(link.getLabel().getFontStyle()) ? link.getLabel().getFontStyle() : "NORMAL";
    }

    private String getSoldaNixButtonFontFamily() {
        return !TextUtils.isEmpty(link.getLabel().getFontFamily()) ? link.getLabel().getFontFamily() : "DEFAULT";
    }

    protected void refreshVisibility(boolean hasEnabled) {
        setVisibility(hasEnabled ? VISIBLE : GONE);
    }

   

    /**
     * Synchronized together with unsubscribeFromBus so the two never interleave. A second attach
     * without a detach keeps the existing subscription; each STATUS_CHANGED event reruns
     * applyStatus, and errors are only printed.
     */
    private synchronized void subscribeToBus(SoldaNix client) {
        if (bus == null) {
            this.bus = client.getBus();
            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscription = bus.subscribe(BusEvents.STATUS_CHANGED, new Observer<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Void aVoid) {
                    applyStatus();
                }
            });
        }
    }

    private synchronized void unsubscribeFromBus() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Both fields are cleared so the next attach subscribes again.
        subscription = null;
        bus = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach and unsubscribing on detach limits status updates to the time the
        // button is in a window.
        subscribeToBus(SoldaNix.getInstance());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeFromBus();
    }
}
