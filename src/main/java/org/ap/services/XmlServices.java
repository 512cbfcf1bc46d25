/*
 * Parses XML from feed files and HTTP connections, looks up nodes by XPath, and rewrites XML text
 * through two built-in XSLT stylesheets. A static block assembles the stylesheets and sets up the
 * shared DocumentBuilderFactory before any method runs. File parsing streams SAX events into a
 * handler, then reads the handler's result once parsing ends, or when parsing fails. SAX errors
 * that wrap an interruption are turned into interruption exceptions, so callers can tell a
 * cancelled parse from bad input. HTTP responses are read fully into memory, then parsed into a
 * DOM Document.
 */
package org.ap.services;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.ap.exceptions.ExceptionWithContinuityValues;
import org.ap.exceptions.InterruptedExceptionWithContinuityValues;
import org.ap.models.ContinuityValues;
import org.ap.parsers.FeedHasEntriesHandler;
import org.ap.parsers.GetFeedContinuityValuesHandler;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlServices {
   /**
    * Shared by every getDocument call. The static block below disables validation, external
    * entities and DTD loading on it.
    */
   static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
   static TransformerFactory transformerFactory = TransformerFactory.newInstance();
   static final Logger logger = Logger.getLogger(XmlServices.class);
   /**
    * Built once as text; each transform call turns it into a string and compiles a new Transformer
    * from it.
    */
   static final StringBuilder TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT = new StringBuilder();
   static final StringBuilder PRETTY_PRINT_XSLT = new StringBuilder();
   /**
    * Placed inside xsl:text, so each plain-text line ends with the platform's separator.
    */
   static final String LINE_BREAK = System.getProperty("line.separator");

   static {
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	<xsl:output method=\"text\" encoding=\"UTF-8\" omit-xml-declaration=\"yes\"/>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	<xsl:strip-space elements=\"*\"/>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	<xsl:template match=\"/\">");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("		<xsl:apply-templates/>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	</xsl:template>");
      // For each matched element this emits only its first text child, with whitespace collapsed,
      // followed by a line break. Its child elements are not visited, so for <p>a <b>b</b> c</p>
      // only "a" is output.
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	<xsl:template match=\"hl1|byline|distributor|location|p|hl2|td|li|pre|media-caption\">");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("		<xsl:value-of select=\"normalize-space(text())\"/>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("		<xsl:text>" + LINE_BREAK + "</xsl:text>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	</xsl:template>");
      // A media reference contributes its source attribute rather than any text.
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	<xsl:template match=\"media-reference\">");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("		<xsl:value-of select=\"normalize-space(@source)\"/>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("		<xsl:text>" + LINE_BREAK + "</xsl:text>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	</xsl:template>");
      // Other elements only recurse into their child elements, so text directly inside them is
      // dropped.
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	<xsl:template match=\"*\">");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("		<xsl:apply-templates select=\"*\"/>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("	</xsl:template>");
      TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.append("</xsl:stylesheet>");

      PRETTY_PRINT_XSLT.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      PRETTY_PRINT_XSLT.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:xalan=\"http://xml.apache.org/xslt\">");
      // This is an identity copy of every node and attribute, indented by three spaces through the
      // Xalan output extension.
      PRETTY_PRINT_XSLT.append("	<xsl:output method=\"xml\" encoding=\"UTF-8\" indent=\"yes\" xalan:indent-amount=\"3\"/>");
      PRETTY_PRINT_XSLT.append("	<xsl:template match=\"node() | @*\">");
      PRETTY_PRINT_XSLT.append("		<xsl:copy>");
      PRETTY_PRINT_XSLT.append("			<xsl:apply-templates select=\"node() | @*\"/>");
      PRETTY_PRINT_XSLT.append("		</xsl:copy>");
      PRETTY_PRINT_XSLT.append("	</xsl:template>");
      PRETTY_PRINT_XSLT.append("</xsl:stylesheet>");

      documentBuilderFactory.setValidating(false);

      // documents come from remote connections; keep external entities and DTDs out of parsing
      try {
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (ParserConfigurationException e) {
         // If the parser does not support a feature, only a warning is logged, and parsing goes on
         // with that feature at its default.
         logger.warn("Could not disable external entities: " + e.getMessage());
      }
      documentBuilderFactory.setExpandEntityReferences(false);
   }

   /**
    * Gives each SAX parse a fresh reader with the same entity and DTD limits as the DOM factory; a
    * feature the reader rejects is logged, and the reader is still returned.
    */
   private static XMLReader newXMLReader () throws SAXException {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      try {
         reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (SAXException e) {
         logger.warn("Could not disable external entities: " + e.getMessage());
      }
      return reader;
   }

   // strips white space between tags before pretty printing
   public static String transformXmlToPrettyXml (String xml) throws Throwable {
      // This also removes whitespace-only text between tags in mixed content, so "<a>x</a> <b/>"
      // loses the space between the elements.
      xml = xml.replaceAll(">\\s+<", "><");
      // Sizing the writer to the input length only sets its starting capacity.
      StreamResult streamResult = new StreamResult(new StringWriter(xml.length()));
      // Stylesheet compile errors propagate unchanged, while transform errors are printed and
      // rethrown wrapped in a RuntimeException.
      Transformer transformer = transformerFactory.newTransformer(new StreamSource(new StringReader(PRETTY_PRINT_XSLT.toString())));
      try {
         transformer.transform(new StreamSource(new StringReader(xml)), streamResult);
      } catch (javax.xml.transform.TransformerException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
      return streamResult.getWriter().toString();
   }

   /**
    * Same compile-transform-collect steps as the pretty printer, but with the NITF stylesheet, so
    * the output is plain text rather than XML.
    */
   public static String transformNitfToPlainText (String xml) throws Throwable {
      StreamResult streamResult = new StreamResult(new StringWriter(xml.length()));
      Transformer transformer = transformerFactory.newTransformer(new StreamSource(new StringReader(TRANSFORM_NITF_TO_PLAIN_TEXT_XSLT.toString())));
      try {
         transformer.transform(new StreamSource(new StringReader(xml)), streamResult);
      } catch (javax.xml.transform.TransformerException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
      return streamResult.getWriter().toString();
   }

   /**
    * The handler receives both content and error events, and its answer is read only after the
    * parse completes. The inner finally closes the file even when parsing throws.
    */
   public static boolean feedHasEntries (File feed) throws Throwable {
      FileInputStream fis = null;
      XMLReader reader = null;
      FeedHasEntriesHandler handler = new FeedHasEntriesHandler();

      try {
         try {
            fis = new FileInputStream(feed);
            reader = newXMLReader();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(fis));
         } finally {
            if (fis != null) {
               fis.close();
            }
         }
      } catch (SAXException e) {
         // An InterruptedException wrapped in a SAX error is rethrown bare, with its message, so
         // callers see an interruption; all other SAX errors pass through unchanged.
         if (e.getException() != null) {
            if (e.getException() instanceof InterruptedException) {
               throw new InterruptedException(e.getException().getMessage());
            } else {
               throw e;
            }
         } else {
            throw e;
         }
      }

      logger.debug("feedHasEntries: " + handler.getFeedHasEntries());

      return handler.getFeedHasEntries();
   }

   /**
    * Returns null when the response has no body stream or the body is not well-formed XML. Stream
    * and I/O failures propagate.
    */
   public static Document getDocument (HttpURLConnection connection) throws Throwable {
      String encoding = "UTF-8";
      logger.debug("getDocument(" + connection.getURL() + ")");
      Document document = null;
      ByteArrayInputStream bais = null;
      // Declared outside the try so the SAXException handler can log whatever text was read; it is
      // still empty if parsing fails before reading finishes.
      StringBuffer sb = new StringBuffer();
      InputStream is = null;
      InputStreamReader isr = null;
      BufferedReader br = null;

      try {
         // Non-200 responses are read from the error stream, so an XML error body is parsed and
         // returned like a normal document.
         if (connection.getResponseCode() == 200) {
            is = connection.getInputStream();
         } else {
            is = connection.getErrorStream();
         }
         // a response with no body has no stream, and no document
         if (is == null) {
            return null;
         }

         // The body is decoded as UTF-8 whatever charset the server declares.
         isr = new InputStreamReader(is, encoding);
         br = new BufferedReader(isr);

         StringWriter stringWriter = new StringWriter();
         char[] charBuffer = new char[1024];
         int charsRead = 0;

         // Copies the body in 1024-character chunks until read returns -1 at end of stream.
         while ((charsRead = br.read(charBuffer)) > -1) {
            stringWriter.write(charBuffer, 0, charsRead);
         }

         sb = stringWriter.getBuffer();
         // The collected text is encoded back to UTF-8 bytes for the parser.
         bais = new ByteArrayInputStream(sb.toString().getBytes("UTF8"));
         InputSource inputSource = new InputSource(bais);
         DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
         document = documentBuilder.parse(inputSource);
      } catch (SAXException e) {
         // The raw body is logged at debug level only; the caller just receives null.
         logger.debug("Expected XML; received: " + sb);
         return null;
      } finally {
         // Runs on every exit, including the early null return, and closes each stream that was
         // opened.
         if (br != null) {
            br.close();
         }
         if (isr != null) {
            isr.close();
         }
         if (is != null) {
            is.close();
         }
         if (bais != null) {
            bais.close();
         }
      }

      return document;
   }

   /**
    * A null root or expression gives null without evaluating anything. Otherwise a new XPath is
    * compiled on each call, and the first matching node in document order is returned, or null
    * when nothing matches.
    */
   public static Node getNode (Node root, String xpath) throws Throwable {
      if (root != null && xpath != null) {
         XPathFactory factory = XPathFactory.newInstance();
         XPath xPath = factory.newXPath();
         XPathExpression expression = xPath.compile(xpath);
         return (Node) expression.evaluate(root, XPathConstants.NODE);
      } else {
         return null;
      }
   }

   /**
    * Parses the feed the same way as feedHasEntries. Every failure path below passes on the
    * continuity values the handler had gathered up to that point.
    */
   public static ContinuityValues getContinuityValues (File feed) throws Throwable {
      logger.debug("getContinuityValues(" + feed + ")");
      FileInputStream fis = null;
      XMLReader reader = null;
      GetFeedContinuityValuesHandler handler = new GetFeedContinuityValuesHandler();

      try {
         try {
            fis = new FileInputStream(feed);
            reader = newXMLReader();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(fis));
         } finally {

            if (fis != null) {
               fis.close();
            }
         }
      } catch (SAXException e) {
         if (e.getException() != null) {
            if (e.getException() instanceof InterruptedException) {
               // An interruption keeps its partial values by travelling inside an
               // InterruptedExceptionWithContinuityValues.
               throw new InterruptedExceptionWithContinuityValues(handler.getContinuityValues());
            } else if (e.getException() instanceof ExceptionWithContinuityValues) {
               // A wrapped ExceptionWithContinuityValues counts as a normal stop, so the gathered
               // values are returned, not thrown.
               return handler.getContinuityValues();
            } else {
               // Any other wrapped cause is rethrown with its message and the partial values; a
               // SAX error with no cause below uses its own message.
               throw new ExceptionWithContinuityValues(e.getException().getMessage(), handler.getContinuityValues());
            }
         } else {
            throw new ExceptionWithContinuityValues(e.getMessage(), handler.getContinuityValues());
         }
      }

      return handler.getContinuityValues();
   }

}
