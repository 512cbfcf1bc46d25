/*
 * Presents aggregate ingestion counters as an eight-row, two-column Swing table, labels in column
 * 0 and current counts read from AggregateStatistics in column 1.
 */
package org.ap.models;

import javax.swing.table.AbstractTableModel;

public class TableModelStatistics extends AbstractTableModel 
{
	private static final long serialVersionUID = -1361051428875679865L;
	final int columns = 2;
	final int rows = 8;
	/**
	 * May be null; then every value cell shows "0".
	 */
	AggregateStatistics aggregateStatistics;
	
	// ---------------------------------------------------------------------------------------------
	public TableModelStatistics(AggregateStatistics aggregateStatistics)
	{
		this.aggregateStatistics = aggregateStatistics;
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
					return "Feeds Pulled";
				}
				case 1:
				{
					return "Audio Files Saved";
				}
				case 2:
				{
					return "Graphic Files Saved";
				}
				case 3:
				{
					return "Photo Files Saved";
				}
				case 4:
				{
					return "Text Files Saved";
				}
				case 5:
				{
					return "Video Files Saved";
				}
				case 6:
				{
					return "Files Sent To Serial";
				}
				case 7:
				{
					return "Warnings / Errors";
				}
				default:
				{
					return null;
				}
			}
		}
		else if (column == 1)
		{
			// Null statistics give the String "0" for all rows, while non-null statistics give
			// Integer values for most rows, so column 1 mixes types.
			if (aggregateStatistics == null)
			{
				return "0";
			}
			else
			{
				switch (row)
				{
					case 0:
					{
						// Each counter is read through intValue() at call time, so the table shows
						// the current count whenever Swing asks.
						return aggregateStatistics.feedsPulledCount.intValue();
					}
					case 1:
					{
						return aggregateStatistics.audioFilesIngestedCount.intValue();
					}
					case 2:
					{
						return aggregateStatistics.graphicFilesIngestedCount.intValue();
					}
					case 3:
					{
						return aggregateStatistics.photoFilesIngestedCount.intValue();
					}
					case 4:
					{
						// The text row adds two counters; e.g. 3 text files ingested and 2 files
						// derived from feeds shows 5.
						return aggregateStatistics.textFilesIngestedCount.intValue() + 
							aggregateStatistics.filesDerivedFromFeedCount.intValue();
					}
					case 5:
					{
						return aggregateStatistics.videoFilesIngestedCount.intValue();
					}
					case 6:
					{
						return aggregateStatistics.filesSentToSerialPortCount.intValue();
					}
					case 7:
					{
						// Warnings and errors are joined into one string; e.g. 4 warnings and 1
						// error shows "4 / 1".
						return aggregateStatistics.warningsCount.intValue() + " / " + aggregateStatistics.errorsCount.intValue();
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
