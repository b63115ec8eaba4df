/*
 * Keeps one shared LoadingProgress in a static field: each show call reuses it if present, and
 * dismissProgress hides it and clears the field so the next show builds a new one. The context and
 * message only take effect when the dialog is created, so a later call with another context or
 * message reuses the first dialog. Exceptions are printed and swallowed.
 */
package com.drabero.mifisetting.util;

import android.content.Context;

import com.drabero.mifisetting.view.LoadingProgress;

public class ProgerssUtil {
    private static LoadingProgress progressDialog;

    /**
     * 显示进度条
     *
     * @param context
     */
    public static void showProgress(Context context) {
        try {
            if (progressDialog == null) {
                // The context is read only here, when no dialog exists yet.
                progressDialog = new LoadingProgress(context);
                progressDialog.setIndeterminate(false);
            }
            progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
            progressDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度条
     *
     * @param context
     */
    public static void showProgress(Context context, String msg) {
        showProgress(context, msg, true);
    }

    /**
     * 显示进度条
     *
     * @param context
     */
    public static LoadingProgress showProgress(Context context, String msg, boolean isCancelable) {
        try {
            if (progressDialog == null) {
                // The message applies only on creation, because LoadingProgress reads it in
                // onCreate.
                progressDialog = new LoadingProgress(context, msg);
                progressDialog.setIndeterminate(false);
            }
            progressDialog.setCancelable(isCancelable);// 设置是否可以通过点击Back键取消
            // Unlike the one-argument form, a touch outside never cancels here; only Back can, and
            // only if isCancelable is true.
            progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if the constructor threw while the field was still null.
        return progressDialog;
    }

    /**
     * 隐藏进度条
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field makes the next show build a fresh dialog. A dialog cancelled
                // by Back or an outside touch skips this step and is reused.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
