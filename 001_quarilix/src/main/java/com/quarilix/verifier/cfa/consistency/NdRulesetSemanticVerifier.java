/*
 * Reports two semantic anomalies for rules and rulesets, using flags already gathered in the entry
 * token by the control-flow analysis. Each verify overload reads one flag from the
 * NdSplitConsistencyToken and builds message arguments from the node's AST token and names. It
 * passes them to reportAnomaly, which builds the message when tracing or the anomaly type is on.
 * The message goes to the callback only when the type is enabled.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.prom.NdModelAstPromHelper;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.util.NdVerifierLog;

/**
 * Provides additional validation checks (beyond splits) for ruleset definitions and rule definitions. The list of
 * implemented cardinalities: 1. Ruleset semantics <ul><li> return action presence check for a generic function</li></ul>
 * 2. Rule semantics <ul><li> function invocations in the rule antecedent</li></ul>
 */
public class NdRulesetSemanticVerifier extends NdVerifierAdapter {
   public final static String COMPONENT_ID = "RulesetSemanticVerifier";

   public static final NdAnomalyType[] SUPPORTED_ANOMALIES = new NdAnomalyType[] { NdSplitConsistencyToken.MISSING_RETURN_STATEMENT,
                                                                                   NdSplitConsistencyToken.FUNCTIONAL_CALL_IN_ANTECEDENT };

   // operations and helpers

   private void reportAnomaly(NdPromEntityNode container, NdAnomalyType anomalyType, NdVerificationMessageArg[] anomalyArgs, NdVerifierCallback callback) {
      NdVerificationMessageImpl nonLocalizedAnomalyMessage;

      // The message is built when either tracing or the anomaly is on. A disabled anomaly
      // therefore still shows up in the trace log but never reaches the callback.
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID) || anomalyType.isEnabled()) {
         // The text is looked up in NdStrings by the anomaly type's message id and passed
         // unlocalized, together with the arguments.
         nonLocalizedAnomalyMessage = new NdVerificationMessageImpl(COMPONENT_ID, anomalyType, NdStrings.getMessage(anomalyType.getMessageId()), anomalyArgs);

         if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
            NdVerifierLog.trace(COMPONENT_ID, "Added anomaly " + nonLocalizedAnomalyMessage);
         }

         if (anomalyType.isEnabled()) {
            callback.fireAnomaly(nonLocalizedAnomalyMessage);
         }
      }

   }

   // NdStaticVerifier interface

   public String getComponentName() {
      return COMPONENT_ID;
   }

   /**
    * No per-context state is kept, so there is nothing to set here.
    */
   public void setContext(NdVerificationContext context) {
   }

   public NdAnomalyType[] getSupportedAnomalies() {
      return SUPPORTED_ANOMALIES;
   }

   public void verify(NdPromSrlRuleset ruleset, NdStateVertex node, NdToken entryToken, NdToken exitToken, NdVerifierCallback callback) {
      NdVerificationMessageArg rulesetNameArg;

      // Only rulesets with a generic type are checked for a return action; all others pass without
      // a check.
      if (ruleset.getSrlGenericType() != null) {
         // The entry token must be an NdSplitConsistencyToken. When it has not recorded a return
         // statement, the ruleset is reported with the node's AST token as its single argument.
         if (!((NdSplitConsistencyToken) entryToken).isReturnStmtEncountered()) {
            rulesetNameArg = new NdVerificationMessageArgImpl(node.getAstToken());
            reportAnomaly(ruleset, NdSplitConsistencyToken.MISSING_RETURN_STATEMENT, new NdVerificationMessageArg[] { rulesetNameArg }, callback);
         }
      }
   }

   public void verify(NdPromSrlRuleCondition ruleCondition, NdStateVertex node, NdToken entryToken, NdToken exitToken, NdVerifierCallback callback) {
      NdVerificationMessageArg ruleNameArg;
      NdVerificationMessageArg containerArg;
      NdPromSrlRule rule;

      // A function call recorded in the entry token marks the antecedent as calling a function.
      if (((NdSplitConsistencyToken) entryToken).isFunctionCallEncountered()) {
         // The enclosing rule is found through the helper so that its name can go into the
         // message, alongside the node's AST token.
         rule = NdModelAstPromHelper.getRule(ruleCondition);

         ruleNameArg = new NdVerificationMessageArgImpl(rule.getName(), node.getAstToken());
         // The callback's container is added as a second argument, so the message names where the
         // rule lives.
         containerArg = new NdVerificationMessageArgImpl(callback.getContainer());

         reportAnomaly(ruleCondition, NdSplitConsistencyToken.FUNCTIONAL_CALL_IN_ANTECEDENT, new NdVerificationMessageArg[] { ruleNameArg, containerArg },
                       callback);
      }
   }

}
