/*
 * Holds one entitlement's feed-polling and content-saving settings as a serializable, cloneable
 * bean. Identity rests on entitlementId alone (equals and hashCode), while ordering rests on
 * priority alone (compareTo and compare), so two objects can sort as equal without being equal.
 * Most members are plain field accessors. The last-run-has-entries flag is the exception: its
 * getter asks EmptyFeedServices by entitlementId, and its setter writes both the field and that
 * service.
 */
package org.ap.models;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

import org.ap.Enums;
import org.ap.services.EmptyFeedServices;

/**
 * The class is both Comparable and a Comparator, so a priority sort can use natural order or pass
 * an instance as the comparator; both orders are ascending by priority.
 */
public class FeedPreferences implements Cloneable, Comparable<FeedPreferences>, Comparator<FeedPreferences>, Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -7986562092569609922L;

	Enums.FeedType feedType;
	long entitlementId;
	String entitlementName;
	Enums.EntitlementType entitlementType;
	File contentFilePath;
	Enums.ContentNamingFormat contentNamingFormat;
	Enums.ContentFolderStructure contentFolderStructure;
	boolean onlySaveFeed;
	boolean saveEntryXml;
	boolean saveFeed;
	boolean onlySaveFeedsThatHaveEntries;
	boolean saveNitf;
	boolean savePlainTextOfNitf;
	boolean saveAnpa;
	boolean saveHnews;
	boolean serialAnpa;
	boolean saveIptc;
	boolean serialIptc;
	boolean saveAllAnpaIptcFilings;
	/**
	 * This is the only field given a starting value; every other boolean starts false until a
	 * setter runs.
	 */
	boolean useDefaultMediaFilters = true;
	int maxEntriesPerFeed;
	long minimumDelayBeforeFeedBecomesEllegibleForNextPollingSession;
	/**
	 * Boxed, so it is null until setPriority is called; compareTo and compare unbox it with < and
	 * >.
	 */
	Integer priority;
	long lastPollingSessionTime;
	long emptyFeedSleepTime;
	long pollingInterval;
	boolean deleteExpiredContentFiles;
	long deleteExpiredContentFilesExpiration;
	/**
	 * Boxed like priority, so it is null until set, unlike the long fields, which start at 0.
	 */
	Long updated;
	
	long sequenceNumber;
	
	boolean runScript;
	File runScriptFilePath;
	boolean runScriptOnlyIfEntireEntryIsSuccessfullyIngested;
	/**
	 * Only setLastRunHasEntries writes this field; isLastRunHasEntries returns the service's
	 * answer instead of reading it.
	 */
	boolean lastRunHasEntries;
	
	
	
	
	/**
	 * Folds the 64-bit entitlementId into an int. For id 5: 5 ^ (5 >>> 32) = 5, then 31 * 1 + 5 =
	 * 36. It uses the same single field as equals, so equal objects always hash alike.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (entitlementId ^ (entitlementId >>> 32));
		return result;
	}

	/**
	 * Two instances are equal only when they have the exact same runtime class and the same
	 * entitlementId. All other settings are ignored, so a set or map keyed by this type holds one
	 * entry per entitlement.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		FeedPreferences feedPreferences = (FeedPreferences) obj;
		if (entitlementId != feedPreferences.entitlementId) return false;
		return true;
	}

	
	/**
	 * Object.clone copies every field value. The File, String and boxed fields end up shared by
	 * reference with the original.
	 */
	@Override
	public Object clone()
    {
		try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Cloneable is implemented, so super.clone has no reason to throw here; the checked
            // exception is only rewrapped so the method needs no throws clause.
            throw new InternalError(e.toString());
        }
    }
	

	/**
	 * Orders by priority ascending. For priorities 2 and 5 it returns -1, so the lower number
	 * sorts first.
	 */
	@Override
	public int compareTo(FeedPreferences feedPreferences)
	{
		int BEFORE = -1;
		int EQUAL = 0;
		int AFTER = 1;

		// A null argument makes this instance sort before it.
		if (feedPreferences == null)
		{
			return BEFORE;
		}

		if (this.getPriority() < feedPreferences.getPriority())
		{
			return BEFORE;
		}
		else if (this.getPriority() > feedPreferences.getPriority())
		{
			return AFTER;
		}

		// Equal priorities give 0 even when the entitlementIds differ.
		return EQUAL;
	}

	/**
	 * Same ascending-priority order as compareTo, but either argument may be null. Nulls sort
	 * after non-null values, and two nulls compare equal.
	 */
	@Override
	public int compare(FeedPreferences feedPreferences1, FeedPreferences feedPreferences2)
	{
		int BEFORE = -1;
		int EQUAL = 0;
		int AFTER = 1;

		if (feedPreferences1 == null && feedPreferences2 == null)
		{
			return EQUAL;
		}

		// Only the first argument is null here, so it goes after the second.
		if (feedPreferences1 == null)
		{
			return AFTER;
		}

		// Only the second argument is null, so the first goes before it.
		if (feedPreferences2 == null)
		{
			return BEFORE;
		}

		// Priorities 7 and 3 fall through to the next branch and return 1.
		if (feedPreferences1.getPriority() < feedPreferences2.getPriority())
		{
			return BEFORE;
		}
		else if (feedPreferences1.getPriority() > feedPreferences2.getPriority())
		{
			return AFTER;
		}
			 
		return EQUAL;
	}

	public Enums.FeedType getFeedType()
	{
		return feedType;
	}

	public void setFeedType(Enums.FeedType feedType)
	{
		this.feedType = feedType;
	}

	public long getEntitlementId()
	{
		return entitlementId;
	}

	public void setEntitlementId(long entitlementId)
	{
		this.entitlementId = entitlementId;
	}

	public String getEntitlementName()
	{
		return entitlementName;
	}

	public void setEntitlementName(String entitlementName)
	{
		this.entitlementName = entitlementName;
	}

	public Enums.EntitlementType getEntitlementType()
	{
		return entitlementType;
	}

	public void setEntitlementType(Enums.EntitlementType entitlementType)
	{
		this.entitlementType = entitlementType;
	}

	public File getContentFilePath()
	{
		return contentFilePath;
	}

	public void setContentFilePath(File contentFilePath)
	{
		this.contentFilePath = contentFilePath;
	}

	public Enums.ContentNamingFormat getContentNamingFormat()
	{
		return contentNamingFormat;
	}

	public void setContentNamingFormat(Enums.ContentNamingFormat contentNamingFormat)
	{
		this.contentNamingFormat = contentNamingFormat;
	}

	public Enums.ContentFolderStructure getContentFolderStructure()
	{
		return contentFolderStructure;
	}

	public void setContentFolderStructure(Enums.ContentFolderStructure contentFolderStructure)
	{
		this.contentFolderStructure = contentFolderStructure;
	}

	public boolean isOnlySaveFeed()
	{
		return onlySaveFeed;
	}

	public void setOnlySaveFeed(boolean onlySaveFeed)
	{
		this.onlySaveFeed = onlySaveFeed;
	}

	public boolean isSaveEntryXml()
	{
		return saveEntryXml;
	}

	public void setSaveEntryXml(boolean saveEntryXml)
	{
		this.saveEntryXml = saveEntryXml;
	}

	public boolean isSaveFeed()
	{
		return saveFeed;
	}

	public void setSaveFeed(boolean saveFeed)
	{
		this.saveFeed = saveFeed;
	}

	public boolean isOnlySaveFeedsThatHaveEntries()
	{
		return onlySaveFeedsThatHaveEntries;
	}

	public void setOnlySaveFeedsThatHaveEntries(boolean onlySaveFeedsThatHaveEntries)
	{
		this.onlySaveFeedsThatHaveEntries = onlySaveFeedsThatHaveEntries;
	}

	public boolean isSaveNitf()
	{
		return saveNitf;
	}

	public void setSaveNitf(boolean saveNitf)
	{
		this.saveNitf = saveNitf;
	}

	public boolean isSavePlainTextOfNitf()
	{
		return savePlainTextOfNitf;
	}

	public void setSavePlainTextOfNitf(boolean savePlainTextOfNitf)
	{
		this.savePlainTextOfNitf = savePlainTextOfNitf;
	}

	public boolean isSaveAnpa()
	{
		return saveAnpa;
	}

	public void setSaveAnpa(boolean saveAnpa)
	{
		this.saveAnpa = saveAnpa;
	}

	public boolean isSaveHnews()
	{
		return saveHnews;
	}

	public void setSaveHnews(boolean saveHnews)
	{
		this.saveHnews = saveHnews;
	}

	public boolean isSerialAnpa()
	{
		return serialAnpa;
	}

	public void setSerialAnpa(boolean serialAnpa)
	{
		this.serialAnpa = serialAnpa;
	}

	public boolean isSaveIptc()
	{
		return saveIptc;
	}

	public void setSaveIptc(boolean saveIptc)
	{
		this.saveIptc = saveIptc;
	}

	public boolean isSerialIptc()
	{
		return serialIptc;
	}

	public void setSerialIptc(boolean serialIptc)
	{
		this.serialIptc = serialIptc;
	}

	public boolean isSaveAllAnpaIptcFilings()
	{
		return saveAllAnpaIptcFilings;
	}

	public void setSaveAllAnpaIptcFilings(boolean saveAllAnpaIptcFilings)
	{
		this.saveAllAnpaIptcFilings = saveAllAnpaIptcFilings;
	}

	public boolean isUseDefaultMediaFilters()
	{
		return useDefaultMediaFilters;
	}

	public void setUseDefaultMediaFilters(boolean useDefaultMediaFilters)
	{
		this.useDefaultMediaFilters = useDefaultMediaFilters;
	}

	public int getMaxEntriesPerFeed()
	{
		return maxEntriesPerFeed;
	}

	public void setMaxEntriesPerFeed(int maxEntriesPerFeed)
	{
		this.maxEntriesPerFeed = maxEntriesPerFeed;
	}

	public long getMinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession()
	{
		return minimumDelayBeforeFeedBecomesEllegibleForNextPollingSession;
	}

	public void setMinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession(long minimumDelayBeforeFeedBecomesEllegibleForNextPollingSession)
	{
		this.minimumDelayBeforeFeedBecomesEllegibleForNextPollingSession = minimumDelayBeforeFeedBecomesEllegibleForNextPollingSession;
	}

	public long getPollingInterval()
	{
		return pollingInterval;
	}

	public void setPollingInterval(long pollingInterval)
	{
		this.pollingInterval = pollingInterval;
	}

	/**
	 * May return null when no priority was set.
	 */
	public Integer getPriority()
	{
		return priority;
	}

	public void setPriority(Integer priority)
	{
		this.priority = priority;
	}

	public long getLastPollingSessionTime()
	{
		return lastPollingSessionTime;
	}

	public void setLastPollingSessionTime(long lastPollingSessionTime)
	{
		this.lastPollingSessionTime = lastPollingSessionTime;
	}

	public boolean isDeleteExpiredContentFiles()
	{
		return deleteExpiredContentFiles;
	}

	public void setDeleteExpiredContentFiles(boolean deleteExpiredContentFiles)
	{
		this.deleteExpiredContentFiles = deleteExpiredContentFiles;
	}

	public long getDeleteExpiredContentFilesExpiration()
	{
		return deleteExpiredContentFilesExpiration;
	}

	public void setDeleteExpiredContentFilesExpiration(long deleteExpiredContentFilesExpiration)
	{
		this.deleteExpiredContentFilesExpiration = deleteExpiredContentFilesExpiration;
	}

	public long getEmptyFeedSleepTime()
	{
		return emptyFeedSleepTime;
	}

	public void setEmptyFeedSleepTime(long emptyFeedSleepTime)
	{
		this.emptyFeedSleepTime = emptyFeedSleepTime;
	}
	
	public Long getUpdated()
	{
		return updated;
	}

	public void setUpdated(Long updated)
	{
		this.updated = updated;
	}

	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isRunScript()
	{
		return runScript;
	}

	public void setRunScript(boolean runScript)
	{
		this.runScript = runScript;
	}

	public File getRunScriptFilePath()
	{
		return runScriptFilePath;
	}

	public void setRunScriptFilePath(File runScriptFilePath)
	{
		this.runScriptFilePath = runScriptFilePath;
	}

	public boolean isRunScriptOnlyIfEntireEntryIsSuccessfullyIngested()
	{
		return runScriptOnlyIfEntireEntryIsSuccessfullyIngested;
	}

	public void setRunScriptOnlyIfEntireEntryIsSuccessfullyIngested(boolean runScriptOnlyIfEntireEntryIsSuccessfullyIngested)
	{
		this.runScriptOnlyIfEntireEntryIsSuccessfullyIngested = runScriptOnlyIfEntireEntryIsSuccessfullyIngested;
	}

	/**
	 * Returns the fixed stream version used by Java serialization.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
	
	/**
	 * The result comes from EmptyFeedServices keyed by this entitlementId, not from the local
	 * field, so it can reflect a record set through another instance with the same id.
	 */
	public boolean isLastRunHasEntries()
	{
		return EmptyFeedServices.DidLastRunHasEntries(getEntitlementId());
	}
	
	/**
	 * Keeps the local field and the service's record in step for this entitlementId.
	 */
	public void setLastRunHasEntries(boolean lastRunHasEntries)
	{
		this.lastRunHasEntries = lastRunHasEntries;	
		// Must come after entitlementId is set, because the record is stored under
		// getEntitlementId().
		EmptyFeedServices.RecordLastFeedHasEntries(getEntitlementId(), lastRunHasEntries);
	}




}
