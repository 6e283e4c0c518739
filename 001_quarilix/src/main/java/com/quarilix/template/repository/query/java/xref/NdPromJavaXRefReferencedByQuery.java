/*
 * Defines the referencedBy cross-reference query: its name and localized descriptions, the
 * referenced-by primitive, an iterator that also follows ruleset references, and the repository
 * kinds accepted as arguments. It does not override runQueryOnElements, so how candidates and
 * arguments are paired and stored comes from its superclass.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefReferencedByQueryPrimitive;

public class NdPromJavaXRefReferencedByQuery extends NdPromJavaXRefQuery {

  public NdPromJavaXRefReferencedByQuery(NdRomQueryManager manager) {
    super(manager);

    setName("referencedBy");
    setShortDescription(NdStrings.get("referencedByShortDescription"));
    setDescription(NdStrings.get("referencedByDescription"));

    setQueryPrimitive(new NdPromXRefReferencedByQueryPrimitive());
    // true makes the iterator pass through ruleset references, as in readBy; the references query
    // uses the default constructor instead.
    setIterator(new NdPromJavaXRefQueryIterator(true));
  }

  /**
   * Accepts the same kinds as the references query plus NdPromSrlEventRule, which that query
   * leaves out: classes, rules, rulesets, functions, enumerations, ruleflows and their flow items,
   * query slots and the variable and named-object kinds.
   */
  protected boolean isArgumentApplicable(Object argument) {
    return (argument instanceof NdPromClass ||
            argument instanceof NdPromSrlNamedObject ||
            argument instanceof NdPromSrlLocalNamedObject ||
            argument instanceof NdPromSrlVariable ||
            argument instanceof NdPromSrlVariableDeclaration ||
            argument instanceof NdPromSrlPattern ||
            argument instanceof NdPromQuerySlot ||
            argument instanceof NdPromSrlRule ||
            argument instanceof NdPromSrlRuleset ||
            argument instanceof NdPromSrlEventRule ||
            argument instanceof NdPromSrlFunction ||
            argument instanceof NdPromEnumeration ||
            argument instanceof NdPromFlowRuleflow ||
            argument instanceof NdPromFlowFlowItem ||
            argument instanceof NdPromFlowVariable);
  }

}
