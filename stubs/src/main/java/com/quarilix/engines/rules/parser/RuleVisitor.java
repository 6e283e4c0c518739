// Stand-in for the rule-language parser's RuleVisitor: the visitor over the nodes of the parse tree.
package com.quarilix.engines.rules.parser;

public abstract class RuleVisitor
{
    public abstract void visitLogical(LogicalExpression node) throws RuleVisitException;

    public abstract void visitOptionalAssignment(OptionalAssignment node) throws RuleVisitException;

    public abstract void visitRequiredAssignment(RequiredAssignment node) throws RuleVisitException;

    public abstract void visitBlankStringTest(BlankStringTest node) throws RuleVisitException;

    public abstract void visitEmptyCollectionTest(EmptyCollectionTest node) throws RuleVisitException;

    public abstract void visitComparison(ComparisonExpression node) throws RuleVisitException;

    public abstract void visitAssignmentOrComparison(AssignmentOrComparison node) throws RuleVisitException;

    public abstract void visitArithmeticPair(ArithmeticPairExpression node) throws RuleVisitException;

    public abstract void visitArithmeticSimple(ArithmeticExpression node) throws RuleVisitException;

    public abstract void visitRelation(RelationExpression node) throws RuleVisitException;

    public abstract void visitBlock(BlockStatement node) throws RuleVisitException;

    public abstract void visitCall(CallExpression node) throws RuleVisitException;

    public abstract void visitCase(CaseClause node) throws RuleVisitException;

    public abstract void visitCast(CastExpression node) throws RuleVisitException;

    public abstract void visitCatch(CatchClause node) throws RuleVisitException;

    public abstract void visitBetween(BetweenExpression node) throws RuleVisitException;

    public abstract void visitConcat(ConcatExpression node) throws RuleVisitException;

    public abstract void visitConstant(ConstantExpression node) throws RuleVisitException;

    public abstract void visitCreate(CreateExpression node) throws RuleVisitException;

    public abstract void visitDelete(DeleteStatement node) throws RuleVisitException;

    public abstract void visitEveryIndexed(EveryIndexedExpression node) throws RuleVisitException;

    public abstract void visitForEach(ForEachStatement node) throws RuleVisitException;

    public abstract void visitIdentifier(IdentifierExpression node) throws RuleVisitException;

    public abstract void visitIf(IfStatement node) throws RuleVisitException;

    public abstract void visitIndexed(IndexedExpression node) throws RuleVisitException;

    public abstract void visitInstantiation(InstantiationExpression node) throws RuleVisitException;

    public abstract void visitDeclaration(DeclarationStatement node) throws RuleVisitException;

    public abstract void visitIt(ItExpression node) throws RuleVisitException;

    public abstract void visitLoop(LoopStatement node) throws RuleVisitException;

    public abstract void visitMember(MemberExpression node) throws RuleVisitException;

    public abstract void visitModifier(ModifierExpression node) throws RuleVisitException;

    public abstract void visitNot(NotExpression node) throws RuleVisitException;

    public abstract void visitProperty(PropertyExpression node) throws RuleVisitException;

    public abstract void visitPlusMinusUnary(UnaryExpression node) throws RuleVisitException;

    public abstract void visitQuantifiedTest(QuantifiedTest node) throws RuleVisitException;

    public abstract void visitQuantity(QuantityExpression node) throws RuleVisitException;

    public abstract void visitReturn(ReturnStatement node) throws RuleVisitException;

    public abstract void visitSelect(SelectStatement node) throws RuleVisitException;

    public abstract void visitThrow(ThrowStatement node) throws RuleVisitException;

    public abstract void visitTry(TryStatement node) throws RuleVisitException;

    public abstract void visitRule(RuleStatement node) throws RuleVisitException;
}
