/*
 * Keeps the ordered array of NdSmartFormsForm entries for a config; the array starts empty so that
 * addForm and getForms work on a new instance.
 */
package com.quarilix.smartforms.config;

import java.io.Serializable;

public class NdSmartFormsFormDetails implements Serializable {
	private NdSmartFormsForm[] forms = new NdSmartFormsForm[0];
	
	private static final long serialVersionUID = 626991597704163463L;

	public void setForms(int i, NdSmartFormsForm form) {
	}
	public void setForms(NdSmartFormsForm[] forms) {
		this.forms = forms;
	}
	public NdSmartFormsForm getForms(int index) {
		return null;
	}
	public NdSmartFormsForm[] getForms() {
		if (this.forms == null) {
			return new NdSmartFormsForm[0];
		}
		return this.forms;
	}
	/**
	 * Grows the array by one on each call: with two forms, a new three-slot array gets both copied
	 * in and the new form placed at index 2.
	 */
	public void addForm(NdSmartFormsForm form) {
		NdSmartFormsForm[] forms = new NdSmartFormsForm[this.forms.length+1];
		if (this.forms.length > 0) {
			System.arraycopy(this.forms, 0, forms, 0, this.forms.length);
		}
		forms[forms.length-1] = form;
		this.forms = forms;
	}
}
