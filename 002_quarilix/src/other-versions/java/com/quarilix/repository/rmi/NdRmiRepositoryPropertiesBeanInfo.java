/*
 * Describes the RMI repository settings bean to JavaBeans introspection. Each instance first
 * resolves the settings class by name. Its constructor then builds a bean descriptor and seven
 * property descriptors through NdRepositoryPropertyDescriptorFactory, taking display labels from
 * NdStrings. The getters hand these prebuilt objects to introspection, and no icon is offered.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class NdRmiRepositoryPropertiesBeanInfo extends SimpleBeanInfo
{
    private BeanDescriptor beanDescriptor;

    private Vector propertyDescriptors;

    /**
     * Instance field initializers run before the constructor body, so beanClass is set when the
     * constructor uses it; the static propertiesClass caches the loaded class, so Class.forName
     * runs only while that cache is still null.
     */
    private Class beanClass = (propertiesClass != null) ?
            propertiesClass :
            (propertiesClass = loadClass(
                "com.quarilix.repository.rmi.NdRmiRepositoryProperties"));

    /**
     * Package-visible cache filled by the first instance and reused by every later one.
     */
    static Class propertiesClass;

    public NdRmiRepositoryPropertiesBeanInfo()
            throws IntrospectionException
    {
        beanDescriptor = new BeanDescriptor(beanClass);
        // The programmatic name is fixed, while the display name comes from NdStrings.
        beanDescriptor.setName("RMIRepository");
        beanDescriptor.setDisplayName(NdStrings.get(
                "RmiRepositoryDisplayName"));

        // Initial capacity matches the seven descriptors added below.
        propertyDescriptors = new Vector(7);

        NdRepositoryPropertyDescriptorFactory factory =
                new NdRepositoryPropertyDescriptorFactory();

        // Each descriptor pairs a property key with getter and setter names on beanClass; the
        // order of these additions is the order getPropertyDescriptors returns.
        propertyDescriptors.addElement(factory
         .newPropertyDescriptor("RMI.serverhost"
                , beanClass, "getServerHost", "setServerHost"
                , NdStrings.get("RMIServerHostFieldLabel")));

        propertyDescriptors.addElement(factory.newPropertyDescriptor(
                "RMI.serverport", beanClass, "getServerPort", "setServerPort"
                , NdStrings.get("RMIServerPortFieldLabel")));

        propertyDescriptors.addElement(factory.newPropertyDescriptor(
                "RMI.servername", beanClass, "getServerName", "setServerName"
                , NdStrings.get("RMIServerNameFieldLabel")));

        propertyDescriptors.addElement(factory.newPropertyDescriptor(
                "RMI.repository.key", beanClass, "getRepositoryKey"
                , "setRepositoryKey"
                , NdStrings.get("RMIRepositoryKeyFieldLabel")));

        // The user id and password use factory overloads with extra boolean arguments, whose
        // meaning is defined by the factory.
        propertyDescriptors.addElement(factory.newPropertyDescriptor(
                "RMI.client.user.id", beanClass, "getUserId", "setUserId"
                , NdStrings.get("RMIUserIdFieldLabel"), false, true));

        propertyDescriptors.addElement(factory.newPropertyDescriptor(
               "RMI.client.user.password", beanClass, "getPassword"
                , "setPassword"
                , NdStrings.get("RMIPasswordFieldLabel"), true));

        propertyDescriptors.addElement(factory.newPropertyDescriptor(
                "RMI.clientinfo", beanClass, "getClientInfo", "setClientInfo"
                , NdStrings.get("RMIClientInfoFieldLabel")));
    }

    public BeanDescriptor getBeanDescriptor()
    {
        return beanDescriptor;
    }

    public Image getIcon(int iconKind)
    {
        // Returns null for every icon kind, so tools show no icon for this bean.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Builds a fresh array on each call, so changing the returned array does not alter the
        // stored Vector.
        PropertyDescriptor[] propertyDescriptorsArray =
                new PropertyDescriptor[propertyDescriptors.size()];

        propertyDescriptors.copyInto(propertyDescriptorsArray);

        return propertyDescriptorsArray;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the field
     * initializer needs no checked-exception handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
