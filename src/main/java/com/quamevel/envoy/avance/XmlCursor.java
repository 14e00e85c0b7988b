/*
 * Reads typed values from the direct child elements of a selected DOM node, throwing
 * DocumentException when a required child is absent or a value fails to parse. A cursor either
 * wraps one node, which is selected at once, or wraps a NodeList from an XPath query, which has
 * nothing selected until readNext is called. getElementCursor and getPathCursor derive new cursors
 * from the current node. Callers therefore descend a document by chaining cursors, and walk list
 * cursors with readNext before reading each item.
 */
package com.quamevel.envoy.avance;

import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.DocumentException;
import com.quamevel.utilities.UnexpectedException;

import java.text.ParseException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlCursor {
    /**
     * Set only for cursors made by getPathCursor; null marks a single-node cursor, which readNext
     * treats as having no further nodes.
     */
    private final NodeList _nodeList;
    /**
     * Index of _node within _nodeList; list cursors start at -1 so the first readNext moves to
     * item 0.
     */
    private int _nodeListPosition;
    private Node _node;

    public XmlCursor(Node node) {
        _nodeList = null;
        _nodeListPosition = 0;
        _node = node;
    }

    private XmlCursor(NodeList nodeList) {
        _nodeList = nodeList;
        _nodeListPosition = -1;
        _node = null;
    }

    /**
     * Returns the full text content of the first direct element child with this exact name. The
     * text of nested descendants is joined into it, and later children with the same name are
     * ignored. Null means no such child exists.
     */
    private String getChildValue(String name) {
        if (_node == null)
            throw new IllegalStateException("No node is currently selected by the cursor.");

        for (Node node = _node.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
                return node.getTextContent();

        return null;
    }

    private Node getChild(String name) {
        if (_node == null)
            throw new IllegalStateException("No node is currently selected by the cursor.");

        for (Node node = _node.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
                return node;

        return null;
    }

    public int getRequiredInteger(String name) {
        String value = getChildValue(name);

        if (value == null)
            throw new DocumentException(String.format("The required element \"%s\" in \"%s\" was not found.", name, _node.getNodeName()));

        try {
            // Whitespace is trimmed before parsing, so " 42\n" gives 42. A value beyond int range,
            // such as 3000000000, also fails to parse and becomes a DocumentException.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException ex) {
            throw new DocumentException(String.format("The element \"%s\" in \"%s\" was not a valid integer.", name, _node.getNodeName()));
        }
    }

    public Integer getOptionalInteger(String name) {
        String value = getChildValue(name);

        if (value == null)
            return null;

        try {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException ex) {
            throw new DocumentException(String.format("The element \"%s\" in \"%s\" was not a valid integer.", name, _node.getNodeName()));
        }
    }

    public String getRequiredString(String name) {
        String value = getChildValue(name);

        if (value == null)
            throw new DocumentException(String.format("The required element \"%s\" in \"%s\" was not found.", name, _node.getNodeName()));

        return value;
    }

    public String getOptionalString(String name) {
        String value = getChildValue(name);

        // Unlike getRequiredString, an empty element is treated as absent here and yields null.
        if (value == null || value.equals(""))
            return null;

        return value;
    }

    @SuppressWarnings("UnusedDeclaration")
    public DateTime getRequiredDateTime(String name) {
        String value = getChildValue(name);

        if (value == null)
            throw new DocumentException(String.format("The required element \"%s\" in \"%s\" was not found.", name, _node.getNodeName()));

        try {
            // The value is not trimmed before parsing, unlike the numeric getters, so surrounding
            // whitespace reaches DateTime.parseUtc as is.
            return DateTime.parseUtc("yyyy-MM-dd'T'HH:mm:ss", value);
        }
        catch (ParseException ex) {
            throw new DocumentException(String.format("The element \"%s\" in \"%s\" was not a valid date and time.", name, _node.getNodeName()));
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public DateTime getOptionalDateTime(String name) {
        String value = getChildValue(name);

        if (value == null)
            return null;

        try {
            return DateTime.parseUtc("yyyy-MM-dd'T'HH:mm:ss", value);
        }
        catch (ParseException ex) {
            throw new DocumentException(String.format("The element \"%s\" in \"%s\" was not a valid date and time.", name, _node.getNodeName()));
        }
    }

    public Float getRequiredFloat(String name) {
        String value = getChildValue(name);

        if (value == null)
            throw new DocumentException(String.format("The required element \"%s\" in \"%s\" was not found.", name, _node.getNodeName()));

        try {
            return Float.parseFloat(value.trim());
        }
        catch (NumberFormatException ex) {
            throw new DocumentException(String.format("The element \"%s\" in \"%s\" was not a valid integer.", name, _node.getNodeName()));
        }
    }

    public Float getOptionalFloat(String name) {
        String value = getChildValue(name);

        if (value == null)
            return null;

        try {
            return Float.parseFloat(value.trim());
        }
        catch (NumberFormatException ex) {
            throw new DocumentException(String.format("The element \"%s\" in \"%s\" was not a valid integer.", name, _node.getNodeName()));
        }
    }

    /**
     * Evaluates the expression with the current node as context and wraps the resulting node set
     * in a list cursor. A malformed expression becomes an unchecked UnexpectedException rather
     * than a DocumentException.
     */
    public XmlCursor getPathCursor(String cursorPath) {
        XPath xPath = XPathFactory.newInstance().newXPath();

        try {
            NodeList nodeList = (NodeList)xPath.evaluate(cursorPath, _node, XPathConstants.NODESET);

            return new XmlCursor(nodeList);
        }
        catch (XPathExpressionException ex) {
            throw new UnexpectedException(ex);
        }
    }

    /**
     * Returns null, not an empty cursor, when no direct child has this name, so callers must check
     * before reading.
     */
    public XmlCursor getElementCursor(String name) {
        Node childElement = getChild(name);

        if (childElement == null)
            return null;

        return new XmlCursor(childElement);
    }

    /**
     * Advances to the next node and reports whether one is selected. For a two-item list, the
     * position moves from -1 to 0 (true), then from 0 to 1 (true), then from 1 to 2 (false, with
     * _node left on the last item). Later calls return false at once. An empty list returns false
     * on the first call, with _node still null.
     */
    public boolean readNext() {
        if (_nodeList == null) {
            // A single-node cursor has no list to walk, so reading next deselects its node, and
            // the getters then throw IllegalStateException.
            _nodeListPosition = 1;
            _node = null;

            return false;
        }
        else if (_nodeListPosition >= _nodeList.getLength())
            return false;
        else {
            _nodeListPosition += 1;

            if (_nodeListPosition < _nodeList.getLength()) {
                _node = _nodeList.item(_nodeListPosition);

                return true;
            }

            return false;
        }
    }
}
