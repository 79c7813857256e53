/*
 * Stand-in for the analytics SDK's event reporter (com.ss.android.common.lib.EventUtils), which no package
 * registry serves. It only logs the events.
 */
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    private static final String TAG = "EventUtils";

    public static void setRegister(String medium, boolean isSuccess) {
        Log.i(TAG, "setRegister medium=" + medium + ", success=" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "setPurchase type=" + contentType + ", name=" + contentName + ", id=" + contentId
                + ", number=" + contentNumber + ", channel=" + paymentChannel + ", currency=" + currency
                + ", success=" + isSuccess + ", amount=" + currencyAmount);
    }
}
