package com.mivilia.yicm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its position: top, bottom, leaving the bottom, and every other change.
 */
public class MyScrollView extends ScrollView {
    private ScrollListener mListener;
    private boolean mAtBottom = false;
    /**
     * Set by PullUpToLoadMore to follow the detail sections; runs after the listener, on every
     * change.
     */
    Runnable mScrollHook;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ScrollListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            if (t <= 0) {
                // At the top only onScrollToTop is reported, even when the content is too short
                // to scroll and the top is also the bottom.
                mAtBottom = false;
                mListener.onScrollToTop();
            } else {
                mListener.onScroll(t);
                boolean bottom = t >= getScrollRange();
                if (bottom && !mAtBottom) {
                    mListener.onScrollToBottom();
                } else if (!bottom && mAtBottom) {
                    mListener.notBottom();
                }
                mAtBottom = bottom;
            }
        }
        if (mScrollHook != null) mScrollHook.run();
    }

    private int getScrollRange() {
        View child = getChildAt(0);
        if (child == null) return 0;
        return Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    public interface ScrollListener {
        //滑到底部
        void onScrollToBottom();

        //滑到顶部
        void onScrollToTop();

        //滑动中
        void onScroll(int scrollY);

        //离开底部
        void notBottom();
    }
}
