/*
 * Callbacks for request results; FileRequest passes a key such as "progress" or "download" first,
 * and counts as strings.
 */
package com.drabero.mifisetting.network;

import android.content.Context;

import com.drabero.mifisetting.common.CommonMessage;

public interface IRequestHandler {

    Context getContext();

    void onBussinessSuccess(String url, Object object);

    void onBussinessError(String url, String error);

    void onNetworkFailure();

    void onProgress(int progress);

    void onBussinessSuccessWithToast(CommonMessage commonMessage);
}
