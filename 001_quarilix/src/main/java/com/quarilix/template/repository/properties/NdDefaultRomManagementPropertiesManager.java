package com.quarilix.template.repository.properties;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdAttribute;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdPromManagementPropertyUtil;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of NdRomManagementPropertiesManager interface. Provides access to management properties definitions, management properties templates and instantiations.
 */
public class NdDefaultRomManagementPropertiesManager implements NdRomConstants,
NdRomManagementPropertiesManager, NdRomManagementPropertiesConstants {
  private NdRomConnectionManager connectionManager;
  private NdPromProject systemProject;
  private NdRomManagementPropertiesTemplateManager mpTemplateManager;
  private NdRomEntry mpLibraryEntry;
  /**
   * The template manager, system project and library entry are looked up on first use and then
   * cached.
   */
  public NdDefaultRomManagementPropertiesManager(NdRomConnectionManager connectionManager) {
    this.connectionManager = connectionManager;
  }
  
  public NdRomConnectionManager getConnectionManager() {
    return connectionManager;
  }
  
  /**
   * 
   * @return NdRomManagementPropertiesTemplateManager
   */
  public NdRomManagementPropertiesTemplateManager getMPTemplateManager() {
    // Created lazily and reused, so every caller shares one template manager.
    if (mpTemplateManager == null) {
      mpTemplateManager = new NdRomManagementPropertiesTemplateManager(this);
    }
    return mpTemplateManager;
  }
  
  /**
   * @return system project
   * @throws NdRomException
   */
  public NdPromProject getSystemProject() throws NdRomException {
    if (systemProject == null) {
      NdRomEntry entry = getConnectionManager().getConnectionContext().getRoot().lookupEntry(NdRomConstants.SYSTEM_PROJECT_LOCATION);
      // If the system project entry is absent, nothing is cached and the lookup runs again on the
      // next call.
      if (entry != null) {
        systemProject = getConnectionManager().getConnectionContext().getProjectFactory().createProject((NdRomProject)entry);
      }
    }
    return systemProject;
  }
  
  public NdRomEntry getMPLibraryProjectRomEntry() throws NdRomException {
    // A null lookup result is not cached, so a missing library entry is searched for again on each
    // call.
    if (mpLibraryEntry == null) {
      NdLocation location = NdLocationFactory.createLocation("/system/Management Properties Library");
      mpLibraryEntry = getConnectionManager().getConnectionContext().getRoot().lookupEntry(location);
    }
    return mpLibraryEntry;
  }
  
  /**
   * Gets the management property descriptors that apply to the given type association:
   * the Entry or Innovator categories for a content type, otherwise the categories
   * for the entity type and subtype.
   */
  public NdManagementPropertyDescriptor[] getManagementPropertyDescriptors(NdPromProviderUtil.TypeAssociation typeAssociation, NdPromProject promProject)
  throws NdRomException {
    // if promProject is null, then use system project
    if (promProject == null)
      promProject = getSystemProject();
    NdRomManagementPropertiesTemplateManager templateManager = getMPTemplateManager();
    // get locations of templates that should be used
    Vector templateLocations = new Vector();
    // Content types never use entity type/subtype categories. Content type 0 means the Entry
    // category; any other value means an Innovator category.
    if (typeAssociation.isContentType()) {
      int contentType = typeAssociation.getContentType();
      if (contentType == 0) {
        templateLocations.addElement(templateManager.getEntryMPCTLocation());              
      } else {
        templateLocations.addElement(templateManager.getInnovatorEntityMPCTLocation(contentType));
      }
    } else {
      // entity type instance
      templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),typeAssociation.getSubtype()));
      // subtype 41 also uses the category of subtype 0
      if (typeAssociation.getSubtype() == 41) {
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),0));        
      } else if (typeAssociation.getType() == 31 && typeAssociation.getSubtype() == -1) {
        // type 31 without a subtype also uses the categories of subtypes 19 to 27
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),19));
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),20));
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),21));
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),22));        
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),23));        
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),24));        
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),25));
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),26));
        templateLocations.addElement(templateManager.getEntityMPCTLocation(typeAssociation.getType(),27));
        
      }
    }
    // now, collect the management property descriptors
    Vector descriptors = new Vector();
    // Descriptors keep the order of the locations: the entity's own category first, then any added
    // ones. Null locations are skipped.
    Enumeration locationsElementEnum = templateLocations.elements();
    while (locationsElementEnum.hasMoreElements()) {
      NdLocation location = (NdLocation) locationsElementEnum.nextElement();
      if (location != null) {
        addManagementPropertyDescriptors(location,descriptors,promProject);
      }
    }
    // If no template yields a definition, the result is an empty array, never null.
    NdManagementPropertyDescriptor[] descriptorsArray = new NdManagementPropertyDescriptor[descriptors.size()];
    descriptors.copyInto(descriptorsArray);
    return descriptorsArray;
  }
  
  private void addManagementPropertyDescriptors(NdLocation location, Vector descriptors, NdPromProject generateProject) throws NdRomException {
    NdStructuredTemplate template = lookupTemplate(location, generateProject);
    // lookupTemplate throws for a missing location or entry, so a missing template fails the whole
    // call. It is not skipped.
    if (template != null && template instanceof NdStructuredTemplate) {
      // facilitates parameter access
      NdStructuredTemplate templateStructure = template;
      NdAbstractParameter[] parameters = templateStructure.getParameters();
      for (int i = 0; i < parameters.length; i++) {
        NdAbstractParameter parameter = parameters[i];
        if (isManagementPropertyDefinition(parameter)) {
          // The descriptor path is the parameter's reference as a string; toString appends it to
          // the template location.
          String path = parameter.getReference().toString();
          descriptors.addElement(new NdManagementPropertyDescriptor(parameter,path,templateStructure));
        }
      }
    }
  }
  
  /**
   * Computes the Management Property value of the given instance.
   */
  public String computeManagementPropertyValue(NdStructuredInstance managementProperty)
  throws NdRomException {
    return NdPromManagementPropertyUtil.computeManagementPropertyValue(managementProperty);
  }
  
  /**
   * Finds the right Management Property value for the given object based on
   * its property path and holder. Returns the property value based on
   * this lookup.
   */
  public String getManagementPropertyValue(Object managementPropertiesHolder, String propertyPath)
  throws NdRomException {
    return NdPromManagementPropertyUtil.lookupManagementPropertyValue(managementPropertiesHolder,
                                                                      propertyPath);
  }
  
  /**
   * Create default Instantiation of Management Properties for a given EntityContent of entity type
   * and subtype.
   */
  public NdInstantiation createEntityContentManagementProperties(int type, int subType,
                                                                 NdPromProject project) throws NdRomException {
    NdLocation mpctLocation = getEntityMPCTLocation(type, subType);
    // No category template for this type and subtype is an error. The message uses the schema's
    // readable type and subtype names.
    if (mpctLocation == null) {
      NdRomSchemaAttributeValueConverter converter = project.getRomConnectionContext().getSchemaManager().getSchemaAttributeValueConverter();
      String typeString = converter.getTypeString(type);
      String subTypeString = converter.getSubTypeString(subType);
      throw new NdRomException(NdStrings.formatWithTwo("CannotLocateManagementPropertiesCategoryTemplate",typeString,subTypeString));
    } else {
      return createInstantiation(mpctLocation,project);
    }
  }
 
  /**
   * Create default Instantiation of Management Properties category instantiation for Entry
   * 
   * @return NdInstantiation
   * @throws NdRomException
   */
  public NdInstantiation createEntryManagementProperties(NdPromProject project) throws NdRomException {
    NdInstantiation instantiation = createInstantiation(getMPTemplateManager().getEntryMPCTLocation(), project);
    // Replaces the generated id set in createInstantiation with the fixed id "Entry".
    instantiation.setId("Entry");
    return instantiation;
  }

  /**
   * Create default Instantiation of Management Properties category instantiation for Project
   * 
   * @return NdInstantiation
   * @throws NdRomException
   */
  public NdInstantiation createProjectManagementProperties(NdPromProject project) throws NdRomException {
    // The project category comes from entity type 51, subtype 0, and its id is fixed as "Project".
    NdInstantiation instantiation =
                    createInstantiation(getMPTemplateManager().getEntityMPCTLocation(51,0), project);
    instantiation.setId("Project");
    return instantiation;
  }

  /**
   * Create default Instantiation of Management Properties for a given Innovator Provider(and profile) Management Properties Category Template
   */
  public NdInstantiation createInnovatorManagementProperties(int contentType,
                                                             NdPromProject project) throws NdRomException {
    NdLocation mpctLocation = getMPTemplateManager().getInnovatorEntityMPCTLocation(contentType);
    // Same rule as for entity content: no category template for the content type throws.
    if (mpctLocation == null) {
      String contentString = project.getRomConnectionContext().getSchemaManager().getSchemaAttributeValueConverter().getContentTypeString(contentType);
      throw new NdRomException(NdStrings.formatWithOne("CannotLocateManagementPropertiesForContentType",contentString));
    } else {
      return createInstantiation(mpctLocation, project);
    }
  }

  /**
   * Returns true iff there exists a Management Properties Category for the type.
   */
  public boolean existsManagementPropertyCategoryForEntity(int type, int subType)
  throws NdRomException {
    // check for MPCT
    return (getMPTemplateManager().getEntityMPCTLocation(type,subType) != null);    
  }


  /**
   * Return the Entry's Management Properties Category Template Location.
   */
  public NdLocation getEntryMPCTLocation() throws NdRomException {
    return getMPTemplateManager().getEntryMPCTLocation();
  }

  /**
   * Return the MP Category Template Location for the given Entity's type.
   * Returns null if one cannot be found.
   */
  public NdLocation getEntityMPCTLocation(int entityType, int entitySubType)
  throws NdRomException {
    return getMPTemplateManager().getEntityMPCTLocation(entityType,entitySubType);
  }

  /**
   * Returns the MP Category Template location for the innovator content type.
   */
  public NdLocation getInnovatorEntityMPCTLocation(int contentType) throws NdRomException {
    return getMPTemplateManager().getInnovatorEntityMPCTLocation(contentType);
  }
  
  /**
   * Create an instantiation of the template found at the location and assign it a
   * valid key and name
   */
  private NdInstantiation createInstantiation(NdLocation location,
                                              NdPromProject project)
  throws NdRomException {
    NdStructuredTemplate template = lookupTemplate(location,project);
    // Each call gives a new instantiation with a new generated id, named after the template's IDE
    // name.
    NdInstantiation instantiation = generateInstantiation(template);
    // assign meaningful id and name to the instantiation
    instantiation.setId(new DeterminatorKey(this).generate(DeterminatorKey.GENERATE_ID));
    instantiation.setName(template.getIdeName());
    return instantiation;
  }
  
  /**
   * Look up a template available in the given project from the given location
   * and return the template
   */
  private NdStructuredTemplate lookupTemplate(NdLocation location,
                                              NdPromProject project)
  throws NdRomException {
    // Fails early with a clear message instead of letting the project lookup run with a null
    // location.
    if (location == null)
      throw new NdRomException("Attempting to find Management Properties template with null location");
    // The lookup is done in the given project, so the same location can resolve differently in
    // each project.
    NdPromItem item = (NdPromItem) project.lookupEntry(location);
    if (item == null)
      throw new NdRomException("Cannot find Management Properties template at location: " + location.toString());
    // Assumes the item holds a structured template; any other content type causes a
    // ClassCastException.
    return (NdStructuredTemplate) item.getItemContent();    
  }
   
  /**
   * Generates the instantiation
   */
  private NdInstantiation generateInstantiation(NdStructuredTemplate template)
  throws NdRomException {
    NdInstantiation instantiation;
    try {
      // Both engine exceptions are wrapped, so callers only need to handle NdRomException.
      instantiation = template.generateInstantiation(true, true);
    } catch (NdTemplateException e) {
      throw new NdRomException(e);
    } catch (NdDefaultValueException e) {
      throw new NdRomException(e);
    }
    return instantiation;
  }
  
  /** 
   * Checks to see if the parameter is an Management Property definition
   */
  public boolean isManagementPropertyDefinition(NdAbstractParameter param) {
    boolean result = false;
    NdAttribute[] attributes = param.getAttributes();
    if (attributes != null) {
      for (int i = 0; i < attributes.length; i++) {
        // The match is exact and case-sensitive on both the name and the value "true". A null
        // value or null attribute array means false.
        if (attributes[i].getName().equals("managementPropertyDefinition") &&
            "true".equals(attributes[i].getValue())) {
          result = true;
          break;
        }
      }
    }
    return result;
  }  
}
