/*
 * Wraps the JDK DOM parser: parseDocument turns an XML string into a Document or gives null on any
 * failure, and getTagValue reads text out of an element of such a Document.
 */
package com.solberix.common;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {

    /** Parses an XML string; null when it is not well-formed. */
    public static Document parseDocument(String xml) {
        try {
            // A new factory and builder are made on every call, so no parser state is shared
            // between calls.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Text of the first element named tagName under element; null when there is none. */
    public static String getTagValue(Element element, String tagName) {
        NodeList nodes = element.getElementsByTagName(tagName);
        if (nodes.getLength() == 0) {
            return null;
        }
        // getElementsByTagName searches all descendants in document order, so a nested match can
        // come before a later direct child, and getTextContent joins the text of every node nested
        // inside the match.
        return nodes.item(0).getTextContent();
    }
}
