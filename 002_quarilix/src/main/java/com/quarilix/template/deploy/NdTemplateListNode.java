package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.ListItemPath;

/**
 * Instance node wrapper for an instantiated list node. Provides Blaze
 * specific access to the list.
 *
 * Template lists can be built from any of the concrete types. The
 * values allowed are determined by internal name, display name, or
 * bean class reference.
 *
 */
public class NdTemplateListNode extends NdTemplateListNodeBase {

    /**
     * Create a new template list instance node wrapper.
     */
    public NdTemplateListNode(NdInstantiationList list, boolean validate) {
        // Checks the list against this class's own node type here, then passes false so the base
        // constructor does not check it again against the broader instance node type.
        super((NdInstantiationList) NdInstanceNode.checkType(NODE_TYPE, list, validate), false);
    }

    public NdTemplateListNode(NdInstantiationList list) {
        this(list, true);
    }

    public NdTemplateListNode(NdInstanceNode node) {
        super(node);
    }

    /**
     * Leaves the wrapper with no list and a default view until it is bound with
     * setBLAZE_DelegateNode.
     */
    public NdTemplateListNode() {
    };


    /**
     * {@inheritDoc}
     */
    void bindToNode(NdInstanceNode node, boolean validate) {
        // Same split as the constructor: the check here uses NODE_TYPE, so the base class is told
        // not to validate again. This override also runs when the base constructor that takes a
        // node calls setBLAZE_DelegateNode. That is before this subclass's own constructor body
        // has run, so it must rely on nothing but static state such as NODE_TYPE.
        NdInstanceNode.checkType(NODE_TYPE, node.toInstantiationElement(), validate);
        super.bindToNode(node, false);
    }

    /**
     * Returns the type of this element.
     */
    public NdInstanceNodeType getBLAZE_NodeType() {
        return createNodeType(NODE_TYPE);
    }

    /**
     * Retrieves the instantiated value with the value.
     *
     * @param value the value.
     * @throws IndexOutOfBoundsException if the value is not in the
     *         current view of the list.
     */
    public NdInstanceNode getItemByValue(String value, int index) {
        NdInstantiationList list = getInstantiationList();

        // The value and the index together form the lookup path, so an index that matches no item
        // fails the same way as an unknown value.
        String valuePathString = ListItemPath.buildIndexedListPath(list, value, index);
        NdInstantiationElement element = list.getInstantiation().safeLookup(valuePathString);

        // An item that exists but is hidden by a non-default view is reported exactly like a
        // missing one.
        if (!isElementInView(element)) {
            throw new IndexOutOfBoundsException(NdStrings.formatWithTwo("NoSuchValue",
                                                                        getInstantiationList().getPath(), value));
        }

        return createInstanceNode(element);
    }

    /**
     * Retrieves the instantiated value with the value, or does not set
     * the node if the value does not exist.
     *
     * @param value the value.
     * @return the instance node or <code>null</code> if the value is not found.
     */
    public NdInstanceNode tryGetItemByValue(String value, int index) {
        NdInstantiationList list = getInstantiationList();

        // Uses lookup rather than safeLookup so that a missing path comes back as null and can be
        // tested below.
        String valuePathString = ListItemPath.buildIndexedListPath(list, value, index);
        NdInstantiationElement element =
            list.getInstantiation().lookup(valuePathString);

        NdInstanceNode node = null;
        // Returns null in two cases: the path does not exist, or the item exists but lies outside
        // the current view.
        if (element != null && isElementInView(element)) {
            node = createInstanceNode(element);
        }

        return node;
    }

    /**
     * Connects an instance node to an existing value.  If the value
     * does not exist, no action is taken and <code>false</code> is
     * returned.
     *
     * @param node  the instance node to connect.
     * @param value the value to attempt to connect into.
     * @return <code>true</code> if the node is connected to the
     * value, <code>false</code> if the value was not found.
     */
    public boolean tryConnectNodeToItemByValue(NdInstanceNode node, String value, int index) {
        boolean connected = false;
        NdInstanceNode existingNode = tryGetItemByValue(value, index);

        // When nothing matches, the passed node is left bound to whatever it wrapped before.
        if (existingNode != null) {
            node.setBLAZE_DelegateNode(existingNode);
            connected = true;
        }

        return connected;
    }

    /**
     * Retrieves the instantiated value with the display value.
     *
     * @param displayValue the value.
     * @return the instance node.
     * @throws IndexOutOfBoundsException if the value is not in the
     *         current view of the list.
     */
    public NdInstanceNode getItemByDisplayValue(String displayValue, int index) {
        // A display value with no matching template is still turned into a name, and then fails in
        // getItemByValue as an unknown value. It never fails while resolving the name.
        return getItemByValue(getTemplateNameFromDisplayValue(displayValue).toString(), index);
    }

    /**
     * Retrieves the instantiated value with the display value, or does
     * not set the node if the display value does not exist.
     *
     * @param displayValue the display value.
     * @return the instance node or <code>null</code> if the value is not found.
     */
    public NdInstanceNode tryGetItemByDisplayValue(String displayValue, int index) {
        return tryGetItemByValue(getTemplateNameFromDisplayValue(displayValue).toString(), index);
    }

    /**
     * Connects an instance node to an existing value.  If the value
     * does not exist, no action is taken and <code>false</code> is
     * returned.
     *
     * @param node  the instance node to connect.
     * @param displayValue the display value to attempt to connect into.
     * @return <code>true</code> if the node is connected to the
     * value, <code>false</code> if the value was not found.
     */
    public boolean tryConnectNodeToItemByDisplayValue(NdInstanceNode node, String displayValue, int index) {
        boolean connected = false;
        NdInstanceNode existingNode = tryGetItemByDisplayValue(displayValue, index);

        if (existingNode != null) {
            node.setBLAZE_DelegateNode(existingNode);
            connected = true;
        }

        return connected;
    }

    /**
     * Retrieves the instantiated value with the bean class name as the
     * value.
     *
     * @param classNameValue the bean class name.
     * @return the instance node.
     * @throws IndexOutOfBoundsException if the value is not in the
     *         current view of the list.
     */
    public NdInstanceNode getItemByClassNameValue(String classNameValue, int index) {
        // A class name that cannot be loaded, or that is registered to something other than a
        // template, throws before any lookup happens, even in the try variant below.
        return getItemByValue(getTemplateName(classNameValue).toString(), index);
    }

    /**
     * Retrieves the instantiated value with the bean class name as the
     * value, or does not set the node if there is no value that matches
     * the bean class name.
     *
     * @param classNameValue the bean class name.
     * @return the instance node.
     */
    public NdInstanceNode tryGetItemByClassNameValue(String classNameValue, int index) {
        // Only a missing item gives null here; an unloadable or non-template class still throws.
        return tryGetItemByValue(getTemplateName(classNameValue).toString(), index);
    }

    /**
     * Connects an instance node to an existing value.  If the value
     * does not exist, no action is taken and <code>false</code> is
     * returned.
     *
     * @param node  the instance node to connect.
     * @param classNameValue the bean class name to attempt to connect
     *                       into.
     * @return <code>true</code> if the node is connected to the
     * value, <code>false</code> if the value was not found.
     */
    public boolean tryConnectNodeToItemByClassNameValue(NdInstanceNode node, String classNameValue, int index) {
        boolean connected = false;
        NdInstanceNode existingNode = tryGetItemByClassNameValue(classNameValue, index);

        if (existingNode != null) {
            node.setBLAZE_DelegateNode(existingNode);
            connected = true;
        }

        return connected;
    }

    ////////////////////////////////////////////////////////////
    //          Check Box Support
    ////////////////////////////////////////////////////////////

    /**
     * Helper method for construction html to build check boxes.
     *
     * Outputs the hidden "_modify" field (with the item's node name as
     * value when checked, without a value otherwise) followed by the
     * check box input itself.
     *
     * @param index      index into the allowed values array of the value
     *                   that will be in the caution to the user.
     * @param outerIndex index of the item in this list.
     * @param checked    initial state of the check box.
     * @param immediate  whether the onClick action also submits the form.
     * @return           chunk of HTML/JSP that constructs the check box.
     */
    private String buildCheckboxTag(int index, int outerIndex, boolean checked, boolean immediate) {
        // The hidden field must come before the box and sit in the same form. The onClick script
        // finds it by the box's name plus "_modify", so both names must come from
        // getPARAM_CheckboxName with the same index pair.
        StringBuffer tag = new StringBuffer();

        if (checked) {
            // Only the checked variant gives the hidden field a value, namely the item's node
            // name. That value is what the remove parameter carries when the box is later
            // unchecked.
            tag.append(getTAG_CheckboxCheckedField(index, outerIndex));
        } else {
            tag.append(getTAG_CheckboxUncheckedField(index, outerIndex));
        }
        tag.append("\n<INPUT");

        if (checked) {
            tag.append(" checked");
        }

        tag.append(" name=\"");
        tag.append(getPARAM_CheckboxName(index, outerIndex));
        tag.append("\" value=\"");
        // The box submits the raw allowed value. The script copies it into the hidden field when
        // an unchecked box is checked, and it becomes the value to add.
        tag.append(getAllowedValues()[index]);
        tag.append("\" type=\"checkbox\" onClick='");
        tag.append(getACTION_CheckboxChangedValue());

        if (immediate) {
            // The submit script is appended inside the same single-quoted onClick attribute, so it
            // runs after the rename script has set the field name.
            tag.append(RequestApplier.thisFormSubmitReturnScript());
        }

        tag.append("'>");

        return tag.toString();
    }

    /**
     * Constructs a check box that initially is checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form.
     *
     * @param index    index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the check box.
     */
    public String getTAG_CheckboxChecked(int index, int outerIndex) {
        return buildCheckboxTag(index, outerIndex, true, false);
    }

    /**
     * Constructs a check box that initially is checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form. The
     * check box will have an onClick action that performs a form
     * submission.
     *
     * @param index index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the check box.
     */
    public String getTAG_CheckboxCheckedImmediate(int index, int outerIndex) {
        return buildCheckboxTag(index, outerIndex, true, true);
    }

    /**
     * Hidden field that goes with an initially checked check box.  Its
     * name is the check box name followed by "_modify" and its value
     * is the node name of the item holding the allowed value.  The
     * onClick script renames this field to the remove parameter when
     * the box is unchecked.
     *
     * @param index index into the allowed values array of the value
     *                 that will be used to build the check box.
     * @return         chunk of HTML/JSP that constructs the check
     *                 box's field associated with an item.
     */
    public String getTAG_CheckboxCheckedField(int index, int outerIndex) {
        StringBuffer tag = new StringBuffer();
        tag.append("<INPUT name=\"");
        tag.append(getPARAM_CheckboxName(index, outerIndex));
        tag.append("_modify");
        tag.append("\" value=\"");
        // Throws IndexOutOfBoundsException when no item with this value and outerIndex is in the
        // current view. So the checked form may only be built for items that really exist.
        tag.append(getItemByValue(getAllowedValues()[index], outerIndex).getBLAZE_NodeName());
        tag.append("\" type=\"hidden\">");
        return tag.toString();
    }

    /**
     * Constructs a check box that initially is not checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form.
     *
     * @param index index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the check box.
     */
    public String getTAG_CheckboxUnchecked(int index, int outerIndex) {
        return buildCheckboxTag(index, outerIndex, false, false);
    }

    /**
     * Constructs a check box that initially is not checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form. The
     * check box will have an onClick action that performs a form
     * submission.
     *
     * @param index index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the check box.
     */
    public String getTAG_CheckboxUncheckedImmediate(int index, int outerIndex) {
        return buildCheckboxTag(index, outerIndex, false, true);
    }

    /**
     *
     * @param index index into the allowed values array of the value
     *                 that will be used to build the check box.
     * @return         chunk of HTML/JSP that constructs the check
     *                 box's field associated with an item.
     */
    public String getTAG_CheckboxUncheckedField(int index, int outerIndex) {
        StringBuffer tag = new StringBuffer();
        tag.append("<INPUT name=\"");
        tag.append(getPARAM_CheckboxName(index, outerIndex));
        tag.append("_modify");
        // Has no value on purpose: it is submitted under an action name only after the script has
        // set both its name and its value.
        tag.append("\" type=\"hidden\">");
        return tag.toString();
    }

    /**
     * Internal routine to return the parameter that will
     * be sent as part of the check box activity.
     */
    public String getPARAM_CheckboxName(int index, int outerIndex) {
        // Example: with a no-action parameter P, index 2 and outerIndex 0 this yields
        // "P_check_2_0". The index pair keeps boxes for the same value in different items apart.
        StringBuffer parameter = new StringBuffer(getPARAM_NoAction());
        parameter.append("_");
        parameter.append("check");
        parameter.append("_");
        parameter.append(Integer.toString(index));
        parameter.append("_");
        parameter.append(Integer.toString(outerIndex));
        return parameter.toString();
    }

    private String buildCheckboxChangedScript(String addParam, String removeParam) {
        StringBuffer actionScript = new StringBuffer();

        // Four cases by current and default state. Newly checked: rename to the add parameter and
        // carry the box value. Newly unchecked: rename to the remove parameter, which carries the
        // node name set on the server. Returned to the default state: restore the "_modify" name,
        // so nothing is sent as an action.
        actionScript.append("var modifyElement = this.form.elements[this.name + \"_modify\"]; ");
        actionScript.append("if (this.checked) { ");
        actionScript.append("if (this.defaultChecked == false) { ");
        actionScript.append("modifyElement.name = \"");
        actionScript.append(addParam);
        actionScript.append("\"; modifyElement.value = this.value; ");
        actionScript.append("} else { modifyElement.name = this.name + \"_modify\"; } } else { ");
        actionScript.append("if (defaultChecked == true) { modifyElement.name=\"");
        actionScript.append(removeParam);
        actionScript.append("\"; } else { modifyElement.name = this.name + \"_modify\"; } }");

        return actionScript.toString();
    }

    /**
     * Connects an onClick action script to swap the field after a
     * check box is changed.
     *
     * @return string that must be used for attributes of input tag.
     */
    public String getACTION_CheckboxChangedValue() {
        // The three variants differ only in the add parameter, which tells the server how to read
        // the submitted value: as a value, a display value or a bean class name.
        return buildCheckboxChangedScript(getPARAM_AddValue(), getPARAM_RemoveAt());
    }

    /**
     * Connects an onClick action script to swap the field after a
     * check box is changed.
     *
     * @return string that must be used for attributes of input tag.
     */
    public String getACTION_CheckboxChangedDisplayValue() {
        return buildCheckboxChangedScript(getPARAM_AddDisplayValue(), getPARAM_RemoveAt());
    }

    /**
     * Connects an onClick action script to swap the field after a
     * check box is changed.
     *
     * @return string that must be used for attributes of input tag.
     */
    public String getACTION_CheckboxChangedClassNameValue() {
        return buildCheckboxChangedScript(getPARAM_AddClassNameValue(), getPARAM_RemoveAt());
    }


    ////////////////////////////////////////////////////////////
    //          Radio Button Support
    ////////////////////////////////////////////////////////////

    /**
     * Helper method for construction html to build radio buttons.
     *
     * Outputs the hidden "_remove" field when the button is checked,
     * followed by the radio button input itself.
     *
     * @param index     index into the allowed values array of the value
     *                  that will be in the caution to the user.
     * @param checked   initial state of the radio button.
     * @param immediate whether the onClick action also submits the form.
     * @return          chunk of HTML/JSP that constructs the radio button.
     */
    private String buildRadioTag(int index, boolean checked, boolean immediate) {
        StringBuffer tag = new StringBuffer();

        if (checked) {
            // Only the initially checked button emits the "_remove" field, so a group has at most
            // one. The script therefore tests it for null.
            tag.append(getTAG_RadioCheckedField(index));
            tag.append("\n");
        }

        tag.append("<INPUT");

        if (checked) {
            tag.append(" checked");
        }

        tag.append(" name=\"");
        // Every button in the list shares this one name. That makes them a single radio group and
        // means the "_add" and "_remove" fields are shared too.
        tag.append(getPARAM_RadioName());
        tag.append("\" value=\"");
        tag.append(getAllowedValues()[index]);
        tag.append("\" type=\"radio\" onClick='");
        tag.append(getACTION_RadioChangedValue());

        if (immediate) {
            tag.append(RequestApplier.thisFormSubmitReturnScript());
        }

        tag.append("'>");

        return tag.toString();
    }

    /**
     * Hidden field for the radio group.  Its name is the radio name
     * followed by "_add"; the onClick script renames it to the add
     * parameter and sets its value when a new button is selected.
     *
     * @return         chunk of HTML/JSP that constructs the radio button
     *                 field to hold the new value.
     */
    public String getTAG_RadioGroup() {
        // Must be emitted once per group inside the form. The radio script uses the "_add" field
        // without a null check.
        StringBuffer tag = new StringBuffer();
        tag.append("<INPUT name=\"");
        tag.append(getPARAM_RadioName());

        tag.append("_add");
        tag.append("\" type=\"hidden\">");

        return tag.toString();
    }

    /**
     * Constructs a radio button that initially is checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form.
     *
     * @param index index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the radio button.
     */
    public String getTAG_RadioChecked(int index) {
        return buildRadioTag(index, true, false);
    }

    /**
     * Constructs a radio button that initially is checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form. The
     * radio button will have an onClick action that performs a form
     * submission.
     *
     * @param index index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the radio button.
     */
    public String getTAG_RadioCheckedImmediate(int index) {
        return buildRadioTag(index, true, true);
    }

    /**
     * Hidden field that goes with the initially checked radio button.
     * Its name is the radio name followed by "_remove" and its value is
     * the node name of the first item holding the allowed value.  The
     * onClick script renames it to the remove parameter when another
     * button is selected.
     *
     * @param index    index into the allowed values array of the value
     *                 that is currently selected.
     * @return         chunk of HTML/JSP that constructs the hidden
     *                 field associated with the item.
     */
    public String getTAG_RadioCheckedField(int index) {
        StringBuffer tag = new StringBuffer();
        tag.append("<INPUT name=\"");
        tag.append(getPARAM_RadioName());
        tag.append("_remove");
        tag.append("\" value=\"");
        // Always looks up the first item (index 0) holding the value, because the radio name has
        // no item index. It throws IndexOutOfBoundsException if that item is not in view.
        tag.append(getItemByValue(getAllowedValues()[index], 0).getBLAZE_NodeName());
        tag.append("\" type=\"hidden\">");
        return tag.toString();
    }

    /**
     * Constructs a radio button that initially is not checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form.
     *
     * @param index index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the radio button.
     */
    public String getTAG_RadioUnchecked(int index) {
        return buildRadioTag(index, false, false);
    }

    /**
     * Constructs a radio button that initially is not checked.  The
     * HTML/JSP chunk should be inserted inside a JSP form. The
     * radio button will have an onClick action that performs a form
     * submission.
     *
     * @param index index into the allowed values array of the value
     *                 that will be in the caution to the user.
     * @return         chunk of HTML/JSP that constructs the radio button.
     */
    public String getTAG_RadioUncheckedImmediate(int index) {
        return buildRadioTag(index, false, true);
    }

    /**
     * Name of the radio button.
     *
     * @return string that must be used for the name attribute of
     *         the input tag.
     */
    public String getPARAM_RadioName() {
        StringBuffer parameter = new StringBuffer(getPARAM_NoAction());
        parameter.append("_");
        parameter.append("radio");
        return parameter.toString();
    }

    /**
     * Script to modify server transmitted name during an onClick
     * event.
     *
     * @param addParam name to be sent if we are doing an add value
     *                 operation.
     * @param removeParam name to be sent if we are doing a remove
     *                    item operation.
     */
    private String buildRadioChangedScript(String addParam, String removeParam) {
        StringBuffer actionScript = new StringBuffer();

        // Selecting a button that was not selected by default turns "_add" into an add of this
        // value and "_remove" into removal of the old item. Selecting the default button again
        // restores both placeholder names.
        actionScript.append("var addElement = this.form.elements[this.name + \"_add\"]; ");
        actionScript.append("var removeElement = this.form.elements[this.name + \"_remove\"]; ");

        actionScript.append("if (this.checked) { ");
        actionScript.append("if (this.defaultChecked == false) { ");
        actionScript.append("addElement.name = \"");
        actionScript.append(addParam);
        actionScript.append("\"; ");
        actionScript.append("addElement.value = this.value; ");
        actionScript.append("if (removeElement != null) { ");
        actionScript.append("removeElement.name = \"");
        actionScript.append(removeParam);
        actionScript.append("\"; ");
        actionScript.append("} ");
        actionScript.append("} else { addElement.name = this.name + \"_add\"; ");
        actionScript.append("if (removeElement != null) { ");
        actionScript.append("removeElement.name = this.name + \"_remove\"; ");
        actionScript.append("} } }");

        return actionScript.toString();
    }

    /**
     * Script to set the name of the field that this element sets to indicate that
     * add value should be performed.
     *
     * @return string to put in the onClick action for a radio button
     *         field.
     */
    public String getACTION_RadioChangedValue() {
        return buildRadioChangedScript(getPARAM_AddValue(), getPARAM_RemoveAt());
    }

    /**
     * Script to set the name of the field that this element sets to indicate that
     * add value should be performed.
     *
     * @return string to put in the onClick action for a radio button
     *         field.
     */
    public String getACTION_RadioChangedDisplayValue() {
        return buildRadioChangedScript(getPARAM_AddDisplayValue(), getPARAM_RemoveAt());
    }

    /**
     * Script to set the name of the field that this element sets to indicate that
     * add value should be performed.
     *
     * @return string to put in the onClick action for a radio button
     *         field.
     */
    public String getACTION_RadioChangedClassNameValue() {
        return buildRadioChangedScript(getPARAM_AddClassNameValue(), getPARAM_RemoveAt());
    }


    ////////////////////////////////////////////////////////////
    //          Instance node setup
    ////////////////////////////////////////////////////////////
    static final NdInstanceNodeType NODE_TYPE = new NdInstanceNodeType("com.quarilix.template.deploy.NdTemplateListNode",
                                                                       new String[] { "com.quarilix.template.deploy.NdObjectListNode" },
                                                                       NdInstanceNode.instanceNodeType, false);


} // class com.quarilix.template.deploy.NdTemplateListNode
