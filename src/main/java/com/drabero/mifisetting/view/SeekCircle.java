package com.drabero.mifisetting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 流量环形进度
 * Shows the used percent as an arc on a ring and the alert percent as a mark; display only.
 */
public class SeekCircle extends View {

    private static final int COLOR_RING = 0xFFDDDDDD;
    private static final int COLOR_USED = 0xFF1E88E5;
    private static final int COLOR_ALERT = 0xFFE53935;

    private int progress = 0;
    private int alertProgress = 0;
    private OnSeekCircleChangeListener listener = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekCircle seekCircle);

        void onStopTrackingTouch(SeekCircle seekCircle);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener listener) {
        this.listener = listener;
    }

    /**
     * percent: share already used; alertPercent: place of the alert mark, 0 for none.
     * Both are clamped to 0..100.
     */
    public void setProgress(int percent, int alertPercent) {
        int old = progress;
        progress = Math.max(0, Math.min(100, percent));
        alertProgress = Math.max(0, Math.min(100, alertPercent));
        invalidate();
        if (listener != null && old != progress) {
            listener.onProgressChanged(this, progress, false);
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStrokeWidth(stroke);
        paint.setColor(COLOR_RING);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(COLOR_USED);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        if (alertProgress > 0) {
            double angle = Math.toRadians(360.0 * alertProgress / 100 - 90);
            float inner = radius - stroke;
            float outer = radius + stroke;
            paint.setStrokeWidth(stroke / 3);
            paint.setColor(COLOR_ALERT);
            canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
                    cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)), paint);
        }
    }
}
