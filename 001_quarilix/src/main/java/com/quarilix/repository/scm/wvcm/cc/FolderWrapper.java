/*
 * Adapts a WVCM Folder so it can be handed out as a Folder while carrying a map of preset property
 * values supplied at construction. This class and its ResourceWrapper parent hold the same folder
 * object: the parent holds it as a plain Resource, and this class holds it as a Folder so
 * folder-only calls can be forwarded. Nearly every method passes its arguments straight to the
 * folder and returns its result unchanged, and exceptions from the folder propagate as they are.
 * The child list is the one value this class first looks up in the preset map; every other getter
 * overridden here goes directly to the folder.
 */
package com.quarilix.repository.scm.wvcm.cc;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Provider;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.WvcmException;

public class FolderWrapper extends ResourceWrapper implements Folder {
    /**
     * This is the same reference the parent stores, typed as Folder so that binding children and
     * reading members can be forwarded without casting.
     */
    private Folder wrappedFolder;

    /**
     * The folder becomes the delegate for both this class and the parent, and the map is handed to
     * the parent, which keeps it by reference for later preset lookups.
     */
    public <T extends Resource> FolderWrapper(Folder wrappedFolder, Map<PropertyNameList.PropertyName<T>, T> properties) {
        super(wrappedFolder, properties);
        this.wrappedFolder = wrappedFolder;
    }

    /**
     * Binds the resource under the given name in the wrapped folder and returns the folder the
     * provider hands back, which is not wrapped and so carries no presets.
     */
    public Folder doBindChild(String s, Resource resource, BindFlag[] bindFlags, Feedback feedback) throws WvcmException {
        return wrappedFolder.doBindChild(s, resource, bindFlags, feedback);
    }

    @Override
    public Resource doCopy(Location location, CopyFlag[] copyFlags, Feedback feedback) throws WvcmException {
        return wrappedFolder.doCopy(location, copyFlags, feedback);
    }

    /**
     * Returns whatever the folder's provider returns rather than a new wrapper, so the result has
     * none of this wrapper's presets.
     */
    @Override
    public Resource doFind(Feedback feedback) throws WvcmException {
        return wrappedFolder.doFind(feedback);
    }

    @Override
    public <T extends Resource> ResourceList.ResponseIterator<T> doFindAll(Feedback feedback) throws WvcmException {
        return wrappedFolder.doFindAll(feedback);
    }

    @Override
    public PropertyNameList doGetPropertyNameList(Feedback feedback) throws WvcmException {
        return wrappedFolder.doGetPropertyNameList(feedback);
    }

    @Override
    public PropertyNameList doGetPropertyNameList(String s, Feedback feedback) throws WvcmException {
        return wrappedFolder.doGetPropertyNameList(s, feedback);
    }

    @Override
    public Resource doReadContent(OutputStream outputStream, Feedback feedback) throws WvcmException {
        return wrappedFolder.doReadContent(outputStream, feedback);
    }

    /**
     * Forwards the boolean flag untouched; the iterator yields the provider's own resources rather
     * than wrappers.
     */
    public ResourceList.ResponseIterator<Resource> doReadMemberList(boolean b, Feedback feedback) throws WvcmException {
        return wrappedFolder.doReadMemberList(b, feedback);
    }

    @Override
    public Resource doReadProperties(Feedback feedback) throws WvcmException {
        return wrappedFolder.doReadProperties(feedback);
    }

    /**
     * All five arguments are forwarded in the order received; nothing here checks the names or
     * flags before the folder sees them.
     */
    public Folder doRebindChild(String s, Folder folder, String s1, RebindFlag[] rebindFlags, Feedback feedback) throws WvcmException {
        return wrappedFolder.doRebindChild(s, folder, s1, rebindFlags, feedback);
    }

    @Override
    public void doUnbindAll(Feedback feedback) throws WvcmException {
        wrappedFolder.doUnbindAll(feedback);
    }

    public Folder doUnbindChild(String s, Feedback feedback) throws WvcmException {
        return wrappedFolder.doUnbindChild(s, feedback);
    }

    @Override
    public Resource doWriteContent(InputStream inputStream, String s, Feedback feedback) throws WvcmException {
        return wrappedFolder.doWriteContent(inputStream, s, feedback);
    }

    @Override
    public Resource doWriteProperties(Feedback feedback) throws WvcmException {
        return wrappedFolder.doWriteProperties(feedback);
    }

    @Override
    public void forgetProperty(PropertyNameList.PropertyName<?> propertyName) {
        wrappedFolder.forgetProperty(propertyName);
    }

    /**
     * Returns the preset child list when the map holds one under CHILD_LIST, and otherwise asks
     * the folder. For example, a wrapper built with a map holding a two-entry list under
     * CHILD_LIST returns that list without calling the folder, while one built with an empty map
     * asks the folder. A key mapped to null counts as absent.
     */
    public ResourceList<Resource> getChildList() throws WvcmException {
        ResourceList<Resource> childList = getCachedProperty(CHILD_LIST);
        if (childList != null) {
            return childList;
        }

        return wrappedFolder.getChildList();
    }

    public Map<String, Resource> getChildMap() throws WvcmException {
        return wrappedFolder.getChildMap();
    }

    /**
     * Unlike ResourceWrapper.getComment, this skips the preset map, so a comment stored under
     * COMMENT is not returned for folders; the same holds for the creation date, creator display
     * name, parent list and getProperty overrides below.
     */
    @Override
    public String getComment() throws WvcmException {
        return wrappedFolder.getComment();
    }

    @Override
    public String getContentCharacterSet() throws WvcmException {
        return wrappedFolder.getContentCharacterSet();
    }

    @Override
    public String getContentIdentifier() throws WvcmException {
        return wrappedFolder.getContentIdentifier();
    }

    @Override
    public Locale getContentLanguage() throws WvcmException {
        return wrappedFolder.getContentLanguage();
    }

    @Override
    public long getContentLength() throws WvcmException {
        return wrappedFolder.getContentLength();
    }

    @Override
    public String getContentType() throws WvcmException {
        return wrappedFolder.getContentType();
    }

    @Override
    public Date getCreationDate() throws WvcmException {
        return wrappedFolder.getCreationDate();
    }

    @Override
    public String getCreatorDisplayName() throws WvcmException {
        return wrappedFolder.getCreatorDisplayName();
    }

    @Override
    public String getDisplayName() throws WvcmException {
        return wrappedFolder.getDisplayName();
    }

    @Override
    public Date getLastModified() throws WvcmException {
        return wrappedFolder.getLastModified();
    }

    @Override
    public ResourceList<Folder> getParentList() throws WvcmException {
        return wrappedFolder.getParentList();
    }

    @Override
    public Location getPathnameLocation() throws WvcmException {
        return wrappedFolder.getPathnameLocation();
    }

    /**
     * Goes straight to the folder, so getProperty(CHILD_LIST) can differ from getChildList when a
     * preset child list exists.
     */
    @Override
    public <T> T getProperty(PropertyNameList.PropertyName<T> tPropertyName) throws WvcmException {
        return wrappedFolder.getProperty(tPropertyName);
    }

    @Override
    public List<String> getProviderList() throws WvcmException {
        return wrappedFolder.getProviderList();
    }

    @Override
    public String getResourceIdentifier() throws WvcmException {
        return wrappedFolder.getResourceIdentifier();
    }

    @Override
    public ResourceList<Folder> getWorkspaceFolderList() throws WvcmException {
        return wrappedFolder.getWorkspaceFolderList();
    }

    @Override
    public Location location() {
        return wrappedFolder.location();
    }

    @Override
    public void modifyLocation(Location location) {
        wrappedFolder.modifyLocation(location);
    }

    @Override
    public PropertyNameList propertyNameList() {
        return wrappedFolder.propertyNameList();
    }

    @Override
    public Provider provider() {
        return wrappedFolder.provider();
    }

    @Override
    public void removeProperty(PropertyNameList.PropertyName<?> propertyName) {
        wrappedFolder.removeProperty(propertyName);
    }

    /**
     * Setters write only to the wrapped folder and leave the preset map untouched.
     */
    @Override
    public void setComment(String s) {
        wrappedFolder.setComment(s);
    }

    @Override
    public void setContentCharacterSet(String s) {
        wrappedFolder.setContentCharacterSet(s);
    }

    @Override
    public void setContentLanguage(Locale locale) {
        wrappedFolder.setContentLanguage(locale);
    }

    @Override
    public void setContentType(String s) {
        wrappedFolder.setContentType(s);
    }

    @Override
    public void setCreatorDisplayName(String s) {
        wrappedFolder.setCreatorDisplayName(s);
    }

    @Override
    public void setDisplayName(String s) {
        wrappedFolder.setDisplayName(s);
    }

    @Override
    public <T> void setProperty(PropertyNameList.PropertyName<T> tPropertyName, T t) {
        wrappedFolder.setProperty(tPropertyName, t);
    }

    @Override
    public PropertyNameList updatedPropertyNameList() {
        return wrappedFolder.updatedPropertyNameList();
    }

    /**
     * Forwards the rebind with its flags and feedback unchanged; as with the other bind
     * operations, the returned Folder is the provider's object, not a wrapper.
     */
    public Folder doRebindAll(String s, Resource resource, RebindFlag[] rebindFlags, Feedback feedback) throws WvcmException {
        return wrappedFolder.doRebindAll(s, resource, rebindFlags, feedback);
    }
}
