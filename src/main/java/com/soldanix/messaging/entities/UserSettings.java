/*
 * Text and nested nodes for the user settings: a header node, first-name, last-name and email
 * nodes, nine label strings and an optional show-on-new-ticket flag, each bound to a JSON key.
 * clone gives the copy fresh clones of the four nested nodes. isValid checks the nine strings for
 * null and then each nested node, returning false at the first failure after logging its field
 * name.
 */
package com.soldanix.messaging.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class UserSettings extends BaseEntity {

    @SerializedName("header")
    private UserSettingsHeader mUserSettingsHeader = new UserSettingsHeader();
    /**
     * FirstName, LastName and Email add nothing to BaseEntity. They serve as typed nodes for the
     * "firstname", "lastname" and "email" keys.
     */
    @SerializedName("firstname")
    private FirstName mFirstName = new FirstName();
    @SerializedName("lastname")
    private LastName mLastName = new LastName();
    @SerializedName("email")
    private Email mEmail = new Email();
    /**
     * Strings default to empty, so isValid fails on them only after an explicit null.
     */
    @SerializedName("title")
    private String mTitle = "";
    @SerializedName("firstNameHint")
    private String mFirstNameHint = "";
    @SerializedName("lastNameHint")
    private String mLastNameHint = "";
    @SerializedName("emptyFieldText")
    private String mEmptyFieldText = "";
    @SerializedName("emailNotValidText")
    private String mEmailNotValidText = "";
    @SerializedName("emailHint")
    private String mEmailHint = "";
    @SerializedName("done")
    private String mDone = "";
    @SerializedName("save")
    private String mSave = "";
    @SerializedName("skip")
    private String mSkip = "";
    /**
     * This field has no default and isValid never checks it, so it can be null. isShowOnNewTicket
     * returns the Boolean as is, and unboxing a null into a boolean throws NullPointerException.
     */
    @SerializedName("showOnNewTicket")
    private Boolean mShowOnNewTicket;

    public String getTitle() {
        return mTitle;
    }

    public String getFirstNameHint() {
        return mFirstNameHint;
    }

    public String getLastNameHint() {
        return mLastNameHint;
    }

    public String getEmptyFieldText() {
        return mEmptyFieldText;
    }

    public String getEmailNotValidText() {
        return mEmailNotValidText;
    }

    public String getEmailHint() {
        return mEmailHint;
    }

    public String getDone() {
        return mDone;
    }

    public String getSave() {
        return mSave;
    }

    public String getSkip() {
        return mSkip;
    }

    public UserSettingsHeader getUserSettingsHeader() {
        return mUserSettingsHeader;
    }

    public FirstName getFirstName() {
        return mFirstName;
    }

    public LastName getLastName() {
        return mLastName;
    }

    public Email getEmail() {
        return mEmail;
    }

    /**
     * The setters accept null, after which isValid returns false and clone throws
     * NullPointerException.
     */
    public void setUserSettingsHeader(UserSettingsHeader pUserSettingsHeader) {
        mUserSettingsHeader = pUserSettingsHeader;
    }

    public void setFirstName(FirstName pFirstName) {
        mFirstName = pFirstName;
    }

    public void setLastName(LastName pLastName) {
        mLastName = pLastName;
    }

    public void setEmail(Email pEmail) {
        mEmail = pEmail;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public void setFirstNameHint(String pFirstNameHint) {
        mFirstNameHint = pFirstNameHint;
    }

    public void setLastNameHint(String pLastNameHint) {
        mLastNameHint = pLastNameHint;
    }

    public void setEmptyFieldText(String pEmptyFieldText) {
        mEmptyFieldText = pEmptyFieldText;
    }

    public void setEmailNotValidText(String pEmailNotValidText) {
        mEmailNotValidText = pEmailNotValidText;
    }

    public void setEmailHint(String pEmailHint) {
        mEmailHint = pEmailHint;
    }

    public void setDone(String pDone) {
        mDone = pDone;
    }

    public void setSave(String pSave) {
        mSave = pSave;
    }

    public void setSkip(String pSkip) {
        mSkip = pSkip;
    }

    public Boolean isShowOnNewTicket() {
        return mShowOnNewTicket;
    }

    @Override
    public UserSettings clone() throws CloneNotSupportedException {
        // The strings and the Boolean are immutable and may be shared, so only the four nested
        // nodes get clones.
        UserSettings lUserSettings = (UserSettings) super.clone();

        // No cast is needed here because UserSettingsHeader.clone returns its own type. The other
        // three nodes rely on the inherited clone and are cast.
        lUserSettings.mUserSettingsHeader = mUserSettingsHeader.clone();
        // clone is called on each node without a null check, so a null node makes this method
        // throw NullPointerException.
        lUserSettings.mFirstName = (FirstName) mFirstName.clone();
        lUserSettings.mLastName = (LastName) mLastName.clone();
        lUserSettings.mEmail = (Email) mEmail.clone();

        return lUserSettings;
    }

    @Override
    public boolean isValid() {
        // String checks run before the nested nodes. An empty string passes, and only null fails.
        if (mTitle == null) {
            printInvalidField("mTitle");
            return false;
        }

        if (mFirstNameHint == null) {
            printInvalidField("mFirstNameHint");
            return false;
        }

        if (mLastNameHint == null) {
            printInvalidField("mLastNameHint");
            return false;
        }

        if (mEmptyFieldText == null) {
            printInvalidField("mEmptyFieldText");
            return false;
        }

        if (mEmailNotValidText == null) {
            printInvalidField("mEmailNotValidText");
            return false;
        }

        if (mEmailHint == null) {
            printInvalidField("mEmailHint");
            return false;
        }

        if (mDone == null) {
            printInvalidField("mDone");
            return false;
        }

        if (mSave == null) {
            printInvalidField("mSave");
            return false;
        }

        if (mSkip == null) {
            printInvalidField("mSkip");
            return false;
        }

        // The short-circuit || keeps a null node from being dereferenced. Null and invalid nodes
        // log the same name.
        if (mUserSettingsHeader == null || !mUserSettingsHeader.isValid()) {
            printInvalidField("mUserSettingsHeader");
            return false;
        }

        if (mFirstName == null || !mFirstName.isValid()) {
            printInvalidField("mFirstName");
            return false;
        }

        if (mLastName == null || !mLastName.isValid()) {
            printInvalidField("mLastName");
            return false;
        }

        if (mEmail == null || !mEmail.isValid()) {
            printInvalidField("mEmail");
            return false;
        }

        // Reached only when all thirteen checked fields pass; mShowOnNewTicket is never inspected.
        return super.isValid();
    }
}
