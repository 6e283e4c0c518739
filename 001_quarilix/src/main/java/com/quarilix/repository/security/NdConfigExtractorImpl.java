package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathExpressionBuilderFactory;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Extracts the single element named nodeName from config XML as compact text, leaving out excluded
 * child elements, so it can be signed or verified.
 */
public class NdConfigExtractorImpl
implements ConfigFragmentExtractor {

    private String nodeName;
    private NdHashMap excludedNodes;
    private StringBuffer output;

    public NdConfigExtractorImpl(String nodeName, String[] excludedNodes) {
        this.nodeName = nodeName;
        // Only key presence is checked, so the value is just a marker, and a load factor of 1.0
        // sizes the map to the excluded names.
        this.excludedNodes = new NdHashMap(excludedNodes.length, 1.0F);
        for (int i = 0; i < excludedNodes.length; i++) {
            this.excludedNodes.put(excludedNodes[i], Boolean.TRUE);
        }
    }

    public String extractFragment(String xml)
    throws NdRepositoryException {
        try {
            Document doc = NdXMLParserFactory.getDOMDocument(new InputSource(new StringReader(xml)));
            Element[] nodes = NdXPathExpressionBuilderFactory.createBuilder()
                    .compile("//" + nodeName)
                    .getNodeList(doc.getDocumentElement());
            // No match and several matches are both errors, so a fragment always comes from
            // exactly one element.
            if (nodes.length == 0) {
                throw new NdRepositoryException(NdStrings.getMessage("NoNodes"));
            }
            if (nodes.length != 1) {
                throw new NdRepositoryException(NdStrings.formatWithOne("AmbiguousNodes", nodeName));
            }
            // output holds state for this call only and is set back to null in finally, whether
            // extraction succeeds or fails.
            output = new StringBuffer();
            appendElement(nodes[0]);
            return output.toString();
        } catch (NdRepositoryException e) {
            throw e;
        } catch (Exception e) {
            throw new NdRepositoryException(e);
        } finally {
            output = null;
        }
    }

    /**
     * Replaces every occurrence of match in input with replacement.
    **/
    private static String replaceAllOccurrences(String input, String match, String replacement) {

        // Searching resumes after each inserted replacement, so the replacement is never scanned
        // again: "a&b&c" with "&" to "&amp;" gives "a&amp;b&amp;c".
        int matchStart = input.indexOf(match);
        if (matchStart < 0) return input;  // none of the match is in input, so return now

        String result = "";
        int posT;
        int posF = 0;
        do {
            // append the search string up to the first occurrence of the searchpattern
            result = result + input.substring(posF, matchStart);
            // append the replacement pattern
            result = result + replacement;
            // move past the found pattern and in next search start there
            posF = matchStart + match.length();
            posT = posF;
        }
        while ((matchStart = input.indexOf(match, posT)) >= 0);
        result = result + input.substring(posF, input.length());
        return result;
    }

    private void appendElement(Element e) throws NdRepositoryException {
        // Attributes are not written; only the element name, its kept child elements and trimmed
        // text go into the fragment.
        output.append('<');
        output.append(e.getNodeName());
        output.append('>');

        NodeList children = e.getChildNodes();
        int numChildren = children.getLength();
        for (int i = 0; i < numChildren; i++) {
            Node node = children.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    String nodeName = node.getNodeName();
                    // An excluded element is skipped with all its descendants, and names match at
                    // any depth.
                    if (!excludedNodes.containsKey(nodeName)) {
                        appendElement((Element) node);
                    }
                    break;
                }
                case Node.TEXT_NODE: {
                    // Text is escaped so the extracted fragment matches its serialized form.
                    String coded = node.getNodeValue();
                    // & is replaced first; otherwise the & in each &lt; and &gt; would be escaped
                    // again.
                    coded = replaceAllOccurrences(coded, "&", "&amp;");
                    coded = replaceAllOccurrences(coded, "<", "&lt;");
                    coded = replaceAllOccurrences(coded, ">", "&gt;");
                    // Trimming turns whitespace-only text between elements into nothing, so
                    // indentation doesn't change the fragment.
                    output.append(coded.trim());
                    break;
                }
                // Any other node type, such as comments, CDATA or processing instructions, stops
                // the extraction.
                default:
                    NdRepositoryException e2 = new NdRepositoryException(NdStrings.getMessage("UnexpectedDomNodeType"));
                    throw e2;
            }
        }

        output.append("</");
        output.append(e.getNodeName());
        output.append('>');
    }

}
