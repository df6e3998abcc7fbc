/*
 * Draws a vertical list of strings moved by one pixel offset, mOffset, where item i sits at i *
 * mItemHeight and the item under the centre line is the selection. While the user drags, touch
 * input changes mOffset directly. A release, fling, tap or cancel gives the Scroller a target
 * instead, and mScrollRunnable copies the Scroller's position into mOffset on each animation
 * frame. When the animation ends, settle snaps to the nearest index and reports it. Every state
 * change goes through setState to the listener, and stopScroll cancels any running animation
 * before a jump.
 */
package com.base.timeSelect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.mivilia.yicm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items; the item in the middle is the selected one. Drag, fling or tap
 * an item to move the wheel; when it settles on an item after the user moved it,
 * onWheelSelected reports the index and text. setData and setItemIndex report nothing.
 */
public abstract class AbstractWheelPicker extends View {
    /**
     * The states passed to onWheelScrollStateChanged: IDLE when still, DRAGGING once a finger has
     * moved past the touch slop, SCROLLING while the Scroller animates.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    private List<String> mData = new ArrayList<>();
    //可见条数
    private int mItemCount = 5;
    //条目间距 px
    private int mItemSpace;
    private int mItemIndex = 0;
    /**
     * Height of one row: the text height plus mItemSpace, and at least 1, so the divisions by it
     * in settle, onDraw and onTouchEvent never divide by zero.
     */
    private int mItemHeight;
    //滚动距离：停稳时等于 mItemIndex * mItemHeight
    private int mOffset = 0;
    private int mState = SCROLL_STATE_IDLE;
    /**
     * mDownY is where the gesture began, for the slop test; mLastY is the previous move, so each
     * move scrolls by its own step.
     */
    private float mDownY, mLastY;
    private Paint mPaint;
    private Scroller mScroller;
    private VelocityTracker mTracker;
    private int mTouchSlop, mMinFling, mMaxFling;
    private int mTextColor, mCurrTextColor, mLineColor;
    private OnWheelChangeListener mListener;

    /**
     * Frame loop of an animation: while the Scroller runs, its y becomes mOffset and the runnable
     * posts itself for the next frame; once it stops, settle snaps and reports.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mOffset = mScroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };

    public AbstractWheelPicker(Context context) {
        super(context);
        init(context);
    }

    public AbstractWheelPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size of 16sp, converted for this display; it must be set before computeItemHeight
        // at the end, which reads the font metrics.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mPaint.setStrokeWidth(1);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFling = config.getScaledMinimumFlingVelocity();
        mMaxFling = config.getScaledMaximumFlingVelocity();
        mTextColor = getResources().getColor(R.color.app_text_light);
        mCurrTextColor = getResources().getColor(R.color.app_text_heavy);
        mLineColor = getResources().getColor(R.color.app_light_grey);
        // Default gap of 16dp between rows, converted to pixels.
        mItemSpace = (int) (getResources().getDisplayMetrics().density * 16);
        computeItemHeight();
    }

    /**
     * Replaces the items (the list is copied); an empty list shows nothing. The index is kept when
     * still in range, else moved to the last item.
     */
    public void setData(List<String> data) {
        mData = new ArrayList<>(data);
        stopScroll();
        setItemIndex(mItemIndex);
        // The measured width depends on the longest string, so layout runs again.
        requestLayout();
    }

    public void setItemCount(int itemCount) {
        // At least one visible row; the count sets the measured height and the fade range in
        // onDraw.
        mItemCount = Math.max(1, itemCount);
        requestLayout();
        invalidate();
    }

    public void setItemSpace(int itemSpace) {
        mItemSpace = itemSpace;
        computeItemHeight();
        // The row height changed, so the offset is recomputed to keep the same item in the middle.
        mOffset = mItemIndex * mItemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Shows the item at index at once, without reporting it.
     */
    public void setItemIndex(int index) {
        stopScroll();
        // Clamped to 0..size-1; with an empty list min gives -1 and max lifts it to 0.
        mItemIndex = Math.max(0, Math.min(index, mData.size() - 1));
        mOffset = mItemIndex * mItemHeight;
        invalidate();
    }

    /**
     * Same as setItemIndex: index is a position in the list.
     */
    public void setCurrentItem(int index) {
        setItemIndex(index);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.mListener = listener;
    }

    private void computeItemHeight() {
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // ascent is negative, so descent - ascent is the full text height; e.g. ascent -15,
        // descent 4 and space 16 give a 35 px row.
        mItemHeight = Math.max(1, fm.descent - fm.ascent + mItemSpace);
    }

    private int maxOffset() {
        // Offset of the last item; it is 0 for zero or one items, so a drag cannot move such a
        // wheel.
        return Math.max(0, mData.size() - 1) * mItemHeight;
    }

    private void stopScroll() {
        // Both the frame loop and the Scroller are stopped, or a frame already posted would copy
        // the old animation's y back into mOffset.
        removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
        setState(SCROLL_STATE_IDLE);
    }

    private void setState(int state) {
        // Only real changes reach the listener.
        if (mState == state) return;
        mState = state;
        if (mListener != null) mListener.onWheelScrollStateChanged(state);
    }

    /**
     * Animates to the item at index; settle reports it at the end.
     */
    private void scrollToIndex(int index) {
        // Target clamped to the list, so a tap below the last item stops on it; the animation runs
        // 200 ms from the current offset.
        int target = Math.max(0, Math.min(index, mData.size() - 1)) * mItemHeight;
        mScroller.startScroll(0, mOffset, 0, target - mOffset, 200);
        startScroll();
    }

    private void startScroll() {
        setState(SCROLL_STATE_SCROLLING);
        // Drops a frame already posted, so only one loop runs at a time.
        removeCallbacks(mScrollRunnable);
        postOnAnimation(mScrollRunnable);
    }

    private void settle() {
        if (mData.isEmpty()) {
            setState(SCROLL_STATE_IDLE);
            return;
        }
        // Nearest index: e.g. offset 130 with 50 px rows rounds 2.6 to 3, and mOffset becomes 150.
        mItemIndex = Math.max(0, Math.min(Math.round((float) mOffset / mItemHeight), mData.size() - 1));
        mOffset = mItemIndex * mItemHeight;
        invalidate();
        setState(SCROLL_STATE_IDLE);
        // Reported after IDLE each time an animation ends, even when the index has not changed.
        if (mListener != null) mListener.onWheelSelected(mItemIndex, mData.get(mItemIndex));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (String s : mData) {
            width = Math.max(width, (int) mPaint.measureText(s));
        }
        width += getPaddingLeft() + getPaddingRight();
        // The width is the widest string plus padding and the height is mItemCount rows plus
        // padding; resolveSize lets the parent's spec override both.
        int height = mItemCount * mItemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        mPaint.setColor(mLineColor);
        // These two lines bracket the middle row, half a row above and below the centre; they are
        // drawn even when there are no items.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
        if (mData.isEmpty()) return;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Half the visible rows plus one row of margin; e.g. 5 rows give 3.5, so an item fades to
        // zero alpha 3.5 rows from the centre.
        float half = mItemCount / 2f + 1;
        int middle = mOffset / mItemHeight;
        int first = Math.max(0, middle - (int) half);
        // Rows drawn around middle: e.g. offset 130 with 50 px rows gives middle 2, first max(0,
        // -1) = 0 and last min(size-1, 6), which covers the partial rows at both edges.
        int last = Math.min(mData.size() - 1, middle + (int) half + 1);
        for (int i = first; i <= last; i++) {
            // The item's centre moves i rows down and back by the offset; e.g. i 3 at offset 130
            // with 50 px rows sits 20 px below the centre, distance 0.4, so it takes the current
            // colour.
            float itemCenter = centerY + i * mItemHeight - mOffset;
            float distance = Math.abs(itemCenter - centerY) / mItemHeight;
            // Items fade out towards the edges; the middle one has its own colour.
            mPaint.setColor(distance < 0.5f ? mCurrTextColor : mTextColor);
            // Linear fade; e.g. distance 1 with half 3.5 gives alpha 255 * (1 - 1/3.5) = 182.
            mPaint.setAlpha((int) (255 * Math.max(0f, 1f - distance / half)));
            // The baseline is shifted by half of ascent+descent so the glyphs are centred
            // vertically on itemCenter.
            canvas.drawText(mData.get(i), centerX, itemCenter - (fm.ascent + fm.descent) / 2f, mPaint);
        }
        mPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel takes no touches, so they go to the parent.
        if (mData.isEmpty()) return false;
        // One tracker per gesture, recycled on UP or CANCEL.
        if (mTracker == null) mTracker = VelocityTracker.obtain();
        mTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The dialog's panel must not take the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // Catches a moving wheel under the finger; the state stays SCROLLING, so UP then
                // snaps it to an item.
                removeCallbacks(mScrollRunnable);
                mScroller.forceFinished(true);
                mDownY = mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Before the slop is crossed a move is ignored, so a tap stays a tap; once
                // dragging, every move counts.
                if (mState != SCROLL_STATE_DRAGGING && Math.abs(y - mDownY) < mTouchSlop) break;
                setState(SCROLL_STATE_DRAGGING);
                // Moving the finger down lowers the offset and shows earlier items; the offset is
                // clamped to 0..maxOffset so the wheel cannot run past its ends.
                mOffset = Math.max(0, Math.min(maxOffset(), (int) (mOffset - (y - mLastY))));
                mLastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mState == SCROLL_STATE_DRAGGING) {
                    // Velocity in pixels per second, capped at the system's maximum fling.
                    mTracker.computeCurrentVelocity(1000, mMaxFling);
                    int velocity = (int) mTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFling) {
                        // Fling, then stop exactly on the nearest item.
                        mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        // E.g. a fling ending at 137 with 50 px rows is moved to 150.
                        mScroller.setFinalY(Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight);
                        startScroll();
                    } else {
                        // A slow release animates to the nearest row.
                        scrollToIndex(Math.round((float) mOffset / mItemHeight));
                    }
                } else if (mState == SCROLL_STATE_SCROLLING) {
                    // A touch stopped a running scroll: finish on the nearest item.
                    scrollToIndex(Math.round((float) mOffset / mItemHeight));
                } else {
                    // A tap on an item above or below the middle scrolls to it.
                    int delta = Math.round((y - getHeight() / 2f) / mItemHeight);
                    // delta counts rows from the centre to the tap; e.g. a tap 80 px below the
                    // centre with 50 px rows rounds 1.6 to 2, two items on. A tap on the middle
                    // row does nothing.
                    if (delta != 0) scrollToIndex(mItemIndex + delta);
                }
                mTracker.recycle();
                mTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag or scroll still ends on an item; a cancel while idle does
                // nothing.
                if (mState != SCROLL_STATE_IDLE) scrollToIndex(Math.round((float) mOffset / mItemHeight));
                mTracker.recycle();
                mTracker = null;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * onWheelScrollStateChanged gets each new SCROLL_STATE_ value; onWheelSelected gets the
     * settled index and its text.
     */
    public interface OnWheelChangeListener {
        void onWheelScrollStateChanged(int state);

        void onWheelSelected(int index, String data);
    }

    /**
     * Listener with empty methods; override the ones needed.
     */
    public static class SimpleWheelChangeListener implements OnWheelChangeListener {
        @Override
        public void onWheelScrollStateChanged(int state) {
        }

        @Override
        public void onWheelSelected(int index, String data) {
        }
    }
}
