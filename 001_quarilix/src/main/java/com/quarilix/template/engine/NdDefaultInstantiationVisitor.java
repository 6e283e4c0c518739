package com.quarilix.template.engine;

/**
 * Provides default implementations for all operations in NdInstantiationVisitor.
 */
public class NdDefaultInstantiationVisitor implements NdInstantiationVisitor {
    /**
     *  Constructor. Default.
     */
    public NdDefaultInstantiationVisitor() {
    }


    /**
     *  Visit the instantiation.
     *
     *  @param tmpl		the instantiation
     *
     *  @exception NdInstantiationException
     */
    public void visit(NdInstantiation tmpl) 
        throws NdInstantiationException {
    }
    
    /**
     *  Visit the instantiation list.
     *
     *  @param param	the instantiation list
     *
     *  @exception NdInstantiationException
     */
    public void visit(NdInstantiationList param) 
        throws NdInstantiationException {
    }



    /**
     *  Visit the structured instance.
     *
     *  @param tmpl		the structured instance
     *
     *  @exception NdInstantiationException
     */
    public void visit(NdStructuredInstance tmpl) 
        throws NdInstantiationException {
    }
    
    /**
     *  Visit the valued instance.
     *
     *  @param param	the valued instance
     *
     *  @exception NdInstantiationException
     */
    public void visit(NdValuedInstance param) 
        throws NdInstantiationException {
    }
}
