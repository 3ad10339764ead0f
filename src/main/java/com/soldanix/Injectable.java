package com.soldanix;

import javax.inject.Inject;
import javax.inject.Named;

public class Injectable {

    /**
     * The field is package-private so the injector in this package can assign it. The name
     * qualifier is kept as it stands.
     */
    @Inject @Named("context")
    SoldaNixHttpClient httpClient;

    /**
     * Injects itself on construction, so SoldaNix's instance and dependency manager must already
     * exist.
     */
    public Injectable() {
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
    }
}
