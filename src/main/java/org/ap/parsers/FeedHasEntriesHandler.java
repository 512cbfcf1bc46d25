/*
 * SAX handler that records whether the parsed document contains any element whose local name is
 * "entry", and reports the result through getFeedHasEntries once parsing is done.
 */
package org.ap.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedHasEntriesHandler extends DefaultHandler {

	// ========================================
	// Constructors
	// ========================================

	public FeedHasEntriesHandler() {
	}

	// ========================================
	// Properties
	// ========================================

	boolean feedHasEntries;

	public boolean getFeedHasEntries() {
		return feedHasEntries;
	}

	// ========================================
	// Parser Methods
	// ========================================

	@Override
	public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes) throws SAXException {

		// Checking and clearing the interrupt flag at each start tag lets a cancelled parse stop
		// early by throwing a SAXException that wraps an InterruptedException.
		if (Thread.interrupted()) {
			throw new SAXException(new InterruptedException());
		}

		if (localName.equals("entry")) {
			feedHasEntries = true;
		}

	}

}
