/*
 * Renders a tree of named content nodes as rule-language source text. Each node is visited, its
 * tag name is mapped to a number through TAG_IDS, and the number selects a writer method. Writers
 * emit keywords and punctuation, then recurse into children through accept, so visit and the write
 * helpers call each other down the tree. All output passes through the overridden write,
 * writeChar, enterElement and exitElement methods. These send it to a RuleSourceGenerator delegate
 * when one was given, and to the inherited text store otherwise. Statement writers share the
 * indentLevel field, which braced bodies raise by one while their children render.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.MessageTable;

import java.util.Hashtable;

/**
 * Produce rule text from a content model object for a rule.
 */
public class RuleTextRenderer extends TemplateTextWriter
    implements NdInnovatorConstants
{
    // Tag identifiers used by the numeric switch statement in 'visit'.
    private static final int TAG_ARITHMETIC                 = 1;
    private static final int TAG_ARITHMETIC_ASSIGNMENT      = 2;
    private static final int TAG_ASSIGNMENT                 = 3;
    private static final int TAG_AVAILABLE                  = 4;
    private static final int TAG_BETWEEN                    = 5;
    private static final int TAG_BLANK_STRING_TEST          = 6;
    private static final int TAG_BLOCK                      = 7;
    private static final int TAG_CALL                       = 8;
    private static final int TAG_CAST                       = 9;
    private static final int TAG_CLASS_TEST                 = 10;
    private static final int TAG_COMPARISON                 = 11;
    private static final int TAG_CONCAT                     = 12;
    private static final int TAG_CONST_BUILT_IN             = 13;
    private static final int TAG_CONST_DATE                 = 14;
    private static final int TAG_CONST_INTEGER              = 15;
    private static final int TAG_CONST_MONEY                = 16;
    private static final int TAG_CONST_REAL                 = 17;
    private static final int TAG_CONST_STRING               = 18;
    private static final int TAG_CONST_TIME                 = 19;
    private static final int TAG_CONST_TIME_STAMP           = 20;
    private static final int TAG_CREATE                     = 21;
    private static final int TAG_DELETE                     = 22;
    private static final int TAG_EMPTY_COLLECTION_TEST      = 23;
    private static final int TAG_FOR_EACH                   = 24;
    private static final int TAG_IDENTIFIER                 = 25;
    private static final int TAG_IF                         = 26;
    private static final int TAG_INDEXED                    = 27;
    private static final int TAG_INSTANTIATION              = 28;
    private static final int TAG_INSTANTIATION_ASSIGNMENT   = 29;
    private static final int TAG_IT                         = 30;
    private static final int TAG_LOCAL_NAMED_OBJECT         = 31;
    private static final int TAG_LOGICAL                    = 32;
    private static final int TAG_LOOP                       = 33;
    private static final int TAG_METHOD                     = 34;
    private static final int TAG_MEMBER_PROPERTY            = 35;
    private static final int TAG_NEW                        = 36;
    private static final int TAG_NOT                        = 37;
    private static final int TAG_OLD                        = 38;
    private static final int TAG_PLUS_MINUS_UNARY           = 39;
    private static final int TAG_QUANTIFIED_TEST            = 40;
    private static final int TAG_QUANTITY                   = 41;
    private static final int TAG_RAW                        = 42;
    private static final int TAG_RETURN                     = 43;
    private static final int TAG_SELECT                     = 44;
    private static final int TAG_THROW                      = 45;
    private static final int TAG_TRY                        = 46;
    private static final int TAG_VARIABLE_DECLARATION       = 47;
    /**
     * Registered in TAG_IDS under "every-indexed" and rendered by writeEveryIndexed as an index
     * expression with an "every" type.
     */
    private static final int TAG_EVERY_INDEXED              = 48;
    /**
     * The numbering skips 49 and 57 to 59. The switch only needs the values to be distinct, so a
     * new tag must take a number not already used here.
     */
    private static final int TAG_STRUCTURED_BODY            = 50;
    private static final int TAG_STRUCTURED_COLLECTION      = 51;
    private static final int TAG_STRUCTURED_CONSTRAINT      = 52;
    private static final int TAG_STRUCTURED_INITIAL_VALUE   = 53;
    private static final int TAG_STRUCTURED_INITIALIZER     = 54;
    private static final int TAG_STRUCTURED_PRIORITY        = 55;
    private static final int TAG_STRUCTURED_RULE_BODY       = 56;
    private static final int TAG_STRUCTURED_ABORT           = 60;
    private static final int TAG_STRUCTURED_TYPE            = 61;
    private static final int TAG_STRUCTURED_VALUE           = 62;
    private static final int TAG_STRUCTURED_CONDITION       = 63;
    private static final int TAG_STRUCTURED_ASSIGNMENT_BODY = 64;
    private static final int TAG_STRUCTURED_RETURN_TYPE     = 65;
    private static final int TAG_STRUCTURED_PARAMETER       = 66;
    private static final int TAG_STRUCTURED_INPUT           = 67;
    private static final int TAG_STRUCTURED_TEST            = 68;

    // Names of parent tags whose children are statements of a block.
    // A statement nested in one of these gets its own indented line.
    static final Hashtable BLOCK_TAGS = new Hashtable(14, 1.0f);
    /**
     * isNestedInBlock only tests whether get returns a non-null entry, so it is the presence of a
     * name that matters, not the Boolean stored with it.
     */
    static
    {
        BLOCK_TAGS.put("block"                  , Boolean.TRUE);
        BLOCK_TAGS.put("then"                   , Boolean.TRUE);
        BLOCK_TAGS.put("else"                   , Boolean.TRUE);
        BLOCK_TAGS.put("do"                     , Boolean.TRUE);
        BLOCK_TAGS.put("case-action"            , Boolean.TRUE);
        BLOCK_TAGS.put("otherwise"              , Boolean.TRUE);
        BLOCK_TAGS.put("try-body"               , Boolean.TRUE);
        BLOCK_TAGS.put("catch"                  , Boolean.TRUE);
        BLOCK_TAGS.put("finally"                , Boolean.TRUE);
        // Because the structured body and initializer tags are listed, a call, method call or raw
        // node placed directly inside them is written as its own indented statement ending in a
        // period.
        BLOCK_TAGS.put("structured-body"        , Boolean.TRUE);
        BLOCK_TAGS.put("structured-initializer" , Boolean.TRUE);
        BLOCK_TAGS.put("rule-action-then"       , Boolean.TRUE);
        BLOCK_TAGS.put("rule-action-else"       , Boolean.TRUE);
        BLOCK_TAGS.put("structured-abort"       , Boolean.TRUE);
    }

    // Mapping of tags to internal identifier numbers.
    private static Hashtable TAG_IDS;
    /**
     * getTagId throws InvalidObjectTag for a name missing from this map, before the switch in
     * visit runs. A new tag therefore needs a constant, an entry here and a case in visit.
     */
    static
    {
        TAG_IDS = new Hashtable(100, 1.0f);
        TAG_IDS.put( "arithmetic"               , new Integer(TAG_ARITHMETIC                 ));
        TAG_IDS.put( "arithmetic-assignment"    , new Integer(TAG_ARITHMETIC_ASSIGNMENT      ));
        TAG_IDS.put( "assignment"               , new Integer(TAG_ASSIGNMENT                 ));
        TAG_IDS.put( "available"                , new Integer(TAG_AVAILABLE                  ));
        TAG_IDS.put( "between"                  , new Integer(TAG_BETWEEN                    ));
        TAG_IDS.put( "blank-string-test"        , new Integer(TAG_BLANK_STRING_TEST          ));
        TAG_IDS.put( "block"                    , new Integer(TAG_BLOCK                      ));
        TAG_IDS.put( "call"                     , new Integer(TAG_CALL                       ));
        TAG_IDS.put( "cast"                     , new Integer(TAG_CAST                       ));
        TAG_IDS.put( "class-test"               , new Integer(TAG_CLASS_TEST                 ));
        TAG_IDS.put( "comparison"               , new Integer(TAG_COMPARISON                 ));
        TAG_IDS.put( "concat"                   , new Integer(TAG_CONCAT                     ));
        TAG_IDS.put( "const-built-in"           , new Integer(TAG_CONST_BUILT_IN             ));
        TAG_IDS.put( "const-date"               , new Integer(TAG_CONST_DATE                 ));
        TAG_IDS.put( "const-integer"            , new Integer(TAG_CONST_INTEGER              ));
        TAG_IDS.put( "const-money"              , new Integer(TAG_CONST_MONEY                ));
        TAG_IDS.put( "const-real"               , new Integer(TAG_CONST_REAL                 ));
        TAG_IDS.put( "const-string"             , new Integer(TAG_CONST_STRING               ));
        TAG_IDS.put( "const-time"               , new Integer(TAG_CONST_TIME                 ));
        TAG_IDS.put( "const-time-stamp"         , new Integer(TAG_CONST_TIME_STAMP           ));
        TAG_IDS.put( "create"                   , new Integer(TAG_CREATE                     ));
        TAG_IDS.put( "delete"                   , new Integer(TAG_DELETE                     ));
        TAG_IDS.put( "empty-collection-test"    , new Integer(TAG_EMPTY_COLLECTION_TEST      ));
        TAG_IDS.put( "every-indexed"            , new Integer(TAG_EVERY_INDEXED              ));
        TAG_IDS.put( "for-each"                 , new Integer(TAG_FOR_EACH                   ));
        TAG_IDS.put( "identifier"               , new Integer(TAG_IDENTIFIER                 ));
        TAG_IDS.put( "if"                       , new Integer(TAG_IF                         ));
        TAG_IDS.put( "indexed"                  , new Integer(TAG_INDEXED                    ));
        TAG_IDS.put( "instantiation"            , new Integer(TAG_INSTANTIATION              ));
        TAG_IDS.put( "instantiation-assignment" , new Integer(TAG_INSTANTIATION_ASSIGNMENT   ));
        TAG_IDS.put( "it"                       , new Integer(TAG_IT                         ));
        TAG_IDS.put( "local-named-object"       , new Integer(TAG_LOCAL_NAMED_OBJECT         ));
        TAG_IDS.put( "logical"                  , new Integer(TAG_LOGICAL                    ));
        TAG_IDS.put( "loop"                     , new Integer(TAG_LOOP                       ));
        TAG_IDS.put( "method"                   , new Integer(TAG_METHOD                     ));
        TAG_IDS.put( "member-property"          , new Integer(TAG_MEMBER_PROPERTY            ));
        TAG_IDS.put( "new"                      , new Integer(TAG_NEW                        ));
        TAG_IDS.put( "not"                      , new Integer(TAG_NOT                        ));
        TAG_IDS.put( "old"                      , new Integer(TAG_OLD                        ));
        TAG_IDS.put( "plus-minus-unary"         , new Integer(TAG_PLUS_MINUS_UNARY           ));
        TAG_IDS.put( "quantified-test"          , new Integer(TAG_QUANTIFIED_TEST            ));
        TAG_IDS.put( "quantity"                 , new Integer(TAG_QUANTITY                   ));
        TAG_IDS.put( "raw"                      , new Integer(TAG_RAW                        ));
        TAG_IDS.put( "return"                   , new Integer(TAG_RETURN                     ));
        TAG_IDS.put( "select"                   , new Integer(TAG_SELECT                     ));
        TAG_IDS.put( "throw"                    , new Integer(TAG_THROW                      ));
        TAG_IDS.put( "try"                      , new Integer(TAG_TRY                        ));
        TAG_IDS.put( "variable-declaration"     , new Integer(TAG_VARIABLE_DECLARATION       ));
        TAG_IDS.put( "structured-body"          , new Integer(TAG_STRUCTURED_BODY            ));
        TAG_IDS.put( "structured-collection"    , new Integer(TAG_STRUCTURED_COLLECTION      ));
        TAG_IDS.put( "structured-constraint"    , new Integer(TAG_STRUCTURED_CONSTRAINT      ));
        TAG_IDS.put( "structured-initial-value" , new Integer(TAG_STRUCTURED_INITIAL_VALUE   ));
        TAG_IDS.put( "structured-initializer"   , new Integer(TAG_STRUCTURED_INITIALIZER     ));
        TAG_IDS.put( "structured-rule-body"     , new Integer(TAG_STRUCTURED_RULE_BODY       ));
        TAG_IDS.put( "structured-priority"      , new Integer(TAG_STRUCTURED_PRIORITY        ));
        TAG_IDS.put( "structured-abort"         , new Integer(TAG_STRUCTURED_ABORT           ));
        TAG_IDS.put( "structured-type"          , new Integer(TAG_STRUCTURED_TYPE            ));
        TAG_IDS.put( "structured-value"         , new Integer(TAG_STRUCTURED_VALUE           ));
        TAG_IDS.put( "structured-condition"     , new Integer(TAG_STRUCTURED_CONDITION       ));
        TAG_IDS.put( "structured-assignment-body", new Integer(TAG_STRUCTURED_ASSIGNMENT_BODY));
        TAG_IDS.put( "structured-return-type"   , new Integer(TAG_STRUCTURED_RETURN_TYPE     ));
        TAG_IDS.put( "structured-parameter"     , new Integer(TAG_STRUCTURED_PARAMETER       ));
        TAG_IDS.put( "structured-input"         , new Integer(TAG_STRUCTURED_INPUT           ));
        TAG_IDS.put( "structured-test"          , new Integer(TAG_STRUCTURED_TEST            ));
    }

    // Mapping of operator names to enumerated values.
    private static Hashtable OPERATOR_IDS;
    /**
     * The integers stored here are passed unchanged to MessageTable to get symbols and their
     * negated or case-insensitive variants, so each value has to be an operator id that table
     * accepts.
     */
    static
    {
        OPERATOR_IDS = new Hashtable(100, 1.0f);

        // arithmetic comparison
        OPERATOR_IDS.put( "lt"                 , new Integer( 23   ));
        OPERATOR_IDS.put( "gt"                 , new Integer( 25   ));
        OPERATOR_IDS.put( "le"                 , new Integer( 22   ));
        OPERATOR_IDS.put( "ge"                 , new Integer( 24   ));
        OPERATOR_IDS.put( "eq"                 , new Integer( 20   ));
        OPERATOR_IDS.put( "ne"                 , new Integer( 21   ));

        // String comparison
        OPERATOR_IDS.put( "string-starts-with" , new Integer( 26   ));
        OPERATOR_IDS.put( "string-ends-with"   , new Integer( 27   ));
        OPERATOR_IDS.put( "string-contains"    , new Integer( 28   ));
        OPERATOR_IDS.put( "string-is-contained-in",new Integer( 29 ));
        OPERATOR_IDS.put( "string-regex-exactly-matches" , new Integer( 1500 ));
        OPERATOR_IDS.put( "string-regex-contains-match"  , new Integer( 1504 ));

        // logical
        OPERATOR_IDS.put( "and"                , new Integer( 10   ));
        OPERATOR_IDS.put( "or"                 , new Integer( 11   ));

        // arithmetic assignment
        OPERATOR_IDS.put( "increment-by"       , new Integer( 220  ));
        OPERATOR_IDS.put( "decrement-by"       , new Integer( 221  ));
        OPERATOR_IDS.put( "multiply-by"        , new Integer( 222  ));
        OPERATOR_IDS.put( "divide-by"          , new Integer( 223  ));

        // arithmetic
        OPERATOR_IDS.put( "plus"               , new Integer( 30   ));
        OPERATOR_IDS.put( "minus"              , new Integer( 31   ));
        OPERATOR_IDS.put( "times"              , new Integer( 32   ));
        OPERATOR_IDS.put( "divided-by"         , new Integer( 33   ));
        OPERATOR_IDS.put( "int-div"            , new Integer( 34   ));
        OPERATOR_IDS.put( "mod"                , new Integer( 35   ));

        // quantifier
        OPERATOR_IDS.put( "at-least"           , new Integer( 66   ));
        OPERATOR_IDS.put( "at-most"            , new Integer( 67   ));
        OPERATOR_IDS.put( "every"              , new Integer( 65   ));
        OPERATOR_IDS.put( "exactly"            , new Integer( 68   ));
        OPERATOR_IDS.put( "zero"               , new Integer( 150  ));

        // Unary test
        OPERATOR_IDS.put( "between"            , new Integer( 510  ));
        OPERATOR_IDS.put( "blank-string-test"  , new Integer( 264  ));
        OPERATOR_IDS.put( "empty-collection-test",new Integer( 500 ));
        OPERATOR_IDS.put( "select"             , new Integer( 216  ));
    }

    // Current output indent level.
    private int indentLevel;
    // Text written once per indent level.
    private String indentString;
    
    /** The delegate that receives all output when set. */
    private RuleSourceGenerator delegate;

    /**
     * Construct rule text renderer.
     */
    public RuleTextRenderer()
    {
        // Defaults to one tab per indent level. Calling setIndentString afterwards replaces it
        // before the next render.
        setIndentString("\t");
    }
    /**
     * Construct a rule text renderer using an existing rule source generator.
     * If this constructor is used, the responsibility for deleting the
     * underlying text store also stays with the caller.
     */
    RuleTextRenderer( RuleSourceGenerator generator)
    {
        // Chaining to the default constructor sets the indent string on this path too.
        this();
        // With a delegate set, every forwarding method below sends output there and the inherited
        // store is not used. For the same reason, render skips initializeDefault and dispose in
        // that case.
        delegate = generator;
    }

    /**
     * Render a content model object as text.
     */
    public String render( NdNamedContent content) throws NdTemplateException
    {
        // Without a delegate, the inherited store is initialized for this call and disposed in the
        // finally block, which also runs when rendering throws.
        if( delegate == null)
        {
            initializeDefault();
        }
        try {
            renderAtIndent( content, 0);
            // The text is read inside the try, before the finally block disposes the store. With a
            // delegate, this returns whatever the delegate has accumulated.
            return readText();
        } finally {
            if( delegate == null)
            {
                dispose();
            };
        }
    }

    /**
     * Render content at indent level zero.
     */
    void renderContent( NdNamedContent content) throws NdTemplateException
    {
        // Unlike render, this neither prepares nor disposes any store and returns nothing, so the
        // caller or a delegate must own the output.
        renderAtIndent( content, 0);
    }

    /**
     * Render content at specified indent level
     */
    void renderAtIndent( NdNamedContent content, int indent) throws NdTemplateException
    {
        // The level is assigned, not added to, so each call starts from the given depth. accept
        // then calls back into a visit overload, and only the NdNamedContent overload produces
        // text.
        indentLevel = indent;
        content.accept( this);
    }
    // convenience methods that switch between the accumulating text store
    // and the delegate.
    public void enterElement( NdContentElement e)    { if( delegate != null) delegate.enterElement(e); else super.enterElement(e); };
    public void exitElement ( NdContentElement e)    { if( delegate != null) delegate.exitElement (e); else super.exitElement (e); };
    public TextWriter write ( String s)              { if( delegate != null) delegate.write      (s); else super.write      (s); return this; };
    protected void       writeChar( char c)          { if( delegate != null) delegate.writeChar  (c); else super.writeChar  (c); };
    public  String       readText()                  { if( delegate != null) return delegate.readText(); else return super.readText(); };
    protected int        getLength()                 { if( delegate != null) return delegate.getLength(); else return super.getLength(); };
    public int getIndentLevel() { if(delegate != null) return delegate.getIndentLevel(); else return super.getIndentLevel(); };

    /**
     * Set the text written for each indent level.
     */
    public void setIndentString( String indent)
    {
        // writeIndent writes this string once per level. At level 2 with the default tab, a
        // statement is prefixed by two tabs, and an empty string turns indentation off.
        indentString = indent;
    }

    // Visitor implementation
    /**
     * Generate a rule-language text pattern for a single content
     * model object, especially structured text items.
     */
    public void visit( NdNamedContent rule) throws NdTemplateException
    {
        // Determine tag robustly.
        switch( getTagId( rule))
        {
        // Arithmetic, comparison and logical nodes share one layout: left operand, operator child,
        // right operand, all inside parentheses.
        case TAG_ARITHMETIC:                   writeBinaryExpression( rule); break;
        case TAG_ARITHMETIC_ASSIGNMENT:        writeArithmeticAssignment( rule); break;
        case TAG_ASSIGNMENT:                   writeAssignment( rule); break;
        case TAG_AVAILABLE:                    writeAvailable( rule); break;
        case TAG_BETWEEN:                      writeBetween( rule); break;
        case TAG_BLANK_STRING_TEST:            writeBlankStringTest( rule); break;
        case TAG_BLOCK:                        writeBlock( rule); break;
        case TAG_CALL:                         writeCall( rule); break;
        case TAG_CAST:                         writeCast( rule); break;
        case TAG_CLASS_TEST:                   writeClassTest( rule); break;
        case TAG_COMPARISON:                   writeBinaryExpression( rule); break;
        // Concat nodes are routed to writeConcatOperand, which joins every child with spaces.
        case TAG_CONCAT:                       writeConcatOperand( rule); break;
        case TAG_CONST_BUILT_IN:               writeBuiltInConstant( rule); break;
        // Date, time and time-stamp constants are wrapped in single quotes. Integer, real and
        // money constants are written bare.
        case TAG_CONST_DATE:                   writeQuotedValue( rule); break;
        case TAG_CONST_INTEGER:                writeNumericConstant( rule); break;
        case TAG_CONST_MONEY:                  writeMoneyConstant( rule); break;
        case TAG_CONST_REAL:                   writeNumericConstant( rule); break;
        case TAG_CONST_STRING:                 writeStringConstant( rule); break;
        case TAG_CONST_TIME:                   writeQuotedValue( rule); break;
        case TAG_CONST_TIME_STAMP:             writeQuotedValue( rule); break;
        case TAG_CREATE:                       writeCreate( rule); break;
        case TAG_DELETE:                       writeDelete( rule); break;
        case TAG_EMPTY_COLLECTION_TEST:        writeEmptyCollectionTest( rule); break;
        case TAG_EVERY_INDEXED:                writeEveryIndexed( rule); break;
        case TAG_FOR_EACH:                     writeForEach( rule); break;
        case TAG_IDENTIFIER:
            {
                // An identifier writes the text of its first child verbatim. readText throws if
                // that child is missing or is not text.
                enterElement( rule);
                write( readText( rule));
                exitElement( rule);
            };
            break;
        case TAG_IF:                           writeIf( rule); break;
        case TAG_INDEXED:                      writeIndexed( rule); break;
        case TAG_INSTANTIATION:                writeInstantiation( rule); break;
        case TAG_INSTANTIATION_ASSIGNMENT:     writeInstantiationAssignment( rule); break;
        case TAG_IT:
            {
                // An it node ignores any children and always writes the keyword.
                enterElement( rule);
                write( "it");
                exitElement( rule);
            };
            break;
        case TAG_LOCAL_NAMED_OBJECT:           writeLocalNamedObject( rule); break;
        case TAG_LOGICAL:                      writeBinaryExpression( rule); break;
        case TAG_LOOP:                         writeLoop( rule); break;
        case TAG_METHOD:                       writeMethodCall( rule); break;
        case TAG_MEMBER_PROPERTY:              writeMemberProperty( rule); break;
        // The new and old nodes share one writer and differ only in the keyword put before the
        // property name.
        case TAG_NEW:                          writePropertyCall( rule, "new"); break;
        case TAG_NOT:                          writeNot( rule); break;
        case TAG_OLD:                          writePropertyCall( rule, "old"); break;
        case TAG_PLUS_MINUS_UNARY:             writeUnary( rule); break;
        case TAG_QUANTIFIED_TEST:              writeQuantifiedTest( rule); break;
        case TAG_QUANTITY:                     writeQuantity( rule); break;
        case TAG_RAW:                          writeRaw( rule); break;
        case TAG_RETURN:                       writeReturn( rule); break;
        case TAG_SELECT:                       writeSelect( rule); break;
        case TAG_THROW:                        writeThrow( rule); break;
        case TAG_TRY:                          writeTry( rule); break;
        case TAG_VARIABLE_DECLARATION:         writeVariableDeclaration( rule); break;
        case TAG_STRUCTURED_BODY:              writeStructuredBody( rule); break;
        case TAG_STRUCTURED_COLLECTION:        writeExpression( rule); break;
        case TAG_STRUCTURED_CONSTRAINT:        writeExpression( rule); break;
        case TAG_STRUCTURED_INITIAL_VALUE:     writeExpression( rule); break;
        case TAG_STRUCTURED_INITIALIZER:       writeStructuredBody( rule); break;
        case TAG_STRUCTURED_PRIORITY:          
            { 
                // A priority node with no children still produces balanced enter and exit calls,
                // but no text.
                enterElement(rule); 
                if( rule.getElementCount() > 0) 
                {
                    writeElement(rule, 0); 
                }
                exitElement(rule); 
            }; 
            break;
        case TAG_STRUCTURED_RULE_BODY:         writeRuleBody( rule); break;
        case TAG_STRUCTURED_ABORT:             writeStructuredBody( rule); break;
        // These three tags all print the formatted type spec of their type child and nothing else.
        case TAG_STRUCTURED_TYPE:              
        case TAG_STRUCTURED_RETURN_TYPE:       
        case TAG_STRUCTURED_PARAMETER:         
             {
                 enterElement( rule);
                 write( getTypeName( rule));
                 exitElement( rule);
             };  
            break;
        // These tags write only their first child, bracketed by the node's own enter and exit
        // calls.
        case TAG_STRUCTURED_VALUE:             
        case TAG_STRUCTURED_CONDITION:         
        case TAG_STRUCTURED_ASSIGNMENT_BODY:   
        case TAG_STRUCTURED_INPUT:             
        case TAG_STRUCTURED_TEST:           
            writeExpression( rule); break;
        default:
            // Every value in TAG_IDS has a case above, and getTagId already throws for unknown
            // names, so this branch is reached only if TAG_IDS gains a name without a matching
            // case.
            throw new NdTemplateException( NdStrings.format1( "UnhandledTag", rule.getName()));
        };
    }
    /**
     * Rule text is built only from named content. The writers read text children through
     * readText(node) instead of accept, so visit(NdText) is reached only when a text element is
     * passed to accept directly.
     */
    public void visit( NdText text) throws NdTemplateException
    { throw new NdTemplateException( NdStrings.getString( "IllegalText")); };
    public void visit( NdContentSection contentSection) throws NdTemplateException
    { throw new NdTemplateException( NdStrings.getString( "IllegalContentSection")); };
    public void visit( NdContentContainer contentContainer) throws NdTemplateException
    { throw new NdTemplateException( NdStrings.getString( "IllegalContentContainer")); };
    public void visit( NdWhitespace whitespace) throws NdTemplateException 
    { throw new NdTemplateException( NdStrings.getString( "IllegalWhitespace")); };
    public void visit( NdNote note) throws NdTemplateException 
    { throw new NdTemplateException( NdStrings.getString( "IllegalNote")); };
    public void visit( NdPlaceholder placeholder) throws NdTemplateException 
    { throw new NdTemplateException( NdStrings.getString( "IllegalPlaceholder")); };
    public void visit( NdStaticPlaceholder placeholder) throws NdTemplateException 
    { throw new NdTemplateException( NdStrings.getString( "IllegalStaticPlaceholder")); };
    public void visit( NdForeach foreach) throws NdTemplateException 
    { throw new NdTemplateException( NdStrings.getString( "IllegalForeach")); };
    public void visit( NdList list) throws NdTemplateException 
    { throw new NdTemplateException( NdStrings.getString( "IllegalList")); };
    public void visit( NdIf xmlIf) throws NdTemplateException 
    { throw new NdTemplateException( NdStrings.getString( "IllegalIf")); };

    /**
     * For example, a comparison with children identifier "age", an operator node named ge and
     * const-integer "18" renders as "(age SYM 18)", where SYM is the symbol MessageTable gives for
     * ge. The parentheses make the grouping explicit at every level of nesting.
     */
    private void writeBinaryExpression( NdNamedContent node) throws NdTemplateException
    {
        checkElementCount( node, 3);
        enterElement( node);
        NdNamedContent op = (NdNamedContent) node.getElementAt( 1);
        writeChar( '(');
        writeElement( node, 0);
        writeChar( ' ');
        enterElement( op);
        // The operator name comes from the operator child. The negated and case-insensitive
        // attributes are read from the whole expression node, which is passed as the modifier
        // node.
        write( getOperatorSymbol( op, node));
        exitElement( op);
        writeChar( ' ');
        writeElement( node, 2);
        writeChar( ')');
        exitElement( node);
    }

    /**
     * The second child is an operator node: its name picks the symbol and its own first child is
     * the amount. For example, target x with an increment-by node that has no children becomes "x
     * SYM 1.", because a missing amount defaults to 1.
     */
    private void writeArithmeticAssignment( NdNamedContent node) throws NdTemplateException
    {
        checkElementCount( node, 2);
        NdNamedContent value = (NdNamedContent) node.getElementAt( 1);
        writeIndent();
        enterElement( node);
        writeElement( node, 0);
        writeChar( ' ');
        write( getOperatorSymbol( value));
        writeChar( ' ');
        enterElement( value);
        if( value.getElementCount() > 0)
            writeExpression( value);
        else
            writeChar( '1');
        exitElement( value);
        write( ".\n");
        exitElement( node);
    }

    /**
     * Every child is joined with " = ", so two children give "a = b." There is no count check, so
     * a node with no children writes only the period.
     */
    private void writeAssignment( NdNamedContent node) throws NdTemplateException
    {
        writeIndent();
        enterElement( node);
        writeJoined( node, " = ");
        write( ".\n");
        exitElement( node);
    }

    /**
     * writeValue is called without wrapping because this node was already entered. Only the first
     * child is written.
     */
    private void writeAvailable( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        write( "(available ");
        writeValue( node, false);
        writeChar( ')');
        exitElement( node);
    }

    /**
     * Both limit children are looked up before any output, so a missing limit throws without
     * partial text. The value tested is element 0, and negation comes from the between node's own
     * attribute, giving "(x SYM low and high)".
     */
    private void writeBetween( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent lowerLimit = getRequiredChild( node, "lower-limit");
        NdNamedContent upperLimit = getRequiredChild( node, "upper-limit");
        enterElement( node);
        writeChar( '(');
        writeElement( node, 0);
        writeChar( ' ');
        write( getOperatorSymbol( node));
        writeChar( ' ');
        writeExpression( lowerLimit);
        write( " and ");
        writeExpression( upperLimit);
        writeChar( ')');
        exitElement( node);
    }

    /**
     * writeExpression brackets the first child in this node's enter and exit calls. The operator
     * symbol then follows, taken from this node's own name.
     */
    private void writeBlankStringTest( NdNamedContent node) throws NdTemplateException
    {
        writeChar( '(');
        writeExpression( node);
        writeChar( ' ');
        write( getOperatorSymbol( node));
        writeChar( ')');
    }

    /**
     * The block is written on a fresh indented line. writeBlockBody enters and exits the node
     * around its braced children.
     */
    private void writeBlock( NdNamedContent node) throws NdTemplateException
    {
        writeIndent();
        writeBlockBody( node);
    }

    /**
     * Directly under a block tag, the call is a statement: indented and ending with a period.
     * Otherwise it is inline. A binding child switches the form from "name(args)" to "execute name
     * with {p = v}". Arguments are read from index 1 onward, so the name child is expected at
     * index 0.
     */
    private void writeCall( NdNamedContent node) throws NdTemplateException
    {
        boolean nested = isNestedInBlock( node);
        if( nested) writeIndent();
        enterElement( node);
        NdNamedContent name = getRequiredChild( node, "functional-item-name");
        if( node.locateChild( "binding") == -1)
            write( readText( name));
        else
        {
            write( "execute ");
            write( readText( name));
        }
        writeArguments( node, 1);
        if( nested) write( ".\n");
        exitElement( node);
    }

    private void writeCast( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        writeChar( '(');
        writeElement( node, 0);
        write( " as a ");
        write( getTypeName( node));
        writeChar( ')');
        exitElement( node);
    }

    /**
     * Only a negated attribute equal to "true" selects " is not a ". A missing attribute or any
     * other value gives " is a ".
     */
    private void writeClassTest( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        writeChar( '(');
        writeElement( node, 0);
        String negated = node.getAttributeValue( "negated");
        if( negated == null || !negated.equals( "true"))
            write( " is a ");
        else
            write( " is not a ");
        write( getTypeName( node));
        writeChar( ')');
        exitElement( node);
    }

    /**
     * Parentheses are added only when the parent is not also a concat. For example, concat(a,
     * concat(b, c)) renders as "(a b c)" instead of "(a (b c))".
     */
    private void writeConcatOperand( NdNamedContent node) throws NdTemplateException
    {
        NdContentElement parent = node.getParent();
        boolean nested =
            parent instanceof NdNamedContent &&
            "concat".equals( ((NdNamedContent) parent).getName());
        enterElement( node);
        if( !nested) writeChar( '(');
        writeJoined( node, " ");
        if( !nested) writeChar( ')');
        exitElement( node);
    }

    /**
     * The value attribute is checked before enterElement, so a missing value throws without
     * leaving an element open.
     */
    private void writeBuiltInConstant( NdNamedContent node) throws NdTemplateException
    {
        String value = node.getAttributeValue( "value");
        if( value == null) throw new NdTemplateException(
            NdStrings.getString( "BuiltInConstValueMissing"));
        enterElement( node);
        write( value);
        exitElement( node);
    }

    private void writeQuotedValue( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        writeChar( '\'');
        write( readText( node));
        writeChar( '\'');
        exitElement( node);
    }

    private void writeNumericConstant( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        write( readText( node));
        exitElement( node);
    }

    private void writeMoneyConstant( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        write( readText( node));
        exitElement( node);
    }

    /**
     * A string constant with no children is written as an empty pair of quotes. readText would
     * throw on a node with no children, so it is only called when a child exists.
     */
    private void writeStringConstant( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        writeChar( '"');
        if( node.getElementCount() > 0) write( readText( node));
        writeChar( '"');
        exitElement( node);
    }

    /**
     * With an initializer, the braced body ends the statement with "}\n", so the period is written
     * only when there is no initializer. writeBody is called without wrapping because the
     * initializer was entered just above.
     */
    private void writeCreate( NdNamedContent node) throws NdTemplateException
    {
        writeIndent();
        enterElement( node);
        write( "create a ");
        write( getTypeName( node));
        NdNamedContent init = node.getChildByName(
            "structured-initializer");
        if( init != null)
        {
            enterElement( init);
            write( " initially ");
            writeBody( init, false);
            exitElement( init);
        }
        else
        {
            write( ".\n");
        }
        exitElement( node);
    }

    /**
     * Only the first child is written as the object to delete, followed by the statement period.
     */
    private void writeDelete( NdNamedContent node) throws NdTemplateException
    {
        writeIndent();
        enterElement( node);
        write( "delete ");
        writeValue( node, false);
        write( ".\n");
        exitElement( node);
    }

    /**
     * The first child is written unwrapped, followed by the symbol for this node's own name, with
     * negation read from the node itself.
     */
    private void writeEmptyCollectionTest( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        writeChar( '(');
        writeValue( node, false);
        writeChar( ' ');
        write( getOperatorSymbol( node));
        writeChar( ')');
        exitElement( node);
    }

    /**
     * The type after "every" is the text of the every-typename child. Element 0 is the indexed
     * collection, e.g. "(list[every T])".
     */
    private void writeEveryIndexed( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        writeChar( '(');
        writeElement( node, 0);
        writeChar( '[');
        write( "every ");
        write( readText( getRequiredChild( node, "every-typename")));
        write( "])");
        exitElement( node);
    }

    /**
     * The optional collection and constraint and the required do child are resolved before
     * writeIndent, so a missing do throws before any text is written. For example: "for each T in
     * c such that p do {…}".
     */
    private void writeForEach( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent collection = node.getChildByName(
            "structured-collection");
        NdNamedContent constraint = node.getChildByName(
            "structured-constraint");
        NdNamedContent action = getRequiredChild( node, "do");
        writeIndent();
        enterElement( node);
        write( "for each ");
        write( getTypeName( node));
        if( collection != null)
        {
            write( " in ");
            writeExpression( collection);
        }
        if( constraint != null)
        {
            write( " such that ");
            writeExpression( constraint);
        }
        write( " do ");
        writeBlockBody( action);
        exitElement( node);
    }

    /**
     * The test and then children are required and checked before output. An else block starts on
     * its own indented line, after the newline that ends the then block's closing brace.
     */
    private void writeIf( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent test = getRequiredChild( node, "test");
        NdNamedContent then = getRequiredChild( node, "then");
        NdNamedContent otherwise = node.getChildByName( "else");
        writeIndent();
        enterElement( node);
        write( "if ");
        writeExpression( test);
        write( " then ");
        writeBlockBody( then);
        if( otherwise != null)
        {
            writeIndent();
            write( "else ");
            writeBlockBody( otherwise);
        }
        exitElement( node);
    }

    /**
     * Children from index 1 onward are the indices, each wrapped as an expression and separated by
     * ", ", e.g. "(m[i, j])".
     */
    private void writeIndexed( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        writeChar( '(');
        writeElement( node, 0);
        writeChar( '[');
        writeExpressionsFrom( node, 1, ", ");
        write( "])");
        exitElement( node);
    }

    /**
     * This is the inline form, so there is no indent or period. With an initializer, the closing
     * parenthesis follows the braced body's trailing newline.
     */
    private void writeInstantiation( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent init = node.getChildByName( "structured-initializer");
        enterElement( node);
        write( "(a ");
        write( getTypeName( node));
        if( init != null)
        {
            enterElement( init);
            write( " initially ");
            writeBody( init, false);
            exitElement( init);
        }
        writeChar( ')');
        exitElement( node);
    }

    /**
     * Element 0 is the target being assigned. The statement ends either with the initializer's
     * braced body or with a period.
     */
    private void writeInstantiationAssignment( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent init = node.getChildByName( "structured-initializer");
        writeIndent();
        enterElement( node);
        writeElement( node, 0);
        write( " is a ");
        write( getTypeName( node));
        if( init != null)
        {
            enterElement( init);
            write( " initially ");
            writeBody( init, false);
            exitElement( init);
        }
        else
        {
            write( ".\n");
        }
        exitElement( node);
    }

    /**
     * The object-name child is required and checked before output, so a missing name leaves no
     * partial statement.
     */
    private void writeLocalNamedObject( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent name = getRequiredChild( node, "object-name");
        NdNamedContent init = node.getChildByName(
            "structured-initializer");
        writeIndent();
        enterElement( node);
        write( readText( name));
        write( " is a ");
        write( getTypeName( node));
        if( init != null)
        {
            enterElement( init);
            write( " initially ");
            writeBody( init, false);
            exitElement( init);
        }
        else
        {
            write( ".\n");
        }
        exitElement( node);
    }

    /**
     * When both conditions are present, while wins. When neither is present, the exception is
     * raised after the indent and enterElement have already been emitted.
     */
    private void writeLoop( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent wh = node.getChildByName( "while");
        NdNamedContent until = node.getChildByName( "until");
        NdNamedContent action = getRequiredChild( node, "do");
        writeIndent();
        enterElement( node);
        if( wh != null)
        {
            write( "while ");
            writeExpression( wh);
        }
        else if( until != null)
        {
            write( "until ");
            writeExpression( until);
        }
        else
        {
            throw new NdTemplateException( NdStrings.format2( "ChildMissing",
                "while' or 'until", node.getName()));
        }
        write( " do ");
        writeBlockBody( action);
        exitElement( node);
    }

    /**
     * At least two elements are required: element 0 is the target, and arguments start at index 2.
     * Without a binding child this writes "target.name(args)"; with one, "call name on target with
     * {p = v}".
     */
    private void writeMethodCall( NdNamedContent node) throws NdTemplateException
    {
        checkElementCount( node, 2);
        boolean nested = isNestedInBlock( node);
        if( nested) writeIndent();
        NdNamedContent name = getRequiredChild( node, "method-name");
        enterElement( node);
        if( node.locateChild( "binding") == -1)
        {
            writeElement( node, 0);
            writeChar( '.');
            write( readText( name));
        }
        else
        {
            write( "call ");
            write( readText( name));
            write( " on ");
            writeElement( node, 0);
        }
        writeArguments( node, 2);
        if( nested) write( ".\n");
        exitElement( node);
    }

    /**
     * Element 0 is the object, and the prop-name child supplies the text written after the dot.
     */
    private void writeMemberProperty( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent name = getRequiredChild( node, "prop-name");
        enterElement( node);
        writeElement( node, 0);
        writeChar( '.');
        write( readText( name));
        exitElement( node);
    }

    /**
     * The keyword comes from the caller ("new" or "old"), followed by the property name, e.g.
     * "(old amount)".
     */
    private void writePropertyCall( NdNamedContent node, String op) throws NdTemplateException
    {
        NdNamedContent name = getRequiredChild( node, "prop-name");
        enterElement( node);
        writeChar( '(');
        write( op);
        writeChar( ' ');
        write( readText( name));
        writeChar( ')');
        exitElement( node);
    }

    private void writeNot( NdNamedContent node) throws NdTemplateException
    {
        enterElement( node);
        write( "(not ");
        writeValue( node, false);
        writeChar( ')');
        exitElement( node);
    }

    /**
     * The first child's name, such as minus, selects the symbol. The symbol is written directly
     * before the operand with no space, e.g. "(SYMx)".
     */
    private void writeUnary( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent op = (NdNamedContent) node.getElementAt( 0);
        enterElement( node);
        checkElementCount( node, 2);
        writeChar( '(');
        write( getOperatorSymbol( op));
        writeElement( node, 1);
        writeChar( ')');
        exitElement( node);
    }

    /**
     * Element 0 is the quantifier node. If it has children, its text (a count) follows the symbol,
     * e.g. "(SYM 3 T in c such that p satisfy t)". The test child is required, and collection and
     * constraint are optional.
     */
    private void writeQuantifiedTest( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent op = (NdNamedContent) node.getElementAt( 0);
        NdNamedContent collection = node.getChildByName(
            "structured-collection");
        NdNamedContent constraint = node.getChildByName(
            "structured-constraint");
        NdNamedContent test = getRequiredChild( node, "test");
        checkElementCount( node, 3);
        enterElement( node);
        writeChar( '(');
        write( getOperatorSymbol( op));
        writeChar( ' ');
        if( op.getElementCount() > 0)
        {
            write( readText( op));
            writeChar( ' ');
        }
        write( getTypeName( node));
        if( collection != null)
        {
            write( " in ");
            writeExpression( collection);
        }
        if( constraint != null)
        {
            write( " such that ");
            writeExpression( constraint);
        }
        write( " satisfy ");
        writeExpression( test);
        writeChar( ')');
        exitElement( node);
    }

    /**
     * The value is wrapped in its own parentheses before the unit text, e.g. "((5) kg)".
     */
    private void writeQuantity( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent unit = getRequiredChild( node, "unit");
        enterElement( node);
        write( "((");
        writeElement( node, 0);
        write( ") ");
        write( readText( unit));
        writeChar( ')');
        exitElement( node);
    }

    /**
     * Like a call, a raw node is a statement only when its parent is a block tag. Otherwise it
     * stays inline without a period.
     */
    private void writeRaw( NdNamedContent node) throws NdTemplateException
    {
        boolean nested = isNestedInBlock( node);
        if( nested) writeIndent();
        enterElement( node);
        write( "(raw ");
        writeValue( node, false);
        writeChar( ')');
        if( nested) write( ".\n");
        exitElement( node);
    }

    /**
     * A return with no children still writes "return ." because the value is optional.
     */
    private void writeReturn( NdNamedContent node) throws NdTemplateException
    {
        writeIndent();
        enterElement( node);
        write( "return ");
        if( node.getElementCount() > 0) writeValue( node, false);
        write( ".\n");
        exitElement( node);
    }

    /**
     * The header is the operator symbol and subject, followed by a newline. Cases are fetched one
     * occurrence at a time until getChildByName returns null. Each case needs at least two
     * elements: element 0 is the case value, and a case-action child holds the body.
     */
    private void writeSelect( NdNamedContent node) throws NdTemplateException
    {
        writeIndent();
        enterElement( node);
        write( getOperatorSymbol( node));
        writeChar( ' ');
        writeElement( node, 0);
        writeChar( '\n');
        // count is incremented before each lookup, so the first lookup passes 1.
        int count = 0;
        while( true)
        {
            count++;
            NdNamedContent cas = node.getChildByName( "case", count);
            if( cas == null) break;
            checkElementCount( cas, 2);
            enterElement( cas);
            NdNamedContent action = getRequiredChild( cas, "case-action");
            writeIndent();
            write( "case ");
            writeElement( cas, 0);
            write( ": ");
            writeBlockBody( action);
            exitElement( cas);
        }
        // The otherwise body is written without wrapping because the otherwise node was entered
        // just above.
        NdNamedContent otherwise = node.getChildByName( "otherwise");
        if( otherwise != null)
        {
            writeIndent();
            enterElement( otherwise);
            write( "otherwise: ");
            writeBody( otherwise, false);
            exitElement( otherwise);
        }
        exitElement( node);
    }

    private void writeThrow( NdNamedContent node) throws NdTemplateException
    {
        writeIndent();
        enterElement( node);
        write( "throw ");
        writeValue( node, false);
        write( ".\n");
        exitElement( node);
    }

    /**
     * Each catch node is fetched by occurrence index like the select cases. Its body is written
     * from index 1, which skips element 0, expected to be the exception-name child. The finally
     * block is optional.
     */
    private void writeTry( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent action = getRequiredChild( node, "try-body");
        enterElement( node);
        writeIndent();
        write( "try ");
        writeBlockBody( action);
        int count = 0;
        while( true)
        {
            count++;
            NdNamedContent catchNode = node.getChildByName( "catch", count);
            if( catchNode == null) break;
            NdNamedContent name = getRequiredChild( catchNode, "exception-name");
            writeIndent();
            enterElement( catchNode);
            write( "catch a ");
            write( readText( name));
            write( " with ");
            writeBracedBody( catchNode, 1);
            exitElement( catchNode);
        }
        NdNamedContent fin = node.getChildByName( "finally");
        if( fin != null)
        {
            writeIndent();
            enterElement( fin);
            write( "finally ");
            writeBody( fin, false);
            exitElement( fin);
        }
        exitElement( node);
    }

    /**
     * The article is "a " only when the type child is named "type" and isSomeNonBuiltin returns
     * false. Every other case writes "some ". The initial value is optional, and the declaration
     * always ends with a period.
     */
    private void writeVariableDeclaration( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent name = getRequiredChild( node, "variable-name");
        String typeName = getTypeName( node);
        NdNamedContent type = ContentTypeSpecs.getTypeChild( node);
        String article =
            type.getName().equals( "type") &&
            !ContentTypeSpecs.isSomeNonBuiltin( type, typeName)
            ?  "a " : "some ";
        NdNamedContent initialValue = node.getChildByName(
            "structured-initial-value");
        writeIndent();
        enterElement( node);
        write( readText( name));
        write( " is ");
        write( article);
        write( typeName);
        if( initialValue != null)
        {
            write( " initially ");
            writeExpression( initialValue);
        }
        write( ".\n");
        exitElement( node);
    }

    /**
     * The rule body is written without a leading indent because it is the top-level statement. The
     * else block follows the then block's closing brace directly.
     */
    private void writeRuleBody( NdNamedContent node) throws NdTemplateException
    {
        NdNamedContent condition = getRequiredChild( node, "rule-condition");
        NdNamedContent thenAction = getRequiredChild( node, "rule-action-then");
        NdNamedContent elseAction = node.getChildByName( "rule-action-else");
        enterElement( node);
        write( "if ");
        writeExpression( condition);
        write( " then ");
        writeBlockBody( thenAction);
        if( elseAction != null)
        {
            write( "else ");
            writeBlockBody( elseAction);
        }
        exitElement( node);
    }

    /**
     * Only the first element is read, and it must be a text node. Later children are ignored, and
     * an empty node or a non-text first child throws TextExpected.
     */
    private String readText( NdNamedContent node) throws NdTemplateException
    {
        if( node.getElementCount() == 0)
            throw new NdTemplateException( NdStrings.format1( "TextExpected", node.getName()));
        NdContentElement el = node.getElementAt( 0);
        if( !(el instanceof NdText))
            throw new NdTemplateException( NdStrings.format1( "TextExpected", node.getName()));
        return el.getText();
    }

    private void writeExpression( NdNamedContent node) throws NdTemplateException
    {
        writeValue( node, true);
    }

    /**
     * With wrap set, the node's enter and exit calls surround its first child. Callers that have
     * already entered the node pass false so those calls are not repeated.
     */
    private void writeValue( NdNamedContent node, boolean wrap) throws NdTemplateException
    {
        if( wrap) enterElement( node);
        writeElement( node, 0);
        if( wrap) exitElement( node);
    }

    private void writeElement( NdNamedContent node, int index) throws NdTemplateException
    {
        // Checking for index + 1 elements turns a missing child into an NdTemplateException. For
        // example, index 2 needs at least three elements.
        checkElementCount( node, index + 1);
        node.getElementAt( index).accept( this);
    }

    /**
     * Children are concatenated with no separator, because each statement writes its own indent
     * and trailing newline.
     */
    private void writeStructuredBody( NdContentContainer node) throws NdTemplateException
    {
        enterElement( node);
        writeJoinedFrom( node, 0, "");
        exitElement( node);
    }

    private void writeJoined( NdContentContainer node, String delim) throws NdTemplateException
    {
        writeJoinedFrom( node, 0, delim);
    }

    private void writeJoinedFrom( NdContentContainer node, int first, String delim) throws NdTemplateException
    {
        NdContentElement[] ele = node.getElements();
        // The delimiter goes only between items. With first = 1 and three elements, the output is
        // element 1, the delimiter, then element 2.
        for( int i = first; i < ele.length; i++)
        {
            if( i != first) write( delim);
            ele[i].accept( this);
        }
    }

    private void writeExpressionsFrom( NdContentContainer node, int first, String delim) throws NdTemplateException
    {
        NdContentElement[] ele = node.getElements();
        for( int i = first; i < ele.length; i++)
        {
            if( i != first) write( delim);
            // Each element is cast to NdNamedContent and wrapped in its own enter and exit calls
            // through writeExpression.
            writeExpression( (NdNamedContent) ele[i]);
        }
    }

    private void writeBlockBody( NdNamedContent node) throws NdTemplateException
    {
        writeBody( node, true);
    }

    private void writeBody( NdNamedContent node, boolean wrap) throws NdTemplateException
    {
        if( wrap) enterElement( node);
        // Both the wrapped and unwrapped forms share the braced layout. wrap only decides whether
        // this node is entered and exited here.
        writeBracedBody( node, 0);
        if( wrap) exitElement( node);
    }

    private void writeBracedBody( NdNamedContent node, int firstNonOption) throws NdTemplateException
    {
        // The opening brace stays on the current line, and the children render one level deeper.
        // For example, at level 1 with a tab, the output is "{\n", statements with two tabs, then
        // "\t}\n".
        write( "{\n");
        indentLevel++;
        writeJoinedFrom( node, firstNonOption, "");
        // The decrement is not in a finally block, so if a child throws the level stays raised.
        // The next renderAtIndent call assigns it afresh.
        indentLevel--;
        writeIndent();
        write( "}\n");
    }

    private void writeArguments( NdNamedContent node, int firstArg) throws NdTemplateException
    {
        // Without a binding child, arguments are positional inside parentheses. With one, each
        // element from firstArg onward must be a pair with a parameter-name child and a value at
        // index 1, written as "name = value".
        if( node.locateChild( "binding") == -1)
        {
            writeChar( '(');
            writeExpressionsFrom( node, firstArg, ", ");
            writeChar( ')');
        }
        else
        {
            write( " with {");
            for( int i = firstArg; i < node.getElementCount(); i++)
            {
                NdNamedContent pair = (NdNamedContent) node.getElementAt( i);
                NdNamedContent name = getRequiredChild( pair, "parameter-name");
                if( i > firstArg) write( ", ");
                write( readText( name));
                write( " = ");
                writeElement( pair, 1);
            }
            write( "}");
        }
    }

    private String getTypeName( NdNamedContent node) throws NdTemplateException
    {
        // The type child is located and formatted by ContentTypeSpecs. Any failure there
        // propagates as an NdTemplateException.
        return ContentTypeSpecs.formatSpec( ContentTypeSpecs.getTypeChild( node));
    }

    private String getOperatorSymbol( NdNamedContent node) throws NdTemplateException
    {
        return getOperatorSymbol( node, node);
    }

    private String getOperatorSymbol( NdNamedContent node, NdNamedContent modifierNode)
        throws NdTemplateException
    {
        // An operator name missing from OPERATOR_IDS throws InvalidOperator before any modifier is
        // applied.
        Integer id = (Integer) OPERATOR_IDS.get( node.getName());
        if( id == null)
            throw new NdTemplateException( NdStrings.format1( "InvalidOperator", node.getName()));
        int opId = id.intValue();
        String modifier = modifierNode.getAttributeValue( "negated");
        // Negation is applied before case-insensitivity, and each step works on the id produced by
        // the one before. A result of 0 from MessageTable is treated as "no such variant" and
        // raises an exception.
        if( modifier != null && modifier.equals( "true"))
        {
            opId = MessageTable.negateOperator( opId);
            if( opId == 0)
                throw new NdTemplateException( NdStrings.format1( "CannotNegateOperator", node.getName()));
        }
        modifier = modifierNode.getAttributeValue( "case-insensitive");
        if( modifier != null && modifier.equals( "true"))
        {
            opId = MessageTable.caseInsensitiveOperator( opId);
            if( opId == 0)
                throw new NdTemplateException( NdStrings.format1( "CannotGetCIOperator", node.getName()));
        }
        return MessageTable.operatorSymbol( opId);
    }

    private NdNamedContent getRequiredChild( NdNamedContent parent, String childName)
        throws NdTemplateException
    {
        // Lookup is by name, not position, so the child may sit at any index.
        NdNamedContent node = parent.getChildByName( childName);
        if( node == null)
            throw new NdTemplateException( NdStrings.format2( "ChildMissing",
                childName, parent.getName()));
        return node;
    }

    private boolean isNestedInBlock( NdNamedContent node)
    {
        // Only the direct parent is checked. A call whose parent is a then node is a statement,
        // but a call inside a comparison is inline, even when that comparison sits in a block.
        NdContentElement parent = node.getParent();
        if( !(parent instanceof NdNamedContent)) return false;
        String parentTagName = ((NdNamedContent) parent).getName();
        Object tagEntry =  BLOCK_TAGS.get(parentTagName);
        return tagEntry != null;
    }

    private void checkElementCount( NdNamedContent node, int count) throws NdTemplateException
    {
        // Only a minimum is enforced, and extra elements are allowed. The message carries the node
        // name, the required count and the actual count.
        int cnt = node.getElementCount();
        if( cnt < count) throw new NdTemplateException(
            NdStrings.format3( "InsufficentElements", node.getName(),
                new Integer( count).toString(), new Integer( cnt).toString()));
    }

    private void writeIndent()
    {
        // Level 0 writes nothing. Each level adds one copy of indentString through the forwarding
        // write.
        for( int i = 0; i < indentLevel; i++)
            write( indentString);
    }

    private int getTagId( NdNamedContent node) throws NdTemplateException
    {
        // An unknown tag in the model is reported as an error.
        int tag;
        // Names are matched exactly as stored in TAG_IDS, and an unknown name throws
        // InvalidObjectTag.
        Integer val = (Integer)TAG_IDS.get( node.getName());
        if( val == null)
            throw new NdTemplateException( NdStrings.format1( "InvalidObjectTag", node.getName()));
        tag = val.intValue();
        return tag;
    }
}
