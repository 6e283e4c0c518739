package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides the names of the patterns defined in the {@code "srl"} section of a
 * structured template.
 * <p>
 * Permitted arguments for this provider:
 * <ul>
 * <li> {@link #ARG_TEMPLATE "template"}: the structured template that holds the
 * pattern definitions.
 * <li> {@link #ARG_RULESET_NAME "ruleset"}: optional name of a ruleset whose
 * patterns are returned in addition to the top-level patterns.
 * <li> {@link #ARG_TYPE_NAME "type"}: optional type; if specified, only the patterns
 * whose type matches it are returned.
 * </ul>
 */
public class NdPatternsProvider extends NdDefaultConstrainedListProvider
    implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants,
    DynamicEntityProvider, NdProviderArgInfo {
    
    /** The "template" attribute name */
    public static final String ARG_TEMPLATE = "template"; //$NON-NLS-1$
    /** The "type" attribute name */
    public static final String ARG_TYPE_NAME = "type"; //$NON-NLS-1$
    /** The "ruleset" attribute name */
    public static final String ARG_RULESET_NAME = "ruleset"; //$NON-NLS-1$
    
    /** The determinator key object for all Patterns providers */
    private static final DeterminatorKey determinator = new DeterminatorKey(null);

    /** The argument descriptors */
    private static Hashtable argDescriptors = new Hashtable(11, 1);

    /** The dynamic entity names */
    private static String[] dynamicEntityNames;

    /** Initializes static info */
    static {
        // Only these three names are accepted by getDescriptor; each takes a single value, and any
        // other name raises NdUnsupportedProviderArgException.
        argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(
            NdProviderArgDescriptor.SINGLE_VALUE,
            false
        ));
        argDescriptors.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE,
                false
        ));
        argDescriptors.put(ARG_RULESET_NAME, new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE,
                false
        ));
        // getDynamicEntityNames returns this same static array to every caller, so it is shared by
        // all instances.
        dynamicEntityNames = new String[] { "pattern" };
    }

    /**
     * The repository item reference for the template, or null if not set
     */
    private NdRepositoryItemReference templateRef;
    
    /**
     * Kept beside templateRef so that lookupTemplate receives the original argument as well as the
     * parsed reference.
     */
    private NdProviderStaticArg templateStaticArg;
    
    /**
     * Meaningful only while resolved is true. reset clears both, and resolveTemplate sets them
     * together.
     */
    private NdStructuredTemplate resolvedTemplate;

    private String rulesetName;
    /**
     * Null means no type filter: every named pattern is returned, unless the type was flagged not
     * available.
     */
    private SrlType typeArg;
    
    /**
     * Set only after a lookup returned a structured template. A failed resolution leaves it false,
     * so the next call retries. setArgs never clears it; only reset does.
     */
    private boolean resolved;
    
    /** If the type is not available dynamically */
    private boolean typeNotAvailable;
    /** The reason that the attribute is not available, or null */
    private NdTemplateException typeNotAvailableReason;
    
    /** If the ruleset is not available dynamically */
    private boolean rulesetNotAvailable;
    /** The reason that the attribute is not available, or null */
    private NdTemplateException rulesetNotAvailableReason;
    
    /**
     * Assigned only in reset, so reset must run before a type filter is used in collectPatterns.
     */
    private TemplateStateCache cache;
    
    /** 
     * Gets the descriptor for the specified attribute.
     * @param name the attribute name
     * @exception NdTemplateException {@link NdUnsupportedProviderArgException}
     *  if the attribute is not in the set of permitted attributes for this provider.
     */
    public NdProviderArgDescriptor getDescriptor(String name)
            throws NdTemplateException {
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(name);
        if (descriptor == null) {
            // Unknown argument names are rejected rather than ignored.
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
                "InvalidArgumentName", //$NON-NLS-1$
                name, getClass().getName()
            ));
        }
        return descriptor;
    }
    
    /**
     * Gets the display string for the provider, as should be used in a
     * description of an instance of the value.
     * @param context the context
     */
    public String getProviderType(NdProviderContext context)
            throws NdTemplateException {
        return "Patterns provider"; //$NON-NLS-1$
    }
    
    /**
     * Resets the state of the provider.  This clears any values set
     * by calls to {@link #setArgs}.
     * @param context the context
     */
    public void reset(NdProviderContext context)
            throws NdTemplateException {
        templateRef = null;
        templateStaticArg = null;
        resolvedTemplate = null;
        typeArg = null;
        typeNotAvailable = false;
        typeNotAvailableReason = null;
        resolved = false;
        rulesetName = null;
        rulesetNotAvailable = false;
        rulesetNotAvailableReason = null;
        // The cache is per template manager, so it is looked up again on every reset in case the
        // context changed.
        cache = TemplateStateCache.getInstance(context.getTemplateManager());
    }

    /**
     * Sets the attribute values for the provider.
     * @param args the valid attribute values
     * @param context the context
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException {
        // Arguments are applied in array order and earlier values are not cleared. A repeated name
        // overwrites the earlier value, except that an empty template value leaves any earlier
        // templateRef in place.
        for (int i = 0; i < args.length; i++) {
            String name = args[i].getName();
            String value = args[i].getValue();
            if (name.equals(ARG_TEMPLATE)) {
                templateStaticArg = args[i];
                // An empty template value leaves templateRef null, which resolveTemplate reports
                // as a missing argument.
                if ((value != null) && (value.length() != 0)) {
                    templateRef = createRepositoryItemReference(context, value);
                }
            }
            else if (name.equals(ARG_TYPE_NAME)) {
                // An empty type installs no filter; only its not-available state and reason are
                // recorded for collectPatterns.
                if ((value == null) || (value.length() == 0)) {
                    typeNotAvailable = args[i].isNotAvailable();
                    typeNotAvailableReason = args[i].getNotAvailableReason();
                }
                else {
                    try {
                        // The requested type is made optional exactly when it is single-valued.
                        // collectPatterns gives each pattern's type the opposite setting before
                        // the subtype test.
                        typeArg = SrlType.parse(value);
                        typeArg.setOptional(typeArg.isSingleValue());
                    }
                    catch (NdTypeParsingException e) {
                        // A value that does not parse as a type becomes a plain scalar type name,
                        // so type parsing errors never leave setArgs.
                        typeArg = new ScalarTypeName(value);
                    }
                }
            }
            else if (name.equals(ARG_RULESET_NAME)) {
                // An empty ruleset means top-level patterns only, unless the argument was flagged
                // not available.
                if ((value == null) || (value.length() == 0)) {
                    rulesetNotAvailable = args[i].isNotAvailable();
                    rulesetNotAvailableReason = args[i].getNotAvailableReason();
                }
                else {
                    rulesetName = value;
                }
            }
        }
    }
    
    /**
     * Returns the provided value unchanged.
     * @param value the value to format
     * @param context the context
     * @return the provided value
     */
    public String convertToContentValue(NdProviderContext context, String value)
            throws NdTemplateException {
        return value;
    }
    
    /** Resolves the template for this provider */
    private void resolveTemplate(NdProviderContext context)
            throws NdTemplateException {
        // The template argument is mandatory. A ruleset counts as missing only when it was
        // explicitly flagged not available; if it is merely absent, only top-level patterns are
        // returned.
        if (getTemplateRef(context) == null) {
            missingArgument(ARG_TEMPLATE, context);
        }
        if (getRulesetName(context) == null && rulesetNotAvailable) {
            missingDynamicArgument(ARG_RULESET_NAME, context, rulesetNotAvailableReason);
        }
        try {
            // The cast raises ClassCastException when the located template is not structured; that
            // case is reported below as NotAStructuredTemplate.
            resolvedTemplate = (NdStructuredTemplate) context.lookupTemplate(getTemplateRef(context), templateStaticArg);
            if (resolvedTemplate == null) {
                throw new NdTemplateException(
                    NdStrings.formatOne("UnableToLocateTemplate",
                        TemplateLocationNames.describeReference(getTemplateRef(context),
                            context.getTemplateManager().getRepository())
                    )
                );
            }
            resolved = true;
        }
        catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        } catch (ClassCastException e) {
            throw new NdTemplateException(
                NdStrings.formatOne("NotAStructuredTemplate", TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository()))
            );
        }
    }
    
    /** Gets the repository item reference for the template */
    protected NdRepositoryItemReference getTemplateRef(NdProviderContext context) {
        return templateRef;
    }
    
    /**
     * Gets the ruleset restricter to apply when generating the list of
     * pattern names.
     * @return the ruleset name, or null if patterns at top-level only
     */
    protected String getRulesetName(NdProviderContext context) {
        return rulesetName;
    }
    
    /**
     * Finds and returns the array of pattern names matching the criteria for this provider.
     * @param context the context
     * @return the array of matching pattern names, or an empty array if there are none
     */
    public String[] getAllowedInstantiationValues(NdProviderContext context)
            throws NdTemplateException {
        // The template is resolved lazily on the first request after a reset.
        if (!resolved) {
            resolveTemplate(context);
        }

        // The cached "srl" section comes from the resolved template's own manager.
        DynamicContentSection rulesSection = SectionCache.getInstance(resolvedTemplate.getManager(), "srl").getSection(resolvedTemplate, this);
        NdContentSection patternsSection = rulesSection;
        // A dynamic section has to be resolved in the enclosing instantiation of this exact
        // template. Ancestors are compared by identity, walking up the parents.
        if (rulesSection.isDynamic()) {
            //  Find the enclosing instantiation of the resolved template
            NdInstantiationElement currentElement = context.getCurrentElement();
            while (currentElement != null && currentElement.getTemplate() != resolvedTemplate) {
                currentElement = currentElement.getParent();
            }
            // With no enclosing instantiation, the cached section is used as it is.
            if (currentElement != null) {
                try {
                    // On recursive resolution the cached section stays in use. On other resolve
                    // errors, the partly resolved section carried by the exception is used, and it
                    // may be null.
                    patternsSection = currentElement.resolveContentSection("srl", false, true, null);
                }
                catch (NdRecursiveResolveException e) {
                }
                catch (NdTemplateResolveException e) {
                    patternsSection = e.getContentSection();
                }
            }
        }

        String[] patterns;
        // A null section yields an empty array, never null.
        if (patternsSection != null) {
            NamedContentExtractor extractor = new NamedContentExtractor();
            // Top-level patterns only; patterns nested inside a ruleset or function element are
            // excluded here.
            patterns = collectPatterns(context, extractor, extractor.findNamedContentsExcluding(
                patternsSection,
                "pattern",
                new String[] { "ruleset", "function" }
            ));
            // Ruleset patterns are appended after the top-level ones, and duplicates are kept. For
            // example, 3 top-level and 2 ruleset patterns give a 5-element array, with the ruleset
            // names at indices 3 and 4.
            if (rulesetName != null) {
                String[] rulesetPatterns = collectPatterns(
                    context,
                    extractor, 
                    extractor.findNamedContents(extractor.findSection(patternsSection, "ruleset", "name", rulesetName), "pattern")
                );
                String[] allPatterns = new String[patterns.length + rulesetPatterns.length];
                System.arraycopy(patterns, 0, allPatterns, 0, patterns.length);
                System.arraycopy(rulesetPatterns, 0, allPatterns, patterns.length, rulesetPatterns.length);
                patterns = allPatterns;
            }
        }
        else {
            patterns = new String[0];
        }
        return patterns;
    }

    String[] collectPatterns(NdProviderContext context, NamedContentExtractor extractor, NdNamedContent[] patterns) throws NdTemplateException {
        // This method is package-visible and can be called on its own, so it resolves the template
        // itself if needed.
        if (!resolved) {
            resolveTemplate(context);
        }
        Vector rulePatterns = new Vector();
        ObjectModelResolver objectModel = null;
        // The object model is needed only for the subtype test. Its base template is the current
        // instantiation's template, or the root of the resolved template when there is no current
        // element.
        if (typeArg != null) {
            NdInstantiationElement currentParent = context.getCurrentElement();
            NdTemplate baseTemplate = (currentParent != null) ? currentParent.getInstantiation().getTemplate() : resolvedTemplate.getRootTemplate();
            objectModel = cache.getState(baseTemplate);
            // A cached model that is dynamic cannot serve this instantiation, so a fresh resolver
            // is built from the current instantiation on every call.
            if (objectModel.isDynamic() && currentParent != null) {
                objectModel = new ObjectModelResolver();
                objectModel.loadInstantiation(currentParent.getInstantiation());
            }
        }
        for (int i = 0; i < patterns.length; i++) {
            NdNamedContent[] nameElements = extractor.findNamedContents(patterns[i], "name");
            if (typeArg != null) {
                try {
                    NdNamedContent[] typeElements = null;
                    // The element holding the pattern's type depends on the kind of type
                    // requested. When none of the three kinds applies, typeElements stays null and
                    // every pattern is skipped.
                    if (typeArg.isArrayOrAssociation()) {
                        String[] permitted = new String[]{ "array", "association" };
                        typeElements = extractor.findNamedContentsExcluding(patterns[i], "type", permitted);
                    }
                    else if (typeArg.isArray()) {
                        typeElements = extractor.findNamedContents(patterns[i], "array");
                    }
                    else if (typeArg.isAssociation()) {
                        typeElements = extractor.findNamedContents(patterns[i], "association");
                    }
                    // Only the first type element and the first name element of a pattern are
                    // considered.
                    if (typeElements != null && typeElements.length > 0) {
                        String typeName = ContentTypeSpecs.formatSpec(typeElements[0]);
                        SrlType matchType = SrlType.parse(typeName);
                        matchType.setOptional(!matchType.isSingleValue());
                        if (objectModel.isSubtype(matchType, typeArg) && nameElements.length > 0) {
                            String patternName = extractor.extractText(nameElements[0]);
                            // Patterns with an empty name are never listed.
                            if (patternName.length() > 0) {
                                rulePatterns.addElement(patternName);
                            }
                        }
                    }
                }
                catch (NdTemplateException e) {
                    //  Patterns whose type cannot be matched are skipped
                }
            }
            else {
                // The not-available type is reported only when there is at least one pattern to
                // examine; an empty list returns an empty array without it.
                if (typeNotAvailable) {
                    missingDynamicArgument(ARG_TYPE_NAME, context, typeNotAvailableReason);
                }
                else {
                    if (nameElements.length > 0) {
                        String patternName = extractor.extractText(nameElements[0]);
                        if (patternName.length() > 0) {
                            rulePatterns.addElement(patternName);
                        }
                    }
                }
            }
        }
        // Names keep the order in which the patterns were found.
        String[] result = new String[rulePatterns.size()];
        rulePatterns.copyInto(result);
        return result;
    }
    /**
     * Tests whether the object model which defines the allowed instantiation
     * values is dynamic for this particular placeholder.
     * 
     * @return true if the placeholder is in the name of a pattern or ruleset,
     *  or in the type of a pattern, false otherwise.
     */
    public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
        // Only the nearest named ancestor decides. A placeholder inside pattern/name or
        // ruleset/name gives true; inside pattern/array/assoc-to/type it gives true; inside
        // ruleset/type it gives false.
        NdNamedContent ancestorNamed = findNamedContentAncestor(placeholder);
        if (ancestorNamed == null) {
            return false;
        }
        String ancestorName = ancestorNamed.getName();
        if (ancestorName.equals("name")) {
            NdNamedContent parent = findNamedContentAncestor(ancestorNamed);
            if (parent != null) {
                String parentName = parent.getName();
                if (parentName.equals("pattern") || parentName.equals("ruleset")) {
                    //  name in a pattern or ruleset
                    return true;
                }
            }
        } else if (ancestorName.equals("type") || ancestorName.equals("array") || ancestorName.equals("association")) {
            // Array, association, assoc-from and assoc-to wrappers are skipped, so a type nested
            // at any depth still reaches its pattern.
            NdNamedContent grandParent = findNamedContentAncestor(ancestorNamed);
            while (grandParent != null) {
                String gpName = grandParent.getName();
                if (gpName.equals("array") || gpName.equals("association") || gpName.equals("assoc-from") || gpName.equals("assoc-to")) {
                    grandParent = findNamedContentAncestor(grandParent);
                }
                else {
                    //  Stop when see anything other than nested type defining
                    //  properties
                    break;
                }
            }
            if (grandParent == null || ! grandParent.getName().equals("pattern")) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * The search starts at the parent, so the element itself is never returned even when it is
     * named content.
     */
    private NdNamedContent findNamedContentAncestor(NdContentElement element) {
        //  Doesn't test whether element itself is named content
        while (element != null) {
            element = element.getParent();
            if (element != null && element.isNamedContent()) {
                return (NdNamedContent) element;
            }
        }
        return null;
    }
    
    /**
     * Tests whether the specified content container is dynamic. The content is considered
     * dynamic if it contains any patterns.
     * 
     * @return true if the content container contains any pattern elements
     */
    public boolean isObjectModelDynamic(NdContentContainer contentElement) {
        NamedContentExtractor extractor = new NamedContentExtractor();
        // Any pattern found by findNamedContents makes the container dynamic; no type or name is
        // checked.
        return extractor.findNamedContents(contentElement, "pattern").length != 0;
    }    
    
    /**
     * @return the determinator to use for this value provider.
     */
    public Object getDeterminatorType() {
        // One static determinator is shared by every instance of this provider.
        return determinator;
    }

    /**
     * @return the string name array of the dynamic entities provided
     */
    public String[] getDynamicEntityNames() {
        return dynamicEntityNames;
    }

    //========================================================================
    //  Implementation methods for NdDesignProvider
    //========================================================================

    /**
     * Gets the localized display name for this provider.
     * @param context the context
     * @return the display name for this provider
     */
    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("PatternsProviderDisplayName"); //$NON-NLS-1$
    }

    /**
     * Gets the localized description for this provider.
     * @param context the context
     * @return the description for this provider
     */
    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("PatternsProviderDescription"); //$NON-NLS-1$
    }

    /**
     * Gets the display key for this provider.
     * 
     * @param context the context
     */
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "PatternsProvider";
    }

    /**
     * Gets the argument descriptors for the template, ruleset and type arguments.
     * @param context the context
     * @return the list of known attributes
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArg.setDisplayName(NdStrings.getString("PatternsTemplateArgDisplayName")); //$NON-NLS-1$
        templateArg.setDescription(NdStrings.getString("PatternsTemplateArgDescription")); //$NON-NLS-1$
        // The template may be global, local or imported, but only from the "Project Items
        // Template" family.
        templateArg.setGlobalTemplateAllowed(true);
        templateArg.setLocalTemplateAllowed(true);
        templateArg.setTemplateImported(true);
        templateArg.setMandatory(true);
        templateArg.setAllowedTemplateFamilies(new String[]{ "Project Items Template" });
        
        NdDesignProviderSrlTypeArg typeArg = new NdDesignProviderSrlTypeArg(ARG_TYPE_NAME);
        typeArg.setDisplayName(NdStrings.getString("PatternsTypeNameArgDisplayName")); //$NON-NLS-1$
        typeArg.setDescription(NdStrings.getString("PatternsTypeNameArgDescription")); //$NON-NLS-1$
        typeArg.setTypeFlags(26);

        NdDesignProviderSrlEntityArg rulesetArg = new NdDesignProviderSrlEntityArg(ARG_RULESET_NAME);
        rulesetArg.setDisplayName(NdStrings.getString("PatternsRulesetArgDisplayName")); //$NON-NLS-1$
        rulesetArg.setDescription(NdStrings.getString("PatternsRulesetArgDescription"));
        rulesetArg.setTypes(new String[]{ "ruleset" });
        // The ruleset argument is declared as depending on the template argument; the template
        // argument is mandatory and the ruleset is not.
        rulesetArg.setDependentArgNames(new String[]{ ARG_TEMPLATE });
        rulesetArg.setMandatory(false);

        return new NdDesignProviderArg[]{ templateArg, rulesetArg, typeArg };
    }
}
