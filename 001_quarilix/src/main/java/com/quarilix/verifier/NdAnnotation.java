package com.quarilix.verifier;

/**
 * Interface for annotation properties.
 */
public interface NdAnnotation {
	/**
	 * The name of the non-qualified name within the context.
	 */
	public static final String NAME = "name";
	
	/**
	 * The name of the qualified name within the context.
	 */
	public static final String QUALIFIED_NAME = "qname";
	
	/**
	 * The type of an expressionType definition.
	 */
	public static final String EXPRESSION_TYPE = "type";

	/**
	 * True if the expressionType definition is available for scoping.
	 */
	public static final String IS_AVAILABLE = "available";

	/**
	 * The left-hand (1st operand) assumed correct expressionType in a binary operation.
	 */
	public static final String LEFT_EXPRESSION_TYPE = "ltype";
	
	/**
	 * The right-hand (2nd operand) assumed correct expressionType in a binary operation.
	 */
	public static final String RIGHT_EXPRESSION_TYPE = "rtype";
	
	/**
	 * If left-hand operand is a functional invocation, points to an instanceType definition.
	 */
	public static final String LVALUE_NAME = "lname";
	
	/**
	 * If right-hand operand (i.e. when a binary operation is used as a rvalue) is a functional invocation, the name.
	 */
	public static final String RVALUE_NAME = "rname";

	/**
	 * Indicates an instance type.
	 */
	public static final String INSTANCE_TYPE = "instancetype";

	/**
	 * Indicates a functional type.
	 */
	public static final String FUNCTIONAL_TYPE = "functype";

	/**
	 * Indicates a literal or constant expression value.
	 */
	public static final String CONSTANT_VALUE = "value";

	/**
	 * The antecedent of a rule that contains an invocation.
	 */
	public static final String FUNC_CALL_IN_ANTECEDENT = "callinlhs";
	
	/**
	 * Indicates if effect of a ruleset contains a return statement.
	 */
	public static final String RETURN_FROM_RULESET = "hasreturn";

	/**
	 * A vector of attribute names in lattice order that describes if an expression 
	 * makes use of the attribute arithmetically with a non-commutative operator or function call.
	 */
	public static final String MONOTONY_LATTICE_VECTOR = "monotony_vector";
	
	/**
	 * A vector of attribute names that stores attributes assigned in the consequent of a rule.
	 */
	public static final String ASSIGNED_LVALUE_LATTICE_VECTOR = "lvalue_assignments";
	
	/**
	 * A vector of attribute names that stores attributes assigned in the antecedent of a rule.
	 */
	public static final String ASSIGNED_RVALUE_LATTICE_VECTOR = "rvalue_assignments";
	
	/**
	 * A map that includes attribute names corresponding to the attribute assignments of the formal parameter.
	 */
	public static final String ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP = "ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP";	
	
	/**
	 * Indicates a global variable expressionType.
	 */
	public static final String IS_GLOBAL_TO_FUNCTIONAL = "IS_GLOBAL_TO_FUNCTIONAL";
	
	/**
	 * Metaphor instantiation node.
	 */
	public static final String METAPHOR_INSTANTIATION_IMPL = "METAPHOR_INSTANTIATION_IMPL";
}
