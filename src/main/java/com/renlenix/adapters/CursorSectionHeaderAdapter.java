package com.renlenix.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Section indexer over the first character of a chosen column. Rows before m_headerStartIndex get
 * no header or section.
 */
public class CursorSectionHeaderAdapter extends SectionHeaderAdapter implements SectionIndexer {

    /**
     * The sections of this Adapter.
     */
    //we only want the FIRST letter of a contact name
    private String[] m_sections;
    /**
     * Section index to adapter position, which counts header rows.
     */
    private Map<Integer, Integer> m_sectionIndexToListIndex;
    /**
     * Keyed by lowercase first character; lookups in getSectionForPosition lowercase as well.
     */
    private Map<String, Integer> m_characterToSectionIndex;
    private Cursor m_cursor;

    /**
     * The column index of the header.
     */
    private int m_headerColumnIndex;
    private int m_headerStartIndex;

    /**
     * Constructor.
     *
     * @param wrappedAdapter The {@link CursorAdapter} that is
     *                       being wrapped. The wrapped adapter's dataset is
     *                       used as the dataset for this adapter.
     * @param headerResId    The resource identifier for the header layout.
     * @param headerColIdx   The column index of the header.
     */
    public CursorSectionHeaderAdapter(final CursorAdapter wrappedAdapter, final int headerResId, final int headerColIdx,
                                      int headerStartIdx) {

        super(wrappedAdapter, headerResId);
        // Save the column index of the header.
        m_headerColumnIndex = headerColIdx;
        m_headerStartIndex = headerStartIdx;
        m_characterToSectionIndex = new HashMap<String, Integer>();
        m_sectionIndexToListIndex = new HashMap<Integer, Integer>();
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

        // Compute headers for current set.
        m_cursor = wrappedAdapter.getCursor();
        // Sections are computed here as well as in the observer, so they exist before the first
        // data change.
        computeSections(m_cursor);
    }

    @Override
    public Object[] getSections() {
        return m_sections;
    }

    /**
     * Get the cursor position for a specified section number.
     */
    @Override
    public int getPositionForSection(int section) {
        return (m_sections == null) ? 0 : m_sectionIndexToListIndex.get(section);
    }


    @Override
    public int getSectionForPosition(int position) {

        int sectionIndex;

        if (null == m_sections) {

            sectionIndex = 0;

        } else if (isHeader(position)) {

            SectionHeaderAdapter.IHeader headerItem = (SectionHeaderAdapter.IHeader) getItem(position);
            // Header rows are matched by their header text, lowercased to fit the stored keys.
            String firstLetter = headerItem.getHeaderText().toString().substring(0, 1).toLowerCase();
            sectionIndex = m_characterToSectionIndex.get(firstLetter);

        } else {

            int j = m_cursor.getPosition();
            m_cursor.moveToPosition(translatedToOriginalPosition(position));
            String value = m_cursor.getString(m_headerColumnIndex);
            // The cursor is put back so callers reading its current row are unaffected.
            m_cursor.moveToPosition(j);
            Integer found = m_characterToSectionIndex.get(value.substring(0, 1).toLowerCase());
            sectionIndex = (null == found) ? 0 : found;

        }

        return sectionIndex;
    }

    public void setHeaderStartIndex(int index) {
        m_headerStartIndex = index;

        computeSections(m_cursor);
        notifyDataSetChanged();
    }

    /**
     * Build the adapter item to header mapping.
     */
    private void computeSections(final Cursor cursor) {
        try {
            clearHeaders();
            //if the cursor is null do not try to compute
            if (null == cursor || cursor.isClosed()) {
                //reset all the arrays
                m_characterToSectionIndex.clear();
                m_sectionIndexToListIndex.clear();
                m_sections = null;
                return;
            }

            ArrayList<String> sections = new ArrayList<String>();

            m_characterToSectionIndex.clear();
            m_sectionIndexToListIndex.clear();

            String prevSect = null;

            int preservedPosition = cursor.getPosition();

            cursor.moveToPosition(-1);

            // Loop over cursor entries.
            while (cursor.moveToNext()) {
                if (cursor.getPosition() < m_headerStartIndex)
                    continue;
                final String contactName = cursor.getString(m_headerColumnIndex);

                final String sect = contactName.substring(0, 1);

                // Extract the header.
                if (null != prevSect && prevSect.equalsIgnoreCase(sect))
                    continue; // to go to the next cursor entry 

                sections.add(sect.toLowerCase());
                prevSect = sect;

                int adapterPos = originalToTranslatedPosition(cursor.getPosition());
                m_characterToSectionIndex.put(sect.toLowerCase(), sections.size() - 1);
                m_sectionIndexToListIndex.put((sections.size() - 1), adapterPos);

                addHeader(cursor.getPosition(), sect.toUpperCase());
            }

            // The cursor is put back on the row it held before.
            cursor.moveToPosition(preservedPosition);

            m_sections = new String[sections.size()];
            sections.toArray(m_sections);

        } finally {
            notifyDataSetChanged();
        }
    }

}
