/*
 * A ProgressDialog with a custom layout. onCreate sets the layout, starts the spinner's frame
 * animation and shows msg if it is non-empty. onCreate runs on the first show, so textView is null
 * until then.
 */
package com.drabero.mifisetting.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;

public class LoadingProgress extends ProgressDialog {

    private TextView textView = null;
    private String msg = null;

    public LoadingProgress(Context context) {
        super(context);
    }

    public LoadingProgress(Context context, int theme) {
        super(context, theme);
    }

    public LoadingProgress(Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_progress);
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        // The cast needs the image's background to be an AnimationDrawable.
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();

        textView = (TextView) findViewById(R.id.message);
        if (!TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
    }

    /**
     * Fails with a null pointer if called before the dialog is first shown.
     */
    public void setTextView(String text) {
        textView.setText(text);
    }

    public LoadingProgress show(Context context) {
        // Builds and shows a separate dialog, leaving this one untouched.
        LoadingProgress dialog = new LoadingProgress(context);
        dialog.show();
        return dialog;
    }
}
