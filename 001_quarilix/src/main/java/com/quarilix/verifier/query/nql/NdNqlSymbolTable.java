/*
 * Gives each compiled Verifier Query syntax-tree node kind a fixed integer id and a readable
 * label. Node constructors pass one of these ids to their superclass, for example every struct
 * expression constructor passes STRUCT_EXPR, and code reads the id back through getId() to decide
 * how to treat a node. The ids and TOKEN_LABELS are parallel, so they must change together.
 */
package com.quarilix.verifier.query.nql;

/**
 * Provides symbol names and constants for the compiled form of Verifier Query.
 *
 */
public interface NdNqlSymbolTable {
    /**
     * Ids run contiguously from 0 with no gaps, so each value is also an index into TOKEN_LABELS;
     * for example SUB_EXPR 26 selects "sub exp" and LOGICAL_LITERAL 0 selects "logical constant".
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
    int INFINITY_LITERAL = 10;
    /**
     * Triple expression name resolution compares a node's id to IDENTIFIER to choose between
     * reading an identifier node and reading a path expression node.
     */
    int IDENTIFIER = 11;
    int IT = 12;
    int IS = 13;
    int PREDICATE_NAME = 14;
    int VARIABLE_DEF_EXPR = 15;
    int SUBJECT_NAME_EXPR = 16;
    int PATH_EXPR = 17;
    int PRIMARY_EXPR = 18;
    int CMP_EXPR = 19;
    int CMP_TERNARY_EXPR = 20;
    int CMP_EFFECTIVE_EXPR = 21;
    int RANGE_EXPR = 22;
    int RANGE_CONTINUOUS_EXPR = 23;
    int SCOPE_EXPR = 24;
    int ADD_EXPR = 25;
    int SUB_EXPR = 26;
    int MUL_EXPR = 27;
    int DIV_EXPR = 28;
    int NEG_EXPR = 29;
    int AND_EXPR = 30;
    int OR_EXPR = 31;
    int NOT_EXPR = 32;
    int FORALL_EXPR = 33;
    int EXISTS_EXPR = 34;
    int PREDICATE_EXPR = 35;
    int TRIPLE_EXPR = 36;
    int STRUCT_EXPR = 37;
    int LIST_EXPR = 38;
    int CONSEQUENT_STMT = 39;
    int QUERY_STMT = 40;
    int FACT_STMT = 41;
    int RULE_STMT = 42;
    /**
     * QUERY_UNIT is the highest id, 43, so TOKEN_LABELS must hold 44 entries; a new constant needs
     * its label inserted at the matching position, or every later label shifts.
     */
    int QUERY_UNIT = 43;

    /**
     * User-friendly names for the above abstract syntax tree constants, indexed by
     * the respective constant values.
     */
    String[] TOKEN_LABELS = new String[]{
            "logical constant",
            "integer constant",
            "real constant",
            "string constant",
            "date constant",
            "time constant",
            "time stamp_constant",
            "null constant",
            "special constant",
            "quantity constant",
            "infinity constant",
            "identifier",
            "it identifier",
            "is identifier",
            "predicate name",
            "variable def_exp",
            "subject name_expr",
            "path exp",
            "primary exp",
            "comparison exp",
            "ternary comparison_exp",
            "effective comparison_exp",
            "range exp",
            "continuous range_exp",
            "scope exp",
            "add exp",
            "sub exp",
            "mul exp",
            "div exp",
            "neg exp",
            "and exp",
            "or exp",
            "not exp",
            "forall exp",
            "exists exp",
            "predicate exp",
            "triple exp",
            "struct exp",
            "list exp",
            "consequent statement",
            "query statement",
            "fact statement",
            "rule statement",
            "query unit"
    };
}
