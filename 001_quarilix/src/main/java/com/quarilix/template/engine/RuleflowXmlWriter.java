package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * This is a specific content generator which, given a content container, will produce the ruleflow xml
 * for it. It extends the replacement text visitor to handle unresolved content.
 *
 */
class RuleflowXmlWriter extends ReplacementTextVisitor implements NdContentGenerator, NdInnovatorConstants {

  private boolean renderingText;
  private int indentLevel;
  private RuleTextRenderer structuredFormatter;

  /**
   * Generate the ruleflow representation of the specified content tree.
   * @param tree the content tree to render
   * @param handler the handler for unresolved content
   * @return the generated ruleflow xml
   * @exception NdTemplateException
   */
  public String generate(NdContentContainer tree,NdUnresolvedContentHandler handler)
    throws NdTemplateException {
    try {
      setHandler(handler);
      // A fresh formatter and buffer, with the mode and indent reset, let one instance be reused
      // across generate calls.
      structuredFormatter = new RuleTextRenderer();
      setBuffer(new StringBuffer());
      renderingText = false;
      indentLevel = 0;
      tree.accept(this);
      return getBuffer().toString();
    }
    finally {
      // Clearing the handler and buffer in finally drops references to the call's output even when
      // rendering throws. The fields hold per-call state, so calls on one instance must not
      // overlap.
      setHandler(null);
      setBuffer(null);
    }
  }

  /**
   * Determines if an element is an indented element (contains nothing but other elements)
   * or is a mixed value element.
   * @param name the name of the element
   * @return true if the element can contain characters
   */
  public boolean isElementMixed(String name) {
    // Any name absent from indentedTags, including names this class does not know, counts as
    // mixed.
    return indentedTags.get(name) == null;
  }

  /**
   * Determines if an element is an indented element (contains nothing but other elements)
   * or is a mixed value element.
   * @param name the name of the element
   * @return true if the element cannot contain characters
   */
  public boolean isElementIndented(String name) {
    return !isElementMixed(name);
  }

  /**
   * Writes a line feed followed by some number of blank spaces based on the current
   * indent level. This is used for generating <i>pretty</i> ruleflow source when a tag
   * would be begun.
   */
  private void newLineAndIndent() {
    StringBuffer buffer = getBuffer();
    buffer.append("\n");
    // Appends one space per indent level. A level of zero or below appends nothing.
    for (int i = indentLevel; i-- > 0; )
      buffer.append(' ');
  }

  /**
   * Replaces each occurrence of a single character in a string with
   * another string. This is useful when replacing XML characters
   * with escape sequences.
   * @param text the text to search
   * @param ch the character to replace
   * @param replace the replacement string
   * @return the text with all occurrences replaced
   */
  private String replaceCharacter(String text,char ch,String replace) {
    String text1,text2;
    int index;

    for (int start = 0 ; (index = text.indexOf(ch,start)) != -1 ; ) {
      text1 = text.substring(0,index);
      text2 = text.substring(index + 1);
      text = new StringBuffer().append(text1).append(replace).append(text2).toString();
      // Resuming the search just past the inserted replacement keeps it from being rescanned,
      // which matters when the replacement holds the searched character itself. For "a&b" with
      // "&amp;", index is 1, the text becomes "a&amp;b" and start becomes 6, so the next search
      // finds nothing instead of looping forever.
      start = index + replace.length();
    }

    return text;
  }

  /**
   * Replaces XML characters in a string with escape sequences.
   * @param value the text to escape, may be null
   * @return the escaped text, or an empty string for null
   */
  private String escapeText(String value) {
    if (value == null)
      return "";
    // Ampersands must be escaped before '<', or the '&' inside the "&lt;" added next would be
    // escaped again into "&amp;lt;".
    value = replaceCharacter(value,'&',"&amp;");
    value = replaceCharacter(value,'<',"&lt;");
    return value;
  }

  /**
   * Begins an xml flow tag.
   * @param name the tag name
   */
  private void openTag(String name) {
    newLineAndIndent();
    StringBuffer buffer = getBuffer();
    buffer.append('<').append(name);
  }

  /**
   * Begins an xml flow tag.
   * @param content the content whose name is the tag name
   */
  private void openContentTag(NdNamedContent content) {
    openTag(content.getName());
  }

  /**
   * Closes an xml flow tag.
   * @param name the tag name
   * @param moveToNewLine whether to start a new indented line first
   */
  private void closeTag(String name,boolean moveToNewLine) {
    if (moveToNewLine)
      newLineAndIndent();
    StringBuffer buffer = getBuffer();
    buffer.append("</").append(name).append('>');
  }

  /**
   * Closes an xml flow tag.
   * @param content the content whose name is the tag name
   * @param moveToNewLine whether to start a new indented line first
   */
  private void closeContentTag(NdNamedContent content,boolean moveToNewLine) {
    closeTag(content.getName(),moveToNewLine);
  }

  /**
   * Writes an xml attribute.
   * @param name the attribute name
   * @param value the attribute value; nothing is written when null
   */
  private void writeAttribute(String name,String value) {
    if (value != null) {
      StringBuffer buffer = getBuffer();
      buffer.append(' ').append(name).append("='").append(value).append('\'');
    }
  }

  /**
   * Writes an xml attribute that requires XML escaping.
   * @param name the attribute name
   * @param value the unescaped attribute value; nothing is written when null
   */
  private void writeEscapedAttribute(String name,String value) {
    if (value != null)
      writeAttribute(name,escapeText(value));
  }

  // Content container visitor

  public void visit(NdContentContainer container)
    throws NdTemplateException {
    markStart(container);
    super.visit(container);
		// markEnd is skipped when a child throws.
		markEnd(container);
  }

  // Content section visitor

  public void visit(NdContentSection section)
    throws NdTemplateException {
    markStart(section);
    // A declaration is written once per section, ahead of its children.
    getBuffer().append("<?xml version='1.0' encoding='UTF-8'?>\n");
    NdContentElement[] children = section.getElements();
    for (int i = 0 ; i < children.length ; i++)
      children[i].accept(this);
		markEnd(section);
  }

  /**
   * The switch in visit(NdNamedContent) keys on these ids, so each must stay distinct and match
   * its entry in tagIds.
   */
  private static final int TAG_RULEFLOW = 0;
  private static final int TAG_COMMENT = 1;
  private static final int TAG_ABORT = 2;
  private static final int TAG_VARIABLE = 3;
  private static final int TAG_NAME = 4;
  private static final int TAG_TYPE = 5;
  private static final int TAG_VALUE = 6;
  private static final int TAG_EVENT = 7;
  private static final int TAG_CONDITION = 8;
  private static final int TAG_ASSIGNMENT = 9;
  private static final int TAG_BODY = 10;
  private static final int TAG_FLOW = 11;
  private static final int TAG_TASK = 12;
  private static final int TAG_IMPLEMENTATION = 13;
  private static final int TAG_RETURN_TYPE = 14;
  private static final int TAG_PARAMETER = 15;
  private static final int TAG_INPUT = 16;
  private static final int TAG_OUTPUT = 17;
  private static final int TAG_OUTPUT_VARIABLE = 18;
  private static final int TAG_SUBPROCESS = 19;
  private static final int TAG_RULEFLOW_NAME = 20;
  private static final int TAG_BOOLEAN_DECISION = 21;
  private static final int TAG_TEST = 22;
  private static final int TAG_LOOP = 23;
  private static final int TAG_EVENTSET = 24;
  private static final int TAG_INITIALIZE = 25;
  private static final int TAG_MODIFY = 26;

  private static Hashtable tagIds;
  static {
    // A capacity of 31 with load factor 1.0 holds the 27 names without rehashing.
    tagIds = new Hashtable(31,1.0f);
    tagIds.put("ruleflow",new Integer(TAG_RULEFLOW));
    tagIds.put("comment",new Integer(TAG_COMMENT));
    tagIds.put("abort",new Integer(TAG_ABORT));
    tagIds.put("variable",new Integer(TAG_VARIABLE));
    tagIds.put("name",new Integer(TAG_NAME));
    tagIds.put("type",new Integer(TAG_TYPE));
    tagIds.put("value",new Integer(TAG_VALUE));
    tagIds.put("event",new Integer(TAG_EVENT));
    tagIds.put("condition",new Integer(TAG_CONDITION));
    tagIds.put("assignment",new Integer(TAG_ASSIGNMENT));
    tagIds.put("body",new Integer(TAG_BODY));
    tagIds.put("flow",new Integer(TAG_FLOW));
    tagIds.put("task",new Integer(TAG_TASK));
    tagIds.put("implementation",new Integer(TAG_IMPLEMENTATION));
    tagIds.put("return-type",new Integer(TAG_RETURN_TYPE));
    tagIds.put("parameter",new Integer(TAG_PARAMETER));
    tagIds.put("input",new Integer(TAG_INPUT));
    tagIds.put("output",new Integer(TAG_OUTPUT));
    tagIds.put("output-variable",new Integer(TAG_OUTPUT_VARIABLE));
    tagIds.put("subprocess",new Integer(TAG_SUBPROCESS));
    tagIds.put("ruleflow-name",new Integer(TAG_RULEFLOW_NAME));
    tagIds.put("boolean-decision",new Integer(TAG_BOOLEAN_DECISION));
    tagIds.put("test",new Integer(TAG_TEST));
    tagIds.put("loop",new Integer(TAG_LOOP));
    tagIds.put("eventset",new Integer(TAG_EVENTSET));
    tagIds.put("initialize",new Integer(TAG_INITIALIZE));
    tagIds.put("modify",new Integer(TAG_MODIFY));
  }

  /**
   * Fetches the tag id of the tag associated with the specified content. If the tag
   * does not have an associated id an exception is thrown.
   * @param content the content whose tag is looked up
   * @return the tag id
   * @exception NdTemplateException
   */
  private int tagId(NdNamedContent content)
    throws NdTemplateException {
    Integer id = (Integer)tagIds.get(content.getName());
    if (id == null)
      throw new NdTemplateException(NdStrings.format1("InvalidObjectTag",content.getName()));
    return id.intValue();
  }

  public void visit(NdNamedContent content)
    throws NdTemplateException {
    markStart(content);
    // Any tag met while rendering text is rejected. The check comes before the id lookup, so even
    // unknown names report IllegalTag here.
    if (renderingText)
      throw new NdTemplateException(NdStrings.format1("IllegalTag",content.getName()));
    switch (tagId(content)) {
    case TAG_RULEFLOW:
      writeRuleflow(content);
      break;
    case TAG_COMMENT:
    case TAG_ABORT:
    case TAG_CONDITION:
    case TAG_INPUT:
    case TAG_TEST:
      writeTextElement(content);
      break;
    case TAG_VARIABLE:
      writeVariable(content);
      break;
    case TAG_EVENT:
      writeEvent(content);
      break;
    case TAG_ASSIGNMENT:
      writeAssignment(content);
      break;
    case TAG_FLOW:
      writeFlow(content);
      break;
    case TAG_TASK:
      writeTask(content);
      break;
    case TAG_PARAMETER:
      writeParameter(content);
      break;
    case TAG_OUTPUT:
      writeOutput(content);
      break;
    case TAG_SUBPROCESS:
      writeSubprocess(content);
      break;
    case TAG_BOOLEAN_DECISION:
      writeBooleanDecision(content);
      break;
    case TAG_LOOP:
      writeLoop(content);
      break;
    case TAG_EVENTSET:
      writeEventSet(content);
      break;
    case TAG_INITIALIZE:
    case TAG_MODIFY:
      writeInitializeOrModify(content);
      break;
    // Names that have an id but no case, such as name, type, body or return-type, are only valid
    // when a parent writer consumes them through renderChildAt. Met directly, they end up here.
    default:
      throw new NdTemplateException(NdStrings.format1("UnhandledTag",content.getName()));
    }
		markEnd(content);
  }

  // Text visitor

  public void visit(NdText text)
    throws NdTemplateException {
     markStart(text);
     getBuffer().append(escapeText(text.getText()));
     markEnd(text);
   }

   // Whitespace visitor

   public void visit(NdWhitespace whitespace)
    throws NdTemplateException {
		markStart(whitespace);
    // Outside text mode, source whitespace is dropped because layout comes from newLineAndIndent.
    // Inside text mode it is kept verbatim.
    if (renderingText)
      getBuffer().append(whitespace.getWhitespace());
		markEnd(whitespace);
   }

   /**
    * Accepts the visitor on all of the children of the content in text mode,
    * rendering them into a temporary buffer. In text mode whitespace is kept
    * and nested tags are rejected. The previous buffer and mode are restored
    * afterwards.
    * @param content the content whose children are rendered
    * @return the rendered text
    * @exception NdTemplateException
    */
   private String renderChildren(NdNamedContent content)
     throws NdTemplateException {
     StringBuffer buffer = getBuffer();
     setBuffer(new StringBuffer());
     // The previous mode is saved rather than reset to false, so nested text rendering returns to
     // whatever mode the caller was in.
     boolean saveRenderingText = renderingText;
     renderingText = true;
     try {
       NdContentElement[] children = content.getElements();
       for (int i = 0; i < children.length; i++)
         children[i].accept(this);
       return getBuffer().toString();
     }
     finally {
       // Restoring in finally puts back the outer buffer and mode even when a child throws, so
       // output never goes into the temporary buffer.
       setBuffer(buffer);
       renderingText = saveRenderingText;
     }
   }

   /**
    * Renders a child item of a content container as a string. This forces
    * recursive creation into a temporary buffer. This method is used,
    * rather than a standard rendering, for text renderable elements.
    * @param content the parent content
    * @param index the index of the child
    * @return the rendered text
    * @exception NdTemplateException
    */
   private String renderChildAt(NdNamedContent content,int index)
     throws NdTemplateException {
     // The child at index must be named content, or the cast fails.
     return renderChildren((NdNamedContent)content.getElementAt(index));
   }

   /**
   * Renders a ruleflow structured child item.
   * @param content the parent content
   * @param index the index of the child
   * @return the rendered text
   * @exception NdTemplateException
   */
  private String formatStructuredChild(NdNamedContent content,int index)
    throws NdTemplateException {
    return structuredFormatter.render((NdNamedContent)content.getElementAt(index));
  }

  private void writeRuleflow(NdNamedContent content)
    throws NdTemplateException {
    // Output order is fixed whatever the source order: the name attribute, comment, variables,
    // events, flow, then abort. Only the first comment, flow and abort found are written.
    openContentTag(content);
		int index = content.locateChild("name");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("RuleflowNameMissing"));
    writeAttribute("name",renderChildAt(content,index));
    getBuffer().append('>');
    ++indentLevel;
		index = content.locateChild("comment");
    if (index != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
		index = 0;
    while ((index = content.locateChild("variable",index)) != -1)
      writeVariable((NdNamedContent)content.getElementAt(index++));
		index = 0;
    while ((index = content.locateChild("event",index)) != -1)
      writeEvent((NdNamedContent)content.getElementAt(index++));
		index = content.locateChild("flow");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("RuleflowFlowMissing"));
    writeFlow((NdNamedContent)content.getElementAt(index));
		// A structured abort takes precedence over a plain abort, and at most one of them is
		// written.
		index = content.locateChild("structured-abort");
    if (index != -1)
      writeStructuredElement((NdNamedContent)content.getElementAt(index),"abort");
    else if ((index = content.locateChild("abort")) != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
    --indentLevel;
    closeContentTag(content,true);
  }

  private void writeTextElement(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
    StringBuffer buffer = getBuffer();
    // Children are rendered in text mode, where text is escaped by visit(NdText). That is why
    // values from renderChildren and renderChildAt go through writeAttribute unescaped, while
    // structured formatter output goes through writeEscapedAttribute.
    buffer.append('>').append(renderChildren(content));
    // Closing on the same line adds no whitespace to the rendered text content.
    closeContentTag(content,false);
  }

  /**
   * The tag is passed in because the content is named "structured-..." while the output uses the
   * plain tag name.
   */
  private void writeStructuredElement(NdNamedContent content,String tag)
    throws NdTemplateException {
    openTag(tag);
    StringBuffer buffer = getBuffer();
    buffer.append('>').append(structuredFormatter.render(content));
    closeTag(tag,false);
  }

  private void writeVariable(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
		int index = content.locateChild("name");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("VariableNameMissing"));
    writeAttribute("name",renderChildAt(content,index));
    // A structured type wins over a plain one. One of them is required, while a value is optional.
    index = content.locateChild("structured-type");
    if (index != -1)
      writeEscapedAttribute("type",formatStructuredChild(content,index));
    else {
      index = content.locateChild("type");
      if (index == -1)
        throw new NdTemplateException(NdStrings.getString("VariableTypeMissing"));
      writeAttribute("type",renderChildAt(content,index));
    }
    index = content.locateChild("structured-value");
    if (index != -1)
      writeEscapedAttribute("value",formatStructuredChild(content,index));
    else if ((index = content.locateChild("value")) != -1)
      writeAttribute("value",renderChildAt(content,index));
    // Variables are always self-closing, so no indentation change is needed.
    getBuffer().append("/>");
  }

  private void writeEvent(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
    int index = content.locateChild("name");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("EventNameMissing"));
    writeAttribute("name",renderChildAt(content,index));
    getBuffer().append('>');
    ++indentLevel;
    index = content.locateChild("structured-condition");
    if (index != -1)
      writeStructuredElement((NdNamedContent)content.getElementAt(index),"condition");
    else if ((index = content.locateChild("condition")) != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
    for (index = 0 ; (index = content.locateChild("assignment",index)) != -1 ; )
      writeAssignment((NdNamedContent)content.getElementAt(index++));
    --indentLevel;
    closeContentTag(content,true);
  }

  private void writeAssignment(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
		int index = content.locateChild("name");
    if (index != -1)
      writeAttribute("variable",renderChildAt(content,index));
    StringBuffer buffer = getBuffer();
    buffer.append('>');
    index = content.locateChild("structured-assignment-body");
    if (index != -1)
      buffer.append(formatStructuredChild(content,index));
    else {
      index = content.locateChild("body");
      if (index == -1)
        throw new NdTemplateException(NdStrings.getString("AssignmentBodyMissing"));
      buffer.append(renderChildAt(content,index));
    }
    closeContentTag(content,false);
  }

  private void writeFlow(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
    getBuffer().append('>');
    ++indentLevel;
    NdContentElement[] children = content.getElements();
    for (int i = 0 ; i < children.length ; i++)
      children[i].accept(this);
    --indentLevel;
    closeContentTag(content,true);
  }

  private void writeTask(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
		int index = content.locateChild("name");
    if (index != -1)
      writeAttribute("name",renderChildAt(content,index));
    index = content.locateChild("implementation");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("TaskImplementationMissing"));
    writeAttribute("implementation",renderChildAt(content,index));
    // This comes from an attribute on the content rather than a child. When it is absent, no
    // attribute is written.
    writeEscapedAttribute("type",content.getAttributeValue("type"));
		index = content.locateChild("structured-return-type");
    if (index != -1)
      writeEscapedAttribute("datatype",formatStructuredChild(content,index));
    else {
      index = content.locateChild("return-type");
      if (index == -1)
        throw new NdTemplateException(NdStrings.getString("TaskReturnTypeMissing"));
      writeAttribute("datatype",renderChildAt(content,index));
    }
    getBuffer().append('>');
    ++indentLevel;
		index = content.locateChild("comment");
    if (index != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
    // Parameters and inputs are written in document order, interleaving plain and structured forms
    int paramIndex = 0;
    int structuredParamIndex = content.locateChild("structured-parameter",paramIndex);
    int rawParamIndex = content.locateChild("parameter",paramIndex);
    // This merges plain and structured parameters in document order. If a structured parameter
    // sits at 3 and a plain one at 5, the structured one is written first, both searches restart
    // at 4, and the plain one follows. Each written child advances the start, so no child is
    // written twice.
    while (structuredParamIndex != -1 || rawParamIndex != -1) {
      // A plain parameter is taken when no structured one remains or the structured one does not
      // come earlier.
      if  (rawParamIndex != -1 && (structuredParamIndex == -1 || structuredParamIndex >= rawParamIndex)) {
        paramIndex = rawParamIndex;
        writeParameter((NdNamedContent)content.getElementAt(paramIndex++));
      }
      else {
        paramIndex = structuredParamIndex;
        writeStructuredParameter(content,paramIndex++);
      }
      structuredParamIndex = content.locateChild("structured-parameter",paramIndex);
      rawParamIndex = content.locateChild("parameter",paramIndex);
    }
    int inputIndex = 0;
    int structuredInputIndex = content.locateChild("structured-input",inputIndex);
    int rawInputIndex = content.locateChild("input",inputIndex);
    // Inputs are merged in document order by the same rule as the parameters above.
    while (structuredInputIndex != -1 || rawInputIndex != -1) {
      if  (rawInputIndex != -1 && (structuredInputIndex == -1 || structuredInputIndex >= rawInputIndex)) {
        inputIndex = rawInputIndex;
        writeTextElement((NdNamedContent)content.getElementAt(inputIndex++));
      }
      else {
        inputIndex = structuredInputIndex;
        writeStructuredElement((NdNamedContent)content.getElementAt(inputIndex++),"input");
      }
      structuredInputIndex = content.locateChild("structured-input",inputIndex);
      rawInputIndex = content.locateChild("input",inputIndex);
    }
    index = content.locateChild("output");
    if (index != -1)
      writeOutput((NdNamedContent)content.getElementAt(index));
    --indentLevel;
    closeContentTag(content,true);
  }

  private void writeParameter(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
    // All children of the parameter become its type attribute.
    writeAttribute("type",renderChildren(content));
    getBuffer().append("/>");
  }

  private void writeStructuredParameter(NdNamedContent content,int index)
    throws NdTemplateException {
    openTag("parameter");
    writeEscapedAttribute("type",structuredFormatter.render((NdNamedContent)content.getElementAt(index)));
    getBuffer().append("/>");
  }

  private void writeOutput(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
		int index = content.locateChild("output-variable");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("OutputOutputVariableMissing"));
    // Both output-variable and body are required.
    writeAttribute("variable",renderChildAt(content,index));
    StringBuffer buffer = getBuffer();
    buffer.append('>');
    index = content.locateChild("body");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("OutputBodyMissing"));
    buffer.append(renderChildAt(content,index));
    closeContentTag(content,false);
  }

  private void writeSubprocess(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
		int index = content.locateChild("name");
    if (index != -1)
      writeAttribute("name",renderChildAt(content,index));
    index = content.locateChild("ruleflow-name");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("SubprocessRuleflowMissing"));
    // The ruleflow-name child is written as the "ruleflow" attribute, and it is required.
    writeAttribute("ruleflow",renderChildAt(content,index));
    getBuffer().append('>');
    ++indentLevel;
		index = content.locateChild("comment");
    if (index != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
    --indentLevel;
    closeContentTag(content,true);
  }

  private void writeBooleanDecision(NdNamedContent content)
    throws NdTemplateException {
    // The output tag is spelled "booleanDecision", not the content name "boolean-decision", so the
    // tag is written by hand instead of with openContentTag.
    newLineAndIndent();
    StringBuffer buffer = getBuffer();
		int index = content.locateChild("name");
    buffer.append("<booleanDecision");
    if (index != -1)
      writeAttribute("name",renderChildAt(content,index));
    buffer.append('>');
    ++indentLevel;
		index = content.locateChild("comment");
    if (index != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
    // The decision's own children are walked as a container, so test, flow pairs may also sit
    // inside nested unnamed containers.
    writeBooleanDecisionTests((NdContentContainer)content);
    --indentLevel;
    newLineAndIndent();
    buffer.append("</booleanDecision>");
  }

  /**
   * Emits all test, flow pairs in a boolean decision, descending into nested
   * unnamed containers, wrapped in the appropriate <test>...</test> and
   * <flow>...</flow> tags. Each test must be directly followed by a flow.
   * @param container the container holding the test, flow pairs
   * @exception NdTemplateException
   */
  private void writeBooleanDecisionTests(NdContentContainer container)
    throws NdTemplateException {
    NdContentElement[] values = container.getElements();
    for (int i = 0 ; i < values.length ; ) {
      // Named content is tested first, so only containers that are not named content are descended
      // into. Other named children, such as name, comment or a flow without a test, are skipped
      // here.
      if (values[i] instanceof NdNamedContent) {
        String name = ((NdNamedContent)values[i]).getName();
        boolean hasTest = false;
        if ("test".equals(name)) {
          writeTextElement((NdNamedContent)values[i]);
          hasTest = true;
          ++i;
        }
        else if ("structured-test".equals(name)) {
          writeStructuredElement((NdNamedContent)values[i],"test");
          hasTest = true;
          ++i;
        }
        else
          ++i;
        if (hasTest) {
          // The flow must be the very next element after its test. Any other element in between,
          // including whitespace, raises BooleanDecisionFlowMissing.
          if (i < values.length && (values[i] instanceof NdNamedContent) &&
              "flow".equals(((NdNamedContent)values[i]).getName())) {
            writeFlow((NdNamedContent)values[i]);
            ++i;
          }
          else
            throw new NdTemplateException(NdStrings.getString("BooleanDecisionFlowMissing"));
        }
      }
      else if (values[i] instanceof NdContentContainer) {
        writeBooleanDecisionTests((NdContentContainer)values[i]);
        ++i;
      }
      else
        ++i;
    }
  }

  private void writeLoop(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
		int index = content.locateChild("name");
    if (index != -1)
      writeAttribute("name",renderChildAt(content,index));
    getBuffer().append('>');
    ++indentLevel;
		index = content.locateChild("comment");
    if (index != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
    index = 0;
    while ((index = content.locateChild("variable",index)) != -1)
      writeVariable((NdNamedContent)content.getElementAt(index++));
    // Output order is initialize, test, modify, then flow. Only the test and the flow are
    // required.
    index = content.locateChild("initialize");
    if (index != -1)
      writeInitializeOrModify((NdNamedContent)content.getElementAt(index));
		index = content.locateChild("structured-test");
    if (index != -1)
      writeStructuredElement((NdNamedContent)content.getElementAt(index),"test");
    else {
      index = content.locateChild("test");
      if (index == -1)
        throw new NdTemplateException(NdStrings.getString("LoopTestMissing"));
      writeTextElement((NdNamedContent)content.getElementAt(index));
    }
    index = content.locateChild("modify");
    if (index != -1)
      writeInitializeOrModify((NdNamedContent)content.getElementAt(index));
		index = content.locateChild("flow");
    if (index == -1)
      throw new NdTemplateException(NdStrings.getString("LoopFlowMissing"));
    writeFlow((NdNamedContent)content.getElementAt(index));
    --indentLevel;
    closeContentTag(content,true);
  }

  private void writeEventSet(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
    int index = content.locateChild("name");
    if (index != -1)
      writeAttribute("name",renderChildAt(content,index));
    getBuffer().append('>');
    ++indentLevel;
		index = content.locateChild("comment");
    if (index != -1)
      writeTextElement((NdNamedContent)content.getElementAt(index));
    index = 0;
    while ((index = content.locateChild("event",index)) != -1)
      writeEvent((NdNamedContent)content.getElementAt(index++));
    --indentLevel;
    closeContentTag(content,true);
  }

  private void writeInitializeOrModify(NdNamedContent content)
    throws NdTemplateException {
    openContentTag(content);
    getBuffer().append('>');
    ++indentLevel;
    int index = 0;
		// Only assignment children are written, and any others are ignored.
		while ((index = content.locateChild("assignment",index)) != -1)
      writeAssignment((NdNamedContent)content.getElementAt(index++));
    --indentLevel;
    closeContentTag(content,true);
  }

  private static Hashtable indentedTags;
  static {
    Boolean indented = Boolean.TRUE;
    indentedTags = new Hashtable(17,1.0f);
    indentedTags.put("ruleflow",indented);
    indentedTags.put("variable",indented);
    indentedTags.put("event",indented);
    indentedTags.put("assignment",indented);
    indentedTags.put("flow",indented);
    indentedTags.put("task",indented);
    indentedTags.put("output",indented);
    indentedTags.put("subprocess",indented);
    indentedTags.put("boolean-decision",indented);
    indentedTags.put("loop",indented);
    indentedTags.put("eventset",indented);
    indentedTags.put("initialize",indented);
    indentedTags.put("modify",indented);
    indentedTags.put("structured-abort",indented);
    indentedTags.put("structured-type",indented);
    indentedTags.put("structured-value",indented);
    indentedTags.put("structured-condition",indented);
    indentedTags.put("structured-assignment-body",indented);
    indentedTags.put("structured-return-type",indented);
    indentedTags.put("structured-parameter",indented);
    indentedTags.put("structured-input",indented);
    indentedTags.put("structured-test",indented);
  }
}
