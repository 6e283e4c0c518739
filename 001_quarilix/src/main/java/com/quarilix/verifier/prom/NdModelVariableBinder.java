/*
 * Performs semantic binding for rule and flow syntax trees: for each node kind it works out which
 * model variable stands for the node's value, checks operand types, and records the results as
 * named annotations on the node's control-flow vertex. Each public overload receives the vertex,
 * the node, an optional parent variable and a siblings array. The siblings array holds the
 * variables already produced for the node's sub-expressions, so a node's children must be bound
 * before the node itself. Types, cast rules and global lookups come from the shared verification
 * context, while variable definitions and initialization flags are read and written through the
 * vertex's naming scope. Every semantic error goes through reportError, which logs the error,
 * optionally fires an anomaly, and then throws.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdModelErrorMessage;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.type.NdModelArrayType;
import com.quarilix.verifier.type.NdModelAssociationType;
import com.quarilix.verifier.type.NdModelClassType;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelFormalParameter;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelMethodType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelReasonCodeListType;
import com.quarilix.verifier.type.NdModelReasonCodeType;
import com.quarilix.verifier.type.NdModelSetType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdVerifierLog;

/**
 * Each public bindVariable overload handles one node type and has the same shape: vertex, node,
 * parent variable, sibling variables, callback. The usual result keys are EXPR_VAR for the node's
 * own value, OP1_VAR to OP3_VAR for operands, and LVALUE_VAR or RVALUE_VAR for assignment sides.
 * Overloads that return null still leave their result in the vertex annotations.
 */
public class NdModelVariableBinder
        extends NdModelVariableBinderAdapter {
    /**
     * The single source of types, cast rules, global-name checks and initializer lookups for all
     * overloads. It is fixed at construction and never replaced.
     */
    private final NdVerificationContext verificationContext;
    /**
     * Serves both as the logger category for trace and warning output and as the source name given
     * to every anomaly message.
     */
    private static final String traceCategory = "SemanticAnalyzer";
    /**
     * A shared zero-length argument list. It is used when a call or method node has no generic
     * arguments, so signature lookup and formatting always get an array rather than null.
     */
    private static final NdModelType[] noTypes = new NdModelType[0];


    public NdModelVariableBinder(NdVerificationContext verificationContext) {
        this.verificationContext = verificationContext;
    }

    /**
     * Reports a semantic error in three steps: a formatted trace line when tracing is on, an
     * anomaly through the callback when that message kind is enabled, and finally a thrown
     * NdModelAstException. Because the throw is unconditional, the method never returns normally.
     * A call to it therefore ends the calling binder, and statements written after such a call do
     * not run.
     */
    private void reportError(NdVerifierCallback callback, NdExternalAstNode astToken, NdVerificationException cause)
        throws NdModelAstException {
        if (NdVerifierLog.isTraceEnabled(traceCategory)) {
            // Converts each message parameter to its display name so the template placeholders are
            // filled with readable text. The array keeps the parameters' order and length.
            NdVerificationMessageArg[] args = cause.getMessageParameters();
            String[] displayArgs = new String[args.length];
            for (int i = 0; i < displayArgs.length; i++) {
                displayArgs[i] = args[i].getDisplayName();
            }

            // Only the log text is built here. The exception thrown below carries the original
            // cause, not this formatted string.
            NdVerifierLog.trace(traceCategory, NdMessageFormat.format(cause.getMessageTemplate(), displayArgs));
        }

        // The anomaly flag is independent of tracing, so an error can be logged without being
        // fired, fired without being logged, or both.
        if (NdModelErrorMessage.ANOMALY.isEnabled()) {
            NdModelErrorMessage m = new NdModelErrorMessage(traceCategory, cause);

            callback.fireAnomaly(m);
        }

        // The token is cast to NdPromAstNode, so it must be one; any other NdExternalAstNode would
        // fail with a ClassCastException instead of the intended error.
        throw new NdModelAstException((NdPromAstNode) astToken, cause);
    }

    /**
     * Defines a variable of an external class type together with one dotted entry per property.
     * For example, a variable "order" whose type has properties "id" and "total" yields the scope
     * entries "order", "order.id" and "order.total". The property entries take the property's own
     * type but share the global flag and the last flag with the variable itself.
     */
    private NdModelVariable addExternalClassVariable(NdExternalAstNode astToken, NdNamingScope namingScope,
                                                     String varName, NdModelExtClassType varType,
                                                     boolean alwaysInitialized, boolean isGlobal)
        throws NdVerificationContextException {
        // Arrays, associations and globals all get true for the last definition flag. This value
        // is passed unchanged for the variable and for every property entry.
        boolean isAggregate = varType.isArray() || varType.isAssociation() || isGlobal;
        NdModelVariable var = namingScope.addVarDefinition(varName, varType, isGlobal, isAggregate);
        NdModelProperty[] properties = varType.getProperties();
        // When the type reports no properties (null), only the variable's own entry is defined.
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                namingScope
                    .addVarDefinition(varName + "." + properties[i].getName(), properties[i].getType(), isGlobal,
                        isAggregate);
            }
        }
        return var;
    }

    /**
     * Builds the signature text used in "not found" errors by joining each parameter type's string
     * form with ", ". For example, name "max" with two types A and B gives "max(A, B)", and an
     * empty type array gives "max()".
     */
    private String formatSignature(String methodName, NdModelType[] paramTypes) {
        StringBuffer signature = new StringBuffer();
        signature.append(methodName).append('(');
        for (int i = 0; i < paramTypes.length; i++) {
            signature.append(paramTypes[i]);
            if (i < paramTypes.length - 1) {
                signature.append(", ");
            }
        }
        signature.append(')');
        return signature.toString();
    }

    /**
     * Walks from the node up through getParent until the parent is null. It answers true as soon
     * as the node itself or any ancestor is a rule condition or a pattern, and false once the root
     * is passed without a match.
     */
    private boolean isInRuleCondition(NdPromEntityNode astNode) {
        boolean isInRuleCondition = false;
        NdPromEntityNode node = astNode;
        while (node != null) {
            if ((node instanceof NdPromSrlRuleCondition) || (node instanceof NdPromSrlPattern)) {
                isInRuleCondition = true;
                break;
            }
            node = node.getParent();
        }
        return isInRuleCondition;
    }

    /**
     * Resolves a name to a variable descriptor relative to an optional parent variable. There are
     * three cases: a functional parent, which handles its own name or scope lookup; an
     * external-class, object or enumerated parent, which tries the class properties first and then
     * the scope; and no parent, which uses a plain scope lookup. Any other parent type is
     * reported. Each failure goes through reportError, so a returned value is never null in
     * practice.
     */
    private NdModelVariable resolveVariable(NdExternalAstNode errorOnToken, NdPromEntityNode astToken, String varName,
                                            NdModelVariable parent, NdNamingScope namingScope,
                                            NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable varDescriptor = null;
        // Both values are null together when there is no parent, which selects the final no-parent
        // branch.
        String parentName = parent != null ? parent.getName() : null;
        NdModelType parentType = parent != null ? parent.getType() : null;

        try {
            if (parentType != null) {
                if (parentType.isFunctional()) {
                    // A functional parent must carry a name, because it is compared against
                    // varName next.
                    NdBaseObject.advAssertNonNull(parentName);
                    // A name equal to the functional's own name refers to the functional itself.
                    // It is bound with the functional type and marked always initialized.
                    if (varName.equals(parentName)) {
                        varDescriptor = NdModelVariable.makeVariable(varName, parentType, true);
                    } else {
                        varDescriptor = namingScope.getVarDescriptor(varName);
                        if (varDescriptor == null) {
                            this.reportError(callback, errorOnToken,
                                NdModelSemanticErrorHelper.variableNotFoundError(errorOnToken, varName));

                            varDescriptor = null;
                        } else {
                            // Builds a descriptor from the scope entry's type and initialization
                            // flag instead of returning the entry object.
                            varDescriptor = NdModelVariable.makeVariable(varName, varDescriptor.getType(),
                                varDescriptor.isAlwaysInitialized());
                        }
                    }
                } else if (parentType.isExternalClass() || parentType.isObject() || parentType.isEnumerated()) {
                    boolean hasProperty = false;
                    // Only external class types are searched for properties. Object and enumerated
                    // parents skip straight to the scope lookup below.
                    if (parentType.isExternalClass()) {
                        NdModelExtClassType varType = (NdModelExtClassType) parentType;
                        NdModelProperty property = varType.findProperty(varName);

                        if (property != null) {
                            hasProperty = true;
                            // The qualified name uses the parent variable's name when it has one.
                            // For example, parent "customer" and property "age" give
                            // "customer.age". When the parent is unnamed, the type name is used
                            // instead, giving for example "Customer.age". Either way, the flag is
                            // inherited from the parent.
                            if (parentName != null) {
                                varDescriptor = NdModelVariable
                                    .makeVariable(parentName + "." + varName, property.getType(),
                                        parent.isAlwaysInitialized());
                            } else {
                                varDescriptor = NdModelVariable
                                    .makeVariable(varType.getTypeName() + "." + varName, property.getType(),
                                        parent.isAlwaysInitialized());
                            }
                        }
                    }
                    // Reached when the name is not a property of the parent's class, and always
                    // for object and enumerated parents.
                    if (!hasProperty) {
                        varDescriptor = namingScope.getVarDescriptor(varName);
                        if (varDescriptor == null) {
                            this.reportError(callback, errorOnToken,
                                NdModelSemanticErrorHelper.variableNotFoundError(errorOnToken, varName));

                            varDescriptor = null;
                        } else {
                            // Inside a rule condition or pattern, the name is treated as always
                            // initialized regardless of its scope flag. Elsewhere the scope flag
                            // is kept.
                            if (this.isInRuleCondition(astToken)) {
                                varDescriptor = NdModelVariable.makeVariable(varName, varDescriptor.getType(), true);
                            } else {
                                varDescriptor = NdModelVariable.makeVariable(varName, varDescriptor.getType(),
                                    varDescriptor.isAlwaysInitialized());
                            }
                        }
                    }
                } /*when type cannot contain properties*/ else {
                    // Parents of any other type cannot hold members, so an aggregated-type error
                    // is raised for the parent's type.
                    this.reportError(callback, errorOnToken,
                        NdModelSemanticErrorHelper.aggregatedTypeExpectedError(errorOnToken, parentType.getTypeName()));

                    varDescriptor = null;
                }
            } /*when there is no parent*/ else {
                // Without a parent, the scope entry itself is returned rather than a new
                // descriptor.
                varDescriptor = namingScope.getVarDescriptor(varName);
                if (varDescriptor == null) {
                    this.reportError(callback, errorOnToken,
                        NdModelSemanticErrorHelper.variableNotFoundError(errorOnToken, varName));

                    varDescriptor = null;
                } else if (this.isInRuleCondition(astToken)) {
                    varDescriptor.setAlwaysInitialized();
                }
            }
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, errorOnToken,
                NdModelSemanticErrorHelper.typeGettingError(errorOnToken, varName, ex));
            varDescriptor = null;
        }
        return varDescriptor;
    }

    /**
     * Shared by the constant binders. It creates a temporary of the given type, stores it as
     * EXPR_VAR and returns it as the node's value.
     */
    private NdModelVariable annotateExpression(NdStateVertex vertex, NdModelType type) {
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(type);
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Maps the built-in constant's integer value to a type: 1 and 2 give the logical type, 3 gives
     * the null type, and any other value gives the special type. For example, value 3 produces a
     * temporary of NdConstantNull.nullType.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstBuiltIn constBultIn, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelType constantType;
        switch (constBultIn.getValue()) {
            case 1:
            case 2:
                constantType = NdConstantLogical.logicalType;
                break;

            case 3:
                constantType = NdConstantNull.nullType;
                break;

            default:
                constantType = NdConstantSpecial.specialType;
                break;
        }
        return this.annotateExpression(vertex, constantType);
    }

    /**
     * Each literal constant binder ignores parent and siblings and yields a fresh temporary of the
     * context's matching type (date here; integer, money, real, string, time and timestamp below).
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstDate constDate, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return this.annotateExpression(vertex, this.verificationContext.getDateType());
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstInteger constInt, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return this.annotateExpression(vertex, this.verificationContext.getIntegerType());
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstMoney constMoney, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return this.annotateExpression(vertex, this.verificationContext.getMoneyType());
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstReal constReal, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return this.annotateExpression(vertex, this.verificationContext.getRealType());
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstString constString, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return this.annotateExpression(vertex, this.verificationContext.getStringType());
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstTime constTime, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return this.annotateExpression(vertex, this.verificationContext.getTimeType());
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstTimeStamp constTimeStamp,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return this.annotateExpression(vertex, this.verificationContext.getTimestampType());
    }

    /**
     * Binds a parameter declaration. It resolves the declared type, records the name, and defines
     * the parameter in the current scope. An external class parameter also gets its dotted
     * property entries, with global and last flag both true. Any other type is marked global
     * exactly when it is not primitive, and the last flag is true. The defined variable is
     * published only as EXPR_VAR; the method returns null.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlParameter parameter, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        try {
            NdPromSrlGenericType varType = parameter.getSrlGenericType();
            NdModelType type = this.verificationContext.bindTypeTag(varType);

            vertex.annotate("name", parameter.getName());

            NdModelVariable expressionVar = null;

            if (type.isExternalClass()) {
                expressionVar = this
                    .addExternalClassVariable(vertex.getAstToken(), vertex.getNamingScope(), parameter.getName(),
                        (NdModelExtClassType) type, true, true);
            } else {
                expressionVar = vertex.getNamingScope()
                    .addVarDefinition(parameter.getName(), type, !type.isPrimitive(), true);
            }

            vertex.annotate("EXPR_VAR", expressionVar);
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        // Callers receive the result only through the EXPR_VAR annotation on the vertex.
        return null;
    }

    /**
     * Binds a variable declaration together with its optional initial value, which is bound
     * earlier and arrives as siblings[0]. The initial value is checked against the declared type.
     * The variable is then defined in the current scope with the initial-value flag as its last
     * definition argument.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlVariable variable, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        boolean hasInitValue = false;
        try {
            // A runtime repository error while reading the initial value is swallowed, so the
            // declaration is then handled as having no initial value.
            hasInitValue = variable.getSrlInitialValue() != null && variable.getSrlInitialValue().getSrlExpression() != null;
        } catch (NdRomRuntimeException ex) {
        }
        try {
            NdModelType type = this.verificationContext.bindTypeTag(variable.getSrlGenericType());
            String varName = variable.getName();
            vertex.annotate("name", varName);
            boolean isGlobal = this.verificationContext.isGlobalVariable(varName);

            if (hasInitValue) {
                // The bound initial value becomes both RVALUE_VAR and OP1_VAR.
                NdModelVariable val = siblings[0];
                vertex.annotate("RVALUE_VAR", val);

                vertex.annotate("OP1_VAR", val);

                // The check first tries the plain implicit cast and then an ad hoc cast, which
                // also receives the value's name. The error is raised only when both are refused,
                // with the value's type named first and the declared type second.
                if (!this.verificationContext.isImplicitCastAllowed(type, val.getType()) && !this.verificationContext
                    .isImplicitAdhocCastAllowed(type, val.getType(), val.getName())) {
                    this.reportError(callback, vertex.getAstToken(),
                        NdModelSemanticErrorHelper.incompatibleTypesError(vertex.getAstToken(),
                            val.getType().getTypeName(), type.getTypeName()));
                }
            }
            NdModelVariable expressionVar = null;
            // Only a global variable of an external class type gets property entries, and those
            // are defined with both flags true. Every other case defines a single entry whose last
            // flag is true only when an initial value exists.
            if (isGlobal) {
                if (type.isExternalClass()) {
                    expressionVar = this
                        .addExternalClassVariable(vertex.getAstToken(), vertex.getNamingScope(), variable.getName(),
                            (NdModelExtClassType) type, true, true);
                } else {
                    expressionVar = vertex.getNamingScope()
                        .addVarDefinition(variable.getName(), type, isGlobal, hasInitValue);
                }
            } else {
                expressionVar = vertex.getNamingScope()
                    .addVarDefinition(variable.getName(), type, isGlobal, hasInitValue);
            }

            vertex.annotate("EXPR_VAR", expressionVar);
        } catch (NdRomRuntimeException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * A collection node forwards its single child's variable unchanged as its own value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCollection collection, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        vertex.annotate("EXPR_VAR", siblings[0]);
        return siblings[0];
    }

    /**
     * Forwards the child's variable as both the operand and the value, so the constraint and its
     * expression share one variable.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConstraint constraint, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("EXPR_VAR", siblings[0]);
        return siblings[0];
    }

    /**
     * Same forwarding as for a constraint: the tested expression's variable is the test's value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlTest test, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("EXPR_VAR", siblings[0]);
        return siblings[0];
    }

    /**
     * Binds a class node to the scope entry named after the class. The entry's type is cast to
     * NdModelClassType when its initializer statements are read.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromClass pClass, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        try {
            NdModelVariable classVar = vertex.getNamingScope().getVarDescriptor(pClass.getName());

            vertex.annotate("EXPR_VAR", classVar);

            if (this.verificationContext
                .getInitializerStatements((NdModelClassType) classVar.getType()).length > 0) {
            }

        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * An enumeration node becomes a variable named after the enumeration, typed with the context's
     * enumerated type of that name. A missing or faulty lookup surfaces as a context exception,
     * which is reported.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromEnumeration pEnum, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        String enumName = pEnum.getName();
        try {
            vertex.annotate("EXPR_VAR", NdModelVariable
                .makeVariable(enumName, this.verificationContext.getEnumeratedType(enumName)));
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * A reason code list becomes a variable named after the list, typed with the context's reason
     * code list type of that name.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlReasonCodeList list, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        String listName = list.getName();
        try {
            vertex.annotate("EXPR_VAR", NdModelVariable
                .makeVariable(listName, this.verificationContext.getReasonCodeList(listName)));
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * Shared by functions, rulesets and metaphor instances. The context derives the functional
     * type from the node, and EXPR_VAR becomes a variable named after the functional with that
     * type.
     */
    private void bindFunctional(NdStateVertex vertex, NdPromSrlFunctional functional, NdVerifierCallback callback)
        throws NdModelAstException {
        try {
            NdModelFunctionalType type = this.verificationContext.bindFunctionalType(functional);
            vertex.annotate("EXPR_VAR", NdModelVariable.makeVariable(functional.getName(), type));
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlFunction function, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        this.bindFunctional(vertex, function, callback);
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRuleset ruleset, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        this.bindFunctional(vertex, ruleset, callback);
        return null;
    }

    /**
     * Stores the instance's implementing ruleset under METAPHOR_INSTANTIATION_IMPL and then binds
     * that ruleset as a functional. After this the vertex carries both the implementation and its
     * functional variable.
     */
    private void bindMetaphorInstance(NdStateVertex vertex, NdModelMetaphorInstance metaphor,
                                      NdVerifierCallback callback)
        throws NdModelAstException {
        NdPromSrlRuleset ruleset = metaphor.getImplementation();
        vertex.annotate("METAPHOR_INSTANTIATION_IMPL", ruleset);
        this.bindFunctional(vertex, ruleset, callback);
    }

    /**
     * Decision tables, DAGs, trees and score models all bind through their implementing ruleset.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionTable decisionTable,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        this.bindMetaphorInstance(vertex, decisionTable, callback);
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionDAG decisionDAG, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        this.bindMetaphorInstance(vertex, decisionDAG, callback);
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelDecisionTree decisionTree, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        this.bindMetaphorInstance(vertex, decisionTree, callback);
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelScoreModel scoreModel, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        this.bindMetaphorInstance(vertex, scoreModel, callback);
        return null;
    }

    /**
     * Event rules get no binding; nothing is annotated.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlEventRule eventRule, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * The parent variable stands for the named object. The object's initializer statements are
     * looked up with the parent's type cast to NdModelExtClassType. Only when at least one
     * initializer exists is siblings[0] read and stored as OP1_VAR, so siblings may be empty
     * otherwise.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNamedObject srlNamedObject,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable objectVar = parent;
        vertex.annotate("EXPR_VAR", objectVar);

        if (this.verificationContext
            .getInitializerStatements((NdModelExtClassType) objectVar.getType(), srlNamedObject).length > 0) {
            vertex.annotate("OP1_VAR", siblings[0]);
        }
        return null;
    }

    /**
     * A pattern's value is the parent variable it matches against.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlPattern srlPattern, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        vertex.annotate("EXPR_VAR", parent);
        return null;
    }

    /**
     * Uses NdConstantLogical.logicalType directly, while the comparison and test binders below ask
     * the context for its logical type.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlTemporalConstraints constraints,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(NdConstantLogical.logicalType);
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * A rule condition must have exactly one child. That child's variable is both its operand and
     * its value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRuleCondition srlRuleCondition,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertTrue(siblings.length == 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("EXPR_VAR", siblings[0]);
        return siblings[0];
    }

    /**
     * A rule with two or more siblings and a non-null second one stores the first as T_EXPR_VAR
     * and the second as EXPR_VAR. Otherwise the first sibling alone becomes EXPR_VAR. In both
     * cases at least one sibling must exist.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRule srlRule, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        vertex.annotate("name", srlRule.getName());
        NdAssert.assertTrue(siblings.length >= 1);
        if (siblings.length > 1 && siblings[1] != null) {
            vertex.annotate("T_EXPR_VAR", siblings[0]);
            vertex.annotate("EXPR_VAR", siblings[1]);
        } else {
            vertex.annotate("EXPR_VAR", siblings[0]);
        }
        return null;
    }

    /**
     * Binds a local variable declaration whose name must already be in scope, since the assertion
     * requires a descriptor. The declaration is re-added with that descriptor's type and the
     * global flag false. The last flag is true only when an initial value exists, that value is
     * always initialized, and the type is a class. For example, a class-typed variable initialized
     * from an always-initialized creation gets true, while an integer initialized the same way
     * gets false.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlVariableDeclaration srlVar,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        boolean hasInitValue = false;
        try {
            // As for variables, a runtime error while probing the initial value means the
            // declaration is handled as having none.
            hasInitValue = srlVar.getSrlInitialValue() != null && srlVar.getSrlInitialValue().getSrlExpression() != null;
        } catch (NdRomRuntimeException ex) {
        }
        try {
            NdModelVariable varDescriptor = vertex.getNamingScope().getVarDescriptor(srlVar.getVariableName());
            NdAssert.assertNotNull(varDescriptor);
            vertex.annotate("name", varDescriptor.getName());

            NdModelType type = varDescriptor.getType();

            NdModelVariable expressionVar = null;
            if (hasInitValue) {
                NdModelVariable val = siblings[0];
                vertex.annotate("RVALUE_VAR", val);

                vertex.annotate("OP1_VAR", val);

                // The cast check matches the variable binder: implicit first, then ad hoc by value
                // name, with the error raised only when both are refused.
                if (!this.verificationContext.isImplicitCastAllowed(type, val.getType()) && !this.verificationContext
                    .isImplicitAdhocCastAllowed(type, val.getType(), val.getName())) {
                    this.reportError(callback, vertex.getAstToken(),
                        NdModelSemanticErrorHelper.incompatibleTypesError(vertex.getAstToken(),
                            val.getType().getTypeName(), type.getTypeName()));
                }
                if (val.isAlwaysInitialized() && type.isClass()) {
                    expressionVar = vertex.getNamingScope().addVarDefinition(srlVar.getVariableName(), type, false, true);
                } else {
                    expressionVar = vertex.getNamingScope().addVarDefinition(srlVar.getVariableName(), type, false, false);
                }
            } else {
                expressionVar = vertex.getNamingScope().addVarDefinition(srlVar.getVariableName(), type, false, false);
            }
            vertex.annotate("EXPR_VAR", expressionVar);
        } catch (NdRomRuntimeException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * A between test takes exactly three operands, stored in order as OP1 to OP3, and always
     * yields a logical temporary. No operand types are checked here.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBetween srlBetween, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 3);
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("OP2_VAR", siblings[1]);
        vertex.annotate("OP3_VAR", siblings[2]);

        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(NdConstantLogical.logicalType);
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Maps the arithmetic operator code to an operator and asks the context for the result type of
     * the two operand types. For example, code 3 with two operands gives TIMES and a temporary of
     * the derived type. A failed derivation is reported through the context exception.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlArithmetic srlArithmetic, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 2);
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("OP2_VAR", siblings[1]);
        try {
            NdOperator op;
            switch (srlArithmetic.getSrlArithmeticOp()) {
                case 1:
                    op = NdOperator.PLUS;
                    break;

                case 2:
                    op = NdOperator.MINUS;
                    break;

                case 3:
                    op = NdOperator.TIMES;
                    break;

                case 4:
                    op = NdOperator.DIVIDE;
                    break;

                case 5:
                    op = NdOperator.INT_DIV;
                    break;

                case 6:
                    op = NdOperator.MOD;
                    break;

                // Codes outside 1 to 6 trip the assertion instead of binding.
                default:
                    op = null;
                    NdBaseObject.advAssert(false);
                    break;
            }
            NdModelType type = this.verificationContext
                .deriveBinaryExpressionType(op, siblings[0].getType(), siblings[1].getType());
            NdModelVariable expressionVar = NdModelVariable.makeTempVariable(type);
            vertex.annotate("EXPR_VAR", expressionVar);
            return expressionVar;
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * Checks a comparison by deriving a binary expression type for the relational operator. Set
     * operands are compared through their contained type. The derived type is not kept; the call
     * matters only for the exception it may raise, and the result is always a logical temporary.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlComparison srlComparison, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 2);
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("OP2_VAR", siblings[1]);
        try {
            NdOperator op = NdModelAstPromHelper.getRelationalOperator(srlComparison.getSrlComparisonOp());
            // Unwraps sets on both sides, so for example a set of Integer compared with Integer is
            // checked as Integer against Integer.
            NdModelType type = siblings[0].getType();
            if (type.isSet()) {
                type = ((NdModelSetType) type).getContainedType();
            }
            NdModelType type1 = siblings[1].getType();
            if (type1.isSet()) {
                type1 = ((NdModelSetType) type1).getContainedType();
            }
            this.verificationContext.deriveBinaryExpressionType(op, type, type1);
            NdModelVariable expressionVar = NdModelVariable.makeTempVariable(this.verificationContext.getLogicalType());
            vertex.annotate("EXPR_VAR", expressionVar);
            return expressionVar;
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * Concatenation always yields a string-typed temporary. Its operand types are not checked.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlConcat srlConcat, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 2);
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("OP2_VAR", siblings[1]);
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(this.verificationContext.getStringType());
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Types a two-operand logical expression. If either operand has the logical type, both must,
     * and the result is logical. Otherwise both sides are unwrapped from sets and from enumerated
     * items to their enumeration. Equal types give that type directly. Unequal types are combined
     * with AND (code 1) or OR (any other code), and the result is turned into an implicit set
     * type. For example, two items of one enumeration yield the enumeration type itself.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlLogical srlLogical, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 2);
        NdModelVariable op1 = siblings[0];
        NdModelVariable op2 = siblings[1];
        vertex.annotate("OP1_VAR", op1);
        vertex.annotate("OP2_VAR", op2);
        NdModelType type = null;
        // Mixing one logical operand with a non-logical one is an incompatible-types error naming
        // both types.
        if ((op1.getType() == NdConstantLogical.logicalType || op2.getType() == NdConstantLogical.logicalType)) {
            if (op1.getType() == NdConstantLogical.logicalType && op2.getType() == op1.getType()) {
                type = op1.getType();
            } else {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.incompatibleTypesError(vertex.getAstToken(), op1.getType().getTypeName(),
                        op2.getType().getTypeName()));
            }
        } else {
            NdModelType leftType = op1.getType();
            if (leftType.isSet()) {
                leftType = ((NdModelSetType) leftType).getContainedType();
            }
            if (leftType.isEnumeratedItem()) {
                leftType = ((NdModelEnumeratedItemType) leftType).getEnumeratedType();
            }
            NdModelType rightType = op2.getType();
            if (rightType.isSet()) {
                rightType = ((NdModelSetType) rightType).getContainedType();
            }
            if (rightType.isEnumeratedItem()) {
                rightType = ((NdModelEnumeratedItemType) rightType).getEnumeratedType();
            }
            // Types are compared by identity, so two distinct but equivalent type objects go on to
            // derivation.
            if (leftType == rightType) {
                type = leftType;
            } else {
                NdOperator op = srlLogical.getSrlLogicalOp() == 1 ? NdOperator.AND : NdOperator.OR;
                try {
                    type = this.verificationContext.deriveBinaryExpressionType(op, leftType, rightType);
                } catch (NdVerificationContextException ex) {
                    this.reportError(callback, vertex.getAstToken(),
                        NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
                }
                // Reached only after a successful derivation, because a failure is reported and
                // throws.
                type = this.verificationContext.addImplicitSetType(type);
            }
        }

        NdModelVariable expressionVar = null;
        if (type != null) {
            expressionVar = NdModelVariable.makeTempVariable(type);
            vertex.annotate("EXPR_VAR", expressionVar);
        }
        return expressionVar;
    }

    /**
     * Binds a call to a named functional. The argument types come from the siblings, one per
     * generic argument and in order. The context resolves the functional by name and those types.
     * A missing match is reported with a formatted signature such as "f(A, B)". On success the
     * functional type is stored as METHOD_TYPE.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCall call, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdPromSrlGenericArg[] genericArgs = call.getSrlGenericArgs();
        NdModelType[] argTypes;
        if (genericArgs != null) {
            // Every generic argument must have exactly one bound sibling in the same position.
            NdAssert.assertEquals(siblings.length, genericArgs.length);
            argTypes = new NdModelType[genericArgs.length];
            for (int i = 0; i < genericArgs.length; i++) {
                argTypes[i] = siblings[i].getType();
            }
        } else {
            argTypes = noTypes;
        }
        NdModelVariable expressionVar = null;
        try {
            NdModelFunctionalType type = this.verificationContext
                .bindFunctionalType(call.getFunctionalItemName(), argTypes);
            if (type == null) {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.functionalNotFoundError(vertex.getAstToken(),
                        this.formatSignature(call.getFunctionalItemName(), argTypes)));
                expressionVar = null;
            } else {
                vertex.annotate("METHOD_TYPE", type);
                NdModelType retType = type.getReturnType();

                // A functional name containing '$' makes the result a named variable carrying that
                // name. Any other name makes it a temporary. Either way the result is always
                // initialized unless the return type is void.
                if (type.getName().indexOf('$') != -1) {
                    expressionVar = NdModelVariable.makeVariable(type.getName(), retType, !retType.isVoid());
                } else {
                    expressionVar = NdModelVariable.makeTempVariable(retType, !retType.isVoid());
                }
                vertex.annotate("EXPR_VAR", expressionVar);
            }
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return expressionVar;
    }

    /**
     * Marks a name as always initialized in the naming scope, following the same parent cases as
     * resolveVariable but changing scope entries instead of building descriptors. A functional
     * parent's own name marks nothing. An external-class parent marks nothing when the name is a
     * property, and only scope entries otherwise. Unlike resolveVariable, object and enumerated
     * parents fall into the aggregated-type error here.
     */
    private void markInitialized(NdExternalAstNode astToken, String varName, NdModelVariable parent,
                                 NdNamingScope namingScope, NdVerifierCallback callback)
        throws NdModelAstException {
        try {
            String parentName = parent != null ? parent.getName() : null;
            NdModelType parentType = parent != null ? parent.getType() : null;
            if (parentType != null) {
                if (parentType.isFunctional()) {
                    NdBaseObject.advAssertNonNull(parentName);
                    if (varName.equals(parentName)) {
                    } else {
                        NdModelVariable varDescriptor = namingScope.getVarDescriptor(varName);
                        if (varDescriptor == null) {
                            this.reportError(callback, astToken,
                                NdModelSemanticErrorHelper.variableNotFoundError(astToken, varName));
                        } else {
                            varDescriptor.setAlwaysInitialized();
                        }
                    }
                } else if (parentType.isExternalClass()) {
                    NdModelExtClassType varType = (NdModelExtClassType) parentType;
                    // strip the qualifier (type or parent name) to get the plain property name
                    if (varName.startsWith(parentType.getTypeName() + '.')) {
                        // For example, parent type "Customer" and varName "Customer.age" leave
                        // "age". The type-name prefix is tried before the parent-name prefix.
                        varName = varName.substring(parentType.getTypeName().length() + 1);
                    } else if (parentName != null && varName.startsWith(parentName + '.')) {
                        varName = varName.substring(parentName.length() + 1);
                    }
                    NdModelProperty property = varType.findProperty(varName);
                    if (property == null) {
                        NdModelVariable varDescriptor = namingScope.getVarDescriptor(varName);
                        if (varDescriptor == null) {
                            this.reportError(callback, astToken,
                                NdModelSemanticErrorHelper.variableNotFoundError(astToken, varName));
                        } else {
                            varDescriptor.setAlwaysInitialized();
                        }
                    }
                } /*when type cannot contain properties*/ else {
                    this.reportError(callback, astToken,
                        NdModelSemanticErrorHelper.aggregatedTypeExpectedError(astToken, parentType.getTypeName()));
                }
            } /*when there is no parent*/ else {
                NdModelVariable varDescriptor = namingScope.getVarDescriptor(varName);
                if (varDescriptor == null) {
                    this.reportError(callback, astToken,
                        NdModelSemanticErrorHelper.variableNotFoundError(astToken, varName));
                } else {
                    varDescriptor.setAlwaysInitialized();
                }
            }
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, astToken, NdModelSemanticErrorHelper.typeGettingError(astToken, varName, ex));
        }
    }

    /**
     * An argument that is a named, non-temporary class-typed variable is marked initialized in
     * scope before the argument's own temporary of the same type is produced.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlArg srlArg, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        if (siblings[0].getType().isClass() && !siblings[0].isTemporary()) {
            this.markInitialized(vertex.getAstToken(), siblings[0].getName(), parent, vertex.getNamingScope(),
                callback);
        }
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(siblings[0].getType());
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Handles bindings with the same rule as arguments: a named class-typed value is marked
     * initialized, and the result is a temporary of its type.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBinding srlBinding, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        if (siblings[0].getType().isClass() && !siblings[0].isTemporary()) {
            this.markInitialized(vertex.getAstToken(), siblings[0].getName(), parent, vertex.getNamingScope(),
                callback);
        }
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(siblings[0].getType());
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Binds an explicit cast. The target type comes from the node's type tag, and the cast is
     * checked against the operand type. The result keeps the operand's name and initialization
     * flag but carries the target type, so later steps see the same named value under the new
     * type.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCast srlCast, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelVariable expressionVar = null;
        try {
            NdModelType castType = this.verificationContext.bindTypeTag(srlCast.getSrlGenericType());
            if (!this.verificationContext.isExplicitCastAllowed(castType, op1.getType())) {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.explicitCastNotAllowedError(vertex.getAstToken(),
                        op1.getType().getTypeName(), castType.getTypeName()));
            }
            expressionVar = NdModelVariable.makeVariable(op1.getName(), castType, op1.isAlwaysInitialized());
            vertex.annotate("EXPR_VAR", expressionVar);
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return expressionVar;
    }

    /**
     * A class test stores the tested type as a temporary in OP2_VAR. The result is a logical
     * temporary marked initialized.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlClassTest srlClassTest, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        try {
            NdModelVariable op2Var = NdModelVariable
                .makeTempVariable(this.verificationContext.bindTypeTag(srlClassTest.getSrlGenericType()));
            vertex.annotate("OP2_VAR", op2Var);
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(NdConstantLogical.logicalType, true);
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * The result is the element type for an array and the value type for an association. Any other
     * operand type is an indexed-type error.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlEveryIndexed srlEveryIndexed,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelVariable expressionVar;
        if (op1.getType().isArray()) {
            expressionVar = NdModelVariable.makeTempVariable(((NdModelArrayType) op1.getType()).getContainedType());
        } else if (op1.getType().isAssociation()) {
            expressionVar = NdModelVariable.makeTempVariable(((NdModelAssociationType) op1.getType()).getValueType());
        } else {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.indexedTypeExpectedError(vertex.getAstToken(), op1.getType().getTypeName()));
            expressionVar = null;
        }
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Resolves a bare identifier against the scope's scoping instance as parent, so the name may
     * be a member of that instance or a plain scope variable. On success it records the qualified
     * name and whether that name is a global object or global variable, as the constant true or
     * false value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIdentifier srlIdentifier,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable varDescriptor = this.resolveVariable(vertex.getAstToken(), srlIdentifier, srlIdentifier.getName(),
            vertex.getNamingScope().getScopingInstance(), vertex.getNamingScope(), callback);
        if (varDescriptor == null) {
            this.reportError(callback, vertex.getAstToken(), NdModelSemanticErrorHelper
                .variableNotFoundError(vertex.getAstToken(), varDescriptor.getType().getTypeName()));
            varDescriptor = null;
        } else {
            vertex.annotate("EXPR_VAR", varDescriptor);
            vertex.annotate("QUALIFIED_NAME", varDescriptor.getName());
            vertex.annotate("IS_GLOBAL_TO_FUNCTIONAL",
                ((this.verificationContext.isGlobalObject(varDescriptor.getName()) || this.verificationContext
                .isGlobalVariable(varDescriptor.getName())) ? true : false) ? NdConstantLogical.trueValue
                : NdConstantLogical.falseValue);
        }
        return varDescriptor;
    }

    /**
     * An index forwards its single child as both operand and value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIndex srlIndex, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable parentVar = siblings[0];
        vertex.annotate("OP1_VAR", parentVar);
        vertex.annotate("EXPR_VAR", parentVar);
        return parentVar;
    }

    /**
     * The siblings are the indexed value followed by one variable per index, so n indexes mean n +
     * 1 siblings. The element type comes from an array's contained type, an association's value
     * type, or, for an external class, the same lookup applied to its default property's type. The
     * result is an initialized temporary of that element type.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIndexed srlIndexed, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdPromSrlIndex[] indexes = srlIndexed.getSrlIndexes();
        NdAssert.assertEquals(siblings.length, indexes.length + 1);
        NdModelVariable op1 = siblings[0];
        NdModelType indexedType = null;
        if (op1.getType().isArray()) {
            indexedType = ((NdModelArrayType) op1.getType()).getContainedType();
        } else if (op1.getType().isAssociation()) {
            indexedType = ((NdModelAssociationType) op1.getType()).getValueType();
        } else if (op1.getType().isExternalClass()) {
            try {
                NdModelProperty property = ((NdModelExtClassType) op1.getType()).getDefaultProperty();
                if (property != null) {
                    NdModelType type = property.getType();
                    if (type.isArray()) {
                        indexedType = ((NdModelArrayType) type).getContainedType();
                    } else if (type.isAssociation()) {
                        indexedType = ((NdModelAssociationType) type).getValueType();
                    }
                }
            } catch (NdVerificationContextException ex) {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
            }
        }
        NdModelVariable expressionVar;
        // An external class with no default property, or one whose default property is neither
        // array nor association, also ends here as an indexed-type error.
        if (indexedType == null) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.indexedTypeExpectedError(vertex.getAstToken(), op1.getType().getTypeName()));
            expressionVar = null;
        } else {
            expressionVar = NdModelVariable.makeTempVariable(indexedType, true);
            vertex.annotate("EXPR_VAR", expressionVar);
        }
        return expressionVar;
    }

    /**
     * An instantiation requires a parent variable and takes it as its value. The first sibling,
     * when present, becomes the operand.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlInstantiation srlInstantiation,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertNotNull(parent);
        vertex.annotate("EXPR_VAR", parent);
        if (siblings.length > 0) {
            vertex.annotate("OP1_VAR", siblings[0]);
        }
        return parent;
    }

    /**
     * The right-hand side's vertex is reached through the first element of this node's token. With
     * three siblings, siblings[1] is assigned from siblings[2] through bindAssignment on that
     * vertex. With fewer, that vertex just takes the parent as value and siblings[1] as operand,
     * so at least two siblings are needed either way.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlInstantiationAssignment srlInstantiationAssignment,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        vertex.annotate("OP1_VAR", siblings[0]);
        vertex.annotate("EXPR_VAR", parent);

        NdStateVertex rValueStateVertex = ((NdPromAstNode) vertex.getAstToken().getElements()[0]).getFlowGraphVertex();
        if (siblings.length == 3) {
            this.bindAssignment(parent, new NdModelVariable[]{siblings[1], siblings[2]}, rValueStateVertex, callback);
        } else {
            rValueStateVertex.annotate("EXPR_VAR", parent);
            rValueStateVertex.annotate("OP1_VAR", siblings[1]);
        }
        return parent;
    }

    /**
     * it refers to the scope's scoping instance, which must exist. Its qualified name is the
     * variable name, or the type name when the instance is a temporary with no usable name.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIt srlIt, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable itObject = vertex.getNamingScope().getScopingInstance();
        NdBaseObject.advAssertNonNull(itObject);

        if (!itObject.isTemporary()) {
            vertex.annotate("QUALIFIED_NAME", itObject.getName());
        } else {
            vertex.annotate("QUALIFIED_NAME", itObject.getType().getTypeName());
        }
        vertex.annotate("EXPR_VAR", itObject);
        return itObject;
    }

    /**
     * Resolves parent.member, where siblings[0] is the parent. External classes are resolved
     * through their declared properties, property-group operators or collection operators.
     * Enumerations are resolved through their items, reason code lists through their codes, and
     * functionals through their formal parameters. Every result is named "parent.member", for
     * example "order.total". Items, codes, parameters and operator results are always initialized;
     * declared properties inherit the parent's flag unless the parent type is primitive.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlMemberProperty memberProperty,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable parentVar = siblings[0];
        String surname = memberProperty.getPropertyName();
        NdModelVariable expressionVar;
        if (parentVar.getType().isExternalClass()) {
            try {
                NdModelProperty property = ((NdModelExtClassType) parentVar.getType()).findProperty(surname);
                if (property == null) {
                    // A name that is not a declared property on a non-collection type is looked up
                    // as a property-group operator. On a collection type it is looked up as a
                    // collection operator.
                    if (!parentVar.getType().isArray() && !parentVar.getType().isAssociation()) {
                        NdModelType operatorType = this.verificationContext
                            .getPropertyGroupOperatorType(parentVar.getType(), surname);
                        if (operatorType != null) {
                            expressionVar = NdModelVariable
                                .makeVariable(parentVar.getName() + "." + surname, operatorType, true);
                        } else {
                            this.reportError(callback, vertex.getAstToken(), NdModelSemanticErrorHelper
                                .typePropertyNotFoundError(vertex.getAstToken(), surname,
                                    parentVar.getType().getTypeName()));
                            expressionVar = null;
                        }
                    } else {
                        NdModelType collectionOperatorType = this.verificationContext
                            .getCollectionPropertyType(parentVar.getType(), surname);
                        if (collectionOperatorType != null) {
                            expressionVar = NdModelVariable
                                .makeVariable(parentVar.getName() + "." + surname, collectionOperatorType, true);
                        } else {
                            this.reportError(callback, vertex.getAstToken(), NdModelSemanticErrorHelper
                                .collectionPropertyNotFoundError(vertex.getAstToken(), surname,
                                    parentVar.getType().getTypeName()));
                            expressionVar = null;
                        }
                    }
                } else if (parentVar.getType().isArray() || parentVar.getType().isAssociation()) {
                    NdModelType collectionOperatorType = this.verificationContext
                        .getCollectionPropertyType(parentVar.getType(), surname);
                    if (collectionOperatorType != null) {
                        expressionVar = NdModelVariable
                            .makeVariable(parentVar.getName() + "." + surname, collectionOperatorType, true);
                    } else {
                    /* fall back to the declared property type */
                        expressionVar = NdModelVariable
                            .makeVariable(parentVar.getName() + "." + surname, property.getType(),
                                parentVar.isAlwaysInitialized());
                    }
                } else {
                    if (parentVar.getType().isPrimitive()) {
                        expressionVar = NdModelVariable
                            .makeVariable(parentVar.getName() + "." + surname, property.getType(), true);
                    } else {
                        expressionVar = NdModelVariable
                            .makeVariable(parentVar.getName() + "." + surname, property.getType(),
                                parentVar.isAlwaysInitialized());
                    }
                }
            } catch (NdVerificationContextException ex) {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
                expressionVar = null;
            }
        } else if (parentVar.getType().isEnumerated()) {
            NdModelEnumeratedType enumType = (NdModelEnumeratedType) parentVar.getType();
            NdModelEnumeratedItemType itemType = enumType.findItem(surname);
            if (itemType == null) {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.enumeratedItemNotFoundError(vertex.getAstToken(), surname,
                        parentVar.getType().getTypeName()));
                expressionVar = null;
            } else {
                expressionVar = NdModelVariable
                    .makeVariable(parentVar.getName() + "." + surname, itemType, true);
            }
        } else if (parentVar.getType().isReasonCodeList()) {
            NdModelReasonCodeListType enumType = (NdModelReasonCodeListType) parentVar.getType();
            NdModelReasonCodeType itemType = enumType.findItem(surname);
            if (itemType == null) {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.reasonCodeNotFoundError(vertex.getAstToken(), surname,
                        parentVar.getType().getTypeName()));
                expressionVar = null;
            } else {
                expressionVar = NdModelVariable
                    .makeVariable(parentVar.getName() + "." + surname, itemType, true);
            }
        } else if (parentVar.getType().isFunctional()) {
            NdModelFunctionalType methodType = (NdModelFunctionalType) parentVar.getType();
            NdModelFormalParameter param = methodType.findFormalParameter(surname);
            if (param == null) {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.formalParameterNotFoundError(vertex.getAstToken(), surname,
                        parentVar.getType().getTypeName()));
                expressionVar = null;
            } else {
                // The qualified name is interned here, unlike the other branches.
                expressionVar = NdModelVariable
                    .makeVariable((parentVar.getName() + "." + surname).intern(), param.getType(), true);
            }
        } else {
            this.reportError(callback, vertex.getAstToken(), NdModelSemanticErrorHelper
                .typePropertyNotFoundError(vertex.getAstToken(), surname, parentVar.getType().getTypeName()));
            expressionVar = null;
        }

        vertex.annotate("QUALIFIED_NAME", expressionVar.getName());
        vertex.annotate("EXPR_VAR", expressionVar);
        vertex.annotate("OP1_VAR", parentVar);
        // The global flag is computed from the parent's name, not from the qualified member name.
        vertex.annotate("IS_GLOBAL_TO_FUNCTIONAL",
            ((this.verificationContext.isGlobalObject(parentVar.getName()) || this.verificationContext
            .isGlobalVariable(parentVar.getName())) ? true : false) ? NdConstantLogical.trueValue
            : NdConstantLogical.falseValue);

        return expressionVar;
    }

    /**
     * Binds a method call where siblings[0] is the receiver and the rest are arguments, so n
     * generic arguments mean n + 1 siblings. The receiver must be an external class. The method is
     * found by name and argument types. A missing method is reported with its signature and with
     * the receiver's type name when the receiver is temporary, or its variable name otherwise. The
     * result is a temporary, initialized unless the return type is void.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlMethod srlMethod, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable objectVar = siblings[0];
        NdPromSrlGenericArg[] genericArgs = srlMethod.getSrlGenericArgs();
        NdModelType[] argTypes;
        if (genericArgs != null) {
            NdAssert.assertEquals(siblings.length, genericArgs.length + 1);
            argTypes = new NdModelType[genericArgs.length];
            for (int i = 0; i < genericArgs.length; i++) {
                argTypes[i] = siblings[i + 1].getType();
            }
        } else {
            argTypes = noTypes;
        }
        NdModelVariable expressionVar = null;
        try {
            // INSTANCE_VAR is stored before any check, so it is present even when the receiver is
            // rejected.
            vertex.annotate("INSTANCE_VAR", objectVar);
            if (!objectVar.getType().isExternalClass()) {
                this.reportError(callback, vertex.getAstToken(), NdModelSemanticErrorHelper
                    .aggregatedTypeExpectedError(vertex.getAstToken(), objectVar.getType().getTypeName()));
            } else {
                NdModelExtClassType modelClass = (NdModelExtClassType) objectVar.getType();
                NdModelMethodType methodType = modelClass.findMethod(srlMethod.getMethodName(), argTypes);
                if (methodType == null) {
                    String sign = this.formatSignature(srlMethod.getMethodName(), argTypes);
                    if (objectVar.isTemporary()) {
                        this.reportError(callback, vertex.getAstToken(),
                            NdModelSemanticErrorHelper.methodNotFoundError(vertex.getAstToken(), sign,
                                objectVar.getType().getTypeName()));
                    } else {
                        this.reportError(callback, vertex.getAstToken(),
                            NdModelSemanticErrorHelper.methodNotFoundError(vertex.getAstToken(), sign,
                                objectVar.getName()));
                    }
                } else {
                    vertex.annotate("METHOD_TYPE", methodType);
                    NdModelType returnType = methodType.getReturnType();
                    expressionVar = NdModelVariable.makeTempVariable(returnType, !returnType.isVoid());
                    vertex.annotate("EXPR_VAR", expressionVar);
                }
            }
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return expressionVar;
    }

    /**
     * new and old references bind nothing here and annotate nothing.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNew srlNew, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlOld srlOld, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * A quantified test uses the parent as its operand by default. When the first child node has
     * id 10, siblings[0] replaces it; that sibling must be an array whose element type allows an
     * implicit cast from the parent's type, otherwise it is reported. When only the second child
     * has id 10, siblings[1] is used without checks. The result is always a logical temporary.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlQuantifiedTest srlQuantifiedTest,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable op1 = parent;
        if (siblings.length > 0) {
            if (vertex.getAstToken().getElements()[0].getId() == 10) {
                NdModelType type = siblings[0].getType();
                NdModelType t1 = parent.getType();
                try {
                    if (type.isArray()) {
                        type = ((NdModelArrayType) type).getContainedType();
                        if (!this.verificationContext.isImplicitCastAllowed(type, t1)) {
                            this.reportError(callback, vertex.getAstToken(),
                                NdModelSemanticErrorHelper.explicitCastNotAllowedError(vertex.getAstToken(),
                                    type.getTypeName(), siblings[0].getType().getTypeName()));
                        }
                    } else {
                        this.reportError(callback, vertex.getAstToken(),
                            NdModelSemanticErrorHelper.collectionTypeExpectedError(vertex
                                .getAstToken().getElements()[0],
                                siblings[0].getType().getTypeName()));
                    }
                } catch (NdVerificationContextException ex) {
                    this.reportError(callback, vertex.getAstToken(),
                        NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
                }
                op1 = siblings[0];
            } else if (siblings.length > 1 && vertex.getAstToken().getElements()[1].getId() == 10) {
                op1 = siblings[1];
            }
        }
        vertex.annotate("OP1_VAR", op1);
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(this.verificationContext.getLogicalType());
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * The quantity's type comes from its unit. An unknown unit (null type) is reported, which
     * throws before the temporary is made.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlQuantity srlQuantity, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelType type;
        type = this.verificationContext.getQuantityType(srlQuantity.getUnit());
        if (type == null) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.quantityUnitExpectedError(vertex.getAstToken(), srlQuantity.getUnit()));
        }
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(type);
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Raw nodes bind nothing.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlRaw srlRaw, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {

        return null;
    }

    /**
     * An availability test forwards its operand as its own value rather than producing a logical
     * temporary.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlAvailable srlAvailable, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable parentVar = siblings[0];
        vertex.annotate("OP1_VAR", parentVar);
        vertex.annotate("EXPR_VAR", parentVar);
        return parentVar;
    }

    /**
     * A blank-string test checks no operand type and always yields a logical temporary.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBlankStringTest srlBlankStringTest,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(this.verificationContext.getLogicalType());
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlBlock srlBlock, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * Any negatable unary expression yields a logical temporary, whatever its operand type.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNegatableUnaryExpression negatableUnaryExpression,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(this.verificationContext.getLogicalType());
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * not accepts only logical, null or special operands, compared by type identity. The result
     * keeps the operand's type, so negating a null-typed operand yields a null-typed temporary.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlNot srlNot, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP1_VAR", siblings[0]);
        NdModelVariable expressionVar = null;
        if (!(op1.getType() == NdConstantLogical.logicalType || op1.getType() == NdConstantNull.nullType
            || op1.getType() == NdConstantSpecial.specialType)) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.booleanTypeExpressionExpectedError(vertex.getAstToken(),
                    op1.getType().getTypeName()));
        } else {
            NdModelType type = op1.getType();
            expressionVar = NdModelVariable.makeTempVariable(type);
            vertex.annotate("EXPR_VAR", expressionVar);
        }
        return expressionVar;
    }

    /**
     * Unary plus or minus keeps the operand's type without checking that it is numeric.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlPlusMinusUnary srlPlusMinusUnary,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP1_VAR", op1);
        NdModelType type = op1.getType();
        NdModelVariable expressionVar = NdModelVariable.makeTempVariable(type);
        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * A statement expression forwards its single child as operand and value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdModelSrlStatementExpression statementExpression,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP1_VAR", op1);
        vertex.annotate("EXPR_VAR", op1);
        return op1;
    }

    /**
     * Statement lists bind nothing.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlStatement[] statements, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * A case stores its label value as OP2_VAR, not OP1_VAR. The enclosing select later fills
     * OP1_VAR with the selector and reads this OP2_VAR back, so each case must be bound before its
     * select.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCase srlCase, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertTrue(siblings.length >= 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP2_VAR", op1);
        vertex.annotate("EXPR_VAR", op1);
        return op1;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlOtherwise srlOtherwise, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * Binds a select over its children. Children with id 58 each get the selector as OP1_VAR, and
     * their OP2_VAR values are collected in child order. A child with id 59 also gets the selector
     * and receives the whole collected array as OP_VARS. For example, three id-58 children and one
     * id-59 child give that child a three-element array. If several id-59 children exist, only the
     * last receives OP_VARS.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlSelect srlSelect, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertTrue(siblings.length >= 1);
        NdModelVariable op1 = siblings[0];
        NdPromAstNode[] children = (NdPromAstNode[]) vertex.getAstToken().getElements();
        int casesLength = 0;
        // The first pass only counts id-58 children so the array can be sized exactly before
        // filling.
        for (int i = 0; i < children.length; i++) {
            if (children[i].getId() == 58) {
                casesLength++;
            }
        }
        NdModelVariable[] caseArgs = new NdModelVariable[casesLength];
        NdStateVertex otherwiseVertex = null;
        for (int i = 0, j = 0; i < children.length; i++) {
            if (children[i].getId() == 58) {
                children[i].getFlowGraphVertex().annotate("OP1_VAR", op1);
                caseArgs[j++] = (NdModelVariable) children[i].getFlowGraphVertex()
                    .getAnnotation("OP2_VAR");
            } else if (children[i].getId() == 59) {
                otherwiseVertex = children[i].getFlowGraphVertex();
                children[i].getFlowGraphVertex().annotate("OP1_VAR", op1);
            }
        }
        if (otherwiseVertex != null) {
            otherwiseVertex.annotate("OP_VARS", caseArgs);
        }
        vertex.annotate("OP1_VAR", op1);
        return null;
    }

    /**
     * The loop condition becomes the operand and value of the until vertex; the loop itself yields
     * no variable.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlUntil srlUntil, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP1_VAR", op1);
        vertex.annotate("EXPR_VAR", op1);
        return null;
    }

    /**
     * Same as until: the condition is stored on the vertex and null is returned.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlWhile srlWhile, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("OP1_VAR", op1);
        vertex.annotate("EXPR_VAR", op1);
        return null;
    }

    /**
     * do and loop nodes bind nothing themselves.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlDo srlDo, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlLoop srlLoop, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * Shared assignment check where siblings[0] is the target and siblings[1] is the value. Sets
     * are rejected on either side. The value must pass the implicit cast or, failing that, the ad
     * hoc cast by value name. The target is marked initialized only when the value is always
     * initialized and the target is a named variable. The target is also the expression's value.
     */
    private NdModelVariable bindAssignment(NdModelVariable parent, NdModelVariable[] siblings, NdStateVertex vertex,
                                           NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 2);
        NdModelVariable op1 = siblings[0];
        NdModelVariable op2 = siblings[1];
        vertex.annotate("LVALUE_VAR", op1);
        vertex.annotate("EXPR_VAR", op1);
        vertex.annotate("OP1_VAR", op1);
        vertex.annotate("OP2_VAR", op2);

        // Set assignment is reported before the type check, and since reportError throws, the type
        // check is then skipped.
        if (op1.getType().isSet() || op2.getType().isSet()) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.assignmentSetNotSupportedError(vertex.getAstToken()));
        }
        try {
            if (this.verificationContext.isImplicitCastAllowed(op1.getType(), op2.getType())) {
            } else if (this.verificationContext.isImplicitAdhocCastAllowed(op1.getType(), op2.getType(),
                op2.getName())) {
            } else {
                this.reportError(callback, vertex.getAstToken(),
                    NdModelSemanticErrorHelper.incompatibleTypesError(vertex.getAstToken(),
                        op2.getType().getTypeName(), op1.getType().getTypeName()));
            }
        } catch (NdVerificationException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }

        // markInitialized resolves the target name relative to the given parent, so callers pass
        // whichever parent applies to the target.
        if (op2.isAlwaysInitialized() && !op1.isTemporary()) {
            this.markInitialized(vertex.getAstToken(), op1.getName(), parent, vertex.getNamingScope(), callback);
        }

        return op1;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlAssignment srlAssignment, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        // Plain assignments resolve their target against the scope's scoping instance and ignore
        // the parent argument.
        return this.bindAssignment(vertex.getNamingScope().getScopingInstance(), siblings, vertex, callback);
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlArithmeticAssignment srlArithmeticAssignment,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        // Without a right-hand expression, a temporary integer variable is supplied as the second
        // operand so bindAssignment still receives two operands and checks the target against
        // Integer.
        if (srlArithmeticAssignment.getArithmeticAssignmentSrlExpression() == null) {
            siblings = new NdModelVariable[]{siblings[0],
                NdModelVariable.makeTempVariable(this.verificationContext.getIntegerType())};
        }
        return this.bindAssignment(parent, siblings, vertex, callback);
    }

    /**
     * Instantiation-assignment statements bind nothing at this level; their parts are annotated
     * through the instantiation-assignment binder.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex,
                                        NdModelSrlInstantiationAssignmentStatement instantiationAssignmentStatement,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * Binds a creation: the value is a temporary of the created type. The type is cast to
     * NdModelExtClassType for the initializer lookup, and siblings[0] is read as the operand only
     * when initializers exist.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCreate srlCreate, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        try {
            NdModelType type = this.verificationContext.bindTypeTag(srlCreate.getSrlGenericType());

            vertex.annotate("EXPR_VAR", NdModelVariable.makeTempVariable(type));
            if (this.verificationContext.getInitializerStatements(
                (NdModelExtClassType) type, srlCreate).length > 0) {
                vertex.annotate("OP1_VAR", siblings[0]);
            }
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * A delete takes exactly one operand and produces no value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlDelete srlDelete, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        return null;
    }

    /**
     * Finds the iterated pattern's scoping instance from the first child with id 11, or from the
     * second child when it has that id. A pattern-matching type is registered on this scope; any
     * other type is skipped with a warning. The value is a temporary of that type in both cases,
     * and nothing is annotated when no such child exists.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlForEach srlForEach, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        if (siblings.length > 0) {
            NdModelVariable scopeObject = null;
            if (vertex.getAstToken().getElements()[0].getId() == 11) {
                scopeObject = ((NdPromAstNode) vertex.getAstToken().getElements()[0]).getNamingScope()
                    .getScopingInstance();
            } else if (siblings.length > 1) {
                if (vertex.getAstToken().getElements()[1].getId() == 11) {
                    scopeObject = ((NdPromAstNode) vertex.getAstToken().getElements()[1]).getNamingScope()
                        .getScopingInstance();
                }
            }

            if (scopeObject != null) {
                NdModelType type = scopeObject.getType();
                if (type.isPatternMatching()) {
                    vertex.getNamingScope().addPatternType(type);
                } else {
                    if (NdVerifierLog.isWarningEnabled(traceCategory)) {
                        NdVerifierLog.logWarning(traceCategory,
                            "Pattern type " + type.getTypeName() + " is skipped in analysis");
                    }
                }
                vertex.annotate("EXPR_VAR", NdModelVariable.makeTempVariable(type));
            }
        }

        return null;
    }

    /**
     * The condition is stored as the operand; the if produces no value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlIf srlIf, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        vertex.annotate("OP1_VAR", siblings[0]);
        return null;
    }

    /**
     * Binds a local named object to the scope entry with the object's name. siblings[0] becomes
     * the operand only when the object's type has initializer statements for this node.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlLocalNamedObject srlLocalNamedObject,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        try {
            NdModelVariable classVar = vertex.getNamingScope().getVarDescriptor(srlLocalNamedObject.getObjectName());
            vertex.annotate("EXPR_VAR", classVar);

            if (this.verificationContext
                .getInitializerStatements((NdModelExtClassType) classVar.getType(), srlLocalNamedObject).length > 0) {
                vertex.annotate("OP1_VAR", siblings[0]);
            }
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * Yields a variable matching the current scoping instance: the same name, type and
     * initialization flag for a named instance, or a temporary with the same type and flag for a
     * temporary one.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCompositeInitializer compositeInitializer,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdModelVariable scopeObject = vertex.getNamingScope().getScopingInstance();
        String name = scopeObject.getName();
        NdModelType type = scopeObject.getType();

        NdModelVariable expressionVar;
        if (!scopeObject.isTemporary()) {
            expressionVar = NdModelVariable.makeVariable(name, type, scopeObject.isAlwaysInitialized());
        } else {
            expressionVar = NdModelVariable.makeTempVariable(type, scopeObject.isAlwaysInitialized());
        }

        vertex.annotate("EXPR_VAR", expressionVar);
        return expressionVar;
    }

    /**
     * Only a return that carries an expression reads siblings[0]. A bare return annotates nothing.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlReturn srlReturn, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        if (srlReturn.getSrlExpression() != null) {
            NdModelVariable op1 = siblings[0];
            vertex.annotate("OP1_VAR", op1);
            vertex.annotate("EXPR_VAR", op1);
        }
        return null;
    }

    /**
     * A throw takes exactly one operand and produces no value.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlThrow srlThrow, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        return null;
    }

    /**
     * catch, finally and try nodes bind nothing.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlCatch srlCatch, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlFinally srlFinally, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromSrlTry srlTry, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * Defines a flow variable in scope as non-global and not initialized, using the type from its
     * flow type's generic type. An initial value, if bound, becomes the operand, but it does not
     * change the initialized flag.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowVariable flowVariable, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        try {
            NdModelType type = this.verificationContext.bindTypeTag(flowVariable.getFlowType().getSrlGenericType());
            NdModelVariable expressionVar = vertex.getNamingScope()
                .addVarDefinition(flowVariable.getName(), type, false, false);
            vertex.annotate("EXPR_VAR", expressionVar);

            if (siblings.length > 0) {
                vertex.annotate("OP1_VAR", siblings[0]);
            }
        } catch (NdVerificationContextException ex) {
            this.reportError(callback, vertex.getAstToken(),
                NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
        }
        return null;
    }

    /**
     * Flow tests, conditions and inputs forward their single child as value without setting
     * OP1_VAR.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowTest flowTest, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("EXPR_VAR", op1);
        return op1;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowCondition flowCondition, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("EXPR_VAR", op1);
        return op1;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowInput flowInput, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        NdModelVariable op1 = siblings[0];
        vertex.annotate("EXPR_VAR", op1);
        return op1;
    }

    /**
     * Resolves a task's output variable and marks it initialized. Resolution runs before marking,
     * so a descriptor built by resolveVariable keeps the flag it had before the task. The task
     * must have one sibling per flow input, and all of them are stored together as OP_VARS.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowTask flowTask, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdPromFlowOutput flowOutput = flowTask.getFlowOutput();
        String outputVariable = flowOutput != null ? flowOutput.getOutputVariable() : null;
        if (outputVariable != null) {
            NdModelVariable outputVar = this.resolveVariable(vertex.getAstToken(), flowTask, outputVariable, parent,
                vertex.getNamingScope(), callback);
            this.markInitialized(vertex.getAstToken(), outputVariable, parent, vertex.getNamingScope(), callback);
            vertex.annotate("EXPR_VAR", outputVar);
        }

        int inputScount = flowTask.getFlowInputs().length;
        NdAssert.assertEquals(siblings.length, inputScount);
        vertex.annotate("OP_VARS", siblings);
        return null;
    }

    /**
     * Binds a flow assignment. A non-blank assignee is resolved and checked with the explicit cast
     * rule, which is looser than the implicit rule used by bindAssignment. It is marked
     * initialized only when the value is always initialized. A null or blank assignee instead gets
     * a temporary target of the value's type. Either way exactly one sibling, the value, is
     * required.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowAssignment flowAssignment,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        String assignee = flowAssignment.getAssignee();
        // Whitespace-only assignee names count as blank.
        if (assignee != null && assignee.trim().length() > 0) {
            NdAssert.assertEquals(siblings.length, 1);
            NdModelVariable op2 = siblings[0];
            vertex.annotate("OP2_VAR", op2);
            NdModelVariable assigneeVar = this.resolveVariable(vertex.getAstToken(), flowAssignment, assignee, parent,
                vertex.getNamingScope(), callback);
            if (assigneeVar != null) {
                try {
                    if (this.verificationContext.isExplicitCastAllowed(assigneeVar.getType(), op2.getType())) {
                        if (op2.isAlwaysInitialized()) {
                            this.markInitialized(vertex.getAstToken(), assignee, parent, vertex.getNamingScope(),
                                callback);
                        }
                        // Operand, target and value annotations are set only after the cast check
                        // passes.
                        vertex.annotate("OP1_VAR", assigneeVar);
                        vertex.annotate("LVALUE_VAR", assigneeVar);
                        vertex.annotate("EXPR_VAR", assigneeVar);
                    } else {
                        this.reportError(callback, vertex.getAstToken(),
                            NdModelSemanticErrorHelper.incompatibleTypesError(vertex.getAstToken(),
                                op2.getType().getTypeName(), assigneeVar.getType().getTypeName()));
                    }
                } catch (NdVerificationContextException ex) {
                    this.reportError(callback, vertex.getAstToken(),
                        NdModelSemanticErrorHelper.astNodeTraversingError(vertex.getAstToken(), ex));
                }
            }
            // else should never happen; resolveVariable reports (and throws) when it cannot resolve
        } else {
            NdAssert.assertEquals(siblings.length, 1);
            NdModelVariable op2 = siblings[0];
            vertex.annotate("OP2_VAR", op2);
            NdModelVariable tempVar = NdModelVariable.makeTempVariable(op2.getType());
            vertex.annotate("OP1_VAR", tempVar);
            vertex.annotate("LVALUE_VAR", tempVar);
            vertex.annotate("EXPR_VAR", tempVar);
        }
        return null;
    }

    /**
     * The remaining flow structure nodes (assignment lists, events, event sets, flows, loops,
     * subprocesses, decision branches, decisions, ruleflows and the project itself) bind nothing.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowAssignment[] flowAssignments,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowEvent flowEvent, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowEvent[] flowEvents, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowEventset flowEventset, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowFlow flowFlow, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowLoop flowLoop, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowSubprocess flowSubprocess,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowDecisionBranch flowDecisionBranch,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    /**
     * The branch test's operand is recorded, but its logical result is only returned, not stored
     * as EXPR_VAR.
     */
    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowBranchTestCondition branchTestCondition,
                                        NdModelVariable parent, NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        NdAssert.assertEquals(siblings.length, 1);
        vertex.annotate("OP1_VAR", siblings[0]);
        return NdModelVariable.makeTempVariable(this.verificationContext.getLogicalType());
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowDecision flowDecision, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromFlowRuleflow flowRuleflow, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }

    public NdModelVariable bindVariable(NdStateVertex vertex, NdPromRulesProject rulesProject, NdModelVariable parent,
                                        NdModelVariable[] siblings, NdVerifierCallback callback)
        throws NdModelAstException {
        return null;
    }
}
