package com.quarilix.template.repository.query;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.jdbc.NdDbConnectionInfo;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityExtractionException;
import com.quarilix.template.repository.deploy.NdPromEntityTypeSubTypeFilter;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.bom.NdPromMethod;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenerator;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;
import com.quarilix.template.repository.query.checker.xref.NdPromAbstractXRefQueryPrimitive;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefDirectRelationshipTester;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefInvokesQueryPrimitive;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefModifiesQueryPrimitive;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefReadsQueryPrimitive;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefSRLRuleActionReadsQueryPrimitive;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefSRLRuleConditionReadsQueryPrimitive;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQuery;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryPreloader;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryPreloaderImpl;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.util.NdPromManagementPropertyUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;

import java.util.EventObject;
import java.util.Vector;

public class NdPromQueryUtil {

  /**
   * These labels are resolved once, when the class loads.
   */
  private static final String dbNameLabel = NdStrings.get("DbName");
  private static final String dbDriverLabel = NdStrings.get("DbDriver");
  private static final String dbUrlLabel = NdStrings.get("DbDbUrl");
  private static final String dbUserLabel = NdStrings.get("DbUser");
  private static final String dbPasswordLabel = NdStrings.get("DbPassword");

  /**
   * Returns a user defined class (from within a BOM entry) with the given name
   */
  private static NdPromClass findUserDefinedClassInBoms(NdPromClass p_aNdPromClass,
    Object p_aScope) {

    NdPromClass aResult = null;

    NdPromBomSupport bomSupport = getBomSupportFromScope(p_aScope);

    if (bomSupport == null) {

      return aResult;
    }

    /**
     * (1) Walk the project's BOMs looking for user-defined classes by name
     * (1) If one is found, return it
     */
    try {
      NdPromEntityContent[] entityContents =
        bomSupport.findDefiningEntityContents(p_aNdPromClass);

      for (int i = 0; i < entityContents.length; i++) {
        if (entityContents[i] instanceof NdPromExternalBomContent) {

          NdPromBom ndPromBom =
            ((NdPromExternalBomContent) entityContents[i]).getBom();

          NdExternalClass ndExternalClass =
            ndPromBom.findExternalClass(p_aNdPromClass.getName());

          if (ndExternalClass instanceof NdPromClass) {

            // There is no break, so when several BOMs define a user-defined class with this name,
            // the last match found wins.
            if (isUserDefinedClass(ndPromBom, (NdPromClass) ndExternalClass)) {
              aResult = (NdPromClass) ndExternalClass;
            }
          }
        }
      }

    }
    catch (NdRomException e) {

      // Lookup failures are only traced, and the method returns whatever was found before the
      // failure, possibly null.
      NdPromInternalQueryUtil.verboseDbgTrace(e);
    }
    catch (NdClassImportException e) {

      NdPromInternalQueryUtil.verboseDbgTrace(e);
    }

    return aResult;
  }

  /**
   * Finds a class by name within entities found in the current schema.
   */
  private static NdPromClass findClassInSchemaScope(Object p_aScope,
    String p_aClassName) {

    NdPromClass aResult = null;

    NdRomSchemaSupport schemaSup = getSchemaSupportFromScope(p_aScope);

    if (schemaSup != null) {

      NdPromEntity[] classContents = new NdPromEntity[] {};

      NdPromEntityTypeSubTypeFilter filter =
        new NdPromEntityTypeSubTypeFilter(18, 0);

      /**
       * (1) Try to find one as a schema member
       * (1A) Walk the schema
       */
      NdPromDefaultEntityExtractor entityExtractor =
        createQueryEntityExtractor(schemaSup);

      try {
        // Any scope other than a project or directory extracts nothing, so the method returns
        // null.
        if (p_aScope instanceof NdPromProject) {
          /**
           * (1C) Set the filter for class
           */
          entityExtractor.setFilter(filter);

          /**
           * (1D) Walk the entities in the project
           */
          classContents = entityExtractor.extract((NdPromProject) p_aScope);
        }
        else if (p_aScope instanceof NdPromDirectory) {

          /**
           * (1E) Set the filter for class
           */
          entityExtractor.setFilter(filter);

          /**
           * (1F) Walk the entities in the entry
           */
          classContents = entityExtractor.extract((NdPromDirectory) p_aScope);
        }
      }
      catch (NdRomException e) {

        // An extraction failure can still carry the entities read before it, and those are
        // searched. Any other failure leaves the array empty.
        if (e instanceof NdPromEntityExtractionException) {

          classContents = ((NdPromEntityExtractionException) e).getEntities();
        }

        /**
         * (1F) If an error occurs, move on.
         */
        NdPromInternalQueryUtil.verboseDbgTrace(e);
      }

      for (int i = 0; i < classContents.length; i++) {

        // The cast relies on the class filter above to return only NdPromClass entities. The first
        // entity with a matching name wins.
        NdPromClass ndPromClass = (NdPromClass) classContents[i];

        if (ndPromClass.getName().equals(p_aClassName)) {

          aResult = ndPromClass;
          break;
        }
      }
    }

    return aResult;
  }

  private static String generateGroupText(NdPromGroup aNdPromGroup) throws NdRomException {

    StringBuffer aBuffer = new StringBuffer("");

    NdPromGroupItem[] aNdPromGroupItemArray = aNdPromGroup.getGroupItems();

    // Each text-capable item is followed by a newline, and other items add nothing. An empty group
    // yields an empty string.
    for (int i = 0; i < aNdPromGroupItemArray.length; i++) {

      if (aNdPromGroupItemArray[i] instanceof NdPromTextCapable) {

        aBuffer.append(((NdPromTextCapable)aNdPromGroupItemArray[i]).generate());
        aBuffer.append("\n");
      }
    }

    return aBuffer.toString();
  }

  private static String generateText(Object object) throws NdRomException {

    String textObject = null;

    // Objects that are neither text-capable nor groups give null.
    if (object instanceof NdPromTextCapable) {

      textObject = ((NdPromTextCapable)object).generate();
    }
    else if (object instanceof NdPromGroup) {

      textObject = generateGroupText((NdPromGroup)object);
    }

    return textObject;
  }
  
  /**
   * The relationship type is tested to be "direct"  in all relationship tests.
   * This is a convenience method to reduce the amount of redundant code.
   */
  private static NdRomQueryPrimitive configureXRefPrimitive(
    NdRomQueryContext p_aNdRomQueryContext,
    NdPromAbstractXRefQueryPrimitive p_aNdPromAbstractXRefQueryPrimitive) {
    
    p_aNdPromAbstractXRefQueryPrimitive.setQueryContext(p_aNdRomQueryContext);
    p_aNdPromAbstractXRefQueryPrimitive.setRelationshipTester(
     new NdPromXRefDirectRelationshipTester(
       p_aNdPromAbstractXRefQueryPrimitive));
    
    // The same instance is returned, so callers may cast it back to its concrete type, as the rule
    // action and condition builders do.
    return p_aNdPromAbstractXRefQueryPrimitive;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Support Methods
  //////////////////////////////////////////////////////////////////////////////

  protected static void addNonNullElementToVector(
    Object p_aNonNullObject,
    Vector p_aElements) {

    // Null arguments are dropped silently, so the vector never holds null from this path.
    if (p_aNonNullObject != null) {

      p_aElements.addElement(p_aNonNullObject);
    }
  }

  /**
   * Creating the query entity extractor class.
   */
  public static NdPromDefaultEntityExtractor createQueryEntityExtractor(
    NdRomSchemaSupport p_aNdRomSchemaSupport) {
    
    return new NdPromDefaultEntityExtractor(p_aNdRomSchemaSupport);
  }

  public static NdPromGenericProperty[] castToPromProperties(
    NdExternalProperty[] p_aNdExternalPropertyArray) {

    Vector aNdPromPropertyVector =
      new Vector(p_aNdExternalPropertyArray.length);

    for (int i = 0; i < p_aNdExternalPropertyArray.length; i++) {

      // Elements of other types are dropped silently, and order is kept. The vector capacity is
      // only an upper bound.
      if (p_aNdExternalPropertyArray[i] instanceof NdPromGenericProperty) {

        aNdPromPropertyVector.addElement(p_aNdExternalPropertyArray[i]);
      }
    }

    NdPromGenericProperty[] aNdPromPropertyArray =
      new NdPromGenericProperty[aNdPromPropertyVector.size()];

    aNdPromPropertyVector.copyInto(aNdPromPropertyArray);

    return aNdPromPropertyArray;
  }



  public static NdPromMethod[] castToPromMethods(
    NdExternalMethod[] p_aNdExternalMethods) {

    Vector aNdPromPropertyVector =
      new Vector(p_aNdExternalMethods.length);

    for (int i = 0; i < p_aNdExternalMethods.length; i++) {

      // Only NdPromMethod elements are kept. The rest are dropped, and order is kept.
      if (p_aNdExternalMethods[i] instanceof NdPromMethod) {

        aNdPromPropertyVector.addElement(p_aNdExternalMethods[i]);
      }
    }

    NdPromMethod[] aNdPromPropertyArray =
      new NdPromMethod[aNdPromPropertyVector.size()];

    aNdPromPropertyVector.copyInto(aNdPromPropertyArray);

    return aNdPromPropertyArray;
  }

  public static NdPromEnumerationItem[] castToPropEnumerationItems(
    NdExternalProperty[] p_aNdExternalPropertyArray) {

    Vector aNdPromEnumerationItemVector =
      new Vector(p_aNdExternalPropertyArray.length);

    for (int i = 0; i < p_aNdExternalPropertyArray.length; i++) {

      // Only enumeration items are kept. Plain properties are dropped.
      if (p_aNdExternalPropertyArray[i] instanceof NdPromEnumerationItem) {

        aNdPromEnumerationItemVector.addElement(
          p_aNdExternalPropertyArray[i]);
      }
    }

    NdPromEnumerationItem[] aNdPromEnumerationItemArray =
      new NdPromEnumerationItem[aNdPromEnumerationItemVector.size()];

    aNdPromEnumerationItemVector.copyInto(aNdPromEnumerationItemArray);

    return aNdPromEnumerationItemArray;
  }
  
  /**
   * @return NdPromBomSupport
   */
  public static NdPromBomSupport getBomSupportFromScope(Object p_aScope) {
    
    NdPromBomSupport aNdPromBomSupport = null;
    
    NdPromProject ndPromProject = getProjectFromScope(p_aScope);
    
    // Only a rules project has BOM support. Any other scope gives null.
    if (ndPromProject instanceof NdPromRulesProject) {
      
      aNdPromBomSupport =
        ((NdPromRulesProject)ndPromProject).getBomSupport();
    }
    
    return aNdPromBomSupport;
  }

  public static NdRomSchemaSupport getSchemaSupportFromScope(Object p_aScope) {

    NdRomSchemaSupport schemaSup = null;

    /**
     * (2) Find the Schema
     */
    NdPromProject aNdPromProject = getProjectFromScope(p_aScope);

    if (aNdPromProject != null) {

      // A new schema support wrapper is built on every call.
      schemaSup = new NdRomSchemaSupport(aNdPromProject.
        getRomConnectionContext().getSchemaManager());
    }

    return schemaSup;
  }
  
  /**
   * @return NdPromProject
   */
  public static NdPromProject getProjectFromScope(Object p_aScope){
    
    NdPromProject aNdPromProject = null;
    
    /**
     * Find the Project
     */
    if (p_aScope instanceof NdPromProject) {
      
      aNdPromProject = (NdPromProject) p_aScope;
    }
    else if (p_aScope instanceof NdPromEntry) {
      
      aNdPromProject = ((NdPromEntry)p_aScope).getProject();
    }
    
    return aNdPromProject;
  }

  public static boolean instanceOfClassNotEnumeration(Object p_aNdPromEntity) {

    // Enumerations are classes too, so they must be excluded explicitly.
    return (p_aNdPromEntity instanceof NdPromClass &&
      !(p_aNdPromEntity instanceof NdPromEnumeration));
  }

  public static boolean instanceOfPropertyNotEnumerationItem(Object p_aNdPromEntity) {

    // Enumeration items are properties too, so they must be excluded explicitly.
    return (p_aNdPromEntity instanceof NdPromGenericProperty &&
      !(p_aNdPromEntity instanceof NdPromEnumerationItem));
  }

  public static boolean propertiesAreEqual(
    NdPromGenericProperty p_aNdPromGenericProperty,
    NdPromGenericProperty p_aNdPromGenericProperty2){

    /**
     * To handle cases where the incoming attribute has had the
     * schema re-set, compare the names.
     */
    return (p_aNdPromGenericProperty.equals(p_aNdPromGenericProperty2)) ||
      (p_aNdPromGenericProperty.getName()
      .equals(p_aNdPromGenericProperty2.getName()) && p_aNdPromGenericProperty
      .getPropertyTypeName().equals(p_aNdPromGenericProperty2
      .getPropertyTypeName()));
  }

  public static NdPromGenericProperty[] castSrlToPromProperties(
    NdPromSrlProperty[] p_aNdPromSrlProperty) {

    Vector attributeVector = new Vector(p_aNdPromSrlProperty.length);

    for (int i = 0; i < p_aNdPromSrlProperty.length; i++) {

      // Every element is copied without filtering. This relies on each NdPromSrlProperty being an
      // NdPromGenericProperty, or copyInto throws ArrayStoreException.
      attributeVector.addElement(p_aNdPromSrlProperty[i]);
    }

    NdPromGenericProperty[] attributes = new NdPromGenericProperty[attributeVector.size()];

    attributeVector.copyInto(attributes);

    return attributes;
  }

  public static boolean isUserDefinedClass(NdPromBom p_aNdPromBom,
    NdPromClass p_aNdPromClass) {

    /**
     * Is the class an instance of NdPromClass or one of it's derived types?
     */
    boolean isUDC = instanceOfClassNotEnumeration(p_aNdPromClass);

    /**
     * ... And is it not one of the following
     * (1) Built-In
     */
    isUDC = (isUDC && !p_aNdPromBom.isBuiltinClass(p_aNdPromClass));

    /**
     * (2) Expert
     */
    isUDC = (isUDC && !p_aNdPromBom.isExpertClass(p_aNdPromClass));

    /**
     * (3) Hidden
     */
    isUDC = (isUDC && !p_aNdPromBom.isHiddenClass(p_aNdPromClass));

    /**
     * (4) Support
     */
    isUDC = (isUDC && !p_aNdPromBom.isSupportClass(p_aNdPromClass));

    /**
     * (5) System
     */
    isUDC = (isUDC && !p_aNdPromBom.isSystemClass(p_aNdPromClass));

    return isUDC;
  }

  public static boolean isUserDefinedEnumeration(NdPromBom p_aNdPromBom,
    NdPromEnumeration p_aNdPromEnumeration) {

    // The argument's type is not tested; only the five BOM exclusions apply.
    boolean isUDE = true;

    /**
     * Is it not one of the following
     * (1) Built-In
     */
    isUDE = (isUDE && !p_aNdPromBom.isBuiltinClass(p_aNdPromEnumeration));

    /**
     * (2) Expert
     */
    isUDE = (isUDE && !p_aNdPromBom.isExpertClass(p_aNdPromEnumeration));

    /**
     * (3) Hidden
     */
    isUDE = (isUDE && !p_aNdPromBom.isHiddenClass(p_aNdPromEnumeration));

    /**
     * (4) Support
     */
    isUDE = (isUDE && !p_aNdPromBom.isSupportClass(p_aNdPromEnumeration));

    /**
     * (5) System
     */
    isUDE = (isUDE && !p_aNdPromBom.isSystemClass(p_aNdPromEnumeration));

    return isUDE;
  }

  /**
   * Method returns the contents for a query result object, for our purposes.
   */
  public static Object[] findContentsForQueryResultObject(
    Object p_aQueryResultObject, Object p_aScope) {

    /**
     * Vector with the contents
     */
    Vector aContentVector = new Vector();

    // A class with a null scope fails this test and falls through to the later branches. It is
    // then returned unchanged.
    boolean isInstanceOfClass = instanceOfClassNotEnumeration(p_aQueryResultObject);
    
    if (isInstanceOfClass && p_aScope != null) {

      NdPromClass aNdPromClass = (NdPromClass) p_aQueryResultObject;

      /**
       * (4) Find the class by name in the schema
       */
      NdPromClass aClassFoundInScope =
        findClassInSchemaScope(p_aScope, aNdPromClass.getName());

      addNonNullElementToVector(aClassFoundInScope, aContentVector);

      /**
       * (6) It wasn't found, go find it as it is defined in the BOM
       */
      if (aClassFoundInScope == null) {

        NdPromClass aClassFoundInBom =
          findUserDefinedClassInBoms((NdPromClass) p_aQueryResultObject, p_aScope);

        addNonNullElementToVector(aClassFoundInBom, aContentVector);
      }
    }
    else if (p_aQueryResultObject instanceof NdPromQuerySlot){
    	
    	NdPromQuerySlot pq = (NdPromQuerySlot)p_aQueryResultObject;
    	
    	Object queryItem = pq.getItem();
    	NdPromGenericProperty queryProperty = pq.getProperty();
    	
    	if((queryItem != null) && (queryProperty != null)){
    	
    		// The item is resolved recursively, and each result is paired with the property. The
    		// recursion always returns at least one element, so at least one slot is added.
    		Object[] widResultObject = NdPromQueryUtil.findContentsForQueryResultObject(queryItem, p_aScope);
    		
    		/**
             * There are use cases where the NdPromQuerySlot is firing on the 
             * NdPromGenericProperty that hasn't been set with a project and name.  
             * This handles those cases. 
             */
            NdPromGenericProperty aNdPromGenericProperty = queryProperty;
    		// A property with associated content is replaced by that content in every slot built
    		// below.
    		if (queryProperty instanceof NdPromProperty) {
    		  AbstractPromEntity associatedContent = 
    		    ((NdPromProperty) queryProperty).getAssociatedContent();
    		  if (associatedContent != null) {
    		    
    		    aNdPromGenericProperty =
    		      (NdPromGenericProperty) associatedContent;
    		  }
    		}
    		
    		for(int i=0; i<widResultObject.length; i++){
    			
    			NdPromQuerySlot pqs = 
    			  new NdPromQuerySlot(widResultObject[i],
    			      aNdPromGenericProperty);
    			addNonNullElementToVector(pqs, aContentVector);
        }
      }
    }
    else if (p_aQueryResultObject instanceof NdPromEnumerationItem){

      /**
       * (9) Add the actual enumeration property
       */
      addNonNullElementToVector(((NdPromEnumerationItem)
        p_aQueryResultObject).getAssociatedContent(), aContentVector);
    }
    else {

      /**
       * (10) Add the object in place.
       */
      addNonNullElementToVector(p_aQueryResultObject, aContentVector);
    }

    /**
     * (11) If nothing was added, add the incoming object
     */
    if (aContentVector.size() == 0){

      aContentVector.addElement(p_aQueryResultObject);
    }

    /**
     * (12) Return the object
     */
    Object[] aContentArray = new Object[aContentVector.size()];

    aContentVector.copyInto(aContentArray);

    return aContentArray;
  }

  /**
   * This method returns an array of Strings, which describe the
   * Database Connection Parameters used in accessing the Schema.
   * <p>
   * The following is included in the returned String array.
   * <ol>
   * <li>DbName[index]: <String></li>
   * <li>DbDriver[index]: <String></li>
   * <li>DbUrl[index]: <String></li>
   * <li>DbUser[index]: <String></li>
   * <li>DbPassword[index]: <String></li>
   * </ol>
   * The index is the index into the NdDbConnectionInfo array (0...n)
   */
  public static String[] getConnectionParams(NdDbConnectionInfo[] p_dbCnxnInfo) {

    // The capacity of 5 is only a starting size. The vector grows by up to five entries per
    // connection.
    Vector vect = new Vector(5);

    NdDbConnectionInfo dbCnxnInfo = null; //current nxn info db

    // Walk the array
    for(int i=0;i<p_dbCnxnInfo.length;i++){

      // A null connection field is skipped, so a connection can contribute fewer than five
      // entries. Callers must read the [index] from each label rather than rely on positions.
      dbCnxnInfo = p_dbCnxnInfo[i];

      addConnectionParam(vect,i,dbNameLabel,dbCnxnInfo.getName());
      addConnectionParam(vect,i,dbDriverLabel,dbCnxnInfo.getDriverStr());
      addConnectionParam(vect,i,dbUrlLabel,dbCnxnInfo.getDbUrlStr());
      addConnectionParam(vect,i,dbUserLabel,dbCnxnInfo.getUserStr());
      addConnectionParam(vect,i,dbPasswordLabel,dbCnxnInfo.getPasswdStr());
    }

    /**
     * Determine the number of elements, copy them.
     */
    String[] retVal = new String[vect.size()];

    /**
     * Copy the contents in.
     */
    vect.copyInto(retVal);

    return retVal;
  }
  
  /**
   * Returns the NdPromInstance for the given instance object, walking up
   * the parents of instantiation elements.
   */
  public static NdPromInstance getNearestPromInstance(Object p_aSourceObject){
    
    NdPromInstance aNdPromInstance = null;
    
    // Parents are followed until an NdPromInstance is found. A chain that ends at anything else
    // gives null.
    if (p_aSourceObject instanceof NdPromInstance){
      
      aNdPromInstance = 
        (NdPromInstance) p_aSourceObject;
    }
    else if (p_aSourceObject instanceof NdInstantiationElement){
      
      aNdPromInstance =
        getNearestPromInstance(((NdInstantiationElement)p_aSourceObject)
        .getParent());
    }
    
    return aNdPromInstance;
  }

  /**
   * Returns the NdPromInstance for the given instance object.
   * <p>
   * Some implementations of source lookup need the scope.  The following 
   * method takes the current context scope and finds the nearest 
   * NdPromInstance of the incoming source object
   * <p>
   * @param p_aNdPromProject - this is used to resolve the project for returned
   *                   source content.  It can be null.
   */
  public static NdPromInstance getNearestPromInstance(Object p_aSourceObject, 
    NdPromProject p_aNdPromProject){
    
    NdPromInstance aNdPromInstance = null;
    
    if (p_aSourceObject instanceof NdPromInstance){
      
      aNdPromInstance = 
        (NdPromInstance) p_aSourceObject;
    }
    else if (p_aSourceObject instanceof NdStructuredInstance){
      
      // This branch is tested before the NdInstantiationElement branch. If a structured instance
      // is also an instantiation element, moving it later would skip the source lookup below.
      NdStructuredInstance structrdInstb = 
        (NdStructuredInstance) p_aSourceObject;
      
      try {

        /**
         * (1) Get the parent by default
         */
        Object parent = structrdInstb.getParent();
        
        /**
         * (2) If there is an external source, we need to leverage it instead
         */
        if (structrdInstb.getSource() != null){

          NdInstantiationSourceInfo ndInstantationSourceInfo =
            (NdInstantiationSourceInfo) structrdInstb.getSourceInfo();
          
          if (ndInstantationSourceInfo != null){
            
            NdLocation fileLocation = ndInstantationSourceInfo
              .getRepositoryLocation();

            // The parent is replaced only when the source location resolves, through the project,
            // to an NdPromItem. With a null project, no location or any other entry type, the
            // default parent is kept.
            if (p_aNdPromProject != null && fileLocation != null) {

              NdPromEntry aNdPromEntry =
                p_aNdPromProject.lookupEntryByAbsoluteLocation(
                  fileLocation);

              if (aNdPromEntry instanceof NdPromItem) {

                parent = ((NdPromItem) aNdPromEntry).getItemContent();
              }
            }
          }
        }
        else {
          
          parent = structrdInstb.getParent();
        }
        
        // The ancestors above this point are walked with the one-argument overload, so only this
        // first step uses the external source.
        aNdPromInstance = getNearestPromInstance(parent);
      }
      catch (NdTemplateException e) {
        /**
         * Can't get parent. Ignore it.
         */
        aNdPromInstance = null;
      }
      catch (NdRomException e){
        
        // Any failure reading the parent or resolving the entry gives null rather than an
        // exception.
        aNdPromInstance = null;
      }
    }
    else if (p_aSourceObject instanceof NdInstantiationElement){
      
      aNdPromInstance =
        getNearestPromInstance(((NdInstantiationElement)p_aSourceObject)
          .getParent());
    }
    
    return aNdPromInstance;
  }
  
  /**
   * Generates the SRL section of the given instance.  Template errors are
   * traced and an empty string is returned.
   */
  public static String getSrlTextFromInstance(NdPromProject p_aScope, 
      NdPromInstance p_aPromInstance){
    
    String aSrlText = "";
    
    NdPromSrlGenerator aNdPromSrlGenerator = new NdPromSrlGenerator(p_aScope);
    
    try {

      // Errors are traced, and the initial empty string is returned, never null.
      aSrlText = p_aPromInstance.generateSection("srl", aNdPromSrlGenerator);
    }
    catch (NdTemplateResolveException e) {
      /**
       * Report it
       */
      NdPromInternalQueryUtil.verboseDbgTrace(e);
    }
    catch (NdTemplateException e) {
      /**
       * Report it
       */
      NdPromInternalQueryUtil.verboseDbgTrace(e);
    }
    
    return aSrlText;
  }
  
  /**
   * Returns the SRL text of an entity or instance.
   * <p>
   * @throws NdRomException 
   */
  public static String getSrlText(Object p_aSourceObject) throws NdRomException {

       String textObject = null;

    try {
      if (p_aSourceObject instanceof NdPromEntity) {

        /**
         * This handling the treatmeant of rule implementations and user-defined
         * classes.
         */
        textObject = generateText(p_aSourceObject);

      }
      else if (p_aSourceObject instanceof NdPromInstance) {

        NdPromInstance inst = (NdPromInstance) p_aSourceObject;

        // Instances of this type produce no SRL text, and null is returned.
        if(inst.getType() != 54){

          textObject = inst.generateSection("srl");

          /**
           * If no SRL section was generated, return the text representation
           * of the resolved entity
           */
           if(textObject == null){

             textObject = generateText(inst.getResolvedEntity());
           }
        }
      }
    }
    catch(NdTemplateException e) {
      // Template errors are ignored; null is returned
    }
    catch(NdTemplateResolveException e) {

      throw new NdRomException(e);
    }

    return textObject;
  }  

  /**
   * Returns a query primitive for reads.
   * The relationship type is tested to be "direct" in all relationship tests.
   */
  public static NdRomQueryPrimitive createReadsQueryPrimitive(
    NdRomQueryContext p_aNdRomQueryContext) {

    NdPromAbstractXRefQueryPrimitive primitive =
      new NdPromXRefReadsQueryPrimitive();
    
    return configureXRefPrimitive(p_aNdRomQueryContext, primitive);
  }

  /**
   * Returns a query primitive for rule action reads.
   * The relationship type is tested to be "direct" in all relationship tests.
   */
  public static NdRomQueryPrimitive createRuleActionReadsQueryPrimitive(
    NdRomQueryContext p_aNdRomQueryContext) {

    NdPromXRefReadsQueryPrimitive primitive = 
      (NdPromXRefReadsQueryPrimitive)configureXRefPrimitive(
        p_aNdRomQueryContext, 
        new NdPromXRefReadsQueryPrimitive());
    
    // The sub-primitive is given the already configured reads primitive. The plain reads primitive
    // gets no sub-primitive.
    primitive.setSubSrlQueryPrimitive(
      new NdPromXRefSRLRuleActionReadsQueryPrimitive(primitive));
        
    return primitive;
  }

  /**
   * Returns a query primitive for rule condition reads.
   * The relationship type is tested to be "direct" in all relationship tests.
   */
  public static NdRomQueryPrimitive createRuleConditionReadsQueryPrimitive(
    NdRomQueryContext p_aNdRomQueryContext) {
    
    NdPromXRefReadsQueryPrimitive primitive = 
      (NdPromXRefReadsQueryPrimitive)configureXRefPrimitive(
        p_aNdRomQueryContext, 
        new NdPromXRefReadsQueryPrimitive());
    
    primitive.setSubSrlQueryPrimitive(
      new NdPromXRefSRLRuleConditionReadsQueryPrimitive(primitive));
        
    return primitive;
  }

  /**
   * Returns a query primitive for modifies.
   * The relationship type is tested to be "direct" in all relationship tests.
   */
  public static NdRomQueryPrimitive createModifiesQueryPrimitive(
    NdRomQueryContext p_aNdRomQueryContext) {

    return configureXRefPrimitive(
      p_aNdRomQueryContext, 
      new NdPromXRefModifiesQueryPrimitive());
  }
  
  /**
   * Returns a query primitive for invokes.
   * The relationship type is tested to be "direct" in all relationship tests.
   */
  public static NdRomQueryPrimitive createInvokesQueryPrimitive(
    NdRomQueryContext p_aNdRomQueryContext) {

    return configureXRefPrimitive(
      p_aNdRomQueryContext, 
      new NdPromXRefInvokesQueryPrimitive());
  }

  public static void addException(NdRomQueryResultSet p_aResultSet,
    Exception p_aException)
    throws NdRomException{

    // Only a result-set implementation can collect errors. With any other result set, the first
    // error is thrown: an NdRomException as is, anything else wrapped in an NdRomQueryException.
    if (p_aResultSet instanceof NdRomQueryResultSetImpl){

      ((NdRomQueryResultSetImpl)p_aResultSet).addException(
          p_aException);

    } else if(p_aException instanceof NdRomException){

      throw (NdRomException) p_aException;
    } else {

      throw new NdRomQueryException(p_aException);
    }
  }

  public static void addError(NdRomQueryResultSet p_aResultSet,
    String p_aMessage)
    throws NdRomException{

    // The message is a key looked up through NdStrings, not literal text.
    NdRomQueryException ndRomQueryException =
        new NdRomQueryException(NdStrings.get(p_aMessage));

    addException(p_aResultSet, ndRomQueryException);
  }

  private static void addConnectionParam(Vector vect, int idNum, String elemName, String elemVal){

    //check for null
    if(elemVal != null){
      //label idx: val (e.g. DbName[0]: BoilerPlate)
      vect.addElement(elemName+"["+idNum+"]"+": "+elemVal);
    }
  }

  /**
   * Given a Object p_aObject and a boolean value of p_aWantsDisplayName, 
   * return a value that fits the boolean.
   * <p>
   * This allows display name values to be retuned, rather than the value of 
   * the object.
   */
  public static Object getVerificationNode(Object p_aObject, 
      boolean p_aWantsDisplayName){
    
    // The order of these instanceof tests matters. A more specific type must be tested before a
    // broader one it may also satisfy, such as NdPromNamedContent or AbstractPromEntity,
    // or it would take the broader branch.
    if(p_aObject instanceof NdPromSrlEntityContent){
      
      /**
       * Support the NameContent tree node content processor
       */
      if (p_aWantsDisplayName){
        
        return ((NdPromSrlEntityContent)p_aObject).getNameContent();
      }
      else{
        
        return p_aObject;
      }
    }
    else if(p_aObject instanceof NdTopLevelPredicate){
      
      /**
       * This is the case of the Detected Rule Violations Content 
       */
      if (p_aWantsDisplayName){
        
        return ((NdTopLevelPredicate)p_aObject).getName();
      }
      else {
        
        return ((NdTopLevelPredicate)p_aObject).getExternalAstNode()
                                               .getSourceAstNode();
      }
    }
    else if(p_aObject instanceof NdExternalAstNode){
    
      if (p_aWantsDisplayName){
        
        return ((NdExternalAstNode)p_aObject).getDisplayName();
      }
      else {
        
        return ((NdExternalAstNode)p_aObject).getSourceAstNode();
      }
    }
    else if(p_aObject instanceof NdPromSrlVariableDeclaration){
      
      if (p_aWantsDisplayName){
        
        return ((NdPromSrlVariableDeclaration)p_aObject).getVariableName();
      }
      else {
        
        return p_aObject;
      }
    }
    else if (p_aObject instanceof NdPromNamedContent){
    
      if (p_aWantsDisplayName){
        
        return ((NdPromNamedContent)p_aObject).getNameContent();
      }
      else{
        
        return p_aObject;
      }
    }
    else if(p_aObject instanceof NdPromFlowBranchTestCondition){
    
      if (p_aWantsDisplayName){
        
        return p_aObject.toString();
      }
      else{
      
        return ((NdPromFlowBranchTestCondition)p_aObject)
          .getTestCondition()
          .getParent();
      }
    }
    else if (p_aObject instanceof NdPromFlowDecisionBranch){
      
      NdPromFlowDecisionBranch branch = (NdPromFlowDecisionBranch)p_aObject;
      
      if (p_aWantsDisplayName){
        
        // The parent is cast to NdPromFlowDecision, so a branch must sit directly under a
        // decision. The label is 1-based and matched by identity: the second branch of a decision
        // yields "Branch2". A branch not found in its parent's list is returned as is.
        NdPromFlowDecisionBranch[] branches = ((NdPromFlowDecision)branch
          .getParent()).getFlowDecisionBranches();
        
        for(int branchIndex=0; branchIndex < branches.length; branchIndex++){
          
          if (branch == (branches[branchIndex])){
            
            return "Branch" +(branchIndex+1);
          }
        }

        return branch;
      }
      else{
        
        return branch;
      }
    }
    else if (p_aObject instanceof AbstractPromEntity){
      
      // Entity content has no verification node of its own, so the lookup climbs to its parent and
      // repeats every test against that object. This branch stays after the more specific content
      // types above; moved earlier, it would redirect them to their parents.
      return getVerificationNode(((AbstractPromEntity)p_aObject).getParent(),
          p_aWantsDisplayName);
    }
    else if (p_aObject instanceof NdPromInstance){
      
      if (p_aWantsDisplayName){
        
        return ((NdPromInstance)p_aObject).getDisplayName();
      }
      else{
        
        return p_aObject;
      }
    }
    else if (p_aObject instanceof NdPromProject){
      
      if (p_aWantsDisplayName){
        
        try {

          return ((NdPromProject)p_aObject).getDisplayName();
        }
        catch (NdRomException e) {
          // If the display name cannot be read, the storage name is used, so a name is still
          // returned.
          return ((NdPromProject)p_aObject).getStorageName();
        }
      }
      else{
        
        return p_aObject;
      }
    }
    else {
    
      return p_aObject;
    }
  }

  private static boolean isProjectOrDirectory(NdPromEntry p_aNdPromEntry) {

    return ((p_aNdPromEntry instanceof NdPromProject) ||
            (p_aNdPromEntry instanceof NdPromDirectory));
  }

  /**
   * This method executes a diff query.  There exist a number of building 
   * blocks available in the API.  Use these techniques if possible. This 
   * method exists as a convenience.
   */
  public static NdRomQuerySession executeDiffQuery(
      NdRomQueryContext p_aRomQueryContext,
      NdPromDiffQueryTargetConfig p_aSourceTargetConfig,
      NdPromDiffQueryTargetConfig p_aOtherTargetConfig,
      NdPromDiffQueryConfig p_aDiffConfig) {

    NdRomQuerySession session = null;
    
    NdPromDiffQueryPreloader preloader = 
      new NdPromDiffQueryPreloaderImpl(p_aRomQueryContext);
    
    try {

      NdPromEntry[] sources = new NdPromEntry[2];
      
      // Index 0 holds the source target and index 1 the other target. The version ids below follow
      // the same order.
      sources[0] = preloader.getTarget(p_aSourceTargetConfig);
      sources[1] = preloader.getTarget(p_aOtherTargetConfig);
      
      /**
       * Normalize the comparison level if necessary
       */
      p_aDiffConfig
        .setComparisonLevel(p_aSourceTargetConfig.calculateComparisonLevel());
      
      NdPromDiffQueryContext diffContext =
        new NdPromDiffQueryContext(p_aRomQueryContext,
            sources, 
            p_aDiffConfig);
      
      /**
       * Set the version names if necessary
       */
      diffContext.setVersionId1(p_aSourceTargetConfig.getVersion());
      diffContext.setVersionId2(p_aOtherTargetConfig.getVersion());
      
      NdRomQueryManager manager = p_aRomQueryContext.getQueryManager();

      session = new NdPromDiffQuery(manager).executeDirectly(diffContext);
    }
    catch(NdRomQueryException e) {

      /**
       * This is the case where a targets could not be loaded
       */
      NdRomQueryResultSetImpl resultSet = 
        (NdRomQueryResultSetImpl)((NdRomDefaultQueryContext)p_aRomQueryContext)
          .getCurrentQuerySession()
          .getResultSet();
      resultSet.addException(e);
    }
    finally {

      try {

        // Cleanup runs whether or not the query succeeded. Its own failure goes into the session's
        // results when a session exists. Otherwise it is thrown unchecked.
        preloader.cleanup();
      }
      catch (NdRomQueryException e) {

        if(session!=null){

          NdRomQueryResultSetImpl resultSet = 
            (NdRomQueryResultSetImpl)session.getResultSet();
          resultSet.addException(e);
        }
        else{

          throw new NdRomRuntimeException(e);
        }
      }
    }
    
    return session;
  }
  
  /**
   * This method executes a diff query with a default diff configuration.
   */
  public static NdRomQuerySession executeDiffQuery(
      NdRomQueryContext p_aRomQueryContext,
      NdPromDiffQueryTargetConfig p_aSourceTargetConfig,
      NdPromDiffQueryTargetConfig p_aOtherTargetConfig) {
    
    // A fresh config is built on each call, so the comparison level set by the full overload never
    // leaks between calls.
    return executeDiffQuery(p_aRomQueryContext, p_aSourceTargetConfig, 
        p_aOtherTargetConfig, new NdPromDiffQueryConfig());
  }  

  /**
   * Returns whether the query is being run from the IDE.
   */
  public static boolean isInvokedFromIDE(Object p_aScope) {
    
    if (p_aScope == null) return false;
    
    NdPromProject project = getProjectFromScope(p_aScope);
    if (project != null) {
      
      Object clientType = 
          project.getTemplateManager().getProviderContext().getProperty(
              "rma.type");
      
      // Only a property value equal to the string "ide" counts. A missing project or property
      // means the query is not from the IDE.
      if (clientType != null) {
        if ("ide".equals(clientType)) {
          
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Returns the string value of a management property with the given name.
   */
  public static String lookupManagementPropertyValue(Object p_aContext,
      String p_aPropertyName) throws NdRomQueryException {
    
    String managementPropertyValue = null;

    try{
      managementPropertyValue = 
        NdPromManagementPropertyUtil.lookupManagementPropertyValue(
            p_aContext, p_aPropertyName);
    } catch (NdRomException e) {
      
      // Any repository failure is rethrown as a query exception.
      throw new NdRomQueryException(e);
    }

    return managementPropertyValue;
  }
  
  /**
   * Clears the query manager cache.
   */
  public static void clearQueryManagerCache(NdRomQueryManager p_aQueryManager) {
    
    // Other query manager types are left untouched. The event's source is the manager itself.
    if (p_aQueryManager instanceof NdRomDefaultQueryManager) {
      
      EventObject event = new EventObject(p_aQueryManager);
      
      ((NdRomDefaultQueryManager)p_aQueryManager).clearQueryCaches(event);
    }
  }
  
  /**
   * Tests whether the version manager of the scope's workspace is offline.
   * 
   * @return true if the version manager is offline, otherwise false
   */
  public static boolean isScopeOffline(NdRomQueryContext p_aContext) {
    
    boolean isOffline = false;

    NdPromProject project = getProjectFromScope(p_aContext.getScope());
    // A scope with no project is reported as online.
    if (project != null) {
      
      isOffline = !project.getRomConnectionContext().getWorkspace()
        .isVersionManagerOnline();
    }

    return isOffline;
  }

}
