/*
 * Finds the management property library folders in the system project and builds, on first use, an
 * index of category template locations keyed by schema codes or by name. The constructor seeds
 * directoryLocationList with four fixed /system/ locations; getCategoryIndex then walks the
 * category templates folder recursively, appending each subdirectory found to that list and filing
 * every other entry into a CategoryLocationIndex. Every category lookup goes through
 * getCategoryIndex, so the walk runs once per manager, and getAllMPDirectoryLocations triggers it
 * before copying the list. The four directory getters resolve a fixed relative path in a given
 * project, or in the system project when passed null, and throw when it is missing or not a
 * directory.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdAttribute;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.impl.SchemaAttributeTypes;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Hashtable;
import java.util.Vector;

public class NdRomManagementPropertiesTemplateManager implements
        NdRomSchemaConstants, NdRomManagementPropertiesConstants {

    public static final String MANAGEMENT_PROPERTY_VALUE_PARAMETER_NAME = "value";

    /**
     * getEntryMPCTLocation finds the entry category by this name in the named map, which only
     * holds names that matched none of the three schema code lookups, so a category named "Entry"
     * is reached only while "Entry" is not a schema type name.
     */
    private final static String ENTRY_CATEGORY_KEY = "Entry";

    /**
     * Paths are relative to the project root; lookups build locations from them with no prefix,
     * while the constructor prefixes them with "/system/" for the directory list.
     */
    private static final String libraryFolderPath = "Management Properties Library Folder";

    private static final String categoryTemplatesPath = "Management Properties Library Folder/Management Property Category Templates";

    private static final String templatesPath = "Management Properties Library Folder/Management Property Templates";

    private static final String typesPath = "Management Properties Library Folder/Management Property Types";

    /**
     * Null until getCategoryIndex finishes a full walk without throwing.
     */
    private CategoryLocationIndex categoryIndex;

    private final NdDefaultRomManagementPropertiesManager defaultManager;

    /**
     * Snapshot of directoryLocationList taken on the first getAllMPDirectoryLocations call.
     */
    private NdLocation[] allDirectoryLocations;

    /**
     * Starts with the four fixed library locations; indexCategoryEntry appends each directory it
     * visits.
     */
    private Vector directoryLocationList;

    /**
     * Maps category template locations by the schema code or name derived from each entry's
     * display name, and keeps every indexed location in orderedLocations as well.
     */
    private static class CategoryLocationIndex {
        private Hashtable typeLocations;

        private Hashtable contentTypeLocations;

        private Hashtable subTypeLocations;

        private Hashtable namedLocations; // key is category name, value is
                                          // location

        private Vector orderedLocations; // all locations in indexing order

        CategoryLocationIndex() {
            typeLocations = new Hashtable();
            contentTypeLocations = new Hashtable();
            subTypeLocations = new Hashtable();
            namedLocations = new Hashtable();
            orderedLocations = new Vector(30);
        }

        /**
         * Tries the display name against three schema lookups in a fixed order, where -1 means no
         * match: getContentTypeCode fills typeLocations, getSubTypeCode fills subTypeLocations and
         * getTypeCode fills contentTypeLocations, so a name matching several is filed only under
         * the first. A name matching none goes to namedLocations by itself. A repeated key
         * replaces the earlier map value, but both locations stay in orderedLocations.
         */
        public void indexEntry(NdRomEntry entry) throws NdRomException {
            NdLocation location = NdPromProjectUtil
                    .getRelativeLocation((NdPromEntry) entry);
            String name = entry.getDisplayName();
            int typeCode = SchemaAttributeTypes.getContentTypeCode(name);
            if (typeCode != -1) {
                typeLocations.put(new Integer(typeCode), location);
                orderedLocations.addElement(location);
            } else {
                int subTypeCode = SchemaAttributeTypes.getSubTypeCode(name);
                if (subTypeCode != -1) {
                    subTypeLocations.put(new Integer(subTypeCode), location);
                    orderedLocations.addElement(location);
                } else {
                    int contentTypeCode = SchemaAttributeTypes
                            .getTypeCode(name);
                    if (contentTypeCode != -1) {
                        contentTypeLocations.put(new Integer(contentTypeCode),
                                location);
                        orderedLocations.addElement(location);
                    } else if (name.length() > 0) {
                        namedLocations.put(name, location);
                        orderedLocations.addElement(location);
                    } else {
                        // An empty name is reported on System.err and the entry is skipped rather
                        // than thrown, so one bad entry does not stop the walk.
                        String errMsg = new StringBuffer().append(
                                "The entry at ").append(location.toString())
                                .append(
                                        " does not have a proper display name for a "
                                                + "management property category.\n").append(
                                        " The name should match a contentType, "
                                                + "subType or type name from the schema.")
                                .toString();
                        System.err.println(errMsg);
                    }
                }
            }
        }

        public NdLocation getTypeLocation(int typeID) {
            return (NdLocation) typeLocations.get(new Integer(typeID));
        }

        /**
         * A contentTypeID of 0 selects the map filled from getTypeCode, keyed by typeID; any other
         * value ignores typeID and looks up subTypeLocations. For example (5, 0) returns the
         * category whose name gave type code 5, while (5, 7) returns the one whose name gave sub
         * type code 7. A missing key returns null.
         */
        public NdLocation getEntityLocation(int typeID, int contentTypeID) {
            if (contentTypeID == 0)
                return (NdLocation) contentTypeLocations
                        .get(new Integer(typeID));
            else
                return (NdLocation) subTypeLocations
                        .get(new Integer(contentTypeID));
        }

        public NdLocation getNamedLocation(String categoryName) {
            return (NdLocation) namedLocations.get(categoryName);
        }

        /**
         * Returns a new array in indexing order, named categories included, so callers can change
         * it without touching the index.
         */
        public NdLocation[] getAllLocations() {
            NdLocation[] locations = new NdLocation[orderedLocations.size()];
            orderedLocations.copyInto(locations);
            return locations;
        }
    }

    /**
     * allDirectoryLocations stays null here so the first getAllMPDirectoryLocations call includes
     * directories found by the index walk.
     */
    public NdRomManagementPropertiesTemplateManager(
            NdDefaultRomManagementPropertiesManager romManager) {
        defaultManager = romManager;
        allDirectoryLocations = null;
        directoryLocationList = new Vector(20);
        directoryLocationList.addElement(NdLocationFactory
                .createLocation("/system/" + libraryFolderPath));
        directoryLocationList.addElement(NdLocationFactory
                .createLocation("/system/" + categoryTemplatesPath));
        directoryLocationList.addElement(NdLocationFactory
                .createLocation("/system/" + templatesPath));
        directoryLocationList.addElement(NdLocationFactory
                .createLocation("/system/" + typesPath));
    }

    /**
     * Builds into a local index and assigns the field only after the walk succeeds, so a missing
     * system project or category folder throws NdRomException and leaves categoryIndex null for
     * the next call to retry.
     */
    private CategoryLocationIndex getCategoryIndex() throws NdRomException {
        if (categoryIndex == null) {
            CategoryLocationIndex index = new CategoryLocationIndex();
            NdPromProject system = defaultManager.getSystemProject();
            if (system == null) {
                throw new NdRomException(NdStrings
                        .getString("MissingSystemLibraryInCurrentRepository"));
            } else {
                NdPromEntry categoryFolder = system
                        .lookupEntry(NdLocationFactory
                                .createLocation(categoryTemplatesPath));
                if (categoryFolder == null
                        || !(categoryFolder instanceof NdPromDirectory)) {
                    throw new NdRomException(NdStrings.formatWithOne(
                            "FailedToLocateMPCategoryDirectory",
                            categoryTemplatesPath));
                } else {
                    indexCategoryEntry(index, categoryFolder);
                }
            }
            // if no exception was thrown we now have the index, so assign it
            // as a global variable
            categoryIndex = index;
        }
        return categoryIndex;
    }

    /**
     * Depth-first: a directory records its location and recurses into the entries getAllEntries
     * returns, in that order, so orderedLocations follows the same traversal order; a
     * non-directory is passed to indexEntry.
     */
    private void indexCategoryEntry(CategoryLocationIndex index, NdRomEntry entry)
            throws NdRomException {
        if (entry instanceof NdRomDirectory) {
            directoryLocationList.addElement(entry.getLocation());
            NdRomEntry[] subEntries = RepositoryEntryUtil.getAllEntries((NdRomDirectory) entry, false);
            for (int i = 0; i < subEntries.length; i++) {
                indexCategoryEntry(index, subEntries[i]);
            }
        } else {
            index.indexEntry(entry);
        }
    }

    /**
     * Once built, the same array instance is returned on every later call.
     */
    public NdLocation[] getAllMPDirectoryLocations() throws NdRomException {
        if (allDirectoryLocations == null) {
            // building the index also collects the category directories
            getCategoryIndex();
            allDirectoryLocations = new NdLocation[directoryLocationList
                    .size()];
            directoryLocationList.copyInto(allDirectoryLocations);
        }
        return allDirectoryLocations;
    }

    /**
     * A null project falls back to the system project; the entry at libraryFolderPath must exist
     * and be a directory, otherwise NdRomException names the path. The three getters below follow
     * the same pattern for their own paths.
     */
    public NdPromDirectory getMPLibraryDirectory(NdPromProject project)
            throws NdRomException {
        NdLocation location = NdLocationFactory
                .createLocation(libraryFolderPath);
        if (project == null) {
            project = defaultManager.getSystemProject();
        }
        NdPromEntry entry = project.lookupEntry(location);
        if (entry != null && entry instanceof NdPromDirectory) {
            return (NdPromDirectory) entry;
        }
        throw new NdRomException(NdStrings.formatWithOne(
                "FailedToLocateMPLibraryDirectory", libraryFolderPath));
    }

    public NdPromDirectory getMPCategoryTemplateDirectory(NdPromProject project)
            throws NdRomException {
        NdLocation location = NdLocationFactory
                .createLocation(categoryTemplatesPath);
        if (project == null) {
            project = defaultManager.getSystemProject();
        }
        NdPromEntry entry = project.lookupEntry(location);
        if (entry != null && entry instanceof NdPromDirectory) {
            return (NdPromDirectory) entry;
        }
        throw new NdRomException(NdStrings.formatWithOne(
                "FailedToLocateMPCategoryDirectory", categoryTemplatesPath));
    }

    public NdPromDirectory getMPTemplateDirectory(NdPromProject project)
            throws NdRomException {
        NdLocation location = NdLocationFactory.createLocation(templatesPath);
        if (project == null) {
            project = defaultManager.getSystemProject();
        }
        NdPromEntry entry = project.lookupEntry(location);
        if (entry != null && entry instanceof NdPromDirectory) {
            return (NdPromDirectory) entry;
        }
        throw new NdRomException(NdStrings.formatWithOne(
                "FailedToLocateMPTemplateDirectory", templatesPath));
    }

    public NdPromDirectory getMPTypeDirectory(NdPromProject project)
            throws NdRomException {
        NdLocation location = NdLocationFactory.createLocation(typesPath);
        if (project == null) {
            project = defaultManager.getSystemProject();
        }
        NdPromEntry entry = project.lookupEntry(location);
        if (entry != null && entry instanceof NdPromDirectory) {
            return (NdPromDirectory) entry;
        }
        throw new NdRomException(NdStrings.formatWithOne(
                "FailedToLocateMPTypeDirectory", typesPath));
    }

    // Management Property Category Template (MPCT) methods
    public NdLocation getEntryMPCTLocation() throws NdRomException {
        // If the index is not initialized getCategoryIndex() will do so.
        return getCategoryIndex().getNamedLocation(ENTRY_CATEGORY_KEY);

    }

    /**
     * typeID is looked up in typeLocations, which is keyed by getContentTypeCode results; null
     * when no category matched.
     */
    public NdLocation getInnovatorEntityMPCTLocation(int typeID)
            throws NdRomException {
        // If the index is not initialized getCategoryIndex() will do so.
        return getCategoryIndex().getTypeLocation(typeID);

    }

    /**
     * Get the management properties category template location for an entity
     * type and content type.
     */
    public NdLocation getEntityMPCTLocation(int typeID, int contentTypeID)
            throws NdRomException {
        // Null when no category template matches; see CategoryLocationIndex.getEntityLocation for
        // how the two codes choose the map.
        return getCategoryIndex().getEntityLocation(typeID, contentTypeID);

    }

    public NdLocation[] getAllMPCTLocations() throws NdRomException {
        // If the index is not initialized getCategoryIndex() will do so.
        return getCategoryIndex().getAllLocations();
    }

    /**
     * Determine if a particular parameter definition in a template is a
     * management property definition.
     */
    public static boolean isManagementPropertyDefinition(
            NdAbstractParameter parameter) {
        // A null attribute array gives false. The scan returns true at the first attribute with
        // the definition name and value exactly "true"; an earlier attribute with that name and
        // another value does not end the search, so [name="false", name="true"] still gives true.
        NdAttribute[] attributes = parameter.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                NdAttribute attribute = attributes[i];
                if (attribute.getName().equals(
                        MANAGEMENT_PROPERTIES_DEFINITION_ATTRIBUTE_NAME)) {
                    if (MANAGEMENT_PROPERTIES_DEFINITION_ATTRIBUTE_VALUE_TRUE
                            .equals(attribute.getValue())) {
                        return true;
                    }
                }
            }
        }
        // default to false in other cases
        return false;
    }

}
