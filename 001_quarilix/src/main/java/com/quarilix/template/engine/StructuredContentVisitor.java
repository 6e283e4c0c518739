/*
 * Walks named content and replaces certain structured children with a simpler tag whose only child
 * is plain text produced by a RuleTextRenderer. visit maps the element's tag name to an integer id
 * through TAG_IDS and then does one of three things: ignores the element, recurses into its
 * children (ruleset and ruleset-body), or calls a converter. Each converter calls
 * convertStructuredChild with one or two pairs of old and new tag names. A name missing from
 * TAG_IDS fails in getTagId with "InvalidObjectTag" before any conversion happens.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * Content visitor that replaces structured child elements with plain text elements.
 */
public class StructuredContentVisitor extends NdDefaultContentVisitor implements NdContentVisitor, NdInnovatorConstants {

	/**
	 * Ids run densely from 0 to 36, one per tag name. They only need to be distinct and to match
	 * the cases in visit.
	 */
	private static final int TAG_COMMENT = 0;
	private static final int TAG_TYPE = 1;
	private static final int TAG_NAME = 2;
	private static final int TAG_CLASS = 3;
	private static final int TAG_PROPERTIES = 4;
	private static final int TAG_PROPERTY = 5;
	private static final int TAG_ASSOCIATION = 6;
	private static final int TAG_ASSOC_FROM = 7;
	private static final int TAG_ASSOC_TO = 8;
	private static final int TAG_ARRAY = 9;
	private static final int TAG_INITIALIZER = 10;
	private static final int TAG_NAMED_OBJECT = 11;
	private static final int TAG_ENUMERATION = 12;
	private static final int TAG_ENUM_ITEMS = 13;
	private static final int TAG_ENUM_ITEM = 14;
	private static final int TAG_PATTERN = 15;
	private static final int TAG_COLLECTION = 16;
	private static final int TAG_CONSTRAINT = 17;
	private static final int TAG_VARIABLE = 18;
	private static final int TAG_RULESET = 19;
	private static final int TAG_PARAMETERS = 20;
	private static final int TAG_PARAMETER = 21;
	private static final int TAG_RULESET_BODY = 22;
	private static final int TAG_RULE = 23;
	private static final int TAG_PRIORITY = 24;
	private static final int TAG_PROPERTY_EVENT_RULE = 25;
	private static final int TAG_PROPERTY_NAME = 26;
	private static final int TAG_CLASS_NAME = 27;
	private static final int TAG_OBJECT_EVENT_RULE = 28;
	private static final int TAG_FUNCTION = 29;
	private static final int TAG_BODY = 30;
	private static final int TAG_TEMPORAL_CONSTRAINTS = 31;
	private static final int TAG_TEMPORAL_FROM_CONSTRAINT = 32;
	private static final int TAG_TEMPORAL_TO_CONSTRAINT = 33;
	private static final int TAG_EXECUTION_MODE = 34;
	private static final int TAG_FUNCTIONAL_EXECUTION_MODE = 35;
	private static final int TAG_CLASS_EXECUTION_MODE = 36;
	
	/**
	 * Shared by all visitors and only read after the static block fills it with the 37 names.
	 */
	private static Hashtable TAG_IDS = new Hashtable(37, 1.0f);
	static {
		TAG_IDS.put("comment", new Integer(TAG_COMMENT));
		TAG_IDS.put("type", new Integer(TAG_TYPE));
		TAG_IDS.put("name", new Integer(TAG_NAME));
		TAG_IDS.put("class", new Integer(TAG_CLASS));
		TAG_IDS.put("properties", new Integer(TAG_PROPERTIES));
		TAG_IDS.put("property", new Integer(TAG_PROPERTY));
		TAG_IDS.put("association", new Integer(TAG_ASSOCIATION));
		TAG_IDS.put("assoc-from", new Integer(TAG_ASSOC_FROM));
		TAG_IDS.put("assoc-to", new Integer(TAG_ASSOC_TO));
		TAG_IDS.put("array", new Integer(TAG_ARRAY));
		TAG_IDS.put("initializer", new Integer(TAG_INITIALIZER));
		TAG_IDS.put("named-object", new Integer(TAG_NAMED_OBJECT));
		TAG_IDS.put("enumeration", new Integer(TAG_ENUMERATION));
		TAG_IDS.put("enum-items", new Integer(TAG_ENUM_ITEMS));
		TAG_IDS.put("enum-item", new Integer(TAG_ENUM_ITEM));
		TAG_IDS.put("pattern", new Integer(TAG_PATTERN));
		TAG_IDS.put("collection", new Integer(TAG_COLLECTION));
		TAG_IDS.put("constraint", new Integer(TAG_CONSTRAINT));
		TAG_IDS.put("variable", new Integer(TAG_VARIABLE));
		TAG_IDS.put("ruleset", new Integer(TAG_RULESET));
		TAG_IDS.put("parameters", new Integer(TAG_PARAMETERS));
		TAG_IDS.put("parameter", new Integer(TAG_PARAMETER));
		TAG_IDS.put("ruleset-body", new Integer(TAG_RULESET_BODY));
		TAG_IDS.put("rule", new Integer(TAG_RULE));
		TAG_IDS.put("priority", new Integer(TAG_PRIORITY));
		TAG_IDS.put("property-event-rule", new Integer(TAG_PROPERTY_EVENT_RULE));
		TAG_IDS.put("property-name", new Integer(TAG_PROPERTY_NAME));
		TAG_IDS.put("class-name", new Integer(TAG_CLASS_NAME));
		TAG_IDS.put("object-event-rule", new Integer(TAG_OBJECT_EVENT_RULE));
		TAG_IDS.put("function", new Integer(TAG_FUNCTION));
		TAG_IDS.put("body", new Integer(TAG_BODY));
		TAG_IDS.put("temporal-constraints", new Integer(TAG_TEMPORAL_CONSTRAINTS));
		TAG_IDS.put("temporal-from-constraint", new Integer(TAG_TEMPORAL_FROM_CONSTRAINT));
		TAG_IDS.put("temporal-to-constraint", new Integer(TAG_TEMPORAL_TO_CONSTRAINT));
		TAG_IDS.put("execution-mode", new Integer(TAG_EXECUTION_MODE));
		TAG_IDS.put("functional-execution-mode", new Integer(TAG_FUNCTIONAL_EXECUTION_MODE));
		TAG_IDS.put("class-execution-mode", new Integer(TAG_CLASS_EXECUTION_MODE));
	}
	
	/**
	 * One renderer per visitor. Every conversion passes the structured child to its render method.
	 */
	private RuleTextRenderer textExtractor = new RuleTextRenderer();
	
	/*
	 * @see com.quarilix.template.engine.NdDefaultContentVisitor#visit()
	 */
	public void visit(NdNamedContent content) throws NdTemplateException {
		// getTagId throws for unknown names before the switch runs, so every case here belongs to
		// a mapped name.
		switch (getTagId(content)) {
			// These elements are left as they are and their children are not visited, so
			// structured children nested below them are not converted.
			case TAG_COMMENT:
			case TAG_TYPE:
			case TAG_NAME:
			case TAG_PROPERTIES:
			case TAG_PROPERTY:
			case TAG_ASSOCIATION:
			case TAG_ASSOC_FROM:
			case TAG_ASSOC_TO:
			case TAG_ARRAY:
			case TAG_INITIALIZER:
			case TAG_ENUMERATION:
			case TAG_ENUM_ITEMS:
			case TAG_ENUM_ITEM:
			case TAG_COLLECTION:
			case TAG_CONSTRAINT:
			case TAG_PARAMETERS:
			case TAG_PARAMETER:
			case TAG_PRIORITY:
			case TAG_PROPERTY_NAME:
			case TAG_CLASS_NAME:
			case TAG_BODY:
			case TAG_TEMPORAL_CONSTRAINTS:
			case TAG_TEMPORAL_FROM_CONSTRAINT:
			case TAG_TEMPORAL_TO_CONSTRAINT:
			case TAG_EXECUTION_MODE:
			case TAG_FUNCTIONAL_EXECUTION_MODE:
			case TAG_CLASS_EXECUTION_MODE:
				//  Tags ignored in this visit:
				//		comment
				//		type
				//		name
				//		properties
				//		property
				//		association
				//		assoc-from
				//		assoc-to
				//		array
				//		initializer
				//		enumeration
				//		enum-items
				//		enum-item
				//		collection
				//		constraint
				//		parameters
				//		parameter
				//		priority
				//		property-name
				//		class-name
				//		body
				//		temporal-constraints
				//		temporal-from-constraint
				//		temporal-to-constraint
				//		execution-mode
				//		functional-execution-mode
				//		class-execution-mode
				break;
			// The converting tags change only their direct structured children and do not recurse
			// further.
			case TAG_CLASS:
				convertClassInitializer(content);
				break;
			case TAG_NAMED_OBJECT:
				convertNamedObjectInitializer(content);
				break;
			case TAG_PATTERN:
				convertPatternStructures(content);
				break;
			case TAG_VARIABLE:
				convertVariableInitialValue(content);
				break;
			// Only these two tags are descended into, which is how rules nested inside a ruleset
			// get converted.
			case TAG_RULESET:
			case TAG_RULESET_BODY:
				visitChildren(content);
				break;
			case TAG_RULE:
				convertRuleStructures(content);
				break;
			case TAG_PROPERTY_EVENT_RULE:
				convertPropertyEventRuleBody(content);
				break;
			case TAG_OBJECT_EVENT_RULE:
				convertObjectEventRuleBody(content);
				break;
			case TAG_FUNCTION:
				convertFunctionBody(content);
				break;
			default:
				// Every id in TAG_IDS has a case, so this is reached only if an id is added to
				// TAG_IDS without a matching case.
				throw new NdTemplateException(NdStrings.format1("UnhandledTag", content.getName()));
		}
	}

	/**
	 * Convert function body.
	 */
	private void convertFunctionBody(NdNamedContent content) throws NdTemplateException {
		// The function, object-event-rule and property-event-rule converters all map
		// structured-body to body.
		convertStructuredChild(content, "structured-body", "body");
	}

	/**
	 * Convert Object event rule body.
	 */
	private void convertObjectEventRuleBody(NdNamedContent content) throws NdTemplateException {
		convertStructuredChild(content, "structured-body", "body");
	}

	/**
	 * Convert property event rule body.
	 */
	private void convertPropertyEventRuleBody(NdNamedContent content) throws NdTemplateException {
		convertStructuredChild(content, "structured-body", "body");
	}

	/**
	 * Transform constraint and collection structures.
	 */
	private void convertPatternStructures(NdNamedContent content) throws NdTemplateException {
		// Each child is converted only if present, so a pattern with neither child is left
		// unchanged, and one with only a structured-collection gets just that conversion.
		convertStructuredChild(content, "structured-constraint", "constraint");
		convertStructuredChild(content, "structured-collection", "collection");
	}

	/**
	 * Transform initial value structure.
	 */
	private void convertVariableInitialValue(NdNamedContent content) throws NdTemplateException {
		convertStructuredChild(content, "structured-initial-value", "initializer");
	}

	/**
	 * Transform named object initializer.
	 */
	private void convertNamedObjectInitializer(NdNamedContent content) throws NdTemplateException {
		// Class and named-object content both map structured-initializer to initializer.
		convertStructuredChild(content, "structured-initializer", "initializer");
	}

	/**
	 * Transform class initializer.
	 */
	private void convertClassInitializer(NdNamedContent content) throws NdTemplateException {
		convertStructuredChild(content, "structured-initializer", "initializer");
	}

	/**
	 * Convert rule structures.
	 */
	private void convertRuleStructures(NdNamedContent content) throws NdTemplateException {
		// Example: a rule with structured-priority and structured-rule-body children ends up with
		// priority and body children, each holding one text element.
		convertStructuredChild(content, "structured-priority", "priority");
		convertStructuredChild(content, "structured-rule-body", "body");
	}

	/**
	 * Convert to simple structure.
	 */
	private void convertStructuredChild(NdNamedContent content, String oldTag, String newTag) throws NdTemplateException {
		// locateChild gives -1 when the tag is absent, and then content is not touched. Only the
		// single child at the returned index is replaced.
		int index = content.locateChild (oldTag);
		if (index != -1) {
			// The cast requires the located child to be named content; any other element type
			// throws ClassCastException.
			NdNamedContent child = (NdNamedContent)content.getElementAt (index);

			// The new node holds exactly one text element: the rendered text of the old child.
			NdNamedContent sNode = new NdNamedContent(newTag);
			sNode.addElement(new NdText(textExtractor.render(child)));
			content.replaceChild(child, sNode);
		}
	}

	/**
	 * Iterator for sub-elements.
	 */
	private void visitChildren(NdContentContainer container) throws NdTemplateException {
		NdContentElement[] elements = container.getElements();
		for (int i = 0; i < elements.length; ++i) {
			elements[i].accept(this);
		}
	}
	
	private int getTagId(NdNamedContent content) throws NdTemplateException {
		// Exact-name lookup in a Hashtable; a null name throws NullPointerException.
		Integer id = (Integer)TAG_IDS.get(content.getName());
		if (id == null) {
			throw new NdTemplateException(NdStrings.format1("InvalidObjectTag", content.getName()));
		}
		return id.intValue();
	}

}
