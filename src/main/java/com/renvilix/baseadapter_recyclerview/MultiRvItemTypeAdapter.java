/*
 * Dispatches each list position to an ItemViewDelegate: getItemViewType asks the delegates in the
 * order they were added, onCreateViewHolder inflates the chosen delegate's layout and wires click
 * and long-click listeners to the holder, and onBindViewHolder hands the item to that same
 * delegate's convert. Delegates have to be in place before the RecyclerView asks for view types,
 * because an item that no delegate accepts throws. The list is read at every call.
 */
package com.renvilix.baseadapter_recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.renvilix.baseadapter_recyclerview.base.ItemViewDelegate;
import com.renvilix.baseadapter_recyclerview.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter with one ItemViewDelegate per view type; the view type is the index of
 * the first delegate that accepts the item. Keeps the caller's list, so changing it in place and
 * calling notifyDataSetChanged is enough.
 */
public class MultiRvItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<>();
    protected OnItemClickListener mOnItemClickListener;

    public MultiRvItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiRvItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        // The key is the current count, so delegates get keys 0, 1, 2 in the order they are added,
        // and the key is the view type; adding one delegate twice gives it two keys.
        mDelegates.put(mDelegates.size(), delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            // The first match wins: if delegates [A, B] both accept an item, its type is 0.
            if (mDelegates.valueAt(i).isForViewType(mDatas.get(position), position)) {
                return mDelegates.keyAt(i);
            }
        }
        // An item that no delegate accepts is an error instead of falling back to a default type.
        throw new IllegalArgumentException("No ItemViewDelegate for the item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mDelegates.get(viewType).getItemViewLayoutId();
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, layoutId);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so it stays current after rows above are
                    // inserted or removed; RecyclerView can report NO_POSITION while a layout is
                    // pending.
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click is not consumed, so the view's default
                // handling goes on.
                return mOnItemClickListener != null
                        && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The delegate is found by the holder's view type, so a row is bound by the same delegate
        // that inflated its layout.
        mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
