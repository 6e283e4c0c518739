package com.quarilix.verifier.normalization;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContext;
import com.quarilix.verifier.predicate.NdAbstractFormula;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdBinaryFormula;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantReasonCode;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdDisjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdMultiplicativeFormula;
import com.quarilix.verifier.predicate.NdNotSupportedFormulaException;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintBinaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelArrayType;
import com.quarilix.verifier.type.NdModelAssociationType;
import com.quarilix.verifier.type.NdModelEnumeratedType;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdStack;

/**
 * <b>NdNegationDistributor</b>
 * <p/>
 * Formula visitor that distributes logical negations and arithmetic
 * minus signs down into subexpressions. The polarity of the formula
 * currently visited is tracked on a stack: plain, logically negated or
 * arithmetically negated.<p>
 * Negations of constants are removed by replacing the constants with
 * their negated values.<p>
 */
public class NdNegationDistributor
        implements NdFormulaVisitor {
    /**
     * Polarity markers are compared by reference (==) everywhere, so only these three instances
     * may be pushed; an equal Integer created elsewhere would match none of them.
     */
    private static final Integer PLAIN_POLARITY = new Integer( 0 ),
            NEGATED_POLARITY = new Integer( 1 ),
            ARITHMETIC_NEGATED_POLARITY = new Integer( 2 );
    /**
     * Holds the polarity pending for the formula about to be visited. Most visit methods pop this
     * entry and push the polarity for the children; the top-level, rule and query visitors only
     * push, and transform pops the remaining entry at the end.
     */
    private NdStack polarityStack;
    private NdVerificationContext context;
    //whether to descend into children regardless of their result type
    private boolean distributeAll;
    /**
     * Constant evaluator cached from the context; the division visitor uses it to compute the
     * reciprocal of a constant divisor.
     */
    private final NdFormulaEvaluator constantEvaluator;

    /**
     * Requires a non-null context. distributeAll starts as true, but every transform call
     * overwrites it before any work is done.
     */
    public NdNegationDistributor( NdVerificationContext context ) {
        NdBaseObject.advAssertNonNull( context );
        this.context = context;
        this.constantEvaluator = this.context.getConstantFormulaEvaluator();
        this.polarityStack = new NdStack();
        this.distributeAll = true;
    }

    /**
     * Rewrites an equality or inequality between logical operands without touching the polarity
     * stack. The polarity pending for the predicate therefore stays on top and applies to the
     * returned formula, which always differs from the predicate and so is processed again by
     * distributeNegation.
     */
    private NdFormula expandLogicalEquality( NdRelationalPredicate predicate ) {
        NdFormula left = predicate.left, right = predicate.right;
        // A constant on the left is swapped to the right so that only the right side needs
        // testing; the case where both sides are true/false constants is asserted away. Example:
        // true == p becomes p == true.
        if ( left == NdConstantLogical.trueValue || left == NdConstantLogical.falseValue ) {
            NdBaseObject.advAssert( right != NdConstantLogical.falseValue &&
                    right != NdConstantLogical.trueValue );
            NdFormula tmp = left;
            left = right;
            right = tmp;
        }
        NdFormula resultFormula;
        //comparison against a logical constant
        if ( right instanceof NdConstantLogical ) {
            // Against a constant, p != false and p == true reduce to p, while p != true and p ==
            // false become not p. The constants are matched by identity, so any other logical
            // constant instance falls into the not p branch.
            if ( predicate.operator == NdOperator.NOT_EQUAL ) {
                if ( right == NdConstantLogical.falseValue ) {
                    //left != false
                    resultFormula = left;
                } else {
                    resultFormula = new NdLogicalNotFormula( context, left );
                }
            } else { //EQUAL
                if ( right == NdConstantLogical.trueValue ) {
                    //left == true
                    resultFormula = left;
                } else {
                    resultFormula = new NdLogicalNotFormula( context, left );
                }
            }
        } else {
            // Between two non-constant operands the relation is spelled out as its two satisfying
            // cases: p != q becomes (not p and q) or (p and not q), and p == q becomes (not p and
            // not q) or (p and q).
            NdLogicalAndFormula posFormula, negFormula;
            if ( predicate.operator == NdOperator.NOT_EQUAL ) {
                posFormula = new NdLogicalAndFormula( context,
                    new NdLogicalNotFormula( context, left ), right );
                negFormula = new NdLogicalAndFormula( context, left,
                    new NdLogicalNotFormula( context, right ) );
            } else { //EQUAL
                posFormula = new NdLogicalAndFormula( context,
                    new NdLogicalNotFormula( context, left ),
                    new NdLogicalNotFormula( context, right ) );
                negFormula = new NdLogicalAndFormula( context, left, right );
            }
            resultFormula = new NdLogicalOrFormula( context, posFormula, negFormula );
        }
        return resultFormula;

    }

    /**
     * Handles relations whose derived type counts as numeric in this class. The pending polarity
     * is used up here: a logical negation is folded into the operator and any other polarity is
     * replaced by plain. The result is built only from >=, > and and/or, and relations other than
     * equality and inequality are compared against a zero of the operand type.
     */
    private NdFormula negateArithmeticalRelation( NdRelationalPredicate predicate ) throws NdFormulaException {
        NdOperator op = predicate.operator;
        // Negation flips the comparison to its complement, e.g. not (x > 5) becomes x <= 5;
        // operators other than these six are kept as they are.
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            this.polarityStack.push( PLAIN_POLARITY );
            if ( op == NdOperator.EQUAL ) {
                op = NdOperator.NOT_EQUAL;
            } else if ( op == NdOperator.NOT_EQUAL ) {
                op = NdOperator.EQUAL;
            } else if ( op == NdOperator.GREATER ) {
                op = NdOperator.LESS_EQUAL;
            } else if ( op == NdOperator.GREATER_EQUAL ) {
                op = NdOperator.LESS;
            } else if ( op == NdOperator.LESS_EQUAL ) {
                op = NdOperator.GREATER;
            } else if ( op == NdOperator.LESS ) {
                op = NdOperator.GREATER_EQUAL;
            }
        } else {
            // A plain or arithmetically negated predicate keeps its operator, and an arithmetic
            // polarity is discarded here.
            this.polarityStack.push( PLAIN_POLARITY );
        }
        NdFormula result;
        // Equality becomes two opposite >= tests: a == b gives (a >= b) and (b >= a). These are
        // not moved into zero form here.
        if ( op == NdOperator.EQUAL ) {
            NdFormula lteq = new NdRelationalPredicate( this.context,
                    NdOperator.GREATER_EQUAL,
                    predicate.left, predicate.right );
            NdFormula gteq = new NdRelationalPredicate( this.context,
                    NdOperator.GREATER_EQUAL,
                    predicate.right, predicate.left );
            result = new NdLogicalAndFormula( this.context, lteq, gteq );
        } else if ( op == NdOperator.NOT_EQUAL ) {
            //if one of children is NdConstantTerm and it is min or max
            //use '>' operator instead
            result = null;
            // When one side is a constant reported as the minimum or maximum, only one strict
            // direction can hold, so a single > is enough: x != MIN gives x > MIN and x != MAX
            // gives MAX > x. When the left side is a constant, the right side is not examined,
            // even if the left constant is neither extreme.
            if ( predicate.left instanceof NdConstantTerm ) {
                NdConstantTerm t = ( NdConstantTerm ) predicate.left;
                if ( t.isMin() ) {
                    result = new NdRelationalPredicate( this.context, NdOperator.GREATER,
                            predicate.right, predicate.left );
                } else if ( t.isMax() ) {
                    result = new NdRelationalPredicate( this.context, NdOperator.GREATER,
                            predicate.left, predicate.right );
                }
            } else if ( predicate.right instanceof NdConstantTerm ) {
                NdConstantTerm t = ( NdConstantTerm ) predicate.right;
                if ( t.isMin() ) {
                    result = new NdRelationalPredicate( this.context, NdOperator.GREATER,
                            predicate.left, predicate.right );
                } else if ( t.isMax() ) {
                    result = new NdRelationalPredicate( this.context, NdOperator.GREATER,
                            predicate.right, predicate.left );
                }
            }
            // Fallback for the general case: a != b becomes (a > b) or (b > a).
            if ( result == null ) {
                //if previous if did not 'take'...
                NdFormula gt1 = new NdRelationalPredicate( this.context,
                        NdOperator.GREATER, predicate.left, predicate.right );
                NdFormula gt2 = new NdRelationalPredicate( this.context,
                        NdOperator.GREATER, predicate.right, predicate.left );
                result = new NdLogicalOrFormula( this.context, gt1, gt2 );
            }
        } else {
            //express '<=' and '<' through '>=' and '>'
            if ( op == NdOperator.LESS_EQUAL ) {
                // The remaining operators are expressed with >= and > by swapping sides: a <= b
                // gives b >= a, and a < b gives b > a.
                result = new NdRelationalPredicate( this.context,
                        NdOperator.GREATER_EQUAL, predicate.right, predicate.left );
            } else if ( op == NdOperator.LESS ) {
                result = new NdRelationalPredicate( this.context,
                        NdOperator.GREATER, predicate.right, predicate.left );
            } else if ( op != predicate.operator ) {
                // Reached when negation turned <= into > or < into >=; a new predicate carries the
                // flipped operator over the original operands. Otherwise the predicate is reused
                // as it is.
                result = new NdRelationalPredicate( this.context, op, predicate.left, predicate.right );
            } else {
                result = predicate;
            }
            // Every branch above yields a relational predicate, so the cast holds. A relation
            // whose right side is already a zero constant, such as x > 0, is left as it is.
            NdRelationalPredicate relPR = ( NdRelationalPredicate ) result;
            //bring the relation into the form 'expression op zero'
            if ( !isZeroConstant( relPR.right ) ) {
                NdFormula left, right;
                // With zero on the left, 0 >= y becomes -y >= 0; negateArithmetic builds the
                // minus, and the zero is chosen from the type of the new left side.
                if ( isZeroConstant( relPR.left ) ) {
                    left = negateArithmetic( relPR.right );
                    right = this.zeroTermOf( left.getType() );
                } else {
                    // Otherwise the difference moves to the left: a negated x > 5 first becomes 5
                    // >= x and then (5 - x) >= 0.
                    left = new NdArithmeticalSubFormula( this.context, relPR.left, relPR.right );
                    right = this.zeroTermOf( left.getType() );
                }
                // The new operands replace the children of the rewritten predicate, whose operator
                // was fixed above.
                result = result.withChildren( new NdFormula[] { left, right } );
            }
        }
        return result;
    }

    /**
     * Handles relations whose type is neither numeric nor logical. Only = and != can absorb a
     * logical negation, by swapping one for the other. Negating any other operator raises
     * NdNotSupportedFormulaException, and by then the stack already holds plain.
     */
    private NdFormula negateRelation( NdRelationalPredicate predicate ) throws NdFormulaException {
        NdOperator theOperator;
        NdOperator op = predicate.operator;
        NdRelationalPredicate result;
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            this.polarityStack.push( PLAIN_POLARITY );
            if ( op == NdOperator.EQUAL ) {
                theOperator = NdOperator.NOT_EQUAL;
            } else if ( op == NdOperator.NOT_EQUAL ) {
                theOperator = NdOperator.EQUAL;
            } else {
                throw new NdNotSupportedFormulaException( predicate );
            }

            result = new NdRelationalPredicate( this.context,
                    theOperator, predicate.left, predicate.right );
        } else {
            this.polarityStack.push( PLAIN_POLARITY );
            // Without a logical negation the predicate is returned as it is, and an arithmetic
            // polarity is dropped.
            result = predicate;
        }
        return result;
    }

    /**
     * Only constant terms can count as zero; any other formula returns false, even one that would
     * evaluate to zero.
     */
    private boolean isZeroConstant( NdFormula f ) {
        if ( f instanceof NdConstantTerm ) {
            return ( ( NdConstantTerm ) f ).isZero();
        }
        return false;
    }

    /**
     * Picks the zero constant for the type of the operand on the left of a normalised relation. A
     * functional, array or association type is first reduced to its return, contained or value
     * type, one level only.
     */
    private NdConstantTerm zeroTermOf( NdModelType type ) throws NdFormulaException {
        NdConstantTerm constantTerm;
        //enough to get base type...
        if ( type.isFunctional() ) {
            type = ( ( NdModelFunctionalType ) type ).getReturnType();
        } else if ( type.isArray() ) {
            type = ( ( NdModelArrayType ) type ).getContainedType();
        } else if ( type.isAssociation() ) {
            type = ( ( NdModelAssociationType ) type ).getValueType();
        }
        if ( type == NdConstantReal.realType ) {
            constantTerm = NdConstantReal.zero;
        } else if ( type == NdConstantInteger.integerType ) {
            constantTerm = NdConstantInteger.zero;
        } else if ( type == NdConstantMoney.moneyType ) {
            constantTerm = NdConstantMoney.zero;
        } else if ( type.isEnumerated() ) {
            // For an enumerated type the first listed item serves as zero; an enumeration with no
            // items would fail on index 0.
            constantTerm = new NdConstantEnumeratedItem(
                    ( ( NdModelEnumeratedType ) type ).getItems()[ 0 ] );
        } else if ( type == NdConstantTime.timeType ) {
            constantTerm = NdConstantTime.ZERO;
        } else if ( type == NdConstantDate.dateType ) {
            // Dates use NdConstantDate.negativeInfinityRef where the other types use a zero value.
            constantTerm = NdConstantDate.negativeInfinityRef;
        } else if ( type == NdConstantTimeStamp.timestampType ) {
            constantTerm = NdConstantTimeStamp.ZERO;
        } else if ( type == NdConstantDuration.durationType ) {
            constantTerm = NdConstantDuration.zero;
        } else if ( type == NdConstantString.stringType ) {
            constantTerm = NdConstantString.empty;
        } else {
            // Types not listed here, the logical type included, raise NdFormulaException naming
            // the type.
            throw new NdFormulaException( "Unexpected type: " + type.getTypeName() );
        }
        return constantTerm;
    }

    /**
     * Wraps a formula in an arithmetic minus. A scoped term gets an explicit integer type from the
     * context; any other formula must have a numeric type in this class's sense, and otherwise
     * NdNotSupportedFormulaException is raised.
     */
    private NdArithmeticalMinusFormula negateArithmetic( NdFormula formula ) throws NdNotSupportedFormulaException {
        NdArithmeticalMinusFormula minus;
        if ( formula instanceof NdScopedTerm ) {
            minus = new NdArithmeticalMinusFormula( this.context,
                    this.context.getIntegerType(), formula );
        } else if ( isNumericType( formula.getType() ) ) {
            minus = new NdArithmeticalMinusFormula( this.context, formula );
        } else {
            throw new NdNotSupportedFormulaException( formula );
        }
        return minus;
    }

    /**
     * Wraps a formula in a logical not, after asserting that its type is not numeric.
     */
    private NdFormula negateLogical( NdFormula formula ) {
        NdAssert.assertFalse( isNumericType( formula.getType() ) );
        return new NdLogicalNotFormula( this.context, formula );
    }

    /**
     * Numeric here covers integer, real, date, duration, time, timestamp, money and every
     * enumerated type, so all of these take the >= / > normalisation and can be arithmetically
     * negated. Array, association and functional types are judged by their contained, value or
     * return type.
     */
    private boolean isNumericType( NdModelType type ) {
        if ( type.isArray() ) {
            type = ( ( NdModelArrayType ) type ).getContainedType();
        } else if ( type.isAssociation() ) {
            type = ( ( NdModelAssociationType ) type ).getValueType();
        } else if ( type.isFunctional() ) {
            type = ( ( NdModelFunctionalType ) type ).getReturnType();
        }

        return type == NdConstantInteger.integerType ||
                type == NdConstantReal.realType ||
                type == NdConstantDate.dateType ||
                type == NdConstantDuration.durationType ||
                type == NdConstantTime.timeType ||
                type == NdConstantTimeStamp.timestampType ||
                type == NdConstantMoney.moneyType ||
                type.isEnumerated();
    }

    /**
     * True for a NdRelationalPredicate whose result type is not logical,
     * and for any other formula whose type is logical.
     *
     * @param formula to check
     * @return boolean value
     */
    private boolean isNonFalse( NdFormula formula ) {
        // distributeNegation uses this test to decide whether to descend into children when
        // distributeAll is false.
        if ( formula instanceof NdRelationalPredicate ) {
            return ( ( NdRelationalPredicate ) formula ).getResultType() != NdConstantLogical.logicalType;
        } else {
            return formula.getType() == NdConstantLogical.logicalType;
        }
    }

    /**
     * Core recursion. The visitor returns a rewritten formula and leaves on the stack the polarity
     * that the children should inherit. Further not and minus wrappers are then stripped and a
     * changed result goes through the whole procedure again. An unchanged result first takes any
     * polarity still pending on itself, and then its children are processed one by one against the
     * shared stack.
     */
    private NdFormula distributeNegation( NdFormula formula ) throws NdFormulaException {
        // Besides returning the formula, possibly rewritten, the visit method updates the top of
        // the polarity stack.
        NdFormula result = ( NdFormula ) formula.accept( this, null );
        //a plain, distributable and not negated formula needs no further work
        if ( !( this.polarityStack.peek() == PLAIN_POLARITY &&
                formula.isAtomic() && !formula.isNegated() ) ) {
            //flatten nested negations
            while ( result instanceof NdLogicalNotFormula ||
                    result instanceof NdArithmeticalMinusFormula ) {
                //flatten
                result = ( NdFormula ) result.accept( this, null );
            }
            // A visitor that rewrote the formula may have produced new negations or wrappers, so
            // the new formula is processed from the start with the polarity now on top.
            if ( result != formula ) {
                //if so changed, we have to recursively process the kids
                result = this.distributeNegation( result );
            } else {
                // An unchanged formula that reports itself as negated takes the pending polarity
                // directly: an arithmetic polarity wraps it in a minus, a logical one in a not,
                // and plain leaves it as it is.
                if ( result.isNegated() ) {
                    //apply the pending polarity to the formula itself
                    Object polarity = this.polarityStack.pop();
                    if ( polarity == ARITHMETIC_NEGATED_POLARITY ) {
                        result = negateArithmetic( result );
                    } else if ( polarity == NEGATED_POLARITY ) {
                        result = negateLogical( result );
                    }
                    //and push back plain polarity for further use
                    this.polarityStack.push( PLAIN_POLARITY );
                }
                // Children are processed when the result passes isNonFalse or when distributeAll
                // was requested; otherwise the result is returned with its children untouched.
                if ( isNonFalse( result ) || this.distributeAll ) {
                    if ( result.hasChildren() ) {
                        boolean didChange = false;
                        NdFormula[] temp, kids = result.getChildren();
                        temp = new NdFormula[ kids.length ];
                        // Each child starts from whatever polarity the previous step left on top
                        // of the stack.
                        for ( int i = 0; i < kids.length; i++ ) {
                            temp[ i ] = this.distributeNegation( kids[ i ] );
                            if ( temp[ i ] != kids[ i ] ) {
                                didChange = true;
                            }
                        }
                        //launch copy procedure only if needed...
                        if ( didChange ) {
                            // withChildren runs only when at least one child changed, so an
                            // untouched subtree keeps its original object.
                            result = result.withChildren( temp );
                        }
                    } else {
                        // A leaf is processed again only while a non-plain polarity is pending or
                        // while it is not atomic.
                        if ( !( this.polarityStack.peek() == PLAIN_POLARITY &&
                                result.isAtomic() ) ) {
                            //if still negated or there are negations to distribute
                            //down the hierarchy...
                            result = this.distributeNegation( result );
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Entry point. Stores distributeAll for this run, which decides whether children whose formula
     * fails isNonFalse are also rewritten, and then processes the whole tree.
     */
    public NdFormula transform( NdFormula formula, boolean distributeAll ) throws NdFormulaException {
        this.distributeAll = distributeAll;
        NdFormula result = this.distributeNegation( formula );
        //dispose of the remaining polarity
        this.polarityStack.pop();
        return result;
    }

    //--------------------
    //VISITOR METHODS
    //--------------------

    public Object visit( NdArithmeticalAddFormula formula, Object arg ) throws NdFormulaException {
        // Under arithmetic negation, -(a + b) becomes (-a) + (-b); when both operands are scoped
        // terms, the sum and both minus nodes are typed explicitly as integer. Any other polarity,
        // logical negation included, is dropped and the sum is returned unchanged, and the
        // children then see plain polarity.
        NdArithmeticalAddFormula newFormula;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            //add children negated as expected
            if ( formula.left instanceof NdScopedTerm &&
                    formula.right instanceof NdScopedTerm ) {
                NdModelType type = this.context.getIntegerType();
                newFormula = new NdArithmeticalAddFormula( this.context, type,
                        new NdArithmeticalMinusFormula( this.context, type, formula.left ),
                        new NdArithmeticalMinusFormula( this.context, type, formula.right ) );
            } else {
                newFormula = new NdArithmeticalAddFormula( this.context,
                        new NdArithmeticalMinusFormula( this.context, formula.left ),
                        new NdArithmeticalMinusFormula( this.context, formula.right ) );
            }
        } else {
            newFormula = formula;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newFormula;
    }

    public Object visit( NdArithmeticalDivFormula formula, Object arg ) throws NdFormulaException {
        // Negated, -(a / b) becomes (-a) / b. Plain, a constant divisor is folded into a
        // multiplier, e.g. x / 4 becomes x * 0.25.
        NdMultiplicativeFormula newFormula;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            //add children negated as expected
            newFormula = new NdArithmeticalDivFormula( this.context,
                    this.negateArithmetic( formula.left ), formula.right );
        } else {
            // Every polarity other than arithmetic negation takes this path, logical negation
            // included. The reciprocal is computed by the constant evaluator as 1.0 divided by the
            // divisor; a divisor that is not a constant leaves the division unchanged.
            if ( formula.right instanceof NdConstantTerm ) {
                //multiply left by inverse of right
                NdConstantTerm inverted = this.constantEvaluator.div(
                        new NdConstantReal( 1.0 ), ( NdConstantTerm ) formula.right );
                newFormula = new NdArithmeticalMulFormula( this.context, formula.left, inverted );
            } else {
                //... else leave untouched
                newFormula = formula;
            }
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newFormula;
    }

    /**
     * Integer division: under arithmetic negation, -(a div b) becomes (-a) div b. Unlike plain
     * division, a constant divisor is never folded here, and other polarities are dropped.
     */
    public Object visit( NdArithmeticalDivIntFormula formula, Object arg ) throws NdFormulaException {
        NdFormula newFormula;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            //add children, left negated as expected
            newFormula = new NdArithmeticalDivIntFormula( this.context,
                    this.negateArithmetic( formula.left ), formula.right );
        } else {
            newFormula = formula;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newFormula;
    }

    /**
     * Removes the minus and returns its operand, toggling the arithmetic polarity: a pending
     * arithmetic negation cancels to plain, while a plain or logical polarity becomes arithmetic.
     * Example: -(-x) under plain polarity yields -x with arithmetic pending, and the next visit
     * yields x with plain.
     */
    public Object visit( NdArithmeticalMinusFormula formula, Object arg ) throws NdFormulaException {
        //propagate...
        NdFormula result = formula.getChildren()[ 0 ];
        Object polarity;
        //...but keep track that it was handled
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            polarity = PLAIN_POLARITY;
        } else {
            polarity = ARITHMETIC_NEGATED_POLARITY;
        }
        this.polarityStack.push( polarity );
        return result;
    }

    /**
     * Modulo is returned unchanged and the stack is not touched, so the pending polarity stays on
     * top for the caller.
     */
    public Object visit( NdArithmeticalModFormula formula, Object arg ) throws NdFormulaException {
        return formula;
    }

    /**
     * -(a * b) becomes (-a) * b, negating only the left factor; other polarities are dropped.
     */
    public Object visit( NdArithmeticalMulFormula formula, Object arg ) throws NdFormulaException {
        NdFormula newFormula;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            //add children, left negated as expected
            newFormula = new NdArithmeticalMulFormula( this.context,
                    this.negateArithmetic( formula.left ), formula.right );
        } else {
            newFormula = formula;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newFormula;
    }

    /**
     * Subtraction always becomes addition: a plain a - b gives a + (-b), and -(a - b) gives (-a) +
     * b. A logical negation takes the plain path.
     */
    public Object visit( NdArithmeticalSubFormula formula, Object arg ) throws NdFormulaException {
        NdArithmeticalAddFormula newFormula;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            //add children negated as expected
            newFormula = new NdArithmeticalAddFormula( this.context,
                    this.negateArithmetic( formula.left ), formula.right );
        } else {
            newFormula = new NdArithmeticalAddFormula( this.context,
                    formula.left, this.negateArithmetic( formula.right ) );
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newFormula;
    }

    /**
     * A logical negation is evaluated by the context's constant evaluator. The stack is updated
     * before the identity check, so a logical constant other than trueValue and falseValue raises
     * NdNotSupportedFormulaException with plain already pushed.
     */
    public Object visit( NdConstantLogical logical, Object arg ) throws NdFormulaException {
        NdConstantTerm newconst;
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            newconst = this.context.getConstantFormulaEvaluator().negate( logical );
        } else {
            newconst = logical;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        if ( logical == NdConstantLogical.trueValue || logical == NdConstantLogical.falseValue ) {
            return newconst;
        } else {
            throw new NdNotSupportedFormulaException( logical );
        }
    }

    /**
     * Date, duration, time, timestamp and enumerated constants share one pattern: arithmetic
     * negation is folded into the constant through the type's static negate, and logical negation
     * is dropped.
     */
    public Object visit( NdConstantDate date, Object arg ) throws NdFormulaException {
        NdConstantDate newconst;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newconst = NdConstantDate.negate( date );
        } else {
            newconst = date;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newconst;
    }

    /**
     * Durations fold the same way; a logical polarity is replaced by plain.
     */
    public Object visit( NdConstantDuration duration, Object arg ) {
        NdConstantDuration newconst;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newconst = NdConstantDuration.negate( duration );
        } else {
            newconst = duration;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newconst;
    }

    /**
     * Money is negated by building a new constant from getAmount().invert().
     */
    public Object visit( NdConstantMoney money, Object arg ) throws NdFormulaException {
        NdConstantMoney newconst;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newconst = new NdConstantMoney( money.getAmount().invert() );
        } else {
            newconst = money;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newconst;
    }

    /**
     * Time constants fold through NdConstantTime.negate.
     */
    public Object visit( NdConstantTime time, Object arg ) throws NdFormulaException {
        NdConstantTime newconst;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newconst = NdConstantTime.negate( time );
        } else {
            newconst = time;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newconst;
    }

    /**
     * Real constants fold to the negated value; 2.5 under arithmetic negation becomes -2.5.
     */
    public Object visit( NdConstantReal real, Object arg ) throws NdFormulaException {
        NdConstantReal newconst;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newconst = new NdConstantReal( -real.getValue() );
        } else {
            newconst = real;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newconst;
    }

    /**
     * Timestamps fold through NdConstantTimeStamp.negate.
     */
    public Object visit( NdConstantTimeStamp stamp, Object arg ) throws NdFormulaException {
        NdConstantTimeStamp newconst;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newconst = NdConstantTimeStamp.negate( stamp );
        } else {
            newconst = stamp;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newconst;
    }

    /**
     * Enumerated items fold through NdConstantEnumeratedItem.negate.
     */
    public Object visit( NdConstantEnumeratedItem item, Object arg ) throws NdFormulaException {
        NdConstantEnumeratedItem newconst;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newconst = NdConstantEnumeratedItem.negate( item );
        } else {
            newconst = item;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newconst;
    }

    /**
     * Integer constants fold the same way as reals, so 7 becomes -7; logical negation is dropped.
     */
    public Object visit( NdConstantInteger cInt, Object arg ) throws NdFormulaException {
        NdConstantInteger newcInt;
        if ( this.polarityStack.pop() == ARITHMETIC_NEGATED_POLARITY ) {
            newcInt = new NdConstantInteger( -cInt.getValue() );
        } else {
            newcInt = cInt;
        }
        this.polarityStack.push( PLAIN_POLARITY );
        return newcInt;
    }

    /**
     * Strings are returned unchanged, without touching the stack.
     */
    public Object visit( NdConstantString cStr, Object arg ) throws NdFormulaException {
        return cStr;
    }

    /**
     * Null constants are negated under either kind of negation, through NdConstantNull.negate.
     */
    public Object visit( NdConstantNull cNull, Object arg ) throws NdFormulaException {
        Object polarity = this.polarityStack.pop();
        NdConstantNull newNull;
        if ( polarity == ARITHMETIC_NEGATED_POLARITY || polarity == NEGATED_POLARITY ) {
            newNull = NdConstantNull.negate( cNull );
        } else {
            newNull = cNull;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return newNull;
    }

    /**
     * Special constants are never accepted here.
     */
    public Object visit( NdConstantSpecial special, Object arg ) throws NdFormulaException {
        throw new NdNotSupportedFormulaException( special );
    }

    /**
     * Function applications are treated as opaque. A pending negation is kept as a wrapper around
     * the call: a minus for arithmetic polarity, after asserting a numeric return type, or a not
     * for logical polarity, after asserting a logical one.
     */
    public Object visit( NdFunctionFormula function, Object arg ) throws NdFormulaException {
        NdFormula newFormula;
        NdModelFunctionalType pType = ( NdModelFunctionalType ) function.getType();
        Object polarity = this.polarityStack.pop();
        if ( polarity == ARITHMETIC_NEGATED_POLARITY ) {
            NdAssert.assertTrue( isNumericType( pType.getReturnType() ) );
            newFormula = new NdArithmeticalMinusFormula( this.context, function );
        } else if ( polarity == NEGATED_POLARITY ) {
            NdAssert.assertTrue( pType.getReturnType() == NdConstantLogical.logicalType );
            newFormula = new NdLogicalNotFormula( this.context, function );
        } else {
            newFormula = function;
        }
        this.polarityStack.push( PLAIN_POLARITY );
        return newFormula;
    }

    /**
     * Indexed formulas are wrapped the same way, but are checked against their result type instead
     * of a functional return type.
     */
    public Object visit( NdIndexedFormula iFormula, Object arg ) throws NdFormulaException {
        NdFormula newFormula;
        Object polarity = this.polarityStack.pop();
        if ( polarity == ARITHMETIC_NEGATED_POLARITY ) {
            NdAssert.assertTrue( isNumericType( iFormula.getResultType() ) );
            newFormula = new NdArithmeticalMinusFormula( this.context, iFormula );
        } else if ( polarity == NEGATED_POLARITY ) {
            NdAssert.assertTrue( iFormula.getResultType() == NdConstantLogical.logicalType );
            newFormula = new NdLogicalNotFormula( this.context, iFormula );
        } else {
            newFormula = iFormula;
        }
        this.polarityStack.push( PLAIN_POLARITY );
        return newFormula;
    }

    /**
     * De Morgan under logical negation: not (a and b) becomes (not a) or (not b). Operands that
     * are equal by equals collapse first, so a and a gives a, or not a when negated. An arithmetic
     * polarity is dropped.
     */
    public Object visit( NdLogicalAndFormula formula, Object arg ) throws NdFormulaException {
        NdFormula result;
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            if ( formula.left.equals( formula.right ) ) {
                result = new NdLogicalNotFormula( this.context, formula.left );
            } else {
                result = new NdLogicalOrFormula( this.context,
                        new NdLogicalNotFormula( this.context, formula.left ),
                        new NdLogicalNotFormula( this.context, formula.right ) );
            }
        } else if ( formula.left.equals( formula.right ) ) {
            //both operands are equal, one of them is enough
            result = formula.left;
        } else {
            result = formula;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return result;
    }

    /**
     * Conjunctions are accepted only under plain polarity. The two asserts cover the arithmetic
     * and logical cases, and if the logical one returns, the result is null.
     */
    public Object visit( NdConjunctiveNaryFormula conjunction, Object arg ) throws NdFormulaException {
        //arithmetic negation must not happen
        Object polarity = this.polarityStack.pop();
        NdAssert.assertFalse( polarity == ARITHMETIC_NEGATED_POLARITY );
        NdConjunctiveNaryFormula result;
        if ( polarity == NEGATED_POLARITY ) {
            NdAssert.assertTrue( false );
            result = null;
        } else {
            result = conjunction;
        }
        this.polarityStack.push( PLAIN_POLARITY );
        return result;
    }

    /**
     * Intersections only assert that plain polarity is pending; they are returned unchanged and
     * the stack is left as it is.
     */
    public Object visit( NdIntersectionNaryFormula ndIntersectionNaryFormula, Object o ) throws NdFormulaException {
        NdAssert.assertTrue( polarityStack.peek() == PLAIN_POLARITY );
        return ndIntersectionNaryFormula;
    }

    /**
     * A ternary time constraint, term within start..end, is split into two bounds. Plain gives
     * (term >= start) and (term <= end); negated gives not (term >= start) or not (term <= end).
     * Arithmetic negation is asserted away.
     */
    public Object visit( NdTimeConstraintTernaryFormula tConstraint, Object arg ) throws NdFormulaException {
        Object polarity = this.polarityStack.pop();
        NdAssert.assertFalse( polarity == ARITHMETIC_NEGATED_POLARITY );

        NdBinaryFormula result;
        if ( polarity == NEGATED_POLARITY ) {
            // startsWithDate decides whether both bounds are cast to date constants or to time
            // constants; the end bound is cast the same way as the start.
            if ( tConstraint.startsWithDate() ) {
                result = new NdLogicalOrFormula(
                        context,
                        new NdLogicalNotFormula(
                                context,
                                new NdTimeConstraintBinaryFormula(
                                        context,
                                        NdOperator.GREATER_EQUAL,
                                        tConstraint.term,
                                        (NdConstantDate) tConstraint.start ) ),
                        new NdLogicalNotFormula(
                                context,
                                new NdTimeConstraintBinaryFormula(
                                        context,
                                        NdOperator.LESS_EQUAL,
                                        tConstraint.term,
                                        (NdConstantDate) tConstraint.end ) ) );
            } else {
                result = new NdLogicalOrFormula(
                        context,
                        new NdLogicalNotFormula(
                                context,
                                new NdTimeConstraintBinaryFormula(
                                        context,
                                        NdOperator.GREATER_EQUAL,
                                        tConstraint.term,
                                        (NdConstantTime) tConstraint.start ) ),
                        new NdLogicalNotFormula(
                                context,
                                new NdTimeConstraintBinaryFormula(
                                        context,
                                        NdOperator.LESS_EQUAL,
                                        tConstraint.term,
                                        (NdConstantTime) tConstraint.end ) ) );
            }
        } else {
            if ( tConstraint.startsWithDate() ) {
                result =
                new NdLogicalAndFormula(
                        context,
                        new NdTimeConstraintBinaryFormula(
                                context,
                                NdOperator.GREATER_EQUAL,
                                tConstraint.term,
                                (NdConstantDate) tConstraint.start ),
                        new NdTimeConstraintBinaryFormula(
                                context,
                                NdOperator.LESS_EQUAL,
                                tConstraint.term,
                                (NdConstantDate) tConstraint.end )
                );
            } else {
                result =
                new NdLogicalAndFormula(
                        context,
                        new NdTimeConstraintBinaryFormula(
                                context,
                                NdOperator.GREATER_EQUAL,
                                tConstraint.term,
                                (NdConstantTime) tConstraint.start ),
                        new NdTimeConstraintBinaryFormula(
                                context,
                                NdOperator.LESS_EQUAL,
                                tConstraint.term,
                                (NdConstantTime) tConstraint.end )
                );
            }
        }
        this.polarityStack.push( PLAIN_POLARITY );
        return result;
    }

    /**
     * Removes the not and returns its single child, toggling logical polarity: a not under a
     * pending negation cancels to plain, and otherwise negation is pushed. A pending arithmetic
     * polarity is replaced by negation.
     */
    public Object visit( NdLogicalNotFormula notFormula, Object arg ) throws NdFormulaException {
        NdFormula result;
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            //is negated twice, do NOT negate
            this.polarityStack.push( PLAIN_POLARITY );
        } else {
            //is negated here only, negate below...
            this.polarityStack.push( NEGATED_POLARITY );
        }
        //this contains a single child and a negation here
        result = notFormula.getChildren()[ 0 ];
        return result;
    }

    /**
     * Dual of the and visitor: not (a or b) becomes (not a) and (not b), and equal operands
     * collapse to one.
     */
    public Object visit( NdLogicalOrFormula formula, Object arg ) throws NdFormulaException {
        NdFormula result;
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            if ( formula.left.equals( formula.right ) ) {
                result = new NdLogicalNotFormula( this.context, formula.left );
            } else {
                result = new NdLogicalAndFormula( this.context,
                        new NdLogicalNotFormula( this.context, formula.left ),
                        new NdLogicalNotFormula( this.context, formula.right ) );
            }
        } else if ( formula.left.equals( formula.right ) ) {
            //analogous to AND
            result = formula.left;
        } else {
            result = formula;
        }
        //propagate down as it should
        this.polarityStack.push( PLAIN_POLARITY );
        return result;
    }

    /**
     * Quantified formulas pass through unchanged and leave the stack untouched.
     */
    public Object visit( NdQuantifiedFormula formula, Object arg ) throws NdFormulaException {
        return formula;
    }

    /**
     * Dispatches on the type derived from the operator and operands: numeric relations go to
     * negateArithmeticalRelation, logical ones to expandLogicalEquality, and all others to
     * negateRelation.
     */
    public Object visit( NdRelationalPredicate predicate, Object arg ) throws NdFormulaException {
        NdFormula result;
        NdModelType pType = NdAbstractFormula.deriveArithmeticType(
                this.context, predicate.operator, predicate.left, predicate.right );
        if ( isNumericType( pType ) ) {
            result = this.negateArithmeticalRelation( predicate );
        } else if ( pType == NdConstantLogical.logicalType ) {
            result = this.expandLogicalEquality( predicate );
        } else {
            result = this.negateRelation( predicate );
        }
        return result;
    }

    /**
     * Top-level predicates push plain polarity without popping, so they add a fresh entry instead
     * of replacing one.
     */
    public Object visit( NdTopLevelPredicate topLevel, Object arg ) throws NdFormulaException {
        //push it back plain!
        this.polarityStack.push( PLAIN_POLARITY );
        return topLevel;
    }

    /**
     * Named terms are leaves: arithmetic negation wraps them in a minus through negateArithmetic,
     * and logical negation wraps them in a not.
     */
    public Object visit( NdNamedTerm namedTerm, Object arg ) throws NdFormulaException {
        NdFormula formula;
        Object polarity = this.polarityStack.pop();
        if ( polarity == ARITHMETIC_NEGATED_POLARITY ) {
            formula = this.negateArithmetic( namedTerm );
        } else if ( polarity == NEGATED_POLARITY ) {
            formula = new NdLogicalNotFormula( this.context, namedTerm );
        } else {
            formula = namedTerm;
        }
        this.polarityStack.push( PLAIN_POLARITY );
        return formula;
    }

    /**
     * Relational intersection, union, select-every and reason codes are all rejected with
     * NdNotSupportedFormulaException.
     */
    public Object visit( NdRelationalIntersection intersection, Object arg ) throws NdFormulaException {
        throw new NdNotSupportedFormulaException( intersection );
    }

    public Object visit( NdRelationalUnion union, Object arg ) throws NdFormulaException {
        throw new NdNotSupportedFormulaException( union );
    }

    public Object visit( NdRelationalSelectEvery selectEvery, Object arg ) throws NdFormulaException {
        throw new NdNotSupportedFormulaException( selectEvery );
    }

    public Object visit( NdConstantReasonCode reasonCode, Object o ) throws NdFormulaException {
        throw new NdNotSupportedFormulaException( reasonCode );
    }

    public Object visit( NdPredicateFormula predicateFormula, Object arg ) throws NdFormulaException {
        // The last argument of a pattern is its positive flag. Negated, = and any other operator
        // become a negative pattern over the predicate, while != becomes a positive one over a == b. Plain, a
        // != b becomes a negative pattern over a == b with the same children, and everything else
        // is returned unchanged.
        Object polarity = this.polarityStack.pop();
        NdAbstractFormula result;
        // The operator is identified by comparing the predicate name with the operator symbols as
        // strings.
        String operatorSymbol = predicateFormula.getPredicateName();
        if ( polarity == NEGATED_POLARITY ) {
            if ( operatorSymbol.equals( NdOperator.EQUAL.getSymbol() ) ) {
                // The new pattern takes the first term of the predicate as its term, with null
                // names, and wraps the original predicate.
                result = new NdStructPatternNaryFormula( this.context,
                        predicateFormula.getFirstTerm(), null, new NdFormula[]{predicateFormula}, false );
            } else if ( operatorSymbol.equals( NdOperator.NOT_EQUAL.getSymbol() ) ) {
                result = new NdStructPatternNaryFormula( this.context,
                        predicateFormula.getFirstTerm(), null, new NdFormula[]{new NdPredicateFormula(
                        this.context, NdOperator.EQUAL.getSymbol(),
                        predicateFormula.getChildren(), false )}, true );
            } else
            {
                result = new NdStructPatternNaryFormula( this.context,
                        predicateFormula.getFirstTerm(), null, new NdFormula[]{predicateFormula}, false );
            }
        } else if ( operatorSymbol.equals( NdOperator.EQUAL.getSymbol() ) ) {
            result = predicateFormula;
        }
        //a != b is expressed as a negative pattern over a == b
        else if ( operatorSymbol.equals( NdOperator.NOT_EQUAL.getSymbol() ) ) {
            // The equality predicate reuses the original children and passes false as its final
            // argument.
            NdPredicateFormula eqPed = new NdPredicateFormula(
                    this.context, NdOperator.EQUAL.getSymbol(),
                    predicateFormula.getChildren(), false );

            result = new NdStructPatternNaryFormula( this.context,
                    predicateFormula.getFirstTerm(), null, new NdFormula[]{eqPed}, false );
        } else {
            result = predicateFormula;
        }
        //push it back plain!
        this.polarityStack.push( PLAIN_POLARITY );
        return result;
    }

    /**
     * Returned as it is, after asserting plain polarity; the stack is not changed.
     */
    public Object visit( CompositeFormula compositeFormula, Object o ) throws NdFormulaException {
        NdAssert.assertTrue( polarityStack.peek() == PLAIN_POLARITY );
        return compositeFormula;
    }

    /**
     * A single formula is returned as it is, or wrapped in a not without isAnd.
     * It builds a right-nested chain from the end. With isAnd, [p, q, r] gives p and (q and r).
     * Without it, the same list gives not p or (not q or not r), the negation of that conjunction.
     */
    private NdFormula foldFormulas( NdVerificationStaticContext context, NdFormula[] formulas, boolean isAnd )
            throws NdFormulaException {
        // size is the last index. A single formula is handled directly, while an empty array gives
        // -1 and fails when indexed.
        int size = formulas.length - 1;
        if ( size == 0 ) {
            return isAnd ? formulas[ 0 ] : new NdLogicalNotFormula( this.context, formulas[ 0 ] );
        }
        // The last two formulas seed the chain, with f the last one and returnF the one before it,
        // and size moves to the third-last index.
        NdFormula currentF, f = formulas[ size-- ], returnF = formulas[ size-- ];
        if ( isAnd ) {
            returnF = new NdLogicalAndFormula( this.context, returnF, f );
        } else {
            returnF = new NdLogicalOrFormula( this.context,
                    new NdLogicalNotFormula( this.context, returnF ),
                    new NdLogicalNotFormula( this.context, f ) );
        }

        // Each earlier formula is joined in front of the chain, so the first element of the array
        // ends up outermost.
        while ( size >= 0 ) {
            currentF = formulas[ size-- ];
            if ( isAnd ) {
                returnF = new NdLogicalAndFormula( this.context, currentF, returnF );
            } else {
                //returnF already is the negated conjunction of the remaining formulas
                returnF = new NdLogicalOrFormula( this.context,
                        new NdLogicalNotFormula( this.context, currentF ),
                        returnF );
            }
        }
        return returnF;
    }

    /**
     * A pattern with nested patterns is split: each child that is not a pattern gets its own
     * pattern, and the list is chained. A pattern without nested ones only toggles its positive
     * flag under negation.
     */
    public Object visit( NdStructPatternNaryFormula patternFormula, Object arg ) throws NdFormulaException {
        NdFormula[] children = patternFormula.getChildren();
        int size = 0;
        // Counts the nested pattern children; only whether the count is above zero matters.
        for ( int i = 0; i < children.length; i++ ) {
            if ( children[ i ] instanceof NdStructPatternNaryFormula ) {
                size++;
            }
        }
        NdFormula formula;
        if ( size > 0 ) {
            NdFormula[] formulas = new NdFormula[ children.length ];
            for ( int i = 0; i < children.length; i++ ) {
                if ( children[ i ] instanceof NdStructPatternNaryFormula ) {
                    //no need to operate on it...
                    formulas[ i ] = children[ i ];
                } else {
                    //wrap every other child in its own pattern
                    formulas[ i ] = new NdStructPatternNaryFormula( this.context,
                            patternFormula.getTerm(), patternFormula.getNames(),
                            new NdFormula[]{children[ i ]}, patternFormula.isPositive() );
                }
            }

            // Plain polarity joins the patterns with and; logical negation uses the negated form
            // of foldFormulas, nots joined by or. Arithmetic polarity is treated as plain.
            // Example: children [P, c] with plain polarity give P and pattern(c).
            if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
                formula = foldFormulas( this.context, formulas, false );
            } else {
                formula = foldFormulas( this.context, formulas, true );
            }
            //push back plain!!
            this.polarityStack.push( PLAIN_POLARITY );
        } else {
            // Without nested patterns, negation only toggles the positive flag. The flag is set on
            // a copy, and the visited pattern is left as it is.
            formula = patternFormula;
            // withChildren with the same children makes the copy whose flag is flipped; an
            // arithmetic polarity leaves the pattern as visited.
            if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
                formula = patternFormula.withChildren( children );
                ( ( NdStructPatternNaryFormula ) formula ).setPositive( !patternFormula.isPositive() );
            }
            //push back plain!!
            this.polarityStack.push( PLAIN_POLARITY );
        }
        return formula;
    }

    /**
     * Consequents pass through unchanged and leave the stack untouched.
     */
    public Object visit( NdConsequentFormula consequentFormula, Object o ) throws NdFormulaException {
        return consequentFormula;
    }


    /**
     * Constant ranges are not expected here: the assert fails, and if it returns, null comes back
     * with the stack untouched.
     */
    public Object visit( NdConstantRangeFormula formula, Object o ) throws NdFormulaException {
        NdBaseObject.advAssert( false );
        return null;
    }

    /**
     * Same as the intersection case: plain polarity is asserted, the formula is returned and the
     * stack is unchanged.
     */
    public Object visit( NdDisjunctiveNaryFormula disjunction, Object arg ) throws NdFormulaException {
        NdAssert.assertTrue( polarityStack.peek() == PLAIN_POLARITY );
        return disjunction;
    }

    public Object visit( NdLogicalExistsFormula formula, Object arg ) throws NdFormulaException {
        // Negation toggles the positive flag on a copy; the visited formula is left as it is.
        NdLogicalExistsFormula result = formula;
        // The copy reuses the target of the quantifiers and the body as they are; an arithmetic
        // polarity is dropped.
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            result = new NdLogicalExistsFormula( this.context, formula.getQuantifiers().getTarget(),
                    formula.getBody(), !formula.isPositive() );
        }

        this.polarityStack.push( PLAIN_POLARITY );
        return result;
    }

    /**
     * Universal quantifiers are always rewritten into an existential over the negated body. Plain
     * polarity gives a positive flag of false and negation gives true, so negation only flips that
     * flag, in line with the exists visitor.
     */
    public Object visit( NdLogicalForallFormula formula, Object arg ) throws NdFormulaException {
        NdLogicalExistsFormula result;
        if ( this.polarityStack.pop() == NEGATED_POLARITY ) {
            result = new NdLogicalExistsFormula( this.context,
                    formula.getQuantifiers().getTarget(),
                    new NdLogicalNotFormula( this.context, formula.getBody() ), true );
        } else {
            result = new NdLogicalExistsFormula( this.context,
                    formula.getQuantifiers().getTarget(),
                    new NdLogicalNotFormula( this.context, formula.getBody() ), false );
        }
        this.polarityStack.push( PLAIN_POLARITY );
        return result;
    }

    /**
     * Rules push plain polarity without popping, as the top-level visitor does.
     */
    public Object visit( NdRuleFormula ruleFormula, Object arg ) throws NdFormulaException {
        this.polarityStack.push( PLAIN_POLARITY );
        return ruleFormula;
    }

    /**
     * Queries are handled the same way as rules.
     */
    public Object visit( NdQueryFormula queryFormula, Object arg ) throws NdFormulaException {
        this.polarityStack.push( PLAIN_POLARITY );
        return queryFormula;
    }

}
