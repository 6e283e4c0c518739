/*
 * Gives each grammar symbol a fixed integer code, which node constructors pass to their base
 * class, and gives TOKEN_LABELS, a readable label for each code. Fields of an interface are
 * implicitly public, static and final.
 */
package com.quarilix.verifier.query.ql;

/**
 * Symbols used in grammar.
 * 
 * 
 */
public interface NdQlSymbolTable {

    /**
     * Codes are dense and run from 0 to 34, so each one can index TOKEN_LABELS directly.
     */
    int LOGICAL_LITERAL = 0;
    int INTEGER_LITERAL = 1;
    int REAL_LITERAL = 2;
    int STRING_LITERAL = 3;
    int DATE_LITERAL = 4;
    int TIME_LITERAL = 5;
    int TIMESTAMP_LITERAL = 6;
    int NULL_LITERAL = 7;
    int SPECIAL_LITERAL = 8;
    int QUANTITY_LITERAL = 9;
    int IDENTIFIER = 10;
    int PATH_EXPR = 11;
    int CMP_EXPR = 12;
    int CMP_TERNARY_EXPR = 13;
    int PRIMARY_EXPR = 14;
    int SCOPE_EXPR = 15;
    int ADD_EXPR = 16;
    int SUB_EXPR = 17;
    int MUL_EXPR = 18;
    int DIV_EXPR = 19;
    int NEG_EXPR = 20;
    int AND_EXPR = 21;
    int OR_EXPR = 22;
    int NOT_EXPR = 23;
    int FORALL_EXPR = 24;
    int EXISTS_EXPR = 25;
    int RANGE_EXPR = 26;
    int RANGE_CONTINUOUS_EXPR = 27;
    int PREDICATE_EXPR = 28;
    int STRUCT_EXPR = 29;
    int CONSEQUENT_STMT = 30;
    int QUERY_STMT = 31;
    int FACT_STMT = 32;
    int RULE_STMT = 33;
    int QUERY_UNIT = 34;

    /**
     * Indexed by symbol code, so entry i must label the constant whose value is i; the 35 entries
     * match codes 0 through 34. Adding, removing or reordering a code needs the same change here,
     * or labels shift onto the wrong symbols.
     */
    String[] TOKEN_LABELS = {
        "logical constant",
        "integer constant", "real constant", "string constant",
        "date constant", "time constant", "time stamp_constant", "null constant", "special constant", "quantity constant", "identifier",
        "path exp", "comparison exp", "ternary comparison_exp", "primary exp", "scope exp",
        "add exp", "sub exp", "mul exp", "div exp", "neg exp",
        "and exp", "or exp", "not exp", "forall exp", "exists exp", "range exp", "continuous range_exp", "predicate exp", "struct exp",
        "consequent statement", "query statement", "fact statement", "rule statement", "query unit"
    };
}
