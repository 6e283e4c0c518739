/*
 * Parses section content whose elements are named with the section prefix and a hyphen, turning
 * each into named content without the prefix. The generator for the prefix is looked up once in
 * the constructor, and the expected prefix follows from it: an advisor resource generator expects
 * "resource-", any other expects the given prefix plus '-'. handleUnknown rejects names without
 * the prefix, strips it, copies the attributes, attaches the result to the parent and parses the
 * children. When a tag names a structured section, the prefix and generator switch to that section
 * while its children are parsed and are restored afterwards.
 */
package com.quarilix.template.engine;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This NdParser is used to parse section content whose elements are named
 * with the section's prefix - like <my-container>.
 */
class PrefixedContentReader
  extends TagParser {

    private NdContentGenerator generator;
    private String namedPrefix;

    // Constructors --------------------------------------------------------
    PrefixedContentReader(NdParser reader, Object owner, String prefix)
      throws NdTemplateException {
       
        super(reader, owner);
        setSuppressed(false);
        generator = getContentGenerator(prefix);
        // For example prefix "my" expects tags like "my-container".
        namedPrefix = generator instanceof NdAdvisorResourceGenerator ?
            "resource-" : prefix + '-';
    }

    // Package -------------------------------------------------------------
    
    void handleUnknown(Object parent) throws XMLStreamException {
        if (namedPrefix == null) return;

        XMLStreamReader stream = getReader();
        String local = stream.getLocalName();
        if (!local.startsWith(namedPrefix)) {
            // A parent that is not a content element gives the missing-prefix error straight away.
            if (!(parent instanceof NdContentElement))
                throw new XMLStreamException(
                  NdStrings.format2("NamedContentMissingPrefix", local, 
                  namedPrefix));

            NdContentElement elem = (NdContentElement)parent;
            // Climbs to the root of the parent chain to choose the error message.
            for (NdContentElement ancestor = elem.getParent(); ancestor != 
              null; ancestor = ancestor.getParent()) {
              
                elem = ancestor;
            }

            // Under a content section the tag simply lacks the prefix; without a section at the
            // root, the section itself is reported missing.
            if (elem instanceof NdContentSection)
                throw new XMLStreamException(
                  NdStrings.format2("NamedContentMissingPrefix", local, 
                  namedPrefix));
            else
                throw new XMLStreamException(
                  NdStrings.getString("MissingContentSection"));
        }
        
        // For example "my-container" with prefix "my-" gives "container".
        String name = local.substring(namedPrefix.length());
        NdNamedContent content = new NdNamedContent(internString(name));
        int count = stream.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            content.addAttributeSilently(
              internString(stream.getAttributeLocalName(i)),
              internString(stream.getAttributeValue(i)), true);
        }
        
        ((NamedContentSink)parent).addNamedContent(content);

        // If the tag names a structured section, its child elements are
        // parsed with that section's prefix and generator.
        String memberPrefix = NdContentSection.flowStructuredSectionName(local);

        // The fields are saved because parsing the children reads them; restoring them afterwards
        // lets later siblings use the outer prefix again.
        String oldPrefix = namedPrefix;
        NdContentGenerator oldGenerator = generator;
        if (memberPrefix != null) {
            namedPrefix = memberPrefix + '-';
            try {
                generator = getContentGenerator(memberPrefix);
            } catch(NdTemplateException e) {
                // Wrapped because this method may only throw XMLStreamException.
                throw new XMLStreamException(e);
            }
        }

        // The generator used here is already the member section's generator when a structured
        // section was named, and it is given the unprefixed name.
        parseContent(content, generator.isElementMixed(name), false);
        
        if (memberPrefix != null) {
            namedPrefix = oldPrefix;
            generator = oldGenerator;
        }
    }
}
