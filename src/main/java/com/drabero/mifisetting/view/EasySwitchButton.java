package com.drabero.mifisetting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮
 * setChecked only sets the state; only a tap flips it and calls the listener.
 */
public class EasySwitchButton extends View {

    private static final int COLOR_TRACK_ON = 0xFF4CAF50;
    private static final int COLOR_TRACK_OFF = 0xFFBDBDBD;
    private static final int COLOR_KNOB_ON = 0xFFFFFFFF;
    private static final int COLOR_KNOB_OFF = 0xFF757575;

    private boolean isOpen = false;
    private OnOpenedListener listener = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public interface OnOpenedListener {
        void onChecked(View view, boolean isOpen);
    }

    public EasySwitchButton(Context context) {
        this(context, null);
    }

    public EasySwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckChangedListener(OnOpenedListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        isOpen = checked;
        invalidate();
    }

    public boolean isOpened() {
        return isOpen;
    }

    @Override
    public boolean performClick() {
        isOpen = !isOpen;
        invalidate();
        if (listener != null) {
            listener.onChecked(this, isOpen);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float r = h / 2;
        track.set(left, top, left + w, top + h);
        paint.setColor(isOpen ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        float cx = isOpen ? left + w - r : left + r;
        paint.setColor(isOpen ? COLOR_KNOB_ON : COLOR_KNOB_OFF);
        canvas.drawCircle(cx, top + r, r * 0.8f, paint);
    }
}
