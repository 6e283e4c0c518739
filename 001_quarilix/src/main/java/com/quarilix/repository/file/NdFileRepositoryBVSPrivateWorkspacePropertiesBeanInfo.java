/*
 * Supplies the java.beans metadata for the private workspace properties bean. The constructor
 * builds everything once. It makes a bean descriptor with a fixed programmatic name and a
 * localized display name. It then adds thirteen property descriptors from
 * NdRepositoryPropertyDescriptorFactory, each tying a property key to the getter and setter names
 * on the bean class. Seven descriptors carry localized labels: repository name, location, user id,
 * password, repository name and location for the separate CM repository, and release tag. Six are
 * marked hidden and carry class names and flags. The getters hand back what was built, and the
 * order of addElement calls sets the order of the returned array.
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
 * Defines a simple bean descriptor for the
 * <code>NdFileRepositoryBVSPrivateWorkspaceProperties</code> bean.
 */

public class NdFileRepositoryBVSPrivateWorkspacePropertiesBeanInfo
		extends SimpleBeanInfo {
		
	private BeanDescriptor beanDescriptor; 
	/**
	 * Holds the descriptors in insertion order, and getPropertyDescriptors copies it into an
	 * array.
	 */
	private Vector propertyDescriptors;
	/**
	 * Every descriptor binds its accessors on this class, so any getter or setter name given as a
	 * string below must exist on the properties bean or one of its superclasses.
	 */
	private Class beanClass = NdFileRepositoryBVSPrivateWorkspaceProperties.class;
	private Class fallbackClass = null;

	/**
	 * The constructor declares IntrospectionException, so a failure while building the descriptors
	 * propagates to whoever requests this bean info.
	 */
	public NdFileRepositoryBVSPrivateWorkspacePropertiesBeanInfo() throws IntrospectionException {
		super();
 		// Create a simple bean descriptor:
		beanDescriptor = new BeanDescriptor(beanClass);
		beanDescriptor.setName("FileRepositoryBVSPrivateWorkspace");
		beanDescriptor.setDisplayName(NdStrings.get("FileRepositoryBVSPrivateWorkspaceDisplayName"));
		// The initial capacity matches the thirteen descriptors added below.
		propertyDescriptors = new Vector(13);
		NdRepositoryPropertyDescriptorFactory factory = 
			new NdRepositoryPropertyDescriptorFactory();
        
        // The name descriptor uses the factory's file-repository-name variant, and the location
        // descriptor below uses its directory variant. The other descriptors use the generic form.
        PropertyDescriptor propDesc = factory.
        	newFileRepositoryNamePropertyDescriptor(
												"com.quarilix.repository.base.repositoryname",
                                                beanClass,
                                                "getRepositoryName",
                                                "setRepositoryName",
                                                NdStrings.get("FileRepositoryNameFieldLabel"));
		propertyDescriptors.addElement(propDesc);
              
        // The key comes from NdFileRepository's base-location constant, which ties this field to
        // the same tag the repository defines.
        propDesc = factory.
        	newDirectoryPropertyDescriptor(
                                           NdFileRepository.REPOSITORY_BASE_LOCATION_TAG,
                                           beanClass,
                                           "getRepositoryLocation",
                                           "setRepositoryLocation",
                                           NdStrings.get("FileRepositoryLocationLabel"));
		propertyDescriptors.addElement(propDesc);
        
        // The two trailing flags are passed to the factory as they stand. The password descriptor
        // below passes a single true.
        propDesc = factory.
        	newPropertyDescriptor(
                                                  NdFileRepository.FILE_REPOSITORY_USER_ID,
                                                  beanClass,
                                                  "getUserId",
                                                  "setUserId",
                                                  NdStrings.get("FileRepositoryUserIdFieldLabel"),
                                                  false,
                                                  true);        
        propertyDescriptors.addElement(propDesc);
        
        propDesc = factory.
        	newPropertyDescriptor(
                                  NdFileRepository.FILE_REPOSITORY_USER_PASSWORD,
                                  beanClass,
                                  "getPassword",
                                  "setPassword",
                                  NdStrings.get("FileRepositoryPasswordFieldLabel"),
                                  true);                
        propertyDescriptors.addElement(propDesc);
        
        // Hidden properties:
        
		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.base.repositoryclass",
			                      beanClass,
                                  "getRepositoryClass",
								  "setRepositoryClass");
        // Hidden descriptors stay in the array, and setHidden only flags them. Here the flag
        // covers the implementation class name, which the bean fills with a default.
        propDesc.setHidden(true);
        
        propertyDescriptors.addElement(propDesc);
		
		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.base.repositorybeanclass",
			                      beanClass,
                                  "getBeanClass",
								  "setBeanClass");
        propDesc.setHidden(true);
        
        propertyDescriptors.addElement(propDesc);      
		
		// This descriptor and the three that follow belong to the private-workspace bean and not
		// to the plain versioned properties.
		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.cm.repository.name",
			                      beanClass,
                                  "getCMRepositoryName",
								  "setCMRepositoryName",
                                  NdStrings.get("FileCMRepositoryNameFieldLabel"));
		
        propertyDescriptors.addElement(propDesc);
		
		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.cm.repository.baselocation",
			                      beanClass,
                                  "getCMRepositoryLocation",
								  "setCMRepositoryLocation",
                                  NdStrings.get("FileCMRepositoryLocationLabel"));
		
        propertyDescriptors.addElement(propDesc);

		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.release.tag",
			                      beanClass,
                                  "getReleaseTag",
								  "setReleaseTag",
                                  NdStrings.get("ReleaseTagFieldLabel"));
		
        propertyDescriptors.addElement(propDesc);
		
		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.cm.repository.class",
			                      beanClass,
                                  "getCMRepositoryClass",
								  "setCMRepositoryClass");
        propDesc.setHidden(true);
		
        propertyDescriptors.addElement(propDesc);
		
		// The populate and private-workspace accessors start with "is" but return strings, and
		// they are bound here by explicit name.
		propDesc = factory.
            newPropertyDescriptor(NdFileRepository.POPULATE_REPOSITORY_TAG,
			                      beanClass,
                                  "isPopulateRepository",
								  "setPopulateRepository");
        propDesc.setHidden(true);
		
        propertyDescriptors.addElement(propDesc);
        
		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.version.private.workspace.support",
			                      beanClass,
                                  "isPrivateWorkspaceSupported",
								  "setPrivateWorkspaceSupported");
        propDesc.setHidden(true);
		
        propertyDescriptors.addElement(propDesc);
		
		propDesc = factory.
            newPropertyDescriptor("com.quarilix.repository.base.versionmanagerclass",
			                      beanClass,
                                  "getVersionManagerClass",
								  "setVersionManagerClass");
        propDesc.setHidden(true);
		
        propertyDescriptors.addElement(propDesc);
    }
    
    public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;			
	}
    
	public Image getIcon(int iconKind) {
		// No icon is offered for any icon kind.
		return null;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors () {
		// Each call returns a new array, so changes a caller makes to it do not reach the stored
		// list.
		PropertyDescriptor[] descriptors = new PropertyDescriptor[propertyDescriptors.size()];

		propertyDescriptors.copyInto(descriptors);
		return descriptors;				
	}	
}
