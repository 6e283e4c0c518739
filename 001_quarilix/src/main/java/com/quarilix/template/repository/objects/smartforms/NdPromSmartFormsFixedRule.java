/*
 * Read-only rule view that adds a comment and a repository reference to the entity, naming and
 * model invocation contracts.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;

public interface NdPromSmartFormsFixedRule extends NdPromEntity, NdPromNamed,
		NdPromSmartFormsEntity {

	public String getComment();

	public NdRepositoryItemReference getReference();

}
