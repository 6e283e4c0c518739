/*
 * Wraps a WVCM Resource and lets callers supply fixed values for some properties, which are
 * returned instead of the resource's own. A getter with a preset path asks the map first and falls
 * back to the wrapped resource only when the map has no non-null value under that name; all other
 * methods forward to the resource. This class never changes the map, and setters affect only the
 * wrapped resource, so after setComment a preset COMMENT still wins on getComment. Equality and
 * hashing follow the wrapped resource, and subclasses such as FolderWrapper reuse the lookup
 * through the protected helper.
 */
package com.quarilix.repository.scm.wvcm.cc;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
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

public class ResourceWrapper implements Resource {
    /**
     * Every forwarding call goes to this object; it is set once in the constructor and never
     * replaced.
     */
    private Resource wrappedResource;
    // Preset property values that take precedence over the wrapped resource's values
    private Map<PropertyNameList.PropertyName<?>, ?> properties;

    /**
     * The map is stored by reference, not copied, so entries the caller adds later are seen by
     * later lookups. It must be non-null, because each preset lookup calls get on it.
     */
    public <T extends Resource> ResourceWrapper(Resource wrappedResource, Map<PropertyNameList.PropertyName<T>, T> properties) {
        this.wrappedResource = wrappedResource;
        // Going through the raw Map type drops the single type parameter T so that values of
        // different property types can share one field; the cast is unchecked.
        this.properties = (Map<PropertyNameList.PropertyName<?>, ?>)(Map)properties;
    }

    /**
     * Returns null when the name is missing or mapped to null, and every caller reads that as "no
     * preset". The cast to T is unchecked, so a value of the wrong type only shows up as a
     * ClassCastException where the caller assigns the result.
     */
    protected <T> T getCachedProperty(PropertyNameList.PropertyName<T> propertyName) {
        return (T)properties.get(propertyName);
    }

    public Resource doCopy(Location location, CopyFlag[] copyFlags, Feedback feedback) throws WvcmException {
        return wrappedResource.doCopy(location, copyFlags, feedback);
    }

    public Resource doFind(Feedback feedback) throws WvcmException {
        return wrappedResource.doFind(feedback);
    }

    public <T extends Resource> ResourceList.ResponseIterator<T> doFindAll(Feedback feedback) throws WvcmException {
        return wrappedResource.doFindAll(feedback);
    }

    public PropertyNameList doGetPropertyNameList(Feedback feedback) throws WvcmException {
        return wrappedResource.doGetPropertyNameList(feedback);
    }

    public PropertyNameList doGetPropertyNameList(String s, Feedback feedback) throws WvcmException {
        return wrappedResource.doGetPropertyNameList(s, feedback);
    }

    public Resource doReadContent(OutputStream outputStream, Feedback feedback) throws WvcmException {
        return wrappedResource.doReadContent(outputStream, feedback);
    }

    public Resource doReadProperties(Feedback feedback) throws WvcmException {
        return wrappedResource.doReadProperties(feedback);
    }

    public void doUnbindAll(Feedback feedback) throws WvcmException {
        wrappedResource.doUnbindAll(feedback);
    }

    public Resource doWriteContent(InputStream inputStream, String s, Feedback feedback) throws WvcmException {
        return wrappedResource.doWriteContent(inputStream, s, feedback);
    }

    public Resource doWriteProperties(Feedback feedback) throws WvcmException {
        return wrappedResource.doWriteProperties(feedback);
    }

    public void forgetProperty(PropertyNameList.PropertyName<?> propertyName) {
        wrappedResource.forgetProperty(propertyName);
    }

    /**
     * Example: with a map holding a string under COMMENT, that string is returned and the resource
     * is not read; with no entry, the resource's comment (or its exception) comes back.
     */
    public String getComment() throws WvcmException {
        String comment = getCachedProperty(COMMENT);
        if (comment != null) {
            return comment;
        }

        return wrappedResource.getComment();
    }

    public String getContentCharacterSet() throws WvcmException {
        return wrappedResource.getContentCharacterSet();
    }

    public String getContentIdentifier() throws WvcmException {
        return wrappedResource.getContentIdentifier();
    }

    public Locale getContentLanguage() throws WvcmException {
        return wrappedResource.getContentLanguage();
    }

    public long getContentLength() throws WvcmException {
        return wrappedResource.getContentLength();
    }

    public String getContentType() throws WvcmException {
        return wrappedResource.getContentType();
    }

    /**
     * Same preset-first lookup as getComment, keyed on CREATION_DATE.
     */
    public Date getCreationDate() throws WvcmException {
        Date creationDate = getCachedProperty(CREATION_DATE);
        if (creationDate != null) {
            return creationDate;
        }

        return wrappedResource.getCreationDate();
    }

    /**
     * Same preset-first lookup, keyed on CREATOR_DISPLAY_NAME.
     */
    public String getCreatorDisplayName() throws WvcmException {
        String creatorDisplayName = getCachedProperty(CREATOR_DISPLAY_NAME);
        if (creatorDisplayName != null) {
            return creatorDisplayName;
        }

        return wrappedResource.getCreatorDisplayName();
    }

    public String getDisplayName() throws WvcmException {
        return wrappedResource.getDisplayName();
    }

    public Date getLastModified() throws WvcmException {
        return wrappedResource.getLastModified();
    }

    /**
     * Same preset-first lookup, keyed on PARENT_LIST.
     */
    public ResourceList<Folder> getParentList() throws WvcmException {
        ResourceList<Folder> parentList = getCachedProperty(PARENT_LIST);
        if (parentList != null) {
            return parentList;
        }

        return wrappedResource.getParentList();
    }

    public Location getPathnameLocation() throws WvcmException {
        return wrappedResource.getPathnameLocation();
    }

    /**
     * Generic form of the preset-first lookup: any property name with a non-null value in the map
     * short-circuits the call. It reads the map directly, which gives the same result as
     * getCachedProperty.
     */
    public <T> T getProperty(PropertyNameList.PropertyName<T> tPropertyName) throws WvcmException {
        T cacheValue = (T) properties.get(tPropertyName);
        if (cacheValue != null) {
            return cacheValue;
        }

        return wrappedResource.getProperty(tPropertyName);
    }

    public List<String> getProviderList() throws WvcmException {
        return wrappedResource.getProviderList();
    }

    public String getResourceIdentifier() throws WvcmException {
        return wrappedResource.getResourceIdentifier();
    }

    public ResourceList<Folder> getWorkspaceFolderList() throws WvcmException {
        return wrappedResource.getWorkspaceFolderList();
    }

    public Location location() {
        return wrappedResource.location();
    }

    public void modifyLocation(Location location) {
        wrappedResource.modifyLocation(location);
    }

    public PropertyNameList propertyNameList() {
        return wrappedResource.propertyNameList();
    }

    public Provider provider() {
        return wrappedResource.provider();
    }

    public void removeProperty(PropertyNameList.PropertyName<?> propertyName) {
        wrappedResource.removeProperty(propertyName);
    }

    public void setComment(String s) {
        wrappedResource.setComment(s);
    }

    public void setContentCharacterSet(String s) {
        wrappedResource.setContentCharacterSet(s);
    }

    public void setContentLanguage(Locale locale) {
        wrappedResource.setContentLanguage(locale);
    }

    public void setContentType(String s) {
        wrappedResource.setContentType(s);
    }

    public void setCreatorDisplayName(String s) {
        wrappedResource.setCreatorDisplayName(s);
    }

    public void setDisplayName(String s) {
        wrappedResource.setDisplayName(s);
    }

    /**
     * Sets the value on the wrapped resource only, so if the map presets the same name,
     * getProperty keeps returning the preset.
     */
    public <T> void setProperty(PropertyNameList.PropertyName<T> tPropertyName, T t) {
        wrappedResource.setProperty(tPropertyName, t);
    }

    /**
     * Collection-valued overload, forwarded with both collections in the order received.
     */
    public <V, U extends Collection<V>> void setProperty(PropertyNameList.PropertyName<U> vuPropertyName, U vs, U vs1) {
        wrappedResource.setProperty(vuPropertyName, vs, vs1);
    }

    public PropertyNameList updatedPropertyNameList() {
        return wrappedResource.updatedPropertyNameList();
    }

    /**
     * Hash and equality come from the wrapped resource, so wrappers of equal resources hash alike
     * and the presets play no part.
     */
    @Override
    public int hashCode() {
        return wrappedResource.hashCode();
    }

    /**
     * Compares the wrapped resource against the argument as given: wrapper.equals(r) holds when r
     * equals the wrapped resource, and a second wrapper passed as the argument is handed over as
     * the wrapper, not unwrapped.
     */
    @Override
    public boolean equals(Object object) {
        return wrappedResource.equals(object);
    }

    /**
     * Exposes the underlying resource for callers that need the provider's own object, bypassing
     * all presets.
     */
    public Resource getWrappedResource() {
        return wrappedResource;
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter what later preset lookups
     * return.
     */
    public Map<?, ?> getProperties() {
        return properties;
    }

    public Boolean getIsExecutable() throws WvcmException {
        return wrappedResource.getIsExecutable();
    }

    public void setIsExecutable(Boolean aBoolean) {
        wrappedResource.setIsExecutable(aBoolean);
    }

    /**
     * Looks only at the wrapped resource; the preset map is not consulted.
     */
    public Object lookupProperty(PropertyNameList.PropertyName<?> tPropertyName) {
        return wrappedResource.lookupProperty(tPropertyName);
    }

    public <T> void initProperty(PropertyNameList.PropertyName<T> tPropertyName, T t) {
        wrappedResource.initProperty(tPropertyName, t);
    }
}
