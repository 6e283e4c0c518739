/*
 * Static helpers for template providers that work on a rules project. Fixed tables map category
 * names to numeric type and subtype codes, display text and SRL type names. TypeAssociation
 * objects are built from those tables or parsed from "type,subtype" strings. Other helpers reach
 * the project stored in an NdProviderContext, quote literal values, reset unique values, resolve
 * placeholders, build item filters and gather in-scope ruleflow variables. Static blocks fill the
 * tables in textual order, and the TypeAssociation registry reads the type and subtype tables
 * while it is built, so those blocks must stay above it. The nested FilePathParser keeps state
 * between calls, and initialize must run before expandPath.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.SrlTypeNames;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdUniqueValueProvider;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TextContentGenerator;
import com.quarilix.template.engine.provider.NdDateProvider;
import com.quarilix.template.engine.provider.NdLocalizedTimeProvider;
import com.quarilix.template.engine.provider.NdLocalizedTimestampProvider;
import com.quarilix.template.engine.provider.NdRepositoryConnectionInstanceProvider;
import com.quarilix.template.engine.provider.NdStringProvider;
import com.quarilix.template.engine.provider.NdTimeProvider;
import com.quarilix.template.engine.provider.NdTimestampProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorUtil;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.deploy.proxy.NdFilteredPromProjectProxy;
import com.quarilix.template.repository.impl.ModelTypeConstants;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.properties.NdManagementPropertyDescriptor;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSmartFormsSupportUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdPromProviderUtil implements NdRomSchemaConstants, ModelTypeConstants
{
    public static final String ARG_TYPE = "SRL type";
    
    public static final String ARG_LITERAL = "literal";
    /**
     * Public and not final, so any assignment changes the value that every later reader of this
     * field sees.
     */
    public static boolean ARG_LITERAL_DEFAULT_VALUE = false;
    
    public static final String ARG_MANAGEMENT_PROPERTY_NAME = "Management Property Name";
    
    public static final String ARG_SUBPROJECT = "subproject";
    
    public static final String ARG_FILTER_TEMPLATE_INSTANCE = "filter";
    
    public static final String ARG_QUERY = "query";
    
    /**
     * The context property keys are the fully qualified class names of NdPromProject and
     * NdFilteredPromProjectProxy. The plain project and the filtered project therefore sit under
     * two distinct entries of the same NdProviderContext.
     */
    private static final String promProjectKey;
    private static final String filteredPromProjectKey;
    
    static
    {
        promProjectKey = NdPromProject.class.getName();
        filteredPromProjectKey = NdFilteredPromProjectProxy.class.getName();
    }
    
    /**
     * These three codes equal the values that typeCodeByCategory holds for the Template, Instance
     * and Provider categories.
     */
    public static final int TYPE_CATEGORY_TEMPLATE = 61;
    public static final int TYPE_CATEGORY_INSTANCE = 62;
    public static final int TYPE_CATEGORY_PROVIDER = 63;
    
    /**
     * Content type given to the Entry association. The content-type constructor of TypeAssociation
     * accepts this value and also 2, 3 and 5.
     */
    public static final int SPECIAL_CONTENT_TYPE_ENTRY = 0;
    
    // class types.
    static final String unknownCategoryName = "Unknown";
    /**
     * Each category name string is the shared key into typeCodeByCategory, subtypeCodeByCategory,
     * displayNameByCategory and typeAssociationsByKey, so changing one string changes lookups in
     * all four tables.
     */
    static final String entryCategoryName   = "Entry";
    
    // SRL Entity
    static final String srlEntityCategoryName        = "SRL Entity";
    static final String srlEventRuleCategoryName     = "SRL Event Rule";
    static final String srlFunctionCategoryName      = "SRL Function";
    static final String srlNamedObjectCategoryName   = "SRL Named Object";
    static final String srlPatternCategoryName       = "SRL Pattern";
    static final String srlRuleCategoryName          = "SRL Rule";
    static final String srlRulesetCategoryName       = "SRL Ruleset";
    static final String srlVariableCategoryName      = "SRL Variable";
    
    // SRL types
    static final String srlClassCategoryName         = "SRL Class";
    static final String srlEnumerationCategoryName   = "SRL Enumeration";
    
    // Ruleflow elements
    static final String ruleflowCategoryName                = "Ruleflow";
    static final String srlRuleflowFunctionalCategoryName   = "SRL Rulefow Functional";
    
    static final String questionSetCategoryName    		 = "Question Set";
    static final String srlReasonCodeListCategoryName    = "SRL Reason Code List";
    static final String businessObjectModelCategoryName  = "Business Object Model";
    
	// Project
    static final String projectCategoryName               = "Project";
    
    // Query
    static final String queryCategoryName           = "Query";
    
    // Verification and comparison queries
    static final String verificationCategoryName        = "Verification";
    static final String comparisonCategoryName          = "Comparison";      
    
    // Filter
    static final String filterCategoryName         = "Filter";
    
    // Project Items (used as a placeholder for project objects)
    static final String srlProjectItemsCategoryName = "SRL Project Items";
    
    // Templates/Instances
    static final String templateCategoryName       = "Template";
    static final String instanceCategoryName       = "Instance";
    static final String providerCategoryName       = "Provider";
    
    // Decision tables
    static final String decisionTableCategoryName  = "Decision Table";
    static final String decisionTreeCategoryName   = "Decision Tree";
    static final String decisionGraphCategoryName  = "Decision Graph";
    static final String scoreModelCategoryName     = "Score Model";
        
    // BOMs
    static final String javaBomCategoryName        = "Java BOM";
    static final String dotNetBomCategoryName      = "DotNET BOM";
    static final String jdbcBomCategoryName        = "JDBC BOM";
    static final String comBomCategoryName         = "COM BOM";
    static final String xmlBomCategoryName         = "XML BOM";
    static final String cobolBomCategoryName       = "COBOL BOM";
    static final String srlBomCategoryName         = "SRL BOM";
    static final String cpcBomCategoryName         = "CPC BOM";
    
    // Management property category
    static final String srlPropertyCategoryName    = "SRL Property";
    
    static final String xmlCategoryName            = "XML";
    static final String ruleServiceDefinitionCategoryName        = "Rule Service Definition";
    static final String ruleServiceReportDefinitionCategoryName  = "Rule Service Report Definition";
    static final String deploymentDefinitionCategoryName         = "Deployment Definition";
    static final String systemDefinitionCategoryName             = "System Definition";
    static final String rmaDefinitionCategoryName                = "RMA Definition";
	static final String dsaDefinitionCategoryName  				 = "DSA Definition";
    
    static final String smartFormsForm2CategoryName       	    = "SmartForms Form2";
    static final String smartFormsPageCategoryName       	    = "SmartForms Page";
    static final String smartFormsRulesetCategoryName       	= "SmartForms Ruleset";
    static final String smartFormsRuleCategoryName        	 	= "SmartForms Rule";
    static final String smartFormsEventRuleCategoryName       	= "SmartForms Event Rule";
    
	/**
     * a table of the type for each category
     */
    private static final Hashtable typeCodeByCategory;
    
    /**
     * Filled once when the class loads. getTypeForCategory reads this table and returns -1 for
     * names missing here. Several categories share one code: Decision Table, Decision Tree,
     * Decision Graph and Score Model all map to 16, as SRL Ruleset does, so only the subtype table
     * tells them apart.
     */
    static
    {
        typeCodeByCategory = new Hashtable();
        
        // SRL entity
        typeCodeByCategory.put(unknownCategoryName,new Integer(0));
        typeCodeByCategory.put(entryCategoryName,  new Integer(0));
        typeCodeByCategory.put(srlEventRuleCategoryName,   new Integer(11));
        typeCodeByCategory.put(srlFunctionCategoryName,    new Integer(12));
        typeCodeByCategory.put(srlNamedObjectCategoryName, new Integer(13));
        typeCodeByCategory.put(srlPatternCategoryName,     new Integer(14));
        typeCodeByCategory.put(srlRuleCategoryName,        new Integer(15));
        typeCodeByCategory.put(srlRulesetCategoryName,     new Integer(16));
        typeCodeByCategory.put(srlVariableCategoryName,    new Integer(17));
      
        // SRL 
        typeCodeByCategory.put(srlClassCategoryName,       new Integer(18));
        typeCodeByCategory.put(srlEnumerationCategoryName, new Integer(19));
        
        // Ruleflow
        typeCodeByCategory.put(ruleflowCategoryName,              new Integer(32));
        typeCodeByCategory.put(srlRuleflowFunctionalCategoryName, new Integer(35));
        
        // Question Set
        typeCodeByCategory.put(questionSetCategoryName,       new Integer(33));
        typeCodeByCategory.put(srlReasonCodeListCategoryName, new Integer(34));
        
        // Decision tables and trees
        typeCodeByCategory.put(decisionTableCategoryName,  new Integer(16));
        typeCodeByCategory.put(decisionTreeCategoryName,   new Integer(16));
        typeCodeByCategory.put(decisionGraphCategoryName,  new Integer(16));
        typeCodeByCategory.put(scoreModelCategoryName,     new Integer(16));
        
        // Business Object Model
        typeCodeByCategory.put(businessObjectModelCategoryName,new Integer(31));
        // The generic Business Object Model and every BOM kind share type 31. The subtype table
        // gives each kind its own value and gives -1 to the generic entry.
        typeCodeByCategory.put(javaBomCategoryName,   new Integer(31));
        typeCodeByCategory.put(dotNetBomCategoryName, new Integer(31));
        typeCodeByCategory.put(jdbcBomCategoryName,   new Integer(31));
        typeCodeByCategory.put(comBomCategoryName,    new Integer(31));
        typeCodeByCategory.put(xmlBomCategoryName,    new Integer(31));
        typeCodeByCategory.put(cobolBomCategoryName,  new Integer(31));
        typeCodeByCategory.put(cpcBomCategoryName,    new Integer(31));
        typeCodeByCategory.put(srlBomCategoryName,    new Integer(31));
        
        // Project
        typeCodeByCategory.put(projectCategoryName,  	  new Integer(51));
		
        // QUERY -----------------------------------------------------------------------------------------
        typeCodeByCategory.put(queryCategoryName,        new Integer(54));
		typeCodeByCategory.put(verificationCategoryName,        new Integer(54));
		typeCodeByCategory.put(comparisonCategoryName,          new Integer(54));
        
		// FILTER -----------------------------------------------------------------------------------------
		typeCodeByCategory.put(filterCategoryName,  	  new Integer(56));
		
        // project items (placeholder)
        typeCodeByCategory.put(srlProjectItemsCategoryName,new Integer(24));
        
        // Templates
        typeCodeByCategory.put(templateCategoryName,new Integer(61));
        typeCodeByCategory.put(instanceCategoryName,new Integer(62));
        typeCodeByCategory.put(providerCategoryName,new Integer(63));
        
        // Management property
        typeCodeByCategory.put(srlPropertyCategoryName,     new Integer(201));

        // The XML category and the definition categories share type 55. They differ only by
        // subtype: 0 for plain XML and values from 43 to 52 for the definitions.
        typeCodeByCategory.put(xmlCategoryName,     new Integer(55));
        typeCodeByCategory.put(ruleServiceDefinitionCategoryName,     new Integer(55));
        typeCodeByCategory.put(ruleServiceReportDefinitionCategoryName,     new Integer(55));
        typeCodeByCategory.put(deploymentDefinitionCategoryName,     new Integer(55));
        typeCodeByCategory.put(systemDefinitionCategoryName,     new Integer(55));
        typeCodeByCategory.put(rmaDefinitionCategoryName,     new Integer(55));
		typeCodeByCategory.put(dsaDefinitionCategoryName,     new Integer(55));
        
        // SmartForms
        typeCodeByCategory.put(smartFormsForm2CategoryName,     new Integer(306));
        typeCodeByCategory.put(smartFormsPageCategoryName,     new Integer(302));
        typeCodeByCategory.put(smartFormsRulesetCategoryName,     new Integer(305));
        typeCodeByCategory.put(smartFormsRuleCategoryName,     new Integer(303));
        typeCodeByCategory.put(smartFormsEventRuleCategoryName,     new Integer(304));
    }
    
    /**
     * a table of the subtype for each category
     */
    private static final Hashtable subtypeCodeByCategory;
    
    /**
     * getSubTypeForCategory falls back to 0 for names absent here. This block and
     * typeCodeByCategory must be initialized before the typeAssociations block. Each
     * TypeAssociation(String) constructor reads both tables, and static blocks run in textual
     * order.
     */
    static
    {
        subtypeCodeByCategory = new Hashtable();
        
        // SRL entity
        subtypeCodeByCategory.put(unknownCategoryName,new Integer(0));
        subtypeCodeByCategory.put(entryCategoryName,  new Integer(0));
        subtypeCodeByCategory.put(srlEventRuleCategoryName,   new Integer(0));
        subtypeCodeByCategory.put(srlFunctionCategoryName,    new Integer(0));
        subtypeCodeByCategory.put(srlNamedObjectCategoryName, new Integer(0));
        subtypeCodeByCategory.put(srlPatternCategoryName,     new Integer(0));
        subtypeCodeByCategory.put(srlRuleCategoryName,        new Integer(0));
        subtypeCodeByCategory.put(srlRulesetCategoryName,     new Integer(0));
        subtypeCodeByCategory.put(srlVariableCategoryName,    new Integer(0));
        
        // SRL
        subtypeCodeByCategory.put(srlClassCategoryName,       new Integer(0));
        subtypeCodeByCategory.put(srlEnumerationCategoryName, new Integer(0));
        
        // Ruleflow
        subtypeCodeByCategory.put(ruleflowCategoryName,              new Integer(0));
        subtypeCodeByCategory.put(srlRuleflowFunctionalCategoryName, new Integer(0));
        
        // Question Set
        subtypeCodeByCategory.put(questionSetCategoryName,       new Integer(0));
        subtypeCodeByCategory.put(srlReasonCodeListCategoryName, new Integer(0));
        
        // Decision tables and trees
        subtypeCodeByCategory.put(decisionTableCategoryName, new Integer(11));
        subtypeCodeByCategory.put(decisionTreeCategoryName,  new Integer(12));
        // Decision Graph gets a subtype only when the system property enables decision graphs.
        // Otherwise getSubTypeForCategory returns 0 for it, while its type code 16 is still
        // present above.
        if (NdSystemProperties.isDecisionGraphsEnabled())
        {
            subtypeCodeByCategory.put(decisionGraphCategoryName, new Integer(14));
        }
        subtypeCodeByCategory.put(scoreModelCategoryName,    new Integer(13));
        subtypeCodeByCategory.put(srlClassCategoryName,      new Integer(0));
        subtypeCodeByCategory.put(srlEnumerationCategoryName,new Integer(0));
        
        // Business Object Model
        subtypeCodeByCategory.put(businessObjectModelCategoryName, new Integer(-1));
        subtypeCodeByCategory.put(javaBomCategoryName,   new Integer(21));
        subtypeCodeByCategory.put(dotNetBomCategoryName, new Integer(27));
        subtypeCodeByCategory.put(jdbcBomCategoryName,   new Integer(22));
        subtypeCodeByCategory.put(comBomCategoryName,    new Integer(23));
        subtypeCodeByCategory.put(xmlBomCategoryName,    new Integer(24));
        subtypeCodeByCategory.put(cobolBomCategoryName,  new Integer(25));
        subtypeCodeByCategory.put(cpcBomCategoryName,    new Integer(26));
        subtypeCodeByCategory.put(srlBomCategoryName,    new Integer(20));
        
        // Project
        subtypeCodeByCategory.put(projectCategoryName,   new Integer(0));
        
        // QUERY -----------------------------------------------------------------------------------------
        subtypeCodeByCategory.put(queryCategoryName,      new Integer(0));
        // Plain Query keeps subtype 0 while Verification and Comparison take 41 and 42. Together
        // with their shared type 54, this separates the three.
        subtypeCodeByCategory.put(verificationCategoryName,       new Integer(41));
        subtypeCodeByCategory.put(comparisonCategoryName,         new Integer(42));
 
        // Filter
        subtypeCodeByCategory.put(filterCategoryName, new Integer(0));
        
        // project items (placeholder)
        subtypeCodeByCategory.put(srlProjectItemsCategoryName,new Integer(0));
        
        // Templates
        subtypeCodeByCategory.put(templateCategoryName,new Integer(0));
        subtypeCodeByCategory.put(instanceCategoryName,new Integer(0));
        subtypeCodeByCategory.put(providerCategoryName,new Integer(0));

        subtypeCodeByCategory.put(xmlCategoryName,new Integer(0));
        subtypeCodeByCategory.put(ruleServiceDefinitionCategoryName,new Integer(43));
        subtypeCodeByCategory.put(ruleServiceReportDefinitionCategoryName,new Integer(52));
        subtypeCodeByCategory.put(deploymentDefinitionCategoryName,new Integer(44));
        subtypeCodeByCategory.put(systemDefinitionCategoryName,new Integer(45));
		subtypeCodeByCategory.put(rmaDefinitionCategoryName,   new Integer(48));
		subtypeCodeByCategory.put(dsaDefinitionCategoryName,   new Integer(49));
    }
    
    /**
     * Maps built-in provider keys to SRL type names.
     */
    private static final Hashtable builtInTypesByProviderKey;
    
    /**
     * Keys are provider keys and values are SRL type names. getBuiltInTypes returns the keys, and
     * getBuiltInType maps one key to its type name, for example "string-provider" to
     * SrlTypeNames.STRING_TYPE.
     */
    static
    {
        builtInTypesByProviderKey = new Hashtable();
        builtInTypesByProviderKey.put("boolean-provider",            SrlTypeNames.BOOLEAN_TYPE);
        builtInTypesByProviderKey.put("date-provider",               SrlTypeNames.DATE_TYPE);
        builtInTypesByProviderKey.put("integer-provider",            SrlTypeNames.INTEGER_TYPE);
        builtInTypesByProviderKey.put("money-provider",              SrlTypeNames.MONEY_TYPE);
        builtInTypesByProviderKey.put("real-provider",               SrlTypeNames.REAL_TYPE);
        builtInTypesByProviderKey.put("string-provider",             SrlTypeNames.STRING_TYPE);
        builtInTypesByProviderKey.put("time-provider",               SrlTypeNames.TIME_TYPE);
        builtInTypesByProviderKey.put("timestamp-provider",          SrlTypeNames.TIMESTAMP_TYPE);
        builtInTypesByProviderKey.put("duration-provider",           SrlTypeNames.DURATION_TYPE);
        // The named-objects provider maps to the plain string "object" rather than to an
        // SrlTypeNames constant.
        builtInTypesByProviderKey.put("namedobjects-provider", "object");
    }
    
    /**
     * a table of the display name for each category
     */
    private static final Hashtable displayNameByCategory;
  
    /**
     * Only the categories listed here have display text. getCategoryDisplayName returns null for
     * the others, for example Unknown, Project and each individual BOM kind such as Java BOM.
     */
    static
    {
        displayNameByCategory = new Hashtable();
        
        displayNameByCategory.put(srlClassCategoryName,              NdStrings.getString("TypeClass"));
        displayNameByCategory.put(decisionTableCategoryName,         NdStrings.getString("TypeDecisionTable"));
        displayNameByCategory.put(decisionTreeCategoryName,          NdStrings.getString("TypeDecisionTree"));
        // The Decision Graph text is added under the same enabled check that guards its subtype
        // and its type association.
        if (NdSystemProperties.isDecisionGraphsEnabled())
        {
            displayNameByCategory.put(decisionGraphCategoryName, NdStrings.getString("TypeDecisionGraph"));
        }
        displayNameByCategory.put(entryCategoryName,                 NdStrings.getString("TypeEntry"));
        displayNameByCategory.put(srlEnumerationCategoryName,        NdStrings.getString("TypeEnumeration"));
        displayNameByCategory.put(srlEventRuleCategoryName,          NdStrings.getString("TypeEventRule"));
        displayNameByCategory.put(srlFunctionCategoryName,           NdStrings.getString("TypeFunction"));
        displayNameByCategory.put(instanceCategoryName,              NdStrings.getString("TypeInstance"));
        displayNameByCategory.put(srlNamedObjectCategoryName,        NdStrings.getString("TypeNamedObject"));
        displayNameByCategory.put(srlPatternCategoryName,            NdStrings.getString("TypePattern"));
        displayNameByCategory.put(srlPropertyCategoryName,           NdStrings.getString("TypeProperty"));
        displayNameByCategory.put(providerCategoryName,              NdStrings.getString("TypeProvider"));
        displayNameByCategory.put(queryCategoryName,                 NdStrings.getString("TypeQuery"));
        displayNameByCategory.put(verificationCategoryName,        NdStrings.getString("TypeVerification"));
        displayNameByCategory.put(comparisonCategoryName,              NdStrings.getString("TypeComparisonQuery"));
        displayNameByCategory.put(filterCategoryName,             NdStrings.getString("TypeFilter"));  
        displayNameByCategory.put(srlProjectItemsCategoryName,       NdStrings.getString("TypeGroup"));
        displayNameByCategory.put(questionSetCategoryName,           NdStrings.getString("TypeQuestionSet"));
        displayNameByCategory.put(srlReasonCodeListCategoryName,     NdStrings.getString("TypeReasonCodeList"));
        displayNameByCategory.put(srlRuleCategoryName,               NdStrings.getString("TypeRule"));
        displayNameByCategory.put(ruleflowCategoryName,				 NdStrings.getString("TypeRuleflow"));
        displayNameByCategory.put(srlRuleflowFunctionalCategoryName, NdStrings.getString("TypeRuleflowFunctional"));
        displayNameByCategory.put(srlRulesetCategoryName,            NdStrings.getString("TypeRuleset"));
        displayNameByCategory.put(scoreModelCategoryName,            NdStrings.getString("TypeScoreModel"));
        displayNameByCategory.put(templateCategoryName,              NdStrings.getString("TypeTemplate"));
        displayNameByCategory.put(srlVariableCategoryName,           NdStrings.getString("TypeVariable"));

        // BOM
        displayNameByCategory.put(businessObjectModelCategoryName,NdStrings.getString("TypeBusinessObjectModel"));
        
        displayNameByCategory.put(xmlCategoryName,               NdStrings.getString("TypeXml"));
        displayNameByCategory.put(ruleServiceDefinitionCategoryName,               NdStrings.getString("TypeRuleServiceDefinition"));
        displayNameByCategory.put(ruleServiceReportDefinitionCategoryName,               NdStrings.getString("TypeRuleServiceReportDefinition"));
        displayNameByCategory.put(deploymentDefinitionCategoryName,               NdStrings.getString("TypeDeploymentDefinition"));
        displayNameByCategory.put(systemDefinitionCategoryName,               NdStrings.getString("TypeSystemDefinition"));
        displayNameByCategory.put(rmaDefinitionCategoryName,               NdStrings.getString("TypeRMADefinition"));
		displayNameByCategory.put(dsaDefinitionCategoryName,               NdStrings.getString("TypeDSADefinition"));
        // The SmartForms display texts depend on SmartForms support being available. Their type
        // associations further down are registered without that check.
        if (NdSmartFormsSupportUtil.isSmartFormSupportAvailable())
        {
            displayNameByCategory.put(smartFormsForm2CategoryName, NdStrings.getString("SFForm"));
        	displayNameByCategory.put(smartFormsPageCategoryName, NdStrings.getString("SFPage"));
        	displayNameByCategory.put(smartFormsRulesetCategoryName, NdStrings.getString("SFRuleset"));
        	displayNameByCategory.put(smartFormsRuleCategoryName, NdStrings.getString("SFRule"));
        	displayNameByCategory.put(smartFormsEventRuleCategoryName, NdStrings.getString("SFEventRule"));
        }
    }
    
    /* Type associations in registration order. */
    private static final Vector typeAssociations;
    /* Keyed by the key of the type association */
    private static final Hashtable typeAssociationsByKey;
    /**
     * Builds the ordered registry that getTypeNames exposes, so the order of the addElement calls
     * is the order callers see. Entries added under a condition, Decision Graph and DotNET BOM,
     * are missing from both the list and the key index when their checks fail.
     */
    static
    {
        typeAssociations = new Vector();
        
        // class
        typeAssociations.addElement(new TypeAssociation(srlClassCategoryName));
        
        // property
        typeAssociations.addElement(new TypeAssociation(srlPropertyCategoryName));
        
        // enumeration
        typeAssociations.addElement(new TypeAssociation(srlEnumerationCategoryName));
        
 
        // rule set            
        typeAssociations.addElement(new TypeAssociation(srlEventRuleCategoryName));
        typeAssociations.addElement(new TypeAssociation(srlFunctionCategoryName));
        typeAssociations.addElement(new TypeAssociation(srlNamedObjectCategoryName));
        typeAssociations.addElement(new TypeAssociation(srlPatternCategoryName));
        typeAssociations.addElement(new TypeAssociation(srlRuleCategoryName));
        typeAssociations.addElement(new TypeAssociation(srlRulesetCategoryName));
   
        // Decision Trees
        typeAssociations.addElement(new TypeAssociation(decisionTableCategoryName));
        typeAssociations.addElement(new TypeAssociation(decisionTreeCategoryName));
        if (NdSystemProperties.isDecisionGraphsEnabled())
        {
            typeAssociations.addElement(new TypeAssociation(decisionGraphCategoryName));
        }
        typeAssociations.addElement(new TypeAssociation(scoreModelCategoryName));
        
        // Project
        typeAssociations.addElement(new TypeAssociation(projectCategoryName));
        
        // variable
        typeAssociations.addElement(new TypeAssociation(srlVariableCategoryName));
        
        // reason code
        typeAssociations.addElement(new TypeAssociation(srlReasonCodeListCategoryName));
        
        // Ruleflow constructs
        typeAssociations.addElement(new TypeAssociation(ruleflowCategoryName));
        typeAssociations.addElement(new TypeAssociation(srlRuleflowFunctionalCategoryName));
        
        // question set
        typeAssociations.addElement(new TypeAssociation(questionSetCategoryName));
        
	   // QUERY Connections------------------------------------------------
        typeAssociations.addElement(new TypeAssociation(queryCategoryName));
        typeAssociations.addElement(new TypeAssociation(verificationCategoryName));
        typeAssociations.addElement(new TypeAssociation(comparisonCategoryName));
        
        // Filters ----------------------------------------------------------------
        typeAssociations.addElement(new TypeAssociation(filterCategoryName));

        // Groups
        typeAssociations.addElement(new TypeAssociation(srlProjectItemsCategoryName));
        
        // Business Object Models
        typeAssociations.addElement(new TypeAssociation(businessObjectModelCategoryName));
        typeAssociations.addElement(new TypeAssociation(comBomCategoryName));
        typeAssociations.addElement(new TypeAssociation(javaBomCategoryName));
        typeAssociations.addElement(new TypeAssociation(jdbcBomCategoryName));
        typeAssociations.addElement(new TypeAssociation(xmlBomCategoryName));
        typeAssociations.addElement(new TypeAssociation(cobolBomCategoryName));
        // DotNET BOM is registered only when this check returns true.
        if (NdDotNETLib.isDotNETSupportEnabledForceInitialization())
        {
            typeAssociations.addElement(new TypeAssociation(dotNetBomCategoryName));
        }
        typeAssociations.addElement(new TypeAssociation(srlBomCategoryName));
        
        // Content types
        typeAssociations.addElement(new TypeAssociation(entryCategoryName,SPECIAL_CONTENT_TYPE_ENTRY));
        // Content-type associations carry a content type instead of type codes: Entry 0, Template
        // 2, Instance 3 and Provider 5. Calling getType or getSubtype on them throws an internal
        // error.
        typeAssociations.addElement(new TypeAssociation(templateCategoryName,2));
        typeAssociations.addElement(new TypeAssociation(instanceCategoryName,3));
        typeAssociations.addElement(new TypeAssociation(providerCategoryName,5));
        
        // XML File Types
        typeAssociations.addElement(new TypeAssociation(xmlCategoryName));
        typeAssociations.addElement(new TypeAssociation(ruleServiceDefinitionCategoryName));
        typeAssociations.addElement(new TypeAssociation(ruleServiceReportDefinitionCategoryName));
        typeAssociations.addElement(new TypeAssociation(deploymentDefinitionCategoryName));
        typeAssociations.addElement(new TypeAssociation(systemDefinitionCategoryName));
        typeAssociations.addElement(new TypeAssociation(rmaDefinitionCategoryName));
		typeAssociations.addElement(new TypeAssociation(dsaDefinitionCategoryName));
        
        //SmartForms related types
        typeAssociations.addElement(new TypeAssociation(smartFormsForm2CategoryName));
        typeAssociations.addElement(new TypeAssociation(smartFormsPageCategoryName));
        typeAssociations.addElement(new TypeAssociation(smartFormsRuleCategoryName));
        typeAssociations.addElement(new TypeAssociation(smartFormsEventRuleCategoryName));
        typeAssociations.addElement(new TypeAssociation(smartFormsRulesetCategoryName));
        
        
        // The index is built after the list is complete. Every key registered above is distinct,
        // so each key maps to exactly one association. getTypeAssociation hands out these same
        // shared objects.
        typeAssociationsByKey = new Hashtable();
        for (int i = 0; i < typeAssociations.size(); i++) {
        	TypeAssociation assoc = (TypeAssociation)typeAssociations.elementAt(i);
        	typeAssociationsByKey.put(assoc.getKey(), assoc);
		}
    }
    
    /**
     * Maps a category name to its type code, or to -1 when the table has no entry: "SRL Rule"
     * gives 15 and an unregistered name gives -1. A null name makes Hashtable.get throw
     * NullPointerException.
     */
    public static int getTypeForCategory(String category)
    {
        int result = -1;
        Integer code = (Integer)typeCodeByCategory.get(category);
        if (code!=null)
            result = code.intValue();
        return result;
    }
    
    /**
     * Same lookup against the subtype table, but the fallback is 0. An unknown name and a name
     * explicitly mapped to 0 therefore look the same to callers.
     */
    public static int getSubTypeForCategory(String category)
    {
        int result = 0;
        Integer code = (Integer)subtypeCodeByCategory.get(category);
        if (code!=null)
            result = code.intValue();
        return result;
    }
    
    /**
     * Returns the text stored when the class loaded, or null for a category with no display entry.
     */
    public static String getCategoryDisplayName(String category)
    {
        return (String)displayNameByCategory.get(category);
    }
    
    /**
     * Appends each String key of the table. A key that is itself a Hashtable is walked
     * recursively, and keys of any other type are skipped. The order follows the table's
     * enumeration, which Hashtable does not define.
     */
    private static void collectKeysInto(Hashtable h, Vector keys)
    {
        for (Enumeration e = h.keys(); e.hasMoreElements();)
        {
            Object key = e.nextElement();
            if (key instanceof String)
            {
            	keys.addElement((String)key);
            }
            else if (key instanceof Hashtable) {
            	collectKeysInto((Hashtable)key, keys);
            }
        }
       
    }
    
    /**
     * Runs collectKeysInto and copies the result into an array sized to the number of keys found.
     * An empty table yields a zero-length array.
     */
    private static String[] collectKeys(Hashtable h)
    {
    	Vector keys = new Vector(1);
    	collectKeysInto(h, keys);
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }
    
    
    /**
     * Fallback for keys that are not in the registry; it reads "type,subtype" split at a comma.
     * "54,41" gives type 54 and subtype 41, and "54" gives subtype 0. Non-numeric text such as
     * "SRL Foo" fails Integer parsing, so null is returned. A string with no tokens also returns
     * null. Tokens after the second are ignored, and the resulting association has a null key.
     */
    private static TypeAssociation parseTypeAssociation(String category)
    {
        TypeAssociation result = null;
        StringTokenizer st = new StringTokenizer(category, ",");
        if (st.hasMoreTokens())
        {
            String token = st.nextToken();

            try
            {
                int type = new Integer(token.trim()).intValue();

                int subType = 0;
                if (st.hasMoreTokens())
                {
                    token = st.nextToken();
                    subType = new Integer(token.trim()).intValue();
                }

                result = new TypeAssociation(type, subType);
            }
            catch (NumberFormatException e)
            {
                
            }
        }
        
        return result;
    } 
    
    /**
     * Stores the project under its class-name key. getPromProject falls back to this entry.
     */
    public static void setPromProject(NdProviderContext pc, NdPromProject project)
    {
        pc.setProperty(promProjectKey,project);
    }
    
    /**
     * Stores the filtered view under a separate key. getPromProject prefers it only in the case
     * tested there.
     */
    public static void setFilteredPromProject(NdProviderContext pc, NdPromProject project)
    {
        pc.setProperty(filteredPromProjectKey,project);
    }
    
    /**
     * The filtered project is used only while the context is not validating and its element stack
     * holds exactly one element. In every other case, or when no filtered project was stored, the
     * plain project is returned, and that may itself be null.
     */
    public static NdPromProject getPromProject(NdProviderContext pc)
    {
        NdPromProject result = null;
        if (!pc.isValidating() && pc.getElementStack().size()==1)
        {
            result = (NdPromProject) pc.getProperty(filteredPromProjectKey);
        }
        
        if (result==null)
        {
            result = (NdPromProject) pc.getProperty(promProjectKey);
        }
        
        return result;
    }
    
    /**
     * Only an NdPromRulesProject can supply BOM support. Any other project, a null project, or a
     * rules project whose getBomSupport returns null ends in NdPromNoBomSupportException, so
     * callers never receive null.
     */
    public static NdPromBomSupport getBomSupport(NdPromProject promProject)
            throws NdPromNoBomSupportException
    {
        NdPromBomSupport result = null;
        if (promProject instanceof NdPromRulesProject)
        {
            result = ((NdPromRulesProject)promProject).getBomSupport();
        }

        if (result == null)
        {
            throw new NdPromNoBomSupportException();
        }
        return result;
    }
    
    /**
     * Returns the keys of all registered type associations, in registration order.
     */
    public static String[] getTypeNames()
    {
        String[] result = new String[typeAssociations.size()];
        for (int i = 0; i < typeAssociations.size(); i++)
        {
        	TypeAssociation assoc = (TypeAssociation)typeAssociations.elementAt(i);
            result[i] = assoc.getKey();
        }
        return result;
    }
    
    /**
     * Keys in registration order with the SRL Property category removed, because isMPCategory
     * rejects only that name.
     */
    public static String[] getMPCategoryNames()
    {
        String[] keys = getTypeNames();
        Vector v = new Vector(keys.length);
        for (int i = 0; i < keys.length; i++)
        {
            if (isMPCategory(keys[i])) 
                v.addElement(keys[i]);
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }
    
    /**
     * True for every name except "SRL Property", including names that are not registered. A null
     * name throws NullPointerException from equals.
     */
    private static boolean isMPCategory(String category)
    {
        boolean result = true;
        if ((category.equals(srlPropertyCategoryName))) 
        {
            result = false;
        }
        return result;
    }
    
   
    /**
     * A registered key returns the shared registry object. Any other string goes through
     * parseTypeAssociation, so "16,11" yields a new association that equals the Decision Table
     * entry, and text that cannot be parsed yields null.
     */
    public static TypeAssociation getTypeAssociation(String key)
    {
    	TypeAssociation assoc = (TypeAssociation)typeAssociationsByKey.get(key);
    	if (assoc == null) {
    		assoc =  parseTypeAssociation(key);
    	}
    	return assoc;
    }
    
   
    
    /**
     * @return a TypeAssociation whose key is a a MPCategoryName if category is one.
     * Likewise, returns a TypeAssociation encoded in category when category is an encoded string.
     * Returns null when category is not an MP category.
     */
    public static TypeAssociation getMPCategoryAssociation(String category)
    {
    	// Same lookup as getTypeAssociation, except that "SRL Property" returns null before either
    	// the registry or the parser is consulted.
    	TypeAssociation assoc = null;
        if (isMPCategory(category))
        {
            assoc = (TypeAssociation) typeAssociationsByKey.get(category);
            if (assoc == null) {
            	assoc = parseTypeAssociation(category);
            }
        }
        
        return assoc;
    }
    

    /**
     * Returns the provider keys, such as "boolean-provider", and not the SRL type names they map
     * to. getBuiltInType translates one key into its type name.
     */
    public static String[] getBuiltInTypes()
    {
        return collectKeys(builtInTypesByProviderKey);
    }
    
    /**
     * Null for any key not among the ten built-in provider keys.
     */
    public static String getBuiltInType(String typeKey)
    {
        return (String) builtInTypesByProviderKey.get(typeKey);
    }
    
    /**
     * The text comes from the template of the descriptor's parameter. A template failure is
     * rethrown unchecked as NdRomRuntimeException, so this method declares no checked exception.
     */
    public static String getFormattedDisplayNameForMP(NdManagementPropertyDescriptor mpd)
    {
        String result;
        try
        {
            // Use the display label of the parameter's template
            result = mpd.getParameter().getTemplate().getDisplayLabel();
        }
        catch (NdTemplateException e)
        {
            throw new NdRomRuntimeException(e);
        }
        return result;
    }
    
    /**
     * Keeps only the descriptors whose management property value parameter is non-null, in their
     * original order. A null or empty category vector gives an empty array.
     */
    public static NdManagementPropertyDescriptor[] getValuedManagementPropertyDescriptorsForTypeAssoc(NdProviderContext pc, 
                                                                                                        Vector category)
            throws  NdTemplateException
    {
        NdManagementPropertyDescriptor[] tanpd = getManagementPropertyDescriptorsForTypeAssoc(pc, category);
        Vector validProps = new Vector(tanpd.length);
        for (int i = 0; i < tanpd.length; i++)
        {
            if (tanpd[i].getManagementPropertyValueParameter()!=null)
            {
                validProps.addElement(tanpd[i]);
            }
        }
        
        NdManagementPropertyDescriptor result[] = new NdManagementPropertyDescriptor[validProps.size()];
        validProps.copyInto(result);
        return result;
    }
    
    /**
     * category holds TypeAssociation objects. Descriptors for each type are appended in vector
     * order, and duplicates are not removed, so two types that report the same descriptor return
     * it twice. A null or empty vector returns an empty array without reading the context.
     */
    public static NdManagementPropertyDescriptor[] getManagementPropertyDescriptorsForTypeAssoc(NdProviderContext pc, 
                                                                                                        Vector category)
    throws  NdTemplateException
    {
        NdManagementPropertyDescriptor[] result = new NdManagementPropertyDescriptor[0];
        if (category!=null && category.size()!=0)
        {
            // The project comes from getPromProject, so the filtered project is used when the
            // context meets its conditions.
            NdPromProject promProject = getPromProject(pc);
            NdRomManagementPropertiesManager mpm = promProject.getManagementPropertiesManager();
            Vector v = new Vector();
            int len = category.size();
            for (int i = 0; i < len; i++)
            {
                try
                {
                    // Null entries in the vector are skipped.
                    TypeAssociation type = (TypeAssociation)category.elementAt(i);
                    if (type!=null)
                    {
                        NdManagementPropertyDescriptor[] tp = mpm.getManagementPropertyDescriptors(type,promProject);
                    
                        if (tp!=null)
                        {
                            for (int j = 0; j < tp.length; j++)
                            {
                                v.addElement(tp[j]);
                            }
                        }
                    }
                }
                catch (NdRomException e)
                {
                    // If the requested types include a property, return no descriptors.
                    boolean containsProperty = false;
                    // The first NdRomException ends the whole loop. The vector is then scanned for
                    // a type keyed "SRL Property". If one is present, an empty array is returned
                    // and descriptors gathered for earlier types are discarded.
                    for (Enumeration catEnum = category.elements();
                        catEnum.hasMoreElements() && !containsProperty;)
                    {
                        TypeAssociation type = (TypeAssociation)catEnum.nextElement();
                        containsProperty = type.getKey().equals(srlPropertyCategoryName);
                    }
                    if (containsProperty)
                    {
                        return new NdManagementPropertyDescriptor[0];
                    }
                    
                    // Otherwise a filtered project proxy also gets an empty array, and any other
                    // project has the failure wrapped in NdTemplateException.
                    if (promProject instanceof NdFilteredContentProxy)
                    {
                        // Filtered content: return no descriptors instead of failing.
                        return new NdManagementPropertyDescriptor[0];
                    }
                    
                    throw new NdTemplateException(e);
                }
            }
            
            result = new NdManagementPropertyDescriptor[v.size()];
            v.copyInto(result);
        }
        
        return result;
    }

    /**
     * Backslashes must be escaped first; doing them after quotes would double the backslash just
     * placed before each quote. For a"b\ the result is a\"b\\, and a line feed becomes the two
     * characters \n. Null becomes an empty string, not null.
     */
    public static String escapeForSrlString(String input)
    {
        String result;
        if (input!=null)
        {
            result = replaceAllOccurrences(input, "\\", "\\\\");
            result = replaceAllOccurrences(result, "\"", "\\\"");
        	result = replaceAllOccurrences(result, "\n", "\\n");
        	result = replaceAllOccurrences(result, "\r", "\\r");
        }   
        else 
            result = "";
        return result;
    }
    
    /**
     * Scans left to right with indexOf, copying the text between matches followed by the
     * replacement. Matching resumes after the matched text, so inserted replacements are never
     * rescanned. For source a\b, match \ and replacement \\, the result is a\\b.
     */
    private static String replaceAllOccurrences(String source, String match, String replacement)
    {
    	StringBuffer buf = new StringBuffer();
    	int start = 0;
    	int end = 0;
    	
    	while ((end = source.indexOf(match, start)) >= 0) {
    		buf.append(source.substring(start, end));
    		buf.append(replacement);
    		start = end + match.length();
    	}
    	
    	buf.append(source.substring(start));
    	
    	return buf.toString();
    }
    
    
    /**
     * Wraps a value in the quoting its provider type needs for a literal. Date, time and timestamp
     * providers, localized or not, get single quotes with no escaping. String providers get
     * escaped text in double quotes, so x"y becomes "x\"y". Every other provider, including a null
     * provider, gets the value back unchanged, and a null value returns null.
     */
    public static String convertToLiteralValue(NdDefaultTemplateValueProvider provider, String value)
    {
        String quote = null;
        if (value == null)
        {
            return value;
        }
        
        // Time, Timestamps and Dates
        if (provider instanceof NdTimeProvider || 
            provider instanceof NdTimestampProvider ||
            provider instanceof NdLocalizedTimeProvider ||
            provider instanceof NdLocalizedTimestampProvider || 
            provider instanceof NdDateProvider)
        {
            quote = "'";
        }
        else if (provider instanceof NdStringProvider)
        {
            value = escapeForSrlString(value); // may require character escaping
            quote = "\""; //$NON-NLS-1$
        }
        
        if (quote != null)
        {
            StringBuffer buf = new StringBuffer();
            buf.append(quote);
            buf.append(value);
            buf.append(quote);
            value = buf.toString();
        }
        
        return value;
    }
    
    /**
     * Walks the instantiation tree depth-first from elt. For each valued instance whose template's
     * provider is an NdUniqueValueProvider, a value that fails validateValue is replaced with the
     * instance's default value. Valid values, and instances with other providers, are left alone.
     */
    public static void adjustUniqueValues(NdInstantiationElement elt)
            throws NdInstantiationException
    {
        NdInstantiationVisitor adjustUniqueVisitor = new NdInstantiationVisitor()
        {

            // A valued instance whose template is not an NdValuedTemplate fails the cast. That
            // ClassCastException becomes an NdInstantiationException naming the instance's display
            // path.
            public void visit(NdValuedInstance valuedInstance) throws NdInstantiationException
            {
                try
                {
                    NdTemplate template = valuedInstance.getTemplate();
                    NdValuedTemplate vt = (NdValuedTemplate) template;
                    Object tvp = vt.getProvider();
                    if (tvp instanceof NdUniqueValueProvider)
                    {
                        if (!valuedInstance.validateValue())
                        {
                            valuedInstance.setValue(valuedInstance.getDefaultValue());
                        }
                    }
                }
                catch (NdTemplateException e)
                {
                    throw new NdInstantiationException(e, valuedInstance);
                }
                catch (ClassCastException cce)
                {
                    throw new NdInstantiationException(NdStrings.formatWithOne(
                            "NotLinkedToValuedTemplate", valuedInstance.getDisplayPath()), valuedInstance);
                }
            }

            public void visit(NdInstantiationList instantiationList) throws NdInstantiationException
            {
                visitChildren(instantiationList);
            }

            public void visit(NdStructuredInstance structuredInstance) throws NdInstantiationException
            {
                visitChildren(structuredInstance);
            }

            public void visit(NdInstantiation instantiation) throws NdInstantiationException
            {
                visitChildren(instantiation);
            }
            
            // Shared by the three container visits. Children are taken in index order, and each is
            // passed this same visitor through accept.
            private void visitChildren(NdInstantiationElement element)
                    throws NdInstantiationException
            {
                for (int i = 0; i < element.getElementCount(); i++)
                {
                    element.getElement(i).accept(this);
                }
            }
        };

        elt.accept(adjustUniqueVisitor);
    }
    
    /**
     * True when the connection's name starts with the current-repository marker from
     * NdRepositoryConnectionInstanceProvider. Also true when it has the same name as, or equals,
     * the connection of the context's project. A null context or connection, or a context without
     * a project, gives false.
     */
    public static boolean isRepositorySameAsProviderContextRepository(NdProviderContext pc, NdRepositoryConnection repConn)
    {
        boolean isSameRepository = false;
        if (pc == null || repConn == null)
        {
            isSameRepository = false;
        }
        else if (repConn.getName() != null && 
                 repConn.getName().startsWith(NdRepositoryConnectionInstanceProvider.CURRENT_REPOSITORY_CONNECTION))
        {
            isSameRepository = true;
        }
        else
        {
            NdPromProject promProject = NdPromProviderUtil.getPromProject(pc);
            if (promProject != null)
            {
                NdRepositoryConnection thisRepConn = promProject.getRomConnectionContext().getRepositoryConnection();
                // The name match is tried first. equals is the fallback for connections whose
                // names are null or differ.
                if (repConn.getName() != null &&
                    repConn.getName().equals(thisRepConn.getName()))
                {
                    isSameRepository = true;
                }
                else if (repConn.equals(thisRepConn))
                {
                    isSameRepository = true;
                }
            }
        }

        return isSameRepository;
    }
    
    /**
     * Resolves the text content of a named content element.
     * @param namedContent the content element to resolve
     * @param instElt the instantiation element used to resolve relative references
     */
    public static String resolveTextContent(NdNamedContent namedContent, final NdInstantiationElement instElt)
        throws NdTemplateException
    {
        // Handler given to the generator for content it cannot resolve alone. It supplies text for
        // placeholders and returns an empty string for other elements and for any placeholder
        // whose reference does not reach a valued instance.
        NdUnresolvedContentHandler nuch = new NdUnresolvedContentHandler()
        {           
            public String getReplacementText(NdContentElement element) throws NdTemplateException
            {
                if (element instanceof NdPlaceholder)
                {
                    NdPlaceholder placeholder = (NdPlaceholder) element;
                    String reference = placeholder.getReference();
                    
                    // Relative references are looked up only from instElt; no parent is consulted.
                    if (placeholder.isRelative())
                    {
                        NdInstantiationElement resolvedElement = instElt.lookup(reference);
                        if (resolvedElement instanceof NdValuedInstance)
                        {
                            return ((NdValuedInstance) resolvedElement).getValue();
                        }
                    }
                    else
                    {
                        // navigate up to the outermost template
                        NdTemplate template = instElt.getTemplate();
                        // Climbs getContainingTemplate until it returns null, leaving template as
                        // the outermost template.
                        NdTemplate owningTemplate;
                        while (null != (owningTemplate = template.getContainingTemplate()))
                        {
                            template = owningTemplate;
                        }
                        
                        // walk up the parents to find an element of that template;
                        // the search continues from the parent of the matching element
                        NdInstantiationElement parent = instElt;
                        // Starts at instElt itself. Each element on the parent chain whose
                        // template is that outermost template, compared by identity, tries the
                        // lookup. The first valued hit wins; a miss moves on until the root has
                        // been passed.
                        while (parent != null)
                        {
                            if (parent.getTemplate() == template)
                            {
                                NdInstantiationElement resolvedElement = parent.lookup(reference);
                                if (resolvedElement instanceof NdValuedInstance)
                                {
                                    return ((NdValuedInstance) resolvedElement).getValue();
                                }
                            }
                            parent = parent.getParent();
                        }
                    }
                }
                return ""; //$NON-NLS-1$
            }
        };
        
        TextContentGenerator generator = new TextContentGenerator();
        return generator.generate(namedContent, nuch);
    }
    

    /**
     * Returns the repository folder for a file-based connection and otherwise the workspace-folder
     * connection argument, or null when neither is present. One trailing separator is removed:
     * with File.separator "/", "/ws/" becomes "/ws".
     */
    private static String getWorkspaceFolder(NdRepository rep) throws NdRepositoryException
    {
        String result = null;
        NdRepositoryConnection rc = rep.getRepositoryConnection();
        if (rc instanceof NdFileRepositoryConnection)
        {
            NdFileRepositoryConnection frc = (NdFileRepositoryConnection) rc;
            result = frc.getRepositoryFolder();
        }
        else
        {
            Hashtable args = rc.getConnectionArgs();
            if (args != null)
            {
                result = (String) args.get("com_quarilix_repository_workspacefolder"); //$NON-NLS-1$
            }
        }
        
        if (result != null)
        {
            // Strip a trailing separator.
            if (result.endsWith(File.separator))
            {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Always returns a composite filter. With no references, or no usable filters, it holds an
     * empty array and therefore includes every item.
     */
    public static NdPromItemFilter getItemFilterForFilterTemplateInstancesRef(NdProviderContext pc, String[] references)
            throws NdTemplateException 
    {
        NdPromItemFilter itemFilters[] = getItemFiltersForTemplateInstances(pc, references);
        return new CompositeItemFilter(itemFilters);
    }
    
    /**
     * Each reference string becomes a repository item reference and is resolved to a location. The
     * location is loaded as an instantiation and turned into an extractor config, then into an
     * item filter. References that resolve to no location, and configs or filters that come back
     * null, are skipped. Never returns null.
     */
    private static NdPromItemFilter[] getItemFiltersForTemplateInstances(NdProviderContext pc, String[] references) throws NdTemplateException 
    {
        NdPromItemFilter[] result = null;
        Vector filtersVec = new Vector();
        if (references != null && references.length > 0)
        {
            NdTemplateManager tm = pc.getTemplateManager();
            for (int i = 0; i < references.length; i++)
            {
                NdLocation location = tm.resolveReference(
                        tm.getReferenceFactory().createRepositoryItemReference(references[i]));
                NdPromProject promProject = NdPromProviderUtil.getPromProject(pc);
                if (location != null)
                {
                    Object instance;
                    NdRomExtractorConfig extractorConfig = null;
                    try
                    {
                        // Any failure here, including a loaded instantiation that is not an
                        // NdPromInstance, is wrapped in NdTemplateException and stops processing
                        // of the remaining references.
                        instance = tm.loadInstantiation(location);
                        extractorConfig = 
                            NdRomExtractorUtil.getExtractorConfigFromInstance(promProject, (NdPromInstance)instance);
                        if (extractorConfig != null)
                        {
                            NdPromItemFilter itemFilter = 
                                NdRomExtractorUtil.getItemFilterFromExtractorConfig(promProject, extractorConfig);
                            if (itemFilter != null)
                            {
                                filtersVec.addElement(itemFilter);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        throw new NdTemplateException(e);
                    }
                }
            }
        }
        if (filtersVec.size() > 0)
        {
            result = new NdPromItemFilter[filtersVec.size()];
            filtersVec.copyInto(result);
        }
        else
        {
            result = new NdPromItemFilter[0];
        }
        
        return result;
    }
    
    /**
     * Logical AND of its filters, checked in array order and stopping at the first rejection. A
     * null or empty array includes every item.
     */
    private static class CompositeItemFilter implements NdPromItemFilter
    {
        private NdPromItemFilter[] filters = null;
        
        CompositeItemFilter(NdPromItemFilter[] filters)
        {
            this.filters = filters;
        }
        
        public boolean isPromItemIncluded(NdPromItem arg) throws NdRomException
        {
            boolean result = true;
            
            if (filters != null && filters.length > 0)
            {
                for (int i = 0; i < filters.length; i++)
                {
                    result = filters[i].isPromItemIncluded(arg);
                    if (!result)
                    {
                        break;
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Returns the first group item that is an SRL functional or a ruleflow and whose instantiation
     * element lies on the chain from the context's current element up to the root. Returns null
     * when none matches. Vector.contains compares with equals, and group items of any other kind
     * are never returned.
     */
    public static NdPromEntity getSourceGroupEntity(NdProviderContext pc, NdPromGroup group)
    {
        NdPromGroupItem[] groupItems = group.getGroupItems();
        Vector elementsVec = new Vector();

        NdInstantiationElement instElt = pc.getCurrentElement();
        while (instElt != null)
        {
            elementsVec.addElement(instElt);
            instElt = instElt.getParent();
        }

        for (int i = 0; i < groupItems.length; i++)
        {
            if (groupItems[i] instanceof NdPromSrlFunctional
                    || groupItems[i] instanceof NdPromFlowRuleflow)
            {
                NdInstantiationElement curElement = PromContentUtils.findInstantiationElement(
                                                                     (NdPromEntity)groupItems[i]);
                if (elementsVec.contains(curElement))
                {
                    return (NdPromEntity)groupItems[i];
                }
            }
        }
        return null;
    }
    
    /**
     * The result lists the ruleflow's own variables first. Loop variables follow, from a
     * depth-first walk of the flow items. A loop counts only when its content belongs to one of
     * the structured templates on the current element's ancestor chain.
     */
    public static NdPromFlowVariable[] getProviderAccessibleRuleflowVariables(NdProviderContext pc, NdPromFlowRuleflow rf) throws NdTemplateException
    {
        // Collect the structured templates of the current element and its ancestors
        Vector templateVec = new Vector();
        NdInstantiationElement element = pc.getCurrentElement();
        while (element != null)
        {
            NdTemplate curTemplate = element.getTemplate();
            if (curTemplate instanceof NdStructuredTemplate)
            {
                templateVec.addElement(curTemplate);
            }
            element = element.getParent();
        }

        Vector resultVec = new Vector();
        addFlowVariables(rf.getFlowVariables(), resultVec);
        
        // Collect flow variables from loops that are in-scope for this
        // element
        NdPromFlowFlowItem[] flowFlowItems = rf.getFlowFlow().getFlowFlowItems();
        for (int i = 0; i < flowFlowItems.length; i++)
        {
            collectLoopVariables(flowFlowItems[i], templateVec, resultVec);
        }
        
        NdPromFlowVariable[] result = new NdPromFlowVariable[resultVec.size()];
        resultVec.copyInto(result);
        return result;
    }
    
    /**
     * An NdPromFlowLoop is passed where an NdPromFlowFlowItem is expected, so a loop is also a
     * flow item. Its variables are added first and then its children are searched, so nested
     * loops' variables follow their enclosing loop's.
     */
    private static void collectLoopVariables(NdPromEntityNode flowElement,
                                             Vector templateVec,
                                             Vector resultVec) throws NdTemplateException
    {
        if (flowElement instanceof NdPromFlowLoop)
        {
            if (isLoopInScope((NdPromFlowLoop)flowElement, templateVec))
            {
                addFlowVariables(((NdPromFlowLoop)flowElement).getFlowVariables(),resultVec);
            }
        }
        if (flowElement instanceof NdPromFlowFlowItem)
        {
            NdPromEntityNode[] hNodes = flowElement.getChildren();
            if (hNodes != null && hNodes.length > 0)
            {
                for (int j = 0; j < hNodes.length; j++)
                {
                    collectLoopVariables(hNodes[j], templateVec, resultVec);
                }
            }
        }
    }

    /**
     * In scope only when the item is an AbstractPromEntity whose content container exists and is
     * annotated, and the container's original content element is among the named content of the
     * collected templates.
     */
    private static boolean isLoopInScope(NdPromFlowFlowItem flowFlowItem, Vector templateVec)
    {
        if (flowFlowItem instanceof AbstractPromEntity)
        {
            AbstractPromEntity flowElement = (AbstractPromEntity) flowFlowItem;
            if (flowElement.getContentContainer() != null
                    && flowElement.getContentContainer().isAnnotatedNode())
            {
                NdContentElement origElement = flowElement.getContentContainer()
                        .getOriginalContentElement();
                if (isContentInTemplates(templateVec, origElement))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each template, the named content of every section, nested named content included, is
     * gathered afresh and searched with Vector.contains. The first template holding origElement
     * returns true. Nothing is cached, so this work repeats for every loop tested.
     */
    private static boolean isContentInTemplates(Vector templateVec, NdContentElement origElement)
    {
        int size = templateVec.size();
        for (int i = 0; i < size; i++)
        {
            NdTemplate curTemplate = (NdTemplate)templateVec.elementAt(i);
            NdContentSection[] contentSections = ((NdStructuredTemplate) curTemplate).getContentSections();
            Vector namedContentVec = new Vector();
            for (int j = 0; j < contentSections.length; j++)
            {
                NdContentElement[] contentElements = contentSections[j].getElements();
                for (int k = 0; k < contentElements.length; k++)
                {
                    if (contentElements[k] instanceof NdNamedContent)
                    {
                        collectNamedContent((NdNamedContent)contentElements[k], namedContentVec);
                    }
                }
            }

            if (namedContentVec.contains(origElement))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the element before its children. The descent continues only through children that are
     * themselves NdNamedContent.
     */
    private static void collectNamedContent(NdNamedContent namedContent, Vector namedContentVec)
    {
        namedContentVec.addElement(namedContent);

        NdContentElement[] contentElements = namedContent.getElements();
        for (int i = 0; i < contentElements.length; i++)
        {
            if (contentElements[i] instanceof NdNamedContent)
            {
                collectNamedContent((NdNamedContent)contentElements[i], namedContentVec);
            }
        }
    }
    
    /**
     * A null or empty array adds nothing. Otherwise elements are appended in array order.
     */
    private static void addFlowVariables(NdPromFlowVariable[] flowVars, Vector varVec)
        throws NdTemplateException
    {
        if (flowVars == null || flowVars.length == 0)
        {
            return;
        }
        
        for (int i = 0; i < flowVars.length; i++)
        {
            varVec.addElement(flowVars[i]);
        }
    }
    
    /**
     * Keeps state between calls: the variable table, the current project and the separator
     * settings. Usual order of calls: construct, optionally setVariable, initialize with the
     * project, then expandPath for each path.
     */
    public static class FilePathParser
    {
        /**
         * The value of this variable is the location of the current workspace, and represents the beginning
         * of all relative filenames.
         */
        private static final String workspaceLocKey = "workspace_loc"; //$NON-NLS-1$
        
        /**
         * Variable name for the workspace user, set from the project's workspace by
         * initializeDefaultVariables.
         */
        private static final String workspaceUserKey = "workspace_user"; //$NON-NLS-1$
        
        /**
         * This is the location on the disk used to install the authoring tool.
         */
        private static final String installLocKey = "install_loc"; //$NON-NLS-1$
        
        /**
         * This represents that a variable is representing an environment variable of
         * the host operating system.
         */
        private static final String envVarKey = "env_var"; //$NON-NLS-1$        
        
        /* These variables define the syntax for variable references.*/
        private static final String variableStartToken = "${"; //$NON-NLS-1$
        private static final String variableEndToken = "}"; //$NON-NLS-1$
        private static final String defaultValueSeparator = ":"; //$NON-NLS-1$

        /**
         * The project currently being processed, used to find the current workspace location.
         * If it changes, the default variables are reinitialized.
         */
        private NdPromProject currentProject = null;
      
        /**
         * The table of variables that are known to the parser.
         */
        private Map variables = null;
        
        /**
         * Unset until initialize runs. expandPath reads doubleSeparator, so initialize must be
         * called first.
         */
        private char separatorChar;
        private String doubleSeparator;
        private boolean useForwardSlashes;
        
        /**
         * The current stack of variable names for which values are being expanded. This
         * is used to detect variable reference loops.
         */
        private Set expandingVariables;

        /**
         * Create the object used to resolve filenames.
         */
        public FilePathParser()
        {
            variables = new HashMap();
            expandingVariables = new HashSet();
        }
        
        /**
         * Default variables are reloaded only when a different project object is passed, compared
         * by identity, or after reset. They go into the same map, so earlier setVariable values
         * stay unless a default of the same name overwrites them. Separator fields are recomputed
         * after a reload or when the slash flag changes; the separator is '/' with forward slashes
         * and File.separatorChar otherwise.
         */
        public void initialize(NdPromProject promProject, boolean _useForwardSlashes) throws NdRepositoryException
        {
            boolean initialized = false;
            // Reinitialize the default variables when the project changes.
            if (currentProject == null || currentProject != promProject)
            {
                currentProject = promProject;
                initializeDefaultVariables(promProject);
                initialized = true;
            }
            
            if (initialized || _useForwardSlashes != useForwardSlashes)
            {
                useForwardSlashes = _useForwardSlashes;
                if (useForwardSlashes)
                {
                    separatorChar = '/';
                }
                else
                {
                    separatorChar = java.io.File.separatorChar;
                }
                // Two separator characters in a row, for example "//"; normalizeDoubleSeparators
                // searches for this pair.
                doubleSeparator = new String(new char[]{separatorChar, separatorChar});
            }
        }
     
        /**
         * Sets the value of a variable to be used in path expansion.
         */
        public void setVariable(String name, String value)
        {
            variables.put(name, value);
        }
        
        /**
         * Find a filename variable. If the value for the variable contains
         * variable references, they are expanded in place.
         */
        private String lookupVariable(String name)
        {
            String value = null;
            
            if (name == null)
            {
                return null;
            }
            
            // See if we're already looking for this variable (would indicate
            // a variable reference loop.
            if (expandingVariables.contains(name))
            {
                return null;
            }
            
            // An unknown name returns null, as does a name already on the expansion stack. A
            // stored value is itself expanded while its name sits in expandingVariables, and the
            // finally block removes the name even if expansion throws. For a=${b} and b=${a},
            // expanding ${a} reaches ${a} again and gets null here. resolveVariable then falls
            // through to system properties and the unknown-variable text.
            value = (String)variables.get(name);
            if (value != null)
            {
                try
                {
                    expandingVariables.add(name);
                    value = expandVariables(value);
                }
                finally
                {
                    expandingVariables.remove(name);
                }
            }
            
            return value;
        }
        
        /**
         * Forget the current project so that the default variables are
         * reinitialized on the next call to initialize.
         */
        public void reset()
        {
            currentProject = null;
        }

        /**
         * Normalize a filename. Variables are expanded, separators between components are
         * converted to the separator character, and duplicate separators collapsed to one.
         */
        public String expandPath(String path, boolean escapeForPath)
        {
        	// Steps run in a fixed order. Variables are expanded first so separators inside their
        	// values are normalized too, and separators are unified before doubled ones are
        	// collapsed. Backslash escaping comes last so the collapse does not undo it. With
        	// forward slashes and workspace_loc set to /ws, ${workspace_loc}//src\a becomes
        	// /ws//src\a, then /ws//src/a, then /ws/src/a.
        	String result = path;
        	// Clears any names left on the expansion stack, so each expansion starts from an empty
        	// stack.
        	expandingVariables.clear();
        	result = expandVariables(result);
            result = normalizeSeparators(result);
            result = normalizeDoubleSeparators(result);

            if(escapeForPath)
            {
                result = escapeBackslashes(result);
            }
            return result;
        }
        
        /**
         * Doubles every backslash, so C:\a becomes C:\\a. After normalizeSeparators, backslashes
         * remain only when the platform separator is in use and is a backslash. With forward
         * slashes this step changes nothing.
         */
        private String escapeBackslashes( String path )
        {
        	StringBuffer escapedPath = new StringBuffer();
        	int lastindex = 0;
        	int index = 0;
        	while ( ( index = path.indexOf( '\\', lastindex ) ) >= 0 )
        	{
        		escapedPath.append( path.substring( lastindex, index ) );
        		escapedPath.append( "\\\\" );
        		lastindex = index + 1;
        	}
        	escapedPath.append( path.substring( lastindex ) );
        	return escapedPath.toString();
        }

        /**
         * Expand the variable references in a filename. The usual default value syntax
         * is supported.
         */
        private String expandVariables(String text)
        {

            // Copies text up to each "${", replaces the reference that ends at the next "}" and
            // continues after it. Substituted text is not rescanned here, though lookupVariable
            // expands a stored value before returning it. An unterminated "${" and everything
            // after it are copied unchanged.
            StringBuffer result = new StringBuffer();
            int index = 0;
            
            while (true)
            {
                int start = text.indexOf(variableStartToken, index);
                if (start == -1)
                {
                    result.append(text.substring(index));
                    break;
                }
                
                int end = text.indexOf(variableEndToken, start);
                if (end == -1)
                {
                    result.append(text.substring(index));
                    break;
                }

                result.append(text.substring(index, start));
                
                String name = text.substring(start + (variableStartToken).length(), end);
                String value = resolveVariableReference(name);
                // A null value keeps the reference as written. This happens for env_var when the
                // environment has no such variable, because resolveVariable substitutes a marker
                // in the other cases.
                if (value == null)
                {
                    result.append(text.substring(start, end + (variableEndToken).length()));
                }
                else
                {
                    result.append(value);
                }
                index = end + (variableEndToken).length();
            }
            
            return result.toString();
        }
        
        /**
         * Splits at the first colon: "env_var:HOME" gives name env_var and default HOME. Without a
         * colon the default is empty. resolveVariable reads the default only for env_var, where it
         * serves as the environment variable's name.
         */
        private String resolveVariableReference(String name)
        {
            String defaultValue = ""; //$NON-NLS-1$
            int index = name.indexOf(defaultValueSeparator);
            if (index != -1)
              {
                defaultValue = name.substring(index + (defaultValueSeparator).length());
                name = name.substring(0, index);
              }
            return resolveVariable(name, defaultValue);
        }
        
        /**
         * Resolution order: the parser's variables, then NdSystemProperties, then the env_var
         * case, then a bracketed message built from the key UnknownVariable. A variable or system
         * property named env_var therefore takes precedence over the environment lookup.
         */
        private String resolveVariable(String name, String defaultValue)
        {
            String value = null;
            
            value = lookupVariable(name);
            if (value == null)
            {
                value = lookupSystemProperty(name);
            }
            if (value == null && name.equals(envVarKey)){
            	return getEnvironmentVariable(defaultValue);
            }
            if (value == null)
            {
                value = "[" + NdStrings.formatWithOne("UnknownVariable", name) + "]"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
              }
            return value;
        }
        
        /**
         * Returns null when the variable is undefined. If System.getenv throws, for example for a
         * null name, the empty string is kept instead.
         */
        private String getEnvironmentVariable(String name){
        	String value = ""; //$NON-NLS-1$
        	try{
        		value = System.getenv(name);
        	} catch(Exception e){
        		//Failed to obtain Environmental Variable
        	}
        	return value;
        }
        
        private String lookupSystemProperty(String propertyName)
        {
            String result = NdSystemProperties.getSystemProperty(propertyName);
            return result;
        }

        /**
         * Initialize the variables that don't change within a session for this filename parser.
         */
        private void initializeDefaultVariables(NdPromProject promProject)
        		throws NdRepositoryException
        {
            // Set the install directory variable
        	setVariable(installLocKey, NdProductInfo.getInstallDirectory("NdAdvisorBuilder"));
          
        	// install_loc is set on every reload. The workspace user and location are added only
        	// when the project has a workspace, and the location only when a folder is found. With
        	// a null project only install_loc is refreshed.
        	if (promProject!=null)
            {
                // Set the workspace location and user
                String wfolder = null;
                NdWorkspace workspace = promProject.getWorkspace();
                if(workspace!=null)
                {
                    setVariable(workspaceUserKey, workspace.getWorkspaceUser());
                    wfolder = getWorkspaceFolder(workspace);
                }
                if (wfolder!=null)
                {
                    setVariable(workspaceLocKey, wfolder);
                }
            }
        }
        
        
        /**
         * Both '/' and '\' become separatorChar, so mixed input such as a/b\c comes out with a
         * single kind of separator.
         */
        private String normalizeSeparators(String path)
        {
            String result = path.replace('/', separatorChar);
            result = result.replace('\\', separatorChar);
            return result;
        }
        
        /**
         * Collapse double slashes to one. Skip those that come at the beginning
         * of the filename or those that come immediately after the colon of
         * a drive letter.
         */
        private String normalizeDoubleSeparators(String path)
        {
            StringBuffer result = new StringBuffer();
            int index = 0;
            boolean firstOccurrence = true;
            
            while (true)
            {
                int next = path.indexOf(doubleSeparator, index);
                if (next < 0)
                {
                    break;
                }
                
                result.append(path.substring(index, next));
                if (firstOccurrence && (next == 0 || (next > 1 && path.charAt(next - 1) == ':')))
                {
                    // Keep it
                    result.append(doubleSeparator);
                }
                else
                {
                    // Collapse it
                    result.append(separatorChar);
                }
                index = next + doubleSeparator.length();
                firstOccurrence = false;
            }
            
            result.append(path.substring(index));
            
            return result.toString();
        }
   
    }
    
    /**
     * Describes a repository type either by numeric type and subtype or by a content type. A
     * category key fills type and subtype from the tables. A key plus a content type marks a
     * content-type association. A type and subtype pair leaves the key null.
     */
    public static class TypeAssociation
    {
        private String key; // The key to get from typeAssociationByKey table
    	private int type = 0;
        private int subtype = 0;
        
        /**
         * Selects which of the two descriptions is valid; the getters of the other description
         * throw an internal error.
         */
        private boolean isContentType;
        private int contentType;
        
        /**
         * An unregistered key gets type -1 and subtype 0 from the lookup fallbacks.
         */
        public TypeAssociation(String key) {
        	this.key = key;
            this.type = NdPromProviderUtil.getTypeForCategory(key);
            this.subtype = NdPromProviderUtil.getSubTypeForCategory(key);
            this.isContentType = false;
        }
        
        /**
         * type and subtype stay 0 here and their getters throw. The assertion admits only content
         * types 0, 2, 3 and 5.
         */
        public TypeAssociation(String key, int contentType) {
            this.key = key;
        	this.contentType = contentType;
            this.isContentType = true;
            NdBaseObject.advAssert(contentType == SPECIAL_CONTENT_TYPE_ENTRY ||
                                   contentType == 2 ||
                                   contentType == 3 ||
                                   contentType == 5);
        }
        
        /**
         * Used by parseTypeAssociation; getKey returns null for these objects.
         */
        public TypeAssociation(int type, int subType) {
            this.type = type;
            this.subtype = subType;
            this.isContentType = false;
        }
        
        public String getKey() {
        	return key;
        }
        
        public boolean isContentType() {
        	return isContentType;
        }
        
        public int getContentType() {
        	if (!isContentType)
        	{
        		throw NdBaseObject
        				.internalError("Attempted to getContentType for non-content type association.");
        	}
        	return contentType;
        }
        
        public int getType() {
        	if (isContentType)
        	{
        		throw NdBaseObject.internalError("Attempted to getType for content-type association.");
        	}
        	return type;
        }
        
        /**
         * Setters change the object in place. Objects from getTypeAssociation are the shared
         * registry entries, so changing one alters what later lookups and equals comparisons see.
         */
        public void setType(int value) {
            type = value;
        }

        public int getSubtype() {
        	if (isContentType)
        	{
        		throw NdBaseObject.internalError("Attempted to getSubType for content-type association.");
        	}
        	return subtype;
        }
        
        public void setSubtype(int value) {
            subtype = value;
        }
        
        /**
         * Only objects of exactly the TypeAssociation class can be equal; subclasses never are.
         * Keys are ignored: content-type associations match on content type, others on type and
         * subtype. So the registered Decision Table entry equals a parsed "16,11", and
         * Verification equals "54,41".
         */
        public boolean equals(Object o) 
        {
        	boolean result = false;
        	if (o != null && o.getClass() == TypeAssociation.class)
        	{
        		TypeAssociation ta = (TypeAssociation) o;
        		if (this.isContentType)
        		{
        			result = ta.isContentType && ta.contentType == this.contentType;
        		}
        		else
        		{
        			result = (ta.type == this.type && ta.subtype == this.subtype);
        		}
        	}
        	
        	return result;
        }
    }
}
