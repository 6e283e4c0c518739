/*
 * Creates score models as NdScoreModelInstanceModel objects and installs an instantiation element
 * into one of them.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

public class NdScoreModelModelFactory
{

    public static NdScoreModelModel createScoreModelModel()
    {
        return new NdScoreModelInstanceModel();
    }

    /**
     * Casts to NdScoreModelInstanceModel, so a model of any other NdScoreModelModel type fails
     * with ClassCastException.
     */
    public static void setScoreModelInstance(NdScoreModelModel scoremodelmodel, NdInstantiationElement ndinstantiationelement)
        throws NdMetaphorModelException, NdMetaphorWarningException
    {
        ((NdScoreModelInstanceModel)scoremodelmodel).setMetaphorInstance(ndinstantiationelement);
    }
}
