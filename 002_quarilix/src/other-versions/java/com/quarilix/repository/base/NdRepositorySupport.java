package com.quarilix.repository.base;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 *
 * The NdRepositorySupport is a collection of static utility methods to simplify the retrieval of data in a repository.
 *
 */
public class NdRepositorySupport {
    
    /**
     * Return the string representation of a NdRepositoryEntryName instance.
     *
     *@param name NdRepositoryEntryName instance
     *@return a string representation of the repository entry name
     *@see #getEntryName
     */
    public static String getEntryNamePath(NdRepositoryEntryName name) throws NdRepositoryException {
        // Each component is prefixed with '/': for example, ["a","b"] gives "/a/b". A name with no
        // components has an empty buffer and becomes "/".
        StringBuffer buffer = new StringBuffer();
        String[] components = name.getNameComponents();
        for (int index = 0; index < components.length; index++) {
            buffer.append('/');
            buffer.append(components[index]);
        }
        if (buffer.length() == 0)
            buffer.append('/');
        return buffer.toString();
    }
    
    
    /**
     * Return the NdRepository entry name of the parent repository item of the supplied path.
     *
     * Note that the root directory is represented as a blank path or an entry name with no name components.
     *
     *@param repository NdRepository instance
     *@param path the path to the child repository item
     *@return the entry name of the parent repository item, or null if the path contains no slash
     *@see #getEntryName
     */
    public static NdRepositoryEntryName getParentEntryName(NdRepository repository, String path) throws NdRepositoryException {
        // For "a/b" this returns the name for "a". For "/a" the prefix is empty, which gives the
        // root name with no components. A path without a slash returns null.
        int lastSlashIndex = path.lastIndexOf('/');
        if (lastSlashIndex != -1)
            return getEntryName(repository, path.substring(0, lastSlashIndex));
        else
            return null;
    }

    /**
     * Return the NdRepository entry name for the supplied path.
     *
     *@param repository NdRepository instance
     *@param path the path to the repository item
     *@return the entry name of the repository item
     *@see #getParentEntryName
     */
    public static NdRepositoryEntryName getEntryName(NdRepository repository, String path) throws NdRepositoryException {
        NdRepositoryEntryName entryName = repository.getRepositoryEntryNameManager().createName();
        String namePath;
        
        // Only one leading slash is dropped. Each further '/' splits a component, so "a//b" yields
        // "a", "" and "b".
        if (path.length() > 0 && path.charAt(0) == '/')
            namePath = path.substring(1);
        else
            namePath = path;

        int slashIndex;
        while ((slashIndex = namePath.indexOf('/')) != -1) {
            entryName.appendNameComponent(namePath.substring(0, slashIndex));
            namePath = namePath.substring(slashIndex + 1);
        }
        // A trailing slash leaves an empty remainder, which is not appended: "a/" yields only "a".
        if (namePath.length() > 0)
            entryName.appendNameComponent(namePath);
        return entryName;
    }

    /**
     * Returns the parent repository directory of the supplied path.
     *
     *@param repository NdRepository instance
     *@param path path to the repository entry
     *@return the parent directory
     *@see #lookupEntry
     */
    public static NdRepositoryDirectory lookupParentDirectory(NdRepository repository, String path) throws NdRepositoryException {
        // For "a/b" this looks up "a". For "/a" the prefix is empty and resolves to the
        // repository. With no slash, the repository itself is the parent. This never returns null:
        // a missing parent or a parent that is not a directory throws.
        int lastSlashIndex = path.lastIndexOf('/');
        if (lastSlashIndex >= 0) {
            path = path.substring(0, lastSlashIndex);
            
            NdRepositoryEntry entry = lookupEntry(repository, path);
            if (entry == null)
                throw new NdRepositoryException(NdStrings.formatOne("DirectoryNotFound", path));
            else if (entry instanceof NdRepositoryDirectory)
                return (NdRepositoryDirectory)entry;
            else
                throw new NdRepositoryException(NdStrings.formatOne("SpecifiedPathIsNotADirectory", path));
        }
        else
            return repository;
    }
    
    /**
     * Returns the repository entry for the supplied path.
     *
     *@param repository NdRepository instance
     *@param path path to the repository entry
     *@return the repository entry
     *@see #lookupParentDirectory
     */
    public static NdRepositoryEntry lookupEntry(NdRepository repository, String path) throws NdRepositoryException {
        // The empty path and "/" both mean the root, which is the repository itself.
        if (path.length() == 0 || path.equals("/"))
            return repository;

        // The recursion with lookupParentDirectory resolves the path prefix one slash at a time
        // until it reaches the root.
        NdRepositoryDirectory parenrepositoryDirectory = lookupParentDirectory(repository, path);
        if (parenrepositoryDirectory != null)
            return parenrepositoryDirectory.lookupRepositoryEntry(getEntryShortName(repository, path));
        else
            return null;
    }

    /**
     * Returns the short name of the supplied path.
     *
     * @param repository NdRepository instance
     * @param path the path to the repository item
     * @return the short name of the supplied path
     */
    public static String getEntryShortName(NdRepository repository, String path) {
        // Returns the text after the last slash: "a/b" gives "b". A path without a slash is
        // returned whole.
        int lastSlashIndex = path.lastIndexOf('/');
        if (lastSlashIndex >= 0) 
            return path.substring(lastSlashIndex + 1);
        else
            return path;
    }

    /**
     * Returns the NdRepositoryEntryAttribute for the specified NdRepository and Path
     *
     *@param repository NdRepository instance
     *@param path path to the repository item
     *@param attributeNames array containg the names of the atributes to return
     *@return an array of NdRepositoryEntryAttribute instances corresponding to arribute names supplied
     *@see #getEntryType
     */
    public static NdRepositoryEntryAttribute[] getEntryAttributes(NdRepository repository, String path, String[] attributeNames) throws NdRepositoryException {
        // A missing parent throws here, while a missing entry leads to a null return. The
        // attributes come from the parent directory, not from the entry.
        NdRepositoryDirectory parentRepositoryDirectory = NdRepositorySupport.lookupParentDirectory(repository, path);
        NdRepositoryEntry repositoryEntry = NdRepositorySupport.lookupEntry(repository, path);
        if (parentRepositoryDirectory != null && repositoryEntry != null) {
            NdRepositoryEntryAttribute[] attributes = parentRepositoryDirectory.getRepositoryEntryAttributes(repositoryEntry, attributeNames);
            return attributes;
        }
        else
            return null;
    }
    
    /**
     * Returns the data type of the repository item corresponding to the supplied path.
     *
     *@param repository NdRepository instance
     *@param path path to the repository item
     *@return the data type of the repository item
     *@see #getEntryAttributes
     */
    public static String getEntryType(NdRepository repository, String path) throws NdRepositoryException {
        NdRepositoryEntryAttribute[] attributes = getEntryAttributes(repository, path, new String[] {"innovatorItemType"});
        // Only one attribute is requested, so the first element is assumed to be present.
        if (attributes != null)
            return attributes[0].getAttbValue();
        else
            return null;
    }

    /**
     * Returns the property name for the username for the supplied repository driver
     *
     *@param repository NdRepository instance
     *@return return the name of the driver's username property
     *@see #getRepositoryUsername
     *@see #getRepositoryPassword
     *@see #getRepositoryPasswordKey
     */
    public static String getRepositoryUsernameKey(NdRepository repository) {
        // The cast is outside the try, so a config that is not a Hashtable throws
        // ClassCastException to the caller instead of returning null.
        java.util.Hashtable config = (java.util.Hashtable)repository.getRepositoryConfig();
        try {
            // The factory bean is rebuilt from the config and introspected. Only descriptors that
            // carry the username flag match, so a bean without them yields null. The first match
            // wins.
            Object repositoryFactoryInstance = NdRepositoryFactory.getRepositoryBeanFromArgsHashtable(config);
            if (repositoryFactoryInstance != null) {
                BeanInfo beanInfo = Introspector.getBeanInfo(repositoryFactoryInstance.getClass());
                PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
                for (int index = 0; index < propertyDescriptors.length; index++) {
                    if (NdRepositoryPropertyDescriptorFactory.isUsername(propertyDescriptors[index]))
                        return propertyDescriptors[index].getName();
                }
            }
        }
        catch (Exception exception) {
        }
        return null;
    }

    /**
     * Returns the username utilised by the driver in connecting to the repository identified by the supplied NdRepository instance.
     *
     *@param repository NdRepository instance
     *@return return the username of a connection to the supplied repository 
     *@see #getRepositoryUsernameKey
     *@see #getRepositoryPassword
     *@see #getRepositoryPasswordKey
     */
    public static String getRepositoryUsername(NdRepository repository) {
        java.util.Hashtable config = (java.util.Hashtable)repository.getRepositoryConfig();
        try {
            Object repositoryFactoryInstance = NdRepositoryFactory.getRepositoryBeanFromArgsHashtable(config);
            if (repositoryFactoryInstance != null) {
                BeanInfo beanInfo = Introspector.getBeanInfo(repositoryFactoryInstance.getClass());
                PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
                // The first username-flagged property is read through its getter. A missing getter
                // or a null value throws inside the try, and the result is then null.
                for (int index = 0; index < propertyDescriptors.length; index++) {
                    if (NdRepositoryPropertyDescriptorFactory.isUsername(propertyDescriptors[index]))
                        return propertyDescriptors[index].getReadMethod().invoke(repositoryFactoryInstance).toString();
                }
            }
        }
        catch (Exception exception) {
        }
        return null;
    }

    /**
     * Returns the name of the property corresponding to the password associated with a driver.
     *
     *@param repository NdRepository instance
     *@return return the name of the driver's password property
     *@see #getRepositoryPassword
     *@see #getRepositoryUsername
     *@see #getRepositoryUsernameKey
     */
    public static String getRepositoryPasswordKey(NdRepository repository) {
        // As with getRepositoryUsernameKey, the cast here can throw to the caller.
        java.util.Hashtable config = (java.util.Hashtable)repository.getRepositoryConfig();
        try {
            Object repositoryFactoryInstance = NdRepositoryFactory.getRepositoryBeanFromArgsHashtable(config);
            if (repositoryFactoryInstance != null) {
                BeanInfo beanInfo = Introspector.getBeanInfo(repositoryFactoryInstance.getClass());
                PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
                // The first descriptor flagged as a password wins.
                for (int index = 0; index < propertyDescriptors.length; index++) {
                    if (NdRepositoryPropertyDescriptorFactory.isPassword(propertyDescriptors[index]))
                        return propertyDescriptors[index].getName();
                }
            }
        }
        catch (Exception exception) {
        }
        return null;
    }

    /**
     * Returns the password associated with a driver.
     *
     *@param repository NdRepository instance
     *@return return the password associated with the driver
     *@see #getRepositoryUsername
     *@see #getRepositoryUsernameKey
     *@see #getRepositoryPasswordKey
     */
    public static String getRepositoryPassword(NdRepository repository) {
        java.util.Hashtable config = (java.util.Hashtable)repository.getRepositoryConfig();
        try {
            Object repositoryFactoryInstance = NdRepositoryFactory.getRepositoryBeanFromArgsHashtable(config);
            if (repositoryFactoryInstance != null) {
                BeanInfo beanInfo = Introspector.getBeanInfo(repositoryFactoryInstance.getClass());
                PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
                for (int index = 0; index < propertyDescriptors.length; index++) {
                    // The password value is returned as a string. A missing getter or a null value
                    // ends in a null result through the catch.
                    if (NdRepositoryPropertyDescriptorFactory.isPassword(propertyDescriptors[index]))
                        return propertyDescriptors[index].getReadMethod().invoke(repositoryFactoryInstance).toString();
                }
            }
        }
        catch (Exception exception) {
        }
        return null;
    }

    /**
     * Returns true if two entry names are equal
     *
     *@param entryName NdRepositoryEntryName instance
     *@param compare the NdRepositoryEntryName instance to compare
     *@return true if both entry names have equal name components
     *@see #cloneEntryName
     */
    public static boolean areEntryNamesEqual(NdRepositoryEntryName entryName, NdRepositoryEntryName compare) throws NdRepositoryException {
        String[] entryNameComponents = entryName.getNameComponents();
        String[] compareComponents = compare.getNameComponents();
        // The comparison is by component, ordered and case-sensitive. A null component in
        // entryName throws NullPointerException.
        if (entryNameComponents.length != compareComponents.length)
            return false;
        for (int index = 0; index < entryNameComponents.length; index++) {
            if (!entryNameComponents[index].equals(compareComponents[index]))
                return false;
        }
        return true;
    }
    
    /**
     * Returns a clone of an NdRepositoryEntryName
     *
     *@param entryName NdRepositoryEntryName  instance to duplicate
     *@return the clone of NdRepositoryEntryName
     *@see #areEntryNamesEqual
     */
    public static NdRepositoryEntryName cloneEntryName(NdRepository repository, NdRepositoryEntryName entryName) {
        // The copy is built through the repository's name manager, not by cloning the object.
        try {
            NdRepositoryEntryName clone = repository.getRepositoryEntryNameManager().createName();
            String[] nameComponents = entryName.getNameComponents();
            for (int index = 0; index < nameComponents.length; index++)
                clone.appendNameComponent(nameComponents[index]);
            return clone;
        }
        catch (NdRepositoryException exception) {
            // The checked exception is rethrown unchecked, so this method declares no throws
            // clause.
            throw new NdRepositoryRuntimeException(exception);
        }
    }
    
}
