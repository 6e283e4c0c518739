/*
 * Names an instantiation, the path replacements to apply to it and whether it takes part in
 * generation; NdDeployment matches descriptors by that name.
 */
package com.quarilix.template.engine;

import java.util.Vector;

public class NdDeploymentDescriptor
{
	static final String USE_IN_GENERATION_ATTRIBUTE = "use-in-generation";    
	private NdName instantiationName;
    private NdPathReplacement [] pathReplacements;
    private boolean useInGenerationFlag;
    
    /**
     * A null vector gives an empty replacement array; otherwise the elements are copied out, so
     * later edits to the vector are not seen here.
     */
    public NdDeploymentDescriptor(NdName instantiationName, Vector pathReplacements, boolean useInGeneration)
    {
        this.instantiationName = instantiationName;
        if(pathReplacements != null )
        {
            this.pathReplacements = new NdPathReplacement[pathReplacements.size()];
            pathReplacements.copyInto(this.pathReplacements);
        }
        else
        {
            this.pathReplacements = new NdPathReplacement[0];
        }
        this.useInGenerationFlag = useInGeneration;
    }
    
    /**
     * Sets useInGeneration to true by default.
     */
    public NdDeploymentDescriptor(NdName instantiationName, Vector pathReplacements)
    {
    	this(instantiationName,pathReplacements,true);
    }
    
    public NdName getInstantiationName()
    {
        return instantiationName;
    }
    
    /**
     * Returns a copy, so callers cannot reorder or replace the entries, though the
     * NdPathReplacement objects themselves are shared.
     */
    public NdPathReplacement [] getPathReplacements()
    {
        NdPathReplacement [] result = new NdPathReplacement[pathReplacements.length];
        System.arraycopy(pathReplacements,0,result,0,result.length);
        return result;
    }
    
    public boolean useInGeneration()
    {
    	return this.useInGenerationFlag;
    }
    
}
