/*
 * Collects prefix-to-namespace bindings and compiles XPath expressions whose prefixes resolve
 * through them. registerPrefix fills the map; compile copies it, gives the copy to a fresh XPath
 * as its NamespaceContext and wraps the compiled result in NdXPathExpression. Because of the copy,
 * bindings added after a compile do not reach expressions already compiled.
 */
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
    private final Map namespaces = new HashMap();

    /**
     * Package-private; NdXPathExpressionBuilderFactory.createBuilder is the public way to get one.
     */
    NdXPathExpressionBuilder()
    {
    }

    public void registerPrefix(String prefix, String namespaceURI)
    {
        // Registering a prefix again replaces its earlier namespace.
        namespaces.put(prefix, namespaceURI);
    }

    public NdXPathExpression compile(String expression) throws NdXPathException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Snapshot of the bindings at compile time, read by the anonymous context below.
        final Map bound = new HashMap(namespaces);
        xpath.setNamespaceContext(new NamespaceContext()
        {
            public String getNamespaceURI(String prefix)
            {
                String uri = (String) bound.get(prefix);
                // An unregistered prefix gives XMLConstants.NULL_NS_URI, the no-namespace URI,
                // rather than null.
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String namespaceURI)
            {
                // Linear search of the copy; when several prefixes share one URI, which prefix is
                // found depends on HashMap iteration order.
                for (Iterator entries = bound.entrySet().iterator(); entries.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) entries.next();
                    if (entry.getValue().equals(namespaceURI))
                    {
                        return (String) entry.getKey();
                    }
                }
                return null;
            }

            public Iterator getPrefixes(String namespaceURI)
            {
                // Offers at most one prefix, the one getPrefix finds.
                String prefix = getPrefix(namespaceURI);
                return prefix == null ? java.util.Collections.emptyIterator()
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
