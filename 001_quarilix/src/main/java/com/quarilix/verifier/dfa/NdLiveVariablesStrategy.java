/*
 * Records definitions and uses of variable and property-path names on NdLiveVariablesToken objects
 * as the verifier visits control-flow vertices, with one flowFunc overload per node kind.
 * Composite expressions and statements reserve operand slots by pushing LiveVariableRef entries,
 * whose kinds are 0 for a write, 1 for a read and 2 for a read of the whole property tree. Leaf
 * nodes such as literals, identifiers and member properties pop a slot and act on its kind.
 * visitName is the shared resolution path for identifiers, it-references and arithmetic
 * assignments, applyToProperties expands a name into its direct properties, and
 * visitFormalParameters handles functional headers. Definitions are mostly made on a token cloned
 * with cloneOnSegment, and begin and end states clone the token to kill a scope or to join paths.
 * setContext has to be called before traversal, because name resolution consults the verification
 * context.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowCondition;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowInput;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutput;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmetic;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAvailable;
import com.quarilix.template.repository.objects.rules.NdPromSrlBetween;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinding;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlankStringTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlock;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCase;
import com.quarilix.template.repository.objects.rules.NdPromSrlCast;
import com.quarilix.template.repository.objects.rules.NdPromSrlCatch;
import com.quarilix.template.repository.objects.rules.NdPromSrlClassTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlComparison;
import com.quarilix.template.repository.objects.rules.NdPromSrlConcat;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstDate;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstInteger;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstMoney;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstReal;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstString;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTime;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTimeStamp;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlDelete;
import com.quarilix.template.repository.objects.rules.NdPromSrlDo;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlEveryIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlFinally;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlNot;
import com.quarilix.template.repository.objects.rules.NdPromSrlOld;
import com.quarilix.template.repository.objects.rules.NdPromSrlOtherwise;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlPlusMinusUnary;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantity;
import com.quarilix.template.repository.objects.rules.NdPromSrlRaw;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlReturn;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlSelect;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlTemporalConstraints;
import com.quarilix.template.repository.objects.rules.NdPromSrlTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlThrow;
import com.quarilix.template.repository.objects.rules.NdPromSrlTry;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdModelSemanticErrorHelper;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdStrategyAdapter;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelFormalParameter;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.List;
import java.util.Map;

/**
 * All analysis state lives on the tokens that are passed in and returned. The only instance field
 * is the verification context, and every flowFunc returns the token the caller should carry
 * forward, which may be a clone or duplicate rather than the one it received.
 */
public class NdLiveVariablesStrategy extends NdStrategyAdapter {

    /**
     * Serves as the key for every trace check and trace message in this class, and is also the
     * value returned by getComponentName.
     */
    public static final String COMPONENT_ID = "LiveVariablesStrategy";

    /**
     * Verification context, set through setContext.
     */
    private NdVerificationContext context;

    /**
     * Traces the error message when tracing is enabled and records the error on the token.
     */
    private void reportTraversingError(NdToken nextNodeToken, NdVerificationException e) {
        // Message parameters are converted to display names only when tracing is on, so that
        // formatting is skipped otherwise. The error is set on the token in every case, and
        // visitName checks that flag to stop before consuming its operand slot.
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
            NdVerificationMessageArg[] messageParameters = e.getMessageParameters();
            // One display name per message parameter, kept in the same order, is handed to
            // NdMessageFormat together with the exception's template.
            String[] args = new String[messageParameters.length];
            for (int i = 0; i < args.length; i++)
                args[i] = messageParameters[i].getDisplayName();
            NdVerifierLog.trace(COMPONENT_ID, NdMessageFormat.format(e.getMessageTemplate(), args));
        }
        nextNodeToken.setTraversingError(e);
    }

    // Defines/uses/defines-uses of property/path names
    private NdToken visitName(
        NdExternalAstNode rootAstNode,
        NdStateVertex ndNode, NdToken token,
        String rootName, String scopingInstanceName, NdModelType scopingInstanceType) {

        // Resolution runs in three passes. First, rootName is qualified against the scoping
        // instance. Second, the slot reserved by the parent is popped and the name is defined or
        // used according to its kind. Third, extra uses are added for globals and for
        // pattern-matched variables. The value returned is a duplicate or segment clone, while
        // several uses in the third pass go on the incoming token.
        NdLiveVariablesToken liveVariablesToken = (NdLiveVariablesToken) token;

        // The name is qualified by the scoping instance when it denotes one of its properties.
        String variableName = rootName;
        // startBoundInstanceName takes the qualified path only when the property lookup succeeds.
        // Otherwise it stays equal to rootName, and every def and use after the slot is popped
        // goes to it.
        String startBoundInstanceName = rootName;
        // The flag is set only for names reached through a named scoping instance, either as one
        // of its properties or as the instance itself. Only such names can turn a read slot into a
        // definition below.
        boolean shouldDefineLeftNameAsWell = false;
        boolean isAssignDefine = false;

        // The naming scope is read once and serves both the container-node check and the
        // variable-descriptor lookups.
        NdNamingScope namingScope = ndNode.getNamingScope();
        try {
            // Only a scoping type that is an external class is inspected. For a null type or any
            // other type the name stays unqualified and neither flag is set.
            if (scopingInstanceType != null && scopingInstanceType.isExternalClass()) {
                NdModelExtClassType extClassType = (NdModelExtClassType) scopingInstanceType;

                // Example: a scoping instance cust of an external class type that has property
                // age, with identifier age, gives cust.age and sets the flag. An unnamed instance
                // gives 0.age and leaves the flag false.
                if (extClassType.findProperty(rootName) != null) {
                    if (scopingInstanceName == null) {
                        // Property of an unnamed scoping instance.
                        variableName = "0." + rootName;
                    } else {
                        variableName = scopingInstanceName + "." + rootName;
                        shouldDefineLeftNameAsWell = true;
                    }
                    startBoundInstanceName = variableName;
                } else if (scopingInstanceName != null) {
                    // The name denotes the scoping instance itself.
                    if (rootName.equals(scopingInstanceName)) {
                        shouldDefineLeftNameAsWell = true;
                    }
                }

                // A global scoping instance keeps the name live in project-filtered scopes.
                if (ndNode.getNamingScope().isProjectFiltered()) {
                    // This use goes to variableName, the possibly qualified path, not to the
                    // scoping instance's own name. For example, a global cust with property age
                    // makes cust.age used in a project-filtered scope.
                    if (context.isGlobalObject(scopingInstanceName)
                        || context.isGlobalVariable(scopingInstanceName)
                        || context.isGlobalClass(scopingInstanceName)) {
                        liveVariablesToken.useVar(variableName);
                    }
                }

            }

        } catch (NdVerificationContextException e) {
            // A lookup failure becomes a traversing error tied to the vertex's AST token. The
            // check that follows then returns without popping the slot.
            reportTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(ndNode.getAstToken(), e));
        }

        NdLiveVariablesToken.LiveVariableRef popped_ref;

        // On error the reserved operand slot is left on the stack and the incoming token is
        // returned unchanged apart from the error flag.
        if (liveVariablesToken.hasTraversingError())
            return liveVariablesToken;

        // The parent chose this slot's kind: visitAssignment and the arithmetic assignment handler
        // push 0, return of an external class value pushes 2, and most other nodes push 1.
        popped_ref = liveVariablesToken.popOperand();
        int popped_ref_kind = popped_ref.kind;
        // Read slot. The name is normally used, but a name reached through a named scoping
        // instance inside the container identified in the comment below is defined instead.
        if (popped_ref_kind == 1) {
            NdPromAstNode containerNode = (NdPromAstNode) namingScope.getContainerNode();
            // Container node id 20: the name is the target of an assignment.
            isAssignDefine = shouldDefineLeftNameAsWell && containerNode.getId() == 20;
            // Both the define and the use go to the possibly qualified name.
            if (!isAssignDefine)
                liveVariablesToken.useVar(startBoundInstanceName);
            else
                liveVariablesToken.defVar(startBoundInstanceName);

            // The duplicate becomes the return value. The current ref on the incoming token
            // records the resolved name with kind 1.
            token = liveVariablesToken.duplicateTokenContainer();
            liveVariablesToken.setCurrentRef(
                new NdLiveVariablesToken.LiveVariableRef(startBoundInstanceName, popped_ref_kind));

        } else if (popped_ref_kind == 0) {
            // Write slot. The definition is made on a segment clone keyed by the name, not on the
            // incoming token, and that clone is what this method returns.
            token = liveVariablesToken.cloneOnSegment(startBoundInstanceName);
            ((NdLiveVariablesToken) token).defVar(startBoundInstanceName);
            try {
                // In a project-filtered scope, a variable global to the functional also gets a use
                // on the clone, so the clone records both a def and a use of it. A lookup
                // exception is treated as impossible and only trips the assertion.
                NdModelVariable modelVariable = namingScope.getVarDescriptor(startBoundInstanceName);
                if (modelVariable != null && modelVariable.isGlobalToFunctional() && ndNode.getNamingScope().isProjectFiltered())
                    ((NdLiveVariablesToken) token).useVar(startBoundInstanceName);
            } catch (NdVerificationContextException e) {
                // Should never happen.
                NdBaseObject.advAssert(false);
            }

            new NdLiveVariablesToken.LiveVariableRef(1);

            liveVariablesToken.setCurrentRef(
                new NdLiveVariablesToken.LiveVariableRef(startBoundInstanceName, popped_ref_kind));

        } else if (popped_ref_kind == 2) {
            // The whole property tree of the name is used.
            liveVariablesToken.useVar(startBoundInstanceName);

            // Whole-tree read. EXPR_VAR must be set on the vertex. For an external class type each
            // direct property goes to useVarTree; for example, cust with properties age and name
            // gives useVarTree on cust.age and cust.name.
            NdModelVariable constructorVar = (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
            NdModelType constructorVarType = constructorVar.getType();
            NdBaseObject.advAssertNonNull(constructorVarType);
            if (constructorVarType.isExternalClass()) {
                try {
                    applyToProperties(
                        rootAstNode, startBoundInstanceName, (NdModelExtClassType) constructorVarType, liveVariablesToken,
                        2);
                } catch (NdVerificationContextException e) {
                    // A failure while expanding properties is recorded on the incoming token. This
                    // comes after the early-return check, so the method still finishes and returns
                    // the duplicate.
                    reportTraversingError(liveVariablesToken, NdModelSemanticErrorHelper.astNodeTraversingError(ndNode.getAstToken(), e));
                }
            }

            // Although the slot was kind 2, the current ref stores kind 1.
            token = liveVariablesToken.duplicateTokenContainer();
            liveVariablesToken.setCurrentRef(
                new NdLiveVariablesToken.LiveVariableRef(startBoundInstanceName, 1));

        } else {
            NdBaseObject.advAssert(false);
            token = null;
        }

        // This pass runs for every slot kind. A name that is a global object, variable or class is
        // additionally used in project-filtered scopes, and its external class properties are
        // expanded even when the slot was a write.
        try {
            // Globals are used as a whole, including the properties of external class instances.
            if (context.isGlobalObject(startBoundInstanceName)
                || context.isGlobalVariable(startBoundInstanceName)
                || context.isGlobalClass(startBoundInstanceName)) {

                if (ndNode.getNamingScope().isProjectFiltered())
                    liveVariablesToken.useVar(startBoundInstanceName);

                // EXPR_VAR is read again here. The property expansion goes to the returned token
                // (the duplicate or segment clone), not to the incoming one.
                NdModelVariable constructorVar = (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
                NdModelType constructorVarType = constructorVar.getType();
                NdBaseObject.advAssertNonNull(constructorVarType);

                if (constructorVarType.isExternalClass()) {
                    try {
                        applyToProperties(
                            rootAstNode, startBoundInstanceName, (NdModelExtClassType) constructorVarType,
                            (NdLiveVariablesToken) token, 2);
                    } catch (NdVerificationContextException e) {
                        reportTraversingError(liveVariablesToken, NdModelSemanticErrorHelper.astNodeTraversingError(ndNode.getAstToken(), e));
                    }
                }
            }

            // Names global to the functional, or whose type matches the scope's pattern, stay live.
            NdModelVariable modelVariable = namingScope.getVarDescriptor(variableName);
            // The descriptor is looked up by variableName, which may be the qualified path. A null
            // descriptor adds nothing.
            if (modelVariable != null) {

                // A name global to the functional is used unless this visit made it an assignment
                // definition. A type that matches the scope's pattern makes the name used in every
                // case.
                if (modelVariable.isGlobalToFunctional()) {
                    if (!isAssignDefine)
                        liveVariablesToken.useVar(startBoundInstanceName);

                } else if (ndNode.getNamingScope().isTypeMatchingPattern(modelVariable.getType())) {
                    liveVariablesToken.useVar(startBoundInstanceName);
                }
            }
        } catch (NdVerificationContextException e) {
            // Should never happen.
            NdBaseObject.advAssert(false);
        }

        // Returns the duplicate for kinds 1 and 2 or the segment clone for kind 0, never the
        // incoming token, except after the early error return.
        return token;
    }

    /**
     * Expands rootName by one level: each direct property p of rootType becomes rootName.p and
     * gets a def, a use or a tree use according to accessKind. A null property array returns at
     * once, and an empty array does nothing. The same token is returned. Example: root loan with
     * properties amount and term and accessKind 2 calls useVarTree on loan.amount and loan.term.
     */
    private NdToken applyToProperties(Object rootAstNode, String rootName, NdModelExtClassType rootType,
                                     NdLiveVariablesToken liveVariablesToken, int accessKind) throws NdVerificationContextException {

        NdModelProperty[] properties = rootType.getProperties();
        if (properties == null)
            return liveVariablesToken;

        for (int index = 0; index < properties.length; index++) {

            NdModelProperty property = properties[index];

            String propertyName = rootName + "." + property.getName();
            // 0: define, 1: use, 2: use the whole property tree
            if (accessKind == 0)
                liveVariablesToken.defVar(propertyName);
            else if (accessKind == 1)
                liveVariablesToken.useVar(propertyName);
            else if (accessKind == 2)
                liveVariablesToken.useVarTree(propertyName);
            else
                NdBaseObject.advAssert(false);
        }

        return liveVariablesToken;
    }

    /**
     * Each formal parameter of external class type that has an entry in the vertex's
     * ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP gets uses of all its assigned leaf paths and then a
     * def of the parameter itself. Parameters of other types, or without an entry, get nothing.
     * All records go on the incoming token, since no clone is made.
     */
    private NdToken visitFormalParameters(
        NdPromSrlFunctional functional, NdStateVertex ndNode, NdToken token) {

        NdLiveVariablesToken live = (NdLiveVariablesToken) token;
        try {
            // If the functional's type cannot be bound, the token is returned untouched. A binding
            // exception only trips the assertion in the catch, and the token is then returned as
            // it stands.
            NdModelFunctionalType functionalType = context.bindFunctionalType(functional);

            if (functionalType == null)
                return live;

            NdModelFormalParameter[] params = functionalType.getFormalParameters();

            int numberOfParameters = params.length;
            if (numberOfParameters > 0) {

                // The map is keyed by parameter name. If the annotation is missing, every
                // parameter is skipped.
                Map assignedFormalParameterTopLatticeVectorMap =
                    (Map) ndNode.getAnnotation("ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP");

                if (assignedFormalParameterTopLatticeVectorMap != null) {

                    for (int j = 0; j < numberOfParameters; j++) {
                        String parameterName = params[j].getName();

                        NdModelType parameterType = params[j].getType();
                        if (parameterType.isExternalClass()) {

                            NdNDimLattice assignedFormalParameterTopLatticeVector =
                                (NdNDimLattice) assignedFormalParameterTopLatticeVectorMap.get(parameterName);

                            if (assignedFormalParameterTopLatticeVector != null) {
                                // Use the assigned leaves, then define the parameter.
                                List leaves = assignedFormalParameterTopLatticeVector.getAllPaths();
                                // Example: parameter loan with lattice paths amount and term gives
                                // uses of loan.amount and loan.term, followed by the def of loan.
                                final int NUM = leaves.size();
                                for (int k = 0; k < NUM; k++)
                                    live.useVar(parameterName + "." + (String) leaves.get(k));
                                live.defVar(parameterName);
                            }
                        }
                    }
                }
            }
        } catch (NdVerificationContextException e) {
            NdBaseObject.advAssert(false);
        }

        return live;
    }

    public void setContext(NdVerificationContext context) {
        // The context is required before any traversal, because visitName, visitFormalParameters,
        // the pattern handler and the statement-expression handler all read it. A null argument
        // fails the assertion.
        NdBaseObject.advAssert(context != null);
        this.context = context;
    }

    public String getComponentName() {
        return COMPONENT_ID;
    }

    public NdToken newToken() {
        // Every flowFunc casts its token to NdLiveVariablesToken and relies on tokens being
        // created here.
        return new NdLiveVariablesToken(true, true);
    }

    /**
     * Enters the naming scope of a non-empty nested begin state.
     */
    public NdToken flowFunc(NdBeginState state, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
            NdVerifierLog.trace(COMPONENT_ID, "Begin state " + state.getId());
        }

        // An empty scope, or the outermost scope with no outer scope, passes the token through
        // unchanged. Otherwise the lattice is cloned first, so killScope never alters the token
        // the caller still holds.
        if (state.getNamingScope().isEmpty() || state.getNamingScope().getOuterScope() == null)
            return token;

        NdLiveVariablesToken clonedToken = ((NdLiveVariablesToken) token).cloneLattice();
        clonedToken.killScope(state.getNamingScope());
        return clonedToken;
    }

    public NdToken flowFunc(NdEndState state, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "End state " + state.getId());
        // Each end state hands back cloneOnJoin of the token rather than the token itself.
        return token.cloneOnJoin();
    }

    public NdToken flowFunc(NdPromSrlConstInteger nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Integer literal: " + nspc.getValue());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // A literal consumes the operand slot its parent reserved and records nothing, since it
        // names no variable. The popped ref is discarded, and the other literal kinds below follow
        // the same rule.
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstReal nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Real literal: " + nspc.getValue());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstString nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "String literal: " + nspc.getValue());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstDate nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Date literal: " + nspc.getValue());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstMoney nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Money literal: " + nspc.getAmount());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstTime nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Time literal: " + nspc.getValue());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstTimeStamp nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Timestamp literal: " + nspc.getValue());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstBuiltIn nspc, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Multivalued logic literal: " + nspc.getValue());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Built-in constants are handled like the other literals: one slot popped, no def or use,
        // and the same token returned.
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlParameter parameter, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Formal Parameter: " + parameter.getName());

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        String surroundingName = parameter.getName();
        // A parameter node defines its name on a segment clone keyed by that name and leaves the
        // operand stack alone.
        token = tk.cloneOnSegment(surroundingName);
        tk = (NdLiveVariablesToken) token;
        tk.defVar(surroundingName);
        return token;
    }

    public NdToken flowFunc(NdPromSrlVariable variable, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Rule set variable definition");

        boolean hasDeclaredInitializer = false;
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        try {
            // A missing initial value, a missing expression, or an NdRomRuntimeException from
            // either getter leaves hasDeclaredInitializer false, so no slot is pushed.
            hasDeclaredInitializer = variable.getSrlInitialValue() != null
                && variable.getSrlInitialValue().getSrlExpression() != null;
        } catch (NdRomRuntimeException e) {
            // There is no initializer.
        }

        // The initializer expression is only read, so its slot is kind 1, pushed on the incoming
        // token before the clone below is made.
        if (hasDeclaredInitializer)
            tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        // EXPR_VAR is required and supplies the declared type. RVALUE_VAR may be absent.
        NdModelVariable exprTopVar =
            (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
        NdAssert.assertNotNull(exprTopVar);
        NdModelType type = exprTopVar.getType();

        NdModelVariable rootOperandVar =
            (NdModelVariable) ndNode.getAnnotation("RVALUE_VAR");

        NdNamingScope namingScope = ndNode.getNamingScope();
        String originalNameValue = variable.getName();

        // The variable is defined on the returned clone.
        token = tk.cloneOnSegment(originalNameValue);
        ((NdLiveVariablesToken) token).defVar(originalNameValue);

        // Because && binds tighter than ||, a null RVALUE_VAR only disables the third test. Any
        // one of the three tests makes the name used as well as defined.
        if (namingScope.isTypeMatchingPattern(type)
            || ndNode.getNamingScope().isProjectFiltered()
            || rootOperandVar != null && namingScope.isTypeMatchingPattern(rootOperandVar.getType())) {

            // The use is recorded on tk.
            tk.useVar(originalNameValue);
        }

        return token;
    }

    public NdToken flowFunc(NdPromSrlCollection collection, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Collection (pattern, quantified, foreach)");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // One read slot is reserved for the collection's expression and nothing is popped. The
        // constraint, test and rule-condition handlers follow the same pattern.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return token;
    }

    public NdToken flowFunc(NdPromSrlConstraint constraint, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Constraint (pattern, quantified, foreach)");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        // Reserves a single read slot for the constraint's expression and pops none.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        return token;
    }

    public NdToken flowFunc(NdPromSrlTest test, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Test Condition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The test condition's expression is read, so one kind 1 slot is pushed. The same token
        // object is returned.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromClass npc, NdStateVertex ndNode, NdToken token) {
        // Class nodes neither define nor use anything and leave the stack untouched.
        return token;
    }

    public NdToken flowFunc(NdPromEnumeration npe, NdStateVertex ndNode, NdToken token) {
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        String originalNameValue = npe.getName();
        // The enumeration's name is defined on a segment clone keyed by that name. No slot is
        // touched.
        token = tk.cloneOnSegment(originalNameValue);
        ((NdLiveVariablesToken) token).defVar(originalNameValue);
        return token;
    }

    public NdToken flowFunc(NdPromSrlReasonCodeList node, NdStateVertex ndNode, NdToken token) {
        // Reason code lists pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(
        NdPromSrlRuleset ruleSet, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Ruleset definition " + ruleSet.getName());

        // Rulesets, functions and decision models share visitFormalParameters, which defines
        // external class parameters after using their assigned leaves.
        return visitFormalParameters(ruleSet, ndNode, token);
    }

    public NdToken flowFunc(
        NdModelDecisionTable decisionTable, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Decision table instance definition " + decisionTable.getName());

        // Decision tables, DAGs, trees and score models pass their getImplementation() functional,
        // whose formal parameters are the ones examined.
        return visitFormalParameters(decisionTable.getImplementation(), ndNode, token);
    }

    public NdToken flowFunc(
        NdModelDecisionDAG decisionTable, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Decision DAG instance definition " + decisionTable.getName());

        return visitFormalParameters(decisionTable.getImplementation(), ndNode, token);
    }

    public NdToken flowFunc(
        NdModelDecisionTree decisionTable, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Decision tree instance definition " + decisionTable.getName());

        return visitFormalParameters(decisionTable.getImplementation(), ndNode, token);
    }

    public NdToken flowFunc(
        NdModelScoreModel scoreModel, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Score model instance definition " + scoreModel.getName());

        return visitFormalParameters(scoreModel.getImplementation(), ndNode, token);
    }

    public NdToken flowFunc(
        NdPromSrlFunction function, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
            NdVerifierLog.trace(COMPONENT_ID, "Function definition " + function.getName());
        }
        // Function definitions go straight to the formal-parameter handling; no operand slot is
        // involved.
        return visitFormalParameters(function, ndNode, token);
    }

    public NdToken flowFunc(
        NdPromSrlEventRule eventRule, NdStateVertex ndNode, NdToken token) {
        // Event rules pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromSrlNamedObject srlNamedObject, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Local Class Instance definition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        String originalNameValue = srlNamedObject.getName();
        // The definition is made on the segment clone, while the uses under the condition below go
        // on the incoming token tk.
        token = tk.cloneOnSegment(originalNameValue);

        ((NdLiveVariablesToken) token).defVar(originalNameValue);

        // The object stays live in project-filtered scopes, otherwise only if its type matches the scope's pattern.
        if (ndNode.getNamingScope().isProjectFiltered())
            tk.useVar(originalNameValue);
        else {
            // EXPR_VAR is read only when the scope is not project-filtered. Its type is then
            // tested against the scope's pattern.
            NdModelVariable scopingModelVariable =
                (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
            NdModelType localNamedObjectVariableType = scopingModelVariable.getType();
            NdNamingScope namingScope = ndNode.getNamingScope();
            if (namingScope.isTypeMatchingPattern(localNamedObjectVariableType))
                tk.useVar(originalNameValue);
        }

        return token;
    }

    public NdToken flowFunc(NdPromSrlPattern node, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Pattern definition");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        String originalNameValue = node.getName();
        // The pattern name is defined on a segment clone. The use, when added, goes on the
        // incoming token.
        token = tk.cloneOnSegment(originalNameValue);
        ((NdLiveVariablesToken) token).defVar(originalNameValue);

        // A known pattern stays live in project-filtered scopes.
        if (context.getPattern(originalNameValue) != null && ndNode.getNamingScope().isProjectFiltered())
            tk.useVar(originalNameValue);

        return token;
    }

    public NdToken flowFunc(NdPromSrlTemporalConstraints node, NdStateVertex ndNode, NdToken token) {
        // Temporal constraints pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromSrlRuleCondition condition, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Rule Test Condition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The rule's condition is read, so one kind 1 slot is reserved for its expression.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlRule rule, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Rule " + rule.getName());
        // Variable uses are handled by the rule condition node.
        return token;
    }

    public NdToken flowFunc(NdPromSrlVariableDeclaration variableDeclaration, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Variable declaration");

        boolean hasDeclaredInitializer = false;
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        try {
            hasDeclaredInitializer = variableDeclaration.getSrlInitialValue() != null
                && variableDeclaration.getSrlInitialValue().getSrlExpression() != null;
        } catch (NdRomRuntimeException e) {
            // There is no initializer.
        }

        // Only the initializer slot is reserved here. Unlike the ruleset-variable handler, the
        // declared name is neither defined nor used in this method.
        if (hasDeclaredInitializer)
            tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        return tk;
    }

    public NdToken flowFunc(NdPromSrlBetween between, NdStateVertex ndNode, NdToken token) {
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Pops its own slot and reserves three read slots, one for the tested value and one for
        // each bound, so the stack grows by two.
        tk.popOperand();
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlArithmetic arithmetic, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Binary arithmetic expression");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Binary operators pop their own slot and push two read slots, one per operand, so the
        // stack grows by one. For a + b, one slot goes in and two come out.
        tk.popOperand();
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlComparison comparison, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Relational expression");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Same pop-one, push-two pattern as arithmetic, so both compared values are recorded as
        // reads.
        tk.popOperand();
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlConcat concat, NdStateVertex ndNode, NdToken token) {

        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Concatenation expression");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Same pop-one, push-two pattern, so both concatenated operands are read.
        tk.popOperand();
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlLogical logical, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Binary logical expression");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Same pop-one, push-two pattern, so both logical operands are read.
        tk.popOperand();
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlCall call, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Function call " + call.getFunctionalItemName());
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The call consumes its own slot but reserves none. Each argument node pushes its own read
        // slot instead.
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlArg arg, NdStateVertex ndNode, NdToken token) {

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        NdModelVariable modelVariable =
            (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
        NdModelType type = modelVariable.getType();

        // For class arguments, the assigned leaves of the argument are used.
        if (type.isClass()) {
            // OP1_VAR supplies the name under which the argument's leaf paths are formed.
            String originalNameValue = ((NdModelVariable)
                ndNode.getAnnotation("OP1_VAR")).getName();

            NdNDimLattice assignedLvalueTopLatticeVector =
                (NdNDimLattice) ndNode.getAnnotation("ASSIGNED_LVALUE_LATTICE_VECTOR");

            // Without the lattice vector no clone is made, and only the read slot is pushed, on
            // the incoming token.
            if (assignedLvalueTopLatticeVector != null) {
                // Leaf uses go on a segment clone keyed by the argument name. For example, app
                // with paths income and age gives uses of app.income and app.age.
                token = tk.cloneOnSegment(originalNameValue);
                tk = (NdLiveVariablesToken) token;

                List leaves = assignedLvalueTopLatticeVector.getAllPaths();
                final int NUM = leaves.size();
                for (int k = 0; k < NUM; k++)
                    tk.useVar(originalNameValue + "." + (String) leaves.get(k));
            }
        }

        // argument pushed expression
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        // The slot was pushed on tk, which is the clone when one was made, so the returned token
        // carries the new slot.
        return token;
    }

    public NdToken flowFunc(NdPromSrlBinding binding, NdStateVertex ndNode, NdToken token) {
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        NdModelVariable modelVariable =
            (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
        NdModelType type = modelVariable.getType();

        // Class-typed bindings are handled like arguments: each assigned leaf under the OP1_VAR
        // name is used on a segment clone.
        if (type.isClass()) {
            String originalNameValue = ((NdModelVariable)
                ndNode.getAnnotation("OP1_VAR")).getName();

            NdNDimLattice assignedLvalueTopLatticeVector =
                (NdNDimLattice) ndNode.getAnnotation("ASSIGNED_LVALUE_LATTICE_VECTOR");

            if (assignedLvalueTopLatticeVector != null) {
                List leaves = assignedLvalueTopLatticeVector.getAllPaths();

                token = tk.cloneOnSegment(originalNameValue);
                tk = (NdLiveVariablesToken) token;

                final int NUM = leaves.size();
                for (int k = 0; k < NUM; k++) {
                    tk.useVar(originalNameValue + "." + (String) leaves.get(k));
                }
            }
        }

        // argument pushed expression
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        // Returns the clone when leaf paths were recorded, and otherwise the incoming token, with
        // one read slot pushed in both cases.
        return token;
    }

    public NdToken flowFunc(NdPromSrlCast cast, NdStateVertex ndNode, NdToken token) {
        // Casts, class tests and every-indexed nodes neither pop nor push, which leaves the
        // parent's slot for the next node that pops.
        return token;
    }

    public NdToken flowFunc(NdPromSrlClassTest classTest, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlEveryIndexed node, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlIdentifier identifier, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
            NdVerifierLog.trace(COMPONENT_ID, "Identifier: " + identifier.getName());
        }

        // The innermost scoping instance, if any, lets an unqualified identifier resolve to one of
        // its properties. Without one, the name and type are null and visitName keeps the name as
        // written.
        NdNamingScope namingScope = ndNode.getNamingScope();
        NdModelVariable scopingModelVariable = namingScope.getScopingInstance();
        String scopingInstanceName = scopingModelVariable != null ? scopingModelVariable.getName() : null;
        NdModelType scopingInstanceType = scopingModelVariable != null ? scopingModelVariable.getType() : null;

        return visitName(
            ndNode.getAstToken(), // astNode
            ndNode, // ndNode
            token, // token
            identifier.getName(),
            scopingInstanceName,
            scopingInstanceType);
    }

    public NdToken flowFunc(NdPromSrlIndex index, NdStateVertex ndNode, NdToken token) {
        // Index nodes push nothing. Their slots were already reserved by the indexed expression.
        return token;
    }

    public NdToken flowFunc(NdPromSrlIndexed node, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Indexed expression: ");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Pops its own slot, then reserves one read slot for the indexed base and one per index.
        // For example, two indexes push three slots, a net growth of two.
        tk.popOperand();
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        NdPromSrlIndex[] indexes = node.getSrlIndexes();
        for (int i = 0; i < indexes.length; i++) {
            tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        }
        return tk;
    }

    public NdToken flowFunc(NdPromSrlInstantiation node, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Instantiation expression: ");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Consumes the instantiation's own slot only. Nothing inside the instantiation is recorded
        // by this handler.
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlInstantiationAssignment node, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Instantiation assignment: ");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Consumes its own slot and records nothing, like the instantiation handler.
        tk.popOperand();
        return token;
    }

    public NdToken flowFunc(NdPromSrlIt itExpression, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "<it> reference: ");

        NdNamingScope namingScope = ndNode.getNamingScope();
        NdModelVariable scopingModelVariable = namingScope.getScopingInstance();
        String scopingInstanceName = scopingModelVariable != null ? scopingModelVariable.getName() : null;
        NdModelType scopingInstanceType = scopingModelVariable != null ? scopingModelVariable.getType() : null;

        // The scoping instance must have a type. Its name, or its type name when temporary, is the
        // name resolved.
        NdBaseObject.advAssertNonNull(scopingInstanceType);
        // A temporary scoping instance is referred to by its type name.
        if (scopingModelVariable.isTemporary())
            scopingInstanceName = scopingInstanceType.getTypeName();

        // Passing no scoping instance makes visitName use the name unqualified. For example, a
        // temporary instance of type Customer resolves to Customer, and that name is then defined
        // or used per the popped slot.
        return visitName(ndNode.getAstToken(), ndNode, token, scopingInstanceName, null, null);
    }

    public NdToken flowFunc(NdPromSrlMemberProperty member, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Property declaration: ");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        // Pops the slot the parent reserved. QUALIFIED_NAME must be set on the vertex, and every
        // def or use in this method goes to it.
        NdLiveVariablesToken.LiveVariableRef popped_ref = tk.popOperand();
        int popped_ref_kind;

        String qualifiedName = (String) ndNode.getAnnotation("QUALIFIED_NAME");
        NdBaseObject.advAssertNonNull(qualifiedName);

        // Read: the qualified name is used, and a ref with that name and kind 1 is pushed onto the
        // returned duplicate.
        if (popped_ref.kind == 1) {
            tk.useVar(qualifiedName);
            token = tk.duplicateTokenContainer();
            popped_ref_kind = popped_ref.kind;
            popped_ref = new NdLiveVariablesToken.LiveVariableRef(qualifiedName, popped_ref_kind);
            tk.setCurrentRef(popped_ref);

        } else if (popped_ref.kind == 0) {
            // Write: the member is defined on a segment clone, but the slot pushed afterwards is a
            // plain kind 1 ref, so the next node to pop it records a read, not a definition.
            token = (NdLiveVariablesToken) tk.cloneOnSegment(qualifiedName);
            ((NdLiveVariablesToken) token).defVar(qualifiedName);
            popped_ref_kind = popped_ref.kind;
            popped_ref = new NdLiveVariablesToken.LiveVariableRef(1);
            tk.setCurrentRef(
                new NdLiveVariablesToken.LiveVariableRef(qualifiedName, popped_ref_kind));

        } else if (popped_ref.kind == 2) {
            // Whole-tree read: the member is used, and each direct property of its external class
            // type goes to useVarTree through applyToProperties with kind 2.
            tk.useVar(qualifiedName);

            NdModelVariable constructorVar = (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
            NdModelType constructorVarType = constructorVar.getType();
            NdBaseObject.advAssertNonNull(constructorVarType);

            if (constructorVarType.isExternalClass()) {
                try {
                    applyToProperties(member, qualifiedName, (NdModelExtClassType) constructorVarType, tk, popped_ref.kind);
                } catch (NdVerificationContextException e) {
                    reportTraversingError(
                        tk, NdModelSemanticErrorHelper.astNodeTraversingError(ndNode.getAstToken(), e));
                }
            }

            // As in the read case, the pushed ref carries kind 1 even though the member itself was
            // read whole.
            token = tk.duplicateTokenContainer();
            popped_ref = new NdLiveVariablesToken.LiveVariableRef(qualifiedName, 1);
            tk.setCurrentRef(popped_ref);

        } else {
            NdBaseObject.advAssert(false);
            popped_ref = null;
            token = null;
        }

        // Push the reference for the enclosing expression onto the resulting token.
        ((NdLiveVariablesToken) token).pushOperand(popped_ref);
        // In every branch that returns, the slot pushed onto the result is kind 1.
        return token;
    }

    public NdToken flowFunc(NdPromSrlMethod method, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Method call " + method.getMethodName());

        // Method calls pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromSrlNew srlNew, NdStateVertex ndNode, NdToken token) {
        // New and old markers neither pop nor push.
        return token;
    }

    public NdToken flowFunc(NdPromSrlOld old, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlQuantifiedTest quantifiedExpression, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Quantified Expression");
        // Quantified expressions only trace. Their collection and test nodes reserve their own
        // slots.
        return token;
    }

    public NdToken flowFunc(NdPromSrlQuantity quantity, NdStateVertex ndNode, NdToken token) {
        // Quantity, raw, availability and blank-string nodes pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromSrlRaw raw, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlAvailable available, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlBlankStringTest test, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlNegatableUnaryExpression negatableUnaryExpression, NdStateVertex ndNode, NdToken token) {
        // Negatable unary, not and plus-minus nodes leave the parent's slot in place for their
        // operand to consume.
        return token;
    }

    public NdToken flowFunc(NdPromSrlNot not, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlPlusMinusUnary unary, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdModelSrlStatementExpression statementExpression, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Statement expression");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        NdModelVariable modelVariable =
            (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");
        NdModelType type = modelVariable.getType();

        // For a non-void value, the current ref records the result type's name with kind 0. The
        // test compares by reference against the context's void type.
        if (type != context.getVoidType()) {
            tk.setCurrentRef(new NdLiveVariablesToken.LiveVariableRef(type.getTypeName(), 0));
        }

        // The read slot goes onto the returned duplicate, so the expression under the statement is
        // read.
        token = tk.duplicateTokenContainer();
        ((NdLiveVariablesToken) token).pushOperand(
            new NdLiveVariablesToken.LiveVariableRef(1));

        return token;
    }

    public NdToken flowFunc(NdPromSrlStatement[] rulelets, NdStateVertex ndNode, NdToken token) {
        // Statement arrays pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromSrlCase select, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Select Case");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Each case reserves one read slot for its case value.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlOtherwise select, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Select Default");
        // The default branch has no value, so it pushes nothing.
        return token;
    }

    public NdToken flowFunc(NdPromSrlSelect select, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Select Statement");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The select statement reserves one read slot for the value being selected on.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlWhile whilePredicate, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "While Test Condition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The while condition is read, so one kind 1 slot is pushed.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlUntil untilLoopPredicate, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Until Test Condition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The until condition is read in the same way, with one kind 1 slot pushed.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromSrlDo dowWhile, NdStateVertex ndNode, NdToken token) {
        // Do and loop nodes pass the token through. Their conditions are handled by the while and
        // until handlers.
        return token;
    }

    public NdToken flowFunc(NdPromSrlLoop loop, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    private NdToken visitAssignment(
        NdStateVertex ndNode, NdToken token) {

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        // OP2_VAR is the rvalue variable and must be set on the vertex.
        NdModelVariable rvalueVariable = (NdModelVariable)
            ndNode.getAnnotation("OP2_VAR");

        // For class values, the assigned leaves of the rvalue are used.
        NdModelType type = rvalueVariable.getType();
        // Class rvalues with ASSIGNED_RVALUE_LATTICE_VECTOR get each leaf path used on a segment
        // clone keyed by the rvalue name, as argument nodes do.
        if (type.isClass()) {
            String originalNameValue = rvalueVariable.getName();

            NdNDimLattice assignedRvalueTopLatticeVector =
                (NdNDimLattice) ndNode.getAnnotation("ASSIGNED_RVALUE_LATTICE_VECTOR");

            if (assignedRvalueTopLatticeVector != null) {
                token = tk.cloneOnSegment(originalNameValue);
                tk = (NdLiveVariablesToken) token;

                List leaves = assignedRvalueTopLatticeVector.getAllPaths();
                final int NUM = leaves.size();
                for (int k = 0; k < NUM; k++) {
                    tk.useVar(originalNameValue + "." + (String) leaves.get(k));
                }
            }
        }

        // Push expression clone on stack.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        // Push lvalue expression clone on stack.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(0));

        // The write slot is pushed last, so it sits above the read slot and is popped first. In x
        // = y, the first pop defines and the second pop reads.
        return token;
    }

    public NdToken flowFunc(NdPromSrlAssignment assignment, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Assign statement: ");
        // Plain assignments use visitAssignment without further work.
        return visitAssignment(ndNode, token);
    }

    public NdToken flowFunc(NdPromSrlArithmeticAssignment assignment, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Arithmetic Assign statement: ");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        // OP1_VAR names the assignee and must be set on the vertex.
        String originalNameValue = ((NdModelVariable)
            ndNode.getAnnotation("OP1_VAR")).getName();

        // A kind 0 ref named after the assignee is pushed and immediately consumed by the
        // visitName call. For x += e, x is defined on the segment clone that visitName returns.
        NdLiveVariablesToken.LiveVariableRef expressionRef =
            new NdLiveVariablesToken.LiveVariableRef(originalNameValue, 0);

        // Push lvalue expression clone on stack.
        tk.pushOperand(expressionRef);

        // If visitName hits a traversing error, it returns the incoming token with the kind 0 slot
        // still on it, and the pushes below then go on that token.
        NdLiveVariablesToken result =
            (NdLiveVariablesToken) visitName(ndNode.getAstToken(), ndNode, token, originalNameValue, null, null);
        // The incoming token's current ref is reset to the exact ref pushed above, replacing the
        // one visitName set.
        tk.setCurrentRef(expressionRef);

        // Push expression clone on stack.
        if (assignment.getArithmeticAssignmentSrlExpression() != null)
            result.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        // One read slot is pushed for the expression when one is present, plus one more in every
        // case, so x += e ends with two slots pushed on result and the no-expression case ends
        // with one.
        result.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        return result;
    }

    public NdToken flowFunc(NdModelSrlInstantiationAssignmentStatement node, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Instantiation Assignment statement: ");

        // Shares visitAssignment, so it pushes the same read slot and write slot.
        return visitAssignment(ndNode, token);
    }

    public NdToken flowFunc(NdPromSrlBlock node, NdStateVertex ndNode, NdToken token) {
        // Blocks pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromSrlCreate creation, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Create statement: ");

        // Create statements only trace and leave the stack alone.
        return token;
    }

    public NdToken flowFunc(NdPromSrlDelete destruction, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Delete statement");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The deleted object's expression is read, so one kind 1 slot is reserved.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return token;
    }

    public NdToken flowFunc(NdPromSrlForEach each, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Foreach Statement");
        // Foreach only traces. Its collection node reserves the read slot.
        return token;
    }

    public NdToken flowFunc(NdPromSrlIf select, NdStateVertex ndNode, NdToken token) {
        // If statements pass the token through. Their tests reserve slots through the test
        // handlers.
        return token;
    }

    public NdToken flowFunc(NdPromSrlLocalNamedObject localNamedObject, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Local Class Instance definition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        String originalNameValue = localNamedObject.getObjectName();
        // Defines the object name on a segment clone. Unlike the named-object handler, no use is
        // added for project-filtered or pattern-matching scopes.
        token = tk.cloneOnSegment(originalNameValue);

        ((NdLiveVariablesToken) token).defVar(originalNameValue);
        return token;
    }

    public NdToken flowFunc(NdPromSrlCompositeInitializer initializer, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Composite Initializer");

        // Composite initializers only trace and change nothing.
        return token;
    }

    public NdToken flowFunc(NdPromSrlReturn returnFlow, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Return statement");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        // A returned external class instance is used with its whole property tree.
        if (returnFlow.getSrlExpression() != null) {
            NdModelVariable modelVar =
                (NdModelVariable) ndNode.getAnnotation("EXPR_VAR");

            NdModelType type = modelVar.getType();
            NdBaseObject.advAssertNonNull(type);

            // Kind 2 reaches visitName or the member handler, which expand the value's properties
            // through applyToProperties. A return without an expression pushes nothing.
            if (type.isExternalClass()) {
                tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(2));
            } else
                tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        }
        return token;
    }

    public NdToken flowFunc(NdPromSrlThrow throwable, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Throw statement");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The thrown expression is read, so one kind 1 slot is reserved.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return token;
    }

    public NdToken flowFunc(NdPromSrlCatch catchFlow, NdStateVertex ndNode, NdToken token) {
        // Catch, finally and try nodes pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromSrlFinally finallyBlock, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromSrlTry tryBlock, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    // RuleFlow Metamodel Entities.

    public NdToken flowFunc(NdPromFlowVariable variable, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Flow Variable declaration");

        boolean hasDeclaredInitializer = false;
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        try {
            // Follows the same initializer check as the rule-language variables, reading the flow
            // value instead. A missing value or expression, or an NdRomRuntimeException, means no
            // slot.
            hasDeclaredInitializer = variable.getFlowValue() != null
                && variable.getFlowValue().getSrlExpression() != null;
        } catch (NdRomRuntimeException e) {
            // There is no initializer.
        }

        // Only the initializer slot is reserved. The flow variable's name is not defined here.
        if (hasDeclaredInitializer)
            tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        return tk;
    }

    public NdToken flowFunc(NdPromFlowTest test, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Ruleflow Loop Test Condition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // The ruleflow loop test is read, so one kind 1 slot is pushed.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromFlowCondition condition, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Ruleflow: Flow Test Condition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // One read slot is reserved for the flow condition. token and tk are the same object here.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return token;
    }

    public NdToken flowFunc(NdPromFlowInput input, NdStateVertex ndNode, NdToken token) {
        // Input nodes push nothing, because the owning task has already reserved one read slot per
        // input.
        return token;
    }

    public NdToken flowFunc(NdPromFlowTask task, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Flow Function call: ");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        // The output variable of the task is defined.
        NdPromFlowOutput flowOutput = task.getFlowOutput();
        // A task without an output, or with a null output variable, defines nothing and keeps the
        // incoming token.
        String assigneeValuePath = flowOutput != null ? flowOutput.getOutputVariable() : null;
        if (assigneeValuePath != null) {

            token = tk.cloneOnSegment(assigneeValuePath);
            tk = (NdLiveVariablesToken) token;
            tk.defVar(assigneeValuePath);
        }

        // One read slot per input goes onto the returned token. For example, three inputs push
        // three kind 1 slots.
        int numberOfInputs = task.getFlowInputs().length;
        for (int i = 0; i < numberOfInputs; i++) {
            tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        }
        return token;
    }

    public NdToken flowFunc(NdPromFlowAssignment assignment, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Flow Assign statement: ");

        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;

        // The slot for the assigned value is pushed on the incoming token before any clone is
        // made.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));

        String assigneeValuePath = assignment.getAssignee();
        // A null, empty or whitespace-only assignee returns right after the push, with nothing
        // defined.
        if (assigneeValuePath == null || assigneeValuePath.trim().length() <= 0)
            return token;

        String originalNameValue = assigneeValuePath;
        // The assignee path is defined on a segment clone keyed by it. For example, assignee total
        // gives defVar on total.
        token = tk.cloneOnSegment(originalNameValue);
        tk = (NdLiveVariablesToken) token;

        ((NdLiveVariablesToken) token).defVar(originalNameValue);

        return tk;
    }

    public NdToken flowFunc(NdPromFlowAssignment[] node, NdStateVertex ndNode, NdToken token) {
        // Assignment arrays, events, event sets, flows, loops and subprocesses leave both the
        // token and its operand stack as they are.
        return token;
    }

    public NdToken flowFunc(NdPromFlowEvent event, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromFlowEventset node, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromFlowEvent[] node, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromFlowFlow node, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromFlowLoop node, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromFlowSubprocess node, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromFlowDecisionBranch node, NdStateVertex ndNode, NdToken token) {
        // Decision branches pass the token through. Their test conditions are handled separately.
        return token;
    }

    public NdToken flowFunc(NdPromFlowBranchTestCondition condition, NdStateVertex ndNode, NdToken token) {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Flow Branch Test Condition");
        NdLiveVariablesToken tk = (NdLiveVariablesToken) token;
        // Each branch test condition reserves one read slot for its expression.
        tk.pushOperand(new NdLiveVariablesToken.LiveVariableRef(1));
        return tk;
    }

    public NdToken flowFunc(NdPromFlowDecision node, NdStateVertex ndNode, NdToken token) {
        // Decisions, ruleflows and the rules project node pass the token through unchanged.
        return token;
    }

    public NdToken flowFunc(NdPromFlowRuleflow node, NdStateVertex ndNode, NdToken token) {
        return token;
    }

    public NdToken flowFunc(NdPromRulesProject node, NdStateVertex ndNode, NdToken token) {
        return token;
    }
}
