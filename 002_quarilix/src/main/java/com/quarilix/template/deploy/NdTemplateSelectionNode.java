package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.ListItemPath;

/**
 * This node wraps/encapsulates an
 * {@link com.quarilix.template.engine.NdInstantiationList NdInstantiationList}
 * object, treating it as a selection of zero or more of the list elements.
 */
public class NdTemplateSelectionNode extends NdTemplateListNodeBase {
    /**
     * Create an instance that wraps/encapsulates an instantiation list object, whose type is
     * checked against the node type of this class.
     * @param list - instantiation list to wrap/encapsulate with this new instance.
     * @param suppressChecking - suppress validation checking.
     */
    public NdTemplateSelectionNode(NdInstantiationList list, boolean suppressChecking) {
        // The type check runs inside the super argument, so it happens before any base-class state
        // is set up; the checked list object is what gets wrapped.
        super((NdInstantiationList)NdInstanceNode.checkType(nodeTypeInfo, list, suppressChecking), false);
    }

    /**
     * Create an instance that wraps/encapsulates an instantiation list object, whose type is
     * checked against the node type of this class.
     * @param list - instantiation list to wrap/encapsulate with this new instance.
     */
    public NdTemplateSelectionNode(NdInstantiationList list) {
        // This convenience constructor passes true, so by default the type check is suppressed;
        // use the two-argument form to have it enforced.
        this(list, true);
    }

    /**
     * Create an instance that refers back to an existing instance. The object wrapped by the new
     * instance will be the same instantiation list object wrapped by the existing node.
     * @param delegateNode - for the new instance, the node that it refers back to.
     */
    public NdTemplateSelectionNode(NdInstanceNode delegateNode) {
        super(delegateNode);
    }

    /**
     * Create an instance to later bind to an existing node.
     */
    public NdTemplateSelectionNode() { }

    /**
     * Override the normal binding method to check the type of the delegate node before binding.
     * @param delegateNode - for this instance, the node that it refers back to.
     * @param suppressChecking - passed to the type check of the delegate node.
     */
    void bindToNode(NdInstanceNode delegateNode, boolean suppressChecking)
    {
        // The delegate's element is checked against this class's type before binding. Binding then
        // passes false because the check has already been made here with the caller's flag.
        NdInstanceNode.checkType(nodeTypeInfo, delegateNode.toInstantiationElement(), suppressChecking);
        super.bindToNode(delegateNode, false);
    }

    //
    // NdInstanceNode methods
    // ------------------------------------------------------------
    //

    /**
     * Some node types use this method for introspection.
     * @return the node type.
     */
    public NdInstanceNodeType getBLAZE_NodeType() {
        return createNodeType(nodeTypeInfo);
    }

    //
    // non-indexed query/get methods
    // --------------------------------------------------
    //

    /**
     * Locate a list element whose value matches the specified value.
     * @param list - the list to search.
     * @param value - the value to search for within the list of permitted values.
     * @return the list element whose value matches the specified value.
     */
    private static NdInstantiationElement findElementByValue(NdInstantiationList list, String value)
    {
        // A lookup by value is really a lookup by name: ListItemPath.buildListPath derives the
        // element name from the list and the value, and that name is resolved in the list's
        // instantiation.
        String name = ListItemPath.buildListPath(list, value);
        // This uses safeLookup, whereas lookupElementByValue uses lookup; only the lookup variant
        // documents a null result when nothing matches.
        return list.getInstantiation().safeLookup(name);
    }

    /**
     * Locate a list element whose value matches the specified value, and then return an instance
     * node that represents that element.
     * @param value - the value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element.
     * @throws IndexOutOfBoundsException - the matching element is not in the current list view.
     */
    public NdInstanceNode getItemByValue(String value)
    {
        NdInstantiationElement element = findElementByValue(getInstantiationList(), value);
        // An element that exists but is outside the current list view is treated as missing. The
        // message carries both the list path and the requested value.
        if (! isElementInView(element))
            throw new IndexOutOfBoundsException(NdStrings.formatWithTwo("NoSuchValue", getInstantiationList().getPath(), value));
        // The returned node wraps the element found through the whole list, after the view filter
        // has passed it.
        return createInstanceNode(element);
    }

    /**
     * Locate a list element whose value matches the specified value.
     * @param list - the list to search.
     * @param value - the value to search for within the list of permitted values.
     * @return the list element whose value matches the specified value; or null if an element
     * with that value is not found.
     */
    static NdInstantiationElement lookupElementByValue(NdInstantiationList list, String value)
    {
        // The same name derivation as findElementByValue, but resolved through lookup, which by
        // this method's contract yields null on a miss.
        String name = ListItemPath.buildListPath(list, value);
        return list.getInstantiation().lookup(name);
    }

    /**
     * Locate a list element whose value matches the specified value, and then if successful,
     * return an instance node that represents that element.
     * @param value - the value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element; or null if an element
     * with that value is not found or is not in the current list view.
     */
    public NdInstanceNode tryGetItemByValue(String value)
    {
        NdInstanceNode node = null;
        NdInstantiationElement element = lookupElementByValue(getInstantiationList(), value);
        // The null test must come first so that isElementInView is never asked about a missing
        // element. Both "not found" and "not in view" end in a null result.
        if ((element != null) && isElementInView(element))
            node = createInstanceNode(element);
        return node;
    }

    /**
     * Locate a list element whose value matches the specified value, and then if successful,
     * establish an association between a specified instance node and that element.
     * @param node - instance node whose delegate node is to be set to the list element with the
     * matching value.
     * @param value - the value to search for within the list of permitted values.
     * @return true if the instance node was linked to an element with that value, or false if
     * no such element was found.
     */
    public boolean tryConnectNodeToItemByValue(NdInstanceNode node, String value)
    {
        boolean connected = false;
        NdInstanceNode itemNode = tryGetItemByValue(value);
        if (itemNode != null) {
            // The delegate is replaced only on a match. On failure the node keeps whatever binding
            // it had, and a null node is only dereferenced when a match exists.
            node.setBLAZE_DelegateNode(itemNode);
            connected = true;
        }
        return connected;
    }

    /**
     * Locate a list element whose display value matches the specified display value.
     * @param list - the list to search.
     * @param value - the display value to search for within the list of permitted values.
     * @return the list element whose display value matches the specified display value.
     */
    private static NdInstantiationElement findElementByDisplayValue(NdInstantiationList list, String value)
    {
        // The display value is first resolved to a template name, and that name is then used as
        // the value for the ordinary value lookup.
        return findElementByValue(list, resolveDisplayValueName(list, value).toString());
    }

    /**
     * Locate a list element whose display value matches the specified display value, and then
     * return an instance node that represents that element.
     * @param value - the display value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element.
     * @throws IndexOutOfBoundsException - the matching element is not in the current list view.
     */
    public NdInstanceNode getItemByDisplayValue(String value)
    {
        // The display value is mapped to a template name here through the instance helper rather
        // than resolveDisplayValueName, and the result then follows the same view check as
        // getItemByValue.
        return getItemByValue(getTemplateNameFromDisplayValue(value).toString());
    }

    /**
     * Locate a list element whose display value matches the specified display value.
     * @param list - the list to search.
     * @param value - the display value to search for within the list of permitted values.
     * @return the list element whose display value matches the specified display value; or
     * null if an element with that display value is not found.
     */
    static NdInstantiationElement lookupElementByDisplayValue(NdInstantiationList list, String value)
    {
        return lookupElementByValue(list, resolveDisplayValueName(list, value).toString());
    }

    /**
     * Locate a list element whose display value matches the specified display value, and then
     * if successful, return an instance node that represents that element.
     * @param value - the display value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element; or null if an element
     * with that display value is not found or is not in the current list view.
     */
    public NdInstanceNode tryGetItemByDisplayValue(String value)
    {
        // A miss, or a match outside the view, returns null, as in tryGetItemByValue.
        return tryGetItemByValue(getTemplateNameFromDisplayValue(value).toString());
    }

    /**
     * Locate a list element whose display value matches the specified display value, and then
     * if successful, establish an association between a specified instance node and that
     * element.
     * @param node - instance node whose delegate node is to be set to the list element with the
     * matching display value.
     * @param value - the display value to search for within the list of permitted values.
     * @return true if the instance node was linked to an element with that display value, or
     * false if no such element was found.
     */
    public boolean tryConnectNodeToItemByDisplayValue(NdInstanceNode node, String value)
    {
        boolean connected = false;
        NdInstanceNode itemNode = tryGetItemByDisplayValue(value);
        if (itemNode != null) {
            node.setBLAZE_DelegateNode(itemNode);
            connected = true;
        }
        return connected;
    }

    /**
     * Locate a list element whose class name matches the specified bean class name.
     * @param list - the list to search.
     * @param value - the bean class name to search for within the list of permitted values.
     * @return the list element whose class name matches the specified bean class name.
    */
    private static NdInstantiationElement findElementByClassName(NdInstantiationList list, String value)
    {
        // The bean class name is turned into a template name for this list, and then looked up
        // like a plain value.
        return findElementByValue(list, getTemplateNameForClass(list, value).toString());
    }

    /**
     * Locate a list element whose class name matches the specified bean class name, and then
     * return an instance node that represents that element.
     * @param value - the bean class name to search for within the list of permitted values.
     * @return an instance node that represents the matching list element.
     * @throws IndexOutOfBoundsException - the matching element is not in the current list view.
     */
    public NdInstanceNode getItemByClassNameValue(String value)
    {
        // The instance helper getTemplateName is used here, not getTemplateNameForClass with the
        // list, and the view check of getItemByValue then applies.
        return getItemByValue(getTemplateName(value).toString());
    }

    /**
     * Locate a list element whose class name matches the specified bean class name.
     * @param list - the list to search.
     * @param value - the bean class name to search for within the list of permitted values.
     * @return the list element whose class name matches the specified bean class name; or
     * null if an element with that bean class name is not found.
     */
    static NdInstantiationElement lookupElementByClassName(NdInstantiationList list, String value)
    {
        // This is the null-on-miss counterpart of findElementByClassName.
        return lookupElementByValue(list, getTemplateNameForClass(list, value).toString());
    }

    /**
     * Locate a list element whose class name matches the specified bean class name, and then
     * if successful, return an instance node that represents that element.
     * @param value - the bean class name to search for within the list of permitted values.
     * @return an instance node that represents the matching list element; or null if an element
     * with that class name is not found or is not in the current list view.
     */
    public NdInstanceNode tryGetItemByClassNameValue(String value)
    {
        return tryGetItemByValue(getTemplateName(value).toString());
    }

    /**
     * Locate a list element whose class name matches the specified bean class name, and then
     * if successful, establish an association between a specified instance node and that
     * element.
     * @param node - instance node whose delegate node is to be set to the list element with the
     * matching class name.
     * @param value - the bean class name to search for within the list of permitted values.
     * @return true if the instance node was linked to an element with that class name, or false
     * if no such element was found.
     */
    public boolean tryConnectNodeToItemByClassNameValue(NdInstanceNode node, String value)
    {
        boolean connected = false;
        // As with the other connect methods, a failed lookup leaves the node's existing delegate
        // untouched.
        NdInstanceNode itemNode = tryGetItemByClassNameValue(value);
        if (itemNode != null) {
            node.setBLAZE_DelegateNode(itemNode);
            connected = true;
        }
        return connected;
    }

    //
    // type-specific query/get methods
    // --------------------------------------------------
    //

    /**
     * Locate the element with the specified value, pass it to removeElement and return its path.
     */
    static String getPathByValue(NdInstantiationList list, String value)
    {
        // This uses the safeLookup-based find, so it does not share the null contract of the
        // lookup methods.
        NdInstantiationElement element = findElementByValue(list, value);
        // The path is read before removeElement runs, so the returned path is the one the element
        // had while it was still in the list.
        String path = element.getPath();
        removeElement(list, element);
        return path;
    }

    /**
     * Locate the element with the specified display value, pass it to removeElement and return
     * its path.
     */
    static String getPathByDisplayValue(NdInstantiationList list, String value)
    {
        NdInstantiationElement element = findElementByDisplayValue(list, value);
        // The path is captured before removal, as in getPathByValue.
        String path = element.getPath();
        removeElement(list, element);
        return path;
    }

    /**
     * Locate the element with the specified bean class name, pass it to removeElement and
     * return its path.
     */
    static String getPathByClassName(NdInstantiationList list, String value)
    {
        NdInstantiationElement element = findElementByClassName(list, value);
        // The path is captured before removal, as in getPathByValue.
        String path = element.getPath();
        removeElement(list, element);
        return path;
    }

    //
    // parameter and action queries
    // --------------------------------------------------
    //

    /**
     * Return the name that is to be used for a remove operation by display value.
     * @return the name that would be used to remove an item with a given display value.
     */
    public String getPARAM_RemoveDisplayValue()
    {
        return super.getPARAM_RemoveDisplayValue();
    }

    /**
     * Return the name that is to be used for a remove operation by value.
     * @return the name that would be used to remove an item with a given value.
     */
    public String getPARAM_RemoveValue()
    {
        return super.getPARAM_RemoveValue();
    }

    /**
     * Return the name that is to be used for a remove operation by bean class name.
     * @return the name that would be used to remove an item with a given bean class.
     */
    public String getPARAM_RemoveClassNameValue()
    {
        // The parameter name is the fixed operation prefix, a "$" separator and the node name; for
        // a node named "colors" the result is "blaze_op_remove_beanClassValue$colors". The node
        // name keeps the operation apart from the same operation on other nodes in one form.
        StringBuffer param = new StringBuffer();
        param.append("blaze_op_remove_beanClassValue");
        param.append("$");
        param.append(getBLAZE_NodeName());
        return param.toString();
    }

    /**
     * Return the code to be executed when an item is to be removed.
     * @param value - the value to search for within the list of permitted values.
     * @return code to remove the item that matches the specified value.
     */
    public String getACTION_RemoveValue(String value)
    {
        return super.getACTION_RemoveValue(value);
    }

    /**
     * Return the code to be executed when an item is to be removed.
     * @param value - the display value to search for within the list of permitted values.
     * @return code to remove the item that matches the specified display value.
     */
    public String getACTION_RemoveDisplayValue(String value)
    {
        return super.getACTION_RemoveDisplayValue(value);
    }

    /**
     * Return the code to be executed when an item is to be removed.
     * @param value - the bean class name to search for within the list of permitted values.
     * @return code to remove the item that matches the specified bean class.
     */
    public String getACTION_RemoveClassNameValue(String value)
    {
        // The rename script is built from the value, the no-action parameter and the class-name
        // remove parameter, so it stays in step with getPARAM_RemoveClassNameValue.
        return buildRenameScript(value, getPARAM_NoAction(), getPARAM_RemoveClassNameValue());
    }

    //
    // method suitable for checkbox controls
    // --------------------------------------------------
    //

    /**
     * Return text that can be used for a checkbox, for the specified nth value, preceded by its
     * hidden maintenance field.
     * @param index - zero-based index into the list of allowed values.
     * @param checked - whether the checkbox is checked by default.
     * @param immediate - whether clicking the checkbox submits the form.
     * @return HTML code to display the requested checkbox.
     */
    private String buildCheckboxTag(int index, boolean checked, boolean immediate)
    {
        StringBuffer result = new StringBuffer();
        // The hidden "_modify" field is emitted ahead of the checkbox. The onClick script finds it
        // by the checkbox name plus "_modify", so both names must come from getPARAM_CheckboxName.
        // Checked and unchecked boxes get the same field.
        if (checked)
            result.append(getTAG_CheckboxCheckedField(index));
        else
            result.append(getTAG_CheckboxUncheckedField(index));
        result.append("\n");
        result.append("<INPUT");
        if (checked)
            result.append(" checked");
        result.append(" name=\"");
        result.append(getPARAM_CheckboxName(index));
        result.append("\" value=\"");
        // The index must lie within 0 and getAllowedValues().length - 1, or Java throws
        // ArrayIndexOutOfBoundsException. The submitted value is the allowed value at that
        // position.
        result.append(getAllowedValues()[index]);
        // The onClick attribute is quoted with single quotes because the generated script itself
        // contains double quotes.
        result.append("\" type=\"checkbox\" onClick='");
        result.append(getACTION_CheckboxChangedValue());
        // The submit script is appended after the change script, so the hidden field has already
        // been renamed when the form is submitted.
        if (immediate)
            result.append(RequestApplier.thisFormSubmitReturnScript());
        result.append("'>");
        return result.toString();
    }

    /**
     * Return text that can be used for a checkbox, for the specified nth value. Be aware that
     * whenever a new value is added or removed, the nth value of every old value must be
     * reset.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested checkbox that's checked by default.
     */
    public String getTAG_CheckboxChecked(int index)
    {
        return buildCheckboxTag(index, true, false);
    }

    /**
     * Return text that can be used for a checkbox, for the specified nth value. Be aware that
     * whenever a new value is added or removed, the nth value of every old value must be
     * reset.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested checkbox that's checked by default, and which
     * submits the form when the user clicks it.
     */
    public String getTAG_CheckboxCheckedImmediate(int index)
    {
        return buildCheckboxTag(index, true, true);
    }

    /**
     * A NdObjectSelectionNode-per-checkbox uses a hidden field.
     * @param index - zero-based index into the list of allowed values.
     * @return maintenance text to remember the requested item was selected.
     */
    public String getTAG_CheckboxCheckedField(int index)
    {
        StringBuffer result = new StringBuffer();
        result.append("<INPUT name=\"");
        result.append(getPARAM_CheckboxName(index));
        result.append("_modify");
        result.append("\" type=\"hidden\">");
        return result.toString();
    }

    /**
     * Return text that can be used for an unchecked checkbox, for the specified nth value. Be
     * aware that whenever a new value is added or removed, the nth value of every old value
     * must be reset.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested checkbox that's unchecked by default.
     */
    public String getTAG_CheckboxUnchecked(int index)
    {
        return buildCheckboxTag(index, false, false);
    }

    /**
     * Return text that can be used for an unchecked checkbox, for the specified nth value. Be
     * aware that whenever a new value is added or removed, the nth value of every old value
     * must be reset.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested checkbox that's unchecked by default, and which
     * submits the form when the user hits it.
     */
    public String getTAG_CheckboxUncheckedImmediate(int index)
    {
        return buildCheckboxTag(index, false, true);
    }

    /**
     * Return the field that's used for an unchecked checkbox.
     * @param index - zero-based index into the list of allowed values.
     * @return maintenance text to remember the requested item was not selected.
     */
    public String getTAG_CheckboxUncheckedField(int index)
    {
        // Unchecked boxes reuse the checked field. The script alone decides, from defaultChecked,
        // whether that field becomes an add or a remove.
        return getTAG_CheckboxCheckedField(index);
    }

    /**
     * @param index - zero-based index into the list of allowed values.
     * @return fragment of the name to use for the specified nth value's
     * checkbox.
     */
    public String getPARAM_CheckboxName(int index)
    {
        // The name is built from the no-action parameter, "_check_" and the index, so the nth box
        // of parameter P is named "P_check_3" when n is 3. Because the name encodes the position,
        // the names shift when values are added or removed.
        StringBuffer result = new StringBuffer(getPARAM_NoAction());
        result.append("_");
        result.append("check");
        result.append("_");
        result.append(Integer.toString(index));
        return result.toString();
    }

    /**
     * Generate the onClick script for a checkbox. When the checkbox state differs from its
     * default, the companion "_modify" hidden field is renamed to the add or remove parameter
     * and given the checkbox value; otherwise it gets its original name back.
     */
    private String buildCheckboxChangeScript(String addValue, String removeValue)
    {
        StringBuffer scriptName = new StringBuffer();
        // When a box moves away from its default state, the hidden field is renamed to the add or
        // remove parameter and given the box value. When it returns to its default, the hidden
        // field gets its "_modify" name back, so the field submits no operation.
        scriptName.append("var modifyElement = this.form.elements[this.name + \"_modify\"]; if (this.checked) { if (this.defaultChecked == false) { modifyElement.name = \"");
        scriptName.append(addValue);
        scriptName.append("\"; modifyElement.value = this.value; } else { modifyElement.name = this.name + \"_modify\"; } } else { if (defaultChecked == true) { modifyElement.name=\"");
        scriptName.append(removeValue);
        scriptName.append("\"; modifyElement.value = this.value; } else { modifyElement.name = this.name + \"_modify\"; } }");
        return scriptName.toString();
    }

    /**
     * @return event handler script for a checkbox that adds or removes by value.
     */
    public String getACTION_CheckboxChangedValue()
    {
        return buildCheckboxChangeScript(getPARAM_AddValue(), getPARAM_RemoveValue());
    }

    /**
     * @return event handler script for a checkbox that adds or removes by display value.
     */
    public String getACTION_CheckboxChangedDisplayValue()
    {
        return buildCheckboxChangeScript(getPARAM_AddDisplayValue(), getPARAM_RemoveDisplayValue());
    }

    /**
     * @return event handler script for a checkbox that adds or removes by bean class name.
     */
    public String getACTION_CheckboxChangedClassNameValue()
    {
        return buildCheckboxChangeScript(getPARAM_AddClassNameValue(), getPARAM_RemoveClassNameValue());
    }

    //
    // method suitable for radio controls
    // --------------------------------------------------
    //

    private  String buildRadioTag(int index, boolean checked, boolean immediate)
    {
        StringBuffer result = new StringBuffer();
        // Only a button that is checked by default gets a "_remove" field, carrying the value
        // currently selected; unchecked buttons get none.
        if (checked) {
            result.append(getTAG_RadioCheckedField(index));
            result.append("\n");
        }
        result.append("<INPUT");
        if (checked)
            result.append(" checked"); // with space
        result.append(" name=\"");
        // All buttons share one name, which is what makes them a single radio group. Both hidden
        // field names are derived from it.
        result.append(getPARAM_RadioName());
        result.append("\" value=\"");
        // The index must be within the bounds of getAllowedValues(), as for checkboxes.
        result.append(getAllowedValues()[index]);
        // Single quotes are needed here because the script contains double quotes.
        result.append("\" type=\"radio\" onClick='");
        result.append(getACTION_RadioChangedValue());
        if (immediate)
            result.append(RequestApplier.thisFormSubmitReturnScript());
        result.append("'>");
        return result.toString();
    }

    /**
     * A NdObjectSelectionNode-per-radio button group uses a hidden field. This text
     * needs to be displayed before the first radio button to always have a field available.
     * @return maintenance text to remember which radio button is selected.
     */
    public String getTAG_RadioGroup()
    {
        StringBuffer result = new StringBuffer();
        result.append("<INPUT name=\"");
        result.append(getPARAM_RadioName());
        // The change script dereferences this "_add" field without a null test, so this tag must
        // be emitted exactly once in the form, before the buttons.
        result.append("_add");
        result.append("\" type=\"hidden\">");
        return result.toString();
    }

    /**
     * Return text that can be used for a radio button, for the specified nth value.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested radio button that's selected by default.
     */
    public String getTAG_RadioChecked(int index)
    {
        return buildRadioTag(index, true, false);
    }

    /**
     * Return text that can be used for a radio button, for the specified nth value.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested radio button that's selected by default, and
     * which submits the form when clicked.
     */
    public String getTAG_RadioCheckedImmediate(int index)
    {
        return buildRadioTag(index, true, true);
    }

    /**
     * A NdObjectSelectionNode-per-radio group button uses a hidden field.
     * @param index - zero-based index into the list of allowed values.
     * @return maintenance text to remember the requested item was selected.
     */
    public String getTAG_RadioCheckedField(int index)
    {
        return getTAG_RadioCheckedFieldForValue(getAllowedValues()[index]);
    }

    /**
     * Be aware that only one value can be selected, so the only maintenance text that's needed is
     * the value of the position to remove.
     * @param value - the value representing a list element.
     * @return maintenance text for a list selection with the specified value.
     */
    public String getTAG_RadioCheckedFieldForValue(String value)
    {
        StringBuffer result = new StringBuffer();
        result.append("<INPUT name=\"");
        result.append(getPARAM_RadioName());
        // This field carries the value of the default selection. When another button is chosen it
        // is renamed to the remove parameter, so the old value is removed while the new one is
        // added.
        result.append("_remove");
        result.append("\" value=\"");
        result.append(value);
        result.append("\" type=\"hidden\">");
        return result.toString();
    }

    /**
     * Return text that can be used for an unchecked radio button, for the specified nth value
     * in the list of allowed values.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested radio button that's unchecked by default.
     */
    public String getTAG_RadioUnchecked(int index)
    {
        return buildRadioTag(index, false, false);
    }

    /**
     * Return text that can be used for an unchecked radio button, for the specified nth value
     * in the list of allowed values.
     * @param index - zero-based index into the list of allowed values.
     * @return HTML code to display the requested radio button that's unchecked by default, and
     * which submits the form when clicked.
     */
    public String getTAG_RadioUncheckedImmediate(int index)
    {
        return buildRadioTag(index, false, true);
    }

    /**
     * The name shared by all radio buttons of the group; the names of the maintenance fields
     * are derived from it.
     */
    public String getPARAM_RadioName()
    {
        // The name is built from the no-action parameter and "_radio"; the "_add" and "_remove"
        // field names append their suffixes to it.
        StringBuffer result = new StringBuffer(getPARAM_NoAction());
        result.append("_");
        result.append("radio");
        return result.toString();
    }

    /**
     * Generate the onClick script for a radio button. When a button that is not selected by
     * default gets checked, the "_add" hidden field is renamed to the add parameter and given
     * the button value, and the "_remove" hidden field, if present, is renamed to the remove
     * parameter; otherwise both get their original names back.
     */
    private String buildRadioChangeScript(String addValue, String removeValue)
    {
        StringBuffer scriptName = new StringBuffer();
        // removeElement can be null when no button was checked by default, hence its null tests.
        // addElement is not tested and relies on getTAG_RadioGroup being emitted.
        scriptName.append("var addElement = this.form.elements[this.name + \"_add\"]; var removeElement = this.form.elements[this.name + \"_remove\"]; if (this.checked) { if (this.defaultChecked == false) { addElement.name = \"");
        scriptName.append(addValue);
        scriptName.append("\"; addElement.value = this.value; if (removeElement != null) { removeElement.name = \"");
        scriptName.append(removeValue);
        // Re-selecting the default button restores both original field names, so neither an add
        // nor a remove is submitted.
        scriptName.append("\"; } } else { addElement.name = this.name + \"_add\"; if (removeElement != null) { removeElement.name = this.name + \"_remove\"; } } }");
        return scriptName.toString();
    }

    /**
     * @return event handler script for a radio button that adds or removes by value.
     */
    public String getACTION_RadioChangedValue()
    {
        return buildRadioChangeScript(getPARAM_AddValue(), getPARAM_RemoveValue());
    }

    /**
     * @return event handler script for a radio button that adds or removes by display value.
     */
    public String getACTION_RadioChangedDisplayValue()
    {
        return buildRadioChangeScript(getPARAM_AddDisplayValue(), getPARAM_RemoveDisplayValue());
    }

    /**
     * @return event handler script for a radio button that adds or removes by bean class name.
     */
    public String getACTION_RadioChangedClassNameValue()
    {
        return buildRadioChangeScript(getPARAM_AddClassNameValue(), getPARAM_RemoveClassNameValue());
    }

    //
    // static data members
    // --------------------------------------------------
    //

    /**
     * Type information for the class associated with this node.
     */
    static final NdInstanceNodeType nodeTypeInfo =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdTemplateSelectionNode",
            new String[] {
                "com.quarilix.template.deploy.NdObjectSelectionNode",
            },
            NdInstanceNode.instanceNodeType, true);
}
