/*
 * Holds the integer codes for binding kinds and count modes, the binding type names, the count
 * suffixes and the built-in template names that DecisionBindingSupport combines into full binding
 * template names. Counted variants are a binding type name plus a count suffix, and full names are
 * a prefix, a dot and a binding type.
 */
package com.quarilix.template.metaphor.binding;

/**
 * Constants for the built-in bindings of decision metaphors.
 */
public final class BindingConstants
{
    // Constants only, no instances allowed
    private BindingConstants()
    {
    }


    //-------------------------------------------------------------------------
    // Constants
    // ---------

    // Binding "kinds".
    public static final int KIND_NONE     = 0;
    /**
     * KIND_SINGLE is the default binding kind, and an array element type gets KIND_MULTIPLE
     * instead.
     */
    public static final int KIND_SINGLE   = 1;
    public static final int KIND_MULTIPLE = 2;
    public static final int KIND_COUNTED  = 3;
    /**
     * With KIND_METHOD, only the method action binding is offered, plus the method return binding
     * when the metaphor tooltip equals the resolved element type.
     */
    public static final int KIND_METHOD   = 4;

    // Count modes.
    public static final int COUNT_EVERY = 1;
    /**
     * The "exactly" mode has no constant here, and the code uses the literal 4 for it, so a new
     * mode must not take 4.
     */
    public static final int COUNT_AT_LEAST = 2;
    public static final int COUNT_AT_MOST = 3;

    // The package name with the built-in bindings, used here to format the
    // binding template strings.
    static final String BINDING_PACKAGE = "HpCA3aezfvW7qaUftqvMmEgUmPL";

    // The name of the built-in class properties provider.
    public static final String BUILT_IN_CLASS_PROPERTIES_PROVIDER =
            "ZflwwyXLKEhzcbPIeMdeUOafcgR.Built-inClassPropertiesProvider";

    // Names of the built-in binding templates.
    public static final String EMPTY_BINDING_TEMPLATE = BINDING_PACKAGE +
            ".__ND_EmptyBindingTemplate";
    /**
     * Put first in the list for single cell groups of metaphor types 0 and 5; other groups get the
     * empty template first and the otherwise template last.
     */
    public static final String NULL_ACTION_BINDING_TEMPLATE = BINDING_PACKAGE +
            ".__ND_NullActionBindingTemplate";
    public static final String OTHERWISE_BINDING_TEMPLATE = BINDING_PACKAGE +
            ".__ND_OtherwiseBindingTemplate";

    // The binding type names.
    public static final String EQUAL_TO = "Equal to";
    public static final String EQUALS_ONE_OF = "Equals one of";
    public static final String ASSIGNMENT = "Assignment";
    public static final String GREATER_THAN = "Greater than";
    public static final String LESS_THAN = "Less than";
    public static final String GREATER_THAN_OR_EQUAL_TO = "Greater than or equal to";
    public static final String LESS_THAN_OR_EQUAL_TO = "Less than or equal to";
    public static final String INCLUDE_RANGE = "Include range";
    public static final String EXCLUDE_RANGE = "Exclude range";
    public static final String INCLUDE_EXCLUDE_RANGE = "Include exclude range";
    public static final String EXCLUDE_INCLUDE_RANGE = "Exclude include range";
    public static final String CONDITION_NOT_APPLICABLE = "Condition not applicable";
    public static final String ACTION_NOT_APPLICABLE = "Action not applicable";
    public static final String RETURN = "Return";
    public static final String RETURN_NOT_APPLICABLE = "Return not applicable";
    public static final String SRL = "Srl";

    /**
     * Each suffix starts with a space, so stripping its length restores the base type, e.g.
     * "Greater than at most" becomes "Greater than".
     */
    public static final String EVERY_SUFFIX = " every";
    public static final String AT_LEAST_SUFFIX = " at least";
    public static final String AT_MOST_SUFFIX = " at most";
    public static final String EXACTLY_SUFFIX = " exactly";

    public static final String METHOD_ACTION = "MethodAction";
    public static final String METHOD_RETURN = "MethodReturn";
}
