/*
 * Builds, parses, reads and serializes W3C DOM trees. Reading walks only a parent's direct child
 * elements by exact name and raises DocumentException when a required one is missing or not an
 * integer. Parsing goes through a DocumentBuilder or SAX reader fitted with the entity resolver
 * below, so any reference to an external entity ends the parse with a SAXException. Serialization
 * runs an identity Transformer over a node into memory, and the addElement overloads append new
 * children whose text is set from a string, an int or a UTC-formatted DateTime. Checked
 * configuration and transform exceptions are rethrown unchecked.
 */
package com.quamevel.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DocumentUtilities {
    public static Document createDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException parserConfigurationException) {
            throw new UnexpectedException(parserConfigurationException);
        }
    }

    /**
     * Searches only direct children, not deeper descendants; text and comment nodes are skipped.
     * Names are compared exactly, including any prefix, and the first match wins.
     */
    public static Node getRequiredChildElement(Node parent, String name) {
        Node child = parent.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals(name))
                    return child;
            }

            child = child.getNextSibling();
        }

        throw new DocumentException(String.format("The required element \"%s\" in \"%s\" was not found.", name, parent.getNodeName()));
    }

    /**
     * Returns the text of the first matching child, which takes in the text of all its
     * descendants. An empty element gives "" rather than null, so null means only that no such
     * child exists.
     */
    public static String getOptionalStringElementValue(Node parent, String name) {
        Node child = parent.getFirstChild();

        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals(name))
                    return child.getTextContent();
            }

            child = child.getNextSibling();
        }

        return null;
    }

    public static String getRequiredStringElementValue(Node parent, String name) {
        String value = getOptionalStringElementValue(parent, name);

        if (value == null)
            throw new DocumentException(String.format("The required element \"%s\" in \"%s\" was not found.", name, parent.getNodeName()));

        return value;
    }

    /**
     * Whitespace around the number is trimmed, so " 42 " reads as 42, while "4.2" or "" raises
     * DocumentException without the underlying NumberFormatException attached.
     */
    public static int getRequiredIntegerElementValue(Node parent, String name) {
        String stringValue = getOptionalStringElementValue(parent, name);

        if (stringValue == null)
            throw new DocumentException(String.format("The required element \"%s\" in \"%s\" was not found.", name, parent.getNodeName()));

        int value = 0;

        try {
            value = Integer.parseInt(stringValue.trim());
        } catch (NumberFormatException numberFormatException) {
            throw new DocumentException(String.format("The element \"%s\" in \"%s\" was not a valid integer.", name, parent.getNodeName()));
        }

        return value;
    }

    /**
     * Only sets up the reader; nothing is parsed until the returned source is consumed, for
     * example by a Transformer.
     */
    public static SAXSource getSource(
            InputSource inputSource
    ) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setEntityResolver(getEntityResolver());
            return new SAXSource(reader, inputSource);
        }
        catch (ParserConfigurationException parserConfigurationException) {
            throw new UnexpectedException(parserConfigurationException);
        }
    }
    /**
     * Uses a default factory, which is not namespace-aware, so node names keep their prefixes as
     * written.
     */
    public static Document getDocumentFromInputSource(
            InputSource inputSource
    ) throws
            ParserConfigurationException,
            SAXException,
            IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Set before parse so that any external entity in the input fails through the resolver
        // below instead of being loaded.
        builder.setEntityResolver(getEntityResolver());
        return builder.parse(inputSource);
    }

    /**
     * Malformed XML still surfaces as SAXException, while the IOException and configuration
     * errors, not expected for an in-memory stream, are wrapped as UnexpectedException.
     */
    public static Document getDocumentFromByteArray(byte[] content) throws SAXException {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(content);
            InputSource inputSource = new InputSource(stream);
            return getDocumentFromInputSource(inputSource);
        }
        catch (IOException ioException) {
            throw new UnexpectedException(ioException);
        }
        catch (ParserConfigurationException parserConfigurationException) {
            throw new UnexpectedException(parserConfigurationException);
        }
    }

    // Refuses every external entity so that parsing never fetches outside content
    static EntityResolver getEntityResolver() {
        return new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
                throw new SAXException(String.format("unable to resolve remote entity, %s, %s", publicId, systemId));
            }
        };
    }

    public static byte[] getByteArrayFromDocument(Node node) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(byteArrayOutputStream);
            // A Transformer built with no stylesheet copies the node unchanged into the output
            // stream.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(node), streamResult);
            return byteArrayOutputStream.toByteArray();
        }
        catch (TransformerConfigurationException transformerConfigurationException) {
            throw new RuntimeException(transformerConfigurationException);
        }
        catch (TransformerException transformerException) {
            throw new RuntimeException(transformerException);
        }
    }

    public static String getStringFromDocument(Node node) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(byteArrayOutputStream);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(node), streamResult);
            // Unlike getByteArrayFromDocument, this decodes the serialized bytes with the platform
            // default charset.
            return byteArrayOutputStream.toString();
        }
        catch (TransformerConfigurationException transformerConfigurationException) {
            throw new RuntimeException(transformerConfigurationException);
        }
        catch (TransformerException transformerException) {
            throw new RuntimeException(transformerException);
        }
    }

    /**
     * The new element is created by document and appended as parent's last child; parent must
     * belong to that same document for the DOM to accept it.
     */
    public static Node addElement(
            Document document,
            Node parent,
            String elementName) {
        Element child = document.createElement(elementName);
        parent.appendChild(child);
        return child;
    }

    /**
     * setTextContent fills the new element with a single text node holding elementValue.
     */
    public static Node addElement(
            Document document,
            Node parent,
            String elementName,
            String elementValue) {
        Node child = document.createElement(elementName);
        child.setTextContent(elementValue);
        parent.appendChild(child);
        return child;
    }

    public static Node addElement(
            Document document,
            Node parent,
            String elementName,
            int elementValue) {
        Node child = document.createElement(elementName);
        child.setTextContent(Integer.toString(elementValue));
        parent.appendChild(child);
        return child;
    }

    /**
     * Writes the instant in UTC with a space between date and time and no zone suffix, a different
     * pattern from DateTime.toString.
     */
    public static Node addElement(
            Document document,
            Node parent,
            String elementName,
            DateTime dateTime) {
        Node child = document.createElement(elementName);
        child.setTextContent(dateTime.formatUtc("yyyy-MM-dd HH:mm:ss"));
        parent.appendChild(child);
        return child;
    }
}
