// Stand-in for the pull-to-refresh library's list view (library not served on Maven Central) -
// pull-to-refresh around the project's ListViewReportingSizeChange.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshListView extends PullToRefreshBase<ListViewReportingSizeChange> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListViewReportingSizeChange createRefreshableView(Context context, AttributeSet attrs) {
        return new ListViewReportingSizeChange(context, attrs);
    }
}
