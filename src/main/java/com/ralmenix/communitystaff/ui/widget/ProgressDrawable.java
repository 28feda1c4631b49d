package com.ralmenix.communitystaff.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 在宿主 View 上绕中心旋转的进度图
 */
public class ProgressDrawable extends Drawable implements Runnable {
    private View host;
    private Drawable drawable;
    private float pivotX = 0.5f, pivotY = 0.5f;
    private int frames = 60;
    private int frame;
    private boolean running;

    public ProgressDrawable(View host, Drawable drawable) {
        this.host = host;
        this.drawable = drawable;
    }

    /** frames: 转一圈的帧数，每秒转一圈 */
    public void initValues(float pivotX, float pivotY, int frames) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.frames = frames;
    }

    public void start() {
        if (!running) {
            running = true;
            host.post(this);
        }
    }

    public void stop() {
        running = false;
        host.removeCallbacks(this);
        host.invalidate();
    }

    @Override
    public void run() {
        if (running) {
            frame = (frame + 1) % frames;
            host.invalidate();
            host.postDelayed(this, 1000 / frames);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!running) {
            return;
        }
        Rect b = getBounds();
        canvas.save();
        canvas.rotate(360f * frame / frames, b.left + b.width() * pivotX, b.top + b.height() * pivotY);
        drawable.setBounds(b);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
