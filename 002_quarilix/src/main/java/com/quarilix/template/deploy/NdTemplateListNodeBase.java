package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.IndexedPathElement;
import com.quarilix.template.engine.TemplatePath;

/**
 * Instance node wrapper for a list instance node. Provides Blaze
 * specific access to the list.
 *
 * Template lists can be built from any of the concrete types. The
 * values allowed are determined by internal name, display name, or
 * bean class reference.
 *
 */
public abstract class NdTemplateListNodeBase extends NdValueListNode {
    /**
     * Never null once constructed, because setView rejects null. A fresh wrapper gets a default
     * view bound to itself.
     */
    private NdListView view;
    private NdInstantiationList instantiationList;

    private static NdRepositoryItemReference createElementName(NdInstantiationElement listElement,
                                     String allowedValue)
    {
        // The allowed value is taken as a reference string of the manager's reference factory.
        return listElement.getManager().getReferenceFactory()
            .createRepositoryItemReference(allowedValue);
    }

    static NdRepositoryItemReference getTemplateNameForClass(NdInstantiationElement listElement,
                                  String className)
    {
        Class clazz;
        try {
            // Resolved with Class.forName, that is, through this class's loader; a class unknown
            // to it fails here.
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NdInstantiationRuntimeException(e, listElement);
        }

        return getTemplateReferenceName(listElement, clazz);
    }

    private static NdRepositoryItemReference getTemplateReferenceName(NdInstantiationElement listElement,
                                            Class clazz)
    {
        NdTemplate template = findTemplateForClass(listElement, clazz);

        // The reference is made relative to the template of the list's parent, not to the list's
        // own template.
        try {
            return template.getReferenceFromTemplate(listElement.getParent().getTemplate());
        }
        catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, listElement);
        }
    }

    /**
     * Resolves the display value name for the target, or creates one
     * if the target name is unknown.
     */
    static NdRepositoryItemReference resolveDisplayValueName(NdInstantiationList instantiationList,
                                  String displayValueName)
    {
        NdTemplate targetTemplate = lookupTemplateByDisplayValue(instantiationList, displayValueName);

        NdRepositoryItemReference allowedName;
        if (targetTemplate != null) {
            allowedName = targetTemplate.getReference();
        }
        else {
            // An unmatched display value is used verbatim as a name instead of failing, so callers
            // see a name that may refer to nothing.
            allowedName = createElementName(instantiationList, displayValueName);
        }

        return allowedName;
    }

    private static NdTemplate findTemplateForClass(NdInstantiationElement listElement,
                                Class clazz)
    {
        TemplateBeanRegistry registry = TemplateBeanRegistry.getInstance();
        NdTemplateElement element = registry.getElementForClass(clazz);

        // A null registry result also fails this test, so an unregistered class raises the same
        // exception as one bound to a non-template element.
        if (!(element instanceof NdTemplate)) {
            throw new NdInstantiationRuntimeException(
                NdStrings.formatWithTwo("TemplateListCanOnlyReferToTemplates",
                                        clazz.getName(),
                                        NdInnovatorModelUtil.getTemplateName(element)),
                listElement);
        }

        return (NdTemplate) element;
    }

    private static NdTemplate lookupTemplateByDisplayValue(NdInstantiationList instantiationList,
                                          String externalValueName)
    {
        NdStructuredTemplate enclosingValueTemplate = instantiationList.dereference().getContainingTemplate();
        // Can return null; resolveDisplayValueName handles that.
        return enclosingValueTemplate.lookupByDisplayValue(externalValueName);
    }

    private static NdTemplate lookupTemplate(NdInstantiationList instantiationList,
                                   String externalName)
    {
        NdRepositoryItemReference internalName = createElementName(instantiationList, externalName);

        try {
            NdTemplateElement listTemplate = instantiationList.getReferencedElement();
            NdTemplate containingTemplate = listTemplate.getContainingTemplate();
            return internalName.lookupTemplate(containingTemplate);
        }
        catch (NdInvalidTemplateException e) {
            throw new NdInstantiationRuntimeException(e,
                                                      NdStrings.formatWithTwo("UnableToLookupTemplate",
                                                                              externalName,
                                                                              instantiationList.getPath()),
                                                      instantiationList);
        }
        catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e,
                                                      NdStrings.formatWithTwo("UnableToLookupTemplate",
                                                                              externalName,
                                                                              instantiationList.getPath()),
                                                      instantiationList);
        }
    }

    private NdTemplate lookupTemplateByName(String internalName) {
        return lookupTemplate(getInstantiationList(), internalName);
    }

    protected NdTemplate getTemplateByClass(Class beanClass) {
        NdInstantiationList instantiationList = getInstantiationList();
        return findTemplateForClass(instantiationList, beanClass);
    }

    protected NdRepositoryItemReference createTemplateName(String internalName) {
        NdInstantiationList instantiationList = getInstantiationList();
        return createElementName(instantiationList, internalName);
    }

    protected NdRepositoryItemReference getTemplateName(String classNameValue) {
        return getTemplateNameForClass(getInstantiationList(), classNameValue);
    }

    protected NdRepositoryItemReference getTemplateNameFromDisplayValue(String displayValueName) {
        NdInstantiationList instantiationList = getInstantiationList();
        return resolveDisplayValueName(instantiationList, displayValueName);
    }

    protected NdRepositoryItemReference getTemplateName(Class classNameValue) {
        NdInstantiationList instantiationList = getInstantiationList();
        return getTemplateReferenceName(instantiationList, classNameValue);
    }

    protected NdInstantiationList getInstantiationList() {
        return instantiationList;
    }

    private void initialize(NdInstantiationList list) {
        instantiationList = list;
        view = new NdDefaultListNodeView(this);
    }

    boolean isElementInView(NdInstantiationElement element) {
        boolean elementInView = true;

        NdListView currentView = getView();
        Class viewClass = currentView.getClass();

        // Only a non-default view can hide elements of the list.
        if (!viewClass.equals(NdDefaultListNodeView.class)) {

            elementInView = false;

            String pathString = element.getPath();
            TemplatePath paths[];
            try {
                paths = TemplatePath.parse(pathString, element.getInstantiation());
            }
            catch (NdTemplateInvalidPathException e) {
                throw new NdInstantiationRuntimeException(e, element);
            }

            // The last path segment is cast to an indexed element, so an element whose path does
            // not end in an index throws ClassCastException.
            TemplatePath elementPath = paths[paths.length - 1];
            IndexedPathElement indexedPath = (IndexedPathElement) elementPath;
            int index = indexedPath.getIndex();

            int count = getCount();
            // Linear in the number of view positions; an element is in view when some position
            // maps to its list index.
            for (int i = 0; i < count; i++) {
                if (index == currentView.getListIndex(i)) {
                    elementInView = true;
                    break;
                }
            }
        }

        return elementInView;
    }

    protected NdInstantiationElement toInstantiationElement() {
        return instantiationList;
    }

    /**
     * Create a new option list instance node wrapper.
     *
     * @param list    the list to wrap.
     * @param validate validate the node type for the wrapper being
     *                 constructed.
     */
    public NdTemplateListNodeBase(NdInstantiationList list, boolean validate) {
        initialize(list);

        // The list is stored before the check, and subclasses pass false here after running their
        // own stricter check.
        NdInstanceNode.checkType(NdInstanceNode.instanceNodeType, list, validate);
    }

    public NdTemplateListNodeBase(NdInstantiationList list) {
        this(list, true);
    }

    public NdTemplateListNodeBase(NdInstanceNode node) {
        // The view must exist before binding, because bindToNode may replace it with the view of
        // the node.
        initialize(null);

        setBLAZE_DelegateNode(node);
    }

    public NdTemplateListNodeBase() {
        initialize(null);
    };


    /**
     * Binds to the passed in node, including the view information
     * from the node if it is a list node of some sort.
     */
    void bindToNode(NdInstanceNode node, boolean validate) {
        NdInstanceNode.checkType(NdInstanceNode.instanceNodeType, node.toInstantiationElement(), validate);

        // Takes over the node's list; the view is copied only from list nodes, other nodes keep
        // this wrapper's current view.
        instantiationList = (NdInstantiationList) node.toInstantiationElement();

        if (node instanceof NdListNode) {
            setView(((NdListNode) node).getView());
        }
    }

    /**
     * Rebinds the current wrapper to point to a new delegate node. Does
     * not change the kind of class this object is wrapping.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode node) {
        bindToNode(node, true);
    }

    /**
     * Returns the current view of this list.  Any values based on
     * indexing into the array positions (not underlying items) use
     * this view.
     */
    public NdListView getView() {
        return view;
    }

    /**
     * Sets the current view of this list. Any values based on indexing
     * into the array positions (not underlying items) use this view.
     */
    public void setView(NdListView view) {
        if (view == null) {
            // Rejected because every index translation calls the view.
            throw new IllegalArgumentException(NdStrings. getString("ListViewIsNull"));
        }
        this.view = view;
    }

    /**
     * Returns the display value of all allowable values in this list.
     *
     * @return the valid values as an array of the allowed values.
     */
    public String[] getAllowedDisplayValues() {
        NdInstantiationList list = getInstantiationList();
        return (String[]) list.getAllowedDisplayValues();
    }

    static String[] getAllowedJavaValuesOf(NdInstantiationList instantiationList) {
        return (String[]) instantiationList.getAllowedJavaValues();
    }

    /**
     * Returns the values of all allowable valueName in this list.
     *
     * @return the valid values as an array of the allowed values.
     * @see getAllowedDisplayValues() for display values.
     */
    public String[] getAllowedValues() {
        NdInstantiationList instantiationList = getInstantiationList();
        return getAllowedJavaValuesOf(instantiationList);
    }

    static String[] getAllowedClassNamesOf(NdInstantiationList instantiationList) {
        String[] allowedNames = getAllowedJavaValuesOf(instantiationList);

        String[] allowedClasses = new String[allowedNames.length];

        TemplateBeanRegistry beanRegistry = TemplateBeanRegistry.getInstance();

        // Follows the order of getAllowedValues, one lookup per value; any failing template or
        // bean class aborts the whole result.
        for (int i = 0; i < allowedClasses.length; i++) {
            NdTemplate template = lookupTemplate(instantiationList, allowedNames[i]);

            Class beanClass;
            try {
                beanClass = beanRegistry.findBeanClass(template, false);
            }
            catch (NdTemplateException e) {
                throw new NdInstantiationRuntimeException(e, instantiationList);
            }

            allowedClasses[i] = beanClass.getName();
        }

        return allowedClasses;
    }

    /**
     * Get allowed bean class name values.
     *
     * @return a list of bean class names for each allowed value in the
     *         list.
     */
    public String[] getAllowedClassNameValues() {
        NdInstantiationList instantiationList = getInstantiationList();
        return getAllowedClassNamesOf(instantiationList);
    }

    /**
     * Returns the item at the specified index.
     *
     * @param index index identifying the correct position.
     * @return the item at the specified position.
     */
    public NdInstanceNode getItem(int index) {
        // The index is a view position and is mapped to the underlying list index first.
        int listIndex = getView().getListIndex(index);

        NdInstantiationList list = getInstantiationList();
        NdInstantiationElement element = list.getElement(listIndex);

        return createInstanceNode(element);
    }

    private static NdInstantiationElement addNewElement(NdInstantiationList instantiationList, NdRepositoryItemReference templateName) {
        NdInstantiationElement newElement = NdListNode.createListElement(instantiationList);

        // The element is attached before it is re-pointed at the template and initialized;
        // insertNewElement follows the same order.
        instantiationList.addElement(newElement);
        newElement.deleteChildrenAndResetReference(templateName);
        newElement.initializeAllValues(true);

        return newElement;
    }

    /**
     * Adds a value to the list.
     */
    static NdInstantiationElement addValueElement(NdInstantiationList instantiationList, String allowedValue) {
        return addNewElement(instantiationList, createElementName(instantiationList, allowedValue));
    }

    /**
     * Adds a value.
     */
    public NdInstanceNode addValue(String allowedValue) {
        NdInstantiationList instantiationList = getInstantiationList();
        NdInstantiationElement newItem = addValueElement(instantiationList, allowedValue);

        return createInstanceNode(newItem);
    }

    /**
     * Adds a class name as the value.
     */
    static NdInstantiationElement addClassNameElement(NdInstantiationList instantiationList,
                                                   String allowedValue) {
        NdRepositoryItemReference allowedTemplateName = getTemplateNameForClass(instantiationList, allowedValue);
        return addNewElement(instantiationList, allowedTemplateName);
    }

    /**
     * Adds a class name as the value.
     */
    public NdInstanceNode addClassNameValue(String classNameValue) {
        NdInstantiationList instantiationList = getInstantiationList();
        NdInstantiationElement newItem = addClassNameElement(instantiationList, classNameValue);

        return createInstanceNode(newItem);
    }

    /**
     * Adds a value to the list once the list is instantiated.
     */
    static NdInstantiationElement addDisplayElement(NdInstantiationList instantiationList,
                                                    String displayValue)
    {
        NdRepositoryItemReference allowedTemplateName = resolveDisplayValueName(instantiationList, displayValue);
        return addNewElement(instantiationList, allowedTemplateName);
    }

    /**
     * Blaze specific method to add a display value to a display list.
     *
     * @param displayValue the display value of the new item.
     */
    public NdInstanceNode addDisplayValue(String displayValue) {
        NdInstantiationList instantiationList = getInstantiationList();
        NdInstantiationElement newItem = addDisplayElement(instantiationList, displayValue);

        return createInstanceNode(newItem);
    }

    private static NdInstantiationElement insertNewElement(NdInstantiationList instantiationList, NdRepositoryItemReference templateName, int index) {
        NdInstantiationElement newElement = NdListNode.createListElement(instantiationList);

        instantiationList.insertElementAt(newElement, index);
        newElement.deleteChildrenAndResetReference(templateName);
        newElement.initializeAllValues(true);

        return newElement;
    }

    /**
     * Adds a value at the specified position to the list.
     */
    static NdInstantiationElement insertValueElement(NdInstantiationList instantiationList, String allowedValue, int index) {
        return insertNewElement(instantiationList, createElementName(instantiationList, allowedValue), index);
    }

    /**
     * Adds a value at the specified position.
     */
    public NdInstanceNode addValueAt(String allowedValue, int index) {
        NdInstantiationList instantiationList = getInstantiationList();
        NdListView currentView = getView();

        // Insert positions are view positions translated to list indexes, like getItem.
        int listIndex = currentView.getListIndex(index);
        NdInstantiationElement newItem =
            insertValueElement(instantiationList, allowedValue, listIndex);

        return createInstanceNode(newItem);
    }

    /**
     * Adds a class name value to the list.
     */
    static NdInstantiationElement insertClassNameElement(NdInstantiationList instantiationList,
                                                         String allowedValue, int index) {
        NdRepositoryItemReference allowedTemplateName = getTemplateNameForClass(instantiationList, allowedValue);
        return insertNewElement(instantiationList, allowedTemplateName, index);
    }

    /**
     * Adds a class name value at the specified position.
     */
    public NdInstanceNode addClassNameValueAt(String allowedValue, int index) {
        NdInstantiationList instantiationList = getInstantiationList();
        NdListView currentView = getView();

        int listIndex = currentView.getListIndex(index);
        NdInstantiationElement newItem = insertClassNameElement(instantiationList,
                                                                allowedValue, listIndex);

        return createInstanceNode(newItem);

    }

    /**
     * Adds a value at a specified position to a list once it has been
     * instantiated.
     */
    static NdInstantiationElement insertDisplayElement(NdInstantiationList instantiationList,
                                                       String displayValue, int index)
    {
        NdRepositoryItemReference allowedTemplateName = resolveDisplayValueName(instantiationList, displayValue);
        return insertNewElement(instantiationList, allowedTemplateName, index);
    }

    /**
     * Adds a value at the specified position.
     */
    public NdInstanceNode addDisplayValueAt(String allowedValue, int index) {
        NdInstantiationList instantiationList = getInstantiationList();
        NdListView currentView = getView();

        int listIndex = currentView.getListIndex(index);
        NdInstantiationElement newItem = insertDisplayElement(instantiationList, allowedValue, listIndex);

        return createInstanceNode(newItem);
     }

    /**
     * Removes the specified node from this list.
     */
    static void removeElement(NdInstantiationList instantiationList, NdInstantiationElement elementToRemove) {
        // A false result from removeChild becomes an exception naming both paths.
        boolean success = instantiationList.removeChild(elementToRemove);

        if (!success) {
            throw new NdInstantiationRuntimeException(NdStrings.formatWithTwo("FailedToRemoveItem",
                                                                              elementToRemove.getPath(),
                                                                              instantiationList.getPath()),
                instantiationList);
        }
    }

    /**
     * Removes the specified node from this list.
     *
     * @param node node binding to a node to remove.
     */
    public void remove(NdInstanceNode node) {
        NdInstantiationElement element = node.toInstantiationElement();
        removeElement(getInstantiationList(), element);
    }

    /**
     * Removes the node at the specified position in this list.
     *
     * @param index position of node to remove.
     */
    public void removeAt(int index) {
        NdInstantiationList instantiationList = getInstantiationList();

        NdListView currentView = getView();
        // Also a view position, not a raw list index.
        int listIndex = currentView.getListIndex(index);

        NdInstantiationElement itemToRemove = instantiationList.getElement(listIndex);

        instantiationList.removeChild(itemToRemove);
    }

    /**
     * Parameter name that is used to add a bean class name value.
     */
    public String getPARAM_AddClassNameValue() {
        StringBuffer buffer = new StringBuffer("blaze_op_add_set_beanClassValue");

        // Now put a context key in there
        buffer.append("$");
        // Example: for node name N this yields "blaze_op_add_set_beanClassValue$N". The text after
        // "$" names the list the operation applies to.
        buffer.append(getBLAZE_NodeName());

        return buffer.toString();
    }

    /**
     * Parameter name that is used to add a bean class name value at a
     * position.
     */
    public String getPARAM_AddClassNameValueAt(int index) {
        StringBuffer buffer = new StringBuffer("blaze_op_addAt_set_beanClassValue");

        // Now put a context key in there
        buffer.append("$");

        // The context key carries the list index after view translation, not the view position
        // passed in.
        IndexedPathElement path = new IndexedPathElement(getBLAZE_NodeName(), getView().getListIndex(index), null);
        buffer.append(path.toString());

        return buffer.toString();
    }

    /**
     * Script to modify the server transmitted name so that a bean
     * class name value is added.
     */
    public String getACTION_AddClassNameValue(String param) {
        return buildRenameScript(param, getPARAM_NoAction(), getPARAM_AddClassNameValue());
    }

} // class com.quarilix.template.deploy.NdTemplateListNodeBase
