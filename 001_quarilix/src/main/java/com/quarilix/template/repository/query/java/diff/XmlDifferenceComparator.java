/*
 * Produces a tree of diff-query differences between two XML texts. compare parses both texts into
 * namespace-aware DOM documents and walks the two document elements together. compareNodes
 * recurses over element children paired by position, compareAttributes matches attributes by name,
 * and significantChildren drops whitespace-only text before the pairing. Each element whose
 * attributes or children differ contributes one structured difference wrapping the differences
 * found beneath it.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.util.NdBaseObject;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Compares two XML texts node by node. Nodes of another name or kind are a node change, a
 * different text or attribute value is a value change, nodes and attributes found on one side
 * only are deleted or added, and an element whose content differs holds the differences of its
 * attributes and children. Whitespace-only text is ignored.
 */
class XmlDifferenceComparator {

    XmlDifferenceComparator() {
    }

    /**
     * Returns the differences between the two documents; an XML text that cannot be parsed
     * throws RomWrapperException.
     */
    NdPromDiffQueryDifference[] compare(String xml1, String xml2) throws RomWrapperException {
        // Both texts are parsed before any comparing, so a parse failure on either side yields no
        // partial result.
        Document document1 = parse(xml1);
        Document document2 = parse(xml2);
        Vector differences = new Vector();
        compareNodes(document1.getDocumentElement(), document2.getDocumentElement(), differences);
        return toArray(differences);
    }

    private static Document parse(String xml) throws RomWrapperException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is on, yet nodes and attributes are matched below by qualified
            // name through getNodeName, so a changed prefix counts as a change.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new RomWrapperException(e);
        }
    }

    private void compareNodes(Node node1, Node node2, Vector differences) {
        // A different kind or name ends the comparison of this pair, and its attributes and
        // children are not examined.
        if (node1.getNodeType() != node2.getNodeType()
                || !NdBaseObject.areEqual(node1.getNodeName(), node2.getNodeName())) {
            differences.addElement(new NdPromDiffQueryXmlNodeChanged(node1, node2, node1.getNodeName(), nodeType(node1)));
            return;
        }
        // Non-element nodes such as text, comments and processing instructions are compared by
        // value only.
        if (node1.getNodeType() != Node.ELEMENT_NODE) {
            if (!NdBaseObject.areEqual(node1.getNodeValue(), node2.getNodeValue())) {
                differences.addElement(new NdPromDiffQueryXmlNodeValueChanged(node1, node2, node1.getNodeName(), nodeType(node1)));
            }
            return;
        }
        Vector childDifferences = new Vector();
        compareAttributes(node1, node2, childDifferences);
        Node[] children1 = significantChildren(node1);
        Node[] children2 = significantChildren(node2);
        // Children are paired by position, not by name. Example: children a,b against a,x,b give a
        // node change for b against x at position 1, then b reported added at position 2, rather
        // than a single insertion.
        int common = Math.min(children1.length, children2.length);
        for (int i = 0; i < common; i++) {
            compareNodes(children1[i], children2[i], childDifferences);
        }
        for (int i = common; i < children1.length; i++) {
            childDifferences.addElement(new NdPromDiffQueryElementDeleted(children1[i], children1[i].getNodeName(), nodeType(children1[i])));
        }
        for (int i = common; i < children2.length; i++) {
            childDifferences.addElement(new NdPromDiffQueryElementAdded(children2[i], children2[i].getNodeName(), nodeType(children2[i])));
        }
        // An element pair with no differences below it adds nothing.
        if (childDifferences.size() != 0) {
            differences.addElement(new NdPromDiffQueryStructuredDifference(node1, node2, node1.getNodeName(),
                    NdPromDiffQueryConstants.NODE_ELEMENT, toArray(childDifferences)));
        }
    }

    private void compareAttributes(Node element1, Node element2, Vector differences) {
        NamedNodeMap attributes1 = element1.getAttributes();
        NamedNodeMap attributes2 = element2.getAttributes();
        for (int i = 0; i < attributes1.getLength(); i++) {
            Node attribute1 = attributes1.item(i);
            // Attributes are matched by name regardless of their order in the element.
            Node attribute2 = attributes2.getNamedItem(attribute1.getNodeName());
            if (attribute2 == null) {
                differences.addElement(new NdPromDiffQueryElementDeleted(attribute1, attribute1.getNodeName(), NdPromDiffQueryConstants.NODE_ATTR));
            } else if (!NdBaseObject.areEqual(attribute1.getNodeValue(), attribute2.getNodeValue())) {
                differences.addElement(new NdPromDiffQueryXmlNodeValueChanged(attribute1, attribute2, attribute1.getNodeName(), NdPromDiffQueryConstants.NODE_ATTR));
            }
        }
        // A second pass reports attributes present only on the second element.
        for (int i = 0; i < attributes2.getLength(); i++) {
            Node attribute2 = attributes2.item(i);
            if (attributes1.getNamedItem(attribute2.getNodeName()) == null) {
                differences.addElement(new NdPromDiffQueryElementAdded(attribute2, attribute2.getNodeName(), NdPromDiffQueryConstants.NODE_ATTR));
            }
        }
    }

    private static Node[] significantChildren(Node node) {
        Vector children = new Vector();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only text nodes that trim to nothing are dropped; comments, processing instructions
            // and CDATA sections always count as children, even when blank.
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
                continue;
            }
            children.addElement(child);
        }
        Node[] result = new Node[children.size()];
        children.copyInto(result);
        return result;
    }

    private static int nodeType(Node node) {
        switch (node.getNodeType()) {
            case Node.ATTRIBUTE_NODE: return NdPromDiffQueryConstants.NODE_ATTR;
            case Node.COMMENT_NODE: return NdPromDiffQueryConstants.NODE_COMMENT;
            case Node.ELEMENT_NODE: return NdPromDiffQueryConstants.NODE_ELEMENT;
            case Node.ENTITY_NODE: return NdPromDiffQueryConstants.NODE_ENTITY;
            case Node.ENTITY_REFERENCE_NODE: return NdPromDiffQueryConstants.NODE_ENTITY_REFERENCE;
            case Node.NOTATION_NODE: return NdPromDiffQueryConstants.NODE_NOTATION;
            case Node.PROCESSING_INSTRUCTION_NODE: return NdPromDiffQueryConstants.NODE_PROCESSING_INSTRUCTION;
            // Text, CDATA sections and any other unlisted node type are classed as text.
            default: return NdPromDiffQueryConstants.NODE_TEXT;
        }
    }

    private static NdPromDiffQueryDifference[] toArray(Vector differences) {
        NdPromDiffQueryDifference[] result = new NdPromDiffQueryDifference[differences.size()];
        differences.copyInto(result);
        return result;
    }
}
