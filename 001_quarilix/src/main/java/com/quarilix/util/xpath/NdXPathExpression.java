/*
 * Holds a JAXP expression compiled by NdXPathExpressionBuilder and evaluates it with an element as
 * context node. selectNodes returns every selected node, and getNodeList builds on it, keeping
 * only elements. Library failures are rethrown as NdXPathException.
 */
package com.quarilix.util.xpath;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A compiled XPath expression that selects nodes.
 */
public class NdXPathExpression
{
    private final javax.xml.xpath.XPathExpression expression;

    /**
     * Package-private, so instances come from NdXPathExpressionBuilder.compile, which has already
     * bound the namespace prefixes into the wrapped expression.
     */
    NdXPathExpression(javax.xml.xpath.XPathExpression expression)
    {
        this.expression = expression;
    }

    /**
     * Returns the nodes the expression selects from the given context element, in document
     * order.
     */
    public Node[] selectNodes(Element context) throws NdXPathException
    {
        try
        {
            // Requested as a node set; an expression yielding a number or string makes the library
            // throw XPathExpressionException, which becomes NdXPathException below.
            NodeList nodes = (NodeList) expression.evaluate(context, XPathConstants.NODESET);
            Node[] result = new Node[nodes.getLength()];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = nodes.item(i);
            }
            return result;
        }
        catch (XPathExpressionException e)
        {
            throw new NdXPathException(e);
        }
    }

    /**
     * Returns the elements among the nodes the expression selects.
     */
    public Element[] getNodeList(Element context) throws NdXPathException
    {
        // Attribute, text and other non-element nodes are skipped and order is kept; a selection
        // of an attribute, an element and a text node yields an array with just the element.
        Node[] nodes = selectNodes(context);
        List elements = new ArrayList();
        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i] instanceof Element)
            {
                elements.add((Element) nodes[i]);
            }
        }
        return (Element[]) elements.toArray(new Element[elements.size()]);
    }
}
