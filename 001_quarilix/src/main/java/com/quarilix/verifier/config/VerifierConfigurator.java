/*
 * Supplies the verifier's rule resource name and adds an enabled clause, keyed by id, for each
 * enabled anomaly type passed in.
 */
package com.quarilix.verifier.config;

import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.query.interpreter.BuiltinClauses;
import com.quarilix.verifier.query.interpreter.QueryContext;

public class VerifierConfigurator extends DynamicConfigurator {

    protected String getResourceName()
    {
        return "NdVerifierConfigurator.nql";
    }

    protected void addQueries( QueryContext context,
                               NdVerifierComponent[] components )
    {
        for( int i = 0; i < components.length; i++ ) {
            NdAnomalyType anomalyType = (NdAnomalyType)components[i];
            // Disabled types add no clause; each component must be an NdAnomalyType, or the cast
            // throws.
            if( anomalyType.isEnabled() ) {
                context.addClause( BuiltinClauses.enabledClause( context, anomalyType.getId() ) );
            }
        }
    }

} // End of VerifierConfigurator
