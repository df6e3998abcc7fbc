package com.mivilia.yicm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.mivilia.yicm.R;

/**
 * Two pages stacked vertically, each as tall as this view: child 0 the goods page, child 1 the
 * details page (a MyScrollView holding the sections wv_1 to wv_3). Pulling up at the end of the
 * goods page brings in the details page; pulling down at the top of the details page goes back.
 * Pagers: 0 is the goods page, 1 to 3 the detail sections.
 */
public class PullUpToLoadMore extends ViewGroup {
    private static final int[] SECTION_IDS = {R.id.wv_1, R.id.wv_2, R.id.wv_3};
    private static final int DURATION = 300;

    private Scroller mScroller;
    private int mTouchSlop;
    private View mTopSv, mBottomSv;
    //0 商品页，1 详情页
    private int mPosition = 0;
    private int mCurrPager = 0;
    private boolean mDragging = false;
    // Set while setPager moves the details page, so that move is not reported back.
    private boolean mIgnoreScroll = false;
    private float mStartY, mDragY;
    private PullUpListener mPullUpListener;

    public PullUpToLoadMore(Context context) {
        super(context);
        init(context);
    }

    public PullUpToLoadMore(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullUpToLoadMore(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullUpListener(PullUpListener pullUpListener) {
        this.mPullUpListener = pullUpListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTopSv = findScrollView(getChildAt(0));
        mBottomSv = findScrollView(getChildAt(1));
        if (mBottomSv instanceof MyScrollView) {
            ((MyScrollView) mBottomSv).mScrollHook = new Runnable() {
                @Override
                public void run() {
                    // Scrolling through the details page reports the section now at its top.
                    if (mPosition == 1 && !mIgnoreScroll && !mDragging) {
                        notifyPager(currentSection());
                    }
                }
            };
        }
    }

    /**
     * The page itself when it is a ScrollView, else the first ScrollView inside it.
     */
    private View findScrollView(View v) {
        if (v == null || v instanceof ScrollView) return v;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollView(group.getChildAt(i));
                if (found instanceof ScrollView) return found;
            }
        }
        return v;
    }

    /**
     * 0 shows the goods page; 1 to 3 show the details page scrolled to the top of section wv_n.
     * The caller updates its own tabs, so the listener is not called.
     */
    public void setPager(int pager) {
        if (pager <= 0) {
            mPosition = 0;
            mCurrPager = 0;
        } else {
            pager = Math.min(pager, SECTION_IDS.length);
            if (mBottomSv != null) {
                View section = mBottomSv.findViewById(SECTION_IDS[pager - 1]);
                mIgnoreScroll = true;
                mBottomSv.scrollTo(0, section == null ? 0 : sectionTop(section));
                mIgnoreScroll = false;
            }
            mPosition = 1;
            mCurrPager = pager;
        }
        smoothToPosition();
    }

    private void smoothToPosition() {
        mScroller.abortAnimation();
        int dy = mPosition * getHeight() - getScrollY();
        mScroller.startScroll(0, getScrollY(), 0, dy, DURATION);
        invalidate();
    }

    private void notifyPager(int pager) {
        if (pager == mCurrPager) return;
        mCurrPager = pager;
        if (mPullUpListener != null) mPullUpListener.currPager(pager);
    }

    /**
     * 1 to 3: the last shown section whose top has reached the top of the details page.
     */
    private int currentSection() {
        int y = mBottomSv == null ? 0 : mBottomSv.getScrollY();
        int pager = 1;
        for (int i = 0; i < SECTION_IDS.length; i++) {
            View section = mBottomSv == null ? null : mBottomSv.findViewById(SECTION_IDS[i]);
            if (section != null && section.getVisibility() != GONE && sectionTop(section) <= y) {
                pager = i + 1;
            }
        }
        return pager;
    }

    /**
     * Top of the view within the scrolled content of the details page.
     */
    private int sectionTop(View v) {
        int top = 0;
        while (v != null && v != mBottomSv) {
            top += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        int childW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childW, childH);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
        }
        // A new height moves the bottom page, so the shown page is placed again.
        if (!mDragging && mScroller.isFinished()) {
            scrollTo(0, mPosition * h);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mStartY = y;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    scrollTo(0, mPosition * getHeight());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    int scrollY = (int) (mPosition * getHeight() + mDragY - y);
                    scrollTo(0, Math.max(0, Math.min(getHeight(), scrollY)));
                    return true;
                }
                // The pull is counted from where the page could scroll no further.
                if (mPosition == 0 && (mTopSv == null || !mTopSv.canScrollVertically(1))) {
                    if (mStartY - y > mTouchSlop) startDrag(ev);
                } else if (mPosition == 1 && (mBottomSv == null || !mBottomSv.canScrollVertically(-1))) {
                    if (y - mStartY > mTouchSlop) startDrag(ev);
                } else {
                    mStartY = y;
                }
                if (mDragging) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // More than an eighth of a page switches pages; less springs back.
                    if (Math.abs(getScrollY() - mPosition * getHeight()) > getHeight() / 8) {
                        mPosition = 1 - mPosition;
                        notifyPager(mPosition == 0 ? 0 : currentSection());
                    }
                    smoothToPosition();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the gesture over: the pages get a cancel and this view follows the finger from here.
     */
    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mDragY = ev.getY();
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    public interface PullUpListener {
        //当前页：0 商品，1-3 详情的三个部分
        void currPager(int pager);
    }
}
