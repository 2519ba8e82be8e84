/*
 * A search field built as a FrameLayout that holds an AutoCompleteTextView and, when an icon is
 * set, an ImageButton laid over its right edge. Each text edit is passed to an optional
 * ISearchListener and an optional dropdown listener. The IME search action, the Enter key and the
 * button all report the current text through searchOnEnter. Styled attributes are read once in the
 * three-argument constructor, and the later setters update the same hint, color, icon and
 * appearance fields. Back handling clears the text first, then hides the dropdown, and otherwise
 * lets the press through.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

public class SimpleSearchView extends FrameLayout
{
	private AutoCompleteTextView m_editText;
	private String m_strHint;
	private int m_textAppearance = 0;
	private Drawable m_searchIcon;
	private ImageButton m_searchButton;
	private ISearchListener m_searchListener;
	private ISearchListenerDropdown m_searchDropDown;
	/**
	 * Null means no hint color has been supplied. The hint text is only put on the field once both
	 * a hint and a color are known.
	 */
	private Integer m_hintColor;
	/**
	 * Baseline right padding, taken before any button is added. updateSearchButton restores it on
	 * every call, so replacing the icon does not stack extra padding.
	 */
	private int m_defaultEditTextRightPadding;
	
	/**
	 * These pixel sizes are computed once, when the class loads, from the application context.
	 * That context must therefore exist before the class is first used.
	 */
	private static final int SEARCH_ICON_SIZE = (int)UIUtils.convertDpToPixel(30,RenlenixApplication.getAppContext()); 
	private static final int SEARCH_ICON_RIGHT_MARGIN = (int)UIUtils.convertDpToPixel(7,RenlenixApplication.getAppContext());
	private static final int SEARCH_ICON_LEFT_MARGIN  = (int)UIUtils.convertDpToPixel(5,RenlenixApplication.getAppContext());
	
	public SimpleSearchView(Context context, AttributeSet attrs, int defStyle) 
	{
	    super(context, attrs, defStyle);
	    
	    // In layout-editor preview the constructor returns before any child is built. m_editText
	    // then stays null, so the other methods cannot be used there.
	    if( this.isInEditMode() == true ) return;
	    
	    // Create the text view
	    m_editText = new AutoCompleteTextView(context);
	
	    m_editText.setId(R.id.searchTextView);
	    m_editText.setSingleLine(true);
	    m_editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    
	    m_editText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// afterTextChanged also fires for changes made in code, such as setText,
				// clearSearchText and the clearing in handleBackPressed. Both listeners see those
				// as ordinary text changes.
				if (null != m_searchListener) { m_searchListener.searchOnTextChanged(m_editText.getText().toString());}
				if (null != m_searchDropDown) { m_searchDropDown.seachOnTextChanged(m_editText.getText().toString()); }
				
			}
		});
	    
	    m_editText.setOnEditorActionListener( new TextView.OnEditorActionListener() 
	    {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Accepts either the IME search action or a hardware Enter key. The event can be
				// null for IME actions, so it is null-checked. Returning true consumes the action
				// even when no listener is set.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					if (null != m_searchListener)
				    {
						m_searchListener.searchOnEnter(m_editText.getText().toString());
				    }
					return true;
				}
				return false;
			}
	    });
	
		/**
		 * Load XML attributes
		 * (indices into R.styleable.SimpleSearchView: 0 text appearance, 1 hint color,
		 * 2 search icon, 3 hint, 4 input background, 5 text color)
		 */ 
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleSearchView, defStyle, 0);

		// The hasValue check leaves m_hintColor null when the attribute is absent. The red
		// fallback is therefore never used, because getColor only runs when a value exists.
		if( ta.hasValue(1) ) m_hintColor = ta.getColor(1, 0xFFFF0000);
		m_strHint = ta.getString(3);
		if( m_strHint != null && m_hintColor != null ) 
		{
			m_editText.setHintTextColor(m_hintColor);
			m_editText.setHint(m_strHint);
		}
		
		m_searchIcon = ta.getDrawable(2);
		m_textAppearance = ta.getResourceId(0, 0);
		// The text appearance is applied before the text color below. Attribute 5, or its white
		// default, therefore overrides any color that comes from the appearance.
		if( m_textAppearance != 0 ) m_editText.setTextAppearance(context, m_textAppearance);
		
		// The text color is always set, and defaults to opaque white when attribute 5 is missing.
		int color = ta.getColor(5, 0xFFFFFFFF);
		m_editText.setTextColor(color);

		if( ta.hasValue(4))
			m_editText.setBackgroundDrawable(ta.getDrawable(4));
		/**
		 * END OF LOADING XML ATTRIBUTES
		 */
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		
		// ensure the text field is always at least as tall as the search icon.
		m_editText.setMinHeight(SEARCH_ICON_SIZE);
		// Taken after the background is applied, so this baseline includes any padding that the
		// background drawable sets.
		m_defaultEditTextRightPadding = m_editText.getPaddingRight();
		params.gravity = Gravity.CENTER_VERTICAL;

		this.addView(m_editText, params);

		// Adds the button now if the XML attribute supplied an icon.
		updateSearchButton();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the back key is intercepted. It is consumed only when handleBackPressed cleared
		// text or hid the dropdown.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) { return handleBackPressed(); }
		return super.onKeyDown(keyCode, event);
	}
	
	
	public SimpleSearchView(Context context) 
	{
	    // Goes through the two-argument constructor, which supplies the default style attribute.
	    this(context, null);
	    
	    if( this.isInEditMode() == true ) return;
	}
	
	public SimpleSearchView(Context context, AttributeSet attrs) 
	{
	    this(context, attrs, R.attr.simpleSearchViewStyle);
	    
	    if( this.isInEditMode() == true ) return;
	}

	public void setText(CharSequence text)
	{
		m_editText.setText(text);
	}
	
	/**
	 * The color is stored even when there is no hint, so a later setHint shows the hint with this
	 * color.
	 */
	public void setHintColor(int color)
	{
		m_hintColor = color;
		if( m_strHint != null )
		{
			m_editText.setHintTextColor(m_hintColor);
			m_editText.setHint(m_strHint);
		}
	}
	
	public int getHintColor()
	{
		// Falls back to the field's current hint color when no color has been set.
		return m_hintColor != null ? m_hintColor : m_editText.getCurrentHintTextColor();
	}

	public void setHint(String hint)
	{
		m_strHint = hint;
		// Without a color, a non-null hint is stored but not shown until setHintColor is called. A
		// null hint always clears the field's hint.
		if( m_hintColor != null )
		{
			m_editText.setHintTextColor(m_hintColor);
			m_editText.setHint(m_strHint);
		}
		if (m_strHint == null)
		{
			m_editText.setHint(null);
		}
	}

	public String getHint()
	{
		return m_strHint;
	}
	
	public void setDrawableCompoundsPadding(int padding)
	{
		m_editText.setCompoundDrawablePadding(padding);
	}
	

	public int getDrawableCompoundsPadding()
	{
		return m_editText.getCompoundDrawablePadding();
	}
	

	public void setSearchIcon(Drawable icon)
	{
		m_searchIcon = icon;
		updateSearchButton();
	}
	

	public void setSearchIcon(int resID)
	{
		setSearchIcon(getResources().getDrawable(resID));
	}
	
	public void setTextAppearance(int resID)
	{
		m_textAppearance = resID;
		m_editText.setTextAppearance(getContext(), m_textAppearance);
	}
	
	public String getSearchText()
	{
		return m_editText.getText().toString();
	}
	
	public int getTextAppearance()
	{
		return m_textAppearance;
	}
	
	public void setSearchListener(ISearchListener listener)
	{
		m_searchListener = listener;
	}
	
	public ISearchListener getSearchListener()
	{
		return m_searchListener;
	}	
	
	public void clearSearchText()
	{
		m_editText.setText(null);
	}
	
	private void updateSearchButton()
	{ 
		// The text field is child 0, so a child at index 1 can only be the previous button.
		// Removing it first keeps at most one button.
		if( getChildCount() > 1 ) 
			removeViewAt(1);
		
		m_searchButton = null;
		
		// Resets the padding to the baseline so that removing the icon frees the reserved space.
		m_editText.setPadding(m_editText.getPaddingLeft(),
				      m_editText.getPaddingTop(),
				      m_defaultEditTextRightPadding,
				      m_editText.getPaddingBottom()); 
		
		if( m_searchIcon != null )
		{
			m_searchButton = new ImageButton(this.getContext());
			
			m_searchButton.setImageDrawable(m_searchIcon);

			m_searchButton.setBackgroundResource(R.drawable.sb_clickable_background);
			m_searchButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (null != m_searchListener) { m_searchListener.searchOnEnter(m_editText.getText().toString());}
				}
			});
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					SEARCH_ICON_SIZE, 
					SEARCH_ICON_SIZE);
			
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			params.rightMargin = SEARCH_ICON_RIGHT_MARGIN;
			addView(m_searchButton, params);
			
			// Reserves right padding equal to the button width plus both margins, so text does not
			// run under the button. With the 30dp, 5dp and 7dp sizes this comes to 42dp.
			m_editText.setPadding(m_editText.getPaddingLeft(),
					      m_editText.getPaddingTop(),
					      SEARCH_ICON_SIZE + SEARCH_ICON_LEFT_MARGIN + SEARCH_ICON_RIGHT_MARGIN,
					      m_editText.getPaddingBottom()); 
		}
	}
	/**
	 * Shows the keyboard for the text field.
	 */
	public void showKeyBoard()
	{
		// Posted to the field's queue, so the request runs on the UI thread after the current work
		// has finished.
		m_editText.post(new Runnable() 
		{
			public void run() 
			{
				InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(m_editText,InputMethodManager.SHOW_FORCED);
			}
		});
	}
 	
	/**
	 * Alias of showKeyBoard.
	 */
	public void showKeyboard()
	{
		showKeyBoard();
	}

	/**
	 * Interface used to indicate search events such as text change and enter
	 */
	public interface ISearchListener
	{
	   void searchOnEnter(String query);
	   void searchOnTextChanged(String query);
	}
	
	/**
	 * The same listener under the names the newer screens use.
	 */
	public interface SearchListener extends ISearchListener
	{
		void onSearchSubmitted(String searchTerm);
		void onSearchTextChanged(String searchTerm);
		/**
		 * The default methods map the old callbacks onto the new names. A SearchListener only
		 * needs the two new methods and can still be passed to setSearchListener.
		 */
		default void searchOnEnter(String query) { onSearchSubmitted(query); }
		default void searchOnTextChanged(String query) { onSearchTextChanged(query); }
	}

	/**
	 * For the search dropdown list
	 */
	public interface ISearchListenerDropdown
	{
		boolean isShowing();
		void hide();
		/**
		 * Called from afterTextChanged with the full current text, after the ISearchListener has
		 * been notified.
		 */
		void seachOnTextChanged(String searchP);
	}
	
	public void setSearchListenerDropdown(ISearchListenerDropdown searchDropdown)
	{
		m_searchDropDown = searchDropdown;
	}	
	//##########################################
	// FOR THE AUTOCOMPLETE.
	//#########################################
	public EditText getEditText()
	{
		return m_editText;
	}
	
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) RenlenixApplication.getAppContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
	}
	
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter)
	{
		m_editText.setAdapter(adapter);
	}
	
	public void setDropDownBackgroundResource(int Rid)
	{
		m_editText.setDropDownBackgroundResource(Rid);
	}
	
	public void setDropDownWidth(int width)
	{
		m_editText.setDropDownWidth(width);
	}
	
	public void setDropDownAnchor(int id)
	{
		m_editText.setDropDownAnchor(id);
	}
	
    public void setDropDownOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
    	m_editText.setOnItemClickListener(onItemClickListener);
    }
    
    public void setThreshold(int threshold)
    {
    	m_editText.setThreshold(threshold);
    }
   
    /**
     * Handle the back pressed event
     */
    public boolean handleBackPressed()
    {
    	// Clearing the text comes first. The dropdown is hidden only when the text is already
    	// empty. False is returned when neither applies, so the caller can go on with the default
    	// back behaviour.
    	if( m_editText.getText().length() != 0 ) {  m_editText.setText(""); }
    	else if( m_searchDropDown != null && m_searchDropDown.isShowing() ){  m_searchDropDown.hide(); }
    	else return false;
    	
    	return true;
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) 
    {
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    	// Passes focus to the inner field, so typing goes there when the container itself gets
    	// focus.
    	if( gainFocus ) m_editText.requestFocus();
    }
}
