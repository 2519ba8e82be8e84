package com.renlenix.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.dialogs.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the application's long-press menus as list dialogs.
 */
public class ContextMenuHelper
{
	/**
	 * Fills the menu before it is shown
	 */
	public interface IContextMenuCreator
	{
		void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo);
	}

	/**
	 * Receives the picked menu item
	 */
	public interface IMenuItemListener
	{
		boolean onMenuItemClicked(MenuItem item, View v, android.view.ContextMenu.ContextMenuInfo menuInfo);
	}

	/**
	 * Shows the menu built by the creator on a long click on a list row, with the row's menu info
	 */
	public static void registerForContextMenu(final Activity activity, final AbsListView listView, final IContextMenuCreator creator, final IMenuItemListener listener)
	{
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				android.view.ContextMenu.ContextMenuInfo menuInfo;
				if (listView instanceof ExpandableListView)
				{
					long packedPosition = ((ExpandableListView) listView).getExpandableListPosition(position);
					menuInfo = new ExpandableListView.ExpandableListContextMenuInfo(view, packedPosition, id);
				}
				else
				{
					menuInfo = new AdapterView.AdapterContextMenuInfo(view, position, id);
				}
				return show(activity, creator, listener, view, menuInfo);
			}
		});
	}

	/**
	 * Shows the menu built by the creator
	 */
	public static void showContextMenu(Context context, IContextMenuCreator creator, IMenuItemListener listener)
	{
		show(context, creator, listener, null, null);
	}

	/**
	 * Shows the menu resource menuRes
	 */
	public static void showContextMenu(final Context context, final int menuRes, IMenuItemListener listener)
	{
		show(context, new IContextMenuCreator()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
			{
				new MenuInflater(context).inflate(menuRes, menu);
			}
		}, listener, null, null);
	}

	/**
	 * @return whether a menu with visible items was shown
	 */
	private static boolean show(Context context, IContextMenuCreator creator, final IMenuItemListener listener,
			final View view, final android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		ContextMenu menu = new ContextMenu(context);
		creator.onCreateContextMenu(menu, view, menuInfo);

		final List<MenuItem> items = new ArrayList<MenuItem>();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.isEnabled())
			{
				items.add(item);
				titles.add(item.getTitle());
			}
		}
		if (items.isEmpty())
		{
			return false;
		}

		new AlertDialog.Builder(context)
			.setTitle(menu.getHeaderTitle())
			.setItems(titles.toArray(new CharSequence[titles.size()]), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (listener != null)
					{
						listener.onMenuItemClicked(items.get(which), view, menuInfo);
					}
				}
			})
			.show();
		return true;
	}
}
