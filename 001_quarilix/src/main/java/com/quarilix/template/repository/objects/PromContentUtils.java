/*
 * Static helpers for the repository object layer that edit, query and render the engine's content
 * trees. Several editing methods share a nesting order: an array of slots, each slot listing
 * alternative child names, which fixes where a named child belongs among its siblings;
 * findInsertIndex turns a slot number into a position, and updateNamedContent, insertContent and
 * replaceNamedContents depend on it. Lookup methods climb from any element to its enclosing
 * content section and from there reach the template, the associated instantiation element or the
 * repository item. Further helpers compare arrays and objects with null handling, wrap and rename
 * text content, run text generation, and resolve the dynamic instantiation element behind an
 * entity.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.AnnotatedContentSection;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.NdAbstractContentElement;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.NdXmlElement;
import com.quarilix.template.engine.TextContentGenerator;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.group.NdPromGroupContentFactory;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.util.StringTokenizer;
import java.util.Vector;

public class PromContentUtils implements NdInnovatorConstants, NdRomSchemaConstants {
    /**
     * Read once when the class loads; only the exact text "true" enables debugDump, and later
     * changes to the property are not seen.
     */
    private static boolean debugSections = Boolean.TRUE.toString().equals(NdSystemProperties.getSystemProperty(
        "com.quarilix.template.repository.objects.dumpGeneratedSections"));

    //-----------------------------------------------------------------------------------------
    // updateNamedContent
    //-----------------------------------------------------------------------------------------
    public static void updateNamedContent(NdContentContainer container, Object contentWrapper, String [][] nestingOrder, int index) {
        // Takes the first child matching a name from slot index, trying the names in their listed
        // order.
        NdNamedContent contentToReplace = null;
        for (int i=0; i < nestingOrder[index].length; i++) {
            String name = nestingOrder[index][i];
            contentToReplace = container.getChildByName(name);
            if (contentToReplace != null) {
                break;
            }
        }

        // A non-null wrapper replaces the matched child in place, or is inserted at the slot's
        // start when there is none; a null wrapper removes the matched child. Example: order
        // {{"a"},{"b","c"},{"d"}}, index 1, children [a, d]: no b or c exists, slot 0's last match
        // "a" is at 0, so the new content goes in at position 1, between a and d.
        if (contentWrapper != null) {
            NdNamedContent content = (NdNamedContent)((AbstractPromEntity)contentWrapper).getContentContainer();
            NdBaseObject.advAssert(content != null);
            if (contentToReplace != null) {
                container.replaceChild(contentToReplace, content);
            }
            else {
                int insertIndex = findInsertIndex(container, nestingOrder, index);
                container.insertElementAt(content, insertIndex);
            }
        }
        else if (contentToReplace != null) {
            container.removeChild(contentToReplace);
        }
    }

    //-----------------------------------------------------------------------------------------
    // removeContent
    //-----------------------------------------------------------------------------------------
    public static void removeContent(NdContentContainer container, Object contentWrapper) {
        // The wrapper must be an AbstractPromEntity or a NdPromAbstractContentPlaceholder, since
        // anything else fails the cast.
        NdAbstractContentElement contentToRemove;
        if (contentWrapper instanceof AbstractPromEntity) {
            contentToRemove = ((AbstractPromEntity)contentWrapper).getContentContainer();
        }
        else { // PLACEHOLDER
            contentToRemove = ((NdPromAbstractContentPlaceholder)contentWrapper).getPlaceholder();
        }

        // Removes only the first element equal to the content and returns; if none is equal the
        // container is left unchanged.
        for (int i=0; i < container.getElementCount(); i++) {
            if (container.getElementAt(i).equals(contentToRemove)) {
                container.removeElementAt(i);
                return;
            }
        }
    }

    //-----------------------------------------------------------------------------------------
    // insertContent
    //-----------------------------------------------------------------------------------------
    public static void insertContent(NdContentContainer container, Object contentWrapper, String [][] nestingOrder, int index, int offset) {
        // Same wrapper rule as removeContent: entities contribute their container and anything
        // else is cast to a placeholder.
        NdAbstractContentElement contentToInsert;
        if (contentWrapper instanceof AbstractPromEntity) {
            contentToInsert = ((AbstractPromEntity)contentWrapper).getContentContainer();
        }
        else { // PLACEHOLDER
            contentToInsert = ((NdPromAbstractContentPlaceholder)contentWrapper).getPlaceholder();
        }

        // offset counts from the start of the slot, so 0 puts the content before existing children
        // of that slot. Example: order {{"a"},{"b"},{"d"}}, children [a, b, b, d], index 1, offset
        // 1: the slot starts at 1, so the content lands at 2, between the two b's.
        int insertIndex = findInsertIndex(container, nestingOrder, index);
        container.insertElementAt(contentToInsert, insertIndex + offset);
    }

    //-----------------------------------------------------------------------------------------
    // findInsertIndex
    //-----------------------------------------------------------------------------------------
    public static int findInsertIndex(NdContentContainer container, String [][] nestingOrder, int index) {
        // Scans only earlier slots, nearest first, and returns the position just after the last
        // child of the first slot that has any match; with no match in any earlier slot, or index
        // 0, the slot starts at 0.
        for (int i=index-1; i >= 0; i--) {
            int lastIndex = findLastMatchingIndex(container, nestingOrder[i]);
            if (lastIndex != -1) {
                return lastIndex + 1;
            }
        }
        return 0;
    }

    /**
     * Walks children from the end so the highest position of any name in the slot wins; unnamed
     * elements are skipped, and -1 means no match.
     */
    private static int findLastMatchingIndex(NdContentContainer container, String [] nestingOrder) {
        NdContentElement [] elements = container.getElements();
        for (int i=elements.length-1; i >= 0; i--) {
            if (elements[i] instanceof NdNamedContent) {
                String name = ((NdNamedContent)elements[i]).getName();
                for (int j=0; j < nestingOrder.length; j++) {
                    if (name.equals(nestingOrder[j])) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    //-----------------------------------------------------------------------------------------
    // replaceNamedContents
    //-----------------------------------------------------------------------------------------
    public static void replaceNamedContents(NdContentContainer container, NdNamedContent [] newContents, String name,
                                            String [][] nestingOrder, int index) {
        int contentToRemoveIndex;
        // locateChild is called again after each removal, so every child with this name goes,
        // including non-adjacent ones whose positions shift as earlier ones are removed.
        while ((contentToRemoveIndex = container.locateChild(name)) != -1) {
            container.removeElementAt(contentToRemoveIndex);
        }

        // The slot start is computed after the removals, so it refers to the trimmed container.
        int insertIndex = findInsertIndex(container, nestingOrder, index);
        for (int i=0; i < newContents.length; i++) {
            NdNamedContent newContent = newContents[i];
            // Contents without a name take the slot name, which keeps a later replaceNamedContents
            // call able to find and remove them.
            if (newContent.getName() == null) {
                newContent.setName(name);
            }
            // The slot start is found once, and each content goes after the previous one, so the
            // new contents keep their given order, e.g. [x, y] stays x, y.
            container.insertElementAt(newContent, insertIndex + i);
        }
    }

    /**
     * Returns matches in document order, and an empty array when none exist.
     */
    public static NdNamedContent [] getChildrenByName(NdContentContainer container, String name) {
        Vector tmp = new Vector();
        NdContentElement [] elements = container.getElements();
        for (int i=0; i < elements.length; i++) {
            NdContentElement element = elements[i];
            if (element instanceof NdNamedContent && ((NdNamedContent)element).getName().equals(name)) {
                tmp.addElement(element);
            }
        }
        NdNamedContent [] result = new NdNamedContent[tmp.size()];
        tmp.copyInto(result);
        return result;
    }

    /**
     * Flattens one level: entity nodes listed directly, and those inside directly nested arrays,
     * are kept in order, and everything else is dropped. Example: [nodeA, [nodeB, "x"], 5] gives
     * [nodeA, nodeB]; an array nested two levels deep is not searched.
     */
    public static NdPromEntityNode [] collectEntityNodes(Object [] values) {
        Vector tmp = new Vector();
        for (int i=0; i < values.length; i++) {
            if (values[i] instanceof Object[]) {
                Object [] value = (Object[])values[i];
                for (int j=0; j < value.length; j++) {
                    if (value[j] instanceof NdPromEntityNode) {
                        tmp.addElement(value[j]);
                    }
                }
            }
            if (values[i] instanceof NdPromEntityNode) {
                tmp.addElement(values[i]);
            }
        }
        NdPromEntityNode [] result = new NdPromEntityNode[tmp.size()];
        tmp.copyInto(result);
        return result;
    }

    /**
     * Keeps the non-null entries in their original order, so the result may be shorter than the
     * input.
     */
    public static NdPromEntityNode [] removeNullNodes(NdPromEntityNode [] nodes) {
        Vector tmp = new Vector();
        for (int i=0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                tmp.addElement(nodes[i]);
            }
        }
        NdPromEntityNode [] result = new NdPromEntityNode[tmp.size()];
        tmp.copyInto(result);
        return result;
    }

    static NdPromEntityContent resolveEntityContent(NdContentSection parentContent, NdPromEntityConfig config) {
        NdPromEntityContent entityContent;
        NdPromEntityContentFactory contentFactory = config.getPromEntityContentFactory();
        String element = config.getElement();
        // The "*" selector passes every named child of the section to the factory at once,
        // skipping unnamed elements.
        if ("*".equals(element)) {
            NdContentElement [] contentElements = parentContent.getElements();
            Vector tmp = new Vector();
            for (int i=0; i < contentElements.length; i++) {
                if (contentElements[i] instanceof NdNamedContent) {
                    tmp.addElement(contentElements[i]);
                }
            }
            NdContentContainer [] containers = new NdContentContainer[tmp.size()];
            tmp.copyInto(containers);
            entityContent = contentFactory.createEntityContent(containers);
        }
        else {
            NdContentContainer container = parentContent;
            // An empty selector leaves the section itself as the container.
            if (element.length() > 0) {
                // For an annotated section the walk starts at its first element instead of the
                // section.
                if (parentContent instanceof AnnotatedContentSection) {
                    container = (NdContentContainer)parentContent.getElementAt(0);
                }

                /*
                    Path segments are separated by '/', alternative child names within a segment by '|'
                */
                StringTokenizer st = new StringTokenizer(element, "/");
                // A missing name leaves the current container unchanged, so the result is the
                // deepest match found. Alternatives are tried in turn and the walk descends on
                // each hit, so for "a/b|c", when b is found under a, c is then looked up under b.
                while (st.hasMoreTokens()) {
                    String tmp = st.nextToken();
                    StringTokenizer st2 = new StringTokenizer(tmp, "|");
                    while (st2.hasMoreTokens()) {
                        NdContentContainer child = container.getChildByName(st2.nextToken());
                        if (child != null) {
                            container = child;
                        }
                    }
                }
            }
            entityContent = contentFactory.createEntityContent(container);
        }
        return entityContent;
    }

    static NdPromEntityContent createGroupContent(NdContentSection [] contentSections, NdPromProject project) {
        return NdPromGroupContentFactory.newGroupContent(contentSections, project);
    }

    /**
     * Return true if supplied arrays are semantically equal.<br />
     * They are semantically equal if both are the same reference, or both are present, have the same length
     * and the corresponding indexes are semantically equal.<br />
     */
    public static boolean arraysEqual(Object [] a1, Object [] a2) {
        // Covers both null and the same array passed twice.
        if (a1 == a2) {
            return true;
        }
        if (a1 == null || a2 == null) {
            return false;
        }
        int length = a1.length;
        if (a2.length != length) {
            return false;
        }
        for (int i=0; i < length; i++) {
            Object o1 = a1[i], o2 = a2[i];
            // Elements are compared null-safely: two nulls match, and a null never matches a
            // non-null.
            if (o1 == null ? o2 != null : !o1.equals(o2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null-safe equality: two nulls are equal, one null is not, and otherwise equals on o1
     * decides.
     */
    public static boolean objectsEqual(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }

    //-----------------------------------------------------------------
    //
    //                             ROM content API
    //
    //-----------------------------------------------------------------

    public static NdPromTextContent toTextContent(NdNamedContent namedContent) {
        // Null in gives null out; the wrapper is created with no parent.
        return namedContent != null ? new PromTextContent(namedContent, null) : null;
    }

    /**
     * Uses the EXCEPTION handler and rethrows template errors unchecked, unlike generateContent,
     * which throws the checked NdRomException.
     */
    public static String generateText(NdNamedContent element) {
        try {
            return new TextContentGenerator().generate(element, NdUnresolvedContentHandler.EXCEPTION);
        } catch (NdTemplateException e) {
            throw new NdRomRuntimeException(e);
        }
    }

    /**
     * Builds a new container named newName and fills it with clones of the source elements rather
     * than the elements themselves; the wrapper has no parent.
     */
    public static NdPromTextContent renameTextContent(String newName, NdPromTextContent textContent) {
        NdNamedContent namedContent = new NdNamedContent(newName);
        NdContentElement [] elements = textContent.getContentContainer().getElements();
        for (int i=0; i < elements.length; i++) {
            namedContent.addElement((NdContentElement)elements[i].clone());
        }
        return new PromTextContent(namedContent, null);
    }

    /**
     * Same as renameTextContent, except the new container is an XML element with the given tag
     * name.
     */
    public static NdPromTextContent renameAsXmlElement(String tagName, String newName, NdPromTextContent textContent) {
        NdNamedContent namedContent = new NdXmlElement(tagName, newName);
        NdContentElement [] elements = textContent.getContentContainer().getElements();
        for (int i=0; i < elements.length; i++) {
            namedContent.addElement((NdContentElement)elements[i].clone());
        }
        return new PromTextContent(namedContent, null);
    }

    //---------------------------- content generation ----------------------------

    public static String generateContent(NdContentContainer container, NdUnresolvedContentHandler uch) throws NdRomException {
        // Always uses a new TextContentGenerator, whatever generator the enclosing section
        // defines.
        try {
            return new TextContentGenerator().generate(container, uch);
        } catch (NdTemplateException e) {
            throw new NdRomException(e);
        }
    }

    public static String generateWithGenerator(NdContentContainer container, NdUnresolvedContentHandler uch) throws NdRomException {
        // The container must lie under a content section, because that section's own generator
        // does the rendering.
        try {
            NdContentSection contentSection = findContentSection(container);
            return contentSection.getGenerator().generate(container, uch);
        } catch (NdTemplateException e) {
            throw new NdRomException(e);
        }
    }

    public static String generateContentDefault(NdContentContainer container) throws NdRomException {
        // Passes a null unresolved-content handler, so unresolved content is left to whatever the
        // section's generator does with null.
        return generateWithGenerator(container, (NdUnresolvedContentHandler)null);
    }

    //-----------------------------------------------------------------
    //
    //                             Internal API
    //
    //-----------------------------------------------------------------

    public static NdContentSection findContentSection(NdContentElement contentElement) {
        // Checks the element itself first, then its ancestors; returns null if no content section
        // is found or the input is null.
        NdContentElement tmp = contentElement;
        while (tmp != null && !tmp.isContentSection()) {
            tmp = tmp.getParent();
        }
        return (NdContentSection)tmp;
    }

    public static NdStructuredTemplate findTemplate(NdContentElement contentElement) {
        NdContentSection section = findContentSection(contentElement);
        // A section that is not attached to a template gives null even if getTemplate would return
        // one.
        if (section != null && section.isAttachedToTemplate()) {
            return section.getTemplate();
        }
        return null;
    }

    public static NdInstantiationElement findAssociatedElement(NdContentElement contentElement) {
        NdContentSection section = findContentSection(contentElement);
        return section != null ? section.getAssociatedElement() : null;
    }

    public static NdPromItem findItem(NdContentElement contentElement) {
        NdContentSection section = findContentSection(contentElement);
        if (section == null) {
            return null;
        }

        // An associated instance takes precedence; only without one is the item taken from the
        // root of the section's template, so a nested template reports its root's item.
        NdInstantiationElement instElement = section.getAssociatedElement();
        if (instElement != null) {
            NdInstantiation inst = instElement.getInstantiation();
            return ((NdPromInstance)inst).getItem();
        }

        NdTemplate template = section.getTemplate();
        if (template == null) {
            return null;
        }
        return ((NdPromTemplate)template.getRootTemplate()).getItem();
    }

    public static void debugDump(String name, String data) {
        if (!debugSections) {
            return;
        }
        // Writes to standard error, and only when the startup property enabled it.
        System.err.println("------------------------------------------------------------------------------------");
        System.err.println("\t\tsection: " + name);
        System.err.println("------------------------------------------------------------------------------------");
        System.err.println(data);
    }

    protected static NdPlaceholder replaceForeachWithPlaceholder(NdForeach foreach) {
        // The placeholder keeps the foreach's reference and relative flag and takes its place in
        // the parent, so the foreach must already have a parent.
        NdPlaceholder ph = new NdPlaceholder(foreach.getReference(), foreach.isRelative());
        foreach.getParent().replaceChild(foreach, ph);
        return ph;
    }

    protected static void throwUnexpectedContent(String sectionName, NdContentElement element) {
        // Always throws, so callers never continue past this call.
        throw new NdPromUnexpectedContentRuntimeException(sectionName, element);
    }

    public static void applyManagementProperties(NdPromEntityContent entityContent, NdPromProject project) {
        try {
            // Builds management properties for the content's type and subtype and stores them on
            // it; the content must implement NdPromEntityManagementPropertiesHolder.
            NdInstantiation instantiation = project.getManagementPropertiesManager().createEntityContentManagementProperties(
                entityContent.getType(), entityContent.getSubType(), project);
            NdPromEntityManagementPropertiesHolder entityContentImpl = (NdPromEntityManagementPropertiesHolder)entityContent;
            entityContentImpl.setEntityManagementProperties(instantiation);
        } catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
    }

    public static boolean isDynamicallyAnnotated(NdPromEntity entity) {
        boolean result = false;
        // True only for an AbstractPromEntity whose container is annotated and sits directly under
        // an annotated dynamic node, the same test findInstantiationElementOf uses.
        if (entity instanceof AbstractPromEntity) {
            NdContentContainer container = ((AbstractPromEntity)entity).getContentContainer();
            if (container.isAnnotatedNode()) {
                NdContentElement parent = container.getParent();
                if (parent.isAnnotatedDynamicNode()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static NdInstantiationElement findInstantiationElement(NdPromEntity entity) {
        NdInstantiationElement result = null;
        // A filtered proxy is unwrapped first, so the lookup runs on its target.
        if (entity instanceof NdFilteredContentProxy) {
            entity = (NdPromEntity)((NdFilteredContentProxy)entity).getProxyTarget();
        }
        if (entity instanceof AbstractPromEntity) {
            result = findInstantiationElementOf((AbstractPromEntity)entity);
        }
        return result;
    }

    public static NdInstantiationElement findInstantiationElementOf(AbstractPromEntity entity) {
        NdInstantiationElement result = null;
        NdContentContainer container = entity.getContentContainer();
        // Only an annotated container directly under an annotated dynamic node yields an element;
        // in every other case the result is null.
        if (container.isAnnotatedNode()) {
            NdContentElement parent = container.getParent();
            if (parent.isAnnotatedDynamicNode()) {
                result = ((DynamicNode)parent).getInstantiationElement();
            }
        }
        return result;
    }
}
