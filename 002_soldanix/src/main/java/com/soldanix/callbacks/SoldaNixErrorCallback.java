package com.soldanix.callbacks;

/**
 * One overload carries a numeric failure code, the other only the throwable.
 */
public interface SoldaNixErrorCallback {

    void soldanixSdkFailedWithError(int code, Throwable error);

    void soldanixSdkFailedWithError(Throwable error);
}
