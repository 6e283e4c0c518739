/*
 * Ruleset item for a pattern declaration. The constructor hands the owning entity to the
 * superclass and builds a PatternDecl from the content node. Every getter, toString and equals
 * delegate to that PatternDecl, and the setters do nothing.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class SrlPatternRulesetItemImpl extends AbstractRulesetItem implements NdTemplateRepositorySrlPatternRulesetItem {
  /**
   * Built once in the constructor and never replaced, so all reads go through this one object.
   */
  private PatternDecl patternItemData;

  SrlPatternRulesetItemImpl (NdNamedContent content,
                             NdTemplateRepositorySrlRulesetEntity entity) {
    super (entity);
    patternItemData = new PatternDecl (content);
  }

  public String getComment() {
    return patternItemData.getComment();
  }

  public String getName() {
    return patternItemData.getName();
  }

  public NdTemplateRepositorySrlGenericType getSrlGenericType() {
    return patternItemData.getSrlGenericType();
  }

  public NdTemplateRepositorySrlExpr getCollectionSrlExpr() {
    return patternItemData.getCollectionSrlExpr();
  }

  public NdTemplateRepositorySrlExpr getConstraintSrlExpr() {
    return patternItemData.getConstraintSrlExpr();
  }

  // unsupported methods

  public void setComment (String comment) {
    // unsupported
  }

  public void setName (String name) {
    // unsupported
  }


  public void setSrlGenericType (NdTemplateRepositorySrlGenericType object) {
    // unsupported
  }

  public void setCollectionSrlExpr (NdTemplateRepositorySrlExpr srlExpr) {
    // unsupported
  }

  public void setConstraintSrlExpr (NdTemplateRepositorySrlExpr srlExpr) {
    // unsupported
  }

  // printing

  public String toString() {
    return patternItemData.toString();
  }

  /**
   * Two items are equal when their pattern data is equal. The owning entity passed to the
   * superclass plays no part in the comparison.
   */
  public boolean equals(Object o) {
    if (o == null || (!(o instanceof SrlPatternRulesetItemImpl)))
      return false;
    SrlPatternRulesetItemImpl other = (SrlPatternRulesetItemImpl)o;
    return patternItemData.equals (other.patternItemData);
  }
}
