/*
 * Decides whether a shout's rating is high enough for the number of users around, using thresholds
 * read from a raw plist resource. The lazily created singleton parses the file once in its
 * constructor into FilterItem pairs sorted by users around, and records the smallest and largest
 * counts as bounds. Lookups use a step function: a count takes the threshold of the last item
 * whose count does not exceed it, and counts outside the bounds clamp to the nearest end.
 */
package com.renlenix.utils;

import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.SAXException;

public class ShoutRatingFilter
{
    private static ShoutRatingFilter s_instance = null;

    /**
     * Sentinel for a bound not yet seen; it also marks null items when sorting.
     */
    private static final int USERBOUND_UNKNOWN = -1;

    /**
     * Here we save the current configuration for the rating filter which is get from the
     * shout_rating_filter raw resource.
     */
    private List<FilterItem> m_filter;

    /**
     * These integers store the lowest and highest amount of users around found in the
     * filter configuration, so these values represents the low and high boundaries.
     */
    private int m_usersAroundLBound;
    private int m_usersAroundHBound;

    /**
     * One threshold row: the minimum rate required from a given users-around count upward.
     */
    private class FilterItem implements Cloneable
    {
        double minimumRate;
        int    usersAround;

        /**
         * The class implements Cloneable, so super.clone copies both primitive fields and each
         * stored item is independent of the reused parser item.
         */
        @Override
        protected Object clone()
        {
            Object copy = null;
            try
            {
                copy = super.clone();
            }
            catch (CloneNotSupportedException ignored) { }
            return copy;
        }
    };

    /**
     * The parser used to read the shout rating filter plist and map it to a list of
     * {@link FilterItem} objects sorted by users around.
     * We need a custom parser because the plist file includes only a not identified list of
     * dictionaries which are in turn made up of a key and a value.
     *
     */
    private class XmlParser implements Comparator<FilterItem>
    {
        /**
         * The outer and item tags are both "dict", so items are dict elements nested inside the
         * top-level dict under plist.
         */
        private static final String TAG_ROOT          = "plist";
        private static final String TAG_EXTERNAL_DICT = "dict";
        private static final String TAG_ITEM          = "dict";
        private static final String TAG_KEY           = "key";
        private static final String TAG_REAL          = "real";
        /**
         * Key texts are matched against these spellings, ignoring case, so the resource must use
         * them as written.
         */
        private static final String KEY_MINIMUM_RATE  = "minimunRate";
        private static final String KEY_USERS_AROUND  = "usersAround";

        /**
         * Set by the most recent key and kept until the next key, so each real value is assigned
         * by the key before it.
         */
        private boolean m_bReadingMinimumRate = false;
        private boolean m_bReadingUsersAround = false;

        /**
         * This method parses the plist file and returns a list of filter item elements.
         * @return List of {@link FilterItem} elements
         */
        public List<FilterItem> parse()
        {
            final List<FilterItem> result = new ArrayList<FilterItem>();
            // One item is reused for the whole file and cloned at each item end. A field missing
            // from an item therefore keeps the previous item's value, or 0 for the first item.
            final FilterItem currentItem = new FilterItem();

            RootElement root = new RootElement(TAG_ROOT);
            Element item = root.getChild(TAG_EXTERNAL_DICT).getChild(TAG_ITEM);
            item.setEndElementListener(
                    new EndElementListener()
                    {
                        @Override
                        public void end()
                        {
                            result.add((FilterItem)currentItem.clone());
                        }
                    }
            );

            item.getChild(TAG_KEY).setEndTextElementListener(
                    new EndTextElementListener()
                    {
                        @Override
                        public void end(String body)
                        {
                            // A key matching neither name clears both flags, so the following real
                            // is ignored.
                            m_bReadingMinimumRate = body.equalsIgnoreCase(KEY_MINIMUM_RATE);
                            m_bReadingUsersAround = body.equalsIgnoreCase(KEY_USERS_AROUND);
                        }
                    }
            );

            item.getChild(TAG_REAL).setEndTextElementListener(
                    new EndTextElementListener()
                    {
                        @Override
                        public void end(String body)
                        {
                            if (m_bReadingMinimumRate)
                            {
                                currentItem.minimumRate = Double.parseDouble(body);
                            }
                            else if (m_bReadingUsersAround)
                            {
                                // The usersAround value must be integer text, since
                                // Integer.parseInt rejects forms such as "5.0" with
                                // NumberFormatException.
                                int usersAround = Integer.parseInt(body);
                                currentItem.usersAround = usersAround;

                                // Both bounds start at the sentinel, so the first count seen
                                // becomes both bounds and later counts only widen them.
                                if ((USERBOUND_UNKNOWN == m_usersAroundLBound) ||
                                    (usersAround < m_usersAroundLBound))
                                {
                                    m_usersAroundLBound = usersAround;
                                }

                                if ((USERBOUND_UNKNOWN == m_usersAroundHBound) ||
                                    (usersAround > m_usersAroundHBound))
                                {
                                    m_usersAroundHBound = usersAround;
                                }
                            }
                        }
                    }
            );

            InputStream is = null;

            try
            {
                Resources res = RenlenixApplication.getAppContext().getResources();
                is = res.openRawResource(R.raw.shout_rating_filter);

                // Read and parse errors are swallowed, so the list holds only the items completed
                // before a failure and may be empty.
                Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
            }
            catch (IOException e)
            {
            }
            catch (SAXException e)
            {
            }
            finally
            {
                try
                {
                    if (null != is)
                        is.close();
                }
                catch (IOException ignored) { }
            }

            // Ascending order by users around lets findItem stop at the first larger count;
            // Collections.sort is stable, so equal counts keep file order.
            Collections.sort(result, this);

            return result;
        }

        @Override
        public int compare(FilterItem lhs, FilterItem rhs)
        {
            // A null item counts as the sentinel -1 and so sorts first.
            int lhsUsersAround = null != lhs ? lhs.usersAround : USERBOUND_UNKNOWN;
            int rhsUsersAround = null != rhs ? rhs.usersAround : USERBOUND_UNKNOWN;

            return lhsUsersAround < rhsUsersAround ?
                        -1 : (lhsUsersAround == rhsUsersAround ? 0 : 1);
        }
    }

    /**
     * Private initializer which does a call to the parser to set the custom filter object.
     */
    private ShoutRatingFilter()
    {
        // Bounds must hold the sentinel before parsing because the parser's listeners compare
        // against it; left at the int default 0, the lower bound could never rise above 0.
        m_usersAroundLBound = USERBOUND_UNKNOWN;
        m_usersAroundHBound = USERBOUND_UNKNOWN;
        XmlParser parser = new XmlParser();
        m_filter = parser.parse();
    }

    /**
     * Synchronized so concurrent first calls build and parse only one instance.
     */
    public static synchronized ShoutRatingFilter getInstance()
    {
        if (null == s_instance)
            s_instance = new ShoutRatingFilter();

        return s_instance;
    }

    /**
     * Determines if a shout is allowed or not by comparing the 'rate' param with the minimum
     * rate required for the 'usersAround' value given for argument.
     *
     * @param rate
     *            The rating of the shout.
     * @param usersAround
     *            The number of users around, used to look up the minimum rate required in
     *            the filter loaded previously at the constructor.
     * @return
     *            It's true in case the shout rating matches or exceeds the minimum rate
     *            required for the current number of users, false otherwise or if the
     *            filter boundaries are unknown.
     */
    public boolean isShoutAllowed(double rate, int usersAround)
    {
        // Rate must lie in 0..10 and usersAround must not be negative; zero is accepted.
        if ((rate < 0) || (rate > 10))
            throw new IllegalArgumentException("rate value out of bounds");
        if (usersAround < 0)
            throw new IllegalArgumentException("usersAround value must be greater than 0");

        boolean result = false;
        // If no usersAround value was read, both bounds stay at the sentinel and every shout is
        // refused.
        if ((USERBOUND_UNKNOWN != m_usersAroundLBound) &&
            (USERBOUND_UNKNOWN != m_usersAroundHBound))
        {
            double minimumRate = 0.0;
            // Example with items (0, 2.0), (10, 5.0), (50, 7.5): rate 6.0 with 25 users uses 5.0
            // and is allowed; with 80 users the count clamps to 50, uses 7.5 and is refused.
            if ( (usersAround >= m_usersAroundLBound) &&
                 (usersAround <= m_usersAroundHBound) )
            {
                minimumRate = findItem(usersAround).minimumRate;
            }
            else if (usersAround < m_usersAroundLBound)
            {
                minimumRate = findItem(m_usersAroundLBound).minimumRate;
            }
            else
            {
                minimumRate = findItem(m_usersAroundHBound).minimumRate;
            }

            result = rate >= minimumRate;
        }

        return result;
    }

    /**
     * This method returns the minimum rate required for a specified number of user around.
     * @param usersAround
     *      The user around.
     * @return
     *      The minimum required rate.
     */
    public double getMinimumRateRequired(int usersAround)
    {
        if (usersAround < 0)
            throw new IllegalArgumentException("User around count can't be negative.");

        // Only the upper bound is checked; a count below the lowest item falls to the first item
        // inside findItem. With the items above, 5 users gives 2.0 and 100 users gives 7.5.
        return (m_usersAroundHBound == USERBOUND_UNKNOWN) ?
                0.0 : (usersAround <= m_usersAroundHBound ?
                findItem(usersAround).minimumRate : findItem(m_usersAroundHBound).minimumRate);
    }

    private FilterItem findItem(int usersAround)
    {
        // Starting from the first item means a count below every item still gets one, but the list
        // must not be empty or get(0) throws. With the items above, 25 stops at 50 and returns the
        // item for 10; among equal counts, the last one in sort order wins.
        FilterItem found = m_filter.get(0);
        for (FilterItem item : m_filter)
        {
            if (item.usersAround > usersAround)
                break;
            found = item;
        }
        return found;
    }
}
