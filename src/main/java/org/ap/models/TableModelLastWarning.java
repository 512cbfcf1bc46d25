/*
 * Shows the most recent warning in a two-by-two Swing table, with When and Message labels in
 * column 0 and in column 1 the warning's formatted time plus how long ago it was, and its message.
 */
package org.ap.models;

import javax.swing.table.AbstractTableModel;

import org.ap.services.MiscellaneousServices;
import org.ap.services.StringUtilities;

public class TableModelLastWarning extends AbstractTableModel
{
	private static final long serialVersionUID = 4021975392115213094L;
	final int columns = 2;
	final int rows = 2;
	
	/**
	 * Dereferenced in getValueAt without a null check, so it must be supplied non-null.
	 */
	LastWarningOrError lastWarning;

	// ---------------------------------------------------------------------------------------------
	public TableModelLastWarning(LastWarningOrError lastWarning)
	{
		this.lastWarning = lastWarning;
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
			// No message means no warning yet; both value cells then show an empty string without
			// touching the date.
			if (lastWarning.getMessage() == null)
			{
				return "";
			}
			else 
			{
				switch (row)
				{
					case 0:
					{
						// The age is computed afresh on each call from the current clock, e.g. a
						// warning 5000 ms old passes 5000 to getElapsedTime.
						return MiscellaneousServices.formatPretty(lastWarning.getDate()) + 
								" (" + StringUtilities.getElapsedTime(System.currentTimeMillis() - lastWarning.getDate().getTime()) + " ago)";
					}
					case 1:
					{
						return lastWarning.getMessage();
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
