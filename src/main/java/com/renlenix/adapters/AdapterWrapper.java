/*
 * Presents another Adapter as a BaseAdapter. It forwards the core calls to the wrapped adapter and
 * relays that adapter's change notifications to its own observers. The constructor records which
 * extra interfaces the wrapped adapter implements. The ListAdapter and SpinnerAdapter methods go
 * through those typed references and throw when the wrapped adapter lacks the interface.
 * Subclasses can override any forwarder to change what the list sees.
 */
package com.renlenix.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public abstract class AdapterWrapper extends BaseAdapter
{
	// ------------------------------------------------------
	// ----------------------- fields -----------------------
	// ------------------------------------------------------
	
	private Adapter m_wrappedAdapter;
	/**
	 * The same object as m_wrappedAdapter, cast once in the constructor. It stays null when the
	 * adapter is not a ListAdapter, as do the spinner and base references below.
	 */
	private ListAdapter m_wrappedListAdapter;
	private SpinnerAdapter m_wrappedSpinnerAdapter;
	private BaseAdapter m_wrappedBaseAdapter;
	
	
	// ------------------------------------------------------
	// ----------------------- methods ----------------------
	// ------------------------------------------------------
	
	public Adapter getWrappedAdapter()
	{
		return m_wrappedAdapter;
	}

	public ListAdapter getWrappedListAdapter()
	{
		return m_wrappedListAdapter;
	}
	
	public SpinnerAdapter getWrappedSpinnerAdapter()
	{
		return m_wrappedSpinnerAdapter;
	}
	
	public BaseAdapter getWrappedBaseAdapter()
	{
		return m_wrappedBaseAdapter;
	}

	
	public AdapterWrapper(Adapter wrappedAdapter)
	{
		// Fails at construction rather than on the first forwarded call.
		if (wrappedAdapter == null) {
			throw new NullPointerException("null adapter");
		}
		
		// Ties the wrapped adapter's change and invalidation events to this wrapper, so views
		// bound to the wrapper refresh when the inner data changes.
		wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});

		m_wrappedAdapter = wrappedAdapter;
		
		if (wrappedAdapter instanceof ListAdapter) {
			m_wrappedListAdapter = (ListAdapter) wrappedAdapter;
		}
		if (wrappedAdapter instanceof SpinnerAdapter) {
			m_wrappedSpinnerAdapter = (SpinnerAdapter) wrappedAdapter;
		}
		if (wrappedAdapter instanceof BaseAdapter) {
			m_wrappedBaseAdapter = (BaseAdapter) wrappedAdapter;
		}
	}

	/**
	 * Forwarders like this one rely on the wrapped adapter being non-null, which the constructor
	 * guarantees.
	 */
	@Override
	public int getCount()
	{
		return m_wrappedAdapter.getCount();
	}

	@Override
	public boolean hasStableIds()
	{
		return m_wrappedAdapter.hasStableIds();
	}

	// ListAdapter

	@Override
	public boolean areAllItemsEnabled()
	{
		// Throws instead of returning a default, so a wrapped adapter that is not a ListAdapter
		// fails on its first list call.
		if (m_wrappedListAdapter == null) {
			throw new RuntimeException("The wrapped adapter does not implement ListAdapter");
		}
		return m_wrappedListAdapter.areAllItemsEnabled();
	}

	
	@Override
	public boolean isEnabled(int position)
	{
		if (m_wrappedListAdapter == null) {
			throw new RuntimeException("The wrapped adapter does not implement ListAdapter");
		}
		return m_wrappedListAdapter.isEnabled(position);
	}

	// SpinnerAdapter

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (m_wrappedSpinnerAdapter == null) {
			throw new RuntimeException("The wrapped adapter does not implement SpinnerAdapter");
		}
		return m_wrappedSpinnerAdapter.getDropDownView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount()
	{
		return m_wrappedAdapter.getViewTypeCount();
	}
	
	@Override
	public boolean isEmpty()
	{
		return m_wrappedAdapter.isEmpty();
	}

	@Override
	public Object getItem(int position)
	{
		return m_wrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return m_wrappedAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return m_wrappedAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position)
	{
		return m_wrappedAdapter.getItemViewType(position);
	}	
}
