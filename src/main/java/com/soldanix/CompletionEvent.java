/*
 * Gson-serialized completion event on top of EventBase that adds a customer app id and a finished
 * value under their SerializedName wire names. It only has setters.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class CompletionEvent extends EventBase {

    @SerializedName("customerAppId")
    private long customerAppId;
    @SerializedName("finished")
    private String finished;

    public CompletionEvent() {}

    public void setFinished(String finished) {
        this.finished = finished;
    }

    public void setCustomerAppId(long customerAppId) {
        this.customerAppId = customerAppId;
    }
}
