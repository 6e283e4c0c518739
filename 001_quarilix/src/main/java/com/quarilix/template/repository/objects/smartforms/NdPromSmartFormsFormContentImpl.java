/*
 * Wraps a "form" named-content tree as a smart-forms form entity. Getters lazily build wrapper
 * objects over child nodes and cache them in fields. Setters write a replacement into the tree
 * through PromContentUtils.updateNamedContent and then replace the cache. The string accessors
 * generate text from those wrappers and rethrow NdRomException as NdRomRuntimeException. Clone
 * clears the caches before CloneVisitor copies the content. Invoke generates the form model text
 * and hands it to NdPromSmartFormsContentUtil.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;

public class NdPromSmartFormsFormContentImpl extends EntityWithLocalId implements NdPromSmartFormsFormContent, NdPromSmartFormsFixedContentForm
{
  /**
   * Child element names in slot order; setters pass a slot index into this table (3 page-refs, 4
   * parameters, 5 variables, 6 document-type) and getLocalIdIndex returns 7 for "local-id", so
   * reordering rows would silently retarget those writes.
   */
  private final static String[][] allNameTable = {
      {"comment"},
      {"name"},
      {"form-model"},
      {"page-refs"},
      {"parameters"},
      {"variables"},
      {"document-type"},
      {"local-id"},
      {"i18n"}
  };
  /**
   * Single-slot table for the one "content" child, used with index 0 when replacing the content
   * under "form-model" or "i18n".
   */
  private final static String[][] formModelNames = {{"content"}};

  /**
   * Cached wrappers over child nodes, null until a getter builds one or a setter stores one;
   * resetFields clears them so they are rebuilt from the current node.
   */
  private NdPromSmartFormsModelContent formModelContent;
  private NdPromTextContent documentTypeContent;
  private NdPromSmartFormsMetaCollectionContent pageReferenceContents;
  private NdPromSmartFormsMetaCollectionContent variableContents;
  private NdPromSmartFormsMetaCollectionContent parameterContents;

  /**
   * Wraps an existing node; all caches start cleared so every getter reads the given tree.
   */
  public NdPromSmartFormsFormContentImpl(NdNamedContent content, NdPromGroup group)
  {
    super(content, group);
    resetFields();
  }

  /**
   * Builds a fresh skeleton with no group, and only then assigns a local id and applies the
   * project's management properties, which need the node to exist.
   */
  public NdPromSmartFormsFormContentImpl(NdPromProject project) {
    this(createContent(), null);
    generateLocalId();
    PromContentUtils.applyManagementProperties(this, project);
  }

  /**
   * Only name, local-id, form-model/content and i18n are created, so page-refs, parameters and
   * variables are absent and their getters fall back to factory-made collections.
   */
  private static NdNamedContent createContent() {
    NdNamedContent content = new NdNamedContent("form");

    content.addElement(new NdNamedContent("name"));
    content.addElement(new NdNamedContent("local-id"));
    NdNamedContent formModel = new NdNamedContent("form-model");
    formModel.addElement(new NdNamedContent("content"));
    content.addElement(formModel);
    content.addElement(new NdNamedContent("i18n"));
    return content;
  }

  /**
   * Also clears i18nContent; clone depends on this so the copy does not keep wrappers bound to the
   * original's nodes.
   */
  private void resetFields()
  {
    this.formModelContent = null;
    this.documentTypeContent = null;
    this.pageReferenceContents = null;
    this.variableContents = null;
    this.parameterContents = null;
    this.i18nContent = null;
  }

  public NdContentContainer node() {
    return super.node();
  }

  /**
   * Assumes both "form-model" and its "content" child exist, as createContent guarantees for new
   * forms.
   */
  public NdPromSmartFormsModelContent getFormModelContent()
  {
    if (this.formModelContent == null) {
      this.formModelContent = new SmartFormsModelContent(node().getChildByName("form-model").getChildByName("content"), this);
    }
    return this.formModelContent;
  }

  /**
   * A null argument is ignored; otherwise c replaces the "content" slot under "form-model" and
   * becomes the cached value.
   */
  public void setFormModelContent(NdPromSmartFormsModelContent c)
  {
    if (c != null) {
      PromContentUtils.updateNamedContent(node().getChildByName("form-model"), c, formModelNames, 0);

      this.formModelContent = c;
    }
  }

  /**
   * When the node has no "page-refs" child, a new collection from the factory is cached instead;
   * this method does not add it to the node, and later calls return that same cached object.
   */
  public NdPromSmartFormsMetaCollectionContent getPageReferenceContents()
  {
    if (this.pageReferenceContents == null)
    {
      if (node().getChildByName("page-refs") != null) {
        this.pageReferenceContents = new PageRefCollection(node().getChildByName("page-refs"), this);
      }
      else {
        this.pageReferenceContents = NdPromSmartFormsContentFactory.newPageRefCollectionContent();
      }
    }
    return this.pageReferenceContents;
  }

  /**
   * Slot 3 of allNameTable is "page-refs"; null is ignored.
   */
  public void setPageReferenceContents(NdPromSmartFormsMetaCollectionContent c)
  {
    if (c != null) {
      PromContentUtils.updateNamedContent(node(), c, allNameTable, 3);

      this.pageReferenceContents = c;
    }
  }

  public NdPromSmartFormsMetaCollectionContent getParameterContents()
  {
    if (this.parameterContents == null)
    {
      if (node().getChildByName("parameters") != null) {
        this.parameterContents = new ParameterCollection(node().getChildByName("parameters"), this);
      }
      else {
        this.parameterContents = NdPromSmartFormsContentFactory.newParametersCollectionContent();
      }
    }
    return this.parameterContents;
  }

  /**
   * Slot 4 of allNameTable is "parameters"; null is ignored.
   */
  public void setParameterContents(NdPromSmartFormsMetaCollectionContent c)
  {
    if (c != null) {
      PromContentUtils.updateNamedContent(node(), c, allNameTable, 4);

      this.parameterContents = c;
    }
  }

  public NdPromSmartFormsMetaCollectionContent getVariableContents()
  {
    if (this.variableContents == null)
    {
      if (node().getChildByName("variables") != null) {
        this.variableContents = new VariableCollection(node().getChildByName("variables"), this);
      }
      else {
        this.variableContents = NdPromSmartFormsContentFactory.newVariablesCollectionContent();
      }
    }
    return this.variableContents;
  }

  /**
   * Slot 5 of allNameTable is "variables"; null is ignored.
   */
  public void setVariableContents(NdPromSmartFormsMetaCollectionContent c)
  {
    if (c != null) {
      PromContentUtils.updateNamedContent(node(), c, allNameTable, 5);

      this.variableContents = c;
    }
  }

  public NdPromTextContent getDocumentTypeContent()
  {
    if (this.documentTypeContent == null) {
      this.documentTypeContent = new CollectionItem(node().getChildByName("document-type"), this);
    }
    return this.documentTypeContent;
  }

  /**
   * The argument is first renamed to "document-type"; if renameTextContent yields null, neither
   * the tree nor the cache changes, otherwise it is written into slot 6.
   */
  public void setDocumentTypeContent(NdPromTextContent c)
  {
    NdPromTextContent content = PromContentUtils.renameTextContent("document-type", c);
    if (content != null) {
      PromContentUtils.updateNamedContent(node(), content, allNameTable, 6);

      this.documentTypeContent = content;
    }
  }

  /**
   * Writes c as the "content" slot under "i18n" and caches it in i18nContent; null is ignored.
   */
  public void setI18NContent(NdPromSmartFormsModelContent c)
  {
    if (c != null) {
      PromContentUtils.updateNamedContent(node().getChildByName("i18n"), c, formModelNames, 0);

      this.i18nContent = c;
    }
  }

  /**
   * Reads the text of the first element under the "name" child.
   */
  public String getIdeName()
  {
    return node().getChildByName("name").getElementAt(0).getText();
  }

  /**
   * Generates text for each item in order: a null items array gives an empty array, a null item
   * gives a null entry, e.g. items [a, null] give [text of a, null]; a generation failure is
   * rethrown unchecked.
   */
  public String[] getPageReferences()
  {
    NdPromTextContent[] items = getPageReferenceContents().getItems();
    if (items == null) {
      return new String[0];
    }

    String[] paths = new String[items.length];
    for (int i = 0; i < paths.length; ++i) {
      NdPromTextContent item = items[i];
      try {
        paths[i] = (item != null ? item.generate() : null);
      }
      catch (NdRomException e) {
        throw new NdRomRuntimeException(e);
      }
    }
    return paths;
  }

  /**
   * Same conversion as getPageReferences, applied to the parameter collection.
   */
  public String[] getParameters()
  {
    NdPromTextContent[] items = getParameterContents().getItems();
    if (items == null) {
      return new String[0];
    }

    String[] paths = new String[items.length];
    for (int i = 0; i < paths.length; ++i) {
      NdPromTextContent item = items[i];
      try {
        paths[i] = (item != null ? item.generate() : null);
      }
      catch (NdRomException e) {
        throw new NdRomRuntimeException(e);
      }
    }
    return paths;
  }

  /**
   * Same conversion as getPageReferences, applied to the variable collection.
   */
  public String[] getVariables()
  {
    NdPromTextContent[] items = getVariableContents().getItems();
    if (items == null) {
      return new String[0];
    }

    String[] paths = new String[items.length];
    for (int i = 0; i < paths.length; ++i) {
      NdPromTextContent item = items[i];
      try {
        paths[i] = (item != null ? item.generate() : null);
      }
      catch (NdRomException e) {
        throw new NdRomRuntimeException(e);
      }
    }
    return paths;
  }

  /**
   * Returns the generated document-type text, or null when there is no wrapper.
   */
  public String getDocumentType()
  {
    NdPromTextContent item = getDocumentTypeContent();
    try {
      return (item != null ? item.generate() : null);
    }
    catch (NdRomException e) {
      throw new NdRomRuntimeException(e);
    }
  }

  /**
   * Returns the parent only when it is group content; any other parent, or none, gives null.
   */
  public NdPromGroupContent getContainingGroupContent() {
    NdPromEntityNode content = getParent();
    return ((content instanceof NdPromGroupContent) ? (NdPromGroupContent)content : null);
  }

  /**
   * A null group content casts to null, so a form outside a group yields null here and in
   * getContainingSrlProjectItems.
   */
  public NdPromGroup getContainingGroup()
  {
    return ((NdPromGroup)getContainingGroupContent());
  }

  public NdPromSrlProjectItems getContainingSrlProjectItems() {
    return ((NdPromSrlProjectItems)getContainingGroup());
  }

  /**
   * A form has no child entities, so this is always an empty array.
   */
  public NdPromEntityNode[] getChildren() {
    return new NdPromEntityNode[0];
  }

  /**
   * super.clone copies the fields as they are, so the caches are cleared first and CloneVisitor
   * then copies content from this instance into the clone.
   */
  public Object clone() {
    NdPromSmartFormsFormContentImpl c = (NdPromSmartFormsFormContentImpl)super.clone();

    c.resetFields();
    try {
      c.accept(new CloneVisitor(this));
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(e);
    }
    return c;
  }

  public void accept(NdPromEntityContentVisitor v) throws NdRomException {
    v.visit(this);
  }

  protected String[][] allNames()
  {
    return allNameTable;
  }

  /**
   * Index of "local-id" in allNameTable.
   */
  protected int getLocalIdIndex() {
    return 7;
  }

  public int getType() {
    return 301;
  }

  /**
   * Convenience form with no parameter types or values.
   */
  public Object invoke(int hashId, String signature) {
    return invoke(hashId, signature, null, null);
  }

  /**
   * Generates the form model text; null or empty text returns null without calling the utility,
   * otherwise the text is passed as the last argument.
   */
  public Object invoke(int hashId, String signature, Class[] paramTypes, Object[] params) {
    NdPromTextContent item = getFormModelContent();
    try {
      String formXml = item != null ? item.generate() : null;

      if ((formXml == null) || ("".equals(formXml))) {
        return null;
      }

      return NdPromSmartFormsContentUtil.getInstance().invoke(hashId, signature, paramTypes, params, formXml);
    }
    catch (NdRomException e) {
      throw new NdRomRuntimeException(e);
    }
  }
}
