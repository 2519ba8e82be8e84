package com.renlenix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.renlenix.utils.UIUtils;

/**
 * Wraps an array adapter and applies the text size factor of the settings to its views
 */
public class TextSizeAdapter extends BaseAdapter
{
	private final ArrayAdapter<?> m_adapter;

	public TextSizeAdapter(ArrayAdapter<?> adapter)
	{
		m_adapter = adapter;
	}

	@Override
	public int getCount()
	{
		return m_adapter.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return m_adapter.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return m_adapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return resize(m_adapter.getView(position, convertView, parent), convertView);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return resize(m_adapter.getDropDownView(position, convertView, parent), convertView);
	}

	/**
	 * Applies the factor once, to newly created views only (recycled ones already have it)
	 */
	private View resize(View view, View convertView)
	{
		if (view != convertView)
		{
			UIUtils.modifyTextSizeBySettingsFactor(view);
		}
		return view;
	}
}
