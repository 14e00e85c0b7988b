/*
 * Wraps a DOM node located by XPath and reads child values from it as strings, integers or floats.
 * A single section is found through the public constructor, which keeps the first match or null;
 * repeated sections are found through getNodes, which returns a list. The value readers evaluate
 * relative XPath expressions against the wrapped node. XPath syntax errors are rethrown unchecked
 * as UnexpectedException.
 */
package com.quamevel.activation;

import com.quamevel.utilities.UnexpectedException;

import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivationNode
{
    Node _node;

    public ActivationNode(Document document, String path)
    {
        try
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // The NODE result type gives the first match in document order, or null when nothing
            // matches, which empty() then reports.
            _node = (Node)xpath.evaluate(path, document, XPathConstants.NODE);
        }
        catch (XPathExpressionException exception)
        {
            throw new UnexpectedException(exception);
        }
    }

    /**
     * Used by getNodes to wrap nodes that have already been located, skipping a second XPath
     * lookup.
     */
    protected ActivationNode(Node node)
    {
        _node = node;
    }

    public static ArrayList<ActivationNode> getNodes(Document document, String path)
    {
        ArrayList<ActivationNode> nodes = new ArrayList<ActivationNode>();

        try
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // When nothing matches, the node list has length zero and an empty list is returned.
            NodeList nodeList = (NodeList)xpath.evaluate(path, document, XPathConstants.NODESET);

            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                nodes.add(new ActivationNode(node));
            }

            return nodes;
        }
        catch (XPathExpressionException exception)
        {
            throw new UnexpectedException(exception);
        }
    }

    public boolean empty()
    {
        return _node == null;
    }

    public String evaluateOptionalString(String name)
    {
        return evaluateOptionalString(name, null);
    }

    public String evaluateOptionalString(String name, String defaultValue)
    {
        try
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // The string form of evaluate returns the match's text value, which is empty both for
            // a missing element and for one with no text, so both fall back to defaultValue.
            String value = xpath.evaluate(name, _node);

            if (value == null) return defaultValue;
            if (value.length() == 0) return defaultValue;

            return value;
        }
        catch (XPathExpressionException exception)
        {
            throw new UnexpectedException(exception);
        }
    }

    public String evaluateRequiredString(String name)
    {
        try
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // A missing or empty element is fatal here, and the RuntimeException message names the
            // expression that was evaluated.
            String value = xpath.evaluate(name, _node);

            if (value == null)
            {
                throw new RuntimeException(String.format("The activation document did not contain the required \"%s\" element.", name));
            }
            else if (value.length() == 0)
            {
                throw new RuntimeException(String.format("The activation document \"%s\" element is empty.", name));
            }

            return value;
        }
        catch (XPathExpressionException exception)
        {
            throw new UnexpectedException(exception);
        }
    }

    int evaluateRequiredInteger(String name)
    {
        String hours = evaluateRequiredString(name);
        // Non-numeric text such as "8h" makes parseInt throw NumberFormatException.
        return Integer.parseInt(hours);
    }

    float evaluateOptionalFloat(String name, float map_view_ratio)
    {
        try
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            String value = xpath.evaluate(name, _node);

            // A missing or empty element returns the supplied default; "1.5" gives 1.5f, and
            // non-numeric text makes parseFloat throw NumberFormatException.
            if (value == null || value.isEmpty()) return map_view_ratio;

            return Float.parseFloat(value);
        }
        catch (XPathExpressionException exception)
        {
            throw new UnexpectedException(exception);
        }
    }
}
