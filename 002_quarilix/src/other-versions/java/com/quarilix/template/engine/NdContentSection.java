/*
 * Holds one named section of a structured template's content and ties each section name to shared
 * static lookup tables: generator class, string and tag resource class names, resource location
 * extension, and the section a flow-structured tag belongs to. Generating text creates a fresh
 * generator from the class registered for the section name, unless the caller passes a non-null
 * generator of its own. When an element is added, the text nodes reached from it get their space
 * preservation set from the section, unless normalization was disabled first. So
 * disableWhitespaceNormalization has to come before addElement to have any effect. The static
 * tables are shared by every instance, and registerContentGenerator changes one of them for all
 * sections.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

public class NdContentSection extends NdContentContainer implements
        NdInnovatorConstants {
    public static final String RESOURCE_LOCATION_DEFAULT_NAME = "untitled";
    /**
     * These constants serve both as section names, which are keys in the static tables, and as the
     * extensions those sections map to. RULEBASE is the exception: it appears only as the
     * extension value for the srl section.
     */
    public static final String RESOURCE_LOCATION_EXTENSION_PROJECT = "adv";
    public static final String RESOURCE_LOCATION_EXTENSION_RULEBASE = "rb";
    public static final String RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER = "jcp";
    public static final String RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER = "dbcp";
    public static final String RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER = "ccp";
    public static final String RESOURCE_LOCATION_EXTENSION_RULEFLOW = "flow";
    public static final String RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER = "xcp";
    public static final String RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER = "cpc";
    public static final String RESOURCE_LOCATION_EXTENSION_AAI = "aai";

    /**
     * Resource classes are named here only as fully qualified strings. Each STRING_ name is what
     * getStringResourceClassName returns, and its partner is what getTagResourceClassName returns.
     */
    private static final String STRING_RULE_BASE_RESOURCE_CLASS = "com.quarilix.engines.rules.NdStringRuleBaseResource";
    private static final String RULE_BASE_RESOURCE_CLASS = "com.quarilix.engines.rules.NdRuleBaseResource";
    private static final String STRING_RULEFLOW_RESOURCE_CLASS = "com.quarilix.engines.flow.NdStringRuleflowResource";
    private static final String RULEFLOW_RESOURCE_CLASS = "com.quarilix.engines.flow.NdRuleflowResource";
    private static final String STRING_PROJECT_RESOURCE_CLASS = "com.quarilix.engines.NdStringProjectResource";
    private static final String PROJECT_RESOURCE_CLASS = "com.quarilix.engines.NdProjectResource";
    private static final String STRING_JAVA_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.java.NdStringJavaClassProviderResource";
    private static final String JAVA_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.java.NdJavaClassProviderResource";
    private static final String STRING_JDBC_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.jdbc.NdStringJDBCClassProviderResource";
    private static final String JDBC_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.jdbc.NdJDBCClassProviderResource";
    private static final String STRING_COM_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.com.NdStringComClassProviderResource";
    private static final String COM_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.com.NdComClassProviderResource";
    private static final String STRING_CLASS_PROVIDER_CONTAINER_RESOURCE_CLASS = "com.quarilix.engines.rules.NdStringClassProviderContainerResource";
    private static final String DEF_CLASS_PROVIDER_CONTAINER_RESOURCE_CLASS = "com.quarilix.engines.rules.NdDefClassProviderContainerResource";
    private static final String STRING_XML_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.xml.NdStringXmlClassProviderResource";
    private static final String XML_CLASS_PROVIDER_RESOURCE_CLASS = "com.quarilix.engines.rules.xml.NdXmlClassProviderResource";
    private static final String STRING_SRL_INTERFACE_RESOURCE_CLASS = "com.quarilix.engines.rules.interf.NdStringSrlInterfaceResource";
    private static final String SRL_INTERFACE_RESOURCE_CLASS = "com.quarilix.engines.rules.interf.NdSrlInterfaceResource";

    private String sectionName;
    /**
     * Copied onto every NdText that addElement reaches while normalization is enabled.
     */
    private boolean whitespacePreserved;
    /**
     * Derived from the section name in the constructor and changeable later through
     * setIsWhistespaceSignificant.
     */
    private boolean whitespaceSignificant;
    /**
     * Starts false; once set to true, addElement stops touching text nodes, and nothing in this
     * class sets it back.
     */
    private boolean whitespaceNormalizationDisabled;
    /**
     * Null until package code calls setTemplate.
     */
    private NdStructuredTemplate template;

    /**
     * registerContentGenerator uses this to refuse classes that do not fit NdContentGenerator.
     */
    private static final Class contentGeneratorClass = NdContentGenerator.class;
    /**
     * Maps a section name to a generator Class. createGenerator instantiates from this table on
     * every call, and registerContentGenerator can add or replace entries at runtime.
     */
    private static Hashtable generatorClasses;
    private static Hashtable stringResourceClassNames;
    private static Hashtable resourceLocationExtensions;
    private static Hashtable tagResourceClassNames;
    /**
     * getClassProviderSectionNames returns this array instance itself, not a copy.
     */
    private static final String[] classProviderSectionNames = {
            RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER,
            RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER,
            RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER,
            RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER,
            RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER };
    /**
     * Map flow-structured tag names to a section: the first table to the ruleflow section, the
     * second to srl. Both hold the same nine tag names.
     */
    private static final Hashtable flowStructuredTagSections;
    private static final Hashtable flowStructuredTagSrlSections;

    static {
        // Each generator is constructed here only to obtain its Class. createGenerator later calls
        // newInstance, so every registered class needs an accessible no-argument constructor.
        generatorClasses = new Hashtable(11, 1.0f);
        generatorClasses.put("srl",
                (new RuleTextGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_RULEFLOW,
                (new RuleflowXmlGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER,
                (new NdAdvisorResourceGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER,
                (new NdAdvisorResourceGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER,
                (new NdAdvisorResourceGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER,
                (new NdAdvisorResourceGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER,
                (new NdAdvisorResourceGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_AAI,
                (new XmlContentGenerator()).getClass());
        generatorClasses.put(RESOURCE_LOCATION_EXTENSION_PROJECT,
                (new NdAdvisorResourceGenerator()).getClass());
        // The display, dectable and dectree sections have generators but no entries in the three
        // resource tables, so the static resource getters throw for them.
        generatorClasses.put("display",
                (new SectionTextGenerator()).getClass());
        generatorClasses.put("dectable",
                (new DecisionTableGenerator()).getClass());
        generatorClasses.put("dectree",
                (new DecisionTreeGenerator()).getClass());

        // The three resource tables share the same nine keys: srl, the ruleflow section, the
        // project section, the five class provider sections, and aai.
        stringResourceClassNames = new Hashtable();
        stringResourceClassNames.put("srl",
                STRING_RULE_BASE_RESOURCE_CLASS);
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_RULEFLOW,
                STRING_RULEFLOW_RESOURCE_CLASS);
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_PROJECT,
                STRING_PROJECT_RESOURCE_CLASS);
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER,
                STRING_JAVA_CLASS_PROVIDER_RESOURCE_CLASS);
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER,
                STRING_JDBC_CLASS_PROVIDER_RESOURCE_CLASS);
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER,
                STRING_COM_CLASS_PROVIDER_RESOURCE_CLASS);
        // The cpc section maps to the container resource class names, both here and in
        // tagResourceClassNames.
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER,
                STRING_CLASS_PROVIDER_CONTAINER_RESOURCE_CLASS);
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER,
                STRING_XML_CLASS_PROVIDER_RESOURCE_CLASS);
        stringResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_AAI,
                STRING_SRL_INTERFACE_RESOURCE_CLASS);

        resourceLocationExtensions = new Hashtable();
        // srl is the only section whose extension differs from its name: a section named srl
        // resolves to the rb extension.
        resourceLocationExtensions
                .put("srl",
                        RESOURCE_LOCATION_EXTENSION_RULEBASE);
        resourceLocationExtensions
                .put(RESOURCE_LOCATION_EXTENSION_RULEFLOW,
                        RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        resourceLocationExtensions.put(RESOURCE_LOCATION_EXTENSION_PROJECT,
                RESOURCE_LOCATION_EXTENSION_PROJECT);
        resourceLocationExtensions.put(
                RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER,
                RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER);
        resourceLocationExtensions.put(
                RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER,
                RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER);
        resourceLocationExtensions.put(
                RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER,
                RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER);
        resourceLocationExtensions.put(
                RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER,
                RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER);
        resourceLocationExtensions.put(
                RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER,
                RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER);
        resourceLocationExtensions.put(RESOURCE_LOCATION_EXTENSION_AAI,
                RESOURCE_LOCATION_EXTENSION_AAI);

        tagResourceClassNames = new Hashtable();
        tagResourceClassNames.put("srl", RULE_BASE_RESOURCE_CLASS);
        tagResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_RULEFLOW,
                RULEFLOW_RESOURCE_CLASS);
        tagResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_PROJECT,
                PROJECT_RESOURCE_CLASS);
        tagResourceClassNames.put(
                RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER,
                JAVA_CLASS_PROVIDER_RESOURCE_CLASS);
        tagResourceClassNames.put(
                RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER,
                JDBC_CLASS_PROVIDER_RESOURCE_CLASS);
        tagResourceClassNames
                .put(RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER,
                        COM_CLASS_PROVIDER_RESOURCE_CLASS);
        tagResourceClassNames
                .put(RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER,
                        DEF_CLASS_PROVIDER_CONTAINER_RESOURCE_CLASS);
        tagResourceClassNames
                .put(RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER,
                        XML_CLASS_PROVIDER_RESOURCE_CLASS);
        tagResourceClassNames.put(RESOURCE_LOCATION_EXTENSION_AAI,
                SRL_INTERFACE_RESOURCE_CLASS);

        flowStructuredTagSections = new Hashtable();
        flowStructuredTagSrlSections = new Hashtable();
        flowStructuredTagSections.put("flow-structured-abort",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-type",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-value",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-condition",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-assignment-body",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-return-type",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-parameter",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-input",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        flowStructuredTagSections.put("flow-structured-test",
                RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        // This second table resolves the same tags to srl, so a flow-structured tag can be placed
        // either in the ruleflow section or in srl.
        flowStructuredTagSrlSections.put("flow-structured-abort",
                "srl");
        flowStructuredTagSrlSections.put("flow-structured-type",
                "srl");
        flowStructuredTagSrlSections.put("flow-structured-value",
                "srl");
        flowStructuredTagSrlSections.put("flow-structured-condition",
                "srl");
        flowStructuredTagSrlSections.put(
                "flow-structured-assignment-body",
                "srl");
        flowStructuredTagSrlSections.put("flow-structured-return-type",
                "srl");
        flowStructuredTagSrlSections.put("flow-structured-parameter",
                "srl");
        flowStructuredTagSrlSections.put("flow-structured-input",
                "srl");
        flowStructuredTagSrlSections.put("flow-structured-test",
                "srl");
    }

    /**
     * An unknown section name throws IllegalArgumentException instead of returning null; display
     * is one example. A null name fails in Hashtable.get with NullPointerException.
     */
    public static String getStringResourceClassName(String sectionName) {
        String className = (String) stringResourceClassNames.get(sectionName);
        if (className == null)
            throw new IllegalArgumentException(NdStrings.formatOne(
                    "UnknownContentSectionName", sectionName));
        return className;
    }

    /**
     * Same lookup-or-throw rule as getStringResourceClassName. For example, srl gives rb and flow
     * gives flow.
     */
    public static String getResourceLocationExtension(String sectionName) {
        String extension = (String) resourceLocationExtensions.get(sectionName);
        if (extension == null)
            throw new IllegalArgumentException(NdStrings.formatOne(
                    "UnknownContentSectionName", sectionName));
        return extension;
    }

    /**
     * Same lookup-or-throw rule, but returns the tag resource class name, e.g. the DEF container
     * class for cpc.
     */
    public static String getTagResourceClassName(String sectionName) {
        String className = (String) tagResourceClassNames.get(sectionName);
        if (className == null)
            throw new IllegalArgumentException(NdStrings.formatOne(
                    "UnknownContentSectionName", sectionName));
        return className;
    }

    public static String[] getClassProviderSectionNames() {
        return classProviderSectionNames;
    }

    /**
     * Returns null rather than throwing for a tag that is not flow-structured.
     */
    static String getFlowStructuredSection(String tagName) {
        return (String) flowStructuredTagSections.get(tagName);
    }

    static String getFlowStructuredSrlSection(String tagName) {
        return (String) flowStructuredTagSrlSections.get(tagName);
    }

    public NdContentSection(String sectionName, boolean whitespacePreserved) {
        this.sectionName = sectionName;
        this.whitespacePreserved = whitespacePreserved;

        whitespaceNormalizationDisabled = false;
        // Whitespace counts as significant for every section except srl and display: a dectable
        // section starts significant, an srl section does not. A null sectionName throws
        // NullPointerException here.
        whitespaceSignificant = !(sectionName.equals("srl") || sectionName
                .equals("display"));
    }

    /**
     * Defaults to preserving whitespace in text nodes.
     */
    public NdContentSection(String sectionName) {
        this(sectionName, true);
    }

    /**
     * Throws NdTemplateRuntimeException unless NdBaseObject.isAssignableFrom accepts the class
     * against NdContentGenerator. A later registration under the same name replaces the earlier
     * one, built-in entries included, and because the table is static the change applies to every
     * section.
     */
    public static void registerContentGenerator(String sectionType,
            Class generatorClass) {
        if (!NdBaseObject.isAssignableFrom(contentGeneratorClass,
                generatorClass))
            throw new NdTemplateRuntimeException(NdStrings.formatOne(
                    "DoesNotImplementNdContentGenerator", generatorClass
                            .getName()));
        generatorClasses.put(sectionType, generatorClass);
    }

    public String getSectionName() {
        return sectionName;
    }

    public boolean isWhitespacePreserved() {
        return whitespacePreserved;
    }

    public boolean isWhitespaceSignificant() {
        return whitespaceSignificant;
    }

    /**
     * Overrides the value the constructor derived from the section name.
     */
    public void setIsWhistespaceSignificant(boolean value) {
        whitespaceSignificant = value;
    }

    /**
     * The element is stored first, then walked with a default visitor that sets preserve-space on
     * each NdText it reaches to this section's whitespacePreserved value.
     */
    public void addElement(NdContentElement element) {
        super.addElement(element);
        try {
            // The check comes after super.addElement, so the element is stored even when
            // normalization is off.
            if (whitespaceNormalizationDisabled)
                return;
            // An NdTemplateException raised during this walk is caught here and is not passed to
            // the caller.
            element.accept(new NdDefaultContentVisitor() {
                public void visit(NdText text) {
                    text.setPreserveSpace(NdContentSection.this
                            .isWhitespacePreserved());
                }
            });
        } catch (NdTemplateException e) {
        }
    }

    /**
     * Affects only elements added afterwards; elements added earlier keep the space setting
     * already applied to them.
     */
    void disableWhitespaceNormalization() {
        whitespaceNormalizationDisabled = true;
    }

    protected String getTagName() {
        return "content";
    }

    boolean isSeparable() {
        return false;
    }

    void setTemplate(NdStructuredTemplate template) {
        this.template = template;
    }

    public NdStructuredTemplate getTemplate() {
        return template;
    }

    /**
     * Uses the generator registered for this section's name, with no unresolved-content handler.
     * An unregistered name surfaces as NdTemplateException from createGenerator.
     */
    public String generate() throws NdTemplateException {
        return getGenerator().generate(this, null);
    }

    /**
     * A null argument falls back to the registered generator; a non-null one is used without
     * consulting the registry.
     */
    public String generate(NdContentGenerator externalContentGenerator)
            throws NdTemplateException {
        return (externalContentGenerator == null ? getGenerator()
                : externalContentGenerator).generate(this, null);
    }

    public String generate(NdUnresolvedContentHandler unresolvedContentHandler)
            throws NdTemplateException {
        return getGenerator().generate(this, unresolvedContentHandler);
    }

    /**
     * Creates a new generator on each call, so no generator instance is shared between two
     * generations.
     */
    NdContentGenerator getGenerator() throws NdTemplateException {
        return createGenerator(sectionName);
    }

    static NdContentGenerator createGenerator(String sectionName)
            throws NdTemplateException {
        NdContentGenerator generator = null;
        try {
            // A missing entry makes the Class null and this call throw NullPointerException, which
            // becomes the NoGeneratorRegistered error; a null sectionName takes the same path. Any
            // other failure, such as a missing no-argument constructor, becomes
            // CouldNotCreateGenerator with the cause attached.
            generator = (NdContentGenerator) (((Class) generatorClasses
                    .get(sectionName)).newInstance());
        } catch (NullPointerException ex) {
            // no generator class registered for this section name
            throw new NdTemplateException(NdStrings.formatOne(
                    "NoGeneratorRegistered", sectionName));
        } catch (Exception ex) {
            throw new NdTemplateException(ex, NdStrings.formatOne(
                    "CouldNotCreateGenerator", sectionName));
        }
        return generator;
    }

    /**
     * Calls the section overload, so visitors can handle a section apart from a plain container.
     */
    public void accept(NdContentVisitor visitor) throws NdTemplateException {
        visitor.visit(this);
    }
}
