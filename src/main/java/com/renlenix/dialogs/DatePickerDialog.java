package com.renlenix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.renlenix.adapters.TextSizeAdapter;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.CalendarView;
import com.renlenix.views.Spinner;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A dialog that allows a user to set a date, using a {@link CalendarView}
 */
public class DatePickerDialog extends AlertDialog
{
	/**
	 * Default minimum date used by the constructors when no minimum date is given, if the caller
	 * wishes to allow earlier dates then it has to call the setDateInterval() method
	 * with the minimum date as parameter.
	 */
	private static final Date DEFAULT_MIN_DATE = new GregorianCalendar(1970, 1, 1).getTime();
	
	/**
	 * Calendar view instance
	 */
	private CalendarView m_calendarView;
	
	/**
	 * Month spinner
	 */
	private Spinner m_monthSpinner;  
	
	/**
	 * Year spinner
	 */
	private Spinner m_yearSpinner;
	
	/**
	 * Indicates whether the month spinner default selection (which will be raised at the moment the dialog is shown) is still 
	 * pending or not, if it's true then it gets cleared upon the first OnItemSelected event; otherwise the
	 * selection was made by the user and needs to be reflected in the calendar view 
	 */
	private boolean m_bMonthSpinnerDefaultSelection;
	
	/**
	 * Indicates whether the year spinner default selection (which will be raised at the moment the dialog is shown) is still 
	 * pending or not, if it's true then it gets cleared upon the first OnItemSelected event; otherwise the
	 * selection was made by the user and needs to be reflected in the calendar view 
	 */
	private boolean m_bYearSpinnerDefaultSelection;
	
	/**
	 * Date picked listener interface to set an external listener capable of getting the chosen date 
	 */
	public static interface IDateSelectedListener
	{
		/**
		 * Fired once the user has clicked the "OK" button
		 * @param pickedDate chosen date
		 */
		public void dateSelected(Date pickedDate);
	}
	
	/**
	 * Last picked date, as soon as the user clicks on any day this variable will be updated
	 * to keep track of the picked date (even if the user has not clicked on the "OK" button yet)	 
	 */
	private Date m_currentDate;
	
	/**
	 * Minimum selectable date, by default it's set to {@link #DEFAULT_MIN_DATE}
	 */
	private Date m_minDate;
	
	/**
	 * Maximum selectable date, by default it's set to the current date
	 */
	private Date m_maxDate;
	
	/**
	 * date selected listener instance (can be null)
	 */
	private IDateSelectedListener m_dateSelectedListener;
	
	/**
	 * Months spinner setup
	 */
	private void setUpMonthsSpinner()
	{
		// Month names for the default locale. A spinner position is used directly as the
		// Calendar.MONTH value, so position 0 is January.
		String[] months = new DateFormatSymbols().getMonths();
		if (months == null)
		{
			months = new String[0];
		}
		if ((months.length > 0) && (months[months.length - 1].length() == 0))
		{
			months = Arrays.copyOf(months, months.length - 1);
		}
		ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, months);
		monthsAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		m_monthSpinner.setAdapter(new TextSizeAdapter(monthsAdapter));
		GregorianCalendar shownCalendar = new GregorianCalendar();
		shownCalendar.setTime(new Date(m_calendarView.getDate()));
		m_monthSpinner.setSelection(shownCalendar.get(Calendar.MONTH));
		m_monthSpinner.setOnItemSelectedListener(new com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id)
			{
				// The first selection event comes from the spinner's own default selection, not
				// from the user. Swallowing it keeps the calendar on the date that onCreate set.
				if (m_bMonthSpinnerDefaultSelection)
				{
					m_bMonthSpinnerDefaultSelection = false;
					return;
				}
				// change the calendar's view to fit the selected month
				GregorianCalendar tmpCalendar = new GregorianCalendar();
				// Starts from the date the calendar currently shows, so only the month changes and
				// the day and year are kept.
				tmpCalendar.setTime(new Date(m_calendarView.getDate()));
				int dayOfMonth = tmpCalendar.get(Calendar.DAY_OF_MONTH);
				tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);
				tmpCalendar.set(Calendar.MONTH, position);
				tmpCalendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, tmpCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				try
				{
					// CalendarView.setDate raises an exception when the date falls outside its
					// minimum and maximum, which the catch below handles.
					m_calendarView.setDate(tmpCalendar.getTimeInMillis(), false , true);
				}
				catch (Exception e)
				{
					// if the date is out of range, fit it to the minimum or maximum date
					if (tmpCalendar.getTime().before(m_minDate))
					{
						m_calendarView.setDate(m_minDate.getTime(), false , true);
					}
					else
					{
						m_calendarView.setDate(m_maxDate.getTime(), false , true);						
					}
				}
			}
			
			@Override
			public void onNothingSelected(IcsAdapterView<?> parent)
			{
			}
		});
	}
	
	/**
	 * Years spinner setup
	 */
	private void setUpYearsSpinner()
	{
		// The year range runs from the year of m_minDate to the year of m_maxDate, both inclusive.
		// For example, minYear 10 and maxYear 12 give the entries 10, 11 and 12.
		GregorianCalendar dateAsGregorianCalendar = new GregorianCalendar();
		dateAsGregorianCalendar.setTime(m_minDate);	
		GregorianCalendar maxDateAsGregorianCalendar = new GregorianCalendar();
		maxDateAsGregorianCalendar.setTime(m_maxDate);
		int minYear = dateAsGregorianCalendar.get(Calendar.YEAR);
		int maxYear = maxDateAsGregorianCalendar.get(Calendar.YEAR);
		// setDateInterval guarantees minDate is not after maxDate, so this array always has at
		// least one entry.
		Integer[] years = new Integer[maxYear - minYear + 1];
		for (int i=0; i<years.length; i++)
		{
			years[i] = minYear + i;
		}
		ArrayAdapter<Integer> yearsAdapter = new ArrayAdapter<Integer>(getContext(), android.R.layout.simple_spinner_item, years);
		yearsAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		m_yearSpinner.setAdapter(new TextSizeAdapter(yearsAdapter));
		m_yearSpinner.setOnItemSelectedListener(new com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id)
			{
				// Same rule as the month spinner: the first event is the default selection and
				// does not move the calendar.
				if (m_bYearSpinnerDefaultSelection)
				{
					m_bYearSpinnerDefaultSelection = false;
					return;
				}				
				// change the calendar's view to fit the selected year
				GregorianCalendar tmpCalendar = new GregorianCalendar();
				tmpCalendar.setTime(new Date(m_calendarView.getDate()));
				// The year is read from the adapter item, not the position, because the list
				// starts at minYear rather than 0.
				tmpCalendar.set(Calendar.YEAR, (Integer) ((Adapter) parent.getAdapter()).getItem(position));
				try
				{
					m_calendarView.setDate(tmpCalendar.getTimeInMillis(), false , true);
				}
				catch (Exception e)
				{
					// if the date is out of range, fit it to the minimum or maximum date
					if (tmpCalendar.getTime().before(m_minDate))
					{
						m_calendarView.setDate(m_minDate.getTime(), false , true);
					}
					else
					{
						m_calendarView.setDate(m_maxDate.getTime(), false , true);						
					}
				}
			}
			
			@Override
			public void onNothingSelected(IcsAdapterView<?> parent)
			{
			}
		});
		// Select the year the calendar currently shows.
		GregorianCalendar shownCalendar = new GregorianCalendar();
		shownCalendar.setTime(new Date(m_calendarView.getDate()));
		m_yearSpinner.setSelection(shownCalendar.get(Calendar.YEAR) - minYear); // select the shown year by default
	}
	
	/**
	 * @param context context
	 * @param theme the theme to apply to this dialog
	 * @param minDate minimum selectable date (if specified then maxDate must be specified too, otherwise the resulting interval must be valid)
	 * @param maxDate maximum selectable date, this could be requested later through different setter methods
	 * @param currentDate date to return as the currently picked one when the user clicks on the "OK" button without selecting any date
	 */
	public DatePickerDialog(Context context, int theme, Date minDate, Date maxDate, Date currentDate)
	{
		super(context, theme);
		initialize(minDate, maxDate, currentDate);
	}

	/**
	 * @param context context
	 * @param minDate minimum selectable date (if specified then maxDate must be specified too, otherwise the resulting interval must be valid)
	 * @param maxDate maximum selectable date, this could be requested later through different setter methods
	 * @param currentDate date to return as the currently picked one when the user clicks on the "OK" button without selecting any date
	 */
	public DatePickerDialog(Context context, Date minDate, Date maxDate, Date currentDate)
	{
		super(context);
		initialize(minDate, maxDate, currentDate);
	}
	
	/**
	 * Uses the default range, from DEFAULT_MIN_DATE to now, with now as the current date.
	 */
	public DatePickerDialog(Context context)
	{
		super(context);
		initialize(null, null, null);
	}

	public DatePickerDialog(Context context, int theme)
	{
		super(context, theme);
		initialize(null, null, null);
	}
	
	/**
	 * @param minDate minimum selectable date, if null then this field will be set to DEFAULT_MIN_DATE
	 * @param maxDate maximum selectable date, if minDate is null then this field will be set to today's date, and if that is before 
	 *  the minimum date then to 1 year later than today, this could be requested later through different setter methods
	 * @param currentDate date to return as the currently picked one when the user clicks on the "OK" button without selecting any date
	 */
	private void initialize(Date minDate, Date maxDate, Date currentDate)
	{
		// m_currentDate must be set before setDateInterval, which reads it in order to clamp it.
		m_currentDate = (currentDate != null) ? currentDate : new Date();
		// Both flags start true so that each spinner ignores its first selection event.
		m_bMonthSpinnerDefaultSelection = m_bYearSpinnerDefaultSelection = true;		
		// When minDate is null, any maxDate passed in is ignored and replaced by now. A non-null
		// minDate with a null maxDate makes setDateInterval throw.
		if (minDate == null)
		{
			minDate = DEFAULT_MIN_DATE;
			maxDate = new Date();
			// Only reached when the device clock reads earlier than DEFAULT_MIN_DATE.
			if (maxDate.before(minDate))
			{
				GregorianCalendar tmpCalendar = new GregorianCalendar();
				tmpCalendar.setTime(maxDate);
				tmpCalendar.add(Calendar.YEAR, 1);
				maxDate = tmpCalendar.getTime();
			}
		}
		setDateInterval(minDate, maxDate);
	}

	/**
	 * Called once the dialog has been created for the first time
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		View dialogContentView = getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
		setView(dialogContentView);
		
		m_monthSpinner = (Spinner) dialogContentView.findViewById(R.id.monthSpinner);
		m_yearSpinner = (Spinner) dialogContentView.findViewById(R.id.yearSpinner);
		m_calendarView = (CalendarView) dialogContentView.findViewById(R.id.calendarView);
		// Note: the minimum and maximum dates of the underlying calendar view have to be set first, otherwise
		// setting the current date could fail raising an exception
		m_calendarView.setMinDate(m_minDate.getTime());
		m_calendarView.setMaxDate(m_maxDate.getTime());
		// Set after setMinDate and setMaxDate; see the note above.
		m_calendarView.setDate(m_currentDate.getTime(), false, true);
		// The calendar takes half the screen height; for example, an 800 px screen gives 400 px.
		m_calendarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(UIUtils.getScreenHeight() * 0.5)));
		m_calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
		{
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
			{
				// The listener's month is 0-based, matching GregorianCalendar. The resulting date
				// is midnight in the default time zone.
				m_currentDate = (new GregorianCalendar(year, month, dayOfMonth)).getTime();
			}
		});
		m_calendarView.setShownWeekCount(4);
		// Both spinners read m_minDate and m_maxDate, which initialize has already set.
		setUpYearsSpinner();
		setUpMonthsSpinner();
		
		// set default button
		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (m_dateSelectedListener != null)
				{
					// The listener gets a copy, so changing it cannot alter m_currentDate.
					m_dateSelectedListener.dateSelected(new Date(m_currentDate.getTime()));
				}
			}
		});
		
		// The content view and the positive button are set before the base onCreate runs.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Sets the minimum and maximum date interval that the user will be able to choose 
	 * @param minDate minimum selectable date
	 * @param maxDate maximum selectable date
	 */
	public void setDateInterval(Date minDate, Date maxDate)
	{
		// Both bounds are required; passing null throws NullPointerException.
		if ((minDate == null) || (maxDate == null))
		{
			throw new NullPointerException("null minimum or maximum date");
		}
		// Equal bounds are allowed and give a one-day range.
		if (minDate.after(maxDate))
		{
			throw new RuntimeException("Minimum date must be before maximum date");
		}
		m_minDate = minDate;
		m_maxDate = maxDate;
		// adjust current date if it's outside the current interval
		if ((m_currentDate.before(m_minDate)) || (m_currentDate.after(m_maxDate)))
		{
			m_currentDate = new Date(m_maxDate.getTime());
		}
		// if the dialog is already shown then refresh yearsSpinner and monthsSpinner
		if (isShowing())
		{
			m_bMonthSpinnerDefaultSelection = m_bYearSpinnerDefaultSelection = true;
			m_calendarView.setMinDate(m_minDate.getTime());
			m_calendarView.setMaxDate(m_maxDate.getTime());
			m_calendarView.setDate(m_currentDate.getTime(), false, true);
			
			// years spinner
			setUpYearsSpinner();
			
			// months spinner
			setUpMonthsSpinner();
		}
	}
	
	/**
	 * Sets the current date to be picked by the user when he will get the dialog, which must
	 * be inside the interval [m_minDate, m_maxDate], otherwise the nearest possible date will be chosen as the
	 * current one
	 * @param date current date
	 */
	public void setCurrentDate(Date date)
	{
		if (date == null)
		{
			throw new NullPointerException("null date");
		}
		// A date inside the range is kept as the caller's own instance. A clamped date is a new
		// copy of the bound it was clamped to.
		m_currentDate = date;
		if (m_currentDate.after(m_maxDate))
		{
			m_currentDate = new Date(m_maxDate.getTime());
		}
		else if (m_currentDate.before(m_minDate))
		{
			m_currentDate = new Date(m_minDate.getTime());
		}
		// if the dialog is already shown then refresh calendarView selected date
		if (isShowing())
		{
			// Only while showing; otherwise onCreate applies m_currentDate when the dialog is
			// first created.
			m_calendarView.setDate(m_currentDate.getTime());
		}
	}
	
	/**
	 * Sets the DateSelectedListener interface instance which will receive the date which gets picked once 
	 * the user clicks on the "OK" button
	 * @param listener IDateSelectedListener instance
	 */
	public void setDateSelectedListener(IDateSelectedListener listener)
	{
		m_dateSelectedListener = listener;
	}
}
