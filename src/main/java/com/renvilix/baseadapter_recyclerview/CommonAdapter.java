package com.renvilix.baseadapter_recyclerview;

import android.content.Context;

import com.renvilix.baseadapter_recyclerview.base.ItemViewDelegate;
import com.renvilix.baseadapter_recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Single-layout RecyclerView adapter: every item is inflated from layoutId and bound by convert.
 * The list is kept by reference, not copied.
 */
public abstract class CommonAdapter<T> extends MultiRvItemTypeAdapter<T> {
    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
