/*
 * Static factories that build verification messages for consistency anomalies. Each anomaly
 * overload wraps the sender name, anomaly type and id into an NdVerificationMessageImpl, together
 * with an argument array whose length and order depend on which overload is called. The cancel
 * factory instead delegates to the verifier status message.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

public class NdConsistencyAnomalyHelper
{
   /**
    * Builds an anomaly with a single argument, which points only at the given AST node.
    */
   public static NdVerificationMessage makeAnomaly(String senderName,
                                           NdAnomalyType anomalyType,
                                           String   id,
                                           NdExternalAstNode externalASTNode )
   {
      return new NdVerificationMessageImpl(senderName,anomalyType,id,
         new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(externalASTNode)});
   }

   /**
    * Builds an anomaly with one argument that pairs the predicate's core text with the predicate's
    * own AST node. The topLevelPredicate must be non-null, because both its core and
    * getExternalAstNode are read.
    */
   public static NdVerificationMessage makeAnomalyWithFormula(String senderName,
                                           NdAnomalyType anomalyType,
                                           String   id,
                                           NdTopLevelPredicate topLevelPredicate )
   {
      return new NdVerificationMessageImpl(senderName,anomalyType,id,
         new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(topLevelPredicate.core.toString(),topLevelPredicate.getExternalAstNode())});
   }

   /**
    * Builds a status message rather than an anomaly, by passing msg straight to
    * makeVerifierCanceled.
    */
   public static NdVerificationMessage makeCancelledMessage( String msg )
   {
       return NdVerificationStatusMessage.makeVerifierCanceled(msg);

   }

   /**
    * Builds three arguments in a fixed order: the term node alone, then the predicate core text
    * with no node, then the fact path tied to the fact node.
    */
   public static NdVerificationMessage makeAnomalyWithFormula(String senderName,
                                           NdAnomalyType anomalyType,
                                           String   id,
                                           NdTopLevelPredicate topLevelPredicate,
                                           NdExternalAstNode termNode,
                                           NdExternalAstNode factNode,
                                           String factpath
                                           )
   {
      NdVerificationMessageArg args[] = {
                 new NdVerificationMessageArgImpl(termNode)
                ,new NdVerificationMessageArgImpl(topLevelPredicate.core.toString())
                ,new NdVerificationMessageArgImpl(factpath,factNode)
                };
      NdVerificationMessage ret = new NdVerificationMessageImpl(senderName,anomalyType,id,args);
      return ret;
   }

   /**
    * Builds two arguments in a fixed order. The first ties the attribute name to the predicate's
    * AST node, and the second ties the description to the offending node.
    */
   public static NdVerificationMessage makeAnomaly(String senderName,
                                           NdAnomalyType anomalyType,
                                           String   id,
                                           NdTopLevelPredicate topLevelPredicate,
                                           String attributeName,
                                           NdExternalAstNode offensiveNode,
                                           String description )
   {
      NdVerificationMessageArg args[] = {
                 new NdVerificationMessageArgImpl(attributeName,topLevelPredicate.getExternalAstNode())
                ,new NdVerificationMessageArgImpl(description,offensiveNode)
                };
      NdVerificationMessage ret = new NdVerificationMessageImpl(senderName,anomalyType,id,args);
      return ret;
   }

}
