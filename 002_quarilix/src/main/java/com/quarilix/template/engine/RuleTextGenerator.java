/*
 * Turns a tree of tagged template content into SRL text by walking it as a visitor. generate
 * resets the per-run state and calls accept on the section, which calls back into the visit
 * overloads. Text and whitespace nodes are copied with their whitespace normalised, and each
 * tagged node reached by the visitor goes through TAG_CODES to an append method that writes
 * keywords and then visits or formats its children. Placeholder, foreach, list, if,
 * static-placeholder and container nodes are replaced by text from the caller's handler. Output
 * goes to a shared buffer, and the inherited setTextStart/setTextEnd record the span each node
 * wrote. The whitespacePending and insideNamedContent flags carry state between these calls, and
 * isElementMixed and isElementIndented answer from two fixed name tables.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * A generator of SRL native language text from tagged content.
 */
class RuleTextGenerator extends PositionIndex
	implements NdContentGenerator, NdContentVisitor, NdInnovatorConstants 
{
    /**
     * The buffer all append methods write to. appendTemporalConstraints and appendTemporalBound
     * swap in a fresh buffer for a while and restore the outer one from scopeStack, so read it
     * through this field rather than keeping a reference across calls. It is null outside
     * generate.
     */
    private StringBuffer output;
    /**
     * Holds outer output buffers while a temporary one collects temporal constraint text. Each
     * push in those two methods is paired with a pop, so the buffers come back in last-in,
     * first-out order.
     */
    private Stack scopeStack;
    /**
     * Set to true only by visit(NdWhitespace). appendText, appendChar and appendTextAdjusted clear
     * it, while appendReplacement and the raw appends of whitespace or temporal text leave it
     * unchanged. While it is set, the next text node loses its leading indentation and one line
     * break.
     */
    private boolean whitespacePending;
    /**
     * True only while appendBody walks a body's children. visit(NdContentSection) and
     * visit(NdNamedContent) throw while it is set, so a body may hold text, whitespace, notes and
     * unresolved nodes, but no tagged declarations or sections.
     */
    private boolean insideNamedContent;
    /**
     * Caller-supplied source of replacement text for unresolved nodes. When it is null, each visit
     * for such a node throws before appendReplacement is reached.
     */
    private NdUnresolvedContentHandler unresolvedHandler;
    /**
     * Formats the structured-body, structured-rule-body, structured-priority,
     * structured-initializer, structured-initial-value, structured-collection and
     * structured-constraint elements; its result is appended as returned. A new one is created on
     * each generate call.
     */
    private TemplateRuleWriter structuredRenderer;

    /**
     * Codes for the tag names in TAG_CODES, used as switch labels in visit(NdNamedContent) and
     * appendProperties, so each value must be distinct. Type, temporal-from-constraint and
     * temporal-to-constraint have codes but no case in that switch, so meeting one of them
     * directly raises UnhandledTag. Those three are only read through their parent's locateChild.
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


    /**
     * toIdentifier replaces each character in this table with an underscore. Any character not
     * listed, such as letters, digits, underscores or line breaks, is kept as it is.
     */
    private static final char[] INVALID_NAME_CHARS = {
            // spaces and tabs
            ' ', '\t', 
            //separators
            ';', '?', ',', '.', ':', '/',
            // * , +, -, ( and ), and double quotes    
            '*', '+', '-', '(', ')', '"', 
            // ! and > and < and & have special meaning
            '!', '>', '<', '&',
            // less common 
            '~', '@', '$', '^', '[', ']', '\\', '|', '`'};

   /**
    * a list of digits
    */
   private static final String[] DIGITS = new String[] { 
       "0", "1", "2", "3", "4", 
       "5", "6", "7", "8", "9" 
    };

    /**
     * Maps each tag name to its TAG_ code. tagCode throws InvalidObjectTag for any name that is
     * not a key here.
     */
    private static Hashtable TAG_CODES;

    static {
        // A capacity of 37 with load factor 1.0 holds all 36 entries without the table having to
        // grow.
        TAG_CODES = new Hashtable(37, 1.0F);
        TAG_CODES.put("comment", new Integer(TAG_COMMENT));
        TAG_CODES.put("type", new Integer(TAG_TYPE));
        TAG_CODES.put("name", new Integer(TAG_NAME));
        TAG_CODES.put("class", new Integer(TAG_CLASS));
        TAG_CODES.put("properties", new Integer(TAG_PROPERTIES));
        TAG_CODES.put("property", new Integer(TAG_PROPERTY));
        TAG_CODES.put("association", new Integer(TAG_ASSOCIATION));
        TAG_CODES.put("assoc-from", new Integer(TAG_ASSOC_FROM));
        TAG_CODES.put("assoc-to", new Integer(TAG_ASSOC_TO));
        TAG_CODES.put("array", new Integer(TAG_ARRAY));
        TAG_CODES.put("initializer", new Integer(TAG_INITIALIZER));
        TAG_CODES.put("named-object", new Integer(TAG_NAMED_OBJECT));
        TAG_CODES.put("enumeration", new Integer(TAG_ENUMERATION));
        TAG_CODES.put("enum-items", new Integer(TAG_ENUM_ITEMS));
        TAG_CODES.put("enum-item", new Integer(TAG_ENUM_ITEM));
        TAG_CODES.put("pattern", new Integer(TAG_PATTERN));
        TAG_CODES.put("collection", new Integer(TAG_COLLECTION));
        TAG_CODES.put("constraint", new Integer(TAG_CONSTRAINT));
        TAG_CODES.put("variable", new Integer(TAG_VARIABLE));
        TAG_CODES.put("ruleset", new Integer(TAG_RULESET));
        TAG_CODES.put("parameters", new Integer(TAG_PARAMETERS));
        TAG_CODES.put("parameter", new Integer(TAG_PARAMETER));
        TAG_CODES.put("ruleset-body", new Integer(TAG_RULESET_BODY));
        TAG_CODES.put("rule", new Integer(TAG_RULE));
        TAG_CODES.put("priority", new Integer(TAG_PRIORITY));
        TAG_CODES.put("property-event-rule", new Integer(TAG_PROPERTY_EVENT_RULE));
        TAG_CODES.put("property-name", new Integer(TAG_PROPERTY_NAME));
        TAG_CODES.put("class-name", new Integer(TAG_CLASS_NAME));
        TAG_CODES.put("object-event-rule", new Integer(TAG_OBJECT_EVENT_RULE));
        TAG_CODES.put("function", new Integer(TAG_FUNCTION));
        TAG_CODES.put("body", new Integer(TAG_BODY));
        TAG_CODES.put("temporal-constraints", new Integer(TAG_TEMPORAL_CONSTRAINTS));
        TAG_CODES.put("temporal-from-constraint", new Integer(TAG_TEMPORAL_FROM_CONSTRAINT));
        TAG_CODES.put("temporal-to-constraint", new Integer(TAG_TEMPORAL_TO_CONSTRAINT));
        TAG_CODES.put("execution-mode", new Integer(TAG_EXECUTION_MODE));
        TAG_CODES.put("functional-execution-mode", new Integer(TAG_FUNCTIONAL_EXECUTION_MODE));
    }


    /**
     * Elements that do not require mixed content formatting.
     */
    private static Hashtable NON_MIXED_ELEMENTS;

    static {
        final Boolean TRUE = Boolean.TRUE;
        // A name listed here makes isElementMixed return false. Any other name counts as mixed,
        // including tag names such as comment, name, type, initializer, body and priority.
        NON_MIXED_ELEMENTS = new Hashtable(101, 1.0F);

        NON_MIXED_ELEMENTS.put ("class", TRUE);
        NON_MIXED_ELEMENTS.put ("properties", TRUE);
        NON_MIXED_ELEMENTS.put ("property", TRUE);
        NON_MIXED_ELEMENTS.put ("array", TRUE);
        NON_MIXED_ELEMENTS.put ("association", TRUE);
        NON_MIXED_ELEMENTS.put ("assoc-from", TRUE);
        NON_MIXED_ELEMENTS.put ("assoc-to", TRUE);
        NON_MIXED_ELEMENTS.put ("named-object", TRUE);
        NON_MIXED_ELEMENTS.put ("enumeration", TRUE);
        NON_MIXED_ELEMENTS.put ("enum-items", TRUE);
        NON_MIXED_ELEMENTS.put ("pattern", TRUE);
        NON_MIXED_ELEMENTS.put ("variable", TRUE);
        NON_MIXED_ELEMENTS.put ("ruleset", TRUE);
        NON_MIXED_ELEMENTS.put ("parameters", TRUE);
        NON_MIXED_ELEMENTS.put ("parameter", TRUE);
        NON_MIXED_ELEMENTS.put ("ruleset-body", TRUE);
        NON_MIXED_ELEMENTS.put ("rule", TRUE);
        NON_MIXED_ELEMENTS.put ("property-event-rule", TRUE);
        NON_MIXED_ELEMENTS.put ("object-event-rule", TRUE);
        NON_MIXED_ELEMENTS.put ("function", TRUE);


        // Names from here on are not keys of TAG_CODES, so visit(NdNamedContent) rejects them with
        // InvalidObjectTag. In this table they only affect the answer of isElementMixed.
        NON_MIXED_ELEMENTS.put ("and", TRUE);
        NON_MIXED_ELEMENTS.put ("arg", TRUE);
        NON_MIXED_ELEMENTS.put ("arithmetic", TRUE);
        NON_MIXED_ELEMENTS.put ("arithmetic-assignment", TRUE);
        NON_MIXED_ELEMENTS.put ("assignment", TRUE);
        NON_MIXED_ELEMENTS.put ("available", TRUE);

        NON_MIXED_ELEMENTS.put ("between", TRUE);
        NON_MIXED_ELEMENTS.put ("binding", TRUE);
        NON_MIXED_ELEMENTS.put ("blank-string-test", TRUE);
        NON_MIXED_ELEMENTS.put ("block", TRUE);

        NON_MIXED_ELEMENTS.put ("call", TRUE);
        NON_MIXED_ELEMENTS.put ("case", TRUE);
        NON_MIXED_ELEMENTS.put ("case-action", TRUE);
        NON_MIXED_ELEMENTS.put ("cast", TRUE);
        NON_MIXED_ELEMENTS.put ("catch", TRUE);
        NON_MIXED_ELEMENTS.put ("class-test", TRUE);
        NON_MIXED_ELEMENTS.put ("comparison", TRUE);
        NON_MIXED_ELEMENTS.put ("concat", TRUE);
        NON_MIXED_ELEMENTS.put ("const-built-in", TRUE);
        NON_MIXED_ELEMENTS.put ("create", TRUE);

        NON_MIXED_ELEMENTS.put ("decrement-by", TRUE);
        NON_MIXED_ELEMENTS.put ("delete", TRUE);
        NON_MIXED_ELEMENTS.put ("divide-by", TRUE);
        NON_MIXED_ELEMENTS.put ("divided-by", TRUE);
        NON_MIXED_ELEMENTS.put ("do", TRUE);

        NON_MIXED_ELEMENTS.put ("else", TRUE);
        NON_MIXED_ELEMENTS.put ("empty-collection-test", TRUE);
        NON_MIXED_ELEMENTS.put ("eq", TRUE);
        NON_MIXED_ELEMENTS.put ("every", TRUE);

        NON_MIXED_ELEMENTS.put ("finally", TRUE);
        NON_MIXED_ELEMENTS.put ("for-each", TRUE);
        NON_MIXED_ELEMENTS.put ("ge", TRUE);
        NON_MIXED_ELEMENTS.put ("gt", TRUE);

        NON_MIXED_ELEMENTS.put ("if", TRUE);
        NON_MIXED_ELEMENTS.put ("increment-by", TRUE);
        NON_MIXED_ELEMENTS.put ("index", TRUE);
        NON_MIXED_ELEMENTS.put ("indexed", TRUE);
        NON_MIXED_ELEMENTS.put ("instantiation", TRUE);
        NON_MIXED_ELEMENTS.put ("instantiation-assignment", TRUE);
        NON_MIXED_ELEMENTS.put ("int-div", TRUE);
        NON_MIXED_ELEMENTS.put ("it", TRUE);

        NON_MIXED_ELEMENTS.put ("le", TRUE);
        NON_MIXED_ELEMENTS.put ("local-named-object", TRUE);
        NON_MIXED_ELEMENTS.put ("logical", TRUE);
        NON_MIXED_ELEMENTS.put ("loop", TRUE);
        NON_MIXED_ELEMENTS.put ("lower-limit", TRUE);
        NON_MIXED_ELEMENTS.put ("lt", TRUE);

        NON_MIXED_ELEMENTS.put ("member-property", TRUE);
        NON_MIXED_ELEMENTS.put ("method", TRUE);
        NON_MIXED_ELEMENTS.put ("minus", TRUE);
        NON_MIXED_ELEMENTS.put ("mod", TRUE);
        NON_MIXED_ELEMENTS.put ("multiply-by", TRUE);

        NON_MIXED_ELEMENTS.put ("ne", TRUE);
        NON_MIXED_ELEMENTS.put ("new", TRUE);
        NON_MIXED_ELEMENTS.put ("not", TRUE);

        NON_MIXED_ELEMENTS.put ("old", TRUE);
        NON_MIXED_ELEMENTS.put ("or", TRUE);
        NON_MIXED_ELEMENTS.put ("otherwise", TRUE);
        NON_MIXED_ELEMENTS.put ("plus", TRUE);
        NON_MIXED_ELEMENTS.put ("plus-minus-unary", TRUE);

        NON_MIXED_ELEMENTS.put ("quantified-test", TRUE);
        NON_MIXED_ELEMENTS.put ("quantity", TRUE);

        NON_MIXED_ELEMENTS.put ("raw", TRUE);
        NON_MIXED_ELEMENTS.put ("return", TRUE);
        NON_MIXED_ELEMENTS.put ("rule-action-else", TRUE);
        NON_MIXED_ELEMENTS.put ("rule-action-then", TRUE);
        NON_MIXED_ELEMENTS.put ("rule-condition", TRUE);
        NON_MIXED_ELEMENTS.put ("select", TRUE);
        NON_MIXED_ELEMENTS.put ("string-contains", TRUE);
        NON_MIXED_ELEMENTS.put ("string-ends-with", TRUE);
        NON_MIXED_ELEMENTS.put ("string-is-contained-in", TRUE);
        NON_MIXED_ELEMENTS.put ("string-regex-contains-match", TRUE);
        NON_MIXED_ELEMENTS.put ("string-regex-exactly-matches", TRUE);
        NON_MIXED_ELEMENTS.put ("string-starts-with", TRUE);
        NON_MIXED_ELEMENTS.put ("structured-body", TRUE);
        NON_MIXED_ELEMENTS.put ("structured-collection", TRUE);
        NON_MIXED_ELEMENTS.put ("structured-constraint", TRUE);
        NON_MIXED_ELEMENTS.put ("structured-initial-value", TRUE);
        NON_MIXED_ELEMENTS.put ("structured-initializer", TRUE);
        NON_MIXED_ELEMENTS.put ("structured-priority", TRUE);
        NON_MIXED_ELEMENTS.put ("structured-rule-body", TRUE);
        NON_MIXED_ELEMENTS.put ("test", TRUE);
        NON_MIXED_ELEMENTS.put ("then", TRUE);
        NON_MIXED_ELEMENTS.put ("throw", TRUE);
        NON_MIXED_ELEMENTS.put ("times", TRUE);
        NON_MIXED_ELEMENTS.put ("try", TRUE);
        NON_MIXED_ELEMENTS.put ("try-body", TRUE);

        NON_MIXED_ELEMENTS.put ("until", TRUE);

        NON_MIXED_ELEMENTS.put ("variable-declaration", TRUE);

        NON_MIXED_ELEMENTS.put ("upper-limit", TRUE);

        NON_MIXED_ELEMENTS.put ("while", TRUE);
        
        NON_MIXED_ELEMENTS.put ("zero", TRUE);
    }
	
	/**
	 * Elements that will be indented in formatted text.
	 */
	private static Hashtable INDENTED_ELEMENTS;
	
	static {
		final Boolean TRUE = Boolean.TRUE;
		// A name listed here makes isElementIndented return true. The first group repeats the
		// declaration tags of NON_MIXED_ELEMENTS. The second group covers only part of the other
		// names: and, or, eq, plus, times, it and zero are non-mixed but not indented.
		INDENTED_ELEMENTS = new Hashtable(101, 1.0F);
		
		INDENTED_ELEMENTS.put ("class", TRUE);
        INDENTED_ELEMENTS.put ("properties", TRUE);
        INDENTED_ELEMENTS.put ("property", TRUE);
        INDENTED_ELEMENTS.put ("array", TRUE);
        INDENTED_ELEMENTS.put ("association", TRUE);
        INDENTED_ELEMENTS.put ("assoc-from", TRUE);
        INDENTED_ELEMENTS.put ("assoc-to", TRUE);
        INDENTED_ELEMENTS.put ("named-object", TRUE);
        INDENTED_ELEMENTS.put ("enumeration", TRUE);
        INDENTED_ELEMENTS.put ("enum-items", TRUE);
        INDENTED_ELEMENTS.put ("pattern", TRUE);
        INDENTED_ELEMENTS.put ("variable", TRUE);
        INDENTED_ELEMENTS.put ("ruleset", TRUE);
        INDENTED_ELEMENTS.put ("parameters", TRUE);
        INDENTED_ELEMENTS.put ("parameter", TRUE);
        INDENTED_ELEMENTS.put ("ruleset-body", TRUE);
        INDENTED_ELEMENTS.put ("rule", TRUE);
        INDENTED_ELEMENTS.put ("property-event-rule", TRUE);
        INDENTED_ELEMENTS.put ("object-event-rule", TRUE);
        INDENTED_ELEMENTS.put ("function", TRUE);
		
		
        INDENTED_ELEMENTS.put ("arg", TRUE);
        INDENTED_ELEMENTS.put ("arithmetic", TRUE);
        INDENTED_ELEMENTS.put ("arithmetic-assignment", TRUE);
        INDENTED_ELEMENTS.put ("assignment", TRUE);
        INDENTED_ELEMENTS.put ("available", TRUE);
		
		INDENTED_ELEMENTS.put ("between", TRUE);
        INDENTED_ELEMENTS.put ("binding", TRUE);
        INDENTED_ELEMENTS.put ("blank-string-test", TRUE);
        INDENTED_ELEMENTS.put ("block", TRUE);
		
		INDENTED_ELEMENTS.put ("call", TRUE);
        INDENTED_ELEMENTS.put ("case", TRUE);
        INDENTED_ELEMENTS.put ("case-action", TRUE);
        INDENTED_ELEMENTS.put ("cast", TRUE);
        INDENTED_ELEMENTS.put ("catch", TRUE);
        INDENTED_ELEMENTS.put ("class-test", TRUE);
        INDENTED_ELEMENTS.put ("comparison", TRUE);
        INDENTED_ELEMENTS.put ("concat", TRUE);
		INDENTED_ELEMENTS.put ("create", TRUE);
		
		INDENTED_ELEMENTS.put ("decrement-by", TRUE);
        INDENTED_ELEMENTS.put ("delete", TRUE);
        INDENTED_ELEMENTS.put ("divide-by", TRUE);
        INDENTED_ELEMENTS.put ("do", TRUE);
		
		INDENTED_ELEMENTS.put ("else", TRUE);
        INDENTED_ELEMENTS.put ("empty-collection-test", TRUE);
		
		INDENTED_ELEMENTS.put ("finally", TRUE);
        INDENTED_ELEMENTS.put ("for-each", TRUE);
		
		INDENTED_ELEMENTS.put ("if", TRUE);
        INDENTED_ELEMENTS.put ("increment-by", TRUE);
        INDENTED_ELEMENTS.put ("index", TRUE);
        INDENTED_ELEMENTS.put ("indexed", TRUE);
        INDENTED_ELEMENTS.put ("instantiation", TRUE);
        INDENTED_ELEMENTS.put ("instantiation-assignment", TRUE);
		
		INDENTED_ELEMENTS.put ("local-named-object", TRUE);
        INDENTED_ELEMENTS.put ("logical", TRUE);
        INDENTED_ELEMENTS.put ("loop", TRUE);
        INDENTED_ELEMENTS.put ("lower-limit", TRUE);
		
		INDENTED_ELEMENTS.put ("member-property", TRUE);
        INDENTED_ELEMENTS.put ("method", TRUE);
        INDENTED_ELEMENTS.put ("multiply-by", TRUE);
		
		INDENTED_ELEMENTS.put ("new", TRUE);
        INDENTED_ELEMENTS.put ("not", TRUE);
		
		INDENTED_ELEMENTS.put ("old", TRUE);
        INDENTED_ELEMENTS.put ("otherwise", TRUE);
		
		INDENTED_ELEMENTS.put ("plus-minus-unary", TRUE);
		
		INDENTED_ELEMENTS.put ("quantified-test", TRUE);
		INDENTED_ELEMENTS.put ("quantity", TRUE);
		
		INDENTED_ELEMENTS.put ("raw", TRUE);
        INDENTED_ELEMENTS.put ("return", TRUE);
        INDENTED_ELEMENTS.put ("rule-action-else", TRUE);
        INDENTED_ELEMENTS.put ("rule-action-then", TRUE);
        INDENTED_ELEMENTS.put ("rule-condition", TRUE);
		INDENTED_ELEMENTS.put ("select", TRUE);

		INDENTED_ELEMENTS.put ("structured-body", TRUE);
        INDENTED_ELEMENTS.put ("structured-collection", TRUE);
        INDENTED_ELEMENTS.put ("structured-constraint", TRUE);
        INDENTED_ELEMENTS.put ("structured-initial-value", TRUE);
        INDENTED_ELEMENTS.put ("structured-initializer", TRUE);
        INDENTED_ELEMENTS.put ("structured-priority", TRUE);
        INDENTED_ELEMENTS.put ("structured-rule-body", TRUE);
		
		INDENTED_ELEMENTS.put ("test", TRUE);
        INDENTED_ELEMENTS.put ("then", TRUE);
        INDENTED_ELEMENTS.put ("throw", TRUE);
        INDENTED_ELEMENTS.put ("try", TRUE);
        INDENTED_ELEMENTS.put ("try-body", TRUE);
		
		INDENTED_ELEMENTS.put ("until", TRUE);
		
		INDENTED_ELEMENTS.put ("variable-declaration", TRUE);
        INDENTED_ELEMENTS.put ("upper-limit", TRUE);
		
		INDENTED_ELEMENTS.put ("while", TRUE);
	}

	/**
	 * Generates the SRL text contained in the given section.
	 * 
	 * @param section the content section to generate text for.
	 * @param handler used to calculate replacement text for
	 * unresolved nodes (placeholders, foreach etc). May be null, 
	 * in which case attempting to generate text for such nodes
	 * will cause an exception.
	 * @return the generated text.
	 * @throws NdTemplateException if generation fails
	 */
	public String generate(
		NdContentContainer section,
		NdUnresolvedContentHandler handler)
		throws NdTemplateException
	{
		// Every field used during generation is reset here before accept runs, so text or flags
		// left by an earlier call, even one that threw, do not reach this one. The returned text
		// is whatever the visit overloads appended to output. The finally block drops the handler
		// and the buffer whether generation succeeds or throws; structuredRenderer and scopeStack
		// keep their last values until the next call.
		try {
			unresolvedHandler = handler;
			structuredRenderer = new TemplateRuleWriter();
			output = new StringBuffer();
			scopeStack = new Stack();
			whitespacePending = false;
			insideNamedContent = false;
			section.accept(this);
			String txt = output.toString();
			return txt;
		}
		finally {
			unresolvedHandler = null;
			output = null;
		}
	}

	/**
	 * Reports if the given element name supports mixed content handling.
	 * 
	 * @param name the element name.
	 * @return <code>true</code> if the element supports mixed content
	 */
	public boolean isElementMixed(String name) {
		// Looks only in NON_MIXED_ELEMENTS, so unknown names and every tag name not listed there
		// report true. For example, "rule" gives false while "comment" gives true.
		if (NON_MIXED_ELEMENTS.get(name) != null)
			return false;
		else
			return true;
	}
	
	/**
	 * Reports if the given element name needs to be indented
	 * when formatting its text.
	 * 
	 * @param name the element name.
	 * @return <code>true</code> if the element needs to be indented
	 */
	public boolean isElementIndented(String name) {
		// True only for names in INDENTED_ELEMENTS. For example, "if" gives true, but "and", which
		// is non-mixed, gives false.
		if (INDENTED_ELEMENTS.get(name) == null)
			return false;
		else
			return true;
	}

	/**
	 * Clearing whitespacePending here means that once generated text follows a whitespace node,
	 * later text nodes are no longer trimmed.
	 */
	private void appendText(final String text) {
		whitespacePending = false;
		output.append(text);
	}

	private void appendChar(char c) {
		whitespacePending = false;
		output.append(c);
	}

	/**
	 * Reports last char in output buffer (excluding whitespace)
	 * @return the last char, or \0 if none
	 */
	private char lastNonWhitespaceChar() {
		// Scans backward from the end. An empty buffer, or one that holds only whitespace, gives
		// '\0', which matches none of the separator cases its callers test for.
		for (int i = output.length(); --i >= 0;) {
			char c = output.charAt(i);
			if (!Character.isWhitespace(c)) {
				return (c);
			}
		}
		return '\0';
	}

	/**
	 * Reports if the text buffer ends with a block terminator
	 * 
	 * @return <code>true</code> if the text buffer ends with a block terminator.
	 */
	private boolean endsWithTerminator() {
		// Same backward scan as lastNonWhitespaceChar, except that a closing brace does not count
		// here. Text ending in "}\n" gives false, so appendNamedObject still adds a period after a
		// properties block.
		int pos = output.length() - 1;
		char c = 0;

		while (true) {
			if (pos < 0) {
				return false;
			}
			c = output.charAt(pos--);
			if (!Character.isWhitespace(c)) {
				break;
			}
		}

		switch (c) {
			case '.' :
			case ';' :
			case ',' :
				return true;
			default :
				return false;
		}
	}

	/**
	 * Reports if the text buffer ends with a block terminator
	 * or with a block closing separator.
	 * 
	 * @return <code>true</code> if the text buffer ends with a 
	 * block terminator or a block closing separator.
	 */
	private boolean endsWithClosingSeparator() {
		// Used by appendRule and appendClass. Unlike endsWithTerminator it accepts '}', so a rule
		// body that ends in a closing brace, or a class whose properties block ends in "}\n", gets
		// no extra period.
		char c = lastNonWhitespaceChar();
		switch (c) {
			case '.' :
			case ';' :
			case ',' :
			case '}' :
				return true;
			default :
				return false;
		}
	}

	/**
	 * Examples with whitespace pending: "  \nfoo" becomes "foo". " foo" stops at 'f' in the loop
	 * and then loses its single leading space, giving "foo"; with preserveSpace it stays " foo".
	 * Without whitespace pending the text is appended unchanged.
	 */
	private void appendTextAdjusted(String text, boolean preserveSpace) {
		//after pending whitespace, drop leading spaces and tabs up to
		//and including the first line break
		if (whitespacePending) {
			boolean hasReturn = false;
			int txtLength = text.length();
			// At most one line break, and the spaces or tabs before it, are removed. If a
			// non-whitespace character comes first, nothing is removed here, and spaces or tabs
			// with no line break are left to the single-space check below.
			for (int pos = 0; (pos < txtLength) && (!hasReturn); ++pos) {
				char c = text.charAt(pos);
				if (c == '\n') {
					hasReturn = true;
					text = text.substring(pos + 1, txtLength);
				}
				else if ((c == ' ') || (c == '\t')) {
					;
				}
				else {
					//non-whitespace, bail out
					hasReturn = true;
				}
			}

			//if first char is a space, eliminate it
			if (!preserveSpace) {
				txtLength = text.length();
				if ((txtLength > 0) && (text.charAt(0) == ' ')) {
					// Only the first space is removed. After the collapsing in visit(NdText), text
					// whose spacing is not preserved starts with at most one space anyway.
					text = (txtLength > 1) ? text.substring(1) : new String();
				}
			}
		}
		whitespacePending = false;
		output.append(text);
	}

	/**
	 * Sections may only appear outside bodies. The children are visited in order into the same
	 * buffer, so the section's recorded span covers all of their text.
	 */
	public void visit(NdContentSection section) throws NdTemplateException {
		if (insideNamedContent) {
			throw new NdTemplateException(NdStrings.getString("IllegalContentSection"));
		}
		setTextStart(section, output.length());
		NdContentElement[] children = section.getElements();
		for (int i = 0; i < children.length; ++i) {
			children[i].accept(this);
		}
		setTextEnd(section, output.length());
	}

	public void visit(NdText textNode) {
		String txt = textNode.getText();
		setTextStart(textNode, output.length());

		//collapse returns, tabs and spaces to 1 space
		boolean preserveSpace = textNode.isWhitespacePreserved();
		if (!preserveSpace) {
			// Only line feeds and tabs become spaces here; other whitespace characters pass
			// through unchanged.
			char[] c = txt.toCharArray();
			for (int i = 0; i < c.length; ++i) {
				char ch = c[i];
				if ((ch == '\n') || (ch == '\t')) {
					c[i] = ' ';
				}
			}
			// Worked example: "a\t\n b" first becomes "a   b". The scan starts a run at index 1
			// and meets 'b' at index 4. It builds a buffer of 5 - 3 + 1 = 3 characters, "a b", and
			// resumes from index 1. A trailing run such as "a  " is cut to "a " by the third
			// branch, and a single trailing space is left as it is.
			int wsStart = -1;
			boolean wsMode = false;
			for (int i = 0; i < c.length; ++i) {
				char ch = c[i];
				if ((!wsMode) && (ch == ' ')) {
					wsStart = i;
					wsMode = true;
				}
				else if ((wsMode) && (ch != ' ')) {
					//at end of whitespace and there is more
					char[] newBuf = new char[c.length - (i - wsStart) + 1];
					System.arraycopy(c, 0, newBuf, 0, wsStart);
					newBuf[wsStart] = ' ';
					System.arraycopy(c, i, newBuf, wsStart + 1, c.length - i);
					c = newBuf;
					// Moving i back to wsStart makes the scan continue just after the one kept
					// space, because the buffer has shrunk and later indices have shifted.
					i = wsStart;
					wsMode = false;
				}
				else if ((wsMode) && (i == (c.length - 1))) {
					//only whitespace at end
					char[] newBuf = new char[c.length - (i - wsStart)];
					System.arraycopy(c, 0, newBuf, 0, wsStart);
					newBuf[wsStart] = ' ';
					c = newBuf;
					i = wsStart;
					wsMode = false;
				}
			}
			txt = new String(c);
		}

		//if nothing was output yet, skip text made only of whitespace
		if (output.length() == 0) {
			// This test also covers preserved text, where line breaks and tabs survive, so
			// whitespace-only text never starts the output. The node still gets a span, which is
			// then empty.
			int txtLength = txt.length();
			boolean foundNonWs = false;
			for (int i = 0; i < txtLength; ++i) {
				char head = txt.charAt(i);
				if ((head == ' ') || (head == '\n') || (head == '\t')) {
				}
				else {
					foundNonWs = true;
					break;
				}
			}
			if (foundNonWs) {
				appendTextAdjusted(txt, preserveSpace);
			}
		}
		else {
			appendTextAdjusted(txt, preserveSpace);
		}
		setTextEnd(textNode, output.length());
	}

	public void visit(NdWhitespace node) {
		setTextStart(node, output.length());
		// The whitespace is written raw, without the trimming applied to text. The flag makes the
		// following text node drop its indentation and one line break so the break is not
		// repeated.
		whitespacePending = true;
		output.append(node.getWhitespace());
		setTextEnd(node, output.length());
	}

	public void visit(NdNamedContent node) throws NdTemplateException {
		// A recognised tag goes to its append method, and the recorded span covers everything that
		// method writes, including the comments and blank lines it adds. An unknown name fails in
		// tagCode with InvalidObjectTag, and a known code with no case here fails with
		// UnhandledTag.
		if (insideNamedContent) {
			throw new NdTemplateException(NdStrings.formatOne("IllegalTag", node.getName()));
		}
		setTextStart(node, output.length());
		switch (tagCode(node)) {
			case TAG_COMMENT :
				appendComment(node);
				break;
			case TAG_NAME :
				appendName(node);
				break;
			case TAG_CLASS :
				appendClass(node);
				break;
			case TAG_PROPERTIES :
				appendProperties(node);
				break;
			case TAG_PROPERTY :
				appendProperty(node);
				break;
			case TAG_ASSOCIATION :
				appendAssociation(node);
				break;
			// These two tags, like enum-item, collection, constraint and body, only copy their
			// children through appendBody. Their content may therefore hold text and unresolved
			// nodes but no nested tags.
			case TAG_ASSOC_FROM :
				appendBody(node);
				break;
			case TAG_ASSOC_TO :
				appendBody(node);
				break;
			case TAG_ARRAY :
				appendArray(node);
				break;
			case TAG_INITIALIZER :
				appendInitializer(node, true);
				break;
			case TAG_NAMED_OBJECT :
				appendNamedObject(node);
				break;
			case TAG_ENUMERATION :
				appendEnumeration(node);
				break;
			case TAG_ENUM_ITEMS :
				appendEnumItems(node);
				break;
			case TAG_ENUM_ITEM :
				appendBody(node);
				break;
			case TAG_PATTERN :
				appendPattern(node);
				break;
			case TAG_COLLECTION :
				appendBody(node);
				break;
			case TAG_CONSTRAINT :
				appendBody(node);
				break;
			case TAG_VARIABLE :
				appendVariable(node);
				break;
			case TAG_RULESET :
				appendRuleset(node);
				break;
			case TAG_PARAMETERS :
				appendParameters(node);
				break;
			case TAG_PARAMETER :
				appendParameter(node);
				break;
			case TAG_RULESET_BODY :
				appendRulesetBody(node);
				break;
			case TAG_RULE :
				appendRule(node);
				break;
			case TAG_PRIORITY :
				appendPriority(node, false);
				break;
			case TAG_PROPERTY_EVENT_RULE :
				appendPropertyEventRule(node);
				break;
			case TAG_PROPERTY_NAME :
				appendName(node);
				break;
			case TAG_CLASS_NAME :
				appendName(node);
				break;
			case TAG_OBJECT_EVENT_RULE :
				appendObjectEventRule(node);
				break;
			case TAG_FUNCTION :
				appendFunction(node);
				break;
			case TAG_BODY :
				appendBody(node);
				break;
			case TAG_TEMPORAL_CONSTRAINTS :
				appendTemporalConstraints(node);
				break;
			case TAG_EXECUTION_MODE :
				appendExecutionMode(node);
				break;
			case TAG_FUNCTIONAL_EXECUTION_MODE :
				appendFunctionalExecutionMode(node);
				break;
			default :
				throw new NdTemplateException(NdStrings.formatOne("UnhandledTag", node.getName()));
		}
		setTextEnd(node, output.length());
	}

	/**
	 * Notes produce no text and record no span.
	 */
	public void visit(NdNote node) {
		;
	}

	/**
	 * The handler is not checked here, because each visit that calls this has already thrown when
	 * it is null. The replacement is appended raw, so whitespacePending keeps its value across it,
	 * and the node's own children are never visited.
	 */
	private void appendReplacement(NdContentElement element)
		throws NdTemplateException {
		setTextStart(element, output.length());
		output.append(unresolvedHandler.getReplacementText(element));
		setTextEnd(element, output.length());
	}

	/**
	 * This visit and the ones for placeholders, foreach, lists, static placeholders and ifs share
	 * the same shape and differ only in the message key. None of them checks insideNamedContent,
	 * so they are accepted both at top level and inside bodies.
	 */
	public void visit(NdContentContainer container) throws NdTemplateException {
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalContentContainer"));
		appendReplacement(container);
	}

	public void visit(NdPlaceholder placeholder) throws NdTemplateException {
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalPlaceholder"));
		appendReplacement(placeholder);
	}

	public void visit(NdForeach node) throws NdTemplateException {
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalForeach"));
		appendReplacement(node);
	}

	public void visit(NdList list) throws NdTemplateException {
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalList"));
		appendReplacement(list);
	}

	/**
	 * The lookup is by exact, case-sensitive tag name, so "Rule" would not be found.
	 */
	private int tagCode(NdNamedContent node) throws NdTemplateException {
		Integer retValue = (Integer) TAG_CODES.get(node.getName());
		if (retValue == null) {
			throw new NdTemplateException(NdStrings.formatOne("InvalidObjectTag", node.getName()));
		}
		return retValue.intValue();
	}
	
	/**
	 * If the output contains non-whitespace text, appends line breaks
	 * until it ends with two of them.
	 */
	private void ensureBlankLines() {
		// Worked cases: "foo" gets two line breaks and "foo\n" gets one. "foo\n\n" or "foo\n \n"
		// gets none, because the scan stops after two breaks. An empty or all-whitespace buffer
		// also gets none, because no non-whitespace character is found.
		int pos;
		int nChars = output.length();
		boolean nonWs = false;
		int nBlanks = 0;
		for (pos = nChars-1; (pos >= 0) && (!((nBlanks >= 2) || (nonWs))); --pos) {
			char c = output.charAt(pos);
			if (c == '\n') {
				++nBlanks;
			}
			else if ((c == ' ') || (c == '\t')) {
			}
			else {
				nonWs = true;
			}
		}
		if (nonWs) {
			while (nBlanks++ != 2) {
				output.append('\n');
			}
		}
	}

	private void appendComment(NdNamedContent comment)
		throws NdTemplateException {
		// The text of all children is joined first, so one comment may be split over several text
		// nodes. Worked cases: "first\n  second" writes "// first\n// second\n". "a\n" writes "//
		// a\n\n", because the loop ends after the last break and the final newline is still added.
		// An empty comment writes just "\n". A ClassCastException during the walk becomes
		// InvalidContentModel.
		try {
			NdContentElement[] elements = comment.getElements();
			StringBuffer data = new StringBuffer();
			for (int i = 0; i < elements.length; i++) {
				data.append(elements[i].getText());
			}
			String text = data.toString();
			int start = 0;
			int pos = 0;
			int end = text.length();
			// The blank lines go in before the first "// ", so the comment is set off from earlier
			// output.
			ensureBlankLines();
			while ((pos != -1) && (start < end)) {
				appendText("// ");
				pos = text.indexOf('\n', start);
				if (pos != -1) {
					if (pos > start) {
						appendText(text.substring(start, pos).trim());
					}
					start = pos + 1;
					appendChar('\n');
				}
				else {
					appendText(text.substring(start).trim());
				}
			}
			appendChar('\n');
		}
		catch (ClassCastException cce) {
			throw new NdTemplateException(NdStrings.getString("InvalidContentModel"));
		}
	}
	
	private void appendDeclarationHeader(NdNamedContent top, String decl)
		throws NdTemplateException 
	{
		int index;

		// Output order: comment, blank lines, optional functional execution mode, keyword, name,
		// optional parameters, optional return type. Because ensureBlankLines runs after the
		// comment, which ends in a line break, one empty line separates the comment from the
		// declaration. A function f with parameter x of type int and type int gives "function
		// f\nfor {\n\tx : a int\n}\nreturning a int".
		index = top.locateChild("comment");
		if (index != -1)
			appendComment((NdNamedContent) top.getElementAt(index));

		ensureBlankLines();


		index = top.locateChild("functional-execution-mode");
		if (index != -1)
			appendFunctionalExecutionMode((NdNamedContent) top.getElementAt(index));
	

		appendText(decl);
		appendChar(' ');

		index = top.locateChild("name");
		// Only the name is required; any other missing part is simply left out.
		if (index == -1)
			throw new NdTemplateException(NdStrings.formatOne("NameMissing", decl));
		appendName((NdNamedContent) top.getElementAt(index));


		index = top.locateChild("parameters");
		if (index != -1)
			appendParameters((NdNamedContent) top.getElementAt(index));
			
		
		top.locateChild("type");
		// The return type is taken from type, then array, then association. Only the first one
		// found is written, after "a " for a type or "an " for the other two.
		if ((index = top.locateChild("type")) != -1) {
			appendText("\nreturning a ");
			appendTypeReference((NdNamedContent) top.getElementAt(index), false);
		}
		else if ((index = top.locateChild("array")) != -1) {
			appendText("\nreturning an ");
			appendArray((NdNamedContent) top.getElementAt(index));
		}
		else if ((index = top.locateChild("association")) != -1) {
			appendText("\nreturning an ");
			appendAssociation((NdNamedContent) top.getElementAt(index));
		}
	}
	
	private void appendFunction(NdNamedContent top) throws NdTemplateException
	{
		// The body comes from structured-body through structuredRenderer when present, otherwise
		// from body through appendBody, whose children may not contain tags. Without either,
		// FunctionBodyMissing is thrown.
		appendDeclarationHeader(top, "function");
		appendText("\nis {\n");
		

		NdNamedContent body = null;
		
		int index;
		if ((index = top.locateChild("structured-body")) != -1) {
			body = (NdNamedContent)top.getElementAt(index);
			appendText(structuredRenderer.format(body));
		}
		else if ((index = top.locateChild("body")) != -1) {
			body = (NdNamedContent)top.getElementAt(index);
			appendBody(body);
		}
		else {
			throw new NdTemplateException(NdStrings.getString("FunctionBodyMissing"));
		}
			
		appendText("\n}\n");
	}
	
	private void appendRuleset(NdNamedContent top) throws NdTemplateException
	{
		// A ruleset-body child is required. It is framed by the header and the "is {" braces in
		// the same way as a function body.
		appendDeclarationHeader(top, "ruleset");
		appendText("\nis {\n");

		NdNamedContent body = null;
		
		int index;
		if ((index = top.locateChild("ruleset-body")) != -1) {
			body = (NdNamedContent)top.getElementAt(index);
			appendRulesetBody(body);
		}
		else {
			throw new NdTemplateException(NdStrings.getString("RulesetBodyMissing"));
		}
		
		appendText("\n}\n");
	}
	
	private void appendRulesetBody(NdNamedContent body) throws NdTemplateException
	{
		// Children are visited with this visitor without setting insideNamedContent, so rules and
		// other tags inside a ruleset body go through visit(NdNamedContent) just as top-level ones
		// do.
		NdContentElement[] elements = body.getElements();
		for (int i = 0; i < elements.length; i++) {
			NdContentElement element = elements[i];
			element.accept(this);
		}
	}
	
	private void appendRule(NdNamedContent top) throws NdTemplateException
	{
		// When there is no comment, ensureBlankLines separates the rule from earlier output. A
		// comment already starts with blank lines and ends in a line break, so the rule keyword
		// follows it directly. Without a name the whole header, including priority, temporal
		// constraints and execution mode, is skipped and only the body is written.
		int index;
		
		// comment
		if ((index = top.locateChild("comment")) != -1) {
			appendComment((NdNamedContent)top.getElementAt(index));
		}
		else
			ensureBlankLines();
			
		//rule
		if ((index = top.locateChild("name")) != -1) {
			appendText("rule ");
			appendName((NdNamedContent)top.getElementAt(index));
			
			// structured-priority takes precedence over priority. Either one is written as "at
			// [immediate ]priority ..." after a separating space.
			if ((index = top.locateChild("structured-priority")) != -1) {
				appendChar(' ');
				appendPriority((NdNamedContent)top.getElementAt(index), true);
			}
			else if ((index = top.locateChild("priority")) != -1) {
				appendChar(' ');
				appendPriority((NdNamedContent)top.getElementAt(index), false);
			}

			
			if ((index = top.locateChild("temporal-constraints")) != -1) {
				appendChar(' ');
				appendTemporalConstraints((NdNamedContent)top.getElementAt(index));
			}
			
			if ((index = top.locateChild("execution-mode")) != -1) {
				appendChar(' ');
				appendExecutionMode((NdNamedContent)top.getElementAt(index));
			}			
			
			appendText("\nis\n");
		}
		//body
		if ((index = top.locateChild("structured-rule-body")) != -1) {
			NdNamedContent body = (NdNamedContent)top.getElementAt(index);
			appendText(structuredRenderer.format(body));
		}
		else if ((index = top.locateChild("body")) != -1) {
			NdNamedContent body = (NdNamedContent)top.getElementAt(index);
			appendBody(body);
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingRuleBody"));
		}

		// The rule is closed with a period unless its text already ends in '.', ';', ',' or '}'.
		// For example, a body ending "x = 1;" is left as it is, and one ending "x = 1" becomes "x
		// = 1.".
		if (!endsWithClosingSeparator()) {
			appendChar('.');
		}
	}
	
	/**
	 * Appends body content, changing base exceptions into context-enhanced exceptions
	 * 
	 * @param bodyElem the body element	
	 * @throws NdTemplateException if unable to append
	 */
	private void appendBody(NdNamedContent bodyElem) throws NdTemplateException
	{
		// Setting the flag before the try and clearing it in finally keeps it from staying set
		// when a child throws. The catch rewraps any failure with this element's tag name, so an
		// error deep in a body reports which tagged element it came from. The inner message is
		// read through NdWrappedException.
		insideNamedContent = true;
		try {
			NdContentElement[] elements = bodyElem.getElements();
			for (int i = 0; i < elements.length; ++i) {
				elements[i].accept(this);
			}
		}
		catch (NdTemplateException te) {
			throw new NdTemplateException(NdStrings.formatTwo("InvalidContentForNode", bodyElem.getName(), ((NdWrappedException) te).getMessage()));
		}
		finally {
			insideNamedContent = false;
		}
	}

	private void appendName(NdNamedContent nameElem) throws NdTemplateException {
		// Every name written by this class passes through toIdentifier, so the characters in
		// INVALID_NAME_CHARS are already replaced.
		appendText(toIdentifier(nameElem));
	}

	static String toIdentifier(NdNamedContent name)
		throws NdTypeParsingException
	{
		// Worked example: a child text "2nd item-count" becomes "2nd_item_count" and then
		// "_2nd_item_count". The digit check runs on each child separately, so children "a" and
		// "3b" give "a_3b", not "a3b". Any child whose getText returns null fails.
		StringBuffer textBuff = new StringBuffer();
		try {
			NdContentElement[] elements = name.getElements();
			for (int i = 0; i < elements.length; i++) {
				String elementText = elements[i].getText();
				if (elementText == null) {
					// An element without text of its own (a dynamic element) cannot form a name
					// and is reported with its class and the tag name.
					throw new NdTypeParsingException(NdStrings.formatTwo("InvalidDynamicElement", elements[i].getClass().toString(), name.getName()));
				}
				for (int j = 0; j < INVALID_NAME_CHARS.length; ++j) 
				{
					elementText = elementText.replace(INVALID_NAME_CHARS[j], '_');
				}
				
				// Each of the ten digit strings is tried as a prefix. The first match adds a
				// single underscore and ends the search.
				for (int k = 0; k < DIGITS.length; k++) {
				    if (elementText.startsWith(DIGITS[k]))
				    {
				        elementText = new StringBuffer("_").append(elementText).toString();
				        break;
				    }
				}
				textBuff.append(elementText);
			}
		}
		catch (ClassCastException cce) {
			throw new NdTypeParsingException(NdStrings.formatOne("InvalidContentForTag", name.getName()));
		}
		return (textBuff.toString());
	}

	private void appendParameters(NdNamedContent elem)
		throws NdTemplateException 
	{
		// An empty parameters element writes nothing, not even the "for" block. Parameters x of
		// type int and y of type Foo give "\nfor {\n\tx : a int,\n\ty : a Foo\n}".
		int nChildren = elem.getElementCount();
		if (nChildren == 0)
			return;

		appendText("\nfor {\n\t");
		try {
			for (int i = 0; i < nChildren; ++i) {
				if (i != 0) {
					appendText(",\n\t");
				}
				NdNamedContent content = (NdNamedContent) elem.getElementAt(i);
				String tag = content.getName();
				if (!tag.equals ("parameter")) {
					throw new NdTemplateException(
						NdStrings.formatOne("InvalidContentForSrlParameters", content.getName()));
				}
				appendParameter (content);
			}
		}
		catch (ClassCastException cce) {
			// The catch covers the whole loop. An unnamed child, and a cast failure while writing
			// a parameter, both end as InvalidUnnamedContentForSrlParameters.
			throw new NdTemplateException(NdStrings.getString("InvalidUnnamedContentForSrlParameters"));
		}
		appendText("\n}");
	}
	
	private void appendParameter(NdNamedContent param)
		throws NdTemplateException
	{
		// A parameter needs a name and one of type, association or array, checked in that order. A
		// type is written as "name : a T", and the other two as "name : an " followed by the text
		// from TypeSpecs. A parameter comment is written before the name, inside the for block.
		int index;
			
		if ((index = param.locateChild("comment")) != -1) 
			appendComment((NdNamedContent)param.getElementAt(index));

		if ((index = param.locateChild("name")) != -1) 
			appendName((NdNamedContent)param.getElementAt(index));
		else
			throw new NdTemplateException(NdStrings.getString("MissingNameForParameter"));
			
		appendText(" : ");
		
		if ((index = param.locateChild("type")) != -1) {
			appendText("a ");
			appendTypeReference((NdNamedContent)param.getElementAt(index), false);
		}
		else if ((index = param.locateChild("association")) != -1) {
			appendText("an ");
			appendAssociation((NdNamedContent)param.getElementAt(index));
		}
		else if ((index = param.locateChild("array")) != -1) {
			appendText("an ");
			appendArray((NdNamedContent)param.getElementAt(index));
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingTypeForParameter"));
		}

	}

	private void appendTypeReference(NdNamedContent reference, boolean useSome)
		throws NdTemplateException
	{
		// With useSome false the caller writes its own article. With true,
		// TypeSpecs.isSomeCustomType picks "some " or "a " from the reference and its identifier.
		String typeName = toIdentifier(reference);
		if (useSome) {
			if (TypeSpecs.isSomeCustomType(reference, typeName))
			    appendText("some ");
			else
			    appendText("a ");
		}
		appendText(typeName);
	}

	private void appendEnumeration(NdNamedContent top)
		throws NdTemplateException
	{
		// Output shape: optional comment, blank lines, "a Name is one of {\n", the items separated
		// by ",\n", then "\n}\n". Both name and enum-items are required.
		int index;

		index = top.locateChild("comment");
		if (index != -1)
			appendComment((NdNamedContent)top.getElementAt(index));
			
		ensureBlankLines();

		//enumeration
		if ((index = top.locateChild("name")) != -1) {
			appendText("a ");
			appendName((NdNamedContent)top.getElementAt(index));
		}
		else
			throw new NdTemplateException(NdStrings.getString("MissingNameForEnumeration"));

		appendText(" is one of {\n");
		
		//items
		if ((index = top.locateChild("enum-items")) != -1)
			appendEnumItems((NdNamedContent)top.getElementAt(index));
		else
			throw new NdTemplateException(NdStrings.getString("MissingEnumItemsForEnumeration"));
		
		appendText("\n}\n");
	}
	
	private void appendEnumItems(NdNamedContent top)
		throws NdTemplateException
	{
		// Every child must be tagged content named enum-item, and each one is copied through
		// appendBody, so items hold only text and unresolved nodes. An unnamed child triggers
		// InvalidContentForEnumItems. With no children, nothing is written between the braces.
		boolean first = true;
		int nItems = top.getElementCount();
		try {
			for (int i = 0; i < nItems; ++i) {
				NdNamedContent item = (NdNamedContent) top.getElementAt(i);
				if (!item.getName().equals("enum-item")) {
					throw new NdTemplateException(NdStrings.formatOne("InvalidContentForSrlEnumeration", item.getName()));
				}
				if (!first)
					appendText(",\n");

				first = false;
				appendBody(item);
			}
		}
		catch (ClassCastException cce) {
			throw new NdTemplateException(NdStrings.getString("InvalidContentForEnumItems"));
		}
	}

	private void appendClass(NdNamedContent top) throws NdTemplateException {
		// Shape: "a Name is a T", or "is an" followed by an array or association, then an optional
		// " with {...}" properties block and an optional initializer. The space before "initially"
		// is written only when no properties block was written, because that block already ends in
		// a line break. Without an initializer, a period closes the class unless the text already
		// ends in a separator or '}'.
		int index;

		index = top.locateChild("comment");
		if (index != -1)
			appendComment((NdNamedContent)top.getElementAt(index));
			
		ensureBlankLines();
		
		if ((index = top.locateChild("name")) != -1) {
			appendText("a ");
			appendName((NdNamedContent)top.getElementAt(index));
		}
		else
			throw new NdTemplateException(NdStrings.getString("MissingNameForClass"));

		if ((index = top.locateChild("type")) != -1) {
			appendText(" is a ");
			appendTypeReference((NdNamedContent)top.getElementAt(index), false);
		}
		else if ((index = top.locateChild("array")) != -1) {
			appendText(" is an ");
			appendArray((NdNamedContent)top.getElementAt(index));
		}
		else if ((index = top.locateChild("association")) != -1) {
			appendText(" is an ");
			appendAssociation((NdNamedContent)top.getElementAt(index));
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingTypeArrayOrAssociationFor"));
		}

		boolean appendedProperties = false;
		if ((index = top.locateChild("properties")) != -1) {
			appendedProperties = appendProperties((NdNamedContent)top.getElementAt(index));
		}

		// initializer may be structured or not
		if ((index = top.locateChild("structured-initializer")) != -1) {
			NdNamedContent initializer = (NdNamedContent) top.getElementAt(index);
			if (!appendedProperties)
				appendChar(' ');
			appendStructuredInitializer(initializer, true);
		}
		else if ((index = top.locateChild("initializer")) != -1) {
			// non-structured
			if (!appendedProperties)
				appendChar(' ');
			appendInitializer((NdNamedContent) top.getElementAt(index), true);
		}
		else {
			if (!endsWithClosingSeparator())
				appendChar('.');
		}
	}

	private boolean appendProperties(NdNamedContent body)
		throws NdTemplateException 
	{
		// Returns whether a block was written; an empty element writes nothing and returns false.
		// Each child must be tagged property. An unknown tag name fails in tagCode with
		// InvalidObjectTag, any other known tag fails with InvalidContentInsideProperties, and
		// unnamed content fails with InvalidContentUnnamedInsideProperties. Properties a and b
		// give " with {\n<a>,\n<b>\n}\n".
		int nItems = body.getElementCount();
		if (nItems == 0)
			return false;
		try {
			appendText(" with {\n");
			boolean first = true;
			for (int i = 0; i < nItems; ++i) {
				NdNamedContent item = (NdNamedContent) body.getElementAt(i);
				switch (tagCode(item)) {
					case TAG_PROPERTY :
						if (!first)
							appendText(",\n");
						first = false;
						appendProperty(item);
						break;
					default :
						throw new NdTemplateException(NdStrings.formatOne(
							"InvalidContentInsideProperties", item.getName()));
				} //end switch
			} //end for
			appendText("\n}\n");
			return true;
		} //end try
		catch (ClassCastException cce) {
			throw new NdTemplateException(NdStrings.getString("InvalidContentUnnamedInsideProperties"));
		}
	}

	private void appendProperty(NdNamedContent top)
		throws NdTemplateException 
	{

		// Writes "a name : " followed by either a type reference, whose article comes from
		// isSomeCustomType, or "some " plus the association or array text. When more than one of
		// these children is present, type takes precedence.
		int index;
		
		if ((index = top.locateChild("comment")) != -1) 
			appendComment((NdNamedContent)top.getElementAt(index));
		
		if ((index = top.locateChild("name")) != -1) {
			appendText("a ");
			appendName((NdNamedContent)top.getElementAt(index));
		}
		else
			throw new NdTemplateException(NdStrings.getString("MissingNameInsideProperty"));
		
		appendText(" : ");

		if ((index = top.locateChild("type")) != -1) {
			appendTypeReference((NdNamedContent)top.getElementAt(index), true);
		}
		else if ((index = top.locateChild("association")) != -1) {
			appendText("some ");
			appendAssociation((NdNamedContent)top.getElementAt(index));
		}
		else if ((index = top.locateChild("array")) != -1) {
			appendText("some ");
			appendArray((NdNamedContent)top.getElementAt(index));
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingTypeArrayOrAssociationInside"));
		}
	}

	private void appendAssociation(NdNamedContent association)
		throws NdTemplateException 
	{
		// Association and array references both go through TypeSpecs.formatContent, and the text
		// is appended as returned.
		String reference = TypeSpecs.formatContent(association);
		appendText(reference);
	}

	private void appendArray(NdNamedContent array)
		throws NdTemplateException 
	{
		String reference = TypeSpecs.formatContent(array);
		appendText(reference);
	}

	private void appendInitializer(NdNamedContent body, boolean as_block)
		throws NdTemplateException 
	{
		// In block form the body is wrapped in "{\n" and "\n}", so the result ends in a closing
		// brace. The inline form, used by appendVariable, is "initially " followed directly by the
		// body. A top-level initializer tag reached through visit always uses the block form.
		appendText("initially ");
		if (as_block)
			appendText("{\n");
		appendBody(body);
		if (as_block)
			appendText("\n}");
	}
	
	private void appendStructuredInitializer(NdNamedContent body, boolean as_block)
		throws NdTemplateException {
		// Unlike appendInitializer, the closing brace follows the formatter's text directly, with
		// no line break of its own.
		appendText("initially ");
			if (as_block) {
				appendText("{\n");
			}
		appendText(structuredRenderer.format(body));
		if (as_block) {
			appendText("}");
		}
	}	

	private void appendNamedObject(NdNamedContent top) throws NdTemplateException {
		// Same layout as appendClass, except that "is a " is written before an association or
		// array as well. The closing period test uses endsWithTerminator, so a period is still
		// added after a properties block that ends in '}'.
		int index;
		
		if ((index = top.locateChild("comment")) != -1) 
			appendComment((NdNamedContent)top.getElementAt(index));
			
		ensureBlankLines();
	
		if ((index = top.locateChild("name")) != -1)
			appendName((NdNamedContent)top.getElementAt(index));
		else
			throw new NdTemplateException(NdStrings.getString("MissingNameForNamedObject"));
		
		appendText(" is a ");
		
		if ((index = top.locateChild("type")) != -1) {
			appendTypeReference((NdNamedContent)top.getElementAt(index), false);
		}
		else if ((index = top.locateChild("association")) != -1) {
			appendAssociation((NdNamedContent)top.getElementAt(index));
		}
		else if ((index = top.locateChild("array")) != -1) {
			appendArray((NdNamedContent)top.getElementAt(index));
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingTypeAssociationOrArrayIn"));
		}
	
		boolean appendedProperties = false;
		if ((index = top.locateChild("properties")) != -1) {
			appendedProperties = appendProperties((NdNamedContent)top.getElementAt(index));
		}

		if ((index = top.locateChild("structured-initializer")) != -1) {
			NdNamedContent initializer = (NdNamedContent) top.getElementAt(index);
			if (!appendedProperties)
				appendChar(' ');
			appendStructuredInitializer(initializer, true);
		}
		else 	if ((index = top.locateChild("initializer")) != -1) {
			if (!appendedProperties)
				appendChar(' ');
			appendInitializer((NdNamedContent)top.getElementAt(index), true);
		}
		else {
			if (!endsWithTerminator())
				appendChar('.');
		}
	}

	private void appendVariable(NdNamedContent top) throws NdTemplateException {
		// Shape: "Name is ", then a type with its chosen article or "some " with an association or
		// array. An optional inline initializer follows, with structured-initial-value taking
		// precedence over initializer. A period ends the text unless it already ends in '.', ';'
		// or ','.
		int index;

		index = top.locateChild("comment");
		if (index != -1)
			appendComment((NdNamedContent)top.getElementAt(index));
			
		ensureBlankLines();
			
		//variable: required name
		if ((index = top.locateChild("name")) != -1) {
			appendName((NdNamedContent)top.getElementAt(index));
		}
		else
			throw new NdTemplateException(NdStrings.getString("MissingNameForVariable"));

		appendText(" is ");
		
		//variable: required from choice of type/assoc/array
		if ((index = top.locateChild("type")) != -1) {
			appendTypeReference((NdNamedContent)top.getElementAt(index), true);
		}
		else if ((index = top.locateChild("association")) != -1) {
			appendText("some ");
			appendAssociation((NdNamedContent)top.getElementAt(index));
		}
		else if ((index = top.locateChild("array")) != -1) {
			appendText("some ");
			appendArray((NdNamedContent)top.getElementAt(index));
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingTypeAssociationOrArrayInVariable"));
		}
		
		 //variable: optional initializer
		if ((index = top.locateChild("structured-initial-value")) != -1) {
			NdNamedContent initializer = (NdNamedContent) top.getElementAt(index);
			appendChar(' ');
			appendStructuredInitializer(initializer, false);
		}
		else if ((index = top.locateChild("initializer")) != -1) {
			appendChar(' ');
			appendInitializer((NdNamedContent) top.getElementAt(index),false);
		}
		// The period check runs even after an initializer, unlike in appendClass and
		// appendNamedObject.
		if (!endsWithTerminator())
			appendChar('.');
	}

	private void appendPattern(NdNamedContent top) throws NdTemplateException {
		// Shape: "Name is any T", an optional "\nin " collection, an optional "\nsuch that ("
		// constraint ")", and a final period. The structured forms go through structuredRenderer
		// and take precedence over the plain forms, which are copied through appendBody.
		int index;
			
		index = top.locateChild("comment");
		if (index != -1)
			appendComment((NdNamedContent)top.getElementAt(index));
		
		ensureBlankLines();
			
		//pattern: required name
		if ((index = top.locateChild("name")) != -1) {
			appendName((NdNamedContent)top.getElementAt(index));
		}
		else
			throw new NdTemplateException(NdStrings.getString("MissingNameInPattern"));

		appendText(" is any ");
		
		//type required from choice of type, assoc or array
		if ((index = top.locateChild("type")) != -1) {
			appendTypeReference((NdNamedContent)top.getElementAt(index), false);
		}
		else if ((index = top.locateChild("array")) != -1) {
			appendArray((NdNamedContent)top.getElementAt(index));
		}
		else if ((index = top.locateChild("association")) != -1) {
			appendAssociation((NdNamedContent)top.getElementAt(index));
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingTypeArrayOrAssociationIn"));
		}

		//pattern: optional from collection ...
		if ((index = top.locateChild("structured-collection")) != -1) {
			NdNamedContent collection = (NdNamedContent) top.getElementAt(index);
			appendText("\nin ");
			appendText(structuredRenderer.format(collection));
		}
		else if ((index = top.locateChild("collection")) != -1) {
			NdNamedContent collection = (NdNamedContent) top.getElementAt(index);
			appendText("\nin ");
			appendBody(collection);
		}
		//... optional such that constraint:
		if ((index = top.locateChild("structured-constraint")) != -1) {
			NdNamedContent constraint = (NdNamedContent) top.getElementAt(index);
			appendText("\nsuch that (");
			appendText(structuredRenderer.format(constraint));
			appendText(")");
		}
		else if ((index = top.locateChild("constraint")) != -1) {
			NdNamedContent constraint = (NdNamedContent) top.getElementAt(index);
			appendText("\nsuch that (");
			appendBody(constraint);
			appendText(")");
		}
		// Unlike the other declarations, no separator check is made before this period.
		appendText(".");
	}

	
	private void appendPropertyEventRule(NdNamedContent top)
		throws NdTemplateException
	{
		// Shape: optional comment, blank lines, optional functional execution mode, optional
		// "event rule N is\n", then "whenever a C.p is changed" or "is needed", and a "do {"
		// block. The class-name, the property-name, a body and the event-type attribute are all
		// required. With class Account, property balance and event changed, the line reads
		// "whenever a Account.balance is changed".
		int index;
		
		if ((index = top.locateChild("comment")) != -1) {
			appendComment((NdNamedContent)top.getElementAt(index));
		}
		ensureBlankLines();
			
		if ((index = top.locateChild("functional-execution-mode")) != -1) {
			appendFunctionalExecutionMode((NdNamedContent)top.getElementAt(index));
		}
		
		if ((index = top.locateChild("name")) != -1) {
			appendText("event rule ");
			appendName((NdNamedContent)top.getElementAt(index));
			appendText(" is\n");
		}
		
		appendText("whenever a ");
		
		if ((index = top.locateChild("class-name")) != -1)
			appendName((NdNamedContent)top.getElementAt(index));
		else
			throw new NdTemplateException(NdStrings.getString("MissingClassNameInPropertyEventRule"));
			
		appendText(".");
		
		if ((index = top.locateChild("property-name")) != -1)
			appendName ((NdNamedContent)top.getElementAt(index));
		else
			throw new NdTemplateException(NdStrings.getString("MisssingPropertyNameInPropertyEvent"));
		

		// The attribute must be exactly "changed" or "needed". Any other value throws, with the
		// value included in the message.
		String eventType = top.getAttributeValue ("event-type");
		if (eventType == null)
			throw new NdTemplateException(NdStrings.getString("PropertyEventRuleMissingEventType"));
		else if (eventType.equals("changed"))
			appendText(" is changed\n");
		else if (eventType.equals("needed"))
			appendText(" is needed\n");
		else throw new NdTemplateException(NdStrings.formatOne("InvalidValueForEventTypeInPropertyEvent", eventType));
		
		NdNamedContent body;

		//prefer structured body if available
		if ((index = top.locateChild("structured-body")) != -1) {
			body = (NdNamedContent)top.getElementAt(index);
			appendText("do {\n");
			appendText(structuredRenderer.format(body));
			appendText("\n}\n");
		}
		else if ((index = top.locateChild("body")) != -1) {
			body = (NdNamedContent)top.getElementAt(index);
			appendText("do {\n");
			appendBody(body);
			appendText("\n}\n");
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingBodyInPropertyEventRule"));
		}
	}
	
	private void appendObjectEventRule(NdNamedContent top)
		throws NdTemplateException
	{
		// Same layout as appendPropertyEventRule, without a functional execution mode or a
		// property name. The event-type must be exactly created, initialized, deleted or occurs;
		// only occurs is written without "is", as in "whenever a C occurs".
		int index;
		
		if ((index = top.locateChild("comment")) != -1) {
			appendComment((NdNamedContent)top.getElementAt(index));
		}
			
		ensureBlankLines();
			
		if ((index = top.locateChild("name")) != -1) {
			appendText("event rule ");
			appendName((NdNamedContent)top.getElementAt(index));
			appendText(" is\n");
		}
		appendText("whenever a ");
		
		if ((index = top.locateChild("class-name")) != -1)
			appendName((NdNamedContent)top.getElementAt(index));
		else
			throw new NdTemplateException(NdStrings.getString("MissingClassNameInObjectEventRule"));
			
		String eventType = top.getAttributeValue ("event-type");
		if (eventType == null)
			throw new NdTemplateException(NdStrings.getString("ObjectEventRuleMissingEventType"));
		else if (eventType.equals("created"))
			appendText(" is created\n");
		else if (eventType.equals("initialized"))
			appendText(" is initialized\n");
		else if (eventType.equals("deleted"))
			appendText(" is deleted\n");
		else if (eventType.equals("occurs"))
			appendText(" occurs\n");
		else 
			throw new NdTemplateException(NdStrings.formatOne("InvalidValueForEventTypeInObjectEvent", eventType));

		//prefer structured body if available
		NdNamedContent body;
		if ((index = top.locateChild("structured-body")) != -1) {
			body = (NdNamedContent)top.getElementAt(index);
			appendText("do {\n");
			appendText(structuredRenderer.format(body));
			appendText("\n}\n");
		}
		else if ((index = top.locateChild("body")) != -1) {
			body = (NdNamedContent)top.getElementAt(index);
			appendText("do {\n");
			appendBody(body);
			appendText("\n}\n");
		}
		else {
			throw new NdTemplateException(NdStrings.getString("MissingBodyInObjectEventRule"));
		}
	}
	
	private void appendPriority(NdNamedContent top, boolean is_structured)
		throws NdTemplateException 
	{
		// Writes "at priority ", or "at immediate priority " when the immediate attribute is
		// exactly "true". Then it writes either the whole element formatted by structuredRenderer
		// or its children visited in order. insideNamedContent is not set in the plain form, so
		// tagged children there go through visit(NdNamedContent) as top-level ones do.
		appendText("at ");
		String immediate = top.getAttributeValue("immediate");
		if ((immediate != null) && (immediate.equals("true")))
			appendText("immediate ");
		appendText("priority ");

		if (is_structured)
			appendText(structuredRenderer.format(top));
		else {
			NdContentElement[] elements = top.getElements();

			for (int i = 0; i < elements.length; ++i) {
				elements[i].accept(this);
			}
		}
	}
	
	private void appendTemporalConstraints(NdNamedContent top)
		throws NdTemplateException 
	{
		// Nothing is written when neither bound is present, or when both produce empty text;
		// "effective" is then left out too. The bounds are rendered into a temporary buffer first
		// so that choice can be made after their text is known. From text X and to text Y with
		// everyday "true" give "effective everyday from X to Y". Spans recorded for nodes inside
		// the bounds are offsets within the temporary buffers.
		int fromElement = top.locateChild ("temporal-from-constraint");
		int toElement = top.locateChild ("temporal-to-constraint");

		if ((fromElement != -1) || (toElement != -1))
		{	
			scopeStack.push(output);
			output = new StringBuffer();
			
			if (fromElement != -1)
				appendTemporalBound((NdNamedContent)top.getElementAt(fromElement), "from");
			
			if (toElement != -1)
				appendTemporalBound((NdNamedContent)top.getElementAt(toElement), "to");
			
			
			String out = output.toString();

			// The outer buffer is restored before anything else is written, so "effective" and the
			// bound text land in the real output.
			output = (StringBuffer) scopeStack.pop();
			if (out.length() != 0)
			{
				appendText("effective");


				String everyday = top.getAttributeValue ("everyday");
				if ((everyday != null) && (everyday.equals("true")))
					appendText(" everyday");

				output.append(out);
			}			
		}			
	}
	
	
	private void appendTemporalBound (NdNamedContent from, String label)
		throws NdTemplateException 
	{
		// Each bound is rendered into its own temporary buffer. An empty result writes nothing;
		// otherwise the label is written with a space on each side, followed by the text, as in "
		// from X".
		scopeStack.push(output);
		output = new StringBuffer();
		
		appendBody(from);
		
		String out = output.toString();
		output = (StringBuffer) scopeStack.pop();
		if (out.length() != 0)
		{
			appendText(" " + label + " ");
			appendText(out);
		}
	}
	
	
	private void appendExecutionMode(NdNamedContent top)
		throws NdTemplateException 
	{
		NdContentElement[] elements = top.getElements();
		// Only a non-empty element writes anything: its children are visited between quotes,
		// giving for example executing "X".
		if (elements.length > 0)
		{
			appendText("executing \"");
			for (int i = 0; i < elements.length; ++i) 
				elements[i].accept(this);
			appendText("\"");
		}
	}
	
	private void appendFunctionalExecutionMode(NdNamedContent top)
		throws NdTemplateException 
	{
		NdContentElement[] elements = top.getElements();
		// The children are followed by one space, which separates them from the keyword written
		// next, such as "function" or "event rule". An empty element writes nothing.
		if (elements.length > 0) {
			for (int i = 0; i < elements.length; ++i) 
				elements[i].accept(this);
			appendChar(' ');
		}
	}

	public void visit(NdStaticPlaceholder placeholder) throws NdTemplateException {
		// Like the other unresolved nodes, static placeholders and the if nodes below are replaced
		// as a whole by the handler's text; their children are never visited here.
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalStaticPlaceholder"));
		appendReplacement(placeholder);
	}

	public void visit(NdIf ifElement) throws NdTemplateException {
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalIf"));
		appendReplacement(ifElement);
	}
}
