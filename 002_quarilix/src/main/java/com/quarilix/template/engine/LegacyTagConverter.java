/*
 * Rewrites a parsed content tree in place: each child element carrying an old structured name is
 * replaced by a child with a shorter name that holds the same content as text. The walk begins
 * when a node's accept is called with this visitor. Content sections and ruleset or ruleset-body
 * elements pass the walk on to their children. Class, named-object, variable, pattern, rule,
 * event-rule and function elements get their structured children converted and are not descended
 * further. Other known tags are left as they are, names outside the tag table raise
 * InvalidObjectTag, text and whitespace are skipped, and NdNote, NdPlaceholder, NdForeach, NdIf,
 * NdList, NdStaticPlaceholder and bare container nodes raise an exception.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

class LegacyTagConverter implements NdContentVisitor {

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

    /**
     * Maps each tag name to its TAG_ constant, matched as exact, case-sensitive strings. With an
     * initial capacity of 37 and a load factor of 1.0 the rehash threshold is 37, so the 35
     * entries put below fit without the table growing.
     */
    private static Hashtable tagIds = new Hashtable(37, 1.0f);

    static {
        tagIds.put("comment", new Integer(TAG_COMMENT));
        tagIds.put("type", new Integer(TAG_TYPE));
        tagIds.put("name", new Integer(TAG_NAME));
        tagIds.put("class", new Integer(TAG_CLASS));
        tagIds.put("properties", new Integer(TAG_PROPERTIES));
        tagIds.put("property", new Integer(TAG_PROPERTY));
        tagIds.put("association", new Integer(TAG_ASSOCIATION));
        tagIds.put("assoc-from", new Integer(TAG_ASSOC_FROM));
        tagIds.put("assoc-to", new Integer(TAG_ASSOC_TO));
        tagIds.put("array", new Integer(TAG_ARRAY));
        tagIds.put("initializer", new Integer(TAG_INITIALIZER));
        tagIds.put("named-object", new Integer(TAG_NAMED_OBJECT));
        tagIds.put("enumeration", new Integer(TAG_ENUMERATION));
        tagIds.put("enum-items", new Integer(TAG_ENUM_ITEMS));
        tagIds.put("enum-item", new Integer(TAG_ENUM_ITEM));
        tagIds.put("pattern", new Integer(TAG_PATTERN));
        tagIds.put("collection", new Integer(TAG_COLLECTION));
        tagIds.put("constraint", new Integer(TAG_CONSTRAINT));
        tagIds.put("variable", new Integer(TAG_VARIABLE));
        tagIds.put("ruleset", new Integer(TAG_RULESET));
        tagIds.put("parameters", new Integer(TAG_PARAMETERS));
        tagIds.put("parameter", new Integer(TAG_PARAMETER));
        tagIds.put("ruleset-body", new Integer(TAG_RULESET_BODY));
        tagIds.put("rule", new Integer(TAG_RULE));
        tagIds.put("priority", new Integer(TAG_PRIORITY));
        tagIds.put("property-event-rule", new Integer(TAG_PROPERTY_EVENT_RULE));
        tagIds.put("property-name", new Integer(TAG_PROPERTY_NAME));
        tagIds.put("class-name", new Integer(TAG_CLASS_NAME));
        tagIds.put("object-event-rule", new Integer(TAG_OBJECT_EVENT_RULE));
        tagIds.put("function", new Integer(TAG_FUNCTION));
        tagIds.put("body", new Integer(TAG_BODY));
        tagIds.put("temporal-constraints", new Integer(TAG_TEMPORAL_CONSTRAINTS));
        tagIds.put("temporal-from-constraint", new Integer(TAG_TEMPORAL_FROM_CONSTRAINT));
        tagIds.put("temporal-to-constraint", new Integer(TAG_TEMPORAL_TO_CONSTRAINT));
        tagIds.put("execution-mode", new Integer(TAG_EXECUTION_MODE));
    }

    public LegacyTagConverter() {
    }

    /**
     * One TemplateRuleWriter serves every conversion made by this converter;
     * convertStructuredChild uses it to turn a structured subtree into the text of its
     * replacement.
     */
    private TemplateRuleWriter textExtractor = new TemplateRuleWriter();

    /**
     * Dispatches on the element's name through tagId, so an unknown name fails there with
     * InvalidObjectTag before any case is tried.
     */
    public void visit(NdNamedContent content) throws NdTemplateException {
        switch (tagId(content)) {
            // These tags need no conversion, and their children are not visited either, so
            // structured content below them is never reached.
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
                break;
            // Class and named-object elements turn structured-initializer into initializer; a
            // variable turns structured-initial-value into initializer.
            case TAG_CLASS:
                convertClass(content);
                break;
            case TAG_NAMED_OBJECT:
                convertNamedObject(content);
                break;
            case TAG_VARIABLE:
                convertVariable(content);
                break;
            // A pattern converts two children, structured-constraint to constraint and then
            // structured-collection to collection; either one may be absent.
            case TAG_PATTERN:
                convertConstraint(content);
                break;
            // Only these two tags pass the walk on to their children, so a rule or function nested
            // under any other tag is not converted.
            case TAG_RULESET:
            case TAG_RULESET_BODY:
                visitChildren(content);
                break;
            case TAG_RULE:
                convertRule(content);
                break;
            // Property-event rules, object-event rules and functions all turn structured-body into
            // body.
            case TAG_PROPERTY_EVENT_RULE:
                convertPropertyEventRule(content);
                break;
            case TAG_OBJECT_EVENT_RULE:
                convertObjectEventRule(content);
                break;
            case TAG_FUNCTION:
                convertFunction(content);
                break;
            // Reached only when tagIds holds an id with no case above; every constant from 0 to 34
            // has one, so a new tag needs both a table entry and a case here.
            default:
                throw new NdTemplateException(NdStrings.formatOne("UnhandledTag", content.getName()));
        }
    }

    private void convertFunction(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-body", "body");
    }

    private void convertObjectEventRule(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-body", "body");
    }

    private void convertPropertyEventRule(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-body", "body");
    }

    private void convertConstraint(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-constraint", "constraint");
        convertStructuredChild(content, "structured-collection", "collection");
    }

    private void convertVariable(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-initial-value", "initializer");
    }

    private void convertNamedObject(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-initializer", "initializer");
    }

    private void convertClass(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-initializer", "initializer");
    }

    /**
     * Priority is converted before the body; each conversion is skipped on its own if its
     * structured child is absent.
     */
    private void convertRule(NdNamedContent content) throws NdTemplateException {
        convertStructuredChild(content, "structured-priority", "priority");
        convertStructuredChild(content, "structured-rule-body", "body");
    }

    /**
     * Finds the child named oldName and, when there is one, swaps it for a new element named
     * newName whose single child is an NdText holding the formatted text of the old subtree. For
     * example, a rule holding structured-priority ends up holding a priority element containing
     * that subtree's text.
     */
    private void convertStructuredChild(NdNamedContent content, String oldName, String newName) throws NdTemplateException {
        int idx = content.locateChild(oldName);
        // A result of -1 is treated as no such child, which leaves the element unchanged.
        if (idx != -1) {
            // The found child is cast to NdNamedContent, so a child of another type under that
            // name raises ClassCastException.
            NdNamedContent structuredBody = (NdNamedContent) content.getElementAt(idx);
            NdContentContainer newBody = new NdNamedContent(newName);
            // The whole structured subtree is flattened to one string by the shared writer; if
            // format throws, the exception leaves before replaceChild runs, so the tree is not
            // modified.
            NdText bodyText = new NdText(textExtractor.format(structuredBody));
            newBody.addElement(bodyText);

            // Replacement comes last, after the new element is fully built, so the old subtree is
            // still in place while format reads it.
            content.replaceChild(structuredBody, newBody);
        }
    }

    /**
     * Sends this visitor to each element from getElements in array order, so each child's own
     * visit overload decides whether to convert it, skip it or throw.
     */
    private void visitChildren(NdContentContainer content) throws NdTemplateException {
        NdContentElement elements[] = content.getElements();
        for (int i = 0; i < elements.length; ++i) {
            elements[i].accept(this);
        }
    }

    /**
     * Translates the element name into its TAG_ constant through tagIds.
     */
    private int tagId(NdNamedContent content) throws NdTemplateException {
        Integer id = (Integer) tagIds.get(content.getName());
        // A name absent from the table lands here; a null name makes Hashtable.get throw
        // NullPointerException before this check.
        if (id == null) {
            throw new NdTemplateException(NdStrings.formatOne("InvalidObjectTag", content.getName()));
        } else {
            return id.intValue();
        }
    }


    /**
     * Text carries no tag, so it is ignored.
     */
    public void visit(NdText content) throws NdTemplateException {
    }

    /**
     * A content section is a pass-through: each of its children is visited.
     */
    public void visit(NdContentSection content) throws NdTemplateException {
        visitChildren(content);

    }

    /**
     * A node that dispatches to the plain container overload is rejected with
     * IllegalContentContainer.
     */
    public void visit(NdContentContainer content) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.getString("IllegalContentContainer"));
    }

    /**
     * Whitespace is ignored like text.
     */
    public void visit(NdWhitespace content) throws NdTemplateException {
    }

    /**
     * From here down, each template construct is rejected with its own message key.
     */
    public void visit(NdNote content) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.getString("IllegalNote"));
    }

    public void visit(NdPlaceholder content) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.getString("IllegalPlaceholder"));
    }

    public void visit(NdForeach content) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.getString("IllegalForeach"));
    }

    public void visit(NdIf content) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.getString("IllegalIf"));
    }

    public void visit(NdList content) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.getString("IllegalList"));
    }


    public void visit(NdStaticPlaceholder content) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.getString("IllegalStaticPlaceholder"));
    }

}
