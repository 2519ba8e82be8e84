/*
 * Wraps one editor cell view in a frame that adds a remove button, a drag handle and an
 * option-button area, and reports remove taps to an ICellAttachmentListener. setWrappedView swaps
 * the hosted view, while enableContrast and lockCell switch icons, background and which control
 * shows; both compare against a stored flag and only touch the views when the requested state
 * differs. New instances start locked, with the remove button visible and the drag handle hidden.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

public class SBMailEditorCellAttachment extends FrameLayout
{
	public interface ICellAttachmentListener
	{
		public void removeClicked();
	}
	
	private ImageButton m_removeButton;
	private ImageView m_dragHandle;
	private FrameLayout m_content;
	private View m_wrappedView;
	private boolean m_bContrastEnabled;
	private View m_optionButtonsContainer;
	private boolean m_bLocked;
	private ICellAttachmentListener m_listener;
	
	public SBMailEditorCellAttachment(Context context)
	{
		this(context, null);
	}
	
	public SBMailEditorCellAttachment(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public SBMailEditorCellAttachment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated straight into this frame, so the lookups below find the wrapper's controls as
		// children of this view.
		inflater.inflate(R.layout.sbmail_editor_cell_wrapper, this, true);

		m_removeButton = (ImageButton)findViewById(R.id.removeButton);
		m_dragHandle = (ImageView)findViewById(R.id.dragHandler);
		m_content = (FrameLayout) findViewById(R.id.content);
		m_optionButtonsContainer = findViewById(R.id.optionButtonsContainer);
		
		m_removeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_listener != null)
				{
					m_listener.removeClicked();
				}
			}
		});
		
		setPadding(0, (int) UIUtils.convertDpToPixel(6, context), 0, (int) UIUtils.convertDpToPixel(6, context));
		// m_bContrastEnabled already starts false, so this call changes nothing and the normal
		// look is whatever the layout defines; lockCell(true) does apply because m_bLocked also
		// starts false.
		enableContrast(false);
		lockCell(true);
	}
	
	public void setCellAttachmentListener(ICellAttachmentListener listener)
	{
		m_listener = listener;
	}
	
	public void setWrappedView(View view)
	{
		// Clearing first keeps at most one hosted view; passing null just empties the content
		// area.
		m_content.removeAllViews();
		if (view != null)
		{
			m_content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		m_wrappedView = view;
	}
	
	public void enableContrast(boolean bEnable)
	{
		if (bEnable != m_bContrastEnabled)
		{
			m_bContrastEnabled = bEnable;
			if (bEnable)
			{
				m_removeButton.setImageResource(R.drawable.sb_ic_sbmail_editor_trash_can_high_contrast);
				m_dragHandle.setImageResource(R.drawable.sb_ic_sbmail_editor_drag_high_contrast);
				m_optionButtonsContainer.setBackgroundColor(getResources().getColor(R.color.sb_holo_light_dark_blue));
			}
			else
			{
				m_removeButton.setImageResource(R.drawable.sb_ic_sbmail_editor_trash_can);
				m_dragHandle.setImageResource(R.drawable.sb_ic_sbmail_editor_drag);
				m_optionButtonsContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}
	
	public View getWrappedView()
	{
		return m_wrappedView;
	}
	
	public void setContentExpanded(boolean bExpanded)
	{
		// A fresh params object replaces whatever the layout gave the content view; when not
		// expanded it is placed left of the option buttons, otherwise no rule is added and it
		// takes the full parent width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (!bExpanded)
		{
			params.addRule(RelativeLayout.LEFT_OF, R.id.optionButtonsContainer);
		}
		m_content.setLayoutParams(params);
	}
	
	public void lockCell(boolean bLock)
	{
		if (bLock != m_bLocked)
		{
			m_bLocked = bLock;
			// Locked shows the remove button and hides the drag handle; unlocked does the reverse.
			// INVISIBLE rather than GONE keeps both controls' space, so toggling does not shift
			// the layout.
			if (bLock)
			{
				m_removeButton.setVisibility(View.VISIBLE);
				m_dragHandle.setVisibility(View.INVISIBLE);
			}
			else
			{
				m_removeButton.setVisibility(View.INVISIBLE);
				m_dragHandle.setVisibility(View.VISIBLE);
			}
		}
	}
}
