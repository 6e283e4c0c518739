/*
 * Serializable bean holding a form's document type, name and id as strings;
 * NdSmartFormsFormDetails collects these into its array.
 */
package com.quarilix.smartforms.config;

import java.io.Serializable;

public class NdSmartFormsForm implements Serializable {
	private String documentType;
	private String formName;
	private String formId;
	
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
	public String getDocumentType() {
		return this.documentType;
	}
	public String getFormName() {
		return this.formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getFormId() {
		return this.formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}

}
