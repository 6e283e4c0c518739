/*
 * Declares the stored content of a form: its form model, document type text, and three meta
 * collections for page references, parameters and variables, each of which can be replaced. The
 * factory builds empty collections of these kinds under the names "page-refs", "parameters" and
 * "variables".
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

public interface NdPromSmartFormsFormContent extends NdPromEntityContent,
		NdPromNamedContent, NdPromEntityManagementPropertiesHolder, Cloneable,
		NdPromSmartFormsEntityContent {

	public NdPromSmartFormsModelContent getFormModelContent();

	public void setFormModelContent(NdPromSmartFormsModelContent content);

	public NdPromTextContent getDocumentTypeContent();

	String getIdeName();

	public void setDocumentTypeContent(NdPromTextContent documentTypeContent);

	public NdPromSmartFormsMetaCollectionContent getPageReferenceContents();

	public void setPageReferenceContents(
			NdPromSmartFormsMetaCollectionContent pageRefContent);

	public NdPromSmartFormsMetaCollectionContent getParameterContents();

	public void setParameterContents(
			NdPromSmartFormsMetaCollectionContent parameterContent);

	public NdPromSmartFormsMetaCollectionContent getVariableContents();

	public void setVariableContents(
			NdPromSmartFormsMetaCollectionContent variableContent);

	public Object clone();

	/**
	 * Returns the underlying content container, the kind of root that
	 * NdPromSmartFormsContentUtil's insert and remove helpers edit by position.
	 */
	public NdContentContainer node();
}
