/*
 * Holds the SDK's default styling, which is one status bar section that Gson reads and writes
 * under "status_bar". Cloning copies the nested StatusBar, and isValid passes only when that
 * section exists and is itself valid, logging the field name otherwise.
 */
package com.soldanix.models.stylization;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

import java.io.Serializable;

/**
 * Class sets defaults in SoldaNix SDK.
 *
 */
public class Defaults implements Cloneable, Serializable {
    @Expose
    @SerializedName("status_bar")
    private StatusBar statusBar = new StatusBar();

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    @Override
    public Defaults clone() throws CloneNotSupportedException {
        Defaults entity = (Defaults) super.clone();
        // The default Object clone is shallow, so without this line the copy and the original
        // would share and mutate one StatusBar.
        entity.statusBar = statusBar.clone();
        return entity;
    }

    public boolean isValid() {
        if (statusBar != null && statusBar.isValid()) {
            return true;
        }
        BaseEntity.printInvalidField("statusBar");
        return false;
    }
}
