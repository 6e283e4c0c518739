/*
 * Defines the string comparison operators a template condition can use and registers all of them
 * with the inherited operator registry when an instance is built. Each operator is described by
 * three strings held in parallel constant families: a fixed hyphenated identifier, a fixed English
 * phrase, and a display name looked up through NdStrings when the class is initialized. The
 * constructor hands each matching triple to addOperator, so the families must stay in step: a new
 * operator needs one constant in each family plus one addOperator call.
 */
package com.quarilix.template.engine.provider;

/**
 * String tests for Content element.
 */
public class NdStringOperatorsProvider extends NdOperatorsProvider
{
    /*
     * ====================================================================================
     * OPERATOR IDENTIFIERS (NOT TRANSLATABLE!)
     * ====================================================================================
     */

    public static final String OP_EXACTLY_MATCHES = "exactly-matches";
    /**
     * Case-insensitive identifiers are the plain identifier with a "ci-" prefix, e.g.
     * "exactly-matches" and "ci-exactly-matches"; each ci constant below has a plain partner
     * further down.
     */
    public static final String OP_CI_EXACTLY_MATCHES = "ci-exactly-matches";
    public static final String OP_DOES_NOT_EXACTLY_MATCH = "does-not-exactly-match";
    public static final String OP_CI_DOES_NOT_EXACTLY_MATCH = "ci-does-not-exactly-match";
    public static final String OP_CONTAINS_MATCH = "contains-match";
    public static final String OP_CI_CONTAINS_MATCH = "ci-contains-match";
    public static final String OP_DOES_NOT_CONTAIN_MATCH = "does-not-contain-match";
    public static final String OP_CI_DOES_NOT_CONTAIN_MATCH = "ci-does-not-contain-match";
    public static final String OP_CI_CONTAINS = "ci-contains";
    public static final String OP_CI_ENDS_WITH = "ci-ends-with";
    /**
     * The "IS" in a constant name does not appear in its value: OP_CI_IS_CONTAINED_IN is
     * "ci-contained-in", so compare against the constant rather than deriving the string from the
     * name.
     */
    public static final String OP_CI_IS_CONTAINED_IN = "ci-contained-in";
    public static final String OP_CI_IS_DIFFERENT_FROM = "ci-different-from";
    public static final String OP_CI_IS_EQUAL_TO = "ci-equal-to";
    public static final String OP_CI_IS_GREATER_THAN = "ci-greater-than";
    public static final String OP_CI_IS_GREATER_THAN_OR_EQUAL_TO = "ci-greater-than-or-equal-to";
    public static final String OP_CI_IS_LESS_THAN = "ci-less-than";
    public static final String OP_CI_IS_LESS_THAN_OR_EQUAL_TO = "ci-less-than-or-equal-to";
    public static final String OP_CI_IS_NOT_CONTAINED_IN = "ci-not-contained-in";
    public static final String OP_CI_STARTS_WITH = "ci-starts-with";
    public static final String OP_CONTAINS = "contains";
    public static final String OP_ENDS_WITH = "ends-with";
    public static final String OP_IS_CONTAINED_IN = "contained-in";
    public static final String OP_IS_DIFFERENT_FROM = "different-from";
    public static final String OP_IS_EQUAL_TO = "equal-to";
    public static final String OP_IS_GREATER_THAN = "greater-than";
    public static final String OP_IS_GREATER_THAN_OR_EQUAL_TO = "greater-than-or-equal-to";
    public static final String OP_IS_LESS_THAN = "less-than";
    public static final String OP_IS_LESS_THAN_OR_EQUAL_TO = "less-than-or-equal-to";
    public static final String OP_IS_NOT_CONTAINED_IN = "not-contained-in";
    public static final String OP_STARTS_WITH = "starts-with";

    /**
     * One fixed English phrase per identifier above; a case-insensitive phrase is its plain phrase
     * followed by " (ignoring case)", e.g. "is equal to" and "is equal to (ignoring case)". These
     * never pass through NdStrings, so they are the same in every language, unlike the OP_DISPLAY_
     * names below.
     */
    public static final String OP_CONTENT_EXACTLY_MATCHES = "exactly matches";
    public static final String OP_CONTENT_CI_EXACTLY_MATCHES = "exactly matches (ignoring case)";
    public static final String OP_CONTENT_DOES_NOT_EXACTLY_MATCH = "does not exactly match";
    public static final String OP_CONTENT_CI_DOES_NOT_EXACTLY_MATCH = "does not exactly match (ignoring case)";
    public static final String OP_CONTENT_CONTAINS_MATCH = "contains match";
    public static final String OP_CONTENT_CI_CONTAINS_MATCH = "contains match (ignoring case)";
    public static final String OP_CONTENT_DOES_NOT_CONTAIN_MATCH = "does not contain match";
    public static final String OP_CONTENT_CI_DOES_NOT_CONTAIN_MATCH = "does not contain match (ignoring case)";
    /**
     * The contains and contained-in phrases add the word "text" ("contains text", "is contained in
     * text") that their identifiers "ci-contains" and "ci-contained-in" lack; the match phrases
     * above do not.
     */
    public static final String OP_CONTENT_CI_CONTAINS = "contains text (ignoring case)";
    public static final String OP_CONTENT_CI_ENDS_WITH = "ends with (ignoring case)";
    public static final String OP_CONTENT_CI_IS_CONTAINED_IN = "is contained in text (ignoring case)";
    public static final String OP_CONTENT_CI_IS_DIFFERENT_FROM = "is different from (ignoring case)";
    public static final String OP_CONTENT_CI_IS_EQUAL_TO = "is equal to (ignoring case)";
    public static final String OP_CONTENT_CI_IS_GREATER_THAN = "is greater than (ignoring case)";
    public static final String OP_CONTENT_CI_IS_GREATER_THAN_OR_EQUAL_TO = "is greater than or equal to (ignoring case)";
    public static final String OP_CONTENT_CI_IS_LESS_THAN = "is less than (ignoring case)";
    public static final String OP_CONTENT_CI_IS_LESS_THAN_OR_EQUAL_TO = "is less than or equal to (ignoring case)";
    public static final String OP_CONTENT_CI_IS_NOT_CONTAINED_IN = "is not contained in text (ignoring case)";
    public static final String OP_CONTENT_CI_STARTS_WITH = "starts with (ignoring case)";
    public static final String OP_CONTENT_CONTAINS = "contains text";
    public static final String OP_CONTENT_ENDS_WITH = "ends with";
    public static final String OP_CONTENT_IS_CONTAINED_IN = "is contained in text";
    public static final String OP_CONTENT_IS_DIFFERENT_FROM = "is different from";
    public static final String OP_CONTENT_IS_EQUAL_TO = "is equal to";
    public static final String OP_CONTENT_IS_GREATER_THAN = "is greater than";
    public static final String OP_CONTENT_IS_GREATER_THAN_OR_EQUAL_TO = "is greater than or equal to";
    public static final String OP_CONTENT_IS_LESS_THAN = "is less than";
    public static final String OP_CONTENT_IS_LESS_THAN_OR_EQUAL_TO = "is less than or equal to";
    public static final String OP_CONTENT_IS_NOT_CONTAINED_IN = "is not contained in text";
    public static final String OP_CONTENT_STARTS_WITH = "starts with";


    /*
     * ====================================================================================
     * OPERATOR TRANSLATABLE DISPLAY NAMES 
     * ====================================================================================
     */

    public static final String OP_DISPLAY_EXACTLY_MATCHES = 
            NdStrings.getText("ExactlyMatches");
    public static final String OP_DISPLAY_CI_EXACTLY_MATCHES = 
            NdStrings.getText("CiExactlyMatches");
    public static final String OP_DISPLAY_DOES_NOT_EXACTLY_MATCH = 
            NdStrings.getText("DoesNotExactlyMatch");
    public static final String OP_DISPLAY_CI_DOES_NOT_EXACTLY_MATCH = 
            NdStrings.getText("CiDoesNotExactlyMatch");    
    public static final String OP_DISPLAY_CONTAINS_MATCH = 
            NdStrings.getText("ContainsMatch");
    public static final String OP_DISPLAY_CI_CONTAINS_MATCH = 
            NdStrings.getText("CiContainsMatch");
    public static final String OP_DISPLAY_DOES_NOT_CONTAIN_MATCH = 
            NdStrings.getText("DoesNotContainMatch");
    public static final String OP_DISPLAY_CI_DOES_NOT_CONTAIN_MATCH = 
            NdStrings.getText("CiDoesNotContainMatch");        
    public static final String OP_DISPLAY_CI_CONTAINS = 
            NdStrings.getText("CiContains");
    public static final String OP_DISPLAY_CI_ENDS_WITH = 
            NdStrings.getText("CiEndsWith");
    public static final String OP_DISPLAY_CI_IS_CONTAINED_IN = 
            NdStrings.getText("CiContainedIn");
    public static final String OP_DISPLAY_CI_IS_DIFFERENT_FROM = 
            NdStrings.getText("CiDifferentFrom");
    public static final String OP_DISPLAY_CI_IS_EQUAL_TO = 
            NdStrings.getText("CiEqualTo");
    public static final String OP_DISPLAY_CI_IS_GREATER_THAN = 
            NdStrings.getText("CiGreaterThan");
    public static final String OP_DISPLAY_CI_IS_GREATER_THAN_OR_EQUAL_TO = 
            NdStrings.getText("CiGreaterThanOrEqualTo");
    public static final String OP_DISPLAY_CI_IS_LESS_THAN = 
            NdStrings.getText("CiLessThan");
    public static final String OP_DISPLAY_CI_IS_LESS_THAN_OR_EQUAL_TO = 
            NdStrings.getText("CiLessThanOrEqualTo");
    public static final String OP_DISPLAY_CI_IS_NOT_CONTAINED_IN = 
            NdStrings.getText("CiNotContainedIn");
    public static final String OP_DISPLAY_CI_STARTS_WITH = 
            NdStrings.getText("CiStartsWith");
    public static final String OP_DISPLAY_CONTAINS = 
            NdStrings.getText("Contains");
    public static final String OP_DISPLAY_ENDS_WITH = 
            NdStrings.getText("EndsWith");
    public static final String OP_DISPLAY_IS_CONTAINED_IN = 
            NdStrings.getText("ContainedIn");
    public static final String OP_DISPLAY_IS_DIFFERENT_FROM = 
            NdStrings.getText("DifferentFrom");
    public static final String OP_DISPLAY_IS_EQUAL_TO = 
            NdStrings.getText("EqualTo");
    public static final String OP_DISPLAY_IS_GREATER_THAN = 
            NdStrings.getText("GreaterThan");
    public static final String OP_DISPLAY_IS_GREATER_THAN_OR_EQUAL_TO = 
            NdStrings.getText("GreaterThanOrEqualTo");
    public static final String OP_DISPLAY_IS_LESS_THAN = 
            NdStrings.getText("LessThan");
    public static final String OP_DISPLAY_IS_LESS_THAN_OR_EQUAL_TO = 
            NdStrings.getText("LessThanOrEqualTo");
    public static final String OP_DISPLAY_IS_NOT_CONTAINED_IN = 
            NdStrings.getText("NotContainedIn");
    public static final String OP_DISPLAY_STARTS_WITH = 
            NdStrings.getText("StartsWith");
    
    
    /*
     * ====================================================================================
     * CONSTRUCTORS
     * ====================================================================================
     */

    public NdStringOperatorsProvider()
    {
        // NdOperatorsProvider's no-argument constructor has already run implicitly before this
        // first call. Every call passes identifier, fixed phrase and display name in that order,
        // all three sharing one suffix, e.g. OP_IS_EQUAL_TO, OP_CONTENT_IS_EQUAL_TO,
        // OP_DISPLAY_IS_EQUAL_TO; mixing suffixes would pair an identifier with another operator's
        // labels.
        addOperator(
                OP_IS_EQUAL_TO,
                OP_CONTENT_IS_EQUAL_TO,
                OP_DISPLAY_IS_EQUAL_TO);
        addOperator(
                OP_IS_DIFFERENT_FROM,
                OP_CONTENT_IS_DIFFERENT_FROM,
                OP_DISPLAY_IS_DIFFERENT_FROM);
        addOperator(
                OP_CONTAINS,
                OP_CONTENT_CONTAINS,
                OP_DISPLAY_CONTAINS);
        addOperator(
                OP_IS_CONTAINED_IN,
                OP_CONTENT_IS_CONTAINED_IN,
                OP_DISPLAY_IS_CONTAINED_IN);
        // Each operator in this first block sits next to its negation: different-from follows
        // equal-to, and not-contained-in follows contained-in.
        addOperator(
                OP_IS_NOT_CONTAINED_IN,
                OP_CONTENT_IS_NOT_CONTAINED_IN,
                OP_DISPLAY_IS_NOT_CONTAINED_IN);        
        addOperator(
                OP_STARTS_WITH,
                OP_CONTENT_STARTS_WITH,
                OP_DISPLAY_STARTS_WITH);
        addOperator(
                OP_ENDS_WITH,
                OP_CONTENT_ENDS_WITH,
                OP_DISPLAY_ENDS_WITH);
        // The four ordering comparisons close the block of eleven plain operators; the ci block
        // below repeats these eleven in the same order.
        addOperator(
                OP_IS_GREATER_THAN,
                OP_CONTENT_IS_GREATER_THAN,
                OP_DISPLAY_IS_GREATER_THAN);
        addOperator(
                OP_IS_GREATER_THAN_OR_EQUAL_TO,
                OP_CONTENT_IS_GREATER_THAN_OR_EQUAL_TO,
                OP_DISPLAY_IS_GREATER_THAN_OR_EQUAL_TO);
        addOperator(
                OP_IS_LESS_THAN,
                OP_CONTENT_IS_LESS_THAN,
                OP_DISPLAY_IS_LESS_THAN);
        addOperator(
                OP_IS_LESS_THAN_OR_EQUAL_TO,
                OP_CONTENT_IS_LESS_THAN_OR_EQUAL_TO,
                OP_DISPLAY_IS_LESS_THAN_OR_EQUAL_TO);

        // The exact and contains match operators and their negations form a separate group of
        // four, mirrored by the four ci match operators registered last.
        addOperator(
                OP_EXACTLY_MATCHES,
                OP_CONTENT_EXACTLY_MATCHES,
                OP_DISPLAY_EXACTLY_MATCHES);
        addOperator(
                OP_DOES_NOT_EXACTLY_MATCH,
                OP_CONTENT_DOES_NOT_EXACTLY_MATCH,
                OP_DISPLAY_DOES_NOT_EXACTLY_MATCH);
        addOperator(
                OP_CONTAINS_MATCH,
                OP_CONTENT_CONTAINS_MATCH,
                OP_DISPLAY_CONTAINS_MATCH);
        addOperator(
                OP_DOES_NOT_CONTAIN_MATCH,
                OP_CONTENT_DOES_NOT_CONTAIN_MATCH,
                OP_DISPLAY_DOES_NOT_CONTAIN_MATCH);
        
        // Case-insensitive counterparts of the eleven plain operators, in the same order, so the
        // nth call here pairs with the nth call of the first block; this first one pairs with
        // OP_IS_EQUAL_TO.
        addOperator(
                OP_CI_IS_EQUAL_TO,
                OP_CONTENT_CI_IS_EQUAL_TO,
                OP_DISPLAY_CI_IS_EQUAL_TO);
        addOperator(
                OP_CI_IS_DIFFERENT_FROM,
                OP_CONTENT_CI_IS_DIFFERENT_FROM,
                OP_DISPLAY_CI_IS_DIFFERENT_FROM);
        addOperator(
                OP_CI_CONTAINS,
                OP_CONTENT_CI_CONTAINS,
                OP_DISPLAY_CI_CONTAINS);
        addOperator(
                OP_CI_IS_CONTAINED_IN,
                OP_CONTENT_CI_IS_CONTAINED_IN,
                OP_DISPLAY_CI_IS_CONTAINED_IN);
        addOperator(
                OP_CI_IS_NOT_CONTAINED_IN,
                OP_CONTENT_CI_IS_NOT_CONTAINED_IN,
                OP_DISPLAY_CI_IS_NOT_CONTAINED_IN);
        addOperator(
                OP_CI_STARTS_WITH,
                OP_CONTENT_CI_STARTS_WITH,
                OP_DISPLAY_CI_STARTS_WITH);
        addOperator(
                OP_CI_ENDS_WITH,
                OP_CONTENT_CI_ENDS_WITH,
                OP_DISPLAY_CI_ENDS_WITH);
        addOperator(
                OP_CI_IS_GREATER_THAN,
                OP_CONTENT_CI_IS_GREATER_THAN,
                OP_DISPLAY_CI_IS_GREATER_THAN);
        addOperator(
                OP_CI_IS_GREATER_THAN_OR_EQUAL_TO,
                OP_CONTENT_CI_IS_GREATER_THAN_OR_EQUAL_TO,
                OP_DISPLAY_CI_IS_GREATER_THAN_OR_EQUAL_TO);
        addOperator(
                OP_CI_IS_LESS_THAN,
                OP_CONTENT_CI_IS_LESS_THAN,
                OP_DISPLAY_CI_IS_LESS_THAN);
        addOperator(
                OP_CI_IS_LESS_THAN_OR_EQUAL_TO,
                OP_CONTENT_CI_IS_LESS_THAN_OR_EQUAL_TO,
                OP_DISPLAY_CI_IS_LESS_THAN_OR_EQUAL_TO);

        // Last group: ci versions of the four match operators, bringing the total to 30
        // registrations, one per identifier constant; an identifier left out of this constructor
        // never reaches addOperator.
        addOperator(
                OP_CI_EXACTLY_MATCHES,
                OP_CONTENT_CI_EXACTLY_MATCHES,
                OP_DISPLAY_CI_EXACTLY_MATCHES);
        addOperator(
                OP_CI_DOES_NOT_EXACTLY_MATCH,
                OP_CONTENT_CI_DOES_NOT_EXACTLY_MATCH,
                OP_DISPLAY_CI_DOES_NOT_EXACTLY_MATCH);                
        addOperator(
                OP_CI_CONTAINS_MATCH,
                OP_CONTENT_CI_CONTAINS_MATCH,
                OP_DISPLAY_CI_CONTAINS_MATCH);                
        addOperator(
                OP_CI_DOES_NOT_CONTAIN_MATCH,
                OP_CONTENT_CI_DOES_NOT_CONTAIN_MATCH,
                OP_DISPLAY_CI_DOES_NOT_CONTAIN_MATCH);                
    }
}
