/*
 * Holds a fixed registry of design-time template type descriptors, each bundling a type name, a
 * localized display name and description from NdStrings, and a display key. Every descriptor is a
 * public constant built by the private constructor and, right after it, stored in a shared static
 * table under its type name, so getTemplateTypeDescriptor can map a type name back to its
 * constant. All registration happens during class initialization, in declaration order, so the
 * table is filled before any caller reaches the lookup, and no descriptor can be added or changed
 * afterwards.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * An instance of this class describes the properties of a predefined design
 * template type. It holds all the properties that could be used in the UI to 
 * display the data.
 */
public class NdDesignTemplateDescriptor {

    /**
     * Maps each type name string to its descriptor; static initializers run top to bottom, so this
     * table must stay declared before the static blocks that fill it. It ends up with nine
     * entries, below the initial capacity of 24.
     */
    private static final Hashtable templatesByType = new Hashtable(24);

    /**
     * These strings must be declared before the constant that is built from them, since static
     * initializers run in textual order.
     */
    private static final String codeTemplateDisplayName = NdStrings.getString("CodeTemplateDisplayName");
    private static final String codeTemplateDescription = NdStrings.getString("CodeTemplateDescription");
    private static final String codeTemplateKey = "CodeTemplate"; // no translation

    /**
     * A descriptor for the "Code Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_CODE_TEMPLATE = new NdDesignTemplateDescriptor("Code Template", //$NON-NLS-1$
                                                                                                       codeTemplateDisplayName,
                                                                                                       codeTemplateDescription,
                                                                                                       codeTemplateKey);
    static {
        // Registers the constant under the same string passed as its type name, so
        // getTemplateTypeDescriptor("Code Template") returns DESC_CODE_TEMPLATE; matching is exact
        // and case-sensitive.
        templatesByType.put("Code Template", DESC_CODE_TEMPLATE); //$NON-NLS-1$
    }

    /**
     * Same layout as the code template: localized name and description from NdStrings, then a
     * literal key, then the constant and its registration.
     */
    private static final String informationTemplateDisplayName = NdStrings.getString("InformationTemplateDisplayName");
    private static final String informationTemplateDescription = NdStrings.getString("InformationTemplateDescription");
    private static final String informationTemplateKey = "InformationTemplate"; // no translation

    /**
     * A descriptor for the "Information Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_INFORMATION_TEMPLATE = new NdDesignTemplateDescriptor("Information template", //$NON-NLS-1$
                                                                                                               informationTemplateDisplayName,
                                                                                                               informationTemplateDescription,
                                                                                                               informationTemplateKey);
    static {
        // The registered key matches the constructor's type name, including the lowercase 't' in
        // "template", so a lookup with "Information template" finds this descriptor while
        // "Information Template" returns null.
        templatesByType.put("Information template", DESC_INFORMATION_TEMPLATE); //$NON-NLS-1$
    }


    private static final String enumerationItemsTemplateDisplayName = NdStrings.getString("EnumerationItemsTemplateDisplayName");
    private static final String enumerationItemsTemplateDescription = NdStrings.getString("EnumerationItemsTemplateDescription");
    private static final String enumerationItemsTemplateKey = "EnumerationItemsTemplate"; // no translation

    /**
     * A descriptor for the "Enumeration Items Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_ENUMERATION_ITEMS_TEMPLATE = new NdDesignTemplateDescriptor("Enumeration Items Template", //$NON-NLS-1$
                                                                                                                   enumerationItemsTemplateDisplayName,
                                                                                                                   enumerationItemsTemplateDescription,
                                                                                                                   enumerationItemsTemplateKey);
    static {
        // Registered under "Enumeration Items Template"; any difference in a caller's spelling,
        // spacing or case misses this entry.
        templatesByType.put("Enumeration Items Template", DESC_ENUMERATION_ITEMS_TEMPLATE); //$NON-NLS-1$
    }


    private static final String nameTemplateDisplayName = NdStrings.getString("NameTemplateDisplayName");
    private static final String nameTemplateDescription = NdStrings.getString("NameTemplateDescription");
    private static final String nameTemplateKey = "NameTemplate"; // no translation

    /**
     * A descriptor for the "Name Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_NAME_TEMPLATE = new NdDesignTemplateDescriptor("Name Template", //$NON-NLS-1$
                                                                                                        nameTemplateDisplayName,
                                                                                                        nameTemplateDescription,
                                                                                                        nameTemplateKey);
    static {
        templatesByType.put("Name Template", DESC_NAME_TEMPLATE); //$NON-NLS-1$
    }


    private static final String projectItemsTemplateDisplayName = NdStrings.getString("ProjectItemsTemplateDisplayName");
    private static final String projectItemsTemplateDescription = NdStrings.getString("ProjectItemsTemplateDescription");
    private static final String projectItemsTemplateKey = "ProjectItemsTemplate"; // no translation

    /**
     * A descriptor for the "Project Items Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_PROJECT_ITEMS_TEMPLATE = new NdDesignTemplateDescriptor("Project Items Template", //$NON-NLS-1$
                                                                                                                 projectItemsTemplateDisplayName,
                                                                                                                 projectItemsTemplateDescription,
                                                                                                                 projectItemsTemplateKey);
    static {
        templatesByType.put("Project Items Template", DESC_PROJECT_ITEMS_TEMPLATE); //$NON-NLS-1$
    }


    private static final String propertiesTemplateDisplayName = NdStrings.getString("PropertiesTemplateDisplayName");
    private static final String propertiesTemplateDescription = NdStrings.getString("PropertiesTemplateDescription");
    private static final String propertiesTemplateKey = "PropertiesTemplate"; // no translation

    /**
     * A descriptor for the "Properties Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_PROPERTIES_TEMPLATE = new NdDesignTemplateDescriptor("Properties Template", //$NON-NLS-1$
                                                                                                               propertiesTemplateDisplayName,
                                                                                                               propertiesTemplateDescription,
                                                                                                               propertiesTemplateKey);
    static {
        templatesByType.put("Properties Template", DESC_PROPERTIES_TEMPLATE); //$NON-NLS-1$
    }


    private static final String rulesetItemsTemplateDisplayName = NdStrings.getString("RulesetItemsTemplateDisplayName");
    private static final String rulesetItemsTemplateDescription = NdStrings.getString("RulesetItemsTemplateDescription");
    private static final String rulesetItemsTemplateKey = "RulesetItemsTemplate"; // no translation

    /**
     * A descriptor for the "Ruleset Items Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_RULESET_ITEMS_TEMPLATE = new NdDesignTemplateDescriptor("Ruleset Items Template", //$NON-NLS-1$
                                                                                                                 rulesetItemsTemplateDisplayName,
                                                                                                                 rulesetItemsTemplateDescription,
                                                                                                                 rulesetItemsTemplateKey);
    static {
        templatesByType.put("Ruleset Items Template", DESC_RULESET_ITEMS_TEMPLATE); //$NON-NLS-1$
    }


    /**
     * Follows the same layout; its key is still a literal, in contrast with the decision tree
     * block below.
     */
    private static final String decisionTableTemplateDisplayName = NdStrings.getString("DecisionTableTemplateDisplayName");
    private static final String decisionTableTemplateDescription = NdStrings.getString("DecisionTableTemplateDescription");
    private static final String decisionTableTemplateKey = "DecisionTableTemplate"; // no translation

    /**
     * A descriptor for the "Decision Table Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_DECISION_TABLE_TEMPLATE = new NdDesignTemplateDescriptor("Decision Table Template", //$NON-NLS-1$
                                                                                                                 decisionTableTemplateDisplayName,
                                                                                                                 decisionTableTemplateDescription,
                                                                                                                 decisionTableTemplateKey);
    static {
        templatesByType.put("Decision Table Template", DESC_DECISION_TABLE_TEMPLATE); //$NON-NLS-1$
    }


    private static final String decisionTreeTemplateDisplayName = NdStrings.getString("DecisionTreeTemplateDisplayName");
    private static final String decisionTreeTemplateDescription = NdStrings.getString("DecisionTreeTemplateDescription");
    /**
     * Unlike the other keys, this one is read from NdStrings, so its value depends on the string
     * resources rather than being a fixed identifier.
     */
    private static final String decisionTreeTemplateDisplayKey = NdStrings.getString("DecisionTreeTemplateDisplayKey");

    /**
     * A descriptor for the "Decision Tree Template" template type.
     */
    public static final NdDesignTemplateDescriptor DESC_DECISION_TREE_TEMPLATE = new NdDesignTemplateDescriptor("Decision Tree Template", //$NON-NLS-1$
                                                                                                                 decisionTreeTemplateDisplayName,
                                                                                                                 decisionTreeTemplateDescription,
                                                                                                                 decisionTreeTemplateDisplayKey);

    static {
        // Last registration; once this block runs the table holds nine entries, one for each
        // public constant.
        templatesByType.put("Decision Tree Template", DESC_DECISION_TREE_TEMPLATE); //$NON-NLS-1$
    }

    /**
     * Returns the template descriptor for the specified design-time template type.
     * @param typeName the type name of the design-time template whose descriptor is to be returned.
     * @return the template descriptor for the specified design-time template type.
     */
    public static NdDesignTemplateDescriptor getTemplateTypeDescriptor(String typeName) {
        // Exact string lookup: returns null for a type name that was never registered, and throws
        // NullPointerException for a null argument, since Hashtable rejects null keys.
        return (NdDesignTemplateDescriptor) templatesByType.get(typeName);
    }

    /**
     * Set once by the constructor and never changed, as there are no setters; for each constant it
     * equals the key it is registered under.
     */
    private String typeName;
    private String displayName;
    private String description;
    /**
     * Holds the literal key for most types, but the NdStrings value for the decision tree type.
     */
    private String displayKey;
    /**
     * Private constructor
     */
    private NdDesignTemplateDescriptor(String typeName, String displayName,
                                       String description, String displayKey)
    {
        // Stores the arguments as given, without checks; display name and description are whatever
        // NdStrings returned for their resource keys.
        this.typeName = typeName;
        this.displayName = displayName;
        this.description = description;
        this.displayKey = displayKey;
    }

    /**
     * Returns the type name of the associated design-time template type.
     */
    public String getTypeName() {
        // Passing this value back to getTemplateTypeDescriptor yields this same descriptor.
        return typeName;
    }

    /**
     * Returns the display name of the associated design-time template type.
     */
    public String getDisplayName() {
        // Resolved once at class initialization and held in a final field, so it doesn't change
        // for the life of the class.
        return displayName;
    }

    /**
     * Returns the description of the associated design-time template type.
     */
    public String getDescription() {
        // Also fixed at class initialization, from this type's description resource.
        return description;
    }

    /**
     * Returns the key passed at construction: a literal such as "CodeTemplate" for most types, or
     * the NdStrings value for the decision tree type.
     */
    public String getDisplayKey() {
        return displayKey;
    }
}
