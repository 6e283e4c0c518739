// Stand-in for the rule-language parser's ParseNodeVisitor: the visitor over the nodes of the parse tree.
package com.quarilix.engines.rules.parser;

public abstract class ParseNodeVisitor
{
    public abstract void visitLogical(LogicalNode node) throws VisitorException;

    public abstract void visitArithmetic(ArithmeticNode node) throws VisitorException;

    public abstract void visitArithmeticAssignment(ArithmeticAssignmentNode node) throws VisitorException;

    public abstract void visitArithmeticAssignmentRequired(RequiredArithmeticAssignmentNode node) throws VisitorException;

    public abstract void visitBlankStringTest(BlankStringTestNode node) throws VisitorException;

    public abstract void visitComparison(ComparisonNode node) throws VisitorException;

    public abstract void visitComparisonWithNegation(ComparisonWithNegationNode node) throws VisitorException;

    public abstract void visitAssignmentOrComparison(AssignmentOrComparisonNode node) throws VisitorException;

    public abstract void visitEmptyCollectionTest(EmptyCollectionTestNode node) throws VisitorException;

    public abstract void visitArithmeticBinary(ArithmeticBinaryNode node) throws VisitorException;

    public abstract void visitBetween(BetweenNode node) throws VisitorException;

    public abstract void visitModifier(ModifierNode node) throws VisitorException;

    public abstract void visitNot(NotNode node) throws VisitorException;

    public abstract void visitPlusMinusUnary(PlusMinusUnaryNode node) throws VisitorException;

    public abstract void visitBlock(BlockNode node) throws VisitorException;

    public abstract void visitCall(CallNode node) throws VisitorException;

    public abstract void visitCase(CaseNode node) throws VisitorException;

    public abstract void visitCast(CastNode node) throws VisitorException;

    public abstract void visitCatch(CatchNode node) throws VisitorException;

    public abstract void visitConcat(ConcatNode node) throws VisitorException;

    public abstract void visitConstant(ConstantNode node) throws VisitorException;

    public abstract void visitCreate(CreateNode node) throws VisitorException;

    public abstract void visitDeclaration(DeclarationNode node) throws VisitorException;

    public abstract void visitDelete(DeleteNode node) throws VisitorException;

    public abstract void visitForEach(ForEachNode node) throws VisitorException;

    public abstract void visitIdentifier(IdentifierNode node) throws VisitorException;

    public abstract void visitIf(IfNode node) throws VisitorException;

    public abstract void visitIndexed(IndexedNode node) throws VisitorException;

    public abstract void visitInstantiation(InstantiationNode node) throws VisitorException;

    public abstract void visitIt(ItNode node) throws VisitorException;

    public abstract void visitLoop(LoopNode node) throws VisitorException;

    public abstract void visitMember(MemberNode node) throws VisitorException;

    public abstract void visitPropertyAccess(PropertyAccessNode node) throws VisitorException;

    public abstract void visitQuantifiedTest(QuantifiedTestNode node) throws VisitorException;

    public abstract void visitQuantity(QuantityNode node) throws VisitorException;

    public abstract void visitReturn(ReturnNode node) throws VisitorException;

    public abstract void visitSelect(SelectNode node) throws VisitorException;

    public abstract void visitThrow(ThrowNode node) throws VisitorException;

    public abstract void visitTry(TryNode node) throws VisitorException;

    public abstract void visitRule(RuleNode node) throws VisitorException;
}
