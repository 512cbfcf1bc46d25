/*
 * Shows the most recent error as a two-by-two Swing table, labels in column 0 and the error's
 * formatted time with elapsed age and its message in column 1.
 */
package org.ap.models;

import javax.swing.table.AbstractTableModel;

import org.ap.services.MiscellaneousServices;
import org.ap.services.StringUtilities;

public class TableModelLastError extends AbstractTableModel
{
	private static final long serialVersionUID = 4021975392115213094L;
	final int columns = 2;
	final int rows = 2;
	
	/**
	 * Must be non-null, since getValueAt reads it without a check.
	 */
	LastWarningOrError lastError;

	// ---------------------------------------------------------------------------------------------
	public TableModelLastError(LastWarningOrError lastError)
	{
		this.lastError = lastError;
	}

	
	// -------------------------------------------------------------------------------------------
	@Override
	public int getColumnCount() 
	{
		return columns;
	}

	
	// -------------------------------------------------------------------------------------------
	@Override
	public int getRowCount() 
	{
		return rows;
	}

	
	// -------------------------------------------------------------------------------------------
	@Override
	public Object getValueAt(int row, int column) 
	{
		if (column == 0)
		{
			switch (row)
			{
				case 0:
				{
					return "When";
				}
				case 1:
				{
					return "Message";
				}
				default:
				{
					return null;
				}
			}
		}
		else if (column == 1)
		{
			// A null message counts as no error recorded: both value cells are blank and the date
			// is not read.
			if (lastError.getMessage() == null)
			{
				return "";
			}
			else 
			{
				switch (row)
				{
					case 0:
					{
						// Age is now minus the recorded time, recomputed on every getValueAt call;
						// e.g. an error stored 90000 ms ago passes 90000 to getElapsedTime.
						return MiscellaneousServices.formatPretty(lastError.getDate()) + 
								" (" + StringUtilities.getElapsedTime(System.currentTimeMillis() - lastError.getDate().getTime()) + " ago)";
					}
					case 1:
					{
						return lastError.getMessage();
					}
					default:
					{
						return null;
					}
				}
			}
		}
		return null;
	}
	
	
}
