/*
 * Serializable temporal constraints holding an everyday flag and from and to constraint strings.
 * The strings are held as given, with no parsing or format declared here.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

/**
 * NdTemplateRepositorySrlTemporalConstraints Interface.
 */
public interface NdTemplateRepositorySrlTemporalConstraints extends Serializable{
    public boolean getEveryday();
    public String getTemporalFromConstraint();
    public String getTemporalToConstraint();

    public void setEveryday(boolean everyday);
    public void setTemporalFromConstraint(String temporalFromConstraint);
    public void setTemporalToConstraint(String temporalToConstraint);
}
