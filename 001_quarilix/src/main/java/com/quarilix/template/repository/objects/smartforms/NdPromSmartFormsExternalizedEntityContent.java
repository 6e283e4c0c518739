/*
 * Declares how to read, replace and add the internationalization model section of a content
 * object.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsExternalizedEntityContent {

	NdPromSmartFormsModelContent getI18NContent();

	void setI18NContent(NdPromSmartFormsModelContent i18nContent);

	void addI18NSection();

}
