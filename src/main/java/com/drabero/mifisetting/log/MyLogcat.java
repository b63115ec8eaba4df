/*
 * Streams the device log into a Handler. start() launches the logcat process and reads its output
 * line by line on the calling thread until stop() is called or the output ends, grouping lines
 * into batches that send() posts. stop() is meant for another thread: it sets the volatile flag
 * and destroys the process, which ends a blocked readLine. Because start() does not return until
 * then, calling it on the main thread would block that thread.
 */
package com.drabero.mifisetting.log;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.drabero.mifisetting.common.AppConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the logcat program and hands its lines to the given handler in batches: a Message with
 * what == AppConstant.CAT_WHAT and obj a List<String>. start() blocks in the read loop on the
 * calling thread; stop() ends the loop and the process.
 */
public class MyLogcat {
    private static final String TAG = MyLogcat.class.getSimpleName();
    /**
     * A batch is sent when no more output is waiting, or when it reaches this many lines.
     */
    private static final int BATCH_SIZE = 100;

    private Context mContext;
    private Handler mHandler;
    private Process mProcess;
    private volatile boolean mStopped = false;

    public MyLogcat(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void start() {
        BufferedReader reader = null;
        try {
            // "-v time" prefixes each line with its timestamp, and the "*:" filter keeps every tag
            // at the given level and above.
            mProcess = Runtime.getRuntime().exec(
                    new String[]{"logcat", "-v", "time", "*:" + AppConstant.LOG_LEVEL});
            reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
            List<String> lines = new ArrayList<String>();
            String line;
            while (!mStopped && (line = reader.readLine()) != null) {
                lines.add(line);
                // A burst of 250 waiting lines goes out as batches of 100 and 100, then 50 once
                // the reader has nothing buffered; a single line arriving later is sent at once.
                if (lines.size() >= BATCH_SIZE || !reader.ready()) {
                    send(lines);
                    // A fresh list per batch, because the list just sent now belongs to the
                    // handler's receiver.
                    lines = new ArrayList<String>();
                }
            }
            // Lines read just before the output ended; nothing is sent once stop() has been
            // called.
            if (!mStopped && !lines.isEmpty()) {
                send(lines);
            }
        } catch (IOException e) {
            // stop() destroying the process also ends a blocked read here.
            if (!mStopped) {
                Log.e(TAG, "error reading logcat", e);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "error closing logcat", e);
                }
            }
            if (mProcess != null) {
                // Runs on every exit, errors included, so the logcat process does not outlive
                // start().
                mProcess.destroy();
            }
        }
    }

    private void send(List<String> lines) {
        mHandler.obtainMessage(AppConstant.CAT_WHAT, lines).sendToTarget();
    }

    public void stop() {
        mStopped = true;
        if (mProcess != null) {
            mProcess.destroy();
        }
    }
}
