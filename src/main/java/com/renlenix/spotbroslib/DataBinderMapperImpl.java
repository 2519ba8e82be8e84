/*
 * Resolves this module's data-binding layouts to their generated binding classes for androidx data
 * binding. getDataBinder maps a layout id to a local constant through layoutIds, then checks the
 * view's tag against the expected tag string before building the binding. getLayoutId goes the
 * other way, from tag to layout id, and convertBrIdToString turns binding variable ids into names.
 * collectDependencies adds the base-adapters mapper.
 */
package com.renlenix.spotbroslib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renlenix.spotbroslib.databinding.ItemBackgroundBinding;
import com.renlenix.spotbroslib.databinding.RowContactCheckedBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
	@Override
	public List<DataBinderMapper> collectDependencies()
	{
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

	@Override
	public String convertBrIdToString(int brId)
	{
		return VariableNameMap.variableNames.get(brId);
	}

	@Override
	public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int layoutId) {
		// SparseIntArray.get returns 0 for a missing key, so a layout that is not listed skips the
		// block and returns null.
		int localizedLayoutId = layoutIds.get(layoutId);
		if (localizedLayoutId > 0) {
			final Object tag = view.getTag();
			if (tag == null) {
				throw new RuntimeException("view must have a tag");
			}
			switch(localizedLayoutId) {
				case LAYOUT_ITEMBACKGROUND: {
					// The tag must match exactly; a known layout with any other tag throws
					// IllegalArgumentException instead of returning null.
					if ("layout/item_background_0".equals(tag)) {
						return new ItemBackgroundBinding(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for item_background is invalid. Received: " + tag);
				}
				case LAYOUT_ROWCONTACTCHECKED: {
					if ("layout/row_contact_checked_0".equals(tag)) {
						return new RowContactCheckedBinding(bindingComponent, view);
					}
					throw new IllegalArgumentException("The tag for row_contact_checked is invalid. Received: " + tag);
				}
			}
		}
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		// Neither layout here is mapped for multiple root views, so after the tag check this
		// returns null for any input.
		if (views == null || views.length == 0) {
			return null;
		}
		int localizedLayoutId = layoutIds.get(layoutId);
		if (localizedLayoutId > 0) {
			final Object tag = views[0].getTag();
			if (tag == null) {
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	@Override
	public int getLayoutId(String tag)
	{
		// Null or unknown tags give 0; e.g. "layout/item_background_0" gives
		// AppResources.Layout.item_background.
		if (tag == null)
		{
			return 0;
		}
		Integer tmpVal = LayoutTagMap.layoutTags.get(tag);
		return tmpVal == null ? 0 : tmpVal;
	}

	/**
	 * The constants start at 1 because 0 is what layoutIds returns for an unlisted layout.
	 */
	private static final int LAYOUT_ITEMBACKGROUND = 1;
	private static final int LAYOUT_ROWCONTACTCHECKED = 2;
	private static final SparseIntArray layoutIds = new SparseIntArray(2);

	static {
		layoutIds.put(AppResources.Layout.item_background, LAYOUT_ITEMBACKGROUND);
		layoutIds.put(AppResources.Layout.row_contact_checked, LAYOUT_ROWCONTACTCHECKED);
	}

	private static class LayoutTagMap {
		static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(2);
		static {
			layoutTags.put("layout/item_background_0", AppResources.Layout.item_background);
			layoutTags.put("layout/row_contact_checked_0", AppResources.Layout.row_contact_checked);
		}
	}

	/**
	 * Ids 0 to 3 are mapped; SparseArray.get returns null for any other id, and
	 * convertBrIdToString passes that null on.
	 */
	private static class VariableNameMap
	{
		static final SparseArray<String> variableNames = new SparseArray<String>(4);
		static {
			variableNames.put(0, "_all");
			variableNames.put(1, "background_item");
			variableNames.put(2, "contact");
			variableNames.put(3, "listener");
		}
	}
}
