/*
 * Declares content shared by smart-forms entities: a generated local id held as text content, a
 * repository reference, an internationalization model section that can be read, replaced or added,
 * and a public clone.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

public interface NdPromSmartFormsEntityContent extends NdPromGroupItemContent {
	void generateLocalId();

	NdPromTextContent getLocalId();

	NdRepositoryItemReference getReference();

	NdPromSmartFormsModelContent getI18NContent();

	void setI18NContent(NdPromSmartFormsModelContent i18nContent);

	void addI18NSection();

	Object clone();
}
