/*
 * A base fragment that serves as its own request handler. onCreate captures the host activity, and
 * getContext returns that captured activity instead of the framework's value. The callbacks do
 * nothing except the error callback, which only logs.
 */
package com.drabero.mifisetting.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.drabero.mifisetting.activity.MainActivity;
import com.drabero.mifisetting.activity.UploadActivity;
import com.drabero.mifisetting.network.IRequestHandler;
import com.drabero.mifisetting.util.ScreenUtils;

public class BaseFragment extends Fragment implements IRequestHandler {
    protected Activity mActivity;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosts must be MainActivity or UploadActivity, because any other host type fails the cast
        // in the else branch.
        if(getActivity() instanceof MainActivity){
            mActivity = getActivity();
        }else {
            mActivity = (UploadActivity)getActivity();
        }

        ScreenUtils.setTranslucentStatus(getActivity());
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNetworkFailure() {

    }

    @Override
    public void onProgress(int precent) {

    }

    /**
     * Only logs the message. Subclasses that need a toast or a retry override this and still call
     * it.
     */
    @Override
    public void onBussinessError(String action, String errorMessage) {
        Log.i("lovely", "-------" + errorMessage);

    }

    @Override
    public void onBussinessSuccessWithToast(CommonMessage cm) {

    }

    /**
     * Returns null until onCreate has run, because mActivity is only set there.
     */
    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public void onBussinessSuccess(String action, Object result) {

    }
}
