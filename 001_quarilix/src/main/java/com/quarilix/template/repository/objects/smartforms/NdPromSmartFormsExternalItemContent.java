/*
 * Declares a named external item whose body is a model content, with its name also available as a
 * plain string.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromNamedContent;

public interface NdPromSmartFormsExternalItemContent extends
		NdPromNamedContent {

	public NdPromSmartFormsModelContent getItemContent();

	public void setItemContent(NdPromSmartFormsModelContent itemContent);

	public String getNameString();
}
