/*
 * Extends ListView so that one registered listener hears about every size change twice. The first
 * call comes before the parent class applies the new size, and the second comes after. The
 * listener sits in a single field, and each setter call replaces it. With no listener set, size
 * changes go straight to ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewReportingSizeChange extends ListView {
    public interface MyOnResizeListener
    {
        public void onResize();
        public void onPrepareToResize(int viewId, int xNew, int yNew, int xOld, int yOld);
    }

    /**
     * Null until setOnResizeListener is called, and passing null there turns the callbacks off
     * again.
     */
    MyOnResizeListener orl = null;

    public ListViewReportingSizeChange(Context context) {
        super(context);
    }

    public ListViewReportingSizeChange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(MyOnResizeListener orlExt)
    {
        orl = orlExt;
    }

    @Override
    protected void onSizeChanged (int xNew, int yNew, int xOld, int yOld){
        if (orl != null)
        {
        	// App calls this function to allow any needed preparations
        	// before the re-size is executed.
            orl.onPrepareToResize(this.getId(),xNew,yNew,xOld,yOld);
                    
        }
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // App is notified after the re-size has completed.
        if (orl != null)
        {
            orl.onResize();
        }
    }
}
