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
 * Rows whose column 4 is "A" lead the cursor and get a single apps header. The remaining rows are
 * split into sections by the first character of column 1.
 */
public class ContactsSectionHeaderAdapter extends SectionHeaderAdapter implements SectionIndexer {

    /**
     * The sections of this Adapter.
     */
    //we only want the FIRST letter of a contact name
    private ArrayList<String> m_sections = new ArrayList<String>();
    /**
     * Maps a section index to its header's list position, counting every header row.
     */
    private TreeMap<Integer, Integer> m_positionForSectionMap = new TreeMap<Integer, Integer>();
    private Cursor m_cursor;

    /**
     * Constructor.
     *
     * @param wrappedAdapter The {@link android.widget.CursorAdapter} that is
     *                       being wrapped. The wrapped adapter's dataset is
     *                       used as the dataset for this adapter.
     * @param headerResId    The resource identifier for the header layout.
     */
    public ContactsSectionHeaderAdapter(final CursorAdapter wrappedAdapter, final int headerResId) {

        super(wrappedAdapter, headerResId);

        // Register data set observer.
        final CursorAdapter wrappedAdapterF = wrappedAdapter;
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                m_cursor = wrappedAdapterF.getCursor();
                computeSections(m_cursor);
            }

            @Override
            public void onInvalidated() {
                m_cursor = wrappedAdapterF.getCursor();
                computeSections(m_cursor);
            }
        });

        m_cursor = wrappedAdapter.getCursor();
        // compute sections for the current cursor; the data set observer recomputes them on change
        computeSections(m_cursor);
    }

    /**
     * Build the adapter item to header mapping.
     */
    private void computeSections(final Cursor cursor) {

        try {
            // reset to recompute
            clearHeaders();
            // Cleared before the early return, so a null, closed or empty cursor leaves no
            // sections.
            m_positionForSectionMap.clear();
            m_sections.clear();
            //if the cursor is null do not try to compute
            if (null == cursor || cursor.isClosed() || 0 == cursor.getCount()) return;
            boolean hasAppsRow = false;
            // save current position of cursor to reset at the end of the method
            int saved = cursor.getPosition();
            cursor.moveToPosition(-1);
            String currSection = null;
            // Loop over cursor entries.

            // We want to force the first row to be apps header
            if (cursor.moveToNext() && cursor.getString(4).equals("A")) {
                // show the header on the first row if it is an application
                addHeader(0, RenlenixApplication.getAppContext().getString(R.string.apps));
                // The apps header is not added to m_sections, so the fast-scroll index lists only
                // letters.
                hasAppsRow = true;
                // loop through apps
                while (cursor.moveToNext() && cursor.getString(4).equals("A")) ;
            }
            // This steps back one row so the next loop starts on the first non-app row. With apps
            // in rows 0-2, the app loop stops on row 3, moves back to 2, and the letter loop
            // begins at 3.
            cursor.moveToPrevious();
            final Collator c = Collator.getInstance();
            // PRIMARY strength ignores case and accents, so "a", "A" and "á" share one section.
            c.setStrength(Collator.PRIMARY);
            while (cursor.moveToNext()) {

                // retrieve contact name from the cursor
                final String contactName = cursor.getString(1);

                final String DisplayFirstLetter = contactName.substring(0, 1);

                // Extract the header.
                if (null != currSection && 0 == c.compare(currSection.toString(), DisplayFirstLetter.toString()))
                    continue; // to go to the next cursor entry 

                currSection = DisplayFirstLetter;

                addHeader(cursor.getPosition(), DisplayFirstLetter.toUpperCase());
                // Example with two app rows: a letter at row 2 gives 1 + 2 + 0 = 3, and the next
                // letter at row 5 gives 1 + 5 + 1 = 7.
                m_positionForSectionMap.put(m_sections.size(), ((hasAppsRow) ? 1 : 0) + cursor.getPosition() + m_sections.size());
                m_sections.add(DisplayFirstLetter.toUpperCase());
            }
            // at the end, move the cursor back to where it was
            cursor.moveToPosition(saved);

        } finally {
            // Runs even after the early return, so observers always see the cleared state.
            notifyDataSetChanged();
        }
    }


    @Override
    public String[] getSections() {
        String[] result = null;
        // Gives null, not an empty array, when there are no sections.
        if (null != m_sections && 0 != m_sections.size()) {
            final String[] sectArry = new String[m_sections.size()];
            result = m_sections.toArray(sectArry);
        }
        return result;
    }

    /**
     * Get the cursor position for a specified section number.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return (null != m_sections && 0 != m_sections.size()) ? m_positionForSectionMap.get(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

}
