/*
 * Receives the payment outcome as one PayOrder, read for its status.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

/**
 * 支付回调
 */
public interface PayCallback {
    void onResult(PayOrder order);
}
