/*
 * Inflates a vertical menu item that holds an icon and a label, then fills both from the
 * SBCloudMenuItem styled attributes and hides whichever part has no content. The UIUtils font and
 * text-size helpers run on the newly inflated children before the attributes are read, and both
 * setters return the view so calls can be chained.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

public class CloudMenuItemView extends LinearLayout {
    private ImageView m_itemIcon;
    private TextView m_itemLabel;

    public CloudMenuItemView(Context context) {
        this(context, null);
    }

    public CloudMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed to super; it is used only as the default style attribute when
        // SBCloudMenuItem is read below.
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.cloud_menu_item, this, true);
        UIUtils.modifyFont(this);
        UIUtils.modifyTextSizeBySettingsFactor(this);

        m_itemIcon  = (ImageView) findViewById(R.id.menuIcon);
        m_itemLabel = (TextView)  findViewById(R.id.menuLabel);

        // With the one- or two-argument constructors defStyle is 0, so only attrs and the theme
        // supply values; a missing icon or label reaches the setters as null and hides that part.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SBCloudMenuItem, defStyle, 0);

        // styleable indices: 0 = icon, 1 = label
        setImageDrawable(ta.getDrawable(0));
        setText(ta.getText(1));

        ta.recycle();
    }

    public CloudMenuItemView setImageDrawable(Drawable drawable) {
        m_itemIcon.setImageDrawable(drawable);
        // A null drawable sets GONE so the icon takes no space; a later non-null drawable shows it
        // again.
        m_itemIcon.setVisibility(drawable != null? View.VISIBLE : View.GONE);
        return this;
    }

    public CloudMenuItemView setText(CharSequence text) {
        m_itemLabel.setText(text);
        // Null or empty text hides the label, so setText("") leaves only the icon.
        m_itemLabel.setVisibility(TextUtils.isEmpty(text)? View.GONE : View.VISIBLE);
        return this;
    }
}
