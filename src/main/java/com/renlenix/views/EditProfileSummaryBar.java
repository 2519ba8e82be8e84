/*
 * Shows a profile summary bar with a picture, a name and a description, and passes taps on the
 * picture to a registered listener. A styled attribute decides whether the bottom shadow shows,
 * fonts are applied after inflation, and Utils.unbindDrawables runs when the view leaves the
 * window. The name and description setters can pass the text through
 * StringUtils.toFullySpannableText at the TextView's own text size, and they hide the field when
 * the text is empty. The about-me setters write to the description, and all setters except the
 * listener one return the bar for chaining.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.Utils;

public class EditProfileSummaryBar extends RelativeLayout implements OnClickListener {

	/**
	 * Callback for taps on the profile picture; the bar holds at most one listener, and it may be
	 * null.
	 */
	public static interface IEditProfileSummaryBarListener{
		public void onProfilePictureClick();
	}
    private AspectRatioImageView m_profilePicView ;
    private TextView m_nameView;
    private TextView m_descriptionView;
    private IEditProfileSummaryBarListener m_listener;
    
    public EditProfileSummaryBar(Context context) {
        this(context, null);
    }

    public EditProfileSummaryBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public EditProfileSummaryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
       
        inflate(context, R.layout.edit_profile_summary_bar, this);
        
        m_profilePicView = (AspectRatioImageView) findViewById(R.id.img_profile_pic);
        // The bar itself listens to the picture, and onClick then passes the tap on to m_listener.
        m_profilePicView.setOnClickListener(this);
        m_nameView = (TextView) findViewById(R.id.name);
        m_descriptionView = (TextView) findViewById(R.id.description);

        View bottomShadow = findViewById(R.id.shadow);
        
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditProfileSummaryBar, defStyle, 0);
        
        // styleable index 0: whether the bottom shadow is shown
        boolean shadowVisible = ta.getBoolean(0, true);
        
        // The attribute defaults to true, so the shadow shows unless the attribute is set to
        // false.
        bottomShadow.setVisibility(shadowVisible ? View.VISIBLE : View.GONE);
        
        ta.recycle();

        // The bar has no parent yet inside its constructor, so getRootView returns the bar itself
        // and the fonts are applied to its own subtree.
        FontUtils.setRobotoFont(getRootView());
    }
    

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Clicks from other views are ignored, and nothing happens while no listener is set.
		if (id == R.id.img_profile_pic && m_listener!= null) {
			m_listener.onProfilePictureClick();
		}
	}
	
	/**
	 * Unbinds the drawables under this bar before the superclass handles the detach.
	 */
	@Override
    protected void onDetachedFromWindow() {
        Utils.unbindDrawables(this);
        super.onDetachedFromWindow();
    }

    public EditProfileSummaryBar setImageDrawable(Drawable drawable) {
        m_profilePicView.setImageDrawable(drawable);
        return this;
    }

    public EditProfileSummaryBar setImageBitmap(Bitmap bitmap) {
        m_profilePicView.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Returns the text as displayed, which can be the spannable form rather than the string that
     * was passed in.
     */
    public CharSequence getName() {
    	return m_nameView.getText();
    }

    public EditProfileSummaryBar setName(String name) {
    	return setName(name, true);
    }
    
    public EditProfileSummaryBar setName(String name, boolean makeSpannable) {
    	if (makeSpannable) {
    		// The name view's current text size is passed along with the string when the spannable
    		// text is built.
    		CharSequence spannable = StringUtils.toFullySpannableText(name, m_nameView.getTextSize());
    		m_nameView.setText(spannable);
    	} else { m_nameView.setText(name); }
    	
        // Visibility depends on the raw string rather than the spannable, so null or "" hides the
        // name.
        m_nameView.setVisibility(TextUtils.isEmpty(name)? View.GONE : View.VISIBLE);
        return this;
    }    
    
    public EditProfileSummaryBar setDescription(String description) {
    	// The one-argument form always builds the spannable, just as setName(name) does.
    	return setDescription(description, true);
    }

    public EditProfileSummaryBar setDescription(String description, boolean makeSpannable) {
    	if (makeSpannable) {
    		CharSequence spannable = StringUtils.toFullySpannableText(description, m_descriptionView.getTextSize());
    		m_descriptionView.setText(spannable);
    	} else { m_descriptionView.setText(description); }
    	
        m_descriptionView.setVisibility(TextUtils.isEmpty(description)? View.GONE : View.VISIBLE);
        return this;
    }
    
    public EditProfileSummaryBar setAboutMe(String aboutMe) {
        // There is no separate about-me view; this text goes into the description view, and a
        // later setDescription call replaces it.
        return setDescription(aboutMe);
    }

    public EditProfileSummaryBar setAboutMe(String aboutMe, boolean makeSpannable) {
    	return setDescription(aboutMe, makeSpannable);
    }
    
    /**
     * Replaces any previous listener; passing null stops picture taps from being passed on.
     */
    public void setEditProfileSummaryBarListener(IEditProfileSummaryBarListener listener){
    	m_listener = listener;
    }
}
