package com.drabero.mifisetting.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 快速action栏
 */
public class ActionItem {
    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Drawable d, CharSequence t) {
        this.mDrawable = d;
        this.mTitle = t;
    }

    /**
     * t is a string resource id and d is a drawable resource id; the title comes first.
     */
    public ActionItem(Context context, int t, int d) {
        this.mTitle = context.getResources().getText(t);
        this.mDrawable = context.getResources().getDrawable(d);
    }

    public ActionItem(Context context, CharSequence t, int d) {
        this.mTitle = t;
        this.mDrawable = context.getResources().getDrawable(d);
    }
}
