/*
 * Holds the customer fields that Gson fills from the init payload under the given JSON keys. The
 * class has getters only.
 */
package com.soldanix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer of the init payload, with the keys that set_customer_properties uses.
 */
public class Customer implements Serializable {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("logged_in")
    private boolean loggedIn;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
