/*
 * Defines the readBy cross-reference query: its name and localized descriptions, the read-by
 * primitive that tests a pair of objects, and an iterator that also follows ruleset references.
 * Candidates and arguments reach runQueryOnElements in pairs. An argument is kept only when it is
 * one of the accepted repository kinds and the primitive confirms the relationship.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefReadByQueryPrimitive;

import java.util.Hashtable;

public class NdPromJavaXRefReadByQuery
    extends NdPromJavaXRefQuery {
  public NdPromJavaXRefReadByQuery(NdRomQueryManager queryManager) {
    super(queryManager);
    setName("readBy");
    setShortDescription(NdStrings.get("readByShortDescription"));
    setDescription(NdStrings.get("readByDescription"));
    setQueryPrimitive(new NdPromXRefReadByQueryPrimitive());
    // Passing true makes the iterator go through ruleset references as well.
    setIterator(new NdPromJavaXRefQueryIterator(true));
  }

  /**
   * The results table works as a set keyed by argument, with the argument stored as its own value.
   * Once an argument is present, later candidates skip every check for it, so each argument is
   * added at most once. The cheap type checks run first, and execute is reached only when the
   * primitive accepts the candidate and the argument passes isArgumentApplicable.
   */
  protected void runQueryOnElements(Object candidate, Object argument,
                                    Hashtable results) throws
      NdRomQueryException {
    if (!results.containsKey(argument)) {
      if (getQueryPrimitive().isApplicable(candidate)) {
        if (isArgumentApplicable(argument)) {
          if (getQueryPrimitive().execute(candidate, argument)) {
            results.put(argument, argument);
          }
        }
      }
    }
  }

  /**
   * Rules, rulesets, functions, event rules, variables, named and local named objects, patterns,
   * classes, and ruleflow decisions, loops, tasks and ruleflows are the only kinds a readBy result
   * can hold.
   */
  protected boolean isArgumentApplicable(Object argument) {
    return (argument instanceof NdPromSrlRule ||
            argument instanceof NdPromSrlRuleset ||
            argument instanceof NdPromSrlFunction ||
            argument instanceof NdPromSrlEventRule ||
            argument instanceof NdPromSrlVariable ||
            argument instanceof NdPromSrlNamedObject ||
            argument instanceof NdPromSrlLocalNamedObject ||
            argument instanceof NdPromSrlPattern ||
            argument instanceof NdPromClass ||
            argument instanceof NdPromFlowDecision ||
            argument instanceof NdPromFlowLoop ||
            argument instanceof NdPromFlowTask ||
            argument instanceof NdPromFlowRuleflow);
  }

}
