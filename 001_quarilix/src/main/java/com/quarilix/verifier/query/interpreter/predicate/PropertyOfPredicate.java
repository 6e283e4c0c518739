/*
 * Checks that a property term names a property of the external class type found through a fact's
 * EXPR_VAR slot. It does a fresh lookup by the property's name and compares the result with
 * equals. It is the checking counterpart of getProperty's fallback, which builds property terms
 * from the same findProperty lookup.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.PropertyTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelProperty;

/**
 * Builtin predicate that checks whether a property is declared by the external
 * model class of a fact's expression variable.
 */
public class PropertyOfPredicate extends BuiltinClause implements BuiltinAware
{
    private static final String PROPERTY_OF_NAME = "propertyOf";

    /**
     * Constructor for propertyOf/2 prototype.
     */
    PropertyOfPredicate()
    {
        super(PROPERTY_OF_NAME, 2);
    }

    /**
     * Constructor for propertyOf/2.
     *
     * @param args
     *            An array of two terms (arguments).
     */
    PropertyOfPredicate(final Term[] args)
    {
        super(PROPERTY_OF_NAME, args);
        NdAssert.assertEquals(args.length, 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Structure withArgs(final Term[] args)
    {
        return new PropertyOfPredicate(args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MatchResult getCost(final InferenceContext db)
    {
        MatchResult result;

        // Both arguments must already be bound to the right kinds; otherwise the goal is
        // NOT_APPLICABLE rather than FAILED.
        if (getArg(0) instanceof PropertyTerm && getArg(1) instanceof FactTerm)
        {
            final PropertyTerm xs = (PropertyTerm) getArg(0);
            final FactTerm fs = (FactTerm) getArg(1);
            final NdModelVariable slot = (NdModelVariable) fs.getSlot("EXPR_VAR");

            // A fact without an expression variable, or one whose type is not an external class,
            // cannot be checked and is NOT_APPLICABLE.
            if (slot != null && slot.getType().isExternalClass())
            {
                final NdModelExtClassType type = (NdModelExtClassType) slot.getType();
                final NdModelProperty property = xs.getProperty();

                try
                {
                    final NdModelProperty foundProperty = type.findProperty(property.getName());

                    // Sharing the name is not enough: a property found by name that does not equal
                    // the term's property gives FAILED.
                    if (foundProperty != null && foundProperty.equals(property))
                    {
                        result = MatchResult.MATCHED;
                    }
                    else
                    {
                        result = MatchResult.FAILED;
                    }
                }
                catch (NdVerificationContextException e)
                {
                    // A lookup exception is reported as FAILED, the same as an absent property.
                    result = MatchResult.FAILED;
                }
            }
            else
            {
                result = MatchResult.NOT_APPLICABLE;
            }
        }
        else
        {
            result = MatchResult.NOT_APPLICABLE;
        }

        return result;
    }
}
