/*
 * A base activity that serves as its own request handler. onCreate stores itself as both mContext
 * and requestHandler, sets a translucent status bar and registers the activity with the
 * application object. The callback methods are empty defaults that subclasses override.
 */
package com.drabero.mifisetting.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.drabero.mifisetting.MifiSettingApplication;
import com.drabero.mifisetting.network.IRequestHandler;
import com.drabero.mifisetting.util.ScreenUtils;

public class BaseActivity extends AppCompatActivity implements IRequestHandler {
    protected Activity mContext;
    protected IRequestHandler requestHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestHandler = this;
        ScreenUtils.setTranslucentStatus(mContext);
        // mContext and requestHandler are only assigned in onCreate, so getContext returns null if
        // it is called before onCreate.
        MifiSettingApplication.getInstance().addActivity(this);

    }

    @Override
    public void onNetworkFailure() {

    }

    @Override
    public void onProgress(int precent) {

    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onBussinessSuccess(String action, Object obj) {

    }

    @Override
    public void onBussinessError(String action, String errorMessage) {

    }

    @Override
    public void onBussinessSuccessWithToast(CommonMessage cm) {

    }
}
