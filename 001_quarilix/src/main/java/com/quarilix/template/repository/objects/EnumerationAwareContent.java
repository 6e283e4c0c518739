/*
 * Parses this text content into a content container, with a name filter seeded with the
 * enumeration names of every BOM in the owning rules project. buildEnumerationContainer goes from
 * findItem to the project, collects the names, wraps them in a ResourceNameFilter over a default
 * project resource, and has a RuleXmlWriter parse generate() using the subclass's content type.
 * The result is cached in a private field. Parse and repository failures surface as
 * NdPromInvalidContentRuntimeException.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.ResourceNameFilter;
import com.quarilix.template.engine.RuleXmlWriter;
import com.quarilix.template.engine.ContentParseException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;

import java.util.Vector;

/**
 * Common implementation of text content that is parsed with a filter knowing
 * the enumeration names of the project's BOMs.
 */
public abstract class EnumerationAwareContent extends PromTextContent
    implements NdPromTextContent, NdRomSchemaConstants {

    /**
     * Holds the cached parse result. It stays null until a parse succeeds, so a failed parse is
     * attempted again on the next call.
     */
    private NdContentContainer container;

    protected EnumerationAwareContent(
        NdContentContainer contentContainer,
        NdPromEntityNode parentNode) {
        super(contentContainer, parentNode);
    }

    protected NdContentContainer buildEnumerationContainer() {
        if (container == null) {
            try {
                Vector names = new Vector();

                // If there is no item, or the project is not a rules project, the name list stays
                // empty and the fragment is still parsed.
                NdPromItem item = findItem();

                if (item != null) {
                    NdPromProject project = item.getProject();
                    if (project instanceof NdPromRulesProject) {
                        NdPromBom[] boms = ((NdPromRulesProject)project).getBoms();
                        // A null BOM or enumeration array counts as length zero. For example, two
                        // BOMs with 2 and 1 enumerations yield three names in BOM order, with
                        // duplicates kept.
                        for (int i = 0, l = (boms == null) ? 0 : boms.length; i < l; i++) {
                            NdPromEnumeration[]
                            enums = boms[i].getEnumerations();
                            for (int j = 0, k = (enums == null) ? 0 : enums.length; j < k; j++) {
                                names.addElement(enums[j].getName());
                            }
                        }
                    }
                }

                String[] realNames = new String[names.size()];
                names.copyInto(realNames);

                ResourceNameFilter filter =
                    new ResourceNameFilter(new NdDefProjectResource(), realNames);

                RuleXmlWriter theWriter = new RuleXmlWriter(filter);

                // The field is assigned only after parseFragment returns, so an exception leaves
                // the cache empty.
                container = theWriter.parseFragment(generate(), getContentType(), null);
            } catch (ContentParseException e) {
                throw new NdPromInvalidContentRuntimeException(this, e);
            } catch (NdRomException e) {
                throw new NdPromInvalidContentRuntimeException(this, e);
            }
        }
        return container;
    }

    /**
     * Supplies the content type code that is passed to the parser.
     */
    protected abstract int getContentType();
}
