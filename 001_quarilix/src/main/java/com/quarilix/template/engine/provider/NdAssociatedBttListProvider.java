/*
 * Narrows a template array to the structured business templates whose category type and class,
 * property or method association match the arguments given to the provider. reset sets the
 * criteria to their defaults: all three categories included and no association filter. setArgs
 * fills the criteria from static arguments, then passes the same arguments on to the superclass.
 * filterTemplates applies the criteria to each template in turn. When an argument arrives without
 * a value and is flagged not available, the flag and its reason are stored and only passed to
 * missingDynamicArgument when that criterion is reached during typing or filtering.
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

/**
 * A template list provider that provides the business templates associated
 * with a certain class and (optionally) a certain property or method of that class.
 */
public class NdAssociatedBttListProvider extends NdAbstractBttListProvider {

    /**
     * Name of the class argument (value is {@value}).
     */
    public static final String ARG_CLASS_NAME = "associated-class";
    /**
     * Name of the property argument (value is {@value}).
     */
    public static final String ARG_PROPERTY_NAME = "associated-property";
    /**
     * Name of the method argument (value is {@value}).
     */
    public static final String ARG_METHOD_NAME = "associated-method";
    /**
     * Name of the include-expressions argument (value is {@value}).
     */
    public static final String ARG_INCLUDE_EXPRESSIONS = "include-expressions";
    /**
     * Name of the include-conditions argument (value is {@value}).
     */
    public static final String ARG_INCLUDE_CONDITIONS = "include-conditions";
    /**
     * Name of the include-actions argument (value is {@value}).
     */
    public static final String ARG_INCLUDE_ACTIONS = "include-actions";
    
    /**
     * Shared by all instances and filled once by the static block with six entries; capacity 11
     * with load factor 1 holds them without rehashing.
     */
    private static Hashtable argDescriptors3 = new Hashtable(11, 1);
    
    // association criteria
    private SrlType classFilter;
    /**
     * Each not-available flag and its reason are set by setArgs only when the argument came
     * without a usable value; they are cleared again by reset.
     */
    private boolean classNotAvailable;
    private NdTemplateException classNotAvailableReason;
    private String propertyName;
    private boolean propertyNotAvailable;
    private NdTemplateException propertyNotAvailableReason;
    private String methodName;
    
    // category criteria
    private boolean includeExpressions;
    /**
     * Same flag-and-reason pattern as for class and property; the include flags themselves default
     * to true in reset.
     */
    private boolean includeExpressionsNotAvailable;
    private NdTemplateException includeExpressionsNotAvailableReason;
    private boolean includeConditions;
    private boolean includeConditionsNotAvailable;
    private NdTemplateException includeConditionsNotAvailableReason;
    private boolean includeActions;
    private boolean includeActionsNotAvailable;
    private NdTemplateException includeActionsNotAvailableReason;
    
    static {
        // Every argument is registered as single-valued with the same false flag, so the six
        // entries differ only in name.
        argDescriptors3.put(ARG_CLASS_NAME,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors3.put(ARG_PROPERTY_NAME,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors3.put(ARG_METHOD_NAME,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors3.put(ARG_INCLUDE_EXPRESSIONS,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors3.put(ARG_INCLUDE_CONDITIONS,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors3.put(ARG_INCLUDE_ACTIONS,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    // provider interface
    // ------------------
    /**
     * Sets the given class as filter argument.  This method may be overriden
     * in order to validate or canonicalize the class name.
     * @param context the provider execution context.
     * @param className the class name.
     */
    protected void setClassArg(NdProviderContext context, String className) {
        // Replaces any earlier filter, so when the class argument appears more than once the last
        // non-empty value wins.
        classFilter = new ScalarTypeName(className);
    }

    /**
     * Returns true when no class filter is set; with a filter, the association's class name must
     * be present and the resolver must accept it against the filter.
     */
    protected boolean isClassApplicable(NdProviderContext context,
            NdBusinessTemplateAssociation assoc) throws NdTemplateException {
        // The resolver is obtained before the filter check, so it is fetched even when no class
        // filter applies.
        ObjectModelResolver omr = getSrlTypeHierarchy();
        if (classFilter != null) {
            String associatedClassName = assoc.getClassName();
            // An association without a class name can never satisfy a class filter.
            if (associatedClassName == null) {
                return false;
            }
            ScalarTypeName associatedClassType = 
                new ScalarTypeName(associatedClassName);
            // The filter is passed as the first argument and the association's type as the second;
            // swapping them would change which templates pass.
            if (!omr.isSubtype(classFilter, associatedClassType)) {
                return false;
            }
        }
        // Reached when there is no filter or when the subtype check succeeded.
        return true;
    }
    
    /**
     * Local names are looked up first, so any of the six names here hides a parent descriptor of
     * the same name; other names fall through to the superclass.
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        NdProviderArgDescriptor descriptor = 
            (NdProviderArgDescriptor) argDescriptors3.get(name);
        if (descriptor == null) {
            descriptor = super.getDescriptor(name);
        }
        return descriptor;
    }

    public void reset(NdProviderContext context) throws NdTemplateException {
        // super.reset() is always called first
        super.reset(context);
        
        // reset our dynamic fields
        classFilter = null;
        // Clearing the not-available flags matters because setArgs only sets them, and stale flags
        // would make a later run report missing arguments.
        classNotAvailable = false;
        classNotAvailableReason = null;
        
        propertyName = null;
        propertyNotAvailable = false;
        propertyNotAvailableReason = null;
        methodName = null;
        
        // Defaults of true match the defaults of the boolean design descriptors, so an absent
        // include argument leaves that category in.
        includeExpressions = true;
        includeExpressionsNotAvailable = false;
        includeExpressionsNotAvailableReason = null;
        includeConditions = true;
        includeConditionsNotAvailable = false;
        includeConditionsNotAvailableReason = null;
        includeActions = true;
        includeActionsNotAvailable = false;
        includeActionsNotAvailableReason = null;
    }
    
    /**
     * Arguments are handled in array order, so a later duplicate overwrites an earlier one;
     * unknown names are ignored here and still reach the superclass.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
        for (int i = 0; i < args.length; i++) {
            String name = args[i].getName();
            // Multi-valued arguments are treated as having no value and go through the
            // not-available branch.
            String value = args[i].isSingleValue() ? args[i].getValue() : null;
            if (name.equals(ARG_CLASS_NAME)) {
                // For class, property and method, an empty string counts the same as no value.
                if (value != null && value.length() != 0) {
                    setClassArg(context, value);
                } else {
                    // Only the class and property arguments record why a value is missing; the
                    // method argument has no such branch.
                    classNotAvailable = args[i].isNotAvailable();
                    classNotAvailableReason = args[i].getNotAvailableReason();
                }
                
            } else if (name.equals(ARG_PROPERTY_NAME)) {
                if (value != null && value.length() != 0) {
                    propertyName = value;
                } else {
                    propertyNotAvailable = args[i].isNotAvailable();
                    propertyNotAvailableReason = args[i].getNotAvailableReason();
                }
                
            } else if (name.equals(ARG_METHOD_NAME)) {
                // An empty or absent method leaves methodName unchanged and records nothing.
                if (value != null && value.length() != 0) {
                    methodName = value;
                }
                
            } else if (name.equals(ARG_INCLUDE_EXPRESSIONS)) {
                if (value != null) {
                    // An empty string is not null, so it reaches Boolean.valueOf and yields false;
                    // "TRUE" yields true because the match ignores case, while "yes" yields false.
                    includeExpressions = Boolean.valueOf(value).booleanValue();
                } else {
                    includeExpressionsNotAvailable = args[i].isNotAvailable();
                    includeExpressionsNotAvailableReason = args[i].getNotAvailableReason();
                }
                
            } else if (name.equals(ARG_INCLUDE_CONDITIONS)) {
                if (value != null) {
                    includeConditions = Boolean.valueOf(value).booleanValue();
                } else {
                    includeConditionsNotAvailable = args[i].isNotAvailable();
                    includeConditionsNotAvailableReason = args[i].getNotAvailableReason();
                }
                
            } else if (name.equals(ARG_INCLUDE_ACTIONS)) {
                if (value != null) {
                    includeActions = Boolean.valueOf(value).booleanValue();
                } else {
                    includeActionsNotAvailable = args[i].isNotAvailable();
                    includeActionsNotAvailableReason = args[i].getNotAvailableReason();
                }
            }
        }
        // The superclass sees the full argument array, including the six names handled above.
        super.setArgs(context, args);
    }
    
    /**
     * A missing class argument is reported through missingDynamicArgument before the answer is
     * computed; the result is true only when a class filter was set.
     */
    protected boolean isTyped(NdProviderContext context) throws NdTemplateException {
        if (classNotAvailable) {
            missingDynamicArgument(ARG_CLASS_NAME, context, classNotAvailableReason);
        }
        return classFilter != null;
    }

    protected NdTemplate[] filterTemplates(NdProviderContext context,
            NdTemplate[] templates) throws NdTemplateException {
        // Capacity equals the input length, the most templates that can pass.
        Vector result = new Vector(templates.length);
        for (int i = 0; i < templates.length; i++) {
            NdTemplate template = templates[i];
            // Valued templates are treated as having no business info and are skipped, so the cast
            // runs only on non-valued templates.
            NdBusinessTemplateInfo btti = template.isValued() ? null :
                ((NdStructuredTemplate) template).getBusinessTemplateInfo();
            // Templates without business info, category or association are dropped before any
            // argument is checked.
            if (btti == null) {
                continue;
            }
            NdBusinessTemplateCategory category = btti.getCategory();
            if (category == null) {
                continue;
            }
            NdBusinessTemplateAssociation assoc = btti.getAssociation();
            if (assoc == null) {
                continue;
            }
            
            // match category
            if (includeExpressionsNotAvailable) {
                // These checks run inside the loop, so missing include arguments are reported only
                // once some template reaches this point, and again for each later template that
                // does.
                missingDynamicArgument(ARG_INCLUDE_EXPRESSIONS, context, includeExpressionsNotAvailableReason);
            }
            if (includeConditionsNotAvailable) {
                missingDynamicArgument(ARG_INCLUDE_CONDITIONS, context, includeConditionsNotAvailableReason);
            }
            if (includeActionsNotAvailable) {
                missingDynamicArgument(ARG_INCLUDE_ACTIONS, context, includeActionsNotAvailableReason);
            }
            String categoryType = category.getCategoryType();
            // A template is dropped only when its category type is excluded; for example, with
            // includeConditions false a "condition" template fails the second clause, while
            // category types other than the three named ones always pass.
            if (!((includeExpressions || !categoryType.equals(
                    "expression"))
                && (includeConditions || !categoryType.equals(
                        "condition"))
                && (includeActions || !categoryType.equals(
                        "action")))) {

                // criteria do not match
                continue;
            }
            
            // match association
            if (classNotAvailable) {
                // The category check comes first, so a template already dropped by category never
                // triggers the missing-class report.
                missingDynamicArgument(ARG_CLASS_NAME, context, classNotAvailableReason);
            }
            // check if the template class matches the filter
            if (!isClassApplicable(context, assoc)) {
                // Templates whose class does not satisfy the filter are dropped before the
                // property and method are looked at.
                continue;
            }
            
            if (propertyNotAvailable) {
                missingDynamicArgument(ARG_PROPERTY_NAME, context, propertyNotAvailableReason);
            }
            // check if the template property (if any) matches the filter property
            String associationType = assoc.getAssociationType();
            // The property filter takes precedence: when both property and method names are set,
            // the method name is ignored, and with neither set any association type passes.
            if (propertyName != null) {
                if (!associationType.equals(
                        "property")) {
                    continue;
                }
                // The cast depends on an association type of "property" meaning the object is a
                // property association.
                String property = ((NdBusinessTemplatePropertyAssociation) assoc).
                        getProperty();
                if (property == null || !property.equals(propertyName)) {
                    continue;
                }

            // check if the template method (if any) matches the filter method
            } else if (methodName != null) {
                // Same pattern as the property branch: the "method" type is checked first so that
                // the cast below holds.
                if (!associationType.equals(
                        "method")) {
                    continue;
                }
                String method = ((NdBusinessTemplateMethodAssociation) assoc).
                        getMethod();
                if (method == null || !method.equals(methodName)) {
                    continue;
                }
            }
            
            // criteria match -> add template to result
            result.addElement(templates[i]);
        }
        
        // Copies the matches into an exact-size array, keeping their input order; no matches give
        // an empty array.
        NdTemplate[] ts = new NdTemplate[result.size()];
        result.copyInto(ts);
        return ts;
    }

    /**
     * {@inheritDoc}
     * The display name derives from property AssociatedBttListProviderDisplayName.
     */
    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        // Text is read from the string table under the given key, so changing the display name
        // means changing that entry.
        return NdStrings.getString("AssociatedBttListProviderDisplayName");
    }

    /**
     * {@inheritDoc}
     * The description derives from property AssociatedBttListProviderDescription.
     */
    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("AssociatedBttListProviderDescription");
    }

    /**
     * {@inheritDoc}
     */
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        // A fixed key, unlike the display name and description, which are read from the string
        // table.
        return "AssociatedBttListProvider";
    }
    
    /**
     * {@inheritDoc}
     * The argument descriptors derive from properties
     * AssociatedBttClassNameArgDisplayName,
     * AssociatedBttClassNameArgDescription,
     * AssociatedBttPropertyNameArgDisplayName,
     * AssociatedBttPropertyNameArgDescription,
     * AssociatedBttMethodNameArgDisplayName,
     * AssociatedBttMethodNameArgDescription,
     * AssociatedBttIncludeExpressionsArgDisplayName,
     * AssociatedBttIncludeExpressionsArgDescription,
     * AssociatedBttIncludeConditionsArgDisplayName,
     * AssociatedBttIncludeConditionsArgDescription,
     * AssociatedBttIncludeActionsArgDisplayName, and
     * AssociatedBttIncludeActionsArgDescription.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        // super.getArgumentDescriptors() is always called first
        NdDesignProviderArg[] parentDescriptors = super.getArgumentDescriptors(context);
        // The result holds the parent descriptors first, in their order, followed by exactly six
        // new ones; adding a criterion means raising the 6 below.
        int parentDCount = parentDescriptors.length;
        NdDesignProviderArg[] descriptors =
            new NdDesignProviderArg[parentDCount + 6];
        System.arraycopy(parentDescriptors, 0, descriptors, 0, parentDCount);
        // i is the next free slot and ends at parentDCount + 6 after the last assignment.
        int i = parentDCount;
        
        // class criterium
        NdDesignProviderSrlTypeArg classArgDesc =
            new NdDesignProviderSrlTypeArg(ARG_CLASS_NAME);
        classArgDesc.setDisplayName(
                NdStrings.getString("AssociatedBttClassNameArgDisplayName"));
        classArgDesc.setDescription(
                NdStrings.getString("AssociatedBttClassNameArgDescription"));
        // The type flag value is passed through unchanged to the class argument descriptor.
        classArgDesc.setTypeFlags(2);
        descriptors[i++] = classArgDesc;
        
        // property criterium
        NdDesignProviderSrlEntityArg propertyArgDesc =
            new NdDesignProviderSrlEntityArg(ARG_PROPERTY_NAME);
        propertyArgDesc.setDisplayName(
                NdStrings.getString("AssociatedBttPropertyNameArgDisplayName"));
        propertyArgDesc.setDescription(
                NdStrings.getString("AssociatedBttPropertyNameArgDescription"));
        propertyArgDesc.setTypes(
            new String[] {"property"});
        // Declares the property argument as depending on the class argument.
        propertyArgDesc.setDependentArgNames(
                new String[] {ARG_CLASS_NAME});
        descriptors[i++] = propertyArgDesc;
        
        // method criterium
        NdDesignProviderSingleArg methodArgDesc = 
            new NdDesignProviderSingleArg(ARG_METHOD_NAME);
        methodArgDesc.setDisplayName(
                NdStrings.getString("AssociatedBttMethodNameArgDisplayName"));
        methodArgDesc.setDescription(
                NdStrings.getString("AssociatedBttMethodNameArgDescription"));
        // The method argument is a plain single argument, with no type list or dependency like the
        // property argument has.
        descriptors[i++] = methodArgDesc;
        
        // include expressions criterium
        NdDesignProviderBooleanArg includeExpressionsArgDesc =
            new NdDesignProviderBooleanArg(ARG_INCLUDE_EXPRESSIONS, true);
        // The true passed to the constructor above matches the default that reset gives
        // includeExpressions; the conditions and actions descriptors follow the same pattern.
        includeExpressionsArgDesc.setDisplayName(
                NdStrings.getString("AssociatedBttIncludeExpressionsArgDisplayName"));
        includeExpressionsArgDesc.setDescription(
                NdStrings.getString("AssociatedBttIncludeExpressionsArgDescription"));
        descriptors[i++] = includeExpressionsArgDesc;
        
        // include conditions criterium
        NdDesignProviderBooleanArg includeConditionsArgDesc =
            new NdDesignProviderBooleanArg(ARG_INCLUDE_CONDITIONS, true);
        includeConditionsArgDesc.setDisplayName(
                NdStrings.getString("AssociatedBttIncludeConditionsArgDisplayName"));
        includeConditionsArgDesc.setDescription(
                NdStrings.getString("AssociatedBttIncludeConditionsArgDescription"));
        descriptors[i++] = includeConditionsArgDesc;
        
        // include actions criterium
        NdDesignProviderBooleanArg includeActionsArgDesc =
            new NdDesignProviderBooleanArg(ARG_INCLUDE_ACTIONS, true);
        includeActionsArgDesc.setDisplayName(
                NdStrings.getString("AssociatedBttIncludeActionsArgDisplayName"));
        includeActionsArgDesc.setDescription(
                NdStrings.getString("AssociatedBttIncludeActionsArgDescription"));
        descriptors[i++] = includeActionsArgDesc;
        
        // Every slot is filled at this point, since six assignments follow the parent copy.
        return descriptors;
    }
}
