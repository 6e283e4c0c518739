package com.quarilix.template.deploy;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

/**
 * <p>Title: <tt>NdInstantiationBeanRegistrationInfo</tt></p>
 * <p>Description: Wrapper Class for storing the necessary information for generating dynamic Instantiation Beans
 * Specifies the following elements
 * 1. Root Template for which to expose the Instantiation Bean
 * 2. Path of the Template for which the Instantiation Bean is to be exposed
 * 3. The Declaring parameter for the Instantiation Bean in case of Template parameter
 * 4. JavaBean Class to Create corresponding to Template
 * 5. Parameter Names of the JavaBean Class to associate with the templates
 * 6. Property Names of the JavaBean Class to associate with the templates
 * </p>
 */
public class NdInstantiationBeanRegistrationInfo
{
  private String  serializedRootTemplateName;
  private NdLocation templatePath;
  private String  declaringParameterName;
  private Class   beanClass;
  private String[] parameterNames;
  private String[] beanClassPropertyNames;

  /**
   * Constructs the Instantiation Bean Registration Wrapper Class
   * @param serializedRootTemplateName The serialized name of template
   * @param pathNames The array of Path names for the Template for which Instantiation Bean is to be created. Each entry in
   * the above array represents a path element name.
   * @param declaringParameterName The Parameter name, if given expects that the Template for which InstantiationBean is
   * to be created is a declaring parameter of the above Template.
   * @param beanClass The Class for the New Instantiation Bean
   * @param parameterNames The array of Parameter Names in <tt>beanClass</tt>
   * @param propertyNames Array of properties Names for the Bean class.
   * Note: parameterNames[i] corresponds to propertyNames[i].
   */
  public NdInstantiationBeanRegistrationInfo( String serializedRootTemplateName,
                                              String[] pathNames,
                                              String declaringParameterName,
                                              Class beanClass,
                                              String[] parameterNames,
                                              String[] propertyNames)
  {
    this.serializedRootTemplateName = serializedRootTemplateName;
    // The path names are converted to a location once, here. The pathNames array itself is not
    // kept.
    this.templatePath = NdLocationFactory.createInternalLocation(pathNames);
    // Null means the bean is registered for the template at the path itself, not for a declaring
    // parameter of it.
    this.declaringParameterName = declaringParameterName;
    this.beanClass = beanClass;
    // Both arrays are kept by reference, not copied, and may be null. parameterNames[i] pairs with
    // propertyNames[i], but the lengths are not checked here.
    this.parameterNames = parameterNames;
    this.beanClassPropertyNames = propertyNames;
  }


  /** Constructs the Instantiation Bean Registration Wrapper Class without a declaring parameter.
   * @param serializedRootTemplateName The serialized name of template
   * @param pathNames The array of Path names for the Template for which Instantiation Bean is to be created. Each entry in
   * the above array represents a path element name.
   * @param beanClass The Class of the New Instantiation Bean
   * @param parameterNames The array of Parameter Names in <tt>beanClass</tt>
   * @param propertyNames Array of properties Names for the Bean class.
   * Note: parameterNames[i] corresponds to propertyNames[i].
   */
  public NdInstantiationBeanRegistrationInfo( String serializedRootTemplateName,
                                              String[] pathNames,
                                              Class beanClass,
                                              String[] parameterNames,
                                              String[] propertyNames)
  {
    // Same as the six-argument form with no declaring parameter.
    this(serializedRootTemplateName,pathNames,null,beanClass,parameterNames,propertyNames);
  }

  /**
   * Accessor method to returns the Serialized Root Template Name associated with
   * this InstantiationBean registration
   * @return String Serialized Root Template name
   */
  public String getSerializedRootTemplateName()
  {
    return serializedRootTemplateName;
  }


  /**
   * Accessor to return the template path for which InstantionBean is to be created
   * @return com.quarilix.repository.naming.NdLocation instance representing the
   * template path for which the new class is specifically created
   */
  public NdLocation getTemplatePath()
  {
    return templatePath;
  }

  /**
   * Accessor method to return the Declaring parameter name which is used to
   * determine the template for which InstantiationBean is to be registered.
   * @return String representing the declaring parameter name of the template for which InstantiationBean is
   * to be registered
   */
  public String getDeclaringParameterName()
  {
    return declaringParameterName;
  }


  /**
   * Accessor method for the class for the InstantiationBean
   * @return the bean class
   */
  public Class getBeanClass()
  {
    return beanClass;
  }

  /**
   * Accessor method to returns the parameterNames for the Bean
   * @return String [] returns the parameter Name array, empty array if not specified
   */
  public String[] getParameterNames()
  {
    // A null stored array gives a new empty array on each call. Otherwise the stored array itself
    // is returned, so changes to it change this object.
    String[] parameterNameArr = null;

    if(null != this.parameterNames)
    {
      parameterNameArr = this.parameterNames;
    }
    else
    {
      parameterNameArr = new String[0];
    }

    return parameterNameArr;
  }

  /**
   * Accessor method to return the bean class property names
   * @return String [] representing the property names, empty array if not specified
   */
  public String[] getBeanClassPropertyNames()
  {
    // Same rule as getParameterNames: null becomes a new empty array, otherwise the stored array
    // is shared.
    String[] propertyArray = null;
    if(null != this.beanClassPropertyNames)
    {
      propertyArray = this.beanClassPropertyNames;
    }
    else
    {
      propertyArray = new String[0];
    }
    return propertyArray;
  }

}
