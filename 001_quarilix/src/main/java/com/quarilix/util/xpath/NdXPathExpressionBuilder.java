package com.quarilix.util.xpath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Compiles XPath expressions whose prefixes name the namespaces registered here. The
 * documents must be parsed with namespaces on.
 */
public class NdXPathExpressionBuilder
{
    private final Map<String, String> namespaces = new HashMap<String, String>();

    NdXPathExpressionBuilder()
    {
    }

    public void registerPrefix(String prefix, String namespaceURI)
    {
        namespaces.put(prefix, namespaceURI);
    }

    public NdXPathExpression compile(String expression) throws NdXPathException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        final Map<String, String> bound = new HashMap<String, String>(namespaces);
        xpath.setNamespaceContext(new NamespaceContext()
        {
            public String getNamespaceURI(String prefix)
            {
                String uri = bound.get(prefix);
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String namespaceURI)
            {
                for (Map.Entry<String, String> entry : bound.entrySet())
                {
                    if (entry.getValue().equals(namespaceURI))
                    {
                        return entry.getKey();
                    }
                }
                return null;
            }

            public Iterator<String> getPrefixes(String namespaceURI)
            {
                String prefix = getPrefix(namespaceURI);
                return prefix == null ? java.util.Collections.<String>emptyIterator()
                    : java.util.Collections.singletonList(prefix).iterator();
            }
        });
        try
        {
            return new NdXPathExpression(xpath.compile(expression));
        }
        catch (XPathExpressionException e)
        {
            throw new NdXPathException(e);
        }
    }
}
