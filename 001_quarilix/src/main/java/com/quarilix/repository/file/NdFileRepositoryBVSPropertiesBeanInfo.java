/*
 * Supplies JavaBeans introspection metadata for NdFileRepositoryBVSProperties. The constructor
 * builds the bean descriptor and an ordered list of property descriptors once, and the getters
 * hand them back. Each property descriptor comes from NdRepositoryPropertyDescriptorFactory and
 * binds a property key to a getter and setter pair on the bean class, most with a localized label.
 * Of the eight descriptors, five are marked hidden here: the location and the four class and flag
 * properties. The name, user id and password descriptors are not marked hidden.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * BeanInfo for NdFileRepositoryBVSProperties
 */

public class NdFileRepositoryBVSPropertiesBeanInfo extends SimpleBeanInfo {

    /**
     * Every descriptor resolves its getter and setter names against this class, so renaming an
     * accessor on the bean breaks introspection at construction time.
     */
    private final Class beanClass = NdFileRepositoryBVSProperties.class;

    private final Class customizerClass = null;

    private BeanDescriptor beanDescriptor;
    /**
     * The order in which elements are added below is the order getPropertyDescriptors returns them
     * in.
     */
    private Vector propertyDescriptors;

    public NdFileRepositoryBVSPropertiesBeanInfo()
            throws IntrospectionException {
        beanDescriptor = new BeanDescriptor(beanClass);
        beanDescriptor.setName("FileRepositoryWithBVS"); //NON-NLS
        beanDescriptor.setDisplayName(NdStrings.get("FileRepositoryBVSDisplayName"));

        // Initial capacity 8 matches the eight descriptors added by this constructor.
        propertyDescriptors = new Vector(8);

        NdRepositoryPropertyDescriptorFactory nrpdf =
                new NdRepositoryPropertyDescriptorFactory();
        PropertyDescriptor pd;

        propertyDescriptors.addElement(
            nrpdf.newFileRepositoryNamePropertyDescriptor(
                "com.quarilix.repository.base.repositoryname",
                beanClass, "getRepositoryName", "setRepositoryName", //NON-NLS
                NdStrings.get("FileRepositoryNameFieldLabel")));

        // The location uses the directory descriptor variant and is hidden right after creation,
        // so it is still described but not meant to be shown for editing.
        pd = nrpdf.newDirectoryPropertyDescriptor(
            "com.quarilix.repository.file.baselocation",
            beanClass, "getRepositoryLocation", "setRepositoryLocation", //NON-NLS
            NdStrings.get("FileRepositoryLocationLabel"));
        pd.setHidden(true);
        propertyDescriptors.addElement(pd);

        propertyDescriptors.addElement(
            nrpdf.newPropertyDescriptor(
                "file.repository.user.id",
                beanClass, "getUserId", "setUserId", //NON-NLS
                NdStrings.get("FileRepositoryUserIdFieldLabel"),
                false, true));

        pd = nrpdf.newPropertyDescriptor(
                 "file.repository.user.password",
                 beanClass, "getPassword", "setPassword", //NON-NLS
                 NdStrings.get("FileRepositoryPasswordFieldLabel"), true);

        propertyDescriptors.addElement(pd);

        // Hidden properties

        pd = nrpdf.newPropertyDescriptor(
                 "com.quarilix.repository.base.repositoryclass",
                 beanClass, "getRepositoryClass", "setRepositoryClass");
        pd.setHidden(true);
        propertyDescriptors.addElement(pd);

        pd = nrpdf.newPropertyDescriptor(
                 "com.quarilix.repository.base.repositorybeanclass",
                 beanClass, "getBeanClass", "setBeanClass");
        pd.setHidden(true);
        propertyDescriptors.addElement(pd);

        pd = nrpdf.newPropertyDescriptor(
                 "com.quarilix.repository.version.private.workspace.support",
                 beanClass, "isPrivateWorkspaceSupported",
                 "setPrivateWorkspaceSupported"); //NON-NLS
        pd.setHidden(true);
        propertyDescriptors.addElement(pd);

        pd = nrpdf.newPropertyDescriptor(
                 "com.quarilix.repository.base.versionmanagerclass",
                 beanClass, "getVersionManagerClass",
                 "setVersionManagerClass"); //NON-NLS
        pd.setHidden(true);
        propertyDescriptors.addElement(pd);
    }

    public BeanDescriptor getBeanDescriptor() {
        return beanDescriptor;
    }

    /**
     * No icon is supplied for any icon kind.
     */
    public Image getIcon(int iconKind) {
        return null;
    }

    /**
     * Each call copies the list into a fresh array, so a caller that reorders or replaces array
     * slots does not change the stored list; the descriptor objects themselves are shared.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] result = new PropertyDescriptor[propertyDescriptors.size()];
        propertyDescriptors.copyInto(result);
        return result;
    }
}
