/*
 * Parses a NewsML feed with SAX, event by event. It rebuilds each newsItem, its nitf story and the
 * story's body.content block as standalone XML strings, and it records an entry reference and any
 * accepted media references through DatabaseServices. startElement, characters and endElement
 * append to these buffers under the inNewsItem, inNitf and inNitfBodyContentBlock flags.
 * endElement reads values from the known elements as they close, and the newsItem close commits
 * the item. The parse needs one instance, created through the constructor; the getters report
 * totals and continuity values afterwards.
 */
package org.ap.parsers;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.ap.Enums;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.ContinuityValues;
import org.ap.models.EntryReference;
import org.ap.models.FeedPreferences;
import org.ap.models.Link;
import org.ap.models.MediaFilter;
import org.ap.models.MediaReference;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.ap.services.XmlServices;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IngestNewsMlHandler extends DefaultHandler {
	static final Logger logger = Logger.getLogger(IngestNewsMlHandler.class);

	/**
	 * Elements the handler reacts to. The overridden toString gives the XML name used for lookup,
	 * so "body.content" resolves to nitfBodyContentBlock, while constants without an override are
	 * looked up by their own name.
	 */
	public enum Element {
		altId, description, headline, keyword, newsItem, nitf, nitfBodyContentBlock {
			@Override
			public String toString() {
				return "body.content";
			}
		}, nitfMedia {
			@Override
			public String toString() {
				return "media";
			}
		}, nitfMediaMetadata {
			@Override
			public String toString() {
				return "media-metadata";
			}
		}, nitfMediaReference {
			@Override
			public String toString() {
				return "media-reference";
			}
		},

		packageItem, pubStatus, remoteContent, slugline, versionCreated;

		/**
		 * Both maps are filled once in the static block below. A name that is not in the enum
		 * returns null, and callers treat that as an element needing no special handling.
		 */
		static final Map<Integer, Element> lookupByOrdinal = new HashMap<Integer, Element>();
		static final Map<String, Element> lookupByString = new HashMap<String, Element>();
		static {
			for (Element element : EnumSet.allOf(Element.class)) {
				lookupByOrdinal.put(element.ordinal(), element);
				lookupByString.put(element.toString(), element);
			}
		}

		public static Element lookupByOrdinal(int ordinal) {
			return lookupByOrdinal.get(ordinal);
		}

		public static Element lookupByString(String name) {
			return lookupByString.get(name);
		}
	}

	/**
	 * Attribute names keyed by their XML spelling, for example "residref" for contentId and
	 * "coding" for nitfFileExtension; the others match their constant names.
	 */
	public enum Attribute {
		contentId {
			@Override
			public String toString() {
				return "residref";
			}
		}, contentType {
			@Override
			public String toString() {
				return "contenttype";
			}
		},

		format, href,

		nitfContentId {
			@Override
			public String toString() {
				return "id";
			}
		}, nitfFileExtension {
			@Override
			public String toString() {
				return "coding";
			}
		}, nitfHref {
			@Override
			public String toString() {
				return "source";
			}
		}, nitfMediaType {
			@Override
			public String toString() {
				return "media-type";
			}
		}, nitfMimeType {
			@Override
			public String toString() {
				return "mime-type";
			}
		},

		qcode, rendition, size,

		type;

		static final Map<Integer, Attribute> lookupByOrdinal = new HashMap<Integer, Attribute>();
		static final Map<String, Attribute> lookupByString = new HashMap<String, Attribute>();
		static {
			for (Attribute attribute : EnumSet.allOf(Attribute.class)) {
				lookupByOrdinal.put(attribute.ordinal(), attribute);
				lookupByString.put(attribute.toString(), attribute);
			}
		}

		public static Attribute lookupByOrdinal(int ordinal) {
			return lookupByOrdinal.get(ordinal);
		}

		public static Attribute lookupByString(String name) {
			return lookupByString.get(name);
		}
	}

	/**
	 * Values of an altId type mapped to constants, for example "ap:recordId" to recordId;
	 * endElement's altId branch switches on the resolved constant.
	 */
	public enum AltIdType {
		itemId {
			@Override
			public String toString() {
				return "ap:itemId";
			}
		}, originalFileName {
			@Override
			public String toString() {
				return "apidtype:originalfilename";
			}
		}, recordId {
			@Override
			public String toString() {
				return "ap:recordId";
			}
		}, sequenceNumber {
			@Override
			public String toString() {
				return "ap:recordSequenceNumber";
			}
		}, transmitRef {
			@Override
			public String toString() {
				return "idtype:transmitRef";
			}
		};

		static final Map<Integer, AltIdType> lookupByOrdinal = new HashMap<Integer, AltIdType>();
		static final Map<String, AltIdType> lookupByString = new HashMap<String, AltIdType>();
		static {
			for (AltIdType altIdType : EnumSet.allOf(AltIdType.class)) {
				lookupByOrdinal.put(altIdType.ordinal(), altIdType);
				lookupByString.put(altIdType.toString(), altIdType);
			}
		}

		public static AltIdType lookupByOrdinal(int ordinal) {
			return lookupByOrdinal.get(ordinal);
		}

		public static AltIdType lookupByString(String name) {
			return lookupByString.get(name);
		}
	}

	ApplicationPreferences applicationPreferences;
	FeedPreferences feedPreferences;
	AggregateStatistics aggregateStatistics;
	Status status;

	/**
	 * entryXml holds the whole newsItem, nitfXml the nitf subtree and nitfBodyContentBlock the
	 * body; each is created at its start tag and all are nulled when the newsItem closes.
	 */
	StringBuilder currentElementContent, entryXml, nitfXml, nitfBodyContentBlock;
	/**
	 * Each flag is set at its element's start tag and cleared only after that element's own end
	 * tag has been written, so every buffer is well formed.
	 */
	boolean inNewsItem, inNitf, inNitfBodyContentBlock, inTopHeadline;
	/**
	 * Per-newsItem concatenation of the parts chosen by the duplicate-story preferences; the
	 * hashCode of its string is the duplicate key checked when the newsItem closes.
	 */
	StringBuilder combinedHashForDuplicateStoryCheck;
	Link link;
	EntryReference entryReference;

	/**
	 * entryIndex is the index given to the next EntryReference and its MediaReferences, and it
	 * doubles as the entry count; filteredMediaIndex counts the media accepted for the current
	 * item and is reset per item.
	 */
	int entryIndex, filteredMediaIndex, topHeadlineFamilyCount, topHeadlineFamilyIndex;
	long totalBytes;
	ContinuityValues continuityValues = new ContinuityValues();

	String nitfFormat = null;
	Enums.MediaRole nitfMediaRole = null;
	Enums.MediaType nitfMediaType = null;
	String nitfOriginalFileName = null;
	Boolean nitfIngestLink = null;
	AltIdType altIdType = null;
	String publishingStatus = null;

	public IngestNewsMlHandler(ApplicationPreferences applicationPreferences, FeedPreferences feedPreferences,
			AggregateStatistics aggregateStatistics, Status status) {
		this.applicationPreferences = applicationPreferences;
		this.feedPreferences = feedPreferences;
		this.aggregateStatistics = aggregateStatistics;
		this.status = status;

		// Continuity starts from the feed's stored values; a parsed sequence-number altId
		// overwrites the number.
		continuityValues.setSequenceNumber(feedPreferences.getSequenceNumber());
		continuityValues.setUpdated(new Date(feedPreferences.getUpdated()));
	}

	@Override
	public void startDocument() {
		logger.debug("parsing feed: [" + feedPreferences.getEntitlementId() + "] "
				+ feedPreferences.getEntitlementName());
	}

	@Override
	public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes)
			throws SAXException {
		// Thread.interrupted() also clears the flag. Wrapping an InterruptedException in a
		// SAXException aborts the whole parse instead of ignoring the interrupt.
		if (Thread.interrupted()) {
			throw new SAXException(new InterruptedException());
		}

		// Text is collected per element, so a value read in endElement is only the text that
		// follows the most recent start tag.
		currentElementContent = new StringBuilder();
		Element currentElementEnum = Element.lookupByString(qualifiedName);

		if (Element.newsItem.equals(currentElementEnum)) {
			inNewsItem = true;
			entryXml = new StringBuilder();
			entryXml.append("<?xml version=\"1.0\"?>");

			// The current entryIndex ties this entry to the media references inserted while the
			// item is open.
			entryReference = new EntryReference(feedPreferences.getEntitlementId(), entryIndex);
		} else if (Element.nitf.equals(currentElementEnum)) {
			inNitf = true;
			nitfXml = new StringBuilder();
			nitfXml.append("<?xml version=\"1.0\"?>");
			// Creating the hash buffer here lets the later appends inside nitf use the field
			// directly without a null check.
			duplicateStoryHash();

			if (applicationPreferences.isFilterDuplicateStoriesByEntitlementId()) {
				combinedHashForDuplicateStoryCheck.append(entryReference.getEntitlementId());
			}

			if (applicationPreferences.isFilterDuplicateStoriesByRevisionId()) {
				combinedHashForDuplicateStoryCheck.append(entryReference.getRevisionId());
			}
		} else if (Element.nitfBodyContentBlock.equals(currentElementEnum)) {
			// The flag is set before the tag-writing block below, so the body buffer begins with a
			// line separator followed by its own body.content start tag.
			inNitfBodyContentBlock = true;
			nitfBodyContentBlock = new StringBuilder();
			nitfBodyContentBlock.append(System.getProperty("line.separator"));
		} else if (Element.packageItem.equals(currentElementEnum)) {
			// top headline info
			inTopHeadline = true;
		}

		// Every start tag inside a newsItem is written too, so its fragments are whole documents.
		if (inNewsItem) {
			addStartElementToStringBuilder(entryXml, qualifiedName, attributes);
			if (inNitf) {
				addStartElementToStringBuilder(nitfXml, qualifiedName, attributes);
				if (inNitfBodyContentBlock && nitfMediaType == null) {
					addStartElementToStringBuilder(nitfBodyContentBlock, qualifiedName, attributes);
				}
			}
		}
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		// currentElementContent keeps the raw text for value reads, while the XML buffers get
		// escaped text so that the rebuilt fragments stay parseable.
		String string = new String(chars, start, length);
		currentElementContent.append(string);

		if (inNewsItem) {
			entryXml.append(StringEscapeUtils.escapeXml(string));
			if (inNitf) {
				nitfXml.append(StringEscapeUtils.escapeXml(string));

				if (inNitfBodyContentBlock && nitfMediaType == null) {
					nitfBodyContentBlock.append(StringEscapeUtils.escapeXml(string));
				}
			}
		}
	}

	@Override
	public void ignorableWhitespace(char[] chars, int start, int length) {
		// Whitespace is kept in the fragments just like ordinary text.
		characters(chars, start, length);
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qualifiedName) throws SAXException {
		if (Thread.interrupted()) {
			throw new SAXException(new InterruptedException());
		}

		Element currentElementEnum = Element.lookupByString(qualifiedName);

		if (inNewsItem) {
			// startElement writes the opening tags, so each fragment is a whole document.
			entryXml.append("</" + qualifiedName + ">");

			// A switch on a null enum throws NullPointerException, so unknown element names must
			// skip both switches.
			if (currentElementEnum != null) {
				switch (currentElementEnum) {
				case headline:
					if (applicationPreferences.isFilterDuplicateStoriesByHeadLine()) {
						duplicateStoryHash().append(currentElementContent);
					}
					break;
				case keyword:
					if (applicationPreferences.isFilterDuplicateStoriesByKeywords()) {
						duplicateStoryHash().append(currentElementContent);
					}
					break;
				case description:
					if (applicationPreferences.isFilterDuplicateStoriesByOverLine()) {
						duplicateStoryHash().append(currentElementContent);
					}
					break;
				case slugline:
					if (applicationPreferences.isFilterDuplicateStoriesBySlugLine()) {
						duplicateStoryHash().append(currentElementContent);
					}
					break;
				case pubStatus:
					// Records whatever publishingStatus holds when the pubStatus element closes.
					entryReference.setPublishingStatus(publishingStatus);
					break;
				case remoteContent:
					try {
						// An accepted link becomes a MediaReference under the current entryIndex.
						// Clearing link afterwards means a later remoteContent cannot insert the
						// same Link object twice.
						if (isMediaDownloadable(link)) {
							MediaReference mediaReference = new MediaReference(entryIndex, link);
							DatabaseServices.insertMediaReference(mediaReference);
							link = null;
							filteredMediaIndex++;
						}
					} catch (InterruptedException e) {
						// Only an interrupt stops the parse; any other failure in the media check
						// or the insert is logged and the item continues.
						throw new SAXException(e);
					} catch (Exception exception) {
						logger.warn("" + exception.getMessage());
					} catch (Throwable throwable) {
						logger.error("" + throwable.getMessage());
					}
					break;
				case versionCreated:
					// Illegal characters are removed first and the surrounding whitespace is
					// trimmed, so for example " 2020-01-01T00:00:00Z\n" is stored without the
					// newline.
					String versionCreated = FileServices.removeIllegalCharacters(currentElementContent.toString())
							.trim();
					entryReference.setUpdated(versionCreated);
					break;
				}
			}

			if (inNitf) {
				// When nitf itself closes, inNitf is still true here, so nitfXml receives its own
				// closing tag before the branch further down clears the flag.
				nitfXml.append("</" + qualifiedName + ">");

				if (inNitfBodyContentBlock && nitfMediaType == null) {
					nitfBodyContentBlock.append("</" + qualifiedName + ">");
				}

				// With this preference on, the revision id is appended once at nitf's start and
				// again at every end tag inside nitf.
				if (applicationPreferences.isFilterDuplicateStoriesByRevisionId()) {
					combinedHashForDuplicateStoryCheck.append(entryReference.getRevisionId());
				}

				if (currentElementEnum != null) {
					switch (currentElementEnum) {
					case nitfMedia:
						nitfMediaType = null;
						break;
					case nitfMediaReference:
						try {
							// Same acceptance and insert as remoteContent, except that link is
							// left in place afterwards.
							if (isMediaDownloadable(link)) {
								MediaReference mediaReference = new MediaReference(entryIndex, link);
								DatabaseServices.insertMediaReference(mediaReference);
								filteredMediaIndex++;
							}
						} catch (InterruptedException e) {
							throw new SAXException(e);
						} catch (Exception exception) {
							logger.warn("" + exception.getMessage());
						} catch (Throwable throwable) {
							logger.error("" + throwable.getMessage());
						}
						break;
					case nitfBodyContentBlock:
						if (applicationPreferences.isFilterDuplicateStoriesByBody()) {
							try {
								// The body is pretty-printed before hashing; a transform failure
								// is logged and leaves the body out of the hash.
								combinedHashForDuplicateStoryCheck.append(XmlServices.transformXmlToPrettyXml(nitfBodyContentBlock.toString()));
							} catch (Exception exception) {
								logger.warn("" + exception.getMessage());
							} catch (Throwable throwable) {
								logger.error("" + throwable.getMessage());
							}
						}

						// Cleared only after the body's own end tag was appended above.
						inNitfBodyContentBlock = false;
					}
				}
			}
		}

		if (Element.newsItem.equals(currentElementEnum)) {
			logger.debug("totalMediaReferences: " + filteredMediaIndex);

			try {
				// The entry reference is saved before any duplicate check; if the save fails, the
				// parse aborts.
				DatabaseServices.insertEntryReference(entryReference);
			} catch (Exception exception) {
				throw new SAXException("Unable to save entryReference: " + exception.getMessage());
			} catch (Throwable throwable) {
				throw new SAXException("" + throwable.getMessage());
			}

			if (!feedPreferences.isOnlySaveFeed()) {
				try {
					boolean saveNitf = true;
					boolean skipAssociatedFiles = false;

					if (applicationPreferences.isFilterDuplicateStories()) {
						// This is null when the newsItem had no nitf child and none of its
						// metadata in the hash, and then the story is never treated as a duplicate.
						if (combinedHashForDuplicateStoryCheck != null) {
							// true if is duplicate
							if (DatabaseServices.isDuplicateStoryInsertIfFalse(combinedHashForDuplicateStoryCheck
									.toString().hashCode())) {
								// A duplicate keeps the entry.xml file but drops the nitf .xml and
								// .txt outputs.
								saveNitf = false;
								logger.debug("Skipping NITF; story/caption has already been saved.");

								if (applicationPreferences.isFilterDuplicateStoriesAssociatedFiles()) {
									skipAssociatedFiles = true;
									logger.debug("Also skipping associated files.");
									DatabaseServices.deleteEntryReference(entryReference);
									DatabaseServices.deleteMediaReferences(entryReference.getEntitlementId(),
											entryReference.getIndex());
									// Undoes the index after the entry and its media rows are
									// deleted. For example, 5 becomes 4 here and then 5 again
									// below, so the next newsItem reuses index 5.
									entryIndex--; // reset entryIndex
								}
							}
						}
					}

					// save entry.xml
					if (feedPreferences.isSaveEntryXml() && !skipAssociatedFiles) {
						// Not written when the duplicate also removed the entry's database rows.
						FileServices.saveFeedFragment(XmlServices.transformXmlToPrettyXml(entryXml.toString()),
								entryReference, feedPreferences, "-entry.xml", aggregateStatistics, status);
					}

					if (saveNitf) {
						// save .xml
						if (feedPreferences.isSaveNitf() && nitfXml != null) {
							FileServices.saveFeedFragment(XmlServices.transformXmlToPrettyXml(nitfXml.toString()),
									entryReference, feedPreferences, ".xml", aggregateStatistics, status);
						}

						// save .txt
						if (feedPreferences.isSavePlainTextOfNitf() && nitfXml != null) {
							FileServices.saveFeedFragment(XmlServices.transformNitfToPlainText(nitfXml.toString()),
									entryReference, feedPreferences, ".txt", aggregateStatistics, status);
						}
					}
				} catch (Exception exception) {
					throw new SAXException(exception);
				} catch (Throwable throwable) {
					throw new SAXException("" + throwable.getMessage());
				}
			}

			// Clears per-item state so the next newsItem starts fresh. The increment advances the
			// index that the next EntryReference and its media references share.
			inNewsItem = false;
			entryXml = null;
			nitfXml = null;
			nitfBodyContentBlock = null;
			combinedHashForDuplicateStoryCheck = null;
			entryIndex++;
			filteredMediaIndex = 0;
		} else if (Element.nitf.equals(currentElementEnum)) {
			// Cleared here, after the newsItem branch above has written nitf's closing tag.
			inNitf = false;
		} else if (Element.altId.equals(currentElementEnum) && altIdType != null) {
			switch (altIdType) {
			case itemId:
				entryReference.setItemId(currentElementContent.toString());
				break;
			case originalFileName:
				link.setOriginalFileName(currentElementContent.toString());
				break;
			case recordId:
				entryReference.setRevisionId(currentElementContent.toString());
				break;
			case sequenceNumber:
				try {
					// A non-numeric value is logged and the previous sequence number stays in
					// place.
					continuityValues.setSequenceNumber(Long.parseLong(currentElementContent.toString()));
				} catch (Exception exception) {
					logger.warn("" + exception.getMessage());
				} catch (Throwable throwable) {
					logger.error("" + throwable.getMessage());
				}
				break;
			case transmitRef:
				// <idtype:transmitRef uid="text" tsref="text">
				// transmission reference
				// </idtype:transmitRef>
				String transmissionReference = FileServices.removeIllegalCharacters(currentElementContent.toString())
						.trim();
				entryReference.setTransmissionReference(transmissionReference);
				break;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		logger.debug("parsing feed completed");
		logger.debug(" total bytes to ingest: " + totalBytes);
	}

	/**
	 * Append elements to a StringBuilder. Use to rebuild XML Fragments.
	 * 
	 * @param stringBuilder
	 *            StringBuilder to append too
	 * @param startElement
	 *            start Element
	 * @param attributes
	 *            attributes for the start Element
	 */
	private void addStartElementToStringBuilder(StringBuilder stringBuilder, String startElement, Attributes attributes) {
		// An entry start tag is replaced by a fixed tag carrying the namespace declarations, and
		// its own attributes are dropped.
		if (startElement.equals("entry")) {
			stringBuilder
					.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:apcm=\"http://ap.org/schemas/03/2005/apcm\" xmlns:apnm=\"http://ap.org/schemas/03/2005/apnm\">");
		} else {
			stringBuilder.append("<" + startElement);
			for (int i = 0; i < attributes.getLength(); i++) {
				// Attribute values are XML-escaped so that quotes and ampersands do not break the
				// rebuilt tag.
				stringBuilder.append(" " + attributes.getQName(i) + "=\""
						+ StringEscapeUtils.escapeXml(attributes.getValue(i)) + "\"");
			}
			stringBuilder.append(">");
		}
	}

	/**
	 * The duplicate-story hash of the current newsItem, begun by the first part that goes into
	 * it: the item's metadata, such as its headline, comes before its nitf.
	 */
	private StringBuilder duplicateStoryHash() {
		// Created on first use, so metadata such as the headline can be hashed before the nitf
		// start tag calls this.
		if (combinedHashForDuplicateStoryCheck == null) {
			combinedHashForDuplicateStoryCheck = new StringBuilder();
		}
		return combinedHashForDuplicateStoryCheck;
	}

	private boolean isMediaDownloadable(Link link) throws Throwable {
		// The link must be non-null; a null link throws here as a NullPointerException, which both
		// callers catch and log.
		logger.debug("contentId: " + link.getContentId());

		// check if download already attempted
		if (applicationPreferences.isFilterDuplicateMedia()) {
			// Only the media's entitlement-id flag changes this key, so the same media under two
			// entitlements counts as one item unless that flag is set. As with stories, the check
			// records a hash that is not yet known.
			long combinedHashForDuplicateMediaCheck = 0;

			// The key is the hashCode of the concatenated parts, widened to long. For example,
			// parts "a", "b" and "c" give "abc".hashCode() = 96354; with the flag on, the
			// entitlement id is prefixed first.
			if (applicationPreferences.isFilterDuplicateMediaByEntitlementId()) {
				combinedHashForDuplicateMediaCheck = (entryReference.getEntitlementId() + link.getContentId()
						+ link.getFilingId() + link.getFormat()).hashCode();
			} else {
				combinedHashForDuplicateMediaCheck = (link.getContentId() + link.getFilingId() + link.getFormat())
						.hashCode();
			}

			// true if is duplicate
			if (DatabaseServices.isDuplicateMediaInsertIfFalse(combinedHashForDuplicateMediaCheck)) {
				logger.debug("Skipping mediaReference; media has already been ingested.");
				return false;
			}
		}

		// check if the feed is configured to only be saved
		if (feedPreferences.isOnlySaveFeed()) {
			logger.debug("Skipping mediaReference; feedPreference is configured to only save feeds.");
			return false;
		}

		// check if media is downloadable
		if (link.getUrl() == null || link.getUrl().toString().equals("")) {
			logger.debug("Skipping mediaReference; URL is null or empty.");
			return false;
		}

		if (link.getFileNameExtension() == null) {
			logger.debug("Skipping mediaReference; no fileExtension found.");
			return false;
		}

		// bail if not from feed server
		if (link.getIngestLink() == null) {
			if (!link.getUrl().toString().toLowerCase()
					.startsWith(applicationPreferences.getFeedServer().toString().toLowerCase())) {
				logger.debug("Skipping mediaReference; URL is foreign (other host then feed server).");
				return false;
			}
		}
		// check if explicitly set not to ingest link
		else if (!link.getIngestLink()) {
			logger.debug("Skipping mediaReference; IngestLink is false.");
			return false;
		}

		// check fileNameExtension
		if (link.getFileNameExtension().equals(Enums.FileNameExtension.anpa)
				&& (feedPreferences.isSaveAnpa() || feedPreferences.isSerialAnpa())) {
			logger.debug("ANPA. Media link is valid and will be downloaded.");
			return true;
		}

		if (link.getFileNameExtension().equals(Enums.FileNameExtension.iptc)
				&& (feedPreferences.isSaveIptc() || feedPreferences.isSerialIptc())) {
			logger.debug("IPTC. Media link is valid and will be downloaded.");
			return true;
		} else {
			logger.debug("Checking mediaFilters...");

			// Filters are fetched by index. With zero filters the loop does not run and the method
			// returns false.
			long totalMediaFilters = DatabaseServices.getTotalMediaFilters(feedPreferences);
			for (int i = 0; i < totalMediaFilters; i++) {
				MediaFilter mediaFilter = DatabaseServices.getMediaFilter(feedPreferences, i);
				// Each non-null field of a filter must equal the link's field; a null field
				// matches anything, so a filter with every field null accepts any link.
				if (mediaFilter == null) {
					logger.warn("mediaFilter is null");
					mediaFilter = null;
					continue;
				} else if (mediaFilter.getFileNameExtension() != null
						&& !mediaFilter.getFileNameExtension().equals(link.getFileNameExtension())) {
					mediaFilter = null;
					continue;
				} else if (mediaFilter.getFormat() != null && !mediaFilter.getFormat().equals(link.getFormat())) {
					mediaFilter = null;
					continue;
				} else if (mediaFilter.getMediaRole() != null
						&& !mediaFilter.getMediaRole().equals(link.getMediaRole())) {
					mediaFilter = null;
					continue;
				} else if (mediaFilter.getMediaType() != null && !mediaFilter.getMediaType().equals(link.getMediaType())) {
					mediaFilter = null;
					continue;
				} else if (Enums.MediaType.Video.equals(link.getMediaType())
						&& Enums.MediaRole.Main.equals(link.getMediaRole())
						&& mediaFilter.getOriginalFileNamePattern() != null && link.getOriginalFileName() != null) {
					Matcher matcher = mediaFilter.getOriginalFileNamePattern().matcher(link.getOriginalFileName());
					if (!matcher.matches()) {
						mediaFilter = null;
						continue;
					}
				}

				// The first filter that passes every test accepts the link; later filters are not
				// consulted.
				logger.debug("Media link is valid and will be downloaded.");
				mediaFilter = null;
				return true;
			} // for
		}

		// no matching filters
		logger.debug("Media link has no matching filters.");
		return false;
	}

	/**
	 * Counts the entries kept: each newsItem adds one, except duplicates whose rows were deleted.
	 */
	public int getTotalEntries() {
		return entryIndex;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * The sequence number reflects the last one parsed from the feed, or the stored value if none
	 * was parsed.
	 */
	public ContinuityValues getContinuityValues() {
		return continuityValues;
	}
}
