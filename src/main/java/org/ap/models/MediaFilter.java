/*
 * Describes a per-entitlement media filter made of a name, an original-file-name regex, an
 * extension, a format, and a media type and role. Fields are protected so subclasses such as Link
 * can fill them directly. Instances are equal when their runtime class and entitlementId match, so
 * filters that differ only in index or criteria count as equal.
 */
package org.ap.models;

import java.util.regex.Pattern;

import org.ap.Enums;

/**
 * Extended by Link, which is why the fields below are protected rather than package-private.
 */
public class MediaFilter
{
	protected long entitlementId;
	protected int index;
	protected String mediaFilterName;
	protected Pattern originalFileNamePattern;
	protected Enums.FileNameExtension fileNameExtension;
	protected String format;
	protected Enums.MediaType mediaType; 
	protected Enums.MediaRole mediaRole;
	
	
	
	/**
	 * Leaves entitlementId and index at 0 and every reference field null.
	 */
	public MediaFilter()
	{
	}
	
	
	/**
	 * Sets only the two identifying values; the matching criteria stay null until their setters
	 * run.
	 */
	public MediaFilter(long entitlementId, int index)
	{
		this.index = index;
		this.entitlementId = entitlementId;
	}
	
	
	/**
	 * Builds a multi-line dump with each field on its own line, beginning with a line separator.
	 * Null references print as "null" rather than throwing.
	 */
	@Override
	public String toString()
	{
		try
		{
			return System.getProperty("line.separator") + 
					"entitlementId: " + entitlementId +
					System.getProperty("line.separator") + 
					"fileNameExtension: " + (fileNameExtension == null ? "null" : fileNameExtension.toString()) +
					System.getProperty("line.separator") + 
					"format: " + (format == null ? "null" : format.toString()) +
					System.getProperty("line.separator") + 
					"index: " + index +
					System.getProperty("line.separator") + 
					"mediaFilterName: " + (mediaFilterName == null ? "null" : mediaFilterName.toString()) +
					System.getProperty("line.separator") + 
					"mediaRole: " + (mediaRole == null ? "null" : mediaRole.toString()) +
					System.getProperty("line.separator") + 
					"mediaType: " + (mediaType == null ? "null" : mediaType.toString()) +
					System.getProperty("line.separator") + 
					"originalFileNamePattern: " + (originalFileNamePattern == null ? "null" : originalFileNamePattern.toString()) +
					System.getProperty("line.separator");
		}
		catch (Throwable t)
		{
			// Any Throwable while building the string is turned into a one-line message carrying
			// its text.
			return "toString(): " + t.getMessage();
		}
	}

	/**
	 * Same folding as FeedPreferences: id 2^32 gives 2^32 ^ 1 = 2^32 + 1, which casts to int 1, so
	 * the result is 31 + 1 = 32.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (entitlementId ^ (entitlementId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Comparing getClass() means a MediaFilter and a Link are never equal, even with the same
		// entitlementId.
		if (getClass() != obj.getClass()) return false;
		MediaFilter mediaFilter = (MediaFilter) obj;
		// Index, name and all matching criteria are ignored here.
		if (entitlementId != mediaFilter.entitlementId) return false;
		return true;
	}

	
	
	
	public long getEntitlementId()
	{
		return entitlementId;
	}

	public void setEntitlementId(long entitlementId)
	{
		this.entitlementId = entitlementId;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getMediaFilterName()
	{
		return mediaFilterName;
	}

	public void setMediaFilterName(String mediaFilterName)
	{
		this.mediaFilterName = mediaFilterName;
	}

	public java.util.regex.Pattern getOriginalFileNamePattern()
	{
		return originalFileNamePattern;
	}

	public void setOriginalFileNamePattern(java.util.regex.Pattern originalFileNamePattern)
	{
		this.originalFileNamePattern = originalFileNamePattern;
	}

	public Enums.FileNameExtension getFileNameExtension()
	{
		return fileNameExtension;
	}

	public void setFileNameExtension(Enums.FileNameExtension fileNameExtension)
	{
		this.fileNameExtension = fileNameExtension;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public Enums.MediaType getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(Enums.MediaType mediaType)
	{
		this.mediaType = mediaType;
	}

	public Enums.MediaRole getMediaRole()
	{
		return mediaRole;
	}

	public void setMediaRole(Enums.MediaRole mediaRole)
	{
		this.mediaRole = mediaRole;
	}
}
