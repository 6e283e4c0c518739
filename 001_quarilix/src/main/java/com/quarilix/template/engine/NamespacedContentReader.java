/*
 * Parses section content whose elements carry XML namespaces into named content. Tags in the
 * template namespace are resolved to tag ids by the base parser, and any other element goes to
 * handleUnknown. That method builds named content from the element, attaches it to the parent and
 * parses its children. Both constructors pick the generator from the section name, and it decides
 * whether an element's content is mixed.
 */
package com.quarilix.template.engine;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This NdParser is used to parse section content whose elements are
 * XML elements with corresponding namespaces - like <def:container>.
 */
class NamespacedContentReader
  extends TagParser {

    private NdContentGenerator generator;

    // Package-protected constructors ----------------------------------------
    NamespacedContentReader(NdParser reader, Object owner, String sectionName)
      throws NdTemplateException {
       
        super(reader, owner);
        setSuppressed(true);
        generator = getContentGenerator(sectionName);
    }

    NamespacedContentReader(NdTemplateManager owner, NdContentSection section)
      throws NdTemplateException {
       
        super(owner, section);
        setSuppressed(true);
        generator = getContentGenerator(section.getSectionName());
    }

    // Package ---------------------------------------------------------------
    void handleUnknown(Object parent) throws XMLStreamException {

        XMLStreamReader stream = getReader();
        String ns = stream.getNamespaceURI();
        boolean isKnownNs = NdContentSection.isKnownNamespaceUri(ns);
        String local = stream.getLocalName();
        // A namespace the section knows gives NdNamedContent with only the local name; any other
        // namespace gives an NdXmlElement that keeps the URI as well.
        NdNamedContent content = isKnownNs ?
            new NdNamedContent(internString(local)) :
            new NdXmlElement(internString(ns), internString(local));

        int count = stream.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            content.addAttributeSilently(
              internString(stream.getAttributeLocalName(i)),
              internString(stream.getAttributeValue(i)), true);
        }

        ((NamedContentSink)parent).addNamedContent(content);

        // Mixed content is looked up by local name alone, whatever the element's namespace.
        parseContent(content, generator.isElementMixed(local), false);
    }

    // Only tags in the template namespace are looked up; others give -1.
    int getTagId() throws XMLStreamException {
        XMLStreamReader stream = getReader();
        // Calling equals on the literal means a null namespace URI returns -1 instead of throwing.
        if (!"http://templates.example/template".equals(stream.getNamespaceURI()))
            return -1;

        int id = super.getTagId();
        // Inside the template namespace an unrecognized name is an error rather than being passed
        // on to handleUnknown.
        if (id == -1)
            throw new XMLStreamException(NdStrings.format1(
              "UnknownTemplateTag", stream.getLocalName()));
        else
            return id;
    }
}
