/*
 * Read-only form view that returns a comment, page references, parameters and variables as string
 * arrays, and the document type as a string.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;

public interface NdPromSmartFormsFixedContentForm extends NdPromEntity,
		NdPromNamed, NdPromSmartFormsEntity {

	public String getComment();

	public String[] getPageReferences();

	public String[] getParameters();

	public String[] getVariables();

	public String getDocumentType();

}
