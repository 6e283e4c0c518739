package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Visitor used to collect NdSourceInfo from all the instantiations
 * in the hierarchy of an instantiation.
 */
public class NdSourceInfoCollector implements NdInstantiationVisitor
{
    /**
     * Private utility class that collects all the template source info values 
     * in an instantiation hierarchy.
     */
    private NdSourceInfoCollector ()
    {
        // Instances exist only inside collect, one per call, so results never mix between calls.
        super ();
        sourceInfos = new Vector ();
    }
    
    /**
     * Collects and returns all the NdSourceInfo values in an
     * instantiation hierarchy.
     */
    public static NdSourceInfo[] collect (NdInstantiation instantiation)
    throws NdInstantiationException
    {
        NdSourceInfoCollector collector = new NdSourceInfoCollector ();
        instantiation.accept (collector);
        
        // The array follows visiting order: each element comes before its children, depth first.
        NdSourceInfo[] sourceInfoArray = 
            new NdSourceInfo [collector.sourceInfos.size ()];
        collector.sourceInfos.copyInto (sourceInfoArray);
        return (sourceInfoArray);
    }
    
    /**
     * Called by the instantiation to return the source info for all the 
     * instantiation elements.
     */
    public void visit (NdInstantiation instantiation) throws NdInstantiationException
    {
        // The element is recorded before its children are visited, which gives the pre-order
        // result.
        addSourceInfo (instantiation);
        NdInstantiationElement[] elements = instantiation.getElements ();
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].accept (this);
        }
    }
    
    /**
     * Called by the instantiation to return the source info for all the 
     * instantiation elements.
     */
    public void visit (NdStructuredInstance instance) throws NdInstantiationException
    {
        addSourceInfo (instance);
        NdInstantiationElement[] elements = instance.getElements ();
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].accept (this);
        }
    }
    
    /**
     * Called by the instantiation to return the source info for a valued 
     * instantiation element.
     */
    public void visit (NdValuedInstance instance)
        throws NdInstantiationException
    {
        // Valued instances have no child elements to visit.
        addSourceInfo (instance);
    }
    
    /**
     * Called by the instantiation to return the source info for all the 
     * instantiation list.
     */
    public void visit (NdInstantiationList instantiation) throws NdInstantiationException
    {
        addSourceInfo (instantiation);
        NdInstantiationElement[] elements = instantiation.getElements ();
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].accept (this);
        }
    }
    
    private void addSourceInfo (NdInstantiationElement element)
    throws NdInstantiationException
    {
        try
        {
            // Null source info is skipped. Equal entries from different elements are all kept,
            // since no duplicate check is made.
            NdSourceInfo sourceInfo = element.getSourceInfo ();
            if (sourceInfo != null)
            {
                sourceInfos.addElement (sourceInfo);
            }
        }
        catch (NdTemplateException error)
        {
            // elements whose source info cannot be determined are skipped
        }
    }
    
    private Vector sourceInfos;
}
