/*
 * Inflates an options menu item with an icon and a label and switches it between an enabled and a
 * disabled look. Two icons come from the SBCloudOptionsMenuItem attributes and two text colors
 * come from resources, and all four are fixed at construction. setEnable picks between those pairs
 * and toggles clickability, while setImageDrawable and setText replace the content and hide empty
 * parts.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public class CloudOptionsMenuItem extends LinearLayout {

    private ImageView m_imageView;
    private TextView m_textView;
	/**
	 * Both drawables are final and read once in the constructor, so the pair that setEnable uses
	 * cannot change later; either one is null if its attribute is absent.
	 */
	private final Drawable m_disabledDrawable;
	private final Drawable m_enabledDrawable;
    private int m_enabledColorText;
    private int m_disabledColorText;
    
	
	public CloudOptionsMenuItem(Context context) {
        this(context, null);
    }

    public CloudOptionsMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CloudOptionsMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        inflate(context, R.layout.sb_btn_cloud_options, this);
        
        m_imageView = (ImageView) findViewById(R.id.sb_btn_cloud_menu_options_icon);
        m_textView = (TextView) findViewById(R.id.sb_btn_cloud_menu_options_label);
        
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SBCloudOptionsMenuItem, defStyle, 0);
        
        // styleable indices: 0 = enabled icon, 1 = label, 2 = disabled icon
        m_disabledDrawable = ta.getDrawable(2);
        m_enabledDrawable = ta.getDrawable(0);
        // Both colors are resolved once here, and setEnable only chooses between them.
        m_enabledColorText = getResources().getColor(R.color.sb_form_background_holo_light);
        m_disabledColorText = getResources().getColor( R.color.sb_chat_options_profile_summary_bar_text);

        // The label comes first, then the enabled icon is shown; the label keeps the layout's text
        // color until setEnable is first called.
        setText(ta.getText(1));
        
        //set default view to enable

        setImageDrawable(m_enabledDrawable);
        
        ta.recycle();
    }
    
    public CloudOptionsMenuItem setImageDrawable(Drawable drawable) {
    	m_imageView.setImageDrawable(drawable);
    	m_imageView.setVisibility(drawable != null? View.VISIBLE : View.GONE);
        return this;
    }

    public CloudOptionsMenuItem setText(CharSequence text) {
    	m_textView.setText(text);
    	m_textView.setVisibility(TextUtils.isEmpty(text)? View.GONE : View.VISIBLE);
        return this;
    }
    
    public void setEnable(boolean flag){
    	
    	// Only the image is swapped and visibility is left alone, so an icon hidden by an earlier
    	// setImageDrawable(null) stays hidden, and a null disabled drawable leaves an empty but
    	// VISIBLE icon.
    	m_imageView.setImageDrawable(flag ? m_enabledDrawable : m_disabledDrawable);
    	m_textView.setTextColor(flag ? m_enabledColorText : m_disabledColorText);
    	// Only clickability changes and the view's enabled flag is not touched; a later
    	// View.setOnClickListener call makes the view clickable again.
    	setClickable(flag) ;
    }
}
