/*
 * Groups the rows of a wrapped cursor adapter into sections and gives fast scrolling a section
 * list. Sections are rebuilt at construction and whenever the wrapped adapter reports a change or
 * invalidation. Leading rows whose column 7 equals 1 share a single favorites header. Every later
 * row gets a new header when the first letter of column 3 changes.
 */
package com.renlenix.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Section header adapter for contacts.
 *
 */
public class SpotsAndGroupsContactsSectionHeaderAdapter extends SectionHeaderAdapter implements SectionIndexer
{
    private ArrayList<String>	m_sections = new ArrayList<String>();
	private TreeMap<Integer, Integer>	m_positionForSectionMap = new TreeMap<Integer, Integer>();
	private Cursor              m_cursor;
	
	/**
	 * Constructor.
	 * 
	 * @param wrappedAdapter CursorAdapter object that the header will be applied at.
	 * @param headerResID Resource id of the header layout.
	 */
	public SpotsAndGroupsContactsSectionHeaderAdapter(final CursorAdapter wrappedAdapter, int headerResID)
	{
		super(wrappedAdapter, headerResID);
		
		final CursorAdapter wrappedAdapterF = wrappedAdapter;
		// Keeps m_cursor and the headers in step when the wrapped adapter changes or swaps its
		// cursor.
		wrappedAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				m_cursor = wrappedAdapterF.getCursor();
				computeSections(m_cursor);
			}
			
			@Override
			public void onInvalidated()
			{
				m_cursor = wrappedAdapterF.getCursor();
				computeSections(m_cursor);
			}
		});
		
		
		m_cursor = wrappedAdapter.getCursor();
		computeSections(m_cursor);
	}
	
	private void computeSections(Cursor c)
	{		
		try
		{
			// Clearing first means a null, closed or empty cursor ends with no headers, and the
			// finally block still notifies.
			clearHeaders();
			m_positionForSectionMap.clear();
			m_sections.clear();
			if(c == null || c.isClosed() || c.getCount() == 0)
			{
				return;
			}
			
			// The caller's cursor position is saved here and restored after the scan.
			int curPosition = c.getPosition();
			c.moveToPosition(-1);
			
			boolean hasFavorites = false;
			
			// First check if there are any favorites.
			if(c.moveToNext() && c.getInt(7) == 1)
			{
				hasFavorites = true;
				addHeader(0, RenlenixApplication.getAppContext().getString(R.string.favorites));
				
				// Skip the remaining favorites.
				while(c.moveToNext() && c.getInt(7) == 1)
					continue;
			}
			// If there were favorites, the cursor sits on the first non-favorite or past the end.
			// If not, it sits on row 0. Either way, stepping back lets the next moveToNext land on
			// the first unscanned row.
			c.moveToPrevious(); // Step back so the loop below starts at the first non-favorite
			
			String lastSection = null;
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.PRIMARY);
			while (c.moveToNext())
			{
				String name = c.getString(3);
				String section = name == null || name.isEmpty() ? "?" : name.substring(0, 1);
				// PRIMARY strength treats letters that differ only by case or accent as equal, so
				// "a" and "Á" share one section.
				if (lastSection == null
						|| collator.compare(lastSection.toString(), section.toString()) != 0)
				{
					lastSection = section;
					addHeader(c.getPosition(), section.toUpperCase());
					// Translated position counts the earlier letter headers plus the favorites
					// header. Example: favorite rows 0 to 2, first letter at row 3, gives 3 + 0 +
					// 1 = 4.
					m_positionForSectionMap.put(m_sections.size(), c.getPosition() + m_sections.size() + (hasFavorites ? 1 : 0));
					m_sections.add(section.toUpperCase());
				}
			}
			c.moveToPosition(curPosition);
		}
		finally
		{
			notifyDataSetChanged();
		}
	}
	
	@Override
	public String[] getSections()
	{
		// Returns null, not an empty array, when there are no sections.
		String[] listSections = null;
		if (m_sections != null && m_sections.size() != 0)
		{
			listSections = new String[m_sections.size()];
			listSections = m_sections.toArray(listSections);
		}
		return listSections;
	}
	
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		int pos = 0;
		if (m_sections != null && m_sections.size() != 0)
		{
			pos = m_positionForSectionMap.get(sectionIndex);
		}
		return pos;
	}
	
	@Override
	public int getSectionForPosition(int position)
	{
		// Every position reports section 0.
		return 0;
	}
}
