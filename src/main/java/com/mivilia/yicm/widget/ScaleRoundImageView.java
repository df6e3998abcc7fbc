/*
 * Draws an ImageView's content inside a rounded rectangle with a 5 dp corner radius converted to
 * pixels. The radius is fixed when the view is built, the clip path is rebuilt whenever the view's
 * size changes, and onDraw wraps the normal ImageView drawing in a clip to that path.
 */
package com.mivilia.yicm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with rounded corners. The canvas is clipped before ImageView draws, so bitmaps, Glide
 * placeholders and crossfades all keep the corners.
 */
public class ScaleRoundImageView extends ImageView {
    //圆角半径 dp
    private static final float RADIUS_DP = 5f;
    private Path mPath = new Path();
    private RectF mRect = new RectF();
    private float mRadius;

    public ScaleRoundImageView(Context context) {
        super(context);
        init();
    }

    public ScaleRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // density turns dp into pixels: at density 3 the 5 dp radius becomes 15 px.
        mRadius = RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        // reset drops the previous outline; without it each resize would add one more rectangle to
        // the same path.
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so anything drawn after onDraw, such as
        // the foreground, is not cut.
        canvas.restoreToCount(save);
    }
}
