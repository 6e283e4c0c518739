/*
 * Wraps a class-members list provider, named by the list argument, and narrows and reshapes its
 * entries for a template designer's pick list. setArgs records the arguments and raises change
 * flags. ensureInitialized runs lazily from every value query: it resolves the wrapped provider,
 * loads the supported parameter types, and pushes the class name, type list and exclusions into
 * it. Display and instantiation values both pass through normalizeMethodValues, which drops
 * methods with unsupported parameter types and renames NdMathBuiltIns members with a Math prefix.
 * The convert methods then pair the two resulting arrays by index, and reset clears everything so
 * the instance can be configured again.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.engine.provider.NdDesignProviderValuedTemplateArg;
import com.quarilix.util.NdSystemProperties;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Acts both as a constrained list provider that supplies values and as a design provider that
 * describes its own arguments to the editor.
 */
public class NdPromSrlFilteredClassMembersProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider
{


/**
 * Each occurrence of this argument adds one entry to collectionTypes; repeated values are ignored.
 */
public static final String ARG_SUPPORTED_TYPES_FOR_COLLECTION = "exp-type-collection";

/**
 * Each occurrence adds one entry to expressionTypes; repeated values are ignored.
 */
public static final String ARG_SUPPORTED_TYPES_FOR_EXPRESSION = "expression-types";

/**
 * Boolean text; when true, ensureInitialized collects exclusion values from the
 * filter-collections-list templates.
 */
public static final String ARG_FILTER_COLLECTIONS = "filter-collection";

/**
 * Repeatable argument; each non-empty value is kept together with a repository reference built
 * from it.
 */
public static final String ARG_FILTER_COLLECTIONS_LIST = "filter-collections-list";

public static final String ARG_CLASS = "class";

/**
 * Names a list template whose instantiation values are merged into supportedParamTypes.
 */
public static final String ARG_SUPPORTED_PARAM_TYPES = "supported-param-types";

/**
 * Names the template whose provider must be an NdPromSrlClassMembersProvider; any other provider
 * type leaves this provider without a wrapped source.
 */
public static final String ARG_LIST = "list";

/**
 * When true, collection types are left out of the type list handed to the wrapped provider's
 * filters.
 */
public static final String ARG_HIDE_COLLECTIONS = "hide-collections";

public static final String ARG_SHOW_SELECT_PROP_HEADER = "show-select-header";

/**
 * Entity name whose members are shown with MATH_PREFIX in display and instantiation values and are
 * mapped to a math() prefix in content values.
 */
private static final String MATH_BUILT_INS_ENTITY = "NdMathBuiltIns";

private static final String MATH_PREFIX = "Math";

/**
 * Shared by all instances and passed unchanged to initializeFilters; reset does not clear it.
 */
private static Vector excludedNames = new Vector();

private static Vector excludedInstantiationNames = new Vector();

/**
 * Set when setArgs receives a different list argument object; cleared once resolution has been
 * attempted.
 */
private boolean listChanged;

/**
 * Set when a new expression or collection type is added; it makes ensureInitialized push the
 * filters again.
 */
private boolean typesChanged;

private boolean paramTypesChanged;

/**
 * Wrapped provider; while it is null, every value query returns an empty array.
 */
private NdPromSrlClassMembersProvider classMembersProvider;

private NdProviderStaticArg listArg;

private NdProviderStaticArg paramTypesArg;

private Vector expressionTypes = new Vector();

private Vector collectionTypes = new Vector();

private Vector supportedParamTypes = new Vector();

private String className;

private boolean showSelectHeader;

private boolean hideCollections;

private boolean filterCollections;

/**
 * Parallel to filterCollectionReferences by index; both are replaced only when a setArgs call
 * supplies at least one non-empty entry.
 */
private NdProviderStaticArg[] filterCollectionArgs;

private NdRepositoryItemReference[] filterCollectionReferences;

/**
 * Once true, ensureInitialized returns immediately, so arguments changed later through setArgs
 * take effect only after reset.
 */
private boolean initialized;


static {
    excludedNames.addElement("class");
    excludedInstantiationNames.addElement("getClass");
}

/**
 * All configuration arrives later through setArgs.
 */
public  NdPromSrlFilteredClassMembersProvider() {}

@Override
public void reset(NdProviderContext providerContext) throws NdTemplateException {
    // The base state is cleared first, then every instance field goes back to its constructed
    // value; the static exclusion vectors are left as they are.
    super.reset(providerContext);
    initialized = false;
    showSelectHeader = false;
    listChanged = false;
    filterCollections = false;
    hideCollections = false;
    typesChanged = false;
    paramTypesChanged = false;
    classMembersProvider = null;
    listArg = null;
    paramTypesArg = null;
    className = null;
    filterCollectionArgs = null;
    filterCollectionReferences = null;
    expressionTypes.removeAllElements();
    collectionTypes.removeAllElements();
    supportedParamTypes.removeAllElements();
}

@Override
public Object[] getAllowedDisplayValues(NdProviderContext providerContext) throws NdTemplateException {
    String[] ndvalues = getDisplayValues(providerContext);
    return prependSelectHeader(ndvalues);
}

/**
 * Same as the display variant: the filtered instantiation list with the optional header in front.
 */
public String[] getAllowedInstantiationValues(NdProviderContext providerContext) throws NdTemplateException {
    String[] ndvalues = getInstantiationValues(providerContext);
    return prependSelectHeader(ndvalues);
}

/**
 * Accepts any value without checking it against the list.
 */
public boolean validateInstantiationValue(NdProviderContext providerContext, String value) throws NdTemplateException {
    return true;
}

/**
 * Returns the same array when it is null or the header is off. Otherwise it returns a new array
 * one element longer with the header at index 0, so every index is shifted by one against the
 * unheaded arrays the convert methods use. For example, [a, b] becomes [<header>, a, b].
 */
private String[] prependSelectHeader(String[] values) {
    Object header = null;

    if ((values == null) || (! showSelectHeader)) {
        return values;
    }

    String formatText;

    // Without a class name, the message is formatted with an empty string.
    if (className != null) {
        formatText = className;
    }
    else {
        formatText = "";
    }

    String[] newValues = new String[values.length + 1];

    newValues[0] = "<" + NdStrings.formatWithOne("FilteredClassMembersSelectAProperty", formatText) + ">";

    if (values.length > 0) {
        System.arraycopy(values, 0, newValues, 1, values.length);
    }

    return newValues;
}

/**
 * Java values are the display values, including any header.
 */
public Object[] getAllowedJavaValues(NdProviderContext providerContext) throws NdTemplateException {
    Object[] ndvalues = getAllowedDisplayValues(providerContext);
    return ndvalues;
}

/**
 * Only values containing '(' are treated as methods. Any other value is returned as given, without
 * initializing anything.
 */
public String convertToContentValue(NdProviderContext providerContext, String instValue) throws NdTemplateException {
    String content = instValue;

    if (hasParenthesis(instValue)) {
        // Initialization is needed here so that classMembersProvider is known for the entity check
        // below.
        ensureInitialized(providerContext);
        //
        // Strip the argument list and any leading type
        //
        content = stripArguments(instValue);

        // Example: with an NdMathBuiltIns provider, "double MathRound(double)" strips to
        // "MathRound" and then becomes "math()Round".
        if (classMembersProvider != null) {
            if (NdPromSrlFilteredClassMembersProvider.MATH_BUILT_INS_ENTITY.equals(classMembersProvider.getEntityName())) {
                if (content.startsWith(NdPromSrlFilteredClassMembersProvider.MATH_PREFIX)) {
                    content = "math()" + content.substring(NdPromSrlFilteredClassMembersProvider.MATH_PREFIX.length());
                }
            }
        }
    }

    return content;
}

/**
 * Finds the first instantiation value equal to instValue and takes the display value at the same
 * index. If nothing matches, or the match is empty, it falls back to instValue itself.
 */
public Object convertToDisplayValue(NdProviderContext providerContext, String instValue) throws NdTemplateException {
    String displayValue = "";

    String[] dvalues = getDisplayValues(providerContext);

    String[] instValues = getInstantiationValues(providerContext);

    if ((dvalues != null) && (instValues != null)) {
        for (int i = 0; i < instValues.length; i++) {
            if (instValues[i].equals(instValue)) {
                displayValue = dvalues[i];
                break;
            }
        }
        //
        // In case this is a method, strip arguments
        //
        int args_pos = displayValue.indexOf('(');

        if (args_pos > - 1) {
            displayValue = displayValue.substring(0, args_pos);
        }
    }

    // A null instValue with no match yields the empty string.
    if ((displayValue.length() == 0) && (instValue != null)) {
        displayValue = instValue;
    }

    return displayValue;
}

/**
 * Reverse positional lookup: the first display value equal to javaValue gives the instantiation
 * value at that index. With no match the result is an empty string, and that includes the header
 * text, which the unheaded arrays never hold.
 */
public String convertFromJavaObject(NdProviderContext providerContext, Object javaValue) throws NdTemplateException {
    String instValue = "";

    String[] dvalues = getDisplayValues(providerContext);

    String[] instValues = getInstantiationValues(providerContext);

    if ((dvalues != null) && (instValues != null)) {
        for (int i = 0; i < dvalues.length; i++) {
            if (dvalues[i].equals(javaValue)) {
                return instValues[i];
            }
        }
    }

    return instValue;
}

/**
 * Same positional lookup as convertFromJavaObject, because Java values and display values are the
 * same strings.
 */
public String convertFromDisplayValue(NdProviderContext providerContext, Object displayValue) throws NdTemplateException {
    String instValue = "";

    String[] dvalues = getDisplayValues(providerContext);

    String[] instValues = getInstantiationValues(providerContext);

    if ((dvalues != null) && (instValues != null)) {
        for (int i = 0; i < dvalues.length; i++) {
            if (dvalues[i].equals(displayValue)) {
                return instValues[i];
            }
        }
    }

    return instValue;
}

/**
 * Returns the display string paired with instValue, with no argument stripping, or null when
 * nothing matches.
 */
public Object convertToJavaObject(NdProviderContext providerContext, String instValue) throws NdTemplateException {
    Object javaValue = null;

    String[] dvalues = getDisplayValues(providerContext);

    String[] instValues = getInstantiationValues(providerContext);

    if ((dvalues != null) && (instValues != null)) {
        for (int i = 0; i < instValues.length; i++) {
            if (instValues[i].equals(instValue)) {
                return dvalues[i];
            }
        }
    }

    return javaValue;
}

/**
 * Applies one batch of static args. Type arguments accumulate across calls. List and
 * parameter-type arguments count as changed only when a different object arrives, compared by
 * identity. Boolean texts go through Boolean.valueOf, so any text other than "true" (case ignored)
 * gives false. A null or empty value leaves the previous setting unchanged.
 */
public void setArgs(NdProviderContext providerContext, NdProviderStaticArg[] targs) throws NdTemplateException {
    // These collect filter-collection entries from this call only; they are copied into the fields
    // at the end.
    Vector filterCollectionArgsVector = new Vector();

    Vector filterCollectionReferencesVector = new Vector();

    for (int i = 0; i < targs.length; i++) {
        String argName = targs[i].getName();

        if (NdPromSrlFilteredClassMembersProvider.ARG_SUPPORTED_TYPES_FOR_EXPRESSION.equals(argName)) {
            String sprop = targs[i].getValue();

            // A type that is already present leaves typesChanged as it was.
            if (!expressionTypes.contains(sprop)) {
                expressionTypes.addElement(sprop);
                typesChanged = true;
            }
        }
        else if (NdPromSrlFilteredClassMembersProvider.ARG_LIST.equals(argName)) {
            if (targs[i] != listArg) {
                listArg = targs[i];
                listChanged = true;
            }
        }
        else if (NdPromSrlFilteredClassMembersProvider.ARG_SUPPORTED_PARAM_TYPES.equals(argName)) {
            if (targs[i] != paramTypesArg) {
                paramTypesArg = targs[i];
                paramTypesChanged = true;
            }
        }
        else if (NdPromSrlFilteredClassMembersProvider.ARG_CLASS.equals(argName)) {
            String sprop = targs[i].getValue();

            // An empty class value keeps the previously set class name.
            if ((sprop != null) && (sprop.length() > 0)) {
                className = sprop;
            }
        }
        else if (NdPromSrlFilteredClassMembersProvider.ARG_SHOW_SELECT_PROP_HEADER.equals(argName)) {
            String sprop = targs[i].getValue();

            if ((sprop != null) && (sprop.length() != 0)) {
                showSelectHeader = Boolean.valueOf(sprop).booleanValue();
            }
        }
        else if (argName.equals(NdPromSrlFilteredClassMembersProvider.ARG_FILTER_COLLECTIONS)) {
            String sprop = targs[i].getValue();

            if ((sprop != null) && (sprop.length() > 0)) {
                filterCollections = Boolean.valueOf(sprop).booleanValue();
            }
        }
        else if (argName.equals(NdPromSrlFilteredClassMembersProvider.ARG_FILTER_COLLECTIONS_LIST)) {
            String sprop = targs[i].getValue();

            if ((sprop != null) && (sprop.length() > 0)) {
                filterCollectionArgsVector.addElement(targs[i]);
                // The argument and its reference are added together so that the two arrays share
                // indices.
                filterCollectionReferencesVector.addElement(createRepositoryItemReference(providerContext, targs[i].getValue()));
            }
        }
        else if (NdPromSrlFilteredClassMembersProvider.ARG_HIDE_COLLECTIONS.equals(argName)) {
            String sprop = targs[i].getValue();

            if ((sprop != null) && (sprop.length() != 0)) {
                hideCollections = Boolean.valueOf(sprop).booleanValue();
            }
        }
        else if (NdPromSrlFilteredClassMembersProvider.ARG_SUPPORTED_TYPES_FOR_COLLECTION.equals(argName)) {
            String sprop = targs[i].getValue();

            if (!collectionTypes.contains(sprop)) {
                collectionTypes.addElement(sprop);
                typesChanged = true;
            }
        }
    }

    // If this call brings no filter-collections-list entries, the arrays from earlier calls are
    // kept.
    if (filterCollectionReferencesVector.size() > 0) {
        this.filterCollectionArgs = new NdProviderStaticArg[filterCollectionArgsVector.size()];
        filterCollectionArgsVector.copyInto(this.filterCollectionArgs);
        this.filterCollectionReferences = new NdRepositoryItemReference[filterCollectionReferencesVector.size()];
        filterCollectionReferencesVector.copyInto(this.filterCollectionReferences);
    }
}

/**
 * Builds fresh descriptors on every call for the nine argument names that setArgs understands.
 * Each boolean argument offers the NdBooleanProvider true and false choices with false as the
 * default. Each list argument accepts global, local and list-valued templates of the named
 * provider class.
 */
public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext providerContext) throws NdTemplateException {
    NdDesignProviderSelectableArg showSelectHeaderArg = new NdDesignProviderSelectableArg(NdPromSrlFilteredClassMembersProvider.ARG_SHOW_SELECT_PROP_HEADER);
    showSelectHeaderArg.setDisplayName(NdStrings.getString("FilteredClassMembersSelectHeaderArgDisplayName"));
    showSelectHeaderArg.setDescription(NdStrings.getString("FilteredClassMembersSelectHeaderArgDescription"));
    showSelectHeaderArg.setChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
    showSelectHeaderArg.setDisplayChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
    showSelectHeaderArg.setDefaultValue(NdBooleanProvider.DEFAULT_FALSE_VALUE);
    showSelectHeaderArg.setMandatory(false);

    // Only NdPromSrlClassMembersProvider templates are offered, which matches the instanceof check
    // in resolveListProvider; it takes a single value.
    NdDesignProviderValuedTemplateArg classMembersArg = new  NdDesignProviderValuedTemplateArg(NdPromSrlFilteredClassMembersProvider.ARG_LIST);
    classMembersArg.setDisplayKey("ValueListReference");
    classMembersArg.setDisplayName(NdStrings.getString("FilteredClassMembersClassMembersArgDisplayName"));
    classMembersArg.setNewCmdName(NdStrings.getString("FilteredClassMembersClassMembersArgDisplayName"));
    classMembersArg.setDescription(NdStrings.getString("FilteredClassMembersClassMembersArgDisplayName"));
    classMembersArg.setGlobalTemplateAllowed(true);
    classMembersArg.setLocalTemplateAllowed(true);
    classMembersArg.setGroup(NdStrings.getString("ListOfValues"));
    classMembersArg.setMultiple(false);
    classMembersArg.setListValuedTemplateAllowed(true);
    classMembersArg.setNonListValuedTemplateAllowed(true);
    classMembersArg.setAllowedProviderClassName(NdPromSrlClassMembersProvider.class.getName());

    // Allows multiple values; setArgs adds each one to expressionTypes.
    NdDesignProviderValuedTemplateArg supportedExprTypesArg = new  NdDesignProviderValuedTemplateArg(NdPromSrlFilteredClassMembersProvider.ARG_SUPPORTED_TYPES_FOR_EXPRESSION);
    supportedExprTypesArg.setDisplayKey("ValueListReference");
    supportedExprTypesArg.setDisplayName(NdStrings.getString("FilteredClassMembersSupportedTypesForExpressionArgDisplayName"));
    supportedExprTypesArg.setNewCmdName(NdStrings.getString("FilteredClassMembersSupportedTypesForExpressionArgDisplayName"));
    supportedExprTypesArg.setDescription(NdStrings.getString("FilteredClassMembersSupportedTypesForExpressionArgDisplayName"));
    supportedExprTypesArg.setGlobalTemplateAllowed(true);
    supportedExprTypesArg.setLocalTemplateAllowed(true);
    supportedExprTypesArg.setGroup(NdStrings.getString("ListOfValues"));
    supportedExprTypesArg.setMultiple(true);
    supportedExprTypesArg.setListValuedTemplateAllowed(true);
    supportedExprTypesArg.setAllowedProviderClassName(NdConstrainedListProvider.class.getName());

    NdDesignProviderValuedTemplateArg supportedCollectionTypesArg = new  NdDesignProviderValuedTemplateArg(NdPromSrlFilteredClassMembersProvider.ARG_SUPPORTED_TYPES_FOR_COLLECTION);
    supportedCollectionTypesArg.setDisplayKey("ValueListReference");
    supportedCollectionTypesArg.setDisplayName(NdStrings.getString("FilteredClassMembersSupportedTypesForCollectionArgDisplayName"));
    supportedCollectionTypesArg.setNewCmdName(NdStrings.getString("FilteredClassMembersSupportedTypesForCollectionArgDisplayName"));
    supportedCollectionTypesArg.setDescription(NdStrings.getString("FilteredClassMembersSupportedTypesForCollectionArgDisplayName"));
    supportedCollectionTypesArg.setGlobalTemplateAllowed(true);
    supportedCollectionTypesArg.setLocalTemplateAllowed(true);
    supportedCollectionTypesArg.setGroup(NdStrings.getString("ListOfValues"));
    supportedCollectionTypesArg.setMultiple(true);
    supportedCollectionTypesArg.setListValuedTemplateAllowed(true);
    supportedCollectionTypesArg.setAllowedProviderClassName(NdConstrainedListProvider.class.getName());

    // A single list reference; its values are read later by ensureInitialized rather than stored
    // when set.
    NdDesignProviderValuedTemplateArg supportedArgTypesArg = new  NdDesignProviderValuedTemplateArg(NdPromSrlFilteredClassMembersProvider.ARG_SUPPORTED_PARAM_TYPES);
    supportedArgTypesArg.setDisplayKey("ValueListReference");
    supportedArgTypesArg.setDisplayName(NdStrings.getString("FilteredClassMembersSupportedMethodParamTypesArgDisplayName"));
    supportedArgTypesArg.setNewCmdName(NdStrings.getString("FilteredClassMembersSupportedMethodParamTypesArgDisplayName"));
    supportedArgTypesArg.setDescription(NdStrings.getString("FilteredClassMembersSupportedMethodParamTypesArgDisplayName"));
    supportedArgTypesArg.setGlobalTemplateAllowed(true);
    supportedArgTypesArg.setLocalTemplateAllowed(true);
    supportedArgTypesArg.setGroup(NdStrings.getString("ListOfValues"));
    supportedArgTypesArg.setMultiple(false);
    supportedArgTypesArg.setListValuedTemplateAllowed(true);
    supportedArgTypesArg.setAllowedProviderClassName(NdConstrainedListProvider.class.getName());

    // Optional; without it, ensureInitialized does not send a class argument to the wrapped
    // provider.
    NdDesignProviderSrlTypeArg classNameArg = new  NdDesignProviderSrlTypeArg(NdPromSrlFilteredClassMembersProvider.ARG_CLASS);
    classNameArg.setDisplayName(NdStrings.getString("FilteredClassMembersClassNameArgDisplayName"));
    classNameArg.setNewCmdName(NdStrings.getString("FilteredClassMembersClassNameArgCommandName"));
    classNameArg.setDescription(NdStrings.getString("FilteredClassMembersClassNameArgDescription"));
    classNameArg.setTypeFlags(26);
    classNameArg.setMandatory(false);

    NdDesignProviderSelectableArg hideCollectionsArg = new NdDesignProviderSelectableArg(NdPromSrlFilteredClassMembersProvider.ARG_HIDE_COLLECTIONS);
    hideCollectionsArg.setDisplayName(NdStrings.getString("FilteredClassMembersHideCollectionTypeDisplayName"));
    hideCollectionsArg.setDescription(NdStrings.getString("FilteredClassMembersHideCollectionTypeDescription"));
    hideCollectionsArg.setChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
    hideCollectionsArg.setDisplayChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
    hideCollectionsArg.setDefaultValue(NdBooleanProvider.DEFAULT_FALSE_VALUE);
    hideCollectionsArg.setMandatory(false);

    NdDesignProviderSelectableArg filterCollectionsArg = new  NdDesignProviderSelectableArg(NdPromSrlFilteredClassMembersProvider.ARG_FILTER_COLLECTIONS);
    filterCollectionsArg.setDisplayName(NdStrings.getString("FilteredClassMembersShouldFilterCollectionsDisplayName"));
    filterCollectionsArg.setDescription(NdStrings.getString("FilteredClassMembersShouldFilterCollectionsDescription"));
    filterCollectionsArg.setChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
    filterCollectionsArg.setDisplayChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
    filterCollectionsArg.setDefaultValue(NdBooleanProvider.DEFAULT_FALSE_VALUE);
    filterCollectionsArg.setMandatory(false);

    // Allows multiple values, one list template per entry, matching the parallel arrays that
    // setArgs fills.
    NdDesignProviderValuedTemplateArg filteredCollectionsArg = new  NdDesignProviderValuedTemplateArg(NdPromSrlFilteredClassMembersProvider.ARG_FILTER_COLLECTIONS_LIST);
    filteredCollectionsArg.setDisplayKey("ValueListReference");
    filteredCollectionsArg.setDisplayName(NdStrings.getString("FilteredClassMembersFilteredCollectionsDisplayName"));
    filteredCollectionsArg.setNewCmdName(NdStrings.getString("FilteredClassMembersFilteredCollectionsCommandName"));
    filteredCollectionsArg.setDescription(NdStrings.getString("FilteredClassMembersFilteredCollectionsDescription"));
    filteredCollectionsArg.setGlobalTemplateAllowed(true);
    filteredCollectionsArg.setLocalTemplateAllowed(true);
    filteredCollectionsArg.setGroup(NdStrings.getString("ListOfValues"));
    filteredCollectionsArg.setMultiple(true);
    filteredCollectionsArg.setListValuedTemplateAllowed(true);
    filteredCollectionsArg.setAllowedProviderClassName(NdConstrainedListProvider.class.getName());

    return new  NdDesignProviderArg[] {showSelectHeaderArg, classMembersArg, supportedExprTypesArg, supportedCollectionTypesArg, supportedArgTypesArg, classNameArg, filterCollectionsArg, hideCollectionsArg, filteredCollectionsArg};
}

public String getDescription(NdProviderContext providerContext) throws NdTemplateException {
    return NdStrings.getString("FilteredClassMembersProviderDescription");
}

public String getDisplayKey(NdProviderContext providerContext) throws NdTemplateException {
    return "CustomProvider";
}

public String getDisplayName(NdProviderContext providerContext) throws NdTemplateException {
    return NdStrings.getString("FilteredClassMembersProviderDisplayName");
}

/**
 * Returns an empty array when no wrapped provider can be resolved. Otherwise it returns that
 * provider's display values filtered and renamed by normalizeMethodValues. The cast expects the
 * wrapped provider to return a String array.
 */
private String[] getDisplayValues(NdProviderContext providerContext) throws NdTemplateException {
    if (ensureInitialized(providerContext)) {
        String[] ndvalues = (String[]) classMembersProvider.getAllowedDisplayValues(providerContext);
        ndvalues = normalizeMethodValues(ndvalues);
        return ndvalues;
    }

    return new  String[0];
}

private String[] getInstantiationValues(NdProviderContext providerContext) throws NdTemplateException {
    if (ensureInitialized(providerContext)) {
        String[] ndvalues = classMembersProvider.getAllowedInstantiationValues(providerContext);
        ndvalues = normalizeMethodValues(ndvalues);
        return ndvalues;
    }

    return new  String[0];
}

/**
 * Lazy setup that runs before any value lookup. The list is resolved first because the filter step
 * needs the wrapped provider. Each step is guarded by its own change flag. initialized becomes
 * true only when a wrapped provider exists; otherwise the guarded steps are checked again on the
 * next call.
 */
private boolean ensureInitialized(NdProviderContext providerContext) throws NdTemplateException {
    if (initialized) {
        return true;
    }

    //
    // Resolve the class members provider from the list argument
    //
    if (listChanged) {
        if (listArg != null) {
            resolveListProvider(providerContext);
            listChanged = false;
        }
    }

    //
    // Pull in external supported parameter types data
    //
    if (paramTypesChanged) {
        if (paramTypesArg != null) {
            NdConstrainedListProvider dataProvider = lookupProvider(providerContext, paramTypesArg);

            if (dataProvider != null) {
             String[] ndvalues = dataProvider.getAllowedInstantiationValues(providerContext);

            // New parameter types are appended without duplicates; nothing is removed before
            // reset.
            for (int i = 0; i < ndvalues.length; i++) {
                if (!supportedParamTypes.contains(ndvalues[i])) {
                    supportedParamTypes.addElement(ndvalues[i]);
                }
            }
            }

            // Cleared even when the lookup returned null, so this argument is looked up again only
            // when setArgs passes a different object.
            paramTypesChanged = false;
        }
    }

    //
    // type list change will impact values, reset them
    //
    if ((typesChanged) && (expressionTypes.size() > 0) && (classMembersProvider != null)) {
        if ((className != null) && (className.length() > 0)) {
             // Hands the wrapped provider just the class name before its filters are set.
             NdProviderStaticArg[] args = {new  NdProviderStaticSingleArg(NdPromSrlFilteredClassMembersProvider.ARG_CLASS, className)};

            classMembersProvider.setArgs(providerContext, args);
            classMembersProvider.setDeepTypeChecks(true);
            classMembersProvider.setQualifyNames(false);
        }

         Vector exprTypes = expressionTypes;

        // A copy is made before adding the collection types, so expressionTypes itself never holds
        // them. For example, expression [int] and collection [List] give [int, List], unless
        // hideCollections is true.
        if (!hideCollections) {
            exprTypes = new Vector(expressionTypes);
            exprTypes.addAll(collectionTypes);
        }

         Vector exclusions = null;

        // When filterCollections is off, the exclusions are passed as null.
        if (filterCollections) {
            exclusions = collectFilterCollectionValues(providerContext);
        }

        classMembersProvider.initializeFilters(providerContext, exprTypes, excludedNames, excludedInstantiationNames, filterCollections, exclusions);

        typesChanged = false;
    }

    initialized = (classMembersProvider != null);

     return initialized;
}

/**
 * Sets classMembersProvider only when the looked-up provider is an NdPromSrlClassMembersProvider;
 * otherwise the previous value stays.
 */
private void resolveListProvider(NdProviderContext providerContext) throws NdTemplateException {
    if (listArg == null) {
        return;
    }

    NdConstrainedListProvider lprovider = lookupProvider(providerContext, listArg);

    if (lprovider instanceof NdPromSrlClassMembersProvider) {
        classMembersProvider = (NdPromSrlClassMembersProvider) lprovider;
    }
}

/**
 * Builds the union of the instantiation values of every filter-collection list, in first-seen
 * order. Unavailable lists are skipped, and the result is an empty vector when there are no lists.
 */
private Vector collectFilterCollectionValues(NdProviderContext providerContext) throws NdTemplateException {
     Vector exclusions = new  Vector();

    if (filterCollectionArgs != null) {
        for (int i = 0; i < filterCollectionArgs.length; i++) {
            NdConstrainedListProvider lprovider = lookupProvider(providerContext, filterCollectionArgs[i]);

            if (lprovider == null) {
                continue;
            }

             String[] ndvalues = lprovider.getAllowedInstantiationValues(providerContext);

            for (int e_index = 0; e_index < ndvalues.length; e_index++) {
                if (!exclusions.contains(ndvalues[e_index])) {
                    exclusions.addElement(ndvalues[e_index]);
                }
            }
        }
    }

    return exclusions;
}

/**
 * Turns a static argument into the list provider of the template it names. It returns null when
 * the argument is marked not available, printing the reason only in debug mode. Otherwise it
 * builds a repository reference from the argument value, looks up the template through the context
 * and casts its provider to NdConstrainedListProvider.
 */
private NdConstrainedListProvider lookupProvider(NdProviderContext providerContext, NdProviderStaticArg arg) throws NdTemplateException {
    NdConstrainedListProvider lprovider;

    if (arg.isNotAvailable()) {
        if (NdSystemProperties.isDebugModeEnabled()) {
            arg.getNotAvailableReason().printStackTrace(System.err);
        }

        return null;
    }

    try {
         NdRepositoryItemReference ref = providerContext.getTemplateManager().getReferenceFactory().createRepositoryItemReference(arg.getValue());

         Object tmpl = null;

         Object parent_tmpl = null;

        // Registers this provider as the invoker before the lookup runs.
        providerContext.setInvoker(this, 200);

         NdValuedTemplate providerTemplate = (NdValuedTemplate) providerContext.lookupTemplate(ref, arg);

         NdTemplateValueProvider valProvider = providerTemplate.getProvider(false);

        // The template and the current element are pushed onto the context once the provider has
        // been fetched.
        providerContext.pushValuedTemplate(providerTemplate);

        providerContext.pushCurrentElement(providerContext.getCurrentElement());

        lprovider = (NdConstrainedListProvider) valProvider;
    }
    catch (NdInvalidTemplateException ex) {
        throw new  NdTemplateException(ex);
    }
    catch (NdTemplateException ex) {
        throw new  NdTemplateException(ex);
    }

    return lprovider;
}

/**
 * Keeps the original order. It returns the same array when that array is null or empty and a new
 * array otherwise. A method is dropped when any of its comma-separated parameter types is missing
 * from supportedParamTypes. With an empty supported list, every method that has parameters is
 * dropped, while "()" methods and plain properties stay.
 */
private String[] normalizeMethodValues(String[] ndvalues) {
    if ((ndvalues == null) || (ndvalues.length == 0)) {
        return ndvalues;
    }

     Vector normValues = new  Vector();

    for (int i = 0; i < ndvalues.length; i++) {
         String ndvalue = ndvalues[i];

         boolean skip_value = false;

        if (hasParenthesis(ndvalue)) {
             // Only the first '(' and the first ')' are examined; if ')' comes before '(', the
             // value is kept unchanged.
             int open_parent_pos = ndvalue.indexOf('(');

             int close_parent_pos = ndvalue.indexOf(')');

            if ((open_parent_pos > - 1) && (close_parent_pos > open_parent_pos)) {
                 String param_str = ndvalue.substring(open_parent_pos + 1, close_parent_pos).trim();

                 StringTokenizer arg_toks = new  StringTokenizer(param_str, ",");

                //
                // Exclude any properties in which the method argument types are not supported
                //
                while (arg_toks.hasMoreTokens()) {
                     String arg_type = arg_toks.nextToken().trim();

                    // Blank tokens left after trimming do not count as a parameter type.
                    if ((arg_type.length() > 0) && (! supportedParamTypes.contains(arg_type))) {
                        skip_value = true;
                        break;
                    }
                }
                //
                // Map NdMathBuiltIns properties to friendly Math names
                //
                if ((! skip_value) && (ndvalue.indexOf(NdPromSrlFilteredClassMembersProvider.MATH_BUILT_INS_ENTITY) > -1)) {
                     // Splits the text before '(' at its first space into a modifier part and a
                     // name. For example, "double NdMathBuiltInsRound(double)" yields "double" and
                     // "NdMathBuiltInsRound" and is rebuilt as "double MathRound(double)".
                     String method_type = ndvalue.substring(0, open_parent_pos);

                     String method_arg = ndvalue.substring(open_parent_pos);

                     String modifiers = null;

                     String method_name = method_type;

                    if (method_type.indexOf(' ') > -1) {
                        modifiers = method_type.substring(0, method_type.indexOf(' '));
                        method_name = method_type.substring(method_type.indexOf(' ') + 1);
                    }

                    // The entity name may appear elsewhere in the value, so the rename happens
                    // only when the name itself starts with it.
                    if (method_name.startsWith(NdPromSrlFilteredClassMembersProvider.MATH_BUILT_INS_ENTITY)) {
                        method_name = NdPromSrlFilteredClassMembersProvider.MATH_PREFIX + method_name.substring(NdPromSrlFilteredClassMembersProvider.MATH_BUILT_INS_ENTITY.length());

                        if (modifiers != null) {
                            method_name = modifiers + " " + method_name;
                        }

                        ndvalue = method_name + method_arg;
                    }
                }
            }
        }

        if (! skip_value) {
            normValues.addElement(ndvalue);
        }
    }

     String[] retArray = new  String[normValues.size()];

    normValues.copyInto(retArray);

    return retArray;
}

/**
 * Cuts the value at the first '(' and then drops everything up to the first space after position
 * 0. For example, "double MathRound(double)" gives "MathRound". Only the first word is removed, so
 * "static double MathRound(...)" would give "double MathRound".
 */
private static String stripArguments(String instValue) {
     int arg_pos = instValue.indexOf('(');

    if (arg_pos > - 1) {
        instValue = instValue.substring(0, arg_pos);
    }

    arg_pos = instValue.indexOf(' ');

    if (arg_pos > 0) {
        instValue = instValue.substring(arg_pos).trim();
    }

    return instValue;
}

/**
 * True when the value contains '('; a null value gives false.
 */
private boolean hasParenthesis(String ndvalue) {
     boolean rv = false;

    if (ndvalue != null) {
         int open_parent_pos = ndvalue.indexOf('(');

        rv = (open_parent_pos > - 1);
    }

    return rv;
}

}
