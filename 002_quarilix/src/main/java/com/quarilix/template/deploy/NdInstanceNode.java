/*
 * Base for bean-style nodes that each front one element of an instantiation: subclasses supply the
 * element through toInstantiationElement, plus the node type and delegation, and this class
 * derives the node name, validation and generated sections from that element. A static initializer
 * loads every concrete node class by name into static Class fields and fails class initialization
 * if any is missing. The protected type helpers ask TemplateBeanRegistry for an element's node
 * type, either to describe a node or to check that an element may back a node of a given type.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdContentGenerator;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedError;

/**
 *
 * Base class for instance node, a delegating bean class that shines
 * a light on a node within an NdInstantiation.
 * This class forms the foundation for all instance nodes.

 */
public abstract class NdInstanceNode {

    /**
     * The Class of this base type, loaded by name in the static initializer together with the
     * concrete node classes.
     */
    static Class instanceNodeClass;
    /**
     * Assigned once, after every class lookup in the static initializer has succeeded, from this
     * class's name and an empty array.
     */
    static final NdInstanceNodeType instanceNodeType;


  /**
   * Null when the node has no element; otherwise BlazeNodeName derives the name from the element.
   */
  public String getBLAZE_NodeName() {
    String nodeName = null;

    NdInstantiationElement element = toInstantiationElement();
    if (element != null)
      nodeName = BlazeNodeName.nodeNameFor(element);

    return nodeName;
  }

  /**
      * Gets the NdInstanceNodeType for this node
      *
      * @return The NdInstanceNodeType for this node
      */
  public abstract NdInstanceNodeType getBLAZE_NodeType();

  /**
   * NdInnovatorRequestHandler calls this to make a target node delegate to a node resolved from
   * the request.
   */
  public abstract void setBLAZE_DelegateNode(NdInstanceNode delegate);

  /**
   * Try to validate this node. If the node is not valid the exception that describes
   * the first node that is invalid is returned
   */
  public NdInvalidInstanceNodeException tryValidate() {
    // Null means the element validated; otherwise the engine's exception is rewrapped together
    // with the shared TemplateBeanRegistry instance.
    NdInvalidInstanceNodeException ex = null;

    NdInstantiationElement inst = toInstantiationElement();

    try {
      inst.validate();
    } catch (NdInvalidInstantiationException ex2) {
      ex = new NdInvalidInstanceNodeException(ex2, TemplateBeanRegistry.getInstance());
    }

    return ex;
  }

  /**
   * Validate this node. If the node is not valid an exception that describes
   * the first node that is invalid is thrown
   */
  public void validate() throws NdInvalidInstanceNodeException {
    // Throws the very object tryValidate returned, so both methods report the same failure.
    NdInvalidInstanceNodeException ex = tryValidate();
    if (ex != null)
      throw ex;
  }

  public String getBLAZE_Section(String sectionName) {
    NdContentGenerator generator = null;

    String section = null;

    NdInstantiationElement instantiationElement = toInstantiationElement();

    // The generator comes from the element's owning instantiation, looked up by section name,
    // while the element itself generates the section text with it.
    generator = instantiationElement.getInstantiation().getSectionContentGenerator(
         sectionName);

    // Template failures are rethrown as NdTemplateRuntimeException, so the method declares no
    // exceptions and can serve as a plain getter.
    try {
      section = instantiationElement.generateSection(sectionName, generator);
    } catch (NdTemplateResolveException ex) {
      throw new NdTemplateRuntimeException(ex);
    } catch (NdTemplateException ex) {
      throw new NdTemplateRuntimeException(ex);
    }

    return section;
  }

  /**
   * Shorthand for the section named display.
   */
  public String getBLAZE_DisplaySection() {
    return getBLAZE_Section("display");
  }

  /**
   * Can return null, when the node has no element.
   */
  public String toString() {
    return getBLAZE_NodeName();
  }

  /**
   * Gets the element this node references (must be overridden)
   */
  protected abstract NdInstantiationElement toInstantiationElement();

  /**
   * Builds blaze_op_noaction$ followed by the node name, for example blaze_op_noaction$n1 for a
   * node named n1; a null node name is appended as the text null.
   */
  protected String getPARAM_NoAction() {
    StringBuffer buffer = new StringBuffer("blaze_op_noaction");
    buffer.append("$");
    buffer.append(getBLAZE_NodeName());
    return buffer.toString();
  }

  /**
   * Class objects for each concrete node kind: the object value, list and selection classes, the
   * template list and selection classes, and a value, list and selection class for each of nine
   * value kinds. The static initializer assigns all of them; some are public, the rest visible
   * only in this package.
   */
  public static Class objectValueNodeClass;
  public static Class objectValueListNodeClass;
  public static Class objectValueSelectionNodeClass;

  static Class objectListNodeClass;
  static Class objectSelectionNodeClass;
  public static Class objectModifiableListNodeClass;

  static Class templateListNodeClass;
  static Class templateSelectionNodeClass;

  static Class booleanValueNodeClass;
  static Class dateValueNodeClass;
  static Class integerValueNodeClass;
  static Class moneyAmountValueNodeClass;
  static Class realValueNodeClass;
  static Class stringValueNodeClass;
  static Class timeValueNodeClass;
  static Class timestampValueNodeClass;
  static Class durationValueNodeClass;

  static Class booleanValueListNodeClass;
  static Class dateValueListNodeClass;
  static Class integerValueListNodeClass;
  static Class moneyAmountValueListNodeClass;
  static Class realValueListNodeClass;
  static Class stringValueListNodeClass;
  static Class timeValueListNodeClass;
  static Class timestampValueListNodeClass;
  static Class durationValueListNodeClass;

  static Class booleanValueSelectionNodeClass;
  static Class dateValueSelectionNodeClass;
  static Class integerValueSelectionNodeClass;
  static Class moneyAmountValueSelectionNodeClass;
  static Class realValueSelectionNodeClass;
  static Class stringValueSelectionNodeClass;
  static Class timeValueSelectionNodeClass;
  static Class timestampValueSelectionNodeClass;
  static Class durationValueSelectionNodeClass;


  static {
    // Every name is a fully qualified class in this package; the lookups run in order and the
    // first missing class stops the rest.
    try {
      instanceNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdInstanceNode");

      objectValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdObjectValueNode");
      objectValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdObjectValueListNode");
      objectValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdObjectValueSelectionNode");

      objectListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdObjectListNode");
      objectSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdObjectSelectionNode");
      objectModifiableListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdObjectModifiableListNode");

      templateListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdTemplateListNode");
      templateSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdTemplateSelectionNode");

      booleanValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdBooleanValueNode");
      dateValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdDateValueNode");
      integerValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdIntegerValueNode");
      moneyAmountValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdMoneyAmountValueNode");
      realValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdRealValueNode");
      stringValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdStringValueNode");
      timeValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdTimeValueNode");

      timestampValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdTimestampValueNode");

      durationValueNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdDurationValueNode");

      booleanValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdBooleanValueListNode");
      dateValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdDateValueListNode");
      integerValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdIntegerValueListNode");
      moneyAmountValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdMoneyAmountValueListNode");
      realValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdRealValueListNode");
      stringValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdStringValueListNode");
      timeValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdTimeValueListNode");
      timestampValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdTimestampValueListNode");

      durationValueListNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdDurationValueListNode");

      booleanValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdBooleanValueSelectionNode");
      dateValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdDateValueSelectionNode");
      integerValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdIntegerValueSelectionNode");
      moneyAmountValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdMoneyAmountValueSelectionNode");
      realValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdRealValueSelectionNode");
      stringValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdStringValueSelectionNode");
      timeValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdTimeValueSelectionNode");
      timestampValueSelectionNodeClass =
         Class.forName(
            "com.quarilix.template.deploy.NdTimestampValueSelectionNode");

      durationValueSelectionNodeClass = Class.forName(
         "com.quarilix.template.deploy.NdDurationValueSelectionNode");
    } catch (ClassNotFoundException ex) {
        // print the stack trace only in debug mode
       if (NdSystemProperties.isDebugModeEnabled()) {
               ex.printStackTrace();
         }
      // Rethrowing makes class initialization fail, so instanceNodeType is never assigned and
      // later attempts to use this class fail as well.
      throw new NdWrappedError(ex);
    }

    // Reached only when every lookup above succeeded.
    instanceNodeType =
       new NdInstanceNodeType(
          "com.quarilix.template.deploy.NdInstanceNode",
          new String[] {});
  }

  /**
   * Prefers the registry's type for this node's element, turning a registry failure into an
   * NdInstantiationRuntimeException that carries the element; with no element the given
   * contentsNodeType is returned unchanged.
   */
  protected NdInstanceNodeType createNodeType(NdInstanceNodeType contentsNodeType) {
    NdInstanceNodeType nodeType = null;

    NdInstantiationElement element = toInstantiationElement();

    if (element != null) {
      try {
        nodeType = TemplateBeanRegistry.getInstance().getInstanceNodeType(element);
      } catch (NdInstantiationException ex) {
        throw new NdInstantiationRuntimeException(ex, element);
      }
    } else
      nodeType = contentsNodeType;

    return nodeType;
  }

  protected static NdInstantiationElement checkType(
     NdInstanceNodeType providerType,
     NdInstantiationElement element,
     boolean checkProvidesAllServices) {

    NdInstanceNodeType elementType;

    // With checking off or a null element the element passes unchecked; otherwise the element's
    // registry type must be assignable to providerType, or an exception naming the element path
    // and both node classes is thrown. In every passing case the same element is returned.
    if (!checkProvidesAllServices)
      return element;
    else if (element == null)
      return element;

    try {
      elementType = TemplateBeanRegistry.getInstance().getInstanceNodeType(
                              element);
    } catch (NdInstantiationException ex) {
      throw new NdInstantiationRuntimeException(ex, element);
    }

    if (!providerType.isAssignableFrom(elementType)) {
      throw new NdInstantiationRuntimeException(
         NdStrings.formatWithThree(
            "CannotAssignInstanceOfTypeToType",
            element.getPath(),
            elementType.getNodeClass().getName(),
            providerType.getNodeClass().getName()),
         element);
    }

    return element;
  }
}//--public abstract class NdInstanceNode
