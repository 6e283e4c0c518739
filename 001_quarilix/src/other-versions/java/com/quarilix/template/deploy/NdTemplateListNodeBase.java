/*
 * Wraps an NdInstantiationList as a list node whose entries are template instances, and lets
 * callers read, add, insert and remove entries through a view that maps visible positions to list
 * indices. The template for a new entry can be named three ways: by repository name through the
 * reference factory, by Java class name through Class.forName and TemplateBeanRegistry, or by
 * display value looked up in the containing template, falling back to treating it as a name. Every
 * add or insert creates a list element, places it in the list, resets its reference and then
 * initializes its values, and the public methods wrap the result with createInstanceNode. The list
 * and view are set at construction and can be replaced later by bindNode and setView, so list
 * operations need a non-null list bound first.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdTemplateNodesException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.engine.IndexedPathElement;
import com.quarilix.template.engine.TemplatePath;

public abstract class NdTemplateListNodeBase extends NdValueListNode {
   /**
    * Maps visible positions to indices in the underlying list; it starts as a default view over
    * this node, and setView rejects null, so it is never null after construction.
    */
   private NdListView listView;
   /**
    * Null after the no-arg constructor and the NdInstanceNode constructor until bindNode stores
    * the delegate's list.
    */
   private NdInstantiationList instantiationList;
   /**
    * Filled lazily by isInView the first time it is needed, so the class is looked up by name only
    * while it is still null.
    */
   static Class defaultListNodeViewClass;

   private static NdRepositoryItemReference referenceFromName(String templateName, NdReferenceFactory referenceFactory) {
      return referenceFactory.createRepositoryItemReference(templateName);
   }

   /**
    * A class name that cannot be loaded is reported as an NdInstantiationRuntimeException tied to
    * the given element rather than as the checked ClassNotFoundException.
    */
   static NdRepositoryItemReference referenceFromClassName(NdInstantiationElement whichElement, String className) {
      Class referencedClass = null;
      try {
         referencedClass = Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NdInstantiationRuntimeException(e, whichElement);
      }

      return referenceFromClass(whichElement, referencedClass);
   }

   /**
    * The reference is computed relative to the template of the element's parent, so the element
    * must have a parent with a template.
    */
   private static NdRepositoryItemReference referenceFromClass(NdInstantiationElement whichElement, Class referencedClass) {
      NdTemplate template = templateForClass(whichElement, referencedClass);

      try {
         return template.getReferenceFromTemplate(whichElement.getParent().getTemplate());
      } catch (NdTemplateException e) {
         throw new NdInstantiationRuntimeException(e, whichElement);
      }
   }

   /**
    * If no template in scope has the display value, the display value itself is used as a
    * repository name; for example an unmatched "Address" yields the reference created from the
    * name "Address".
    */
   static NdRepositoryItemReference referenceFromDisplayValue(NdInstantiationList whichList, String templateDisplayName) {
      NdTemplate referencedTemplate = lookupTemplateByDisplayValue(whichList, templateDisplayName);
      return referencedTemplate != null ? referencedTemplate.getReference() : referenceFromName(templateDisplayName, whichList.getManager().getReferenceFactory());
   }

   /**
    * The registry maps the class to a template element; anything that is not an NdTemplate is
    * rejected with a message naming both the class and the template it mapped to.
    */
   private static NdTemplate templateForClass(NdInstantiationElement whichElement, Class referencedClass) {
      TemplateBeanRegistry reflectionHub = TemplateBeanRegistry.getInstance();
      NdTemplateElement referencedTemplateElement = reflectionHub.getElementForClass(referencedClass);
      if (!(referencedTemplateElement instanceof NdTemplate)) {
         throw new NdInstantiationRuntimeException(NdStrings.formatWithTwo("TemplateListCanOnlyReferToTemplates", referencedClass.getName(), NdInnovatorModelUtil.getTemplateName(referencedTemplateElement)), whichElement);
      } else {
         return (NdTemplate)referencedTemplateElement;
      }
   }

   /**
    * The search is scoped to the template that contains the list after dereferencing.
    */
   private static NdTemplate lookupTemplateByDisplayValue(NdInstantiationList whichList, String displayValue) {
      return whichList.dereference().getContainingTemplate().lookupByDisplayValue(displayValue);
   }

   /**
    * The two failures are reported differently: an invalid template is described by the template
    * that failed, while any other template error is described by the name's path in the
    * repository.
    */
   private static NdTemplate lookupTemplateByName(NdInstantiationList whichList, String templateName) {
      NdRepositoryItemReference reference = whichList.getManager().getReferenceFactory().createRepositoryItemReference(templateName);

      try {
         NdTemplate template = reference.lookupTemplate(whichList.getReferencedElement().getContainingTemplate());
         return template;
      } catch (NdInvalidTemplateException e) {
         String templateText = TemplateLocationNames.describeTemplate(((NdTemplateNodesException)e).getTemplate());
         throw new NdInstantiationRuntimeException(e, NdStrings.formatWithTwo("UnableToLookupTemplate", templateText, whichList.getDisplayPath()), whichList);
      } catch (NdTemplateException e) {
         NdRepository itemStore = whichList.getManager().getRepository();
         throw new NdInstantiationRuntimeException(e, NdStrings.formatWithTwo("UnableToLookupTemplate", TemplateLocationNames.describePath(templateName, itemStore), whichList.getDisplayPath()), whichList);
      }
   }

   protected NdTemplate getTemplateByClass(Class referencedClass) {
      return templateForClass(this.getInstantiationList(), referencedClass);
   }

   protected NdRepositoryItemReference createTemplateReference(String templateName, NdReferenceFactory referenceFactory) {
      return referenceFromName(templateName, referenceFactory);
   }

   protected NdRepositoryItemReference getTemplateName(String className) {
      return referenceFromClassName(this.getInstantiationList(), className);
   }

   protected NdRepositoryItemReference getTemplateNameFromDisplayValue(String templateDisplayName) {
      return referenceFromDisplayValue(this.getInstantiationList(), templateDisplayName);
   }

   protected NdRepositoryItemReference getTemplateName(Class referencedClass) {
      return referenceFromClass(this.getInstantiationList(), referencedClass);
   }

   protected NdInstantiationList getInstantiationList() {
      return this.instantiationList;
   }

   /**
    * Every constructor runs this, so each node begins with a default view bound to itself.
    */
   private void initialize(NdInstantiationList delegate) {
      this.instantiationList = delegate;
      this.listView = new NdDefaultListNodeView(this);
   }

   /**
    * The default view shows every element. Any other view is checked by parsing the element's
    * path, taking the index from its last step, and scanning view positions 0 to getCount()-1 for
    * a match; for example, if positions 0, 1, 2 map to list indices 2, 4, 6, an element whose path
    * ends at index 4 matches at position 1 and is in view.
    */
   boolean isInView(NdInstantiationElement element) {
      boolean ret = true;
      NdListView view = this.getView();
      // The comparison is on the exact class, so a subclass of the default view still goes through
      // the index scan below.
      if (view.getClass().equals(defaultListNodeViewClass == null ? (defaultListNodeViewClass = loadClass("com.quarilix.template.deploy.NdDefaultListNodeView")) : defaultListNodeViewClass)) {
         return true;
      } else {
         ret = false;
         String elementPath = element.getPath();

         TemplatePath[] steps;
         try {
            steps = TemplatePath.parse(elementPath, element.getInstantiation());
         } catch (NdTemplateInvalidPathException e) {
            throw new NdInstantiationRuntimeException(e, element);
         }

         // The last step of the parsed path is cast to an indexed step, so an element path that
         // does not end in an index fails here with a ClassCastException.
         IndexedPathElement indexStep = (IndexedPathElement)steps[steps.length - 1];
         int elementIndex = indexStep.getIndex();
         int listCount = this.getCount();

         for(int i = 0; i < listCount; ++i) {
            if (elementIndex == view.getListIndex(i)) {
               return true;
            }
         }

         return ret;
      }
   }

   protected NdInstantiationElement toInstantiationElement() {
      return this.instantiationList;
   }

   /**
    * The fields are set before the type check, and strict is passed through to it unchanged.
    */
   public NdTemplateListNodeBase(NdInstantiationList delegate, boolean strict) {
      this.initialize(delegate);
      NdInstanceNode.checkType(NdInstanceNode.instanceNodeType, delegate, strict);
   }

   public NdTemplateListNodeBase(NdInstantiationList delegate) {
      this(delegate, true);
   }

   /**
    * The delegate's list replaces the null list, and its view replaces the default one when the
    * delegate is an NdListNode.
    */
   public NdTemplateListNodeBase(NdInstanceNode delegate) {
      this.initialize((NdInstantiationList)null);
      this.setBLAZE_DelegateNode(delegate);
   }

   public NdTemplateListNodeBase() {
      this.initialize((NdInstantiationList)null);
   }

   /**
    * The type is checked before the cast; a delegate that is not an NdListNode keeps this node's
    * current view.
    */
   void bindNode(NdInstanceNode node, boolean strict) {
      NdInstanceNode.checkType(NdInstanceNode.instanceNodeType, node.toInstantiationElement(), strict);
      this.instantiationList = (NdInstantiationList)node.toInstantiationElement();
      if (node instanceof NdListNode) {
         this.setView(((NdListNode)node).getView());
      }

   }

   public void setBLAZE_DelegateNode(NdInstanceNode node) {
      this.bindNode(node, true);
   }

   public NdListView getView() {
      return this.listView;
   }

   public void setView(NdListView view) {
      if (view == null) {
         throw new IllegalArgumentException(NdStrings.getString("ListViewIsNull"));
      } else {
         this.listView = view;
      }
   }

   public String[] getAllowedDisplayValues() {
      String[] allowedValues = (String[])this.getInstantiationList().getAllowedDisplayValues();
      return (String[])allowedValues;
   }

   static String[] allowedJavaValues(NdInstantiationList list) {
      String[] allowedValues = (String[])list.getAllowedJavaValues();
      return (String[])allowedValues;
   }

   public String[] getAllowedValues() {
      return allowedJavaValues(this.getInstantiationList());
   }

   /**
    * Each allowed name is resolved to its template and then to its bean class, so the result lines
    * up index by index with allowedJavaValues; the first name that cannot be resolved aborts the
    * whole call with an NdInstantiationRuntimeException.
    */
   static String[] allowedClassNames(NdInstantiationList list) {
      String[] templateNames = allowedJavaValues(list);
      TemplateBeanRegistry reflectionHub = TemplateBeanRegistry.getInstance();
      int count = templateNames.length;
      String[] classNames = new String[count];

      for(int i = 0; i < count; ++i) {
         NdTemplate template = lookupTemplateByName(list, templateNames[i]);

         Class theClass;
         try {
            theClass = reflectionHub.findBeanClass(template, false);
         } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, list);
         }

         classNames[i] = theClass.getName();
      }

      return classNames;
   }

   public String[] getAllowedClassNameValues() {
      return allowedClassNames(this.getInstantiationList());
   }

   /**
    * The position is a view position and is translated to a list index before the element is
    * fetched.
    */
   public NdInstanceNode getItem(int position) {
      int listIndex = this.getView().getListIndex(position);
      return this.createInstanceNode(this.getInstantiationList().getElement(listIndex));
   }

   /**
    * The element is appended to the list before its reference is reset and its values initialized,
    * so that work happens on an element already in the list.
    */
   private static NdInstantiationElement addNewElement(NdInstantiationList targetList, NdRepositoryItemReference reference) {
      NdInstantiationElement element = NdListNode.createListElement(targetList);
      targetList.addElement(element);
      element.deleteChildrenAndResetReference(reference);
      element.initializeAllValues(true);
      return element;
   }

   /**
    * The name is turned into a reference with the list manager's own reference factory.
    */
   static NdInstantiationElement addNewValue(NdInstantiationList targetList, String templateName) {
      NdRepositoryItemReference reference = referenceFromName(templateName, targetList.getManager().getReferenceFactory());
      return addNewElement(targetList, reference);
   }

   public NdInstanceNode addValue(String templateName) {
      NdInstantiationElement newElement = addNewValue(this.getInstantiationList(), templateName);
      return this.createInstanceNode(newElement);
   }

   static NdInstantiationElement addNewClassNameValue(NdInstantiationList targetList, String className) {
      NdRepositoryItemReference reference = referenceFromClassName(targetList, className);
      return addNewElement(targetList, reference);
   }

   public NdInstanceNode addClassNameValue(String className) {
      NdInstantiationElement newElement = addNewClassNameValue(this.getInstantiationList(), className);
      return this.createInstanceNode(newElement);
   }

   static NdInstantiationElement addNewDisplayValue(NdInstantiationList targetList, String templateDisplayName) {
      NdRepositoryItemReference reference = referenceFromDisplayValue(targetList, templateDisplayName);
      return addNewElement(targetList, reference);
   }

   public NdInstanceNode addDisplayValue(String templateDisplayName) {
      NdInstantiationElement newElement = addNewDisplayValue(this.getInstantiationList(), templateDisplayName);
      return this.createInstanceNode(newElement);
   }

   /**
    * Same steps as addNewElement, except the element is placed at the given list index instead of
    * at the end.
    */
   private static NdInstantiationElement insertNewElement(NdInstantiationList targetList, NdRepositoryItemReference reference, int insertionPoint) {
      NdInstantiationElement element = NdListNode.createListElement(targetList);
      targetList.insertElementAt(element, insertionPoint);
      element.deleteChildrenAndResetReference(reference);
      element.initializeAllValues(true);
      return element;
   }

   static NdInstantiationElement insertNewValue(NdInstantiationList targetList, String templateName, int insertionPoint) {
      NdRepositoryItemReference reference = referenceFromName(templateName, targetList.getManager().getReferenceFactory());
      return insertNewElement(targetList, reference, insertionPoint);
   }

   public NdInstanceNode addValueAt(String templateName, int position) {
      // The position is translated through the view first, so the insertion point is a list index;
      // with positions 0 and 1 mapped to indices 3 and 7, inserting at position 1 inserts at list
      // index 7.
      NdInstantiationElement newElement = insertNewValue(this.getInstantiationList(), templateName, this.getView().getListIndex(position));
      return this.createInstanceNode(newElement);
   }

   static NdInstantiationElement insertNewClassNameValue(NdInstantiationList targetList, String className, int insertionPoint) {
      NdRepositoryItemReference reference = referenceFromClassName(targetList, className);
      return insertNewElement(targetList, reference, insertionPoint);
   }

   public NdInstanceNode addClassNameValueAt(String className, int position) {
      int index = this.getView().getListIndex(position);
      NdInstantiationElement newElement = insertNewClassNameValue(this.getInstantiationList(), className, index);
      return this.createInstanceNode(newElement);
   }

   static NdInstantiationElement insertNewDisplayValue(NdInstantiationList targetList, String templateDisplayName, int insertionPoint) {
      NdRepositoryItemReference reference = referenceFromDisplayValue(targetList, templateDisplayName);
      return insertNewElement(targetList, reference, insertionPoint);
   }

   public NdInstanceNode addDisplayValueAt(String templateDisplayName, int position) {
      int index = this.getView().getListIndex(position);
      NdInstantiationElement newElement = insertNewDisplayValue(this.getInstantiationList(), templateDisplayName, index);
      return this.createInstanceNode(newElement);
   }

   /**
    * Raises an NdInstantiationRuntimeException naming both paths when the list reports that the
    * element was not removed.
    */
   static void removeElement(NdInstantiationList list, NdInstantiationElement removedElement) {
      boolean wasRemoved = list.removeChild(removedElement);
      if (!wasRemoved) {
         throw new NdInstantiationRuntimeException(NdStrings.formatWithTwo("FailedToRemoveItem", removedElement.getDisplayPath(), list.getDisplayPath()), list);
      }
   }

   public void remove(NdInstanceNode removedItem) {
      NdInstantiationElement removedElement = removedItem.toInstantiationElement();
      removeElement(this.getInstantiationList(), removedElement);
   }

   /**
    * The position is translated through the view, and the element at that list index is removed
    * from the list.
    */
   public void removeAt(int position) {
      NdInstantiationList list = this.getInstantiationList();
      NdInstantiationElement removedElement = list.getElement(this.getView().getListIndex(position));
      list.removeChild(removedElement);
   }

   /**
    * Builds the request parameter as the prefix, a dollar sign and the node name; for a node named
    * "items" this gives "blaze_op_add_set_beanClassValue$items".
    */
   public String getPARAM_AddClassNameValue() {
      StringBuffer buf = new StringBuffer("blaze_op_add_set_beanClassValue");
      buf.append("$");
      buf.append(this.getBLAZE_NodeName());
      return buf.toString();
   }

   /**
    * The indexed path element carries the list index found through the view, not the relative
    * index passed in.
    */
   public String getPARAM_AddClassNameValueAt(int relativeIndex) {
      StringBuffer buf = new StringBuffer("blaze_op_addAt_set_beanClassValue");
      buf.append("$");
      buf.append(new IndexedPathElement(this.getBLAZE_NodeName(), this.getView().getListIndex(relativeIndex), (String)null).toString());
      return buf.toString();
   }

   /**
    * The action is built by buildRenameScript from the populating action, this node's no-action
    * parameter and its add-class-name parameter.
    */
   public String getACTION_AddClassNameValue(String populatingAction) {
      return buildRenameScript(populatingAction, this.getPARAM_NoAction(), this.getPARAM_AddClassNameValue());
   }

   /**
    * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
    * message, so callers such as isInView need not handle a checked exception.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
