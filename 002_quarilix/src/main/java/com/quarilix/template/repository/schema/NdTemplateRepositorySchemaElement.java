/*
 * Read-only view of one schema entry: its four codes, a description for each, and the factory for
 * matching elements; it extends the constants so implementations and callers can use the codes
 * unqualified.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElementFactory;

public interface NdTemplateRepositorySchemaElement
		extends NdTemplateRepositorySchemaConstants {
	int getType();
	String getTypeDescription();
	int getSubType();
	String getSubTypeDescription();
	int getContentType();
	String getContentTypeDescription();
	int getTarget();
	String getTargetDescription();
	NdTemplateRepositoryElementFactory getElementFactory();
}
