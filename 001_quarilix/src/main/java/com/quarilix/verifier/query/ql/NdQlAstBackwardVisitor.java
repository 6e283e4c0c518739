/*
 * Callback contract for the post visit, with one visitPost overload per node class. A node's
 * acceptPost passes itself as this, so its static class picks the overload at compile time. The
 * Object returned here goes back through acceptPost to its caller unchanged, which lets a visitor
 * carry a result or context through arg. Adding a node class needs a new overload here, in the
 * pre-visit interface and in every implementation. The empty statement node has no overload and
 * skips the visitor entirely.
 */
package com.quarilix.verifier.query.ql;

public interface NdQlAstBackwardVisitor {
   /**
    * Literal overloads come first, then identifiers and paths, then expressions, then statements;
    * this order has no effect on which overload is chosen.
    */
   public Object visitPost(NdQlLogicalLiteralNode node,Object arg);

   public Object visitPost(NdQlIntegerLiteralNode node,Object arg);

   public Object visitPost(NdQlRealLiteralNode node,Object arg);

   public Object visitPost(NdQlStringLiteralNode node,Object arg);

   public Object visitPost(NdQlDateLiteralNode node,Object arg);

   public Object visitPost(NdQlTimeLiteralNode node,Object arg);

   public Object visitPost(NdQlTimeStampLiteralNode node,Object arg);

   public Object visitPost(NdQlNullLiteralNode node,Object arg);

   public Object visitPost(NdQlSpecialLiteralNode node,Object arg);

   public Object visitPost(NdQlQuantityLiteralNode node,Object arg);

   public Object visitPost(NdQlIdentifierNode node,Object arg);

   public Object visitPost(NdQlPathExprNode node,Object arg);

   public Object visitPost(NdQlCmpExprNode node,Object arg);

   /**
    * Ternary comparisons get their own overload apart from binary comparisons, so a visitor that
    * handles comparisons must implement both.
    */
   public Object visitPost(NdQlCmpTernaryExprNode node,Object arg);

   public Object visitPost(NdQlPrimaryExprNode node,Object arg);

   public Object visitPost(NdQlScopeExprNode node,Object arg);

   public Object visitPost(NdQlAddExprNode node,Object arg);

   public Object visitPost(NdQlSubExprNode node,Object arg);

   public Object visitPost(NdQlMulExprNode node,Object arg);

   public Object visitPost(NdQlDivExprNode node,Object arg);

   public Object visitPost(NdQlNegExprNode node,Object arg);

   public Object visitPost(NdQlAndExprNode node,Object arg);

   public Object visitPost(NdQlOrExprNode node,Object arg);

   public Object visitPost(NdQlNotExprNode node,Object arg);

   public Object visitPost(NdQlForallExprNode node,Object arg);

   public Object visitPost(NdQlExistsExprNode node,Object arg);

   public Object visitPost(NdQlRangeExprNode node,Object arg);

   public Object visitPost(NdQlRangeContinuousExprNode node,Object arg);

   public Object visitPost(NdQlPredicateExprNode node,Object arg);

   public Object visitPost(NdQlStructExprNode node,Object arg);

   public Object visitPost(NdQlConsequentStmtNode node,Object arg);

   public Object visitPost(NdQlQueryStmtNode node,Object arg);

   public Object visitPost(NdQlFactStmtNode node,Object arg);

   public Object visitPost(NdQlRuleStmtNode node,Object arg);

   public Object visitPost(NdQlQueryUnitNode node,Object arg);
}
