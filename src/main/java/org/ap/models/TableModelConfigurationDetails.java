/*
 * Feeds a two-column, eight-row Swing table with labels for the loaded configuration in column 0
 * and the matching ApplicationPreferences values in column 1. The rows are fixed: ID and name, the
 * modified and downloaded times formatted through MiscellaneousServices.formatPretty, then the
 * base, configuration, feed and log file paths.
 */
package org.ap.models;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import org.ap.services.MiscellaneousServices;

public class TableModelConfigurationDetails extends AbstractTableModel {

	private static final long serialVersionUID = 8494221847069479069L;
	final int columns = 2;
	final int rows = 8;
	/**
	 * May be null, in which case every value cell shows the same prompt text.
	 */
	ApplicationPreferences applicationPreferences;
	
	// ---------------------------------------------------------------------------------------------
	public TableModelConfigurationDetails(ApplicationPreferences applicationPreferences)
	{
		this.applicationPreferences = applicationPreferences;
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
		// Column 0 holds the labels; a row outside 0 to 7 or a column other than 0 or 1 yields
		// null.
		if (column == 0)
		{
			switch (row)
			{
				case 0:
				{
					return "Config ID";
				}
				case 1:
				{
					return "Config Name";
				}
				case 2:
				{
					return "Config Modified";
				}
				case 3:
				{
					return "Config Downloaded";
				}
				case 4:
				{
					return "Base File Path";
				}
				case 5:
				{
					return "Config File Path";
				}
				case 6:
				{
					return "Feed File Path";
				}
				case 7:
				{
					return "Log File Path";
				}
				default:
				{
					return null;
				}
			}
		}
		else if (column == 1)
		{
			// The null check comes before the row switch, so with no preferences all eight value
			// cells repeat the prompt.
			if (applicationPreferences == null)
			{
				return "Supply a config file or retrieve one from the server.";
			}
			else
			{
				Long timeInMillis;
				Date date;
				switch (row)
				{
					case 0:
					{
						return applicationPreferences.getConfigurationId();
					}
					case 1:
					{
						return applicationPreferences.getConfigurationName();
					}
					case 2:
					{
						timeInMillis = applicationPreferences.getConfigurationLastModified();
						// Null or zero milliseconds count as never set and give an empty cell
						// rather than a date at the epoch.
						if ((timeInMillis == null) || (timeInMillis == 0))
						{
							return "";
						}
						else
						{
							// Builds the Date from stored epoch milliseconds; e.g. 86400000
							// becomes one day after the epoch.
							date = new Date();
							date.setTime(timeInMillis);
							return (date != null) ? MiscellaneousServices.formatPretty(date) : "";
						}
					}
					case 3:
					{
						// Same empty-on-null-or-zero rule as the modified time.
						timeInMillis = applicationPreferences.getConfigurationLastDownloaded();
						if ((timeInMillis == null) || (timeInMillis == 0))
						{
							return "";
						}
						else
						{
							date = new Date();
							date.setTime(timeInMillis);
							return (date != null) ? MiscellaneousServices.formatPretty(date) : "";
						}
					}
					case 4:
					{
						return applicationPreferences.getBaseFilePath();
					}
					case 5:
					{
						return applicationPreferences.getConfigurationFilePath();
					}
					case 6:
					{
						return applicationPreferences.getFeedFilePath();
					}
					case 7:
					{
						return applicationPreferences.getLogFilePath();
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
