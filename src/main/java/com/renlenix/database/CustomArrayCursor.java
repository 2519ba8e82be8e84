/*
 * Presents one row sequence made of a main data cursor followed by a MatrixCursor of extra rows,
 * and maps each combined position onto whichever cursor holds it. Rows added through addItem go
 * into the extra cursor. swap installs a new main cursor, but first drops any extra row the new
 * cursor already contains, matched by the ordered long column or the unique string column. m_count
 * caches the combined size and is refreshed by getCount, swap, addItem and close; the move methods
 * depend on it, so getCount or swap should run before navigating, and the getters read
 * m_currentCursor, which only a successful move sets.
 */
package com.renlenix.database;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

public class CustomArrayCursor{

	/**
	 * Column indexes that decide whether an extra row already exists in a new main cursor: a match
	 * on either the long column or the string column counts as present.
	 */
	private int m_uniqueColumnIndexOfStringType;
	private int m_orderedColumnIndexOfLongType;
	private String[] m_columnNames;
	/**
	 * Cursor.FIELD_TYPE_* code for each column, parallel to m_columnNames; insertRow uses it to
	 * pick the getter that copies each value.
	 */
	private int[] m_columnTypes;
	
	private Cursor m_mainDataCursor;
	private MatrixCursor m_extraDataCursor;
	private Cursor m_currentCursor;
	/**
	 * Combined position: main rows come first, then extra rows continue after the last main row.
	 */
	private int m_cursorPosition = 0;
	/**
	 * Cached combined row count; getCursorAtPosition and every move method compare against it
	 * rather than asking the cursors.
	 */
	private int m_count = 0;
	
	public CustomArrayCursor(String [] columnNames, int [] columnTypes,
			int orderedColumnIndexOfLongType, int uniqueColumnIndexOfStringType){
		m_columnNames = columnNames;
		m_columnTypes = columnTypes;
		m_extraDataCursor = null;
		m_mainDataCursor = null;
		m_currentCursor = null; 
		m_orderedColumnIndexOfLongType = orderedColumnIndexOfLongType;
		m_uniqueColumnIndexOfStringType = uniqueColumnIndexOfStringType;
	}
	

	/**
	 * Recomputes the count from the open cursors, with a null or closed cursor contributing 0; for
	 * example, main 10 plus extra 2 gives 12.
	 */
	public int getCount() {
		m_count = 0;
		if (m_mainDataCursor != null && m_mainDataCursor.isClosed() == false)
			m_count = m_mainDataCursor.getCount();

		if (m_extraDataCursor != null && m_extraDataCursor.isClosed() == false)
			m_count += m_extraDataCursor.getCount();
		
		splog("[getCount] m_count: " + m_count);
		return m_count;
	}

	public int getPosition() {
		return m_cursorPosition;
	}
	public int getColumnIndex(String columnName) {
		return m_currentCursor.getColumnIndex(columnName);
	}

	/**
	 * Returns null when pos is at or past m_count or no open cursor holds it. Example with main 5
	 * and extra 3: pos 6 is under 8, main's 5 is not greater than 6, so pos becomes 1, and extra's
	 * 3 is greater than 1, so the extra cursor is moved to 1 and returned.
	 */
	private Cursor getCursorAtPosition(int pos){
		Cursor result = null;
		
		if (pos < m_count){
			if (m_mainDataCursor != null && m_mainDataCursor.isClosed() == false){
				splog("[getCursorAtPosition] mainCursor count: " + m_mainDataCursor.getCount() + ", pos: " + pos);
				if (m_mainDataCursor.getCount() > pos){
					m_mainDataCursor.moveToPosition(pos);
					return m_mainDataCursor;
				}
				else{
					// Turns the combined position into an index within the extra cursor.
					pos -= m_mainDataCursor.getCount();
				}
			}
			
			if (m_extraDataCursor != null && m_extraDataCursor.isClosed() == false){
				splog("[getCursorAtPosition] extraCursor count: " + m_extraDataCursor.getCount() + ", pos: " + pos);
				if (m_extraDataCursor.getCount() > pos){
					m_extraDataCursor.moveToPosition(pos);
					return m_extraDataCursor;
				}
			}
			
			splog("[getCursorAtPosition] no cursor");
		}
		
		return result;
	}


	/**
	 * Closes only the extra cursor and leaves the main cursor open, so isClosed can still return
	 * false afterwards.
	 */
	public void close() {
		splog("[close] m_count: " + m_count);
		
		if (m_extraDataCursor != null && m_extraDataCursor.isClosed() == false)
			m_extraDataCursor.close();
		
		m_count = 0;
		m_currentCursor = null;
		m_cursorPosition = 0;
	}

	public double getDouble(int columnIndex) {
		return m_currentCursor.getDouble(columnIndex);
	}

	public float getFloat(int columnIndex) {
		return m_currentCursor.getFloat(columnIndex);
	}

	public int getInt(int columnIndex) {
		return m_currentCursor.getInt(columnIndex);
	}

	public long getLong(int columnIndex) {
		return m_currentCursor.getLong(columnIndex);
	}

	public String getString(int columnIndex) {
		return m_currentCursor.getString(columnIndex);
	}

	public boolean isNull(int columnIndex) {
		return m_currentCursor.isNull(columnIndex);
	}

	
	/**
	 * True only when neither cursor is open; a null cursor counts as closed.
	 */
	public boolean isClosed(){
		return ((m_mainDataCursor == null || m_mainDataCursor.isClosed()) 
				&& 
		(m_extraDataCursor == null || m_extraDataCursor.isClosed()));
	}



	public boolean moveToFirst() {
		boolean result = false;
		if (m_count > 0){
			m_currentCursor = getCursorAtPosition(0);
			if (m_currentCursor != null){
				m_cursorPosition = 0;
				result = true;
			}
		}
		return result;
	}

	public boolean moveToLast() {
		boolean result = false;
		if (m_count > 0){
			m_currentCursor = getCursorAtPosition(m_count-1);
			if (m_currentCursor != null){
				m_cursorPosition = m_count-1;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Compares against the cached m_count, not against where any cursor currently is.
	 */
	public boolean isLastPosition(int pos) {
		return (pos == m_count-1);
	}


	public boolean moveToPosition(int pos) {
		boolean result = false;
		splog("[moveToPosition] position: " + pos + ", count: " + m_count);
		if (pos < m_count){
			m_currentCursor = getCursorAtPosition(pos);
			if (m_currentCursor != null){
				
				splog("[moveToPosition] ok");
				m_cursorPosition = pos;
				result = true;
			}
			
			else
			{
				splog("[moveToPosition] no cursor at position");
			}
			
		}
			
		return result;
	}


	/**
	 * Tries to step within the current cursor first, and only when that runs off its end resolves
	 * the next combined position, which crosses from main rows to extra rows. Needs a non-null
	 * m_currentCursor, which a prior successful move provides.
	 */
	public boolean moveToNext() {
		boolean result = true;
		if (m_currentCursor.moveToNext()){
			m_cursorPosition += 1;
		}
		else
			if ((m_cursorPosition + 1) >= m_count)
				result = false;
			else			
			{
				m_cursorPosition += 1;
				// Example: with 3 main rows at position 2, main.moveToNext fails, and position 3
				// resolves to extra row 0.
				m_currentCursor = getCursorAtPosition(m_cursorPosition);
			}
		
		
		return result;
	}


	/**
	 * Mirrors moveToNext, so stepping back from extra row 0 re-resolves to the last main row.
	 */
	public boolean moveToPrevious() {
		boolean result = true;
		if (m_currentCursor.moveToPrevious())
			m_cursorPosition -= 1;
		else
			if((m_cursorPosition-1) < 0)
				result = false;
			else
			{
				m_cursorPosition -= 1;
				m_currentCursor = getCursorAtPosition(m_cursorPosition);
			}
		return result;
	}


	public void swap(Cursor mainDataCursor) {
		
		
		if (mainDataCursor == null){
			m_mainDataCursor = null;
			if (m_extraDataCursor != null && m_extraDataCursor.isClosed() == false)				
				m_count = m_extraDataCursor.getCount();
			else
				m_count = 0;
		}
		else
		{
			splog("[swap] cursor count: " + mainDataCursor.getCount() + ", m_count: " + m_count);
			LogMissingRow("-------- begin -------- ");
			
			//adjust extraData cursor!!
			handleExtraDataCursorWithNewCursor(mainDataCursor);
			
			// The extra rows are filtered before the main cursor is replaced, so the new count is
			// new main rows plus surviving extra rows; m_currentCursor is cleared, so a move must
			// follow before reading values.
			m_mainDataCursor = mainDataCursor;
			m_currentCursor = null;
			
			if (m_mainDataCursor != null)
				m_count = m_mainDataCursor.getCount();
			else
				m_count = 0;
			
			if (m_extraDataCursor == null)
				LogMissingRow("-------- end -------- m_extraDataCursor null, count: " + m_count);
			else
			{
				m_count += m_extraDataCursor.getCount();
				LogMissingRow("-------- end -------- m_extraDataCursor not null, count: " + m_count);
			}
		}
	
		
	}
		// keeps only the extra rows that are not yet present in the new cursor
		private void handleExtraDataCursorWithNewCursor(Cursor newCursor) {
		// A missing or closed extra cursor is simply discarded.
		if (m_extraDataCursor == null || m_extraDataCursor.isClosed())
		{
			m_extraDataCursor = null;
			return;
		}
		
		// An empty extra cursor has nothing to keep, so it is closed and dropped.
		if (m_extraDataCursor.moveToFirst() == false){
			m_extraDataCursor.close();
			m_extraDataCursor = null;
			return;
		}
		
		MatrixCursor tempExtraCursor = null;
		LogMissingRow("[handleExtraDataCursorWithNewCursor] checking extraData, count: " + m_extraDataCursor.getCount());
		// For each extra row, scans the new cursor from last to first; the row is copied into
		// tempExtraCursor only if no new row matches it.
		while (true){
			boolean bFound = false;
			// An empty new cursor can match nothing, so every extra row from the current one on is
			// copied and the loop ends.
			if (newCursor.moveToLast() == false){
				LogMissingRow("[handleExtraDataCursorWithNewCursor] Failed to move cursor to Last!");
				tempExtraCursor = new MatrixCursor(m_columnNames);
				do{
					insertRow(m_extraDataCursor, tempExtraCursor);
				}
				while(m_extraDataCursor.moveToNext() == true);	

					
				break;
			}

			long orderedDataOnOldCursor = m_extraDataCursor.getLong(m_orderedColumnIndexOfLongType); 
			String uniqueDataOnOldCursor = m_extraDataCursor.getString(m_uniqueColumnIndexOfStringType);
			int status = m_extraDataCursor.getInt(5);
			LogMissingRow("CHECKING text: " + m_extraDataCursor.getString(3) +  ", extraData date: " + orderedDataOnOldCursor + ", extraData uniqueId: " + uniqueDataOnOldCursor + ", extraData status: " + status);
			
			do{
				long orderedDataOnNewCursor = newCursor.getLong(m_orderedColumnIndexOfLongType);
				String uniqueDataOnNewCursor = newCursor.getString(m_uniqueColumnIndexOfStringType);
				
				// An equal long key matches on its own; the string key is checked only when the
				// longs differ, and a null string on the new row never matches.
				if (orderedDataOnNewCursor == orderedDataOnOldCursor){
					LogMissingRow("[handleExtraDataCursorWithNewCursor] found! uniqueData: " + uniqueDataOnNewCursor);
					bFound = true;
					break;
				}
				else
					if (uniqueDataOnNewCursor != null && uniqueDataOnNewCursor.equals(uniqueDataOnOldCursor)){
						LogMissingRow("[handleExtraDataCursorWithNewCursor] found! uniqueData 2: " + uniqueDataOnNewCursor);
						bFound = true;
						break;
					}
				}while(newCursor.moveToPrevious() == true);
			
			if (bFound == false){
				if(tempExtraCursor == null)
					tempExtraCursor = new MatrixCursor(m_columnNames);
				
				insertRow(m_extraDataCursor, tempExtraCursor);
			}
			if (m_extraDataCursor.moveToNext() == false)
				break;
		}
		
		
		// The old extra cursor is always closed and replaced by the copy of unmatched rows, or by
		// null if all rows matched; for example, 3 extra rows with 2 found in the new cursor
		// leaves 1.
		m_extraDataCursor.close();
		m_extraDataCursor = null;
		if (tempExtraCursor !=null)
			m_extraDataCursor = tempExtraCursor;
		
	}
		
		private void LogMissingRow(String text){
			Log.d("MissingRow", text);
		}
		
		/**
		 * Copies the source's current row by column type; integer and float values become Long or
		 * Float, with SQL nulls kept as null, and a column whose type is none of the four stays
		 * null.
		 */
		private void insertRow(MatrixCursor source, MatrixCursor destination){
			Object[] row = new Object[m_columnNames.length];
			int size = row.length;
			
			
			for (int i=0; i<size; i++){
				switch (m_columnTypes[i])
				{
				case Cursor.FIELD_TYPE_INTEGER:
					row[i] = (source.isNull(i) ? null : source.getLong(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					row[i] = (source.isNull(i) ? null : source.getFloat(i));
					break;
				case Cursor.FIELD_TYPE_STRING:
					row[i] = source.getString(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					row[i] = source.getBlob(i);
					break;
				}
			}
			
			LogMissingRow("[LogMissingRow] text: " + row[3] + ", date: " + row[4] + ", uniqueId: " + row[16]);
			destination.addRow(row);
		}
	
	/**
	 * Rejects a row whose length differs from the column count; otherwise it appends the row to
	 * the extra cursor, creating that cursor on first use, so the new row sits at combined
	 * position old m_count.
	 */
	public boolean addItem(Object [] newItem){
		
		splog("[addItem] current count: " + m_count);
		boolean result = true;
		if (newItem.length != m_columnNames.length){
			splog("[addItem] invalid item! columnValues.length: " + newItem.length + ", m_columnNames.length: " + m_columnNames.length);
			result = false;
		}
		else{
			
			if (m_extraDataCursor == null){
				m_extraDataCursor = new MatrixCursor(m_columnNames);
			}
			
			m_extraDataCursor.addRow(newItem);
			m_count++;
			
			int cursorCount = m_extraDataCursor.getCount();
			if (m_mainDataCursor != null)
				cursorCount += m_mainDataCursor.getCount();
			splog("[addItem] current m_count: " + m_count + ", cursorCount: " + cursorCount);
		}
		return result;
	}
	
	
	
		
	private void splog(String dbg) {
		Log.d("CustomArrayCursor", dbg);
	}

}
