/*
 * Dotted-path node whose left child is an identifier or another path and whose right child is an
 * identifier, kind id 11. getPathName flattens the chain into one dotted string by recursing down
 * the left side.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlPathExprNode extends NdQueryAstNode implements NdQlTraversable {
	public NdQlPathExprNode(
		   NdQueryAstNode leftArg,
		   NdQueryAstNode rightArg,
           NdQuerySourceLocation location) {
      super(11,leftArg,rightArg,location);
   }

   /**
    * For a.b.c the tree is path(path(a,b),c): the inner call yields "a.b", then ".c" is appended,
    * giving "a.b.c". Namespaces are left out.
    */
   public String getPathName() {
      String leftString;
      NdQueryAstNode left = (NdQueryAstNode) super.getElements()[0];

      // 10 is the identifier node id
      if (left.getId() == 10) {
         leftString = (((NdQlIdentifierNode) left).getIdentifier());
      }
      else {
         leftString = (((NdQlPathExprNode) left).getPathName());
      }

      // The right child must be an identifier node, or the cast throws.
      NdQlIdentifierNode right = (NdQlIdentifierNode) super.getElements()[1];
      return (new StringBuffer())
         .append(leftString)
         .append('.')
         .append(right.getIdentifier())
         .toString();
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
