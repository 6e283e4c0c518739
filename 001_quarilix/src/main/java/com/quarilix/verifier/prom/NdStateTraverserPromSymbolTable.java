/*
 * Gives each kind of model element a dense integer code from 0 to 101, and pairs every code with a
 * display label in TOKEN_LABELS, where the label for code n sits at index n. The codes come in
 * groups: rule-language constants and declarations, then expressions, then statements, then flow
 * elements, then project and decision metaphors. Code that holds one of these ints can show it as
 * TOKEN_LABELS[code]. The 102 codes and 102 labels stay aligned only while both lists keep the
 * same order.
 */
package com.quarilix.verifier.prom;

/**
 * Works as a holder of constants: every field is implicitly public, static and final, so callers
 * reach the codes without an instance. The int fields are compile-time constants and get inlined
 * where they are used, so reading one does not initialize the interface. Only the first access to
 * TOKEN_LABELS runs the NdStrings lookups.
 */
public interface NdStateTraverserPromSymbolTable
{
    
    /**
     * Codes 0 to 7 cover literal constants. SRL_CONST_BUILTIN is 0, so it is also the first array
     * index.
     */
    public static final int SRL_CONST_BUILTIN = 0;
    public static final int SRL_CONST_DATE = 1;
    public static final int SRL_CONST_INTEGER = 2;
    public static final int SRL_CONST_MONEY = 3;
    public static final int SRL_CONST_REAL = 4;
    public static final int SRL_CONST_STRING = 5;
    public static final int SRL_CONST_TIME = 6;
    public static final int SRL_CONST_TIMESTAMP = 7;
    /**
     * SRL_PARAMETER and SRL_VARIABLE take their labels from the keys formal_parameter and
     * ruleset_variable. SRL_VARIABLE_DECLARATION at 24 maps to function_variable, so check the
     * label key when the shown text differs from the constant's name.
     */
    public static final int SRL_PARAMETER = 8;
    public static final int SRL_VARIABLE = 9;
    public static final int SRL_COLLECTION = 10;
    public static final int SRL_CONSTRAINT = 11;
    public static final int SRL_TEST = 12;
    public static final int SRL_CLASS = 13;
    public static final int SRL_ENUMERATION = 14;
    public static final int SRL_REASON_CODE_LIST = 15;
    public static final int SRL_FUNCTION = 16;
    public static final int SRL_RULESET = 17;
    public static final int SRL_EVENT_RULE = 18;
    public static final int SRL_NAMED_OBJECT = 19;
    public static final int SRL_PATTERN = 20;
    public static final int SRL_TEMPORAL_CONSTRAINTS = 21;
    public static final int SRL_RULE_CONDITION = 22;
    public static final int SRL_RULE = 23;
    public static final int SRL_VARIABLE_DECLARATION = 24;
    public static final int SRL_BETWEEN = 25;
    public static final int SRL_ARITHMETIC = 26;
    public static final int SRL_COMPARISON = 27;
    public static final int SRL_LOGICAL = 28;
    public static final int SRL_CALL = 29;
    public static final int SRL_ARG = 30;
    public static final int SRL_BINDING = 31;
    public static final int SRL_CAST = 32;
    /**
     * SRL_CLASS_TEST is labelled through the instance_of key, and SRL_CONCAT at 34 through
     * string_concatenation.
     */
    public static final int SRL_CLASS_TEST = 33;
    public static final int SRL_CONCAT = 34;
    public static final int SRL_EVERY_INDEXED = 35;
    public static final int SRL_IDENTIFIER = 36;
    public static final int SRL_INDEXED = 37;
    public static final int SRL_INDEX = 38;
    public static final int SRL_INSTANTIATION = 39;
    public static final int SRL_IT = 40;
    public static final int SRL_MEMBER_PROPERTY = 41;
    public static final int SRL_METHOD = 42;
    public static final int SRL_NEW = 43;
    public static final int SRL_OLD = 44;
    public static final int SRL_QUANTIFIED_TEST = 45;
    public static final int SRL_QUANTITY = 46;
    public static final int SRL_RAW = 47;
    public static final int SRL_AVAILABLE = 48;
    public static final int SRL_BLANK_STRING_TEST = 49;
    public static final int SRL_EMPTY_COLLECTION_TEST = 50;
    public static final int SRL_NOT = 51;
    public static final int SRL_PLUS_MINUS_UNARY = 52;
    public static final int SRL_WHILE = 53;
    public static final int SRL_UNTIL = 54;    
    
    /**
     * FLOW_TEST has a FLOW prefix yet sits at 55, between the SRL expression codes and the SRL
     * statement codes. Moving it would shift every later code and its label by one.
     */
    public static final int FLOW_TEST = 55;
    
    
    /**
     * Statement codes start here at 56, and SRL_DO at 62 is shown with the loop_body label.
     * SRL_INSTANTIATION_ASSIGNMENT and SRL_INSTANTIATION_ASSIGNMENT_STATEMENT, at 65 and 66, look
     * up the same key, so they display identically.
     */
    public static final int SRL_STATEMENT_EXPRESSION = 56;
    public static final int SRL_STATEMENT_LIST = 57;
    public static final int SRL_CASE = 58;
    public static final int SRL_OTHERWISE = 59;
    public static final int SRL_SELECT = 60;
    public static final int SRL_LOOP = 61;
    public static final int SRL_DO = 62;
    public static final int SRL_ARITHMETIC_ASSIGNMENT = 63;
    public static final int SRL_ASSIGNMENT = 64;
    public static final int SRL_INSTANTIATION_ASSIGNMENT = 65;
    public static final int SRL_INSTANTIATION_ASSIGNMENT_STATEMENT = 66;
    public static final int SRL_BLOCK = 67;
    public static final int SRL_CREATE = 68;
    public static final int SRL_DELETE = 69;
    public static final int SRL_FOREACH = 70;
    public static final int SRL_IF = 71;
    public static final int SRL_LOCAL_NAMED_OBJECT = 72;
    public static final int SRL_COMPOSITE_INITIALIZER = 73;
    public static final int SRL_RETURN = 74;
    public static final int SRL_THROW = 75;
    public static final int SRL_CATCH = 76;
    public static final int SRL_FINALLY = 77;
    public static final int SRL_TRY = 78;
    /**
     * Flow codes run from 79 to 94. FLOW_ASSIGNMENT at 82 uses the same assignment key as
     * SRL_ASSIGNMENT at 64, and FLOW_LOOP at 88 uses the same loop key as SRL_LOOP at 61. Because
     * of this, a label cannot be mapped back to a single code.
     */
    public static final int FLOW_VARIABLE = 79;
    public static final int FLOW_CONDITION = 80;
    public static final int FLOW_INPUT = 81;
    public static final int FLOW_ASSIGNMENT = 82;
    public static final int FLOW_ASSIGNMENT_LIST = 83;
    public static final int FLOW_EVENT = 84;
    public static final int FLOW_EVENT_SET = 85;
    public static final int FLOW_EVENT_LIST = 86;
    public static final int FLOW_FLOW = 87;
    public static final int FLOW_LOOP = 88;
    public static final int FLOW_SUBPROCESS = 89;
    public static final int FLOW_DECISION_BRANCH = 90;
    public static final int FLOW_DECISION_BRANCH_TEST = 91;
    public static final int FLOW_DECISION = 92;
    public static final int FLOW_TASK = 93;
    public static final int FLOW_RULEFLOW = 94;
    /**
     * RULES_PROJECT and the METAPHOR codes close the range. METAPHOR_SCORE_MODEL at 101 is the
     * highest code, so TOKEN_LABELS holds 102 entries.
     */
    public static final int RULES_PROJECT = 95;
    public static final int METAPHOR_DECISION_GRAPH = 96;
    public static final int METAPHOR_DECISION_GRAPH_NODE = 97;
    public static final int METAPHOR_DECISION_TREE = 98;
    public static final int METAPHOR_DECISION_TREE_NODE = 99;
    public static final int METAPHOR_DECISION_TABLE = 100;
    /**
     * A new kind needs the next code, 102, here and a matching label appended at the end of
     * TOKEN_LABELS, because the array has no key other than position.
     */
    public static final int METAPHOR_SCORE_MODEL = 101;

        
    /**
     * Filled once, when the interface is initialized, by one NdStrings.lookup call per key in code
     * order. For example, SRL_RULE is 23, so TOKEN_LABELS[23] is the label for the rule key. An
     * int outside 0 to 101 used as an index throws ArrayIndexOutOfBoundsException instead of
     * yielding a label.
     */
    public static final String [] TOKEN_LABELS = new String []
    {            
        NdStrings.lookup( "built-in_constant" ),
        NdStrings.lookup( "date_constant" ),
        NdStrings.lookup( "integer_constant" ),
        NdStrings.lookup( "money_constant" ),
        NdStrings.lookup( "real_constant" ),
        NdStrings.lookup( "string_constant" ),
        NdStrings.lookup( "time_constant" ),
        NdStrings.lookup( "time_stamp_constant" ),
        NdStrings.lookup( "formal_parameter" ),
        NdStrings.lookup( "ruleset_variable" ),
        NdStrings.lookup( "collection" ),
        NdStrings.lookup( "constraint" ),
        NdStrings.lookup( "test" ),
        NdStrings.lookup( "class" ),
        NdStrings.lookup( "enumeration" ),
        NdStrings.lookup( "reason_code_list" ),
        NdStrings.lookup( "function" ),
        NdStrings.lookup( "ruleset" ),
        NdStrings.lookup( "event_rule" ),
        NdStrings.lookup( "named_object" ),
        NdStrings.lookup( "pattern" ),
        NdStrings.lookup( "temporal_constraints" ),
        NdStrings.lookup( "rule_condition" ),
        NdStrings.lookup( "rule" ),
        NdStrings.lookup( "function_variable" ),
        NdStrings.lookup( "between" ),
        NdStrings.lookup( "arithmetic" ),
        NdStrings.lookup( "comparison" ),
        NdStrings.lookup( "logical" ),
        NdStrings.lookup( "call" ),
        NdStrings.lookup( "argument" ),
        NdStrings.lookup( "binding" ),
        NdStrings.lookup( "cast" ),
        NdStrings.lookup( "instance_of" ),
        NdStrings.lookup( "string_concatenation" ),
        NdStrings.lookup( "every_indexed" ),
        NdStrings.lookup( "identifier" ),
        NdStrings.lookup( "indexed" ),
        NdStrings.lookup( "collection_index" ),
        NdStrings.lookup( "instantiation" ),
        NdStrings.lookup( "it" ),
        NdStrings.lookup( "property" ),
        NdStrings.lookup( "method_call" ),
        NdStrings.lookup( "new" ),
        NdStrings.lookup( "old" ),
        NdStrings.lookup( "quantified" ),
        NdStrings.lookup( "quantity" ),
        NdStrings.lookup( "raw" ),
        NdStrings.lookup( "available" ),
        NdStrings.lookup( "blank_string_test" ),
        NdStrings.lookup( "empty_collection_test" ),
        NdStrings.lookup( "logical_negation" ),
        NdStrings.lookup( "arithmetical_unary" ),
        NdStrings.lookup( "while_test" ),        
        NdStrings.lookup( "until_test" ),        

        NdStrings.lookup( "flow_test" ),        
        
        NdStrings.lookup( "expression" ),        
        NdStrings.lookup( "list" ),        
        NdStrings.lookup( "case"  ),
        NdStrings.lookup( "otherwise"  ),
        NdStrings.lookup( "select"  ),
        NdStrings.lookup( "loop"  ),
        NdStrings.lookup( "loop_body"  ),
        NdStrings.lookup( "arithmetic_assignment"  ),
        NdStrings.lookup( "assignment"  ),
        NdStrings.lookup( "instantiation_assignment"  ),
        NdStrings.lookup( "instantiation_assignment"  ),
        NdStrings.lookup( "block"  ),
        NdStrings.lookup( "create" ),
        NdStrings.lookup( "delete" ),
        NdStrings.lookup( "foreach" ),
        NdStrings.lookup( "if" ),
        NdStrings.lookup( "local_named_object" ),
        NdStrings.lookup( "initializer" ),
        NdStrings.lookup( "return" ),
        NdStrings.lookup( "throw" ),
        NdStrings.lookup( "catch" ),
        NdStrings.lookup( "finally" ),
        NdStrings.lookup( "try" ),
        NdStrings.lookup( "variable" ),
        NdStrings.lookup("test_condition"),
        NdStrings.lookup("input"),
        NdStrings.lookup("assignment"),
        NdStrings.lookup("assignment_block"),
        NdStrings.lookup("event"),
        NdStrings.lookup("event_set"),
        NdStrings.lookup("event_block"),
        NdStrings.lookup("flow_item"),
        NdStrings.lookup("loop"),
        NdStrings.lookup("subprocess"),
        NdStrings.lookup("branch"),
        NdStrings.lookup("flow_branch_condition"),
        NdStrings.lookup("flow_decision"),
        NdStrings.lookup("flow_task"),
        NdStrings.lookup("rule_flow"),
        NdStrings.lookup("rules_project"),
        NdStrings.lookup("decision_graph"),
        NdStrings.lookup("decision_graph_node"),
        NdStrings.lookup("decision_tree"),
        NdStrings.lookup("decision_tree_node"),
        NdStrings.lookup("decision_table"),
        NdStrings.lookup("score_model")        
    };
}
