package org.ap.services;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Keeps an in-memory record, per entitlement id, of whether that feed's previous run had entries;
 * nothing is persisted, so the map starts empty on each launch.
 */
public class EmptyFeedServices
{
  // Maps entitlement ids to whether their feed had entries in the last run.
  public static HashMap<Long,Boolean> lastRunHasEntriesById = new HashMap<>();
  static final Logger                 logger                        = Logger.getLogger( EmptyFeedServices.class );
  
  /**
   * Records in a hashmap whether the feed had entries in its last run.
   * 
   * @param entitlementId the entitlement id of the feed
   * @param feedHasEntries if the entitlement had entries in the last run. the value of the entry in the hash map will be used the 
   * next time the agent checks a new version of the same entitlement
   *
   */
  public static void RecordLastFeedHasEntries( long entitlementId, boolean feedHasEntries){
    // A later call for the same id overwrites the earlier value.
    lastRunHasEntriesById.put(entitlementId, feedHasEntries);
    logger.debug( "added to hashmap Entitlement ID ="+entitlementId+ " hasentries=" + feedHasEntries);
  }

  /**
   * Gets from a hashmap whether the feed had entries in its last run. if the entitlement id doesn't exist, returns false.
   * 
   * @param entitlementId the entitlement id of the feed
   * @return whether the entitlement had entries in the last run
   *
   */
  public static boolean DidLastRunHasEntries( long entitlementId){
    boolean lastRunHasEntries = false;
    Object value = lastRunHasEntriesById.get( entitlementId );
    if (value != null)
    {
      logger.debug( " map value = " + value);
      // An id that was never recorded reads as false, the same as a feed that had no entries.
      lastRunHasEntries = Boolean.parseBoolean( value.toString() );
    }
    
    logger.debug( "fetched from hashmap Entitlement ID ="+entitlementId+ " hasentries=" + lastRunHasEntries);
    return lastRunHasEntries;
  }

  
  
}
