/*
 * SAX handler that collects the text of the element whose qualified name matches
 * ImportConfigurationHandler.Element.configFilePath, turns it into a File, and exposes that File
 * through getConfigFilePath. startElement records the current element and opens a buffer only for
 * the target element. characters appends text to that buffer, and endElement builds the File when
 * the target element closes. Every start tag resets the buffer, so only text read since the latest
 * start tag is kept.
 */
package org.ap.parsers;

import java.io.File;

import lombok.Getter;

import org.ap.services.XmlServices;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetConfigFilePathHandler extends DefaultHandler {

	static final Logger logger = Logger.getLogger(XmlServices.class);

	// ========================================
	// Constructors
	// ========================================

	public GetConfigFilePathHandler() {
	}

	// ========================================
	// Variables
	// ========================================

	String element;
	StringBuilder elementContent;

	// ========================================
	// Properties
	// ========================================

	@Getter
	File configFilePath;

	// ========================================
	// Parser Methods
	// ========================================

	@Override
	public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes) throws SAXException {

		if (Thread.interrupted()) {
			throw new SAXException(new InterruptedException());
		}

		element = qualifiedName;
		// Clearing the buffer on every other element means characters outside the target element
		// are ignored.
		elementContent = null;

		if (element.equals(ImportConfigurationHandler.Element.configFilePath.toString())) {
			elementContent = new StringBuilder();
		}

	}

	@Override
	public void characters(char[] chars, int start, int length) {

		String string = new String(chars, start, length);

		if (elementContent != null) {
			elementContent.append(string);
		}

	}

	@Override
	public void endElement(String namespaceUri, String localName, String qualifiedName) throws SAXException {

		if (Thread.interrupted()) {
			throw new SAXException(new InterruptedException());
		}

		if (qualifiedName.equals(ImportConfigurationHandler.Element.configFilePath.toString())) {
			// If a start tag nested inside the target element reset the buffer to null, toString
			// throws a NullPointerException here, and it is rethrown as a SAXException.
			try {
				configFilePath = new File(elementContent.toString());
			} catch (NullPointerException npe) {
				throw new SAXException(npe);
			}
		}

	}

}
