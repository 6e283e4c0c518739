/*
 * Decides whether the target rule's condition names the argument rule. executeInternal runs a
 * custom evaluator over the condition expression. Each identifier is looked up in the target's
 * ruleset, and a hit on the argument sets foundInheritance. resetCommand clears that flag before
 * each command.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

/**
 * Determines if the target rule inherits the argument.
 */
public class NdPromXRefInheritsQueryPrimitive extends NdPromAbstractXRefQueryPrimitive
{
    private InheritanceExpressionEvaluator evaluator;

    public NdPromXRefInheritsQueryPrimitive()
    {
        // The evaluator gets this primitive both as owner, whose flag it sets, and as the query
        // primitive whose context it reads.
        evaluator = new InheritanceExpressionEvaluator( this, this );
    }

    public NdPromXRefInheritsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent)
    {
        super( parent );

        evaluator = new InheritanceExpressionEvaluator( this, this );
    }

    public boolean isApplicable(Object target)
    {
        return target instanceof NdPromSrlRule;
    }

    public boolean checkMatch(Object arg, Object potentialArg) throws NdRomQueryException
    {
        return false;
    }

    protected void resetCommand(Object target, Object argument)
    {
        super.resetCommand( target, argument );

        // Clearing here keeps a match found for an earlier target and argument pair from leaking
        // into the next result.
        foundInheritance = false;
    }

    protected boolean executeInternal() throws NdRomQueryException
    {
        Object target = getTarget();
        if( target instanceof NdPromSrlRule )
        {
            evaluateRuleCondition( ( NdPromSrlRule )target );
        }

        return foundInheritance;
    }

    private void evaluateRuleCondition(NdPromSrlRule rule) throws NdRomQueryException
    {
        // The rule must have a body, a condition and an expression, since none of them is
        // null-checked.
        NdPromSrlExpression srlExpression = rule.getSrlRuleBody().getSrlRuleCondition()
                .getSrlExpression();

        evaluator.evaluateExpression( srlExpression );
    }

    /**
     * Implements the SRL expression evaluator for the inheritance check.
     *
     */
    static class InheritanceExpressionEvaluator extends NdPromDefaultSrlExpressionEvaluator
    {
        private final NdPromXRefInheritsQueryPrimitive owner;

        public InheritanceExpressionEvaluator(NdPromXRefInheritsQueryPrimitive owner,
                NdRomQueryPrimitive queryPrimitive)
        {
            super( queryPrimitive );

            this.owner = owner;
        }

        public void evaluateIdentifier(NdPromSrlIdentifier identifier) throws NdRomQueryException
        {
            // The identifier's text is used as the lookup name.
            String name = identifier.toString();

            // Get the containing ruleset from the target rule
            Object target = getQueryContext().getTarget();

            if( target != null && target instanceof NdPromSrlRule )
            {
                // A rule target is cast to a ruleset item so that the lookup is scoped to the
                // ruleset that contains it.
                NdPromSrlRulesetItem ruleset = ( NdPromSrlRulesetItem )target;

                Object referencedObject = lookupElement( name, ruleset.getContainingSrlRuleset() );
                if( referencedObject instanceof NdPromSrlRule )
                {
                    // A match is a referenced rule that is the argument but not the target itself
                    if( referencedObject.equals( owner.getArgument() ) )
                    {
                        // If rule A's condition names rule B and B is the argument, the flag is
                        // set; if A names itself while A is the argument, nothing is set.
                        if( !referencedObject.equals( owner.getTarget() ) )
                        {
                            owner.foundInheritance = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag is written only by the nested evaluator and read by executeInternal.
     */
    private boolean foundInheritance = false;
}
