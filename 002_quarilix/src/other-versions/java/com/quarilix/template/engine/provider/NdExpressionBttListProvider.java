/*
 * Adds three arguments to the base business-template list: an SRL type and two flags that choose
 * assignable and non-assignable expressions. setArgs reads them and then passes the whole argument
 * array on to the superclass. filterTemplateNames keeps only non-valued templates whose business
 * category is "expression" and that pass the type and assignability checks. reset restores the
 * defaults of no type and both flags on. isTyped reports whether a type was given and asks for the
 * type argument first if it was marked unavailable.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdBusinessTemplateCategory;
import com.quarilix.template.engine.NdBusinessTemplateExpressionCategory;
import com.quarilix.template.engine.NdBusinessTemplateInfo;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * List of business rule templates with Expression category.
 */
public class NdExpressionBttListProvider extends NdAbstractBttListProvider
{
    public static final String ARG_TYPE_NAME = "type"; // NON-NLS
    public static final String ARG_ASSIGNABLE = "include-assignable"; // NON-NLS
    public static final String ARG_NON_ASSIGNABLE = "include-non-assignable"; // NON-NLS

    /**
     * Descriptors for this class's three arguments only; other names are resolved by the
     * superclass in getDescriptor.
     */
    private static Hashtable argDescriptors3 = new Hashtable(11, (float) 1.0);
    static {
	    argDescriptors3.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors3.put(ARG_ASSIGNABLE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors3.put(ARG_NON_ASSIGNABLE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    /**
     * Null means no type filter; otherwise it holds either a parsed SRL type or a plain TypeName.
     */
    private SrlType srlType;
    /**
     * These flags record arguments marked not available; only the type flag is read here, in
     * isTyped.
     */
    private boolean typeUnavailable;
    private boolean includeAssignable;
    private boolean assignableUnavailable;
    private boolean includeNonAssignable;
    private boolean nonAssignableUnavailable;

    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
	    // This class's own table is checked first, so an unknown name is left to the superclass
	    // descriptor lookup.
	    NdProviderArgDescriptor ad = (NdProviderArgDescriptor) argDescriptors3.get(argName);
        if (ad == null)
            ad = super.getDescriptor(argName);
	    return ad;
    }

    /**
     * With the defaults, both include flags are true and no type is set, so no template is dropped
     * by type or assignability.
     */
    public void reset(NdProviderContext ctx) throws NdTemplateException
    {
    	// chain super
        super.reset(ctx);

        this.srlType = null;
	    this.typeUnavailable = false;
	    this.includeAssignable = true;
	    this.assignableUnavailable = false;
        this.includeNonAssignable = true;
	    this.nonAssignableUnavailable = false;
    }

    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args) throws NdTemplateException
    {
	    for (int i = 0; i < args.length; i++)
	    {
	        String argName = args[i].getName();
            // Only single-valued arguments supply a value; a multi-valued one yields null and
            // leaves the matching field unchanged.
            String argValue = args[i].isSingleValue() ? args[i].getValue() : null;
            if (argName.equals(ARG_TYPE_NAME))
            {
                // The unavailable state is recorded even when no value came with the argument.
                this.typeUnavailable = args[i].isNotAvailable();
                // An empty value leaves srlType as it was, which is null after reset.
                if (argValue != null && argValue.length() != 0)
                {
                    try
                    {
                        // Text that does not parse as an SRL type falls to the catch below and is
                        // kept as a plain type name.
                        this.srlType = SrlType.parse(argValue);
                        this.srlType.setNegated(!this.srlType.isUnbounded());
                    }
                    catch (NdTypeParsingException e)
                    {
                        // Must have been a type name
                        this.srlType = new TypeName(argValue);
                    }
                }
            }
            else if (argName.equals(ARG_ASSIGNABLE))
            {
                this.assignableUnavailable = args[i].isNotAvailable();
                if (argValue != null)
                    this.includeAssignable = Boolean.valueOf(argValue).booleanValue();
            }
            else if (argName.equals(ARG_NON_ASSIGNABLE))
            {
                this.nonAssignableUnavailable = args[i].isNotAvailable();
                if (argValue != null)
                    this.includeNonAssignable = Boolean.valueOf(argValue).booleanValue();
            }
        }
        // The superclass receives every argument, including the three handled above, after this
        // class's fields are set.
        super.setArgs(ctx, args);
    }

    protected boolean isTyped(NdProviderContext ctx) throws NdTemplateException
    {
        // The type argument is requested before answering if it was marked unavailable in setArgs.
        if (this.typeUnavailable)
            missingDynamicArgument(ARG_TYPE_NAME, ctx);

        return this.srlType != null ? true : false;
    }

    protected String[] filterTemplateNames(NdProviderContext ctx, String[] templates)
        throws NdTemplateException
    {
        // Candidates are kept in input order; the result holds only names that passed every check.
        Vector filteredTemplates = new Vector(templates.length);
        // List of all templates with Expression category that match the type and assignability filters
        NdTemplate t;
        NdBusinessTemplateInfo cattype;

        // Used only when a type filter is set, because the condition short-circuits on a null
        // srlType.
        ClassModel classModel = getSrlTypeHierarchy();

        for (int i = 0; i < templates.length; i++)
        {
            t = locateTemplate(ctx, templates[i]);
            
            cattype = null;
            // Valued templates keep cattype null and are dropped. Every other template is cast to
            // a structured template to read its business info.
            if (!t.isValued())
                cattype = ((NdStructuredTemplate)t).getBusinessTemplateInfo();
            if (cattype != null)
            {
                NdBusinessTemplateCategory cat = cattype.getCategory();
                if (cat.getCategoryType().equals("expression"))
                {
                    // The type must be a subtype of the requested one when a type is set. The two
                    // flags act as a pair: both true keeps all, assignable only off keeps
                    // non-assignable, non-assignable only off keeps assignable, and both off keeps
                    // none.
                    if ((srlType == null || classModel.isSubtypeOf(((NdBusinessTemplateExpressionCategory)cat).getTypeDescriptor(), srlType)) &&
                        (includeAssignable
                        || !((NdBusinessTemplateExpressionCategory)cat).isAssignable()) &&
                        (includeNonAssignable
                        || ((NdBusinessTemplateExpressionCategory)cat).isAssignable()))
                        filteredTemplates.addElement(templates[i]);
                }
            }
        }
        String[] result = new String[filteredTemplates.size()];
        filteredTemplates.copyInto(result);
        return result;
    }

    public String getDisplayName(NdProviderContext ctx) throws NdTemplateException
    {
        return NdStrings.getText("ExpressionBttListProviderDisplayName");
    }

    public String getDescription(NdProviderContext ctx) throws NdTemplateException
    {
        return NdStrings.getText("ExpressionBttListProviderDescription");
    }

    public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException
    {
        return "ExpressionBttListProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException
    {
        // The base arguments come first in their own order, and the three arguments of this class
        // are appended in the slots counted by len.
        NdDesignProviderArg[] baseArgs = super.getArgumentDescriptors(ctx);
        int len = baseArgs.length;

        NdDesignProviderArg[] args = new NdDesignProviderArg[len + 3];
        System.arraycopy(baseArgs, 0, args, 0, len);

        // Type
        NdDesignProviderSrlTypeArg typeArg = new NdDesignProviderSrlTypeArg(ARG_TYPE_NAME);
        typeArg.setDisplayName(NdStrings.getText("ExpressionBttTypeNameArgDisplayName"));
        typeArg.setDescription(NdStrings.getText("ExpressionBttTypeNameArgDescription"));
        typeArg.setTypeFlags(27);
        args[len++] = typeArg;
        // Assignable
        NdDesignProviderSelectableArg assignableArg = new NdDesignProviderSelectableArg(ARG_ASSIGNABLE);
        assignableArg.setDisplayName(NdStrings.getText("ExpressionBttAssignableArgDisplayName"));
        assignableArg.setDescription(NdStrings.getText("ExpressionBttAssignableArgDescription"));
        // Both flags offer the boolean provider's default true and false values, and their default
        // of true matches the reset defaults.
        String[] assignableChoices = {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE};
        assignableArg.setChoices(assignableChoices);
        assignableArg.setDisplayChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
        assignableArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
        args[len++] = assignableArg;
        // Unassignable
        NdDesignProviderSelectableArg nonAssignableArg = new NdDesignProviderSelectableArg(ARG_NON_ASSIGNABLE);
        nonAssignableArg.setDisplayName(NdStrings.getText("ExpressionBttNonAssignableArgDisplayName"));
        nonAssignableArg.setDescription(NdStrings.getText("ExpressionBttNonAssignableArgDescription"));
        String[] nonAssignableChoices = {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE};
        nonAssignableArg.setChoices(nonAssignableChoices);
        nonAssignableArg.setDisplayChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
        nonAssignableArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
        args[len++] = nonAssignableArg;

        return args;
    }

}
