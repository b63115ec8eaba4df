/*
 * Turns job status messages into calls on hooks that subclasses override: each known what code
 * goes to start, progress, succeed or failed with the message's obj. An error code also reaches
 * failed, but as a message string. After the switch, every message, whatever its code, is passed
 * on to otherHandleMessage.
 */
package com.drabero.mifisetting.log;

import android.os.Handler;
import android.os.Message;

import com.drabero.mifisetting.util.LogUtil;

public class JobHandler extends Handler {
    private static final String TAG = JobHandler.class.getSimpleName();

    public static final int JOB_START = 0;
    public static final int JOB_ERROR = 1;
    public static final int JOB_SUCCEED = 2;
    public static final int JOB_PROGRESS = 3;
    public static final int JOB_FAILED = 4;

    protected void start(Object obj) {}
    protected void progress(Object obj) {}
    protected void failed(Object obj) {}
    protected void succeed(Object obj) {}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){

            case JOB_START:
                start(msg.obj);
                break;
            case JOB_PROGRESS:
                progress(msg.obj);
                break;
            case JOB_SUCCEED:
                succeed(msg.obj);
                break;
            case JOB_FAILED:
                failed(msg.obj);
                break;
            case JOB_ERROR:
                // A JOB_ERROR message whose obj is not an Exception gets a new Exception carrying
                // "JOB_ERROR", so failed still receives that text. If a real exception has no
                // message, failed receives null.
                Exception ex = null;
                if (null != msg.obj && msg.obj instanceof Exception) {
                    ex = (Exception) msg.obj;
                } else {
                    ex = new Exception("JOB_ERROR");
                }
                failed(ex.getMessage());
                LogUtil.d(TAG, "JOB_ERROR error="+ex.getMessage());
                break;
        }

        // This runs after the switch for every message, including unknown codes, so subclasses can
        // take extra codes without overriding handleMessage.
        otherHandleMessage(msg);
    }

    protected void otherHandleMessage(Message msg) {}
}
