/*
 * Inflates one discover row that shows a name and a preview image for an application or a spot
 * search result. The item type is fixed at construction. setAppValues or setSpotValues stores the
 * code and the emoji-aware name. The preview image view is handed out through GetPreviewImage for
 * the caller to fill.
 */
package com.renlenix.layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.api.events.ApplicationSearchDataSt;
import com.renlenix.api.events.SpotSearchDataSt;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;

public class DiscoverItem  extends RelativeLayout {

	private DiscoverItemType	m_itemType;
    protected Context 			m_context;
	protected TextView			m_descTextView;
	protected ImageView 		m_previewImageView;
	private String 				m_sbcode;
	
	/**
	 * type is only stored and returned by getType, and it does not change which layout is
	 * inflated.
	 */
	public DiscoverItem( Context context, DiscoverItemType type ) {
		super( context );
		
		m_context = context;
		m_itemType = type;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.discover_item,this,true);
		
		findViews();
	}
	
	protected void findViews() {
		m_descTextView = (TextView)findViewById( R.id.descTextView );
		m_previewImageView = (ImageView)findViewById( R.id.previewImageView );
		
		FontUtils.setRobotoFont(m_descTextView, FontUtils.FontTypes.Types.Medium);
		UIUtils.modifyTextSizeBySettingsFactor(this);
	}

    /**
     * Only the code and name are taken from the search result, and the preview image is left
     * untouched here.
     */
    public void setAppValues(ApplicationSearchDataSt applicationData) {
        m_sbcode = applicationData.GetSbcode();
		m_descTextView.setText( StringUtils.toEmojiText( applicationData.GetAppName(), m_descTextView.getTextSize() ) );
    }

	public void setSpotValues( SpotSearchDataSt spotlicationData ) {
		m_sbcode = spotlicationData.Getsbcode();

		m_descTextView.setText( StringUtils.toEmojiText( spotlicationData.GetspotName(), m_descTextView.getTextSize() ) );
	}

	public void LogDebug( String msg ) {
		Log.d( "ContactItem", msg );
	}

	public DiscoverItemType getType(){
		return m_itemType;
	}
	
	public String getSBCode() {
		return m_sbcode;
	}

	public ImageView GetPreviewImage(){
		return m_previewImageView;
	}

	/**
	 * Kinds of search result a row can show.
	 */
	public enum DiscoverItemType
	{
		TYPE_APP,
		TYPE_SPOT
	}

}
