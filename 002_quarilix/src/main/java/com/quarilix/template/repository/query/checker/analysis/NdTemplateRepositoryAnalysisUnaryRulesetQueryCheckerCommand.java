/*
 * Base for checks on a whole ruleset entity taken from element 0 of the query context. execute
 * passes the entity to the subclass's executeInternal, and getRulesFromRuleset lets subclasses
 * work on just the rule items. The object argument to execute is not used. A context that does not
 * hold a ruleset entity first yields false.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommand;

import java.util.Vector;

public abstract class NdTemplateRepositoryAnalysisUnaryRulesetQueryCheckerCommand implements NdTemplateRepositoryQueryCheckerCommand {

    private NdTemplateRepositorySrlRulesetEntity getEntityFromContext(NdTemplateRepositoryQueryExecutionContext context) {
        NdTemplateRepositorySrlRulesetEntity foundEntity = null;
        if (this.isApplicable(context)) {
            foundEntity = (NdTemplateRepositorySrlRulesetEntity)context.getContextElements()[0];
        }
        return foundEntity;
    }

    /**
     * Keeps only the items that are rules, in their original order, and drops other item kinds;
     * for items [rule A, other, rule B] the result is [A, B]. The result is an empty array when no
     * rule is present, and the item array must be non-null.
     */
    protected NdTemplateRepositorySrlRule[] getRulesFromRuleset(NdTemplateRepositorySrlRulesetEntity entity) {
        NdTemplateRepositorySrlRulesetItem[] items = entity.getSrlRulesetItems();
        Vector rules = new Vector();
        for (int i=0; i<items.length; i++) {
            if (items[i] instanceof NdTemplateRepositorySrlRule) {
                rules.addElement(items[i]);
            }
        }
        NdTemplateRepositorySrlRule[] ruleArray = new NdTemplateRepositorySrlRule[rules.size()];
        // copyInto fills the exactly sized array in Vector order.
        rules.copyInto(ruleArray);
        return ruleArray;
    }

    protected abstract boolean executeInternal(NdTemplateRepositorySrlRulesetEntity entity) throws NdTemplateRepositoryQueryException;

    /**
     * Only element 0 is tested, and it must be a ruleset entity, not a rule.
     */
    public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context) {
        boolean isGood = false;
        Object[] contextElements = context.getContextElements();
        if (contextElements != null &&
            contextElements.length>0) {
            if (contextElements[0] instanceof NdTemplateRepositorySrlRulesetEntity) {
                isGood = true;
            }
        }
        return isGood;
    }

    public boolean execute(NdTemplateRepositoryQueryExecutionContext context, Object obj) throws NdTemplateRepositoryQueryException {
        boolean result = false;
        // getEntityFromContext repeats this check, so the outer test only avoids an extra call.
        if (this.isApplicable(context)) {
            NdTemplateRepositorySrlRulesetEntity entity = this.getEntityFromContext(context);
            if (entity != null) {
                result = this.executeInternal(entity);
            }
        }
        return result;
    }

    public boolean execute(NdTemplateRepositoryQueryExecutionContext context) throws NdTemplateRepositoryQueryException {
        return this.execute(context,null);
    }

}
