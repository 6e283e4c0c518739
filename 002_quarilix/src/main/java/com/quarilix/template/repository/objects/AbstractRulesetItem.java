/*
 * Base for ruleset items that keep a reference to the ruleset entity given at construction,
 * returned unchanged by getContainingRuleset, while subclasses decide how names are read and
 * written.
 */
package com.quarilix.template.repository.objects;

abstract class AbstractRulesetItem implements NdTemplateRepositorySrlRulesetItem {

   private NdTemplateRepositorySrlRulesetEntity ruleset;

   AbstractRulesetItem(NdTemplateRepositorySrlRulesetEntity ruleset) {
      this.ruleset = ruleset;
   }

   public NdTemplateRepositorySrlRulesetEntity getContainingRuleset() {
      return ruleset;
   }

   public abstract String getName();

   public abstract void setName(String value);
}
