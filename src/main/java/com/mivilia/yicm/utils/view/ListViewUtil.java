/*
 * Measures every adapter item off-screen and writes the total into the view's layout params. The
 * list version adds up item heights plus dividers. The grid version adds up the tallest item of
 * each row plus vertical spacing. Both then add top and bottom padding.
 */
package com.mivilia.yicm.utils.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lists placed inside scroll views don't size themselves; these set their height to fit every item.
 * Call again after each data change.
 */
public class ListViewUtil {

    /**
     * 高度 = 所有 item 高度之和 + 分割线 + 上下内边距
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the height stays as it was.
        if (adapter == null) {
            return;
        }
        int widthSpec = getWidthSpec(listView);
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // An UNSPECIFIED height lets each item report its full natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        if (count > 1) {
            // Dividers sit only between items: 3 items of 50 px with a 2 px divider give 150 + 2 *
            // 2 = 154 before padding.
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        // Setting the params again requests a layout with the new height.
        listView.setLayoutParams(params);
    }

    /**
     * 高度 = 每行最高 item 之和 + 行间距 + 上下内边距；numColumns 为列数
     */
    public static void setGridListViewHeight(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        // A column count of zero or less could not be split into rows, so nothing is changed.
        if (adapter == null || numColumns <= 0) {
            return;
        }
        // Items get the column width once the grid has been laid out, otherwise they size freely.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (gridView.getColumnWidth() > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.EXACTLY);
        }
        int count = adapter.getCount();
        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (count + numColumns - 1) / numColumns;
        int totalHeight = 0;
        for (int row = 0; row < rows; row++) {
            int rowHeight = 0;
            // Walks the items of this row and stops early on a last, partly filled row.
            for (int i = row * numColumns; i < count && i < (row + 1) * numColumns; i++) {
                View item = adapter.getView(i, null, gridView);
                item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            totalHeight += rowHeight;
        }
        if (rows > 1) {
            // Spacing goes only between rows, so 3 rows add two gaps.
            totalHeight += gridView.getVerticalSpacing() * (rows - 1);
        }
        totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * The list's inner width once laid out, otherwise unbounded.
     */
    private static int getWidthSpec(ListView listView) {
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        // Before the first layout the width is 0, so this is zero or negative and items measure
        // unbounded.
        if (width > 0) {
            return View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
