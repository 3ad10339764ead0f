/*
 * Aggregates the app's settings: nested messaging, VIP lounge, FAQ, landing page, tickets and
 * style defaults, plus a company logo URL and display strings, each mapped to a JSON key. Every
 * field starts with a non-null default, and the string defaults are empty. clone copies the object
 * and then replaces the six nested objects with their own clones, while the strings stay shared.
 * isValid checks the strings for null first, then checks each nested object for null and runs its
 * own isValid. It returns false at the first failure after reporting a label for it.
 */
package com.soldanix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Faq;
import com.soldanix.entities.LandingPage;
import com.soldanix.entities.MyTickets;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.models.stylization.Defaults;

import java.io.Serializable;

public class SoldaNixAppSettings implements Serializable, Cloneable {

    /**
     * The JSON key differs from the field name. Keep messaging when renaming, and likewise
     * viplounge, companyLogo and tickets below.
     */
    @Expose
    @SerializedName("messaging")
    private SoldaNixMessagingSettings messagingSettings = new SoldaNixMessagingSettings();

    @Expose
    @SerializedName("viplounge")
    private SoldaNixVipLoungeSettings vipLoungeSettings = new SoldaNixVipLoungeSettings();

    @Expose
    @SerializedName("faq")
    private Faq faq = new Faq();

    @Expose
    @SerializedName("landingPage")
    private LandingPage landingPage = new LandingPage();

    @Expose
    @SerializedName("tickets")
    private MyTickets myTickets = new MyTickets();

    /**
     * An empty default passes isValid, which rejects null strings but not empty ones.
     */
    @Expose
    @SerializedName("companyLogo")
    private String companyLogoUrl = "";

    @Expose
    @SerializedName("checkConnection")
    private String checkConnection = "";

    @Expose
    @SerializedName("goToSettings")
    private String goToSettings = "";

    @Expose
    @SerializedName("cancel")
    private String cancel = "";

    /**
     * select, parentDir and dismiss have no setters, so they change only through deserialization.
     */
    @Expose
    @SerializedName("select")
    private String select = "";

    @Expose
    @SerializedName("parentDir")
    private String parentDir = "";

    @Expose
    @SerializedName("checkNotifications")
    private String checkNotifications = "";

    @Expose
    @SerializedName("dismiss")
    private String dismiss = "";

    @Expose
    @SerializedName("defaults")
    private Defaults defaults = new Defaults();

    public LandingPage getLandingPage() {
        return landingPage;
    }

    public MyTickets getMyTickets() {
        return myTickets;
    }

    public Faq getFaq() {
        return faq;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public SoldaNixMessagingSettings getMessagingSettings() {
        return messagingSettings;
    }

    public SoldaNixVipLoungeSettings getVipLoungeSettings() {
        return vipLoungeSettings;
    }

    public String getCheckConnection() {
        return checkConnection;
    }

    public String getGoToSettings() {
        return goToSettings;
    }

    public String getCancel() {
        return cancel;
    }

    public String getSelect() {
        return select;
    }

    public String getParentDir() {
        return parentDir;
    }

    public String getCheckNotifications() {
        return checkNotifications;
    }

    /**
     * The setters accept null. A null nested object then makes isValid return false and makes
     * clone throw NullPointerException.
     */
    public void setMessagingSettings(SoldaNixMessagingSettings messagingSettings) {
        this.messagingSettings = messagingSettings;
    }

    public void setVipLoungeSettings(SoldaNixVipLoungeSettings vipLoungeSettings) {
        this.vipLoungeSettings = vipLoungeSettings;
    }

    public void setFaq(Faq faq) {
        this.faq = faq;
    }

    public void setLandingPage(LandingPage landingPage) {
        this.landingPage = landingPage;
    }

    public void setMyTickets(MyTickets myTickets) {
        this.myTickets = myTickets;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
    }

    public void setCheckConnection(String checkConnection) {
        this.checkConnection = checkConnection;
    }

    public void setGoToSettings(String goToSettings) {
        this.goToSettings = goToSettings;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public void setCheckNotifications(String checkNotifications) {
        this.checkNotifications = checkNotifications;
    }

    public Defaults getDefaults() {
        return defaults;
    }

    public void setDefaults(Defaults defaults) {
        this.defaults = defaults;
    }

    /**
     * Object.clone copies every reference. The strings stay shared because they are immutable, and
     * each nested object is replaced by whatever its own clone returns, so the copy's nested
     * settings are not the original references.
     */
    @Override
    public SoldaNixAppSettings clone() throws CloneNotSupportedException {
        SoldaNixAppSettings settings = (SoldaNixAppSettings)super.clone();
        settings.messagingSettings = messagingSettings.clone();
        settings.vipLoungeSettings = vipLoungeSettings.clone();
        settings.faq = faq.clone();
        settings.landingPage = landingPage.clone();
        settings.myTickets = myTickets.clone();
        settings.defaults = defaults.clone();
        return settings;
    }

    /**
     * Order matters for reporting: string fields are checked before nested objects, and only the
     * first failure is logged. It is logged under a label such as mCompanyLogoUrl that differs
     * from the field name. Example: with companyLogoUrl empty and messagingSettings null, the logo
     * check passes because only null fails. All the other strings pass, and the method reports
     * mMessagingSettings and returns false without checking the VIP lounge or later parts.
     */
    public boolean isValid() {
        if (companyLogoUrl == null) {
            BaseEntity.printInvalidField("mCompanyLogoUrl");
            return false;
        }

        if (checkConnection == null) {
            BaseEntity.printInvalidField("mCheckConnection");
            return false;
        }

        if (goToSettings == null) {
            BaseEntity.printInvalidField("mGoToSettings");
            return false;
        }

        if (cancel == null) {
            BaseEntity.printInvalidField("mCancel");
            return false;
        }

        if (select == null) {
            BaseEntity.printInvalidField("select");
            return false;
        }

        if (parentDir == null) {
            BaseEntity.printInvalidField("parentDir");
            return false;
        }

        if (checkNotifications == null) {
            BaseEntity.printInvalidField("mCheckNotifications");
            return false;
        }

        if (dismiss == null) {
            BaseEntity.printInvalidField("dismiss");
            return false;
        }

        // Each nested part must be non-null and pass its own validation. The null test comes
        // first, so isValid is never called on null.
        if (messagingSettings == null || !messagingSettings.isValid()) {
            BaseEntity.printInvalidField("mMessagingSettings");
            return false;
        }

        if (vipLoungeSettings == null || !vipLoungeSettings.isValid()) {
            BaseEntity.printInvalidField("mVipLoungeSettings");
            return false;
        }

        if (faq == null || !faq.isValid()) {
            BaseEntity.printInvalidField("mFaq");
            return false;
        }

        if (landingPage == null || !landingPage.isValid()) {
            BaseEntity.printInvalidField("mLandingPage");
            return false;
        }

        if (myTickets == null || !myTickets.isValid()) {
            BaseEntity.printInvalidField("mMyTickets");
            return false;
        }

        // Defaults are checked last, so a problem there is reported only when every earlier check
        // passes.
        if (defaults == null || !defaults.isValid()) {
            BaseEntity.printInvalidField("defaults");
            return false;
        }
        return true;
    }

    public String getDismiss() {
        return dismiss;
    }
}
