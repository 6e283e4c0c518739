/*
 * Double-dispatch callback over the SRL object model, with one visit overload per model type. An
 * entity's accept method calls visitor.visit(this), and Java picks the overload at compile time
 * from the entity's static type. Every method may throw the checked NdRomException, which accept
 * passes on to its caller. Adding a model type means adding an overload here and in every
 * implementation.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.NdRomException;

/**
 * SRL object model visitor.
 */
public interface NdPromSrlObjectModelVisitor {

	/**
	 * Each implementing entity must match exactly one most specific overload, or
	 * visitor.visit(this) in its accept method will not compile. Adding an overload for a second
	 * interface that some entity also implements can create that ambiguity.
	 */
	void visit(NdPromSrlArg value) throws NdRomException;

	void visit(NdPromSrlArithmetic value) throws NdRomException;

	void visit(NdPromSrlArithmeticAssignment value) throws NdRomException;

	void visit(NdPromSrlArray value) throws NdRomException;

	void visit(NdPromSrlAssignment value) throws NdRomException;

	void visit(NdPromSrlAssociation value) throws NdRomException;

	void visit(NdPromSrlAssociationFrom value) throws NdRomException;

	void visit(NdPromSrlAssociationTo value) throws NdRomException;

	void visit(NdPromSrlAvailable value) throws NdRomException;

	void visit(NdPromSrlBetween value) throws NdRomException;

	void visit(NdPromSrlBinding value) throws NdRomException;

	void visit(NdPromSrlBlankStringTest value) throws NdRomException;

	void visit(NdPromSrlBlock value) throws NdRomException;

	void visit(NdPromSrlBody value) throws NdRomException;

	void visit(NdPromSrlCall value) throws NdRomException;

	void visit(NdPromSrlCase value) throws NdRomException;

	void visit(NdPromSrlCaseAction value) throws NdRomException;

	void visit(NdPromSrlCast value) throws NdRomException;

	void visit(NdPromSrlCatch value) throws NdRomException;

	void visit(NdPromSrlClassTest value) throws NdRomException;

	void visit(NdPromSrlCollection value) throws NdRomException;

	void visit(NdPromSrlComparison value) throws NdRomException;

	void visit(NdPromSrlConcat value) throws NdRomException;

	void visit(NdPromSrlConstBuiltIn value) throws NdRomException;

	void visit(NdPromSrlConstDate value) throws NdRomException;

	void visit(NdPromSrlConstInteger value) throws NdRomException;

	void visit(NdPromSrlConstMoney value) throws NdRomException;

	void visit(NdPromSrlConstraint value) throws NdRomException;

	void visit(NdPromSrlConstReal value) throws NdRomException;

	void visit(NdPromSrlConstString value) throws NdRomException;

	void visit(NdPromSrlConstTime value) throws NdRomException;

	void visit(NdPromSrlConstTimeStamp value) throws NdRomException;

	void visit(NdPromSrlCreate value) throws NdRomException;

	void visit(NdPromSrlDelete value) throws NdRomException;

	void visit(NdPromSrlDo value) throws NdRomException;

	void visit(NdPromSrlElse value) throws NdRomException;

	void visit(NdPromSrlNegatableUnaryExpression value) throws NdRomException;

	void visit(NdPromSrlEventRule entity) throws NdRomException;

	void visit(NdPromSrlEveryIndexed value)throws NdRomException;

	void visit(NdPromSrlFinally value) throws NdRomException;

	void visit(NdPromSrlForEach value) throws NdRomException;

	void visit(NdPromSrlFunction value) throws NdRomException;

	void visit(NdPromSrlRuleflowFunctional value) throws NdRomException;

	void visit(NdPromSrlIdentifier value) throws NdRomException;

	void visit(NdPromSrlIf value) throws NdRomException;

	void visit(NdPromSrlIndex value) throws NdRomException;

	void visit(NdPromSrlIndexed value) throws NdRomException;

	/**
	 * NdPromSrlNamedObjectContentImpl.getSrlInitializer returns this type, cast from its
	 * initializer content.
	 */
	void visit(NdPromSrlInitializer value) throws NdRomException;

	void visit(NdPromSrlInitialValue value) throws NdRomException;

	void visit(NdPromSrlInstantiation value) throws NdRomException;

	void visit(NdPromSrlInstantiationAssignment value) throws NdRomException;

	void visit(NdPromSrlIt value) throws NdRomException;

	void visit(NdPromSrlLocalNamedObject value) throws NdRomException;

	void visit(NdPromSrlLogical value) throws NdRomException;

	void visit(NdPromSrlLoop value) throws NdRomException;

	void visit(NdPromSrlLowerLimit value) throws NdRomException;

	void visit(NdPromSrlMemberProperty value) throws NdRomException;

	void visit(NdPromSrlMethod value) throws NdRomException;

	/**
	 * NdPromSrlNamedObjectContentImpl implements this interface and passes itself to visit from
	 * its accept methods.
	 */
	void visit(NdPromSrlNamedObject value) throws NdRomException;

	/**
	 * New and Old expressions both expose getPropertyName, but they are dispatched to separate
	 * overloads.
	 */
	void visit(NdPromSrlNew value) throws NdRomException;

	/**
	 * NdPromSrlNot declares no members beyond NdPromSrlUnaryExpression, so this overload is what
	 * separates it from other unary expressions.
	 */
	void visit(NdPromSrlNot value) throws NdRomException;

	void visit(NdPromSrlOld value) throws NdRomException;

	void visit(NdPromSrlOtherwise value) throws NdRomException;

	/**
	 * Parameters expose a name, a comment and a generic type.
	 */
	void visit(NdPromSrlParameter value) throws NdRomException;

	/**
	 * NdPromSrlPatternContentImpl implements this interface and passes itself to visit from its
	 * accept methods.
	 */
	void visit(NdPromSrlPattern value) throws NdRomException;

	/**
	 * The sign is read through getSrlPlusMinusUnaryOp, whose codes are the constants PLUS and
	 * MINUS.
	 */
	void visit(NdPromSrlPlusMinusUnary value) throws NdRomException;

	/**
	 * Priority values carry an expression and an immediate flag.
	 */
	void visit(NdPromSrlPriority value) throws NdRomException;

	/**
	 * NdPromSrlNamedObject.getSrlProperties returns an array of this type.
	 */
	void visit(NdPromSrlProperty value) throws NdRomException;

	void visit(NdPromSrlQuantifiedTest entity) throws NdRomException;

	void visit(NdPromSrlQuantity entity) throws NdRomException;

	void visit(NdPromSrlRaw value) throws NdRomException;

	void visit(NdPromSrlReasonCode value) throws NdRomException;

	void visit(NdPromSrlReasonCodeList value) throws NdRomException;

	void visit(NdPromSrlReturn value) throws NdRomException;

	void visit(NdPromSrlRule entity) throws NdRomException;

	void visit(NdPromSrlRuleActionElse value) throws NdRomException;

	void visit(NdPromSrlRuleActionThen value) throws NdRomException;

	void visit(NdPromSrlRuleBody value) throws NdRomException;

	void visit(NdPromSrlRuleCondition value) throws NdRomException;

	void visit(NdPromSrlRuleset value) throws NdRomException;

	void visit(NdPromSrlSelect value) throws NdRomException;

	void visit(NdPromSrlTemporalConstraints value) throws NdRomException;

	void visit(NdPromSrlTest value) throws NdRomException;

	void visit(NdPromSrlThen value) throws NdRomException;

	void visit(NdPromSrlThrow value) throws NdRomException;

	void visit(NdPromSrlTry value) throws NdRomException;

	void visit(NdPromSrlTryBody value) throws NdRomException;

	void visit(NdPromSrlType value) throws NdRomException;

	void visit(NdPromSrlUntil value) throws NdRomException;

	void visit(NdPromSrlUpperLimit value) throws NdRomException;

	void visit(NdPromSrlVariable value) throws NdRomException;

	void visit(NdPromSrlVariableDeclaration value) throws NdRomException;

	void visit(NdPromSrlWhile value) throws NdRomException;
}
