/*
 * Registers the "inherits" cross-reference query, which is offered only for SRL rule targets. The
 * nested iterator reads the target from the query context and finds the ruleset that contains it.
 * It then walks every item of that ruleset and passes each item that is a rule to updateStack,
 * together with the ruleset. Matching against those items is left to the inherits query primitive
 * set in the constructor.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefInheritsQueryPrimitive;

/**
 * This queries for inheriting siblings of a SRL rule
 */
public class NdPromJavaXRefInheritsQuery extends NdPromJavaXRefQuery {
  static class InheritsItemIterator extends NdPromJavaXRefQueryIterator {
    public InheritsItemIterator() {}

    public void populateTopLevelItems() throws NdRomQueryException {
      NdRomQueryContext context = this.getQueryContext();
      Object obj = context.getTarget();
   
      if (obj instanceof NdPromSrlRule) {
        NdPromSrlRulesetItem ruleItem = (NdPromSrlRulesetItem)obj;     
        NdPromSrlRuleset ruleset = ruleItem.getContainingSrlRuleset();      
        NdPromSrlRulesetItem[] ruleset_items = ruleset.getSrlRulesetItems();
                  
        // A null item array counts as empty, so nothing is pushed.
        for (int i = 0, count = ruleset_items == null ? 0 : ruleset_items.length; i < count; i++) {
          // Items of the ruleset that are not rules are skipped.
          if (ruleset_items[i] instanceof NdPromSrlRule) {
            updateStack(ruleset, ruleset_items[i]);
          }
        }    
      }    
    }
  }
  public NdPromJavaXRefInheritsQuery(NdRomQueryManager qmgr) {
    super(qmgr);
    
    setName("inherits");
    setShortDescription(NdStrings.getString("inheritsShortDescription")); 
    setDescription(NdStrings.getString("inheritsDescription")); 

    
    setQueryPrimitive(new NdPromXRefInheritsQueryPrimitive());
    setIterator(new InheritsItemIterator());
  }
  /**
   * Rejects the same arguments that populateTopLevelItems ignores: anything that is not an SRL
   * rule.
   */
  protected boolean isArgumentApplicable(Object object) {
    return  (object instanceof NdPromSrlRule);
  }
}
