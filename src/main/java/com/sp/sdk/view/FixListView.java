/*
 * ListView that measures itself to the full height of all its rows, so an outer scroll container
 * does the scrolling.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部条目、自身不滚动的 ListView,可放在滚动容器中。
 */
public class FixListView extends ListView {

    public FixListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can hold is used, because its top two bits store the
        // mode. With AT_MOST, ListView measures every row and reports their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
