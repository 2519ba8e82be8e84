/*
 * A single-line subject cell with a send button: the button, and the keyboard's send or Enter key
 * when the chat enter-send setting is on, both call ISubjectCellListener.sendSBMailRequested. The
 * setting is read at two times, once at construction to pick the IME action and again on each
 * editor action to decide whether to send.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renlenix.base.ActivityBase;
import com.renlenix.spotbroslib.R;

public class SBMailEditorCellSubject extends SBMailEditorCellTextBase
{
	public interface ISubjectCellListener
	{
		public void sendSBMailRequested();
	}
	
	private ISubjectCellListener m_listener;
	private View m_sendButton;

	public SBMailEditorCellSubject(Context context)
	{
		this(context, null);
	}

	public SBMailEditorCellSubject(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SBMailEditorCellSubject(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle,  R.layout.sbmail_editor_cell_subject);
		
		m_sendButton = findViewById(R.id.sendSBMailImageButton);
		m_sendButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_listener != null)
				{
					m_listener.sendSBMailRequested();
				}
			}
		});
		
		m_textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// setSingleLine(true) also limits the view to one horizontally scrolling line, so the
		// three calls after it must come later to let the subject wrap over at least four lines
		// while Enter still inserts no newline.
		m_textView.setSingleLine(true);
		m_textView.setMinLines(4);
		m_textView.setMaxLines(Integer.MAX_VALUE);
		m_textView.setHorizontallyScrolling(false);
		if (ActivityBase.getInstance().getSettings().getChatEnterSend())
		{
			m_textView.setImeOptions(EditorInfo.IME_ACTION_SEND);
		}
		else
		{
			m_textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_DONE);
		}
		
		m_textView.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Matches the IME send action or a hardware Enter key-down; returning true
				// consumes it even when enter-send is off, so Enter then does nothing in this
				// field.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || ((actionId == EditorInfo.IME_NULL) && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) 
				{
					if (ActivityBase.getInstance().getSettings().getChatEnterSend())
					{
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (m_listener != null)
						{
							m_listener.sendSBMailRequested();
						}
					}
					return true;
				}
				return false;
			}
		});
	}
	
	public void setSubjectCellListener(ISubjectCellListener listener)
	{
		m_listener = listener;
	}
}
