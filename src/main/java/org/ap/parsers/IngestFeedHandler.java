/*
 * Streams an Atom feed through SAX and turns each <entry> into stored records and files.
 * startElement, characters and endElement rebuild each entry, and the NITF document inside it, as
 * standalone XML text. They also fill an EntryReference from the entry's metadata and build a Link
 * for each enclosure or NITF media reference; isMediaDownloadable checks each Link against
 * duplicate, host, ingest-flag and media-filter rules before DatabaseServices stores it. When an
 * entry closes, its reference is stored, a hash of selected story parts decides whether the story
 * was already seen, and the enabled XML and text fragments are saved. The callbacks share mutable
 * fields, so they rely on one parser delivering events in document order.
 */
package org.ap.parsers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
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
import org.ap.services.MiscellaneousServices;
import org.ap.services.XmlServices;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parsing state lives in instance fields that persist between SAX callbacks. Flags and buffers
 * opened in startElement are read and closed in endElement, so the handler only works when events
 * arrive in the nesting order of the document.
 */
public class IngestFeedHandler extends DefaultHandler {
    static final Logger logger = Logger.getLogger(IngestFeedHandler.class);

    /**
     * The four constructor arguments are only read or passed on here: preferences steer filtering
     * and saving, while aggregateStatistics and status are handed through to
     * FileServices.saveFeedFragment.
     */
    ApplicationPreferences applicationPreferences;
    FeedPreferences feedPreferences;
    AggregateStatistics aggregateStatistics;
    Status status;
    /**
     * Text of the element being parsed. startElement replaces it, so at endElement it holds only
     * the text seen since the last start tag, which for a leaf element is the element's whole
     * text.
     */
    StringBuilder currentElementContent;
    /**
     * Rebuilt XML of the current entry, the NITF inside it, and the NITF body with media markup
     * left out. Each is created when its element opens and set to null when the entry ends.
     */
    StringBuilder entryXml;
    StringBuilder nitfXml;
    StringBuilder nitfBodyContentBlock;
    /**
     * True between the start and end of an <entry>; only then are elements copied into entryXml
     * and entry metadata read.
     */
    boolean inEntry;
    /**
     * True between <nitf> and </nitf>. It is only acted on while inEntry is also true, because the
     * NITF handling is nested inside the inEntry branch.
     */
    boolean inNitf;
    boolean inNitfBodyContentBlock;
    /**
     * Set while inside a "Top Headline Parent" or "Top Headline Children" property. The first
     * decides whether ManagementId and Id properties describe the parent item; the second decides
     * whether "AP Article" properties are counted.
     */
    boolean inPropertyTopHeadlineParent;
    boolean inPropertyTopHeadlineChildren;
    /**
     * Concatenated story parts whose String hashCode identifies a duplicate story. It stays null
     * until duplicateStoryHash creates it, and a null value makes the entry skip the duplicate
     * check.
     */
    StringBuilder combinedHashForDuplicateStoryCheck;
    /**
     * Link under construction, from an enclosure <link> or <media-reference> start tag until its
     * end tag, where it is evaluated and then cleared. apcm:Characteristics only adds to it while
     * it is non-null.
     */
    Link link;
    EntryReference entryReference;
    /**
     * Zero-based index of the current entry within this feed. It keys the EntryReference and the
     * MediaReferences of the entry, and it is stepped back when a duplicate entry is removed.
     */
    int entryIndex;
    /**
     * Count of media references stored for the current entry. New Links take it as their index,
     * and it only grows after a successful insert, so stored references are numbered 0, 1, 2…
     * within each entry.
     */
    int filteredMediaIndex;
    int topHeadlineFamilyCount;
    int topHeadlineFamilyIndex;
    /**
     * Sum of the SizeInBytes attributes seen on apcm:Characteristics. It is added when the element
     * opens, before the link is filtered, so rejected media is counted too.
     */
    long totalBytes;

    public IngestFeedHandler(
            ApplicationPreferences applicationPreferences,
            FeedPreferences feedPreferences,
            AggregateStatistics aggregateStatistics,
            Status status
    ) {
        super();
        this.applicationPreferences = applicationPreferences;
        this.feedPreferences = feedPreferences;
        this.aggregateStatistics = aggregateStatistics;
        this.status = status;
        // continuityValues is declared with an initializer further down the class. Field
        // initializers run before the constructor body wherever they appear in the source, so it
        // already exists here and starts from the feed's stored sequence number and update time.
        continuityValues.setSequenceNumber(feedPreferences.getSequenceNumber());
        continuityValues.setUpdated(new Date(feedPreferences.getUpdated()));
    }

    public void startDocument() {
        // Marks the start of one feed's parse in the debug log, identified by entitlement id and
        // name.
        logger.debug("parsing feed: [" + feedPreferences.getEntitlementId() + "] " + feedPreferences.getEntitlementName());
    }

    public void startElement(
            String namespaceUri,
            String localName,
            String qualifiedName,
            Attributes attributes
    ) throws SAXException {
        // Thread.interrupted also clears the interrupt flag. Wrapping an InterruptedException in a
        // SAXException stops the parser and lets callers recognise cancellation from the
        // exception's cause.
        if (Thread.interrupted()) throw new SAXException(new InterruptedException());

        // reset each time, will accumulate the characters of each XML element
        currentElementContent = new StringBuilder();

        // get enum for tag
        Element currentElementEnum = Element.lookupByString(qualifiedName);

        // Element.lookupByString returns null for any tag that is not in the Element enum. That is
        // why every comparison here calls equals on the constant and not on currentElementEnum.
        if (Element.entry.equals(currentElementEnum)) {
            inEntry = true;
            entryXml = new StringBuilder(); // entryXml is a StringBuilder()
            // Each captured fragment starts with an XML declaration so that it can be handed to
            // XmlServices as a standalone document.
            entryXml.append("<?xml version=\"1.0\"?>");
            // The reference is keyed by entitlement id and the current entryIndex, and is filled
            // as the entry's metadata elements close.
            entryReference = new EntryReference(feedPreferences.getEntitlementId(), entryIndex);

        } else if (Element.nitf.equals(currentElementEnum)) {
            // Opening <nitf> starts a new NITF buffer and seeds the story hash. Headline, keyword
            // and other metadata appended earlier in the entry stay at the front of the hash.
            inNitf = true;
            nitfXml = new StringBuilder(); // nitfXml is a StringBuilder()
            nitfXml.append("<?xml version=\"1.0\"?>");
            // Called for its side effect of creating the hash builder if none exists yet; the
            // builder is then reached through the field.
            duplicateStoryHash();
            if (applicationPreferences.isFilterDuplicateStoriesByEntitlementId()) {
                // The revisionId read here is the one set when the entry's <id> closed. An <id>
                // that has not closed yet leaves whatever value the EntryReference currently
                // holds.
                combinedHashForDuplicateStoryCheck.append(entryReference.getEntitlementId());
            }
            if (applicationPreferences.isFilterDuplicateStoriesByRevisionId()) {
                combinedHashForDuplicateStoryCheck.append(entryReference.getRevisionId());
            }

        } else if (Element.nitfBodyContentBlock.equals(currentElementEnum)) {
            // Starts capturing the NITF body. The separator at the front becomes part of the text
            // later pretty-printed into the story hash.
            inNitfBodyContentBlock = true;
            // nitfBodyContentBlock is a StringBuilder()
            nitfBodyContentBlock = new StringBuilder();
            nitfBodyContentBlock.append(System.getProperty("line.separator"));
        }

        // Every element inside an entry is copied to entryXml, including those that are not in the
        // Element enum.
        if (inEntry) {
            // entryXml is a StringBuilder()
            addStartElementToStringBuilder(entryXml, qualifiedName, attributes);

            // Unknown tags give a null enum, and a switch on a null enum throws a
            // NullPointerException, so the lookup result must be checked first.
            if (currentElementEnum != null) {
                switch (currentElementEnum) {

                    case apcmProperty:
                        // Copies the Property's attributes and pushes them, because endElement
                        // gets no attributes and must pop this map to learn which property is
                        // closing.
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        for (int i = 0; i < attributes.getLength(); i++)
                            hashMap.put(attributes.getQName(i), attributes.getValue(i));
                        propertyAttributes.push(hashMap);

                        // get attributes from AP's proprietary "property" elements
                        String propertyName = attributes.getValue(Attribute.Name.toString()) == null ? "" : StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.Name.toString()).trim());
                        // Missing Name, Id or Value attributes become empty strings, so the equals
                        // checks below never meet null. Present values are trimmed and XML
                        // entities in them are unescaped.
                        String propertyId = attributes.getValue(Attribute.Id.toString()) == null ? "" : StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.Id.toString()).trim());
                        String propertyValue = attributes.getValue(Attribute.Value.toString()) == null ? "" : StringEscapeUtils.unescapeXml(attributes.getValue(Attribute.Value.toString()).trim());

                        // The value "OutOfSequence" only advances topHeadlineFamilyIndex.
                        // Otherwise a numeric Id replaces the continuity sequence number, and
                        // Long.parseLong throws on a non-numeric Id.
                        if (propertyName.equals(Property.SequenceNumber.toString())) {
                            if (propertyValue.equals("OutOfSequence")) topHeadlineFamilyIndex++;
                            else if (propertyId.equals("")) logger.warn("\"Id\" attribute of <Property Name=\"" + Property.SequenceNumber.toString() + "\"> element is either missing or empty");
                            else continuityValues.setSequenceNumber(Long.parseLong(propertyId));
                        }

                        else if (propertyName.equals(Property.ManagementId.toString()) && inPropertyTopHeadlineParent) {
                            if (propertyId.equals("")) logger.warn("\"Id\" attribute of <Property Name=\"" + Property.ManagementId.toString() + "\"> element is either missing or empty");
                            else {
                                // keep the last colon-separated segment of the id
                                String parentItemId = propertyId.split(":")[propertyId.split(":").length-1];
                                // The parent's ids are only taken while inside a Top Headline
                                // Parent property; the same property names elsewhere in the entry
                                // are ignored by these branches.
                                entryReference.setParentItemId(parentItemId);
                            }
                        }
                        else if (propertyName.equals(Property.Id.toString()) && inPropertyTopHeadlineParent) {
                            if (propertyId.equals("")) logger.warn("\"Id\" attribute of <Property Name=\"" + Property.Id.toString() + "\"> element is either missing or empty");
                            else {
                                // keep the last colon-separated segment of the id
                                String parentRevisionId = propertyId.split(":")[propertyId.split(":").length-1];
                                entryReference.setParentRevisionId(parentRevisionId);
                            }
                        }
                        else if (propertyName.equals(Property.APArticle.toString()) && inPropertyTopHeadlineChildren) {
                            // Counts "AP Article" properties met inside Top Headline Children. The
                            // count starts at 1 when the children property opens, so two articles
                            // give 3.
                            topHeadlineFamilyCount++;
                        }
                        else if (propertyName.equals(Property.TopHeadlineParent.toString())) {
                            // The flags set by these two branches are cleared in endElement when
                            // the matching Property closes, found through the popped attribute
                            // map.
                            inPropertyTopHeadlineParent = true;
                        }
                        else if (propertyName.equals(Property.TopHeadlineChildren.toString())) {
                            inPropertyTopHeadlineChildren = true;
                            topHeadlineFamilyCount = 1;
                            topHeadlineFamilyIndex = 1;
                        }
                        break;

                    // Only <link rel="enclosure"> starts a Link. Links without rel, or with
                    // another rel, leave the link field untouched.
                    case link:
                        // note: this is the "<atom:link> element", not the <media:link> element"
                        if (attributes.getValue(Attribute.rel.toString()) == null || !attributes.getValue(Attribute.rel.toString()).trim().equals("enclosure")) {
                            break;
                        }

                        // A new Link replaces any earlier one and takes the entry's current
                        // filteredMediaIndex as its position.
                        link = new Link(feedPreferences.getEntitlementId(), filteredMediaIndex);

                        // A missing or bad href leaves the Link without a URL, and
                        // isMediaDownloadable later rejects it, so the link is logged rather than
                        // stored.
                        if (attributes.getValue(Attribute.href.toString()) == null || attributes.getValue(Attribute.href.toString()).trim().equals("")) {
                            logger.warn("\"" + Attribute.href.toString() + "\" attribute of <Property Name=\"link\"> tag is either missing or empty");
                        } else {
                            URL url = null;
                            try {
                                url = new URL(attributes.getValue(Attribute.href.toString()).trim());
                                link.setUrl(url);
                            } catch (MalformedURLException malformedURLException) {
                                logger.warn("MalformedURLException: " + malformedURLException.getMessage());
                            }
                        }
                        break;

                    case apcmCharacteristics:
                        // Characteristics only adds to a Link that an enclosure link has started;
                        // without one, its attributes and SizeInBytes are ignored.
                        if (link == null) {
                            break;
                        }

                        if (attributes.getValue(Attribute.IngestLink.toString()) == null || attributes.getValue(Attribute.IngestLink.toString()).trim().equals("")) {
                        } else {
                            // The Boolean(String) constructor yields true only for "true" in any
                            // letter case, so any other non-empty text sets ingestLink to false
                            // and the link is later refused.
                            boolean ingestLink = new Boolean(attributes.getValue(Attribute.IngestLink.toString()).trim());
                            link.setIngestLink(ingestLink);
                        }

                        if (attributes.getValue(Attribute.ContentId.toString()) == null || attributes.getValue(Attribute.ContentId.toString()).trim().equals("")) {
                            logger.warn("\"" + Attribute.ContentId.toString() + "\" attribute of <" + Element.apcmCharacteristics.toString() + "> tag is either missing or empty");
                        } else {
                            // keep the last colon-separated segment of the id
                            String contentId = attributes.getValue(Attribute.ContentId.toString()).split(":")[attributes.getValue(Attribute.ContentId.toString()).split(":").length-1].trim();
                            // ContentId and FilingId keep only their last colon-separated part,
                            // which makes them comparable across the links that feed the
                            // duplicate-media hash.
                            link.setContentId(contentId);
                        }

                        if (attributes.getValue(Attribute.FilingId.toString()) == null || attributes.getValue(Attribute.FilingId.toString()).trim().equals("")) {
                        } else {
                            // keep the last colon-separated segment of the id
                            String filingId = attributes.getValue(Attribute.FilingId.toString()).split(":")[attributes.getValue(Attribute.FilingId.toString()).split(":").length-1].trim();
                            link.setFilingId(filingId);
                        }

                        if (attributes.getValue(Attribute.FileExtension.toString()) == null || attributes.getValue(Attribute.FileExtension.toString()).trim().equals("")) {
                            logger.warn("\"" + Attribute.FileExtension.toString() + "\" attribute of <" + Element.apcmCharacteristics.toString() + "> tag is either missing or empty");
                        } else {
                            // handle type
                            String fileNameExtension = attributes.getValue(Attribute.FileExtension.toString()).trim().toLowerCase();
                            // The extension is lower-cased before lookup. If lookupByString
                            // returns null for it, isMediaDownloadable later rejects the link for
                            // having no file extension.
                            link.setFileNameExtension(Enums.FileNameExtension.lookupByString(fileNameExtension));
                        }

                        if (attributes.getValue(Attribute.Format.toString()) == null || attributes.getValue(Attribute.Format.toString()).trim().equals("")) {
                        } else {
                            // handle format
                            String format = attributes.getValue(Attribute.Format.toString()).trim();
                            link.setFormat(format);
                        }

                        if (attributes.getValue(Attribute.MediaType.toString()) == null || attributes.getValue(Attribute.MediaType.toString()).trim().equals("")) {
                            logger.warn("\"" + Attribute.MediaType.toString() + "\" attribute of <" + Element.apcmCharacteristics.toString() + "> tag is either missing or empty");
                        } else {
                            // handle type
                            String mediaType = attributes.getValue(Attribute.MediaType.toString()).trim();
                            link.setMediaType(Enums.MediaType.lookupByString(mediaType));
                        }

                        if (attributes.getValue(Attribute.OriginalFileName.toString()) == null || attributes.getValue(Attribute.OriginalFileName.toString()).trim().equals("")) {
                        } else {
                            // The original file name is passed through
                            // FileServices.removeIllegalCharacters before it is stored, and it is
                            // later matched against media filter patterns for main videos.
                            String originalFileName = FileServices.removeIllegalCharacters(attributes.getValue(Attribute.OriginalFileName.toString()).trim());
                            link.setOriginalFileName(originalFileName);
                        }

                        if (attributes.getValue(Attribute.Role.toString()) == null || attributes.getValue(Attribute.Role.toString()).trim().equals("")) {
                            logger.warn("\"" + Attribute.Role.toString() + "\" attribute of <" + Element.apcmCharacteristics.toString() + "> tag is either missing or empty");
                        } else {
                            String role = attributes.getValue(Attribute.Role.toString()).trim();
                            link.setMediaRole(Enums.MediaRole.lookupByString(role));
                        }

                        if (attributes.getValue(Attribute.SizeInBytes.toString()) == null || attributes.getValue(Attribute.SizeInBytes.toString()).trim().equals("")) {
                        } else {
                            // Long.parseLong throws on non-numeric text, and nothing in
                            // startElement catches that exception.
                            long sizeInBytes = Long.parseLong(attributes.getValue(Attribute.SizeInBytes.toString()).trim());
                            totalBytes += sizeInBytes;
                        }
                        break;
                }
            }

            // NITF elements are copied a second time into nitfXml, so they appear both inside the
            // entry fragment and in the separate NITF fragment.
            if (inNitf) {
                // nitfXml is a StringBuilder()
                addStartElementToStringBuilder(nitfXml, qualifiedName, attributes);

                if (currentElementEnum != null) {
                    switch (currentElementEnum) {

                        case media:
                            // A <media> element holds the metadata for the media-reference that
                            // follows it. Its media-type is kept in nitfMediaType until </media>.
                            if (attributes.getValue(Attribute.nitfMediaType.toString()) == null || attributes.getValue(Attribute.nitfMediaType.toString()).trim().equals("")) {
                                logger.warn("\"" + Attribute.nitfMediaType.toString() + "\" attribute of <media> tag is either missing or empty");
                            } else {
                                String mediaType = attributes.getValue(Attribute.nitfMediaType.toString()).trim();
                                // While nitfMediaType is non-null, media markup and its text are
                                // kept out of nitfBodyContentBlock, so the story body hash does
                                // not depend on attached media.
                                nitfMediaType = Enums.MediaType.lookupByString(mediaType);
                            }
                            break;

                        case mediaMetadata:
                            // Each <media-metadata> is one name/value pair. Format,
                            // OriginalFileName, Role and IngestLink values are held in the nitf*
                            // fields until the next media-reference takes them.
                            if (Attribute.Format.toString().equals(attributes.getValue(Attribute.name.toString()).trim())) {
                                if (attributes.getValue(Attribute.value.toString()) != null && !attributes.getValue(Attribute.value.toString()).trim().equals("")) {
                                    nitfFormat = attributes.getValue(Attribute.value.toString()).trim();
                                }
                            }
                            if (Attribute.OriginalFileName.toString().equals(attributes.getValue(Attribute.name.toString()).trim())) {
                                if (attributes.getValue(Attribute.value.toString()) != null && !attributes.getValue(Attribute.value.toString()).trim().equals("")) {
                                    nitfOriginalFileName = FileServices.removeIllegalCharacters(attributes.getValue(Attribute.value.toString()).trim());
                                }
                            }
                            if (Attribute.Role.toString().equals(attributes.getValue(Attribute.name.toString()).trim())) {
                                if (attributes.getValue(Attribute.value.toString()) == null || attributes.getValue(Attribute.value.toString()).trim().equals("")) {
                                    logger.warn("\"" + Attribute.Role.toString() + "\" value attribute of <media-metadata> tag is either missing or empty");
                                } else {
                                    String role = attributes.getValue(Attribute.value.toString()).trim();
                                    nitfMediaRole = Enums.MediaRole.lookupByString(role);
                                }
                            }
                            if (Attribute.IngestLink.toString().equals(attributes.getValue(Attribute.name.toString()).trim())) {
                                if (attributes.getValue(Attribute.value.toString()) != null && !attributes.getValue(Attribute.value.toString()).trim().equals("")) {
                                    // The value becomes a Boolean object, which lets
                                    // isMediaDownloadable tell "not given" (null) apart from
                                    // false.
                                    nitfIngestLink = new Boolean(attributes.getValue(Attribute.value.toString()).trim());
                                }
                            }
                            break;

                        case mediaReference:
                            // A media-reference starts a Link from the metadata gathered in the
                            // current <media>, and setRelatedMedia(true) marks it as media
                            // attached to the NITF rather than an Atom enclosure.
                            link = new Link(feedPreferences.getEntitlementId(), filteredMediaIndex);
                            link.setFormat(nitfFormat);
                            link.setIngestLink(nitfIngestLink);
                            link.setMediaRole(nitfMediaRole);
                            link.setMediaType(nitfMediaType);
                            link.setOriginalFileName(nitfOriginalFileName);
                            link.setRelatedMedia(true);

                            // Clearing the gathered values keeps one media item's format, role,
                            // file name or ingest flag from carrying over to the next.
                            // nitfMediaType stays until </media> because it also gates body
                            // capture.
                            nitfFormat = null;
                            nitfMediaRole = null;
                            nitfOriginalFileName = null;
                            nitfIngestLink = null;

                            if (attributes.getValue(Attribute.nitfContentId.toString()) == null || attributes.getValue(Attribute.nitfContentId.toString()).trim().equals("")) {
                                logger.warn("\"" + Attribute.nitfContentId.toString() + "\" attribute of <media-reference> tag is either missing or empty");
                            } else {
                                // keep the last colon-separated segment of the id
                                String contentId = attributes.getValue(Attribute.nitfContentId.toString()).split(":")[attributes.getValue(Attribute.nitfContentId.toString()).split(":").length-1].trim();
                                link.setContentId(contentId);
                            }

                            if (attributes.getValue(Attribute.nitfHref.toString()) == null || attributes.getValue(Attribute.nitfHref.toString()).trim().equals("")) {
                                logger.warn("\"" + Attribute.nitfHref.toString() + "\" attribute of <media-reference> tag is either missing or empty");
                            } else {
                                URL url = null;
                                try {
                                    url = new URL(attributes.getValue(Attribute.nitfHref.toString()).trim());
                                    link.setUrl(url);
                                } catch (MalformedURLException malformedURLException) {
                                    logger.warn("MalformedURLException: " + malformedURLException.getMessage());
                                }
                            }

                            if (attributes.getValue(Attribute.nitfFileExtension.toString()) == null || attributes.getValue(Attribute.nitfFileExtension.toString()).trim().equals("")) {
                                logger.warn("\"" + Attribute.nitfFileExtension.toString() + "\" attribute of <media-reference> tag is either missing or empty");
                            } else {
                                String fileExtension = attributes.getValue(Attribute.nitfFileExtension.toString()).trim();
                                // The coding attribute is lower-cased and used as the file
                                // extension, in the same way as apcm FileExtension.
                                link.setFileNameExtension(Enums.FileNameExtension.lookupByString(fileExtension.toLowerCase()));
                            }
                            break;
                    }
                }

                // Body markup is copied only when the element is inside the NITF body and outside
                // any <media>.
                if (inNitfBodyContentBlock && nitfMediaType == null) {
                    // nitfBodyContentBlock is a StringBuilder()
                    addStartElementToStringBuilder(nitfBodyContentBlock, qualifiedName, attributes);
                }
            }


        } else if (currentElementEnum != null) {
            if (currentElementEnum.equals(Element.apcmProperty) && Attribute.minDateTime.toString().equals(attributes.getValue(Attribute.Name.toString()))) {
                String value = attributes.getValue(Attribute.Value.toString());
                if (value != null && !value.trim().equals("")) {
                    try {
                        continuityValues.setUpdated(MiscellaneousServices.parse(value.trim().substring(0, value.trim().length() - 1)));
                    } catch (Exception exception) {
                        logger.warn("" + exception.getMessage());
                    } catch (Throwable throwable) {
                        logger.error("" + throwable.getMessage());
                    }

                } else {
                    logger.warn("\"Value\" attribute of <Property Name=\"minDateTime\"> tag is either missing or empty");
                }

            } else if (currentElementEnum.equals(Element.apcmProperty) && Attribute.sequenceNumber.toString().equals(attributes.getValue(Attribute.Name.toString()))) {
                String id = attributes.getValue(Attribute.Id.toString());
                if (id != null && !id.trim().equals("")) {
                    try {
                        continuityValues.setSequenceNumber(Long.parseLong(id.trim()));
                    } catch (Exception exception) {
                        logger.warn("" + exception.getMessage());
                    } catch (Throwable throwable) {
                        logger.error("" + throwable.getMessage());
                    }

                } else {
                    logger.warn("\"Id\" attribute of <Property Name=\"sequenceNumber\"> tag is either missing or empty");
                }
            }
        }
    }

    public void characters(char ch[], int start, int length) {
        // SAX may split one text node across several calls, so every call appends to the buffers
        // rather than replacing them.
        String string = new String(ch, start, length);
        currentElementContent.append(string);

        // SAX delivers text already unescaped, so it is escaped again before it goes into the
        // rebuilt XML, which keeps characters such as "&" and "<" from breaking the fragments.
        if (inEntry) {
            // entryXml is a StringBuilder()
            entryXml.append(StringEscapeUtils.escapeXml(string));

            if (inNitf) {
                // The same text goes to the NITF buffer only while inside <nitf>, and to the body
                // buffer only outside media elements, mirroring startElement.
                nitfXml.append(StringEscapeUtils.escapeXml(string));

                if (inNitfBodyContentBlock && nitfMediaType == null) {
                    nitfBodyContentBlock.append(StringEscapeUtils.escapeXml(string));
                }
            }
        }
    }

    /**
     * Whitespace that a validating parser calls ignorable is kept too, so the rebuilt fragments
     * keep the feed's layout.
     */
    public void ignorableWhitespace(char ch[], int start, int length) {
        characters(ch, start, length);
    }

    public void endElement(String namespaceUri, String localName, String qualifiedName) throws SAXException {
        // Same cancellation check as in startElement, so an interrupt is noticed at both start and
        // end tags.
        if (Thread.interrupted()) throw new SAXException(new InterruptedException());
        Element currentElementEnum = Element.lookupByString(qualifiedName);

        // The closing tag is written before the entry is handled further down, so </entry> ends
        // entryXml before it is saved.
        if (inEntry) {
            // entryXml is a StringBuilder()
            entryXml.append("</" + qualifiedName + ">");

            if (currentElementEnum != null) {
                switch (currentElementEnum) {

                    case apnmManagementId:
                        // Keeps the text after the last colon: "x:y:z" gives "z", a value without
                        // a colon is kept whole, and an empty value gives "".
                        String itemId = currentElementContent.toString().split(":")[currentElementContent.toString().split(":").length-1];
                        entryReference.setItemId(itemId);
                        break;

                    case id:
                        // keep the last colon-separated segment of the id
                        String revisionId = currentElementContent.toString().split(":")[currentElementContent.toString().split(":").length - 1];
                        entryReference.setRevisionId(revisionId);
                        break;

                    case updated:
                        // The update time and transmission reference are stored as cleaned,
                        // trimmed text; only the continuity update time is parsed into a Date.
                        String updated = FileServices.removeIllegalCharacters(currentElementContent.toString()).trim();
                        entryReference.setUpdated(updated);
                        break;

                    case apcmTransmissionReference:
                        String transmissionReference = FileServices.removeIllegalCharacters(currentElementContent.toString()).trim();
                        entryReference.setTransmissionReference(transmissionReference);
                        break;

                    case apnmPublishingStatus:
                        // The publishing status is stored untrimmed, exactly as collected since
                        // the element opened.
                        entryReference.setPublishingStatus(currentElementContent.toString());
                        break;

                    case link:
                        // A link without rel="enclosure" never set the link field, so nothing is
                        // evaluated at its close.
                        if (link == null) {
                            break;
                        }

                        try {
                            // Only links that pass every check in isMediaDownloadable are stored,
                            // and only those advance filteredMediaIndex, so rejected links leave
                            // no gap in the numbering.
                            if (isMediaDownloadable(link)) {
                                // only create the mediaReference when the link passes the filters
                                MediaReference mediaReference = new MediaReference(entryIndex, link);
                                // insert mediaReference into database
                                DatabaseServices.insertMediaReference(mediaReference);
                                filteredMediaIndex++;
                            }
                        } catch (InterruptedException interruptedException) {
                            // InterruptedException must be caught before Exception because it is a
                            // subclass. Rethrowing it stops the parse, while any other failure
                            // only loses this one link.
                            throw new SAXException(interruptedException);
                        } catch (Exception exception) {
                            logger.warn("" + exception.getMessage());

                        } catch (Throwable throwable) {
                            logger.error("" + throwable.getMessage());

                        } finally {
                            // Clearing the link in finally means an error cannot leave a half-used
                            // Link that a later Characteristics or end tag would reuse.
                            link = null;
                        }
                        break;

                    case apcmHeadLine:
                        // Each enabled metadata element appends its text to the story hash,
                        // creating the builder if this is the first part.
                        if (applicationPreferences.isFilterDuplicateStoriesByHeadLine()) {
                            duplicateStoryHash().append(currentElementContent);
                        }
                        break;

                    case apcmKeywords:
                        if (applicationPreferences.isFilterDuplicateStoriesByKeywords()) {
                            duplicateStoryHash().append(currentElementContent);
                        }
                        break;

                    case apcmOriginalHeadLine:
                        if (applicationPreferences.isFilterDuplicateStoriesByOriginalHeadLine()) {
                            duplicateStoryHash().append(currentElementContent);
                        }
                        break;

                    case apcmOverLine:
                        if (applicationPreferences.isFilterDuplicateStoriesByOverLine()) {
                            duplicateStoryHash().append(currentElementContent);
                        }
                        break;

                    case apcmSlugLine:
                        if (applicationPreferences.isFilterDuplicateStoriesBySlugLine()) {
                            duplicateStoryHash().append(currentElementContent);
                        }
                        break;
                }
            }

            if (inNitf) {
                // nitfXml is a StringBuilder()
                nitfXml.append("</" + qualifiedName + ">");

                // Closing tags go to the body buffer under the same condition as the opening tags,
                // which keeps the captured body well-formed.
                if (inNitfBodyContentBlock && nitfMediaType == null) {
                    // nitfBodyContentBlock is a StringBuilder()
                    nitfBodyContentBlock.append("</" + qualifiedName + ">");
                }

                if (applicationPreferences.isFilterDuplicateStoriesByRevisionId()) {
                    combinedHashForDuplicateStoryCheck.append(entryReference.getRevisionId());
                }

                if (currentElementEnum != null) {
                    switch (currentElementEnum) {

                        case media:
                            // Leaving <media> re-enables body capture for the elements that
                            // follow.
                            nitfMediaType = null;
                            break;

                        case mediaReference:
                            if (link == null) {
                                break;
                            }

                            try {
                                // Media references from the NITF are filtered, stored and cleared
                                // in the same way as enclosure links.
                                if (isMediaDownloadable(link)) {
                                    // only create the mediaReference when the link passes the filters
                                    MediaReference mediaReference = new MediaReference(entryIndex, link);
                                    // insert mediaReference into database
                                    DatabaseServices.insertMediaReference(mediaReference);
                                    filteredMediaIndex++;
                                }
                            } catch (InterruptedException interruptedException) {
                                throw new SAXException(interruptedException);
                            } catch (Exception exception) {
                                logger.warn("" + exception.getMessage());

                            } catch (Throwable throwable) {
                                logger.error("" + throwable.getMessage());

                            } finally {
                                link = null;
                            }
                            break;

                        case nitfBodyContentBlock:
                            // The captured body is pretty-printed before it is added to the hash.
                            // If that transformation throws, the body is left out of the hash and
                            // the entry is still processed.
                            if (applicationPreferences.isFilterDuplicateStoriesByBody()) {
                                try {
                                    // nitfBodyContentBlock is a StringBuilder()
                                    combinedHashForDuplicateStoryCheck.append(XmlServices.transformXmlToPrettyXml(nitfBodyContentBlock.toString()));
                                } catch (Exception exception) {
                                    logger.warn("" + exception.getMessage());

                                } catch (Throwable throwable) {
                                    logger.error("" + throwable.getMessage());

                                }
                            }
                            // Capture stops at </body.content>; only one body buffer exists, and
                            // the next body.content start tag replaces it.
                            inNitfBodyContentBlock = false;
                            break;
                    }
                }
            }
        }

        // The entry reference is stored before the duplicate check so that, for a duplicate story,
        // deleteEntryReference has a row to remove.
        if (Element.entry.equals(currentElementEnum)) {
            logger.debug("totalMediaReferences: " + filteredMediaIndex);

            try {
                DatabaseServices.insertEntryReference(entryReference);
            } catch (Exception exception) {
                // A failure here is fatal for the whole feed, unlike failures of single media
                // links, which are only logged.
                throw new SAXException("Unable to save entryReference: " + exception.getMessage());
            } catch (Throwable throwable) {
                throw new SAXException("" + throwable.getMessage());
            }

            // With onlySaveFeed set, no fragment files are written and no duplicate-story check is
            // made for the entry.
            if (!feedPreferences.isOnlySaveFeed()) {
                try {
                    boolean saveNitf = true;
                    boolean skipAssociatedFiles = false;

                    // A null hash builder means the entry gave no part to hash, for example no
                    // <nitf> and no enabled metadata, so it is never treated as a duplicate.
                    if (applicationPreferences.isFilterDuplicateStories() && combinedHashForDuplicateStoryCheck != null) {
                        // The String hashCode of the concatenated parts is the key, so two stories
                        // with equal parts in the same order give the same int.
                        if (DatabaseServices.isDuplicateStoryInsertIfFalse(combinedHashForDuplicateStoryCheck.toString().hashCode())) {
                            // story is a duplicate, don't save the NITF
                            saveNitf = false;

                            logger.debug("Skipping NITF; story/caption has already been saved.");
                            // When associated files are filtered too, the entry's stored reference
                            // and media references are deleted, and entryIndex is stepped back so
                            // the next entry takes over the freed index.
                            if (applicationPreferences.isFilterDuplicateStoriesAssociatedFiles()) {
                                // story is a duplicate, skip saving all associated media
                                skipAssociatedFiles = true;
                                logger.debug("Also skipping associated files.");

                                // remove entryReference from database
                                DatabaseServices.deleteEntryReference(entryReference);
                                // remove mediaReferences from database
                                DatabaseServices.deleteMediaReferences(entryReference.getEntitlementId(), entryReference.getIndex());
                                // decrement entry index
                                entryIndex--;
                            }
                        }
                    }

                    // The entry fragment is kept for a duplicate story unless its associated files
                    // are being skipped.
                    if (feedPreferences.isSaveEntryXml() && !skipAssociatedFiles) {
                        FileServices.saveFeedFragment(XmlServices.transformXmlToPrettyXml(entryXml.toString()), entryReference, feedPreferences, "-entry.xml", aggregateStatistics, status);
                    }

                    // saveNitf is only false for a duplicate story. nitfXml is null for an entry
                    // without <nitf>, which skips both NITF outputs.
                    if (saveNitf) {
                        if (feedPreferences.isSaveNitf() && nitfXml != null) {
                            // nitfXml is a StringBuilder()
                            FileServices.saveFeedFragment(XmlServices.transformXmlToPrettyXml(nitfXml.toString()), entryReference, feedPreferences, ".xml", aggregateStatistics, status);
                        }

                        if (feedPreferences.isSavePlainTextOfNitf() && nitfXml != null) {
                            // nitfXml is a StringBuilder()
                            FileServices.saveFeedFragment(XmlServices.transformNitfToPlainText(nitfXml.toString()), entryReference, feedPreferences, ".txt", aggregateStatistics, status);
                        }
                    }

                } catch (Exception exception) {
                    // Any failure while saving fragments ends the parse; the entry and media
                    // references stored above are not deleted.
                    throw new SAXException(exception);
                } catch (Throwable throwable) {
                    throw new SAXException("" + throwable.getMessage());
                }
            }

            // reset entry data
            inEntry = false;
            // Clear the per-entry buffers so that text outside an entry is never written into
            // them. A null duplicate-hash builder also skips the duplicate check for an entry with
            // no <nitf> and none of its metadata in the hash.
            entryXml = null; // set xml stringbuilder to null
            nitfXml = null; // set xml stringbuilder to null
            nitfBodyContentBlock = null; // set nitfBodyContentBlock stringbuilder to null
            combinedHashForDuplicateStoryCheck = null; // set combinedHashForDuplicateStoryCheck stringbuilder to null
            // After a duplicate's decrement, this increment brings entryIndex back to the same
            // value, so getTotalEntries counts only kept entries.
            entryIndex++; // increment number of entries parsed
            filteredMediaIndex = 0; // reset filteredMediaIndex for next entry
        }

        if (Element.nitf.equals(currentElementEnum)) {
            // inNitf is cleared after the entry handling, so a </nitf> end tag itself is still
            // written to both buffers.
            inNitf = false;
        }

        // Pops the attributes pushed when this Property opened. Properties outside entries are
        // never pushed, which is why an empty stack is checked for first.
        if (Element.apcmProperty.equals(currentElementEnum)) {
            if (!propertyAttributes.isEmpty()) {
                HashMap<String, String> attributes = propertyAttributes.pop();
                String propertyName = attributes.get(Attribute.Name.toString()) == null ? "" :attributes.get(Attribute.Name.toString()).trim();

                // Only the parent and children properties reset flags; the top headline counters
                // keep their values until the next children property.
                if (propertyName.equals(Property.TopHeadlineParent.toString())) {
                    inPropertyTopHeadlineParent = false;
                } else if (propertyName.equals(Property.TopHeadlineChildren.toString())) {
                    inPropertyTopHeadlineChildren = false;
                }
            }
        }
    }

    public void endDocument() throws SAXException {
        // Logs completion and the total of declared media sizes gathered during the parse.
        logger.debug("parsing feed completed");
        logger.debug(" total bytes to ingest: " + totalBytes);
    }

    /**
     * Writes a start tag into the given buffer. Namespace prefixes stay in the qualified names, so
     * the fragment must declare them itself.
     */
    private void addStartElementToStringBuilder(StringBuilder stringBuilder, String startElement, Attributes attributes) {
        // the entry root element is written with fixed namespace declarations
        if (startElement.equals("entry")) {
            // The entry's own attributes are replaced by fixed declarations for the default, apcm,
            // apnm and o namespaces, which keeps the prefixes inside the fragment resolvable when
            // it is parsed on its own.
            stringBuilder.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:apcm=\"http://ap.org/schemas/03/2005/apcm\" xmlns:apnm=\"http://ap.org/schemas/03/2005/apnm\" xmlns:o=\"http://w3.org/ns/odrl/2/\">");

        } else {
            stringBuilder.append("<" + startElement);

            for (int i = 0; i < attributes.getLength(); i++) {
                // Attribute values are re-escaped, because SAX has already unescaped them, and
                // each is wrapped in double quotes.
                stringBuilder.append(" " + attributes.getQName(i) + "=\"" + StringEscapeUtils.escapeXml(attributes.getValue(i)) + "\"");
            }
            stringBuilder.append(">");
        }
    }

    /**
     * Returns true only when the link should be stored for download. It checks in this order:
     * duplicate media, onlySaveFeed, URL, file extension, ingest flag or host, then the ANPA/IPTC
     * shortcuts or the media filters.
     */
    private boolean isMediaDownloadable(Link link) throws Throwable {
        if (link == null) {
            return false;
        }

        logger.debug("contentId: " + link.getContentId());

        // filter duplicate media
        if (applicationPreferences.isFilterDuplicateMedia()) {
            // The duplicate key is the String hashCode of the content id, filing id and format,
            // optionally preceded by the entitlement id. A null part turns into the text "null" in
            // the concatenation.
            long combinedHashForDuplicateMediaCheck = 0;

            if (applicationPreferences.isFilterDuplicateMediaByEntitlementId()) {
                // With it on, the same media under different entitlements is not treated as a
                // duplicate. Null parts become the text "null" in the concatenation.
                combinedHashForDuplicateMediaCheck = (entryReference.getEntitlementId() + link.getContentId() + link.getFilingId() + link.getFormat()).hashCode();
            } else {
                combinedHashForDuplicateMediaCheck = (link.getContentId() + link.getFilingId() + link.getFormat()).hashCode();
            }

            // This call is made before any later check, so a link that a later check rejects has
            // still been passed to the duplicate-media store.
            if (DatabaseServices.isDuplicateMediaInsertIfFalse(combinedHashForDuplicateMediaCheck)) {
                logger.debug("Skipping mediaReference; media has already been ingested.");
                return false;
            }
        }

        // the feedPreference is configured to only save the feed, don't bother parsing mediaReferences
        if (feedPreferences.isOnlySaveFeed()) {
            // A second guard for onlySaveFeed; it takes effect after the duplicate-media call
            // above.
            logger.debug("Skipping mediaReference; feedPreference is configured to only save feeds.");
            return false;
        }

        // without a URL there is nothing to download
        if (link.getUrl() == null || link.getUrl().toString().equals("")) {
            // A missing or malformed href leaves the URL null, which ends the check here.
            logger.debug("Skipping mediaReference; URL is null or empty.");
            return false;
        }

        // No file type is available, don't bother storing
        if (link.getFileNameExtension() == null) {
            // An extension that the enum lookup did not recognise is also null here, so such media
            // is never stored.
            logger.debug("Skipping mediaReference; no fileExtension found.");
            return false;
        }

        // A null ingest flag means no IngestLink attribute or metadata was given. The link is then
        // accepted only if its URL starts, ignoring case, with the configured feed server.
        if (link.getIngestLink() == null) {
            // no ingestLink attribute found
            if (!link.getUrl().toString().toLowerCase().startsWith(applicationPreferences.getFeedServer().toString().toLowerCase())) {
                // ingestLink is missing, it's a foreign URL, skip media, regardless of type
                logger.debug("Skipping mediaReference; URL is foreign (other host then feed server).");
                return false;
            }

        } else {
            // if ingestLink is "false", skip media, regardless of type
            if (!link.getIngestLink()) {
                // An explicit ingest flag overrides the host check: false rejects the media, and
                // true lets it through even from another host.
                logger.debug("Skipping mediaReference; IngestLink is false.");
                return false;
            }
        }

        // ANPA and IPTC links bypass the media filters whenever the feed saves or serialises that
        // format.
        if (link.getFileNameExtension().equals(Enums.FileNameExtension.anpa) && (feedPreferences.isSaveAnpa() || feedPreferences.isSerialAnpa())) {
            logger.debug("ANPA. Media link is valid and will be downloaded.");
            return true;

        } else if (link.getFileNameExtension().equals(Enums.FileNameExtension.iptc) && (feedPreferences.isSaveIptc() || feedPreferences.isSerialIptc())) {
            logger.debug("IPTC. Media link is valid and will be downloaded.");
            return true;

        } else {
            logger.debug("Checking mediaFilters...");

            // iterate through mediaFilters, compare to mediaReference
            long totalMediaFilters = DatabaseServices.getTotalMediaFilters(feedPreferences);

            // The filters are read by index from DatabaseServices. With zero filters the loop does
            // not run and every non-ANPA/IPTC link is rejected.
            for (int index = 0; index < totalMediaFilters; index++) {
                MediaFilter mediaFilter = DatabaseServices.getMediaFilter(feedPreferences, index);
                if (mediaFilter == null) {
                    logger.warn("mediaFilter is null");

                } else {
                    // A null field on a filter matches any value, and a non-null field must equal
                    // the link's value. A filter with only MediaType set to Photo therefore
                    // accepts every photo.
                    if (mediaFilter.getFileNameExtension() != null && !mediaFilter.getFileNameExtension().equals(link.getFileNameExtension())) {
                        continue;
                    }

                    if (mediaFilter.getFormat() != null && !mediaFilter.getFormat().equals(link.getFormat())) {
                        continue;
                    }

                    if (mediaFilter.getMediaRole() != null && !mediaFilter.getMediaRole().equals(link.getMediaRole())) {
                        continue;
                    }

                    if (mediaFilter.getMediaType() != null && !mediaFilter.getMediaType().equals(link.getMediaType())) {
                        continue;
                    }

                    // for main videos, the original file name must match the filter's pattern
                    if (Enums.MediaType.Video.equals(link.getMediaType()) && Enums.MediaRole.Main.equals(link.getMediaRole())) {
                        // The file-name pattern is only checked for main videos, and only when
                        // both the pattern and the file name exist. It must match the whole name,
                        // not just part of it.
                        if (mediaFilter.getOriginalFileNamePattern() != null &&  link.getOriginalFileName() != null) {
                            Matcher matcher = mediaFilter.getOriginalFileNamePattern().matcher(link.getOriginalFileName());
                            if (!matcher.matches()) {
                                continue;
                            }
                        }
                    }

                    logger.debug("Media link is valid and will be downloaded.");
                    // The first filter whose set fields all match accepts the link; later filters
                    // are not read.
                    return true;
                }
            }
        }

        logger.debug("Media link has no matching filters.");
        // Reached when no filter matched or the filter list was empty.
        return false;
    }

    /**
     * The duplicate-story hash of the current entry, begun by the first part that goes into it:
     * the entry's metadata, such as its headline, comes before its <nitf>.
     */
    private StringBuilder duplicateStoryHash() {
        // Creates the builder on first use. The first thing appended then fixes the start of the
        // hash, whether that is entry metadata or the NITF's entitlement and revision ids.
        if (combinedHashForDuplicateStoryCheck == null) {
            combinedHashForDuplicateStoryCheck = new StringBuilder();
        }
        return combinedHashForDuplicateStoryCheck;
    }

    /**
     * Entries processed so far, minus duplicates removed together with their associated files. It
     * is only final after endDocument.
     */
    public int getTotalEntries() {
        return entryIndex;
    }

    /**
     * Sum of declared media sizes, including media that was later filtered out.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Nested Types
     */
    // Preprocessed enum for getting a qualified name tag value (String), which is going to look at a hashmap instead of an enum's a switch statement
    public enum Element {
        /**
         * Each constant's toString returns the exact qualified tag name the parser reports, for
         * example "o:action", because lookupByString is keyed by toString and not by the
         * constant's name.
         */
        action {
            public String toString() {
                return "o:" + name();
            }
        },
        apcmCharacteristics {
            public String toString() {
                return "apcm:Characteristics";
            }
        },
        apcmHeadLine {
            public String toString() {
                return "apcm:HeadLine";
            }
        },
        apcmKeywords {
            public String toString() {
                return "apcm:Keywords";
            }
        },
        apcmOriginalHeadLine {
            public String toString() {
                return "apcm:OriginalHeadLine";
            }
        },
        apcmOverLine {
            public String toString() {
                return "apcm:OverLine";
            }
        },
        apcmProperty {
            public String toString() {
                return "apcm:Property";
            }
        },
        apcmSlugLine {
            public String toString() {
                return "apcm:SlugLine";
            }
        },
        apcmTransmissionReference {
            public String toString() {
                return "apcm:TransmissionReference";
            }
        },
        apnmManagementId {
            public String toString() {
                return "apnm:ManagementId";
            }
        },
        apnmPublishingStatus {
            public String toString() {
                return "apnm:PublishingStatus";
            }
        },
        asset {
            public String toString() {
                return "o:" + name();
            }
        },
        constraint {
            public String toString() {
                return "o:" + name();
            }
        },
        /**
         * Constants without an override use their own name as the tag, for example "entry" and
         * "updated".
         */
        entry,
        id,
        link,
        media,
        mediaMetadata {
            public String toString() {
                return "media-metadata";
            }
        },
        mediaReference {
            public String toString() {
                return "media-reference";
            }
        },
        nitf,
        nitfBodyContentBlock {
            public String toString() {
                return "body.content";
            }
        },
        permission {
            public String toString() {
                return "o:" + name();
            }
        },
        policy {
            public String toString() {
                return "o:" + name();
            }
        },
        updated;
        /**
         * Both maps are filled once, in declaration order, when the enum class is initialised.
         */
        static final Map<Integer, Element> lookupByOrdinal = new HashMap<Integer, Element>();
        static final Map<String, Element> lookupByString = new HashMap<String, Element>();
        static {
            for (Element element : values()) {
                lookupByOrdinal.put(element.ordinal(), element);
                lookupByString.put(element.toString(), element);
            }
        }
        public static Element lookupByOrdinal(int ordinal) {
            return lookupByOrdinal.get(ordinal);
        }
        /**
         * Returns null for any tag that has no constant, and the callers rely on that null to
         * ignore unknown elements.
         */
        public static Element lookupByString(String string) {
            return lookupByString.get(string);
        }
    }

    // Preprocessed enum for getting a qualified name tag value (String), which is going to look at a hashmap instead of an enum's a switch statement
    public enum Attribute {
        /**
         * Attribute names are matched case-sensitively through toString, so distinct constants
         * such as name and Name, or value and Value, stand for different attributes.
         */
        ContentId,
        FileExtension,
        FilingId,
        Format,
        href,
        Id,
        inheritAllowed,
        IngestLink,
        /**
         * The nitf* constants map to the NITF attribute names ("id", "coding", "source",
         * "media-type", "mime-type"), which differ from the apcm names used for the same
         * information.
         */
        nitfContentId {
            public String toString() {
                return "id";
            }
        },
        nitfFileExtension {
            public String toString() {
                return "coding";
            }
        },
        nitfHref {
            public String toString() {
                return "source";
            }
        },
        nitfMediaType {
            public String toString() {
                return "media-type";
            }
        },
        nitfMimeType {
            public String toString() {
                return "mime-type";
            }
        },
        MediaType,
        MimeType,
        /**
         * minDateTime and sequenceNumber are compared against the Name attribute of feed-level
         * apcm:Property elements, not used as attribute names themselves.
         */
        minDateTime,
        name,
        Name,
        operator,
        OriginalFileName,
        rel,
        relation,
        rightOperand,
        Role,
        sequenceNumber,
        SizeInBytes,
        title,
        type,
        uid,
        value,
        Value;
        static final Map<Integer, Attribute> lookupByOrdinal = new HashMap<Integer, Attribute>();
        static final Map<String, Attribute> lookupByString = new HashMap<String, Attribute>();
        static {
            for (Attribute attribute : values()) {
                lookupByOrdinal.put(attribute.ordinal(), attribute);
                lookupByString.put(attribute.toString(), attribute);
            }
        }
        public static Attribute lookupByOrdinal(int ordinal) {
            return lookupByOrdinal.get(ordinal);
        }
        public static Attribute lookupByString(String string) {
            return lookupByString.get(string);
        }
    }

    // Preprocessed enum for getting a qualified name tag value (String), which is going to look at a hashmap instead of an enum's a switch statement
    public enum Property {
        /**
         * Property names are compared with toString, so constants with spaces, such as "AP
         * Article", override it. SequenceNumber differs in case from Attribute.sequenceNumber, so
         * entry-level and feed-level sequence properties are told apart.
         */
        APArticle {
            public String toString() {
                return "AP Article";
            }
        },
        Id,
        ManagementId,
        SequenceNumber,
        TopHeadlineChildren {
            public String toString() {
                return "Top Headline Children";
            }
        },
        TopHeadlineParent {
            public String toString() {
                return "Top Headline Parent";
            }
        };
        /**
         * Built the same way as the Element maps; this class only compares Property values through
         * toString.
         */
        static final Map<Integer, Property> lookupByOrdinal = new HashMap<Integer, Property>();
        static final Map<String, Property> lookupByString = new HashMap<String, Property>();
        static {
            for (Property property : values()) {
                lookupByOrdinal.put(property.ordinal(), property);
                lookupByString.put(property.toString(), property);
            }
        }
        public static Property lookupByOrdinal(int ordinal) {
            return lookupByOrdinal.get(ordinal);
        }
        public static Property lookupByString(String string) {
            return lookupByString.get(string);
        }
    }

    /**
     * Starts empty. The constructor seeds it from the feed preferences, and feed-level or
     * entry-level sequence and minDateTime properties then overwrite it during the parse.
     */
    ContinuityValues continuityValues = new ContinuityValues();
    /**
     * Media metadata gathered inside the current NITF <media>, waiting for the media-reference
     * that uses it. The media-reference clears everything except nitfMediaType, which </media>
     * clears.
     */
    String nitfFormat = null;
    Enums.MediaRole nitfMediaRole = null;
    Enums.MediaType nitfMediaType = null;
    String nitfOriginalFileName = null;
    Boolean nitfIngestLink = null;

    /**
     * One attribute map for each apcm:Property open inside an entry, so that nested properties are
     * matched to their end tags in last-in, first-out order.
     */
    final Stack<HashMap<String, String>> propertyAttributes = new Stack<HashMap<String, String>>();
    /**
     * Gives the continuity values as they stand when called, so they reflect the whole feed only
     * after parsing has finished.
     */
    public ContinuityValues getContinuityValues() {
        return continuityValues;
    }
}
