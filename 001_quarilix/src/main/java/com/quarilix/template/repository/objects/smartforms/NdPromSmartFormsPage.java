/*
 * Read-only view of a smart-forms page: its comment, repository reference, event rules as entities
 * and as strings, parameters, variables and document type.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;

public abstract interface NdPromSmartFormsPage extends NdPromEntity, NdPromNamed, NdPromSmartFormsEntity
{
  public abstract String getComment();

  public abstract NdRepositoryItemReference getReference();

  public abstract NdPromSmartFormsEntity[] getEventRuleEntities();

  public abstract String[] getEventRules();

  public abstract String[] getParameters();

  public abstract String[] getVariables();

  public abstract String getDocumentType();
}
