/*
 * Keeps an event rule's data in a named content element and gives typed access to it. Getters read
 * child elements lazily and cache them as text or body objects. Setters write the child back into
 * the element, update the cache and fire a property-modified event with the old and new values
 * when they differ. The element tag follows the event type: changed and needed rules use
 * property-event-rule with a property-name child, and the other types use object-event-rule.
 * setEventType rebuilds the element when a change crosses between the two groups.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdAttribute;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.util.NdBaseObject;

public class NdPromSrlEventRuleContentImpl extends RulesetItem implements
    NdPromSrlEventRuleContent, NdPromSrlEventRule {

  /**
   * Field table, one row per child element, in the order the rebuild writes them. The setters pass
   * a field's row index to updateNamedContent (property-name 2, class-name 3, functional mode 4,
   * body 5), so those numbers must follow any reordering of the rows. The body row also lists the
   * alternative name structured-body.
   */
  private static final String[][] propertyNames = new String[][]{
      {FIELD_COMMENT},
      {FIELD_NAME},
      {FIELD_EVENT_PROPERTY_NAME},
      {FIELD_EVENT_CLASS_NAME},
      {FIELD_FUNCTIONAL_EXECUTION_MODE},
      {FIELD_SRL_BODY, "structured-body"}};

  /**
   * This sentinel lies outside the codes 1 to 6. It means the cached code must be parsed again
   * from the event-type attribute.
   */
  private static final int UNSET_EVENT_TYPE = -100;

  /**
   * These are caches of child elements. Class name and body use null to mean not yet loaded, while
   * property name and functional mode use PromTextContent.EMPTY. A functional mode explicitly set
   * to null therefore stays null and is not reloaded.
   */
  private NdPromTextContent classNameContent;
  private NdPromTextContent functionalExecutionModeContent;
  private NdPromSrlBodyTextContent srlBodyContent;
  private NdPromTextContent propertyNameContent;
  private int eventType;

  /**
   * All caches start unloaded, so each getter reads from the wrapped element the first time it is
   * called.
   */
  public NdPromSrlEventRuleContentImpl(NdNamedContent content, NdPromEntityNode parent) {
    super(content, parent);
    resetFields();
  }

  /**
   * Builds a fresh changed-type rule with no parent, then stamps it with the project's management
   * properties.
   */
  public NdPromSrlEventRuleContentImpl(NdPromProject prj) {
    this(createDefaultContent(), null);
    PromContentUtils.applyManagementProperties(this, prj);
  }

  /**
   * Sets up the content with the default fields populated.  The fields are set to their empty
   * states.
   */
  private static NdNamedContent createDefaultContent() {
    // The tag property-event-rule and the default keyword changed agree, because CHANGED is one of
    // the two property event types that require this tag.
    NdNamedContent content = new NdNamedContent("property-event-rule");
    content.addElement(new NdNamedContent(FIELD_NAME));
    content.addElement(new NdNamedContent(FIELD_EVENT_CLASS_NAME));
    content.addElement(new NdNamedContent(FIELD_EVENT_PROPERTY_NAME));
    content.addElement(new NdNamedContent(FIELD_SRL_BODY));
    content.addAttribute(FIELD_EVENT_TYPE, "changed");
    return content;
  }

  /**
   * Also called after a rebuild, because the cached objects would otherwise still point at
   * children of the replaced element.
   */
  private void resetFields() {
    classNameContent = null;
    functionalExecutionModeContent = PromTextContent.EMPTY;
    srlBodyContent = null;
    propertyNameContent = PromTextContent.EMPTY;
    eventType = UNSET_EVENT_TYPE;
  }

  /**
   * Loaded once from the class-name child and then served from the cache until a setter or reset
   * replaces it.
   */
  public NdPromTextContent getClassNameContent() {
    if (classNameContent == null) {
      classNameContent = SrlNodeFactory.toTextContent(node().getChildByName(FIELD_EVENT_CLASS_NAME));
    }
    return classNameContent;
  }

  /**
   * Reloads while the cache still holds the EMPTY sentinel, then keeps the object built from the
   * property-name child.
   */
  public NdPromTextContent getPropertyNameContent() {
    if (propertyNameContent == PromTextContent.EMPTY) {
      propertyNameContent = SrlNodeFactory.toTextContent(
          node().getChildByName(FIELD_EVENT_PROPERTY_NAME));
    }
    return propertyNameContent;
  }

  /**
   * @return the event type as string. This method does no validation.
   */
  public String getEventTypeAsString() {
    return getStringAttribute(FIELD_EVENT_TYPE, null);
  }

  /**
   * @return the event type code as defined by the EVENT_TYPE_* constants.
   */
  public int getEventType() {
    // Parses the keyword on first use and caches the code. For example, "occurs" gives 4. A
    // missing attribute (null) or any other string throws NdRomRuntimeException, and this also
    // makes setEventType and setPropertyNameContent fail, because both call this method first.
    if (eventType == UNSET_EVENT_TYPE) {
      String eventTypeString = getStringAttribute(FIELD_EVENT_TYPE, null);
      if ("created".equals(eventTypeString)) {
        eventType = EVENT_TYPE_CREATED;
      } else if ("initialized".equals(eventTypeString)) {
        eventType = EVENT_TYPE_INITIALIZED;
      } else if ("deleted".equals(eventTypeString)) {
        eventType = EVENT_TYPE_DELETED;
      } else if ("occurs".equals(eventTypeString)) {
        eventType = EVENT_TYPE_OCCURS;
      } else if ("changed".equals(eventTypeString)) {
        eventType = EVENT_TYPE_CHANGED;
      } else if ("needed".equals(eventTypeString)) {
        eventType = EVENT_TYPE_NEEDED;
      } else {
        throw new NdRomRuntimeException(NdStrings.format("UnknownEventType", eventTypeString));
      }
    }
    return eventType;
  }

  public NdPromTextContent getFunctionalExecutionModeContent() {
    if (functionalExecutionModeContent == PromTextContent.EMPTY) {
      functionalExecutionModeContent = SrlNodeFactory.toTextContent(
          node().getChildByName(FIELD_FUNCTIONAL_EXECUTION_MODE));
    }
    return functionalExecutionModeContent;
  }

  public NdPromSrlBodyTextContent getSrlBodyContent() {
    if (srlBodyContent == null) {
      srlBodyContent = new Body(node().getChildByName(FIELD_SRL_BODY), this);
    }
    return srlBodyContent;
  }

  public void setClassNameContent(NdPromTextContent classNameContent) {
    NdPromTextContent newContent = SrlNodeFactory.renameTextContent(FIELD_EVENT_CLASS_NAME,
        classNameContent);
    // The incoming text is renamed to the class-name element before it is stored. The element is
    // then written into the node at row 3 of the field table.
    SrlNodeFactory.updateNamedContent(node(), newContent, allNames(), 3);
    NdPromTextContent oldContent = this.classNameContent;
    this.classNameContent = newContent;
    if (!NdBaseObject.areEqual(this.classNameContent, oldContent)) {
      // The event is fired only on a real change, and it reports the rule, the rule again and its
      // containing ruleset content.
      firePropertyModified(this, this, getContainingSrlRulesetContent(),
          FIELD_EVENT_CLASS_NAME, oldContent, this.classNameContent);
    }
  }

  public void setPropertyNameContent(NdPromTextContent propertyNameContent) {
    // A property name is accepted only while the current type is changed or needed. For created,
    // deleted or the other object types, the call throws instead of adding a child.
    if (isPropertyEventType(getEventType())) {
      NdPromTextContent newContent = SrlNodeFactory.renameTextContent(FIELD_EVENT_PROPERTY_NAME,
          propertyNameContent);
      SrlNodeFactory.updateNamedContent(node(), newContent, allNames(), 2);
      NdPromTextContent oldContent = this.propertyNameContent;
      this.propertyNameContent = newContent;
      if (!NdBaseObject.areEqual(this.propertyNameContent, oldContent)) {
        firePropertyModified(this, this, getContainingSrlRulesetContent(),
            FIELD_EVENT_PROPERTY_NAME, oldContent, this.propertyNameContent);
      }
    } else {
      throw new NdRomRuntimeException(NdStrings.get("ObjectEventRuleHasNoProperty"));
    }
  }

  public void setEventType(int eventType) {
    // The old code is read before any change, so the event below reports the true previous value
    // even after a rebuild clears the cache.
    int oldType = getEventType();
    if (isPropertyEventType(oldType) != isPropertyEventType(eventType)) {
      // A rebuild happens only when the move crosses between property and object types, for
      // example changed (5) to created (1). A move from changed to needed keeps the element and
      // its property name.
      rebuildContentForEventType(eventType);
    }
    String eventTypeKeyWord;
    switch (eventType) {
      case EVENT_TYPE_CREATED: {
        eventTypeKeyWord = "created";
        break;
      }
      case EVENT_TYPE_INITIALIZED: {
        eventTypeKeyWord = "initialized";
        break;
      }
      case EVENT_TYPE_DELETED: {
        eventTypeKeyWord = "deleted";
        break;
      }
      case EVENT_TYPE_OCCURS: {
        eventTypeKeyWord = "occurs";
        break;
      }
      case EVENT_TYPE_CHANGED: {
        eventTypeKeyWord = "changed";
        break;
      }
      case EVENT_TYPE_NEEDED: {
        eventTypeKeyWord = "needed";
        break;
      }
      default: {
        throw new NdRomRuntimeException(NdStrings.format("UnknownEventTypeCode",
            new Integer(eventType)));
      }
    }
    // This write must follow the rebuild. The rebuild copies every attribute except event-type and
    // then resets the cached code, so these two lines restore both.
    setStringAttribute(FIELD_EVENT_TYPE, eventTypeKeyWord);
    this.eventType = eventType;
    // Setting the same type again stores the keyword but fires no event.
    if (oldType != this.eventType) {
      firePropertyModified(this, this, getContainingSrlRulesetContent(),
          FIELD_EVENT_TYPE, new Integer(oldType), new Integer(this.eventType));
    }
  }

  public void setFunctionalExecutionModeContent(
      NdPromTextContent functionalExecutionModeContent) {
    NdPromTextContent newContent = functionalExecutionModeContent;
    // A null mode skips the rename and is passed through unchanged. The getter then returns null,
    // and getFunctionalExecutionMode yields null.
    if (newContent != null) {
      newContent = SrlNodeFactory.renameTextContent(FIELD_FUNCTIONAL_EXECUTION_MODE,
          functionalExecutionModeContent);

    }
    SrlNodeFactory.updateNamedContent(node(), newContent, allNames(), 4);
    NdPromTextContent oldContent = this.functionalExecutionModeContent;
    this.functionalExecutionModeContent = newContent;
    if (!NdBaseObject.areEqual(this.functionalExecutionModeContent, oldContent)) {
      firePropertyModified(this, this, getContainingSrlRulesetContent(),
          FIELD_FUNCTIONAL_EXECUTION_MODE, oldContent, this.functionalExecutionModeContent);
    }
  }

  public void setSrlBodyContent(NdPromSrlBodyTextContent srlBodyContent) {
    // The body is stored without a rename. Ownership is handed over, so the old body is released
    // before the new one is adopted, and the old reference is kept only for the event.
    SrlNodeFactory.updateNamedContent(node(), srlBodyContent, allNames(), 5);
    NdPromSrlBodyTextContent oldContent = this.srlBodyContent;
    releaseChild(this.srlBodyContent);
    this.srlBodyContent = srlBodyContent;
    adoptChild(this.srlBodyContent);
    if (!NdBaseObject.areEqual(this.srlBodyContent, oldContent)) {
      firePropertyModified(this, this, getContainingSrlRulesetContent(),
          FIELD_SRL_BODY, oldContent, this.srlBodyContent);
    }
  }

  private void rebuildContentForEventType(int eventType) {
    boolean isPropertyEventType = isPropertyEventType(eventType);
    // The tag is chosen from the target type, so switching to needed builds property-event-rule
    // and switching to occurs builds object-event-rule.
    NdNamedContent newContent = isPropertyEventType
        ? new NdNamedContent("property-event-rule") :
        new NdNamedContent("object-event-rule");

    NdNamedContent oldContent = (NdNamedContent) this.getContentContainer();
    NdNamedContent oldChild;

    // Comment and name are optional and are cloned only when present. The children are added in
    // the order of the field table.
    oldChild = oldContent.getChildByName(FIELD_COMMENT);
    if (oldChild != null) {
      newContent.addElement((NdNamedContent) oldChild.clone());
    }
    oldChild = oldContent.getChildByName(FIELD_NAME);
    if (oldChild != null) {
      newContent.addElement((NdNamedContent) oldChild.clone());
    }
    // Moving to a property type starts with an empty property-name child. Moving away drops the
    // old one, because it is never copied.
    if (isPropertyEventType) {
      newContent.addElement(new NdNamedContent(FIELD_EVENT_PROPERTY_NAME));
    }
    // Class-name and body are cloned without a null check, so the old element must contain both,
    // or this throws NullPointerException.
    newContent.addElement((NdNamedContent) oldContent.getChildByName(FIELD_EVENT_CLASS_NAME)
        .clone());
    oldChild = oldContent.getChildByName(FIELD_FUNCTIONAL_EXECUTION_MODE);
    if (oldChild != null) {
      newContent.addElement((NdNamedContent) oldChild.clone());
    }
    newContent.addElement((NdNamedContent) oldContent.getChildByName(FIELD_SRL_BODY).clone());

    // Every attribute except event-type is carried over, which includes any management properties
    // stored as attributes.
    NdAttribute[] oldAttributes = oldContent.getAttributes();
    for (int i = 0; i < oldAttributes.length; i++) {
      if (!oldAttributes[i].getName().equals(FIELD_EVENT_TYPE)) {
        newContent.addAttribute(oldAttributes[i].getName(), oldAttributes[i].getValue());
      }
    }

    // Swapping the element into its parent container keeps the surrounding document pointing at
    // the rebuilt node.
    setContentContainer(newContent);

    NdContentElement parent = oldContent.getParent();
    if (parent instanceof NdContentContainer) {
      ((NdContentContainer) parent).replaceChild(oldContent, newContent);
    }

    // Clears caches that still reference children of the old element, including the cached event
    // code.
    resetFields();
  }

  /**
   * Returns true only for CHANGED (5) and NEEDED (6); every other code, valid or not, gives false.
   */
  private boolean isPropertyEventType(int eventType) {
    boolean result = false;
    switch (eventType) {
      case EVENT_TYPE_CHANGED:
      case EVENT_TYPE_NEEDED: {
        result = true;
        break;
      }
      default: {
        result = false;
        break;
      }
    }
    return result;
  }

  public String getPropertyName() {
    NdPromTextContent propertyNameContent = getPropertyNameContent();
    try {
      // The content is rendered to a string, and the checked NdRomException is wrapped so the
      // getter declares no exception.
      return propertyNameContent != null ? propertyNameContent.generate() : null;
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(e);
    }
  }

  public String getClassName() {
    try {
      // Unlike the other two string getters, this one has no null guard before generate.
      return getClassNameContent().generate();
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(e);
    }
  }

  public String getFunctionalExecutionMode() {
    NdPromTextContent textContent = getFunctionalExecutionModeContent();
    try {
      return textContent != null ? textContent.generate() : null;
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(e);
    }
  }

  public NdPromSrlBody getSrlBody() {
    return (NdPromSrlBody) getSrlBodyContent();
  }

  public NdPromGroupContent getContainingGroupContent() {
    NdPromEntityNode parent = getParent();
    // Returns null when the parent is absent or is not a group content.
    return parent instanceof NdPromGroupContent ? (NdPromGroupContent) parent : null;
  }

  public NdPromGroup getContainingGroup() {
    return (NdPromGroup) getContainingGroupContent();
  }

  public NdPromSrlProjectItems getContainingSrlProjectItems() {
    // The cast requires the containing group to also implement NdPromSrlProjectItems. A null group
    // passes through as null.
    return (NdPromSrlProjectItems) getContainingGroup();
  }

  public NdPromEntityNode[] getChildren() {
    // Only the body is reported as a child, and it is created lazily if not yet loaded.
    return new NdPromEntityNode[]{
        getSrlBody()
    };
  }

  protected String[][] allNames() {
    return propertyNames;
  }

  /**
   * Returns the type of this entity object.
   *
   * @return the node type.
   */
  public int getType() {
    return 11;
  }

  public Object clone() {
    NdPromSrlEventRuleContentImpl theClone = (NdPromSrlEventRuleContentImpl)super.clone();

    // cached child contents are cleared and rebuilt by the clone visitor
    theClone.resetFields();

    try {
      // The clone is filled by walking it with a visitor built from the original. Checked failures
      // are wrapped so clone keeps Object's signature.
      theClone.accept(new CloneVisitor(this));
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(e);
    }

    return theClone;
  }

  public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
    // Double dispatch: the visitor's overload for this concrete type handles the node, and the
    // same applies to both visitor kinds below.
    visitor.visit(this);
  }

  public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
    visitor.visit(this);
  }
}
