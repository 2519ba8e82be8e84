/*
 * A frame-layout button with two images from an inflated layout: an icon that switches between an
 * enabled and a disabled drawable read from styled attributes, and a separate indicator image. The
 * constructor reads both drawables, shows the disabled one and records MODE_DISABLED.
 * setIconDrawable later swaps the icon and updates m_current_mode, which subclasses read back. The
 * indicator is set independently from a bitmap or drawable and never depends on the mode.
 */
package com.renlenix.views.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlenix.spotbroslib.R;

public class ActionButtonWithIndicator extends FrameLayout{

	private Drawable m_icon_enable;
	private Drawable m_icon_disable;
	
	private ImageView m_icon;
	private ImageView m_indicator;
	
	public static final int MODE_ENABLED	= 0;
	public static final int MODE_DISABLED 	= 1;
	/**
	 * Holds MODE_ENABLED or MODE_DISABLED; setIconDrawable writes only those two values.
	 */
	public	   int m_current_mode;
	
	public ActionButtonWithIndicator(Context context) {
		this(context, null);
	}
    public ActionButtonWithIndicator(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    public ActionButtonWithIndicator(Context context, AttributeSet attrs, int defStyle) {
    	// defStyle is not passed to the superclass here; it is used only when reading the styled
    	// attributes below.
    	super(context, attrs);
    	
    	setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    	setBackgroundResource(R.drawable.sb_clickable_background);
    	
    	// The layout must contain views with ids icon and indicator, or the lookups below return
    	// null and every setter on them throws.
    	inflate(context, R.layout.action_btn_with_indicator, this);
    	
    	m_icon = (ImageView) findViewById(R.id.icon);
    	m_indicator = (ImageView) findViewById(R.id.indicator);
    	
    	TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActionButtonWithIndicator,
                defStyle, 0);
    	// index 0: enabled icon, index 1: disabled icon
    	m_icon_enable	= ta.getDrawable(0);
    	m_icon_disable	= ta.getDrawable(1);
    	
    	//initialize icon to disabled
    	m_icon.setImageDrawable(m_icon_disable);
    	m_current_mode = MODE_DISABLED;
    	
    	// The TypedArray is recycled only after both drawables are read; it must not be touched
    	// afterwards.
    	ta.recycle();

    }
    
    /**
     * Set the icon
     * @param bm
     */
    public void setIconBitmap(Bitmap bm){
    	// Replaces the shown image directly and leaves m_current_mode unchanged.
    	m_icon.setImageBitmap(bm);
    }
 
    /**
     * Sets the mode of the icon
     * @param mode
     */
    public void setIconDrawable(int mode){
    	switch(mode){
    		case MODE_ENABLED:
    			m_icon.setImageDrawable(m_icon_enable);
    			m_current_mode=mode;
    			break;
    		case MODE_DISABLED:
    			m_icon.setImageDrawable(m_icon_disable);
    			m_current_mode=mode;
    			break;
    			
    		// An unknown mode shows the disabled icon but keeps the old mode; e.g. mode 5 after
    		// MODE_ENABLED shows the disabled drawable while m_current_mode still reads 0.
    		default:
    			m_icon.setImageDrawable(m_icon_disable); 
    			break;
    	}
    }
    
    /**
     * Set the indicator bitmap
     * @param bm
     */
    public void setIndicatorBitmap(Bitmap bm){
    	m_indicator.setImageBitmap(bm);
    }
    
    /**
     * Set the indicator drawable
     * @param drawable
     */
    public void setIndicatorDrawable(Drawable drawable){
    	m_indicator.setImageDrawable(drawable);
    }
    

}
