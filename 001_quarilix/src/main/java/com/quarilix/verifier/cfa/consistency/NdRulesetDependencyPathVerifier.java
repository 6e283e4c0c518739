/*
 * Runs forward-chaining dependency and cycle analysis over rulesets whenever the control-flow
 * analysis reaches an XOR join. setContext creates an NdShapeBuilder and stores the context. Each
 * verifyJoinXor call first passes the join to that builder. For a qualifying container it then
 * resolves the ruleset and picks an inference model from the ruleset's execution mode. The model
 * is initialized from the token's lattice vector and the annotation list, and an
 * NdForwardChainingRulesetAnalyzer reports dependencies or possible circularities through the
 * callback. setContext must run before verifyJoinXor, because the builder and context used there
 * are assigned only in setContext.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.dfa.NdMonotonicPropagationToken;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.List;

public class NdRulesetDependencyPathVerifier extends NdVerifierAdapter {
   // Module name
   public final static String COMPONENT_ID = "RulesetDependencyPathVerifier";

   // Anomaly types
   public static final NdAnomalyType[] SUPPORTED_ANOMALIES = new NdAnomalyType[] { NdSplitConsistencyToken.POSSIBLE_RULE_CIRCULARITY,
                                                                                   NdSplitConsistencyToken.DEPENDENT_RULES_REPORT };

   // Runtime parameters
   private static final NdExhaustiveCycleSearchParameter exhaustiveSearchParameter = new NdExhaustiveCycleSearchParameter();

   /**
    * The exhaustive-search parameter above is static, so every instance shares its value; each
    * join reads it again when the analyzer is configured.
    */
   public static final NdStaticVerifierParameter[] SUPPORTED_PARAMETERS = new NdStaticVerifierParameter[] { exhaustiveSearchParameter };

   // Component instances (internal)
   private NdShapeBuilder shapeBuilder;

   // Verification context
   private NdVerificationContext verificationContext;

   /**
    * Creates a Ruleset dependency path Verifier.
    */
   public NdRulesetDependencyPathVerifier() {
   }

   // NdStaticVerifier interface
   public static String getStaticName() {
      return NdRulesetDependencyPathVerifier.COMPONENT_ID;
   }

   public String getComponentName() {
      return getStaticName();
   }

   public void setContext(NdVerificationContext context) {
      // A new builder is made on every setContext call, so the builder is always bound to the
      // latest context.
      shapeBuilder = new NdShapeBuilder();
      shapeBuilder.setContext(context);

      this.verificationContext = context;
   }

   public NdAnomalyType[] getSupportedAnomalies() {
      return SUPPORTED_ANOMALIES;
   }

   public NdStaticVerifierParameter[] getSupportedParameters() {
      return SUPPORTED_PARAMETERS;
   }

   // NdVerifierAdapter interface

   /**
    * @see com.quarilix.verifier.prom.NdVerifierAdapter#verifyJoinXor(
    *         com.quarilix.verifier.er.NdExternalAstNode, com.quarilix.verifier.NdToken, java.util.List,
    *         com.quarilix.verifier.NdVerifierCallback)
    */
   public void verifyJoinXor(NdExternalAstNode container, NdToken token, List list, NdVerifierCallback callback) {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
         NdVerifierLog.trace(COMPONENT_ID, "Ruleset join: " + list.size() + " annotations");
      }

      // Shape building runs for every XOR join, including joins with an empty annotation list, and
      // it runs before the ruleset checks below.
      shapeBuilder.verifyJoinXor(container, token, list, callback);

      NdPromSrlRuleset ruleset;
      String execMode;
      NdInferenceModel model = null;
      NdForwardChainingRulesetAnalyzer analyzer;
      int id = ((NdPromAstNode) container).getId();
      boolean metaphorInstance = ((NdPromAstNode) container).isMetaphorInstance();

      // Analysis goes on only when there is at least one annotation, the container has id 17 or is
      // a metaphor instance, and the first annotation is an NdRuleModel. Every other join returns
      // after shape building.
      if (list.size() > 0 && (id == 17 || metaphorInstance) &&
          (NdBranchAnnotation) list.get(0) instanceof NdRuleModel) {
         if (metaphorInstance) {
            // A metaphor instance wraps the ruleset, so the ruleset comes from the instance's
            // implementation and not from the source node itself.
            ruleset = ((NdModelMetaphorInstance) container.getSourceAstNode()).getImplementation();
         }
         else {
            ruleset = (NdPromSrlRuleset) container.getSourceAstNode();
         }

         execMode = ruleset.getFunctionalExecutionMode();
         // A non-metaphor ruleset with a set execution mode gets NdOPSJInferenceModel only for
         // "optimized inference". Any other set mode leaves the model null, and the ruleset is
         // skipped. A null mode, or any metaphor instance, gets NdDefaultInferenceModel.
         if (execMode != null && !metaphorInstance) {
            if (execMode.equals("optimized inference")) {
               model = new NdOPSJInferenceModel(verificationContext);
            }
         }
         else {
            model = new NdDefaultInferenceModel(verificationContext);
         }

         if (model != null) {
            analyzer = new NdForwardChainingRulesetAnalyzer(COMPONENT_ID,
               NdSplitConsistencyToken.DEPENDENT_RULES_REPORT, NdSplitConsistencyToken.POSSIBLE_RULE_CIRCULARITY);
            analyzer.setExhaustiveSearch(exhaustiveSearchParameter.getValue());
            // The token must be an NdMonotonicPropagationToken holding an NdNDimLattice, or these
            // casts throw ClassCastException.
            model.initialize((NdNDimLattice) ((NdMonotonicPropagationToken) token).getLatticeVector(), list);

            // Given the entry check, ids 96 and 98 reach this point only as metaphor instances,
            // and they get a dependency search with reporting off. Other containers get a cycle
            // search, but only when they are not metaphor instances and circularity anomalies are
            // enabled.
            if (((NdPromAstNode) container).getId() == 96 ||
                ((NdPromAstNode) container).getId() == 98) {
               analyzer.searchDependencies(ruleset, list, model, callback, false);
            }
            else {
               if (!metaphorInstance && NdSplitConsistencyToken.POSSIBLE_RULE_CIRCULARITY.isEnabled()) {
                  analyzer.searchCycles(ruleset, list, model, callback);
               }
            }

            // Apart from the branch above, a non-metaphor ruleset also gets a dependency search
            // when dependency generation is enabled. It reports only if the dependent-rules
            // anomaly is enabled as well.
            if (!metaphorInstance && NdSplitConsistencyToken.RULE_DEPENDENCY_GENERATION.isEnabled()) {
               analyzer.searchDependencies(ruleset, list, model, callback,
                                           NdSplitConsistencyToken.DEPENDENT_RULES_REPORT.isEnabled());
            }
         }
      }
   }
}
