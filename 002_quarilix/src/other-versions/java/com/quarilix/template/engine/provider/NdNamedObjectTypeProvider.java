package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

/**
 * Provide information for an InnovatorTM NamedObjectType Provider.
 */
public class NdNamedObjectTypeProvider extends NdDefaultTemplateValueProvider
        implements NdTemplateLogicalValueProvider, NdTemplateDefItemTypes,
            NdInnovatorConstants, NdDesignProvider, DynamicObjectModelChecker,
            NdProviderArgInfo {
    /**
     * Template argument name.
     */
    public static final String ARG_TEMPLATE = "template";
    /**
     * Ruleset argument name.
     */
    public static final String ARG_RULESET = "ruleset";
    /**
     * Object argument name.
     */
    public static final String ARG_OBJECT = "object";
    /**
     * Customization argument name.
     */
    public static final String ARG_CUSTOMIZATION = "customization";
    /**
     * Object Type argument name.
     */
    public static final String ARG_TYPE = "object type";

    /**
     * A single key is shared by every instance of this provider.
     */
    private static final DeterminatorKey determinatorType =
        new DeterminatorKey(null);
    /**
     * Only the top-level arguments are registered. "object type" is valid only inside a
     * customization multi-value, so getDescriptor throws for it.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1F);

    static {
        argDescriptors.put(ARG_TEMPLATE,
            new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_RULESET,
            new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_OBJECT,
            new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_CUSTOMIZATION,
            new NdProviderArgDescriptor(
                NdProviderArgDescriptor.MULTI_VALUE, true));
    }

    private String objectName;
    private NdName templateName;
    private NdStructuredTemplate structuredTemplate;
    private String rulesetName;
    private boolean rulesetNotAvailable;
    /**
     * Maps object name to type name. It belongs to this instance and is emptied by reset.
     */
    private Hashtable customizations = new Hashtable(11, 1F);
    private boolean templateLoaded;

    /**
     * Gets a static provider argument descriptor.
     */
    public NdProviderArgDescriptor getDescriptor(String argName)
    throws NdTemplateException {
        NdProviderArgDescriptor desc =
            (NdProviderArgDescriptor)(argDescriptors.get(argName));
        if (desc != null) {
            return desc;
        }

        // An unknown name is reported together with this provider's class name.
        throw new NdTemplateException(
            NdStrings.formatWithTwo(
                "InvalidArgumentName",
                argName,
                getClass().getName()));
    }

    /**
     * Returns the operator type.
     *
     * @param context   Provider context
     * @return Operator type of this provider.
     */
    public String getProviderType(NdProviderContext context) {
        return "Named object type provider";
    }

    /**
     * Resets this provider.
     *
     * @param context   Provider context.
     */
    public void reset(NdProviderContext context) {
        // Clearing templateLoaded makes the next getInstantiationValue load the template again
        // with the current arguments.
        templateName = null;
        structuredTemplate = null;
        rulesetName = null;
        rulesetNotAvailable = false;
        objectName = null;
        customizations.clear();
        templateLoaded = false;
    }

    /**
     * Sets provider static arguments.
     */
    public void setArgs(
        NdProviderContext context,
        NdProviderStaticArg[] args)
    throws NdTemplateException {
        NdRepository repos =
            (context.getTemplateManager()).getRepository();
        int length = args.length;
        String name;
        String value;

        // Argument names not listed here are ignored without error.
        for (int i = 0; i < length; i++) {
            name = args[i].getName();

            if (name.equals(ARG_TEMPLATE)) {
                value = args[i].getValue();
                // Null or empty values leave the field unchanged, so an earlier value survives.
                // Only reset clears it.
                if (value != null && value.length() != 0) {
                    templateName = NdName.createName(value, repos);
                }
            }
            else if (name.equals(ARG_RULESET)) {
                // Each ruleset argument overwrites the not-available flag, even when its value is
                // empty. The last ruleset argument wins.
                rulesetNotAvailable = args[i].isNotAvailable();
                value = args[i].getValue();
                if (value != null && value.length() != 0) {
                    rulesetName = value;
                }
            }
            else if (name.equals(ARG_OBJECT)) {
                value = args[i].getValue();
                if (value != null && value.length() != 0) {
                    objectName = value;
                }
            }
            else if (name.equals(ARG_CUSTOMIZATION)) {
                NdProviderStaticSingleArg[] multiValue =
                        args[i].getMultiValue();
                String object = null;
                String type = null;
                int k = multiValue.length;

                for (int j=0; j<k; j++) {
                    // This reuses name, which is safe because the outer loop reassigns it on each
                    // pass.
                    name = multiValue[j].getName();
                    value = multiValue[j].getValue();

                    if (value != null && value.length() != 0) {
                        if (name.equals(ARG_OBJECT)) {
                            object = value;
                        }
                        else if (name.equals(ARG_TYPE)) {
                            type = value;
                        }

                        // A pair is stored as soon as both an object and a type have been seen, so
                        // the two entries may come in either order. Empty values are skipped, so
                        // they never clear a value already seen. A later pair for the same object
                        // replaces the earlier type.
                        if (object != null &&
                            object.length() != 0 &&
                            type != null &&
                            type.length() != 0) {
                            customizations.put(object, type);
                        }
                    }
                }
            }
        }
    }

    private void loadTemplate(NdProviderContext context)
    throws NdTemplateException {
        // Load the template.
        if (getTemplateName(context) == null) {
            missingArgument(ARG_TEMPLATE, context);
        }

        try {
            structuredTemplate = (NdStructuredTemplate)(
                context.getValuedTemplate().lookup(
                    getTemplateName(context)));

            if (structuredTemplate == null) {
                throw new NdTemplateException(
                    NdStrings.formatWithOne("UnableToLocateTemplate",
                        getTemplateName(context).getName()));
            }
            else {
                templateLoaded = true;
            }
        }
        catch (NdInvalidTemplateException ite) {
            throw new NdTemplateException(ite);
        }
        catch (java.lang.ClassCastException cce) {
            throw new NdTemplateException(
                NdStrings.formatWithOne("NotAStructuredTemplate",
                getTemplateName(context).getName()));
        }
    }

    /**
     * Gets the template name, this can be overridden for design mode
     * to get a dynamic value.
     */
    protected NdName getTemplateName(NdProviderContext context) {
        return templateName;
    }

    /**
     * Gets the object name, this can be overridden for design mode
     * to get a dynamic value.
     */
    protected String getObjectName(NdProviderContext context) {
        return objectName;
    }

    /**
     * Gets the ruleset name, this can be overridden for design mode
     * to get a dynamic value.
     */
    protected String getRulesetName(NdProviderContext context) {
        return rulesetName;
    }

    /**
     * Gets the object type name.
     */
    public String getInstantiationValue(NdProviderContext context)
    throws NdTemplateException {
        // The template is loaded lazily, once, and stays loaded until reset clears templateLoaded.
        if (!templateLoaded) {
            loadTemplate(context);
        }

        String objectName = getObjectName(context);
        String rulesetName = null;
        String typeName = null;

        if (objectName == null) {
            // The object is required, and the ruleset must not be marked not available. Both are
            // checked before any customization lookup.
            missingArgument(ARG_OBJECT, context);
        }
        rulesetName = getRulesetName(context);
        if (rulesetNotAvailable) {
            missingDynamicArgument(ARG_RULESET, context);
        }

        // Customizations are checked before the template is searched, so a customized object
        // always gets its customized type. The template is still loaded above, and the object and
        // ruleset checks still run first, even when a customization will answer.
        typeName = (String)(customizations.get(objectName));
        if (typeName != null) {
            return typeName;
        }

        DynamicContentSection dynamicSection = DynamicSection.getInstance(
                structuredTemplate.getManager()).getSection(structuredTemplate,
                "srl", this);
        NdContentSection section = dynamicSection;
        // For a dynamic section, the section resolved from the nearest instantiation element built
        // from this same template is preferred. If no such element exists, or resolution fails or
        // would recurse, the dynamic section is used instead.
        if (dynamicSection.getDynamic()) {
            // If the section is dynamic, attempt to get it directly
            // from the template. If this is not possible, use the dynamic
            // section.

            // Look for the instantiation element of the template.
            NdInstantiationElement element =
                    context.getCurrentElement();
            while (element != null &&
                    element.getTemplate() != structuredTemplate) {
                element = element.getParent();
            }
            if (element != null) {
                try {
                    section = element.resolveContentSection(
                            "srl",
                            false, true);
                } catch (NdRecursiveResolveException ex) {
                    // If the section cannot be resolved without causing a
                    // recursive resolution, fall back to using the dynamic
                    // SRL section.
                } catch (NdTemplateResolveException ex) {
                    // If the section cannot be resolved, fall back to using
                    // the dynamic SRL section.
                }
            }
        }
        // A null section skips the lookup and returns null without throwing. This can happen when
        // resolveContentSection returns null.
        if (section != null) {
            NdNamedContentVisitor visitor = new NdNamedContentVisitor();
            NdNamedContent content = null;

            // The lookup first searches inside the ruleset with the given name. If nothing is
            // found there, or no ruleset is given, it searches the whole section but skips objects
            // declared inside rulesets and functions, which leaves only global named objects.
            if (rulesetName != null) {
                content = visitor.findFirstExcluding(
                    visitor.findFirst(section, "ruleset", "name", rulesetName),
                    "named-object",
                    null,
                    "name",
                    objectName);
            }

            if (content == null) {
                content = visitor.findFirstExcluding(
                            section,
                            "named-object",
                            new String[] {"ruleset", "function"},
                            "name",
                            objectName);
            }

            if (content != null) {
                typeName = resolveTypeName(content, visitor);
            }

            if (typeName == null) {
                throw new NdTemplateException(
                    NdStrings.formatWithOne(
                        "UnableToDetermineNamedObjectType",
                        objectName));
            }
        }

        return typeName;
    }

    /**
     * Order of precedence: a plain type element not nested in an array or association comes first,
     * then arrays, then associations. Only the first match of the first kind found is used. If
     * that match gives a null type name, later kinds are not tried, because the array is no longer
     * empty.
     */
    private String resolveTypeName(
        NdNamedContent content,
        NdNamedContentVisitor visitor)
    throws NdTemplateException {
        String typeName = null;
        NdNamedContent[] foundContents;

        foundContents = visitor.findAllExcluding(
            content,
            "type", new String[] {"array", "association"});
        if (foundContents.length != 0) {
            typeName = TypeSpecs.getTypeName(foundContents[0]);
        }

        if (foundContents.length == 0) {
            foundContents = visitor.findAll(content, "array");
            if (foundContents.length != 0) {
                typeName = TypeSpecs.getTypeName(foundContents[0]);
            }
        }

        if (foundContents.length == 0) {
            foundContents = visitor.findAll(content, "association");
            if (foundContents.length != 0) {
                typeName = TypeSpecs.getTypeName(foundContents[0]);
            }
        }

        return typeName;
    }

    /**
     * Checks if the dynamic object model is used.
     *
     * @param ph    Placeholder that has this provider.
     * @return  true if the object model of the string refered by this
     *          <code>NdTemplateValueProvider</code> is dynamic.
     */
    public boolean isObjectModelDynamic(NdPlaceholder ph) {
        NdNamedContent named = findNamedContentAncestor(ph);

        if (named == null) {
            // This provider is not in a named content element.  Hence,
            // it will not refer to any object model elements.

            return false;
        }
        else {
            String name = named.getName();

            // Only a name element directly under a named-object or a ruleset counts. A name
            // element anywhere else returns false.
            if (name.equals("name")) {
                // This provider is under an Object name element or a
                // Ruleset name element, therefore it needs to be dynamic
                // object model.

                NdNamedContent parent = findNamedContentAncestor(named);
                if (parent != null) {
                    String elmtName = parent.getName();

                    if (elmtName.equals("named-object") ||
                        elmtName.equals("ruleset")) {

                        return true;
                    }
                }
            }
            else if (name.equals("type")           ||
                     name.equals("array")          ||
                     name.equals("association")) {
                // If this provider is under a Type element, an Array element,
                // or an Association element, and one of its ancestor is
                // an Object element, then it should use the dynamic object
                // model.

                named = findNamedContentAncestor(named);
                while (named != null) {
                    String elmtName = named.getName();

                    if (elmtName.equals("array")          ||
                        elmtName.equals("association")    ||
                        elmtName.equals("assoc-from")     ||
                        elmtName.equals("assoc-to")) {
                        named = findNamedContentAncestor(named);
                    }
                    else {
                        break;
                    }
                }

                if ((named != null) && (named.getName().equals("named-object"))) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The search starts at the parent, so the element passed in is never returned, even when it is
     * itself named content. A null argument returns null.
     */
    private NdNamedContent findNamedContentAncestor(NdContentElement elmt) {
        while (true) {
            if (elmt == null) {
                return null;
            }
            else if ((elmt = elmt.getParent()) != null && elmt.isNamedContent()) {
                return (NdNamedContent)elmt;
            }
        }
    }

    /**
     * Checks if the dynamic object model is used.
     *
     * @param cc    The container that has the provider.
     * @return  true if the object model of the string refered by this
     *          <code>NdTemplateValueProvider</code> is dynamic.
     */
    public boolean isObjectModelDynamic(NdContentContainer cc) {
        // Any named-object anywhere in the container makes the model dynamic, not only one that
        // encloses the provider.
        NdNamedContentVisitor visitor = new NdNamedContentVisitor();
        NdNamedContent[] named = visitor.findAll(cc, "named-object");

        if (named.length == 0) {
            // This provider is not under a Named Object.  Hence,
            // it will not refer to any object model elements.

            return false;
        }
        else {
            // This provider is under a named object, thus the model
            // is dynamic.

            return true;
        }
    }

    /**
     * Gets the determinator type.
     */
    public Object getDeterminatorType() {
        return determinatorType;
    }

    /*
     * Get the value to be displayed.
     *
     * @param   context Provider context.
     * @return  Display value that this provider is to return right now.
     */
    public Object getDisplayValue(NdProviderContext context)
    throws NdTemplateException {
        // This throws whatever getInstantiationValue throws.
        return convertToDisplayValue(context, getInstantiationValue(context))
            .toString();
    }

    /**
     * Gets the display name of this provider.
     *
     * @param   context Provider context.
     * @return  Display name for this provider.
     * @exception   NdTemplateException thrown for any error.
     */
    public String getDisplayName(NdProviderContext context)
    throws NdTemplateException {
        return NdStrings.getText("ObjectTypeProviderDisplayName");
    }

    /**
     * Gets the description of this provider.
     *
     * @param   context Provider context.
     * @return  Description of this provider.
     * @exception   NdTemplateException thrown for any error.
     */
    public String getDescription(NdProviderContext context)
    throws NdTemplateException {
        return NdStrings.getText("ObjectTypeProviderDescription");
    }

    /**
     * Gets the display key of this provider.
     *
     * @param   context Provider context.
     * @return  Display key for this provider.
     * @exception   NdTemplateException thrown for any error.
     */
    public String getDisplayKey(NdProviderContext context)
    throws NdTemplateException {
        return "NamedObjectTypeProvider";
    }

    /**
     * Returns provider argument descriptors.
     *
     * @return Array of argument descriptors
     */
    public NdDesignProviderArg[] getArgumentDescriptors(
        NdProviderContext context)
    throws NdTemplateException {

        NdDesignProviderStructuredTemplateArg templateArgDesc =
            new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArgDesc.setDisplayName(NdStrings.getText("ObjectTypeTemplateArgDisplayName"));
        templateArgDesc.setDescription(NdStrings.getText("ObjectTypeTemplateArgDescription"));
        templateArgDesc.setGlobalTemplateAllowed(true);
        templateArgDesc.setLocalTemplateAllowed(true);
        templateArgDesc.setTemplateImported(true);
        templateArgDesc.setMandatory(true);
        // Items template family in Innovator
        String allowedTemplFamilies[] = {"Project Items Template"};
        String disallowedTemplFamilies[] = {"Decision Table Template"};
        templateArgDesc.setAllowedTemplateFamilies(allowedTemplFamilies);
        templateArgDesc.setDisallowedTemplateFamilies(disallowedTemplFamilies);

        NdDesignProviderSrlEntityArg rulesetArgDesc =
            new NdDesignProviderSrlEntityArg(ARG_RULESET);
        rulesetArgDesc.setDisplayName(NdStrings.getText("ObjectTypeRulesetArgDisplayName"));
        rulesetArgDesc.setDescription(NdStrings.getText("ObjectTypeRulesetArgDescription"));
        rulesetArgDesc.setTypes(new String[]{"ruleset"});
        // Ruleset choices depend on the chosen template.
        rulesetArgDesc.setDependentArgNames(
                new String[]{ARG_TEMPLATE});
        rulesetArgDesc.setMandatory(false);

        NdDesignProviderSrlEntityArg objectArgDesc =
            new NdDesignProviderSrlEntityArg(ARG_OBJECT);
        objectArgDesc.setDisplayName(NdStrings.getText("ObjectTypeObjectArgDisplayName"));
        objectArgDesc.setDescription(NdStrings.getText("ObjectTypeObjectArgDescription"));
        objectArgDesc.setTypes(new String[]{"object"});
        // Object choices depend on both the ruleset and the template, so those two must be set
        // first.
        objectArgDesc.setDependentArgNames(
                new String[]{ARG_RULESET, ARG_TEMPLATE});
        objectArgDesc.setMandatory(true);

        // Inside a customization the object is typed in directly rather than picked as an SRL
        // entity, even though it shares the ARG_OBJECT name.
        NdDesignProviderTypedArg objectArgDescCust =
            new NdDesignProviderTypedArg(ARG_OBJECT);
        objectArgDescCust.setDisplayName(NdStrings.getText("ObjectTypeObjectArgDisplayName"));
        objectArgDescCust.setDescription(NdStrings.getText("ObjectTypeObjectArgDescription"));
        objectArgDescCust.setType(5);
        objectArgDescCust.setMandatory(true);

        NdDesignProviderTypedArg typeArgDesc =
            new NdDesignProviderTypedArg(ARG_TYPE);
        typeArgDesc.setDisplayName(NdStrings.getText("ObjectTypeTypeArgDisplayName"));
        typeArgDesc.setDescription(NdStrings.getText("ObjectTypeTypeArgDescription"));
        typeArgDesc.setType(5);
        typeArgDesc.setMandatory(true);

        NdDesignProviderMultiArg customizationArgDesc =
            new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
        customizationArgDesc.setDisplayName(NdStrings.getText("ObjectTypeCustomizationArgDisplayName"));
        customizationArgDesc.setNewCmdName(NdStrings.getText("NewObjectTypeCustomizationArgDisplayName"));
        customizationArgDesc.setDescription(NdStrings.getText("ObjectTypeCustomizationArgDescription"));
        customizationArgDesc.setArgumentDescriptors(
            new NdDesignProviderArg[]
                {objectArgDescCust, typeArgDesc});
        customizationArgDesc.setGroup(
            NdStrings.getText("Customizations"));
        // Several object/type pairs may be given. Each one becomes an entry in customizations.
        customizationArgDesc.setMultiple(true);
        customizationArgDesc.setMandatory(false);

        return new NdDesignProviderArg[]{
            templateArgDesc, rulesetArgDesc,
            objectArgDesc, customizationArgDesc};
    }
}
