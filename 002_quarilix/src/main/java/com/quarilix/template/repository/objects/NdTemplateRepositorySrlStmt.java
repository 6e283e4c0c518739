package com.quarilix.template.repository.objects;

import java.io.Serializable;

/**
 * NdTemplateRepositorySrlStmt Interface.
 */
public interface NdTemplateRepositorySrlStmt extends Serializable{   
}
