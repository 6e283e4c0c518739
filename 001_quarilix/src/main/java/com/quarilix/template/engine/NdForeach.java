/*
 * Template element that repeats a body container over a referenced parameter, where the reference
 * can be resolved relative to its position. addItem sets the body only once, while setBody
 * replaces it freely. Every body assignment reparents the container to this element and, unless
 * told the change is propagated, marks the template modified. Annotated, non-annotated and cloned
 * copies each duplicate the body in the matching form.
 */
package com.quarilix.template.engine;

public class NdForeach extends com.quarilix.template.engine.NdLoopElement implements NdPathElementReferenceElement {

  /**
   * @serial
   */
  private String reference;

  /**
   * @serial
   */
  private NdContentContainer body;

  /**
   * @serial
   */
  private boolean relative;


  public NdForeach (String reference, boolean relative) {
    this.reference = reference;
    this.relative = relative;
  }

  /**
   * Defaults to a relative reference.
   */
  public NdForeach (String reference) {
    this(reference, true);
  }

  /**
   * The superclass copy runs first, and the body is then copied in the same annotated or
   * non-annotated form. The copied body is stored directly, with no assignParent call.
   */
  NdForeach (NdForeach source, boolean includeAnnotationData) {
    super(source, includeAnnotationData);
    this.reference = source.reference;
    this.relative = source.relative;
    if (source.body != null) {
      this.body = (com.quarilix.template.engine.NdContentContainer)(includeAnnotationData ?
                                                                    source.body.createAnnotatedCopy() :
                                                                    source.body.createNonAnnotatedCopy());
    }
  }

  public String getReference () {
    return this.reference;
  }

  public void setReference (String value) {
    this.reference = value;
  }

  public String[] getReferenceComponentNames () throws com.quarilix.template.engine.NdTemplateException {
    NdContentElement element;
    // Walks parent links up to the root; the loop header does all the work.
    for (element = this; element.getParent() != null; element = element.getParent()) {
    }
    // The reference can only be resolved against the template of a root that is a content section;
    // any other root throws a runtime exception naming the reference.
    if (!element.isContentSection()) {
      throw new com.quarilix.template.engine.NdTemplateRuntimeException(NdStrings.format1("ForeachNotInContentSection", this.reference));
    }
    final NdContentSection contentSection = (NdContentSection)element;
    return contentSection.getTemplate().getParameterReferenceComponentNames(this.reference, this.relative);
  }

  public void setBody (com.quarilix.template.engine.NdContentContainer value) {
    assignBody(value, false, false);
  }

  void setBodyWithFlag (com.quarilix.template.engine.NdContentContainer value, boolean replaceRequiredElements) {
    assignBody(value, replaceRequiredElements, false);
  }

  /**
   * value must be non-null, because assignParent is called on it. Passing propagateModification as
   * true skips marking the template modified.
   */
  void assignBody (com.quarilix.template.engine.NdContentContainer value, boolean replaceRequiredElements,
                   boolean propagateModification) {
    this.body = value;
    value.assignParent(this, replaceRequiredElements);
    if (!propagateModification) {
      markTemplateModified();
    }
  }

  public com.quarilix.template.engine.NdContentContainer getBody () {
    return this.body;
  }

  public void addItem (com.quarilix.template.engine.NdContentContainer child) {
    insertItem(child, false);
  }

  void insertItem (com.quarilix.template.engine.NdContentContainer child, boolean propagateModification) {
    // Unlike setBody, this refuses to replace a body that is already set.
    if (this.body != null) {
      throw new com.quarilix.template.engine.NdTemplateRuntimeException(NdStrings.getString("ForeachAlreadyHasBody"));
    }
    assignBody(child, false, propagateModification);
  }

  public boolean isRelative () {
    return relative;
  }

  public String getTagName () {
    return "foreach";
  }

  public AnnotatedElement createAnnotatedCopy () {
    return new AnnotatedForeach(this);
  }

  public com.quarilix.template.engine.NdContentElement createNonAnnotatedCopy () {
    return new NdForeach(this, false);
  }

  public Object clone () {
    // A non-null body is cloned on its own and installed through setBody, which reparents it to
    // the clone and marks the template modified.
    NdForeach clone = (com.quarilix.template.engine.NdForeach)(super.clone());
    if (this.body != null) {
      clone.setBody((com.quarilix.template.engine.NdContentContainer)(this.body.clone()));
    }
    return clone;
  }

  public void accept (com.quarilix.template.engine.NdContentVisitor visitor)
      throws com.quarilix.template.engine.NdTemplateException {
    visitor.visit(this);
  }

}
