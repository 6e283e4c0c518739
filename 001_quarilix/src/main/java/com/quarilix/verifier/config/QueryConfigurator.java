/*
 * Configures verification for a query formula: for each predicate name in the formula it finds the
 * registered component and passes those components to the inherited configure. It also keeps the
 * formula so that the registry's QueryStrategy factory can read it through getModel.
 */
package com.quarilix.verifier.config;

import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.interpreter.BuiltinClauses;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.predicate.PredicateRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QueryConfigurator extends DynamicConfigurator {

    private NdQueryFormula model;

    protected String getResourceName()
    {
        return "NdQueryConfigurator.nql";
    }

    NdQueryFormula getModel()
    {
        return model;
    }

    /**
     * Adds one enabled clause per component, named by the component's own name; the cast requires
     * every element to be a BuiltinClause.
     */
    protected void addQueries( QueryContext context,
                               NdVerifierComponent[] components )
    {
        for( int i = 0; i < components.length; i++ ) {
            context.addClause( BuiltinClauses.enabledClause( context,
                                                             ((BuiltinClause)components[i]).getComponentName() ) );
        }
    }

    public void configure( NdVerificationContext context, NdQueryFormula model )
    {
        // Stored before delegating, so getModel already returns this formula by the time
        // super.configure runs.
        this.model = model;
        /*
         * Queries are configured by the predicates they contain.
         */

        Set predicates = model.getPredicateNames(); // Set<String>
        List components = new ArrayList(); // List<BuiltinClause>
        PredicateRegistry registry = model.getInterpreter()
                .getPredicateFactory();
        for( Iterator iter = predicates.iterator(); iter.hasNext(); ) {
            String name = (String)iter.next();
            // Names for which lookupComponent returns null are skipped, so a formula with no
            // matching predicates passes an empty array.
            BuiltinClause component = registry.lookupComponent( name, 1 );
            if( component != null ) {
                components.add( component );
            }
        }
        super.configure( context, (NdVerifierComponent[])components.toArray( new NdVerifierComponent[components.size()] ) );
    }

} // End of QueryConfigurator
