/*
 * Builds a new DOM document from the top down. The public constructor creates the document and its
 * root, and addElement(name) returns a writer positioned on the new child, so nested content is
 * added through that writer. The value overloads append a text-only child and skip null values
 * entirely, so optional data produces no element at all. Date and time values are split into
 * separate day, month, year and clock elements under either a point or a range.
 */
package com.quamevel.envoy.avance;

import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.DocumentUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlWriter {
    private final Document _document;
    private final Node _node;

    public XmlWriter(String rootElementName) {
        _document = DocumentUtilities.createDocument();
        _node = _document.createElement(rootElementName);
        _document.appendChild(_node);
    }

    /**
     * Child writers share the parent's document, because DOM only lets a node be appended within
     * the document that created it.
     */
    private XmlWriter(Document document, Node node) {
        _document = document;
        _node = node;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Document getDocument() {
        return _document;
    }

    public XmlWriter addElement(String name) {
        Element element = _document.createElement(name);
        _node.appendChild(element);

        return new XmlWriter(_document, element);
    }

    public void addElement(String name, String value) {
        if (value == null)
            return;

        Node element = _document.createElement(name);
        element.setTextContent(value);

        _node.appendChild(element);
    }

    public void addElement(String name, Integer value) {
        if (value == null)
            return;

        Node element = _document.createElement(name);
        element.setTextContent(Integer.toString(value));

        _node.appendChild(element);
    }

    public void addElement(String name, Float value) {
        if (value == null)
            return;

        Node element = _document.createElement(name);
        // Float.toString is used, so 1.5f is written as 1.5, and large values use exponent form,
        // such as 1.0E10.
        element.setTextContent(Float.toString(value));

        _node.appendChild(element);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void addElementUtc(String name, DateTime value, String format) {
        if (value == null)
            return;

        Node element = _document.createElement(name);
        element.setTextContent(value.formatUtc(format));

        _node.appendChild(element);
    }

    private void addElementLocal(String name, DateTime value, String format) {
        if (value == null)
            return;

        Node element = _document.createElement(name);
        element.setTextContent(value.formatLocal(format));

        _node.appendChild(element);
    }

    /**
     * Writes one timestamp as separate local-time fields. Day and month use unpadded patterns (d,
     * M), while hour, minute and second are always two digits (HH, mm, ss).
     */
    private void addFieldElementsLocal(String name, DateTime value) {
        if (value == null)
            return;

        XmlWriter nested = addElement(name);

        nested.addElementLocal("day", value, "d");
        nested.addElementLocal("month", value, "M");
        nested.addElementLocal("month-name", value, "MMMM");
        nested.addElementLocal("year", value, "yyyy");
        nested.addElementLocal("hour", value, "HH");
        nested.addElementLocal("minute", value, "mm");
        nested.addElementLocal("second", value, "ss");
    }

    /**
     * Collapses the pair into a single point when only one value is set or both are equal;
     * otherwise it writes a range with earliest and latest. With both null, nothing is added. For
     * example, value1 null and value2 set gives name/point holding value2's fields.
     */
    public void addFieldElementsLocal(String name, DateTime value1, DateTime value2) {
        if (value1 == null && value2 == null)
            return;

        DateTime point = null;

        if (value1 == null)
            point = value2;
        else if (value2 == null || value1.equals(value2))
            point = value1;

        if (point != null)
            addElement(name).addFieldElementsLocal("point", point);
        else {
            XmlWriter nested = addElement(name).addElement("range");

            nested.addFieldElementsLocal("earliest", value1);
            nested.addFieldElementsLocal("latest", value2);
        }
    }

    /**
     * DOM setNamedItem replaces any existing attribute of the same name, so calling this twice
     * keeps the last value.
     */
    public void addAttribute(String name, String value) {
        Attr attribute = _document.createAttribute(name);
        attribute.setValue(value);
        _node.getAttributes().setNamedItem(attribute);
    }
}
