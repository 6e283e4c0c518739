/*
 * Describes the BVS file-repository properties class to the JavaBeans introspector in the same way
 * as the CVS variant, but with no connection settings. The constructor resolves and caches the
 * target class, then builds a localized bean descriptor. It adds six property descriptors in
 * order: repository name, a hidden base location, user id, password, and hidden repository and
 * bean class names. As a result only name, user id and password are offered for editing.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class NdFileRepositoryBVSPropertiesBeanInfo extends SimpleBeanInfo {
   private Class targetClass;
   private Vector propertyDescriptors;
   private java.beans.BeanDescriptor beanDescriptor;

   public NdFileRepositoryBVSPropertiesBeanInfo() throws IntrospectionException {
      
      // The class is cached in the static field on first construction. A missing class raises
      // NoClassDefFoundError from classForName.
      this.targetClass = bvsPropertiesClass != null ? 
         bvsPropertiesClass : 
         (bvsPropertiesClass = classForName("com.quarilix.repository.file.NdFileRepositoryBVSProperties"));
    
      this.beanDescriptor = new BeanDescriptor(this.targetClass);
      this.beanDescriptor.setName("FileRepositoryWithBVS");
      this.beanDescriptor.setDisplayName(NdStrings.lookup("FileRepositoryBVSDisplayName"));

      this.propertyDescriptors = new Vector(6);
      
      NdRepositoryPropertyDescriptorFactory factory = new NdRepositoryPropertyDescriptorFactory();
      PropertyDescriptor propDesc;
      propDesc = factory.newFileRepositoryNamePropertyDescriptor("com.quarilix.repository.base.repositoryname", targetClass, "getRepositoryName", "setRepositoryName", NdStrings.lookup("FileRepositoryNameFieldLabel"));
      propertyDescriptors.addElement(propDesc);
      
          propDesc = factory.newDirectoryPropertyDescriptor("com.quarilix.repository.file.baselocation", targetClass, "getRepositoryLocation", "setRepositoryLocation", NdStrings.lookup("FileRepositoryLocationLabel"));
          // Unlike the CVS variant, the base location is hidden here, which keeps it out of
          // user-facing property editors.
          propDesc.setHidden(true);
          propertyDescriptors.addElement(propDesc);
      propDesc = factory.newPropertyDescriptor("file.repository.user.id", targetClass, "getUserId", "setUserId", NdStrings.lookup("FileRepositoryUserIdFieldLabel"), false, true);
      propertyDescriptors.addElement(propDesc);
      propDesc = factory.newPropertyDescriptor("file.repository.user.password", targetClass, "getPassword", "setPassword", NdStrings.lookup("FileRepositoryPasswordFieldLabel"), true);
      propertyDescriptors.addElement(propDesc);
      propDesc = factory.newPropertyDescriptor("com.quarilix.repository.base.repositoryclass", 
         this.targetClass, "getRepositoryClass", "setRepositoryClass");
      propDesc.setHidden(true);
      this.propertyDescriptors.addElement(propDesc);
      propDesc = factory.newPropertyDescriptor("com.quarilix.repository.base.repositorybeanclass", 
         this.targetClass, "getBeanClass", "setBeanClass");
      propDesc.setHidden(true);
      this.propertyDescriptors.addElement(propDesc);
   }

   public java.beans.BeanDescriptor getBeanDescriptor() {
   
      return this.beanDescriptor;
   }
  
   public Image getIcon(int iconKind) {
   
      // No icon is returned for any kind.
      return null;
   }
  
   public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
   
      // Builds a fresh array on each call, sized to the six stored descriptors and kept in the
      // order they were added.
      java.beans.PropertyDescriptor[] rv = new java.beans.PropertyDescriptor[this.propertyDescriptors.size()];
      this.propertyDescriptors.copyInto(rv);
    
      return rv;
   }
  
   private Class classRef;
  
   static Class bvsPropertiesClass;
  
   /**
    * Converts the checked ClassNotFoundException into NoClassDefFoundError with the same message.
    */
   static Class classForName(String className) {
      try {
          return Class.forName(className);
      }
      catch (ClassNotFoundException ce) {
          throw new NoClassDefFoundError(ce.getMessage());
      }
   }
}
