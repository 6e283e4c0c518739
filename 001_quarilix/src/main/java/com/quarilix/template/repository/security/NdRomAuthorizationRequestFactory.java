package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomSchemaElement;

/**
 * A helper class for creating authorization requests.
 */
public class NdRomAuthorizationRequestFactory {

    /**
     * @param promDir  directory to list entries in
     * @return NdPromDirectoryEntriesListAuthorizationRequest
     */
    public static NdPromDirectoryEntriesListAuthorizationRequest
        newPromDirectoryEntriesListRequest(NdPromDirectory promDir) {

        // Every method here builds a fresh request on each call; nothing is cached or shared
        // between calls, and no argument is checked, so a null reaches the request constructor
        // unchanged.
        return new NdPromDirectoryEntriesListAuthorizationRequest(promDir);
    }

    /**
     * @param promDir  directory to create an entry in
     * @param elem  element of entry to be created
     * @param entryLoc entry location
     * @return NdPromDirectoryEntryCreateAuthorizationRequest
     */
    public static NdPromDirectoryEntryCreateAuthorizationRequest
        newPromDirectoryEntryCreateRequest(NdPromDirectory promDir, NdRomSchemaElement elem, NdLocation entryLoc) {
        // elem and entryLoc describe the entry to be created, alongside the directory that is to
        // hold it.
        return new NdPromDirectoryEntryCreateAuthorizationRequest(promDir, elem, entryLoc);
    }

    /**
     * @param parentDir  directory to delete an entry from
     * @param entryId  id of the entry to delete
     * @return NdPromDirectoryEntryDeleteAuthorizationRequest
     */
    public static NdPromDirectoryEntryDeleteAuthorizationRequest
        newPromDirectoryEntryDeleteRequest(NdPromDirectory parentDir, String entryId) {

        // The entry to delete is named by its id string, not by an entry object or a location.
        return new NdPromDirectoryEntryDeleteAuthorizationRequest(parentDir, entryId);
    }

    /**
     * @param promDir  directory to return an entry from
     * @param entryLocation  location of the entry
     * @return  NdPromDirectoryEntryLookupAuthorizationRequest
     */
    public static NdPromDirectoryEntryLookupAuthorizationRequest
        newPromDirectoryEntryLookupRequest(NdPromDirectory promDir, NdLocation entryLocation) {

        // Only the directory and a location are needed, so no entry object has to be resolved
        // before the lookup is authorized.
        return new NdPromDirectoryEntryLookupAuthorizationRequest(promDir, entryLocation);
    }

    /**
     * @param promDir  directory to add element to
     * @param promItem  item to add to directory
     * @return NdPromDirectoryItemAddAuthorizationRequest
     */
    public static NdPromDirectoryItemAddAuthorizationRequest
        newPromDirectoryItemAddRequest(NdPromDirectory promDir, NdPromItem promItem) {

        return new NdPromDirectoryItemAddAuthorizationRequest(promDir, promItem);
    }

    /**
     * @param promDir  directory to remove element from
     * @param promItem  item to remove from directory
     * @return NdPromDirectoryItemRemoveAuthorizationRequest
     */
    public static NdPromDirectoryItemRemoveAuthorizationRequest
        newPromDirectoryItemRemoveRequest(NdPromDirectory promDir, NdPromItem promItem) {

        return new NdPromDirectoryItemRemoveAuthorizationRequest(promDir, promItem);
    }

    /**
     * @param promDir  directory to do versioning on
     * @param entrySet  entry set for versioning operation
     * @return NdPromDirectoryVersioningAuthorizationRequest
     */
    public static NdPromDirectoryVersioningAuthorizationRequest
        newPromDirectoryVersioningRequest(NdPromDirectory promDir, NdRomEntrySet entrySet) {

        // The entry set names the entries in promDir that the versioning operation covers.
        return new NdPromDirectoryVersioningAuthorizationRequest(promDir, entrySet);
    }

    /**
     * @param  entry NdPromEntry, the attribute of which to be read
     * @param  attributeNames String[], name of the attribute to be read
     * @return  NdPromEntryAttributesReadAuthorizationRequest
     */
    public static NdPromEntryAttributesReadAuthorizationRequest
        newPromEntryAttributesReadRequest(NdPromEntry entry, String[] attributeNames) {

        // This method passes the caller's name array on as it is, without copying it.
        return new NdPromEntryAttributesReadAuthorizationRequest(entry, attributeNames);
    }

    /**
     * @param  entry NdPromEntry, the attribute of which to be written
     * @param  attributes NdRepositoryEntryAttribute[], attribute to be written
     * @return NdPromEntryAttributesWriteAuthorizationRequest
     */
    public static NdPromEntryAttributesWriteAuthorizationRequest
        newPromEntryAttributesWriteRequest(NdPromEntry entry, NdRepositoryEntryAttribute[] attributes) {

        // This method passes the caller's attribute array on as it is, without copying it.
        return new NdPromEntryAttributesWriteAuthorizationRequest(entry, attributes);
    }

    /**
     * @param  item NdPromEntry, management properties to be retrieved from
     * @return  NdPromEntryManagementPropertiesListAuthorizationRequest
     */
    public static NdPromEntryManagementPropertiesListAuthorizationRequest
        newPromEntryManagementPropertiesListRequest(NdPromEntry item) {

        return new NdPromEntryManagementPropertiesListAuthorizationRequest(item);
    }

    /**
     * @param  entry NdPromEntry, management properties to be read
     * @return  NdPromEntryManagementPropertiesReadAuthorizationRequest
     */
    public static NdPromEntryManagementPropertiesReadAuthorizationRequest
        newPromEntryManagementPropertiesReadRequest(NdPromEntry entry) {

        return new NdPromEntryManagementPropertiesReadAuthorizationRequest(entry);
    }

    /**
     * @param  entry NdPromEntry, management properties to be written
     * @param  nst  NdInstantiation, management properties to be written
     * @return  NdPromEntryManagementPropertiesWriteAuthorizationRequest
     */
    public static NdPromEntryManagementPropertiesWriteAuthorizationRequest
        newPromEntryManagementPropertiesWriteRequest(NdPromEntry entry, NdInstantiation nst) {

        // nst carries the management properties that are to be written to the entry.
        return new NdPromEntryManagementPropertiesWriteAuthorizationRequest(entry, nst);
    }

    /**
     * @param  entry NdPromEntry, management properties to be read from
     * @return  NdPromEntryManagementPropertyValuesReadAuthorizationRequest
     */
    public static NdPromEntryManagementPropertyValuesReadAuthorizationRequest
        newPromEntryManagementPropertyValuesReadRequest(NdPromEntry entry, String[] propertyNames) {

        // propertyNames selects which property values are read; the array is passed on without
        // copying here.
        return new NdPromEntryManagementPropertyValuesReadAuthorizationRequest(entry, propertyNames);
    }

    /**
     * @param  entry NdPromEntry, management properties to be written to
     * @return  NdPromEntryManagementPropertyValuesWriteAuthorizationRequest
     */
    public static NdPromEntryManagementPropertyValuesWriteAuthorizationRequest
        newPromEntryManagementPropertyValuesWriteRequest(NdPromEntry entry, String[] propertyNames, String[] values) {

        // Nothing here checks that propertyNames and values have the same length; both arrays are
        // passed on as given.
        return new NdPromEntryManagementPropertyValuesWriteAuthorizationRequest(entry, propertyNames, values);
    }

    /**
     * @param item  item to read content of.
     */
    public static NdPromItemContentReadAuthorizationRequest
        newPromItemContentReadRequest(NdPromItem item) {

        // This variant takes an NdPromItem; newRomItemContentReadRequest below builds the request
        // for an NdRomItem.
        return new NdPromItemContentReadAuthorizationRequest(item);
    }

    /**
     * @param item  item to write content of.
     */
    public static NdPromItemContentWriteAuthorizationRequest
        newPromItemContentWriteRequest(NdPromItem item) {

        // This variant takes an NdPromItem; newRomItemContentWriteRequest below builds the request
        // for an NdRomItem.
        return new NdPromItemContentWriteAuthorizationRequest(item);
    }

    /**
     * @param item  item to read content of.
     */
    public static NdRomItemContentReadAuthorizationRequest
        newRomItemContentReadRequest(NdRomItem item) {

        return new NdRomItemContentReadAuthorizationRequest(item);
    }

    /**
     * @param item  item to write content of.
     */
    public static NdRomItemContentWriteAuthorizationRequest
        newRomItemContentWriteRequest(NdRomItem item, String comment) {

        // The comment argument fills the request's content parameter, which later becomes the
        // second value of the NdRepositoryItemContent that the request builds.
        return new NdRomItemContentWriteAuthorizationRequest(item, comment);
    }

    /**
     * @param project  project whose content to write
     */
    public static NdPromProjectContentWriteAuthorizationRequest
        newPromProjectContentWriteRequest(NdPromProject project) {

        return new NdPromProjectContentWriteAuthorizationRequest(project);
    }

    /**
     * @param project  project to list directories from
     */
    public static NdPromProjectDirectoriesListAuthorizationRequest
        newPromProjectDirectoriesListRequest(NdPromProject project) {

        return new NdPromProjectDirectoriesListAuthorizationRequest(project);
    }

    /**
     * @param project project to add directory to
     * @param dirLoc  location of directory to add
     */
    public static NdPromProjectDirectoryAddAuthorizationRequest
        newPromProjectDirectoryAddRequest(NdPromProject project, NdLocation dirLoc) {

        return new NdPromProjectDirectoryAddAuthorizationRequest(project, dirLoc);
    }

    /**
     * @param project project to remove directory from
     * @param dirLoc  location of directory to remove
     */
    public static NdPromProjectDirectoryRemoveAuthorizationRequest
        newPromProjectDirectoryRemoveRequest(NdPromProject project, NdLocation dirLoc) {

        return new NdPromProjectDirectoryRemoveAuthorizationRequest(project, dirLoc);
    }

    /**
     * @param project  project to list subprojects from
     */
    public static NdPromProjectSubprojectsListAuthorizationRequest
        newPromProjectSubprojectsListRequest(NdPromProject project) {

        return new NdPromProjectSubprojectsListAuthorizationRequest(project);
    }

    /**
     * @param project project to add subprojects to
     * @param dirLoc  location of subprojects to add
     */
    public static NdPromProjectSubprojectAddAuthorizationRequest
        newPromProjectSubprojectAddRequest(NdPromProject project, NdLocation dirLoc) {

        // dirLoc is the location of the subproject to add.
        return new NdPromProjectSubprojectAddAuthorizationRequest(project, dirLoc);
    }

    /**
     * @param project project to remove subproject from
     * @param dirLoc  location of subproject to remove
     */
    public static NdPromProjectSubprojectRemoveAuthorizationRequest
        newPromProjectSubprojectRemoveRequest(NdPromProject project, NdLocation dirLoc) {

        // dirLoc is the location of the subproject to remove.
        return new NdPromProjectSubprojectRemoveAuthorizationRequest(project, dirLoc);
    }

    /**
     * @param project project to return an entry from
     * @param entryLoc  location of entry
     */
    public static NdPromProjectEntryLookupAuthorizationRequest
        newPromProjectEntryLookupRequest(NdPromProject project, NdLocation entryLoc) {

        return new NdPromProjectEntryLookupAuthorizationRequest(project, entryLoc);
    }

    /**
     * @param project project to read attributes from
     */
    public static NdPromProjectProjectAttributesReadAuthorizationRequest
        newPromProjectProjectAttributesReadRequest(NdPromProject project) {

        // This reads the project's own attributes; entry attributes go through
        // newPromEntryAttributesReadRequest instead.
        return new NdPromProjectProjectAttributesReadAuthorizationRequest(project);
    }

    /**
     * @param project project to read filter from
     */
    public static NdPromProjectFilterReadAuthorizationRequest
        newPromProjectFilterReadRequest(NdPromProject project)
    {
        return new NdPromProjectFilterReadAuthorizationRequest(project);
    }

    /**
     * @param project project to write filter to
     * @param filterTargetLoc location of the filter target
     */
    public static NdPromProjectFilterWriteAuthorizationRequest
        newPromProjectFilterWriteRequest(NdPromProject project, NdLocation filterTargetLoc)
    {
        // Writing names the filter target location, while reading the filter needs only the
        // project.
        return new NdPromProjectFilterWriteAuthorizationRequest(project, filterTargetLoc);
    }
}
