/*
 * Narrows an inherited list of template names to structured templates whose business-template info
 * has a category and an association that pass the configured filters. setArgs parses six extra
 * arguments, an associated class, property and method plus include flags for the expression,
 * condition and action categories, then passes the whole array to the superclass. reset restores
 * the unfiltered defaults and must come before setArgs, which only overwrites what it is given.
 * filterTemplateNames applies the category flags, and when a class is set it also requires a
 * subtype match and, optionally, a matching property or method. getDescriptor and
 * getArgumentDescriptors add the six arguments to the inherited ones.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdBusinessTemplateAssociation;
import com.quarilix.template.engine.NdBusinessTemplateCategory;
import com.quarilix.template.engine.NdBusinessTemplateInfo;
import com.quarilix.template.engine.NdBusinessTemplateMethodAssociation;
import com.quarilix.template.engine.NdBusinessTemplatePropertyAssociation;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;
import java.util.Vector;

public class NdAssociatedBttListProvider extends NdAbstractBttListProvider
{
    public static final String ARG_CLASS_NAME = "associated-class";
    public static final String ARG_PROPERTY_NAME = "associated-property";
    public static final String ARG_METHOD_NAME = "associated-method";
    public static final String ARG_INCLUDE_EXPRESSIONS = "include-expressions";
    public static final String ARG_INCLUDE_CONDITIONS = "include-conditions";
    public static final String ARG_INCLUDE_ACTIONS = "include-actions";

    /**
     * This class's own descriptor table for the six extra arguments; getDescriptor checks it
     * before falling back to the superclass's table.
     */
    private static Hashtable argDescriptors3 = new Hashtable(11, 1);

    static
    {
        argDescriptors3.put(ARG_CLASS_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                        false));
        argDescriptors3.put(ARG_PROPERTY_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                           false));
        argDescriptors3.put(ARG_METHOD_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                         false));
        argDescriptors3.put(ARG_INCLUDE_EXPRESSIONS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                                 false));
        argDescriptors3.put(ARG_INCLUDE_CONDITIONS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                                false));
        argDescriptors3.put(ARG_INCLUDE_ACTIONS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                             false));
    }


    /**
     * Filter settings parsed by setArgs; a null class, property or method means no filter on it,
     * and each paired Dynamic flag records that its argument was reported not available.
     */
    private SrlType associatedClass;
    private boolean associatedClassDynamic;
    private String associatedProperty;
    private boolean associatedPropertyDynamic;
    private String associatedMethod;
    private boolean associatedMethodDynamic;
    private boolean includeExpressions;
    private boolean includeExpressionsDynamic;
    private boolean includeConditions;
    private boolean includeConditionsDynamic;
    private boolean includeActions;
    private boolean includeActionsDynamic;

    /**
     * Own names take priority; any other name is resolved by the superclass, which decides what
     * happens for an unknown name.
     */
    public NdProviderArgDescriptor getDescriptor(String argumentName)
        throws NdTemplateException
    {
        NdProviderArgDescriptor result =
            (NdProviderArgDescriptor) argDescriptors3.get(argumentName);

        if (result == null)
            result = super.getDescriptor(argumentName);

        return result;
    }

    /**
     * Restores the unfiltered defaults after the superclass reset: no class, property or method,
     * and all three categories included. setArgs only overwrites fields whose argument is present,
     * so this is what clears settings from an earlier use.
     */
    public void reset(NdProviderContext context)
            throws NdTemplateException
    {
        super.reset(context);

        associatedClass = null;
        associatedClassDynamic = false;
        associatedProperty = null;
        associatedPropertyDynamic = false;
        associatedMethod = null;
        associatedMethodDynamic = false;
        includeExpressions = true;
        includeExpressionsDynamic = false;
        includeConditions = true;
        includeConditionsDynamic = false;
        includeActions = true;
        includeActionsDynamic = false;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException
    {
        for (int index = 0; index < args.length; index += 1)
        {
            String argName = args[index].getName();
            // Only a single-valued argument yields a value; for any other the value is treated as
            // null and only the Dynamic flag is updated.
            String argValue = args[index].isSingleValue() ?
                              args[index].getValue() : null;

            if (argName.equals(ARG_CLASS_NAME))
            {
                associatedClassDynamic = args[index].isNotAvailable();

                // An empty class name is ignored like a null one, keeping the current value, so a
                // blank argument leaves the template untyped after reset.
                if (argValue != null && argValue.length() != 0)
                    associatedClass = new TypeName(argValue);
            }
            else if (argName.equals(ARG_PROPERTY_NAME))
            {
                associatedPropertyDynamic = args[index].isNotAvailable();

                if (argValue != null && argValue.length() != 0)
                    associatedProperty = argValue;
            }
            else if (argName.equals(ARG_METHOD_NAME))
            {
                associatedMethodDynamic = args[index].isNotAvailable();

                if (argValue != null && argValue.length() != 0)
                    associatedMethod = argValue;
            }
            else if (argName.equals(ARG_INCLUDE_EXPRESSIONS))
            {
                includeExpressionsDynamic = args[index].isNotAvailable();

                // Boolean.valueOf is true only for "true" in any letter case; any other text, such
                // as "yes", turns the category off, while a null value keeps the current setting.
                if (argValue != null)
                    includeExpressions = Boolean.valueOf(argValue).booleanValue();
            }
            else if (argName.equals(ARG_INCLUDE_CONDITIONS))
            {
                includeConditionsDynamic = args[index].isNotAvailable();

                if (argValue != null)
                    includeConditions = Boolean.valueOf(argValue).booleanValue();
            }
            else if (argName.equals(ARG_INCLUDE_ACTIONS))
            {
                includeActionsDynamic = args[index].isNotAvailable();

                if (argValue != null)
                    includeActions = Boolean.valueOf(argValue).booleanValue();
            }
        }

        // The superclass receives the whole array, these six names included, after this class has
        // read its own fields.
        super.setArgs(context, args);
    }

    /**
     * Reports the class argument as missing when it was not available, then treats the template as
     * typed exactly when a class name was set.
     */
    protected boolean isTyped(NdProviderContext context)
            throws NdTemplateException
    {
        // If the class is not specified, then the template is not typed.
        if (associatedClassDynamic)
            missingDynamicArgument(ARG_CLASS_NAME, context);

        if (associatedClass == null)
            return false;
        else
            return true;
    }

    /**
     * Walks the names in order and keeps those that pass every filter, so the result preserves the
     * input order. The class model is fetched once before the loop and used only for the subtype
     * check.
     */
    protected String[] filterTemplateNames(NdProviderContext context,
                                           String[] templateNames)
            throws NdTemplateException
    {
        Vector pickedTemplates = new Vector(templateNames.length);
        ClassModel classModel = getSrlTypeHierarchy();

        for (int index = 0; index < templateNames.length; index += 1)
        {
            NdTemplate foundTemplate = locateTemplate(context, templateNames[index]);
            // Valued templates get a null structured template and so null info, which skips them
            // along with structured templates that lack business-template info, a category or an
            // association.
            NdStructuredTemplate structTemplate =
                foundTemplate.isValued() ?
                null :
                ((NdStructuredTemplate) foundTemplate);
            NdBusinessTemplateInfo bttInfo =
                structTemplate == null ? null : structTemplate.getBusinessTemplateInfo();

            if (bttInfo == null)
                continue;

            NdBusinessTemplateCategory category = bttInfo.getCategory();

            if (category == null)
                continue;

            NdBusinessTemplateAssociation association = bttInfo.getAssociation();

            if (association == null)
                continue;

            // check static arg
            if (includeExpressionsDynamic)
                missingDynamicArgument(ARG_INCLUDE_EXPRESSIONS, context);

            if (includeConditionsDynamic)
                missingDynamicArgument(ARG_INCLUDE_CONDITIONS, context);

            if (includeActionsDynamic)
                missingDynamicArgument(ARG_INCLUDE_ACTIONS, context);

            String categoryType = category.getCategoryType();

            // Only the three category types named here can be excluded; a template of any other
            // category type passes this test whatever the flags.
            if ((!includeExpressions && categoryType.equals("expression")) ||
                (!includeConditions && categoryType.equals("condition")) ||
                (!includeActions && categoryType.equals("action")))
                continue;

            if (associatedClassDynamic)
                missingDynamicArgument(ARG_CLASS_NAME, context);

            // Without a class, the association is not examined further, so property and method
            // settings have no effect and every template that got this far is kept.
            if (associatedClass != null)
            {
                // check class
                String associationClassName = association.getClassName();

                // Associations without a class name cannot match a class filter and are skipped.
                if (associationClassName == null)
                    continue;

                TypeName asociationClass = new TypeName(associationClassName);

                // Keeps the template only when the class model reports the configured class as a
                // subtype of the association's class; otherwise the else branch skips it.
                if (classModel.isSubtypeOf(associatedClass, asociationClass))
                {
                    if (associatedPropertyDynamic)
                        missingDynamicArgument(ARG_PROPERTY_NAME, context);

                    // check property or method
                    String associationType = association.getAssociationType();

                    // A property filter takes precedence and the method filter is then ignored;
                    // with neither set, any association on a matching class is kept. For example,
                    // property "age" keeps only property associations whose property is exactly
                    // "age".
                    if (associatedProperty != null)
                    {
                        if (!associationType.equals("property"))
                            continue;

                        // The cast follows the type check above, which separates property
                        // associations from method ones.
                        String associationProperty =
                                ((NdBusinessTemplatePropertyAssociation) association).getProperty();

                        if (associationProperty == null ||
                            !associationProperty.equals(associatedProperty))
                            continue;
                    }
                    else if (associatedMethod != null)
                    {
                        if (!associationType.equals("method"))
                            continue;

                        String associationMethod =
                                ((NdBusinessTemplateMethodAssociation) association).getMethod();

                        if (associationMethod == null ||
                            !associationMethod.equals(associatedMethod))
                            continue;
                    }
                }
                else
                    continue;
            }

            pickedTemplates.addElement(templateNames[index]);
        }

        // Copies the kept names into an array of exactly the kept count.
        String[] result = new String[pickedTemplates.size()];
        pickedTemplates.copyInto(result);
        return result;
    }


    public String getDisplayName(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getText("AssociatedBttListProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getText("AssociatedBttListProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context)
        throws NdTemplateException
    {
        return "AssociatedBttListProvider";
    }

    /**
     * Extends the inherited descriptors with this class's six arguments; the array is sized for
     * exactly six more, so adding or removing an argument here needs that count changed to match
     * the number of assignments below.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        NdDesignProviderArg[] AbstractArgs =
            super.getArgumentDescriptors(context);

        NdDesignProviderArg[] args = new NdDesignProviderArg[AbstractArgs.length + 6];
        System.arraycopy(AbstractArgs, 0, args, 0, AbstractArgs.length);

        int index = AbstractArgs.length;

        NdDesignProviderSrlTypeArg classArg = new NdDesignProviderSrlTypeArg(ARG_CLASS_NAME);
        classArg.setDisplayName(NdStrings.getText("AssociatedBttClassNameArgDisplayName"));
        classArg.setDescription(NdStrings.getText("AssociatedBttClassNameArgDescription"));
        classArg.setTypeFlags(2);
        args[index++] = classArg;

        NdDesignProviderSrlEntityArg propertyArg = new NdDesignProviderSrlEntityArg(ARG_PROPERTY_NAME);
        propertyArg.setDisplayName(NdStrings.getText("AssociatedBttPropertyNameArgDisplayName"));
        propertyArg.setDescription(NdStrings.getText("AssociatedBttPropertyNameArgDescription"));
        propertyArg.setTypes(new String[]{"property"});
        // The property argument offers only entities of type property and lists the class argument
        // as the one it depends on.
        propertyArg.setDependentArgNames(new String[]{ARG_CLASS_NAME});
        args[index++] = propertyArg;

        NdDesignProviderArg methodArg = new NdDesignProviderSingleArg(ARG_METHOD_NAME);
        methodArg.setDisplayName(NdStrings.getText("AssociatedBttMethodNameArgDisplayName"));
        methodArg.setDescription(NdStrings.getText("AssociatedBttMethodNameArgDescription"));
        args[index++] = methodArg;

        NdDesignProviderSelectableArg expressionsArg = new NdDesignProviderSelectableArg(ARG_INCLUDE_EXPRESSIONS);
        expressionsArg.setDisplayName(NdStrings.getText("AssociatedBttIncludeExpressionsArgDisplayName"));
        expressionsArg.setDescription(NdStrings.getText("AssociatedBttIncludeExpressionsArgDescription"));
        expressionsArg.setChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE,
                NdBooleanProvider.DEFAULT_FALSE_VALUE});
        expressionsArg.setDisplayChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE,
                NdBooleanProvider.DEFAULT_FALSE_VALUE});
        // Each include flag offers true and false and defaults to true, which matches the value
        // reset gives when the argument is absent.
        expressionsArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
        args[index++] = expressionsArg;

        NdDesignProviderSelectableArg conditionsArg = new NdDesignProviderSelectableArg(ARG_INCLUDE_CONDITIONS);
        conditionsArg.setDisplayName(NdStrings.getText("AssociatedBttIncludeConditionsArgDisplayName"));
        conditionsArg.setDescription(NdStrings.getText("AssociatedBttIncludeConditionsArgDescription"));
        conditionsArg.setChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE,
                NdBooleanProvider.DEFAULT_FALSE_VALUE});
        conditionsArg.setDisplayChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE,
                NdBooleanProvider.DEFAULT_FALSE_VALUE});
        conditionsArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
        args[index++] = conditionsArg;

        NdDesignProviderSelectableArg actionsArg = new NdDesignProviderSelectableArg(ARG_INCLUDE_ACTIONS);
        actionsArg.setDisplayName(NdStrings.getText("AssociatedBttIncludeActionsArgDisplayName"));
        actionsArg.setDescription(NdStrings.getText("AssociatedBttIncludeActionsArgDescription"));
        actionsArg.setChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE,
                NdBooleanProvider.DEFAULT_FALSE_VALUE});
        actionsArg.setDisplayChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE,
                NdBooleanProvider.DEFAULT_FALSE_VALUE});
        actionsArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
        args[index++] = actionsArg;

        return args;
    }
}
