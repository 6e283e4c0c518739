package com.quarilix.template.engine;

/**
 *  Provides default implementations for all operations in NdTemplateVisitor.
 */
public class NdDefaultTemplateVisitor implements NdTemplateVisitor {
	/**
	 *  Constructor. Default.
	 */
	public NdDefaultTemplateVisitor() {
	}


	/**
	 *  Visit the whole structure.
	 *
	 *  @param structure	the structure
	 *
	 *  @exception NdTemplateException
	 */
	public void visit(NdStructuredTemplate structure) 
		throws NdTemplateException {

		// preProcess runs before any child. postProcess runs only after all children and is
		// skipped if a child throws.
		preProcess( structure );
		
        NdAbstractParameter[] params = structure.getParameters();
        // All parameters are visited before any child template, so subclasses may rely on having
        // seen the parameters first.
        for (int i=0; i<params.length; i++) {
            params[i].accept( this );
        }
        NdTemplate[] children = structure.getTemplates();
        // Child templates are visited in array order.
        for (int i=0; i<children.length; i++) {
            children[i].accept( this );
        }
				
		postProcess( structure );
	}

	/**
	 * Called before any children nodes are processed in a structure.
	 * Parameters and templates, in that order, are visited
	 * after this method.
	 */
	protected void preProcess( NdStructuredTemplate structure )
		throws NdTemplateException {
	}
	
	/**
	 * Called after all children nodes have been processed in a structure.
	 */
	protected void postProcess( NdStructuredTemplate structure )
		throws NdTemplateException {
	}


	/**
	 *  Visit the parameter.
	 *
	 *  @param param	the parameter
	 *
	 *  @exception NdTemplateException
	 */
	public void visit(NdTemplateParameter param) 
		throws NdTemplateException {
	}
	
	/**
	 *  Visit the parameter list.
	 *
	 *  @param param	the parameter list
	 *
	 *  @exception NdTemplateException
	 */
	public void visit(NdTemplateParameterList param) 
		throws NdTemplateException {
	}

	/**
	 *  Visit the valued template.
	 *
	 *  @param tmpl		the valued template
	 *
	 *  @exception NdTemplateException
	 */
	public void visit(NdValuedTemplate tmpl) 
		throws NdTemplateException {
	}

	/**
	 *  Visit the non-instantiable parameter.
	 *
	 *  @param param	the non-instantiable parameter
	 *
	 *  @exception NdTemplateException
	 */
	public void visit(NdNonInstantiableParameter param) 
		throws NdTemplateException {
	}


}
