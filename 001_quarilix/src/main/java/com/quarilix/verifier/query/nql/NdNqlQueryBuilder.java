/*
 * Converts a parsed query tree into the verifier's formula IR by walking it depth first. walkNode
 * calls each node's acceptPre with its parent, recurses into the children, then calls acceptPost
 * with the array of child results, so post callbacks always combine formulas that are already
 * built. Most pre callbacks copy the parent's QueryScope onto the node, while unit, statement,
 * consequent, struct, exists and forall nodes open a new scope, which gives a chain that later
 * name lookups and definitions use. Failures either fire an anomaly through the callback or yield
 * the shared nullFormula marker, and walkNode passes that marker upward unless a node allows
 * continuing on error. The definingVariables flag is set before the walk and turned off around
 * opaque builtin predicates, and it decides whether an unresolved name becomes a child of the
 * scope's first term or a standalone term. At the unit node each statement is normalized to DNF
 * and all of them are wrapped in one query formula.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfa.NdNamingScopeImpl;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.normalization.NdFormulaNormalizer;
import com.quarilix.verifier.normalization.NdFormulaNormalizerImpl;
import com.quarilix.verifier.predicate.NdAbstractFormula;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdDisjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNaryFormula;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdScopeFormula;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintBinaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.predicate.NdUnionNaryFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQueryError;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.predicate.IsaPredicate;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.type.ast.NdModelAstNodeType;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class converts a QueryNaturalAstNode AST tree into IR.
 */
public class NdNqlQueryBuilder implements NdNqlAstForwardVisitor, NdNqlAstBackwardVisitor {

    // Null formula singleton used to indicate syntactically broken query.
    private final static NdFormula nullFormula = new NdFormula() {
        // Every method of this marker returns null, false or 0, or does nothing, so it has no
        // children, type or AST node. Code recognises it only by comparing references with
        // nullFormula, never with equals.
        public Object accept(NdFormulaVisitor formulaVisitor, Object o) throws NdFormulaException {
            return null;
        }

        public NdFormula withChildren(NdFormula[] newChildren) {
            return null;
        }

        public NdFormula withChildrenChecked(NdFormula[] newChildren) throws NdFormulaException {
            return null;
        }

        public NdFormula[] getChildren() {
            return null;
        }

        public boolean hasChildren() {
            return false;
        }

        public boolean isAtomic() {
            return false;
        }

        /**
         * Get external ast node.
         *
         * @return the processing context ast node from the external syntax description.
         */
        public NdExternalAstNode getExternalAstNode() {
            return null;
        }

        /**
         * Set external a node.
         *
         * @param externalAstNode the processing context ast node from the external syntax description.
         */
        public void setExternalAstNode(NdExternalAstNode externalAstNode) {

        }

        public NdModelType getType() {
            return null;
        }

        public boolean isTrivial() {
            return false;
        }

        public boolean isCommutative() {
            return false;
        }

        public boolean isNegated() {
            return false;
        }

        // Reports equality with any object, so sorting never moves the marker relative to other
        // formulas.
        public int compareTo(Object o) {
            return 0;
        }
    };
    /**
     * Log category passed to NdVerifierLog; the unit node's post callback writes the normalized
     * query under it when tracing is enabled for it.
     */
    static final String traceCategory = "QueryNaturalToIRConverter";
    /**
     * Supplies the verification context, the predicate factory, the inference strategy and the
     * instance name; set once in the constructor after a non-null assertion.
     */
    private QueryContext interpreter;
    private NdVerificationContext verificationContext;
    /**
     * Built from the verification context in the constructor and used only at the unit node to
     * bring each statement into DNF.
     */
    private NdFormulaNormalizer normalizer;

    // Exit callback used to inform outer entities about semantic problems
    private NdStaticVerifierCallback callback;

    // Predefined singular and plural names mapped to their name values, filled on first construction
    private static Map predefinedNames;

    /*
     * Flag indicating if predicate argument is present in the left side of conditional formula and should
     * be treated as definition(true) or is present in the right side of conditional formula and should
     * be treated as a reference (false)
     */
    private boolean definingVariables;

    // Unresolved identifier passed between visitor callbacks
    class IdentifierRef extends NdNamedTerm {
        /**
         * Holds only the raw identifier text, possibly dotted by a path expression; parent
         * callbacks turn it into a scoped term through resolveVariable or use it as a predicate
         * name.
         */
        IdentifierRef(String name) {
            super(name);
        }
    }

    /**
     * Naming scope with flag bits and its own name-to-term map. Exists, forall and struct scopes
     * copy their parent's flags, so a consequent flag set on a consequent statement stays visible
     * in every scope nested below it.
     */
    class QueryScope extends NdNamingScopeImpl {
        // No special properties of this scope
        static final int FLAG_NONE = 0;
        // Scope inside the consequent part of a statement
        static final int FLAG_CONSEQUENT = 1;
        // Scope over a quantified formula
        static final int FLAG_QUANTIFIED = 2;

        /**
         * Bit set of FLAG_ values, tested with masks by isConsequent and isQuantified.
         */
        private final int scopeFlags;
        /**
         * When true, addVarDefinition sends definitions to the outer scope. Only the consequent
         * statement scope is built with it, so names defined while building a consequent land in
         * the statement scope that the rule body also sits under.
         */
        private final boolean delegatesToOuter;

        // Map<String name, NdScopedTerm definition>
        private final Map namedDefinitions;

        // Terms registered in this scope
        // Set<NdScopedTerm>
        private final Set definedKeys;

        QueryScope(NdNamingScope _outerScope, NdExternalAstNode node, int scopeFlags) {
            super(_outerScope, node, false);
            this.scopeFlags = scopeFlags;
            delegatesToOuter = false;

            namedDefinitions = new HashMap();
            definedKeys = new HashSet();
        }

        /**
         * Same as the three-argument form, except that the caller chooses whether definitions are
         * delegated outward.
         */
        QueryScope(NdNamingScope _outerScope, NdExternalAstNode node, int scopeFlags, boolean externallyDelegated)
        {
            super(_outerScope, node, false);
            this.scopeFlags = scopeFlags;
            this.delegatesToOuter = externallyDelegated;

            namedDefinitions = new HashMap();
            definedKeys = new HashSet();
        }

        /**
         * Root scope bound directly to the verification context, with no outer QueryScope; the
         * unit node uses it.
         */
        QueryScope(NdVerificationContext _context, NdExternalAstNode node) {
            super(_context, node, false);
            this.scopeFlags = FLAG_NONE;
            this.delegatesToOuter = false;

            namedDefinitions = new HashMap();
            definedKeys = new HashSet();
        }

        /**
         * The arrays are parallel, so names[i] maps to values[i]. A repeated name replaces its
         * earlier mapping, while definedKeys, being a set, keeps one entry per distinct term.
         * Registering one term under a singular and a plural name therefore adds a single key.
         */
        void registerDefinitions(String[] names, NdScopedTerm[] values) {
            for (int i = 0; i < names.length; i++) {
                namedDefinitions.put(names[i], values[i]);
                definedKeys.add(values[i]);
            }
        }

        // Term registered under the given name, or null
        NdScopedTerm getDefinition(String name) {
            return (NdScopedTerm) namedDefinitions.get(name);
        }

        /**
         * Returns the live set, not a copy; the IT operator reads its size to find the single term
         * defined in the scope.
         */
        Set getDefinedKeys() {
            return definedKeys;
        }

        final boolean isConsequent() {
            return (scopeFlags & FLAG_CONSEQUENT) != 0;
        }

        final boolean isQuantified() {
            return (scopeFlags & FLAG_QUANTIFIED) != 0;
        }

        final int getScopeFlags() {
            return scopeFlags;
        }

        /**
         * Only one level is decided here: if the outer scope is a delegating QueryScope too, its
         * own override forwards the definition again.
         */
        public NdModelVariable addVarDefinition(String name, NdModelType type, Object value) {
            NdModelVariable nextVar;

            if (delegatesToOuter) {
                nextVar = getOuterScope().addVarDefinition(name, type, value);
            } else {
                nextVar = super.addVarDefinition(name, type, value);
            }

            return nextVar;
        }
    }

    /**
     * The single constant returned for every infinity literal.
     */
    private static final NdConstantTerm infinityTerm = NdConstantSpecial.infinity;

    /**
     * Constructor.
     * @param _interpreter Interpreter to use. Must not be null.
     */
    public NdNqlQueryBuilder(QueryContext _interpreter, NdStaticVerifierCallback _callback) {
        // The static table is filled on the first construction only. Each predefined pair goes in
        // under both its singular and its plural spelling, so a lookup by either form returns the
        // same NameValue.
        if (predefinedNames == null) {
            predefinedNames = new HashMap();

            for (int i = 0; i < NdNqlPredefinedNamespace.ALL_PAIRS.length; i++) {
                predefinedNames.put(NdNqlPredefinedNamespace.ALL_PAIRS[i].getSingular(),
                        NdNqlPredefinedNamespace.ALL_PAIRS[i]);
                predefinedNames.put(NdNqlPredefinedNamespace.ALL_PAIRS[i].getPlural(),
                        NdNqlPredefinedNamespace.ALL_PAIRS[i]);
            }
        }

        // Both collaborators are checked before they are stored; a null argument fails the
        // assertion here rather than later during the walk.
        NdAssert.assertNotNull(_callback);
        callback = _callback;

        NdAssert.assertNotNull(_interpreter);
        interpreter = _interpreter;

        // Every formula this builder creates is made against this one context, taken from the
        // interpreter.
        verificationContext = interpreter.getVerificationContext();

        // The normalizer shares the builder's verification context, so normalized formulas stay in
        // the same context as the built ones.
        normalizer = new NdFormulaNormalizerImpl(verificationContext);
    }

    /**
     * This method signals an error condition for formulas that are not compatible by types.
     *
     * @param lhs Left hand side of the formula.
     * @param rhs Right hand side of the formula.
     */
    private void reportTypeMismatch(NdFormula lhs, NdFormula rhs) {
        // A formula without a type is named by its text in the message. Each argument points at
        // its operand's AST node.
        callback.fireAnomaly(
                new NdQueryError(
                        NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                        NdStrings.lookup("TypesNotCompatible"), // NOI18N
                        new NdVerificationMessageArg[]{
                                new NdVerificationMessageArgImpl(
                                        lhs.getType() != null ? lhs.getType().getTypeName() : String.valueOf(lhs),
                                        lhs.getExternalAstNode()
                                ),
                                new NdVerificationMessageArgImpl(
                                        rhs.getType() != null ? rhs.getType().getTypeName() : String.valueOf(rhs),
                                        rhs.getExternalAstNode()
                                )
                        }
                )
        );
    }

    /**
     * Convenience function, implementing walking of AST tree.
     *
     * @param visitor Unused; the builder itself visits the nodes.
     * @param parent  The parent node for <code>node</code> or <code>null</code> if
     *                called if top level AST node.
     * @param node    Node to pass into <code>visitPre</code> portion of the visitor
     *                interface.
     * @return a value computed by post traversal evaluation on this subtree of the AST tree.
     */
    private NdFormula walkNode(NdNqlAstForwardVisitor visitor, NdQueryAstNode parent, NdQueryAstNode node) {
        // Pre order evaluation.
        ((NdNqlTraversable) node).acceptPre(this, parent);
        NdFormula result;

        // Children are visited left to right and their results are kept in the same order, so post
        // callbacks read their operands by child position, for example terms[0] as subject and
        // terms[1] as object.
        if (node.isTraversable()) {
            // Get all the children recursively
            NdQueryAstNode[] childrenNodes = (NdQueryAstNode[]) node.getElements();
            NdFormula[] processed = new NdFormula[childrenNodes.length];
            boolean isBroken = false;

            for (int i = 0; i < childrenNodes.length; i++) {
                processed[i] = this.walkNode(this, node, childrenNodes[i]);
                // A child counts as broken only when it is identical to nullFormula; a child that
                // returned plain null is handed to the parent unchanged.
                if (processed[i] == nullFormula) {
                    isBroken = true;
                }
            }

            if (isBroken) {
                // A node that allows continuing on error still builds from the partial array,
                // which can hold nullFormula entries. Any other node becomes nullFormula itself,
                // so the marker climbs until it reaches a continuable node or the root.
                if (node.isContinuableOnError()) {
                    result = (NdFormula) ((NdNqlTraversable) node).acceptPost(this, processed);
                } else {
                    result = nullFormula;
                }
            } else {
                result = (NdFormula) ((NdNqlTraversable) node).acceptPost(this, processed);
            }
        } else {
            // A non-traversable node has no child results, so its post callback receives null as
            // sub-node data.
            result = (NdFormula) ((NdNqlTraversable) node).acceptPost(this, null);
        }

        // Tags the built formula with its source node so anomalies can point back at it; this
        // overwrites any node set inside the post callback. On nullFormula the call has no effect.
        if (result != null) {
            result.setExternalAstNode(node);
        }

        return result;
    }

    /**
     * Build the query IR from the syntax tree.
     *
     * @param astNode root of the syntax tree for a query
     */
    public NdQueryFormula buildQuery(NdNqlQueryUnitNode astNode) {
        // Arguments start out as definitions; a predicate node's pre callback can turn this off
        // until its post callback turns it back on.
        definingVariables = true;
        NdFormula query = walkNode(this, null, astNode);

        if (query != nullFormula) {
        }
        // Returns null when the root came back as nullFormula. Otherwise the root is whatever the
        // unit node's post callback produced, which is a query formula or null after a
        // normalization failure.
        return (NdQueryFormula) ((query == nullFormula) ? null : query);
    }

    // ***********************************
    // Implementation of NdNqlAstForwardVisitor
    // ***********************************

    public Object visitPre(NdNqlLogicalLiteralNode astNode, Object parent) {
        // Literal pre callbacks set no scope and only pass the parent through, because a literal
        // needs no name lookup.
        return parent;
    }

    public Object visitPost(NdNqlLogicalLiteralNode astNode, Object subNodeData) {
        // Literal nodes already hold their IR value, so each post step returns that value
        // unchanged.
        return astNode.getValue();
    }

    public Object visitPre(NdNqlInfinityLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlInfinityLiteralNode astNode, Object subNodeData) {
        // Every infinity literal maps to the same shared constant instance, so identity
        // comparisons against it hold.
        return infinityTerm;
    }

    public Object visitPre(NdNqlIntegerLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlIntegerLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlRealLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlRealLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlStringLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlStringLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlDateLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlDateLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlTimeLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlTimeLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlTimeStampLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlTimeStampLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlQuantityLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlQuantityLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlNullLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlNullLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlSpecialLiteralNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlSpecialLiteralNode astNode, Object subNodeData) {
        return astNode.getValue();
    }

    public Object visitPre(NdNqlItNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * IT resolves to the one term defined in the node's scope, and only registerDefinitions fills
     * that set. An empty set or more than one entry fails the assertion and returns null. Example:
     * a struct over a predefined name registers its singular and plural spelling to one term, so
     * the set has size 1 and IT resolves to that term.
     */
    public Object visitPost(NdNqlItNode astNode, Object subNodeData) {
        NdScopedTerm term;
        Set keys = ((QueryScope) astNode.getScope()).getDefinedKeys();

        if (keys.size() == 0) {
            NdAssert.fail("Unscoped IT operator");
            term = null;
        } else {
            if (keys.size() > 1) {
                NdAssert.fail("Ambiguous IT operator");
                term = null;
            } else {
                term = (NdScopedTerm) keys.iterator().next();
            }
        }

        return (Object) term;
    }

    public Object visitPost(NdNqlIsNode astNode, Object subNodeData) {
        return subNodeData;
    }

    public Object visitPre(NdNqlIsNode astNode, Object parent) {
        return parent;
    }

    public Object visitPost(NdNqlPredicateNameNode astNode, Object subNodeData) {
        return subNodeData;
    }

    public Object visitPre(NdNqlPredicateNameNode astNode, Object parent) {
        return parent;
    }

    public Object visitPre(NdNqlPathExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope((QueryScope) ((NdQueryAstNode) parent).getScope());

        return parent;
    }

    /**
     * Joins two child names with a dot, putting child 1 on the left and child 0 on the right;
     * child 1 may already be a resolved scoped term. Example: children [IdentifierRef b,
     * IdentifierRef a] give IdentifierRef "a.b", which resolveVariable later splits at the first
     * dot.
     */
    public Object visitPost(NdNqlPathExprNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;
        String lhs;
        String rhs;

        if (terms[1] instanceof NdScopedTerm) {
            lhs = ((NdScopedTerm) terms[1]).getName();
        } else {
            lhs = ((IdentifierRef) terms[1]).getName();
        }

        rhs = ((IdentifierRef) terms[0]).getName();

        return (Object) new IdentifierRef(lhs + "." + rhs);
    }

    public Object visitPre(NdNqlPrimaryExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());

        return parent;
    }

    /**
     * Expects exactly one identifier child. resolveVariable defines most unknown names itself, so
     * the fallback below runs only when it returns null, as for a dotted name whose root is not
     * bound to a term.
     */
    public Object visitPost(NdNqlPrimaryExprNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;
        String name;

        NdAssert.assertEquals(terms.length, 1);
        name = ((IdentifierRef) terms[0]).getName();

        NdScopedTerm term = this.resolveVariable(astNode, name);

        if (term == null) {
            NdNamingScope scope = astNode.getScope();

            /*
             * If the name is not resolved, define it relative to the first
             * name of the scope
             */
            if (scope.nameIterator().hasNext()) {
                String rootName = (String) scope.nameIterator().next();

                try {
                    NdModelVariable varDescr = scope.getVarDescriptor(rootName);

                    if (varDescr.getType() == NdModelAstNodeType.TYPE) {
                        NdScopedTerm root = (NdScopedTerm) varDescr.getValue();

                        if (this.definingVariables) {
                            // The child term keeps root as its parent, so buildTypeConstraint
                            // walks up to the root and uses the root's positions instead of this {
                            // -1 }.
                            term = new NdScopedTerm(root, name, new int[] { -1 }, null);
                            scope.addVarDefinition(name, NdModelAstNodeType.TYPE, term);
                        } else {
                            term = new NdScopedTerm(name, new int[] { -1 }, null);
                            scope.addVarDefinition(name, NdModelAstNodeType.TYPE, term);
                        }
                    }
                } catch (NdVerificationContextException ex) {
                    ex.printStackTrace();

                    NdAssert.fail("Unexpected exception:" + ex.getMessage());
                }
            } else {
                // With no names in the scope, the name is defined as a standalone term whose
                // position array { -1 } means no known positions.
                term = new NdScopedTerm(name, new int[] { -1 }, null);
                scope.addVarDefinition(name, NdModelAstNodeType.TYPE, term);
            }
        }

        return (Object) term;
    }

    public Object visitPre(NdNqlScopeExprNode astNode, Object parent) {
        return null;
    }

    public Object visitPost(NdNqlScopeExprNode astNode, Object subNodeData) {
        NdFormula[] children = (NdFormula[]) subNodeData;

        // Wraps the single child formula with the scope names recorded on the AST node.
        return new NdScopeFormula(verificationContext, astNode.getScopeNames(), children[0]);
    }

    public Object visitPre(NdNqlAddExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());

        return parent;
    }

    /**
     * When both operands are scoped terms the integer type is passed in explicitly; otherwise the
     * constructor derives the type from its operands. A constructor failure is reported as a type
     * mismatch and the node yields nullFormula, which breaks every ancestor that is not
     * continuable.
     */
    public Object visitPost(NdNqlAddExprNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;
        NdFormula result;

        try {
            if (terms[0] instanceof NdScopedTerm && terms[1] instanceof NdScopedTerm) {
                result = new NdArithmeticalAddFormula(verificationContext, verificationContext.getIntegerType(), terms[0], terms[1]);
            } else {
                result = new NdArithmeticalAddFormula(verificationContext, terms[0], terms[1]);
            }
        } catch (NdFormulaException ex) {
            this.reportTypeMismatch(terms[0], terms[1]);
            result = nullFormula;
        }

        return (Object) result;
    }

    public Object visitPre(NdNqlSubExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Same typing rule as addition: two scoped terms get the integer type explicitly, and
     * incompatible operands are reported and give nullFormula.
     */
    public Object visitPost(NdNqlSubExprNode astNode, Object subNodeData) {
        NdFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        try {
            if (terms[0] instanceof NdScopedTerm && terms[1] instanceof NdScopedTerm) {
                result = new NdArithmeticalSubFormula(verificationContext, verificationContext.getIntegerType(), terms[0], terms[1]);
            } else {
                result = new NdArithmeticalSubFormula(verificationContext, terms[0], terms[1]);
            }
        } catch (NdFormulaException ex) {
            this.reportTypeMismatch(terms[0], terms[1]);
            result = nullFormula;
        }

        return result;
    }

    public Object visitPre(NdNqlMulExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Same typing rule as addition, applied to multiplication, with the same report and
     * nullFormula when the constructor fails.
     */
    public Object visitPost(NdNqlMulExprNode astNode, Object subNodeData) {
        NdFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        try {
            if (terms[0] instanceof NdScopedTerm && terms[1] instanceof NdScopedTerm) {
                result = new NdArithmeticalMulFormula(verificationContext, verificationContext.getIntegerType(), terms[0], terms[1]);
            } else {
                result = new NdArithmeticalMulFormula(verificationContext, terms[0], terms[1]);
            }
        } catch (NdFormulaException ex) {
            this.reportTypeMismatch(terms[0], terms[1]);
            result = nullFormula;
        }

        return result;
    }

    public Object visitPre(NdNqlDivExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Same typing rule as addition, applied to division; only the formula is built here, nothing
     * is evaluated.
     */
    public Object visitPost(NdNqlDivExprNode astNode, Object subNodeData) {
        NdFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        try {
            if (terms[0] instanceof NdScopedTerm && terms[1] instanceof NdScopedTerm) {
                result = new NdArithmeticalDivFormula(verificationContext, verificationContext.getIntegerType(), terms[0], terms[1]);
            } else {
                result = new NdArithmeticalDivFormula(verificationContext, terms[0], terms[1]);
            }
        } catch (NdFormulaException ex) {
            this.reportTypeMismatch(terms[0], terms[1]);
            result = nullFormula;
        }

        return result;
    }

    public Object visitPre(NdNqlNegExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Unary minus takes a single operand; a scoped term is given the integer type explicitly, as
     * in the binary operators.
     */
    public Object visitPost(NdNqlNegExprNode astNode, Object subNodeData) {
        NdFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        if (terms[0] instanceof NdScopedTerm) {
            result = new NdArithmeticalMinusFormula(verificationContext, verificationContext.getIntegerType(), terms[0]);
        } else {
            result = new NdArithmeticalMinusFormula(verificationContext, terms[0]);
        }

        return result;
    }

    public Object visitPre(NdNqlCmpExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    private NdOperator invertOperator(NdOperator operator)
        throws NdFormulaException
    {
        NdOperator result = operator;

        // Mirrors an ordering or membership operator for swapped operands, so '5 < x' is stored
        // with x as subject as 'x > 5' and 'l contains x' as 'x in l'. Any other operator,
        // equality included, is returned unchanged.
        if (result == NdOperator.GREATER) {
            result = NdOperator.LESS;
        } else if (result == NdOperator.GREATER_EQUAL) {
            result = NdOperator.LESS_EQUAL;
        } else if (result == NdOperator.LESS_EQUAL) {
            result = NdOperator.GREATER_EQUAL;
        } else if (result == NdOperator.LESS) {
            result = NdOperator.GREATER;
        } else if (result == NdOperator.IN) {
            result = NdOperator.CONTAINS;
        } else if (result == NdOperator.CONTAINS) {
            result = NdOperator.IN;
        } else if (result == NdOperator.NOT_IN) {
            result = NdOperator.NOT_CONTAINS;
        } else if (result == NdOperator.NOT_CONTAINS) {
            result = NdOperator.NOT_IN;
        }

        return result;
    }

    /**
     * Works in two passes: first it counts the non-null entries, then it copies them in order into
     * an array of exactly that size. Example: {a, null, b} gives {a, b}, and an input with only
     * nulls gives an empty array.
     */
    private NdFormula[] compactNonNull(NdFormula[] input)
    {
        int nonNullCount=0;

        for (int i=0; i<input.length; i++)
        {
            if (input[i] != null)
            {
                nonNullCount++;
            }
        }

        NdFormula[] output = new NdFormula[nonNullCount];
        for (int i=0, j=0; i<input.length; i++)
        {
            if (input[i] != null)
            {
                output[j++] = input[i];
            }
        }

        return output;
    }

    public Object visitPost(NdNqlCmpExprNode astNode, Object subNodeData) {
        /*
         * A comparison with a variable becomes a struct pattern over that variable,
         * preceded by the type constraint of the variable when it has one.
         * A comparison of two non-variable terms becomes a relational predicate.
         */

        NdFormula[] terms = (NdFormula[]) subNodeData;

        NdPredicateFormula typeBinder = null;
        NdPredicateFormula fullPredicate = null;
        NdScopedTerm instanceVar=null;

        NdFormula result;

        try {
        if (terms[0] instanceof  NdScopedTerm) {
// Subject is variable
            instanceVar = (NdScopedTerm) terms[0];
            // An IS_A test against a value set becomes an isa predicate over the subject with no
            // separate type constraint. In a consequent scope it fails the assertion and yields
            // nullFormula.
            if (astNode.getOperator()==NdOperator.IS_A && terms[1] instanceof NdDisjunctiveNaryFormula)
            {
                QueryScope scope = (QueryScope) astNode.getScope();

                if (scope.isConsequent())
                {
                    NdAssert.fail("isa in consequent");
                    result = nullFormula;
                } else
                {
                    fullPredicate = new NdPredicateFormula(verificationContext,
                            IsaPredicate.getPredicateName(),
                            instanceVar,
                            terms[1],
                            false);

                    result = new NdStructPatternNaryFormula(verificationContext, instanceVar, null, new NdFormula[] {fullPredicate}, true);
                }
            } else
            {
                // This is the subject's type constraint, or null when its root term has no known
                // positions.
                typeBinder = buildTypeConstraint(instanceVar);
                fullPredicate = new NdPredicateFormula(verificationContext,
                        astNode.getOperator().toString(),
                        instanceVar,
                        terms[1],
                        false);

                // When the right side is also a variable that has a type constraint, the pattern
                // is anchored on that variable's root and lists the available constraints before
                // the comparison. Otherwise it is anchored on the subject.
                if (terms[1] instanceof NdScopedTerm)
                {
                    NdPredicateFormula secondPredicate = buildTypeConstraint((NdScopedTerm) terms[1]);

                    if (secondPredicate != null)
                    {
                        // The constraint's first child is the root term it constrains, so this
                        // reads back the root of the right-hand variable.
                        NdScopedTerm secondVar = (NdScopedTerm) secondPredicate.getChildren()[0];

                        if (typeBinder != null)
                        {
                            result = new NdStructPatternNaryFormula(verificationContext, secondVar, null, compactNonNull( new NdFormula[] {typeBinder,
                                                                                                                  secondPredicate,
                                                                                                                  fullPredicate} ), true);
                        } else
                        {
                            result = new NdStructPatternNaryFormula(verificationContext, secondVar, null, compactNonNull( new NdFormula[] {secondPredicate,
                                                                                                                  fullPredicate}), true);
                        }
                    } else if (typeBinder!=null)
                    {
                    result = new NdStructPatternNaryFormula(verificationContext, instanceVar, null, compactNonNull(new NdFormula[] {typeBinder, fullPredicate}), true);
                    } else
                    {
                        result = new NdStructPatternNaryFormula(verificationContext, instanceVar, null, compactNonNull(new NdFormula[] {fullPredicate}), true);
                    }
                }
                else
                {
                    if (typeBinder != null)
                    {
                        // Anchors on the root term held by the constraint, which differs from
                        // instanceVar when the subject is a child term.
                        NdScopedTerm intermediateTerm = (NdScopedTerm) typeBinder.getChildren()[0];

                        result = new NdStructPatternNaryFormula(verificationContext, intermediateTerm, null, new NdFormula[]{typeBinder, fullPredicate}, true);
                    } else
                    {
                        result = new NdStructPatternNaryFormula(verificationContext, instanceVar, null, new NdFormula[]{fullPredicate}, true);
                    }
                }
            }
        } else if (terms[1] instanceof NdScopedTerm) {
// Value in right side of operator is variable, so the operator is inverted
            instanceVar = (NdScopedTerm) terms[1];

            typeBinder = buildTypeConstraint(instanceVar);
            // Example: "5 < x" has the variable on the right, so the predicate is named after
            // GREATER with x as subject and 5 as argument.
            fullPredicate = new NdPredicateFormula(verificationContext,
                    invertOperator(astNode.getOperator()).toString(),
                        instanceVar, terms[0], false);

            if (typeBinder != null)
            {
                result = new NdStructPatternNaryFormula(verificationContext,instanceVar,null,new NdFormula[] { typeBinder, fullPredicate }, true);
            } else
            {
                result = new NdStructPatternNaryFormula(verificationContext, instanceVar, null, new NdFormula[]{fullPredicate}, true);
            }
        } else {
// Comparison of two non-variable terms
            result = new NdRelationalPredicate(verificationContext, astNode.getOperator(), terms[0], terms[1]);
        }
        } catch (NdFormulaException ex) {
            // A constructor failure in any of the branches above is reported with both operands,
            // and the node yields nullFormula.
            this.reportTypeMismatch(terms[0], terms[1]);
            result = nullFormula;
        }

        return (Object) result;
    }

    /**
     * A chained comparison a op1 b op2 c becomes (a op1 b) and (b op2 c), sharing the middle term.
     * Example: 1 < x <= 5 gives (1 < x) and (x <= 5). A construction failure returns null without
     * firing an anomaly.
     */
    public Object visitPost(NdNqlCmpTernaryExprNode astNode, Object subNodeData) {
        NdFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        try {
            result = new NdRelationalPredicate(verificationContext, astNode.getLeftOperator(), terms[0], terms[1]);
            NdRelationalPredicate predicate2 = new NdRelationalPredicate(verificationContext, astNode.getRightOperator(), terms[1], terms[2]);

            result = new NdLogicalAndFormula(verificationContext, result, predicate2);
        } catch (NdFormulaException ex) {
            result = null;
        }

        return result;
    }

    public Object visitPre(NdNqlCmpTernaryExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    // Effective time
    public Object visitPre(NdNqlCmpEffectiveExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Turns a time or date range into a constraint on a scoped time or date variable. It then
     * wraps the constraint in isEffectiveWhen when the predicate factory finds that name with
     * arity 2; otherwise it fires an anomaly and yields nullFormula.
     */
    public Object visitPost(NdNqlCmpEffectiveExprNode astNode, Object subNodeData) {
        Object result;
        NdFormula[] terms = (NdFormula[]) subNodeData;
        NdTimeConstraintBinaryFormula leftBound = null;
        NdTimeConstraintBinaryFormula rightBound = null;

        NdFormula constraint = null;

        try {
            NdScopedTerm timeTerm;

            NdNamingScope scope = astNode.getScope();

            if (astNode.isTimeRange()) {
                boolean swapRequired = false;

                NdConstantTime left = (NdConstantTime) terms[0];
                NdConstantTime right = (NdConstantTime) terms[1];

                // MIN and MAX mark an open side of the time range, and an open side produces no
                // bound.
                if (left == NdConstantTime.MIN || left == NdConstantTime.MAX)
                {
                    left = null;
                }

                if (right == NdConstantTime.MIN || right == NdConstantTime.MAX)
                {
                    right = null;
                }

                // Order can only be compared when both ends are present; a start after the end is
                // kept as given and is only flagged for the wrap-around handling below.
                if (left != null && right != null)
                {
                    if (left.compareTo(right) > 0)
                    {
                        swapRequired = true;
                    }
                }

                // Defines the time variable in the node's scope, so the bounds and any later
                // lookup of that name in this scope share this term.
                String namedVariable = NdTimeConstraintVariable.TIME_VARIABLE.getName();

                timeTerm = new NdScopedTerm(namedVariable, new int[] { -1 }, NdConstantTime.timeType);

                scope.addVarDefinition(namedVariable, NdModelAstNodeType.TYPE, timeTerm);

                // The start becomes variable >= start and the end becomes variable <= end; a side
                // that is open is skipped.
                if (left != null) {
                    leftBound = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.GREATER_EQUAL, timeTerm, left);
                }

                if (right != null) {
                    rightBound = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.LESS_EQUAL, timeTerm, right);
                }

                if (leftBound != null && rightBound != null)
                {
                    if (swapRequired)
                    {
                        // The range wraps around (e.g. FROM 23:00 TO 06:00):
                        // negate the range from the right bound to the left bound
                        constraint =
                                new NdTimeConstraintTernaryFormula(verificationContext, leftBound.getTerm(),
                                        (NdConstantTime) rightBound.getConstant(),
                                        ((NdConstantTime) leftBound.getConstant()));

                        // The ternary receives the end constant before the start constant, so the
                        // range it negates runs from the earlier clock time to the later one.
                        NdFormula negation = new NdLogicalNotFormula(verificationContext, constraint);

                        constraint = negation;
                    } else {
                        constraint = new NdLogicalAndFormula(verificationContext, leftBound, rightBound);
                    }
                } else if (leftBound != null)
                {
                    // With one side open only the other bound remains. With both sides open,
                    // constraint stays null and is passed into the predicate as it is.
                    constraint = leftBound;
                } else if (rightBound != null)
                {
                    constraint = rightBound;
                }
            } else {
                // Dates use the two infinities as open markers. Unlike times, reversed date bounds
                // are simply exchanged, so the earlier date always becomes the >= bound.
                NdConstantDate left = (NdConstantDate) terms[0];
                NdConstantDate right = (NdConstantDate) terms[1];

                if (left == NdConstantDate.negativeInfinity || left == NdConstantDate.positiveInfinity)
                {
                    left = null;
                }

                if (right == NdConstantDate.negativeInfinity || right == NdConstantDate.positiveInfinity)
                {
                    right = null;
                }

                if (left != null && right != null)
                {
                    if (left.getDate().compareTo(right.getDate()) > 0)
                    {
                        NdConstantDate swap = left;

                        left = right;
                        right = swap;
                    }
                }

                String namedVariable = NdTimeConstraintVariable.DATE_VARIABLE.getName();

                timeTerm = new NdScopedTerm(namedVariable, new int[] { -1 }, NdConstantDate.dateType);

                scope.addVarDefinition(namedVariable, NdModelAstNodeType.TYPE, timeTerm);

                if (left != null) {
                    leftBound = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.GREATER_EQUAL, timeTerm, left);
                }

                if (right != null) {
                    rightBound = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.LESS_EQUAL, timeTerm, right);
                }

                if (leftBound != null && rightBound != null)
                {
                    constraint = new NdLogicalAndFormula(verificationContext, leftBound, rightBound);
                } else if (leftBound != null)
                {
                    constraint = leftBound;
                } else if (rightBound != null)
                {
                    constraint = rightBound;
                }
            }
        } catch (NdFormulaException ex) {
            // After the assertion, constraint keeps whatever was built before the exception,
            // possibly null.
            NdAssert.fail("Unexpected exception:" + ex.getMessage());
        }

        String predicateName = "isEffectiveWhen";

        // The predicate's subject is a placeholder term named by an underscore, and the range
        // constraint is its only argument.
        if (interpreter.getPredicateFactory().findComponent(predicateName, 2) != null) {
            result = new NdPredicateFormula(verificationContext, predicateName, new NdScopedTerm("_"), new NdFormula[] {constraint}, false);
        } else {
            callback.fireAnomaly(
                new NdQueryError(
                    NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                    NdStrings.formatWithArray("QueryPredicateNotFound", new String[] { predicateName }), // NOI18N
                    astNode
                )
            );
            result = nullFormula;
        }

        return result;
    }

    public Object visitPre(NdNqlRangeExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * A conjunctive range becomes the intersection of its child ranges and any other range becomes
     * their union; a constructor failure returns null without an anomaly.
     */
    public Object visitPost(NdNqlRangeExprNode astNode, Object subNodeData) {
        NdNaryFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        try {
            if (astNode.isConjunctuve()) {
                result = new NdIntersectionNaryFormula(verificationContext, terms);
            } else {
                result = new NdUnionNaryFormula(verificationContext, terms);
            }
        } catch (NdFormulaException ex) {
            result = null;
        }

        return result;
    }

    public Object visitPre(NdNqlRangeContinuousExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Builds an interval between the two child terms, with each end open or closed as the AST node
     * records; a failure returns null.
     */
    public Object visitPost(NdNqlRangeContinuousExprNode astNode, Object subNodeData) {
        NdConstantRangeFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        try {
            result = new NdConstantRangeFormula(verificationContext, astNode.isLeftOpen(), terms[0], terms[1], astNode.isRightOpen());
        } catch (NdFormulaException ex) {
            result = null;
        }

        return result;
    }

    public Object visitPre(NdNqlListExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * The child array is passed in as it is, together with the node's tailed flag.
     */
    public Object visitPost(NdNqlListExprNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;

        return (Object) new CompositeFormula(terms, astNode.isTailed());
    }

    public Object visitPre(NdNqlNotExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    public Object visitPost(NdNqlNotExprNode astNode, Object subNodeData) {
        NdFormula[] formulas = (NdFormula[]) subNodeData;

        // Negation uses the first child only.
        return (Object) new NdLogicalNotFormula(verificationContext, formulas[0]);
    }

    public Object visitPre(NdNqlAndExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    public Object visitPost(NdNqlAndExprNode astNode, Object subNodeData) {
        NdFormula[] formulas = (NdFormula[]) subNodeData;

        // Conjunction is binary and is built from the first two children.
        return (Object) new NdLogicalAndFormula(verificationContext, formulas[0], formulas[1]);
    }

    public Object visitPre(NdNqlOrExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    public Object visitPost(NdNqlOrExprNode astNode, Object subNodeData) {
        NdFormula[] formulas = (NdFormula[]) subNodeData;

        // Disjunction is binary and is built from the first two children.
        return (Object) new NdLogicalOrFormula(verificationContext, formulas[0], formulas[1]);
    }

    /**
     * Opens a nested scope that keeps the parent's flags, so a quantifier inside a consequent
     * still counts as consequent.
     */
    public Object visitPre(NdNqlExistsExprNode astNode, Object parent) {
        QueryScope parentScope = (QueryScope) ((NdQueryAstNode) parent).getScope();

        astNode.setScope(new QueryScope(parentScope, astNode, parentScope.getScopeFlags()));

        return parent;
    }

    /**
     * Quantifies over a fresh instance that takes the interpreter's instance name and the
     * parameter's positions. The body is that instance's type constraint, joined with body when
     * one is given. A parameter with no known positions has no constraint, which is reported as an
     * unknown type and yields nullFormula.
     */
    private NdFormula buildSrlExists(NdNqlExistsExprNode astNode, NdScopedTerm params, NdFormula body)
    {
            NdFormula result;

        NdScopedTerm instance = new NdScopedTerm(interpreter.getInstanceName(), params.getPositions());
            NdPredicateFormula whereBody = buildTypeConstraint(instance);

            if (whereBody != null)
            {
                NdAbstractFormula srlFormula =
                        new NdStructPatternNaryFormula( verificationContext,
                                                        instance,
                                                        null,
                                                        new NdFormula[] {whereBody}, true);

                if (body != null)
                {
                    srlFormula = new NdLogicalAndFormula( verificationContext,
                                                          srlFormula,
                                                          body);
                }

                result = new NdLogicalExistsFormula( verificationContext,
                                                     instance,
                                                     srlFormula, true );
            } else
            {
                callback.fireAnomaly( new NdQueryError( NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                                                        NdStrings.formatWithArray("SrlTypeNotFound", // NOI18N
                                                                                  new String[] {instance.getName()}),
                                                        astNode));
                result = nullFormula;
            }

            return result;
    }

    /**
     * Like buildSrlExists, but the instance keeps the parameter's own name. A parameter with no
     * type constraint simply quantifies over body instead of failing.
     */
    private NdFormula buildExists(NdNqlExistsExprNode astNode, NdScopedTerm params, NdFormula body)
    {
            NdFormula result;

            // Create instance from param
            NdScopedTerm instance = new NdScopedTerm(params.getName(), params.getPositions());
            NdPredicateFormula whereBody = buildTypeConstraint(instance);

            if (whereBody != null)
            {
            NdAbstractFormula srlFormula =
                new NdStructPatternNaryFormula( verificationContext,
                                                instance,
                                                null,
                                                new NdFormula[] {whereBody}, true);

                if (body != null)
                {
                    srlFormula = new NdLogicalAndFormula( verificationContext,
                                                          srlFormula,
                                                          body);
                }

                result = new NdLogicalExistsFormula( verificationContext,
                                                     instance,
                                                     srlFormula, true );
            } else
            {
                result = new NdLogicalExistsFormula( verificationContext,
                                                     instance,
                                                     body, true);
            }

            return result;
    }

    /**
     * If the last child is a named term, all children are parameters and there is no body;
     * otherwise the last child is the body. Quantifiers are nested from the last parameter
     * outward, so the first parameter ends up outermost. Example: children [x, y, body] give
     * exists x (exists y (body)).
     */
    public Object visitPost(NdNqlExistsExprNode astNode, Object subNodeData) {
        NdFormula result;
        NdFormula[] terms = (NdFormula[]) subNodeData;

        NdAssert.assertTrue(terms.length >= 1);

        if (terms[terms.length-1] instanceof NdNamedTerm)
        {
            result = buildSrlExists(astNode, (NdScopedTerm) terms[terms.length-1], null);

            for (int i=terms.length-2; i>=0; i--)
            {
                result = buildSrlExists(astNode, (NdScopedTerm) terms[i], result);
            }
        } else
        {
        result = buildExists(astNode, (NdScopedTerm) terms[terms.length-2], terms[terms.length-1]);

        for (int i=terms.length-3; i>=0; i--)
        {
            result = buildExists(astNode, (NdScopedTerm) terms[i], result);
        }
        }

        return (Object) result;
    }

    public Object visitPre(NdNqlForallExprNode astNode, Object parent) {
        QueryScope parentScope = (QueryScope) ((NdQueryAstNode) parent).getScope();

        astNode.setScope(new QueryScope(parentScope, astNode, parentScope.getScopeFlags()));

        return parent;
    }

    /**
     * Needs at least one variable and a body. Variables nest like exists, with the first one
     * outermost, but no type constraints are added. Example: [x, y, body] gives forall x (forall y
     * (body)).
     */
    public Object visitPost(NdNqlForallExprNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;

        NdAssert.assertTrue(terms.length > 1);
        NdLogicalForallFormula result = new NdLogicalForallFormula(verificationContext, (NdNamedTerm) terms[terms.length-2], terms[terms.length-1]);

        for (int i=terms.length-3; i>=0; i--)
        {
            result = new NdLogicalForallFormula(verificationContext, (NdNamedTerm)terms[i], result);
        }

        return (Object) result;
    }

    public Object visitPre(NdNqlIdentifierNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Looks the name up in the node's scope, and a name bound to a term returns that term. A plain
     * name that is unbound, or bound to something other than a term, is defined on the spot with
     * no known positions. A dotted name is split at its first dot. If the part before the dot is
     * bound to a term, a child term for the rest is created under it; otherwise null is returned.
     */
    private NdScopedTerm  resolveVariable(NdQueryAstNode parent, String name) {
        NdNamingScope scope = parent.getScope();
        NdScopedTerm term=null;

        try {
            NdModelVariable varDescr = scope.getVarDescriptor(name);

            if (varDescr == null || varDescr.getType() != NdModelAstNodeType.TYPE) {
                // Example: "a.b" with "a" bound to a term gives a child term "b" whose parent is
                // that term. It is stored under the full name "a.b", so a second lookup returns
                // the same term directly.
                int splitter=name.indexOf(".");

                // A dot at index 0 does not count as a split, so a name such as ".b" is treated as
                // a plain name.
                if (splitter>0) {
                    // May be we are looking for predicate that is present in
                    // members section of the type
                    String rootID = name.substring(0, splitter);
                    String predicate = name.substring(splitter+1);
                    varDescr = scope.getVarDescriptor(rootID);

                    if (varDescr != null && varDescr.getType() == NdModelAstNodeType.TYPE) {
                        NdScopedTerm root = (NdScopedTerm) varDescr.getValue();

                        term = new NdScopedTerm(root, predicate, new int[] { -1 }, null);
                        scope.addVarDefinition(name, NdModelAstNodeType.TYPE, term);
                    } // Else we reject this identifier entirely
                } else {
                    term = new NdScopedTerm(name, new int[] { -1 }, null);
                    scope.addVarDefinition(name, NdModelAstNodeType.TYPE, term);
                }
            } else {
                term = (NdScopedTerm) varDescr.getValue();
            }
        } catch (NdVerificationContextException outOfScopeException) {
            // Should not happen here
            NdAssert.assertTrue((new Boolean(false)).equals(Boolean.TRUE));
        }

        return term;
    }

    /**
     * A name in the srl namespace resolves at once, by singular or plural spelling, to a
     * disjunction of the predefined integer values. Example: values {3, 7} give the disjunction of
     * 3 and 7. An unknown srl name is reported and yields nullFormula; a name in any other
     * namespace is returned as an unresolved IdentifierRef.
     */
    public Object visitPost(NdNqlIdentifierNode astNode, Object subNodeData) {
        IdentifierRef result=null;

        NdFormula formula;
        String id = astNode.getIdentifier();

        if (astNode.getNamespace().equals("srl")) {
            // Handling a srl namespace name
            NdNqlPredefinedNamespace.NameValue value = (NdNqlPredefinedNamespace.NameValue) predefinedNames.get(id);

            if (value != null) {
                int[] cases = value.getValues();
                NdFormula[] options = new NdFormula[cases.length];

                for (int i=0; i<cases.length; i++) {
                    options[i] = new NdConstantInteger(cases[i]);
                }

                formula = new NdDisjunctiveNaryFormula(verificationContext, options);
            } else {
                callback.fireAnomaly(
                        new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                                NdStrings.formatWithArray("SrlTypeNotFound", // NOI18N
                                new String[] { id }), astNode
                        )
                );

                formula = nullFormula;
            }
        } else {
            formula = new IdentifierRef(astNode.getIdentifier());
        }

        return formula;
    }

    public Object visitPre(NdNqlVariableDefExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * A predefined name, singular or plural, becomes a term under its singular spelling that
     * carries the predefined positions. Any other identifier gets { -1 }, meaning no known
     * positions, so buildTypeConstraint returns null for it.
     */
    public Object visitPost(NdNqlVariableDefExprNode astNode, Object subNodeData) {
        NdScopedTerm term;

        NdNqlPredefinedNamespace.NameValue predefined = (NdNqlPredefinedNamespace.NameValue) predefinedNames.get(astNode.getIdentifier());

        if (predefined != null) {
            int[] values = predefined.getValues();

            term = new NdScopedTerm(predefined.getSingular(), values);
        } else {
            term = new NdScopedTerm(astNode.getIdentifier(), new int[] { -1 } );
        }

        return (Object) term;
    }

    public Object visitPre(NdNqlSubjectNameExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    public Object visitPost(NdNqlSubjectNameExprNode astNode, Object subNodeData) {
        NdFormula[] formulas = (NdFormula[]) subNodeData;

        // A subject name node forwards its only child's result unchanged.
        return (Object) formulas[0];
    }

    public Object visitPre(NdNqlPredicateExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());

        // Arguments of opaque builtin predicates are treated as references
        QueryScope scope = (QueryScope) astNode.getScope();
        String predicateName = astNode.getPredicateName();
        BuiltinClause predicate;

        // Outside a consequent, an opaque builtin found with arity 2 turns the following arguments
        // into references until this node's post callback sets the flag back.
        if (!scope.isConsequent()) {
            if ((predicate =interpreter.getPredicateFactory().findComponent(predicateName,
                                                                            2)) != null) {
                if (predicate.isBuiltinOpaque()) {
                    definingVariables = false;
                }
            }
        }

        return parent;
    }

    /**
     * In a consequent, builtin predicates are refused with an anomaly and a null result, and other
     * names become a predicate over the placeholder subject $. Outside a consequent, a builtin or
     * a clause known to the inference strategy is accepted, and an unknown name is reported and
     * yields nullFormula.
     */
    public Object visitPost(NdNqlPredicateExprNode astNode, Object subNodeData) {
        NdFormula result;
        String predicateName = astNode.getPredicateName();
        QueryScope scope = (QueryScope) astNode.getScope();

        if (scope.isConsequent()) {
            if (interpreter.getPredicateFactory().findComponent(predicateName, 2) != null) {
                callback.fireAnomaly(
                        new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                          NdStrings.formatWithArray("QueryPredicateIsNotAllowedInConsequent",
                                                    new String[] { "is" }),
                          astNode
                         )
                );
                result = null;
            } else {
                NdFormula[] terms = (NdFormula[]) subNodeData;

                result = new NdPredicateFormula(verificationContext, predicateName, new NdScopedTerm("$"), terms, false);
            }
        } else {
            NdFormula[] terms;

            if (interpreter.getPredicateFactory().findComponent(predicateName, 2) != null) {
                terms = (NdFormula[]) subNodeData;
                result = new NdPredicateFormula(verificationContext, predicateName, new NdScopedTerm("$"), terms, false);
            } else if (interpreter.getInferenceStrategy().findClause(predicateName) == null) {
                callback.fireAnomaly(
                        new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                               NdStrings.formatWithArray("QueryPredicateNotFound",
                                 new String[] { predicateName }),
                                 astNode
                              )
                );
                result = nullFormula;
            } else {
                // Predicate known to the inference strategy
                terms = subNodeData != null ? (NdFormula[]) subNodeData : new NdFormula[0];
                result = new NdPredicateFormula(verificationContext, predicateName, new NdScopedTerm("$"), terms, false);
            }
        }

        // Back to treating arguments as definitions
        definingVariables = true;

        return (Object) result;
    }

    public Object visitPre(NdNqlTripleExprNode astNode, Object parent) {
        // All we want is to pass the scope information down to the leaf node
        astNode.setScope(((NdQueryAstNode) parent).getScope());
        return parent;
    }

    /**
     * Builds an isa predicate saying that the root of term is one of its positions. Only the first
     * entry is tested: if it is non-negative every entry becomes an integer option, while { -1 }
     * means no known positions and returns null. Example: positions {2, 5} give isa(root, 2 or 5).
     */
    private NdPredicateFormula buildTypeConstraint(NdScopedTerm term) {
        // Make sure we are using root version of the term
        while (term.getParent() != null) {
            term = term.getParent();
        }

        int[] cases = term.getPositions();
        NdPredicateFormula result;

        if (cases[0] >= 0 ) {
            NdFormula[] options = new NdFormula[cases.length];

            for (int i=0; i<cases.length; i++) {
                options[i] = new NdConstantInteger(cases[i]);
            }

            result = new NdPredicateFormula(verificationContext, IsaPredicate.getPredicateName(),
                                             term,
                                             new NdDisjunctiveNaryFormula(verificationContext, options),
                                             true);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Builds a subject, verb and object statement. A result that is not already a struct pattern
     * is wrapped in one over the subject instance, and the subject's type constraint goes first
     * when one was built. If neither a result nor a constraint exists, the node yields
     * nullFormula.
     */
    public Object visitPost(NdNqlTripleExprNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;
        NdFormula result=null;
        NdScopedTerm instance = null;
        NdQueryAstNode verb = astNode.getPredicate();
        NdPredicateFormula typeBinder = null;

        QueryScope scope = (QueryScope) astNode.getScope();

        /*
         * Edge case for the "is" predicate.
         */
        if (verb.getId() == 13) {
            // The form handled in this branch is refused inside a consequent with an anomaly,
            // which leaves both result and constraint null.
            if (scope.isConsequent()) {
                callback.fireAnomaly(
                        new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                              NdStrings.formatWithArray("QueryPredicateIsNotAllowedInConsequent",  // NOI18N
                                new String[] { "is" } // NOI18N
                                ),
                                astNode
                         )
                );
                result = null;
            } else {
                // A subject that names a builtin predicate applies that predicate to the scope's
                // instance, with the object as argument. The instance is the scoping instance if
                // one is set, otherwise the first name of the scope.
                if (terms[0] instanceof IdentifierRef) {
                    String name = ((IdentifierRef)terms[0]).getName();

                        if (interpreter.getPredicateFactory().findComponent(name, 2) != null)
                        {
                        String scopeName;

                            // Use the scoping instance, or else the first name of the scope
                            if (scope.getScopingInstance() != null)
                            {
                                scopeName = scope.getScopingInstance().getName();
                            } else
                            {
                                scopeName = (String) scope.nameIterator().next();
                            }

                        try
                        {
                            instance = (NdScopedTerm) scope.getVarDescriptor(scopeName).getValue();

                            result = new NdPredicateFormula(verificationContext, name, instance, terms[2], false);

                            typeBinder = buildTypeConstraint(instance);
                        } catch (NdVerificationContextException neverCatch)
                            {
                                neverCatch.printStackTrace();
                            NdAssert.fail("Unexpected exception: " + neverCatch.getMessage());
                            }
                        } else {
                            // Not a predicate: the subject is a variable
                            instance = resolveVariable(astNode, ((IdentifierRef) terms[0]).getName());

                            if (instance != null)
                            {
                            	// An object that is already a struct pattern becomes the result
                            	// directly; if its term's qualified name is not yet defined in
                            	// this scope, it is first bound to the subject instance. Any other
                            	// object becomes equalTo(subject, object).
                            	if (terms[2] instanceof NdStructPatternNaryFormula)
                            	{
                            		NdStructPatternNaryFormula spf = (NdStructPatternNaryFormula)terms[2];
                            		try
                            		{
                            			if (scope.getVarDescriptor(spf.getTerm().getQualifiedName()) == null)
                            			{
                            				spf.bindVariable(astNode.getScope(), instance, spf.getTerm().getQualifiedName());
                            			}
                            		} catch (NdVerificationContextException errNever)
                            		{
                            			NdAssert.fail();
                            		}
                            		result = terms[2];
                            	} else
                            	{
                                    result = new NdPredicateFormula(verificationContext, "equalTo", // NOI18N
                                                                instance, terms[2], false);
                            	}

                                typeBinder = buildTypeConstraint(instance);
                            } else
                            {
                                callback.fireAnomaly(
                                        new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                                              NdStrings.formatWithArray("QueryVariableOrPredicateNotFound",  // NOI18N
                                                new String[] { ((IdentifierRef) terms[0]).getName() } // NOI18N
                                                ),
                                                astNode
                                         )
                                );
                                result = null;
                            }
                        }
                }
            }
        } else {
            // For any other verb the subject is either resolved from an identifier or taken as a
            // term that is already resolved.
            if (terms[0] instanceof IdentifierRef || terms[0] instanceof NdScopedTerm) {
                if (terms[0] instanceof IdentifierRef) {
                    instance = resolveVariable(astNode, ((IdentifierRef) terms[0]).getName());
                } else {
                    instance = (NdScopedTerm) terms[0];
                }

                if (instance != null) {
                    // A verb that produced a predicate has its own subject dropped, and the
                    // remaining arguments move onto the resolved instance. Example: pred(s, a, b)
                    // with instance x becomes pred(x, a, b).
                    if (terms[1] instanceof NdPredicateFormula)
                    {
                        NdPredicateFormula pred = (NdPredicateFormula) terms[1];
                        NdFormula[] children = pred.getChildren();
                        NdFormula[] newArgs = new NdFormula[children.length-1];

                        for (int i=0;i<newArgs.length; i++)
                        {
                            newArgs[i] = children[i+1];
                        }

                        result = new NdPredicateFormula(verificationContext, pred.getPredicateName(), instance, newArgs, false);

                        if (!scope.isConsequent())
                        {
                            typeBinder = buildTypeConstraint(instance);
                        }
                    } else {
                        // Simple predicate reference
                        NdFormula rhs = terms[2];

                        // A value-set object only adds an isa constraint on the instance and gives
                        // no result. In a consequent even that is skipped, so the node ends as
                        // nullFormula.
                        if (rhs instanceof NdDisjunctiveNaryFormula) {
                            // A set of values constrains the type
                            if (!scope.isConsequent())
                            {
                                typeBinder = new NdPredicateFormula( verificationContext,
                                                                        IsaPredicate.getPredicateName(),
                                                                        instance,
                                                                        rhs,
                                                                        false );
                            }
                        } else {
                            // The verb must be a builtin found with arity 2 outside a consequent,
                            // and must not be one inside a consequent. Each violation is reported
                            // and leaves result null; only outside a consequent is a type
                            // constraint added.
                            String name = ((NdNqlPredicateNameNode)astNode.getPredicate()).getIdentifier();

                            if (scope.isConsequent()) {
                                // Builtin predicates are not accepted in consequent section of rules
                                if (interpreter.getPredicateFactory().findComponent(name, 2) == null) {
                                    result = new NdPredicateFormula(verificationContext, name, instance, terms[2], false);
                                } else {
                                    callback.fireAnomaly(
                                            new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                                                NdStrings.formatWithArray("QueryPredicateIsNotAllowedInConsequent",  // NOI18N
                                                new String[] {name}), astNode)
                                    );
                                    result = null;
                                }
                            } else {
                                if (interpreter.getPredicateFactory().findComponent(name, 2) != null) {
                                    result = new NdPredicateFormula(verificationContext, name, instance, terms[2], false);
                                } else {
                                    callback.fireAnomaly(new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                                            NdStrings.formatWithArray("QueryPredicateNotFound", // NOI18N
                                                                      new String[] { name }),
                                                                astNode)
                                    );
                                    result = null;
                                }

                                typeBinder = buildTypeConstraint(instance);
                            }
                        }
                    }
                } else {
                    NdAssert.fail("Variable " + terms[0] + " is not defined");
                }
            } else {
                // A composite or constant subject replaces the first argument of the verb's
                // predicate. The instance used for wrapping is that predicate's original first
                // child.
                if (terms[0] instanceof CompositeFormula || terms[0] instanceof NdConstantTerm) {
                    NdPredicateFormula varstruct = (NdPredicateFormula) terms[1];
                    NdFormula[] args = varstruct.getChildren();
                    NdFormula[] newArgs = new NdFormula[args.length];

                    newArgs[0] = terms[0];

                    for (int i=1; i<newArgs.length; i++) {
                        newArgs[i] = args[i];
                    }

                    result = new NdPredicateFormula(verificationContext,
                            varstruct.getPredicateName(), new NdScopedTerm("$"), newArgs,
                            false);
                    instance = (NdScopedTerm) args[0];
                } else {
                    // Not supported yet
                    NdAssert.fail("Unexpected subject type");
                }
            }
        }

        // Both parts are tagged here because walkNode tags only the outer wrapper this method
        // returns.
        if (result != null) {
            result.setExternalAstNode(astNode);
        }

        if (typeBinder != null) {
            typeBinder.setExternalAstNode(astNode);
        }

        // When a constraint exists, the result is placed after it in a new pattern; without a
        // result, the pattern holds the constraint alone.
        if (typeBinder != null) {
            if (result != null) {
                result = new NdStructPatternNaryFormula(verificationContext, instance, null, new NdFormula[] {typeBinder, result}, true);
            } else {
                result = new NdStructPatternNaryFormula(verificationContext, instance, null, new NdFormula[] {typeBinder}, true);
            }
        } else if (result != null)
        {
            if (result instanceof NdStructPatternNaryFormula)
            {
                // Do nothing
            } else
            {
                result = new NdStructPatternNaryFormula(verificationContext, instance, null, new NdFormula[] {result}, true);
            }
        } else {
            result = nullFormula;
        }

        return (Object) result;
    }

    /**
     * Opens a scope for the struct that keeps its parent's flags, then defines the subject. A
     * predefined name is defined and registered under both spellings with one shared term, a new
     * name gets a term with no known positions, and a name already visible in the scope reuses its
     * term.
     */
    public Object visitPre(NdNqlStructExprNode astNode, Object parent) {
        QueryScope outerScope = (QueryScope) ((NdQueryAstNode) parent).getScope();
        QueryScope scope = new QueryScope(outerScope, astNode, outerScope.getScopeFlags());
        NdScopedTerm instance;

        astNode.setScope(scope);

        // Get the instance name
        String instanceVar = astNode.getSubjectNode().getIdentifier();

        try {
            if (scope.getVarDescriptor(instanceVar) == null) {
                    // Not defined yet, so define it here

                    // Is this a predefined name
                    NdNqlPredefinedNamespace.NameValue predefined = (NdNqlPredefinedNamespace.NameValue) predefinedNames.get(astNode.getSubjectNode().getIdentifier());

                    if (predefined != null) {
                        int[] values = predefined.getValues();

                        instance = new NdScopedTerm(predefined.getSingular(), values);

                        // Binding both spellings to one term keeps the defined-key set at a single
                        // entry, which IT resolution needs.
                        scope.addVarDefinition(predefined.getSingular(), NdModelAstNodeType.TYPE, instance);
                        scope.addVarDefinition(predefined.getPlural(), NdModelAstNodeType.TYPE, instance);

                        scope.registerDefinitions( new String[] { predefined.getSingular(), predefined.getPlural()},
                                                    new NdScopedTerm[] { instance, instance });
                    } else {
                        // A new name without known positions
                        String varName = astNode.getSubjectNode().getIdentifier();
                        instance = new NdScopedTerm(varName, new int[] { -1 });

                        scope.addVarDefinition(varName, NdModelAstNodeType.TYPE, instance);
                        scope.registerDefinitions(new String[] { varName }, new NdScopedTerm[] { instance });
                    }
                } else {
                    // Existing name, reference the scoped version of variable
                    instance = (NdScopedTerm) scope.getVarDescriptor(instanceVar).getValue();
                }
        } catch (NdVerificationContextException exNeverHappens) {
            NdAssert.fail("Unexpected exception: " + exNeverHappens.getMessage());
            instance = null;
        }

        return (Object) instance;
    }

    /**
     * Flattens the struct's children into one pattern over the instance. Child 0 is the subject
     * name, and each later child is a struct pattern: one over another term is kept whole, while
     * one over this instance gives up its inner entries except the leading ones. Outside a
     * consequent one slot is reserved for the type constraint and two leading entries are skipped;
     * inside a consequent only one is skipped.
     */
    public Object visitPost(NdNqlStructExprNode astNode, Object subNodeData) {
        try {
            NdFormula[] terms = (NdFormula[]) subNodeData;
            IdentifierRef instanceRef = (IdentifierRef) terms[0];
            QueryScope scope = (QueryScope) astNode.getScope();
            NdScopedTerm instance = (NdScopedTerm) scope.getVarDescriptor(instanceRef.getName()).getValue();

            // Example outside a consequent: children [name, P over the instance with 3 entries, Q
            // over another term] give count 1 + (3 - 2) + 1 = 3, filled with the constraint, P's
            // third entry and Q.
            int count = scope.isConsequent() ? 0 : 1;

            for (int i=1; i<terms.length; i++) {
                NdStructPatternNaryFormula axis = (NdStructPatternNaryFormula) terms[i];

                if (axis.getTerm() == instance) {
                    count += axis.getChildren().length - (scope.isConsequent() ? 1 : 2);
                } else
                {
                    count += 1;
                }
            }

            NdFormula[] formulas = new NdFormula[count];

            if (scope.isConsequent()) {
                for (int i=1, j=0; i<terms.length; i++) {
                    NdStructPatternNaryFormula axis = (NdStructPatternNaryFormula) terms[i];

                    if (axis.getTerm() == instance)
                    {
                        NdFormula[] inner = ((NdStructPatternNaryFormula)terms[i]).getChildren();

                        for (int k=1; k<inner.length; k++) {
                            formulas[j++] = inner[k];
                        }
                    } else
                    {
                        formulas[j++] = axis;
                    }
                }
            } else {
                // The type constraint of the instance comes first
                formulas[0] = buildTypeConstraint(instance);
                for (int i=1, j=1; i<terms.length; i++) {
                    NdStructPatternNaryFormula axis = (NdStructPatternNaryFormula) terms[i];

                    if (axis.getTerm() == instance) {
                        NdFormula[] inner = ((NdStructPatternNaryFormula)terms[i]).getChildren();
                        for (int k=2; k<inner.length; k++) {
                            formulas[j++] = inner[k];
                        }
                    } else {
                        formulas[j++] = axis;
                    }
                }
            }

            // The struct node's scope names are attached to the new pattern.
            return (Object) new NdStructPatternNaryFormula(verificationContext, instance, astNode.getScopeNames(), formulas, true);
        } catch (NdVerificationContextException ex) {
            NdAssert.fail("Unexpected exception: " + ex.getMessage());

            return null;
        }
    }

    /**
     * Marks the scope as consequent and makes it delegate definitions outward, so names defined
     * inside the consequent land in the statement scope that the body shares.
     */
    public Object visitPre(NdNqlConsequentStmtNode astNode, Object parent) {
        QueryScope parentScope = (QueryScope) ((NdQueryAstNode) parent).getScope();

        astNode.setScope(new QueryScope(parentScope, astNode, QueryScope.FLAG_CONSEQUENT, true));

        return parent;
    }

    /**
     * With an explicit consequent, the single child becomes its formula and the term list is
     * empty. Otherwise every child must be a scoped term. Each is registered in the enclosing
     * scope: a predefined name under both spellings with a fresh term carrying its positions, and
     * any other term under its own name.
     */
    public Object visitPost(NdNqlConsequentStmtNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;
        NdConsequentFormula result;

        if (astNode.hasConsequent())
        {
            result = new NdConsequentFormula(verificationContext,
                    astNode.isFindAll(),
                    new NdFormula[] {},
                    astNode.getScopeNames(),
                    terms[0]
                 );
        } else {
            result = new NdConsequentFormula(verificationContext,
                    astNode.isFindAll(), terms, astNode.getScopeNames());
            // The outer scope is the statement scope, so the registered terms and their defined
            // keys become visible to the rest of that statement.
            QueryScope parentScope = (QueryScope) astNode.getScope().getOuterScope();

        // Register the consequent terms in the enclosing scope
            for (int i=0; i<terms.length; i++) {
                NdScopedTerm term = (NdScopedTerm) terms[i];
                NdNqlPredefinedNamespace.NameValue predefined = (NdNqlPredefinedNamespace.NameValue) predefinedNames.get(term.getName());

                if (predefined != null) {
                    int[] values = predefined.getValues();
                    NdScopedTerm predef = new NdScopedTerm(predefined.getSingular(), values);

                    parentScope.addVarDefinition(predefined.getSingular(), NdModelAstNodeType.TYPE, predef);
                    parentScope.addVarDefinition(predefined.getPlural(), NdModelAstNodeType.TYPE, predef);

                    parentScope.registerDefinitions(new String[] {predefined.getSingular(), predefined.getPlural()},
                                                        new NdScopedTerm[] {predef, predef});
                } else {
                    parentScope.addVarDefinition(term.getName(), NdModelAstNodeType.TYPE, term);
                    parentScope.registerDefinitions( new String[] {term.getName()}, new NdScopedTerm[] {term} );
                }
            }
        }

        return result;
    }

    /**
     * Each statement gets a fresh scope with no flags; its consequent's definitions are delegated
     * into it.
     */
    public Object visitPre(NdNqlQueryStmtNode astNode, Object parent) {
        QueryScope parentScope = (QueryScope) ((NdQueryAstNode) parent).getScope();

        astNode.setScope(new QueryScope(parentScope, astNode, QueryScope.FLAG_NONE));

        return parent;
    }

    /**
     * Visits the children before the node itself, adding the names to every struct pattern in the
     * tree, nested ones included.
     */
    private void attachScopeNames(NdFormula root, String[] scopeVars) {
        if (root.hasChildren()) {
            NdFormula[] children = root.getChildren();

            for (int i=0; i<children.length; i++) {
                attachScopeNames(children[i], scopeVars);
            }
        }

        if (root instanceof NdStructPatternNaryFormula) {
            NdStructPatternNaryFormula srl = (NdStructPatternNaryFormula) root;

            srl.addNames(scopeVars);
        }
    }

    /**
     * Child 0 must be the consequent and child 1 the body. The consequent's names are added to
     * every struct pattern anywhere in the body before the rule is built.
     */
    public Object visitPost(NdNqlQueryStmtNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;

        NdConsequentFormula consequent = (NdConsequentFormula) terms[0];

        // Propagate consequent scope names to body part of rule
        attachScopeNames(terms[1], consequent.getNames());

        NdAbstractFormula rule = new NdRuleFormula(verificationContext, terms[0], terms[1]);

        rule.setExternalAstNode(astNode);

        return (Object) rule;
    }

    public Object visitPre(NdNqlFactStmtNode astNode, Object parent) {
        QueryScope parentScope = (QueryScope) ((NdQueryAstNode) parent).getScope();

        astNode.setScope(new QueryScope(parentScope, astNode, QueryScope.FLAG_NONE));

        return parent;
    }

    /**
     * A fact becomes a rule whose body is the constant true and whose consequent wraps the single
     * child.
     */
    public Object visitPost(NdNqlFactStmtNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;

        NdAbstractFormula result = new NdRuleFormula(verificationContext,
                new NdConsequentFormula(verificationContext, terms[0]),
                NdConstantLogical.trueValue);
        result.setExternalAstNode(astNode);

        return (Object) result;
    }

    public Object visitPre(NdNqlRuleStmtNode astNode, Object parent) {
        QueryScope parentScope = (QueryScope) ((NdQueryAstNode) parent).getScope();

        astNode.setScope(new QueryScope(parentScope, astNode, QueryScope.FLAG_NONE));

        return parent;
    }

    /**
     * Unlike a query statement, only a body that is itself a struct pattern receives the
     * consequent's names; patterns nested inside it are left unchanged.
     */
    public Object visitPost(NdNqlRuleStmtNode astNode, Object subNodeData) {
        NdFormula[] terms = (NdFormula[]) subNodeData;

        NdConsequentFormula consequent = (NdConsequentFormula) terms[0];

        if (terms[1] instanceof NdStructPatternNaryFormula) {
            NdStructPatternNaryFormula srl = (NdStructPatternNaryFormula) terms[1];

            srl.addNames(consequent.getNames());
        }

        NdAbstractFormula rule = new NdRuleFormula(verificationContext, terms[0], terms[1]);

        rule.setExternalAstNode(astNode);

        return (Object) rule;
    }

    public Object visitPre(NdNqlQueryUnitNode astNode, Object parent) {
        // The root scope hangs directly off the verification context, and every other scope in the
        // walk descends from it.
        astNode.setScope(new QueryScope(verificationContext, astNode));
        return parent;
    }

    /**
     * Post traversal callback for the query node.
     */
    public Object visitPost(NdNqlQueryUnitNode astNode, Object subNodeData) {
        // Turns off non-logic normalization on the shared normalizer, then replaces each statement
        // in the array with its DNF form. The first failure is reported with its message and makes
        // the whole query null, and statements already converted are discarded.
        NdQueryFormula result;
        NdFormula[] formulas = (NdFormula[]) subNodeData;

        try {
            normalizer.setNormalizeNonLogicFormulasEnabled(false);
            for (int i = 0; i < formulas.length; i++)
                formulas[i] = normalizer.toDNF(formulas[i], 1000L, true, false);

            result = new NdQueryFormula(interpreter, formulas);

            if (NdVerifierLog.isTraceEnabled(traceCategory))
            {
                NdVerifierLog.trace(traceCategory,"Normalized query:");// NOI18N
                NdVerifierLog.trace(traceCategory, result.toString());
            }
        } catch (NdFormulaException fEx) {
            callback.fireAnomaly(
                    new NdQueryError(NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                    NdStrings.formatWithArray("QueryNormalizationError",  // NOI18N
                        new String[] { fEx.getMessage() } // NOI18N
                    ),
                    astNode
                    )
            );

            result = null;
        }

        return (Object) result;
    }
}
