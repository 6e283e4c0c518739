/*
 * Hands out new empty XPath expression builders, whose constructor is package-private.
 */
package com.quarilix.util.xpath;

/**
 * Makes XPath expression builders.
 */
public class NdXPathExpressionBuilderFactory
{
    public static NdXPathExpressionBuilder createBuilder()
    {
        return new NdXPathExpressionBuilder();
    }
}
