/*
 * Adds rules-specific data to NdPromProject: project attributes and an array of NdPromBom with
 * their support object. BOM merging has an explicit trigger, on and off switches and a needed
 * check; invalidateBom lacks the abstract keyword but, as an interface method, is abstract all the
 * same.
 */
package com.quarilix.template.repository;

import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

/**
 * @see NdPromProject
 * @see NdProjectAttributes
 */
public interface NdPromRulesProject extends NdPromProject {
    public abstract NdProjectAttributes getProjectAttributes ();

    public abstract NdPromBom[] getBoms ();

    public abstract NdPromBomSupport getBomSupport ();

    public abstract void mergeBoms ();

    public abstract void disableBomMerging ();

    public abstract void enableBomMerging ();

    public abstract boolean isBomMergeNeeded ();

    public void invalidateBom ();
}
