/*
 * Shared base for the text cells: each subclass passes a layout id, which is inflated here, and
 * the child with id textView reports every edit to an ITextListener as a plain String. getText
 * returns only the value last given to setText; typing and state restore change the TextView but
 * not that stored value. Cursor, insert, filter and enable calls act directly on the inner text
 * view.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public abstract class SBMailEditorCellTextBase extends FrameLayout
{
	public interface ITextListener
	{
		public void textChanged(String strText);
	}
	
	private ITextListener m_listener;
	protected TextView m_textView;
	private CharSequence m_strText;
	
	public SBMailEditorCellTextBase(Context context, int layoutId)
	{
		this(context, null, layoutId);
	}
	
	public SBMailEditorCellTextBase(Context context, AttributeSet attrs, int layoutId)
	{
		this(context, attrs, 0, layoutId);
	}
	
	public SBMailEditorCellTextBase(Context context, AttributeSet attrs, int defStyle, int layoutId)
	{
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without attaching and then adding with MATCH_PARENT width and WRAP_CONTENT
		// height replaces the root layout params from the XML.
		View view = inflater.inflate(layoutId, this, false);
		addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_textView = (TextView) findViewById(R.id.textView);
		m_textView.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// TextView.setText also runs this watcher, so setText and state restore notify the
				// listener too, not only typing.
				if (m_listener != null)
				{
					m_listener.textChanged(m_textView.getText().toString());
				}
			}
		});
	}
	
	public void setText(CharSequence strText)
	{
		m_strText = strText;
		m_textView.setText(m_strText);
	}
	
	public CharSequence getText()
	{
		return m_strText;
	}
	
	public void setTextListener(ITextListener listener)
	{
		m_listener = listener;
	}
	
	public void addTextChangedListener(TextWatcher watcher)
	{
		m_textView.addTextChangedListener(watcher);
	}
	
	public ITextListener getTextListener()
	{
		return m_listener;
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) 
	{
		// Focus listeners go to the inner text view, so callers hear about the text gaining or
		// losing focus, not this frame.
		m_textView.setOnFocusChangeListener(l);
	}
	
	public int getCursorPosition()
	{
		return m_textView.getSelectionStart();
	}
	
	public void setCursorPosition(int position)
	{
		try
		{
			// The cast needs a Spannable buffer, as an editable text view has; a failed cast or a
			// position past the text length throws, and the exception is ignored, leaving the
			// cursor unchanged.
			Spannable spanText = (Spannable) m_textView.getText();
			Selection.setSelection(spanText, position);
		}
		catch (Exception e)
		{
		}
	}
	
	public int getSelectionStart()
	{
		return m_textView.getSelectionStart();
	}
	
	public void insert(int where, CharSequence text)
	{
		// Works only when the inner view is an EditText and where lies between 0 and the text
		// length; otherwise the exception is dropped and nothing is inserted.
		try
		{
			((EditText)m_textView).getText().insert(where, text);
		}
		catch (Exception e)
		{
		}
	}
	
	public void setFilters(InputFilter[] filters)
	{
		m_textView.setFilters(filters);
	}
	
	public float getTextSize()
	{
		return m_textView.getTextSize();
	}
	
	public void enableText(boolean bEnable)
	{
		m_textView.setEnabled(bEnable);
	}
	
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle state = new Bundle();
		state.putParcelable("superState", super.onSaveInstanceState());
		state.putString("text", m_textView.getText().toString());
		return state;
	}

	@Override
    protected void onRestoreInstanceState(Parcelable state) 
	{
        // Cast without a check, so state must be the Bundle built by onSaveInstanceState.
        Bundle superStateBundle = (Bundle)state;
        super.onRestoreInstanceState(superStateBundle.getParcelable("superState"));
        m_textView.setText(superStateBundle.getString("text"));
    }
	
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		// Saving and restoring only this view's own state keeps the inner text view out of the
		// id-keyed container; several cells hold a child with the same textView id and would
		// overwrite each other's entries.
		super.dispatchFreezeSelfOnly(container);
	}
	
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		super.dispatchThawSelfOnly(container);
	}
}
