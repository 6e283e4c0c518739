/*
 * Converts repository content descriptors and saves them into a ROM directory tree. Each
 * descriptor goes to a convertor factory chosen by a content-type key read from its attributes.
 * When no factory is registered for the key, or the key is null, a default factory is used.
 * copyConvertAndSave walks a source tree, creates the matching target directories and collects
 * descriptors, then convertAndSave runs convert followed by save. Both convert and save gather
 * failures across the descriptors and throw one NdRomContentConvertorException that lists them
 * all. The connection context given to the constructor supplies the factory table and the user
 * name written into converted attributes.
 */
package com.quarilix.template.repository.util;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomContentConvertorException;
import com.quarilix.template.repository.NdRomContentConvertorFactory;
import com.quarilix.template.repository.NdRomContentDescriptor;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.impl.DefaultContentConvertorFactory;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Vector;

public class NdRomContentConvertorUtil
{
    private NdRomConnectionContext connectionContext;
    /**
     * Maps each supported content-type string to its factory. It is built once in initFactories.
     * If two factories list the same type, the one later in the context's array wins, because put
     * overwrites the earlier entry.
     */
    private NdHashMap contentConvertorFactories;

    public NdRomContentConvertorUtil(NdRomConnectionContext romConnectionContext)
    {
        initFactories(romConnectionContext);
    }

    /**
     * Picks the factory by content-type key, creates a fresh convertor from it and delegates to
     * that convertor.
     */
    public NdRomContentDescriptor[] locateComponents(NdRomContentDescriptor contentDescriptor) throws NdRomException
    {
        String contentTypeKey = contentTypeKey(contentDescriptor);

        NdRomContentConvertorFactory contentConvertorFactory = null;
        if (contentTypeKey != null)
        {
            contentConvertorFactory = (NdRomContentConvertorFactory)contentConvertorFactories.get(contentTypeKey);
        }
        // Covers both a null key and a key that no registered factory supports.
        if (contentConvertorFactory == null)
        {
            contentConvertorFactory = new DefaultContentConvertorFactory();
        }

        return contentConvertorFactory.createContentConvertor().locateComponents(contentDescriptor);
    }

    /**
     * Returns converted descriptors in the same order as the input. It also writes a new GUID into
     * any input descriptor that lacks one, so the caller's array is modified.
     */
    public NdRomContentDescriptor[] convert(NdRomContentDescriptor[] contentDescriptors) throws NdRomException
    {
        for (int i = 0; i < contentDescriptors.length; i++)
        {
            // Only missing GUIDs are filled in. A descriptor that already has a new GUID keeps it.
            if (contentDescriptors[i].getNewGuid() == null)
            {
                contentDescriptors[i].setNewGuid(new DeterminatorKey(contentDescriptors[i]));
            }
        }

        // build mapping from content converter factory to vector of content descriptors
        NdHashMap factory2CDescriptors = new NdHashMap();
        // Maps each original descriptor to its converted result, so input order can be restored
        // after the descriptors are grouped by factory.
        NdHashMap map2 = new NdHashMap();
        // A single default instance is reused, so all unmatched descriptors share one key in
        // factory2CDescriptors and are converted in one batch.
        DefaultContentConvertorFactory ccf = new DefaultContentConvertorFactory();

        for (int i = 0; i < contentDescriptors.length; i++)
        {
            NdRomContentConvertorFactory factory = null;
            String contentTypeKey = contentTypeKey(contentDescriptors[i]);
            if (contentTypeKey != null)
            {
                factory = (NdRomContentConvertorFactory)contentConvertorFactories.get(contentTypeKey);
            }
            if (factory == null)
            {
                factory = ccf;
            }

            // The first descriptor seen for a factory creates its vector. Later descriptors are
            // appended, which keeps their relative input order within the group.
            Vector cDescriptors = (Vector)factory2CDescriptors.get(factory);
            if (cDescriptors != null)
            {
                cDescriptors.addElement(contentDescriptors[i]);
            }
            else
            {
                cDescriptors = new Vector();
                cDescriptors.addElement(contentDescriptors[i]);
                factory2CDescriptors.put(factory, cDescriptors);
            }
        }

        // iterate through factories and descriptors for each one, apply conversion and map resulting content descriptors
        // to the original ones; conversion errors are collected.
        Vector errorEvents = new Vector();
        Vector errorContentDescriptors = new Vector();
        // Factories are visited in the map's key order, not the input order. That is why map2 is
        // needed to rebuild the result.
        for (Enumeration enum1 = factory2CDescriptors.keys(); enum1.hasMoreElements();)
        {
            NdRomContentConvertorFactory factory =
                (NdRomContentConvertorFactory)enum1.nextElement();
            Vector cDescriptors = (Vector)factory2CDescriptors.get(factory);
            NdRomContentDescriptor[] contentDescriptors1 = new NdRomContentDescriptor[cDescriptors.size()];
            cDescriptors.copyInto(contentDescriptors1);

            // Convertors receive copies made with the copy constructor. The originals stay
            // unchanged and serve as the keys of map2.
            NdRomContentDescriptor[] contentDescriptors2 = new NdRomContentDescriptor[contentDescriptors1.length];
            for (int i = 0; i < contentDescriptors1.length; i++)
            {
                contentDescriptors2[i] = new NdRomContentDescriptor(contentDescriptors1[i]);
            }

            try
            {
                NdRomContentDescriptor[] contentDescriptors3 = factory.createContentConvertor().convert(contentDescriptors2);
                // Relies on the convertor returning results aligned by index with its input, so
                // result i belongs to original i.
                for (int i = 0; i < contentDescriptors1.length; i++)
                {
                    map2.put(contentDescriptors1[i], contentDescriptors3[i]);
                }
            }
            catch (NdRomContentConvertorException e)
            {
                // The exceptions and descriptors arrays are paired by index. A failing factory
                // does not stop later factories from running.
                Exception[] exceptions = e.getExceptions();
                NdRomContentDescriptor[] contentDescriptors3 = e.getContentDescriptors();
                for (int i = 0; i < exceptions.length; i++)
                {
                    errorEvents.addElement(exceptions[i]);
                    errorContentDescriptors.addElement(contentDescriptors3[i]);
                }
            }
        }

        // Any error aborts here, before attributes are rewritten. Conversions that succeeded are
        // discarded.
        if (errorEvents.size() != 0)
        {
            throw new NdRomContentConvertorException(
                errorEvents,
                errorContentDescriptors);
        }

        // Example: with input [a, b, c], where a and c go to factory F and b goes to the default,
        // the groups are F:[a, c] and default:[b]. map2 then gives the result [a', b', c'].
        NdRomContentDescriptor[] result = new NdRomContentDescriptor[contentDescriptors.length];
        for (int i = 0; i < contentDescriptors.length; i++)
        {
            result[i] = (NdRomContentDescriptor)map2.get(contentDescriptors[i]);
        }

        for (int i = 0; i < result.length; i++)
        {
            // Filters each result's attributes. The creation id gets the current connection's user
            // as its value. Attributes with the local prefix, the last check-in time and user, and
            // the version id are dropped. All others are kept in their order.
            NdRepositoryEntryAttribute[] attrs = result[i].getAttributes();
            Vector savedAttrs = new Vector(attrs.length);
            for (int j = 0; j < attrs.length; j++)
            {
                String attbID = attrs[j].getAttbId();
                if (attbID.equals("innovatorItemCreationId"))
                {
                    // The continue keeps the original creation-id value from also being added.
                    savedAttrs.addElement(new NdRepositoryEntryAttribute(attbID, connectionContext.getRepositoryConnection().getUser()));
                    continue;
                }
                if (
                    !attbID.startsWith("com.quarilix.repository.local.") &&
                    !attbID.equals("entryLastCheckInTime") &&
                    !attbID.equals("entryLastCheckInUser") &&
                    !attbID.equals("innovatorItemVersionId"))
                {
                    savedAttrs.addElement(attrs[j]);
                }
            }

            // The array is rebuilt from savedAttrs, whose size can be smaller than the original
            // attribute count.
            attrs = new NdRepositoryEntryAttribute[savedAttrs.size()];
            savedAttrs.copyInto(attrs);
            result[i].setAttributes(attrs);
        }

        return result;
    }

    // initialize array of mapping between the content type and the corresponding factory
    private void initFactories(NdRomConnectionContext romConnectionContext)
    {
        // Keeps the context for the user lookup in convert, then builds the type-to-factory map.
        connectionContext = romConnectionContext;
        NdRomContentConvertorFactory[] contentConvertorFactories =
            romConnectionContext.getRomContentConvertorFactories();
        this.contentConvertorFactories = new NdHashMap();
        for (int i = 0; i < contentConvertorFactories.length; i++)
        {
            String[] contentTypes =
                contentConvertorFactories[i].getSupportedContentTypes();
            // A factory that returns null supported types is left out of the map and so is never
            // selected by key.
            if (contentTypes != null)
            {
                for (int j = 0; j < contentTypes.length; j++)
                {
                    this.contentConvertorFactories.put(contentTypes[j], contentConvertorFactories[i]);
                }
            }
        }
    }

    /**
     * Returns the contentType attribute value, with "Fixed" remapped. With type "Project" it
     * becomes "Instance", with any other non-null type it becomes "Template", and with no type it
     * becomes null, which selects the default factory. If an attribute id repeats, the last value
     * wins. Example: contentType=Fixed and type=Page gives "Template".
     */
    private static String contentTypeKey(NdRomContentDescriptor contentDescriptor)
    {
        String contentType = null;
        String type = null;
        NdRepositoryEntryAttribute[] attbs = contentDescriptor.getAttributes();
        for (int i = 0; i < attbs.length; i++)
        {
            String attbId = attbs[i].getAttbId();
            if ("contentType".equals(attbId))
            {
                contentType = attbs[i].getAttbValue();
                continue;
            }
            if ("type".equals(attbId))
            {
                type = attbs[i].getAttbValue();
            }
        }

        if ("Fixed".equals(contentType))
        {
            if ("Project".equals(type))
            {
                contentType = "Instance";
            }
            else
            {
                if (type != null)
                {
                    contentType = "Template";
                }
                else
                {
                    contentType = null;
                }
            }
        }

        return contentType;
    }

    /**
     * Builds a descriptor from the item's content and location and from the attributes its parent
     * workspace directory holds for the entry. A repository failure is wrapped in NdRomException.
     */
    public NdRomContentDescriptor createContentDescriptor(NdRomItem romItem) throws NdRomException
    {
        try
        {
            NdLocation location = romItem.getLocation();
            String content = romItem.getContent();
            NdWorkspaceEntry workspaceFile = romItem.getWorkspaceEntry();
            NdWorkspaceDirectory parentContainer = (NdWorkspaceDirectory)workspaceFile.getContainerDirectory();
            NdRepositoryEntryAttribute[] attrs = parentContainer.getRepositoryEntryAttributes(workspaceFile);
            // This stays null when no "guid" attribute exists. Only the first "guid" attribute is
            // parsed.
            DeterminatorKey guidKey = null;
            for (int i = 0; i < attrs.length; i++)
            {
                if ("guid".equals(attrs[i].getAttbId()))
                {
                    guidKey = DeterminatorKey.fromString(attrs[i].getAttbValue());
                    break;
                }
            }
            return new NdRomContentDescriptor(
                content,
                attrs,
                location,
                guidKey);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * For each descriptor, walks from the root along its new location. Every component but the
     * last is looked up as a directory, and the last names the item that is created. Any
     * exception, including a failed cast, is recorded so the remaining descriptors are still
     * saved. One exception listing every failure is thrown at the end.
     */
    public void save(NdRomDirectory romRootDir, NdRomContentDescriptor[] contentDescriptors) throws NdRomException
    {
        Vector errorEvents = new Vector();
        Vector errorContentDescriptors = new Vector();
        for (int i = 0; i < contentDescriptors.length; i++)
        {
            try
            {
                NdLocation location = contentDescriptors[i].getNewLocation();
                int len = location.getComponentLength();
                NdRomDirectory romDirectory = romRootDir;
                // Example: for the location a/b/item, the code looks up a and then b inside it,
                // then creates "item" in b.
                for (int j = 0; j < len - 1; j++) //not the last component name -- item itself
                {
                    romDirectory =
                        (NdRomDirectory)romDirectory.lookupEntry(
                            NdLocationFactory.createLocation(location.getComponent(j)));
                }
                ((NdRomMutableDirectory)romDirectory).createItem(
                    location.getComponent(len - 1),
                    contentDescriptors[i].getContent(),
                    contentDescriptors[i].getAttributes(),
                    true);
            }
            catch (Exception ex)
            {
                // The failing descriptor is paired by position with its exception.
                errorEvents.addElement(ex);
                errorContentDescriptors.addElement(contentDescriptors[i]);
            }
        }
        if (errorEvents.size() != 0)
        {
            throw new NdRomContentConvertorException(
                errorEvents,
                errorContentDescriptors);
        }
    }

    /**
     * Nothing is saved if convert throws.
     */
    public void convertAndSave(NdRomDirectory romRootDir, NdRomContentDescriptor[] contentDescriptors) throws NdRomException
    {
        NdRomContentDescriptor[] convertedDescriptors = convert(contentDescriptors);
        save(romRootDir, convertedDescriptors);
    }

    /**
     * Target directories are created while the descriptors are collected, so they already exist
     * when save walks the new locations from the target's ROM root.
     */
    public void copyConvertAndSave(NdRomDirectory sourceRomDirectory, NdRomDirectory targetRomDirectory) throws NdRomException
    {
        Vector contentDescriptors = new Vector();
        copyEntriesInto(contentDescriptors, sourceRomDirectory, targetRomDirectory);
        // Descriptors keep the order of the depth-first walk. They are saved from the target's ROM
        // root, because their new locations are built from the target directory's full location.
        NdRomContentDescriptor[] convertedDescriptors = new NdRomContentDescriptor[contentDescriptors.size()];
        contentDescriptors.copyInto(convertedDescriptors);
        convertAndSave(targetRomDirectory.getRomRoot(), convertedDescriptors);
    }

    /**
     * Copies depth-first. A null source adds nothing. A child directory is created under the
     * target and recursed into. A child item becomes a descriptor whose new location is the target
     * location plus the child's name. Example: a source holding directory D with item i, copied to
     * target T, creates T/D and collects i with the new location T/D/i.
     */
    private void copyEntriesInto(Vector contentDescriptors, NdRomDirectory sourceRomDirectory, NdRomDirectory targetRomDirectory) throws NdRomException
    {
        try
        {
            if (sourceRomDirectory != null)
            {
                NdLocation targetLocation = targetRomDirectory.getLocation();
                NdRomEntry[] children = sourceRomDirectory.getEntries();
                for (int i = 0; i < children.length; i++)
                {
                    NdRomEntry entry = children[i];
                    NdLocation location = entry.getLocation();
                    // The last location component is the child's own name.
                    String childLocationName = location.getComponent(location.getComponentLength() - 1);
                    if (entry instanceof NdRomDirectory)
                    {
                        NdLocation externalLocation = NdLocationFactory.createLocation(childLocationName);
                        NdRomDirectory childRomDirectory = ((NdRomMutableDirectory)targetRomDirectory).createDirectory(
                            externalLocation,
                            true);
                        copyEntriesInto(contentDescriptors, (NdRomDirectory)entry, childRomDirectory);
                    }
                    else
                    {
                        NdRomContentDescriptor contentDescriptor = createContentDescriptor((NdRomItem)entry);
                        contentDescriptor.setNewLocation(targetLocation.appendExternalComponent(childLocationName));
                        contentDescriptors.addElement(contentDescriptor);
                    }
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }
}
