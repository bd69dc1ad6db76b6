/*
 * Clips every draw to a circle centred in the view, then lets the ImageView draw its picture
 * inside that clip.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its picture cut to the largest centred circle (the avatars).
 */
public class CircleImageView extends AppCompatImageView {
    private final Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // Rebuilt on each frame so a resize is followed; a 200x120 view gets a circle at (100, 60)
        // with radius 60.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
