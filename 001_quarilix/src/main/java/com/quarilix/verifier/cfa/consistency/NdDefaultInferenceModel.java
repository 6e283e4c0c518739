package com.quarilix.verifier.cfa.consistency;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdSingleBasisDomain;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngine;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngineImpl;
import com.quarilix.verifier.cfa.spatial.NdVarCollector;
import com.quarilix.verifier.dfa.NdConstantSetLatticeElement;
import com.quarilix.verifier.dfa.NdMonotonicTermLatticeElement;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdNDimLattice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Indexes rules into buckets so that match only returns rules that can be affected: by variable
 * path, by quantified type, and by referenced named predicate.
 */
public class NdDefaultInferenceModel implements NdInferenceModel
{
    /**
     * Maps a variable name to the sorted set of rules whose antecedent uses it. The sets are
     * TreeSets with no comparator, so rule models must be mutually comparable.
     */
    protected Map _varRules = new HashMap();

    /**
     * Maps a quantified type name to the rules that quantify over it.
     */
    protected Map _typeRules = new HashMap();
    /**
     * Maps a rule name to the rules whose antecedent refers to it as a logical named term.
     */
    protected Map _nameRefRules;

    /**
     * Maps a rule name to its antecedent. It is filled for all rules before NamePredicateCollector
     * reads it.
     */
    protected Map _namePredicate = new HashMap();

    protected NdSpatialEngine _spatialEngine;

    private NdNDimLattice lattice;

    private NdVerificationContext verificationContext;

    /**
     * Adds the type name of every quantified variable to the SortedSet passed as the visit
     * argument.
     */
    static class QuantifiedTypeCollector extends NdFormulaAdapter
    {
        public Object visit( NdQuantifiedFormula atom, Object arg ) 
        {
            SortedSet types = (SortedSet) arg;
            types.add( atom.quantor.variable.getType().getTypeName() );
            return arg;
        }
    }

    /**
     * Inner rather than static because it reads _namePredicate. A name is collected only if it
     * already has an entry there. During initialize that means any rule in the list.
     */
    class NamePredicateCollector extends NdFormulaAdapter
    {
            public Object visit( NdNamedTerm term, Object arg ) throws NdFormulaException
            {

                Set names = (Set) arg;
                if ( term.getType() == NdConstantLogical.logicalType )
                {
                    NdFormula referredName = (NdFormula) _namePredicate.get( term.name );
                    if ( referredName != null )
                        names.add( term.name );
                }

                return names;
            }
    }

    public NdDefaultInferenceModel(NdVerificationContext context )
    {
        _nameRefRules = new HashMap();
        _spatialEngine = new NdSpatialEngineImpl( context );
        verificationContext = context;
    }

    /**
     * Post-order traversal: every child is visited before its parent, and each visit receives the
     * same basis.
     */
    private void visitFormulaTree( NdFormulaVisitor visitor, NdBasis basis, NdFormula formula ) throws NdFormulaException
    {
        if ( formula.hasChildren() )
        {
            NdFormula[] children = formula.getChildren();
            for ( int i = 0; i < children.length; i++ )
            {
                NdFormula child = children[i];
                visitFormulaTree( visitor, basis, child );
            }
        }
        formula.accept( visitor, basis );

    }

    /**
     * Same post-order walk, accumulating results into the given set.
     */
    private void visitFormulaTreeInto( NdFormulaVisitor visitor, SortedSet set, NdFormula formula ) throws NdFormulaException
    {
        if ( formula.hasChildren() )
        {
            NdFormula[] children = formula.getChildren();
            for ( int i = 0; i < children.length; i++ )
            {
                NdFormula child = children[i];
                visitFormulaTreeInto( visitor, set, child );
            }
        }
        formula.accept( visitor, set );

    }

    /**
     * Rebuilds every bucket from scratch, so repeated calls do not accumulate stale rules. Name
     * references are indexed in a first pass, and variables and types in a second.
     */
    public void initialize( NdNDimLattice lattice, List rules)
    {
        this.lattice = lattice;
        NdVarCollector visitor = new NdVarCollector();
        NamePredicateCollector sub = new NamePredicateCollector();
        QuantifiedTypeCollector typeCollector = new QuantifiedTypeCollector();

        _varRules.clear();
        _typeRules.clear();
        _namePredicate.clear();
        _nameRefRules.clear();


        // Reused for every rule and cleared before each visit.
        SortedSet namedPredicateSubsetSet = new TreeSet();
        Iterator it = rules.iterator();
        while ( it.hasNext() )
        {
            NdRuleModel ruleModel = (NdRuleModel) it.next();
            _namePredicate.put( ruleModel.getName(), ruleModel.getAntecedent() );
        }
        it = rules.iterator();
        //prepare names for nameref rules
        while ( it.hasNext() )
        {
            NdRuleModel ruleModel = (NdRuleModel) it.next();
            NdTopLevelPredicate formula = ruleModel.getAntecedent();
            _namePredicate.put( ruleModel.getName(), formula );
            try
            {
                namedPredicateSubsetSet.clear();
                visitFormulaTreeInto( sub, namedPredicateSubsetSet, formula );
                if ( namedPredicateSubsetSet.size() > 0 )
                {
                    // there may be competition between rules that refers to a
                    // named predicate.
                    // store rules of same names in same bucket.
                    // > each bucket corresponds to a named pattern, which makes a cfact
                    // when it is asserted
                    Iterator namedPredicateSubsetSetIterator = namedPredicateSubsetSet.iterator();
                    while ( namedPredicateSubsetSetIterator.hasNext() )
                    {
                        String namedPredicateSubset = (String) namedPredicateSubsetSetIterator.next();
                        Set eligibleRuleSet = (Set) _nameRefRules.get( namedPredicateSubset );
                        if ( eligibleRuleSet == null )
                        {
                            eligibleRuleSet = new TreeSet();
                            _nameRefRules.put( namedPredicateSubset, eligibleRuleSet );
                        }
                        eligibleRuleSet.add( ruleModel );
                    }
                }
            }
            catch ( NdFormulaException e )
            {
                // A formula error while indexing names is treated as an assertion failure, not
                // recovered.
                NdBaseObject.advAssert( false );
            }
        }
        it = rules.iterator();
        while ( it.hasNext() )
        {
            NdRuleModel ruleModel = (NdRuleModel) it.next();
            NdTopLevelPredicate formula = ruleModel.getAntecedent();
            // A fresh domain per rule keeps one rule's variables out of another rule's basis.
            NdSingleBasisDomain domain = new NdSingleBasisDomain( 1 );

            try
            {
                visitFormulaTree( visitor, domain.getBasis(), formula );
            }
            catch ( NdFormulaException e )
            {
                NdBaseObject.advAssert( false );
            }

            // store rules to eligible buckets.
            // the buckets correspond to variable names in the dfa antecedent spec.
            // this can be used to filter out rules that are impossible to match
            // with some given fact.
            NdBasis basis = domain.getBasis();
            int dimension = basis.getDimension();
            for ( int i = 0; i < dimension; i++ )
            {
                NdNamedTerm var = basis.getVariable( i );
                SortedSet eligibleRuleSet = (SortedSet) _varRules.get( var.name );
                if ( eligibleRuleSet == null )
                {
                    eligibleRuleSet = new TreeSet();
                    _varRules.put( var.name, eligibleRuleSet );
                }
                eligibleRuleSet.add( ruleModel );
            }
            // store rules to type buckets
            // similar to name and var buckets, store eligible rules in type buckets
            // also useful for filtering out impossible to fire rules.
            SortedSet quantifiedTypeSet = new TreeSet();
            try {
                // A failure while collecting types is ignored, so the rule simply gets no type
                // buckets.
                visitFormulaTreeInto( typeCollector, quantifiedTypeSet , formula );
            }
            catch ( NdFormulaException ex ) {
                // ignored
            }
            Iterator itr = quantifiedTypeSet.iterator();
            while ( itr.hasNext() )
            {
                String typeName = ( String ) itr.next();
                NdModelType type = null;
                try {
                    type = verificationContext.getType( typeName );
                }
                catch (NdVerificationContextException e) {
                    // An unknown type name is reported through NdAssert.fail.
                    NdAssert.fail("type " + typeName + " is not found");
                }
                // The key is the name of the type from the context, not the collected string.
                SortedSet rulesWithSpecifiedTypeSet = (SortedSet) _typeRules.get( type.getTypeName() );
                if ( rulesWithSpecifiedTypeSet == null )
                {
                    rulesWithSpecifiedTypeSet = new TreeSet();
                    _typeRules.put( type.getTypeName(), rulesWithSpecifiedTypeSet );
                }
                rulesWithSpecifiedTypeSet.add( ruleModel );
            }


        }
    }


    /*
        Checks if there is a "match-rule category conflict"
        match-rule category is the category of rule which fires
        because of match.
    */
    public boolean isRefractable( List matchedRuleHistory, NdRuleModel dfaModel)
    {
        // Only the most recent rule in the history is compared. An empty history throws
        // IndexOutOfBoundsException.
        NdRuleModel causeRule = (NdRuleModel) matchedRuleHistory.get( matchedRuleHistory.size() -1 );


        if ( isSameNamedPattern(causeRule , dfaModel) )
            return true;

        return false;
    }

    /*
        returns true if both atoms have same "name"
        that means, if and only if, it is a pattern rule
        and name.equals
        this is an accumulate conflict resolver
        assuming that accumulate rules conflict when they
        match (add or update) the same pattern.
    */
    private boolean isSameNamedPattern( NdRuleModel causeRule , NdRuleModel dfaModel)
    {
        boolean ret = false;
        // Only dfaModel has to be a pattern. Whether causeRule is one is not checked.
        if ( dfaModel.isPattern() && causeRule.getName().equals( dfaModel.getName() ) )
           ret = true;
        return ret;
    }

    /**
     * Returns the union of candidate rules: those referring to the incited rule's name, those
     * using one of its consequent paths, and, for a non-pattern incited rule, those quantifying
     * over the fact's type. The sorted set drops duplicates.
     */
    public SortedSet match( NdRuleModel causeRule , NdRuleModel incitedModel, boolean monotonicFactsOnly )
    {
        SortedSet ret = new TreeSet();

        Set namedTermRuleSet =  (Set) _nameRefRules.get( incitedModel.getName() );
        if ( namedTermRuleSet != null )
        {
            Iterator it = namedTermRuleSet.iterator();
            while ( it.hasNext() )
            {
                ret.add( it.next() );
            }
        }

        NdNDimLattice factconstant = incitedModel.getConsequentFactConstantness();
        List paths = factconstant.getAllPaths();
        int count = paths.size();
        for ( int i = 0; i < count; i++ )
        {
            String path = (String) paths.get( i );

            if ( monotonicFactsOnly )
            {
                // With monotonicFactsOnly, a path whose global element is a constant or monotonic
                // is skipped. Only the remaining paths contribute candidates.
                NdMonotonicTermLatticeElement constantness = (NdMonotonicTermLatticeElement) lattice.getElement( path );

                if ( constantness.isPositiveConstant() || constantness.isNegativeConstant() || constantness.isMonotonicUp() || constantness.isMonotonicDn() )
                    continue;
            }

            SortedSet pathRuleSet = (SortedSet) _varRules.get( path );
            if ( pathRuleSet != null )
            {
                if ( incitedModel.isPattern() )
                {
                    Iterator it = pathRuleSet.iterator();
                    while ( it.hasNext() )
                    {
                        ret.add( it.next() );
                    }
                }
                else
                {
                    // incitedModel is not a pattern,
                    // so if it impacts a fact definition
                    // the impacted fact definition must be a pattern
                    // otherwise no further impact will be found
                    Iterator pathRuleSetIterator = pathRuleSet.iterator();
                    while ( pathRuleSetIterator.hasNext() )
                    {
                        NdRuleModel eligibleRule = (NdRuleModel) pathRuleSetIterator.next();
                        if ( eligibleRule.isPattern() )
                        {
                            //eligible rule is used as impacted rule because there may
                            //be some impact on eligible rule antecedent

                            NdConstantSetLatticeElement constantness = (NdConstantSetLatticeElement) eligibleRule.getConsequentFactConstantness().getElement(path);

                            // A bottom element gives no constants and so no type to check, so such
                            // a pattern rule is not added.
                            if ( !constantness.isBottom() )
                            {
                                NdConstantSetLatticeElement.TypedSet constants = constantness.getValues();
                                String typeName = constants.type.getTypeName();
                                SortedSet typedRules = (SortedSet) _typeRules.get( typeName );
                                if ( typedRules != null )
                                {
                                    // A pattern rule is kept only if it also quantifies over the
                                    // type of its own constants on this path.
                                    if ( typedRules.contains( eligibleRule ) )
                                    {
                                        ret.add( eligibleRule );
                                    }
                                }
                            }

                        }
                        else
                        {
                            ret.add( eligibleRule );
                        }
                    }

                }
            }

            // if incited model (incited on "pattern" part of a pattern-run cycle)
            // is generating a fact, we can list all assert rules whose antecedent
            // is interested in type of the incited model consequent fact definition.
            if ( !incitedModel.isPattern() ) //accumulate rules have no chance to reason (retract doesn't imply reason in its semantics)
            {
                NdConstantSetLatticeElement constantness = (NdConstantSetLatticeElement) factconstant.getElement(path);
                NdConstantSetLatticeElement.TypedSet constants = constantness.getValues();
                // Without known constants there is no type, so no type-bucket candidates are added
                // for this path.
                if ( constants != null )
                {
                    String typeName = constants.type.getTypeName();
                    SortedSet typedRules = (SortedSet) _typeRules.get( typeName );
                    if ( typedRules != null )
                    {
                        Iterator typedRulesIterator = typedRules.iterator();
                        while ( typedRulesIterator.hasNext() )
                        {
                            NdRuleModel model = (NdRuleModel) typedRulesIterator.next();
                            // Skips a model only when it is a pattern with the same name as the
                            // incited rule.
                            if ( !isSameNamedPattern( incitedModel, model ) )//accumulate named pattern cannot conflict each other
                            {
                                ret.add( model );
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }
}
