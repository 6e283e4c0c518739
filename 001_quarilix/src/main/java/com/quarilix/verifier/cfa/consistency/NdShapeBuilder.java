package com.quarilix.verifier.cfa.consistency;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.er.NdExternalAstNode;

import java.util.List;

/**
 * Builds shapes (decomposition trees) for a given sub-process.
 */
public class NdShapeBuilder extends NdSplitCoverageVerifier {
   public final static String COMPONENT_ID = "ShapeBuilder";

   /**
    * Builds shapes (decomposition trees) for a given PROM sub-process.
    */
   public NdShapeBuilder() {
   }

   // NdStaticVerifier interface
   public static String getStaticName() {
      return COMPONENT_ID;
   }

   // NdVerifierAdapter interface

   public void verifyJoinOr(NdExternalAstNode container, NdToken token, List list, NdVerifierCallback callback) {
      // OR and XOR joins are handled alike: both delegate to `verifyJoin` with the same flag
      // values.
      super.verifyJoin(container, token, list, false, true, false, callback);
   }

   public void verifyJoinXor(NdExternalAstNode container, NdToken token, List list, NdVerifierCallback callback) {
      super.verifyJoin(container, token, list, false, true, false, callback);
   }
}
