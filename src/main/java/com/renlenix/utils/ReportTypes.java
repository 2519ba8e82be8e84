/*
 * Loads report type labels and their numeric codes from app resources once, when the class is
 * first used, and serves them as shared static arrays. The spinner variants prepend one prompt
 * slot, so a single spinner position indexes both spinner arrays directly.
 */
package com.renlenix.utils;

import android.content.res.Resources;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

/**
 * Available report types while providing feedback. This class serves as an encapsulation
 * for the report types data, which is read from the app resources.
 */
public class ReportTypes
{
    private static String[] m_types;
    private static String[] m_typesForSpinner;
    private static int[] m_typeCodes;
    private static int[] m_typeCodesForSpinner;

    /**
     * Runs on first class access, so the application context must already be available. The labels
     * and codes arrays must have equal length so their indexes pair up.
     */
    static
    {
        Resources res = RenlenixApplication.getAppContext().getResources();
        m_types = res.getStringArray(R.array.report_types);

        // The prompt text takes slot 0 and the labels shift up by one: labels {A, B} become
        // {prompt, A, B}.
        m_typesForSpinner = new String[m_types.length+1];
        m_typesForSpinner[0] = RenlenixApplication.getAppContext().getResources().getString(R.string.select_type);
        System.arraycopy(m_types, 0, m_typesForSpinner, 1, m_types.length);

        m_typeCodes = res.getIntArray(R.array.report_type_codes);

        // Slot 0 keeps the int default 0 to match the prompt, so codes {3, 7} become {0, 3, 7}.
        m_typeCodesForSpinner = new int[m_typeCodes.length+1];
        System.arraycopy(m_typeCodes, 0, m_typeCodesForSpinner, 1, m_typeCodes.length);
    }

    /**
     * It gets the all report types.
     * @return It returns simple string which represents different types addressed to user.
     * */
    public static String[] getReportTypes()
    {
        // Returns the shared array itself, so a caller writing into it changes what every later
        // caller sees.
        return m_types;
    }

    /**
     * It gets the all report type codes where each code represents a numeric identifier for
     * every report.
     * @return It returns numeric integers representing the different codes
     * */
    public static int[] getReportTypeCodes()
    {
        return m_typeCodes;
    }

    /**
     * It gets the all report types but formatted to be setted in a spinner ui component. Means
     * includes a first element as native helper for spinner items.
     * @return String collection.
     * */
    public static String[] getReportTypesForSpinner()
    {
        return m_typesForSpinner;
    }

    /**
     * It gets the report type codes matching the items of {@link #getReportTypesForSpinner()}.
     * The first element is 0 and belongs to the helper item.
     * @return It returns numeric integers representing the different codes.
     * */
    public static int[] getReportTypeCodesForSpinner()
    {
        return m_typeCodesForSpinner;
    }
}
