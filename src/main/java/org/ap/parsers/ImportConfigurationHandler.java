/*
 * Imports a configuration document through SAX callbacks, filling the supplied application
 * preferences, a default feed preferences object and one feed preferences object per entitlement,
 * and saving each through DatabaseServices when its closing tag arrives. startElement reads
 * attributes and sets one of three in-section flags, characters buffers element text, and
 * endElement parses that text into whichever section's flag is set before saving the section. A
 * defaultFeedPreferences element must come before any feedPreferences element, because each
 * entitlement starts as a clone of the defaults. Directive elements empty duplicate tables at
 * once, and closing a feedPreferences element also records or marks expired-content cleanup rows
 * shared with a DeleteExpiredFilesRunnable.
 */
package org.ap.parsers;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.ap.Enums;
import org.ap.models.ApplicationPreferences;
import org.ap.models.DeleteExpiredContentTableRow;
import org.ap.models.FeedPreferences;
import org.ap.models.MediaFilter;
import org.ap.models.Statistics;
import org.ap.runnables.DeleteExpiredFilesRunnable;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.ap.services.MiscellaneousServices;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that imports an AP configuration document. It updates the {@link ApplicationPreferences application preferences},
 * the default {@link FeedPreferences feed preferences} and the per-entitlement {@link FeedPreferences feed preferences},
 * executes directives such as clearing the duplicate media and story caches, and stores the results in the database.
 */
public class ImportConfigurationHandler extends DefaultHandler {
	
	/**
	 * Used for warnings about unrecognized tags and for a debug line listing the entitlement ids
	 * added to the purge runnable's set.
	 */
	final static Logger logger = Logger.getLogger(ImportConfigurationHandler.class);
	
	/**
	 * Text of the element currently being processed, read when its closing tag is processed
	 */
	StringBuilder currentElementContent;
	
	/**
	 * Application preferences
	 */
	ApplicationPreferences applicationPreferences;
	
	/**
	 * Default feed preferences
	 */
	FeedPreferences defaultFeedPreferences;
	
	/**
	 * User-defined feed preferences
	 */
	FeedPreferences feedPreferences;
	
	/**
	 * Keeps track of the application preferences element being processed
	 */
	boolean inApplicationPreferences;
	
	/**
	 * Keeps track of the default feed preferences element being processed
	 */
	boolean inDefaultFeedPreferences;
	
	/**
	 * Keeps track of the feed preferences element being processed
	 */
	boolean inFeedPreferences;
	
	/**
	 * Index of the last media filter read. Reset for each {@link #feedPreferences feed preferences} element
	 */
	int filterIndex = -1;

	/**
	 * Runnable that purges expired files. Used when configuration updates impact the tasks to be executed by this runnable
	 */
	DeleteExpiredFilesRunnable deleteExpiredFilesRunnable;
	
	/**
	 * Enumeration of XML elements to allow easy programmatic switch operations
	 */
	public static enum Element {action, agentName, agentId, applicationPreferences, autoSelectProducts, autoSelectSavedSearches, baseFilePath, body, cancelThreshold, config, configFilePath, 
		connecting, contentFilePath, continuity, defaultFeedPreferences, deleteExpiredContentFiles, deleteExpiredFeedFiles, deleting, description, directive, directives, 
		duplicateMediaFiltering, duplicateStoryFiltering, emailLogEntries, emailServer, emptyFeedSleepTime, feedPreferences, 
		feedServer, feedFilePath, filter, filtering, filters, header, id, ingesting, isDefault, lastModified, lastModifiedBy, lastPollingSessionTime, 
		logBackupIndex, logFilePath, logging, logLevel, logMaxFileSize, logType, maxEntriesPerFeed, name, onlySaveFeed, pollInterval, postProcessing, 
		priority, requestDateTime, responseDateTime, runScript, saveAllAnpaIptcFilings, saveAnpa, saveEntryXml, saveFeed, saveHnews, saveIptc, 
		saveNitf, savePlainTextOfNitf, saving, scheduling, sequenceNumber, serial, serialAnpa, serialIptc, status, 
		threadPools, updated, url, wfm, wfmc;
		
		//The following block implements a basic mechanism for using enum ordinals to retrieve enum values in an arbitrary order outside the enum class
		static final Map<Integer, Element> lookupByOrdinal = new HashMap<Integer, Element>();
		/**
		 * Keyed by name(), which equals toString() for these constants, so tags match only exactly
		 * and case-sensitively; startElement and endElement treat a null result as an unknown tag
		 * to log and skip.
		 */
		static final Map<String, Element> lookupByString = new HashMap<String, Element>();
		static {
		    // Runs once when the enum class loads; values() lists constants in declaration order,
		    // so the ordinal map gets keys 0 to values().length - 1 with no gaps.
		    for (Element e : Element.values()) {
		    	lookupByOrdinal.put(e.ordinal(), e);
		    	lookupByString.put(e.toString(), e);
		    }
		}
		/**
		 * Returns null for an index outside the ordinal range rather than throwing, unlike
		 * values()[index].
		 */
		public static Element lookupByOrdinal(int index) {
		    return lookupByOrdinal.get(index);
		}
		/**
		 * Returns null for an unknown or differently cased name, where Element.valueOf would throw
		 * IllegalArgumentException; for example "wfm" gives wfm but "WFM" gives null.
		 */
		public static Element lookupByString(String string) {
		    return lookupByString.get(string);
		}	
	}
	
	/**
	 * Enumeration of XML element attributes to allow easy programmatic switch operations
	 */
	public static enum Attribute {baudRate, clearMediaFilterCache, clearStoryFilterCache, contentFolderStructure, contentNamingFormat, dataBits, 
		emailAddress, emailLogEntriesLevel, entitlements, entries,
		expiration, feedEnvelope,
		feedFolderStructure,  feedNamingFormat, fileExtension, byEntitlementId, byBody, byHeadLine, 
		byKeywords, byOriginalHeadLine, byOverLine, byRevisionId, bySlugLine, filterAssociatedFiles,
		flowControl, format, 
		id, includeEntitlmentId, lastModified, media, mediaType, name, onlySaveFeedsThatHaveEntries, originalFileNamePattern, 
		parity, portName, role, runScriptFilePath, runScriptOnlyIfEntireEntryIsSuccessfullyIngested, stopBits,
		type, value;
		
		//The following block implements a basic mechanism for using enum ordinals to retrieve enum values in an arbitrary order outside the enum class
		static final Map<Integer, Attribute> lookupByOrdinal = new HashMap<Integer, Attribute>();
		/**
		 * In this file the constants serve through toString() as the names passed to
		 * Attributes.getValue, so each constant must equal its XML attribute name character for
		 * character or the lookup returns null.
		 */
		static final Map<String, Attribute> lookupByString = new HashMap<String, Attribute>();
		static {
		    for (Attribute e : Attribute.values()) {
		    	lookupByOrdinal.put(e.ordinal(), e);
		    	lookupByString.put(e.toString(), e);
		    }
		}
		public static Attribute lookupByOrdinal(int index) {
		    return lookupByOrdinal.get(index);
		}
		public static Attribute lookupByString(String string) {
		    return lookupByString.get(string);
		}	
	}
	
	/**
	 * The values of the attribute name in the element directive of the import configuration XML
	 */
	public static enum Directive {clearMediaFilterCache, clearStoryFilterCache;
		
		//The following block implements a basic mechanism for using enum ordinals to retrieve enum values in an arbitrary order outside the enum class
		static final Map<Integer, Directive> lookupByOrdinal = new HashMap<Integer, Directive>();
		/**
		 * startElement resolves a directive element's name attribute through this map; an
		 * unmatched name gives null, the switch there then throws NullPointerException, and the
		 * catch wraps it in a SAXException.
		 */
		static final Map<String, Directive> lookupByString = new HashMap<String, Directive>();
		static {
		    for (Directive e : Directive.values()) {
		    	lookupByOrdinal.put(e.ordinal(), e);
		    	lookupByString.put(e.toString(), e);
		    }
		}
		public static Directive lookupByOrdinal(int index) {
		    return lookupByOrdinal.get(index);
		}
		public static Directive lookupByString(String string) {
		    return lookupByString.get(string);
		}	
	}
	
	/**
	 * Constructor that sets the {@link org.ap.models.ApplicationPreferences application preferences} to update and the runnable that purges expired files
	 */
	public ImportConfigurationHandler(ApplicationPreferences applicationPreferences, DeleteExpiredFilesRunnable deleteExpiredFilesRunnable) {
		// The passed preferences object is changed in place as the document is read, so the caller
		// sees every imported value; the runnable is only touched when a closed feedPreferences
		// element has deletion disabled for an entitlement that already has cleanup rows.
		this.applicationPreferences = applicationPreferences;
		this.deleteExpiredFilesRunnable = deleteExpiredFilesRunnable;
	}
	
	/**
	 * Processes the open tags of the AP configuration download: reads element attributes into the preferences being built and executes directives.
	 * 
	 * @param namespaceUri				Namespace URI
	 * @param localName					Local name
	 * @param qualifiedName				Qualified name
	 * @param attributes				Element's attributes (XML attributes)
	 * @throws SAXException				If the thread is interrupted, a value cannot be parsed or a database operation fails
	 */
	@Override
	public void startElement(String namespaceUri, String localName, String qualifiedName, 
			Attributes attributes)  throws SAXException {
		
		// Checked at every opening tag so a long import stops at the next tag boundary; the
		// InterruptedException is kept as the cause so callers can still recognise the
		// interruption after the flag has been cleared.
		if (Thread.interrupted())  // Clears interrupted status!
			throw new SAXException(new InterruptedException());
		
		// The qualified name is matched, not the local name, so a prefixed tag such as ns:wfm
		// matches no constant and is logged and skipped.
		Element currentElementEnum = Element.lookupByString(qualifiedName);
		
		//Unrecognized elements are logged and skipped
		if (currentElementEnum != null) {
			
			// A fresh buffer per recognized opening tag means endElement sees only the text
			// written since the most recent recognized opening tag; for a leaf element that is
			// exactly its own text, and text inside unrecognized children is appended to the
			// enclosing buffer.
			currentElementContent = new StringBuilder();
		
			//Retrieve the configuration's name, id and last modified time
			if (Element.wfm.equals(currentElementEnum)) {
				
				// Only the wfm case is reachable because of the enclosing test; it stores the
				// configuration's name and id and converts lastModified into epoch milliseconds.
				switch (currentElementEnum) {
				
					case wfm:
					
						// StringEscapeUtils.unescapeXml turns entities such as &amp; back into
						// characters and returns null for a missing attribute, so an absent name
						// or id is stored as null.
						applicationPreferences.setConfigurationName(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.name.toString())));
						applicationPreferences.setConfigurationId(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.id.toString())));
						
						Date date = null;
						
						try {
							date = MiscellaneousServices.parse(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.lastModified.toString())));
						} catch (ParseException e) {
							// A date that MiscellaneousServices.parse rejects ends the parse
							// through the SAXException, with the ParseException kept as its cause.
							throw new SAXException(e);
						}
						
						applicationPreferences.setConfigurationLastModified(date.getTime());
						
						break;
						
					default:

						break;
						
				}
			//Process directive elements
			} else if (Element.directive.equals(currentElementEnum)) {
				
				Directive directive = Directive.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.name.toString())));
				
				// Each directive empties its whole duplicate table as soon as the opening tag is
				// read, regardless of whether later sections of the document parse.
				try {
					switch (directive) {
						
						case clearMediaFilterCache:
							
							DatabaseServices.deleteAll(Enums.Table.DuplicateMedia);
							
							break;
							
						case clearStoryFilterCache:
							
							DatabaseServices.deleteAll(Enums.Table.DuplicateStories);
							
							break;
							
						default:
							
							break;
							
					}
				} catch (Exception e) {
					throw new SAXException(e);
				} catch (Throwable e) {
					// SAXException only wraps an Exception, so an Error or other Throwable is
					// reduced to its message; appending "" turns a null message into the text
					// "null" instead of passing null.
					throw new SAXException(e.getMessage() + "");
				}
				
			} else if (Element.applicationPreferences.equals(currentElementEnum)) 
				inApplicationPreferences = true;
			else if (Element.defaultFeedPreferences.equals(currentElementEnum)) {
				// Each default section starts from a new object, so values from an earlier default
				// section are not carried over into it.
				inDefaultFeedPreferences = true;
				defaultFeedPreferences = new FeedPreferences();
			} else if (Element.feedPreferences.equals(currentElementEnum)) {
				inFeedPreferences = true;
				// Every entitlement starts as a clone of the defaults and then overrides only what
				// its own elements set; a feedPreferences tag seen before any
				// defaultFeedPreferences tag leaves defaultFeedPreferences null and this call
				// throws NullPointerException. Resetting filterIndex numbers each entitlement's
				// filters from 0.
				feedPreferences = (FeedPreferences) defaultFeedPreferences.clone();
				filterIndex = -1;
			} 
			
			// The section flags are set above before this test, so a section's opening tag is
			// itself passed through that section's switch; this is how a feedPreferences tag
			// reaches the case that reads its id, name and type.
			if (inApplicationPreferences) {
					
				switch (currentElementEnum) { 
				
					case emailLogEntries:
						
						applicationPreferences.setEmailAddress(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.emailAddress.toString())));
						applicationPreferences.setEmailLogEntriesLevel(Enums.EmailLogEntriesLevel.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.emailLogEntriesLevel.toString()))));
						
						break;
						
					case feedFilePath:
						
						applicationPreferences.setFeedNamingFormat(Enums.FeedNamingFormat.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.feedNamingFormat.toString()))));
						applicationPreferences.setFeedFolderStructure(Enums.FeedFolderStructure.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.feedFolderStructure.toString()))));
						
						break;
				
					case deleteExpiredFeedFiles:
						
						// Long.parseLong throws NumberFormatException for a missing or non-numeric
						// expiration; it is not caught here, so it leaves startElement as a
						// runtime exception rather than a SAXException.
						applicationPreferences.setDeleteExpiredFeedFilesExpiration(Long.parseLong(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.expiration.toString()))));
					
						break;
						
					case duplicateMediaFiltering:
						
						// Boolean.parseBoolean yields true only for a case-insensitive "true"; a
						// missing attribute or any other text, including "yes" or " true", becomes
						// false.
						applicationPreferences.setFilterDuplicateMediaByEntitlementId(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byEntitlementId.toString()))));				
						break;
					
					case duplicateStoryFiltering:
						
						applicationPreferences.setFilterDuplicateStoriesByBody(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byBody.toString()))));
						applicationPreferences.setFilterDuplicateStoriesByEntitlementId(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byEntitlementId.toString()))));
						applicationPreferences.setFilterDuplicateStoriesByHeadLine(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byHeadLine.toString()))));
						applicationPreferences.setFilterDuplicateStoriesByKeywords(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byKeywords.toString()))));
						applicationPreferences.setFilterDuplicateStoriesByOriginalHeadLine(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byOriginalHeadLine.toString()))));
						applicationPreferences.setFilterDuplicateStoriesByOverLine(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byOverLine.toString()))));
						applicationPreferences.setFilterDuplicateStoriesByRevisionId(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.byRevisionId.toString()))));
						applicationPreferences.setFilterDuplicateStoriesBySlugLine(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.bySlugLine.toString()))));
						applicationPreferences.setFilterDuplicateStoriesAssociatedFiles(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.filterAssociatedFiles.toString()))));
						
						break;
					
					case serial:
						
						applicationPreferences.setSerialBaudRate(Integer.parseInt(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.baudRate.toString()))));			
						// Enum valueOf needs an exact constant name, throwing
						// IllegalArgumentException for any other text and NullPointerException
						// when the attribute is missing; neither is caught here.
						applicationPreferences.setSerialDataBits(Enums.SerialDataBits.valueOf(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.dataBits.toString()))));			
						applicationPreferences.setSerialFlowControl(Enums.SerialFlowControl.valueOf(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.flowControl.toString()))));	
						applicationPreferences.setSerialParity(Enums.SerialParity.valueOf(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.parity.toString()))));	
						applicationPreferences.setSerialPortName(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.portName.toString())));			
						applicationPreferences.setSerialStopBits(Enums.SerialStopBits.valueOf(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.stopBits.toString()))));	
							
						break;
						
					case threadPools:

						// All three pool-size attributes must be present and numeric, or
						// Integer.parseInt stops the parse with NumberFormatException.
						applicationPreferences.setProcessEntitlementThreadPoolSize(Integer.parseInt(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.entitlements.toString()))));
						applicationPreferences.setProcessEntryThreadPoolSize(Integer.parseInt(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.entries.toString()))));
						applicationPreferences.setProcessMediaThreadPoolSize(Integer.parseInt(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.media.toString()))));

						break;
				
					default:

						break;
						
				}		
				
				
			} else if (inDefaultFeedPreferences) {		
				
				switch (currentElementEnum) {
				
					case contentFilePath:
						
						// The naming and folder options come from this element's attributes, while
						// the path itself is its text and is applied in endElement.
						defaultFeedPreferences.setContentNamingFormat(Enums.ContentNamingFormat.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.contentNamingFormat.toString()))));
						defaultFeedPreferences.setContentFolderStructure(Enums.ContentFolderStructure.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.contentFolderStructure.toString()))));

						break;
					
					case deleteExpiredContentFiles:
						
						defaultFeedPreferences.setDeleteExpiredContentFilesExpiration(Long.parseLong(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.expiration.toString()))));
						
						break;
						
					case filter:
						
						// Starting from -1, the first filter gets index 0; for example three
						// filters in a row get 0, 1 and 2, recording their order in the document.
						filterIndex = filterIndex + 1;
						MediaFilter mediaFilter = new MediaFilter();
						
						mediaFilter.setFileNameExtension(Enums.FileNameExtension.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.fileExtension.toString()))));
						mediaFilter.setFormat(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.format.toString())));
						mediaFilter.setIndex(filterIndex);
						mediaFilter.setMediaFilterName(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.name.toString())));
						mediaFilter.setMediaRole(Enums.MediaRole.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.role.toString()))));
						mediaFilter.setMediaType(Enums.MediaType.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.mediaType.toString()))));
						// Pattern.compile throws PatternSyntaxException for an invalid expression
						// and NullPointerException when originalFileNamePattern is missing, in
						// which case the filter is never inserted.
						mediaFilter.setOriginalFileNamePattern(Pattern.compile(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.originalFileNamePattern.toString()))));

						// Each filter is inserted as soon as its tag is read, not when the
						// enclosing section closes.
						try {
							DatabaseServices.insertMediaFilter(mediaFilter, true); //Default isDefault value for a media filter is "true"
						} catch (Exception e) {
							throw new SAXException(e);
						} catch (Throwable e) {
							throw new SAXException(e.getMessage() + "");
						}
						
						break;
					
					case saveFeed:
						
						defaultFeedPreferences.setOnlySaveFeedsThatHaveEntries(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.onlySaveFeedsThatHaveEntries.toString()))));
					
						break;
					
					case runScript:

						defaultFeedPreferences.setRunScriptFilePath(new File(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.runScriptFilePath.toString()))));
						defaultFeedPreferences.setRunScriptOnlyIfEntireEntryIsSuccessfullyIngested(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.runScriptOnlyIfEntireEntryIsSuccessfullyIngested.toString()))));
						
						break;
					
					default:

						break;
				
				}

			} else if (inFeedPreferences) {
						
				switch (currentElementEnum) {	
				
					case contentFilePath:
						
						feedPreferences.setContentNamingFormat(Enums.ContentNamingFormat.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.contentNamingFormat.toString()))));
						feedPreferences.setContentFolderStructure(Enums.ContentFolderStructure.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.contentFolderStructure.toString()))));

						break;
					
					case deleteExpiredContentFiles:
						
						feedPreferences.setDeleteExpiredContentFilesExpiration(Long.parseLong(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.expiration.toString()))));
						
						break;
						
					case filter:
						
						filterIndex = filterIndex + 1;
						MediaFilter mediaFilter = new MediaFilter();
						
						// The entitlement id comes from the enclosing feedPreferences tag, whose
						// attributes were applied when it opened, so each nested filter is tied to
						// that entitlement; false marks it as not a default filter.
						mediaFilter.setEntitlementId(feedPreferences.getEntitlementId());
						mediaFilter.setFileNameExtension(Enums.FileNameExtension.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.fileExtension.toString()))));
						mediaFilter.setFormat(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.format.toString())));
						mediaFilter.setIndex(filterIndex);
						mediaFilter.setMediaFilterName(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.name.toString())));
						mediaFilter.setMediaRole(Enums.MediaRole.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.role.toString()))));
						mediaFilter.setMediaType(Enums.MediaType.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.mediaType.toString()))));
						mediaFilter.setOriginalFileNamePattern(Pattern.compile(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.originalFileNamePattern.toString()))));

						try {
							DatabaseServices.insertMediaFilter(mediaFilter, false);
						} catch (Exception e) {
							throw new SAXException(e);
						} catch (Throwable e) {
							throw new SAXException(e.getMessage() + "");
						}
						
						break;
					
					case saveFeed:
						
						feedPreferences.setOnlySaveFeedsThatHaveEntries(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.onlySaveFeedsThatHaveEntries.toString()))));
					
						break;		
						
					case runScript:

						feedPreferences.setRunScriptFilePath(new File(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.runScriptFilePath.toString()))));
						feedPreferences.setRunScriptOnlyIfEntireEntryIsSuccessfullyIngested(Boolean.parseBoolean(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.runScriptOnlyIfEntireEntryIsSuccessfullyIngested.toString()))));
						
						break;
						
					case feedPreferences:
						
						// The id must parse as a long. The name is trimmed, then passed through
						// FileServices.removeIllegalCharacters, because at the section's close it
						// names a content subdirectory for the Entitlement and EntitlementAndEntry
						// folder structures.
						feedPreferences.setEntitlementId(Long.parseLong(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.id.toString()))));
						feedPreferences.setEntitlementName(FileServices.removeIllegalCharacters(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.name.toString()).trim())));
						feedPreferences.setEntitlementType(Enums.EntitlementType.lookupByString(StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.type.toString()))));

						break;
						
					case filters:
						
						// A filters element inside an entitlement turns off the default filters
						// for it, even if it holds no filter element.
						feedPreferences.setUseDefaultMediaFilters(false);
					
						break;
					
					default:

						break;
				
				}

			} 
			
		} else
			logger.warn("Agent does not know how to process the following element: <" + qualifiedName + ">");
				
	}
	
	/**
	 * Appends the text passed as a parameter to the {@link #currentElementContent elementContent} field of this object, which holds the full content of the element being processed in this handler.
	 * 
	 * @param ch					Text
	 * @param start					Start position
	 * @param length				Length
	 */
	@Override
	public void characters(final char ch[], final int start, final int length) {

		// Text seen before the first recognized opening tag has no buffer yet and is dropped.
		if (currentElementContent == null)
			return;
		
		// SAX may deliver one element's text in several chunks, so the pieces are appended here
		// and read whole only in endElement.
		currentElementContent.append(new String(ch, start, length));
			
	}

	/**
	 * Processes the closing tags of the AP configuration download: reads element content into the preferences being built and, when a preferences element is closed, stores it in the database.
	 * 
	 * @param namespaceUri				Namespace URI
	 * @param localName					Local name
	 * @param qualifiedName				Qualified name
	 * @throws SAXException				If the thread is interrupted, a value cannot be parsed or a database operation fails
	 */
	@Override
	public void endElement(String namespaceUri, String localName, String qualifiedName)  throws SAXException {
		
		// Same interruption check as startElement, so an interrupt is also noticed at closing
		// tags.
		if (Thread.interrupted())  // Clears interrupted status!
			throw new SAXException(new InterruptedException());

		Element currentElementEnum = Element.lookupByString(qualifiedName);
		
		//Unrecognized elements are logged and skipped
		if (currentElementEnum != null){

			// Element text is used untrimmed, so whitespace or line breaks around a value make
			// numeric parses throw and boolean parses yield false.
			if (inApplicationPreferences) {
				
				switch (currentElementEnum) {
				
					//Section: application preferences
					case emailLogEntries:
						// The text of emailLogEntries is the on/off switch; its address and level
						// were already taken from attributes in startElement.
						applicationPreferences.setEmailLogEntries(Boolean.parseBoolean(currentElementContent.toString()));		
						break;
					case feedFilePath:
						applicationPreferences.setFeedFilePath(new File(currentElementContent.toString()));
						break;
					case deleteExpiredFeedFiles:
						applicationPreferences.setDeleteExpiredFeedFiles(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case duplicateMediaFiltering:
						applicationPreferences.setFilterDuplicateMedia(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case duplicateStoryFiltering:
						applicationPreferences.setFilterDuplicateStories(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case baseFilePath:
						applicationPreferences.setBaseFilePath(new File(currentElementContent.toString()));
						break;
					case configFilePath:
						applicationPreferences.setConfigurationFilePath(new File(currentElementContent.toString()));
						break;	
					case cancelThreshold:
						applicationPreferences.setCancelThreshold(Long.parseLong(currentElementContent.toString()));
						break;
					case emailServer:
						applicationPreferences.setEmailServer(currentElementContent.toString());
						break;	
					case feedServer:
						
						URL url = null;
						
						try {
							// new URL rejects an unknown protocol or malformed text with
							// MalformedURLException, which is wrapped to end the parse.
							url = new URL(currentElementContent.toString());
						} catch (MalformedURLException e) {
							throw new SAXException(e);
						}
						
						applicationPreferences.setFeedServer(url);
						break;
					case logBackupIndex:
						applicationPreferences.setLogBackupIndex(Integer.parseInt(currentElementContent.toString()));
						break;
					case logMaxFileSize:
						applicationPreferences.setLogMaxFileSize(Long.parseLong(currentElementContent.toString()));
						break;
					case logFilePath:
						applicationPreferences.setLogFilePath(new File(currentElementContent.toString()));
						break;	
					case logLevel:
						applicationPreferences.setLogLevel(Enums.LogLevel.lookupByString(currentElementContent.toString()));
						break;	
					case logType:
						applicationPreferences.setLogType(Enums.LogType.lookupByString(currentElementContent.toString()));
						break;	
					case scheduling:
												
						applicationPreferences.setScheduling(Enums.Scheduling.lookupByString(currentElementContent.toString()));
						break;	
					default:
	
						break;
			
				}		
				
			} else 	if (inDefaultFeedPreferences) {
					
				Date date;
				
				// Looks the element up again by name; the result is the same as
				// currentElementEnum.
				switch (Element.lookupByString(qualifiedName)) {

					case contentFilePath:
						defaultFeedPreferences.setContentFilePath(new File(currentElementContent.toString()));
						break;
					case saveFeed:
						defaultFeedPreferences.setSaveFeed(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case deleteExpiredContentFiles:
						defaultFeedPreferences.setDeleteExpiredContentFiles(Boolean.parseBoolean(currentElementContent.toString()));
						break;	
					case runScript:
						defaultFeedPreferences.setRunScript(Boolean.parseBoolean(currentElementContent.toString()));
						break;	
					case maxEntriesPerFeed:
						defaultFeedPreferences.setMaxEntriesPerFeed(Integer.parseInt(currentElementContent.toString()));
						break;
					case pollInterval:
						// pollInterval is given in minutes and stored in milliseconds: for example
						// 5 gives 5 * 1000 * 60 = 300000, and the same value sets both the minimum
						// delay before the next polling session and the polling interval.
						defaultFeedPreferences.setMinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession(Long.parseLong(currentElementContent.toString()) * 1000 * 60);
						defaultFeedPreferences.setPollingInterval(Long.parseLong(currentElementContent.toString()) * 1000 * 60);
						break;
					case emptyFeedSleepTime:
						// Stored as given, with no unit conversion, unlike pollInterval.
						defaultFeedPreferences.setEmptyFeedSleepTime(Long.parseLong(currentElementContent.toString()));
						break;
					case priority:
						defaultFeedPreferences.setPriority(Integer.parseInt(currentElementContent.toString()));
						break;
					case lastPollingSessionTime:

						date = null;
						
						try {
							// MiscellaneousServices.parse turns the text into a Date, and getTime
							// stores it as epoch milliseconds.
							date = MiscellaneousServices.parse(currentElementContent.toString());
						} catch (ParseException e) {
							throw new SAXException(e);
						}
					
						defaultFeedPreferences.setLastPollingSessionTime(date.getTime());
						break;
					case saveEntryXml:
						defaultFeedPreferences.setSaveEntryXml(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case onlySaveFeed:
						defaultFeedPreferences.setOnlySaveFeed(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveNitf:
						defaultFeedPreferences.setSaveNitf(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case savePlainTextOfNitf:
						defaultFeedPreferences.setSavePlainTextOfNitf(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveHnews:
						defaultFeedPreferences.setSaveHnews(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveAnpa:
						defaultFeedPreferences.setSaveAnpa(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case serialAnpa:
						defaultFeedPreferences.setSerialAnpa(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveIptc:
						defaultFeedPreferences.setSaveIptc(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case serialIptc:
						defaultFeedPreferences.setSerialIptc(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveAllAnpaIptcFilings:
						defaultFeedPreferences.setSaveAllAnpaIptcFilings(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case updated:

						date = null;
						
						try {
							date = MiscellaneousServices.parse(currentElementContent.toString());
						} catch (ParseException e) {
							throw new SAXException(e);
						}
					
						defaultFeedPreferences.setUpdated(date.getTime());
						break;
					case sequenceNumber:
						defaultFeedPreferences.setSequenceNumber(Long.parseLong(currentElementContent.toString()));
						break;
						
					default:
						
						break;
				
				}

			} else 	if (inFeedPreferences) {
								
				// Same fields as the default section, applied to the cloned entitlement object, so
				// only values present in this section override the defaults.
				switch (currentElementEnum) {	

					case contentFilePath:
						
						feedPreferences.setContentFilePath(new File(currentElementContent.toString()));
						break;
						
					case saveFeed:
					
						feedPreferences.setSaveFeed(Boolean.parseBoolean(currentElementContent.toString()));
						break;
						
					case deleteExpiredContentFiles:
						
						feedPreferences.setDeleteExpiredContentFiles(Boolean.parseBoolean(currentElementContent.toString()));
						break;
						
					case runScript:
						
						feedPreferences.setRunScript(Boolean.parseBoolean(currentElementContent.toString()));
						break;	
						
					case maxEntriesPerFeed:
						
						feedPreferences.setMaxEntriesPerFeed(Integer.parseInt(currentElementContent.toString()));
						break;
					case pollInterval:
						
						feedPreferences.setMinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession(Long.parseLong(currentElementContent.toString()) * 1000 * 60);
						feedPreferences.setPollingInterval(Long.parseLong(currentElementContent.toString()) * 1000 * 60);
						break;
						
					case emptyFeedSleepTime:
						
						feedPreferences.setEmptyFeedSleepTime(Long.parseLong(currentElementContent.toString()));
						break;
					case priority:
						
						feedPreferences.setPriority(Integer.parseInt(currentElementContent.toString()));
						break;
					case lastPollingSessionTime:
						
						Date lastPollingSessionTime = null;
						
						try {
							lastPollingSessionTime = MiscellaneousServices.parse(currentElementContent.toString());
						} catch (ParseException e) {
							throw new SAXException(e);
						}
					
						feedPreferences.setLastPollingSessionTime(lastPollingSessionTime.getTime());
						break;
						
					case saveEntryXml:
						
						feedPreferences.setSaveEntryXml(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case onlySaveFeed:
						
						feedPreferences.setOnlySaveFeed(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveNitf:
						
						feedPreferences.setSaveNitf(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case savePlainTextOfNitf:
						
						feedPreferences.setSavePlainTextOfNitf(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveHnews:
						
						feedPreferences.setSaveHnews(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveAnpa:
						
						feedPreferences.setSaveAnpa(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case serialAnpa:
						
						feedPreferences.setSerialAnpa(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveIptc:
						
						feedPreferences.setSaveIptc(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case serialIptc:
						
						feedPreferences.setSerialIptc(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case saveAllAnpaIptcFilings:
						
						feedPreferences.setSaveAllAnpaIptcFilings(Boolean.parseBoolean(currentElementContent.toString()));
						break;
					case updated:
						
						Date updated = null;
						
						try {
							updated = MiscellaneousServices.parse(currentElementContent.toString());
						} catch (ParseException e) {
							throw new SAXException(e);
						}
					
						feedPreferences.setUpdated(updated.getTime());
						break;
					case sequenceNumber:
						
						feedPreferences.setSequenceNumber(Long.parseLong(currentElementContent.toString()));
						break;
						
					default:
						
						break;
				
				}

			} 
			
			// Runs after the section switches, so a section's closing tag is still handled while
			// its flag is set and the flag is cleared only afterwards.
			if (Element.applicationPreferences.equals(currentElementEnum)) {
							
				inApplicationPreferences = false;
				// The download time is the local clock when the section closes, in epoch
				// milliseconds.
				applicationPreferences.setConfigurationLastDownloaded(new Date().getTime());
				
				//Now that the modified application preferences class is completely loaded (when this element is closed), 
				//save modifications to this agent's local storage in the database
				try {
					// Saved only at the closing tag, once every nested value has been applied; a
					// failure inside the section ends the parse before this save, though the
					// in-memory object has already been changed.
					DatabaseServices.updateApplicationPreferences(applicationPreferences);
				} catch (Exception e) {
					throw new SAXException(e);
				} catch (Throwable e) {
					throw new SAXException(e.getMessage() + "");
				}
			
			} else if (Element.defaultFeedPreferences.equals(currentElementEnum)) {	
			
				inDefaultFeedPreferences = false;
	
				//Now that the modified default feed preferences class is completely loaded (when this element is closed), save modifications to this agent's local storage in the database
				try {
					// As with application preferences, the defaults are saved only once the whole
					// section has been read.
					DatabaseServices.updateDefaultFeedPreferences(defaultFeedPreferences);
				} catch (Exception e) {
					throw new SAXException(e);
				} catch (Throwable e) {
					throw new SAXException(e.getMessage() + "");
				}
			
			} else if (Element.feedPreferences.equals(currentElementEnum)) {	
				
				inFeedPreferences = false;
				
				try {
					
					// The entitlement row is inserted first, before the cleanup and statistics
					// rows that use its id.
					DatabaseServices.insertFeedPreferences(feedPreferences);
					
					// With deletion enabled, a cleanup row for the content directory is added
					// unless a matching one exists; with it disabled and cleanup rows already
					// stored for this id, the id is added to the runnable's
					// setOfTableRowsMarkedForDeletion.
					if (feedPreferences.isDeleteExpiredContentFiles()) {
																			
						// directorySuffix stays empty, so Entry resolves to contentFilePath itself
						// and EntitlementAndEntry to contentFilePath/name; for example path /data
						// and entitlement Sports give /data/Sports for both Entitlement and
						// EntitlementAndEntry, since File drops the trailing separator.
						String directorySuffix = "";
					
						File directory = null;
						
						//Determine level of (sub)directory structure
						switch (feedPreferences.getContentFolderStructure()) {
		    	    		
		    	    		case Entitlement: 
		    	    			
		    	    			directory = new File(feedPreferences.getContentFilePath(), feedPreferences.getEntitlementName());
		    	    				
		    	    			break;
		    	    			
		    	    		case Entry: 
		    	    			
		    	    			directory = new File(feedPreferences.getContentFilePath(), directorySuffix);
		    	    			
		    	    			break;
		    	    			
		    	    		case EntitlementAndEntry: 
		    	    			
		    	    			directory = new File(feedPreferences.getContentFilePath(), feedPreferences.getEntitlementName() + File.separator + directorySuffix);
		    	    			
		    	    			break;
		    	    			
		    	    		case NoSubFolders: 
		    	    			
		    	    			directory = new File(feedPreferences.getContentFilePath().getAbsolutePath());
		    	    			
		    	    			break;
		    	    			
		    	    		// A folder structure not listed above leaves directory null, and it is
		    	    		// passed to the cleanup row as null; a null structure makes the switch
		    	    		// throw NullPointerException, which is wrapped below.
		    	    		default:
		    	    			
		    	    			break;
		    	    			
		    			}		

					
						// The row pairs the entitlement id with the directory to clean and the
						// expiration read from the deleteExpiredContentFiles attribute.
						DeleteExpiredContentTableRow deleteExpiredContentTableRow = new DeleteExpiredContentTableRow(feedPreferences.getEntitlementId(), directory, feedPreferences.getDeleteExpiredContentFilesExpiration());
								
						DatabaseServices.insertDeleteExpiredContentTableRowOnlyIfNotMatch(deleteExpiredContentTableRow);		
						
					} else if (DatabaseServices.getTotalDeleteExpiredContentTableRows(feedPreferences.getEntitlementId()) > 0) {
						
						// The set is a field of the runnable passed to the constructor and is
						// written here directly.
						deleteExpiredFilesRunnable.setOfTableRowsMarkedForDeletion.add(feedPreferences.getEntitlementId());
						
						logger.debug("setOfTableRowsMarkedForDeletion: " + deleteExpiredFilesRunnable.setOfTableRowsMarkedForDeletion);
						
					}
					
					//Final housekeeping tasks: create entry in statistics table
					DatabaseServices.insertStatisticsOnlyIfNotExist(new Statistics(feedPreferences.getEntitlementId()));
					
				} catch (Exception e) {
					// Any failure in the inserts, the directory switch or the statistics insert
					// becomes a SAXException with the original cause, ending the parse.
					throw new SAXException(e);
				} catch (Throwable e) {
					throw new SAXException(e.getMessage() + "");
				}
				
			}

		} else
			logger.warn("Agent does not know how to process the following element: </" + qualifiedName + ">");
			
	}

} // End ImportConfigurationHandler class.
