package com.mivilia.yicm.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Page of the full-screen picture viewer: fitted to the view, pinch to zoom (1x to 4x), drag
 * while zoomed. While zoomed the parent ViewPager may not take the touches, except when the
 * picture is dragged past its left or right edge, so the next page can still be reached.
 */
public class MyImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix mMatrix = new Matrix();
    private RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    //相对适配尺寸的缩放倍数
    private float mScale = 1f;
    private float mLastX, mLastY;

    public MyImageView(Context context) {
        super(context);
        init(context);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = scale / mScale;
                mScale = scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Back to 1x: the whole picture centred in the view.
     */
    private void fitImage() {
        // Called from the super constructor through setImageDrawable before the fields exist.
        if (mMatrix == null) return;
        mScale = 1f;
        mMatrix.reset();
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
            mMatrix.setScale(s, s);
            mMatrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2f, (h - d.getIntrinsicHeight() * s) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the picture centred when smaller than the view and its edges outside the view when
     * larger, then shows the matrix.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(mRect);
            mMatrix.postTranslate(offset(mRect.left, mRect.right, getWidth()), offset(mRect.top, mRect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private float offset(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        boolean disallow = mScale > 1f || event.getPointerCount() > 1;
        int action = event.getActionMasked();
        int last = event.getPointerCount() - 1;
        if (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == last) last--;
        float x = event.getX(last), y = event.getY(last);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = x - mLastX;
                    mRect.set(0, 0, getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth(),
                            getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight());
                    mMatrix.mapRect(mRect);
                    // At the edge and pulled further: hand the gesture to the pager.
                    if ((dx > 0 && mRect.left >= 0) || (dx < 0 && mRect.right <= getWidth())) {
                        disallow = false;
                    }
                    mMatrix.postTranslate(dx, y - mLastY);
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallow = false;
                break;
        }
        mLastX = x;
        mLastY = y;
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disallow);
        return true;
    }
}
