/*
 * Contract for one row type: which items it handles, its layout, and how it binds an item.
 */
package com.renvilix.baseadapter_recyclerview.base;

public interface ItemViewDelegate<T>
{

    /**
     * Decides from the item and its position whether this delegate handles that row.
     */
    boolean isForViewType(T item, int position);

    int getItemViewLayoutId();

    void convert(ViewHolder holder, T item, int position);

}
