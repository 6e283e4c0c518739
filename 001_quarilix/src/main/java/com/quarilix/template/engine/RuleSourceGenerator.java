/*
 * Turns a tree of template content elements into rule-language source text, acting as a visitor
 * whose output goes through the TemplateTextWriter base. Each generate entry point resets the
 * per-run flags and the handler, visits the root or each given element, takes readText() as the
 * result, then clears the handler and disposes in a finally block. visit(NdNamedContent) maps a
 * tag name through tagIds to an int id and dispatches to a write method for that declaration kind.
 * Each such method finds its child elements with a ContentWalker, writes keywords around them and
 * hands structured-* children to RuleTextRenderer. The pendingWhitespace and inNamedContent flags,
 * the handler and the execution context are instance state read across all these calls during one
 * run.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.parser.IdentifierRules;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.ContentGenerator;
import com.quarilix.template.metaphor.decgraph.DecGraphMetaphor;
import com.quarilix.template.metaphor.dectable.DecTableGraphFactory;
import com.quarilix.template.metaphor.dectree.NdDecTreeSrlGenerator;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelInstanceModel;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelModelFactory;
import com.quarilix.template.metaphor.scoremodel.ScoreModelFactory;
import com.quarilix.util.NdHashMap;

/**
 * Acts as the visitor passed to accept() on every content element, so each element type reaches
 * one of the visit overloads below; named elements then fan out into the private write methods by
 * tag id.
 */
public class RuleSourceGenerator extends TemplateTextWriter implements NdContentGenerator, NdInnovatorConstants {
  /**
   * Set only by visit(NdWhitespace); while it is set, the next text element is trimmed in
   * writeTextLine. writeLiteral, writeChar, writeTextLine and the function path clear it, so a
   * whitespace element affects at most the one text element that follows it.
   */
  private boolean pendingWhitespace;
  /**
   * True while writeChildren, writeIfThenElse or writeContainerElements visit the children of a
   * named element. A content section or a named element met in that window makes its visit method
   * throw, so those children may hold only text, whitespace, notes and dynamic elements.
   */
  private boolean inNamedContent;
  /**
   * Supplies replacement text for dynamic elements; when null, the visit methods for placeholders,
   * foreach, list and if throw, and identifiers are corrected instead of resolved.
   */
  private NdUnresolvedContentHandler unresolvedHandler;
  /**
   * Receives every structured-* element (bodies, initializers, priorities, collections,
   * constraints) through renderContent; it is given this generator when constructed.
   */
  private RuleTextRenderer expressionWriter;
  /**
   * Keyed by a structured template's family string; writeRulesetTag looks up the ContentGenerator
   * here and falls back to a plain ruleset when the family is absent.
   */
  private NdHashMap templateGenerators;
  /**
   * Rebuilt on every setHandler call with a flag telling whether a handler exists; every write
   * method takes its ContentWalker from here, so its value tracks the current handler.
   */
  private ContentWrapperFactory cursorFactory;

  /**
   * Consulted by resolveExecutionMode for mode defaults and by writeRulesetTag to run template
   * generators; null until one of the WithContext entry points assigns it.
   */
  private TemplateRenderer executionContext;

  /**
   * Delegates to the one-argument constructor with true, so both constructors end in the same
   * setup.
   */
  public RuleSourceGenerator()
  {
      this(true);
  }

  /**
   * Creates the expression writer and registers one ContentGenerator for each of the four template
   * families; writeRulesetTag finds nothing for any other family string and writes a plain
   * ruleset.
   */
  public RuleSourceGenerator(boolean caseInsensitiveCompare)
  {
      expressionWriter = new RuleTextRenderer(this);
      templateGenerators = new NdHashMap();
      templateGenerators.put("Decision Table Template", new DecTableGraphFactory());
      templateGenerators.put("Decision Graph Template", new DecGraphMetaphor());
      templateGenerators.put("Decision Tree Template", new NdDecTreeSrlGenerator());
      templateGenerators.put("Score Model Template", new ScoreModelFactory());
  }

  /**
   * Must run before the first accept of a run: it clears both flags so a run that failed part-way
   * cannot leave trimming or the named-content guard active, installs the handler (which also
   * rebuilds cursorFactory) and lets the base initialize its output.
   */
  private void startGeneration(NdUnresolvedContentHandler handler)
  {
      pendingWhitespace = false;
      inNamedContent = false;
      setHandler(handler);
      initializeDefault();
  }

  /**
   * Visits the whole container and returns the written text. Java evaluates readText() in the
   * return before the finally block runs, so the handler is cleared and the writer disposed only
   * after the result has been taken; on an exception the same cleanup runs and nothing is
   * returned.
   */
  public String generate(NdContentContainer source, NdUnresolvedContentHandler handler) throws NdTemplateException
  {
      try {
          startGeneration(handler);
          source.accept(this);
          return readText();
      }
      finally {
          setHandler(null);
          dispose();
      }
  }

  /**
   * Same flow as generate, but first stores the renderer so execution modes and template
   * generators can use it during the visit.
   */
  public String generateWithContext(TemplateRenderer context, NdContentContainer source, NdUnresolvedContentHandler handler)
       throws NdTemplateException
  {
      executionContext = context;
      try {
          startGeneration(handler);
          source.accept(this);
          return readText();
      }
      finally {
          setHandler(null);
          dispose();
      }
  }

  /**
   * Visits the top-level elements in array order into one output; an empty array yields only what
   * initializeDefault leaves, and a null array throws NullPointerException after startGeneration,
   * with cleanup still running in finally.
   */
  public String generateElements(NdContentElement[] elements, NdUnresolvedContentHandler handler) throws NdTemplateException
  {
      try {
          startGeneration(handler);
          for (int i = 0; i < elements.length; i++) {
              elements[i].accept(this);
          }
          return readText();
      }
      finally {
          setHandler(null);
          dispose();
      }
  }

  /**
   * Combines the context assignment of generateWithContext with the array loop of
   * generateElements.
   */
  public String generateElementsWithContext(TemplateRenderer context, NdContentElement[] elements, NdUnresolvedContentHandler handler)
       throws NdTemplateException
  {
      executionContext = context;
      try {
          startGeneration(handler);
          for (int i = 0; i < elements.length; i++) {
              elements[i].accept(this);
          }
          return readText();
      }
      finally {
          setHandler(null);
          dispose();
      }
  }


  /**
   * Registers the buffer with setListener after the reset and before any element is visited; the
   * finished text is handed to buffer.setSourceName instead of being returned.
   */
  public void generateElementsInto(NdContentElement[] elements, NdUnresolvedContentHandler handler, PositionIndex buffer)
       throws NdTemplateException
  {
      try {
          startGeneration(handler);
          setListener(buffer);
          for (int i = 0; i < elements.length; i++) {
              elements[i].accept(this);
          }
          buffer.setSourceName(readText());
      }
      finally {
          setHandler(null);
          dispose();
      }
  }

  /**
   * Like generateElementsInto, with the renderer stored first so context-dependent output is
   * produced.
   */
  public void generateElementsWithContextInto(TemplateRenderer context, NdContentElement[] elements, NdUnresolvedContentHandler handler, PositionIndex buffer)
       throws NdTemplateException
  {
      executionContext = context;
      try {
          startGeneration(handler);
          setListener(buffer);
          for (int i = 0; i < elements.length; i++) {
              elements[i].accept(this);
          }
          buffer.setSourceName(readText());
      }
      finally {
          setHandler(null);
          dispose();
      }
  }


  /**
   * Replacing the handler also replaces cursorFactory, built with handler != null; the
   * setHandler(null) in every finally therefore leaves a factory built with false.
   */
  protected final void setHandler(NdUnresolvedContentHandler handler)
  {
      unresolvedHandler = handler;
      cursorFactory = new ContentWrapperFactory(handler != null);
  }

  protected final NdUnresolvedContentHandler getHandler()
  {
      return unresolvedHandler;
  }


  protected final ContentWrapperFactory getCursorFactory()
  {
      return cursorFactory;
  }

  /**
   * Tag ids used only as switch labels in visit(NdNamedContent) and writeProperties; each must
   * stay distinct and match the value stored for its name in tagIds.
   */
  private static final int COMMENT_TAG = 0;
  private static final int TYPE_TAG = 1;
  private static final int NAME_TAG = 2;
  private static final int CLASS_TAG = 3;
  private static final int PROPERTIES_TAG = 4;
  private static final int PROPERTY_TAG = 5;
  private static final int ASSOCIATION_TAG = 6;
  private static final int ASSOC_FROM_TAG = 7;
  private static final int ASSOC_TO_TAG = 8;
  private static final int ARRAY_TAG = 9;
  private static final int INITIALIZER_TAG = 10;
  private static final int NAMED_OBJECT_TAG = 11;
  private static final int ENUMERATION_TAG = 12;
  private static final int ENUM_ITEMS_TAG = 13;
  private static final int ENUM_ITEM_TAG = 14;
  private static final int PATTERN_TAG = 15;
  private static final int COLLECTION_TAG = 16;
  private static final int CONSTRAINT_TAG = 17;
  private static final int VARIABLE_TAG = 18;
  private static final int RULESET_TAG = 19;
  private static final int PARAMETERS_TAG = 20;
  private static final int PARAMETER_TAG = 21;
  private static final int RULESET_BODY_TAG = 22;
  private static final int RULE_TAG = 23;
  private static final int PRIORITY_TAG = 24;
  private static final int PROPERTY_EVENT_RULE_TAG = 25;
  private static final int PROPERTY_NAME_TAG = 26;
  private static final int CLASS_NAME_TAG = 27;
  private static final int OBJECT_EVENT_RULE_TAG = 28;
  private static final int FUNCTION_TAG = 29;
  private static final int BODY_TAG = 30;
  private static final int TEMPORAL_CONSTRAINTS_TAG = 31;
  private static final int TEMPORAL_FROM_CONSTRAINT_TAG = 32;
  private static final int TEMPORAL_TO_CONSTRAINT_TAG = 33;
  private static final int EXECUTION_MODE_TAG = 34;
  private static final int FUNCTIONAL_EXECUTION_MODE_TAG = 35;
  private static final int CLASS_EXECUTION_MODE_TAG = 36;

  /**
   * Returned by writeTextLine when removing a leading space from a one-character text.
   */
  private static final String EMPTY = "";

  /**
   * Maps every known named-content tag to its id; getTagId throws InvalidObjectTag for any name
   * missing here, such as "structured-body".
   */
  private static NdHashMap tagIds;

  static {
     // Filled once at class load; each entry pairs a tag name with the constant of the same
     // meaning.
     tagIds = new NdHashMap(101, (float)1.0);
     tagIds.put("comment", new Integer(COMMENT_TAG));
     tagIds.put("type", new Integer(TYPE_TAG));
     tagIds.put("name", new Integer(NAME_TAG));
     tagIds.put("class", new Integer(CLASS_TAG));
     tagIds.put("properties", new Integer(PROPERTIES_TAG));
     tagIds.put("property", new Integer(PROPERTY_TAG));
     tagIds.put("association", new Integer(ASSOCIATION_TAG));
     tagIds.put("assoc-from", new Integer(ASSOC_FROM_TAG));
     tagIds.put("assoc-to", new Integer(ASSOC_TO_TAG));
     tagIds.put("array", new Integer(ARRAY_TAG));
     tagIds.put("initializer", new Integer(INITIALIZER_TAG));
     tagIds.put("named-object", new Integer(NAMED_OBJECT_TAG));
     tagIds.put("enumeration", new Integer(ENUMERATION_TAG));
     tagIds.put("enum-items", new Integer(ENUM_ITEMS_TAG));
     tagIds.put("enum-item", new Integer(ENUM_ITEM_TAG));
     tagIds.put("pattern", new Integer(PATTERN_TAG));
     tagIds.put("collection", new Integer(COLLECTION_TAG));
     tagIds.put("constraint", new Integer(CONSTRAINT_TAG));
     tagIds.put("variable", new Integer(VARIABLE_TAG));
     tagIds.put("ruleset", new Integer(RULESET_TAG));
     tagIds.put("parameters", new Integer(PARAMETERS_TAG));
     tagIds.put("parameter", new Integer(PARAMETER_TAG));
     tagIds.put("ruleset-body", new Integer(RULESET_BODY_TAG));
     tagIds.put("rule", new Integer(RULE_TAG));
     tagIds.put("priority", new Integer(PRIORITY_TAG));
     tagIds.put("property-event-rule", new Integer(PROPERTY_EVENT_RULE_TAG));
     tagIds.put("property-name", new Integer(PROPERTY_NAME_TAG));
     tagIds.put("class-name", new Integer(CLASS_NAME_TAG));
     tagIds.put("object-event-rule", new Integer(OBJECT_EVENT_RULE_TAG));
     tagIds.put("function", new Integer(FUNCTION_TAG));
     tagIds.put("body", new Integer(BODY_TAG));
     tagIds.put("temporal-constraints", new Integer(TEMPORAL_CONSTRAINTS_TAG));
     tagIds.put("temporal-from-constraint", new Integer(TEMPORAL_FROM_CONSTRAINT_TAG));
     tagIds.put("temporal-to-constraint", new Integer(TEMPORAL_TO_CONSTRAINT_TAG));
     tagIds.put("execution-mode", new Integer(EXECUTION_MODE_TAG));
     tagIds.put("functional-execution-mode", new Integer(FUNCTIONAL_EXECUTION_MODE_TAG));
     tagIds.put("class-execution-mode", new Integer(CLASS_EXECUTION_MODE_TAG));
  }

  // An element allows mixed content unless it is listed in mixedElements
  public boolean isElementMixed(String elementName)
  {
    // For example "class" is listed and yields false, while "comment" is not listed and yields
    // true.
    final Object found = mixedElements.get(elementName);
    return found == null;
  }
  /**
   * Presence-only set of element names; only its keys matter, since lookups test for null.
   */
  private static NdHashMap mixedElements;


  /**
   * True only for names in indentedElements; "and", "or", "eq" and "plus" are in mixedElements but
   * not here, so they yield false.
   */
  public boolean isElementIndented(String elementName)
  {
      return indentedElements.get(elementName) != null;
  }

  /**
   * Presence-only set read by isElementIndented; it holds most of the mixedElements names, leaving
   * out operator and string-test names such as "and", "lt", "times" and "string-contains".
   */
  private static NdHashMap indentedElements;

  /**
   * Single buffer reused by every renderContent call across all instances; that method is static
   * synchronized, so calls take turns on the class lock while they use it.
   */
  static StringBuffer sharedBuffer;

  static {
     // Boolean.TRUE is stored only as a non-null marker for the two sets filled below.
     Boolean present = Boolean.TRUE;
     mixedElements = new NdHashMap(101, (float)1.0);
     mixedElements.put("class", present);
     mixedElements.put("properties", present);
     mixedElements.put("property", present);
     mixedElements.put("array", present);
     mixedElements.put("association", present);
     mixedElements.put("assoc-from", present);
     mixedElements.put("assoc-to", present);
     mixedElements.put("named-object", present);
     mixedElements.put("enumeration", present);
     mixedElements.put("enum-items", present);
     mixedElements.put("pattern", present);
     mixedElements.put("variable", present);
     mixedElements.put("ruleset", present);
     mixedElements.put("parameters", present);
     mixedElements.put("parameter", present);
     mixedElements.put("ruleset-body", present);
     mixedElements.put("rule", present);
     mixedElements.put("property-event-rule", present);
     mixedElements.put("object-event-rule", present);
     mixedElements.put("function", present);
     mixedElements.put("and", present);
     mixedElements.put("arg", present);
     mixedElements.put("arithmetic", present);
     mixedElements.put("arithmetic-assignment", present);
     mixedElements.put("assignment", present);
     mixedElements.put("available", present);
     mixedElements.put("between", present);
     mixedElements.put("binding", present);
     mixedElements.put("blank-string-test", present);
     mixedElements.put("block", present);
     mixedElements.put("call", present);
     mixedElements.put("case", present);
     mixedElements.put("case-action", present);
     mixedElements.put("cast", present);
     mixedElements.put("catch", present);
     mixedElements.put("class-test", present);
     mixedElements.put("comparison", present);
     mixedElements.put("concat", present);
     mixedElements.put("const-built-in", present);
     mixedElements.put("create", present);
     mixedElements.put("decrement-by", present);
     mixedElements.put("delete", present);
     mixedElements.put("divide-by", present);
     mixedElements.put("divided-by", present);
     mixedElements.put("do", present);
     mixedElements.put("else", present);
     mixedElements.put("empty-collection-test", present);
     mixedElements.put("eq", present);
     mixedElements.put("every", present);
     mixedElements.put("every-indexed", present);
     mixedElements.put("finally", present);
     mixedElements.put("for-each", present);
     mixedElements.put("ge", present);
     mixedElements.put("gt", present);
     mixedElements.put("if", present);
     mixedElements.put("increment-by", present);
     mixedElements.put("index", present);
     mixedElements.put("indexed", present);
     mixedElements.put("instantiation", present);
     mixedElements.put("instantiation-assignment", present);
     mixedElements.put("int-div", present);
     mixedElements.put("it", present);
     mixedElements.put("le", present);
     mixedElements.put("local-named-object", present);
     mixedElements.put("logical", present);
     mixedElements.put("loop", present);
     mixedElements.put("lower-limit", present);
     mixedElements.put("lt", present);
     mixedElements.put("member-property", present);
     mixedElements.put("method", present);
     mixedElements.put("minus", present);
     mixedElements.put("mod", present);
     mixedElements.put("multiply-by", present);
     mixedElements.put("ne", present);
     mixedElements.put("new", present);
     mixedElements.put("not", present);
     mixedElements.put("old", present);
     mixedElements.put("or", present);
     mixedElements.put("otherwise", present);
     mixedElements.put("plus", present);
     mixedElements.put("plus-minus-unary", present);
     mixedElements.put("quantified-test", present);
     mixedElements.put("quantity", present);
     mixedElements.put("raw", present);
     mixedElements.put("return", present);
     mixedElements.put("rule-action-else", present);
     mixedElements.put("rule-action-then", present);
     mixedElements.put("rule-condition", present);
     mixedElements.put("select", present);
     mixedElements.put("string-contains", present);
     mixedElements.put("string-ends-with", present);
     mixedElements.put("string-is-contained-in", present);
     mixedElements.put("string-regex-contains-match", present);
     mixedElements.put("string-regex-exactly-matches", present);
     mixedElements.put("string-starts-with", present);
     mixedElements.put("structured-body", present);
     mixedElements.put("structured-collection", present);
     mixedElements.put("structured-constraint", present);
     mixedElements.put("structured-initial-value", present);
     mixedElements.put("structured-initializer", present);
     mixedElements.put("structured-priority", present);
     mixedElements.put("structured-rule-body", present);
     mixedElements.put("test", present);
     mixedElements.put("then", present);
     mixedElements.put("throw", present);
     mixedElements.put("times", present);
     mixedElements.put("try", present);
     mixedElements.put("try-body", present);
     mixedElements.put("until", present);
     mixedElements.put("variable-declaration", present);
     mixedElements.put("upper-limit", present);
     mixedElements.put("while", present);
     mixedElements.put("zero", present);
     indentedElements = new NdHashMap(101, (float)1.0);
     indentedElements.put("class", present);
     indentedElements.put("properties", present);
     indentedElements.put("property", present);
     indentedElements.put("array", present);
     indentedElements.put("association", present);
     indentedElements.put("assoc-from", present);
     indentedElements.put("assoc-to", present);
     indentedElements.put("named-object", present);
     indentedElements.put("enumeration", present);
     indentedElements.put("enum-items", present);
     indentedElements.put("pattern", present);
     indentedElements.put("variable", present);
     indentedElements.put("ruleset", present);
     indentedElements.put("parameters", present);
     indentedElements.put("parameter", present);
     indentedElements.put("ruleset-body", present);
     indentedElements.put("rule", present);
     indentedElements.put("property-event-rule", present);
     indentedElements.put("object-event-rule", present);
     indentedElements.put("function", present);
     indentedElements.put("arg", present);
     indentedElements.put("arithmetic", present);
     indentedElements.put("arithmetic-assignment", present);
     indentedElements.put("assignment", present);
     indentedElements.put("available", present);
     indentedElements.put("between", present);
     indentedElements.put("binding", present);
     indentedElements.put("blank-string-test", present);
     indentedElements.put("block", present);
     indentedElements.put("call", present);
     indentedElements.put("case", present);
     indentedElements.put("case-action", present);
     indentedElements.put("cast", present);
     indentedElements.put("catch", present);
     indentedElements.put("class-test", present);
     indentedElements.put("comparison", present);
     indentedElements.put("concat", present);
     indentedElements.put("create", present);
     indentedElements.put("decrement-by", present);
     indentedElements.put("delete", present);
     indentedElements.put("divide-by", present);
     indentedElements.put("do", present);
     indentedElements.put("else", present);
     indentedElements.put("empty-collection-test", present);
     indentedElements.put("every-indexed", present);
     indentedElements.put("finally", present);
     indentedElements.put("for-each", present);
     indentedElements.put("if", present);
     indentedElements.put("increment-by", present);
     indentedElements.put("index", present);
     indentedElements.put("indexed", present);
     indentedElements.put("instantiation", present);
     indentedElements.put("instantiation-assignment", present);
     indentedElements.put("local-named-object", present);
     indentedElements.put("logical", present);
     indentedElements.put("loop", present);
     indentedElements.put("lower-limit", present);
     indentedElements.put("member-property", present);
     indentedElements.put("method", present);
     indentedElements.put("multiply-by", present);
     indentedElements.put("new", present);
     indentedElements.put("not", present);
     indentedElements.put("old", present);
     indentedElements.put("otherwise", present);
     indentedElements.put("plus-minus-unary", present);
     indentedElements.put("quantified-test", present);
     indentedElements.put("quantity", present);
     indentedElements.put("raw", present);
     indentedElements.put("return", present);
     indentedElements.put("rule-action-else", present);
     indentedElements.put("rule-action-then", present);
     indentedElements.put("rule-condition", present);
     indentedElements.put("select", present);
     indentedElements.put("structured-body", present);
     indentedElements.put("structured-collection", present);
     indentedElements.put("structured-constraint", present);
     indentedElements.put("structured-initial-value", present);
     indentedElements.put("structured-initializer", present);
     indentedElements.put("structured-priority", present);
     indentedElements.put("structured-rule-body", present);
     indentedElements.put("test", present);
     indentedElements.put("then", present);
     indentedElements.put("throw", present);
     indentedElements.put("try", present);
     indentedElements.put("try-body", present);
     indentedElements.put("until", present);
     indentedElements.put("variable-declaration", present);
     indentedElements.put("upper-limit", present);
     indentedElements.put("while", present);
     sharedBuffer = new StringBuffer();
  }

  /**
   * Writes fixed keyword text and clears pendingWhitespace, so the next text element after a
   * keyword is written without trimming.
   */
  private void writeLiteral(String text)
  {
      pendingWhitespace = false;
      write(text);
  }

  /**
   * Overrides the base so that single characters written by this class also clear
   * pendingWhitespace; visit(NdWhitespace) calls super.writeChar directly to avoid that.
   */
  protected void writeChar(char ch)
  {
      pendingWhitespace = false;
      super.writeChar(ch);
  }

  /**
   * Checks the character returned by getIndentChar against '.', ';' and ','; callers append a
   * period only when this is false, so an existing terminator is not doubled.
   */
  private boolean isAtStatementEnd()
  {
      final char ch = getIndentChar();
      return ch == '.' || ch == ';' || ch == ',';
  }

  /**
   * Adds '}' to the terminators of isAtStatementEnd; writeRule and writeClass use it, so output
   * ending in a closing brace gets no trailing period.
   */
  private boolean isAtBlockEnd()
  {
      final char ch = getIndentChar();
      return ch == '.' || ch == ';' || ch == ',' || ch == '}';
  }


  /**
   * Writes a text element, trimming it only when a whitespace element came just before. Example
   * with whitespace not preserved: pendingWhitespace set and text " foo" → no newline found, the
   * single leading space is removed, "foo" is written. With whitespace preserved, text "  \n  foo"
   * → everything up to the newline is dropped and "  foo" is written unchanged.
   */
  private void writeTextLine(String text, boolean preserveWhitespace)
  {
        if (pendingWhitespace) {
            boolean foundNewline = false;
            int count = text.length();
            // Scans leading blanks only: the first character that is neither space nor tab stops
            // the scan, and a newline found before that point cuts the text just after it.
            for (int i = 0; i < count && !foundNewline; i++) {
               final char ch = text.charAt(i);
               if (ch == '\n') {
                  text = text.substring(i+1, count);
                  foundNewline = true;
                  break;
               }
               else {
                  if (ch != ' ' && ch != '\t') {
                     break;
                  }
               }
            }

            // Removes at most one leading space, because the whitespace element just written
            // already separates this text from what precedes it.
            if (!preserveWhitespace) {
                int count2 = text.length();
                if (count2 > 0 && text.charAt(0) == ' ') {
                   text = (count2 > 1) ? text.substring(1) : EMPTY;
                }
            }
            write(text);
      }
      else {
            write(text);
      }
      // Cleared on both paths, so trimming applies to at most one text element after each
      // whitespace element.
      pendingWhitespace = false;
  }

  /**
   * Brackets the base class traversal of the container's children with enterElement and
   * exitElement for the container itself.
   */
  public void visit(NdContentContainer elem) throws NdTemplateException
  {
      enterElement(elem);
      super.visit(elem);
      exitElement(elem);
  }

  /**
   * A content section is rejected while the children of a named element are being written;
   * elsewhere it is traversed like a container.
   */
  public void visit(NdContentSection elem) throws NdTemplateException
  {
      if (inNamedContent) {
         throw new NdTemplateException(NdStrings.getString("IllegalContentSection"));
      }
      enterElement(elem);
      super.visit(elem);
      exitElement(elem);
  }

  /**
   * Writes the text of a text element, normalizing whitespace unless the element preserves it, and
   * skips whitespace-only text when nothing has been written yet.
   */
  public void visit(NdText elem) throws NdTemplateException
  {
      enterElement(elem);
      String text = elem.getText();

      final boolean preserveWhitespace = elem.isWhitespacePreserved();

      // Example: "a \t\nb  " first becomes "a   b  " by turning newline and tab into spaces, then
      // the loop below collapses runs to produce "a b ".
      if (!preserveWhitespace) {
          char[] chars = text.toCharArray();
          for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == '\n' || ch == '\t') {
                chars[i] = ' ';
            }
          }

          // Reduce runs of spaces to a single space
          int index = -1;
          boolean foundWhite = false;
          // index marks the first space of a run; when a non-space follows, the run is replaced by
          // one space in a shorter array and i moves back to that space. In "a   b  " the run at
          // 1..3 yields "a b  ", then the trailing run at 3..4 yields "a b ".
          for (int i = 0; i < chars.length; i++) {
              char ch = chars[i];
              if (!foundWhite && ch == ' ') {
                 foundWhite = true;
                 index = i;
              }
              else {
                 if (foundWhite && ch != ' ') {
                     foundWhite = false;
                     // New length is the old length minus the run length (i - index) plus one for
                     // the kept space; for "a   b  " that is 7 - 3 + 1 = 5.
                     char[] chars2 = new char[chars.length - (i - index) + 1];
                     System.arraycopy(chars, 0, chars2, 0, index);
                     chars2[index] = ' ';
                     System.arraycopy(chars, i, chars2, index + 1, chars.length - i);
                     i = index; // restart at our added space
                     chars = chars2;
                  }
                  else {
                      // A run reaching the last character has no following non-space to trigger
                      // the branch above, so it is cut here; the new length len - (i - index)
                      // keeps exactly one space, 5 - 1 = 4 for "a b  ".
                      if (foundWhite &&  (i == chars.length - 1)) {
                          // Trailing run of spaces
                          foundWhite = false;
                          char[] chars2 = new char[chars.length - (i - index)];
                          System.arraycopy(chars, 0, chars2, 0, index);
                          chars2[index] = ' ';
                          i = index; // restart at our added space
                          chars = chars2;
                      }
                  }
              }
          }

          text = new String(chars);
     }

     if (getLength() == 0) {
         // Nothing written yet, so skip text that is only whitespace
         boolean foundNewline = false;
         // foundNewline becomes true at the first character that is not a space, newline or tab;
         // only then is the text written, so an all-blank text at the very start of the output is
         // dropped.
         int count = text.length();
         for (int i = 0; i < count; i++) {
           char ch = text.charAt(i);
           if (ch != ' ' && ch != '\n' && ch != '\t') {
                foundNewline = true;
                break;
            }
         }

         if (foundNewline) {
             writeTextLine(text, preserveWhitespace);
         }
     }
      else {
          writeTextLine(text, preserveWhitespace);
     }
     exitElement(elem);
  }

  public void visit(NdWhitespace elem) throws NdTemplateException
  {
      enterElement(elem);
      // pendingWhitespace is private to this class, so super.writeChar cannot clear it and the flag
      // stays set. The next text element then trims its leading blanks in writeTextLine.
      pendingWhitespace = true;
      super.writeChar(elem.getWhitespace());
      exitElement(elem);
  }

  /**
   * Notes produce no output and do not enter or exit, so they leave pendingWhitespace and the
   * element bracketing untouched.
   */
  public void visit(NdNote elem)
  {
      /* Do nothing */
  }

  public void visit(NdNamedContent elem) throws NdTemplateException
  {
      // Named content is not allowed among the children written by writeChildren and the other
      // children passes; the error names the offending tag.
      if (inNamedContent) {
          throw new NdTemplateException(NdStrings.format1("IllegalTag", elem.getName()));
      }

      // getTagId throws for unknown names before the switch runs, so default only fires for a
      // known tag without a case here: "type", "temporal-from-constraint" and
      // "temporal-to-constraint" visited directly end in UnhandledTag.
      switch (getTagId(elem)) {
           case COMMENT_TAG :
                writeCommentContent(elem);
                break;
           case RULESET_TAG :
                writeRulesetTag(elem);
                break;
           case PARAMETERS_TAG :
                writeParameters(elem);
                break;
           case PARAMETER_TAG :
                writeParameter(elem);
                break;
           case NAME_TAG :
           case CLASS_NAME_TAG :
           case PROPERTY_NAME_TAG :
                writeIdentifier(elem);
                break;
           case CLASS_TAG :
                writeClass(elem);
                break;
           case PROPERTIES_TAG :
                writeProperties(elem);
                break;
           case PROPERTY_TAG :
                writeProperty(elem);
                break;
           case ASSOCIATION_TAG :
                writeAssociation(elem);
                break;
           case ASSOC_FROM_TAG :
           case ASSOC_TO_TAG :
           case BODY_TAG :
           case CONSTRAINT_TAG :
           case COLLECTION_TAG :
           case ENUM_ITEM_TAG :
                // These tags carry only their children, which are written with inNamedContent set
                // and without any keyword around them.
                writeChildren(elem);
                break;
           case ARRAY_TAG :
                writeArray(elem);
                break;
           case INITIALIZER_TAG :
                writeInitializer(elem, true);
                break;
           case NAMED_OBJECT_TAG :
                writeNamedObject(elem);
                break;
           case ENUMERATION_TAG :
                writeEnumeration(elem);
                break;
           case ENUM_ITEMS_TAG :
                writeEnumItems(elem);
                break;
           case PATTERN_TAG :
                writePattern(elem);
                break;
           case VARIABLE_TAG :
                writeVariable(elem);
                break;
           case FUNCTION_TAG :
                writeFunction(elem);
                break;
           case RULESET_BODY_TAG :
                writeRulesetBody(elem);
                break;
           case RULE_TAG :
                writeRule(elem);
                break;
           case PROPERTY_EVENT_RULE_TAG :
                writePropertyEventRule(elem);
                break;
           case OBJECT_EVENT_RULE_TAG :
                writeObjectEventRule(elem);
                break;
           case PRIORITY_TAG :
                writePriority(elem, false);
                break;
           case TEMPORAL_CONSTRAINTS_TAG :
                writeTemporalConstraints(elem);
                break;
            case EXECUTION_MODE_TAG :
                writeExecutionMode(elem);
                break;
            case FUNCTIONAL_EXECUTION_MODE_TAG :
                // Execution-mode tags reached directly through the visitor get no default mode, so
                // empty content produces nothing but the trailing space.
                writeFunctionalExecutionMode(elem, null);
                break;
            case CLASS_EXECUTION_MODE_TAG :
                writeClassExecutionMode(elem, null);
                break;
            default :
               throw new NdTemplateException(NdStrings.format1("UnhandledTag", elem.getName()));
        }
  }

  /**
   * The map holds Integer values, so the cast cannot fail for a name that is present; a missing
   * name becomes InvalidObjectTag.
   */
  private int getTagId(NdNamedContent object) throws NdTemplateException
  {
      Integer idObject;
      idObject = (Integer) tagIds.get(object.getName());
      if (idObject == null) {
         throw new NdTemplateException(NdStrings.format1("InvalidObjectTag", object.getName()));
      }
      return idObject.intValue();
  }

  /**
   * Writes the comment child that findNamedContent returns, if any. Returns false both when there
   * is none and when it holds only whitespace, and callers add blank lines in that case.
   */
  private boolean writeLeadingComment(ContentWalker walker) throws NdTemplateException
  {
      boolean foundComment = false;
      // Locate leading comment, and write it out
      final NdNamedContent comment = walker.findNamedContent("comment");
      if (comment != null) {
         foundComment = writeCommentContent(comment);
      }
      return foundComment;
  }


  /**
   * Joins the text of all children and writes it as line comments. Example: "a\nb" → "// a\n//
   * b\n"; "a\n\nb" → "// a\n// \n// b\n"; a text of only whitespace writes nothing and returns
   * false.
   */
  private boolean writeCommentContent(final NdNamedContent comment)
       throws NdTemplateException
  {
      enterElement(comment);
      boolean foundComment = false;
      try {
          ContentWalker walker = cursorFactory.createWrapper(comment, false, true);
          StringBuffer buffer = new StringBuffer();
          NdContentElement child;
          // Concatenate all text
          while ((child = walker.nextElement()) != null) {
              buffer.append(child.getText());
          }
          final String strText = buffer.toString();
          // ensureBlankLines runs only when there is real comment text, placing the comment away
          // from earlier output.
          if (strText.trim().length() > 0) {
             final int length = strText.length();
             int offset = 0;
             int position = 0;
             ensureBlankLines();
             // offset moves past each newline; the loop stops when no newline remains, or when the
             // text ended with one, so "a\n" yields one comment line and no empty trailing "// ".
             while (position != -1 && offset < length) {
                writeLiteral("// ");
                position = strText.indexOf('\n', offset);
                if (position != -1) {
                   if (position > offset) {
                       writeLiteral(strText.substring(offset, position));
                   }
                   offset = ++position;
                   writeChar('\n');
                }
                else {
                   writeLiteral(strText.substring(offset));
                   writeChar('\n');
                }
             }
             foundComment = true;
          }
      }
      catch (ClassCastException ex) {
          throw new NdTemplateException(NdStrings.getString("InvalidContentModel"));
      }
      exitElement(comment);
      return foundComment;
  }

  /**
   * Writes the shared header of functions and rulesets: comment or blank line, optional mode text,
   * the keyword, a space, the name, the parameter list and an optional return type. Example with
   * mode M, keyword "ruleset", name R and type T gives "M ruleset R" then the parameter list and
   * "\nreturning a T".
   */
  private void writeDeclarationHeader(
          final NdNamedContent current,
          final String text,
          final String modeText
      )
      throws NdTemplateException
  {
      NdNamedContent tag;
      final ContentWalker walker = cursorFactory.createWrapper(current);

      // Locate leading comment, and write it out
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
         ensureBlankLines();
      }

      // Every search below is preceded by reset(current), so each findNamedContent call starts
      // from the declaration itself.
      walker.reset(current);
      // An explicit functional-execution-mode child wins; otherwise modeText, when non-empty, is
      // written followed by a space before the keyword.
      writeFunctionalModeIfPresent(walker, modeText);
      writeLiteral(text);

      writeChar(' ');

      // Locate name of declaration
      walker.reset(current);
      final NdNamedContent name = walker.findNamedContent("name");
      // The keyword is already written when a missing name is detected; the error message names
      // the keyword.
      if (name == null)
      {
           throw new NdTemplateException(NdStrings.format1("NameMissing", text));
      }
      writeIdentifier(name);

      // Locate the parameters of the declaration
      walker.reset(current);
      final NdNamedContent params = walker.findNamedContent("parameters");
      if (params != null) {
         writeParameters(params);
      }

      // If we have a return type, then write it as well
      boolean foundType = false;
      walker.reset(current);
      tag = walker.findNamedContent("type");
      // A type child ends the search even when it renders as empty or "void": nothing is written
      // for it, and the array and association lookups are skipped.
      if (tag != null) {
           final String typeName = renderTypeName(tag);
           if (typeName != null && typeName.length() > 0 && ! typeName.equals("void")) {
              writeLiteral("\nreturning a ");
              writeTypeReference(tag, false, typeName);
           }
           foundType = true;
      }

      if (!foundType) {
           walker.reset(current);
           tag = walker.findNamedContent("array");
           if (tag != null) {
              writeLiteral("\nreturning an ");
              writeArray(tag);
              foundType = true;
           }
      }

      if (!foundType) {
           walker.reset(current);
           tag = walker.findNamedContent("association");
           if (tag != null) {
              writeLiteral("\nreturning an ");
              writeAssociation(tag);
           }
      }
  }

  /**
   * Output shape is the header, "\nis {\n", the body and "\n}\n"; a structured-body child is
   * preferred over a plain body, and having neither throws FunctionBodyMissing.
   */
  private void writeFunction(final NdNamedContent current)
                throws NdTemplateException
  {
      enterElement(current);
      // Passes null as mode text, so only an explicit functional-execution-mode child puts a mode
      // before the "function" keyword.
      writeDeclarationHeader(current, "function", null
      );

      writeLiteral("\nis {\n");

      // Locate body within function definition
      final ContentWalker walker = cursorFactory.createWrapper(current);
      NdNamedContent structuredBody = walker.findNamedContent("structured-body");
      boolean wroteBody = false;
      if (structuredBody != null) {
          expressionWriter.renderContent(structuredBody);
          // The flag is cleared after the renderer returns, so a whitespace element written during
          // rendering cannot trim text written later.
          pendingWhitespace = false;
          wroteBody = true;
      }

      if (!wroteBody) {
          walker.reset(current);
          final NdNamedContent body = walker.findNamedContent("body");
          if (body != null) {
             writeChildren(body);
             wroteBody = true;
         }
      }

      if (!wroteBody) {
         throw new NdTemplateException(NdStrings.getString("FunctionBodyMissing"));
      }
      writeLiteral("\n}\n");
      exitElement(current);
  }

  /**
   * Returns a mode only for score model instances and null for everything else. The model's
   * descriptor icon is used first; when it is null or empty the rule set default is tried, and
   * when that is null and a context exists, the options choose between the compiled mode constant
   * and the score model default.
   */
  private String resolveExecutionMode(NdInstantiationElement instantiation)
  {
      String mode = null;

      // If it is a score model with no explicit execution mode, fall back to
      // the rule set default, then to the execution mode options.
      if (NdMetaphorSupport.isScoreModelInstance(instantiation)) {

          NdScoreModelInstanceModel scoreModel = (NdScoreModelInstanceModel)
              NdScoreModelModelFactory.createScoreModelModel();
          // A warning while loading the instance is swallowed, so the descriptor is read from
          // whatever the model holds after the call.
          try {
              NdScoreModelModelFactory.setScoreModelInstance(scoreModel, instantiation);
          }
          catch (NdMetaphorWarningException ex) {
          }
          mode = scoreModel.getMetaphorDescriptor().getIcon();

          if (mode == null || mode.length() < 1) {
              mode = NdRuleSet.getDefaultExecutionMode();
              // Without an execution context the mode stays null here and no mode text is written
              // later.
              if (mode == null && executionContext != null) {
                  NdExecutionModeOptions options = executionContext.getExecutionModeOptions();
                  if (options.getUseCompiledExecutionModeByDefault()) {
                      mode = NdRuleSet.COMPILED_EXECUTION_MODE;
                  }
                  else {
                      mode = options.getScoreModelDefaultExecutionMode();
                  }
              }
          }
      }
      return mode;
  }

  /**
   * Chooses how a ruleset tag is written. Only an annotated node whose parent is an annotated
   * dynamic node with an instantiation can reach a template generator; every other case writes a
   * plain ruleset with no mode text.
   */
  private void writeRulesetTag(final NdNamedContent current)
                throws NdTemplateException
  {
     if (current.isAnnotatedNode()) {
         Object param = null;
         final NdContentElement parent = current.getParent();
         if (parent != null && parent.isAnnotatedDynamicNode() ) {
             DynamicNode dynamicNode = (DynamicNode) parent;
             NdInstantiationElement instantiation = dynamicNode.getInstantiationElement();
             if (instantiation != null) {
                 // The instantiation's template is cast to NdStructuredTemplate, and its family
                 // string selects the generator from templateGenerators.
                 final NdStructuredTemplate srlTemplate = (NdStructuredTemplate)
                     instantiation.getTemplate();
                 ContentGenerator generator = (ContentGenerator) templateGenerators.get(srlTemplate.getFamily());
                 // Without a generator or context the ruleset is written normally, but with the
                 // mode resolveExecutionMode finds, which is non-null only for score model
                 // instances.
                 if (generator == null || executionContext == null) {
                     // No generator for this template family or no execution
                     // context, so write it as a plain ruleset
                     writeRulesetWithoutContext(
                           current,
                           resolveExecutionMode(instantiation)
                       );
                 }
                 else {
                    // enterElement happens here because writeRulesetDeclaration with true skips
                    // its own enter and exit, keeping the pair balanced on both branches below.
                    enterElement(current);
                    param = generator.generate(
                          executionContext,
                          (NdContentContainer) parent,
                          current
                       );
                    // A non-null result from the generator ends handling here with nothing more
                    // written by this class; a null result makes this class write the ruleset,
                    // passing getOutputName() where the mode text goes.
                    if (param != null) {
                        exitElement(current);
                        return;
                    }
                    else {
                        writeRulesetDeclaration(current, true, generator.getOutputName());
                        exitElement(current);
                        return;
                    }
                 }
             }
             else {
                 writeRulesetWithoutContext(current, null);
             }
         }
         else {
             writeRulesetWithoutContext(current, null);
         }
     }
     else {
         writeRulesetWithoutContext(current, null);
     }
  }

  /**
   * Plain ruleset path: writeRulesetDeclaration with false, so that method brackets the element
   * itself.
   */
  private void writeRulesetWithoutContext(final NdNamedContent current, String executionMode)
      throws NdTemplateException
  {
      writeRulesetDeclaration(current, false, executionMode);
  }

  /**
   * inStructuredTemplate true means the caller already entered the element and will exit it.
   * Output is the header, "\nis {\n", the ruleset-body and "\n}\n"; a missing ruleset-body throws
   * RulesetBodyMissing.
   */
  protected void writeRulesetDeclaration(final NdNamedContent current, boolean inStructuredTemplate, String executionMode)
      throws NdTemplateException
  {
      if (!inStructuredTemplate) {
          enterElement(current);
      }

      writeDeclarationHeader(current, "ruleset",
              executionMode
      );
      writeLiteral("\nis {\n");

      // Locate rulesetbody within the declaration, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(current);
      final NdNamedContent body = walker.findNamedContent("ruleset-body");
      if (body == null) {
         throw new NdTemplateException(NdStrings.getString("RulesetBodyMissing"));
      }
      writeRulesetBody(body);

      writeLiteral("\n}\n");

      if (!inStructuredTemplate) {
          exitElement(current);
      }
}

  /**
   * Visits every child through the visitor without setting inNamedContent, so rules, functions and
   * other named declarations inside the body dispatch normally through visit(NdNamedContent).
   */
  private void writeRulesetBody(NdNamedContent current)
                throws NdTemplateException
  {
      enterElement(current);
      NdContentElement[] elements = current.getElements();

      for (int i = 0; i < elements.length; i++) {
          final NdContentElement element = elements[i];
          element.accept(this);
      }

      exitElement(current);
  }

  /**
   * Writes a rule: a comment or blank line, then for a named rule "rule N" with optional priority,
   * temporal constraints and execution mode followed by "\nis\n", then the body. An unnamed rule
   * gets only the body.
   */
  private void writeRule(final NdNamedContent current)
                throws NdTemplateException
  {
      NdNamedContent tag;

      enterElement(current);

      final ContentWalker walker = cursorFactory.createWrapper(current);
      // Locate leading comment, and write it out
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
         ensureBlankLines();
      }

      walker.reset(current);
      tag = walker.findNamedContent("name");
      if (tag != null) {
         writeLiteral("rule ");
         writeIdentifier(tag);

         walker.reset(current);
         // A structured-priority is rendered by the expression writer and passed true so
         // writePriority does no enter or exit; a plain priority is visited child by child.
         tag = walker.findNamedContent("structured-priority");
         if (tag != null) {
             writeChar(' ');
             writePriority(tag, true);
         }
         else {
             walker.reset(current);
             tag = walker.findNamedContent("priority");
             if (tag != null) {
                 writeChar(' ');
                 writePriority(tag, false);
             }
         }

         walker.reset(current);
         tag = walker.findNamedContent("temporal-constraints");
         if (tag != null) {
             writeChar(' ');
             writeTemporalConstraints(tag);
         }

         walker.reset(current);
         tag = walker.findNamedContent("execution-mode");
         if (tag != null) {
             writeChar(' ');
             writeExecutionMode(tag);
         }

         writeLiteral("\nis\n");
      }

      boolean foundBody = false;
      walker.reset(current);
      // Preferred over a plain body; when neither exists the rule fails with MissingRuleBody after
      // its heading is already written.
      NdNamedContent structuredBody = walker.findNamedContent("structured-rule-body");
      if (structuredBody != null) {
          expressionWriter.renderContent(structuredBody);
          foundBody = true;
      }

      if (!foundBody) {
          walker.reset(current);
          tag = walker.findNamedContent("body");
          if (tag != null) {
             writeChildren(tag);
             foundBody = true;
          }
      }

      if (!foundBody) {
         throw new NdTemplateException(NdStrings.getString("MissingRuleBody"));
      }

      // Example: a body ending in ";" or "}" gets nothing more, while one ending in "x" gets "x.".
      if (!isAtBlockEnd()) {
          writeChar('.');
      }
      exitElement(current);
  }

  /**
   * writeIfThenElse
   *
   * Writes the text up to the "then {" element as blanks, keeping newlines,
   * then the following whitespace, then the remaining elements except the last one.
   *
   * @param context TemplateRenderer
   * @param current NdContentContainer
   * @throws NdTemplateException
   */
  public void writeIfThenElse(TemplateRenderer context, NdContentContainer current)
    throws NdTemplateException
  {
      // Set for the whole call so any named child visited below fails, then restored in finally.
      inNamedContent = true;
      try {
          NdContentElement[] elements = current.getElements();

          int index = 0;
          int idx = 0;
          // Trailing whitespace elements are dropped from the range: with six elements whose last
          // one is whitespace, endindex becomes 4.
          int endindex = elements.length - 1;

          for (int count = endindex;
               count >= 0 && elements[count].isWhitespace();
               count--, endindex--)
              ;
          // Example: [T"if x ", T"then {", W"\n", N, T"}", W"\n"] writes eleven spaces for the two
          // texts and stops after "then {", copies "\n", visits N and skips T"}". If no text
          // starts with "then {", this loop consumes the whole range and nothing more is written.
          for (; index <= endindex; index++) {
              if (elements[index].isText()) {
                  String text = ((NdText) elements[index]).getText();
                  for (int count = 0, nTextSize = text.length(); count < nTextSize; count++) {
                      if (text.charAt(count) == '\n') {
                          writeChar(text.charAt(count));
                      }
                      else {
                          // Each non-newline character becomes one space, so the blanked text
                          // keeps its width and its line breaks.
                          writeLiteral(" ");
                      }
                      idx++;
                  }
                  if (((NdText) elements[index]).getText().startsWith("then {")) {
                      break;
                  }
              }
              else if (elements[index].isWhitespace()) {
                  String text = ((NdWhitespace) elements[index]).getText();
                  for (int count = 0, nTextSize = text.length(); count < nTextSize; count++) {
                    writeChar(text.charAt(count));
                  }
              }
          }

          // Steps past the "then {" element before copying the whitespace that follows it.
          index++;
          for (; index <= endindex && elements[index].isWhitespace(); index++) {
              String text = ((NdWhitespace) elements[index]).getText();
              for (int count = 0, nTextSize = text.length(); count < nTextSize; count++) {
                  writeChar(text.charAt(count));
              }
          }

          // Stops before endindex, so the last non-whitespace element, in the example the closing
          // "}", is never visited.
          for (; index < endindex; index++) {
            elements[index].accept(this);
          }
      }
      catch (NdTemplateException ex) {
          throw new NdTemplateException(NdStrings.format2(
             "InvalidContentForNode",
             ((NdNamedContent)current).getName(),
             ex.getMessage()));
      }
      finally {
          inNamedContent = false;
      }
  }


  /**
   * writeContainerElements
   *
   * @param context TemplateRenderer
   * @param current NdContentContainer
   * @throws NdTemplateException
   */
  public void writeContainerElements(TemplateRenderer context, NdContentContainer current)
  throws NdTemplateException
  {
      // Visits every child with inNamedContent set, so a named child or content section fails and
      // is reported with the container's name.
      inNamedContent = true;
      try {
          NdContentElement[] elements = current.getElements();
          for (int index = 0; index < elements.length; index++) {
            elements[index].accept(this);
          }
      }
      catch (NdTemplateException ex) {
          throw new NdTemplateException(NdStrings.format2(
             "InvalidContentForNode",
             ((NdNamedContent)current).getName(),
             ex.getMessage()));
      }
      finally {
          inNamedContent = false;
      }
  }

  /**
   * Public entry for writing a rule container; the container is cast to NdNamedContent and written
   * exactly like a rule tag.
   */
  public void writeRuleContainer(TemplateRenderer context, NdContentContainer current)
    throws NdTemplateException
  {
      writeRule((NdNamedContent)current);
  }

  /**
   * Public entry for a variable tag, written the same way as when it is reached through the
   * visitor.
   */
  public void writeVariableTag(NdNamedContent current)
    throws NdTemplateException
  {
      writeVariable(current);
  }

  /**
   * Public entry for a named-object tag, written the same way as when it is reached through the
   * visitor.
   */
  public void writeNamedObjectTag(NdNamedContent current)
  throws NdTemplateException
  {
      writeNamedObject(current);
  }

  /**
   * inNamedContent is set before enterElement and cleared in finally; on an error the message
   * gains this element's name and exitElement is not called.
   */
  private void writeChildren(NdNamedContent current)
                throws NdTemplateException
  {
      // Locate all children, and write them out
      inNamedContent = true;
      enterElement(current);
      try {
          NdContentElement[] elements = current.getElements();

          for (int index = 0; index < elements.length; index++) {
              elements[index].accept(this);
          }
      }
      catch (NdTemplateException ex) {
          throw new NdTemplateException(NdStrings.format2(
             "InvalidContentForNode",
             current.getName(),
             ex.getMessage()));
      }
      finally {
          inNamedContent = false;
      }
      exitElement(current);
  }

  /**
   * With a handler, unresolved dynamic parts fall back to their own text and no identifier
   * correction happens; without one, renderContent corrects the text into a legal identifier.
   */
  private void writeIdentifier(final NdNamedContent name)
                throws NdTemplateException
  {
      enterElement(name);
      // The name must be a string, so write it
      final NdUnresolvedContentHandler handler = getHandler();
      writeLiteral(renderContent(name, (handler != null), true, handler));
      exitElement(name);
  }

  /**
   * Renders without a replacement handler, so dynamic parts contribute their own text and
   * correction applies when allowCorrection is true.
   */
  static String toIdentifier(NdNamedContent namedContent, boolean ignoreUnresolved, boolean allowCorrection)
      throws NdTemplateException
  {
      return renderContent(namedContent, ignoreUnresolved, allowCorrection, null);
  }


  /**
   * Wraps plain text in a temporary "name" element and renders it with correction and without
   * ignoring unresolved parts; an empty text yields "_".
   */
  public static String nameFromText(String text)
      throws NdTemplateException
  {
      NdNamedContent content = new NdNamedContent("name");
      content.addElement(new NdText(text));
      return toIdentifier(content, false, true);
  }

  /**
   * Builds a name or type string from an element's children in the shared buffer. synchronized on
   * the class is what keeps concurrent callers from writing into that one static buffer at the
   * same time.
   */
  static synchronized String renderContent(NdNamedContent namedContent, boolean ignoreUnresolved,
                                           boolean allowCorrection, NdUnresolvedContentHandler replacementHandler)
     throws NdTemplateException
  {
      // Dynamic elements are resolved through the handler when one is given
      StringBuffer buffer = sharedBuffer;
      String out = null;
      // Clears text left over from the previous call, since the buffer is shared.
      buffer.setLength(0);
      ContentWalker walker = new ContentWalker(
          namedContent, false, true, ignoreUnresolved, false);
      NdContentElement current;
      while ((current = walker.nextElement()) != null) {
          String text = null;
          // The handler is asked only for dynamic elements; static ones always contribute
          // getText().
          if (replacementHandler != null && current.isDynamic()) {
              try {
                  text = replacementHandler.getReplacementText(current);
              }
              catch (NdTemplateException ex) {
                  // When unresolved parts are tolerated, a failed replacement falls back to the
                  // element's own text; otherwise the error propagates and nothing is returned.
                  if (ignoreUnresolved) {
                      text = current.getText();
                  }
                  else {
                      throw ex;
                  }
              }
          }
          else {
              text = current.getText();
          }
          buffer.append(text);
      }

      // Correction applies only without a handler; with one, the joined text is returned as it is.
      if (replacementHandler == null && allowCorrection) {
          // An empty result becomes "_" so the caller always gets a non-empty identifier.
          if (buffer.length() == 0) {
              buffer.append('_');
              out = buffer.toString();
          }
          else {
              final String tag = namedContent.getName();
              if ("type".equals(tag)) {
                  // Normalize the type name
                  out = IdentifierRules.toTypeIdentifier(buffer.toString());
              }
              else {
                  // Nominalize the variable
                  //
                  // It must start with a letter or underscore
                  if (!IdentifierRules.isIdentifierStart(buffer.charAt(0))) {
                      // The bad first character is replaced, not prefixed, so the length does not
                      // change.
                      buffer.setCharAt(0, '_');
                  }

                  // Gather the remaining variable characters
                  for (int pos = 1; pos < buffer.length(); pos++) {
                      char chr = buffer.charAt(pos);
                      if (!IdentifierRules.isIdentifierPart(chr)) {
                          buffer.setCharAt(pos, '_');
                      }
                  }
                  out = buffer.toString();
              }
          }
      }
      else {
          out = buffer.toString();
      }
      return out;
  }
  /***
   * Writes the parameter list of a declaration, if it has any parameters.
   * @param parameters Parameters element
   * @throws NdTemplateException
   */
  private void writeParameters(NdNamedContent parameters)
                throws NdTemplateException
  {
      enterElement(parameters);
      // The list is written between pushState and popState and read back with readText; it reaches
      // the real output only if a child was found. Example with parameters a and b: "\nfor
      // {\n\ta,\n\tb\n}".
      pushState();
      String strParams;
      boolean foundParam;
      try {
          writeLiteral("\nfor {\n\t");
          foundParam = false;
          final ContentWalker walker = cursorFactory.createWrapper(parameters);
          NdContentElement child;
          while ((child = walker.nextElement()) != null) {
              // Add comma after previous child
              if (!foundParam) {
                  foundParam = true;
              }
              else {
                  writeLiteral(",\n\t");
              }
              if (child.isNamedContent()) {
                  NdNamedContent childObject = (NdNamedContent) child;
                  if (childObject.getName().equals("parameter")) {
                      writeParameter(childObject);
                  }
                  else {
                      // Only "parameter" named children are accepted inside parameters.
                      throw new NdTemplateException(NdStrings.format1("InvalidContentForSrlParameters", childObject.getName()));
                  }
              }
              else {
                  child.accept(this);
              }
          }
          writeLiteral("\n}");
         strParams = readText();
     }
     finally {
     // popState runs even on failure, so the outer output state is restored before the exception
     // leaves this method.
     popState();
     }
     if (foundParam) {
         writeLiteral(strParams);
     }
     exitElement(parameters);
  }

  /**
   * The leading comment result is ignored, so a parameter without one gets no blank line. The type
   * is searched before association and array; none of the three throws MissingTypeForParameter.
   */
  private void writeParameter(NdNamedContent parameter)
                throws NdTemplateException
  {
      enterElement(parameter);
      // Locate leading comment, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(parameter);
      writeLeadingComment(walker);

      // Locate name of parameter
      walker.reset(parameter);
      NdNamedContent tag = walker.findNamedContent("name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingNameForParameter"));
      }
      writeIdentifier(tag);

      // Write it as "name : a type" or "name : an association" or "name : an array"
      writeLiteral(" : ");
      boolean foundType = false;
      walker.reset(parameter);
      tag = walker.findNamedContent("type");
      if (tag != null) {
          writeLiteral("a ");
          // Passes false, so the article stays the fixed "a " written just above rather than one
          // chosen by useSome.
          writeTypeName(tag, false);
          foundType = true;
      }
      if (!foundType) {
          walker.reset(parameter);
          tag = walker.findNamedContent("association");
          if (tag != null) {
              writeLiteral("an ");
              writeAssociation(tag);
              foundType = true;
          }
      }
      if (!foundType) {
          walker.reset(parameter);
          tag = walker.findNamedContent("array");
          if (tag != null) {
              writeLiteral("an ");
              writeArray(tag);
              foundType = true;
          }
      }

      if (!foundType) {
         throw new NdTemplateException(NdStrings.getString("MissingTypeForParameter"));
      }
      exitElement(parameter);
  }

  /**
   * Decides between "some " and "a " for a type name; delegates to ContentTypeSpecs and is
   * protected so subclasses can change the choice.
   */
  protected boolean useSome(NdNamedContent current, String typeName)
                throws NdTemplateException
  {
      return ContentTypeSpecs.isSomeNonBuiltin(current, typeName);
  }

  /**
   * Renders the type name first, then writes it with the optional article.
   */
  private void writeTypeName(NdNamedContent current, boolean withSome)
                throws NdTemplateException
  {
      writeTypeReference(current, withSome, renderTypeName(current));
  }

  /**
   * With withSome true the article is "some " or "a " by useSome; with false no article is written
   * here and callers write their own.
   */
  private void writeTypeReference(NdNamedContent current, boolean withSome, String text)
                throws NdTemplateException
  {
      enterElement(current);
      if (withSome) {
          if (useSome(current, text)) {
              writeLiteral("some ");
          }
          else {
              writeLiteral("a ");
          }
      }
      writeLiteral(text);
      exitElement(current);
  }

  /**
   * Uses the current handler the same way writeIdentifier does, so types and names share the same
   * resolution and correction rules.
   */
  private String renderTypeName(NdNamedContent current)
                throws NdTemplateException
  {
      final NdUnresolvedContentHandler handler = getHandler();
      return renderContent(current, (handler != null), true,
              handler);
  }

  /**
   * Writes "a N is one of {\n", the items and "\n}\n"; a missing name or enum-items throws before
   * the braces open or are closed.
   */
  private void writeEnumeration(final NdNamedContent current)
                throws NdTemplateException
  {
      NdNamedContent tag;
      enterElement(current);
      // Locate leading comment, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(current);
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
         ensureBlankLines();
      }

      walker.reset(current);
      // Locate name of enumeration
      tag = walker.findNamedContent("name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingNameForEnumeration"));
      }
      writeLiteral("a ");

      // The name is a string, so write it
      writeIdentifier(tag);

      writeLiteral(" is one of {\n");

      walker.reset(current);
      tag = walker.findNamedContent("enum-items");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingEnumItemsForEnumeration"));
      }
      writeEnumItems(tag);

      writeLiteral("\n}\n");

      exitElement(current);
  }

  /**
   * Example with three items: first, ",\n", second, ",\n", third. Non-named children are visited
   * without a separator, and any named child other than enum-item throws.
   */
  private void writeEnumItems(final NdNamedContent current)
                throws NdTemplateException
  {
      enterElement(current);

      // Loop through all items, and write each one out, and separate them with comma's
      final ContentWalker walker = cursorFactory.createWrapper(current);
      NdContentElement child;
      boolean first = true;
      while ((child = walker.nextElement()) != null) {
          // Write the comma after the previous enum-item, not before the first one
          if (child.isNamedContent()) {
              NdNamedContent tag = (NdNamedContent) child;
              if (tag.getName().equals("enum-item")) {
                  if (!first) {
                      writeLiteral(",\n");
                  }
                  first = false;
                  writeChildren(tag);
              }
              else {
                  throw new NdTemplateException(NdStrings.format1("InvalidContentForSrlEnumeration", tag.getName()));
              }
          }
          else {
              child.accept(this);
          }
      }

      exitElement(current);
  }

  /**
   * Writes "a [mode ]N is a T" (or "is an" with an array or association), then optional properties
   * and initializer, then a period when needed. The type is searched before array and association,
   * the reverse of the parameter order.
   */
  private void writeClass(final NdNamedContent current)
                throws NdTemplateException
  {
      NdNamedContent tag;

      enterElement(current);

      // Locate leading comment, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(current);
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
         ensureBlankLines();
      }

      walker.reset(current);
      // Locate name of class
      tag = walker.findNamedContent("name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingNameForClass"));
      }

      writeLiteral("a ");
      boolean foundType = false;

      walker.reset(current);
      // The class execution mode, if present, goes between "a " and the name.
      writeClassModeIfPresent(walker, null);
      // The name is a string, so write it
      writeIdentifier(tag);

      walker.reset(current);
      tag = walker.findNamedContent("type");
      if (tag != null) {
          writeLiteral(" is a ");
          writeTypeName(tag, false);
          foundType = true;
      }

      if (!foundType) {
          walker.reset(current);
          tag = walker.findNamedContent("array");
          if (tag != null) {
              writeLiteral(" is an ");
              writeArray(tag);
              foundType = true;
          }
      }

      if (!foundType) {
          walker.reset(current);
          tag = walker.findNamedContent("association");
          if (tag != null) {
              writeLiteral(" is an ");
              writeAssociation(tag);
              foundType = true;
          }
      }

      if (!foundType) {
         throw new NdTemplateException(NdStrings.getString("MissingTypeArrayOrAssociationFor"));
      }

      boolean foundProperties = false;
      walker.reset(current);
      NdNamedContent properties = walker.findNamedContent("properties");
      if (properties != null) {
         foundProperties = writeProperties(properties);
      }
      boolean foundInitializer = false;
      walker.reset(current);
      final NdNamedContent structuredInitializer = walker.findNamedContent("structured-initializer");
      if (structuredInitializer != null) {
          // The space is needed only without properties, because a written properties block
          // already ends with "\n}\n".
          if (!foundProperties) {
              writeChar(' ');
          }
          writeStructuredInitializer(structuredInitializer, true);
          foundInitializer = true;
      }
      if (!foundInitializer) {
          // Locate content of initializer and write it out
          walker.reset(current);
          tag = walker.findNamedContent("initializer");
          if (tag != null) {
              if (!foundProperties) {
                  writeChar(' ');
              }
              writeInitializer(tag, true);
              foundInitializer = true;
          }
      }

      // A class with an initializer gets no period; without one, a period is added unless the text
      // already ends in '.', ';', ',' or '}'.
      if (!foundInitializer && !isAtBlockEnd()) {
         writeChar('.');
      }

      exitElement(current);
  }

  /**
   * Writes " with {\n", the properties joined by ",\n", and "\n}\n" into a pushed state, and keeps
   * that text only when a property exists. The return value tells callers whether that block, and
   * its trailing newline, was written.
   */
  private boolean writeProperties(NdNamedContent current)
                throws NdTemplateException
  {
      enterElement(current);
      pushState();
      String allProperties;
      boolean foundProperty;

      try {
          writeLiteral(" with {\n");
          foundProperty = false;
          final ContentWalker walker = cursorFactory.createWrapper(current);
          NdContentElement child;
          while ((child = walker.nextElement()) != null) {
             // Add comma after previous child
              if (child.isNamedContent()) {
                  NdNamedContent tag = (NdNamedContent) child;
                  switch (getTagId(tag)) {
                      case PROPERTY_TAG :
                           if (!foundProperty) {
                               foundProperty = true;
                           }
                           else {
                               writeLiteral(",\n");
                           }
                           writeProperty(tag);
                           break;
                      // Any named child other than "property" is rejected inside properties.
                      default :
                         throw new NdTemplateException(NdStrings.format1("InvalidContentInsideProperties", tag.getName()));
                  }
              }
              else {
                  child.accept(this);
              }
      }

          writeLiteral("\n}\n");
          allProperties = readText();
      }
      finally {
          popState();
      }

      if (foundProperty) {
          writeLiteral(allProperties);
      }
      exitElement(current);
      return foundProperty;
  }

  /**
   * Writes "a N : " then the type with an article from useSome, or "some " before an association
   * or array; none of the three throws after the name is written.
   */
  private void writeProperty(NdNamedContent property)
                throws NdTemplateException
  {
      enterElement(property);
      // Locate leading comment, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(property);
      writeLeadingComment(walker);

      walker.reset(property);
      // Locate name of property
      NdNamedContent tag = walker.findNamedContent("name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingNameInsideProperty"));
      }

      // The name is a string, so write it
      writeLiteral("a ");
      writeIdentifier(tag);
      writeLiteral(" : ");
      boolean foundType = false;
      walker.reset(property);
      tag = walker.findNamedContent("type");
      if (tag != null) {
          writeTypeName(tag, true);
          foundType = true;
      }
      if (!foundType) {
          walker.reset(property);
          tag = walker.findNamedContent("association");
          if (tag != null) {
              writeLiteral("some ");
              writeAssociation(tag);
              foundType = true;
          }
      }
      if (!foundType) {
          walker.reset(property);
          tag = walker.findNamedContent("array");
          if (tag != null) {
              writeLiteral("some ");
              writeArray(tag);
              foundType = true;
          }
      }
      if (!foundType) {
         throw new NdTemplateException(NdStrings.getString("MissingTypeArrayOrAssociationInside"));
      }
      exitElement(property);
  }

  /**
   * The whole association text comes from ContentTypeSpecs.formatSpec; no children are visited
   * here.
   */
  private void writeAssociation(NdNamedContent current)
              throws NdTemplateException
  {
      enterElement(current);
      writeLiteral(ContentTypeSpecs.formatSpec(current));
      exitElement(current);
  }

  /**
   * The whole array text comes from ContentTypeSpecs.formatSpec; no children are visited here.
   */
  private void writeArray(NdNamedContent current)
                throws NdTemplateException
  {
      enterElement(current);
      writeLiteral(ContentTypeSpecs.formatSpec(current));
      exitElement(current);
  }

  /**
   * With braces the result is "initially {\n", the children and "\n}"; without braces, as used for
   * variables, it is "initially " followed directly by the children.
   */
  private void writeInitializer(NdNamedContent current, boolean encloseInBraces)
                throws NdTemplateException
  {
      writeLiteral("initially ");
      if (encloseInBraces) {
          writeLiteral("{\n");
      }
      writeChildren(current);
      if (encloseInBraces) {
          writeLiteral("\n}");
      }
  }

  /**
   * The closing brace is written without a preceding newline, unlike writeInitializer.
   */
  private void writeStructuredInitializer(NdNamedContent current, boolean encloseInBraces)
                throws NdTemplateException
  {
      writeLiteral("initially ");
      if (encloseInBraces) {
          writeLiteral("{\n");
      }
      expressionWriter.renderContent(current);
      if (encloseInBraces) {
          writeLiteral("}");
      }
  }

  /**
   * Writes "N is a [mode ]T" with the type, association or array, then optional properties and
   * initializer. The final period check uses isAtStatementEnd, so a trailing '}' does not suppress
   * it.
   */
  private void writeNamedObject(final NdNamedContent current)
                throws NdTemplateException
  {
      NdNamedContent tag;

      enterElement(current);

      // Locate leading comment, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(current);
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
         ensureBlankLines();
      }

      walker.reset(current);
      // Locate name of object
      tag = walker.findNamedContent("name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingNameForNamedObject"));
      }

      // The name is a string, so write it
      writeIdentifier(tag);

      writeLiteral(" is a ");
      walker.reset(current);
      writeClassModeIfPresent(walker, null);

      boolean foundTypeOrAssoc = false;
      walker.reset(current);
      tag = walker.findNamedContent("type");
      if (tag != null) {
          writeTypeName(tag, false);
          foundTypeOrAssoc = true;
      }

      if (!foundTypeOrAssoc) {
          walker.reset(current);
          tag = walker.findNamedContent("association");
          if (tag != null) {
              writeAssociation(tag);
              foundTypeOrAssoc = true;
          }
      }

      if (!foundTypeOrAssoc) {
          walker.reset(current);
          tag = walker.findNamedContent("array");
          if (tag != null) {
              writeArray(tag);
              foundTypeOrAssoc = true;
          }
      }

      if (!foundTypeOrAssoc) {
         throw new NdTemplateException(NdStrings.getString("MissingTypeAssociationOrArrayIn"));
      }

      boolean foundProperties = false;
      walker.reset(current);
      NdNamedContent properties = walker.findNamedContent("properties");
      if (properties != null) {
         foundProperties = writeProperties(properties);
      }

      // Locate content of initializer and write it out
      boolean foundInitializer = false;
      walker.reset(current);
      final NdNamedContent structuredInitializer = walker.findNamedContent("structured-initializer");
      if (structuredInitializer != null) {
          if (!foundProperties) {
              writeChar(' ');
          }
          writeStructuredInitializer(structuredInitializer, true);
          foundInitializer = true;
      }

      if (!foundInitializer) {
          walker.reset(current);
          tag = walker.findNamedContent("initializer");
          // There may not be an initial value for an object.
          if (tag != null) {
              if (!foundProperties) {
                  writeChar(' ');
              }
              writeInitializer(tag, true);
              foundInitializer = true;
          }
      }

      // An object with an initializer gets no period; otherwise one is added unless the text ends
      // in '.', ';' or ','.
      if (!foundInitializer && !isAtStatementEnd()) {
         writeChar('.');
      }

      exitElement(current);
  }

  /**
   * Writes "N is " with an article from useSome, or "some " before an association or array, then
   * an optional initial value without braces, then a period unless the text already ends a
   * statement.
   */
  private void writeVariable(final NdNamedContent current)
                throws NdTemplateException
  {
     enterElement(current);
     NdNamedContent tag;
     // Locate leading comment, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(current);
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
          ensureBlankLines();
      }

      walker.reset(current);
      // Locate name of variable
      tag = walker.findNamedContent("name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingNameForVariable"));
      }
      // The name is a string, so write it
      writeIdentifier(tag);

      writeLiteral(" is ");
      boolean foundType = false;
      walker.reset(current);
      tag = walker.findNamedContent("type");
      if (tag != null) {
          writeTypeName(tag, true);
          foundType = true;
      }
      if (!foundType) {
          walker.reset(current);
          tag = walker.findNamedContent("association");
          if (tag != null) {
              writeLiteral("some ");
              writeAssociation(tag);
              foundType = true;
          }
      }
      if (!foundType) {
          walker.reset(current);
          tag = walker.findNamedContent("array");
          if (tag != null) {
              writeLiteral("some ");
              writeArray(tag);
              foundType = true;
          }
      }

      if (!foundType) {
         throw new NdTemplateException(NdStrings.getString("MissingTypeAssociationOrArrayInVariable"));
      }

      // Locate content of initializer and write it out
      boolean foundInitializer = false;
      walker.reset(current);
      // A variable's structured initial value uses the tag "structured-initial-value", not the
      // "structured-initializer" used by classes and named objects.
      final NdNamedContent structuredInitializer = walker.findNamedContent("structured-initial-value");
      if (structuredInitializer != null) {
          writeChar(' ');
          writeStructuredInitializer(structuredInitializer, false);
          foundInitializer = true;
      }
      if (!foundInitializer) {
          walker.reset(current);
          tag = walker.findNamedContent("initializer");
          if (tag != null) {
              writeChar(' ');
              writeInitializer(tag, false);
          }
      }
      if (!isAtStatementEnd()) {
          writeChar('.');
      }
      exitElement(current);
  }

  /**
   * Writes "N is any T", then "\nin " with a collection and "\nsuch that (" with a constraint and
   * ")" when present, and always ends with a period.
   */
  private void writePattern(final NdNamedContent current)
                throws NdTemplateException
  {
     enterElement(current);
     NdNamedContent tag;

      // Locate leading comment, and write it out
      final ContentWalker walker = cursorFactory.createWrapper(current);
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
         ensureBlankLines();
      }

      walker.reset(current);
      // Locate name of pattern
      tag = walker.findNamedContent("name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingNameInPattern"));
      }

      // The name is a string, so write it
      writeIdentifier(tag);

      writeLiteral(" is any ");
      boolean foundType = false;
      walker.reset(current);
      tag = walker.findNamedContent("type");
      if (tag != null) {
          writeTypeName(tag, false);
          foundType = true;
      }
      if (!foundType) {
          walker.reset(current);
          tag = walker.findNamedContent("array");
          if (tag != null) {
             writeArray(tag);
             foundType = true;
          }
      }
      if (!foundType) {
          walker.reset(current);
          tag = walker.findNamedContent("association");
          if (tag != null) {
              writeAssociation(tag);
              foundType = true;
          }
      }

      if (!foundType) {
         throw new NdTemplateException(NdStrings.getString("MissingTypeArrayOrAssociationIn"));
      }

      boolean foundCollection = false;
      walker.reset(current);
      // The structured collection is preferred; with neither kind the pattern has no "in" clause,
      // which is allowed.
      final NdNamedContent structuredCollection = walker.findNamedContent("structured-collection");
      if (structuredCollection != null) {
          writeLiteral("\nin ");
          expressionWriter.renderContent(structuredCollection);
          foundCollection = true;
      }
      if (!foundCollection) {
          walker.reset(current);
          final NdNamedContent collection = walker.findNamedContent("collection");
          if (collection != null) {
              writeLiteral("\nin ");
              writeChildren(collection);
          }
      }

      boolean foundConstraint = false;
      walker.reset(current);
      // Constraints follow the same preference and are optional too; the parentheses are written
      // only around a constraint that exists.
      final NdNamedContent structuredConstraint = walker.findNamedContent("structured-constraint");
      if (structuredConstraint != null) {
          writeLiteral("\nsuch that (");
          expressionWriter.renderContent(structuredConstraint);
          writeLiteral(")");
          foundConstraint = true;
      }
      if (!foundConstraint) {
          walker.reset(current);
          final NdNamedContent constraint = walker.findNamedContent("constraint");
          if (constraint != null) {
              writeLiteral("\nsuch that (");
              writeChildren(constraint);
              writeLiteral(")");
          }
      }
      writeLiteral(".");
      exitElement(current);
  }

  /**
   * Example with name R, class C, property p and event-type "changed": "event rule R is\nwhenever
   * a C.p is changed\ndo {\n" body "\n}\n". The functional mode, if present, comes before all of
   * this.
   */
  private void writePropertyEventRule(NdNamedContent current)
                throws NdTemplateException
  {
      NdNamedContent tag;
      String eventType;

      enterElement(current);

      final ContentWalker walker = cursorFactory.createWrapper(current);
      // Locate leading comment, and write it out
      boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
          // Add a blank line to isolate it from the one before
          ensureBlankLines();
      }

      walker.reset(current);
      writeFunctionalModeIfPresent(walker, null);
      walker.reset(current);
      tag = walker.findNamedContent("name");
      if (tag != null) {
          // These are the rule names
          writeLiteral("event rule ");
          writeIdentifier(tag);
          writeLiteral(" is\n");
      }

      writeLiteral("whenever a ");
      walker.reset(current);
      tag = walker.findNamedContent("class-name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingClassNameInPropertyEventRule"));
      }
      writeIdentifier(tag);

      writeLiteral(".");
      walker.reset(current);
      tag = walker.findNamedContent("property-name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MisssingPropertyNameInPropertyEvent"));
      }
      writeIdentifier(tag);

      // Only "changed" and "needed" are accepted; a missing or other value throws after the class
      // and property names are already written.
      eventType = current.getAttributeValue("event-type");
      if (eventType != null) {
        if (eventType.equals("changed")) {
           writeLiteral(" is changed\n");
        }
        else if (eventType.equals("needed")) {
           writeLiteral(" is needed\n");
        }
        else {
           throw new NdTemplateException(NdStrings.format1("InvalidValueForEventTypeInPropertyEvent", eventType));
        }
     }
     else {
         throw new NdTemplateException(NdStrings.getString("PropertyEventRuleMissingEventType"));
     }

     boolean foundBody = false;
     walker.reset(current);
     final NdNamedContent structuredBody = walker.findNamedContent("structured-body");
     if (structuredBody != null) {
         writeLiteral("do {\n");
         expressionWriter.renderContent(structuredBody);
         writeLiteral("\n}\n");
         foundBody = true;
     }
     if (!foundBody) {
         walker.reset(current);
         tag = walker.findNamedContent("body");
         if (tag != null) {
            writeLiteral("do {\n");
            writeChildren(tag);
            writeLiteral("\n}\n");
            foundBody = true;
         }
     }
     if (!foundBody) {
        throw new NdTemplateException(NdStrings.getString("MissingBodyInPropertyEventRule"));
     }

     exitElement(current);
  }

  /**
   * Same layout as property event rules without a property name; the accepted events are created,
   * initialized, deleted and occurs, and "occurs" is written without "is".
   */
  private void writeObjectEventRule(NdNamedContent current)
                throws NdTemplateException
  {
     String eventType;
     NdNamedContent tag;

     enterElement(current);

      final ContentWalker walker = cursorFactory.createWrapper(current);
      // Locate leading comment, and write it out
      final boolean foundComment = writeLeadingComment(walker);
      if (!foundComment) {
         // Add a blank line to isolate it from the one before
         ensureBlankLines();
      }

      walker.reset(current);
      writeFunctionalModeIfPresent(walker, null);
      walker.reset(current);
      tag = walker.findNamedContent("name");
      if (tag != null) {
          // These are the rule names
          writeLiteral("event rule ");
          writeIdentifier(tag);
          writeLiteral(" is\n");
      }

      writeLiteral("whenever a ");
      walker.reset(current);
      tag = walker.findNamedContent("class-name");
      if (tag == null) {
          throw new NdTemplateException(NdStrings.getString("MissingClassNameInObjectEventRule"));
      }
      writeIdentifier(tag);

      eventType = current.getAttributeValue("event-type");
      if (eventType != null) {
        if (eventType.equals("created")) {
           writeLiteral(" is created\n");
        }
        else if (eventType.equals("initialized")) {
           writeLiteral(" is initialized\n");
        }
        else if (eventType.equals("deleted")) {
           writeLiteral(" is deleted\n");
        }
        else if (eventType.equals("occurs")) {
           writeLiteral(" occurs\n");
        }
        else {
           throw new NdTemplateException(NdStrings.format1("InvalidValueForEventTypeInObjectEvent", eventType));
        }
     }
     else {
         throw new NdTemplateException(NdStrings.getString("ObjectEventRuleMissingEventType"));
     }

     boolean found = false;
     walker.reset(current);
     final NdNamedContent structuredBody = walker.findNamedContent("structured-body");
     if (structuredBody != null) {
         writeLiteral("do {\n");
         expressionWriter.renderContent(structuredBody);
         writeLiteral("\n}\n");
         found = true;
     }

     if (!found) {
         walker.reset(current);
         tag = walker.findNamedContent("body");
         if (tag != null) {
            writeLiteral("do {\n");
            writeChildren(tag);
            writeLiteral("\n}\n");
            found = true;
         }
     }

     if (!found) {
        throw new NdTemplateException(NdStrings.getString("MissingBodyInObjectEventRule"));
     }

     exitElement(current);
  }

  /**
   * For a structured priority (true) the caller has already entered the element and the expression
   * writer renders it; otherwise this method brackets it and visits its children. Example with
   * immediate="true": "at immediate priority " followed by the priority content.
   */
  private void writePriority(final NdNamedContent priority, final boolean enterAlreadyDone)
                throws NdTemplateException
  {
      if (!enterAlreadyDone) {
          enterElement(priority);
      }
      writeLiteral("at ");
      final String immediateKey = priority.getAttributeValue("immediate");
      // Any value other than exactly "true", including a missing attribute, omits "immediate ".
      if (immediateKey != null && immediateKey.equals("true")) {
          writeLiteral("immediate ");
      }
      writeLiteral("priority ");

      if (enterAlreadyDone) {
          expressionWriter.renderContent(priority);
      }
      else {
          NdContentElement[] elements = priority.getElements();
          for (int i = 0; i < elements.length; i++) {
              elements[i].accept(this);
          }
      }
      if (!enterAlreadyDone) {
          exitElement(priority);
      }
  }

  /**
   * Each bound is written into a pushed state and kept only if non-empty. Example with from X, an
   * empty to and everyday="true": "effective everyday from X"; with both bounds empty nothing at
   * all is written.
   */
  private void writeTemporalConstraints(final NdNamedContent current)
            throws NdTemplateException
  {
      enterElement(current);
      final ContentWalker walker = cursorFactory.createWrapper(current);
      NdNamedContent from = walker.findNamedContent("temporal-from-constraint");
      walker.reset(current);
      NdNamedContent to = walker.findNamedContent("temporal-to-constraint");
      if (from != null || to != null) {
        pushState();
        String constraints;

        try {
          if (from != null) {
              writeTemporalBound(from, "from");
          }
          if (to != null) {
              writeTemporalBound(to, "to");
          }
          // The bounds are captured first so that "effective" is written only when at least one
          // bound produced text.
          constraints = readText();
        }
        finally {
             popState();
        }

        if (constraints.length() != 0) {
            writeLiteral("effective");
            final String everyDay = current.getAttributeValue("everyday");
            if (everyDay != null && everyDay.equals("true")) {
                writeLiteral(" everyday");
            }
            write(constraints);
        }
      }
      exitElement(current);
  }

  /**
   * Renders the bound's children separately and writes " prefix text", leaving out a bound whose
   * text is empty or exactly two single quotes.
   */
  private void writeTemporalBound(NdNamedContent bound, String prefix)
                throws NdTemplateException
  {
      String text;
      pushState();
      try {
          writeChildren(bound);
          text = readText();
      }
      finally {
          popState();
      }

      if (text.length() != 0 && !text.equals("''")) {
          writeChar(' ');
          writeLiteral(prefix);
          writeChar(' ');
          writeLiteral(text);
      }
  }

  /**
   * Wraps the children in 'executing "' and '"'; with no children nothing is written.
   */
  private void writeExecutionMode(final NdNamedContent current)
            throws NdTemplateException
  {
      enterElement(current);
      NdContentElement[] elements = current.getElements();
      if (elements.length > 0) {
          writeLiteral("executing \"");
          for (int idx = 0; idx < elements.length; idx++) {
              elements[idx].accept(this);
          }
          writeLiteral("\"");
      }
      exitElement(current);
  }

  /**
   * An explicit functional-execution-mode child takes precedence over defaultMode; a default is
   * written with a trailing space only when it is non-empty.
   */
  private void writeFunctionalModeIfPresent(
          ContentWalker walker, String defaultMode
      )
      throws NdTemplateException
  {
      NdNamedContent executionMode =
          walker.findNamedContent("functional-execution-mode");
      if (executionMode != null) {
          writeFunctionalExecutionMode(executionMode, defaultMode);
      }
      else if (defaultMode != null && defaultMode.length() > 0) {
          writeLiteral(defaultMode);
          writeChar(' ');
      }
  }

  /**
   * The length check detects children that wrote nothing; in that case a non-empty default is
   * written. A space follows whenever there are children, so with no output and no default only "
   * " appears.
   */
  private void writeFunctionalExecutionMode(
          final NdNamedContent current,
          String defaultMode
    )
    throws NdTemplateException
  {
      enterElement(current);
      NdContentElement[] elements = current.getElements();
      if (elements.length > 0) {
          int currentLen = getLength();
          for (int idx = 0; idx < elements.length; idx++) {
              elements[idx].accept(this);
          }
          if ((getLength() - currentLen) == 0) {
              if (defaultMode != null && defaultMode.length() > 0) {
                  writeLiteral(defaultMode);
              }
          }
          writeChar(' ');
      }
      else if (defaultMode != null && defaultMode.length() > 0) {
          writeLiteral(defaultMode);
          writeChar(' ');
      }
      exitElement(current);
  }

  /**
   * Class-mode counterpart of writeFunctionalModeIfPresent, searching for "class-execution-mode"
   * instead.
   */
  private void writeClassModeIfPresent(
          ContentWalker walker, String defaultMode
    )
    throws NdTemplateException
  {
      NdNamedContent executionMode =
          walker.findNamedContent("class-execution-mode");
      if (executionMode != null) {
          writeClassExecutionMode(executionMode, defaultMode);
      }
      else if (defaultMode != null && defaultMode.length() > 0) {
          writeLiteral(defaultMode);
          writeChar(' ');
      }
  }

  /**
   * Same rules as writeFunctionalExecutionMode: an empty rendering falls back to a non-empty
   * default, and a space follows whenever there are children.
   */
  private void writeClassExecutionMode(final NdNamedContent current, String defaultMode)
                throws NdTemplateException
  {
      enterElement(current);
      NdContentElement[] elements = current.getElements();
      if (elements.length > 0) {
          int currentLen = getLength();
          for (int idx = 0; idx < elements.length; idx++) {
              elements[idx].accept(this);
          }
          if ((getLength() - currentLen) == 0) {
              if (defaultMode != null && defaultMode.length() > 0) {
                  writeLiteral(defaultMode);
              }
          }
          writeChar(' ');
      }
      else if (defaultMode != null && defaultMode.length() > 0) {
              writeLiteral(defaultMode);
          writeChar(' ');
      }
      exitElement(current);
  }

  /**
   * Dynamic elements can only be written through a handler; without one the visit throws instead
   * of writing anything.
   */
  public void visit(NdPlaceholder placeholder)
      throws NdTemplateException
  {
      if(unresolvedHandler==null)
          throw new NdTemplateException(NdStrings.getString("IllegalPlaceholder"));

     writeReplacement(placeholder);
  }

  public void visit(NdStaticPlaceholder placeholder)
      throws NdTemplateException
  {
      if(unresolvedHandler==null)
          throw new NdTemplateException(NdStrings.getString("IllegalStaticPlaceholder"));

        writeReplacement(placeholder);
  }


  /**
   * A foreach is not expanded here; the handler's replacement text stands for the whole element.
   */
  public void visit(NdForeach foreach)
      throws NdTemplateException
  {
      if(unresolvedHandler==null)
          throw new NdTemplateException(NdStrings.getString("IllegalForeach"));

        writeReplacement(foreach);
  }
  public void visit(NdList list)
      throws NdTemplateException
  {
      if(unresolvedHandler==null)
          throw new NdTemplateException(NdStrings.getString("IllegalList"));

        writeReplacement(list);
  }

  public void visit(NdIf ifElement)
      throws NdTemplateException
  {
      if(unresolvedHandler==null)
          throw new NdTemplateException(NdStrings.getString("IllegalIf"));

        writeReplacement(ifElement);
  }

 /**
  * Uses write rather than writeLiteral, so pendingWhitespace keeps its value across the
  * replacement; a handler error propagates and exitElement is then not called.
  */
 private void writeReplacement(NdContentElement source)
      throws NdTemplateException
  {
      enterElement(source);
      write(unresolvedHandler.getReplacementText(source));
      exitElement(source);
  }
}
