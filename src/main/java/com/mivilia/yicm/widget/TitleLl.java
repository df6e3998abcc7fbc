/*
 * A reusable title bar that inflates a layout holding a centre title plus a text view and an image
 * view on each side, and passes clicks on either side to a listener. When built from XML, string
 * and drawable resource ids are read from attributes first and then applied through the same
 * public setters callers use later. Each side shows at most one of its text or image, because
 * setting one hides the other, so the last call wins. A left click with no listener finishes the
 * host Activity.
 */
package com.mivilia.yicm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilia.yicm.R;

public class TitleLl extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Zero is the default handed to getResourceId and means no resource, since Android never
     * assigns 0 as a valid resource id.
     */
    private final int NO_RES_ID = 0;

    private int mLeftImgId, mRightImgId;
    /**
     * These hold string resource ids, not text; zero means the attribute was absent.
     */
    private int mTitle, mLeftText, mRightText;
    private ImageView mLeftImg, mRightImg;
    private TextView mRightTv, mLeftTv, mTitleTv;
    private OnClickLeftListener mOnClickLeftListener;
    private OnClickRightListener mOnClickRightListener;

    public TitleLl(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TitleLl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes must be read before initView, because setView applies these fields; the other
        // two constructors leave them all at zero.
        initAttrs(context, attrs);
        initView();
    }

    public TitleLl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CurrencyTitleView);
        mTitle = typedArray.getResourceId(R.styleable.CurrencyTitleView_title_text, NO_RES_ID);
        mLeftText = typedArray.getResourceId(R.styleable.CurrencyTitleView_title_left_text, NO_RES_ID);
        mRightText = typedArray.getResourceId(R.styleable.CurrencyTitleView_title_right_text, NO_RES_ID);
        mLeftImgId = typedArray.getResourceId(R.styleable.CurrencyTitleView_title_left_img, NO_RES_ID);
        mRightImgId = typedArray.getResourceId(R.styleable.CurrencyTitleView_title_right_img, NO_RES_ID);

        // The TypedArray is returned to the shared pool once every value has been copied out into
        // fields.
        typedArray.recycle();
    }


    private void initView() {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout.
        View root = View.inflate(mContext, R.layout.layout_currency_title, this);
        mTitleTv = (TextView) root.findViewById(R.id.title_tv);
        mLeftTv = (TextView) root.findViewById(R.id.title_left_tv);
        mRightTv = (TextView) root.findViewById(R.id.title_right_tv);
        mLeftImg = (ImageView) root.findViewById(R.id.title_left_img);
        mRightImg = (ImageView) root.findViewById(R.id.title_right_img);

        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mLeftImg.setOnClickListener(this);
        mRightImg.setOnClickListener(this);
        setView();
    }

    /**
     * Images are applied after text, so when both title_left_text and title_left_img are set,
     * setLeftImg runs last, hides the left text and the image shows.
     */
    private void setView() {
        setTitleTv(mTitle);
        setLeftTv(mLeftText);
        setRightTv(mRightText);
        setLeftImg(mLeftImgId);
        setRightImg(mRightImgId);
    }

    public void setTitleTv(int id) {
        // Id zero leaves the current title unchanged, unlike the side setters, which hide their
        // text view on zero.
        if (id != NO_RES_ID) setTitleTv(mContext.getResources().getString(id).toString());
    }

    public void setTitleTv(String text) {
        mTitleTv.setText(text);
    }

    public void setLeftTv(int id) {
        if (id == NO_RES_ID) {
            mLeftTv.setVisibility(GONE);
        } else {
            setLeftTv(mContext.getResources().getString(id));
        }
    }

    public void setLeftTv(String text) {
        mLeftTv.setVisibility(VISIBLE);
        mLeftImg.setVisibility(GONE);
        mLeftTv.setText(text);
    }

    public void setRightTv(int id) {
        if (id == NO_RES_ID) {
            mRightTv.setVisibility(GONE);
        } else {
            setRightTv(mContext.getResources().getString(id));
        }
    }

    public void setRightTv(String text) {
        mRightTv.setVisibility(VISIBLE);
        mRightImg.setVisibility(GONE);
        mRightTv.setText(text);
    }

    /**
     * Id zero is ignored, so the image view keeps whatever visibility it already has; only a real
     * id switches this side from text to image.
     */
    public void setLeftImg(int id) {
        if (id != NO_RES_ID) {
            mLeftTv.setVisibility(GONE);
            mLeftImg.setVisibility(VISIBLE);
            mLeftImg.setImageResource(id);
        }
    }

    public void setRightImg(int id) {
        if (id != NO_RES_ID) {
            mRightTv.setVisibility(GONE);
            mRightImg.setVisibility(VISIBLE);
            mRightImg.setImageResource(id);
        }
    }

    public void setOnClickLeftListener(OnClickLeftListener listener) {
        mOnClickLeftListener = listener;
    }

    public void setOnClickRightListener(OnClickRightListener listener) {
        mOnClickRightListener = listener;
    }

    public interface OnClickLeftListener {
        void onLeftClick();
    }

    public interface OnClickRightListener {
        void onRightClick();
    }


    /**
     * Text and image on one side share a listener, so the listener cannot tell which of the two
     * was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
            case R.id.title_right_img:
                if (mOnClickRightListener != null) mOnClickRightListener.onRightClick();
                break;
            case R.id.title_left_tv:
            case R.id.title_left_img:
                // Without a left listener the default is to close the screen, which requires the
                // view's context to be an Activity.
                if (mOnClickLeftListener != null) mOnClickLeftListener.onLeftClick();
                else ((Activity) mContext).finish();
                break;
        }
    }
}
