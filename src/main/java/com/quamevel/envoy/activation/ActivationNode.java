/*
 * Wraps one DOM node selected by XPath and reads string, integer and float values from paths
 * relative to it. The public constructor keeps the first match of an expression against a whole
 * document, while getNodes returns one wrapper per match. A null node means the section was
 * absent, which empty reports. Each evaluation creates a fresh XPath object and converts
 * XPathExpressionException into UnexpectedException, so callers see only unchecked exceptions.
 */
package com.quamevel.envoy.activation;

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
   public ActivationNode(final Document document, final String xpath)
   {
      try
      {
         XPathFactory xPathFactory = XPathFactory.newInstance();
         XPath xpath2 = xPathFactory.newXPath();
         // NODE evaluation yields the first matching node in document order, or null when nothing
         // matches.
         _node = (Node) xpath2.evaluate(xpath, document, XPathConstants.NODE);
      }
      catch (XPathExpressionException ex)
      {
         throw new UnexpectedException(ex);
      }
   }

   /**
    * Used only by getNodes to wrap nodes that have already been selected.
    */
   private ActivationNode(Node node)
   {
      _node = node;
   }

   public static ArrayList<ActivationNode> getNodes(final Document document, final String xpath)
   {
      ArrayList<ActivationNode> nodes = new ArrayList<ActivationNode>();
      try
      {
         XPathFactory xPathFactory = XPathFactory.newInstance();
         XPath xpath2 = xPathFactory.newXPath();

         NodeList nodeList = (NodeList) xpath2.evaluate(xpath, document, XPathConstants.NODESET);
         // When nothing matches, the node list is empty and so is the returned list.
         for (int i = 0; i < nodeList.getLength(); ++i)
         {
            Node node = nodeList.item(i);
            nodes.add(new ActivationNode(node));
         }
         return nodes;
      }
      catch (XPathExpressionException ex)
      {
         throw new UnexpectedException(ex);
      }
   }

   public boolean empty()
   {
      return _node == null;
   }

   private Node _node;

   public String evaluateOptionalString(final String xpath)
   {
      try
      {
         XPathFactory xPathFactory = XPathFactory.newInstance();
         XPath xpath2 = xPathFactory.newXPath();

         // String evaluation returns the text of the first match, and an empty string when the
         // path matches nothing, so a missing element and a blank one both become null.
         String value = xpath2.evaluate(xpath, _node);
         if (value == null)
            return null;

         if (value.length() == 0)
            return null;

         return value;
      }
      catch (XPathExpressionException ex)
      {
         throw new UnexpectedException(ex);
      }
   }

   public String evaluateRequiredString(final String xpath)
   {
      try
      {
         XPathFactory xPathFactory = XPathFactory.newInstance();
         XPath xpath2 = xPathFactory.newXPath();

         // A missing element evaluates to an empty string, so both a missing and a blank element
         // are rejected with a RuntimeException that aborts the caller's construction.
         String value = xpath2.evaluate(xpath, _node);
         if (value == null)
            throw new RuntimeException(String.format("The activation document did not contain the required \"%s\" element.", xpath));

         if (value.length() == 0)
            throw new RuntimeException(String.format("The activation document \"%s\" element is empty.", xpath));

         return value;
      }
      catch (XPathExpressionException ex)
      {
         throw new UnexpectedException(ex);
      }
   }

   int evaluateRequiredInteger(final String xpath)
   {
      String value = evaluateRequiredString(xpath);
      // The text is parsed as is, so a value such as " 80 " with surrounding whitespace throws
      // NumberFormatException instead of returning 80.
      return Integer.parseInt(value);
   }

   float evaluateOptionalFloat(final String xpath, float defaultValue)
   {
      try
      {
         XPathFactory xPathFactory = XPathFactory.newInstance();
         XPath xpath2 = xPathFactory.newXPath();

         String value = xpath2.evaluate(xpath, _node);
         if (value == null || value.equals(""))
            return defaultValue;

         // Only an absent or empty element falls back to the default; non-numeric text such as
         // "low" throws NumberFormatException.
         return Float.parseFloat(value);
      }
      catch (XPathExpressionException ex)
      {
         throw new UnexpectedException(ex);
      }
   }
}
