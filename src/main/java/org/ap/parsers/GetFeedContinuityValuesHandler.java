/*
 * SAX handler that reads feed continuity values into a ContinuityValues object. It takes the
 * minDateTime timestamp and the sequenceNumber from Property elements picked out by their Name
 * attribute. A value that fails to parse is only logged, and the matching field keeps its previous
 * value. At the first element with local name "updated", parsing is cut short by a SAXException
 * that wraps an ExceptionWithContinuityValues. That exception carries the values gathered so far.
 */
package org.ap.parsers;

import lombok.Getter;

import org.ap.exceptions.ExceptionWithContinuityValues;
import org.ap.models.ContinuityValues;
import org.ap.services.MiscellaneousServices;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetFeedContinuityValuesHandler extends DefaultHandler {

	static final Logger logger = Logger.getLogger(GetFeedContinuityValuesHandler.class);

	// ========================================
	// Constructors
	// ========================================

	public GetFeedContinuityValuesHandler() {
	}

	// ========================================
	// Properties
	// ========================================

	@Getter
	ContinuityValues continuityValues = new ContinuityValues();

	// ========================================
	// Parser Methods
	// ========================================

	@Override
	public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes) throws SAXException {

		if (Thread.interrupted()) {
			throw new SAXException(new InterruptedException());
		}

		if (localName.equals("Property") && "minDateTime".equals(attributes.getValue("Name"))) {

			// A missing or empty Value only logs a warning. A whitespace-only Value passes this
			// check, but trims to an empty string, so substring(0, -1) throws and the exception is
			// caught and logged.
			if (attributes.getValue("Value") != null && !attributes.getValue("Value").equals("")) {
				try {
					// the last character of the value is dropped before parsing
					continuityValues.setUpdated(MiscellaneousServices.parse(attributes.getValue("Value").trim().substring(0, attributes.getValue("Value").trim().length() - 1)));
				} catch (Exception e) {
					logger.warn("" + e.getMessage());
				} catch (Throwable t) {
					logger.error("" + t.getMessage());
				}
			} else {
				logger.warn("\"Value\" attribute of <Property Name=\"minDateTime\"> tag is either missing or empty");
			}

		} else if (localName.equals("Property") && "sequenceNumber".equals(attributes.getValue("Name"))) {

			if (attributes.getValue("Id") != null && !attributes.getValue("Id").equals("")) {
				try {
					// Id is trimmed before parsing, so " 42 " yields 42. Non-numeric text throws
					// NumberFormatException, which is logged and leaves the sequence number
					// unchanged.
					continuityValues.setSequenceNumber(Long.parseLong(attributes.getValue("Id").trim()));
				} catch (Exception e) {
					logger.warn("" + e.getMessage());
				} catch (Throwable t) {
					logger.error("" + t.getMessage());
				}
			} else {
				logger.warn("\"Id\" attribute of <Property Name=\"sequenceNumber\"> tag is either missing or empty");
			}

		} else if (localName.equals("updated")) {

			// stops parsing once the continuity values have been read
			throw new SAXException(new ExceptionWithContinuityValues(continuityValues));
		}

	}

}
