package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.util.NdBooleanLatticeElement;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.EmptyStackException;
import java.util.Iterator;

/**
 * Ruleset verifier token class that keeps track of used (live) variables.
 */
public class NdLiveVariablesToken
    implements NdToken
{
    /** The name of this verifier's token. */
    public static final String NAME =
        NdLiveVariablesToken.class.getName();

    /**
     * Kind codes must stay contiguous from MIN_KIND to MAX_KIND, because toString indexes
     * KIND_NAMES by kind - MIN_KIND.
     */
    static final int KIND_UNKNOWN = -1;
    static final int KIND_DEF = 0;
    static final int KIND_USE_VAL = 1;
    static final int KIND_USE_REF = 2;
    private static final int MIN_KIND = KIND_UNKNOWN;
    private static final int MAX_KIND = KIND_USE_REF;
    /**
     * Order must match the kind codes: index = kind + 1, so KIND_UNKNOWN (-1) maps to "unknown"
     * and KIND_USE_REF (2) maps to "use ref".
     */
    private static final String[] KIND_NAMES =
        new String [] { "unknown", "def", "use val", "use ref", };

    /** Name prefix of temporary instances; such names are never reported. */
    public static final String TEMP_INSTANCE_NAME_PREFIX = "0";

    /** Stack of variable references (operands). */
    private  NdStack operands;
    /** Lattice of variable definitions and uses. */
    private  NdNDimLattice lattice;

    /** Error recorded while traversing, if any. */
    private  NdVerificationException traversalError;

    /** The set of anomalies to report against. */
    public static final NdAnomalyType OBJECT_IS_NEVER_READ =
        new NdAnomalyTypeImpl(
            "ObjectNeverReadAnomaly",
            "ObjectNeverReadInfo",
            "ObjectNeverReadMessage",
            1,
            true);
    /**
     * OBJECT_IS_NEVER_READ is passed in this type's anomaly array. The global object handler in
     * the verifier gates on this type being enabled.
     */
    public static final NdAnomalyType VARIABLE_IS_NEVER_READ =
        new NdAnomalyTypeImpl(
            "VariableNeverReadAnomaly",
            "VariableNeverReadInfo",
            "VariableNeverReadMessage",
            1,
            true,
            new NdAnomalyType [] { OBJECT_IS_NEVER_READ, });
    public static final NdAnomalyType FORMAL_PARAMETER_IS_NEVER_READ =
        new NdAnomalyTypeImpl(
            "FormalParameterNeverReadAnomaly",
            "FormalParameterNeverReadInfo",
            "FormalParameterNeverReadMessage",
            1,
            true);
    public static final NdAnomalyType PROPERTY_IS_NEVER_READ =
        new NdAnomalyTypeImpl(
            "PropertyNeverReadAnomaly",
            "PropertyNeverReadInfo",
            "PropertyNeverReadMessage",
            1,
            true);
    public static final NdAnomalyType PATTERN_IS_NEVER_READ =
        new NdAnomalyTypeImpl(
            "PatternNeverReadAnomaly",
            "PatternNeverReadInfo",
            "PatternNeverReadMessage",
            1,
            true);

    /**
     * Returned when the operand stack is empty. Its name is empty and its kind is not KIND_DEF, so
     * the verifier never reports it.
     */
    public static final LiveVariableRef UNKNOWN_VARIABLE =
        new LiveVariableRef(KIND_UNKNOWN);

    /**
     * Constructs a new NdLiveVariablesToken instance.
     *
     * @param withLattice creates a new lattice when true
     * @param withOperands creates a new operand stack when true
     */
    public NdLiveVariablesToken(boolean withLattice, boolean withOperands)
    {
        super();

        // When false, the lattice stays null until copyToken assigns one. Lattice methods fail
        // until then.
        if (withLattice)
        {
            lattice = new NdNDimLattice(NdBooleanLatticeElement.BOTTOM_VALUE);
        }

        // When false, operands stays null. copyToken relies on this, assigning a shared stack
        // instead of filling a new one.
        if (withOperands)
        {
            operands = new NdStack();
        }
    }

    /**
     * Resets all of the lattice elements to "bottom" value.
     */
    public void reset()
    {
        // Requires a lattice: a token built with withLattice false and never given one throws
        // NullPointerException here.
        lattice.setAllToBottom();
    }

    /**
     * Lattice "meet" operation; merges the other token's lattice by join.
     */
    public void meet(NdToken joinToken)
    {
        // The argument must be an NdLiveVariablesToken, otherwise the cast throws
        // ClassCastException. The same holds for join and loopJoin.
        lattice.join(((NdLiveVariablesToken) joinToken).lattice);
    }

    /**
     * Lattice "join" operation; merges the other token's lattice.
     */
    public void join(NdToken joinToken)
    {
        lattice.join(((NdLiveVariablesToken) joinToken).lattice);
    }

    /**
     * Lattice "joinLoop" operation; merges the other token's lattice.
     */
    public void loopJoin(NdToken joinToken)
    {
        lattice.join(((NdLiveVariablesToken) joinToken).lattice);
    }

    /**
     * Kills (makes invalid) all of the lattice elements
     * that correspond to the provided scope.
     */
    void killScope(NdNamingScope scope)
    {
        // Only names the scope lists are killed. Other lattice elements keep their values.
        for (Iterator it = scope.nameIterator(); it.hasNext(); )
        {
            String name = (String) it.next();

            lattice.kill(name);
        }
    }

    /**
     * A copied lattice is independent, while an uncopied one is the same object, so updates
     * through either token show in both. The same holds for the operand stack.
     */
    private NdToken copyToken(boolean copyLattice, boolean copyOperands)
    {
        // The target gets a fresh stack only when operands are copied, so addAll below always has
        // a non-null target.
        NdLiveVariablesToken target =
            new NdLiveVariablesToken(false, copyOperands);

        if (copyLattice)
        {
            target.lattice = (NdNDimLattice) lattice.clone();
        }
        else
        {
            target.lattice = lattice;
        }

        if (copyOperands)
        {
            target.operands.addAll(operands);
        }
        else
        {
            target.operands = operands;
        }

        return target;
    }

    /**
     * Clones (copies) this token on join operations.
     */
    public NdToken cloneOnJoin()
    {
        return copyToken(true, false);
    }

    /**
     * Clones (copies) this token on loop join operations.
     */
    public NdToken cloneOnLoopJoin()
    {
        return copyToken(true, false);
    }

    /**
     * Clones (copies) this token on loop split operations.
     */
    public NdToken cloneOnLoopSplit()
    {
        return copyToken(true, false);
    }

    /**
     * Splits this token: the lattice is shared, the operand stack is copied.
     */
    public NdToken cloneOnSplit()
    {
        // Each branch gets its own operand stack but shares the lattice, so pushes and pops stay
        // per branch while lattice changes are seen by all branches.
        return copyToken(false, true);
    }

    /**
     * Clones lattice, operands stack is copied by reference.
     */
    NdLiveVariablesToken cloneLattice()
    {
        return (NdLiveVariablesToken) copyToken(true, false);
    }

    /**
     * Creates a new token that shares this token's lattice and operand stack.
     */
    public NdLiveVariablesToken duplicateTokenContainer()
    {
        return (NdLiveVariablesToken) copyToken(false, false);
    }

    public NdToken cloneOnSegment(String segment)
    {
        NdLiveVariablesToken result =
            new NdLiveVariablesToken(false, false);
        // The lattice is reduced to the given path segment. The operand stack is shared, not
        // copied.
        result.lattice = (NdNDimLattice) lattice.clonePath(segment);
        result.operands = operands;
        return result;
    }

    public boolean equals(Object obj)
    {
        return true;
    }

    public int hashCode()
    {
        return 0;
    }

    /**
     * Returns a string representation of this object.
     */
    public String toString()
    {
        return "Live Variables token: "+lattice.toString();
    }

    /**
     * Adds a variable to the set of definitions (can be added many times).
     */
    public void defVar(final String localName)
    {
        // A null or empty name fails the assertion; the same precondition holds in useVar and
        // useVarTree.
        NdBaseObject.advAssert((localName != null) && (localName.length() > 0));

        // A definition puts the element back to bottom, so a variable counts as unread again until
        // a later use raises it.
        lattice.setElement(localName, NdBooleanLatticeElement.BOTTOM_VALUE);
    }

    /**
     * Adds a variable to the set in-context variable usages (can be added many times).
     */
    public void useVar(final String localName)
    {
        NdBaseObject.advAssert((localName != null) && (localName.length() > 0));

        lattice.genPath(localName);
    }

    /**
     * Marks a object and all of its properties as "in use".
     */
    public void useVarTree(final String localName)
    {
        NdBaseObject.advAssert((localName != null) && (localName.length() > 0));

        lattice.genTree(localName, NdBooleanLatticeElement.TOP_VALUE);
    }

    /**
     * Returns true if variable was previously validated -
     * has been defined and used.
     */
    public boolean isValid(final String localName)
    {
        // Only top counts as valid; bottom and any other lattice value return false.
        return lattice.getElement(localName).isTop();
    }

    /**
     * Creates a new message about never-used local variable.
     * Returns null if the variable's element is not "bottom"
     * or the anomaly is not enabled.
     */
    public NdVerificationMessage makeMessage(
            final NdAnomalyType anomaly,
            String varName,
            final NdExternalAstNode astToken)
    {
        NdVerificationMessageImpl msg = null;

        // Both conditions are needed: the element must still be bottom and the anomaly type must
        // be enabled.
        if (lattice.getElement(varName).isBottom() && anomaly.isEnabled())
        {
            msg = new NdVerificationMessageImpl(
                "LiveVariablesStrategy",
                anomaly,
                NdStrings.getString(anomaly.getMessageId()),
                new NdVerificationMessageArgImpl(varName, astToken));
        }
        return msg;
    }

    /** A ref object that keeps track of what's on stack. */
    static class LiveVariableRef
    {
        final String name;
        final int kind;

        public LiveVariableRef(final String va_name, final int va_kind)
        {
            super();

            // Kinds outside -1..2 would index past KIND_NAMES in toString.
            NdBaseObject.advAssert((MIN_KIND <= va_kind) && (va_kind <= MAX_KIND));
            NdBaseObject.advAssertNonNull(va_name);

            name = va_name;
            kind = va_kind;
        }

        public LiveVariableRef(final int va_kind)
        {
            super();
            NdBaseObject.advAssert((MIN_KIND <= va_kind) && (va_kind <= MAX_KIND));

            // Unnamed refs get an empty name rather than null, so callers can call name.indexOf
            // without a null check.
            name = "";
            kind = va_kind;
        }

        public String toString()
        {
            final StringBuffer buf = new StringBuffer();

            buf.append("[");
            buf.append(name);
            buf.append("]");
            // For example, a ref named "x" with KIND_DEF prints "[x]=def".
            buf.append("=").append(KIND_NAMES[kind - MIN_KIND]);

            return buf.toString();
        }
    }

    void setCurrentRef(LiveVariableRef ref)
    {
        // Verifier handlers read this ref without a null check, so it must be set before they run.
        currentRef = ref;
    }

    LiveVariableRef getCurrentRef()
    {
        return currentRef;
    }

    void pushOperand(LiveVariableRef ref)
    {
        operands.push(ref);
    }

    int operandCount()
    {
        return operands.size();
    }

    LiveVariableRef popOperand()
    {
        LiveVariableRef result;

        try
        {
            // On an empty stack, the error is logged and UNKNOWN_VARIABLE is returned instead of
            // propagating the exception; peekOperand behaves the same way.
            result = (LiveVariableRef) operands.pop();
        }
        catch (EmptyStackException exc)
        {
            NdVerifierLog.logError(NAME, "Missing operand", exc);
            result = UNKNOWN_VARIABLE;
        }

        return result;
    }

    LiveVariableRef peekOperand()
    {
        LiveVariableRef result;

        try
        {
            result = (LiveVariableRef) operands.peek();
        }
        catch (EmptyStackException exc)
        {
            NdVerifierLog.logError(NAME, "Missing operand", exc);
            result = UNKNOWN_VARIABLE;
        }

        return result;
    }

    private LiveVariableRef currentRef;

    public boolean hasOperand()
    {
        return ! operands.isEmpty();
    }

    public boolean hasTraversingError()
    {
        return traversalError != null;
    }

    public NdVerificationException getTraversingError()
    {
        return traversalError;
    }

    public void setTraversingError(NdVerificationException err)
    {
        traversalError = err;
    }
}
