package com.quarilix.verifier.cfa;

import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;

/**
 * A naming scope for a functional element. During lookup, its name qualifies names imported from
 * the functional scope.
 */
public class NdFunctionalNamingScopeImpl extends NdNamingScopeImpl implements NdFunctionalNamingScope
{
    private String scopeName;
    private String executionMode;
    
    public NdFunctionalNamingScopeImpl(final NdVerificationContext verificationContext, 
                                       final NdExternalAstNode scopingNode, 
                                       final String scopeName,
                                       final boolean isProjectFiltered)
    {
        super(verificationContext, scopingNode, isProjectFiltered);
        this.scopeName = scopeName;

        // Set the execution mode from the [functional] model metaphor object or functional source node
        Object sourceNode = scopingNode.getSourceAstNode();
        // The source node is either a model metaphor instance or else must be an
        // NdPromSrlFunctional; any other type fails the cast.
        if (sourceNode instanceof NdModelMetaphorInstance)
            this.executionMode = 
                ((NdModelMetaphorInstance) sourceNode).getImplementation().getFunctionalExecutionMode();
        else
           this.executionMode = ((NdPromSrlFunctional) sourceNode).getFunctionalExecutionMode();
    }
    
    /**
     * Nested form used by insertFunctionalNamingScope. It sets no execution mode, so
     * getFunctionalExecutionMode returns null for such scopes.
     */
    public NdFunctionalNamingScopeImpl(final NdNamingScope outerScope, 
                                       final NdExternalAstNode scopingNode, 
                                       final String scopeName,
                                       final boolean isProjectFiltered)
    {
        super(outerScope, scopingNode, isProjectFiltered);
        this.scopeName = scopeName;
    }

    /* This returns whether a scoping element defines a structured type or a functional scope"
     * @return boolean true if a functional scope
     */
    public boolean isFunctional()
    {
        return true;
    }       
    
    /* This returns a scope element name for a functional scope, if applicable
     * @return String null if not a functional scope */
    public String getFunctionalScopeName()
    {
        // This name is the prefix in lookups of the form scopeName + "." + name.
        return scopeName;
    }       

    public String getFunctionalExecutionMode()
    {
        return executionMode;
    }       

}
