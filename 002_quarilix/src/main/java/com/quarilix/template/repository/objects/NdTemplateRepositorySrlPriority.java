/*
 * Serializable priority setting holding an immediate flag and an expression; a rule reaches it
 * through its priority getter.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

/**
 * NdTemplateRepositorySrlPriority Interface.
 */
public interface NdTemplateRepositorySrlPriority extends Serializable{
    public boolean getImmediate();
    public NdTemplateRepositorySrlExpr getSrlExpr();

    public void setImmediate(boolean immediate);
    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
}
