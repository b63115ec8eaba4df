// Small stand-in for the AlertView library's com.bigkoo.alertview.AlertView (that library is not
// served by any registry here). Written from this app's callers: only the members they use. The
// alert is a plain android.app.Dialog built in code: title, message, the views given to
// addExtView, then a row of real Buttons (cancel first, then the other buttons).
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {

    /**
     * Only Alert exists in this stub; the library's Style also offers ActionSheet.
     */
    public enum Style {
        Alert
    }

    /** Position reported to OnItemClickListener for the cancel button. */
    public static final int CANCELPOSITION = -1;

    private final Dialog dialog;
    private final LinearLayout panel;
    private final LinearLayout extContainer;
    private final OnItemClickListener onItemClickListener;

    /**
     * Buttons other than cancel are numbered from 0: first those in destructive, then those in
     * others.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            panel.addView(titleView);
        }
        if (msg != null) {
            TextView msgView = new TextView(context);
            msgView.setText(msg);
            msgView.setGravity(Gravity.CENTER);
            msgView.setPadding(0, pad / 2, 0, 0);
            panel.addView(msgView);
        }
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        panel.addView(extContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad / 2, 0, 0);
        if (cancel != null) {
            addButton(buttons, cancel, CANCELPOSITION);
        }
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                addButton(buttons, text, position++);
            }
        }
        if (others != null) {
            for (String text : others) {
                addButton(buttons, text, position++);
            }
        }
        panel.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout root = new FrameLayout(context);
        root.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
    }

    private void addButton(LinearLayout row, String text, final int position) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Adds a view (e.g. input fields) between the message and the buttons. */
    public void addExtView(View extView) {
        extContainer.addView(extView);
    }

    /** Lifts the alert: a bottom margin in pixels under its panel (0 puts it back). */
    public void setMarginBottom(int marginBottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
        params.bottomMargin = marginBottom;
        panel.setLayoutParams(params);
    }

    /**
     * Shows a plain android.app.Dialog. The library's AlertView instead attaches its own overlay
     * view to the activity's content view. The library also offers dismiss() and isShowing(),
     * which this stub lacks, so a caller can close the alert only through a button.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
