/*
 * Builds rule model nodes from template content and offers lookups over the built tree. Factory
 * methods dispatch on the name of a named content element, create the matching node class with the
 * given parent, and throw on unknown names. The list builders flatten nested containers and wrap
 * placeholders and foreach blocks as placeholder nodes. The to* helpers retype content arrays as
 * model arrays. getDisplayName, getLocation and findNode share one naming scheme, so findNode can
 * walk a location from getLocation back to a node, and the signature helpers render functionals as
 * text.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.bom.NdPromBomConstructContentFactory;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

import java.util.Vector;

public class SrlNodeFactory extends PromContentUtils {

  /**
   * The optional steps apply in a fixed order: flipBits first, then shiftRight, so enabling both
   * shifts the flipped value. The result always goes through toText.
   */
  static String encodeValue(int value, boolean encodeBits, boolean encodeSimpleBitwiseOps) {
    if (encodeBits) {
    	value = MessageTable.flipBits(value);
    }
    if (encodeSimpleBitwiseOps) {
    	value = MessageTable.shiftRight(value);
    }
    return MessageTable.toText(value);
  }

  static NdPromSrlGenericType createGenericType(NdContentContainer gtContent, NdPromEntityNode parent) {
    NdPromSrlGenericType result = null;

    // Child names are checked in the order "type", "array", "association". The first one present
    // decides the node and any later ones are ignored. If none is present the result stays null.
    int findex = gtContent.locateChild("type");
    if (findex != -1) {
      NdNamedContent content = (NdNamedContent)gtContent.getElementAt(findex);
      result = new SrlSomeType(content, parent);
    }
    else {
      findex = gtContent.locateChild("array");
      if (findex != -1) {
        NdNamedContent content = (NdNamedContent)gtContent.getElementAt(findex);
        result = new ArrayDeclaration(content, parent);
      }
      else {
        findex = gtContent.locateChild("association");
        if (findex != -1) {
          NdNamedContent content = (NdNamedContent)gtContent.getElementAt(findex);
          result = new AssociationRule(content, parent);
        }
      }
    }

    return result;
  }

  public static NdPromSrlGenericTypeContent createGenericTypeContent(NdContentContainer gtContent, NdPromEntityNode parent) {
    // A null result from createGenericType passes through the cast and is returned as null.
    return (NdPromSrlGenericTypeContent)createGenericType(gtContent, parent);
  }

  public static NdPromSrlExpression createExpression(NdNamedContent eContent, NdPromEntityNode parent) {
    // Dispatches on the exact element name. "call", "member-property", "method" and "raw" build
    // the same classes that createStatement uses for those names, so those node classes serve as
    // both expressions and statements. Any other name throws NdRomRuntimeException.
    String name = eContent.getName();
    if ("arithmetic".equals(name)) {
      return new SrlArithmeticExpression(eContent, parent);
    }
    if ("available".equals(name)) {
      return new SrlAvailable(eContent, parent);
    }
    if ("between".equals(name)) {
      return new BetweenExpression(eContent, parent);
    }
    if ("blank-string-test".equals(name)) {
      return new BlankStringTest(eContent, parent);
    }
    if ("call".equals(name)) {
      return new CallRule(eContent, parent);
    }
    if ("cast".equals(name)) {
      return new CastExpression(eContent, parent);
    }
    if ("class-test".equals(name)) {
      return new ClassTest(eContent, parent);
    }
    if ("comparison".equals(name)) {
      return new ComparisonExpression(eContent, parent);
    }
    if ("concat".equals(name)) {
      return new ConcatRule(eContent, parent);
    }
    if ("const-built-in".equals(name)) {
      return new SrlConstBuiltIn(eContent, parent);
    }
    if ("const-date".equals(name)) {
      return new ConstDate(eContent, parent);
    }
    if ("const-integer".equals(name)) {
      return new IntegerConstantRule(eContent, parent);
    }
    if ("const-money".equals(name)) {
      return new MoneyConstant(eContent, parent);
    }
    if ("const-real".equals(name)) {
      return new NumberConstant(eContent, parent);
    }
    if ("const-string".equals(name)) {
      return new StringConstantRule(eContent, parent);
    }
    if ("const-time".equals(name)) {
      return new SrlConstTime(eContent, parent);
    }
    if ("const-time-stamp".equals(name)) {
      return new TimestampConstant(eContent, parent);
    }
    if ("empty-collection-test".equals(name)) {
      return new NegatableRule(eContent, parent);
    }
    if ("every-indexed".equals(name)) {
      return new EveryRule(eContent, parent);
    }
    if ("indexed".equals(name)) {
      return new IndexedAccess(eContent, parent);
    }
    if ("instantiation".equals(name)) {
      return new Instantiation(eContent, parent);
    }
    if ("identifier".equals(name)) {
      return new SrlIdentifier(eContent, parent);
    }
    if ("it".equals(name)) {
      return new ItExpression(eContent, parent);
    }
    if ("logical".equals(name)) {
      return new LogicalExpression(eContent, parent);
    }
    if ("member-property".equals(name)) {
      return new PropertyAccess(eContent, parent);
    }
    if ("method".equals(name)) {
      return new SrlMethodCall(eContent, parent);
    }
    if ("new".equals(name)) {
      return new NewRule(eContent, parent);
    }
    if ("not".equals(name)) {
      return new NotExpression(eContent, parent);
    }
    if ("old".equals(name)) {
      return new OldExpression(eContent, parent);
    }
    if ("plus-minus-unary".equals(name)) {
      return new PlusMinusUnary(eContent, parent);
    }
    if ("quantified-test".equals(name)) {
      return new QuantifiedTest(eContent, parent);
    }
    if ("quantity".equals(name)) {
      return new QuantityRule(eContent, parent);
    }
    if ("raw".equals(name)) {
      return new RawNode(eContent, parent);
    }
    throw new NdRomRuntimeException(NdStrings.format("UnknownExpression", name));
  }

  static NdPromSrlStatement createStatement(NdNamedContent stmContent, NdPromEntityNode parent) {
    // Dispatches on the exact element name to a statement node class. An unrecognised name throws
    // NdRomRuntimeException instead of returning null, so callers never receive null entries.
    String name = stmContent.getName();
    if ("arithmetic-assignment".equals(name)) {
      return new ArithmeticAssignment(stmContent, parent);
    }
    if ("assignment".equals(name)) {
      return new AssignmentRule(stmContent, parent);
    }
    if ("block".equals(name)) {
      return new Block(stmContent, parent);
    }
    if ("call".equals(name)) {
      return new CallRule(stmContent, parent);
    }
    if ("create".equals(name)) {
      return new CreateRule(stmContent, parent);
    }
    if ("delete".equals(name)) {
      return new DeleteStatement(stmContent, parent);
    }
    if ("for-each".equals(name)) {
      return new ForEachStatement(stmContent, parent);
    }
    if ("if".equals(name)) {
      return new IfStatement(stmContent, parent);
    }
    if ("instantiation-assignment".equals(name)) {
      return new VariableDeclRule(stmContent, parent);
    }
    if ("local-named-object".equals(name)) {
      return new LocalVariable(stmContent, parent);
    }
    if ("loop".equals(name)) {
      return new LoopRule(stmContent, parent);
    }
    if ("member-property".equals(name)) {
      return new PropertyAccess(stmContent, parent);
    }
    if ("method".equals(name)) {
      return new SrlMethodCall(stmContent, parent);
    }
    if ("raw".equals(name)) {
      return new RawNode(stmContent, parent);
    }
    if ("return".equals(name)) {
      return new ReturnStatement(stmContent, parent);
    }
    if ("select".equals(name)) {
      return new SrlSelect(stmContent, parent);
    }
    if ("throw".equals(name)) {
      return new ThrowStatement(stmContent, parent);
    }
    if ("try".equals(name)) {
      return new TryStatement(stmContent, parent);
    }
    if ("variable-declaration".equals(name)) {
      return new SrlVariableDeclaration(stmContent, parent);
    }
    throw new NdRomRuntimeException(NdStrings.format("UnknownStatement", name));
  }

  static NdPromSrlStatement[] createStatements(NdContentContainer content, NdPromEntityNode parent) {
    // Every child element becomes a statement, so each must be named content with a known
    // statement name.
    return createStatementsFrom(content, 0, parent);
  }

  static NdPromSrlStatement[] createStatementsFrom(NdContentContainer content, int fromIndex, NdPromEntityNode parent) {
    // fromIndex must lie between 0 and the element count. Example: five elements with fromIndex 2
    // give an array of three, built from elements 2, 3 and 4 and stored at 0, 1 and 2. A fromIndex
    // above the count makes the array size negative and throws.
    int size = content.getElementCount();
    NdPromSrlStatement[] result = new NdPromSrlStatement[size - fromIndex];
    NdContentElement[] elements = content.getElements();
    for (int xi = fromIndex ; xi < size; ++xi) {
      result[xi - fromIndex] = createStatement((NdNamedContent)elements[xi], parent);
    }
    return result;
  }

  public static Vector createProperties(NdContentContainer content, NdPromEntityNode parent) {
    Vector v = new Vector();
    for (int xi = 0; xi < content.getElementCount(); ++xi) {
      NdContentElement propContent = content.getElementAt(xi);
      // Children are handled by kind. Named content becomes a property node, and placeholders and
      // foreach blocks become placeholder nodes. Nested containers are flattened into this list
      // with the same parent, and text is allowed only when empty.
      if (propContent.isNamedContent()) {
        AbstractPromContentNode node = null;
        // Property content under a named object is built directly. Any other parent goes through
        // the BOM construct factory, whose result must be a PropertyItem.
        if (parent instanceof NdPromSrlNamedObjectContent) {
            node = new PropertyItem((NdNamedContent)propContent, parent);
        } else {
            node = (PropertyItem)
                NdPromBomConstructContentFactory.newSrlPropertyContent((NdNamedContent)propContent, parent);
        }
        v.addElement(node);
      }
      else if (propContent.isPlaceholder()) {
    	NdPlaceholder placeholder = (NdPlaceholder)propContent;
    	Object node = new NdPromSrlPropertyContentPlaceholder(placeholder);
    	v.addElement(node);
      }
      else if (propContent instanceof NdForeach) {
          // The foreach block is replaced by a placeholder before wrapping, so it ends up as the
          // same node type as a plain placeholder.
          NdPlaceholder placeholder = replaceForeachWithPlaceholder((NdForeach)propContent);
          Object node = new NdPromSrlPropertyContentPlaceholder(placeholder);
          v.addElement(node);
      }
      else if (propContent.isContentContainer()) {
        // Recursion flattens the container: its properties are appended in order at the point
        // where it appears.
        Vector list = createProperties((NdContentContainer)propContent, parent);
        for (int lxi = 0; lxi < list.size(); ++lxi) {
          v.addElement(list.elementAt(lxi));
        }
      }
      else if (!propContent.isText() || propContent.getText().length() != 0) {
        PromContentUtils.throwUnexpectedContent(NdStrings.get("SRLProperty"), propContent);
      }
    }
    return v;
  }

  static Vector createArguments(NdContentContainer content, int fromIndex, NdPromEntityNode parent) {
    Vector v = new Vector();
    // Each element from fromIndex on must be named content. An element named "arg" becomes an
    // Argument and any other name becomes a Binding, so unknown names are not rejected here.
    for (int xi = fromIndex; xi < content.getElementCount(); ++xi) {
      NdNamedContent argContent = (NdNamedContent)content.getElementAt(xi);
      AbstractPromContentNode node = null;
      if ("arg".equals(argContent.getName())) {
        node = new Argument(argContent, parent);
      }
      else {
        node = new Binding(argContent, parent);
      }
      v.addElement(node);
    }
    return v;
  }

  static Vector createListItems(NdContentContainer content, NdPromEntityNode parent) {
    Vector v = new Vector();
    int size = content.getElementCount();
    // Every child becomes a parameter without any check on its name; a child that is not named
    // content fails the cast.
    for (int xi = 0; xi < size; ++xi) {
      v.addElement(new SrlParameter((NdNamedContent)content.getElementAt(xi), parent));
    }
    return v;
  }

  private static boolean isInTemplate(NdContentElement elem) {
  	// Walks to the root of the content tree. The element counts as in a template only when that
  	// root is a content section with a template set.
  	NdContentElement ancestor = elem;
  	while (ancestor.getParent() != null) {
  		ancestor = ancestor.getParent();
  	}
  	if (ancestor.isContentSection() && ((NdContentSection)ancestor).getTemplate() != null) {
  		return true;
  	}
  	else {
  		return false;
  	}
  }
  
  static Vector createRulesetItems(NdContentContainer content, NdPromSrlRulesetContentImpl parent) {
    Vector v = new Vector();
    int size = content.getElementCount();
    for (int xi = 0; xi < size; ++xi) {
      Object node = null;
      NdContentElement item = content.getElementAt(xi);
      // Placeholders and foreach blocks are kept only inside a template; outside one they are
      // dropped without any report. Kept ones are given the ruleset content that holds them.
      if (item.isPlaceholder()) {
    	if (isInTemplate(item)) {
          NdPlaceholder placeholder = (NdPlaceholder)item;
          NdPromSrlRulesetItemContentPlaceholder temp = new NdPromSrlRulesetItemContentPlaceholder(placeholder);
          temp.setContainingSrlRulesetContent(parent);
          node = temp;
          v.addElement(node);
    	}
      }
      else if (item instanceof NdForeach) {
    	if (isInTemplate(item)) {  
          NdPlaceholder placeholder = replaceForeachWithPlaceholder((NdForeach)item);
          NdPromSrlRulesetItemContentPlaceholder temp = new NdPromSrlRulesetItemContentPlaceholder(placeholder);
          temp.setContainingSrlRulesetContent(parent);
          node = temp;
          v.addElement(node);
    	}
      }
      else if (item.isNamedContent()) {
        NdNamedContent eContent = (NdNamedContent)item;
        String name = eContent.getName();

        // Both event rule names build the same class. A named element with any other name leaves
        // node null and is skipped without error.
        if (name.equals("named-object")) {
          node = new NdPromSrlNamedObjectContentImpl(eContent, parent);
        }
        else if (name.equals("object-event-rule")) {
          node = new NdPromSrlEventRuleContentImpl(eContent, parent);
        }
        else if (name.equals("property-event-rule")) {
          node = new NdPromSrlEventRuleContentImpl(eContent, parent);
        }
        else if (name.equals("pattern")) {
          node = new NdPromSrlPatternContentImpl(eContent, parent);
        }
        else if (name.equals("rule")) {
          node = new NdPromSrlRuleContentImpl(eContent, parent);
        }
        else if (name.equals("variable")) {
          node = new NdPromSrlVariableContentImpl(eContent, parent);
        }
        if (node != null) {
          v.addElement(node);
        }
      }
      else if (item.isContentContainer()) {
        // Nested containers are flattened recursively, passing the same ruleset as parent so every
        // item links to it.
        Vector children = createRulesetItems((NdContentContainer)item, parent);
        for (int cxi = 0; cxi < children.size(); ++cxi) {
          v.addElement(children.elementAt(cxi));
        }
      }
      else if (!item.isText() || item.getText().trim().length() != 0) {
        PromContentUtils.throwUnexpectedContent(NdStrings.get("SRLRulesetItem"), item);
      }
    }
    return v;
  }

  static NdPromSrlLoopTest createLoopTest(NdNamedContent eContent, NdPromEntityNode parent) {
    String name = eContent.getName();
    // Only "while" and "until" are accepted; any other name throws a plain RuntimeException.
    if ("while".equals(name)) {
      return new WhileRule(eContent, parent);
    }
    if ("until".equals(name)) {
      return new UntilRule(eContent, parent);
    }
    throw new RuntimeException(NdStrings.format("UnknownLoopTest", name));
  }

  static NdPromSrlParameter[] toParameters(NdPromSrlParameterContent[] contents) {
    // contents must not be null here, since its length is read at once. The copy succeeds only if
    // every element also implements the parameter type. Otherwise System.arraycopy throws
    // ArrayStoreException, which is turned into NdRomRuntimeException, and the partly filled array
    // is dropped.
    int size = contents.length;
    NdPromSrlParameter[] result = new NdPromSrlParameter[size];
    try {
      System.arraycopy(contents, 0, result, 0, size);
    }
    catch (ArrayStoreException e) {
      throw new NdRomRuntimeException(NdStrings.get("DynamicContentUnexpected"));
    }
    return result;
  }

  static NdPromSrlProperty[] toProperties(NdPromSrlPropertyRawContent[] contents) {
    // Same retyping as toParameters. A null contents array fails at the length read, and any
    // element that is not a property makes the whole call throw.
    int size = contents.length;
    NdPromSrlProperty[] result = new NdPromSrlProperty[size];
    try {
      System.arraycopy(contents, 0, result, 0, size);
    }
    catch (ArrayStoreException e) {
      throw new NdRomRuntimeException(NdStrings.get("DynamicContentUnexpected"));
    }
    return result;
  }

  static NdPromSrlRulesetItem[] toRulesetItems(NdPromSrlRulesetItemContent[] contents) {
    // Null in gives null out. Otherwise any element that is not a ruleset item makes the whole
    // call throw, as in toParameters.
    if (contents == null) {
      return null;
    }
    int size = contents.length;
    NdPromSrlRulesetItem[] result = new NdPromSrlRulesetItem[size];
    try {
      System.arraycopy(contents, 0, result, 0, size);
    }
    catch (ArrayStoreException e) {
      throw new NdRomRuntimeException(NdStrings.get("DynamicContentUnexpected"));
    }
    return result;
  }

  /**
   * @return The group items.
   */
  public static NdPromGroupItem[] toGroupItems(NdPromGroupItemContent[] contents) {
      
      if (contents == null) {
          return null;
      }
      
      int size = contents.length;
      NdPromGroupItem[] result = null;
      // Unlike the other to* helpers, a type mismatch does not throw. The array is rebuilt from
      // only the elements that are group items, in their original order. Example: three contents
      // whose second is not a group item give an array of the first and third. Null elements,
      // which instanceof rejects, are also dropped on this path, though the direct copy would keep
      // them.
      try {
          result = new NdPromGroupItem[size];
          System.arraycopy(contents, 0, result, 0, size);
      }
      catch (ArrayStoreException e) {
          Vector items = new Vector();
          for (int i = 0; i < contents.length; i++) {
              if (contents[i] instanceof NdPromGroupItem) {
                  items.addElement(contents[i]);
              }
          }
          result = new NdPromGroupItem[items.size()];
          items.copyInto(result);
      }
      return result;
  }

  static NdPromSrlReasonCode[] toReasonCodes(NdPromSrlReasonCodeContent[] contents) {
      // Null in gives null out; any element that is not a reason code makes the call throw
      // NdRomRuntimeException.
      if (contents == null) {
          return null;
      }
      
      int size = contents.length;
      NdPromSrlReasonCode[] result = new NdPromSrlReasonCode[size];
      try {
          System.arraycopy(contents, 0, result, 0, size);
      }
      catch (ArrayStoreException e) {
          throw new NdRomRuntimeException(NdStrings.get("DynamicContentUnexpected"));
      }
      return result;
  }

  /**
   * @return The entity nodes.
   */
  public static NdPromEntityNode[] toEntityNodes(NdPromGroupItem[] items) {

      // Null in gives null out; the copy throws if any group item is not also an entity node.
      if (items == null) {
          return null;
      }

      int size = items.length;
      NdPromEntityNode[] result = new NdPromEntityNode[size];
      try {
          System.arraycopy(items, 0, result, 0, size);
      }
      catch (ArrayStoreException e) {
          throw new NdRomRuntimeException(NdStrings.get("DynamicContentUnexpected"));
      }
      return result;
  }


  public static String getConstantValue(NdPromSrlNamedObject object, String propName)
      throws NdRomException
  {
    // Scans the initializer's statements for assignments whose assignee is an identifier named
    // propName, and returns the assigned constant as text. The loop does not stop at a match, so
    // with several matching assignments the last constant one wins. A matching assignment of any
    // other expression type leaves the earlier result in place. Returns null when there is no
    // initializer or no constant assignment.
    String result = null;
    NdPromSrlInitializer init = object.getSrlInitializer();
    if (init != null) {
      NdPromSrlStatement[] srlStatements = init.getSrlStatements();
      for (int i = 0; i < srlStatements.length; ++i) {
        if (srlStatements[i] instanceof NdPromSrlAssignment) {
          NdPromSrlAssignment srlAssignment = (NdPromSrlAssignment)srlStatements[i];
          NdPromSrlExpression srlAssignee = srlAssignment.getAssigneeSrlExpression();
          if (srlAssignee instanceof NdPromSrlIdentifier) {
            NdPromSrlIdentifier srlAssignee2 = (NdPromSrlIdentifier)srlAssignee;
            if (srlAssignee2.getName().equals(propName)) {
              NdPromSrlExpression srlExpression = srlAssignment.getSrlExpression();
              switch (srlExpression.getExpressionType()) {
                case 11: // integer constant
                  result = new Long(((NdPromSrlConstInteger)srlExpression).getValue()).toString();
                  break;
                case 14: // real constant
                  result = new Double(((NdPromSrlConstReal)srlExpression).getValue()).toString();
                  break;
                case 15: // string constant
                  result = ((NdPromSrlConstString)srlExpression).getValue();
                  break;
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * @return The display name of the specified node.
   */
  public static String getDisplayName(NdPromEntityNode obj) {
	  // Starts from the node's name, or its fully qualified class name when it is not a named
	  // node. Functionals then get a comma-separated list of parameter types. Parentheses are
	  // added when there are parameters or the node is a function or ruleflow functional, so a
	  // parameterless function f gives "f()" while any other parameterless functional gives "f".
	  // Example: a function f whose two parameter types convert to "a" and "b" gives "f(a, b)".
	  String name = null;
	  if (obj instanceof NdPromNamed) {
		  name = ((NdPromNamed)obj).getName();
	  }
	  else {
		  name = obj.getClass().getName();
	  }
	  if (obj instanceof NdPromSrlFunctional) {
		  NdPromSrlFunctional srlFunctional = (NdPromSrlFunctional)obj;
		  NdPromSrlParameter[] params = srlFunctional.getSrlParameters();
		  if (params.length > 0 || obj instanceof NdPromSrlFunction || obj instanceof NdPromSrlRuleflowFunctional) {
			  name += "(";
			  for (int i = 0; i < params.length; i++) {
				  NdPromSrlGenericType genType = params[i].getSrlGenericType();
				  name += NdPromSrlGenericTypeContentUtil.convertToString(genType);
				  if (i < params.length - 1) {
					  name += ", ";
				  }
			  }
			  name += ")";
		  }
	  }
	  return name;
  }

  /**
   * @return A location for the specified object.
   */
  public static NdLocation getLocation(NdPromEntityNode obj) {

      // Recurses up while the parent is an entity. The topmost node, whose parent is not an
      // entity, yields a location built from no components, and its own name is not included. Each
      // node below appends its display name to its parent's location, so for a root R with child A
      // and grandchild B, B's location holds A then B.
      String name = getDisplayName(obj);
      NdPromEntityNode parent = obj.getParent();
      if (parent instanceof NdPromEntity) {
          NdLocation parentLocation = getLocation(parent);
          return parentLocation.appendInternalComponent(name);
      }
      else {
          return NdLocationFactory.createInternalLocation(new String[] {});
      }
  }
  
  /**
   * @return The located node.
   */
  public static NdPromEntityNode findNode(NdPromEntityNode root, NdLocation location) {

	  // Each location component selects the first child of the current node whose display name
	  // matches. An empty location returns root, and duplicate display names always resolve to the
	  // earliest child. Any component without a match returns null.
	  NdPromEntityNode result = root;
	  String[] comps = location.getComponents();
	  for (int i = 0; i < comps.length; i++) {
		  result = findChild(result, comps[i]);
		  if (result == null) {
			  return null;
		  }
	  }
	  return result;
  }

  /**
   * @return The named child.
   */
  private static NdPromEntityNode findChild(NdPromEntityNode parent, String name) {

	  // Compares display names, which include the parameter type list for functionals, so
	  // overloads with different parameter types are told apart.
	  NdPromEntityNode[] children = parent.getChildren();
	  for (int i = 0; i < children.length; i++) {
		  NdPromEntityNode child = children[i];
		  if (getDisplayName(child).equals(name)) {
			  return child;
		  }
	  }
	  return null;
  }

  /**
   * @return The formatted signature.
   */
  public static String buildSignature(String baseName,
								      String[] parameterTypes,
									  String[] parameterNames,
									  String returnType,
									  boolean includeTypes) {

	  // parameterNames sets the parameter count. parameterTypes is read only when includeTypes is
	  // true and must then be at least as long. Null entries are skipped. Example: baseName "f",
	  // types {"int", null}, names {"a", "b"}, return type "bool" and includeTypes true give
	  // "f(int : a, b) : bool". Null names give "f()".
	  StringBuffer buffer = new StringBuffer();

	  buffer.append(baseName);
	  buffer.append('(');
	  if (parameterNames != null) {
		  for (int i = 0; i < parameterNames.length; i++) {
			  if (i != 0) {
				  buffer.append(", ");
			  }

			  if (includeTypes && parameterTypes[i] != null) {
				  buffer.append(parameterTypes[i]);
				  buffer.append(" : ");
			  }

			  if (parameterNames[i] != null) {
				  buffer.append(parameterNames[i]);
			  }
		  }
	  }
	  buffer.append(')');
	  if (returnType != null) {
		  buffer.append(" : ");
		  buffer.append(returnType);
	  }
	  return buffer.toString();
  }

  /**
   * @return The signature of the functional.
   */
  public static String formatSignature(NdPromSrlFunctional functional, boolean includeTypes) {

	  // A parameter with no generic type leaves a null type entry, which buildSignature skips. A
	  // null return type leaves out the " : type" suffix.
	  NdPromSrlParameter[] parameters = functional.getSrlParameters();
	  String[] types = new String[parameters.length];
	  String[] names = new String[parameters.length];
	  for (int i = 0; i < parameters.length; i++) {
	      names[i] = parameters[i].getName();
		  NdPromSrlGenericType type = parameters[i].getSrlGenericType();
		  if (type != null) {
			  types[i] = NdPromSrlGenericTypeContentUtil.convertToString(type);
		  }
	  }
	  NdPromSrlGenericType returnType = functional.getSrlGenericType();
	  String returnString = null;
	  if (returnType != null) {
		  returnString = NdPromSrlGenericTypeContentUtil.convertToString(returnType);
	  }
	  return buildSignature(functional.getName(), types, names, returnString, includeTypes);
  }

  /**
   * @return A simple non-resolved signature for the functional.
   */
  public static String formatSignatureSimple(NdPromSrlFunctional functional) {
      // Leaves out only the parameter types; the return type is still appended when present.
      return formatSignature(functional, false);
  }


}
