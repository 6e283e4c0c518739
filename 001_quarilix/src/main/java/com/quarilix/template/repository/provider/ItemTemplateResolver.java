/*
 * Produces entity information strings for the definitions in one named content section of a
 * project item, and picks a path by the item's content type. For instantiated items it first
 * streams the instantiation XML. It matches nested instance elements against placeholder key paths
 * taken from the template's pre-expanded section and collects one row of values per loop item. If
 * that path throws NdCannotProcessEntityContentException or a runtime exception, it resolves the
 * section fully through the item's instance instead. Expanded template sections and placeholder
 * collectors are shared through the manager's non-instantiated content cache, while fully resolved
 * sections are kept per item location and resolver in the instantiated content cache. Every path
 * ends in addEntries, which asks the EntityInfoProvider for each definition's string.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdStaticPlaceholder;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ContentResolver;
import com.quarilix.template.engine.PlaceholderExpander;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdSrlEntityDefinitionsContentFilter;
import com.quarilix.template.engine.provider.NdTemplateListProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Extracts entity information from the definitions found in a content section
 * of a project item.  For instantiated items the instantiation text is read
 * directly where possible; if that cannot be done the content section is
 * fully resolved instead.  Resolved sections and placeholder information are
 * kept in the template manager's caches.
 */
class ItemTemplateResolver
{
    /**
     * Supplies everything outside the item this class needs: both content caches, the properties
     * that track resolve invocations, the error-log limit, the reference factory, the workspace
     * and the instantiation writer.
     */
    private NdTemplateManager manager;
    /**
     * Element names with this prefix are loop blocks. Only they record openedDepth and push onto
     * matchedStack, so closing one can end the keys opened inside it; other names starting with
     * "instance" only narrow the flags.
     */
    private static final String INSTANCE_BLOCK_PREFIX = "instance-";

    /**
     * Constructs an <code>ItemTemplateResolver</code> that works with the
     * given template manager.
     *
     * @param manager a template manager
     */
    ItemTemplateResolver(NdTemplateManager manager)
    {
        this.manager = manager;
    }

    /**
     * Resolves the definitions of an item's content section and renders them
     * into entity information strings.  This method is equivalent to calling
     * <code>resolveItemsInScope</code> with a fresh <code>ContentResolver</code>
     * as the last argument.
     *
     * @param item a project item
     * @param support an object supporting the given item
     * @param source a source of definitions under a certain section
     * @param infoProvider a source of entity information for detected definitions
     * @return an array of strings for the definitions that are discovered
     */
    String[] resolveItems(NdPromItem item, NdRomSchemaSupport support,
                          DefinitionSource source, EntityInfoProvider infoProvider)
        throws XMLStreamException, NdInvalidTemplateException,
               NdTemplateException, NdRomException
    {
        return resolveItemsInScope(item, support, source, infoProvider, new ContentResolver());
    }

    /**
     * Resolves the definitions of an item's content section and renders them
     * into entity information strings.
     *
     * @param item a project item
     * @param support an object supporting the given item
     * @param source a source of definitions under a certain section
     * @param infoProvider a source of entity information for detected definitions
     * @param scope the content resolver used when the section has to be
     * fully resolved; cached sections are only reused for an equal resolver
     * @return an array of strings for the definitions that are discovered
     */
    String[] resolveItemsInScope(NdPromItem item, NdRomSchemaSupport support,
                                 DefinitionSource source, EntityInfoProvider infoProvider,
                                 ContentResolver scope)
        throws XMLStreamException, NdInvalidTemplateException,
               NdTemplateException, NdRomException
    {
        // Type 3 takes the text path with fallback, type 1 expands stored template content, and
        // any other value yields an empty array without touching the caches.
        int contentType = support.getContentType(item);
        if(contentType == 3)
        {
            try
            {
                // XMLStreamException and the template lookup exceptions still reach the caller.
                // Only NdCannotProcessEntityContentException (thrown by buildVisitor, by
                // walkInstantiation and by its value trackers) and runtime exceptions lead to full
                // resolution.
                return resolveFromText(item, source, infoProvider);
            }
            catch(NdCannotProcessEntityContentException e)
            {
                // the text cannot be processed directly, fall back to full resolution
                return resolveDynamicItems(item, source, infoProvider, scope);
            }
            catch(RuntimeException e)
            {
                // The runtime failure is reported to the project's listeners as error event kind
                // 7, carrying the exception message, before the fallback runs, so the caller still
                // gets a result.
                NdPromProject project = item.getProject();
                project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project,
                    7,
                    new NdRomException(NdStrings.formatWithOne("FastExtractionError",e.getMessage()))));

                // report the failure, then try full resolution instead
                return resolveDynamicItems(item, source, infoProvider,scope);
            }
        }
        else if(contentType == 1)
        {
            // Stored content has no instance text to read, so its definitions come straight from
            // the template section, with placeholders left unfilled.
            return resolveStorageItems(item, source, infoProvider);
        }
        else
        {
            return new String[0];
        }
    }

    private String[] resolveStorageItems(NdPromItem item, DefinitionSource source,
                                         EntityInfoProvider infoProvider)
        throws NdRomException, NdTemplateException
    {
        // The stored content is cast to NdTemplate and shares the non-instantiated cache with the
        // text path. A null result means the template has no section of that name.
        ResolvedSection resolved = loadCachedContent((NdTemplate)item.getItemStorageContent(), source.getSectionName());
        if(resolved == null)
        {
            return new String[0];
        }
        else
        {
            // Unlike resolveDynamicItems, this loop does not catch NdTemplateException, so one
            // failing definition aborts the whole call.
            ResolvedDefinition[] definitions = source.findDefinitions(resolved.getSection());
            // One resolver is reused, rebound to each definition before its entries are added.
            PlaceholderResolver resolver = new PlaceholderResolver();
            Vector items = new Vector(definitions.length);
            for(int i = 0; i < definitions.length; i++)
            {
                resolver.setDefinition(definitions[i]);
                addEntries(definitions[i], infoProvider, items, resolver);
            }
            String[] array = new String[items.size()];
            items.copyInto(array);
            return array;
        }
    }

    private String[] resolveDynamicItems(NdPromItem item, DefinitionSource source,
                                         EntityInfoProvider infoProvider, ContentResolver scope)
        throws NdTemplateException, NdRomException
    {
        // Fully resolved sections are cached per item location, and within that per section name,
        // but only for the scope they were resolved under.
        NdLocation location = item.getLocation();
        NdProviderValuesCache instantiatedContentCache = manager.getInstantiatedContentCache();
        CachedSectionEntry entry = (CachedSectionEntry)instantiatedContentCache.get(location);
        NdHashMap sections = (entry != null) ? entry.getMapFor(scope) : null;
        String sectionName = source.getSectionName();
        NdContentSection section = (sections != null) ? (NdContentSection)sections.get(sectionName) : null;
        if(section == null)
        {
            // Only the outermost resolution sees no SavedResolveInvocations property. It parks the
            // current ResolveInvocations map, installs an empty one and sets the error-log limit
            // to -1. Nested calls find the property already set and leave that state alone, so
            // only the outer call restores it.
            int maximumErrorsToLog = manager.getMaximumErrorsToLog();
            NdHashMap property = (NdHashMap)manager.getProperty("SavedResolveInvocations");
            if(property == null)
            {
                manager.setProperty("SavedResolveInvocations", manager.getProperty("ResolveInvocations"));
                manager.setProperty("ResolveInvocations", new NdHashMap());
                manager.setMaximumErrorsToLog(-1);
            }
            NdPromInstance itemContent = (NdPromInstance)item.getItemContent();
            try
            {
                // The entity definitions filter is passed to the item's own resolution, and the
                // caller's scope decides which resolver is used.
                section = itemContent.resolveContentSection(sectionName, false, true, new NdSrlEntityDefinitionsContentFilter(), false, scope);
            }
            catch(NdTemplateResolveException e)
            {
                // A failed resolution still carries the section it built so far; that partial
                // section is used and cached like a complete one.
                section = e.getContentSection();
            }
            finally
            {
                // Runs whether resolution succeeded or threw, so the invocation map and error-log
                // limit are always put back by the call that changed them.
                if(property == null)
                {
                    manager.setMaximumErrorsToLog(maximumErrorsToLog);
                    manager.setProperty("ResolveInvocations", manager.getProperty("SavedResolveInvocations"));
                    manager.removeProperty("SavedResolveInvocations");
                }
            }
            // An entry resolved under a different scope gives a null map here. It is then replaced
            // by a new map for this scope, which drops the sections cached for the other scope at
            // this location.
            if(entry != null && sections != null)
            {
                sections.put(sectionName, section);
            }
            else
            {
                sections = new NdHashMap(5);
                sections.put(sectionName, section);
                instantiatedContentCache.put(location, new CachedSectionEntry(sections, scope));
            }
        }

        // From here the section, cached or fresh, is treated the same way.
        ResolvedDefinition[] definitions = source.findDefinitions(section);
        Vector items = new Vector(definitions.length);
        PlaceholderResolver resolver = new PlaceholderResolver();
        for(int i = 0; i < definitions.length; i++)
        {
            try
            {
                // this method may throw an exception, but if so we completely recover and ignore
                resolver.setDefinition(definitions[i]);
                addEntries(definitions[i], infoProvider, items, resolver);
            }
            catch(NdTemplateException e)
            {
                // skip definitions that cannot be processed
            }
        }

        String[] array = new String[items.size()];
        items.copyInto(array);
        return array;
    }

    /**
     * Binds the per-section map of one location to the ContentResolver it was built with, so a
     * lookup under any other resolver is a miss.
     */
    private static class CachedSectionEntry
    {
        private NdHashMap map;
        private ContentResolver scope;

        CachedSectionEntry(NdHashMap map, ContentResolver scope)
        {
            this.map = map;
            this.scope = scope;
        }

        NdHashMap getMapFor(ContentResolver scope)
        {
            // Equality, not identity, decides reuse, so two distinct resolvers that compare equal
            // share cached sections.
            return (scope.equals(this.scope)) ? map : null;
        }
    }

    private String[] resolveFromText(NdPromItem item, DefinitionSource source,
                                     EntityInfoProvider infoProvider)
        throws XMLStreamException, NdInvalidTemplateException,
               NdTemplateException, NdRomException
    {
        // When the storage content is already loaded, the instance is written back out to text
        // through the instantiation writer. Otherwise the item's stored content string is parsed
        // as is.
        String text = item.isItemStorageContentLoaded() ?
            manager.getInstantiationWriter().getText((NdPromInstance)item.getItemContent(), true):
            item.getContent();
        return resolveXmlText(text, source, infoProvider);
    }

    private String[] resolveXmlText(String xmlText, DefinitionSource source,
                                    EntityInfoProvider infoProvider)
        throws XMLStreamException, NdInvalidTemplateException,
               NdTemplateException, NdRomException
    {
        // Parsing needs actual text; this asserts the text is non-null before a reader is built
        // over it.
        NdBaseObject.advAssertNonNull(xmlText);

        XMLStreamReader reader = NdXMLParserFactory.newXMLStreamReader(
            new StringReader(xmlText), false);
        // Leaves the reader on the root element and returns null when the template has no such
        // section, giving an empty result.
        PlaceholderCollector collector = prepareReader(reader, source);
        if(collector == null) return new String[0];

        // trackers[i] holds the value rows for items[i] of the collector; the two arrays are
        // index-aligned.
        ValueTracker[] trackers = walkInstantiation(reader, collector);

        // create collection corresponding to keys
        PlaceholderKey[] keys = collector.getKeys();
        // Maps each key to its column. Tracker rows are laid out in getKeys order, and that order
        // never changes because the collector builds keyArray once and is itself cached.
        NdHashMap keyIndex = new NdHashMap();
        for(int i = 0; i < keys.length; i++)
            keyIndex.put(keys[i], new Integer(i));

        ResolvedDefinition[] items = collector.getItems();
        NdHashMap itemKeys = collector.getItemKeys();
        NdHashMap placeholdersByKey = collector.getPlaceholdersByKey();

        Vector resultSet = new Vector();
        // A single replacement map serves every definition and row. setReplacements points the
        // definition at it, so filling the map just before addEntryQuietly makes that call see the
        // current row's values.
        NdHashMap placeholderValues = new NdHashMap();
        PlaceholderResolver resolver = new PlaceholderResolver();
        for(int i = 0; i < items.length; i++)
        {
            PlaceholderKey[] itemKeyParts = (PlaceholderKey[])itemKeys.get(items[i]);
            // When there are no keys, walkInstantiation returns an empty tracker array; every item
            // then has no key parts and takes the else branch, so trackers is never indexed.
            if(itemKeyParts.length != 0)
            {
                // convert item key parts into positions relative to keys
                int[] positions = new int[itemKeyParts.length];
                for(int j = 0; j < itemKeyParts.length; j++)
                {
                    positions[j] = ((Integer)keyIndex.get(itemKeyParts[j])).intValue();
                }
                // iterate through arrays, honouring rows
                items[i].setReplacements(placeholderValues);
                // Each row is one iteration of the loops enclosing this item's placeholders, with
                // one column per key.
                String[][] rows = trackers[i].getValues();
                for(int j = 0; j < rows.length; j++)
                {
                    // A row produces an entry only if at least one of this item's keys has a
                    // value. For example, with keys at columns 0 and 2, a row {"a", null, null}
                    // adds an entry but {null, "b", null} does not, since column 1 is not this
                    // item's.
                    boolean hasValue = false;
                    String[] row = rows[j];
                    for(int k = 0; k < positions.length; k++)
                    {
                        String value = row[positions[k]];
                        NdPlaceholder[] placeholders =
                            (NdPlaceholder[])placeholdersByKey.get(itemKeyParts[k]);
                        for(int m = 0; m < placeholders.length; m++)
                        {
                            // Each placeholder sharing the key gets the value, including null,
                            // which clears whatever a previous row left for this key.
                            placeholderValues.put(placeholders[m], value);
                        }
                        if(value != null)
                        {
                            hasValue = true;
                        }
                    }
                    if(hasValue)
                    {
                        addEntryQuietly(items[i], infoProvider, resultSet, resolver);
                    }
                }
            }
            else
            {
                // no placeholders in item; treat as if not in a loop
                addEntryQuietly(items[i], infoProvider, resultSet, resolver);
            }
        }
        // Entries appear in definition order, with each item's rows in document order.
        String[] array = new String[resultSet.size()];
        resultSet.copyInto(array);
        return array;
    }

    /**
     * Used on the text path so that a definition failing with NdTemplateException is skipped and
     * the rest are still reported.
     */
    private static void addEntryQuietly(ResolvedDefinition item, EntityInfoProvider infoProvider,
                                        Vector items, PlaceholderResolver resolver)
    {
        try
        {
            resolver.setDefinition(item);
            addEntries(item, infoProvider, items, resolver);
        }
        catch(NdTemplateException e)
        {
            // skip definitions that cannot be processed
        }
    }

    /**
     * Appends the provider's string for the definition, if non-null, followed by any non-null
     * parameter types the provider exposes. For example, an info of "E" and types {"T1", null,
     * "T2"} add three elements: "E", "T1", "T2". The resolver must already be bound to this
     * definition.
     */
    private static void addEntries(ResolvedDefinition item, EntityInfoProvider infoProvider,
                                   Vector items, PlaceholderResolver resolver)
        throws NdTemplateException
    {
        String entityInfo = infoProvider.getEntityInfo(item, resolver);
        if(entityInfo != null)
        {
            items.addElement(entityInfo);
        }
        // Parameter types are read after getEntityInfo and take no definition argument, so they
        // are presumably the state left by that call; the provider keeps that state between the
        // two calls.
        if(infoProvider instanceof ParameterTypeProvider)
        {
            String[] types = ((ParameterTypeProvider)infoProvider).getParameterTypes();
            if(types != null)
            {
                for(int i = 0; i < types.length; i++)
                {
                    if(types[i] != null)
                    {
                        items.addElement(types[i]);
                    }
                }
            }
        }
    }

    /**
     * Walks the instantiation elements and fills one ValueTracker per collected definition. Flags
     * mark the keys whose path still matches the instance elements entered so far, and depth is
     * how many matching instance elements are open. A value element at a depth equal to a flagged
     * key's length is recorded for that key. The walk stops as soon as no frame has a flag left,
     * and follows referenceId args into referenced items. Ambiguous or unparsable layouts throw
     * NdCannotProcessEntityContentException subclasses.
     */
    private ValueTracker[] walkInstantiation(XMLStreamReader reader, PlaceholderCollector collector)
        throws XMLStreamException, UnparsableInstanceException, AmbiguousMatchException
    {
        // initialize variables and collections
        PlaceholderKey[] keys = collector.getKeys();
        // No keys means nothing can be matched, so the document is not read at all.
        if(keys.length == 0)
        {
            return new ValueTracker[0];
        }

        // construct hashmap mapping nodes to list of placeholder keys
        ResolvedDefinition[] items = collector.getItems();
        NdHashMap itemKeys = collector.getItemKeys();
        // Inverts item-to-keys into key-to-trackers, so a value for one key reaches every
        // definition that uses it. Each array grows by copying as more items share the key.
        NdHashMap trackersByKey = new NdHashMap();
        ValueTracker[] trackers = new ValueTracker[items.length];
        for(int i = 0; i < items.length; i++)
        {
            trackers[i] = new ValueTracker(collector);
            PlaceholderKey[] keysOfItem = (PlaceholderKey[])itemKeys.get(items[i]); 
            for(int j = 0; j < keysOfItem.length; j++)
            {
                ValueTracker[] existing = (ValueTracker[])trackersByKey.get(keysOfItem[j]);
                ValueTracker[] appended;
                if(existing == null)
                {
                    appended = new ValueTracker[] { trackers[i] };
                }
                else
                {
                    appended = new ValueTracker[existing.length+1];
                    System.arraycopy(existing, 0, appended, 0, existing.length);
                    appended[existing.length] = trackers[i];
                }
                trackersByKey.put(keysOfItem[j], appended);
            }
        }

        // Holds, for each flag frame, the trackers of definitions that use any flagged key; frames
        // stay parallel to flagStack.
        Stack trackerStack = new Stack();
        trackerStack.push(trackers);

        // flags starts all true since we are at root of document
        boolean[] flags = new boolean[keys.length];
        // openedDepth[i] is the depth of the loop block in which key i was first flagged, or -1
        // while the key is outside any block. Closing that block ends the key.
        int[] openedDepth = new int[keys.length];
        for(int i = 0; i < keys.length; i++)
        {
            flags[i] = true;
            openedDepth[i] = -1;
        }

        // four variables for handling of items
        int openItems = 0;
        // openItems counts currently open item elements, and matchedItems counts open blocks that
        // have already seen their first item. Comparing the two tells a block's first item from
        // its later ones.
        int matchedItems = 0;
        // One Boolean per open loop block, set to TRUE once the block has seen an item.
        Stack matchedStack = new Stack();
        // itemIndexes[i] is the openItems level at which key i last got a value, or -1 once that
        // item has closed. ValueTracker uses it to decide which values carry into a new row.
        int[] itemIndexes = new int[keys.length];
        for(int i = 0; i < itemIndexes.length; i++)
        {
            itemIndexes[i] = -1;
        }

        // used when a reference is encountered
        Stack readerStack = new Stack();

        // flag stack and tag depth for honouring scoping rules
        Stack flagStack = new Stack();
        // Counts matched instance elements only, block or not, which is also the index into each
        // key's parts for the next ref comparison.
        int depth = 0;
        flagStack.push(flags);

        // when this is true we know enough and can stop processing
        while(!allFlagsClear(flagStack))
        {
            // get next element tag or end of document
            for(;;)
            {
                // Text, comments and other events are skipped; only element boundaries and the end
                // of the document are handled below.
                int event = reader.next();
                switch(event)
                {
                case XMLStreamReader.START_ELEMENT:
                case XMLStreamReader.END_ELEMENT:
                case XMLStreamReader.END_DOCUMENT:
                    break;
                default:
                    continue;
                }
                break;
            }

            switch(reader.getEventType())
            {
            case XMLStreamReader.START_ELEMENT:
                String name = reader.getLocalName();
                if(name.equals("instantiation"))
                {
                    // any embedded instantiation tags are just text, skip!
                    skipElement(reader);
                }
                else if(name.startsWith("instance"))
                {
                    // Decided before filtering, since both block and non-block instance elements
                    // narrow the flags but only blocks affect loops.
                    boolean isInstanceBlock = name.startsWith(INSTANCE_BLOCK_PREFIX);

                    // if ref does not match any of the flagged keys, turn flag off
                    boolean[] nextFlags = filterFlags(keys, reader.getAttributeValue(null, "ref"), flags, depth);

                    // An instance whose ref matches no flagged key can hold nothing of interest,
                    // so its whole subtree is skipped and depth is left unchanged.
                    if(anyFlagSet(nextFlags))
                    {
                        flagStack.push(nextFlags);
                        flags = nextFlags;
                        // The new frame's trackers are limited to definitions that still have a
                        // live key.
                        trackerStack.push(collectCandidates(keys, flags, trackersByKey));
    
                        // only for real <instance-*> tag do we do anything permanent
                        if(isInstanceBlock)
                        {
                            // now that one or more flags are on, update openedDepth
                            for(int i = 0; i < openedDepth.length; i++)
                            {
                                // Only keys flagged for the first time get this depth; a key
                                // already opened by an outer block keeps the outer depth.
                                if(flags[i] && openedDepth[i] == -1)
                                {
                                    openedDepth[i] = depth;
                                }
                            }
                            matchedStack.push(Boolean.FALSE);
                        }
                        // Raised only when a frame was pushed, so it stays balanced with the pop
                        // in the END_ELEMENT branch.
                        depth++;
                    }
                    else
                    {
                        // no match, skip scope
                        skipElement(reader);
                    }
                }
                else if(name.equals("item"))
                {
                    // The trackers of the innermost frame are the ones this item's rows belong to.
                    ValueTracker[] trackersHere = (ValueTracker[])trackerStack.peek();

                    openItems++;
                    // The first item in a block continues the enclosing rows through markStart,
                    // and later items start a new row through markItem. For example, in a fresh
                    // block the first item raises openItems and matchedItems to 1. When it closes
                    // openItems is 0, so the second item makes openItems 1, not above 1, and takes
                    // markItem.
                    if(openItems > matchedItems)
                    {
                        matchedItems++;
                        matchedStack.pop();
                        matchedStack.push(Boolean.TRUE);

                        for(int i = 0; i < trackersHere.length; i++)
                        {
                            trackersHere[i].markStart();
                        }
                    }
                    else
                    {
                        for(int i = 0; i < trackersHere.length; i++)
                        {
                            trackersHere[i].markItem();
                        }
                    }
                }
                else if(name.equals("value"))
                {
                    // find the single flagged key that ends at this depth
                    int valueIndex = findSingleMatch(flags, keys, depth);
                    // -1 means no flagged key ends at this depth, so the value is skipped; two
                    // such keys throw AmbiguousMatchException.
                    if(valueIndex != -1)
                    {
                        // get the value and record it!
                        String value = readText(reader);
                        ValueTracker[] trackersHere = (ValueTracker[])trackerStack.peek();
                        for(int i = 0; i < trackersHere.length; i++)
                        {
                            // Each tracker receives the value before itemIndexes is updated, so it
                            // still sees the previous binding of this key when deciding between a
                            // new row and a fill.
                            trackersHere[i].recordValue(value, valueIndex, openItems, itemIndexes);
                        }
                        // Binds the key to the current item level; the item's END_ELEMENT resets
                        // it to -1.
                        itemIndexes[valueIndex] = openItems;

                        // honour closure rules by turning off non-open item loop flags
                        boolean[] previous = copyTopFlags(flagStack);
                        // A key never opened by a block can take only one value, so it is cleared
                        // in every frame once read. A key inside a loop stays flagged for its next
                        // iteration.
                        clearUnresolved(flagStack, valueIndex, openedDepth);
                        flags = (boolean[])flagStack.peek();

                        // if there was a change in flags, reopen tracker array
                        if(flagsDiffer(previous, flags))
                        {
                            // Only the top tracker frame is rebuilt here, even though
                            // clearUnresolved may have cleared the key in lower frames too.
                            trackerStack.pop(); // remove old value tracker array
                            trackerStack.push(collectCandidates(keys, flags, trackersByKey));
                        }
                    }
                    else
                    {
                        skipElement(reader);
                    }
                }
                else if(name.equals("arg"))
                {
                    // A referenceId arg names another repository item whose instantiation is
                    // walked in place of this arg, so its values are recorded with the current
                    // flags and depth. Other args are skipped whole.
                    if("referenceId".equals(reader.getAttributeValue(null, "name")))
                    {
                        String referenceId = readText(reader);
                        NdRepositoryItemReference reference =
                            manager.getReferenceFactory().createRepositoryItemReference(referenceId);
                        // A reference that does not resolve to a location, an entry that is not a
                        // workspace item or a failed lookup leaves the current reader in place and
                        // the walk goes on.
                        NdLocation location = manager.resolveReference(reference);
                        if(location != null)
                        {
                            NdWorkspace workspace = manager.getWorkspace();
                            try
                            {
                                NdWorkspaceEntry entry = NdRepositorySupport.lookupWorkspaceEntry(workspace, location);
                                if(entry instanceof NdWorkspaceItem)
                                {
                                    NdRepositoryItemContent content = ((NdWorkspaceItem)entry).getContent();
    
                                    // The current reader is saved and resumed when the referenced
                                    // document's instantiation element ends.
                                    readerStack.push(reader);
                                    reader = NdXMLParserFactory.newXMLStreamReader(
                                        new StringReader(content.getData()), false);
                                    // position reader at the <instantiation> element
                                    while(reader.next() != XMLStreamReader.START_ELEMENT ||
                                          !reader.getLocalName().equals("instantiation"))
                                    {
                                        // intentionally empty
                                    }
                                }
                            }
                            catch(NdRepositoryException e)
                            {
                                // ignore references that cannot be looked up
                            }
                        }
                    }
                    else
                    {
                        skipElement(reader);
                    }
                }
                break;
            case XMLStreamReader.END_ELEMENT:
                name = reader.getLocalName();
                // Closing an item releases every key bound at its level, then restores each
                // tracker's marker to the one before the item.
                if(name.equals("item"))
                {
                    // mark any corresponding trackers item index as closed
                    for(int i = 0; i < itemIndexes.length; i++)
                    {
                        if(itemIndexes[i] == openItems)
                        {
                            itemIndexes[i] = -1;
                        }
                    }
                    openItems--;
                    ValueTracker[] trackersHere = (ValueTracker[])trackerStack.peek();
                    for(int i = 0; i < trackersHere.length; i++)
                    {
                        trackersHere[i].unmark();
                    }
                }
                else if(name.startsWith("instance"))
                {
                    // pop flag stack
                    flagStack.pop();
                    // flags now refers to the parent frame's array, the same object held in
                    // flagStack, so the changes below reach the stack directly.
                    flags = (boolean[])flagStack.peek();
                    trackerStack.pop();
                    depth--;

                    if(name.startsWith(INSTANCE_BLOCK_PREFIX))
                    {
                        // check if this was a matched item
                        if(matchedStack.pop() == Boolean.TRUE)
                        {
                            // This block had received its first item, so its share of matchedItems
                            // is given back.
                            matchedItems--;
                        }

                        // if depth is same as openedDepth, closed keys
                        NdHashMap affected = new NdHashMap((flags.length*2)+1);
                        // A flagged key whose openedDepth equals the depth of the block just
                        // closed has no more iterations. It is cleared here and in every frame
                        // below so the walk can end once all keys are done.
                        for(int i = 0; i < flags.length; i++)
                        {
                            if(flags[i] && depth == openedDepth[i])
                            {
                                // scan back through entire flag list and turn off as well 
                                flags[i] = false;
                                // Frames whose flags changed are noted by stack position so only
                                // their tracker arrays are rebuilt.
                                for(int j = 0, size = flagStack.size(); j < size; j++)
                                {
                                    boolean[] frameFlags = (boolean[])flagStack.elementAt(j);
                                    if(frameFlags[i])
                                    {
                                        frameFlags[i] = false;
                                        affected.put(new Integer(j), Boolean.TRUE);
                                    }
                                }
                            }
                        }

                        // for all affected flag set entries, regenerate tracker array
                        for(Enumeration e = affected.keys(); e.hasMoreElements(); )
                        {
                            int position = ((Integer)e.nextElement()).intValue();
                            // The rebuilt arrays go in at the same positions, keeping trackerStack
                            // parallel to flagStack.
                            trackerStack.setElementAt(
                                collectCandidates(keys,
                                    (boolean[])flagStack.elementAt(position),
                                    trackersByKey),
                                position);
                        }
                    }
                }
                else if(name.equals("instantiation"))
                {
                    // The end of an instantiation is expected only inside a referenced document.
                    // Reaching the end of the root one with flags still set means the walk did not
                    // finish, and throws.
                    if(readerStack.size() == 0)
                    {
                        throw new XMLStreamException(NdStrings.formatWithOne("UnexpectedTag", name));
                    }
                    // continue with the referring document
                    reader = (XMLStreamReader)readerStack.pop();
                }
                else
                {
                    // Every other element is consumed at its start (value, arg, skipped elements),
                    // so any other end tag means elements the walk does not accept.
                    throw new XMLStreamException(NdStrings.formatWithOne("UnexpectedTag", name));
                }
                break;
            default:
                break;
            }
        }
        // Returned even when the walk stopped early, since every key being cleared means no
        // further values can matter.
        return trackers;
    }

    /**
     * Copies the top frame before clearUnresolved changes it in place, so flagsDiffer can compare
     * old and new.
     */
    private static boolean[] copyTopFlags(Stack stack)
    {
        boolean[] flags = (boolean[])stack.peek();
        boolean[] copy = new boolean[flags.length];
        System.arraycopy(flags, 0, copy, 0, flags.length);
        return copy;
    }

    /**
     * Both arrays have one entry per key, so the same length is assumed.
     */
    private static boolean flagsDiffer(boolean[] previous, boolean[] current)
    {
        for(int i = 0; i < previous.length; i++)
        {
            if(previous[i] != current[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the template reference from the root element's "template" attribute, then finds the
     * placeholder collector for that template and definition source. A collector is built and
     * cached on first use. Returns null when the section does not exist, and leaves the reader on
     * the root start element for walkInstantiation.
     */
    private PlaceholderCollector prepareReader(XMLStreamReader reader, DefinitionSource source)
        throws XMLStreamException, NdInvalidTemplateException, NdTemplateException
    {
        // put the reader into root location
        while(reader.getEventType() != XMLStreamReader.START_ELEMENT)
        {
            reader.next();
        }

        // lookup template and content section
        NdTemplate template = manager.getReferenceFactory()
            .createRepositoryItemReference(reader.getAttributeValue(null, "template"))
            .lookupTemplate(manager);
        // Expanded once per template and section name and shared with the stored-content path.
        ResolvedSection resolved = loadCachedContent(template, source.getSectionName());
        if(resolved == null) return null;

        // use that template and definition source to obtain a placeholder collector from the cache
        NdProviderValuesCache nonInstantiatedContentCache =
            manager.getNonInstantiatedContentCache();
        // Collectors are cached per template and source, so one collector, with its lazily built
        // keys and item keys, serves every instance of the same template.
        ItemCacheKey cacheKey = new ItemCacheKey(template, source);
        PlaceholderCollector collector = (PlaceholderCollector)nonInstantiatedContentCache.get(cacheKey);
        if(collector == null)
        {
            collector = buildVisitor(resolved, source);
            nonInstantiatedContentCache.put(cacheKey, collector);
        }
        return collector;
    }

    /**
     * Returns the template's section expanded by SectionResolver, with the map of placeholders
     * that cannot be handled from text. Both are cached under template and section name. A null
     * result means no such section.
     */
    private ResolvedSection loadCachedContent(NdTemplate template, String sectionName)
        throws NdTemplateException
    {
        // try to load it from the cache
        NdProviderValuesCache nonInstantiatedContentCache =
            manager.getNonInstantiatedContentCache();
        TemplateCacheKey cacheKey = new TemplateCacheKey(template, sectionName); 
        ResolvedSection resolved = (ResolvedSection)nonInstantiatedContentCache.get(cacheKey);
        if(resolved == null)
        {
            resolved = new SectionResolver().resolveSection(template, sectionName);
            nonInstantiatedContentCache.put(cacheKey, resolved);
        }
        return resolved;
    }

    /**
     * Builds the union of trackers for every flagged key, each tracker once, ordered by first
     * appearance in key order.
     */
    private static ValueTracker[] collectCandidates(PlaceholderKey[] keys, boolean[] flags, NdHashMap trackersByKey)
    {
        Vector vector = new Vector();
        NdHashMap seen = new NdHashMap();
        for(int i = 0; i < flags.length; i++)
        {
            if(flags[i])
            {
                ValueTracker[] trackers = (ValueTracker[])trackersByKey.get(keys[i]);
                if(trackers != null)
                {
                    for(int j = 0; j < trackers.length; j++)
                    {
                        if(!seen.containsKey(trackers[j]))
                        {
                            seen.put(trackers[j], Boolean.TRUE);
                            vector.addElement(trackers[j]);
                        }
                    }
                }
            }
        }
        ValueTracker[] trackers = new ValueTracker[vector.size()];
        vector.copyInto(trackers);
        return trackers;
    }

    /**
     * A key is the path of parameter reference strings from the instance root down to a
     * placeholder. Its length is the depth at which its value element appears.
     */
    private static class PlaceholderKey
    {
        private String[] parts;

        PlaceholderKey(String[] parts)
        {
            this.parts = parts;
        }

        String[] getParts()
        {
            return parts;
        }

        /**
         * XOR ignores part order, so keys with the same parts in another order share a hash but
         * are still unequal under equals.
         */
        public int hashCode()
        {
            // could do a {37*h+ch} here but that should not matter for our purposes
            int hash = 0;
            for(int i = 0; i < parts.length; i++)
                hash ^= parts[i].hashCode();
            return hash;
        }

        /**
         * Keys are equal only when their parts match in order and number.
         */
        public boolean equals(Object o)
        {
            if(o == this) { return true; }
            if(o instanceof PlaceholderKey)
            {
                PlaceholderKey other = (PlaceholderKey)o;
                if(other.parts.length != parts.length)
                    return false;
                for(int i = 0; i < parts.length; i++)
                    if(!parts[i].equals(other.parts[i]))
                        return false;
                return true;
            }
            return false;
        }
    }

    /**
     * Keys the expanded-section cache by template and section name.
     */
    private static class TemplateCacheKey
    {
        private NdTemplate template;
        private String path;

        TemplateCacheKey(NdTemplate template, String path)
        {
            this.template = template;
            this.path = path;
        }

        public int hashCode()
        {
            return template.hashCode()+path.hashCode();
        }

        public boolean equals(Object o)
        {
            if(o == this) return true;
            if(o instanceof TemplateCacheKey)
            {
                TemplateCacheKey other = (TemplateCacheKey)o;
                return template.equals(other.template) && path.equals(other.path);
            }
            return false;
        }
    }

    /**
     * Collects, in visiting order, only the placeholders present in the given map, which holds
     * those the collector assigned keys to.
     */
    private static class PlaceholderFinder extends NdDefaultContentVisitor
    {
        private NdHashMap keys;
        private Vector found;

        PlaceholderFinder(NdHashMap keys)
        {
            this.keys = keys;
            found = new Vector();
        }

        NdPlaceholder[] toArray()
        {
            NdPlaceholder[] placeholders = new NdPlaceholder[found.size()];
            found.copyInto(placeholders);
            return placeholders;
        }

        public void visit(NdPlaceholder placeholder)
        {
            if(keys.containsKey(placeholder))
            {
                found.addElement(placeholder);
            }
        }
    }

    /**
     * Looks through every frame, not just the top one, since a lower frame can still hold a live
     * key.
     */
    private static boolean allFlagsClear(Stack stack)
    {
        for(Enumeration e = stack.elements(); e.hasMoreElements(); )
        {
            boolean[] flags = (boolean[])e.nextElement();
            for(int i = 0; i < flags.length; i++)
            {
                if(flags[i])
                {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean anyFlagSet(boolean[] flags)
    {
        for(int i = 0; i < flags.length; i++)
        {
            if(flags[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only keys outside any loop block (openedDepth -1) are cleared, in every frame; keys opened
     * by a block are left for their next iteration.
     */
    private static void clearUnresolved(Stack stack, int index, int[] openedDepth)
    {
        if(openedDepth[index] == -1)
        {
            for(int i = 0, size = stack.size(); i < size; i++)
            {
                ((boolean[])stack.elementAt(i))[index] = false;
            }
        }
    }

    /**
     * count is the current depth. A key matches when it is flagged and its path has exactly that
     * many parts. For example, with flagged keys [a], [a,b] and [a,c] at depth 2, both [a,b] and
     * [a,c] match and AmbiguousMatchException is thrown.
     */
    private static int findSingleMatch(boolean[] flags, PlaceholderKey[] keys, int count)
        throws AmbiguousMatchException
    {
        int found = -1;
        for(int i = 0; i < flags.length; i++)
        {
            if(flags[i] && keys[i].getParts().length == count)
            {
                if(found != -1)
                    throw new AmbiguousMatchException();
                found = i;
            }
        }
        return found;
    }

    /**
     * Concatenates text events up to the first end element, which is also consumed. It assumes the
     * element holds no child elements.
     */
    private static String readText(XMLStreamReader reader)
        throws XMLStreamException
    {
        StringBuffer buffer = new StringBuffer();
        for(;;)
        {
            int event = reader.next();
            if(event == XMLStreamReader.END_ELEMENT)
            {
                break;
            }
            buffer.append(reader.getText());
        }
        return buffer.toString();
    }

    /**
     * position is the current depth. A key stays flagged only if it was flagged, is long enough
     * and has ref at that position. For example, keys [a,b], [a,c] and [d] with ref "a" at 0 give
     * true, true, false, and then ref "b" at 1 gives true, false, false.
     */
    private static boolean[] filterFlags(PlaceholderKey[] keys, String ref, boolean[] flags, int position)
    {
        boolean[] filtered = new boolean[flags.length];
        for(int i = 0; i < flags.length; i++)
        {
            String[] parts = keys[i].getParts();
            if(flags[i])
            {
                if(position<parts.length && ref.equals(parts[position]))
                {
                    filtered[i] = true;
                }
                else
                {
                    filtered[i] = false;
                }
            }
            else
            {
                filtered[i] = false;
            }
        }
        return filtered;
    }

    /**
     * Called just after a START_ELEMENT. It counts nesting until the matching end element is
     * consumed.
     */
    private static void skipElement(XMLStreamReader reader)
        throws XMLStreamException
    {
        int depth = 1;
        while(depth != 0)
        {
            switch(reader.next())
            {
            case XMLStreamReader.START_ELEMENT:
                depth++; break;
            case XMLStreamReader.END_ELEMENT:
                depth--; break;
            }
        }
    }

    /**
     * Visits each definition of the expanded section with a new collector that assigns placeholder
     * keys. Definitions failing with an ordinary NdTemplateException are dropped.
     * NdCannotProcessEntityContentException is rethrown, so any unsupported construct in a
     * definition sends the whole item to full resolution.
     */
    private static PlaceholderCollector buildVisitor(ResolvedSection resolved, DefinitionSource source)
        throws NdCannotProcessEntityContentException
    {
        ResolvedDefinition[] items = source.findDefinitions(resolved.getSection());
        Vector accepted = new Vector(items.length);
        PlaceholderCollector visitor = new PlaceholderCollector(resolved.getPlaceholders());
        for(int i = 0; i < items.length; i++)
        {
            try
            {
                // Added to accepted only after a visit with no exception, so items and their keys
                // refer only to fully processed definitions.
                items[i].accept(visitor);
                accepted.addElement(items[i]);
            }
            catch(NdCannotProcessEntityContentException ee)
            {
                // Caught before the broader clause so these exceptions are rethrown rather than
                // treated as a dropped definition.
                throw ee;
            }
            catch(NdTemplateException e)
            {
                // leave out definitions that fail to be visited
            }
        }
        ResolvedDefinition[] acceptedItems = new ResolvedDefinition[accepted.size()];
        accepted.copyInto(acceptedItems);
        visitor.setItems(acceptedItems);
        return visitor;
    }

    /**
     * Keys the collector cache by template and definition source; equal sources share one
     * collector.
     */
    private static class ItemCacheKey
    {
        private NdTemplate template;
        private DefinitionSource source;

        ItemCacheKey(NdTemplate template, DefinitionSource source)
        {
            this.template = template;
            this.source = source;
        }

        public int hashCode()
        {
            return template.hashCode()+source.hashCode();
        }

        public boolean equals(Object o)
        {
            if(o == this) return true;
            if(o instanceof ItemCacheKey)
            {
                ItemCacheKey other = (ItemCacheKey)o;
                return template.equals(other.template) && source.equals(other.source);
            }
            return false;
        }
    }

    /**
     * Expands a template section so that template-list placeholders are replaced by their expanded
     * templates, each wrapped to remember where it came from. Constructs that cannot be handled
     * from instance text are recorded in placeholderMap as exceptions for the collector to
     * rethrow.
     */
    private static class SectionResolver extends PlaceholderExpander
    {
        private NdHashMap placeholderMap;

        ResolvedSection resolveSection(NdTemplate template, String sectionName)
            throws NdTemplateException
        {
            try
            {
                // A new map per call, filled during expansion and handed to ResolvedSection.
                placeholderMap = new NdHashMap(11, 1.0f);
                NdContentSection section = expandSection(template, sectionName);
                return (section != null) ? new ResolvedSection(section, placeholderMap) : null;
            }
            finally
            {
                // The field is cleared on every exit; the map itself lives on in the returned
                // ResolvedSection.
                placeholderMap = null;
            }
        }

        /**
         * Wraps each expansion in a TemplateSlotContainer that remembers the placeholder, template
         * and structured template. The collector later uses these to prefix relative keys and to
         * check scope.
         */
        protected NdContentContainer prepareContainer(NdContentContainer container,
                                                      NdPlaceholder placeholder,
                                                      NdTemplate template, NdStructuredTemplate structuredTemplate)
        {
            return new TemplateSlotContainer(container, placeholder, template, structuredTemplate);
        }

        /**
         * Expands a placeholder whose value is a template reference into the list of templates its
         * provider returns. If a dynamic override argument matches one of the provider's
         * arguments, the list cannot be known from text alone, so the placeholder is marked
         * instead of expanded. Values that are not template references are left as they are.
         */
        protected void expandValuedTemplate(NdValuedTemplate valuedTemplate, NdAbstractParameter parameter,
                                            NdPlaceholder placeholder)
            throws NdTemplateException
        {
            NdProviderContext context = null;
            try
            {
                if(valuedTemplate.valueIsTemplateReference())
                {
                    NdTemplateListProvider provider = (NdTemplateListProvider)valuedTemplate.getProvider(false);
                    context = valuedTemplate.getManager().getProviderContext();
                    context.pushValuedTemplate(valuedTemplate);
                    context.pushCurrentElement(null);
                    // Argument names from the provider's descriptors are gathered so the dynamic
                    // overrides can be matched against them by name.
                    if(parameter.hasDynamicOverrideArguments())
                    {
                        NdDesignProviderArg[] argumentDescriptors = provider.getArgumentDescriptors(context);
                        NdHashMap map = new NdHashMap();
                        for(int i = 0; i < argumentDescriptors.length; i++)
                        {
                            map.put(argumentDescriptors[i].getName(), Boolean.TRUE);
                        }
                        NdProviderArg[] dynamicOverrideArguments = parameter.getDynamicOverrideArguments();
                        for(int i = 0; i < dynamicOverrideArguments.length; i++)
                        {
                            if(map.containsKey(dynamicOverrideArguments[i].getName()))
                            {
                                // Returning here still runs the finally block, so the context and
                                // provider are released; the placeholder stays unexpanded in the
                                // section.
                                placeholderMap.put(placeholder, new DynamicTemplateListException(valuedTemplate));
                                return;
                            }
                        }
                    }
                    // Static overrides produce arguments from the parameter; otherwise the valued
                    // template's own arguments are used.
                    if(parameter.hasStaticOverrideArguments())
                    {
                        provider.setArgs(context, valuedTemplate.generateArgs(parameter, null, null));
                    }
                    else
                    {
                        provider.setArgs(context, valuedTemplate.getArguments());
                    }
                    NdTemplate[] templateList = provider.getTemplateList(context);
                    // Places the valued template just below the current top of the template stack
                    // for the duration of the expansion; the three calls after the loop undo this.
                    NdTemplate previous = popTemplate();
                    pushTemplate(valuedTemplate);
                    pushTemplate(previous);
    
                    NdContentContainer container = new NdContentContainer();
                    // The container takes the placeholder's place first, so each expanded template
                    // is added where the placeholder was.
                    placeholder.getParent().replaceChild(placeholder, container);
                    for(int i = 0; i < templateList.length; i++)
                    {
                        NdContentElement element = expandPlaceholderSection(templateList[i], placeholder);
                        container.addElement(element);
                        if(element.isContentContainer())
                        {
                            // Nested containers are passed on so their own content is expanded in
                            // turn.
                            onExpandedContainer((NdContentContainer)element);
                        }
                    }
                    popTemplate();
                    popTemplate();
                    pushTemplate(previous);
                }
            }
            catch(NdInvalidTemplateException e)
            {
                throw new NdTemplateException(e);
            }
            finally
            {
                // context is set only after the provider was obtained, so releasing happens only
                // for template-reference values that got that far.
                if(context != null)
                {
                    context.popValuedTemplate();
                    context.popCurrentElement();
                    valuedTemplate.releaseProvider();
                }
            }
        }

        /**
         * Static placeholders cannot be read from instance text, so they are recorded for
         * PlaceholderCollector to rethrow.
         */
        public void visit(NdStaticPlaceholder staticPlaceholder)
        {
            placeholderMap.put(staticPlaceholder, new StaticContentException(staticPlaceholder));
        }

        /**
         * Conditional content is recorded the same way and also forces full resolution when a
         * definition reaches it.
         */
        public void visit(NdIf ndIf)
        {
            placeholderMap.put(ndIf, new StaticContentException(ndIf));
        }
    }

    /**
     * An expanded section paired with the map from content elements to the exceptions
     * SectionResolver recorded for them.
     */
    private static class ResolvedSection
    {
        private NdContentSection section;
        private NdHashMap placeholders;

        ResolvedSection(NdContentSection section, NdHashMap placeholders)
        {
            this.section = section;
            this.placeholders = placeholders;
        }

        NdContentSection getSection()
        {
            return section;
        }

        NdHashMap getPlaceholders()
        {
            return placeholders;
        }
    }

    /**
     * Visits definitions to assign each placeholder its key path, and rethrows recorded
     * exceptions. It then serves the distinct keys, the accepted items, each item's keys and
     * placeholders grouped by key. These derived results are built lazily and kept, because the
     * collector is cached and reused.
     */
    private static class PlaceholderCollector extends NdDefaultContentVisitor
    {
        /**
         * Placeholder to PlaceholderKey, filled by visit; every later view is derived from it.
         */
        private NdHashMap placeholderKeys;
        private NdHashMap placeholdersByKey;
        private NdPlaceholder[] placeholderArray;
        private PlaceholderKey[] keyArray;
        private ResolvedDefinition[] items;
        /**
         * The map from ResolvedSection holding the exceptions to rethrow for specific elements.
         */
        private NdHashMap errors;
        private NdHashMap itemKeys;

        PlaceholderCollector(NdHashMap errors)
        {
            placeholderKeys = new NdHashMap();
            this.errors = errors;
        }

        /**
         * Built after the visits and then fixed, so column positions stay the same for every later
         * walk.
         */
        PlaceholderKey[] getKeys()
        {
            if(keyArray == null)
            {
                buildKeys();
            }
            return keyArray;
        }

        /**
         * Two placeholders with the same path share one key, so the key count can be smaller than
         * the placeholder count.
         */
        private void buildKeys()
        {
            NdPlaceholder[] placeholders = getPlaceholders();
            NdHashMap map = new NdHashMap((placeholders.length*2)+1);
            for(int i = 0; i < placeholders.length; i++)
            {
                map.put(placeholderKeys.get(placeholders[i]), Boolean.TRUE);
            }
            keyArray = new PlaceholderKey[map.size()];
            Enumeration enum2 = map.keys();
            for(int i = 0; enum2.hasMoreElements(); i++)
            {
                keyArray[i] = (PlaceholderKey)enum2.nextElement();
            }
        }

        NdPlaceholder[] getPlaceholders()
        {
            if(placeholderArray == null)
            {
                buildPlaceholders();
            }
            return placeholderArray;
        }

        private void buildPlaceholders()
        {
            Enumeration enum2 = placeholderKeys.keys();
            placeholderArray = new NdPlaceholder[placeholderKeys.size()];
            for(int i = 0; enum2.hasMoreElements(); i++)
            {
                placeholderArray[i] = (NdPlaceholder)enum2.nextElement();
            }
        }

        /**
         * Clears the cached item keys so they are recomputed for the new items.
         */
        void setItems(ResolvedDefinition[] items)
        {
            itemKeys = null;
            this.items = items;
        }

        ResolvedDefinition[] getItems()
        {
            return items;
        }

        /**
         * For each accepted item, finds which known placeholders it contains and stores the
         * distinct keys of those placeholders. Items with no placeholders map to an empty array.
         */
        NdHashMap getItemKeys()
        {
            if(itemKeys == null)
            {
                NdPlaceholder[] placeholders = getPlaceholders();
                NdHashMap map = new NdHashMap();
                for(int i = 0; i < placeholders.length; i++)
                {
                    map.put(placeholders[i], Boolean.TRUE);
                }

                itemKeys = new NdHashMap();
                for(int i = 0; i < items.length; i++)
                {
                    PlaceholderFinder finder = new PlaceholderFinder(map);
                    try
                    {
                        items[i].accept(finder);
                    }
                    catch(NdTemplateException e)
                    {
                        // keep whatever placeholders were found before the failure
                    }
                    NdPlaceholder[] found = finder.toArray();
                    NdHashMap keySet = new NdHashMap((found.length*2)+1);
                    for(int j = 0; j < found.length; j++)
                    {
                        keySet.put(placeholderKeys.get(found[j]), Boolean.TRUE);
                    }
                    PlaceholderKey[] keysFound = new PlaceholderKey[keySet.size()];
                    Enumeration e = keySet.keys();
                    for(int j = 0; e.hasMoreElements(); j++)
                    {
                        keysFound[j] = (PlaceholderKey)e.nextElement();
                    }
                    itemKeys.put(items[i], keysFound);
                }
            }
            return itemKeys;
        }

        /**
         * Groups placeholders under their key, so one value can be written to every placeholder
         * that shares it.
         */
        NdHashMap getPlaceholdersByKey()
        {
            if(placeholdersByKey == null)
            {
                placeholdersByKey = new NdHashMap();
                NdPlaceholder[] placeholders = getPlaceholders();
                for(int i = 0; i < placeholders.length; i++)
                {
                    PlaceholderKey key = (PlaceholderKey)placeholderKeys.get(placeholders[i]);
                    NdPlaceholder[] existing = (NdPlaceholder[])placeholdersByKey.get(key);
                    if(existing == null)
                    {
                        placeholdersByKey.put(key, new NdPlaceholder[] {placeholders[i]});
                    }
                    else
                    {
                        NdPlaceholder[] array = new NdPlaceholder[existing.length+1];
                        System.arraycopy(existing, 0, array, 0, existing.length);
                        array[existing.length] = placeholders[i];
                        placeholdersByKey.put(key, array);
                    }
                }
            }
            return placeholdersByKey;
        }

        /**
         * Records the key path of a placeholder. It throws when the placeholder is absolute and
         * out of scope, when it has a recorded error, or when the key would pass through a
         * non-instantiable parameter or end in a logical value.
         */
        public void visit(NdPlaceholder placeholder)
            throws NdTemplateException
        {
            if(!placeholder.isRelative() && !isInScope(placeholder))
            {
                throw new AbsoluteReferenceException(placeholder);
            }
            NdTemplateException error = (NdTemplateException)errors.get(placeholder);
            if(error != null)
            {
                throw error;
            }
            NdContentElement parent = placeholder.getParent();
            for(;;)
            {
                // Climbs from the placeholder to the nearest section or slot container that
                // carries a structured template; that template interprets the reference.
                NdStructuredTemplate template = templateOf(parent);
                if(template != null)
                {
                    Vector vector = new Vector();
                    NdAbstractParameter[] components =
                        template.getParameterReferenceComponents(placeholder.getReference(),
                                                                 placeholder.isRelative());
                    for(int i = 0; i < components.length; i++)
                    {
                        if(!components[i].isInstantiable())
                        {
                            throw new NonInstantiableParameterException(components[i]);
                        }
                        vector.addElement(components[i].getReference().toString());
                        // Only the last component's template is checked for a logical value;
                        // earlier components only need to be instantiable.
                        if(i == components.length-1)
                        {
                            // if this is last element, check for logical
                            NdValuedTemplate valuedTemplate =
                                (NdValuedTemplate)components[i].getTemplate();
                            if(valuedTemplate.isLogicalValue())
                            {
                                throw new LogicalValueException(valuedTemplate);
                            }
                        }
                    }
                    // A relative reference is completed by prefixing the references of enclosing
                    // slots, innermost first and each inserted at the front. For example, an outer
                    // slot with [a], an inner slot with [b] and a placeholder with [c] give [b,c]
                    // and then [a,b,c].
                    if(placeholder.isRelative())
                    {
                        for(; parent != null; parent = parent.getParent())
                        {
                            if(parent instanceof TemplateSlotContainer)
                            {
                                TemplateSlotContainer slot = (TemplateSlotContainer)parent;
                                NdPlaceholder slotPlaceholder = slot.getPlaceholder();
                                NdAbstractParameter[] slotComponents =
                                    slot.getStructuredTemplate()
                                        .getParameterReferenceComponents(slotPlaceholder.getReference(),
                                                                         slotPlaceholder.isRelative());
                                for(int i = slotComponents.length-1; i >= 0; i--)
                                {
                                    vector.insertElementAt(slotComponents[i].getReference().toString(), 0);
                                }
                            }
                        }
                    }
                    String[] keyParts = new String[vector.size()];
                    vector.copyInto(keyParts);
                    // Each visited placeholder keeps the last key assigned to it.
                    placeholderKeys.put(placeholder, new PlaceholderKey(keyParts));
                    break;
                }
                parent = parent.getParent();
            }
        }

        /**
         * False when any enclosing slot's structured template has a different root template from
         * the slot's own template.
         */
        private boolean isInScope(NdPlaceholder placeholder)
        {
            boolean result = true;
            for(NdContentElement parent = placeholder.getParent();
                parent != null; parent = parent.getParent())
            {
                if(parent instanceof TemplateSlotContainer)
                {
                    TemplateSlotContainer slot = (TemplateSlotContainer)parent;
                    if(slot.getStructuredTemplate().getRootTemplate() !=
                       slot.getTemplate().getRootTemplate())
                    {
                        result = false;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * A recorded error for this conditional is rethrown before its children are visited.
         */
        public void visit(NdIf ndIf)
            throws NdTemplateException
        {
            NdTemplateException error = (NdTemplateException)errors.get(ndIf);
            if(error != null)
            {
                // we rethrow error stored in map
                throw error;
            }
            super.visit(ndIf);
        }

        public void visit(NdStaticPlaceholder staticPlaceholder)
            throws NdTemplateException
        {
            NdTemplateException error = (NdTemplateException)errors.get(staticPlaceholder);
            if(error != null)
            {
                // we rethrow error stored in map
                throw error;
            }
            super.visit(staticPlaceholder);
        }

        /**
         * Sections and slot containers are the only elements that carry a template; anything else
         * returns null, so the caller keeps climbing.
         */
        private static NdStructuredTemplate templateOf(NdContentElement element)
        {
            if(element.isContentSection())
            {
                return ((NdContentSection)element).getTemplate();
            }
            else if(element instanceof TemplateSlotContainer)
            {
                return (NdStructuredTemplate)((TemplateSlotContainer)element).getTemplate();
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Holds one definition's rows of values, one column per key, and a stack of markers. The top
     * marker is the index of the first row belonging to the innermost open item.
     */
    private static class ValueTracker
    {
        private PlaceholderCollector owner;
        private int keyCount;
        private Stack values;
        private Stack markers;

        ValueTracker(PlaceholderCollector owner)
        {
            this.owner = owner;
            values = new Stack();
            markers = new Stack();
            markers.push(new Integer(0));
            // The column count is fixed from the owner's keys, which do not change once built.
            keyCount = owner.getKeys().length;
        }

        String[][] getValues()
        {
            String[][] rows = new String[values.size()][];
            values.copyInto(rows);
            return rows;
        }

        /**
         * The first item of a block keeps the enclosing marker, so its values extend the rows
         * already started; with no marker left, the current row count is used.
         */
        void markStart()
        {
            if(markers.size() == 0)
                markers.push(new Integer(values.size()));
            else
                markers.push(markers.peek());
        }

        /**
         * A later item of a block starts at the current row count, so its first value opens a new
         * row.
         */
        void markItem()
        {
            markers.push(new Integer(values.size()));
        }

        void unmark()
        {
            markers.pop();
        }

        /**
         * A marker equal to the row count opens a new row. It copies from the previous row only
         * the keys bound at an outer open item level, so values from finished items do not leak. A
         * marker one below the row count fills the last row. Otherwise the value is written into
         * every row since the marker.
         */
        void recordValue(String value, int valueIndex, int itemIndex, int[] itemIndexes)
            throws UnparsableInstanceException
        {
            String[] row;
            int marker = ((Integer)markers.peek()).intValue();
            int size = values.size();
            if(marker == size)
            {
                row = new String[keyCount];
                if(size != 0)
                {
                    String[] previousRow = (String[])values.peek();
                    for(int i = 0; i < keyCount; i++)
                    {
                        // if the position of this key is non-negative and less than item index
                        // then copy the corresponding value, otherwise leave null 
                        int positionOfKey = itemIndexes[i];
                        // For example, a value bound at level 0, outside any item, is copied into
                        // a new row made at item level 1; a key reset to -1 when its item closed
                        // stays null.
                        if(positionOfKey != -1 && positionOfKey < itemIndex)
                        {
                            row[i] = previousRow[i];
                        }
                    }
                }
                row[valueIndex] = value;
                values.push(row);
            }
            else if(marker == size - 1)
            {
                // modify existing row
                row = (String[])values.peek();
                // Sets the value in the row that the current item opened.
                row[valueIndex] = value;
            }
            else
            {
                // the value applies to every row since the marker, which is
                // not possible when the key is bound to an open item
                if(itemIndexes[valueIndex] != -1)
                {
                    // Several rows already exist since the marker and this key is bound to an open
                    // item, so its rows cannot be told apart, and the text cannot be used.
                    throw new UnparsableInstanceException(owner.getKeys()[valueIndex]);
                }

                // ok, do the loop and fill
                int markerValue = ((Integer)markers.peek()).intValue();
                // Typically an outer value read after inner iterations; it is shared by every row
                // those iterations produced.
                for(int i = markerValue; i < size; i++)
                {
                    row = (String[])values.elementAt(i);
                    row[valueIndex] = value;
                }
            }
        }
    }

    /**
     * Recorded when a template list depends on dynamic arguments; the message names the template.
     */
    private static class DynamicTemplateListException extends NdCannotProcessEntityContentException
    {
        DynamicTemplateListException(NdTemplate template)
        {
            super(template);
        }

        public String getMessage()
        {
            return NdStrings.formatWithOne("TemplateListIsDynamic", getTemplate().getFullNameForErrorMessage());
        }
    }

    /**
     * Thrown when a key ends in a logical value.
     */
    private static class LogicalValueException extends NdCannotProcessEntityContentException
    {
        LogicalValueException(NdTemplate template)
        {
            super(template);
        }

        public String getMessage()
        {
            return NdStrings.formatWithOne("ProviderIsLogicalValue", getTemplate().getFullNameForErrorMessage());
        }
    }

    /**
     * Thrown for an absolute reference that is not in scope; the message shows the placeholder's
     * reference.
     */
    private static class AbsoluteReferenceException extends NdCannotProcessEntityContentException
    {
        private NdPlaceholder placeholder;

        AbsoluteReferenceException(NdPlaceholder placeholder)
        {
            super(null);
            this.placeholder = placeholder;
        }

        public String getMessage()
        {
            return NdStrings.formatWithOne("ReferenceIsAbsolute", placeholder.getReference());
        }
    }

    /**
     * Thrown when a key path passes through a parameter that is not instantiable; it reports that
     * parameter's containing template.
     */
    private static class NonInstantiableParameterException extends NdCannotProcessEntityContentException
    {
        private NdAbstractParameter parameter;

        public NonInstantiableParameterException(NdAbstractParameter parameter)
        {
            super(parameter.getContainingTemplate());
            this.parameter = parameter;
        }

        public String getMessage()
        {
            return NdStrings.formatWithOne("ParameterIsNonInstantiable", parameter.getIdeName());
        }
    }

    /**
     * Thrown by ValueTracker when a value cannot be placed in rows.
     */
    private static class UnparsableInstanceException extends NdCannotProcessEntityContentException
    {
        private PlaceholderKey key;

        UnparsableInstanceException(PlaceholderKey key)
        {
            super(null);
            this.key = key;
        }

        public String getMessage()
        {
            StringBuffer buffer = new StringBuffer();
            String[] parts = key.getParts();
            for(int i = 0; i < parts.length; i++)
            {
                if(i != 0)
                    buffer.append('.');
                buffer.append(parts[i]);
            }
            // The key is shown as its parts joined by dots, such as "a.b".
            return NdStrings.formatWithOne("CannotParseInstance", buffer);
        }
    }

    /**
     * Thrown by findSingleMatch when two flagged keys end at the same depth.
     */
    private static class AmbiguousMatchException extends NdCannotProcessEntityContentException
    {
        AmbiguousMatchException()
        {
            super(null);
        }
    }

    /**
     * Recorded for static placeholders and conditionals so that reaching them sends the item to
     * full resolution; it keeps the element concerned.
     */
    private static class StaticContentException extends NdCannotProcessEntityContentException
    {
        private NdContentElement element;

        StaticContentException(NdContentElement element)
        {
            super(null);
            this.element = element;
        }

        NdContentElement getElement()
        {
            return element;
        }
    }
}
