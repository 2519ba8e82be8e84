package com.renlenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class wraps a BaseAdapter and based on the set headers, forms the view with a sectional header.
 * 
 */
public class SectionHeaderAdapter extends AdapterWrapper
{   
    /**
     * Explicit comparisons rather than subtraction, so the order stays right over the whole int
     * range.
     */
    private Comparator<Header> m_originalPositionComparator = new Comparator<Header>()
    {   
        @Override
        public int compare(Header lhs, Header rhs)
        {
            return lhs.originalPosition < rhs.originalPosition ? -1 : lhs.originalPosition == rhs.originalPosition ? 0 : 1;
        }
    };
    
    private Comparator<Header> m_translatedPositionComparator = new Comparator<Header>()
    {   
        @Override
        public int compare(Header lhs, Header rhs)
        {
            return lhs.translatedPosition < rhs.translatedPosition ? -1 : lhs.translatedPosition == rhs.translatedPosition ? 0 : 1;
        }
    };
    
    /**
     * Kept sorted by original and translated position together, with translatedPosition equal to
     * originalPosition plus the header's index. Both binary searches rely on this.
     */
    private ArrayList<Header> m_headers = new ArrayList<Header>();
    private int m_headerResID;

    /**
     * Constructor
     * 
     * @param wrappedAdapter Adapter object that the header will be applied at.
     * @param headerResID Resource id of the header layout.
     */
    public SectionHeaderAdapter(BaseAdapter wrappedAdapter, int headerResID)
    {
        super(wrappedAdapter);
        m_headerResID = headerResID;
    }
    
    /**
     * Gets the original position for a translated position.
     * 
     * @param translatedPosition The translated position
     * @return The original position or -1 if the position is a header
     */
    public int translatedToOriginalPosition(int translatedPosition)
    {
        int originalPos = -1;
        // When not a header, the search returns -(n + 1), where n counts the headers before this
        // position.
        int headerIdx = findHeaderInsertionPointByTranslatedPosition(translatedPosition);
        if(headerIdx >= 0) // It's a header
        {
            originalPos = -1;
        }
        else
        {
            headerIdx = -(headerIdx + 1);
            // E.g. headers at original 0 and 3 sit at translated 0 and 4. Translated 5 gives n =
            // 2, so original 3.
            originalPos = translatedPosition - headerIdx;
        }
        
        return originalPos;
    }
    
    /**
     * Gets the translated position for an original position.
     * 
     * @param originalPosition the original position
     * @return The translated position or -1 if a header is set at that original position
     */
    public int originalToTranslatedPosition(int originalPosition)
    {
        int translatedPos = -1;
        // When no header is here, the search returns -(n + 1), where n counts the headers at
        // smaller original positions.
        int headerIdx = findHeaderInsertionPointByOriginalPosition(originalPosition);
        if(headerIdx >= 0) // It's a header
        {
            translatedPos = -1;
        }
        else
        {
            headerIdx = -(headerIdx + 1);
            translatedPos = originalPosition + headerIdx; 
        }
        
        return translatedPos;
    }
    
    /**
     * Adds or replaces a header at the original position with the specified text.
     * 
     * @param originalPosition The original position where the header needs to be shown.
     * @param headerText The text of the header.
     */
    public void addHeader(int originalPosition, CharSequence headerText)
    {
        if(headerText == null)
        {
            throw new IllegalArgumentException("null header text");
        }
        
        int headerIdx = findHeaderInsertionPointByOriginalPosition(originalPosition);
        if(headerIdx < 0)
        {
            headerIdx = -(headerIdx + 1);
            // Every header from the insertion point on has a larger original position, so each
            // moves down one row.
            for(int i = headerIdx; i < m_headers.size(); i++)
            {
                m_headers.get(i).translatedPosition++; // Now add one to the translated position since we need to insert one header
            }
            
            Header header = new Header();
            header.originalPosition = originalPosition;
            header.headerText = headerText;
            // E.g. with one header at original 0, a new header at original 3 gets index 1 and
            // translated position 4.
            header.translatedPosition = originalPosition + headerIdx;
            
            m_headers.add(headerIdx, header);
        }
        else
        {
            // An existing header at this position only has its text replaced. No positions shift.
            m_headers.get(headerIdx).headerText = headerText;
        }     
    }
    
    /**
     * Clears all the headers.
     */
    public void clearHeaders()
    {
        m_headers.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        // Each header takes one extra row.
        return getWrappedAdapter().getCount() + m_headers.size();
    }

    @Override
    public boolean isEnabled(int position)
    {
        int realPosition = translatedToOriginalPosition(position);
        // Header rows are never selectable.
        return (realPosition == -1) ? false : getWrappedBaseAdapter().isEnabled(realPosition);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Must be false because header rows are disabled. The list then asks isEnabled for each
        // position.
        return false;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view;
        int realPosition = translatedToOriginalPosition(position);
        if(realPosition == -1)
        {
            // Font and text size are applied only on inflation. A recycled header view already
            // carries them.
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(m_headerResID, parent, false);
                UIUtils.modifyFont(convertView);
                UIUtils.modifyTextSizeBySettingsFactor(convertView);
            }
            
            TextView textView = (TextView)convertView.findViewById(R.id.text);
            // For a header position getItem returns the Header, which implements IHeader.
            textView.setText(((IHeader)getItem(position)).getHeaderText());
            view = convertView;
        }
        else
        {
            view = getWrappedBaseAdapter().getDropDownView(realPosition, convertView, parent);
        }  
        
        return view;
    }

    @Override
    public int getViewTypeCount()
    {
        // One extra view type for headers.
        return getWrappedAdapter().getViewTypeCount() + 1;
    }
    
    @Override
    public boolean isEmpty()
    {
        return getWrappedAdapter().isEmpty() && m_headers.size() == 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        Object item;
        int headerIdx = findHeaderInsertionPointByTranslatedPosition(position);
        if(headerIdx >= 0)
        {
            item = m_headers.get(headerIdx);
        }
        else
        {
            item = getWrappedAdapter().getItem(translatedToOriginalPosition(position));
        }
        
        return  item;
    }

    @Override
    public long getItemId(int position)
    {
        // A header uses its own list position as its id.
        return isHeader(position) ? position : getWrappedAdapter().getItemId(translatedToOriginalPosition(position));
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        int realPosition = translatedToOriginalPosition(position);
        if(realPosition == -1)
        {
            // Font and text size are applied only on inflation. A recycled header view already
            // carries them.
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(m_headerResID, parent, false);
                UIUtils.modifyFont(convertView);
                UIUtils.modifyTextSizeBySettingsFactor(convertView);
            }
            
            TextView textView = (TextView)convertView.findViewById(R.id.text);
            textView.setText(((IHeader)getItem(position)).getHeaderText());
            view = convertView;
        }
        else
        {
            view = getWrappedAdapter().getView(realPosition, convertView, parent);
        }  
        
        return view;
        
    }
    
    @Override
    public int getItemViewType(int position)
    {
        int realPosition = translatedToOriginalPosition(position);
        // Headers take the last type index. It sits above every wrapped type, so recycled views
        // never mix.
        return  (realPosition == -1) ? getViewTypeCount() - 1 : getWrappedAdapter().getItemViewType(realPosition);
    }

    
    /**
     * Determines whether the specified position is a header for a section or an object that wraps around a cursor row.
     * 
     * @param position The position to check.
     * @return True if the position is a header position; false otherwise.
     */
    public boolean isHeader(int position)
    {
        int headerIdx = findHeaderInsertionPointByTranslatedPosition(position);
        return headerIdx >= 0;
    }
    
    private int findHeaderInsertionPointByOriginalPosition(int originalPosition)
    {
        // The comparator reads only originalPosition, so the other fields of this probe are
        // ignored.
        Header dummyEntry = new Header();
        dummyEntry.originalPosition = originalPosition;
        return Collections.binarySearch(m_headers, dummyEntry, m_originalPositionComparator);
    }

    private int findHeaderInsertionPointByTranslatedPosition(int translatedPosition)
    {
        // The comparator reads only translatedPosition, so the other fields of this probe are
        // ignored.
        Header dummyEntry = new Header();
        dummyEntry.translatedPosition = translatedPosition;
        return Collections.binarySearch(m_headers, dummyEntry, m_translatedPositionComparator);
    }
    
    /**
     * Interface for a header object.
     */
    public interface IHeader
    {
        /**
         * Gets the header text.
         * @return The header text.
         */
        public CharSequence getHeaderText();
    }
    
    private static class Header implements IHeader
    {
        public int originalPosition;
        public int translatedPosition;
        public CharSequence headerText;
        
        @Override
        public CharSequence getHeaderText()
        {
            return headerText;
        }
    }
}
