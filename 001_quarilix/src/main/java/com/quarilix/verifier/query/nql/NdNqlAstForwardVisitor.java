/*
 * Declares one visitPre overload per concrete node type. Every shown node's acceptPre calls
 * visitor.visitPre(this, arg), so the static type of "this" selects the overload with no casting.
 * The visitor's return value is passed back unchanged by acceptPre, which lets a visitor thread a
 * value through arg and the result.
 */
package com.quarilix.verifier.query.nql;

public interface NdNqlAstForwardVisitor
{
    /**
     * Literal overloads; the date and integer nodes among them expose their wrapped constant
     * through getValue.
     */
    public Object visitPre( NdNqlLogicalLiteralNode n, Object arg );
    public Object visitPre( NdNqlIntegerLiteralNode n, Object arg );
    public Object visitPre( NdNqlRealLiteralNode n, Object arg );
    public Object visitPre( NdNqlStringLiteralNode n, Object arg );
    public Object visitPre( NdNqlDateLiteralNode n, Object arg );
    public Object visitPre( NdNqlTimeLiteralNode n, Object arg );
    public Object visitPre( NdNqlTimeStampLiteralNode n, Object arg );
    public Object visitPre( NdNqlNullLiteralNode n, Object arg );
    public Object visitPre( NdNqlSpecialLiteralNode n, Object arg );
    public Object visitPre( NdNqlQuantityLiteralNode n, Object arg );
    public Object visitPre( NdNqlInfinityLiteralNode n, Object arg );
    /**
     * Leaf name nodes. An identifier carries a name and a namespace, while the it and is nodes
     * hold no data of their own.
     */
    public Object visitPre( NdNqlIdentifierNode n, Object arg );
    public Object visitPre( NdNqlItNode n, Object arg );
    public Object visitPre( NdNqlIsNode n, Object arg );
    public Object visitPre( NdNqlPredicateNameNode n, Object arg );
    public Object visitPre( NdNqlVariableDefExprNode n, Object arg );
    public Object visitPre( NdNqlSubjectNameExprNode n, Object arg );
    public Object visitPre( NdNqlPathExprNode n, Object arg );
    public Object visitPre( NdNqlPrimaryExprNode n, Object arg );
    /**
     * Comparison overloads. The effective variant can be asked isTimeRange, and the ternary
     * variant has getLeftOperator and getRightOperator.
     */
    public Object visitPre( NdNqlCmpExprNode n, Object arg );
    public Object visitPre( NdNqlCmpTernaryExprNode n, Object arg );
    public Object visitPre( NdNqlCmpEffectiveExprNode n, Object arg );
    public Object visitPre( NdNqlRangeExprNode n, Object arg );
    public Object visitPre( NdNqlRangeContinuousExprNode n, Object arg );
    public Object visitPre( NdNqlScopeExprNode n, Object arg );
    /**
     * Arithmetic and logical binary nodes, each built from two operand subtrees.
     */
    public Object visitPre( NdNqlAddExprNode n, Object arg );
    public Object visitPre( NdNqlSubExprNode n, Object arg );
    public Object visitPre( NdNqlMulExprNode n, Object arg );
    public Object visitPre( NdNqlDivExprNode n, Object arg );
    public Object visitPre( NdNqlNegExprNode n, Object arg );
    public Object visitPre( NdNqlAndExprNode n, Object arg );
    public Object visitPre( NdNqlOrExprNode n, Object arg );
    public Object visitPre( NdNqlNotExprNode n, Object arg );
    /**
     * Quantifier overloads. A forall node is always constructed with a body argument, while an
     * exists node can also be built from variables alone.
     */
    public Object visitPre( NdNqlForallExprNode n, Object arg );
    public Object visitPre( NdNqlExistsExprNode n, Object arg );
    public Object visitPre( NdNqlPredicateExprNode n, Object arg );
    public Object visitPre( NdNqlTripleExprNode n, Object arg );
    public Object visitPre( NdNqlStructExprNode n, Object arg );
    public Object visitPre( NdNqlListExprNode n, Object arg );
    /**
     * No visitPre overload exists for empty statements, since NdNqlEmptyStmtNode.acceptPre returns
     * arg directly.
     */
    public Object visitPre( NdNqlConsequentStmtNode n, Object arg );
    public Object visitPre( NdNqlQueryStmtNode n, Object arg );
    public Object visitPre( NdNqlFactStmtNode n, Object arg );
    public Object visitPre( NdNqlRuleStmtNode n, Object arg );
    public Object visitPre( NdNqlQueryUnitNode n, Object arg );


}
