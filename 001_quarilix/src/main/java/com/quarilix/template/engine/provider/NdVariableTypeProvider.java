/*
 * Works out the type name of one named variable in a structured template, so that it can fill a
 * placeholder at instantiation time. The static arguments from setArgs fill per-instantiation
 * fields that reset clears. getInstantiationValue resolves the template on first use and returns a
 * customized type for the variable if setArgs recorded one. Otherwise it searches the template's
 * "srl" content section, first inside the named ruleset and then at top level, and getTypeName
 * formats the type it finds. The remaining methods describe the arguments to design-time tools and
 * report which placeholders or containers make the content model dynamic.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

/**
 * Template value provider that determines the type of an SRL variable,
 * optionally within a given ruleset.
 */
public class NdVariableTypeProvider extends NdDefaultTemplateValueProvider implements NdTemplateLogicalValueProvider,
        NdTemplateDefItemTypes, NdInnovatorConstants, NdDesignProvider, DynamicEntityProvider, NdProviderArgInfo
{

    /**
     * Argument names looked up in argDescriptors and matched by setArgs; ARG_VARIABLE also names
     * the variable entry inside each customization item.
     */
    public static final String ARG_TEMPLATE = "template";
    public static final String ARG_RULESET = "ruleset";
    public static final String ARG_VARIABLE = "variable";
    public static final String ARG_CUSTOMIZATION = "customization";

    /**
     * Only appears inside customization items, so it has no top-level descriptor in
     * argDescriptors.
     */
    public static final String ARG_TYPE = "variable type";

    /**
     * One key shared by every instance and returned unchanged by getDeterminatorType.
     */
    private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

    /**
     * Maps each supported argument name to its descriptor; getDescriptor rejects any name not put
     * here by the static block.
     */
    private static Hashtable argDescriptors;

    private static String[] dynamicEntityNames;

    static
    {
        // Initial capacity 11 with load factor 1 holds the four entries without rehashing.
        argDescriptors = new Hashtable(11, 1);
        argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_RULESET, new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_VARIABLE, new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE, false));
        // The customization argument is the only multi-valued one, and its second flag differs
        // from the three single-valued arguments.
        argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(
                NdProviderArgDescriptor.MULTI_VALUE, true));

        // Entity names returned by getDynamicEntityNames, matching the element names searched in
        // getInstantiationValue.
        dynamicEntityNames = new String[]{"variable", "parameter"};
    }

    // reset/volatile data
    private String variableName;
    /**
     * The fields below are filled by setArgs, read by getInstantiationValue and cleared by reset,
     * so they hold one instantiation's state.
     */
    private NdRepositoryItemReference templateRef;
    private NdTemplate template;
    private String rulesetName;
    /**
     * Set only when the ruleset argument came in empty; getInstantiationValue then reports the
     * ruleset as a missing dynamic argument with the stored reason.
     */
    private boolean rulesetNotAvailable;
    private NdTemplateException rulesetNotAvailableReason;

    /**
     * Customized variable-name-to-type pairs from the customization argument; a hit here
     * short-circuits the template search.
     */
    private Hashtable variableTypes;

    /**
     * Guards resolveTemplate so the lookup runs once per instantiation; it is set only after a
     * successful lookup, so a failed lookup is tried again on the next call.
     */
    private boolean templateResolved;

    public NdVariableTypeProvider()
    {
        // Created once per provider and cleared, not replaced, by reset.
        variableTypes = new Hashtable(11, 1);
    }

    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
        // Unknown names give null from the table and are turned into
        // NdUnsupportedProviderArgException.
        NdProviderArgDescriptor descr = (NdProviderArgDescriptor) argDescriptors
                .get(argName);
        if (descr == null)
        {
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
                    "InvalidArgumentName", argName, getClass().getName()));
        }
        return descr;
    }

    public String getProviderType(NdProviderContext context)
    {
        return "Variable type provider";
    }

    public void reset(NdProviderContext context)
    {
        // reset volatile per-instantiation data
        templateRef = null;
        template = null;
        rulesetName = null;
        rulesetNotAvailable = false;
        rulesetNotAvailableReason = null;
        variableName = null;
        // Clearing the customizations matters because setArgs only adds pairs and never removes
        // them.
        variableTypes.clear();
        templateResolved = false;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException
    {
        // Arguments are handled in any order; a name matching none of the four branches is
        // ignored.
        for (int i = 0; i < args.length; ++i)
        {
            String name = args[i].getName();
            if (name.equals(ARG_TEMPLATE))
            {
                // store template path/location for further processing
                String reference = args[i].getValue();
                // An empty template reference leaves templateRef null, which resolveTemplate later
                // reports as a missing argument.
                if (reference != null && reference.length() != 0)
                    templateRef = createRepositoryItemReference(context, reference);
            }
            else if (name.equals(ARG_RULESET))
            {
                String rsname = args[i].getValue();
                if (rsname != null && rsname.length() != 0)
                {
                    rulesetName = rsname;
                }
                else
                {
                    // An empty ruleset value does not always fail: the ruleset is still optional
                    // unless the argument itself reports it is not available.
                    rulesetNotAvailable = args[i].isNotAvailable();
                    rulesetNotAvailableReason = args[i]
                            .getNotAvailableReason();
                }
            }
            else if (name.equals(ARG_VARIABLE))
            {
                String varname = args[i].getValue();
                // An empty variable name keeps any earlier value, and getInstantiationValue
                // reports a missing argument if none was ever set.
                if (varname != null && varname.length() != 0)
                {
                    variableName = varname;
                }
            }
            else if (name.equals(ARG_CUSTOMIZATION))
            {
                // customization list, process its items
                NdProviderStaticSingleArg[] customization = args[i]
                        .getMultiValue();
                String varname = null, valtype = null;
                // Each customization item can carry a variable name and a type; a pair is stored
                // once both have been seen, so entries (variable=count, variable type=int) store
                // count→int.
                for (int j = 0; j < customization.length; ++j)
                {
                    String symArgName = customization[j].getName();
                    String symValue = customization[j].getValue();
                    // Empty values are skipped before the name checks, so they never clear or
                    // overwrite a collected value.
                    if (symValue == null || symValue.length() == 0) continue;
                    if (symArgName.equals(ARG_VARIABLE))
                    {
                        varname = symValue;
                    }
                    else if (symArgName.equals(ARG_TYPE))
                    {
                        valtype = symValue;
                    }
                    if (varname != null && valtype != null)
                        variableTypes.put(varname, valtype);
                }
            }
        }
    }

    public String convertToContentValue(NdProviderContext context, String value)
            throws NdTemplateException
    {
        // Values pass through unchanged because the stored type name is already the content value.
        return value;
    }

    /**
     * Attempts to locate the specified template and stores a reference to it.
     */
    private void resolveTemplate(NdProviderContext context)
            throws NdTemplateException
    {
        // getTemplateRef is called rather than reading the field so that a subclass override of
        // the accessor also drives resolution.
        if (getTemplateRef(context) == null)
        {
            missingArgument(ARG_TEMPLATE, context);
        }
        try
        {
            NdValuedTemplate valuedt = context.getValuedTemplate();
            // The lookup runs against the template being instantiated, so a relative reference is
            // resolved from there.
            template = getTemplateRef(context).lookupTemplate(valuedt);
            // A null lookup result becomes an error that names the reference as described against
            // the template manager's repository.
            if (template == null) throw new NdTemplateException(NdStrings
                    .formatOne("UnableToLocateTemplate",
                            TemplateLocationNames.describeReference(getTemplateRef(context),
                                    context.getTemplateManager().getRepository())));
            templateResolved = true;
        }
        catch (NdInvalidTemplateException e)
        {
            throw new NdTemplateException(e);
        }
        catch (ClassCastException e)
        {
            // A ClassCastException during lookup means the referenced item is not a structured
            // template and is reported that way.
            throw new NdTemplateException(NdStrings.formatOne(
                    "NotAStructuredTemplate", TemplateLocationNames
                            .describeReference(getTemplateRef(context),
                                    context.getTemplateManager().getRepository())));
        }
    }

    /**
     * The three accessors ignore the context in this class but take it so subclasses can derive
     * the values from it.
     */
    protected NdRepositoryItemReference getTemplateRef(NdProviderContext context)
    {
        return templateRef;
    }

    protected String getVariableName(NdProviderContext context)
    {
        return variableName;
    }

    protected String getRulesetName(NdProviderContext context)
    {
        return rulesetName;
    }

    public String getInstantiationValue(NdProviderContext context)
            throws NdTemplateException
    {
        // attempt to resolve the template we are given
        if (!templateResolved)
        {
            resolveTemplate(context);
        }

        // determine ruleset name and variable name to be searched for
        String varname = getVariableName(context);
        // Both checks run before the customization lookup, so a missing variable name is reported
        // even when customizations exist.
        if (varname == null)
        {
            missingArgument(ARG_VARIABLE, context);
        }
        String rsname = getRulesetName(context);
        if (rulesetNotAvailable)
        {
            missingDynamicArgument(ARG_RULESET, context,
                    rulesetNotAvailableReason);
        }

        // check for manual/customized assignment
        String retval = (String) variableTypes.get(varname);
        if (retval != null)
        {
            return retval;
        }

        // build content tree model, using appropriate section cache
        DynamicContentSection grid = SectionCache
                .getInstance(template.getManager(), "srl").getSection(
                        template, this);
        NdContentSection section = grid;
        // for a dynamic section, look for the enclosing element of our
        // template and resolve the srl section through it instead
		if (grid.isDynamic())
		{
		    NdInstantiationElement elem = context.getCurrentElement();
		    while (elem != null && elem.getTemplate() != this.template) elem = elem.getParent();
			if (elem != null)
			{
				try
				{
					// The content section is resolved through that element; if no such ancestor
					// exists the cached section is used.
					section = elem.resolveContentSection("srl", false,
						true, null);
				}
				catch (NdRecursiveResolveException e)
				{
					// this is OK, means we're within that same srl element
				}
				catch (NdTemplateResolveException e)
				{
					// On other resolve failures the section carried by the exception is used.
					section = e.getContentSection();
				}
			}
		}
        // With no section at all, retval stays null and null is returned instead of an error.
        if (section != null)
        {
            // extract ruleset and variables
            NamedContentExtractor ex = new NamedContentExtractor();
            NdNamedContent variable = null;
            // With a ruleset named, the first parameter or variable whose name matches is taken
            // from that ruleset; for ruleset R and variable x, a parameter x in R is found before
            // the top-level search.
            if (rsname != null)
            {
                // check if a ruleset with the specified name exists
                NdNamedContent rscontent = ex.findSection(section,
                        "ruleset",
                        "name", rsname);
                variable = ex.findFirstContentByNames(rscontent,
                        new String[]{"parameter", "variable"}, null,
                        "name", varname);
            }
            if (variable == null)
            {
                // not found in specific ruleset?
                variable = ex.findSectionExcluding(section,
                        "variable", new String[]{
                        "ruleset",
                        "function"},
                        "name", varname);
            }
            if (variable != null) 
            {
    		    retval = getTypeName(variable,ex);
            }
	        // Failing to find the variable or its type raises UnableToDetermineVariableType naming
	        // the variable.
	        if (retval == null)
	        {
	            throw new NdTemplateException(NdStrings.formatOne(
	                    "UnableToDetermineVariableType", varname));
	        }
        }
        return retval;
    }


    /**
     * Checks three element kinds in fixed order and formats the first match with
     * ContentTypeSpecs.formatSpec.
     */
    private String getTypeName(NdNamedContent variable,NamedContentExtractor ex) throws NdTemplateException
    {
	        String retval = null;
	        // A plain type is looked for first, skipping any type nested under array or
	        // association so an element type is not taken for the variable's own.
	        NdNamedContent[] typeContent = ex.findNamedContentsExcluding(variable,
                    "type", new String[] {
                    	"array",
                        "association"
                 	}
                     );
	        if (typeContent.length != 0)
	        {
	        	retval = ContentTypeSpecs
	                    .formatSpec(typeContent[0]);
	        } 
	        // The array and association checks run only while nothing has been found, so the first
	        // kind found decides the result.
	        if (typeContent.length == 0) {
	        	typeContent = ex.findNamedContents(variable,
	                    "array");
	        	if (typeContent.length != 0)
	        	{
	        		retval = ContentTypeSpecs
	        	        .formatSpec(typeContent[0]);
	        	}
	        }
	        if (typeContent.length == 0) {
	        	typeContent = ex.findNamedContents(variable,
	                    "association");
	        	if (typeContent.length != 0)
	        	{
	        		retval = ContentTypeSpecs
	        	        .formatSpec(typeContent[0]);
	        	}
	        }
	    
        // Null when the variable has none of the three type elements; the caller turns that into
        // an error.
        return retval;
    }


    public Object getDisplayValue(NdProviderContext context)
            throws NdTemplateException
    {
        // Runs the full lookup, so customizations and template errors apply to the displayed value
        // too.
        Object retval = convertToDisplayValue(context,
                getInstantiationValue(context));
        return retval.toString();
    }

    /**
     * Answers whether the placeholder's position changes the content model this provider reads.
     */
    public boolean isObjectModelDynamic(NdPlaceholder arg)
    {
        // our invocation is dynamic if the placeholder is part of the name
        // of a variable, ruleset or ruleset parameter, or of the type of a
        // variable or parameter
        NdNamedContent nameElem = getNamedParent(arg);
        if (nameElem == null) return false;
        String nameElemName = nameElem.getName();
        // A placeholder in a name section counts when it names a variable or ruleset, or a
        // parameter sitting directly in a ruleset's parameters section.
        if (nameElemName.equals("name"))
        {
            // variable/ruleset name section itself
            NdNamedContent container = getNamedParent(nameElem);
            if (container != null)
            {
                String name = container.getName();
                if (name.equals("variable")
                        || name.equals("ruleset"))
                    return true;
                if (name.equals("parameter"))
                {
                    // Walks parameter → parameters → ruleset; a parameter anywhere else makes no
                    // difference.
                    container = getNamedParent(container);
                    if (container != null && 
                            container.getName()
                                    .equals("parameters"))
                    {
                        container = getNamedParent(container);
                        if (container != null && 
                                container.getName()
                                        .equals("ruleset"))
                            return true;
                    }
                }
            }
        }
        else if (nameElemName.equals("type")
                || nameElemName.equals("array")
                || nameElemName.equals("association"))
        {
            // For type positions, wrapper levels (array, association, assoc-from, assoc-to) are
            // skipped, so type inside array inside variable still counts.
            NdNamedContent container = nameElem;
            while ((container = getNamedParent(container)) != null)
            {
                String name = container.getName();
                if (!name.equals("array")
                    && !name.equals("association")
                    && !name.equals("assoc-from")
                    && !name.equals("assoc-to"))
                    break;
            }
            // Only a variable or parameter owner counts; if the walk runs past the root the
            // container is null and false is returned.
            if (container != null && (container.getName().equals("variable")
                || container.getName().equals("parameter"))) 
                return true;
            return false;
        }
        return false;
        }

    
    /**
     * Starts from the parent, never elem itself, skipping unnamed elements; returns null at the
     * root.
     */
    private NdNamedContent getNamedParent(NdContentElement elem)
    {
        while (elem != null)
        {
            elem = elem.getParent();
            if (elem == null || elem.isNamedContent())
                return (NdNamedContent) elem;
        }
        return null;
    }
    
    
    /**
     * The container is dynamic if it holds variables or ruleset parameters.
     */
    public boolean isObjectModelDynamic(NdContentContainer arg)
    {
        // Used by the content model to decide whether a container must be rebuilt per instance.
        NamedContentExtractor ex = new NamedContentExtractor();
        
        // if one or more <variable> elements exist, we are sure to be dynamic
        if (ex.findNamedContents(arg, "variable").length != 0)
            return true;

        // Parameters count only when directly inside a parameters section that is itself directly
        // inside a ruleset; others are skipped.
        NdNamedContent[] parameters = ex.findNamedContents(arg, 
                    "parameter");
        for (int i=0; i<parameters.length; i++)
        {
            NdNamedContent parameters_tag = getNamedParent(parameters[i]);
            if (parameters_tag == null 
                || !parameters_tag.getName().equals(
                        "parameters")) continue;
            NdNamedContent ruleset_tag = 
                getNamedParent(parameters_tag);
            if (ruleset_tag == null 
                || !ruleset_tag.getName().equals(
                        "ruleset")) continue;
            return true;
        }

        // no dynamic structure found
        return false;
    }

    public Object getDeterminatorType()
    {
        return determinatorType;
    }

	/**
	 * The names of the entities supported by this provider
	 * for dynamic entity search.
	 */
	public String[] getDynamicEntityNames() {
		// The shared static array itself is returned.
		return dynamicEntityNames;
	}

	/**
	 * Display name of this provider (for caption display in dialogs).
	 */
	public String getDisplayName(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("VariableTypeProviderDisplayName");
	}

	/**
	 * Description of this provider (for use in dialogs and tooltips).
	 */
	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("VariableTypeProviderDescription");
	}

	/**
	 * Key by which this provider needs to be identified by the client GUI.
	 */
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
		// A fixed key, independent of locale, unlike the display name and description.
		return "VariableTypeProvider";
    }

	/**
	 * Returns the array of argument descriptors of this provider.
	 */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
            throws NdTemplateException 
    {
        // create descriptors for all arguments
        NdDesignProviderStructuredTemplateArg template = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        template.setDisplayName(NdStrings.getString("VariableTypeTemplateArgDisplayName"));
        template.setDescription(NdStrings.getString("VariableTypeTemplateArgDescription"));
        template.setGlobalTemplateAllowed(true);
        template.setLocalTemplateAllowed(true);
        template.setTemplateImported(true);
        template.setMandatory(true);
        template.setAllowedTemplateFamilies(
                new String[] {"Project Items Template"});
        
        NdDesignProviderSrlEntityArg ruleset = new NdDesignProviderSrlEntityArg(ARG_RULESET);
        ruleset.setDisplayName(NdStrings.getString("VariableTypeRulesetArgDisplayName"));
        ruleset.setDescription(NdStrings.getString("VariableTypeRulesetArgDescription"));
        ruleset.setTypes(new String[] {"ruleset"});
        // Dependent argument names tell the design tool which earlier choices narrow the list
        // offered here: rulesets come from the chosen template.
        ruleset.setDependentArgNames(new String[] {ARG_TEMPLATE});
        ruleset.setMandatory(false);
        
        NdDesignProviderSrlEntityArg variable = new NdDesignProviderSrlEntityArg(ARG_VARIABLE);
        variable.setDisplayName(NdStrings.getString("VariableTypeVariableArgDisplayName"));
        variable.setDescription(NdStrings.getString("VariableTypeVariableArgDescription"));
        variable.setTypes(new String[] {"variable"});
        // Variables depend on both the ruleset and the template, matching the ruleset-first, then
        // top-level search in getInstantiationValue.
        variable.setDependentArgNames(new String[] {ARG_RULESET, ARG_TEMPLATE});
        variable.setMandatory(true);

        // These two typed sub-arguments use the names setArgs looks for inside each customization
        // item.
        NdDesignProviderTypedArg vvar = new NdDesignProviderTypedArg(
                ARG_VARIABLE);
        vvar.setDisplayName(NdStrings.getString("VariableTypeVariableArgDisplayName"));
        vvar.setDescription(NdStrings.getString("VariableTypeVariableArgDescription"));
        vvar.setType(5);
        vvar.setMandatory(true);

        NdDesignProviderTypedArg valtype = new NdDesignProviderTypedArg(
                ARG_TYPE);
        valtype.setDisplayName(NdStrings.getString("VariableTypeTypeArgDisplayName"));
        valtype.setDescription(NdStrings.getString("VariableTypeTypeArgDescription"));
        valtype.setType(5);
        valtype.setMandatory(true);
        // make the variable/type customization multi-valued
        NdDesignProviderMultiArg customization = new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
        customization.setDisplayName(NdStrings.getString("VariableTypeCustomizationArgDisplayName"));
        customization.setNewCmdName(NdStrings.getString("NewVariableTypeCustomizationArgDisplayName"));
        customization.setDescription(NdStrings.getString("VariableTypeCustomizationArgDescription"));
        customization.setArgumentDescriptors(
                new NdDesignProviderArg[] {vvar, valtype});
        customization.setGroup(NdStrings.getString("Customizations"));
        customization.setMultiple(true);
        customization.setMandatory(false);
        
        // Only four top-level arguments are returned, one for each key in argDescriptors; the
        // typed pair is reachable only through customization.
        return new NdDesignProviderArg[] {template, ruleset, variable, customization};
    }
}
