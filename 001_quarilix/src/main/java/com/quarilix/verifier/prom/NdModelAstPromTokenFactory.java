/*
 * Turns each kind of rule-language, business-object, flow and decision-model object into a new
 * NdPromAstNode that carries three things: a fixed integer token type, the object itself as its
 * payload, and a label read from TOKEN_LABELS. TOKEN_LABELS is not declared here, so it is
 * inherited from the implemented NdStateTraverserPromSymbolTable interface. The token is chosen
 * only by Java overload resolution on the argument's declared type, so there is no switch or
 * lookup map to keep in step. The type ids run without a gap from 0 to 101. In every method the
 * label index is the same literal as the id, which ties this class to the length and order of
 * TOKEN_LABELS. Apart from the NAME constant there is no state, so the methods can be called in
 * any order and on any instance.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.AbstractPromEntity;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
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
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionDAGNode;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelDecisionTreeNode;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;

/**
 * Token factory. Each factory method creates an AST node of the matching token type
 * with the given object as the user object.
 */
public class NdModelAstPromTokenFactory implements NdStateTraverserPromSymbolTable {

    /**
     * Holds the fully qualified name of this top-level class,
     * com.quarilix.verifier.prom.NdModelAstPromTokenFactory, fixed when the class is initialised;
     * no method in this class reads it.
     */
    public static final String NAME = NdModelAstPromTokenFactory.class.getName();

    /**
     * Token id 0, and the pattern every later method repeats: the node type and the TOKEN_LABELS
     * index are the same literal. Inserting a token in the middle would shift every later id,
     * every later label slot and any code that matches on these numbers; appending at 102 shifts
     * none of them. The cast passes a null argument through unchanged and would throw
     * ClassCastException only for a non-null argument that is not an AbstractPromEntity.
     */
    public NdPromAstNode getToken(NdPromSrlConstBuiltIn object) {
        return new NdPromAstNode(0, (AbstractPromEntity) object,
                TOKEN_LABELS[0]);
    }

    /**
     * Ids 1 to 7 give each constant-literal kind its own overload. A caller holding a
     * NdPromSrlConstDate reference therefore gets type 1 without any runtime type test in this
     * class.
     */
    public NdPromAstNode getToken(NdPromSrlConstDate object) {
        return new NdPromAstNode(1, (AbstractPromEntity) object,
                TOKEN_LABELS[1]);
    }

    /**
     * For example, passing a NdPromSrlConstInteger yields a node of type 2 labelled
     * TOKEN_LABELS[2]. Since the highest index used is 101, TOKEN_LABELS needs at least 102
     * entries, or the higher-numbered methods throw ArrayIndexOutOfBoundsException.
     */
    public NdPromAstNode getToken(NdPromSrlConstInteger object) {
        return new NdPromAstNode(2, (AbstractPromEntity) object,
                TOKEN_LABELS[2]);
    }

    public NdPromAstNode getToken(NdPromSrlConstMoney object) {
        return new NdPromAstNode(3, (AbstractPromEntity) object,
                TOKEN_LABELS[3]);
    }

    public NdPromAstNode getToken(NdPromSrlConstReal object) {
        return new NdPromAstNode(4, (AbstractPromEntity) object,
                TOKEN_LABELS[4]);
    }

    public NdPromAstNode getToken(NdPromSrlConstString object) {
        return new NdPromAstNode(5, (AbstractPromEntity) object,
                TOKEN_LABELS[5]);
    }

    public NdPromAstNode getToken(NdPromSrlConstTime object) {
        return new NdPromAstNode(6, (AbstractPromEntity) object,
                TOKEN_LABELS[6]);
    }

    /**
     * The timestamp literal takes 7, the last of the contiguous constant block 0 to 7, so a range
     * test on 0..7 covers exactly these eight overloads.
     */
    public NdPromAstNode getToken(NdPromSrlConstTimeStamp object) {
        return new NdPromAstNode(7, (AbstractPromEntity) object,
                TOKEN_LABELS[7]);
    }

    /**
     * Parameters get 8 and variables get 9; the two nodes are built the same way and differ only
     * in type and label.
     */
    public NdPromAstNode getToken(NdPromSrlParameter object) {
        return new NdPromAstNode(8, (AbstractPromEntity) object,
                TOKEN_LABELS[8]);
    }

    public NdPromAstNode getToken(NdPromSrlVariable object) {
        return new NdPromAstNode(9, (AbstractPromEntity) object,
                TOKEN_LABELS[9]);
    }

    /**
     * Collections, constraints and tests take 10 to 12, which sit between the variable id 9 and
     * the business-object class id 13.
     */
    public NdPromAstNode getToken(NdPromSrlCollection object) {
        return new NdPromAstNode(10, (AbstractPromEntity) object,
                TOKEN_LABELS[10]);
    }

    public NdPromAstNode getToken(NdPromSrlConstraint object) {
        return new NdPromAstNode(11, (AbstractPromEntity) object,
                TOKEN_LABELS[11]);
    }

    public NdPromAstNode getToken(NdPromSrlTest object) {
        return new NdPromAstNode(12, (AbstractPromEntity) object,
                TOKEN_LABELS[12]);
    }

    /**
     * Business-object model classes from the bom package get 13, and enumerations get 14. They
     * share one numbering with the rule-language types and still go through the AbstractPromEntity
     * cast.
     */
    public NdPromAstNode getToken(NdPromClass object) {
        return new NdPromAstNode(13, (AbstractPromEntity) object,
                TOKEN_LABELS[13]);
    }

    public NdPromAstNode getToken(NdPromEnumeration object) {
        return new NdPromAstNode(14, (AbstractPromEntity) object,
                TOKEN_LABELS[14]);
    }

    /**
     * The reason-code list takes 15, the last id before the declaration-level kinds that begin
     * with functions at 16.
     */
    public NdPromAstNode getToken(NdPromSrlReasonCodeList object) {
        return new NdPromAstNode(15, (AbstractPromEntity) object,
                TOKEN_LABELS[15]);
    }

    /**
     * Written on one line, unlike most overloads, but behaves identically: id 16 with label slot
     * 16.
     */
    public NdPromAstNode getToken(NdPromSrlFunction object) {
        return new NdPromAstNode(16, (AbstractPromEntity) object, TOKEN_LABELS[16]);
    }

    /**
     * Rulesets get 17 and event rules get 18, so the ruleset id is lower than those of the rules
     * it contains (18 and 23).
     */
    public NdPromAstNode getToken(NdPromSrlRuleset object) {
        return new NdPromAstNode(17, (AbstractPromEntity) object, TOKEN_LABELS[17]);
    }

    public NdPromAstNode getToken(NdPromSrlEventRule object) {
        return new NdPromAstNode(18, (AbstractPromEntity) object,
                TOKEN_LABELS[18]);
    }

    /**
     * NdPromSrlNamedObject gets 19, while NdPromSrlLocalNamedObject has its own overload at 72.
     * The two ids stay distinct only while callers use the matching declared type.
     */
    public NdPromAstNode getToken(NdPromSrlNamedObject object) {
        return new NdPromAstNode(19, (AbstractPromEntity) object,
                TOKEN_LABELS[19]);
    }

    public NdPromAstNode getToken(NdPromSrlPattern object) {
        return new NdPromAstNode(20, (AbstractPromEntity) object,
                TOKEN_LABELS[20]);
    }

    /**
     * Temporal constraints take 21 and rule conditions take 22, just below the rule itself at 23.
     */
    public NdPromAstNode getToken(NdPromSrlTemporalConstraints object) {
        return new NdPromAstNode(21, (AbstractPromEntity) object,
                TOKEN_LABELS[21]);
    }

    public NdPromAstNode getToken(NdPromSrlRuleCondition object) {
        return new NdPromAstNode(22, (AbstractPromEntity) object,
                TOKEN_LABELS[22]);
    }

    /**
     * Id 23 is used for a plain rule; the event-rule overload is separate at 18.
     */
    public NdPromAstNode getToken(NdPromSrlRule object) {
        return new NdPromAstNode(23, (AbstractPromEntity) object, TOKEN_LABELS[23]);
    }

    /**
     * Variable declarations take 24, the last id before the expression kinds that start at 25.
     */
    public NdPromAstNode getToken(NdPromSrlVariableDeclaration object) {
        return new NdPromAstNode(24, (AbstractPromEntity) object,
                TOKEN_LABELS[24]);
    }

    /**
     * Overloads are resolved at compile time, so the argument's declared type, not its runtime
     * class, decides the id. A reference held under a broader declared type that still matches one
     * of these overloads gets that overload's id.
     */
    public NdPromAstNode getToken(NdPromSrlBetween object) {
        return new NdPromAstNode(25, (AbstractPromEntity) object,
                TOKEN_LABELS[25]);
    }

    /**
     * Arithmetic, comparison and logical expressions take the consecutive ids 26, 27 and 28.
     */
    public NdPromAstNode getToken(NdPromSrlArithmetic object) {
        return new NdPromAstNode(26, (AbstractPromEntity) object,
                TOKEN_LABELS[26]);
    }

    public NdPromAstNode getToken(NdPromSrlComparison object) {
        return new NdPromAstNode(27, (AbstractPromEntity) object,
                TOKEN_LABELS[27]);
    }

    public NdPromAstNode getToken(NdPromSrlLogical object) {
        return new NdPromAstNode(28, (AbstractPromEntity) object,
                TOKEN_LABELS[28]);
    }

    /**
     * Calls get 29 and their arguments get 30, so a call and each of its arguments become separate
     * nodes through separate calls to this factory.
     */
    public NdPromAstNode getToken(NdPromSrlCall object) {
        return new NdPromAstNode(29, (AbstractPromEntity) object, TOKEN_LABELS[29]);
    }

    public NdPromAstNode getToken(NdPromSrlArg object) {
        return new NdPromAstNode(30, (AbstractPromEntity) object, TOKEN_LABELS[30]);
    }

    /**
     * Bindings take 31, casts take 32 and class tests take 33; each one is still a single node
     * regardless of any operands the object holds.
     */
    public NdPromAstNode getToken(NdPromSrlBinding object) {
        return new NdPromAstNode(31, (AbstractPromEntity) object,
                TOKEN_LABELS[31]);
    }

    public NdPromAstNode getToken(NdPromSrlCast object) {
        return new NdPromAstNode(32, (AbstractPromEntity) object, TOKEN_LABELS[32]);
    }

    public NdPromAstNode getToken(NdPromSrlClassTest object) {
        return new NdPromAstNode(33, (AbstractPromEntity) object,
                TOKEN_LABELS[33]);
    }

    public NdPromAstNode getToken(NdPromSrlConcat object) {
        return new NdPromAstNode(34, (AbstractPromEntity) object,
                TOKEN_LABELS[34]);
    }

    /**
     * Every-indexed takes 35, indexed takes 37 and index takes 38; the identifier overload at 36
     * sits between them in the numbering.
     */
    public NdPromAstNode getToken(NdPromSrlEveryIndexed object) {
        return new NdPromAstNode(35, (AbstractPromEntity) object,
                TOKEN_LABELS[35]);
    }

    public NdPromAstNode getToken(NdPromSrlIdentifier object) {
        return new NdPromAstNode(36, (AbstractPromEntity) object,
                TOKEN_LABELS[36]);
    }

    public NdPromAstNode getToken(NdPromSrlIndexed object) {
        return new NdPromAstNode(37, (AbstractPromEntity) object,
                TOKEN_LABELS[37]);
    }

    public NdPromAstNode getToken(NdPromSrlIndex object) {
        return new NdPromAstNode(38, (AbstractPromEntity) object,
                TOKEN_LABELS[38]);
    }

    /**
     * Instantiation takes 39. Instantiation assignment is a separate overload at 65, and its promx
     * statement wrapper is at 66.
     */
    public NdPromAstNode getToken(NdPromSrlInstantiation object) {
        return new NdPromAstNode(39, (AbstractPromEntity) object,
                TOKEN_LABELS[39]);
    }

    public NdPromAstNode getToken(NdPromSrlIt object) {
        return new NdPromAstNode(40, (AbstractPromEntity) object, TOKEN_LABELS[40]);
    }

    /**
     * Member property takes 41 and method takes 42; each is its own node type, so a property
     * access and a method reference are never given the same id here.
     */
    public NdPromAstNode getToken(NdPromSrlMemberProperty object) {
        return new NdPromAstNode(41, (AbstractPromEntity) object,
                TOKEN_LABELS[41]);
    }

    public NdPromAstNode getToken(NdPromSrlMethod object) {
        return new NdPromAstNode(42, (AbstractPromEntity) object, TOKEN_LABELS[42]);
    }

    public NdPromAstNode getToken(NdPromSrlNew object) {
        return new NdPromAstNode(43, (AbstractPromEntity) object, TOKEN_LABELS[43]);
    }

    /**
     * Id 44 is next to new at 43; the two keep separate labels in slots 43 and 44.
     */
    public NdPromAstNode getToken(NdPromSrlOld object) {
        return new NdPromAstNode(44, (AbstractPromEntity) object, TOKEN_LABELS[44]);
    }

    /**
     * Quantified tests take 45 and quantities take 46. The object is passed whole, so any inner
     * quantity stays inside the payload unless a caller creates a separate node for it.
     */
    public NdPromAstNode getToken(NdPromSrlQuantifiedTest object) {
        return new NdPromAstNode(45, (AbstractPromEntity) object,
                TOKEN_LABELS[45]);
    }

    public NdPromAstNode getToken(NdPromSrlQuantity object) {
        return new NdPromAstNode(46, (AbstractPromEntity) object,
                TOKEN_LABELS[46]);
    }

    public NdPromAstNode getToken(NdPromSrlRaw object) {
        return new NdPromAstNode(47, (AbstractPromEntity) object, TOKEN_LABELS[47]);
    }

    /**
     * Available takes 48 and blank-string test takes 49, both under the same cast-and-construct
     * pattern.
     */
    public NdPromAstNode getToken(NdPromSrlAvailable object) {
        return new NdPromAstNode(48, (AbstractPromEntity) object,
                TOKEN_LABELS[48]);
    }

    public NdPromAstNode getToken(NdPromSrlBlankStringTest object) {
        return new NdPromAstNode(49, (AbstractPromEntity) object,
                TOKEN_LABELS[49]);
    }

    /**
     * The negatable unary expression takes 50 and the not expression takes 51. Which one a caller
     * gets depends only on the declared type of the reference passed.
     */
    public NdPromAstNode getToken(NdPromSrlNegatableUnaryExpression object) {
        return new NdPromAstNode(50, (AbstractPromEntity) object,
                TOKEN_LABELS[50]);
    }

    public NdPromAstNode getToken(NdPromSrlNot object) {
        return new NdPromAstNode(51, (AbstractPromEntity) object, TOKEN_LABELS[51]);
    }

    /**
     * The plus/minus unary expression takes 52, the last of the expression block that began at 25.
     */
    public NdPromAstNode getToken(NdPromSrlPlusMinusUnary object) {
        return new NdPromAstNode(52, (AbstractPromEntity) object,
                TOKEN_LABELS[52]);
    }

    /**
     * While takes 53 and until takes 54; the general loop overload is far from these, at 61.
     */
    public NdPromAstNode getToken(NdPromSrlWhile object) {
        return new NdPromAstNode(53, (AbstractPromEntity) object,
                TOKEN_LABELS[53]);
    }

    public NdPromAstNode getToken(NdPromSrlUntil object) {
        return new NdPromAstNode(54, (AbstractPromEntity) object,
                TOKEN_LABELS[54]);
    }

    /**
     * A flow-package test takes 55, inside the rule-language numbering rather than the flow block
     * 79 to 94. A range test on 79..94 therefore does not include it.
     */
    public NdPromAstNode getToken(NdPromFlowTest object) {
        return new NdPromAstNode(55, (AbstractPromEntity) object,
                TOKEN_LABELS[55]);
    }

    /**
     * The first overload without the cast. This promx statement wrapper goes to the constructor as
     * it is, as also happens for ids 57, 66, 73, 83, 86, 90, 91 and 95 to 101.
     */
    public NdPromAstNode getToken(NdModelSrlStatementExpression object) {
        return new NdPromAstNode(56, object,
                TOKEN_LABELS[56]);
    }

    /**
     * Id 57 turns a whole statement array into one node whose payload is the array reference
     * itself. This method checks neither null nor length, so an empty or null array still reaches
     * the constructor.
     */
    public NdPromAstNode getToken(NdPromSrlStatement[] object) {
        return new NdPromAstNode(57, object, TOKEN_LABELS[57]);
    }

    /**
     * Case takes 58, otherwise takes 59 and select takes 60. Each is created by its own call, so
     * building a select with its branches takes one call per part.
     */
    public NdPromAstNode getToken(NdPromSrlCase object) {
        return new NdPromAstNode(58, (AbstractPromEntity) object, TOKEN_LABELS[58]);
    }

    public NdPromAstNode getToken(NdPromSrlOtherwise object) {
        return new NdPromAstNode(59, (AbstractPromEntity) object,
                TOKEN_LABELS[59]);
    }

    public NdPromAstNode getToken(NdPromSrlSelect object) {
        return new NdPromAstNode(60, (AbstractPromEntity) object,
                TOKEN_LABELS[60]);
    }

    /**
     * Loop takes 61 and do takes 62, separate from the while and until ids at 53 and 54.
     */
    public NdPromAstNode getToken(NdPromSrlLoop object) {
        return new NdPromAstNode(61, (AbstractPromEntity) object, TOKEN_LABELS[61]);
    }

    public NdPromAstNode getToken(NdPromSrlDo object) {
        return new NdPromAstNode(62, (AbstractPromEntity) object, TOKEN_LABELS[62]);
    }

    /**
     * Arithmetic assignment takes 63 and plain assignment takes 64. Keeping them apart lets the
     * two be distinguished by token type alone.
     */
    public NdPromAstNode getToken(NdPromSrlArithmeticAssignment object) {
        return new NdPromAstNode(63, (AbstractPromEntity) object,
                TOKEN_LABELS[63]);
    }

    public NdPromAstNode getToken(NdPromSrlAssignment object) {
        return new NdPromAstNode(64, (AbstractPromEntity) object,
                TOKEN_LABELS[64]);
    }

    public NdPromAstNode getToken(NdPromSrlInstantiationAssignment object) {
        return new NdPromAstNode(65, (AbstractPromEntity) object,
                TOKEN_LABELS[65]);
    }

    /**
     * Id 66 is the promx statement form of instantiation assignment. It is distinct from the
     * rule-object overload at 65, so callers must use this wrapper's type to get 66.
     */
    public NdPromAstNode getToken(NdModelSrlInstantiationAssignmentStatement object) {
        return new NdPromAstNode(66, object,
                TOKEN_LABELS[66]);
    }

    /**
     * Blocks take 67, followed by create at 68 and delete at 69.
     */
    public NdPromAstNode getToken(NdPromSrlBlock object) {
        return new NdPromAstNode(67, (AbstractPromEntity) object,
                TOKEN_LABELS[67]);
    }

    public NdPromAstNode getToken(NdPromSrlCreate object) {
        return new NdPromAstNode(68, (AbstractPromEntity) object,
                TOKEN_LABELS[68]);
    }

    public NdPromAstNode getToken(NdPromSrlDelete object) {
        return new NdPromAstNode(69, (AbstractPromEntity) object,
                TOKEN_LABELS[69]);
    }

    /**
     * For-each takes 70, if takes 71 and local named object takes 72, all through the
     * AbstractPromEntity cast.
     */
    public NdPromAstNode getToken(NdPromSrlForEach object) {
        return new NdPromAstNode(70, (AbstractPromEntity) object,
                TOKEN_LABELS[70]);
    }

    public NdPromAstNode getToken(NdPromSrlIf object) {
        return new NdPromAstNode(71, (AbstractPromEntity) object, TOKEN_LABELS[71]);
    }

    public NdPromAstNode getToken(NdPromSrlLocalNamedObject object) {
        return new NdPromAstNode(72, (AbstractPromEntity) object,
                TOKEN_LABELS[72]);
    }

    /**
     * The composite initializer comes from the promx package and takes 73 without a cast, unlike
     * the rule objects on either side of it.
     */
    public NdPromAstNode getToken(NdPromSrlCompositeInitializer object) {
        return new NdPromAstNode(73, object,
                TOKEN_LABELS[73]);
    }

    /**
     * Return takes 74 and throw takes 75. The exception-handling group follows, with catch at 76
     * and finally at 77.
     */
    public NdPromAstNode getToken(NdPromSrlReturn object) {
        return new NdPromAstNode(74, (AbstractPromEntity) object,
                TOKEN_LABELS[74]);
    }

    public NdPromAstNode getToken(NdPromSrlThrow object) {
        return new NdPromAstNode(75, (AbstractPromEntity) object,
                TOKEN_LABELS[75]);
    }

    public NdPromAstNode getToken(NdPromSrlCatch object) {
        return new NdPromAstNode(76, (AbstractPromEntity) object,
                TOKEN_LABELS[76]);
    }

    public NdPromAstNode getToken(NdPromSrlFinally object) {
        return new NdPromAstNode(77, (AbstractPromEntity) object,
                TOKEN_LABELS[77]);
    }

    /**
     * Try takes 78, numbered after its catch (76) and finally (77) parts, so the id order does not
     * follow nesting.
     */
    public NdPromAstNode getToken(NdPromSrlTry object) {
        return new NdPromAstNode(78, (AbstractPromEntity) object, TOKEN_LABELS[78]);
    }

    /**
     * Flow variable takes 79, which opens the flow block running up to the ruleflow at 94.
     */
    public NdPromAstNode getToken(NdPromFlowVariable object) {
        return new NdPromAstNode(79, (AbstractPromEntity) object,
                TOKEN_LABELS[79]);
    }

    public NdPromAstNode getToken(NdPromFlowCondition object) {
        return new NdPromAstNode(80, (AbstractPromEntity) object,
                TOKEN_LABELS[80]);
    }

    public NdPromAstNode getToken(NdPromFlowInput object) {
        return new NdPromAstNode(81, (AbstractPromEntity) object,
                TOKEN_LABELS[81]);
    }

    /**
     * A single flow assignment takes 82; an array of them has its own overload at 83.
     */
    public NdPromAstNode getToken(NdPromFlowAssignment object) {
        return new NdPromAstNode(82, (AbstractPromEntity) object,
                TOKEN_LABELS[82]);
    }

    /**
     * Id 83 wraps a whole flow-assignment array, with the array reference as payload. A caller
     * wanting nodes for the group and for each element makes one call for the array plus one call
     * per element.
     */
    public NdPromAstNode getToken(NdPromFlowAssignment[] object) {
        return new NdPromAstNode(83, object, TOKEN_LABELS[83]);
    }

    public NdPromAstNode getToken(NdPromFlowEvent object) {
        return new NdPromAstNode(84, (AbstractPromEntity) object,
                TOKEN_LABELS[84]);
    }

    public NdPromAstNode getToken(NdPromFlowEventset object) {
        return new NdPromAstNode(85, (AbstractPromEntity) object,
                TOKEN_LABELS[85]);
    }

    /**
     * An event array takes 86, next to the single event at 84 and the eventset at 85; no null or
     * length check is made here.
     */
    public NdPromAstNode getToken(NdPromFlowEvent[] object) {
        return new NdPromAstNode(86, object, TOKEN_LABELS[86]);
    }

    public NdPromAstNode getToken(NdPromFlowFlow object) {
        return new NdPromAstNode(87, (AbstractPromEntity) object,
                TOKEN_LABELS[87]);
    }

    public NdPromAstNode getToken(NdPromFlowLoop object) {
        return new NdPromAstNode(88, (AbstractPromEntity) object,
                TOKEN_LABELS[88]);
    }

    public NdPromAstNode getToken(NdPromFlowSubprocess object) {
        return new NdPromAstNode(89, (AbstractPromEntity) object,
                TOKEN_LABELS[89]);
    }

    /**
     * The decision branch takes 90 and is passed without the cast, unlike the other flow-package
     * overloads.
     */
    public NdPromAstNode getToken(NdPromFlowDecisionBranch object) {
        return new NdPromAstNode(90, object,
                TOKEN_LABELS[90]);
    }

    /**
     * The promx branch test condition takes 91, between the decision branch at 90 and the decision
     * at 92.
     */
    public NdPromAstNode getToken(NdPromFlowBranchTestCondition object) {
        return new NdPromAstNode(91, object,
                TOKEN_LABELS[91]);
    }

    public NdPromAstNode getToken(NdPromFlowDecision object) {
        return new NdPromAstNode(92, (AbstractPromEntity) object,
                TOKEN_LABELS[92]);
    }

    public NdPromAstNode getToken(NdPromFlowTask object) {
        return new NdPromAstNode(93, (AbstractPromEntity) object,
                TOKEN_LABELS[93]);
    }

    /**
     * Ruleflow takes 94, the highest flow id, after task at 93.
     */
    public NdPromAstNode getToken(NdPromFlowRuleflow object) {
        return new NdPromAstNode(94, (AbstractPromEntity) object,
                TOKEN_LABELS[94]);
    }

    /**
     * The rules project takes 95, the only repository-root type here, passed without a cast.
     */
    public NdPromAstNode getToken(NdPromRulesProject object) {
        return new NdPromAstNode(95, object, TOKEN_LABELS[95]);
    }

    /**
     * Ids 96 to 101 cover the promx decision models. A DAG and its nodes take 96 and 97, and a
     * tree and its nodes take 98 and 99, so a container and its nodes always get different ids.
     */
    public NdPromAstNode getToken(NdModelDecisionDAG object) {
        return new NdPromAstNode(96, object, TOKEN_LABELS[96]);
    }

    public NdPromAstNode getToken(NdModelDecisionDAGNode object) {
        return new NdPromAstNode(97, object, TOKEN_LABELS[97]);
    }

    public NdPromAstNode getToken(NdModelDecisionTree object) {
        return new NdPromAstNode(98, object, TOKEN_LABELS[98]);
    }

    public NdPromAstNode getToken(NdModelDecisionTreeNode object) {
        return new NdPromAstNode(99, object, TOKEN_LABELS[99]);
    }

    public NdPromAstNode getToken(NdModelDecisionTable object) {
        return new NdPromAstNode(100, object, TOKEN_LABELS[100]);
    }

    /**
     * The score model takes 101, the highest id. A new overload should use 102 and read
     * TOKEN_LABELS[102], which requires a matching label to be appended to that array.
     */
    public NdPromAstNode getToken(NdModelScoreModel object) {
        return new NdPromAstNode(101, object, TOKEN_LABELS[101]);
    }
}
