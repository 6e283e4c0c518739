/*
 * Declares an editable smart form. It holds a name and comment and two ordered lists, one of
 * ruleset references and one of page references; each list can be replaced, cleared, appended to,
 * inserted into at a position, or trimmed by name. It also carries a document type, a parameter
 * list and display options. The reference and parameter lists can also be read as arrays of names.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.smartforms.NdDevSmartFormsPageReference;
import com.quarilix.smartforms.NdDevSmartFormsRulesetReference;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;

public interface NdPromSmartFormsForm extends NdPromSmartFormsRuleElement,
		NdPromEntity, NdPromNamed {

	public String getName();

	public void setName(String name);

	public String getComment();

	public void setComment(String newComment);

	public void setRulesets(NdDevSmartFormsRulesetReference[] newRulesets);

	/**
	 * Removal takes a name rather than a reference and reports the outcome as a boolean.
	 */
	public boolean removeRuleset(String rulesetName);

	public void removeRulesets();

	public void addRuleset(NdDevSmartFormsRulesetReference ruleset);

	public void insertRulesetAt(NdDevSmartFormsRulesetReference ruleset, int pos);

	public void setPages(NdDevSmartFormsPageReference[] newPages);

	public boolean removePage(String name);

	public void removePages();

	public void addPage(NdDevSmartFormsPageReference newPage);

	public void insertPageAt(NdDevSmartFormsPageReference page, int pos);

	public NdPromSmartFormsRulesetDocumentType getDocumentType();

	public void setDocumentType(NdPromSmartFormsRulesetDocumentType newDocType);

	public NdPromSmartFormsRulesetParameter[] getParameters();

	public void setParameters(NdPromSmartFormsRulesetParameter[] newParameters);

	public void addParameter(NdPromSmartFormsRulesetParameter newParameter);

	public boolean removeParameter(String name);

	public NdPromSmartFormsRulesetParameter createParameter();

	public String getFormModel();

	public boolean isHideTabs();

	/**
	 * The display flags are set from strings but read back as booleans, so each setter converts
	 * its string.
	 */
	public void setHideTabs(String newHideTabs);

	public boolean isHideNavigationBar();

	public void setHideNavigationBar(String newHideNavigationBar);

	public boolean isAllowDynamicNavigation();

	public void setAllowDynamicNavigation(String newAllowDynamicNavigation);

	public String getHeaderURL();

	public void setHeaderURL(String newHeaderURL);

	public boolean isDeleteHiddenData();

	public void setDeleteHiddenData(String newDeleteHiddenData);

	public String getInstanceToSubmit();

	public void setInstanceToSubmit(String newInstanceToSubmit);

	public Object getDocumentTypeString();

	public String getUniqueId();

	public Object clone();

	/**
	 * These return only the names of the parameter, page and ruleset entries, not the reference
	 * objects.
	 */
	String[] getParameterNames();

	String[] getPageReferences();

	String[] getRulesetReferences();

}
