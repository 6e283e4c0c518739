package com.quarilix.template.engine;

import com.quarilix.engines.rules.Operators;

import java.util.Hashtable;

/**
 * Converts named rule content to a natural language text representation.
 */
public class TemplateRuleWriter implements NdContentVisitor, NdInnovatorConstants {

  // Tags
  private static final int TAG_ARITHMETIC             = 1;
  private static final int TAG_ARITHMETIC_ASSIGNMENT  = 2;
  private static final int TAG_ASSIGNMENT             = 3;
  private static final int TAG_AVAILABLE              = 4;
  private static final int TAG_BETWEEN                = 5;
  private static final int TAG_BLANK_STRING_TEST      = 6;
  private static final int TAG_BLOCK                  = 7;
  private static final int TAG_CALL                   = 8;
  private static final int TAG_CAST                   = 9;
  private static final int TAG_CLASS_TEST             = 10;
  private static final int TAG_COMPARISON             = 11;
  private static final int TAG_CONCAT                 = 12;
  private static final int TAG_CONST_BUILT_IN         = 13;
  private static final int TAG_CONST_DATE             = 14;
  private static final int TAG_CONST_INTEGER          = 15;
  private static final int TAG_CONST_MONEY            = 16;
  private static final int TAG_CONST_REAL             = 17;
  private static final int TAG_CONST_STRING           = 18;
  private static final int TAG_CONST_TIME             = 19;
  private static final int TAG_CONST_TIME_STAMP       = 20;
  private static final int TAG_CREATE                 = 21;
  private static final int TAG_DELETE                 = 22;
  private static final int TAG_EMPTY_COLLECTION_TEST  = 23;
  private static final int TAG_FOR_EACH               = 24;
  private static final int TAG_IDENTIFIER             = 25;
  private static final int TAG_CONDITIONAL            = 26;
  private static final int TAG_INDEXED                = 27;
  private static final int TAG_INSTANTIATION          = 28;
  private static final int TAG_INSTANTIATION_ASSIGNMENT  = 29;
  private static final int TAG_FIXED_TEXT             = 30;
  private static final int TAG_LOCAL_NAMED_OBJECT     = 31;
  private static final int TAG_LOGICAL                = 32;
  private static final int TAG_LOOP                   = 33;
  private static final int TAG_METHOD                 = 34;
  private static final int TAG_MEMBER_PROPERTY        = 35;
  private static final int TAG_NEW                    = 36;
  private static final int TAG_NOT                    = 37;
  private static final int TAG_OLD                    = 38;
  private static final int TAG_PLUS_MINUS_UNARY       = 39;
  private static final int TAG_QUANTIFIED_TEST        = 40;
  private static final int TAG_QUANTITY               = 41;
  private static final int TAG_RAW                    = 42;
  private static final int TAG_RETURN                 = 43;
  private static final int TAG_SELECT                 = 44;
  private static final int TAG_THROW                  = 45;
  private static final int TAG_TRY                    = 46;
  private static final int TAG_VARIABLE_DECLARATION   = 47;
  private static final int TAG_STRUCTURED_BODY        = 50;
  private static final int TAG_STRUCTURED_COLLECTION  = 51;
  private static final int TAG_STRUCTURED_CONSTRAINT  = 52;
  private static final int TAG_STRUCTURED_INITIAL_VALUE  = 53;
  private static final int TAG_STRUCTURED_INITIALIZER  = 54;
  private static final int TAG_STRUCTURED_PRIORITY    = 55;
  private static final int TAG_STRUCTURED_RULE_BODY   = 56;
  private static final int TAG_STRUCTURED_ABORT       = 60;
  private static final int TAG_STRUCTURED_TYPE        = 61;
  private static final int TAG_STRUCTURED_VALUE       = 62;
  private static final int TAG_STRUCTURED_CONDITION   = 63; 
  private static final int TAG_STRUCTURED_ASSIGNMENT_BODY   = 64;
  private static final int TAG_STRUCTURED_RETURN_TYPE = 65;
  private static final int TAG_STRUCTURED_PARAMETER   = 66;
  private static final int TAG_STRUCTURED_INPUT       = 67;
  private static final int TAG_STRUCTURED_TEST        = 68;
  
  /**
   * Names of the tags whose direct children are written as statements of a block.
   */
  static final String[] BLOCK_PARENT_NAMES = {
    "block",
    "then",
    "else",
    "",
    "case-action",
    "otherwise",
    "",
    "catch",
    "finally",
    "structured-body",
    "structured-initializer",
    "rule-action-then",
    "rule-action-else"
  };

  /**
   * Maps tag names to tag codes. The codes are looked up by the {@link #getTagId} method.
   */
  private static Hashtable tagIdsByName = new Hashtable(100, 1.0f);

  static {
    tagIdsByName.put("arithmetic", new Integer(TAG_ARITHMETIC));
    tagIdsByName.put("arithmetic-assignment", new Integer(TAG_ARITHMETIC_ASSIGNMENT));
    tagIdsByName.put("assignment", new Integer(TAG_ASSIGNMENT));
    tagIdsByName.put("available", new Integer(TAG_AVAILABLE));
    tagIdsByName.put("between", new Integer(TAG_BETWEEN));
    tagIdsByName.put("blank-string-test", new Integer(TAG_BLANK_STRING_TEST));
    tagIdsByName.put("block", new Integer(TAG_BLOCK));
    tagIdsByName.put("call", new Integer(TAG_CALL));
    tagIdsByName.put("cast", new Integer(TAG_CAST));
    tagIdsByName.put("class-test", new Integer(TAG_CLASS_TEST));
    tagIdsByName.put("comparison", new Integer(TAG_COMPARISON));
    tagIdsByName.put("concat", new Integer(TAG_CONCAT));
    tagIdsByName.put("const-built-in", new Integer(TAG_CONST_BUILT_IN));
    tagIdsByName.put("const-date", new Integer(TAG_CONST_DATE));
    tagIdsByName.put("const-integer", new Integer(TAG_CONST_INTEGER));
    tagIdsByName.put("const-money", new Integer(TAG_CONST_MONEY));
    tagIdsByName.put("const-real", new Integer(TAG_CONST_REAL));
    tagIdsByName.put("const-string", new Integer(TAG_CONST_STRING));
    tagIdsByName.put("const-time", new Integer(TAG_CONST_TIME));
    tagIdsByName.put("const-time-stamp", new Integer(TAG_CONST_TIME_STAMP));
    tagIdsByName.put("create", new Integer(TAG_CREATE));
    tagIdsByName.put("delete", new Integer(TAG_DELETE));
    tagIdsByName.put("empty-collection-test", new Integer(TAG_EMPTY_COLLECTION_TEST));
    tagIdsByName.put("for-each", new Integer(TAG_FOR_EACH));
    tagIdsByName.put("identifier", new Integer(TAG_IDENTIFIER));
    tagIdsByName.put("", new Integer(TAG_CONDITIONAL));
    tagIdsByName.put("indexed", new Integer(TAG_INDEXED));
    tagIdsByName.put("instantiation", new Integer(TAG_INSTANTIATION));
    tagIdsByName.put("instantiation-assignment", new Integer(TAG_INSTANTIATION_ASSIGNMENT));
    tagIdsByName.put("", new Integer(TAG_FIXED_TEXT));
    tagIdsByName.put("local-named-object", new Integer(TAG_LOCAL_NAMED_OBJECT));
    tagIdsByName.put("logical", new Integer(TAG_LOGICAL));
    tagIdsByName.put("loop", new Integer(TAG_LOOP));
    tagIdsByName.put("method", new Integer(TAG_METHOD));
    tagIdsByName.put("member-property", new Integer(TAG_MEMBER_PROPERTY));
    tagIdsByName.put("new", new Integer(TAG_NEW));
    tagIdsByName.put("not", new Integer(TAG_NOT));
    tagIdsByName.put("old", new Integer(TAG_OLD));
    tagIdsByName.put("plus-minus-unary", new Integer(TAG_PLUS_MINUS_UNARY));
    tagIdsByName.put("quantified-test", new Integer(TAG_QUANTIFIED_TEST));
    tagIdsByName.put("quantity", new Integer(TAG_QUANTITY));
    tagIdsByName.put("raw", new Integer(TAG_RAW));
    tagIdsByName.put("return", new Integer(TAG_RETURN));
    tagIdsByName.put("select", new Integer(TAG_SELECT));
    tagIdsByName.put("throw", new Integer(TAG_THROW));
    tagIdsByName.put("", new Integer(TAG_TRY));
    tagIdsByName.put("variable-declaration", new Integer(TAG_VARIABLE_DECLARATION));
    tagIdsByName.put("structured-body", new Integer(TAG_STRUCTURED_BODY));
    tagIdsByName.put("structured-collection", new Integer(TAG_STRUCTURED_COLLECTION));
    tagIdsByName.put("structured-constraint", new Integer(TAG_STRUCTURED_CONSTRAINT));
    tagIdsByName.put("structured-initial-value", new Integer(TAG_STRUCTURED_INITIAL_VALUE));
    tagIdsByName.put("structured-initializer", new Integer(TAG_STRUCTURED_INITIALIZER));
    tagIdsByName.put("structured-rule-body", new Integer(TAG_STRUCTURED_RULE_BODY));
    tagIdsByName.put("structured-priority", new Integer(TAG_STRUCTURED_PRIORITY));
    tagIdsByName.put("structured-abort", new Integer(TAG_STRUCTURED_ABORT));
    tagIdsByName.put("structured-type", new Integer(TAG_STRUCTURED_TYPE));
    tagIdsByName.put("structured-value", new Integer(TAG_STRUCTURED_VALUE));
    tagIdsByName.put("structured-condition", new Integer(TAG_STRUCTURED_CONDITION));
    tagIdsByName.put("structured-assignment-body", new Integer(TAG_STRUCTURED_ASSIGNMENT_BODY));
    tagIdsByName.put("structured-return-type", new Integer(TAG_STRUCTURED_RETURN_TYPE));
    tagIdsByName.put("structured-parameter", new Integer(TAG_STRUCTURED_PARAMETER));
    tagIdsByName.put("structured-input", new Integer(TAG_STRUCTURED_INPUT));
    tagIdsByName.put("structured-test", new Integer(TAG_STRUCTURED_TEST));
  }

  /**
   * Maps operator tag names to operator codes.
   */
  private static Hashtable operatorCodes;

  /**
   * Table that maps currency names to symbol strings for display purposes. The table is used internally by
   * {@link #writeMoneyConstant} to format money constants.
   */
  private static Hashtable currencySymbols;

  static {
    operatorCodes = new Hashtable(100, 1.0f);
    operatorCodes.put("", new Integer(23));
    operatorCodes.put("", new Integer(25));
    operatorCodes.put("", new Integer(22));
    operatorCodes.put("", new Integer(24));
    operatorCodes.put("", new Integer(20));
    operatorCodes.put("", new Integer(21));
    operatorCodes.put("string-starts-with", new Integer(26));
    operatorCodes.put("string-ends-with", new Integer(27));
    operatorCodes.put("string-contains", new Integer(28));
    operatorCodes.put("string-is-contained-in", new Integer(29));
    operatorCodes.put("string-regex-exactly-matches", new Integer(1500));
    operatorCodes.put("string-regex-contains-match", new Integer(1504));
    operatorCodes.put("and", new Integer(10));
    operatorCodes.put("", new Integer(11));
    operatorCodes.put("increment-by", new Integer(220));
    operatorCodes.put("decrement-by", new Integer(221));
    operatorCodes.put("multiply-by", new Integer(222));
    operatorCodes.put("divide-by", new Integer(223));
    operatorCodes.put("plus", new Integer(30));
    operatorCodes.put("minus", new Integer(31));
    operatorCodes.put("times", new Integer(32));
    operatorCodes.put("divided-by", new Integer(33));
    operatorCodes.put("int-div", new Integer(34));
    operatorCodes.put("mod", new Integer(35));
    operatorCodes.put("at-least", new Integer(66));
    operatorCodes.put("at-most", new Integer(67));
    operatorCodes.put("every", new Integer(65));
    operatorCodes.put("exactly", new Integer(68));
    operatorCodes.put("zero", new Integer(150));
    operatorCodes.put("between", new Integer(510));
    operatorCodes.put("blank-string-test", new Integer(264));
    operatorCodes.put("empty-collection-test", new Integer(500));
    operatorCodes.put("select", new Integer(216));
  }

  static {
    currencySymbols = new Hashtable(5, 1.0f);
    currencySymbols.put("", new String(new char[] {}));
    currencySymbols.put("", new String(new char[] {}));
    currencySymbols.put("", new String(new char[] {}));
    currencySymbols.put("", new String(new char[] {}));
    currencySymbols.put("???", new String(new char[] {}));
  }

  /**
   * String buffer for text output by this template writer. All output is initially written to and
   * constructed in this buffer.
   */
  private StringBuffer output;

  /**
   * Current level of indent for output generated by the writer. Statements are indented by
   * indent units to the current level.
   */
  private int indentLevel;

  /**
   * String representing one level of indentation for this writer. Units of indentation are included
   * automatically by {@link #writeIndent}.
   */
  private String indentUnit;

  /**
   * Creates a new content extractor using default values. The default indentation unit is the TAB
   * character ('\t').
   */
  public TemplateRuleWriter() {
    setIndentUnit("\t");
  }

  /**
   * Formats the appearance of the specified content in conformance to the extractor's current
   * configuration. This method is defined for convenience; it is equivalent to calling
   * {@link #formatIndented(NdNamedContent, int)} with an indent level of zero.
   *
   * @param  content     named content to format
   *
   * @return the formatted content
   *
   * @throws NdTemplateException if the content cannot be converted a textual representation
   */
  public String format(NdNamedContent content) throws NdTemplateException {
    return formatIndented(content, 0);
  }

  /**
   * Formats the appearance of the specified content in conformance to the extractor's current
   * configuration. The formatted content is generated using the specified initial indent level.
   *
   * @param  content     named content to format
   * @param  initialIndentLevel  level of indent to use for top-level object
   *
   * @return the formatted content
   *
   * @throws NdTemplateException if the content cannot be converted a textual representation
   */
  public String formatIndented(NdNamedContent content, int initialIndentLevel) throws NdTemplateException {
    output = new StringBuffer();
    indentLevel = initialIndentLevel;
    content.accept(this);
    return output.toString();
  }

  /**
   * Specifies the unit of indent for text generated by this content extractor. The default indent
   * unit is the TAB character.
   *
   * @param indentUnit   string representing one unit of indent
   */
  public void setIndentUnit(String indentUnit) {
    this.indentUnit = indentUnit;
  }

  // Formatting methods -----------------------------------------------------------------------

  /**
   * Processes element-level content by invoking an appropriate formatting method based on the content's tag.
   *
   * @param content   element-level content to process
   *
   * @throws NdTemplateException if an error occurs while converting the content to textual representation
   *
   * @see NdTemplateException
   */
  public void visit(NdNamedContent content) throws NdTemplateException {
    int tagId = getTagId(content);
    switch (tagId) {
    case TAG_ARITHMETIC:
    case TAG_COMPARISON:
    case TAG_LOGICAL:
      writeBinaryOperation(content);
      break;

    case TAG_ARITHMETIC_ASSIGNMENT:
      writeArithmeticAssignment(content);
      break;

    case TAG_ASSIGNMENT:
      writeAssignment(content);
      break;

    case TAG_AVAILABLE:
      writeAvailable(content);
      break;

    case TAG_BETWEEN:
      writeBetween(content);
      break;

    case TAG_BLANK_STRING_TEST:
      writeBlankStringTest(content);
      break;

    case TAG_BLOCK:
      writeBlock(content);
      break;

    case TAG_CALL:
      writeCall(content);
      break;

    case TAG_CAST:
      writeCast(content);
      break;

    case TAG_CLASS_TEST:
      writeClassTest(content);
      break;

    case TAG_CONCAT:
      writeConcatOperand(content);
      break;

    case TAG_CONST_BUILT_IN:
      writeBuiltInConstant(content);
      break;

    case TAG_CONST_DATE:
    case TAG_CONST_TIME:
    case TAG_CONST_TIME_STAMP:
      writeQuotedText(content);
      break;

    case TAG_CONST_INTEGER:
    case TAG_CONST_REAL:
      writeNumber(content);
      break;

    case TAG_CONST_MONEY:
      writeMoneyConstant(content);
      break;

    case TAG_CONST_STRING:
      writeStringConstant(content);
      break;

    case TAG_CREATE:
      writeCreate(content);
      break;

    case TAG_DELETE:
      writeDelete(content);
      break;

    case TAG_EMPTY_COLLECTION_TEST:
      writeEmptyCollectionTest(content);
      break;

    case TAG_FOR_EACH:
      writeForEach(content);
      break;

    case TAG_IDENTIFIER:
      output.append(readText(content));
      break;

    case TAG_CONDITIONAL:  // conditional
      writeConditional(content);
      break;

    case TAG_INDEXED:
      writeIndexed(content);
      break;

    case TAG_INSTANTIATION:
      writeInstantiation(content);
      break;

    case TAG_INSTANTIATION_ASSIGNMENT:
      writeInstantiationAssignment(content);
      break;

    case TAG_FIXED_TEXT:
      output.append("");
      break;

    case TAG_LOCAL_NAMED_OBJECT:
      writeLocalNamedObject(content);
      break;

    case TAG_LOOP:
      writeLoop(content);
      break;

    case TAG_METHOD:
      writeMethodCall(content);
      break;

    case TAG_MEMBER_PROPERTY:
      writeMemberProperty(content);
      break;

    case TAG_NEW:
      writeNewOrOldProperty(content, "new");
      break;

    case TAG_NOT:
      writeNot(content);
      break;

    case TAG_OLD:
      writeNewOrOldProperty(content, "old");
      break;

    case TAG_PLUS_MINUS_UNARY:
      writeArithmeticOperation(content);
      break;

    case TAG_QUANTIFIED_TEST:
      writeQuantifiedTest(content);
      break;

    case TAG_QUANTITY:
      writeQuantity(content);
      break;

    case TAG_RAW:
      writeRaw(content);
      break;

    case TAG_RETURN:
      writeReturn(content);
      break;

    case TAG_SELECT:
      writeSelect(content);
      break;

    case TAG_THROW:
      writeThrow(content);
      break;

    case TAG_TRY:  // try
      writeTry(content);
      break;

    case TAG_VARIABLE_DECLARATION:
      writeVariableDeclaration(content);
      break;

    case TAG_STRUCTURED_BODY:
    case TAG_STRUCTURED_INITIALIZER:
      writeChildren(content);
      break;

    case TAG_STRUCTURED_COLLECTION:
    case TAG_STRUCTURED_CONSTRAINT:
    case TAG_STRUCTURED_INITIAL_VALUE:
      writeOperand(content);
      break;

    case TAG_STRUCTURED_PRIORITY:
      if (content.getElementCount() > 0) {
        writeElement(content, 0);
      }
      break;

    case TAG_STRUCTURED_RULE_BODY:
      writeRule(content);
      break;

    case TAG_STRUCTURED_ABORT:
      writeChildren(content);
      break;

    case TAG_STRUCTURED_VALUE:
    case TAG_STRUCTURED_CONDITION:
    case TAG_STRUCTURED_ASSIGNMENT_BODY:
    case TAG_STRUCTURED_INPUT:
    case TAG_STRUCTURED_TEST:
      writeOperand(content);
      break;

    case TAG_STRUCTURED_TYPE:
    case TAG_STRUCTURED_RETURN_TYPE:
    case TAG_STRUCTURED_PARAMETER:
      output.append(getTypeName(content));
      break;

    default:
      throw new NdTemplateException(NdStrings.formatOne("UnhandledTag", content.getName()));
    }
  }

  /**
   * Writes a binary operation enclosed in parentheses using the syntax '(operand-one operator operand-two)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeBinaryOperation(NdNamedContent content) throws NdTemplateException {
    requireElementCount(content, 3);
    NdNamedContent operator = (NdNamedContent) content.getElementAt(1);
    output.append('(');
    writeElement(content, 0);
    output.append(' ');
    output.append(resolveOperatorName(operator, content));
    output.append(' ');
    writeElement(content, 2);
    output.append(')');
  }

  /**
   * Writes an arithmetic assignment statement.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeArithmeticAssignment(NdNamedContent content) throws NdTemplateException {
    requireElementCount(content, 2);
    NdNamedContent operator = (NdNamedContent) content.getElementAt(1);

    writeIndent();
    writeElement(content, 0);
    output.append(' ');
    output.append(getOperatorName(operator));
    output.append(' ');
    if (operator.getElementCount() > 0) {
      writeOperand(operator);
    }
    else {
      output.append('1');
    }

    output.append(".\n");
  }

  /**
   * Writes an expression containing a property assignment statement.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeAssignment(NdNamedContent content) throws NdTemplateException {
    writeIndent();
    writeChildrenSeparated(content, " = ");
    output.append(".\n");
  }

  /**
   * Writes an expression using the syntax '(available value)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeAvailable(NdNamedContent content) throws NdTemplateException {
    output.append("(available ");
    writeOperand(content);
    output.append(')');
  }

  /**
   * Writes a range predicate using the syntax '(value operator lowerlimit and upperlimit)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeBetween(NdNamedContent content) throws NdTemplateException {
    NdNamedContent lowerLimit = getRequiredChild(content, "lower-limit");
    NdNamedContent upperLimit = getRequiredChild(content, "upper-limit");

    output.append('(');
    writeElement(content, 0);
    output.append(' ');
    output.append(getOperatorName(content));
    output.append(' ');
    writeOperand(lowerLimit);
    output.append(" and ");
    writeOperand(upperLimit);
    output.append(')');
  }

  /**
   * Writes a blank string test expression using the syntax '(string operator)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeBlankStringTest(NdNamedContent content) throws NdTemplateException {
    output.append('(');
    writeOperand(content);   // there 'should' be exactly one operand
    output.append(' ');
    output.append(getOperatorName(content));
    output.append(')');
  }

  /**
   * Writes the block expressed by the specified content as an indented braced block.
   *
   * @param content  content represting the block
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdNamedContent
   */
  private void writeBlock(NdNamedContent content) throws NdTemplateException {
    writeIndent();
    writeBlockBody(content);
  }

  /**
   * Writes a functional item call using the syntax 'name(argument-list)' or, with bindings,
   * 'execute name with { bindings }'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeCall(NdNamedContent content) throws NdTemplateException {
    boolean inside = isInsideBlock(content);

    if (inside) {
      writeIndent();
    }
    NdNamedContent functionalItemName = getRequiredChild(content, "functional-item-name");
    if (content.locateChild("binding") == -1) {
      output.append(readText(functionalItemName));
    }
    else {
      output.append("execute ");
      output.append(readText(functionalItemName));
    }
    writeArguments(content, 1);
    if (inside) {
      output.append(".\n");
    }
  }

  /**
   * Writes a cast of the first element to the content's type, enclosed in parentheses.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeCast(NdNamedContent content) throws NdTemplateException {
    output.append('(');
    writeElement(content, 0);
    output.append("");
    output.append(getTypeName(content));
    output.append(')');
  }

  /**
   * Writes a class test of the first element against the content's type, enclosed in parentheses.
   * Negated tests use ' is not a '.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeClassTest(NdNamedContent content) throws NdTemplateException {
    output.append('(');
    writeElement(content, 0);
    String negated = content.getAttributeValue("negated");
    if (negated != null && negated.equals("true")) {
      output.append(" is not a ");
    }
    else {
      output.append("");
    }
    output.append(getTypeName(content));
    output.append(')');
  }

  /**
   * Writes concatenated values separated with spaces. The values are enclosed in parentheses unless
   * the parent is itself a 'concat'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeConcatOperand(NdNamedContent content) throws NdTemplateException {
    NdContentElement parent = content.getParent();
    boolean inConcat = (parent instanceof NdNamedContent) && "concat".equals(((NdNamedContent) parent).getName());

    if (!inConcat) {
      output.append('(');
    }
    writeChildrenSeparated(content, " ");
    if (!inConcat) {
      output.append(')');
    }
  }

  /**
   * Writes a built-in constant value.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeBuiltInConstant(NdNamedContent content) throws NdTemplateException {
    String value = content.getAttributeValue("value");
    if (value == null) {
      throw new NdTemplateException(NdStrings.getString("BuiltInConstValueMissing"));
    }
    output.append(value);
  }

  /**
   * Writes the content's text enclosed in single quotes.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeQuotedText(NdNamedContent content) throws NdTemplateException {
    output.append('\'');
    output.append(readText(content));
    output.append('\'');
  }

  /**
   * Writes a numeric constant.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeNumber(NdNamedContent content) throws NdTemplateException {
    output.append(readText(content));
  }

  /**
   * Writes a currency text symbol preceding a numeric currency amount.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeMoneyConstant(NdNamedContent content) throws NdTemplateException {
    String currency = content.getAttributeValue("currency");
    if (currency == null) {
      throw new NdTemplateException(NdStrings.getString("MoneyConstCurrencyMissing"));
    }
    if (currency.equals("generic")) {
      currency = "???";
    }
    output.append(currencySymbols.get(currency));
    output.append(readText(content));
  }

  /**
   * Writes a string constant.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeStringConstant(NdNamedContent content) throws NdTemplateException {
    output.append('"');
    if (content.getElementCount() > 0) {
      output.append(readText(content));
    }
    output.append('"');
  }

  /**
   * Writes statement that creates a new instance of a type.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeCreate(NdNamedContent content) throws NdTemplateException {
    writeIndent();
    output.append("create a ");
    output.append(getTypeName(content));

    NdNamedContent initializer = content.getChildByName("structured-initializer");

    if (initializer != null) {
      output.append(" initially ");
      writeBlockBody(initializer);
    }
    else {
      output.append(".\n");
    }
  }

  /**
   * Writes a statement that deletes an object.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeDelete(NdNamedContent content) throws NdTemplateException {
    writeIndent();
    output.append("delete ");
    writeOperand(content);
    output.append(".\n");
  }

  /**
   * Writes an expression using the syntax '(collection-name operator)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeEmptyCollectionTest(NdNamedContent content) throws NdTemplateException {
    output.append('(');
    writeOperand(content);
    output.append(' ');
    output.append(getOperatorName(content));
    output.append(')');
  }

  /**
   * Writes a for-each loop: 'for each type', an optional collection, an optional
   * 'such that condition' and the body block.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeForEach(NdNamedContent content) throws NdTemplateException {
    NdNamedContent collection = content.getChildByName("structured-collection");
    NdNamedContent constraint = content.getChildByName("structured-constraint");
    NdNamedContent body = getRequiredChild(content, "");

    writeIndent();
    output.append("for each ");
    output.append(getTypeName(content));
    if (collection != null) {
      output.append("");
      writeOperand(collection);
    }
    if (constraint != null) {
      output.append(" such that ");
      writeOperand(constraint);
    }
    output.append("");
    writeBlockBody(body);
  }

  /**
   * Writes a conditional block: the test, ' then ', the then-block and an optional 'else' block.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeConditional(NdNamedContent content) throws NdTemplateException {
    NdNamedContent test = getRequiredChild(content, "test");
    NdNamedContent then = getRequiredChild(content, "then");
    NdNamedContent otherwise = content.getChildByName("else");

    writeIndent();
    output.append("");
    writeOperand(test);
    output.append(" then ");
    writeBlockBody(then);
    if (otherwise != null) {
      writeIndent();
      output.append("else ");
      writeBlockBody(otherwise);
    }
  }

  /**
   * Writes an indexed expression using the syntax '(object-ref[index-value-one, index-value-two, ...])'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeIndexed(NdNamedContent content) throws NdTemplateException {
    output.append('(');
    writeElement(content, 0);
    output.append('[');
    writeOperandsFrom(content, 1, ", ");
    output.append("])");
  }

  /**
   * Writes an object instantiation expression for the content's type, with an optional
   * 'initially' block.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeInstantiation(NdNamedContent content) throws NdTemplateException {
    NdNamedContent initializer = content.getChildByName("structured-initializer");

    output.append("");
    output.append(getTypeName(content));
    if (initializer != null) {
      output.append(" initially ");
      writeBlockBody(initializer);
    }
    output.append(')');
  }

  /**
   * Writes an object instantiation statement: the object reference, the type and an optional
   * 'initially' block.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeInstantiationAssignment(NdNamedContent content) throws NdTemplateException {
    NdNamedContent initializer = content.getChildByName("structured-initializer");

    writeIndent();
    writeElement(content, 0);
    output.append("");
    output.append(getTypeName(content));
    if (initializer != null) {
      output.append(" initially ");
      writeBlockBody(initializer);
    }
    else {
      output.append(".\n");
    }
  }

  /**
   * Writes a local object declaration statement: the object name, the type and an optional
   * 'initially' block.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeLocalNamedObject(NdNamedContent content) throws NdTemplateException {
    NdNamedContent objectName = getRequiredChild(content, "object-name");
    NdNamedContent initializer = content.getChildByName("structured-initializer");

    writeIndent();
    output.append(readText(objectName));
    output.append("");
    output.append(getTypeName(content));
    if (initializer != null) {
      output.append(" initially ");
      writeBlockBody(initializer);
    }
    else {
      output.append(".\n");
    }
  }

  /**
   * Writes a while-until loop block using 'while condition' or 'until condition' followed by the body.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeLoop(NdNamedContent content) throws NdTemplateException {
    NdNamedContent whileChild = content.getChildByName("while");
    NdNamedContent untilChild = content.getChildByName("until");
    NdNamedContent body = getRequiredChild(content, "");

    writeIndent();
    if (whileChild != null) {
      output.append("while ");
      writeOperand(whileChild);
    }
    else if (untilChild != null) {
      output.append("until ");
      writeOperand(untilChild);
    }
    else {
      throw new NdTemplateException(NdStrings.formatTwo("ChildMissing", "while' or 'until", content.getName()));
    }
    output.append("");
    writeBlockBody(body);
  }

  /**
   * Writes a method call expression using the syntax 'object-name.method-name(argument-list)', or with
   * bindings 'call method-name' followed by the object and 'with { bindings }'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeMethodCall(NdNamedContent content) throws NdTemplateException {
    requireElementCount(content, 2);
    boolean inside = isInsideBlock(content);

    if (inside) {
      writeIndent();
    }
    NdNamedContent methodName = getRequiredChild(content, "method-name");
    if (content.locateChild("binding") == -1) {
      writeElement(content, 0);
      output.append('.');
      output.append(readText(methodName));
    }
    else {
      output.append("call ");
      output.append(readText(methodName));
      output.append("");
      writeElement(content, 0);
    }
    writeArguments(content, 2);
    if (inside) {
      output.append(".\n");
    }
  }

  /**
   * Writes a property reference expression using the syntax 'object-name.property-name'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeMemberProperty(NdNamedContent content) throws NdTemplateException {
    NdNamedContent propName = getRequiredChild(content, "prop-name");
    writeElement(content, 0);
    output.append('.');
    output.append(readText(propName));
  }

  /**
   * Writes a property reference expression using the syntax '(new property-name)' or '(old property-name)'.
   *
   * @param content  content represting the operation to write
   * @param keyword  keyword new or old
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeNewOrOldProperty(NdNamedContent content, String keyword) throws NdTemplateException {
    NdNamedContent propName = getRequiredChild(content, "prop-name");
    output.append('(');
    output.append(keyword);
    output.append(' ');
    output.append(readText(propName));
    output.append(')');
  }

  /**
   * Writes a 'not' expression using the syntax '(not expression)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeNot(NdNamedContent content) throws NdTemplateException {
    output.append("(not ");
    writeOperand(content);
    output.append(')');
  }

  /**
   * Writes an operation with a single arithmetic operand using the syntax '(operator expression)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeArithmeticOperation(NdNamedContent content) throws NdTemplateException {
    NdNamedContent operator = (NdNamedContent) content.getElementAt(0);
    requireElementCount(content, 2);
    output.append('(');
    output.append(getOperatorName(operator));
    writeElement(content, 1);
    output.append(')');
  }

  /**
   * Writes a quantified test: the quantifier, an optional count, the type, an optional collection,
   * an optional 'such that' constraint and ' satisfy test', enclosed in parentheses.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeQuantifiedTest(NdNamedContent content) throws NdTemplateException {
    NdNamedContent quantifier = (NdNamedContent) content.getElementAt(0);
    NdNamedContent collection = content.getChildByName("structured-collection");
    NdNamedContent constraint = content.getChildByName("structured-constraint");
    NdNamedContent test = getRequiredChild(content, "test");
    requireElementCount(content, 3);

    output.append('(');
    output.append(getOperatorName(quantifier));
    output.append(' ');
    if (quantifier.getElementCount() > 0) {   // check if field is present
      output.append(readText(quantifier));
      output.append(' ');
    }
    output.append(getTypeName(content));
    if (collection != null) {
      output.append("");
      writeOperand(collection);
    }
    if (constraint != null) {
      output.append(" such that ");
      writeOperand(constraint);
    }
    output.append(" satisfy ");
    writeOperand(test);
    output.append(')');
  }

  /**
   * Writes a numeric quantity using the syntax '((numeric-value) unit_type)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeQuantity(NdNamedContent content) throws NdTemplateException {
    NdNamedContent unit = getRequiredChild(content, "unit");
    output.append("((");
    writeElement(content, 0);
    output.append(") ");
    output.append(readText(unit));
    output.append(')');
  }

  /**
   * Writes a condition using 'raw' prefix: '(raw arbitrary-expression)'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeRaw(NdNamedContent content) throws NdTemplateException {
    boolean inside = isInsideBlock(content);

    if (inside) {
      writeIndent();
    }
    output.append("(raw ");
    writeOperand(content);    // there 'should' be exactly one operand
    output.append(')');
    if (inside) {
      output.append(".\n");
    }
  }

  /**
   * Writes an expression using the syntax 'return [value]'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeReturn(NdNamedContent content) throws NdTemplateException {
    writeIndent();
    output.append("return ");
    if (content.getElementCount() > 0) {
      writeOperand(content);    // there should/can be exactly one operand
    }
    output.append(".\n");
  }

  /**
   * Writes a select block: the operator and expression, then each 'case value: { ... }' and an
   * optional 'otherwise: { ... }'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeSelect(NdNamedContent content) throws NdTemplateException {
    writeIndent();
    output.append(getOperatorName(content));
    output.append(' ');
    writeElement(content, 0);
    output.append('\n');

    NdNamedContent caseChild;
    for (int i = 0; (caseChild = content.getChildByName("case", ++i)) != null; ) {
      requireElementCount(caseChild, 2);
      NdNamedContent caseAction = getRequiredChild(caseChild, "case-action");
      writeIndent();
      output.append("case ");
      writeElement(caseChild, 0);
      output.append(": ");
      writeBlockBody(caseAction);
    }

    NdNamedContent otherwise = content.getChildByName("otherwise");
    if (otherwise != null) {
      writeIndent();
      output.append("otherwise: ");
      writeBlockBody(otherwise);
    }
  }

  /**
   * Writes a throw statement using the syntax 'throw expression'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeThrow(NdNamedContent content) throws NdTemplateException {
    writeIndent();
    output.append("throw ");
    writeOperand(content);    // there 'should' be exactly one operand
    output.append(".\n");
  }

  /**
   * Writes a try block followed by 'catch a exception-type with { catch-action }' clauses and an
   * optional 'finally { ... }' clause.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeTry(NdNamedContent content) throws NdTemplateException {
    NdNamedContent body = getRequiredChild(content, "");
    NdNamedContent catchChild;

    writeIndent();
    output.append("");
    writeBlockBody(body);


    for (int i = 0; (catchChild = content.getChildByName("catch", ++i)) != null; ) {
      NdNamedContent exceptionName = getRequiredChild(catchChild, "exception-name");
      writeIndent();
      output.append("catch a ");
      output.append(readText(exceptionName));
      output.append(" with ");
      writeBracedBlock(catchChild, 1);
    }

    NdNamedContent finallyChild = content.getChildByName("finally");
    if (finallyChild != null) {
      writeIndent();
      output.append("finally ");
      writeBlockBody(finallyChild);
    }
  }

  /**
   * Writes a variable declaration statement: the variable name, an optional 'some ' qualifier, the type and
   * an optional 'initially expression'. The 'some ' qualifier is omitted only when the type child is a 'type'
   * tag that {@link TypeSpecs#isSomeCustomType} rejects.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeVariableDeclaration(NdNamedContent content) throws NdTemplateException {
    NdNamedContent variableName = getRequiredChild(content, "variable-name");
    String typeName = getTypeName(content);
    NdNamedContent typeSpec = TypeSpecs.findTypeChild(content);
    String some = (!typeSpec.getName().equals("type") || TypeSpecs.isSomeCustomType(typeSpec, typeName)) ? "some " : "";
    NdNamedContent initialValue = content.getChildByName("structured-initial-value");

    writeIndent();
    output.append(readText(variableName));
    output.append("");
    output.append(some);
    output.append(typeName);
    if (initialValue != null) {
      output.append(" initially ");
      writeOperand(initialValue);
    }
    output.append(".\n");
  }

  /**
   * Writes a rule-then-else block using the syntax 'condition then { rule-action-then } else { rule-action-else }'.
   *
   * @param content  content represting the operation to write
   *
   * @throws NdTemplateException if an error occurs during processing
   *
   * @see NdTemplateException
   */
  private void writeRule(NdNamedContent content) throws NdTemplateException {
    NdNamedContent condition = getRequiredChild(content, "rule-condition");
    NdNamedContent thenAction = getRequiredChild(content, "rule-action-then");
    NdNamedContent elseAction = content.getChildByName("rule-action-else");

    output.append("");
    writeOperand(condition);
    output.append(" then ");
    writeBlockBody(thenAction);
    if (elseAction != null) {
      output.append("else ");
      writeBlockBody(elseAction);
    }
  }

  // Content manipulation methods ---------------------------------------------

  /**
   * Returns the text value of the content of the specified object. Assumes that the object contains
   * leaf-level text as its first element-level element.
   *
   * @param content      element-level object represented as 'named-content'
   *
   * @return text value represented by the content of the object
   *
   * @throws NdTemplateException if the object doesn't contain text
   *
   * @see NdText
   */
  private String readText(NdNamedContent content) throws NdTemplateException {
    if (content.getElementCount() != 0) {
      NdContentElement element = content.getElementAt(0);
      if (element instanceof NdText) {
        return ((NdText) element).getText();
      }
    }
    throw new NdTemplateException(NdStrings.formatOne("TextExpected", content.getName()));
  }

  /**
   * Convenience method that is a shortcut for calling <code>writeElement(content, 0)</code>.
   *
   * @param content      element-level object with operand as first element
   *
   * @throws NdTemplateException if the operand cannot be written
   *
   * @see #writeElement(NdNamedContent, int)
   */
  private void writeOperand(NdNamedContent content) throws NdTemplateException {
    writeElement(content, 0);
  }

  /**
   * Writes the element at the specified location in the specified content.
   *
   * @param content      element-level object that contains element to write
   * @param elementIndex index of element in content to write
   *
   * @throws NdTemplateException if the element doesn't exist or cannot be written
   *
   * @see NdContentElement
   */
  private void writeElement(NdNamedContent content, int elementIndex) throws NdTemplateException {
    requireElementCount(content, elementIndex + 1);
    content.getElementAt(elementIndex).accept(this);
  }

  /**
   * Writes out each of the child nodes in the specified content.
   *
   * @param content   object represented as named content
   *
   * @throws NdTemplateException if a child node cannot be output
   */
  private void writeChildren(NdContentContainer content) throws NdTemplateException {
    writeElementsFrom(content, 0, "");
  }

  /**
   * Writes out each of the child nodes in the specified content, using the specified
   * separator between them.
   *
   * @param content   object represented as named content
   * @param separator text to write between child nodes
   *
   * @throws NdTemplateException if a child node cannot be output
   */
  private void writeChildrenSeparated(NdContentContainer content, String separator) throws NdTemplateException {
    writeElementsFrom(content, 0, separator);
  }

  /**
   * Writes elements within the specified content object.
   *
   * @param content   content whose elements will be written
   * @param startIndex   index of first element to write
   * @param separator text to write between child nodes
   *
   * @throws NdTemplateException if a child node cannot be output
   */
  private void writeElementsFrom(NdContentContainer content, int startIndex, String separator) throws NdTemplateException {
    NdContentElement[] elements = content.getElements();
    for (int i = startIndex; i < elements.length; i++) {
      if (i != startIndex) {
        output.append(separator);
      }
      elements[i].accept(this);
    }
  }

  /**
   * Writes out each of the child nodes in the specified content as operands.
   *
   * @param content   element-level object that contains elements to output as operands
   * @param startIndex   index of first operand to write
   * @param separator text to write between child nodes
   *
   * @throws NdTemplateException if a child node cannot be output
   */
  private void writeOperandsFrom(NdContentContainer content, int startIndex, String separator) throws NdTemplateException {
    NdContentElement[] elements = content.getElements();
    for (int i = startIndex; i < elements.length; i++) {
      if (i != startIndex) {
        output.append(separator);
      }
      writeOperand((NdNamedContent) elements[i]);
    }
  }

  /**
   * Writes the body of the specified block using the canonical format '{ body }'. The body in this case
   * consists of the specified content's statements. The body of each statement within the block is indented one
   * level deeper than the statement.
   *
   * @param content   object represented as named content; assumed to be a block
   *
   * @throws NdTemplateException if a child node cannot be output
   */
  private void writeBlockBody(NdNamedContent content) throws NdTemplateException {
    writeBracedBlock(content, 0);
  }

  /**
   * Writes the body of the specified block using the canonical format '{ body }'. The body in this case
   * consists of each element in the specified content using the specified starting location in the content.
   *
   * @param content   object represented as named content
   * @param startIndex   index of first to write
   *
   * @throws NdTemplateException if a child node cannot be output
   */
  private void writeBracedBlock(NdNamedContent content, int startIndex) throws NdTemplateException {
    output.append("{\n");
    indentLevel++;
    writeElementsFrom(content, startIndex, "");
    indentLevel--;
    writeIndent();
    output.append("}\n");
  }

  /**
   * Writes method-call arguments using the syntax '[with] { name-one = value-one, name-two = value-two, ...}', where
   * binding names are excluded and replaced with arguments when no bindings are present. When taking the binding
   * form, the 'with' keyword and curly braces are included.
   *
   * @param content   object represented as named content
   * @param startIndex   index of first to write
   *
   * @throws NdTemplateException if a child node cannot be output
   */
  private void writeArguments(NdNamedContent content, int startIndex) throws NdTemplateException {
    if (content.locateChild("binding") == -1) {
      output.append('(');
      writeOperandsFrom(content, startIndex, ", ");
      output.append(')');
    }
    else {
      output.append(" with {");
      for (int i = startIndex; i < content.getElementCount(); i++) {
        NdNamedContent binding = (NdNamedContent) content.getElementAt(i);
        NdNamedContent parameterName = getRequiredChild(binding, "parameter-name");
        if (i > startIndex) {
          output.append(", ");
        }
        output.append(readText(parameterName));
        output.append(" = ");
        writeElement(binding, 1);
      }
      output.append("}");
    }
  }

  /**
   * Returns the name of the type specified by the type child of the specified content.
   *
   * @param content   object represented as named content
   *
   * @return the name of the type represented by the content
   *
   * @throws NdTemplateException if no type tag can be found
   */
  private String getTypeName(NdNamedContent content) throws NdTemplateException {
    return TypeSpecs.formatType(TypeSpecs.findTypeChild(content));
  }

  /**
   * Returns the canonical name of the operator represented by the specified content. The content's own
   * 'negated' and 'case-insensitive' attributes select the negated or case-insensitive form of the operator.
   *
   * @param content   object represented as named content
   *
   * @return the name of the operator represented by the content tag
   */
  private String getOperatorName(NdNamedContent content) throws NdTemplateException {
    return resolveOperatorName(content, content);
  }

  /**
   * Returns the canonical name of the operator represented by the specified content. The first content object
   * identifies the operator type, and the second content object supplies the 'negated' and 'case-insensitive'
   * attributes that select the negated or case-insensitive form of the operator.
   *
   * @param content   object represented as named content
   * @param attributes   content object holding the operator attributes
   *
   * @return the name of the operator represented by the content tag
   */
  private String resolveOperatorName(NdNamedContent content, NdNamedContent attributes) throws NdTemplateException {
    Integer code = (Integer) operatorCodes.get(content.getName());
    if (code == null) {
      throw new NdTemplateException(NdStrings.formatOne("InvalidOperator", content.getName()));
    }

    int operator = code;

    String negated = attributes.getAttributeValue("negated");
    if (negated != null && negated.equals("true")) {
      operator = Operators.negateOperator(operator);
      if (operator == 0) {
        throw new NdTemplateException(NdStrings.formatOne("CannotNegateOperator", content.getName()));
      }
    }

    String ci = attributes.getAttributeValue("case-insensitive");
    if (ci != null && ci.equals("true")) {
      operator = Operators.caseInsensitiveOperator(operator);
      if (operator == 0) {
        throw new NdTemplateException(NdStrings.formatOne("CannotGetCIOperator", content.getName()));
      }
    }

    return Operators.operatorName(operator);
  }

  /**
   * Returns the specified child of the content as named content, otherwise throwing an exception if
   * the child was not found.
   *
   * @param content  named element-level object to check
   * @param childName name of child of the specified content
   *
   * @return the child identified by the second argument
   *
   * @throws NdTemplateException if the object doesn't contain the specified child
   *
   * @see NdNamedContent
   */
  private NdNamedContent getRequiredChild(NdNamedContent content, String childName) throws NdTemplateException {
    NdNamedContent child = content.getChildByName(childName);
    if (child == null) {
      throw new NdTemplateException(NdStrings.formatTwo("ChildMissing", childName, content.getName()));
    }
    return child;
  }

  /**
   * Returns true if the specified element-level object is directly contained within a block.
   *
   * @return true if the parent of the content is named content with one of the block parent names
   *
   * @see NdNamedContent
   */
  private boolean isInsideBlock(NdNamedContent content) {
    NdContentElement container = content.getParent();
    if (!(container instanceof NdNamedContent)) {
      return false;
    }

    String parentName = ((NdNamedContent) container).getName();
    for (int i = 0; i < BLOCK_PARENT_NAMES.length; i++) {
      if (BLOCK_PARENT_NAMES[i].equals(parentName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Verifies that the specified content has the specified number of elements (or more). An exception is thrown if the
   * number of elements is less than the specified element.
   *
   * @param content object to check
   * @param fewestKnownToExist fewest expected and known to exist
   *
   * @throws NdTemplateException if the object doesn't contain elements
   */
  private void requireElementCount(NdNamedContent content, int fewestKnownToExist) throws NdTemplateException {
    int actual = content.getElementCount();
    if (actual < fewestKnownToExist) {
      throw new NdTemplateException(NdStrings.formatThree("InsufficentElements", content.getName(),
                                     (new Integer(fewestKnownToExist)).toString(), (new Integer(actual)).toString()));
    }
  }

  // Utility methods ----------------------------------------------------------

  /**
   * Writes the current indent by appending to the output buffer a string composed of
   * {@link #indentLevel} indent units.
   */
  private void writeIndent() {
    for (int i = 0; i < indentLevel; i++) {
      output.append(indentUnit);
    }
  }

  /**
   * Returns the tag code associated with the specified content, looked up by the content's name in
   * the internal 'tagIdsByName' table.
   *
   * @param content tagged object whose tag code is returned
   *
   * @return tag code for the specified object
   *
   * @throws NdTemplateException if the object has an invalid name
   */
  private int getTagId(NdNamedContent content) throws NdTemplateException {
    Integer id = (Integer) tagIdsByName.get(content.getName());
    if (id == null) {
      throw new NdTemplateException(NdStrings.formatOne("InvalidObjectTag", content.getName()));
    }
    return id.intValue();
  }


  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdText content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalText"));
  }

  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdContentSection content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalContentSection"));
  }

  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdContentContainer content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalContentContainer"));
  }

  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdWhitespace content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalWhitespace"));
  }

  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdNote content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalNote"));
  }

  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdPlaceholder content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalPlaceholder"));
  }

  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdForeach content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalForeach"));
  }

  /**
   * Conditional content is resolved before rules are written, so an if element is never met here.
   */
  public void visit(NdIf content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalIf"));
  }

  /**
   * Reserved for handling leaf-level content, and should never be called.
   *
   * @param content  leaf-level content element
   *
   * @throws NdTemplateException if leaf-level content or any of its derivatives is detected
   *
   * @see NdTemplateException
   */
  public void visit(NdList content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalList"));
  }

  public void visit(NdStaticPlaceholder content) throws NdTemplateException {
    throw new NdTemplateException(NdStrings.getString("IllegalStaticPlaceholder"));
  }
}
