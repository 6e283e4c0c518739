/*
 * Judges a whole ruleset rather than pairs of rules. When the primitive accepts the ruleset, all
 * of its rules are reported together in one conflict item.
 */
package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisActionsNoReturnQueryPrimitive;

import java.util.Vector;

/**
 * Analysis query that finds rulesets matched by the
 * actions-no-return query primitive.
 */
public class NdPromJavaAnalysisActionsNoReturnQuery extends NdPromJavaAnalysisUnaryQuery
{
    /**
     * Creates a new <code>NdPromJavaAnalysisActionsNoReturnQuery</code> object
     *
     * @param manager The query manager linked to this query
     */
    public NdPromJavaAnalysisActionsNoReturnQuery( NdRomQueryManager manager )
      throws NdRomQueryException
    {
        // The superclass constructor runs first. The setters then fill in the name, the localized
        // texts and the primitive that runQueryOnRuleset reads.
        super( manager );

        setName( "actionsNoReturn" );

        setShortDescription( NdStrings.getString( "actionsNoReturnShortDescription" ) );

        setDescription( NdStrings.getString( "actionsNoReturnDescription" ) );

        // runQueryOnRuleset calls getQueryPrimitive without a null check, so the primitive must be
        // set here before any run.
        setQueryPrimitive( new NdPromAnalysisActionsNoReturnQueryPrimitive() );

    }

    protected void runQueryOnRuleset( NdPromSrlRuleset ruleset,
                                      Vector           conflicts
                                    )
      throws NdRomQueryException
    {
        // The primitive receives the ruleset with null as its second argument. A false result adds
        // nothing to conflicts.
        if ( getQueryPrimitive().execute( ruleset, null ) )
        {
            //Get rules for this ruleset
            NdPromSrlRule [] rules = getRulesFromRuleset( ruleset );

            // Adds one item per matching ruleset, holding the rules returned by
            // getRulesFromRuleset.
            conflicts.addElement( new RuleConflictItem( ruleset, rules, getDescription() ) );
        }
    }

}
