/*
 * Callback contract for the pre visit, matching the post-visit interface overload for overload
 * over the same node classes. A node's acceptPre passes itself as this, so its static class
 * selects the overload at compile time. The returned Object goes back to the caller unchanged,
 * which lets a visitor thread state through arg. A new node class needs an overload here, in the
 * post-visit interface and in every implementation; the empty statement node has none and bypasses
 * the visitor.
 */
package com.quarilix.verifier.query.ql;

public interface NdQlAstForwardVisitor {
   /**
    * Literal overloads come first, then identifiers and paths, then expressions, then statements;
    * the order does not affect dispatch.
    */
   public Object visitPre(NdQlLogicalLiteralNode node,Object arg);

   public Object visitPre(NdQlIntegerLiteralNode node,Object arg);

   public Object visitPre(NdQlRealLiteralNode node,Object arg);

   public Object visitPre(NdQlStringLiteralNode node,Object arg);

   public Object visitPre(NdQlDateLiteralNode node,Object arg);

   public Object visitPre(NdQlTimeLiteralNode node,Object arg);

   public Object visitPre(NdQlTimeStampLiteralNode node,Object arg);

   public Object visitPre(NdQlNullLiteralNode node,Object arg);

   public Object visitPre(NdQlSpecialLiteralNode node,Object arg);

   public Object visitPre(NdQlQuantityLiteralNode node,Object arg);

   public Object visitPre(NdQlIdentifierNode node,Object arg);

   public Object visitPre(NdQlPathExprNode node,Object arg);

   public Object visitPre(NdQlCmpExprNode node,Object arg);

   public Object visitPre(NdQlCmpTernaryExprNode node,Object arg);

   public Object visitPre(NdQlPrimaryExprNode node,Object arg);

   public Object visitPre(NdQlScopeExprNode node,Object arg);

   public Object visitPre(NdQlAddExprNode node,Object arg);

   public Object visitPre(NdQlSubExprNode node,Object arg);

   public Object visitPre(NdQlMulExprNode node,Object arg);

   public Object visitPre(NdQlDivExprNode node,Object arg);

   public Object visitPre(NdQlNegExprNode node,Object arg);

   public Object visitPre(NdQlAndExprNode node,Object arg);

   public Object visitPre(NdQlOrExprNode node,Object arg);

   public Object visitPre(NdQlNotExprNode node,Object arg);

   public Object visitPre(NdQlForallExprNode node,Object arg);

   public Object visitPre(NdQlExistsExprNode node,Object arg);

   public Object visitPre(NdQlRangeExprNode node,Object arg);

   public Object visitPre(NdQlRangeContinuousExprNode node,Object arg);

   public Object visitPre(NdQlPredicateExprNode node,Object arg);

   public Object visitPre(NdQlStructExprNode node,Object arg);

   public Object visitPre(NdQlConsequentStmtNode node,Object arg);

   public Object visitPre(NdQlQueryStmtNode node,Object arg);

   public Object visitPre(NdQlFactStmtNode node,Object arg);

   public Object visitPre(NdQlRuleStmtNode node,Object arg);

   public Object visitPre(NdQlQueryUnitNode node,Object arg);
}
