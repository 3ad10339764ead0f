/*
 * Maps the object under the "settings" key of MessagingStringsEntity. Gson fills sub-records for
 * first name, last name and email, plus a header record. It also fills plain texts for the title,
 * input hints, validation messages and the done, save and skip buttons, and each getter hands back
 * its field as it stands.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;
import com.google.gson.annotations.SerializedName;

/**
 * Texts and sub-records for the settings screen. Each default keeps its getter non-null when the
 * key is missing from the payload.
 */
public class SettingsEntity extends BaseEntity {

    /**
     * A SettingsHeaderEntity carries only a "close" record, so a title or settingsButton under
     * this header is not mapped.
     */
    @SerializedName("header")
    private SettingsHeaderEntity header = new SettingsHeaderEntity();

    /**
     * The name keys are lowercase "firstname" and "lastname", while the hint keys are camel case.
     * Each must match the payload exactly.
     */
    @SerializedName("firstname")
    private FirstNameEntity firstName = new FirstNameEntity();

    @SerializedName("lastname")
    private LastNameEntity lastName = new LastNameEntity();

    @SerializedName("email")
    private EmailEntity email = new EmailEntity();

    @SerializedName("title")
    private String title = "";

    @SerializedName("firstNameHint")
    private String firstNameHint = "";

    @SerializedName("lastNameHint")
    private String lastNameHint = "";

    /**
     * Only the message texts are held here; this class applies no validation of its own.
     */
    @SerializedName("emptyFieldText")
    private String emptyFieldText = "";

    @SerializedName("emailNotValidText")
    private String emailNotValidText = "";

    @SerializedName("emailHint")
    private String emailHint = "";

    /**
     * The "done" key also exists in MessagingStringsEntity; the two are separate values, each read
     * from its own JSON object.
     */
    @SerializedName("done")
    private String done = "";

    @SerializedName("save")
    private String save = "";

    @SerializedName("skip")
    private String skip = "";

    public String getTitle() {
        return title;
    }

    public String getFirstNameHint() {
        return firstNameHint;
    }

    public String getLastNameHint() {
        return lastNameHint;
    }

    public String getEmptyFieldText() {
        return emptyFieldText;
    }

    public String getEmailNotValidText() {
        return emailNotValidText;
    }

    public String getEmailHint() {
        return emailHint;
    }

    public String getDone() {
        return done;
    }

    public String getSave() {
        return save;
    }

    public String getSkip() {
        return skip;
    }

    /**
     * Sub-record getters return the stored objects themselves, so changing a returned record
     * changes this entity's state.
     */
    public SettingsHeaderEntity getHeader() {
        return header;
    }

    public FirstNameEntity getFirstName() {
        return firstName;
    }

    public LastNameEntity getLastName() {
        return lastName;
    }

    public EmailEntity getEmail() {
        return email;
    }
}
