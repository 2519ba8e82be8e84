/*
 * A FrameLayout that inflates a category selector layout into itself and passes a tap on each of
 * six category items to the matching method of one listener. The one- and two-argument
 * constructors delegate to the three-argument one. Outside edit mode, that constructor inflates
 * the layout, then links the item views, then attaches the click handlers, and that order matters
 * because the handlers are set on the linked fields. Taps made while no listener is set are
 * ignored. setNearbyEnabled only swaps the nearby icon.
 */
package com.renlenix.views.sbsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlenix.spotbroslib.R;

public class CategoriesGrid extends FrameLayout {

	/**
	 * One no-argument callback per category item, each called from that item's click handler.
	 */
	public static interface ICategoriesGridListener{
		public void communities();
		public void fun();
		public void nearby();
		public void sports();
		public void technology();
		public void others();
	}
	
	/**
	 * Null until setCategoriesListener is called; handlers read it at tap time, so a new listener
	 * applies from the next tap on.
	 */
	private ICategoriesGridListener m_categoriesListener;
	
	private ImageView m_nearbyCategoryImageView;
	
	// Categories:
	private View m_categoryGrid;
	private View m_communitiesItem;
	private View m_funItem;
	private View m_nearbyItem;
	private View m_sportsItem;
	private View m_technologyItem;
	private View m_othersItem;
	
	public CategoriesGrid(Context context) {
		this(context, null);
		if(isInEditMode()){
		}
	}

	public CategoriesGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if(isInEditMode()){
		}
	}

	public CategoriesGrid(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		// In a layout editor preview nothing is inflated, so every item field stays null.
		if( isInEditMode() == false ){
			// Add xml elements:
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot true, inflate returns the root, so this field refers to this view
			// and its lookups search the inflated children.
			m_categoryGrid = layoutInflater.inflate(R.layout.sbsearch_categories_selector, this, true);
			
			// Link items:
			linkItems();
			
			// Add listeners:
			addListeners();
		}
	}
	
	private void linkItems(){
		m_communitiesItem = m_categoryGrid.findViewById(R.id.sbsearchCommunityCategory);
		m_funItem = m_categoryGrid.findViewById(R.id.sbsearchFunCategory);
		m_nearbyItem = m_categoryGrid.findViewById(R.id.sbsearchNearbyCategory);
		m_sportsItem = m_categoryGrid.findViewById(R.id.sbsearchSportsCategory);
		m_technologyItem = m_categoryGrid.findViewById(R.id.sbsearchTechCategory);
		m_othersItem = m_categoryGrid.findViewById(R.id.sbsearchOthersCategory);
		m_nearbyCategoryImageView = (ImageView)m_categoryGrid.findViewById(R.id.nearbyCategoryImageView);
	}
	
	/**
	 * Must run after linkItems, because each setOnClickListener call is made on a field that
	 * linkItems fills.
	 */
	private void addListeners(){
		m_communitiesItem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if( m_categoriesListener != null ){
					m_categoriesListener.communities();
				}
			}
		});
		
		m_funItem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if( m_categoriesListener != null ){
					m_categoriesListener.fun();
				}
			}
		});
		
		m_nearbyItem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {				
				if( m_categoriesListener != null ){
					m_categoriesListener.nearby();
				}
			}
		});
		
		m_sportsItem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if( m_categoriesListener != null ){
					m_categoriesListener.sports();
				}
			}
		});
		
		m_technologyItem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if( m_categoriesListener != null ){
					m_categoriesListener.technology();
				}
			}
		});
		
		m_othersItem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if( m_categoriesListener != null ){
					m_categoriesListener.others();
				}
			}
		});
	}

	public void setCategoriesListener(ICategoriesGridListener listener){
		m_categoriesListener = listener;
	}
	
	public ICategoriesGridListener getCategoriesListener(){
		return m_categoriesListener;
	}
	
	/**
	 * Only the drawable changes; the nearby item still reports taps either way.
	 */
	public void setNearbyEnabled(boolean enabled){
		if(enabled){
			m_nearbyCategoryImageView.setImageResource(R.drawable.sb_ic_categorynearby);
		}else{
			m_nearbyCategoryImageView.setImageResource(R.drawable.sb_ic_categorynearby_disabled);
		}
	}
}
