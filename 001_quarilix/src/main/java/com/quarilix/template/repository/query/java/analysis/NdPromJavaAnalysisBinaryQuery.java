package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for binary analysis queries. Rules that the query
 * primitive matches pairwise are grouped together, and every
 * group with more than one rule is reported as a conflict.
 */
public abstract class NdPromJavaAnalysisBinaryQuery extends NdPromJavaAnalysisQuery
{
    /**
     * Creates a new <code>NdPromJavaAnalysisBinaryQuery</code> object
     *
     * @param manager The query manager linked to this query
     */
    public NdPromJavaAnalysisBinaryQuery( NdRomQueryManager manager )
    {
        super( manager );
    }


    protected void runQueryOnRuleset( NdPromSrlRuleset ruleset,
                                      Vector           conflicts
                                    )
      throws NdRomQueryException
    {
        //Get rules for this ruleset
        NdPromSrlRule [] rules = getRulesFromRuleset( ruleset );

        //Match up the rules using the query
        //primitive.
        Hashtable matchTable = new Hashtable();

        //Group rules matched by the query primitive
        for ( int i = 0; i < rules.length; i++ )
        {
            NdPromSrlRule  rule = rules[i];

            // Each rule gets its own key. Grouping happens through Hashtable equality, which calls
            // the primitive.
            RuleMatchKey key = new RuleMatchKey( rule, getQueryPrimitive() );

            Vector group = (Vector)matchTable.get( key );

            if ( group == null )
            {
                // The stored key belongs to the group's first rule. Later rules are matched
                // against that rule only, not against every member of the group.
                matchTable.put( key, group = new Vector() );
            }

            group.addElement( rule );
        }
 
        //Scan through groups and add a conflict item
        //if group contains more than one element
        Enumeration elements = matchTable.elements();

        // Hashtable enumeration order is unspecified, so the order of the conflict items can vary
        // between runs.
        while ( elements.hasMoreElements() )
        {
            Vector group = (Vector)elements.nextElement();

            // A single-rule group means no other rule matched, so nothing is reported for it.
            if ( group.size() > 1 )
            {
                //Create rule array and
                //provide to result set
                NdPromSrlRule [] ruleArray = new NdPromSrlRule[ group.size() ];

                group.copyInto( ruleArray );

                conflicts.addElement( new RuleConflictItem( ruleset, ruleArray, getDescription() ) );
            }
        }

    }

    /**
     * Hash key under which two rules are equal when the
     * query primitive matches them.
     */
    private static class RuleMatchKey
    {
        private NdPromSrlRule       rule;

        private NdRomQueryPrimitive primitive;

        RuleMatchKey( NdPromSrlRule rule, NdRomQueryPrimitive primitive )
        {
            this.rule         = rule;
            this.primitive    = primitive;
        }

        public boolean equals( Object object )
        {
            boolean isEqual = false;

            if ( object instanceof RuleMatchKey )
            {
                RuleMatchKey key = (RuleMatchKey)object;

                //Perform matching test, if an exception
                //is thrown the groups will not be matched.
                try
                {
                    isEqual = primitive.execute( key.rule,rule );
                }
                catch( NdRomQueryException e )
                {
                    // An exception counts as no match. The rule then joins or starts another
                    // group, and the ruleset run goes on.
                    NdPromInternalQueryUtil.verboseDbgTrace( e );
                }
            }

            return isEqual;
        }

        /**
         * Every lookup compares against all existing group keys. With 10 groups, placing one more
         * rule costs up to 10 primitive calls.
         */
        public int hashCode()
        {
            return 1; //All keys share one hash code so matching is decided by equals
        }
    }
    
}
