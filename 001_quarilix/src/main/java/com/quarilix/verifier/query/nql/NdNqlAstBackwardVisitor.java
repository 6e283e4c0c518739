/*
 * Declares one visitPost overload per concrete node type. Each node's acceptPost calls
 * visitor.visitPost(this, arg), and there "this" has the node's own static type, so Java picks the
 * matching overload at compile time. No cast or type switch is needed, and the Object returned
 * flows back to the caller of acceptPost.
 */
package com.quarilix.verifier.query.nql;

public interface NdNqlAstBackwardVisitor
{
    /**
     * Literal overloads come first. A concrete visitor class must implement every method here,
     * because none has a default body.
     */
    public Object visitPost( NdNqlLogicalLiteralNode n, Object arg );
    public Object visitPost( NdNqlIntegerLiteralNode n, Object arg );
    public Object visitPost( NdNqlRealLiteralNode n, Object arg );
    public Object visitPost( NdNqlStringLiteralNode n, Object arg );
    public Object visitPost( NdNqlDateLiteralNode n, Object arg );
    public Object visitPost( NdNqlTimeLiteralNode n, Object arg );
    public Object visitPost( NdNqlTimeStampLiteralNode n, Object arg );
    public Object visitPost( NdNqlNullLiteralNode n, Object arg );
    public Object visitPost( NdNqlSpecialLiteralNode n, Object arg );
    public Object visitPost( NdNqlQuantityLiteralNode n, Object arg );
    public Object visitPost( NdNqlInfinityLiteralNode n, Object arg );
    /**
     * In the shown code the identifier, it and is nodes are leaves: their constructors hand the
     * base class no child elements.
     */
    public Object visitPost( NdNqlIdentifierNode n, Object arg );
    public Object visitPost( NdNqlItNode n, Object arg );
    public Object visitPost( NdNqlIsNode n, Object arg );
    public Object visitPost( NdNqlPredicateNameNode n, Object arg );
    public Object visitPost( NdNqlVariableDefExprNode n, Object arg );
    public Object visitPost( NdNqlSubjectNameExprNode n, Object arg );
    public Object visitPost( NdNqlPathExprNode n, Object arg );
    public Object visitPost( NdNqlPrimaryExprNode n, Object arg );
    /**
     * Comparison overloads. The plain form carries one NdOperator and two operands. The ternary
     * form has three operands and two operators. The effective form holds a flag fixed when it is
     * built.
     */
    public Object visitPost( NdNqlCmpExprNode n, Object arg );
    public Object visitPost( NdNqlCmpTernaryExprNode n, Object arg );
    public Object visitPost( NdNqlCmpEffectiveExprNode n, Object arg );
    public Object visitPost( NdNqlRangeExprNode n, Object arg );
    public Object visitPost( NdNqlRangeContinuousExprNode n, Object arg );
    public Object visitPost( NdNqlScopeExprNode n, Object arg );
    /**
     * The add and div nodes pass exactly two operands to the base class; their acceptPost methods
     * land on these overloads.
     */
    public Object visitPost( NdNqlAddExprNode n, Object arg );
    public Object visitPost( NdNqlSubExprNode n, Object arg );
    public Object visitPost( NdNqlMulExprNode n, Object arg );
    public Object visitPost( NdNqlDivExprNode n, Object arg );
    public Object visitPost( NdNqlNegExprNode n, Object arg );
    public Object visitPost( NdNqlAndExprNode n, Object arg );
    public Object visitPost( NdNqlOrExprNode n, Object arg );
    public Object visitPost( NdNqlNotExprNode n, Object arg );
    public Object visitPost( NdNqlForallExprNode n, Object arg );
    public Object visitPost( NdNqlExistsExprNode n, Object arg );
    public Object visitPost( NdNqlPredicateExprNode n, Object arg );
    public Object visitPost( NdNqlTripleExprNode n, Object arg );
    public Object visitPost( NdNqlStructExprNode n, Object arg );
    public Object visitPost( NdNqlListExprNode n, Object arg );
    /**
     * Statement overloads. NdNqlEmptyStmtNode has none because its accept methods return arg
     * without calling the visitor, so no visitPost call is ever made for it.
     */
    public Object visitPost( NdNqlConsequentStmtNode n, Object arg );
    public Object visitPost( NdNqlQueryStmtNode n, Object arg );
    public Object visitPost( NdNqlFactStmtNode n, Object arg );
    public Object visitPost( NdNqlRuleStmtNode n, Object arg );
    public Object visitPost( NdNqlQueryUnitNode n, Object arg );


}
