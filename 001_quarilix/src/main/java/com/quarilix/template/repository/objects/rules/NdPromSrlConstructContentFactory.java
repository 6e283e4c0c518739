package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Static factory for SRL content objects. Except for newSrlGenericTypeContent, every method builds
 * a new object with "new", so no instance is ever cached or shared between callers.
 */
public class NdPromSrlConstructContentFactory implements NdInnovatorConstants {

  public static NdPromSrlEventRuleContent newSrlEventRuleContent(NdPromProject prj) {
    return new NdPromSrlEventRuleContentImpl(prj);
  }

  public static NdPromSrlFunctionContent newSrlFunctionContent(NdPromProject prj) {
    return new NdPromSrlFunctionContentImpl(prj);
  }

  public static NdPromSrlNamedObjectContent newSrlNamedObjectContent(NdPromProject prj) {
    return new NdPromSrlNamedObjectContentImpl(prj);
  }

  public static NdPromSrlPatternContent newSrlPatternContent(NdPromProject prj) {
    return new NdPromSrlPatternContentImpl(prj);
  }

  public static NdPromSrlRulesetContent newSrlRulesetContent(NdPromProject prj) {
    // Ruleset content is the only project-based content here that is built with an extra
    // constructor argument, fixed at 0.
    return new NdPromSrlRulesetContentImpl(prj, 0);
  }

  public static NdPromSrlVariableContent newSrlVariableContent(NdPromProject prj) {
    return new NdPromSrlVariableContentImpl(prj);
  }

  public static NdPromSrlReasonCodeListContent newSrlReasonCodeListContent(NdPromProject prj) {
    return new NdPromSrlReasonCodeListContentImpl(prj);
  }


  /**
   * Creates a Body component that can be used to form the body of SRL constructs.
   *
   * @return the Body component with default content.
   */
  public static NdPromSrlBodyTextContent newSrlBodyContent() {
    // Same as newSrlBodyContent(String) with a null namespace. The text components below follow
    // the same pattern: the no-argument form passes null.
    return new Body(null);
  }

  /**
   * Use this overload when the body must carry a namespace; the other form always passes null.
   */
  public static NdPromSrlBodyTextContent newSrlBodyContent(String namespace) {
    return new Body(namespace);
  }

  /**
   * Creates a Collection component that can be used to form the collection of SRL constructs.
   *
   * @return the Collection component with default content.
   */
  public static NdPromSrlCollectionTextContent newSrlCollectionContent() {
    return new CollectionNode(null);
  }

  public static NdPromSrlCollectionTextContent newSrlCollectionContent(String namespace) {
    return new CollectionNode(namespace);
  }

  /**
   * Creates an empty ConstraintContent.
   *
   * @return the Constraint rule component with default content.
   */
  public static NdPromSrlConstraintTextContent newSrlConstraintContent() {
    return new ConstraintRule(null);
  }

  public static NdPromSrlConstraintTextContent newSrlConstraintContent(String namespace) {
    return new ConstraintRule(namespace);
  }

  /**
   * Creates an empty InitializerContent.
   *
   * @return the Initializer rule component with default content.
   */
  public static NdPromSrlInitializerTextContent newSrlInitializerContent() {
    return new Initializer(null);
  }

  public static NdPromSrlInitializerTextContent newSrlInitializerContent(String namespace) {
    return new Initializer(namespace);
  }

  /**
   * Creates a InitialValue component.
   *
   * @return the InitialValue component with default content.
   */
  public static NdPromSrlInitialValueTextContent newSrlInitialValueContent() {
    return new InitialValue(null);
  }

  public static NdPromSrlInitialValueTextContent newSrlInitialValueContent(String namespace) {
    return new InitialValue(namespace);
  }

  /**
   * Creates a SRLParameter component.
   *
   * @return the SRLParameter component with default content.
   */
  public static NdPromSrlParameterContent newSrlParameterContent() {
    // Parameter, property, temporal-constraint and reason-code components have no namespace
    // overload and no project argument.
    return new SrlParameter();
  }

  /**
   * Creates a Priority component.
   *
   * @return the PriorityContent component with default content.
   */
  public static NdPromSrlPriorityTextContent newSrlPriorityContent() {
    return new PriorityRule(null);
  }

  public static NdPromSrlPriorityTextContent newSrlPriorityContent(String namespace) {
    return new PriorityRule(namespace);
  }

  /**
   * Creates a NdPromSrlPropertyContent component.
   *
   * @return the NdPromSrlPropertyContent component with default content
   */
  public static NdPromSrlPropertyContent newSrlPropertyContent() {
    return new PropertyItem();
  }

  /**
   * Creates a NdPromSrlRuleContent object.
   *
   * @return the NdPromSrlRuleContent object
   */
  public static NdPromSrlRuleContent newSrlRuleContent(NdPromProject prj) {
    return new NdPromSrlRuleContentImpl(prj);
  }

  /**
   * Creates a RuleBodyContent component that can be used to form the body of a Rule construct.
   *
   * @return the RuleBodyContent component with default content.
   */
  public static NdPromSrlRuleBodyTextContent newSrlRuleBodyContent() {
    return new RuleBody(null);
  }

  public static NdPromSrlRuleBodyTextContent newSrlRuleBodyContent(String namespace) {
    return new RuleBody(namespace);
  }

  /**
   * Creates a TemporalConstraintRulesContent object.
   *
   * @return the TemporalConstraintRulesContent object
   */
  public static NdPromSrlTemporalConstraintsContent newSrlTemporalConstraintsContent() {
    return new TemporalConstraintsRule();
  }

  /**
   * Creates a ReasonCodeContent object.
   *
   * @return the ReasonCodeContent object
   */
  public static NdPromSrlReasonCodeContent newSrlReasonCodeContent() {
    return new ReasonCodeItem();
  }

  /**
   * Creates a new SrlGenericTypeContent object from the program text specified.
   *
   * @param programText The text of the object to create.
   * @return The newly created object.
   */
  public static NdPromSrlGenericTypeContent newSrlGenericTypeContent(String programText) {
    // Parsing is delegated, so what happens on empty or malformed text is decided by
    // convertFromString, not by this factory.
    return NdPromSrlGenericTypeContentUtil.convertFromString(programText);
  }

  /**
   * Creates SrlPropertiesContent for the given project.
   *
   * @param prj the containing project
   * @return A default SRL Properties content.
   */
  public static NdPromSrlPropertiesContent newSrlPropertiesContent(NdPromProject prj) {
    // Builds default properties content for a new entity in the given project.
    return new NdPromSrlPropertiesContentImpl(prj);
  }

  /**
   * Wraps an already existing content section under the given parent instead of building default
   * content for a project.
   */
  public static NdPromSrlPropertiesContent newSrlPropertiesContent(NdContentSection section,
      NdPromEntityNode parent) {
    return new NdPromSrlPropertiesContentImpl(section, parent);
  }

}
