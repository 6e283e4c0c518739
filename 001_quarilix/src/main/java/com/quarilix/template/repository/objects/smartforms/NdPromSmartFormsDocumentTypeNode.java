/*
 * Gives access to a node's document type as a name and a separate label, both of which can be set.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsDocumentTypeNode {
	public String getDocumentTypeName();

	public void setDocumentTypeName(String newType);

	public String getDocumentTypeLabel();

	public void setDocumentTypeLabel(String newLabel);
}
