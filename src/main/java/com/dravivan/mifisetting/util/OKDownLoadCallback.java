/*
 * Receives a download's progress, its finished file, or one of two error codes.
 */
package com.dravivan.mifisetting.util;

import java.io.File;

public interface OKDownLoadCallback {

    int ERROR_SDCARD = 1;
    int ERROR_NET = 2;

    void onProgress(int progress);

    void onComplete(File file);

    void onError(int errorCode);
}
