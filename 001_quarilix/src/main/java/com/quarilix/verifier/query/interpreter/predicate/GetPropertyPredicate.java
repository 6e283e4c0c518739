/*
 * Looks up a named value on the second argument and unifies it with the third. getCost reads the
 * name from an atom or string first argument. It then either walks branch-annotation slots, using
 * resolveSlot and splitPath for dotted names, or reads a fact's slots. For a fact it falls back to
 * a property of the external class type held in the fact's EXPR_VAR slot. A found value is wrapped
 * as a string, annotated or atomic term before matchArg binds argument 2. Inputs of the wrong kind
 * yield NOT_APPLICABLE rather than FAILED.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.PropertyTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.Variable;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.AtomicValue;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.clause.AnnotatedTerm;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelProperty;

public class GetPropertyPredicate extends BuiltinClause implements BuiltinAware
{
    private static final String GET_PROPERTY_NAME = "getProperty";

    /**
     * Constructor for getProperty/3 prototype.
     */
    GetPropertyPredicate()
    {
        super(GET_PROPERTY_NAME);
    }

    /**
     * Constructor for getProperty/3.
     *
     * @param left
     *            Term to test for property existence
     * @param right
     *            Property name term.
     * @param prop
     *            Property value term.
     */
    public GetPropertyPredicate(final Atom left, final Variable right, final Variable prop)
    {
        super(GET_PROPERTY_NAME, new Term[]{left, right, prop});
    }

    /**
     * Constructor for getProperty/3.
     *
     * @param args
     *            An array of three terms (arguments).
     */
    GetPropertyPredicate(final Term[] args)
    {
        super(GET_PROPERTY_NAME, args);
        // Arguments are positional: index 0 is the property name, 1 the term to search and 2 the
        // value to bind, so any other count trips this assertion.
        NdAssert.assertEquals(args.length, 3);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Structure withArgs(final Term[] args)
    {
        return new GetPropertyPredicate(args);
    }

    /**
     * Splits a dotted path into its segments; for example "a.b.c" is counted as 3 pieces (two dots
     * plus the final character) and yields "a", "b", "c".
     */
    private static String[] splitPath(final String path)
    {
        final int pathCount;
        final int pathLength = path.length();
        final char[] chars = path.toCharArray();
        final String[] result;

        {
            // The first pass sizes the array with one slot per dot plus one for the last
            // character, so an empty path gives an empty array.
            int count = 0;

            for (int i = 0; i < pathLength; i++)
            {
                if (chars[i] == '.' || i + 1 == pathLength)
                {
                    count++;
                }
            }

            pathCount = count;
            result = new String[pathCount];
        }

        int charIndex = 0;
        int start = 0;
        int stringIndex = 0;
        int length = 0;

        while (charIndex < pathLength)
        {
            length++;

            if (chars[charIndex] == '.' || charIndex + 1 == pathLength)
            {
                // A dot is left out of its segment by taking length - 1, while the final character
                // is kept by taking the full length; in "a.b" the dot at index 1 closes "a" and
                // index 2 closes "b".
                result[stringIndex] = new String(chars, start, (charIndex + 1 < pathLength) ? length -
                    1 : length);
                length = 0;
                start = charIndex + 1;
                stringIndex++;
            }

            charIndex++;
        }

        return result;
    }

    private Object resolveSlot(final AnnotatedTerm annotatedTerm, final String path)
    {
        Object result = null;
        final NdBranchAnnotation source = (NdBranchAnnotation) annotatedTerm.getAnnotation();

        // A dotted path walks through nested branch annotations.
        if (path.indexOf('.') > 0)
        {
            final String[] paths = splitPath(path);
            int i = 0;
            NdBranchAnnotation object = source;

            // If every segment resolves to an annotation, the loop ends with the last one as the
            // result.
            while (i < paths.length)
            {
                // Each segment is read from the annotation reached so far; a nested annotation
                // moves the walk one level down.
                result = object.getSlot(paths[i]);

                if (result != null && result instanceof NdBranchAnnotation)
                {
                    object = (NdBranchAnnotation) result;
                    i++;
                }
                else
                {
                    // A plain value found before the last segment cannot be walked further, so the
                    // lookup gives null. For "a.b" where slot a holds a string, the result is
                    // null; where a holds an annotation whose slot b holds a string, that string
                    // is returned.
                    if (result != null && i < paths.length - 1)
                    {
                        result = null;
                    }
                    break;
                }
            }
        }
        else
        {
            // Undotted paths, and paths whose first character is a dot, are read as a single slot
            // of the annotated term.
            result = annotatedTerm.getSlot(path);
        }

        return result;
    }

    @Override
    public MatchResult getCost(final InferenceContext db)
    {
        // Argument 0 must already be bound to an atom or string; an unbound variable here makes
        // the goal NOT_APPLICABLE instead of enumerating names.
        final Term name = getArg(0);
        MatchResult result;

        if (name instanceof Atom || name instanceof StringTerm)
        {
            final Term a1 = getArg(1);
            final String propName;

            if (name instanceof Atom)
            {
                propName = ((Atom) name).getName();
            }
            else
            {
                propName = ((StringTerm) name).getText();
            }

            if (a1 instanceof AnnotatedTerm)
            {
                // A null covers both an absent slot and a dotted path that ran through a
                // non-annotation value.
                final Object propValue = resolveSlot((AnnotatedTerm) getArg(1), propName);

                if (propValue != null)
                {
                    // Nested annotations stay annotated so a later getProperty can keep walking
                    // them; anything that is neither a string nor an annotation is wrapped as an
                    // atomic value.
                    if (propValue instanceof String)
                    {
                        matchArg(2, new StringTerm((String) propValue), db);
                    }
                    else if (propValue instanceof NdBranchAnnotation)
                    {
                        matchArg(2, new AnnotatedTerm((NdBranchAnnotation) propValue), db);
                    }
                    else
                    {
                        matchArg(2, new AtomicValue(propValue), db);
                    }

                    result = MatchResult.MATCHED;
                }
                else
                {
                    result = MatchResult.FAILED;
                }
            }
            else if (a1 instanceof FactTerm)
            {
                final FactTerm g = (FactTerm) getArg(1);
                final Object value = g.getSlot(propName);

                if (value != null)
                {
                    if (value instanceof String)
                    {
                        matchArg(2, new StringTerm((String) value), db);
                    }
                    else
                    {
                        matchArg(2, new AtomicValue(value), db);
                    }

                    result = MatchResult.MATCHED;
                }
                else
                {
                    // With no plain slot of that name, the fact's expression variable supplies a
                    // fallback: a property declared by its external class type.
                    final NdModelVariable v = (NdModelVariable) g.getSlot("EXPR_VAR");

                    if (v != null && v.getType().isExternalClass())
                    {
                        final NdModelExtClassType type = (NdModelExtClassType) v.getType();

                        try
                        {
                            final NdModelProperty found = type.findProperty(propName);

                            if (found != null)
                            {
                                // The property is bound as a property term tied to the fact's AST
                                // token, the kind of term propertyOf takes as its first argument.
                                matchArg(2, new PropertyTerm(g.getAstToken(), found), db);
                                result = MatchResult.MATCHED;
                            }
                            else
                            {
                                // An external class without the property is NOT_APPLICABLE, like a
                                // fact without an external-class expression variable; only a
                                // lookup exception becomes FAILED.
                                result = MatchResult.NOT_APPLICABLE;
                            }
                        }
                        catch (NdVerificationContextException e)
                        {
                            result = MatchResult.FAILED;
                        }
                    }
                    else
                    {
                        result = MatchResult.NOT_APPLICABLE;
                    }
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
