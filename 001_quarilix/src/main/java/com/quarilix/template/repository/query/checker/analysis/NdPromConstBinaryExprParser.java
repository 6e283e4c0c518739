package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlArithmetic;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlComparison;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstInteger;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstReal;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstString;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlNot;
import com.quarilix.template.repository.objects.rules.NdPromSrlUnaryExpression;

/**
 * Encapsulates behavior to parse an expression's construction of binary objects to
 * determine whether the expression is constant and if it is, evaluate it (i.e. obtain
 * the value of the portion of the expression specified by the construct of binary objects).
 * The parser does not support parameters as operands.
 */

public class NdPromConstBinaryExprParser
{
	/**
	 * Matched against NdPromSrlConstBuiltIn.getValue(). Any other built-in value is not treated as
	 * a Boolean constant.
	 */
	public static final int BUILTIN_TRUE  = 0x1;
	public static final int BUILTIN_FALSE = 0x2;
	/**
	 * This one flag is shared by every inner evaluator. Once any node in the tree clears it, every
	 * pending evaluation stops and yields null, so one parser must not evaluate two premises at
	 * the same time.
	 */
	private boolean constant;
	
	/**
	 * Initializes parser.
	 */
	
	protected void initialize( )
	{
		// Must run at the start of each evaluation. Otherwise a flag cleared by the previous
		// premise would make every later premise non-constant.
		this.constant = true;		
	}
	
	/**
	 * Checks whether the specified expression is built-in constant (TRUE or FALSE).
	 * @param expr Expression to check for being a built-in constant (TRUE or FALSE).
	 * @return true if the expression represents a built-in constant (TRUE or FALSE),
	 * false otherwise.
	 */
	
	protected boolean isBuiltInConstant( NdPromSrlExpression expr )
	{
		boolean isConstant = false;

		// 9 is the built-in constant expression type.
		if ( expr.getExpressionType( ) == 9 )
		{
			// The cast holds only because type code 9 is the built-in constant type. A built-in
			// value other than TRUE or FALSE leaves the result false.
			switch( ( ( NdPromSrlConstBuiltIn ) expr ).getValue( ) )
			{
				case BUILTIN_TRUE:
				case BUILTIN_FALSE:
					isConstant = true;
					break;
				default:
					break;
			}
		}
		else
		{
			isConstant = false;
		}
		
		return isConstant;
	}
	
	/**
	 * Returns a Boolean object with a value based on the built-in constant (i.e. TRUE or FALSE)
	 * supplied by the caller.
	 * @param boolConst Boolean constant for which a Boolean is to be returned.
	 * @return Boolean with a value of true if the built-in constant supplied by the evaluator is
	 * TRUE and false otherwise.
	 */
	
	protected Object getBuiltInBoolValue( NdPromSrlConstBuiltIn boolConst )
	{
		boolean boolValue;
		
		// Unknown values map to false. isBuiltInConstant filters them out for premises, but
		// literalValue reaches here for any type-9 expression.
		switch( boolConst.getValue( ) )
		{
			case BUILTIN_TRUE:
				boolValue = true;
				break;
			case BUILTIN_FALSE:
				boolValue = false;
				break;
			default:
				boolValue = false;
				break;
		}
		
		// A new instance is made on each call, so results must be compared with equals or
		// booleanValue(), never with ==.
		return new Boolean( boolValue );		
	}
	
	/**
	 * Returns a boolean value that indicates whether the expression
	 * represents a constant.
	 * @return true if the expression represents a constant value, false
	 * otherwise.
	 */
	
	public boolean isConstant( )
	{
		return this.constant;
	}	
	
	/**
	 * Sets the current constant state of the parser.
	 * @param constant boolean value indicating whether the expression
	 * being parsed evaluates to a constant value.
	 */
	
	public void setConstant( boolean constant )
	{
		this.constant = constant;
	}
	
	/**
	 * Evaluates the specified premise to determine whether it evaluates to a constant value
	 * and if so what value the expression evaluates to. If the expression is constant its
	 * value is returned. If the expression is not constant, null is returned.
	 * @param premise the root node in the tree of binary objects representing the premise to
	 * be evaluated.
	 * @return null if the object tree is not constant and Boolean
	 * true if the premise evaluates to Boolean TRUE; Boolean false
	 * otherwise.
	 */
	
	public Object evaluatePremise( NdPromSrlExpression premise )
	{
		Object evaluation = null;
		
		initialize( );
		
		BaseEvaluator expressionEvaluator = null;
		
		int expressionType = premise.getExpressionType( );
		
		// A built-in that is neither TRUE nor FALSE falls through to the else branch and makes the
		// premise non-constant.
		if ( isBuiltInConstant( premise ) )
		{
			evaluation = getBuiltInBoolValue( ( NdPromSrlConstBuiltIn ) premise );  
		}
		else if ( expressionType == 3 )
		{
			// A comparison predicate expression.
			evaluation = new ComparisonEvaluator( ).evaluateBinary( ( NdPromSrlComparison ) premise );
		}
		else if ( expressionType == 4 )
		{
			// A logical predicate expression.
			evaluation = new LogicalEvaluator( ).evaluateBinary( ( NdPromSrlLogical ) premise );
		}
		else if ( expressionType == 32 )
		{
			// The not has just a single operand.
			evaluation = new NotEvaluator( ).evaluateUnary( ( NdPromSrlNot ) premise );
		}
		else
		{
			// Arithmetic (type 2), literals and every other type are not premises, so the result
			// is null.
			setConstant( false );
		}
		
		return evaluation;
	}
	
	/**
	 * Base class for building the appropriate evaluator.
	 */
	
	abstract class BaseEvaluator
	{		
		/**
		 * Evaluates a strongly-typed operand.
		 * @param operand operand (sub-)expression to be evaluated.
		 * @return an Object representing the value of the operand.
		 */
		
		protected abstract Object evaluateOperand( NdPromSrlExpression operand );
		
		/**
		 * Unsupported evaluation (temporary implementation).
		 * @param value ignored.
		 * @return never returns.
		 */
		
		public Object evaluateUnsupported( Object value )
		{
			throw new RuntimeException( "Temporary implementation until binar and unary expressions are included in string-basedAPI" );
		}
		
		/**
		 * Evaluates binary expressions.
		 * @param expr the binary expression to be evaluated.
		 * @return null
		 */
		
		public Object evaluateBinary( NdPromSrlBinaryExpression expr )
		{
			// This is the default for evaluators that do not take binary expressions, such as
			// NotEvaluator.
			return null;
		}
		
		/**
		 * Evaluates a unary expression.
		 * @param expr unary expression to be evaluated.
		 * @return null
		 */
		
		public Object evaluateUnary( NdPromSrlUnaryExpression expr )
		{
			return null;
		}
	}

	/********************************************************************************************
	 * Base class for evaluators of binary expressions.
	 */
	 
	abstract class BinaryEvaluator extends  BaseEvaluator
	{
		/**
		 * Applies a strongly-typed operator to the evaluated operands.
		 * @param operand1 first (left-hand) operand to be evaluated.
		 * @param operand2 second (right-hand) operand to be evaluated.
		 * @param operation integer code indicating the binary operation
		 * to be applied.
		 * @return an object representing the value of the expression, or
		 * null where there is no meaningful value.
		 */
		
		protected abstract Object applyOperator( Object operand1, Object operand2, int operation );
		
		/**
		 * Determines whether the expression represents a literal value.
		 * @param valueExpr expression to be checked for being a literal
		 * value.
		 * @return true if the expression represents a literal value,
		 * false otherwise.
		 */
		
		protected boolean isLiteral( NdPromSrlExpression valueExpr )
		{
			boolean isLiteral = false;
			
			int expressionType = valueExpr.getExpressionType( );
			
			// Built-in, integer, real and string constants.
			if ( expressionType == 9 ||
					 expressionType == 11 ||
					 expressionType == 14 ||
					 expressionType == 15 )
			{
				isLiteral = true;
			}
			
			return isLiteral;
		}
		
		/**
		 * Extracts the literal value from the specified expression.
		 * @param valueExpr expression that represents a literal value.
		 * @return the Object, one of String, Long, Double or Boolean
		 * that represents the literal value (or null if the
		 * expression is not a literal).
		 */
		
		protected Object literalValue( NdPromSrlExpression valueExpr )
		{
			Object value = null;
			int    valueType = valueExpr.getExpressionType( );
				
			if ( valueType == 9 )
			{
				value = getBuiltInBoolValue( ( NdPromSrlConstBuiltIn ) valueExpr );
			}
			else if ( valueType == 11 )
			{
				// Integers become Long and reals become Double, so arithmetic and comparison can
				// treat both as Number.
				value = new Long( ( ( NdPromSrlConstInteger ) valueExpr ).getValue( ) );
			}
			else if ( valueType == 14 )
			{
				value = new Double( ( ( NdPromSrlConstReal ) valueExpr ).getValue( ) );
			}
			else if ( valueType == 15 )
			{
				// The string value is taken from the constant's toString().
				value = ( ( NdPromSrlConstString ) valueExpr ).toString( );
			}
			
			return value;
		}
		
		/**
		 * Evaluates a binary expression.
		 * @param expr the binary expression to be evaluated.
		 * @return the value of the expression depending on the expression
		 * represented and the types and values of its operands.
		 * Where no value can be obtained null is returned.
		 */
		
		public Object evaluateBinary( NdPromSrlBinaryExpression expr )
		{
			Object value = null;
			
			// If an earlier operand anywhere in the tree cleared the flag, this returns null
			// without touching either operand.
			if ( isConstant( ) )
			{
				NdPromSrlExpression operand1 = expr.getSrlExpression1( );
				NdPromSrlExpression operand2 = expr.getSrlExpression2( );

				// This stays -1 when the expression type is not 2, 3 or 4. applyOperator then
				// reaches its default: false for logical and comparison, null for arithmetic.
				int operation = -1; // Invalid.

				/* Determine which type of operator to use.
				 * - arithmetic operators assume numeric Long or Double operands and return numeric values.
				 * - comparison operators assume comparable Long, Double or String operands and return a Boolean.
				 * - logical operators assume Boolean operands and return a Boolean.
				 */
				
				switch ( expr.getExpressionType( ) )
				{
					case 2: // arithmetic
						operation = ( ( NdPromSrlArithmetic ) expr ).getSrlArithmeticOp( );
						break;
					case 3: // comparison
						operation = ( ( NdPromSrlComparison ) expr ).getSrlComparisonOp( );
						break;
					case 4: // logical
						operation = ( ( NdPromSrlLogical ) expr ).getSrlLogicalOp( );
						break;
				}
				
				Object value1 = evaluateOperand( operand1 );
				Object value2 = null;

				// Evaluate the second operand only if the expression is still
				// constant after evaluating the first one.
				
				if ( isConstant( ) )
				{
					value2 = evaluateOperand( operand2 );
				}
				
				// The second operand may itself have cleared the flag. applyOperator is then
				// skipped and the result is null.
				if ( isConstant( ) )
				{
					value = applyOperator( value1, value2, operation );
				}
			}

			return value;
		}
	}
	
	/********************************************************************************************
	 * Evaluates Boolean binary expressions (i.e. logical operations).
	 */
	 
	class LogicalEvaluator extends BinaryEvaluator
	{
		/**
		 * Evaluates a logical expression and returns a Boolean corresponding
		 * to the value of the expression.
		 * @param operand logical expression (e.g. a logical binary or Boolean
		 * built-in constant) to be evaluated.
		 * @return the equivalent Boolean value of the operand where the latter
		 * is a logical expression, false otherwise or null if the operand does
		 * not correspond to a determinate value.
		 */
		
		protected Object evaluateOperand( NdPromSrlExpression operand )
		{
			// This false is returned only when the flag was already cleared on entry. Callers
			// discard it because they check isConstant afterwards.
			Boolean value = new Boolean( false );
			
			int operandType = operand.getExpressionType( );
						
			if ( isConstant( ) )
			{
				Object boolOperand = null;
				
				if ( isBuiltInConstant( operand ) )
				{
					value = ( Boolean ) getBuiltInBoolValue( ( NdPromSrlConstBuiltIn ) operand );
				}
				else if ( operandType == 4 )
				{
					// Nested evaluators share the parser's flag, so a non-constant leaf deep in
					// the subtree makes the whole premise non-constant.
					value = ( Boolean ) new LogicalEvaluator( ).evaluateBinary( ( NdPromSrlLogical ) operand );
				}
				else if ( operandType == 3 )
				{
					value = ( Boolean ) new ComparisonEvaluator( ).evaluateBinary( ( NdPromSrlComparison ) operand );
				}
				else if ( operandType == 32 )
				{
					value = ( Boolean ) new NotEvaluator( ).evaluateUnary( ( NdPromSrlNot ) operand );
				}
				else
				{
					// Arithmetic, literals other than TRUE and FALSE, and any other type make the
					// premise non-constant.
					setConstant( false );
				}
			}
			
			return value;
		}
				
		/* Applies the specified Boolean operator to the evaluated operands.
		 */
		
		protected Object applyOperator( Object operand1, Object operand2, int operation )
		{
			boolean value;
			
			// Unboxing comes before the isConstant check. evaluateBinary calls this only while the
			// flag is set, and then both operands are non-null Booleans.
			boolean value1 = ( ( Boolean ) operand1 ).booleanValue( );
			boolean value2 = ( ( Boolean ) operand2 ).booleanValue( );
			
			if ( isConstant( ) )
			{
				switch ( operation )
				{
					// Both operands are evaluated before this point. FALSE and a non-constant
					// right operand therefore gives null, not false.
					case 1: // and
						value = value1 && value2;
						break;
					case 2: // or
						value = value1 || value2;
						break;
					case 12: // negation of the second operand
						value = ! value2;
						break;
					default:
						value = false;
						break;
				}
			}
			else
			{
				value = false;
			}
			
			return new Boolean( value );
		}
	}
	
	/********************************************************************************************
	 * Evaluates binary expressions where the operands reference values for which a comparison
	 * relationship is defined (e.g. less than, greater than, equal to etc.).
	 */
	 
	class ComparisonEvaluator extends BinaryEvaluator
	{
		/**
		 * Evaluates a comparison operand that is a numeric or a String value or
		 * recursively evaluates a sub-expression represented by the operand, if any.
		 * @param operand operand whose value is to be evaluated.
		 * @return an Object corresponding to the evaluated operand for a numeric or
		 * String constant or the value of the expression where the operand itself is
		 * an expression, or null if the operand is not supported or its value is not
		 * constant.
		 */
		
		protected Object evaluateOperand( NdPromSrlExpression operand )
		{
			Object value = null;
			
			int operandType = operand.getExpressionType( );

			if ( isConstant( ) )
			{
				Object predOperand = null;
							
				// A literal here may also be a Boolean, which only the equal and not equal
				// operators compare.
				if ( isLiteral( operand ) )
				{
					value = literalValue( operand );
				}
				else if ( operandType == 4 )
				{
					value = new LogicalEvaluator( ).evaluateBinary( ( NdPromSrlLogical ) operand );
				}
				else if ( operandType == 3 )
				{
					value = new ComparisonEvaluator( ).evaluateBinary( ( NdPromSrlComparison ) operand );
				}
				else if ( operandType == 2 )
				{
					// The result is a Double, a Long for long division, or null for non-numeric
					// operands. A null left operand makes every comparison false.
					value = new ArithmeticEvaluator( ).evaluateBinary( ( NdPromSrlArithmetic ) operand );
				}
				else if ( operandType == 32 )
				{
					value = ( Boolean ) new NotEvaluator( ).evaluateUnary( ( NdPromSrlNot ) operand );
				}
				else
				{
					setConstant( false );
				}
			}
			
			return value;
		}
		
		/**
		 * Applies the specified operator to the evaluated operands.
		 * @param operand1 left hand operand value.
		 * @param operand2 right hand operand value.
		 * @param operator numeric code specifying the operator that is
		 * to be applied.
		 * @return a Boolean corresponding to the value of the relevant operator
		 * applied to the operands.
		 */
		
		protected Object applyOperator( Object operand1, Object operand2, int operator )
		{
			boolean value = false;
			
			if ( isConstant( ) )
			{
				// A null left operand makes every operator false. An operator code with no case
				// leaves the result false as well.
				if  ( operand1 != null )
				{
					switch ( operator )
					{
						case 1: // less than
							if ( ( operand1 instanceof String ) && 
									 ( operand2 != null && operand2 instanceof String ) )
							{
								// String.compareTo orders by UTF-16 code units and is
								// case-sensitive, so "Z" is less than "a".
								value = ( ( ( String ) operand1 ).compareTo( ( String ) operand2 ) < 0 ? true : false );
							}
							else if ( ( operand1 instanceof Number ) &&
												( operand2 instanceof Number ) )
							{
								// Numbers are compared as doubles, so Long 3 and Double 3.0
								// compare equal. A String paired with a Number leaves the result
								// false.
								value = ( ( ( Number ) operand1 ).doubleValue( ) < ( ( Number ) operand2 ).doubleValue( ) );
							}
	
							break;
							
						case 2: // greater than
							if ( ( operand1 instanceof String ) && 
										( operand2 != null && operand2 instanceof String ) )
							{
								value = ( ( ( String ) operand1 ).compareTo( ( String ) operand2 ) > 0 );
							}
							else if ( ( operand1 instanceof Number ) &&
												( operand2 instanceof Number ) )
							{
								value = ( ( ( Number ) operand1 ).doubleValue( ) > ( ( Number ) operand2 ).doubleValue( ) );
							}
							
							break;
							
						case 3: // less than or equal
							if ( ( operand1 instanceof String ) && 
										( operand2 != null && operand2 instanceof String ) )
							{
								value = ( ( ( String ) operand1 ).compareTo( ( String ) operand2 ) <= 0 );
							}
							else if ( ( operand1 instanceof Number ) &&
												( operand2 instanceof Number ) )
							{
								value = ( ( ( Number ) operand1 ).doubleValue( ) <= ( ( Number ) operand2 ).doubleValue( ) );
							}
							
							break;
							
						case 4: // greater than or equal
							if ( ( operand1 instanceof String ) && 
										( operand2 != null && operand2 instanceof String ) )
							{
								value = ( ( ( String ) operand1 ).compareTo( ( String ) operand2 ) >= 0 );
							}	
							else if ( ( operand1 instanceof Number ) &&
												( operand2 instanceof Number ) )
							{
								value = ( ( ( Number ) operand1 ).doubleValue( ) >= ( ( Number ) operand2 ).doubleValue( ) );
							}
							
							break;
							
						case 5: // equal
							if ( ( ( operand1 instanceof Number ) && ( operand2 instanceof Number ) ) )
							{
								// Long 2 and Double 2.0 give true here.
								value = ( ( ( Number ) operand1 ).doubleValue( ) == ( ( Number ) operand2 ).doubleValue( ) );
							}
							else
							{
								// Non-numeric values use equals, so Booleans compare by value and
								// strings compare case-sensitively.
								value = operand1.equals( operand2 );
							}
							
							break;
							
						case 6: // not equal
							if ( ( ( operand1 instanceof Number ) && ( operand2 instanceof Number ) ) )
							{
								value = ( ( ( Number ) operand1 ).doubleValue( ) != ( ( Number ) operand2 ).doubleValue( ) );
							}
							else
							{
								value = ! operand1.equals( operand2 );
							}
							break;
							
						case 7: // starts with
							value = ( ( operand1 instanceof String ) && 
									( operand2 != null && operand2 instanceof String ) ? ( ( String ) operand1 ).startsWith( ( String ) operand2 ) : false );
							break;
						case 8: // ends with
							value = ( ( operand1 instanceof String ) && 
									( operand2 != null && operand2 instanceof String ) ? ( ( String ) operand1 ).endsWith( ( String ) operand2 ) : false );
							break;
						case 9: // contains
							value = ( ( operand1 instanceof String ) && 
																( operand2 != null && operand2 instanceof String ) ? ( ( ( String ) operand1 ).indexOf( ( String ) operand2 ) != -1 ? true : false ) : false );
							break;
						case 10: // contained in
							// The operands are swapped: the result is true when operand2 contains
							// operand1. For example, "ab" contained in "cabd" is true.
							value = ( ( operand2 instanceof String ) && 
							  ( operand1 != null && operand1 instanceof String ) ? ( ( ( String ) operand2 ).indexOf( ( String ) operand1 ) != -1 ? true : false ) : false );
							break;
					}
				}
				else
				{
					value = false;
				}
			}
			
			return new Boolean( value );
		}
	}
	
	/********************************************************************************************
	 * Evaluates binary expressions representing numeric values for which an
	 * arithmetic operation is defined.
	 */
	 
	class ArithmeticEvaluator extends BinaryEvaluator
	{
		/**
		 * Evaluates a numeric operand or recursively evaluates a sub-expression
		 * represented by the operand, if any.
		 * @param operand operand whose value is to be evaluated.
		 * @return an Object corresponding to the evaluated operand for a numeric constant,
		 * the value of the expression represented by the operand, or null if the operand
		 * is not supported or its value is not constant.
		 */
		
		protected Object evaluateOperand( NdPromSrlExpression operand )
		{
			Object value = null;
			
			if ( isConstant( ) )
			{
				Object predOperand = null;
				
				int operandType = operand.getExpressionType( );
								
				// String and Boolean literals pass this check, but applyOperator then returns null
				// for them.
				if ( isLiteral( operand ) )
				{
					value = literalValue( operand );
				}
				else if ( operandType == 2 )
				{
					value = new ArithmeticEvaluator( ).evaluateBinary( ( NdPromSrlArithmetic ) operand );
				}
				else
				{
					// Comparison, logical and NOT expressions inside arithmetic make the premise
					// non-constant.
					setConstant( false );
				}
			}
			
			return value;
		}
		
		/**
		 * Applies the specified operator to the evaluated operands.
		 * @param operand1 left hand operand value.
		 * @param operand2 right hand operand value.
		 * @param operator numeric code specifying the operator that is
		 * to be applied.
		 * @return a Long or Double depending on the operator, specifying the value
		 * when the operator is applied to the operands, or null if there is no
		 * applicable value (e.g. when one or both operands are null or non-numeric).
		 */
		
		protected Object applyOperator( Object operand1, Object operand2, int operator )
		{
			Number value = null;
			
			// Null or non-numeric operands give null without clearing the flag.
			if ( isConstant( ) && operand1 != null && operand2 != null && 
				   ( ( operand1 instanceof Number ) && ( operand2 instanceof Number ) ) )
			{
				switch ( operator )
				{
					case 1: // addition
						// Even two Longs give a Double: 7 + 2 gives 9.0.
						value = new Double( ( ( Number ) operand1 ).doubleValue( ) + 
															 ( ( Number ) operand2 ).doubleValue( ) );
						break;
						
					case 2: // subtraction
						value = new Double( ( ( Number ) operand1 ).doubleValue( ) - 
															 ( ( Number ) operand2 ).doubleValue( ) );
						break;
						
					case 3: // multiplication
						value = new Double( ( ( Number ) operand1 ).doubleValue( ) *
															 ( ( Number ) operand2 ).doubleValue( ) );
						break;
						
					case 4: // division
						// Double division never throws: 1 / 0 gives Infinity and 0 / 0 gives NaN.
						value = new Double( ( ( Number ) operand1 ).doubleValue( ) /
															 ( ( Number ) operand2 ).doubleValue( ) );		
						break;
						
					case 5: // long division
						// Division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3.
						// Double operands are truncated first, so 7.9 becomes 7. A zero divisor
						// throws ArithmeticException.
						value = new Long( ( ( Number ) operand1 ).longValue( ) /
															( ( Number ) operand2 ).longValue( ) );
						break;						
						
					case 6: // remainder
						// The sign follows the dividend: -7 % 2 gives -1.0.
						value = new Double( ( ( Number ) operand1 ).doubleValue( ) %
															 ( ( Number ) operand2 ).doubleValue( ) );
						break;
				}
			}
			
			// An operator code with no case gives null.
			return value;
		}
	}
	
	/********************************************************************************************
	 * Evaluates unary expressions.
	 */
	 
	class NotEvaluator extends BaseEvaluator
	{
		/**
		 * Evaluates a logical operand or sub-expression represented by
		 * the operand.
		 * @param operand operand whose value is to be evaluated.
		 * @return a Boolean corresponding to the evaluated operand for
		 * a Boolean constant or the (Boolean) value of the expression
		 * represented by the operand, or false if the operand is not
		 * supported or its value is not constant.
		 */
		
		protected Object evaluateOperand( NdPromSrlExpression operand )
		{
			// This false is returned only when the flag was already cleared on entry, and
			// evaluateUnary then discards it.
			Boolean value = new Boolean( false );
			
			int operandType = operand.getExpressionType( );
			
			if ( isConstant( ) )
			{
				Object boolOperand = null;
				
				if ( isBuiltInConstant( operand ) )
				{
					value = ( Boolean ) getBuiltInBoolValue( ( NdPromSrlConstBuiltIn ) operand );
				}
				else if ( operandType == 4 )
				{
					value = ( Boolean ) new LogicalEvaluator( ).evaluateBinary( ( NdPromSrlLogical ) operand );
				}
				else if ( operandType == 3 )
				{
					value = ( Boolean ) new ComparisonEvaluator( ).evaluateBinary( ( NdPromSrlComparison ) operand );
				}
				else if ( operandType == 32 )
				{
					value = ( Boolean ) new NotEvaluator( ).evaluateUnary( ( NdPromSrlNot ) operand );
				}
				else
				{
					setConstant( false );
				}
			}
			
			return value;
		}
		
		/**
		 * Evaluates a Boolean NOT expression.
		 * @param expr the not expression to be evaluated.
		 */
		
		public Object evaluateUnary( NdPromSrlUnaryExpression expr )
		{
			Boolean value = null;
			
			if ( isConstant( ) )
			{
				Object rightOperand = evaluateOperand( expr.getSrlExpression( ) );
				
				if ( isConstant( ) )
				{
					// While the flag is set the operand is a non-null Boolean, so NOT TRUE gives
					// false.
					value = new Boolean( ! ( ( Boolean) rightOperand ).booleanValue( ) );
				}
			}
			
			return value;
		}
	}
}
