/*
 * Describes one link found in a feed entry. It extends MediaFilter with the link's content and
 * filing ids, its original file name, its URL, a related-media flag and a three-state ingest flag.
 * Equality and hashing come from MediaFilter, so they use only the class and entitlementId.
 */
package org.ap.models;

import java.net.URL;

public class Link extends MediaFilter
{
	String contentId;
	String filingId;
	Boolean ingestLink;
	String originalFileName;
	boolean relatedMedia;
	URL url;
	
	
	
	/**
	 * Sets the inherited protected fields directly after the implicit no-argument super
	 * constructor, which has the same effect as calling MediaFilter(entitlementId, index).
	 */
	public Link(long entitlementId, int index)
	{
		this.entitlementId = entitlementId;
		this.index = index;
	}

	/**
	 * Appends this class's fields, one per line, after the inherited MediaFilter block.
	 */
	@Override
	public String toString()
	{
		try
		{
			return super.toString() +
					System.getProperty("line.separator") + 
					"contentId: " + contentId +
					System.getProperty("line.separator") + 
					"filingId: " + filingId +
					System.getProperty("line.separator") + 
					"ingestLink: " + ingestLink +
					System.getProperty("line.separator") + 
					"originalFileName: " + (originalFileName == null ? "null" : originalFileName) +
					System.getProperty("line.separator") + 
					"relatedMedia: " + relatedMedia +
					System.getProperty("line.separator") + 
					"url: " + (url == null ? "null" : url.toString()) +
					System.getProperty("line.separator");
		}
		catch (Throwable t)
		{
			// Any failure while building the text yields this short message instead of
			// propagating.
			return "toString(): " + t.getMessage();
		}
	}
	
	public String getContentId()
	{
		return contentId;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	public String getFilingId()
	{
		return filingId;
	}

	public void setFilingId(String filingId)
	{
		this.filingId = filingId;
	}

	/**
	 * Boxed, so there are three states: null (not yet decided), true and false.
	 */
	public Boolean getIngestLink()
	{
		return ingestLink;
	}

	public void setIngestLink(Boolean ingestLink)
	{
		this.ingestLink = ingestLink;
	}

	public String getOriginalFileName()
	{
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName)
	{
		this.originalFileName = originalFileName;
	}

	public boolean isRelatedMedia()
	{
		return relatedMedia;
	}

	public void setRelatedMedia(boolean relatedMedia)
	{
		this.relatedMedia = relatedMedia;
	}

	public URL getUrl()
	{
		return url;
	}

	public void setUrl(URL url)
	{
		this.url = url;
	}
	
	

	
}
