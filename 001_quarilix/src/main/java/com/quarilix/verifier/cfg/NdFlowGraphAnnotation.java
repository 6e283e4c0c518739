package com.quarilix.verifier.cfg;

/**
 * <p>Flow graph interface for annotation map key names.  These annotation
 * map keys are used to associate additional information to vertices, edges,
 * faces of the flow graph data structures.</p>
 */
public interface NdFlowGraphAnnotation {

        /**
         * A map compares these keys by their string contents, so every value here must stay
         * distinct; two constants with the same value would read and write the same annotation
         * entry. Several values differ from their constant names: EXPRESSION_VAR is "EXPR_VAR",
         * FUNCTIONAL_TYPE is "METHOD_TYPE", LVALUE is "LVALUE_VAR" and DECISION_DAG_NODE_INPUTS is
         * "NODE_INPUTS". Renaming a constant leaves lookups as they are, but editing a value
         * changes which entry every caller reaches.
         */
        public static final String NAME = "name";
        /**
         * NAME and LABEL use lowercase values while most keys are uppercase. Because string
         * comparison is case sensitive, "name" and "NAME" would be two separate keys.
         */
        public static final String LABEL = "label";

        /** name for a decision model */
        public static final String DISPLAY_NAME = "DISPLAY_NAME";
        /** logical type on an attribute */
        public static final String TYPE = "type";
        /** qualified name for a decision model */
        public static final String QUALIFIED_NAME = "QUALIFIED_NAME";

        /** the opcode operand 1 to be resolved to a unique NdVariable -if required */
        public static final String OP1_VAR = "OP1_VAR";
        /** the opcode operand 2 to be resolved to a unique NdVariable -if required **/
        public static final String OP2_VAR = "OP2_VAR";
        /** the opcode operand 3 to be resolved to a unique NdVariable -if required **/
        public static final String OP3_VAR = "OP3_VAR";
        /** list of resolved operands which may contain NdVariables **/
        public static final String OP_VARS = "OP_VARS";

        /** the result of evaluating a function or method expression */
        public static final String EXPRESSION_VAR = "EXPR_VAR";
        /** the result of evaluating a temporal function or method expression */
        public static final String TEMPORAL_EXPRESSION_VAR = "T_EXPR_VAR";
        /** boolean map representing if an NdVariable is available or unavailable (killed) */
        public static final String IS_AVAILABLE = "IS_AVAILABLE";
        /** lvalue operand (in its canonical form) for use with substitutions */
        public static final String LVALUE = "LVALUE_VAR";
        /** rvalue operand (in its canonical form) for use with substitutions */
        public static final String RVALUE = "RVALUE_VAR";
        /** instance operand (in its canonical form) for use with function invocations */
        public static final String INSTANCE_VAR = "INSTANCE_VAR";
        /** function type NdTypeName */
        public static final String FUNCTIONAL_TYPE = "METHOD_TYPE";
        /** constant value for some expression */
        public static final String CONSTANT_VALUE = "CONSTANT_VALUE";

        /** indicates a function call instruction that is part of some antecedent expression */
        public static final String FUNC_CALL_IN_ANTECEDENT = "ANT_FUNC_CALL";
        
        //the return value of the start vertex representing a ruleset
        public static final String RETURN_FROM_RULESET = "RULESET_RETURN";

        /** lattice abstraction for monotone increase (or decrease.) */
        public static final String MONOTONY_LATTICE_VECTOR = "MONOTONY_LATTICE_VECTOR";
        /** lattice abstraction for lvalue as left hand side of assignment expr */
        public static final String ASSIGNED_LVALUE_LATTICE_VECTOR =
                "ASSIGNED_LVALUE_LATTICE_VECTOR";
        /** lattice abstraction for rvalue as right hand side of assignment expr */
        public static final String ASSIGNED_RVALUE_LATTICE_VECTOR =
                "ASSIGNED_RVALUE_LATTICE_VECTOR";
        /** map of lattice abstractions for formal param assignments by opcode. */
        public static final String ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP =
                "ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP";
        /** applicable to variables - if variable is not local to function context. */
        public static final String IS_GLOBAL_TO_FUNCTIONAL = "IS_GLOBAL_TO_FUNCTIONAL";
        
        /** indicates whether the Vertex represents a Decision DAG block of OpCodes */
        public static final String IS_DECISION_DAG_NODE = "IS_DECISION_DAG_NODE";
        /** indicates whether the Vertex represents a Decision Tree block of OpCodes */
        public static final String IS_DECISION_TREE_NODE = "IS_DECISION_TREE_NODE";
        /** the inputs of a decision node */
        public static final String DECISION_DAG_NODE_INPUTS = "NODE_INPUTS";
        /** the name as a String of an Implement Method Decl */
        public static final String METAPHOR_INSTANTIATION_IMPL = "METAPHOR_INSTANTIATION_IMPL";
        /** the NdLocal object holding the boolean condition from a decision node */
        public static final String TEST_CONDITION_TRUE_MODEL = "TEST_CONDITION_TRUE_MODEL";
        /** the NdLocal object holding the boolean negated condition from a decision node */
        public static final String TEST_CONDITION_FALSE_MODEL = "TEST_CONDITION_FALSE_MODEL";
        /** the containing node */
        public static final String CONTAINER_NODE = "CONTAINER_NODE";

} // End NdFlowGraphAnnotation interface
