/*
 * Conditional template element made of two containers, a test part and a then part, and it always
 * reports itself as dynamic. Each part has a public setter, a package setter carrying the
 * replace-required flag, and an assign method. That method stores the container, reparents it to
 * this element and, unless told the change is propagated, marks the template modified. Copies
 * duplicate each part in annotated, non-annotated or cloned form, and null parts stay null.
 */
package com.quarilix.template.engine;

public class NdIf extends NdAbstractContentElement implements DynamicContent {

  private com.quarilix.template.engine.NdContentContainer test;

  private com.quarilix.template.engine.NdContentContainer then;


  public NdIf () {
  }

  /**
   * Only the no-argument superclass constructor runs here. Copied parts are stored directly, with
   * no assignParent call, so this constructor does not make the copy their parent.
   */
  NdIf (NdIf source, boolean includeAnnotationData) {
    if (source.test != null) {
      this.test = (com.quarilix.template.engine.NdContentContainer)(includeAnnotationData ?
                                                                    source.test.createAnnotatedCopy() :
                                                                    source.test.createNonAnnotatedCopy());
    }
    if (source.then != null) {
      this.then = (com.quarilix.template.engine.NdContentContainer)(includeAnnotationData ?
                                                                    source.then.createAnnotatedCopy() :
                                                                    source.then.createNonAnnotatedCopy());
    }
  }

  public boolean isDynamic () {
    return true;
  }

  public com.quarilix.template.engine.NdContentContainer getTest () {
    return this.test;
  }

  public void setTest (com.quarilix.template.engine.NdContentContainer value) {
    assignTest(value, false, false);
  }

  void setTestWithFlag (com.quarilix.template.engine.NdContentContainer value,
                        boolean replaceRequiredElements) {
    assignTest(value, replaceRequiredElements, false);
  }

  /**
   * value must be non-null, because assignParent is called on it, so passing null to setTest
   * throws rather than clearing the part.
   */
  void assignTest (com.quarilix.template.engine.NdContentContainer value,
                   boolean replaceRequiredElements, boolean propagateModification) {
    this.test = value;
    value.assignParent(this, replaceRequiredElements);
    if (!propagateModification) {
      markTemplateModified();
    }
  }

  public com.quarilix.template.engine.NdContentContainer getThen () {
    return this.then;
  }

  public void setThen (com.quarilix.template.engine.NdContentContainer value) {
    assignThen(value, false, false);
  }

  void setThenWithFlag (com.quarilix.template.engine.NdContentContainer value,
                        boolean replaceRequiredElements) {
    assignThen(value, replaceRequiredElements, false);
  }

  /**
   * Same rules as assignTest, applied to the then part; setting one part never touches the other.
   */
  void assignThen (com.quarilix.template.engine.NdContentContainer value,
                   boolean replaceRequiredElements, boolean propagateModification) {
    this.then = value;
    value.assignParent(this, replaceRequiredElements);
    if (!propagateModification) {
      markTemplateModified();
    }
  }

  public String getTagName () {
    return "if";
  }

  public AnnotatedElement createAnnotatedCopy () {
    return new AnnotatedIf(this);
  }

  public com.quarilix.template.engine.NdContentElement createNonAnnotatedCopy () {
    return new NdIf(this, false);
  }

  public Object clone () {
    // Each non-null part is cloned and installed through the public setters. The clone's parts are
    // therefore reparented to the clone, and the template is marked modified once for each part.
    NdIf clone = (com.quarilix.template.engine.NdIf)(super.clone());
    if (this.test != null) {
      clone.setTest((com.quarilix.template.engine.NdContentContainer)(this.test.clone()));
    }
    if (this.then != null) {
      clone.setThen((com.quarilix.template.engine.NdContentContainer)(this.then.clone()));
    }
    return clone;
  }

  public void accept (com.quarilix.template.engine.NdContentVisitor visitor)
      throws com.quarilix.template.engine.NdTemplateException {
    visitor.visit(this);
  }

}
