package com.quarilix.verifier.cfa.consistency;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormulaException;

/**
  * An interface for logic expression arithmetics evaluation.
  *
  *
  */
public interface NdMonotonicEvaluator
{

    /**
     * Creates monotonic term that represents constant.
     * @param constant constant term
     * <p>
     * @return monotonic term that corresponds to constant
     */
    NdMonotonicTerm create(NdConstantTerm constant);


    /**
     * Adds two monotonic terms.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return result of addition
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm add(NdMonotonicTerm leftTerm,
                        NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Subs two monotonic terms.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return result of subsctaction
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm sub(NdMonotonicTerm leftTerm,
                        NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Multiplies two monotonic terms.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return result of multiplication
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm mul(NdMonotonicTerm leftTerm,
                        NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Divides two monotonic terms.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return result of division
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm div(NdMonotonicTerm leftTerm,
                        NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Divides two monotonic terms returning only integer part.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return result of integer division
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm divInt(NdMonotonicTerm leftTerm,
                           NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Divides two monotonic terms returning only reminder.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return reminder of integer division
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm mod(NdMonotonicTerm leftTerm,
                        NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Negates value.
     * @param leftTerm the term
     * @return negation of the term
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm negate(NdMonotonicTerm leftTerm) throws NdFormulaException;

    /**
     * Concatinates two values.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return left operant concatinated with right one
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm concat(NdMonotonicTerm leftTerm,
                           NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Applies boolean 'NOT' to the term.
     * @param leftTerm operand
     * @return result of 'NOT'
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm not(NdMonotonicTerm leftTerm) throws NdFormulaException;

    /**
     * Applies boolean 'AND'.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return result of 'AND' operator
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm and(NdMonotonicTerm leftTerm,
                        NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Applies boolean 'OR'.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return result of 'OR' operator
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm or(NdMonotonicTerm leftTerm,
                       NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Casts type of the term to real.
     * @param leftTerm source term to cast
     * @return casted term
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm castToReal(NdMonotonicTerm leftTerm) throws NdFormulaException;

    /**
     * Casts type of the term to integer.
     * @param leftTerm source term to cast
     * @return casted term
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm castToInteger(NdMonotonicTerm leftTerm) throws NdFormulaException;

    /**
     * Checks for equality between terms.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return TERM_CONSTANT_TRUE if terms are equal otherwise TERM_CONSTANT_FALSE
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm eq(NdMonotonicTerm leftTerm,
                       NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Checks for inequality between terms.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return TERM_CONSTANT_TRUE if terms are not equal otherwise
     *         TERM_CONSTANT_FALSE
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm ne(NdMonotonicTerm leftTerm,
                       NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Checks that left operant is greater then right one.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return TERM_CONSTANT_TRUE if left operant is greater then right
     *         otherwise TERM_CONSTANT_FALSE
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm gt(NdMonotonicTerm leftTerm,
                       NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Checks that left operant is greater than or equal to right one.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return TERM_CONSTANT_TRUE if left operant is greater than or equals to
     *         right otherwise TERM_CONSTANT_FALSE
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm ge(NdMonotonicTerm leftTerm,
                       NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Checks that left operant is less than right one.
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return TERM_CONSTANT_TRUE if left operant is less then right
     *         otherwise TERM_CONSTANT_FALSE
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm lt(NdMonotonicTerm leftTerm,
                       NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Checks that left operant is less than or equal to right one
     * @param leftTerm left operant
     * @param rightTerm right operant
     * @return TERM_CONSTANT_TRUE if left operant is less than or equal to right
     *         otherwise TERM_CONSTANT_FALSE
     * <p>
     * @throws NdFormulaException if resulting term is illegal
     */
    NdMonotonicTerm le(NdMonotonicTerm leftTerm,
                       NdMonotonicTerm rightTerm) throws NdFormulaException;

    /**
     * Checks that string argument is blank (contains no non-space characters).
     * @param srcTerm operand
     * <p>
     * @return TERM_CONSTANT_TRUE if operand is blank
     *         otherwise TERM_CONSTANT_FALSE
     * <p>
     * @throws NdFormulaException if operation is not supported
     */
    NdMonotonicTerm isStringBlank(NdMonotonicTerm srcTerm) throws NdFormulaException;


    /**
     * Checks that <code>str</code> starts with the <code>prefix</code>.
     * @param srcTerm source term
     * @param patternTerm matching term
     * <p>
     * @return TERM_CONSTANT_TRUE if <code>str</code> starts with
     *         the <code>prefix</code> otherwise TERM_CONSTANT_FALSE;
     * <p>
     * @throws NdFormulaException if arguments are not supported
     */
    NdMonotonicTerm isStringStartsWith(NdMonotonicTerm srcTerm, NdMonotonicTerm patternTerm)
        throws NdFormulaException;

    /**
     * Checks that <code>str</code> ends with the <code>suffix</code>.
     * @param srcTerm source term
     * @param patternTerm matching term
     * <p>
     * @return TERM_CONSTANT_TRUE if <code>str</code> ends with
     *         the <code>suffix</code> otherwise TERM_CONSTANT_FALSE;
     * <p>
     * @throws NdFormulaException if arguments are not supported
     */
    NdMonotonicTerm isStringEndsWith(NdMonotonicTerm srcTerm, NdMonotonicTerm patternTerm)
        throws NdFormulaException;

    /**
     * Checks for pattern containtment within source.
     * @param srcTerm source term
     * @param patternTerm matching term
     * <p>
     * @return TERM_CONSTANT_TRUE if <code>src</code> term contains
     *         the <code>pattern</code> otherwise TERM_CONSTANT_FALSE;
     * <p>
     * @throws NdFormulaException if arguments are not supported
     */
    NdMonotonicTerm isStringContains(NdMonotonicTerm srcTerm, NdMonotonicTerm patternTerm)
        throws NdFormulaException;


    /**
     * Checks for sourse containtment within pattern.
     * @param srcTerm source term
     * @param patternTerm contained term
     * <p>
     * @return TERM_CONSTANT_TRUE if <code>pattern</code> term contains
     *         the <code>src</code> otherwise TERM_CONSTANT_FALSE;
     * <p>
     * @throws NdFormulaException if arguments are not supported
     */
    NdMonotonicTerm isStringContainedIn(NdMonotonicTerm srcTerm, NdMonotonicTerm patternTerm)
        throws NdFormulaException;

    /**
     * Checks that string contains only pattern.
     * @param srcTerm source term
     * @param patternTerm exactly matching term
     * <p>
     * @return TERM_CONSTANT_TRUE if <code>src</code> term exactly matches
     *         the <code>pattern</code> otherwise TERM_CONSTANT_FALSE;
     * <p>
     * @throws NdFormulaException if arguments are not supported
     */
    NdMonotonicTerm isStringExactlyMatches(NdMonotonicTerm srcTerm, NdMonotonicTerm patternTerm)
        throws NdFormulaException;


    /**
     * Checks for sourse matching pattern closely enough.
     * @param srcTerm source term
     * @param patternTerm closely matching pattern term
     * <p>
     * @return TERM_CONSTANT_TRUE source matches pattern closely
     *         otherwise TERM_CONSTANT_FALSE;
     * <p>
     * @throws NdFormulaException if arguments are not supported
     */
    NdMonotonicTerm isStringContainsMatch(NdMonotonicTerm srcTerm, NdMonotonicTerm patternTerm)
        throws NdFormulaException;
}
