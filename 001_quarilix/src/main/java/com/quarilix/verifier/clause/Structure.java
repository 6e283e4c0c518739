package com.quarilix.verifier.clause;

import com.quarilix.verifier.query.interpreter.inference.GoalStack;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

/**
 * A named term with a fixed number of argument slots. The arity is set at construction and never
 * changes, because the array is final.
 */
public class Structure extends Atom {
    private final Term[] args;
    /**
     * This is cached by rehash() from the name and the arguments present when the constructor ran.
     * setArg does not recompute it.
     */
    private int hash;

    public Structure(String name) {
        this(name, 0);
    }

    /**
     * Leaves all kind slots null. Only the constructors that fill the slots go on to call
     * rehash().
     */
    public Structure(String name, int kind) {
        super(name);
        args = new Term[kind];
        hash = getName().hashCode();
    }

    public Structure(String name, Term[] arg) {
        this(name, arg.length);
        for (int i = 0; i < arg.length; ++i) {
            args[i] = arg[i];
        }

        rehash();
    }

    public Structure(String name, Term arg0) {
        this(name, 1);
        args[0] = arg0;
        rehash();
    }

    public Structure(String name, Term arg0, Term arg1) {
        this(name, 2);
        args[0] = arg0;
        args[1] = arg1;
        rehash();
    }

    public Structure(String name, Term arg0, Term arg1, Term arg2) {
        this(name, 3);
        args[0] = arg0;
        args[1] = arg1;
        args[2] = arg2;
        rehash();
    }

    public Structure(String name, Term arg0, Term arg1, Term arg2, Term arg3) {
        this(name, 4);
        args[0] = arg0;
        args[1] = arg1;
        args[2] = arg2;
        args[3] = arg3;
        rehash();
    }

    /**
     * XOR makes the hash ignore argument order, and equal arguments cancel out. f(a,b) and f(b,a)
     * hash alike, and f(x,x) hashes the same as plain "f".
     */
    private void rehash() {
        hash = getName().hashCode();
        for (int i = 0; i < args.length; ++i) {
            hash ^= args[i].hashCode();
        }
    }

    public final int getKind() {
        return null == args ? 0 : args.length;
    }

    /**
     * Gives name/arity, such as "foo/2". A zero-arity structure gives just its name.
     */
    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getName());
        if (args.length > 0) {
            buffer.append("/").append(args.length);
        }

        return buffer.toString();
    }


    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Returns the name of the functor of this <code>Structure</code>.
     *
     * @return a <code>String</code> containing the
     *         name of the functor of this <code>Structure</code>.
     */
    public String getFunctorName() {
        return getName();
    }

    public boolean isCompound() {
        return args != null && args.length > 0;
    }

    /**
     * Returns the number of args of this <code>Structure</code>.
     *
     * @return the number of args contained in this
     *         <code>Structure</code>.
     */
    public int arity() {
        return args.length;
    }

    /**
     * Dereferences the argument, so a bound variable yields its value. The index must be below
     * arity().
     */
    public final Term getArg(int i) {
        return args[i].deref();
    }

    public final void setArg(int i, Term term) {
        args[i] = term;
    }

    /**
     * The slot must hold a Variable, or the cast throws.
     */
    public final void bindArg(int i, Term term, GoalStack stack) {
        ((Variable) args[i]).matchesShallow(term, stack);
    }

    /**
     * Unifies the <code>Term</code> at the given position
     * in this <code>Structure</code> with the given term.
     *
     * @param b the position.
     * @return <code>MATCHED</code> when the terms unify, <code>FAILED</code> otherwise.
     */
    public final MatchResult matchArg(int b, Term term, InferenceContext context) {
        return getArg(b).unify(term, context.getGoalStack()) ? MatchResult.MATCHED : MatchResult.FAILED;
    }

    /**
     * Returns a <code>String</code> representation
     * of this <code>Structure</code> in the form name(arg,...).
     *
     * @return Returns the formatted term.
     */
    protected final String formatTerm() {
        StringBuffer buffer = new StringBuffer();
        // A zero-arity structure prints as "name()". Otherwise the output looks like f(a,b).
        if (args == null || args.length == 0) {
            buffer.append(getName()).append("()");
        } else {
            buffer.append(getName()).append("(");
            buffer.append(formatArg(args[0]));
            for (int i = 1; i < args.length; ++i) {
                buffer.append("," + formatArg(args[i]));
            }

            buffer.append(")");
        }

        return buffer.toString();
    }

    /**
     * The toString() method for this class invokes formatTerm()
     * and returns the result.
     *
     * @return the formatted <code>Term</code>.
     */
    public String toString() {
        return formatTerm();
    }

    /**
     * Formats a single argument; a missing argument is shown as "null".
     *
     * @param arg The arg to format.
     *
     * @return a <code>String</code> containing the text of the term.
     */
    protected static String formatArg(Term arg) {
        return null == arg ? "null" : arg.toString();
    }

    /**
     * Answers whether this object matches the comparing object shallowly.
     * <p/>
     * Two Structures shallow-match when the superclass
     * matches them and their arities are equal.
     * Subclasses will override this method to
     * implement other shallow matching algorithms.
     *
     * @param term The object to be matched shallowly.
     *
     * @return <code>true</code> when the receiver and
     *         argument are match shallowly, <code>false</code>
     *         when they cannot.
     */
    public boolean matchesShallow(Term term, GoalStack stack) {
        // Because && short-circuits, the cast runs only after the superclass match succeeds.
        return super.matchesShallow(term, stack) && args.length == ((Structure) term).args.length;
    }

    /**
     * Unify an arbitrary Term which may or may not be a Structure.
     *
     * @param term The term which will match this Term structurally.
     *
     * @return true if the two structures unify, false otherwise.
     */
    public boolean unifyTerm(Term term, GoalStack stack) {
        boolean result = true;
        // Arguments are unified left to right, stopping at the first failure. Bindings made before
        // that failure stay on the stack for the caller to undo.
        if (matchesShallow(term, stack)) {
            for (int i = 0; i < args.length; ++i) {
                if (!args[i].unify(((Structure) term).args[i], stack)) {
                    result = false;
                    break;
                }
            }
        } else {
            // When the shapes differ, the other term gets the chance to match. An unbound Variable
            // target binds itself to this structure here.
            return term.matchesShallow(this, stack);
        }
        return result;
    }

    /**
     * Returns the first argument of this structure, without dereferencing it.
     */
    public Term resolve() {
        // Throws for a zero-arity structure.
        return args[0];
    }

    /**
     * The constructor copies the elements into a fresh array, so later writes to newArgs do not
     * reach the result. The result is always a plain Structure.
     */
    public Structure withArgs(Term[] newArgs) {
        return new Structure(getName(), newArgs);
    }

    public Atom toList() {
        int arity = args.length;
        Atom result;
        if (arity == 0) {
            result = Nil.NIL;
        } else {
            // Built from the last argument back so the list keeps argument order. f(a,b,c) becomes
            // ListTerm(a, ListTerm(b, ListTerm(c, NIL))), and zero arity gives NIL.
            int index = arity - 1;
            Term f = args[index--];
            Nil nil = Nil.NIL;
            result = new ListTerm(f, nil);
            while (index >= 0) {
                f = args[index--];
                result = new ListTerm(f, result);
            }
        }
        return result;
    }

    public Object applyVisitor(TermVisitor visitor, Object arg) {
        return visitor.visitStructure(this, arg);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object arg) {
        return visitor.visitStructure(this, arg);
    }

    public int hashCode() {
        return hash;
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            result = true;
        } else if (o instanceof Structure) {
            Structure s = (Structure) o;
            result = getName().equals(s.getName()) && s.args.length == args.length;

            for (int i = 0; result && i < args.length; ++i) {
                result = args[i].equals(s.args[i]);
            }
        }

        return result;
    }
}
