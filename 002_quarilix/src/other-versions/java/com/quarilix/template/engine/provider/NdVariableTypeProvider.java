/*
 * Determines the type string of a named variable declared in a structured template's "srl"
 * section, for use as a template value provider. The host calls setArgs to load the template,
 * ruleset, variable and customization arguments, and calls reset to clear them.
 * getInstantiationValue looks up the template on first use, then returns a customization override
 * if one exists. Otherwise it searches the srl section, first inside the named ruleset and then
 * among variables outside rulesets and functions. The two isObjectModelDynamic overloads walk the
 * named-content tree around variable and ruleset-parameter declarations, and
 * getArgumentDescriptors describes the same arguments for a design tool.
 */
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
 * Argument state read by setArgs and the resolved template are kept per instance until reset; the
 * descriptor table and determinator key are static and shared by every instance.
 */
public class NdVariableTypeProvider extends NdDefaultTemplateValueProvider implements NdTemplateLogicalValueProvider, NdTemplateDefItemTypes, NdInnovatorConstants, NdDesignProvider, DynamicObjectModelChecker, NdProviderArgInfo
    {
    // Argument names
    public static final String ARG_TEMPLATE = "template";
    public static final String ARG_RULESET = "ruleset";
    public static final String ARG_VARIABLE = "variable";
    public static final String ARG_CUSTOMIZATION = "customization";
    /**
     * ARG_TYPE is only read inside a customization's nested arguments and has no entry in
     * argDescriptors, so getDescriptor throws for it.
     */
    public static final String ARG_TYPE = "variable type";
    /**
     * A single instance built once in the static block and handed out unchanged by
     * getDeterminatorType.
     */
    private static final DeterminatorKey determinatorType;
    /**
     * Holds the four top-level argument names; customization is the only multi-valued entry and
     * the only one whose second descriptor flag is true.
     */
    private static Hashtable argDescriptors;
    private String variableName;
    private NdName templateName;
    private NdStructuredTemplate structuredTemplate;
    private String rulesetName;
    /**
     * Copied from the ruleset argument's isNotAvailable flag; when true, getInstantiationValue
     * calls missingDynamicArgument even if a ruleset name is also set.
     */
    private boolean rulesetNotAvailable;
    /**
     * Maps a variable name to a type string; getInstantiationValue checks it before searching the
     * template, so an entry overrides whatever the srl section declares.
     */
    private Hashtable customizations;
    /**
     * Guards resolveTemplate so the lookup runs once per reset; it is set only after a successful
     * lookup, so a failed lookup is retried on the next call.
     */
    private boolean templateResolved;

    static {
        determinatorType = new DeterminatorKey(null);
        argDescriptors = new Hashtable(11, 1.0f);
        argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_RULESET, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_VARIABLE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
    }

    public NdVariableTypeProvider() {
        // Created once per instance; reset clears this same table rather than replacing it.
        customizations = new Hashtable(11, 1.0f);
    }

    // Returns the descriptor for the named argument
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
        // Any name outside the four registered arguments, including ARG_TYPE, yields a null lookup
        // and an exception.
        NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(argName);

        if (desc == null)
            throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
        else {
            return desc;
        }
    }

    // Returns the provider type
    public String getProviderType(NdProviderContext context) {
        return "Variable type provider";
    }

    // Resets all values to their initial values
    public void reset(NdProviderContext context) {
        // setArgs only overwrites fields for arguments with non-empty values, so without this
        // reset a template, ruleset, variable or customization from an earlier use would carry
        // over.
        templateName = null;
        structuredTemplate = null;
        rulesetName = null;
        rulesetNotAvailable = false;
        variableName = null;
        customizations.clear();
        templateResolved = false;
    }

    /**
     * Unrecognized argument names are skipped, null or empty values leave the current field as it
     * was, and a repeated argument overwrites the earlier value.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] providerArgs) throws NdTemplateException {
        NdRepository manager = context.getTemplateManager().getRepository();

        for (int i = 0; i < providerArgs.length; i++) {
            String name = providerArgs[i].getName();

            if (name.equals(ARG_TEMPLATE)) {
                String value = providerArgs[i].getValue();

                if (value != null && value.length() != 0)
                    templateName = NdName.createName(value, manager);
            } else if (name.equals(ARG_RULESET)) {
                // Recorded before the empty-value check, so a ruleset marked not available is
                // flagged even when it carries no value.
                rulesetNotAvailable = providerArgs[i].isNotAvailable();
                String value = providerArgs[i].getValue();

                if (value != null && value.length() != 0)
                    rulesetName = value;
            } else if (name.equals(ARG_VARIABLE)) {
                String value = providerArgs[i].getValue();

                if (value != null && value.length() != 0)
                    variableName = value;
            } else if (name.equals(ARG_CUSTOMIZATION)) {
                // Each customization is a list of nested single arguments; only its variable and
                // type entries are read, and empty values are skipped.
                NdProviderStaticSingleArg simpleArgs[] = providerArgs[i].getMultiValue();
                String varName = null;
                String varType = null;

                for (int j = 0; j < simpleArgs.length; j++) {
                    name = simpleArgs[j].getName();
                    String value = simpleArgs[j].getValue();

                    if (value == null || value.length() == 0)
                        continue;

                    if (name.equals(ARG_VARIABLE))
                        varName = value;
                    else if (name.equals(ARG_TYPE))
                        varType = value;

                    // Runs after every nested argument once both are known, so with nested
                    // arguments variable=x, type=int, type=long the table ends with x mapped to
                    // long. A later customization for the same variable replaces an earlier one.
                    if (varName != null && varType != null)
                        customizations.put(varName, varType);
                }
            }
        }
    }

    private void resolveTemplate(NdProviderContext context) throws NdTemplateException {
        if (getTemplateName(context) == null)
            missingArgument(ARG_TEMPLATE, context);

        try {
            // The lookup goes through the context's valued template; a found template that is not
            // an NdStructuredTemplate fails the cast and is reported as NotAStructuredTemplate
            // below.
            structuredTemplate = (NdStructuredTemplate)context.getValuedTemplate().lookup(getTemplateName(context));

            if (structuredTemplate == null)
                throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate", getTemplateName(context).getName()));
            else {
                templateResolved = true;
                return;
            }
        } catch (NdInvalidTemplateException e) {
            // An invalid-template failure is wrapped so callers only have to handle
            // NdTemplateException.
            throw new NdTemplateException(e);
        } catch (ClassCastException e) {
            throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate", getTemplateName(context).getName()));
        }
    }

    // Returns the template name
    protected NdName getTemplateName(NdProviderContext context) {
        // These getters are protected and receive the context; resolveTemplate and
        // getInstantiationValue read the argument values only through them.
        return templateName;
    }

    // Returns the variable name
    protected String getVariableName(NdProviderContext context) {
        return variableName;
    }

    // Returns the ruleset name
    protected String getRulesetName(NdProviderContext context) {
        return rulesetName;
    }

    // Returns the variable's type, taken from the customizations or from the template's SRL section
    public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
        // The template is resolved lazily and cached in structuredTemplate until reset.
        if (!templateResolved) resolveTemplate(context);
        String variable = getVariableName(context);
        String varT = null;

        if (variable == null)
            missingArgument(ARG_VARIABLE, context);

        String ruleset = getRulesetName(context);

        if (rulesetNotAvailable)
            missingDynamicArgument(ARG_RULESET, context);

        // Customizations win: with a customization mapping count to int, a request for count
        // returns int without reading the srl section.
        varT = (String)customizations.get(variable);

        if (varT != null) return varT;

        //
        // Fetch the SRL section.  If the section is dynamic and the current element is inside
        // the template being searched, then try to get the instantiated section instead.
        //
        DynamicSection section = SectionCache.getInstance(structuredTemplate.getManager()).getSection(structuredTemplate, "srl", this);
        // The srl section comes from a cache keyed by the template's manager, and this provider is
        // passed along with the request.
        NdContentSection srl = section;

        // For a dynamic section, the code climbs from the current element through its parents to
        // find one instantiated from this same template object, compared by identity. If one is
        // found, its instantiated srl section replaces the cached one.
        if (section.getDynamic()) {
            NdInstantiationElement current;
            current = context.getCurrentElement();

            while (current != null) {
                if (current.getTemplate() == structuredTemplate)
                    break;

                current = current.getParent();
            }

            if (current != null) {
                try {
                    // If resolution throws, srl keeps the cached section. If it returns null, the
                    // search below is skipped and the method returns null instead of throwing.
                    srl = current.resolveContentSection("srl", false, true);
                } catch (NdRecursiveResolveException e) {
                } catch (NdTemplateResolveException e) {
                }
            }
        }

        if (srl != null) {
            NdNamedContentVisitor visitor = new NdNamedContentVisitor();
            NdNamedContent varVariable = null;
            NdNamedContent matchRuleset;

            // With a ruleset name, the first ruleset with that name is found, then the first
            // parameter or variable inside it whose name matches.
            if (ruleset != null) {
                matchRuleset = visitor.findFirst(srl, "ruleset", "name", ruleset);
                varVariable = visitor.findFirstMulti(matchRuleset, new String[]{"parameter", "variable"}, null,
                    "name", variable);
            }

            // Fallback when there is no ruleset, or the ruleset has no match: the first variable
            // with this name that is not nested in a ruleset or function element.
            if (varVariable == null)
                varVariable = visitor.findFirstExcluding(srl, "variable", new String[]{"ruleset", "function"}, "name", variable);

            if (varVariable != null) {
                varT = findVariableType(varVariable, visitor);
            }

            // Only reached when an srl section exists, so failing to find the variable or its type
            // raises an error here rather than returning null.
            if (varT == null)
                throw new NdTemplateException(NdStrings.formatWithOne("UnableToDetermineVariableType", variable));
        }

        return varT;
    }

    private String findVariableType(NdNamedContent varVari, NdNamedContentVisitor visitor) throws NdTemplateException {
        String varT = null;
        // The search order is a type element not nested in an array or association, then the first
        // array, then the first association. For a variable containing array then type int, the
        // first search skips that nested type, and the array itself is then passed to TypeSpecs.
        // If none is found, the result is null.
        NdNamedContent[] assocFoo = visitor.findAllExcluding(varVari, "type", new String[]{"array", "association"});

        if (assocFoo.length != 0)
            varT = TypeSpecs.getTypeString(assocFoo[0]);

        if (assocFoo.length == 0) {
            assocFoo = visitor.findAll(varVari, "array");

            if (assocFoo.length != 0)
                varT = TypeSpecs.getTypeString(assocFoo[0]);
        }

        if (assocFoo.length == 0) {
            assocFoo = visitor.findAll(varVari, "association");

            if (assocFoo.length != 0)
                varT = TypeSpecs.getTypeString(assocFoo[0]);
        }

        return varT;
    }

    // Returns the variable type
    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
        // Goes through the full resolution in getInstantiationValue, including the template lookup
        // and srl search, and then converts the result to its display string.
        return convertToDisplayValue(context, getInstantiationValue(context)).toString();
    }

    /**
     * Decides from the placeholder's named ancestors, e.g. variable/name and
     * ruleset/parameters/parameter/name give true. A parameter/name whose parent is not parameters
     * inside a ruleset gives false.
     */
    public boolean isObjectModelDynamic(NdPlaceholder context) {
        NdNamedContent named = findNamedAncestor(context);

        if (named == null) return false;

        //
        // If the placeholder is inside the name element of a variable, a ruleset or a ruleset parameter,
        // then the object model is dynamic.  If the placeholder is inside an array, type, or association
        // element, then the object model is dynamic if that element is inside a variable or parameter.
        //
        String name = named.getName();

        if (name.equals("name")) {
            named = findNamedAncestor(named);

            if (named != null) {
                name = named.getName();

                if (name.equals("variable") || name.equals("ruleset"))
                    return true;
                else if (name.equals("parameter")) {
                    named = findNamedAncestor(named);

                    if (named != null && named.getName().equals("parameters")) {
                        named = findNamedAncestor(named);

                        if (named != null && named.getName().equals("ruleset"))
                            return true;
                    }
                }
            }
        } else if (name.equals("type") || name.equals("array") || name.equals("association")) {
            // Climbs over nested array, association, assoc-from and assoc-to elements.
            // variable/array/association/type gives true, while a type whose first other ancestor
            // is function gives false.
            named = findNamedAncestor(named);

            while (named != null) {
                name = named.getName();

                if (name.equals("array") || name.equals("association") || name.equals("assoc-from") ||
                    name.equals("assoc-to"))
                    named = findNamedAncestor(named);
                else
                    break;
            }

            // The name tested is the last one read in the loop; if the climb ran out of ancestors,
            // named is null and the result is false.
            if (named != null && (name.equals("variable") || name.equals("parameter")))
                return true;
        } else {
            return false;
        }

        return false;
    }

    // Finds the named ancestor
    private NdNamedContent findNamedAncestor(NdContentElement element) {
        while (true) {
            if (element == null)
                return null;

            element = element.getParent();

            if (element != null && element.isNamedContent())
                return (NdNamedContent)element;
        }
    }

    /**
     * True if the container holds any variable at all. A parameter counts only when its named
     * parent is parameters and that element's named parent is ruleset.
     */
    public boolean isObjectModelDynamic(NdContentContainer container) {
        NdNamedContentVisitor visitor = new NdNamedContentVisitor();

        if (visitor.findAll(container, "variable").length != 0)
            return true;

        NdNamedContent params[] = visitor.findAll(container, "parameter");

        for (int i = 0; i < params.length; i++) {
            NdNamedContent parent = findNamedAncestor(params[i]);

            if (parent == null || !parent.getName().equals("parameters")) continue;

            parent = findNamedAncestor(parent);

            if (parent != null && parent.getName().equals("ruleset"))
                return true;
        }

        return false;
    }

    // Returns the determinator type
    public Object getDeterminatorType() {
        return determinatorType;
    }

    // Returns the display name
    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("VariableTypeProviderDisplayName");
    }

    // Returns the description
    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("VariableTypeProviderDescription");
    }

    // Returns the display key
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "VariableTypeProvider";
    }

    //  Returns an array of argument descriptions
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArg.setDisplayName(NdStrings.getText("VariableTypeTemplateArgDisplayName"));
        templateArg.setDescription(NdStrings.getText("VariableTypeTemplateArgDescription"));
        templateArg.setGlobalTemplateAllowed(true);
        templateArg.setLocalTemplateAllowed(true);
        templateArg.setTemplateImported(true);
        templateArg.setMandatory(true);
        templateArg.setAllowedTemplateFamilies(new String[]{"Project Items Template"});
        NdDesignProviderSrlEntityArg ruleset = new NdDesignProviderSrlEntityArg(ARG_RULESET);
        ruleset.setDisplayName(NdStrings.getText("VariableTypeRulesetArgDisplayName"));
        ruleset.setDescription(NdStrings.getText("VariableTypeRulesetArgDescription"));
        ruleset.setTypes(new String[]{"ruleset"});
        ruleset.setDependentArgNames(new String[]{ARG_TEMPLATE});
        ruleset.setMandatory(false);
        NdDesignProviderSrlEntityArg variable = new NdDesignProviderSrlEntityArg(ARG_VARIABLE);
        variable.setDisplayName(NdStrings.getText("VariableTypeVariableArgDisplayName"));
        variable.setDescription(NdStrings.getText("VariableTypeVariableArgDescription"));
        variable.setTypes(new String[]{"variable"});
        variable.setDependentArgNames(new String[]{ARG_RULESET, ARG_TEMPLATE});
        variable.setMandatory(true);
        // Reuses the ARG_VARIABLE name because setArgs reads it under that name inside a
        // customization. This descriptor and varType appear only as the customization's nested
        // arguments.
        NdDesignProviderTypedArg subVariable = new NdDesignProviderTypedArg(ARG_VARIABLE);
        subVariable.setDisplayName(NdStrings.getText("VariableTypeVariableArgDisplayName"));
        subVariable.setDescription(NdStrings.getText("VariableTypeVariableArgDescription"));
        subVariable.setType(5);
        subVariable.setMandatory(true);
        NdDesignProviderTypedArg varType = new NdDesignProviderTypedArg(ARG_TYPE);
        varType.setDisplayName(NdStrings.getText("VariableTypeTypeArgDisplayName"));
        varType.setDescription(NdStrings.getText("VariableTypeTypeArgDescription"));
        varType.setType(5);
        varType.setMandatory(true);
        NdDesignProviderMultiArg mArg = new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
        mArg.setDisplayName(NdStrings.getText("VariableTypeCustomizationArgDisplayName"));
        mArg.setNewCmdName(NdStrings.getText("NewVariableTypeCustomizationArgDisplayName"));
        mArg.setDescription(NdStrings.getText("VariableTypeCustomizationArgDescription"));
        mArg.setArgumentDescriptors(new NdDesignProviderArg[]{subVariable, varType});
        mArg.setGroup(NdStrings.getText("Customizations"));
        mArg.setMultiple(true);
        mArg.setMandatory(false);
        // The top-level order is template, ruleset, variable and customization, matching the names
        // registered in argDescriptors.
        return new NdDesignProviderArg[]{templateArg, ruleset, variable, mArg};
    }
}
