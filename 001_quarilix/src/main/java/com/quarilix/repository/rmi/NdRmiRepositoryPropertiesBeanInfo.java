package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * NdRmiRepositoryPropertiesBeanInfo defines for property sheets
 * the properties and help text for an RMI repository.
 */

public class NdRmiRepositoryPropertiesBeanInfo extends SimpleBeanInfo
{
  private BeanDescriptor beanDescriptor;
  private Vector propertyDescriptors;
  /**
   * The class is looked up once and cached in the static field, and later instances reuse it.
   * Every lookup uses the same name, so any instance gets the same class.
   */
  private Class beanClass =
    cachedRmiPropertiesClass == null ? (
      cachedRmiPropertiesClass = loadClass("com.quarilix.repository.rmi.NdRmiRepositoryProperties"))
        : cachedRmiPropertiesClass;
  static Class cachedRmiPropertiesClass;

  /**
   * Builds an object that defines properties and help text for an RMI repository.
   * @exception IntrospectionException If an exception occurs during introspection.
   */
  public NdRmiRepositoryPropertiesBeanInfo() throws IntrospectionException
  {
    this.beanDescriptor = new BeanDescriptor(beanClass);
    // The programmatic name is fixed, while the display name comes from NdStrings.
    this.beanDescriptor.setName("RMIRepository");

    this.beanDescriptor.setDisplayName(
      NdStrings.getString("RmiRepositoryDisplayName"));
    // Sized for the seven descriptors added below. Their insertion order is the order
    // getPropertyDescriptors returns.
    this.propertyDescriptors = new Vector(7);
    NdRepositoryPropertyDescriptorFactory propertyDescriptorFactory =
      new NdRepositoryPropertyDescriptorFactory();
    propertyDescriptors.addElement(propertyDescriptorFactory.newPropertyDescriptor(
      "RMI.serverhost",
      beanClass,
      "getServerHost",
      "setServerHost",
      NdStrings.getString("RMIServerHostFieldLabel")));
    propertyDescriptors.addElement(propertyDescriptorFactory.newPropertyDescriptor(
      "RMI.serverport",
      beanClass,
      "getServerPort",
      "setServerPort",
      NdStrings.getString("RMIServerPortFieldLabel")));
    propertyDescriptors.addElement(propertyDescriptorFactory.newPropertyDescriptor(
        "RMI.servername",
        beanClass,
        "getServerName",
        "setServerName",
        NdStrings.getString("RMIServerNameFieldLabel")));
    propertyDescriptors.addElement(propertyDescriptorFactory.newPropertyDescriptor(
      "RMI.repository.key",
      beanClass,
      "getRepositoryKey",
      "setRepositoryKey",
      NdStrings.getString("RMIRepositoryKeyFieldLabel")));
    // User id and password use the longer factory overloads with extra boolean flags; the other
    // properties use the plain form.
    propertyDescriptors.addElement(propertyDescriptorFactory.newPropertyDescriptor(
      "RMI.client.user.id",
      beanClass,
      "getUserId",
      "setUserId",
      NdStrings.getString("RMIUserIdFieldLabel"),
      false,
      true));
    propertyDescriptors.addElement(propertyDescriptorFactory.newPropertyDescriptor(
      "RMI.client.user.password",
      beanClass,
      "getPassword",
      "setPassword",
      NdStrings.getString("RMIPasswordFieldLabel"),
      true));
    propertyDescriptors.addElement(propertyDescriptorFactory.newPropertyDescriptor(
      "RMI.clientinfo",
      beanClass,
      "getClientInfo",
      "setClientInfo",
      NdStrings.getString("RMIClientInfoFieldLabel")));
  }

  /**
   * Builds a bean descriptor.
   * @return The bean descriptor.
   */
  public BeanDescriptor getBeanDescriptor()
  {
    return beanDescriptor;
  }

  /**
   * Builds an icon.
   * (null for the RMI repository)
   * @param iconType                  The icon type.
   * @return The icon.
   */
  public Image getIcon(int iconType)
  {
    return null;
  }

  /**
   * Gets an array of property descriptors.
   * @return The property descriptors.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    // A new array is built on each call, so callers can reorder it without affecting this object.
    // The descriptors inside are shared.
    PropertyDescriptor[] p = new PropertyDescriptor[propertyDescriptors.size()];
    propertyDescriptors.copyInto(p);
    return p;
  }

  /**
   * Loads a class.
   *
   * @param name The class name.
   * @return     The loaded class.
   */
  static Class loadClass(String name)
  {
    // Class.forName throws a checked exception that the constructor does not declare, so it is
    // rethrown as an unchecked NoClassDefFoundError carrying the message.
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
