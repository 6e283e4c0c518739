/*
 * Presents a smart form as a view over one NdInstantiationElement: each property is a child looked
 * up by a key constant, and setters create that child when it is missing before writing it. Pages
 * and rulesets are NdInstantiationLists of valued instances that hold only reference ids, while
 * parameters are lists of whole instance elements, wrapped on each read by
 * SmartFormsRulesetParameterImpl. The four option flags are stored as strings and read back as
 * true only for the exact text "true". The class keeps no state besides the element, so every read
 * reflects the element's current children.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.smartforms.NdDevSmartFormsPageReference;
import com.quarilix.smartforms.NdDevSmartFormsRulesetReference;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;

import java.util.ArrayList;
import java.util.List;

public class SmartFormsForm implements NdPromSmartFormsForm {

    /**
     * The only state: all getters and setters read and write children of this element, and
     * getInstance returns it directly.
     */
    private NdInstantiationElement element;

    // Lookup keys for the child elements of a form instance
    public final static String RULESET_ARRAY_KEY = "RulesetArrayVH",
            FORM_PARAMETER_KEY = "FormParameterVH",
            DOCUMENT_TYPE_KEY = "DocumentTypeVH",
            NAME_KEY = "NameVH",
            PAGE_ARRAY_KEY = "PageArrayVH",
            COMMENTS_KEY = "CommentsVH",
            HIDE_TABS_KEY = "HideTabsVH",
            HIDE_NAVIGATION_BAR_KEY = "HideNavigationBarVH",
            HEADER_URL_KEY = "HeaderURLVH",
            DELETE_HIDDEN_DATA_KEY = "DeleteHiddenDataVH",
            SELECT_INSTANCE_KEY = "SelectInstanceVH",
            ALLOW_DYNAMIC_NAVIGATION_KEY = "AllowDynamicNavigationVH";

    public SmartFormsForm(NdInstantiationElement element) {
        this.element = element;
    }

    public void addPage(NdDevSmartFormsPageReference ref) {
        // Add an NdDevSmartFormsPageReference to the pages in this form

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(PAGE_ARRAY_KEY);

        // The page list child is created on first use, so adding to a form without pages works;
        // the list makes the new item, but the item joins the list only through addElement.
        if (array == null) {
            array = (NdInstantiationList) element.create(PAGE_ARRAY_KEY);
        }

        NdValuedInstance value
                = (NdValuedInstance) array.createItemOrSelectionForList();
        value.setValue(ref.getId());
        array.addElement(value);
    }

    public void addParameter(NdPromSmartFormsRulesetParameter param) {
        // Add a parameter to the parameters in this form

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(FORM_PARAMETER_KEY);

        if (array == null) {
            array = (NdInstantiationList) element.create(FORM_PARAMETER_KEY);
        }

        // Adds the parameter's own instance element, not a new item made by the list.
        array.addElement(param.getInstance());
    }

    public void addRuleset(NdDevSmartFormsRulesetReference ref) {
        // Add an NdDevSmartFormsRulesetReference to the rulesets in
        // this form

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(RULESET_ARRAY_KEY);

        if (array == null) {
            array = (NdInstantiationList) element.create(RULESET_ARRAY_KEY);
        }

        // Only the reference id is stored; removeRuleset and getRulesetReferences match and return
        // this stored id.
        NdValuedInstance value
                = (NdValuedInstance) array.createItemOrSelectionForList();
        value.setValue(ref.getId());
        array.addElement(value);
    }

    public NdPromSmartFormsRulesetParameter createParameter() {
        // Create, add, and return the new SmartFormsRulesetParameter

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(FORM_PARAMETER_KEY);

        if (array == null) {
            array = (NdInstantiationList) element.create(FORM_PARAMETER_KEY);
        }

        // The new element is added before it is wrapped, so changes made through the returned
        // parameter edit the entry already in the list.
        NdInstantiationElement newElement
                = array.createItemOrSelectionForList();
        array.addElement(newElement);

        return new SmartFormsRulesetParameterImpl(newElement);
    }

    public String getComment() {
        // Get the comment for this form

        NdValuedInstance value
                = (NdValuedInstance) element.lookup(COMMENTS_KEY);

        if (value == null) {
            // null when no comments child exists yet; setComment creates it.
            return null;
        } else {
            return value.getValue();
        }
    }

    public NdPromSmartFormsRulesetDocumentType getDocumentType() {
        // Get the NdPromSmartFormsRulesetDocumentType for this form

        NdInstantiationElement value
                = element.lookup(DOCUMENT_TYPE_KEY);
        if (value == null) {
            return null;
        }
        // A new wrapper is built on each call around the stored element.
        return new SmartFormsRulesetDocumentType(value);
    }

    /**
     * Returns null when no document type was set, since getDocumentType then returns null.
     */
    public Object getDocumentTypeString() {
        NdPromSmartFormsRulesetDocumentType type = this.getDocumentType();
        return type == null ? null : type.getAdvisorClassName();
    }

    public String getName() {
        // Get the name of the form

        NdValuedInstance value
                = (NdValuedInstance) element.lookup(NAME_KEY);
        if (value == null) {
            return null;
        } else {
            return value.getValue();
        }
    }

    /**
     * Returns null when the parameter list was never created, but an empty array when it exists
     * with no entries. getParameterNames treats a null result as no parameters.
     */
    public NdPromSmartFormsRulesetParameter[] getParameters() {
        // Return all the parameters in this form, if any, otherwise null.

        List list = new ArrayList();

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(FORM_PARAMETER_KEY);

        if (array == null) {
            return null;
        }

        // Inside the loop the local variable element hides the field; wrappers come back in list
        // order and are rebuilt on each call over the same elements.
        for (int i = 0; array != null && i < array.getElementCount(); i++) {
            NdInstantiationElement element = array.getElement(i);
            list.add(new SmartFormsRulesetParameterImpl(element));
        }

        return (NdPromSmartFormsRulesetParameter[]) list.toArray(new NdPromSmartFormsRulesetParameter[list.size()]);
    }

    /**
     * Relies on the element's instantiation being an NdPromInstance; the id is that repository
     * item's GUID as a string.
     */
    public String getUniqueId() {
        // Get a unique id for this form

        return ((NdPromInstance) element.getInstantiation()).getRepositoryItemGUID().toString();
    }

    public void insertPageAt(NdDevSmartFormsPageReference ref, int i) {
        // Insert an NdDevSmartFormsPageReference for the page at index i.

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(PAGE_ARRAY_KEY);

        // Unlike addPage, nothing happens when the page list does not exist yet; i goes straight
        // to insertElementAt, which decides how an out-of-range index behaves.
        if (array != null) {
            NdValuedInstance value
                    = (NdValuedInstance) array.createItemOrSelectionForList();
            value.setValue(ref.getId());
            array.insertElementAt(value, i);
        }
    }

    public void insertRulesetAt(NdDevSmartFormsRulesetReference ref, int i) {
        // Insert the NdDevSmartFormsRulesetReference for the ruleset at index i.

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(RULESET_ARRAY_KEY);

        // As in insertPageAt, a missing ruleset list means no insert.
        if (array != null) {
            NdValuedInstance value
                    = (NdValuedInstance) array.createItemOrSelectionForList();
            value.setValue(ref.getId());
            array.insertElementAt(value, i);
        }
    }

    public boolean removePage(String id) {
        // Remove the page with this id, if it exists

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(PAGE_ARRAY_KEY);

        if (array == null) {
            return false;
        }

        // Entries are compared by stored reference id; with duplicates only the first match is
        // removed, and false means either no list or no match.
        for (int i = 0; i < array.getElementCount(); i++) {
            NdValuedInstance value = (NdValuedInstance) array.getElement(i);

            if (value.getValue().equals(id)) {
                array.removeChild(value);
                return true;
            }
        }

        return false;
    }

    public boolean removeParameter(String name) {
        // Remove the parameter with this name, if it exists

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(FORM_PARAMETER_KEY);

        if (array == null) {
            return false;
        }

        // Each entry is wrapped only to read its name; the first entry whose name equals the
        // argument is the only one removed.
        for (int i = 0; i < array.getElementCount(); i++) {
            NdInstantiationElement val
                    = array.getElement(i);
            SmartFormsRulesetParameterImpl rto
                    = new SmartFormsRulesetParameterImpl(val);

            if (rto.getName().equals(name)) {
                array.removeChild(val);
                return true;
            }
        }

        return false;
    }

    public boolean removeRuleset(String name) {
        // Remove the ruleset with this name, if it exists

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(RULESET_ARRAY_KEY);

        if (array == null) {
            return false;
        }

        for (int i = 0; i < array.getElementCount(); i++) {
            NdValuedInstance val = (NdValuedInstance) array.getElement(i);
            // The argument is compared with the stored value, which addRuleset and insertRulesetAt
            // set to the reference id.
            if (val.getValue().equals(name)) {
                array.removeChild(val);
                return true;
            }
        }

        return false;
    }

    public void setComment(String comment) {
        // Set the comment in this form

        NdValuedInstance value
                = (NdValuedInstance) element.lookup(COMMENTS_KEY);

        // Creates the comment child when missing, so the setter also works on forms that never had
        // one.
        if (value == null) {
            value = (NdValuedInstance) element.create(COMMENTS_KEY);
        }

        value.setValue(comment);
    }

    public void setDocumentType(NdPromSmartFormsRulesetDocumentType docType) {
        // Set this form's document type

        NdInstantiationElement value
                = element.lookup(DOCUMENT_TYPE_KEY);

        // A child is created only so that there is one to replace; replaceElement then swaps it
        // for the document type's own instance.
        if (value == null) {
            value = element.create(DOCUMENT_TYPE_KEY);
        }

        element.replaceElement(value, docType.getInstance());
    }

    public void setName(String name) {
        // Set the name for this form

        NdValuedInstance value
                = (NdValuedInstance) element.lookup(NAME_KEY);

        if (value == null) {
            value = (NdValuedInstance) element.create(NAME_KEY);
        }

        value.setValue(name);
    }

    public void setPages(NdDevSmartFormsPageReference[] pageRefs) {
        // Set the pages in a form

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(PAGE_ARRAY_KEY);

        if (array == null) {
            array = (NdInstantiationList) element.create(PAGE_ARRAY_KEY);
        }

        // Existing entries are cleared first, then each reference goes through addPage, which
        // finds the list just ensured; duplicate references are kept.
        array.removeAll();

        for (int i = 0; i < pageRefs.length; i++) {
            addPage(pageRefs[i]);
        }
    }

    public void setParameters(NdPromSmartFormsRulesetParameter[] params) {
        // Set the parameters in a form, skipping null entries

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(FORM_PARAMETER_KEY);

        if (array == null) {
            array = (NdInstantiationList) element.create(FORM_PARAMETER_KEY);
        }

        array.removeAll();

        // params.length is read, so the array must not be null; null slots are skipped, so the
        // list can end up shorter than params.
        for (int i = 0; i < params.length; i++) {
            if (params[i] != null) {
                array.addElement(params[i].getInstance());
            }
        }
    }

    public void setRulesets(NdDevSmartFormsRulesetReference[] rulesetRefs) {
        // Set the rulesets in a form

        NdInstantiationList array
                = (NdInstantiationList) element.lookup(RULESET_ARRAY_KEY);

        if (array == null) {
            array = (NdInstantiationList) element.create(RULESET_ARRAY_KEY);
        }

        // Same clear-then-add steps as setPages, going through addRuleset.
        array.removeAll();

        for (int i = 0; i < rulesetRefs.length; i++) {
            addRuleset(rulesetRefs[i]);
        }
    }

    public NdInstantiationElement getInstance() {
        // Get the instance of this form

        return element;
    }

    public int getSubType() {
        return 0;
    }

    public int getType() {
        return 306;
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[]{};
    }

    public NdPromEntityNode getParent() {
        // The element's parent must be an NdPromEntityNode for this cast to hold.
        return (NdPromEntityNode) element.getParent();
    }

    public NdPromItem getItem() {
        // Here the element itself must be an NdPromInstance, whereas getUniqueId casts the
        // element's instantiation.
        return ((NdPromInstance) element).getItem();
    }

    /**
     * Looks up a child under a fixed key that has no constant in this class; null when the form
     * has no such child.
     */
    public NdInstantiationElement getEntityManagementProperties()
            throws NdRomException {
        // Get the entity management properties for this type of entity

        return element.lookup("__ENTITY_PROPERTIES__VH__");
    }

    public void setEntityManagementProperties(NdInstantiation instantiation)
            throws NdRomException {
        // Not used for forms
    }

    public Object clone() {
        // Wraps the element's clone instead of this.element, so the new form works on that clone.
        return new SmartFormsForm((NdInstantiationElement) getInstance().clone());
    }

    public String getFormModel() {
        try {
            // Renders the element's xml section; a template or resolve failure is printed and
            // turned into a null result.
            return element.generateSection("xml");
        } catch (NdTemplateException ex) {
            ex.printStackTrace();
        } catch (NdTemplateResolveException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void removePages() {
        NdInstantiationList array
                = (NdInstantiationList) element.lookup(PAGE_ARRAY_KEY);

        // Empties the page list but leaves the list child in place; with no list this does
        // nothing.
        if (array != null) {
            array.removeAll();
        }
    }

    public void removeRulesets() {
        NdInstantiationList array
                = (NdInstantiationList) element.lookup(RULESET_ARRAY_KEY);

        // Same as removePages, for the ruleset list.
        if (array != null) {
            array.removeAll();
        }
    }

    public boolean isHideTabs() {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(HIDE_TABS_KEY);
        // Only the exact, case-sensitive text "true" counts; a missing child or any other value
        // such as "TRUE" or "yes" reads as false.
        if (value != null && value.getValue().equals("true")) {
            return true;
        }
        return false;
    }

    public void setHideTabs(String hideTabs) {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(HIDE_TABS_KEY);

        if (value == null) {
            value = (NdValuedInstance) element.create(HIDE_TABS_KEY);
        }
        // null and "" are stored as "false"; any other string is stored as given, so "yes" is kept
        // but isHideTabs still reports false.
        if (hideTabs == null || hideTabs.equals("")) {
            hideTabs = "false";
        }
        value.setValue(hideTabs);
    }

    public boolean isHideNavigationBar() {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(HIDE_NAVIGATION_BAR_KEY);

        // Same exact "true" test as isHideTabs.
        if (value != null && value.getValue().equals("true")) {
            return true;
        }
        return false;        
    }

    public void setHideNavigationBar(String hideNavigationBar) {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(HIDE_NAVIGATION_BAR_KEY);

        if (value == null) {
            value = (NdValuedInstance) element.create(HIDE_NAVIGATION_BAR_KEY);
        }
        // Same normalization as setHideTabs: null or "" becomes "false".
        if (hideNavigationBar == null || hideNavigationBar.equals("")) {
            hideNavigationBar = "false";
        }
        value.setValue(hideNavigationBar);
    }    

    public boolean isAllowDynamicNavigation() {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(ALLOW_DYNAMIC_NAVIGATION_KEY);

        // Same exact "true" test as isHideTabs.
        if (value != null && value.getValue().equals("true")) {
            return true;
        }
        return false;        
    }

    public void setAllowDynamicNavigation(String allowDynamicNavigation) {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(ALLOW_DYNAMIC_NAVIGATION_KEY);

        if (value == null) {
            value = (NdValuedInstance) element.create(ALLOW_DYNAMIC_NAVIGATION_KEY);
        }
        // Same normalization as setHideTabs.
        if (allowDynamicNavigation == null || allowDynamicNavigation.equals("")) {
            allowDynamicNavigation = "false";
        }
        value.setValue(allowDynamicNavigation);
    }
    
    public String getHeaderURL() {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(HEADER_URL_KEY);
        // null when no header child exists yet.
        if (value == null) {
            return null;
        } else {
            return value.getValue();
        }
    }

    public void setHeaderURL(String headerURL) {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(HEADER_URL_KEY);
        if (value == null) {
            value = (NdValuedInstance) element.create(HEADER_URL_KEY);
        }
        // Unlike the flag setters, the value is written without normalization.
        value.setValue(headerURL);
    }

    public boolean isDeleteHiddenData() {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(DELETE_HIDDEN_DATA_KEY);
        // Same exact "true" test as isHideTabs.
        if (value != null && value.getValue().equals("true")) {
            return true;
        }
        return false;
    }

    public void setDeleteHiddenData(String deleteHiddenData) {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(DELETE_HIDDEN_DATA_KEY);
        if (value == null) {
            value = (NdValuedInstance) element.create(DELETE_HIDDEN_DATA_KEY);
        }
        // Same normalization as setHideTabs.
        if (deleteHiddenData == null || deleteHiddenData.equals("")) {
            deleteHiddenData = "false";
        }
        value.setValue(deleteHiddenData);
    }

    public String getInstanceToSubmit() {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(SELECT_INSTANCE_KEY);
        // null when no such child exists yet; setInstanceToSubmit creates it.
        if (value == null) {
            return null;
        } else {
            return value.getValue();
        }
    }

    public void setInstanceToSubmit(String instanceToSubmit) {
        NdValuedInstance value
                = (NdValuedInstance) element.lookup(SELECT_INSTANCE_KEY);

        if (value == null) {
            value = (NdValuedInstance) element.create(SELECT_INSTANCE_KEY);
        }
        // Written as given, like setHeaderURL.
        value.setValue(instanceToSubmit);
    }

    /**
     * Returns an empty array when the parameter list was never created, because getParameters then
     * returns null.
     */
    public String[] getParameterNames() {
        NdPromSmartFormsRulesetParameter[] param = this.getParameters();
        if (param == null) {
            return new String[0];
        }
        String[] names = new String[param.length];
        // One name per parameter, in list order.
        for (int i = 0; i < param.length; i++) {
            names[i] = param[i].getName();
        }
        return names;
    }

    public String[] getPageReferences() {
        NdInstantiationList array
                = (NdInstantiationList) element.lookup(PAGE_ARRAY_KEY);

        if (array == null) {
            return new String[0];
        }

        // Sized from the element count, so each list entry gets one slot, filled in list order
        // with that entry's stored reference id.
        String[] refArray = new String[array.getElementCount()];
        for (int i = 0; array != null && i < array.getElementCount(); i++) {
            NdValuedInstance val = (NdValuedInstance) array.getElement(i);
            refArray[i] = val.getValue();
        }

        return refArray;
    }

    public String[] getRulesetReferences() {
        NdInstantiationList array
                = (NdInstantiationList) element.lookup(RULESET_ARRAY_KEY);

        if (array == null) {
            return new String[0];
        }

        // Same as getPageReferences, reading the ruleset list.
        String[] refArray = new String[array.getElementCount()];
        for (int i = 0; array != null && i < array.getElementCount(); i++) {
            NdValuedInstance val = (NdValuedInstance) array.getElement(i);
            refArray[i] = val.getValue();
        }

        return refArray;
    }
    
}
