/*
 * Defines the references cross-reference query: its name and localized descriptions, the
 * references primitive fitted with a caching relationship tester, and an iterator built with its
 * default constructor. isArgumentApplicable limits results to classes, rule and ruleflow elements,
 * enumerations, query slots and the variable and named-object kinds.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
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
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCachingRelationshipTester;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefReferencesQueryPrimitive;

public class NdPromJavaXRefReferencesQuery extends NdPromJavaXRefQuery {
  public NdPromJavaXRefReferencesQuery(NdRomQueryManager manager) {
    super(manager);

    setName("references");
    setShortDescription(NdStrings.get("referencesShortDescription"));
    setDescription(NdStrings.get("referencesDescription"));

    // The primitive has to be set before the cast on the next line, which swaps its relationship
    // tester for a caching one, as the reads query also does.
    setQueryPrimitive(new NdPromXRefReferencesQueryPrimitive());
    ( (NdPromXRefReferencesQueryPrimitive) getQueryPrimitive()).
        replaceRelationshipTester(new NdPromXRefCachingRelationshipTester());
    // The no-argument iterator constructor is used here, unlike readBy and referencedBy, which
    // pass true to go through ruleset references.
    setIterator(new NdPromJavaXRefQueryIterator());
  }

  /**
   * Same kinds as referencedBy except NdPromSrlEventRule, so event rules are never accepted as
   * arguments here.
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
            argument instanceof NdPromSrlFunction ||
            argument instanceof NdPromEnumeration ||
            argument instanceof NdPromFlowRuleflow ||
            argument instanceof NdPromFlowFlowItem ||
            argument instanceof NdPromFlowVariable);
  }

}
