/*
 * Decides whether a rule model could fire under a query condition. The model comes from the first
 * argument, or from a state vertex's true-condition slot, and the query formula is the third
 * argument. getCost collects the named terms of the query formula and of the rule antecedent. It
 * then has FormulaRewriter substitute the terms bound from the second argument's list, requires
 * the rewritten formula to share a term name with the antecedent, normalizes it to disjunctive
 * normal form, and asks the spatial engine whether its convex shape intersects the antecedent's
 * stored shapes. FormulaRewriter keeps a bindings map that rewriteFormula clears and refills
 * before rewriteRecursively reads it. The rewriter and the normalizer are created lazily for each
 * instance and then reused.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdSingleBasisDomain;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngine;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.clause.FormulaAtom;
import com.quarilix.verifier.clause.Nil;
import com.quarilix.verifier.clause.ListTerm;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.PropertyTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.AnnotatedTerm;
import com.quarilix.verifier.clause.ClauseList2;
import com.quarilix.verifier.normalization.NdFormulaNormalizer;
import com.quarilix.verifier.normalization.NdFormulaNormalizerImpl;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdIncompatibleTypesException;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdNotSupportedFormulaException;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.prom.NdModelAstPromHelper;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.type.NdModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builtin predicate deciding whether a rule may fire for a query condition,
 * by intersecting the shape of the rule antecedent with the rewritten query formula.
 */
public class 
    MayFireWhenPredicate

    extends BuiltinClause
    implements BuiltinAware
{

    /**
     * Functor name passed to the superclass in both constructors.
     */
    private static final String
        keyName = "mayFireWhen";
    
    /**
     * Collects the named terms of a formula, children first.
     */
    class
    TermCollector extends NdFormulaAdapter
    {
        /**
         * Recurses into all children before calling accept on the node itself, so a node's terms
         * are placed after its descendants'. A formula exception raised by accept becomes an
         * assertion failure instead of being propagated.
         */
        private void
        collectInto
        (
            NdFormulaVisitor visitor,
            List temp,
            NdFormula formula
        )
        {
            if (formula.hasChildren())
            {
                NdFormula[] children = formula.getChildren();
                for (int i = 0; i < children.length; i++)
                {
                    collectInto(visitor, temp, children[i]);
                }
            }
            
            try
            {
                formula.accept(visitor, temp);
            }
            catch (NdFormulaException e)
            {
                NdAssert.fail("Unexpected program state");
            }
        }
        
        /**
         * Appends the term to the list passed as the visitor argument; every occurrence is added,
         * so a term used twice appears twice.
         */
        public Object
        visit
            (
                NdNamedTerm term,
                Object temp
            )
            throws NdFormulaException
        {
            ((List)temp).add(term);
            
            // Returns the same list so the visit result stays the accumulator.
            return temp;
        }

        NdNamedTerm[]
        collectTerms(NdFormula formula)
        {
            // Because duplicates are kept, each position in the result lines up with one
            // occurrence in the formula. rewriteFormula relies on this when it pairs terms with
            // query arguments.
            List terms = new ArrayList();
            
            // Passes this collector as the visitor, so only the NdNamedTerm visit adds entries.
            collectInto(TermCollector.this, terms, formula);
            
            NdNamedTerm[] collected = new NdNamedTerm[terms.size()];
            for (int i = 0; i < collected.length; i++)
            {
                collected[i] = (NdNamedTerm) terms.get(i);
            }
            
            return collected;
        }
    }

    /**
     * Rewrites a query formula, replacing its named terms by the terms bound
     * from the query arguments.
     */
    static class
    FormulaRewriter extends NdFormulaAdapter
    {
        /**
         * Maps a qualified name, and for dotted results also the last name segment, to the
         * resolved term. rewriteFormula clears the map at the start of each call, so it only holds
         * the bindings of the current rewrite.
         */
        private Map
            bindings = new HashMap();

        private NdVerificationContext
            verificationContext;

        public
        FormulaRewriter(NdVerificationContext verificationContext)
        {
            this.verificationContext = verificationContext;
            
            return;
        }

        /**
         * Swaps a named term for its binding, or returns null when it has none. rewriteRecursively
         * treats null as an unresolvable term and abandons the whole formula.
         */
        public Object
        visit
        (
            NdNamedTerm term,
            Object arg
        )
        throws NdFormulaException
        {
            Object rv =
                bindings.get(term.getQualifiedName());
            
            return rv;
        }
        
        /**
         * @see com.quarilix.verifier.predicate.NdFormulaAdapter#visit(com.quarilix.verifier.predicate.NdPredicateFormula, java.lang.Object)
         */
        public Object
        visit
            (
                NdPredicateFormula term,
                Object arg
            )
            throws NdFormulaException
        {
            Object rv = null;
            
            // The operator is looked up from the predicate's name. Only equality and comparison
            // operators are rebuilt, as relational predicates over the first two children; any
            // further children are dropped. All other predicates are returned unchanged.
            NdOperator realOperator =
                NdModelAstPromHelper.getOperator(term.getPredicateName());
            
            if (! realOperator.isEquality() &&
                ! realOperator.isComparison())
            {
                rv = term;
            }
            else
            {
                rv = 
                    new NdRelationalPredicate(verificationContext,
                        realOperator,
                        term.getChildren()[0],
                        term.getChildren()[1]);
                
            }
            
            return rv;
        }

        /**
         * Rewrite a struct pattern as the conjunction of all its children but the first.
         * 
         * @param structPattern The struct pattern
         * @param arg 
         * @return Rewritten conjunctive version
         * 
         * @throws NdFormulaException
         */
        public Object
        visit
        (
            NdStructPatternNaryFormula structPattern,
            Object arg
        )
        throws NdFormulaException
        {
            // A pattern with n children becomes a conjunction of the n-1 children after the first.
            // For example, children [s, x, y] give a conjunction of x and y.
            NdFormula[] onThen = new NdFormula[structPattern.getChildren().length - 1];
            System.arraycopy(structPattern.getChildren(), 1, onThen, 0, onThen.length);
            NdFormula convert = new NdConjunctiveNaryFormula(verificationContext, onThen);
            
            return convert;
        }
        
        private NdFormula
        rewriteRecursively(NdFormula formula) throws NdFormulaException
        {
        	// Visits the node first and then rewrites the children of the visitor's result, not of
        	// the original node. A null from any node makes the entire rewrite null.
        	NdFormula rc;
        	NdFormula[] newChildren = null;
            NdFormula arg = formula;
            
            rc =
                (NdFormula) formula.accept(this, arg);

            if (rc == null)
            {
            	return null;
            }

            // Leaves need no further work and are returned as the visitor produced them.
            if (!rc.hasChildren())
            	return rc;
            
            if (rc.hasChildren())
            {
            	boolean differ = false;
            	boolean allResolved = true;
                
                NdFormula[] children = rc.getChildren();
                newChildren = new NdFormula[children.length];
                
                for (int i = 0; i < children.length; i++)
                {
                    newChildren[i] =
                        rewriteRecursively(children[i]);
                    
                    if (newChildren[i] == null)
                    {
                    	differ = false;
                    	allResolved = false;
                        break;
                    }
                        
                    if (newChildren[i] != children[i])
                        differ = true;
                }
                
                if (!allResolved)
                	return null;  // one of the children is unresolvable..
                // Rebuilds only when a child changed or the visitor replaced the node; otherwise
                // the original instance is returned unchanged.
                if (differ || (rc != formula))
                	rc = rc.withChildrenChecked(newChildren);
            }
            
            return rc;
        }

        /* Resolves a query argument to a named term; a list resolves to
        * a dotted name typed by its last element.
        */
        private NdNamedTerm
        resolveTerm(NdNamedTerm ftc, Term tag)
        {
        	// Resolves property terms from the property's type and name. Fact terms use the
        	// EXPR_VAR annotation variable. Lists take their type from the last element and prefix
        	// the earlier ones. Time and date names keep the formal term's declared type. Anything
        	// else yields null.
        	NdNamedTerm rc = null;

			if (tag instanceof PropertyTerm)
			{
				NdModelProperty property = ((PropertyTerm)tag).getProperty();
				rc = new NdNamedTerm(property.getType(),property.getName());
			}
			else if (tag instanceof FactTerm)
			{
				// Depends on the fact carrying an EXPR_VAR annotation that is an NdModelVariable.
				NdModelVariable variable = (NdModelVariable) ((FactTerm)tag).getAnnotation("EXPR_VAR");
				rc = new NdNamedTerm(variable.getType(), variable.getName());
			}			
			else if (tag instanceof ListTerm)
			{
				// For a list such as [p, q], q supplies the type and final name. Each earlier
				// element is resolved and appended through its string form, followed by a dot.
				Term[] args = ((ListTerm) tag).flatten().toArray();
				NdNamedTerm lastResolved = resolveTerm(null, args[args.length-1]);
				if (lastResolved != null)
				{
					StringBuffer resolvedName = new StringBuffer();
					for (int i = 0; i < args.length-1; i++)
					{
						// Nested calls pass a null formal term, so the time and date branch never
						// applies inside a list.
						resolvedName.append(resolveTerm(null, args[i])).append('.');
					}
					resolvedName.append(lastResolved.getName());
					rc = new NdNamedTerm(lastResolved.getType(), resolvedName.toString());
				}
			}
			else if (tag instanceof ClauseList2)
			{
				// Same naming scheme as the ListTerm branch, taking the array directly without
				// flattening.
				Term[] args = ((ClauseList2) tag).toArray();
				NdNamedTerm lastResolved = resolveTerm(null, args[args.length-1]);
				if (lastResolved != null)
				{
					StringBuffer resolvedName = new StringBuffer();
					for (int i = 0; i < args.length-1; i++)
					{
						resolvedName.append(resolveTerm(null, args[i])).append('.');
					}
					resolvedName.append(lastResolved.getName());
					rc = new NdNamedTerm(lastResolved.getType(), resolvedName.toString());
				}
			}
			else if (ftc != null && ( ftc.getName() == NdTimeConstraintVariable.TIME_VARIABLE.getName() || 
					ftc.getName() == NdTimeConstraintVariable.DATE_VARIABLE.getName() ))
			{
				rc = new NdNamedTerm(((NdScopedTerm)ftc).getDeclaredType(), ftc.getName());
			}

			return rc;        			
        }
        
        public NdFormula
        rewriteFormula
        (
            NdNamedTerm[] formulaTerms,
            Term arg0,
            NdFormula formula
        )
        throws NdFormulaException
        {
            NdFormula result = null;
            // Bindings from a previous call are discarded first. A Nil argument skips binding
            // altogether, leaves result null, and getCost reports UNBOUND.
            bindings.clear();
            boolean valid = true;

            try
            {
	            if (arg0 != Nil.NIL)
	            {
					// Arguments are paired with formal terms by position, and more arguments than
					// terms makes the call invalid; for example, three arguments against two terms
					// return null. Since formulaTerms come from the same formula, any term left
					// without a binding also makes the rewrite null.
					Term[] terms = ((ListTerm) arg0).flatten().toArray();
					valid = terms.length <= formulaTerms.length;
					for (int i = 0; valid && i < terms.length; i++)
					{
						NdNamedTerm resolved = resolveTerm(formulaTerms[i], terms[i]);
						if (resolved == null)
						{
							valid = false;
							break;
						}	
						
						// For a dotted result such as "a.speed", the part of the qualified name
						// after the last dot is also bound. This lets a plain term of that name
						// resolve too.
						if (resolved.getName().indexOf('.') != -1)
						{
							// Enter a qualified name variation.
							String qname = resolved.getQualifiedName();
							String name = qname.substring(qname.lastIndexOf('.')+1);
							bindings.put(name, resolved);							
						}
	
						// Enter the declared name.
						bindings.put(formulaTerms[i].getQualifiedName(), resolved);
					}
					
					if (valid)
						result = rewriteRecursively(formula);
	            }
            }
            catch (NdIncompatibleTypesException ex)
            {
            	// A type incompatibility found during the rewrite reports null, and getCost turns
            	// that into UNBOUND.
            	result = null;
            }

            return result;
        }
    }

    /**
     * Created on first use by getRewriter and reused by later getCost calls on this instance.
     */
    private FormulaRewriter
        rewriter;

    private NdFormulaNormalizer
        normalizer;
    /*=====================================================================  VM */


    MayFireWhenPredicate()
    {super(MayFireWhenPredicate.keyName, 3); return;}


/*============================================================  Term access */


    MayFireWhenPredicate(Term[] args)
    {
        super(MayFireWhenPredicate.keyName, args);
        // withArgs uses this constructor; the assertion enforces exactly three arguments.
        NdAssert.assertEquals(args.length, 3);
        
        return;
    }
        
    public Structure
    withArgs(Term[] args)
    {return new MayFireWhenPredicate(args);}
    
    private FormulaRewriter
    getRewriter(InferenceContext  db)
    {
        if (rewriter == null)
        {
            // The verification context is read only on the first call; later calls reuse the
            // rewriter built from it.
            rewriter = new FormulaRewriter(db.getInterpreter().getVerificationContext());
        }
        
        return rewriter;
    }
    
    private NdFormulaNormalizer
    getNormalizer(InferenceContext  db)
    {
        if (normalizer == null)
        {
            // Built once per instance from the verification context, like the rewriter.
            normalizer =
                new NdFormulaNormalizerImpl(db.getInterpreter().getVerificationContext());
        }
        
        return normalizer;
    }

/*============================================================ Slot access */
    

    private NdFact
    resolveFact()
    {
		// Unlike IsaPredicate, any other term type gives null here. getCost then casts null to
		// NdRuleModel and returns NOT_APPLICABLE.
		Term a0 = getArg(0);
		NdFact fact = null;

		if (a0 instanceof FactTerm)
		{
			fact = ((FactTerm) a0 ).getFact();
		}
		else if (a0 instanceof AnnotatedTerm)
		{
			fact = ((AnnotatedTerm) a0).getAnnotation();			
		} 
			
		return fact;
    }

    private NdFormula
    resolveFormula()
    {
        // The third argument must be a FormulaAtom; any other term makes this cast throw.
        FormulaAtom a2 = (FormulaAtom) getArg(2);
        return a2.getFormula();
    }

    private Term
    getTargetTerm()
    {
        Term a1 = getArg(1);
        return a1;
    }

    public MatchResult
    getCost(InferenceContext gdb)
    {
    	MatchResult result = null;
        NdFormula cfaFormula = resolveFormula();  // the rewritten primary predicate.
    	
        NdRuleModel querySrcModel = null;
        NdFact source = resolveFact();
        
        try
        {
            // Only struct-pattern, intersection and logical-and query formulas are analysed; every
            // other kind is NOT_APPLICABLE before any rewriting.
            if (!(
            		cfaFormula instanceof NdStructPatternNaryFormula ||
            		cfaFormula instanceof NdIntersectionNaryFormula ||
            		cfaFormula instanceof NdLogicalAndFormula
            	))
            {
            	return MatchResult.NOT_APPLICABLE;
            }
        	// A state vertex supplies its rule model through the TEST_CONDITION_TRUE_MODEL slot.
        	// Any other non-null fact is cast to NdRuleModel directly.
        	if (source instanceof NdStateVertex)
        	{
        		NdStateVertex cSrcStateVertex = (NdStateVertex)source;
        		querySrcModel = (NdRuleModel)cSrcStateVertex.getSlot("TEST_CONDITION_TRUE_MODEL");
        	}
        	else
        	{
        		querySrcModel = (NdRuleModel)source;
        	}

            // no rule model, cannot determine applicability.
        	if (querySrcModel == null)
        	{
        		return MatchResult.NOT_APPLICABLE;
        	}
        	
        	NdTopLevelPredicate opaquePredicate = querySrcModel.getAntecedent();
            // The antecedent needs precomputed shapes, because the later intersection test works
            // on shapes.
            if (opaquePredicate.getShapes() == null)
            {
        		return MatchResult.NOT_APPLICABLE;
            }

            FormulaRewriter mayFireWhenRewriter = getRewriter(gdb);
            Term commandString = getTargetTerm();
            TermCollector collector = new TermCollector();

            /*
             * extract NdNamedTerm from the parsed query statement.
             */
            NdNamedTerm[] formalTerms =
                collector.collectTerms(cfaFormula);

            /*
             * extract NdNamedTerms from the opaque predicate under consideration.
             */				
            NdNamedTerm[] rulesTerms =
                collector.collectTerms(opaquePredicate);
            
            // The rewritten formula replaces the original, and the term-name check and the shape
            // built below both use this rewritten version.
            cfaFormula =
                mayFireWhenRewriter.rewriteFormula(formalTerms, commandString, cfaFormula);

            // rewriting is not successful, cannot determine applicability.
        	if (cfaFormula == null)
        		return MatchResult.UNBOUND;


            // let's collect the formal terms again to determine if they intersect with the
        	// opaque predicate
            NdNamedTerm[] cfaTerms = collector.collectTerms(cfaFormula);
            boolean matchOk = false;
            Set<String> rTerms = new HashSet<String>();
            // Compares simple names only. For example, rewritten terms {speed} against rule terms
            // {speed, mode} share a name and the check passes; with no shared name the result is
            // UNBOUND.
            for (int i = 0; i < rulesTerms.length; i++)
            {
            	rTerms.add(rulesTerms[i].getName());
            }
            for (int i = 0; i < cfaTerms.length; i++)
            {
            	if (rTerms.contains(cfaTerms[i].getName()))
            	{
            		matchOk = true;
            		break;
            	}
            }
            
            if (cfaFormula == null || !matchOk)
                return MatchResult.UNBOUND;
            
            NdTopLevelPredicate cfaPredicate = new NdTopLevelPredicate(cfaFormula);
            // getNormalizer must be called here, because the next statement reads the normalizer
            // field directly and the field is only set by that call.
            getNormalizer(gdb).setNormalizeNonLogicFormulasEnabled(true);
            NdFormula convertedCfaFormula =
                normalizer.toDNF
                (
                    cfaPredicate,
                    1000,
                    true,
                    false
                );
            
            NdSpatialEngine engine =
                gdb.getInterpreter().getSpatialEngine();
            
            // The children of the DNF result are the formulas from which the test basis is built.
            NdBasis testBasis =
                engine.createDomainBasis(convertedCfaFormula.getChildren());
            
            NdConvexShape testShape = 
                engine.createConvexShape(testBasis, convertedCfaFormula);
            
            
            NdDisjointShape antecedentShape =
                opaquePredicate.getShapes();
            
            NdBasis b1 = antecedentShape.getBasis();
            NdBasis b2 = testShape.getBasis();
            
            // Disjoint bases end in FAILED without any projection.
            if (b2.intersects(b1))
            {
                NdSingleBasisDomain domain = new NdSingleBasisDomain(1);
                // Both bases are merged into one fresh search basis, so both shapes can be
                // transposed into a common space before they are intersected.
                NdBasis searchBasis = domain.getBasis();
                searchBasis.union(b2);
                searchBasis.union(b1);
                
                try
                {
                    NdDisjointShape projectedAntecedent =
                        engine.transpose(searchBasis, antecedentShape);
                    
                    NdConvexShape projectedTest =
                        engine.transpose(searchBasis, testShape);
                    
                    NdDisjointShape intersection =
                        engine.intersection(searchBasis, projectedAntecedent, projectedTest);
                    
                    // A non-empty intersection means some point satisfies both the query and the
                    // rule antecedent.
                    if (! intersection.isEmpty())
                    {
                       result = MatchResult.MATCHED;   // The source has a chance to fire the rule.
                    }
                    else
                    {
                    	result = MatchResult.FAILED;
                    }
                }
                catch (NdFormulaException ex)
                {
                	// A formula error during projection or intersection is printed to standard
                	// error and treated as a failed match.
                	ex.printStackTrace();
                    result =  MatchResult.FAILED;
                }
            }
            else
            {
            	result = MatchResult.FAILED;
            }
        }
        catch (NdNotSupportedFormulaException ex)
        {
        	// Unsupported formulas and any other formula error outside the projection step both
        	// end as FAILED.
        	result = MatchResult.FAILED;   
        }
        catch (NdFormulaException ex)
        {
        	result = MatchResult.FAILED;
        }

        return result;
    }

	/**
	 * Answers true for every instance, whatever its arguments.
	 */
	public boolean isBuiltinOpaque() { return true; }
}
