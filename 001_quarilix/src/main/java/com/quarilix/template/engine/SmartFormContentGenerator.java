/*
 * Decides layout properties of SmartForm element names for the content generator. isElementMixed
 * treats a name as mixed content exactly when it is absent from MIXED_ELEMENT_CODES.
 * isElementIndented turns indentation off for a fixed set of leaf-like names. The keyword code
 * constants fill two static lookup tables that are built once when the class loads.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * SmartFormContentGenerator - placeholder content generator for the
 * SmartForm format.
 */
public class SmartFormContentGenerator extends NdDefaultContentVisitor implements NdContentGenerator, NdInnovatorConstants {


    // constants

    // legal SmartForm keywords
    private static final int KEYWORD_FORM = 1;
    /**
     * Codes are small positive integers used only as values in the lookup tables; the shown
     * methods test whether a key is present and never read these values.
     */
    private static final int KEYWORD_FORM_MODEL = 2;
    private static final int KEYWORD_PAGE = 3;
    private static final int KEYWORD_PAGE_MODEL = 4;
    private static final int KEYWORD_PAGE_XHTML = 5;
    private static final int KEYWORD_PAGE_CSS = 6;
    private static final int KEYWORD_PAGE_ITEMS = 7;
    private static final int KEYWORD_PAGE_ITEM = 8;
    private static final int KEYWORD_RULE = 9;
    private static final int KEYWORD_EVENT_RULE = 10;
    private static final int KEYWORD_RULE_MODEL = 11;
    private static final int KEYWORD_NAME = 12;
    private static final int KEYWORD_CONTENT = 13;
    private static final int KEYWORD_COMMENT = 14;
    private static final int KEYWORD_PAGE_REFS = 15;
    private static final int KEYWORD_PAGE_REF = 16;
    private static final int KEYWORD_ASSERTION_RULES = 17;
    private static final int KEYWORD_ASSERTION_RULE = 18;
    private static final int KEYWORD_EVENT_RULES = 19;
    private static final int KEYWORD_EVENT_RULES_ALT = 20;
    private static final int KEYWORD_VARIABLES = 21;
    private static final int KEYWORD_VARIABLE = 22;
    private static final int KEYWORD_PARAMETERS = 23;
    private static final int KEYWORD_PARAMETER = 23;
    private static final int KEYWORD_DOCUMENT_TYPE = 24;
    private static final int KEYWORD_LOCAL_ID = 25;

    // mapping from SmartForm keyword name to keyword code
    private static Hashtable KEYWORD_CODES;

    static {
        // An initial capacity of 101 with load factor 1.0 leaves room for all the entries without
        // rehashing; Hashtable also rejects null keys.
        KEYWORD_CODES = new Hashtable(101, 1F);
        KEYWORD_CODES.put("form", new Integer(KEYWORD_FORM));
        KEYWORD_CODES.put("form-model", new Integer(KEYWORD_FORM_MODEL));
        KEYWORD_CODES.put("page", new Integer(KEYWORD_PAGE));
        KEYWORD_CODES.put("page-model", new Integer(KEYWORD_PAGE_MODEL));
        KEYWORD_CODES.put("page-xhtml", new Integer(KEYWORD_PAGE_XHTML));
        KEYWORD_CODES.put("page-css", new Integer(KEYWORD_PAGE_CSS));
        KEYWORD_CODES.put("page-items", new Integer(KEYWORD_PAGE_ITEMS));
        KEYWORD_CODES.put("page-item", new Integer(KEYWORD_PAGE_ITEM));
        KEYWORD_CODES.put("rule", new Integer(KEYWORD_RULE));
        KEYWORD_CODES.put("event-rule", new Integer(KEYWORD_EVENT_RULE));
        KEYWORD_CODES.put("rule-model", new Integer(KEYWORD_RULE_MODEL));
        KEYWORD_CODES.put("name", new Integer(KEYWORD_NAME));
        KEYWORD_CODES.put("content", new Integer(KEYWORD_CONTENT));
        KEYWORD_CODES.put("comment", new Integer(KEYWORD_COMMENT));
        // KEYWORD_CODES holds every recognized name, including leaf names such as "name" and
        // "local-id" that are not in the mixed-content table.
        KEYWORD_CODES.put("local-id", new Integer(KEYWORD_LOCAL_ID));
        KEYWORD_CODES.put("page-refs", new Integer(KEYWORD_PAGE_REFS));
        KEYWORD_CODES.put("page-ref", new Integer(KEYWORD_PAGE_REF));
        KEYWORD_CODES.put("assertion-rules", new Integer(KEYWORD_ASSERTION_RULES));
        KEYWORD_CODES.put("assertion-rule", new Integer(KEYWORD_ASSERTION_RULE));
        KEYWORD_CODES.put("event-rules", new Integer(KEYWORD_EVENT_RULES));
        KEYWORD_CODES.put("event-rules", new Integer(KEYWORD_EVENT_RULES_ALT));
        KEYWORD_CODES.put("variables", new Integer(KEYWORD_VARIABLES));
        KEYWORD_CODES.put("variable", new Integer(KEYWORD_VARIABLE));
        KEYWORD_CODES.put("parameters", new Integer(KEYWORD_PARAMETERS));
        KEYWORD_CODES.put("parameter", new Integer(KEYWORD_PARAMETER));
        KEYWORD_CODES.put("document-type", new Integer(KEYWORD_DOCUMENT_TYPE));
    }

    // container elements; any element not listed here is treated as mixed content
    private static Hashtable MIXED_ELEMENT_CODES;

    static {
        // Only names of container elements are keys here, and isElementMixed reads nothing but
        // whether a key is present. Leaf names such as "name", "content" or "page-ref" are
        // deliberately left out.
        MIXED_ELEMENT_CODES = new Hashtable(101, 1F);
        MIXED_ELEMENT_CODES.put("form", new Integer(KEYWORD_FORM));
        MIXED_ELEMENT_CODES.put("form-model", new Integer(KEYWORD_FORM_MODEL));
        MIXED_ELEMENT_CODES.put("page", new Integer(KEYWORD_PAGE));
        MIXED_ELEMENT_CODES.put("page-model", new Integer(KEYWORD_PAGE_MODEL));
        MIXED_ELEMENT_CODES.put("page-xhtml", new Integer(KEYWORD_PAGE_XHTML));
        MIXED_ELEMENT_CODES.put("page-css", new Integer(KEYWORD_PAGE_CSS));
        MIXED_ELEMENT_CODES.put("page-items", new Integer(KEYWORD_PAGE_ITEMS));
        MIXED_ELEMENT_CODES.put("page-item", new Integer(KEYWORD_PAGE_ITEM));
        MIXED_ELEMENT_CODES.put("rule", new Integer(KEYWORD_RULE));
        MIXED_ELEMENT_CODES.put("event-rule", new Integer(KEYWORD_EVENT_RULE));
        MIXED_ELEMENT_CODES.put("rule-model", new Integer(KEYWORD_RULE_MODEL));
        MIXED_ELEMENT_CODES.put("page-refs", new Integer(KEYWORD_PAGE_REFS));
        MIXED_ELEMENT_CODES.put("assertion-rules", new Integer(KEYWORD_ASSERTION_RULES));
        MIXED_ELEMENT_CODES.put("event-rules", new Integer(KEYWORD_EVENT_RULES));
        MIXED_ELEMENT_CODES.put("variables", new Integer(KEYWORD_VARIABLES));
        MIXED_ELEMENT_CODES.put("parameters", new Integer(KEYWORD_PARAMETERS));
    }

    private static Hashtable SPARE_CODES;


    private final static String notImplementedString = "SmartForm:NdSmartFormGenerator:generate";


    // content generator interface implementation

    public String generate(NdContentContainer root, NdUnresolvedContentHandler handler)
            throws NdTemplateException {

        return notImplementedString;

    }

    /**
     * Indicate whether the given element is mixed content (i.e., contains
     * tag elements and content text.
     */
    public boolean isElementMixed(String name) {
        // Because absence means mixed, any unknown name counts as mixed: "page" gives false, while
        // "content" or "foo" gives true. A null name makes Hashtable.get throw
        // NullPointerException.
        boolean rc = false;
        if (MIXED_ELEMENT_CODES.get(name) == null) {
            rc = true;
        }
        return rc;
    }

    /**
     * Indicate whether the given content element should be indented
     * during generation of the result.
     */
    public boolean isElementIndented(String name) {

        // Only the listed names return false: "name" is not indented, while "page", or any name
        // not listed, is indented.
        boolean rc = !( // turn off indentation for these elements:
                "name".equals(name) ||
                        "page-ref".equals(name) ||
                        "assertion-rule".equals(name) ||
                        "event-rule".equals(name) ||
                        "variable".equals(name) ||
                        "parameter".equals(name) ||
                        "document-type".equals(name) ||
                        "local-id".equals(name) ||
                        "content".equals(name) ||
                        "comment".equals(name));
        // The two tests are independent: "content" is both mixed and not indented, and "page" is
        // neither mixed nor unindented.
        return rc;

    }
}
