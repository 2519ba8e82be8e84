/*
 * Shows a number in the indicator. Each call draws a fresh NumberIndicatorView off-screen into a
 * bitmap and hands that bitmap to the base class, while a count of zero clears the indicator
 * instead. The last requested number is stored, and mode calls forward only the two known modes to
 * the base class.
 */
package com.renlenix.views.actionbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.renlenix.base.MemoryManager;
import com.renlenix.views.NumberIndicatorView;

public class ActionButtonWithNumberIndicator extends ActionButtonWithIndicator {
	private int m_number;
	
    public ActionButtonWithNumberIndicator(Context context) {
        super(context);
    }
    public ActionButtonWithNumberIndicator(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    public ActionButtonWithNumberIndicator(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
    
    /**
     * Set the number to be shown inside the indicator
     * @param number
     */
    public void setIndicatorNumber(int number){
    	m_number=number;
    	// Only zero clears the indicator; negative numbers still go through the drawing path.
    	if (number==0) super.setIndicatorBitmap(null);
    	else{
	    	NumberIndicatorView indicator = new NumberIndicatorView(getContext());
	
	    	// Measured with UNSPECIFIED before setNumber is called, so the bitmap size comes from
	    	// the view's natural size at that point.
	    	indicator.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	    	Bitmap bm;
	
			try {
				bm = Bitmap.createBitmap ( indicator.getMeasuredWidth(), indicator.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				// If allocation fails, the memory manager is asked for memory and the method
				// returns, leaving the previous indicator image shown while m_number already holds
				// the new value.
				MemoryManager.getInstance().requestMemory();
				e.printStackTrace();
				return;
			}
	
	    	Canvas canvas = new Canvas(bm);
	
	    	indicator.setNumber(number);
	
	    	// The view is never attached; it only paints onto the canvas backed by bm.
	    	indicator.draw(canvas);
	
	    	super.setIndicatorBitmap(bm);
    	}
    }
    
    /**
     * Set the mode of the icon (enabled/disabled)
     * @param mode
     */
    public void setIconMode(int mode){
    	switch(mode){
    		case MODE_ENABLED:
    			super.setIconDrawable(MODE_ENABLED);
    			break;
    		case MODE_DISABLED:
    			super.setIconDrawable(MODE_DISABLED);
    			break;
    			
    		// Other values are ignored here, whereas the base setter would fall back to the
    		// disabled icon.
    		default:
    			break;
    	}
    }
    /**
     * Get the current icon mode
     * @return the current mode
     */
    public int getIconMode(){
    	return m_current_mode;
    }
    
    public int getCounter(){
    	// Returns the last number passed in, even when drawing it failed.
    	return Integer.valueOf(m_number);
    }
    
    
}
