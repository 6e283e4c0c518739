/*
 * Turns structured rule language text into a tree of NdNamedContent elements.
 * buildStructuredContent trims the text, sets up a RuleTokenizer and a StructuredRuleParser over
 * it, and picks one build method by type code. Most build methods parse one syntactic form and
 * visit the resulting parse nodes into a root element named after that form; three type codes skip
 * the parser and hand the text to TypeSpecs.parse. Each visit method creates one element, appends
 * it to the element on top of contentStack, pushes it while its children are visited and pops it
 * again, so the output nests like the parse tree, except that clause bodies are flattened by
 * buildStatement. Helper methods map operator codes to element names, flag negated and
 * case-insensitive operators, and decide from the direct parent's name whether a node is in
 * statement or expression context; contentStack and declaredNames are instance state, so an
 * instance builds one content at a time.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.engines.rules.Operators;
import com.quarilix.engines.rules.RuleTokenizer;
import com.quarilix.engines.rules.parser.ArithmeticAssignmentNode;
import com.quarilix.engines.rules.parser.ArithmeticBinaryNode;
import com.quarilix.engines.rules.parser.ArithmeticNode;
import com.quarilix.engines.rules.parser.AssignmentOrComparisonNode;
import com.quarilix.engines.rules.parser.BetweenNode;
import com.quarilix.engines.rules.parser.BinaryOperationNode;
import com.quarilix.engines.rules.parser.BlankStringTestNode;
import com.quarilix.engines.rules.parser.BlockNode;
import com.quarilix.engines.rules.parser.CallNode;
import com.quarilix.engines.rules.parser.CaseNode;
import com.quarilix.engines.rules.parser.CastNode;
import com.quarilix.engines.rules.parser.CatchNode;
import com.quarilix.engines.rules.parser.ComparisonNode;
import com.quarilix.engines.rules.parser.ComparisonWithNegationNode;
import com.quarilix.engines.rules.parser.ConcatNode;
import com.quarilix.engines.rules.parser.ConstantNode;
import com.quarilix.engines.rules.parser.CreateNode;
import com.quarilix.engines.rules.parser.DeclarationNode;
import com.quarilix.engines.rules.parser.DeleteNode;
import com.quarilix.engines.rules.parser.EmptyCollectionTestNode;
import com.quarilix.engines.rules.parser.ForEachNode;
import com.quarilix.engines.rules.parser.IdentifierNode;
import com.quarilix.engines.rules.parser.IfNode;
import com.quarilix.engines.rules.parser.IndexedNode;
import com.quarilix.engines.rules.parser.InstantiationNode;
import com.quarilix.engines.rules.parser.ItNode;
import com.quarilix.engines.rules.parser.LogicalNode;
import com.quarilix.engines.rules.parser.LoopNode;
import com.quarilix.engines.rules.parser.MemberNode;
import com.quarilix.engines.rules.parser.ModifierNode;
import com.quarilix.engines.rules.parser.NotNode;
import com.quarilix.engines.rules.parser.ParseNode;
import com.quarilix.engines.rules.parser.ParseNodeVisitor;
import com.quarilix.engines.rules.parser.PlusMinusUnaryNode;
import com.quarilix.engines.rules.parser.PropertyAccessNode;
import com.quarilix.engines.rules.parser.QuantifiedTestNode;
import com.quarilix.engines.rules.parser.QuantityNode;
import com.quarilix.engines.rules.parser.RequiredArithmeticAssignmentNode;
import com.quarilix.engines.rules.parser.ReturnNode;
import com.quarilix.engines.rules.parser.RuleNode;
import com.quarilix.engines.rules.parser.SelectNode;
import com.quarilix.engines.rules.parser.StructuredRuleParser;
import com.quarilix.engines.rules.parser.TernaryOperationNode;
import com.quarilix.engines.rules.parser.ThrowNode;
import com.quarilix.engines.rules.parser.TryNode;
import com.quarilix.engines.rules.parser.UnaryOperationNode;
import com.quarilix.engines.rules.parser.VisitorException;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.util.NdSpecialValueException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdUnavailableValueException;

import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Constructs ND structured rule content from given structured rule language
 * content.
 */
public class StructuredRuleContentBuilder extends ParseNodeVisitor 
                    implements NdInnovatorConstants {
    
    /**
     * A structured rule body.
     */
    public static final int TYPE_BODY = 1;
    
    /**
     * A structured rule collection clause.
     */
    public static final int TYPE_COLLECTION = 2;
    
    /**
     * A structured rule constraint clause.
     */
    public static final int TYPE_CONSTRAINT = 3;
    
    /**
     * A structured rule initial value.
     */
    public static final int TYPE_INITIAL_VALUE = 4;
    
    /**
     * A structured rule initializer.
     */
    public static final int TYPE_INITIALIZER = 5;
    
    /**
     * A structured rule priority.
     */
    public static final int TYPE_PRIORITY = 6;
    
    /**
     * A structured rule rule body.
     */
    public static final int TYPE_RULE_BODY = 7;
    
    /**
     * A structured rule abort body.
     */
    public static final int TYPE_ABORT = 10;
    
    /**
     * A structured rule data type.
     */
    public static final int TYPE_DATA_TYPE = 11;
    
    /**
     * A structured rule value (expression).
     */
    public static final int TYPE_VALUE = 12;

    /**
     * A structured rule condition (expression).
     */
    public static final int TYPE_CONDITION = 13;

    /**
     * A structured rule assignment body.
     */
    public static final int TYPE_ASSIGNMENT_BODY = 14;

    /**
     * A structured rule method return type.
     */
    public static final int TYPE_RETURN_TYPE = 15;

    /**
     * A structured rule parameter declaration.
     */
    public static final int TYPE_PARAMETER = 16;

    /**
     * A structured rule input.
     */
    public static final int TYPE_INPUT = 17;

    /**
     * A structured rule test (condition).
     */
    public static final int TYPE_TEST = 18;

    /**
     * Stack of elements under construction; the top is the parent into which appendContent adds
     * new children. Each build method pushes its root element before visiting and pops it
     * afterwards, and each visit method pops exactly what it pushed, so after a node has been
     * visited without error the stack is back at its earlier depth and the next sibling lands in
     * the same parent.
     */
    private Stack contentStack = new Stack();
    /**
     * Type names supplied by the caller, used as a set whose values are always Boolean.TRUE. The
     * table is replaced on every buildStructuredContent call and is read only by visitDeclaration,
     * where a listed type name makes a declaration render as a variable declaration instead of a
     * named object.
     */
    private Hashtable declaredNames;

    /**
     * Compiles structured content to ND structured rule content.
     * 
     * @param type determines the structured rule content type.
     * @param structuredContent structured content to build.
     * @param declaredNames array of declared names; may be null.
     * @param projectResource project used to create the rule agent.
     */
    public NdNamedContent buildStructuredContent (int type, String structuredContent, 
                                  String[] declaredNames, NdProjectResource projectResource) 
                                  throws TemplateWrappedException {
                                  
        // A null or empty array yields an empty table, so every later lookup simply misses. The
        // table is sized to the array length with load factor 1; duplicate names collapse into one
        // key, and a null element would make Hashtable.put throw NullPointerException, which is
        // outside any try block here and so is not wrapped.
        if (declaredNames != null && declaredNames.length > 0) {
            this.declaredNames = new Hashtable(declaredNames.length, 1);
            for (int i = 0; i < declaredNames.length; i++) {
                this.declaredNames.put(declaredNames[i], Boolean.TRUE);
            }
        }
        else {
            // A table is still created for the no-names case because visitDeclaration queries it
            // without a null check.
            this.declaredNames = new Hashtable(1, 1);
        }

        // Trimming applies to every type code, including those that bypass the parser.
        // structuredContent must be non-null, because trim runs before either try block and a
        // NullPointerException here would reach the caller unwrapped.
        String trimmedStructuredContent = structuredContent.trim();
        StructuredRuleParser parser;

        // setup parser (compiler front end)
        try {
            // The rule agent built from the project resource feeds the tokenizer, which feeds the
            // parser. Any failure while creating agent, resource, tokenizer or parser is wrapped
            // in TemplateWrappedException. This setup runs for every type code, even for the
            // data-type, return-type and parameter codes that never use the parser, so a setup
            // failure also fails those.
            NdRuleAgent ruleAgent = NdRuleAgent.createRuleAgent(projectResource);
            NdStringRuleBaseResource ruleResource =
                new NdStringRuleBaseResource(trimmedStructuredContent);
            RuleTokenizer writer = new RuleTokenizer
                        (ruleAgent, ruleResource);
            parser = new StructuredRuleParser(writer);
        } catch (Exception e) {
            throw new TemplateWrappedException(e);
        }

        // compile
        try {
            // Each case returns the root element built by one method. Parse errors, visitor errors
            // and the IllegalArgumentException thrown for an unknown type code all happen inside
            // this try, so every one of them reaches the caller as a TemplateWrappedException.
            switch (type) {
            case TYPE_ABORT:
                return this.buildAbort(parser);
            case TYPE_RETURN_TYPE:
                // Return type, data type and parameter content are parsed by TypeSpecs from the
                // trimmed text rather than by the rule parser; the three cases differ only in the
                // wrapper element name.
                return this.buildTypedContent("structured-return-type",
                                              trimmedStructuredContent);
            case TYPE_ASSIGNMENT_BODY:
                return this.buildAssignmentBody(parser);
            case TYPE_BODY:
                return this.buildBody(parser);
            case TYPE_COLLECTION:
                return this.buildCollection(parser);
            case TYPE_CONDITION:
                return this.buildCondition(parser);
            case TYPE_CONSTRAINT:
                return this.buildConstraint(parser);
            case TYPE_DATA_TYPE:
                return this.buildTypedContent("structured-type", trimmedStructuredContent);
            case TYPE_INITIAL_VALUE:
                return this.buildInitialValue(parser);
            case TYPE_INITIALIZER:
                return this.buildInitializer(parser);
            case TYPE_INPUT:
                return this.buildInput(parser);
            case TYPE_PARAMETER:
                return this.buildTypedContent("structured-parameter", trimmedStructuredContent);
            case TYPE_PRIORITY:
                // Only the priority type treats empty text specially; for every other type, empty
                // text goes to the parser unchanged and its outcome depends on the parser.
                if (trimmedStructuredContent.length() == 0) {
                    // empty priority yields an empty priority element
                    return new NdNamedContent("structured-priority");
                }
                return this.buildPriority(parser);
            case TYPE_RULE_BODY:
                return this.buildRuleBody(parser);
            case TYPE_VALUE:
                return this.buildValue (parser);
            case TYPE_TEST:
                return this.buildTest(parser);
            default:
                throw new IllegalArgumentException(NdStrings.getString("InvalidSrlType"));
            }
        } catch (Exception e) {
            // In debug mode the stack trace is printed to standard error, plus the compiler's full
            // message when the failure is an NdCompilationException; the exception is wrapped and
            // rethrown in every case.
            if (NdSystemProperties.isDebugModeEnabled()) {
                e.printStackTrace();
                if (e instanceof NdCompilationException) {
                    System.err.println(((NdCompilationException) e).fullMessage());
                }
            }
            throw new TemplateWrappedException(e);
        }
    }

    /**
     * Parses a statement list and visits the statements in order with the structured-body element
     * on top, so each statement becomes a direct child of the body. Whether a statement counts as
     * being in statement context depends on whether structured-body is among
     * TemplateRuleWriter.BLOCK_PARENT_NAMES. An empty statement list yields an empty body element.
     */
    private NdNamedContent buildBody (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        NdNamedContent body = new NdNamedContent("structured-body");
        
        Vector vStatements = p.parseStatements();
        
        // Pushing the root before the loop is what gives appendContent a parent; visiting with an
        // empty stack would make Stack.peek throw.
        contentStack.push(body);
        for (int i = 0; i < vStatements.size(); i++) {
            ((ParseNode) vStatements.elementAt(i)).accept(this);
        }
        contentStack.pop(); 

        return body;
    }

    /**
     * Parses a collection clause and visits it into a structured-collection root.
     * buildCollectionClause emits the same element name inside for-each and quantified tests, so a
     * standalone collection and an embedded one render alike.
     */
    private NdNamedContent buildCollection (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        ParseNode collection = p.parseCollection();
        NdNamedContent collectionContent = new NdNamedContent("structured-collection");
        contentStack.push(collectionContent);
        collection.accept(this);
        contentStack.pop();
        return collectionContent;
    }

    /**
     * Parses a constraint and visits it into a structured-constraint root, the same element name
     * buildConstraintClause uses inside for-each and quantified tests.
     */
    private NdNamedContent buildConstraint (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        ParseNode condition = p.parseConstraint();
        NdNamedContent conditionContent = new NdNamedContent("structured-constraint");
        contentStack.push(conditionContent);
        condition.accept(this);
        contentStack.pop();
        return conditionContent;
    }

    /**
     * Same statement-list handling as buildBody, but under a structured-initializer root, the
     * element name buildInitializerValue also uses for initializers embedded in declarations and
     * instantiations.
     */
    private NdNamedContent buildInitializer (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        Vector vStatements = p.parseStatements();
        NdNamedContent result = new NdNamedContent("structured-initializer");

        contentStack.push(result);
        for (int i = 0; i < vStatements.size(); i++) {
            ((ParseNode) vStatements.elementAt(i)).accept(this);
        }
        contentStack.pop();

        return result;
    }

    /**
     * Parses an initial value and visits it into a structured-initial-value root, the same element
     * name that visitDeclaration uses through buildNamedValue for a variable declaration that
     * carries a value.
     */
    private NdNamedContent buildInitialValue (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        ParseNode ruleInitialValue = p.parseInitialValue();
        NdNamedContent initialValueContent = new NdNamedContent("structured-initial-value");
        contentStack.push(initialValueContent);
        ruleInitialValue.accept(this);
        contentStack.pop();
        
        return initialValueContent;
    }

    /**
     * Reached only for non-empty text. The priority is parsed as a general expression, and
     * whatever node results is visited into the structured-priority root without any check of its
     * kind.
     */
    private NdNamedContent buildPriority (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        NdNamedContent priority = new NdNamedContent("structured-priority");
        ParseNode ruleNameRef = p.parseExpression();

        contentStack.push(priority);
        ruleNameRef.accept(this);
        contentStack.pop();
        return priority;
    }

    private NdNamedContent buildRuleBody (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        // Parses one rule. visitRule creates no wrapper of its own, so its condition, then-action
        // and optional else-action all become siblings directly under structured-rule-body.
        RuleNode ruleStatement = p.parseRule();
        NdNamedContent ruleBodyContent = new NdNamedContent("structured-rule-body");
        contentStack.push(ruleBodyContent);
        ruleStatement.accept(this);
        contentStack.pop();
        return ruleBodyContent;
    }

    private NdNamedContent buildAbort (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {

        // Abort content is a statement list handled like a body, with each statement emitted
        // directly under structured-abort.
        Vector vStatements = p.parseStatements();
        NdNamedContent abortContent = new NdNamedContent("structured-abort");
        contentStack.push(abortContent);
        for (int i = 0; i < vStatements.size(); i++) {
            ((ParseNode) vStatements.elementAt(i)).accept(this);
        }
        contentStack.pop();
        return abortContent;
    }

    private NdNamedContent buildValue (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {
        // Value, assignment body and input all parse a general expression and differ only in the
        // name of the root element.
        ParseNode valueStatement = p.parseExpression();
        NdNamedContent valueNamedContent = new NdNamedContent("structured-value");
        contentStack.push(valueNamedContent);
        valueStatement.accept(this);
        contentStack.pop();
        return valueNamedContent;
    }

    private NdNamedContent buildCondition (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {
        // Parses with parseCondition rather than parseExpression; buildTest uses the same parse
        // under a structured-test root.
        ParseNode condition = p.parseCondition();
        NdNamedContent conditionContent = new NdNamedContent("structured-condition");
        contentStack.push(conditionContent);
        condition.accept(this);
        contentStack.pop();
        return conditionContent;
    }

    private NdNamedContent buildAssignmentBody (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {
        // The whole assignment body is parsed as one expression, so an assignment-or-comparison
        // node here sits under structured-assignment-body and is treated as a statement only if
        // that name is a listed block parent.
        ParseNode bodyStatement = p.parseExpression();
        NdNamedContent assignmentBodyContent = new NdNamedContent("structured-assignment-body");
        contentStack.push(assignmentBodyContent);
        bodyStatement.accept(this);
        contentStack.pop();
        return assignmentBodyContent;
    }

    private NdNamedContent buildInput (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {
        // Input content is a single expression under a structured-input root.
        ParseNode inputStatement = p.parseExpression();
        NdNamedContent inputContent = new NdNamedContent("structured-input");
        contentStack.push(inputContent);
        inputStatement.accept(this);
        contentStack.pop();
        return inputContent;
    }

    private NdNamedContent buildTest (StructuredRuleParser p) 
                       throws NdCompilationException, VisitorException {
        // Same parse as buildCondition with a different root element name.
        ParseNode testCondition = p.parseCondition();
        NdNamedContent testContent = new NdNamedContent("structured-test");
        contentStack.push(testContent);
        testCondition.accept(this);
        contentStack.pop();
        return testContent;
    }

    /**
     * Adds the element returned by TypeSpecs.parse as the single child of the named wrapper. A
     * type that fails to parse throws NdTypeParsingException, which buildStructuredContent wraps.
     */
    private NdNamedContent buildTypedContent (String name, String structuredTypeString) 
                                              throws NdTypeParsingException {
        NdNamedContent content = new NdNamedContent(name);
        content.addElement(TypeSpecs.parse(structuredTypeString));
        return content;
    }

    



    //------------------- visit method implementations ----------------
    
    public void visitLogical (LogicalNode p) throws VisitorException {
        // Logical operators take neither the negation nor the case check. The operator element
        // comes from buildOperatorContent, which throws for a code it does not map.
        buildBinaryOperation(p, "logical");
    }

    /**
     * Arithmetic operations use the same plain binary layout as logical ones: left operand,
     * operator element, right operand.
     */
    public void visitArithmetic (ArithmeticNode p) throws VisitorException {
        buildBinaryOperation(p, "arithmetic");
    }

    /**
     * Produces arithmetic-assignment holding the target followed by the operator element. Unlike
     * buildBinaryExpression, the right operand is nested inside the operator element rather than
     * placed beside it. Example: for target x, an operator code that maps to increment-by and a
     * value 5, the output is arithmetic-assignment containing the identifier x and increment-by,
     * which in turn contains the element for 5.
     */
    public void visitArithmeticAssignment (ArithmeticAssignmentNode p) throws VisitorException {
        NdNamedContent assignmentContent =
            new NdNamedContent("arithmetic-assignment");
        this.appendContent(assignmentContent);
        
        contentStack.push(assignmentContent);

        // left side
        ((BinaryOperationNode) p).getLeftOperand().accept(this);

        // operator
        NdNamedContent operationContent =
            this.buildOperatorContent(((BinaryOperationNode) p).getOperator());
        // The operator element is added directly, not through appendContent, because the target
        // has already been appended under the same parent and order must stay target then
        // operator.
        assignmentContent.addElement(operationContent);

        // right side may be absent
        if (((BinaryOperationNode) p).getRightOperand() != null) {
            // right side
            contentStack.push(operationContent);
            ((BinaryOperationNode) p).getRightOperand().accept(this);
            // Popping the operator element returns the top to the assignment element before that
            // too is popped.
            contentStack.pop();
        }

        contentStack.pop();
    }

    /**
     * Same layout as visitArithmeticAssignment, except that the right operand is visited
     * unconditionally, so this node kind must always carry a non-null right operand.
     */
    public void visitArithmeticAssignmentRequired (RequiredArithmeticAssignmentNode p) throws VisitorException {
        NdNamedContent assignmentContent =
            new NdNamedContent("arithmetic-assignment");
        appendContent(assignmentContent);
        
        contentStack.push(assignmentContent);

        // left side
        ((BinaryOperationNode) p).getLeftOperand().accept(this);

        // operator
        NdNamedContent operationContent =
            this.buildOperatorContent(((BinaryOperationNode) p).getOperator());
        assignmentContent.addElement(operationContent);

        // right side
        contentStack.push(operationContent);
        ((BinaryOperationNode) p).getRightOperand().accept(this);
        contentStack.pop();

        contentStack.pop();
    }

    public void visitBetween (BetweenNode p) throws VisitorException {
        NdNamedContent betweenContent =
            new NdNamedContent("between");
        appendContent(betweenContent);

        // Negation and case checks here use the operator as stored on the node, not its base form
        // as buildBinaryExpression does.
        int operator = ((TernaryOperationNode) p).getOperator();
        if (isNegatingOperator(operator) == true) {
            betweenContent.addAttribute("negated", "true");
        }
        if (Operators.isCaseSensitive(operator) == false) {
            betweenContent.addAttribute("case-insensitive", "true");
        }

        // Children come out in order operand, lower-limit, upper-limit: the operand is appended
        // directly to between, and each limit gets its own wrapper that is pushed while that limit
        // is visited.
        contentStack.push(betweenContent);
        
        // operand
        ((TernaryOperationNode) p).getOperand().accept(this);
        
        // lower limit
        NdNamedContent lowerLimitContent =
            new NdNamedContent("lower-limit");
        betweenContent.addElement(lowerLimitContent);
        contentStack.push(lowerLimitContent);
        ((TernaryOperationNode) p).getLowerLimit().accept(this);
        contentStack.pop();

        // upper limit
        NdNamedContent upperLimitContent =
            new NdNamedContent("upper-limit");
        betweenContent.addElement(upperLimitContent);
        contentStack.push(upperLimitContent);
        ((TernaryOperationNode) p).getUpperLimit().accept(this);
        contentStack.pop();
        
        contentStack.pop();
    }

    public void visitBlankStringTest (BlankStringTestNode p) throws VisitorException {
        NdNamedContent blankStringTestContent =
            new NdNamedContent("blank-string-test");
        appendContent(blankStringTestContent);

        // Only operator code 265 sets negated to true; any other code gives the plain test. Only
        // the left operand is visited.
        if (((BinaryOperationNode) p).getOperator() == 265) {
            blankStringTestContent.addAttribute("negated", "true");
        }

        contentStack.push(blankStringTestContent);
        ((BinaryOperationNode) p).getLeftOperand().accept(this);
        contentStack.pop();
    }

    /**
     * Wraps statements in a block element. Clause bodies passed to buildStatement never arrive
     * here, since buildStatement emits a block's statements without this wrapper; this path is
     * taken when a block is visited as a node in its own right.
     */
    public void visitBlock (BlockNode p) throws VisitorException {
        NdNamedContent blockContent = new NdNamedContent("block");
        appendContent(blockContent);
        contentStack.push(blockContent);
        buildBlockStatements(p);
        contentStack.pop();
    }

    public void visitCall (CallNode p) throws VisitorException {
        NdNamedContent callContent = new NdNamedContent("call");
        appendContent(callContent);
        // The function name element is added before the call is pushed, so it precedes the
        // arguments that buildCallArguments appends to the call element.
        NdNamedContent methodName = new NdNamedContent("functional-item-name");
        methodName.addElement(new NdText(p.getName()));
        callContent.addElement(methodName);
        contentStack.push(callContent);
        buildCallArguments(p);
        contentStack.pop();
    }

    public void visitCase (CaseNode p) throws VisitorException {
        NdNamedContent caseContent = new NdNamedContent("case");
        appendContent(caseContent);
        
        // The case value is appended directly to the case element, followed by case-action holding
        // the action's statements, flattened if the action is a block.
        contentStack.push(caseContent);
        // case value
        p.getValue().accept(this);

        // action
        NdNamedContent actionContent = new NdNamedContent("case-action");
        caseContent.addElement(actionContent);
        contentStack.push(actionContent);
        buildStatement(p.getAction());
        contentStack.pop();
        contentStack.pop();
    }

    public void visitCast (CastNode p) throws VisitorException {
        NdNamedContent castContent = new NdNamedContent("cast");
        appendContent(castContent);

        // The expression is visited first and the type element added after it, so the cast element
        // holds expression then type.
        contentStack.push(castContent);
        // expression to be cast
        p.getExpression().accept(this);
        // type content
        castContent.addElement(TypeSpecs.contentFromName(p.getTypeName()));
        contentStack.pop();
    }

    public void visitCatch (CatchNode p) throws VisitorException {
        NdNamedContent catchContent = new NdNamedContent("catch");
        appendContent(catchContent);
        // exception name
        NdNamedContent exceptionName =
            new NdNamedContent("exception-name");
        // The exception name is added before the catch is pushed, so it precedes the action
        // statements that buildStatement appends.
        exceptionName.addElement(new NdText(p.getExceptionName().getName()));
        catchContent.addElement(exceptionName);
        contentStack.push(catchContent);
        // action
        buildStatement(p.getAction());
        contentStack.pop();
    }

    public void visitComparison (ComparisonNode p) throws VisitorException {
        // Both comparison node kinds take the negation and the case check and render under the
        // same comparison element name, so the output does not record which node kind it came
        // from.
        buildBinaryExpression(p, "comparison", true, true);
    }

    public void visitComparisonWithNegation (ComparisonWithNegationNode p) throws VisitorException {
        buildBinaryExpression(p, "comparison", true, true);
    }

    public void visitConcat (ConcatNode p) throws VisitorException {
        NdNamedContent concatContent = new NdNamedContent("concat");
        appendContent(concatContent);
        
        // Both operands become direct children of concat in order, with no operator element
        // between them.
        contentStack.push(concatContent);

        // left (first) operand
        p.getFirstOperand().accept(this);

        // right (second) operand
        p.getSecondOperand().accept(this);

        contentStack.pop();
    }

    public void visitConstant (ConstantNode p) throws VisitorException {
        // The element is chosen by the runtime class of the value, testing in the order written so
        // the first match wins. Null is tested first, which also means the final error branch
        // never calls toString on null.
        Object constant = p.getValue();
        NdNamedContent constantContent;
        
        if (constant == null) {
            constantContent = new NdNamedContent("const-built-in");
            constantContent.addAttribute("value", "null");
        }
        else if (constant instanceof Boolean) {
            constantContent = new NdNamedContent("const-built-in");
            constantContent.addAttribute("value", constant.toString());
        }
        else if (constant instanceof NdSpecialValueException) {
            constantContent = new NdNamedContent("const-built-in");
            constantContent.addAttribute("value", constant.toString());
        }
        else if (constant instanceof NdUnavailableValueException) {
            constantContent = new NdNamedContent("const-built-in");
            constantContent.addAttribute("value", "unavailable");
        }
        else if (constant instanceof NdMoneyAmount) {
            // Money becomes const-money with a currency attribute and the digits as text. The
            // formatter forces exactly the amount's decimal precision and drops grouping, using
            // the default locale's decimal separator: a value of 1234.5 at precision 2 gives
            // 1234.50 where the locale uses a dot, instead of 1,234.5.
            NdMoneyAmount amount = (NdMoneyAmount) constant;
            String currency = amount.getCurrency().getName();
            // replace placeholder currency name with generic designator
            if ("???".equals(currency)) {
                currency = "generic";
            }
            NumberFormat digitFormat = NumberFormat.getInstance();
            int precision = amount.getDecimalPrecision();
            digitFormat.setMaximumFractionDigits(precision);
            digitFormat.setMinimumFractionDigits(precision);
            // disable grouping
            digitFormat.setGroupingUsed(false);
            String digits = digitFormat.format(amount.getValue());
            constantContent = new NdNamedContent("const-money");
            constantContent.addAttribute("currency", currency);
            constantContent.addElement(new NdText(digits));
        }
        else if (constant instanceof String) {
            // Only tab, newline, carriage return, double quote and backslash are escaped; other
            // control characters pass through unchanged. Example: the value a"b followed by a
            // newline becomes the text a\"b\n, each escape being a backslash and one character.
            constantContent = new NdNamedContent("const-string");
            String value = (String) constant;
            // escape control characters, quotes and backslashes
            StringBuffer stringWithEscapes = new StringBuffer();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                case '\t':
                    stringWithEscapes.append("\\t");
                    break;
                case '\n':
                    stringWithEscapes.append("\\n");
                    break;
                case '\r':
                    stringWithEscapes.append("\\r");
                    break;
                case '"':
                    stringWithEscapes.append("\\\"");
                    break;
                case '\\':
                    stringWithEscapes.append("\\\\");
                    break;
                default:
                    stringWithEscapes.append(c);
                    break;
                }
            }
            constantContent.addElement(new NdText(stringWithEscapes.toString()));
        }
        else if (constant instanceof NdDate) {
            // Dates, times and timestamps all use the value's own toString text; only the element
            // name tells them apart.
            constantContent = new NdNamedContent("const-date");
            constantContent.addElement(new NdText(constant.toString()));
        }
        else if (constant instanceof NdTime) {
            constantContent = new NdNamedContent("const-time");
            constantContent.addElement(new NdText(constant.toString()));
        }
        else if (constant instanceof NdTimestamp) {
            constantContent = new NdNamedContent("const-time-stamp");
            constantContent.addElement(new NdText(constant.toString()));
        }
        else if (constant instanceof Double) {
            // A precision of -1 makes the text Double.toString of the value; any other precision
            // forces exactly that many fraction digits without grouping. Example: 2.5 with
            // precision 3 gives 2.500 and with -1 gives 2.5; 0.125 at precision 2 is rounded by
            // the formatter's default half-even mode to 0.12.
            constantContent = new NdNamedContent("const-real");
            int precision = p.getPrecision();
            String digits = null;
            if (precision != -1) {
                NumberFormat digitFormat = NumberFormat.getInstance();
                digitFormat.setMaximumFractionDigits(precision);
                digitFormat.setMinimumFractionDigits(precision);
                // disable grouping
                digitFormat.setGroupingUsed(false);
                digits = digitFormat.format(((Double) constant).doubleValue());
            }
            else {
                digits = constant.toString();
            }

            constantContent.addElement(new NdText(digits));
        }
        else if (constant instanceof Long) {
            // Long values are written as their decimal toString text, including a leading minus
            // sign for negatives.
            constantContent = new NdNamedContent("const-integer");
            constantContent.addElement(new NdText(constant.toString()));
        }
        else {
            // Any other value class is rejected with a localized message that includes the value's
            // text.
            throw new VisitorException
                (NdStrings.formatOne("UnexpectedConstValue", constant.toString()));
        }
        
        // The element is appended only after a branch has filled it, so an unexpected value leaves
        // the parent unchanged.
        appendContent(constantContent);
    }

    public void visitCreate (CreateNode p) throws VisitorException {
        ParseNode result = p.getInstantiation();
        // The instantiation is checked before anything is appended, so a rejected create adds no
        // element to the parent.
        if ((Object) result instanceof InstantiationNode == false) {
            throw new VisitorException
                (NdStrings.getString("InstantiationExpectedInCreate"));
        }
        NdNamedContent createContent = new NdNamedContent("create");
        this.appendContent(createContent);

        // Type and optional initializer go straight into create, without the instantiation wrapper
        // that visitInstantiation adds around the same content.
        contentStack.push(createContent);
        __visitInstantiation((InstantiationNode) (Object) result);
        contentStack.pop();
    }

    public void visitDelete (DeleteNode p) throws VisitorException {
        NdNamedContent deleteContent = new NdNamedContent("delete");
        this.appendContent(deleteContent);

        contentStack.push(deleteContent);
        // The target is the single child of delete.
        p.getTarget().accept(this);
        contentStack.pop();
    }

    public void visitEmptyCollectionTest (EmptyCollectionTestNode p) throws VisitorException {
        NdNamedContent emptyTestContent =
            new NdNamedContent("empty-collection-test");
        appendContent(emptyTestContent);
        // Only operator code 501 sets negated to true; only the left operand is visited.
        if (((BinaryOperationNode) p).getOperator() == 501) {
            emptyTestContent.addAttribute("negated", "true");
        }
        contentStack.push(emptyTestContent);
        ((BinaryOperationNode) p).getLeftOperand().accept(this);
        contentStack.pop();
    }

    public void visitAssignmentOrComparison (AssignmentOrComparisonNode p) throws VisitorException {
        // The same node kind is read two ways by position: under a listed block parent it is a
        // statement and must be an assignment, elsewhere it is an expression rendered as a
        // comparison.
        if (isTopOfStackListed()) {
            // in a statement context only assignment operators are accepted
            int operation = ((BinaryOperationNode) p).getOperator();
            // In statement context only operator codes 70, 20, 301 and 520 are accepted; any other
            // code raises VisitorException before anything is appended.
            switch (operation) {
            case 70:
            case 20:
            case 301:
            case 520:
                break;
            default:
                throw new VisitorException("");
            }

            // The assignment element holds target then value as its two children and has no
            // operator element, so the output does not say which of the accepted codes was used.
            NdNamedContent statementContent = new NdNamedContent("assignment");
            appendContent(statementContent);
            
            contentStack.push(statementContent);

            // left (first) operand
            ((BinaryOperationNode) p).getLeftOperand().accept(this);

            // right (second) operand
            ((BinaryOperationNode) p).getRightOperand().accept(this);
            
            contentStack.pop();
        }
        else {
            // In expression context the case check applies but the negation check does not.
            buildBinaryExpression(p, "comparison", false, true);
        }
    }

    public void visitForEach (ForEachNode p) throws VisitorException {
        NdNamedContent forEachContent = new NdNamedContent("for-each");
        // Children appear in order type, structured-collection, structured-constraint, do. The
        // type is added before the push, and the collection and constraint wrappers are left out
        // when absent.
        appendContent(forEachContent);
        // type content
        forEachContent.addElement(TypeSpecs.contentFromName(p.getTypeName()));
        contentStack.push(forEachContent);
        // "in" collection
        buildCollectionClause(p.getCollection());
        // constraint
        buildConstraintClause(p.getConstraint());
        // action
        NdNamedContent actionContent = new NdNamedContent("do");
        forEachContent.addElement(actionContent);
        contentStack.push(actionContent);
        // A block action is flattened so that do becomes the direct parent of each statement in
        // it.
        buildStatement(p.getAction());
        contentStack.pop();
        contentStack.pop();
    }

    public void visitIdentifier (IdentifierNode p) throws VisitorException {
        NdNamedContent identifierContent = new NdNamedContent("identifier");
        // Identifiers are leaves: the name text is added directly and nothing is pushed.
        appendContent(identifierContent);
        identifierContent.addElement(new NdText(p.getName()));
    }

    public void visitIf (IfNode p) throws VisitorException {
        NdNamedContent ifContent = new NdNamedContent("if");
        appendContent(ifContent);
        // Children appear in order test, then, and else when present; the then and else bodies go
        // through buildStatement, so a block body puts its statements straight under then or else,
        // making that element their direct parent for isTopOfStackListed.
        contentStack.push(ifContent);
        // test condition
        NdNamedContent testContent = new NdNamedContent("test");
        ifContent.addElement(testContent);
        contentStack.push(testContent);
        p.getTest().accept(this);
        contentStack.pop();
        // "then" clause
        NdNamedContent thenContent = new NdNamedContent("then");
        ifContent.addElement(thenContent);
        contentStack.push(thenContent);
        buildStatement(p.getThenStatement());
        contentStack.pop();
        // "else" clause
        ParseNode elseStatement = p.getElseStatement();
        if (elseStatement != null) {
            NdNamedContent elseContent = new NdNamedContent("else");
            ifContent.addElement(elseContent);
            contentStack.push(elseContent);
            buildStatement(elseStatement);
            contentStack.pop();
        }

        contentStack.pop();
    }

    public void visitIndexed (IndexedNode p) throws VisitorException {
        NdNamedContent indexedContent = new NdNamedContent("indexed");
        appendContent(indexedContent);

        // The collection is visited first, then each index in its own index element in the order
        // given; with two indices i and j the output is indexed holding the collection, index
        // around i and index around j. An empty index list leaves only the collection.
        contentStack.push(indexedContent);
        // collection
        p.getCollection().accept(this);
        // indices
        Vector indices = p.getIndices();
        for (int i = 0; i < indices.size(); i++) {
            NdNamedContent indexContent =
                new NdNamedContent("index");
            indexedContent.addElement(indexContent);
            contentStack.push(indexContent);
            ((ParseNode) indices.elementAt(i)).accept(this);
            contentStack.pop();
        }
        contentStack.pop();
    }

    public void visitInstantiation (InstantiationNode p) throws VisitorException {
        NdNamedContent instanceContent = new NdNamedContent("instantiation");
        this.appendContent(instanceContent);

        // Unlike visitCreate, this path wraps the type and initializer in an instantiation element
        // of its own.
        contentStack.push(instanceContent);
        __visitInstantiation(p);
        contentStack.pop();
    }

    public void visitDeclaration (DeclarationNode p)
                            throws VisitorException {

        ParseNode instance = p.getInstance();
        ParseNode value = p.getValue();
        String typeName = p.getTypeName(); 
        // The type element is built before the branches because every branch uses it.
        NdNamedContent typeContent = TypeSpecs.contentFromName(typeName);
        
        // in a statement context this is a declaration or an assignment
        if (isTopOfStackListed()) {

            if ((Object) instance instanceof IdentifierNode) {
                String name = ((IdentifierNode) (Object) instance).getName();

                // A declaration that is not marked some, whose type is neither in declaredNames
                // nor recognized by TypeSpecs.isTypeName, becomes a named object. Example: with
                // declaredNames holding Order, a declaration of type Order gives
                // variable-declaration, while a type Widget that TypeSpecs does not know gives
                // local-named-object. A some declaration always takes the variable-declaration
                // branch.
                if (p.isSome() == false && declaredNames.get(typeName) == null
                        && TypeSpecs.isTypeName(typeName) == false) {
                    // named object declaration -- treat like local
                    NdNamedContent objectDeclaration = new NdNamedContent("local-named-object");
                    appendContent(objectDeclaration);
                    NdNamedContent objectName = new NdNamedContent("object-name");
                    objectName.addElement(new NdText(name));
                    objectDeclaration.addElement(objectName);
                    objectDeclaration.addElement(typeContent);
                    contentStack.push(objectDeclaration);
                    // Named objects keep their value under structured-initializer, whereas
                    // variable declarations below use structured-initial-value.
                    buildInitializerValue(value);
                    contentStack.pop();
                }
                else {
                    // variable declaration
                    NdNamedContent declarationContent = new NdNamedContent("variable-declaration");
                    appendContent(declarationContent);
                    NdNamedContent variableNameContent = new NdNamedContent("variable-name");
                    variableNameContent.addElement(new NdText(name));
                    declarationContent.addElement(variableNameContent);
                    declarationContent.addElement(typeContent);
                    // The some flag is recorded as an attribute only when the type element is
                    // named type; for any other type element name no attribute is added.
                    if (p.isSome() == true) {
                        if (typeContent.getName().equals("type") == true) {
                            typeContent.addAttribute("some", "true");
                        }
                    }
                    contentStack.push(declarationContent);
                    // A missing value leaves the declaration holding just the name and the type.
                    buildNamedValue(value, "structured-initial-value");
                    contentStack.pop();
                }
            }
            else {
                // instantiation assignment to a non-identifier target
                NdNamedContent instanceAssignment = new NdNamedContent("instantiation-assignment");
                appendContent(instanceAssignment);
                // The target is visited first, so it precedes the type and the optional
                // initializer inside instantiation-assignment.
                contentStack.push(instanceAssignment);
                instance.accept(this);
                instanceAssignment.addElement(typeContent);
                buildInitializerValue(value);
                contentStack.pop();
            }
        }
        else {
            // resembles Java's "instanceof" operator
            NdNamedContent classTest = new NdNamedContent("class-test");
            appendContent(classTest);
            if (p.isNegated() == true) {
                classTest.addAttribute("negated", "true");
            }
            // The instance is visited before the type element is added, giving instance then type,
            // with negated set when the node says so.
            contentStack.push(classTest);
            instance.accept(this);
            classTest.addElement(typeContent);
            contentStack.pop();
        }
    }

    public void visitIt (ItNode p)
                            throws VisitorException {
        // A leaf element with no text or children.
        NdNamedContent itContent = new NdNamedContent("it");
        appendContent(itContent);
    }

    public void visitLoop (LoopNode p) throws VisitorException {
        NdNamedContent loopContent = new NdNamedContent("loop");
        appendContent(loopContent);
        
        contentStack.push(loopContent);
        // loop condition ("while" or "until" clause)
        NdNamedContent loopConditionContent =
            new NdNamedContent((p.isWhile()) ? "while" : "until");
        loopContent.addElement(loopConditionContent);
        contentStack.push(loopConditionContent);
        p.getCondition().accept(this);
        contentStack.pop();
        // action
        NdNamedContent actionContent = new NdNamedContent("do");
        loopContent.addElement(actionContent);
        contentStack.push(actionContent);
        buildStatement(p.getAction());
        contentStack.pop();
        contentStack.pop();
    }

    public void visitMember (MemberNode p) throws VisitorException {
        // A call member becomes a method element and an identifier member becomes member-property;
        // any other member kind is rejected before anything is appended.
        ParseNode member = p.getMember();
        if ((Object) member instanceof CallNode) {
            NdNamedContent invocationContent = new NdNamedContent("method");
            this.appendContent(invocationContent);

            contentStack.push(invocationContent);
            // The target is visited before the method name is added, so the output order is
            // target, method-name, then the arguments.
            p.getTarget().accept(this);
            NdContentContainer methodNameContent =
                new NdNamedContent("method-name");
            methodNameContent.addElement
                (new NdText(((CallNode) (Object) member).getName()));
            invocationContent.addElement(methodNameContent);
            buildCallArguments((CallNode) (Object) member);
            contentStack.pop();
        }
        else if ((Object) member instanceof IdentifierNode) {
            NdNamedContent propRefContent =
                new NdNamedContent("member-property");        
            appendContent(propRefContent);
            contentStack.push(propRefContent);
            // Again the target is visited first, giving target then prop-name.
            p.getTarget().accept(this);
            NdContentContainer propNameContent =
                new NdNamedContent("prop-name");
            propNameContent.addElement
                (new NdText(((IdentifierNode) (Object) member).getName()));
            propRefContent.addElement(propNameContent);
            contentStack.pop();
        }
        else {
            // member is neither a call nor an identifier
            throw new VisitorException
                (NdStrings.getString("CallOrIdentifierInMember"));
        }
    }

    public void visitModifier (ModifierNode p) throws VisitorException {
        NdNamedContent modifierContent;
        int modifier = ((UnaryOperationNode) p).getOperator();

        // Codes 180 and 181 produce raw and available; any other code is rejected with a message
        // naming the operator, before anything is appended.
        switch (modifier) {
        case 180:
            modifierContent = new NdNamedContent("raw");
            break;
        case 181:
            modifierContent = new NdNamedContent("available");
            break;
        default:
            throw new VisitorException
                (NdStrings.formatOne("UnexpectedModifier", Operators.getName(modifier)));
        }
        appendContent(modifierContent);

        // The operand is the single child of the modifier element.
        contentStack.push(modifierContent);
        ((UnaryOperationNode) p).getOperand().accept(this);
        contentStack.pop();
    }

    public void visitNot (NotNode p) throws VisitorException {        
        NdNamedContent notContent = new NdNamedContent("not");
        this.appendContent(notContent);
        // The operand is the single child of not.
        contentStack.push(notContent);
        ((UnaryOperationNode) p).getOperand().accept(this);
        contentStack.pop();
    }

    public void visitPropertyAccess (PropertyAccessNode p) throws VisitorException {
        NdNamedContent propertyAccessContent =
            new NdNamedContent(Operators.getName(p.getAccessType()));
        appendContent(propertyAccessContent);
        NdNamedContent propertyNameContent = new NdNamedContent("prop-name");
        propertyNameContent.addElement(new NdText(p.getPropertyName()));
        propertyAccessContent.addElement(propertyNameContent);
    }

    public void visitArithmeticBinary (ArithmeticBinaryNode p) throws VisitorException {
        buildBinaryOperation(p, "arithmetic");
    }

    public void visitPlusMinusUnary (PlusMinusUnaryNode p) throws VisitorException {
        NdNamedContent unaryOperationContent =
            new NdNamedContent("plus-minus-unary");
        appendContent(unaryOperationContent);

        // The operator element is added before the operand, unlike binary expressions where it
        // sits between the two operands.
        unaryOperationContent.addElement
            (this.buildOperatorContent(((UnaryOperationNode) p).getOperator()));

        contentStack.push(unaryOperationContent);
        ((UnaryOperationNode) p).getOperand().accept(this);
        contentStack.pop();
    }

    public void visitQuantifiedTest (QuantifiedTestNode p)
                            throws VisitorException {

        NdNamedContent quantifiedTestContent =
            new NdNamedContent("quantified-test");
        appendContent(quantifiedTestContent);

        // quantifier type
        int quantifierType = p.getQuantifierType();
        // The quantifier element name comes from the same mapping as binary operators, and a code
        // it does not map throws before any child is added.
        NdContentContainer quantifierTypeContent =
            buildOperatorContent(quantifierType);

        // quantifier ("every" and "zero" carry no count)
        if (quantifierType != 65 &&
            quantifierType != 150) {
            String quantifierAsIntegerText = new Integer(p.getQuantity()).toString();
            quantifierTypeContent.addElement(new NdText(quantifierAsIntegerText));
        }
        quantifiedTestContent.addElement(quantifierTypeContent);

        // type on which to quantify test
        quantifiedTestContent.addElement(TypeSpecs.contentFromName(p.getTypeName()));

        // Children appear in order quantifier, type, structured-collection, structured-constraint,
        // test; collection and constraint are left out when absent.
        contentStack.push(quantifiedTestContent);

        // collection
        buildCollectionClause(p.getCollection());

        // constraint
        buildConstraintClause(p.getConstraint());

        // test
        NdNamedContent testContent = new NdNamedContent("test");
        quantifiedTestContent.addElement(testContent);
        contentStack.push(testContent);
        p.getTest().accept(this);
        contentStack.pop();

        contentStack.pop();
    }

    public void visitQuantity (QuantityNode p)
                            throws VisitorException {

        NdNamedContent quantityContent = new NdNamedContent("quantity");
        appendContent(quantityContent);
        
        // The value is visited first and the unit element added after, so quantity holds value
        // then unit.
        contentStack.push(quantityContent);

        // quantity value
        p.getValue().accept(this);
        
        // units
        NdContentContainer unitsContent =
            new NdNamedContent("unit");
        unitsContent.addElement(new NdText(p.getUnit()));
        quantityContent.addElement(unitsContent);
        
        contentStack.pop();
    }

    public void visitReturn (ReturnNode p) throws VisitorException {
        NdNamedContent returnContent = new NdNamedContent("return");
        appendContent(returnContent);
        ParseNode returnValue = p.getValue();
        // A return without a value yields an empty return element; with a value, the value is its
        // only child.
        if (returnValue != null) {
            contentStack.push(returnContent);
            returnValue.accept(this);
            contentStack.pop();
        }
    }

    public void visitRule (RuleNode p) throws VisitorException {
        // No wrapper is created for the rule: rule-condition, rule-action-then and, when present,
        // rule-action-else are appended as siblings to whatever element is on top, which is the
        // structured-rule-body root when reached through buildRuleBody.
        NdNamedContent conditionContent = new NdNamedContent("rule-condition");
        appendContent(conditionContent);
        contentStack.push(conditionContent);
        p.getCondition().accept(this);
        contentStack.pop();
        
        NdNamedContent actionContent = new NdNamedContent("rule-action-then");
        appendContent(actionContent);
        contentStack.push(actionContent);
        buildStatement(p.getThenAction());
        contentStack.pop();

        // else block
        if (p.getElseAction() != null) {
            NdNamedContent elseContent = new NdNamedContent("rule-action-else");
            appendContent(elseContent);
            contentStack.push(elseContent);
            buildStatement(p.getElseAction());
            contentStack.pop();
        }
    }

    public void visitSelect (SelectNode p) throws VisitorException {
        NdNamedContent selectContent = new NdNamedContent("select");
        appendContent(selectContent);

        // Unlike visitBetween, only the case check is made here; no negated attribute is ever set
        // on select.
        if (Operators.isCaseSensitive(p.getOperator()) == false) {
            // indicate case-insensitive test type if needed
            selectContent.addAttribute("case-insensitive", "true");
        }

        // Children appear in order selection value, each when clause in order, then otherwise when
        // present. When clauses are visited as nodes, so each renders its own element into select.
        contentStack.push(selectContent);
        // selection value
        p.getValue().accept(this);

        // when clauses
        Vector whens = p.getWhenClauses();
        for (int i = 0; i < whens.size(); i++) {
            ((ParseNode) whens.elementAt(i)).accept(this);
        }
        // otherwise clause
        ParseNode otherwiseAction = p.getOtherwise();
        if (otherwiseAction != null) {
            NdNamedContent otherwiseContent = new NdNamedContent("otherwise");
            selectContent.addElement(otherwiseContent);
            contentStack.push(otherwiseContent);
            buildStatement(otherwiseAction);
            contentStack.pop();
        }

        contentStack.pop();
    }

    public void visitThrow (ThrowNode p) throws VisitorException {
        NdNamedContent throwContent = new NdNamedContent("throw");
        appendContent(throwContent);

        // The exception expression is the single child of throw.
        contentStack.push(throwContent);
        p.getException().accept(this);
        contentStack.pop();
    }

    public void visitTry (TryNode p) throws VisitorException {
        NdNamedContent tryContent = new NdNamedContent("try");
        appendContent(tryContent);
        // Children appear in order try-body, each catch clause rendered by its own visit directly
        // into try, then finally when present.
        contentStack.push(tryContent);

        // try block
        NdNamedContent tryBodyContent = new NdNamedContent("try-body");
        tryContent.addElement(tryBodyContent);
        contentStack.push(tryBodyContent);
        buildStatement(p.getBody());
        contentStack.pop();

        // catch clauses
        Vector catchClauses = p.getCatchClauses();
        for (int i = 0; i < catchClauses.size(); i++) {
            ((ParseNode) catchClauses.elementAt(i)).accept(this);
        }

        // finally block
        ParseNode finallyClause = p.getFinally();
        if (finallyClause != null) {
            NdNamedContent finallyContent = new NdNamedContent("finally");
            tryContent.addElement(finallyContent);
            contentStack.push(finallyContent);
            buildStatement(finallyClause);
            contentStack.pop();
        }

        contentStack.pop();
    }
    
    

    //----------------------------------------------------------------------
    // helper methods
    //----------------------------------------------------------------------

    /**
     * Builds a binary operation without negation or case checks.
     */
    private void buildBinaryOperation (BinaryOperationNode p, String tagName) throws VisitorException {
        // Both checks are off, so no negated or case-insensitive attribute is ever added on this
        // path.
        buildBinaryExpression(p, tagName, false, false);
    }

    /**
     * Builds a binary expression: left operand, operator and right operand.
     *
     * @param p binary operation node.
     * @param tagName name of the created element.
     * @param negatableExpression indicates that negation check should be done
     * (for comparisons and similar tests).
     * @param caseSensitive indicates that case sensitivity check should be done.
     */
    private void buildBinaryExpression (BinaryOperationNode p, String tagName, 
                     boolean negatableExpression, boolean caseSensitive) throws VisitorException {
        NdNamedContent binaryOperationContent = new NdNamedContent(tagName);
        // The element is appended before its children are built, so it keeps its position among
        // its siblings while the operands are filled in.
        this.appendContent(binaryOperationContent);

        // obtain operator
        int operator = Operators.baseOperator(p.getOperator());
        // The operator element is built before any operand is visited, so an unmapped operator
        // fails before the operands are rendered, though the wrapper is already appended.
        NdNamedContent operatorContent = buildOperatorContent(operator);

        if (negatableExpression == true) {
            // set negation if "negated" operator
            if (isNegatingOperator(operator) == true) {
                binaryOperationContent.addAttribute("negated", "true");
            }
        }

        if (caseSensitive == true) {
            if (Operators.isCaseSensitive(operator) == false) {
                // indicate case-insensitive test type if needed
                binaryOperationContent.addAttribute("case-insensitive", "true");
            }
        }

        // build left operand, operator, and right operand
        contentStack.push(binaryOperationContent);
        // left (first) operand
        p.getLeftOperand().accept(this);
        // operator
        binaryOperationContent.addElement(operatorContent);
        // right (second) operand
        p.getRightOperand().accept(this);
        contentStack.pop();
    }

    /**
     * Visits each statement of a block.
     */
    private void buildBlockStatements (BlockNode p) throws VisitorException {
        // Each statement is visited into the current top element; no wrapper is created.
        Vector statements = p.getStatements();
        for (int i = 0; i < statements.size(); i++) {
            ParseNode statement = (ParseNode) statements.elementAt(i);
            statement.accept(this);
        }
    }

    /**
     * Visits the statements of a block directly, or a single statement.
     */
    private void buildStatement (ParseNode s) throws VisitorException {
        // A block is unpacked so its statements land directly in the current element; any other
        // statement is visited as a single node.
        if ((Object) s instanceof BlockNode) {
            buildBlockStatements((BlockNode) (Object) s);
        }
        else {
            s.accept(this);
        }
    }

    /**
     * Builds method call arguments, including "bindings" if parameter
     * names are provided.
     */
    private void buildCallArguments (CallNode p) throws VisitorException {
        // With parameter names each argument becomes a binding carrying the name at the same
        // index, so the names array must have at least as many entries as there are arguments;
        // without names each argument becomes a plain arg. An empty argument vector adds nothing.
        String[] parameters = p.getParameterNames();
        // if no parameters, just attach args
        Vector args = p.getArguments();
        
        if (parameters == null) {
            for (int i = 0; i < args.size(); i++) {
                NdNamedContent argContent = new NdNamedContent("arg");
                appendContent(argContent);
                contentStack.push(argContent);
                buildArgument((ParseNode) args.elementAt(i));
                contentStack.pop();
            }
        }
        else {
            // handle bindings
            for (int i = 0; i < args.size(); i++) {
                NdNamedContent bindingContent = new NdNamedContent("binding");
                appendContent(bindingContent);
                // set parameter name
                NdContentContainer parameterNameContent =
                    new NdNamedContent("parameter-name");
                parameterNameContent.addElement(new NdText(parameters[i]));
                bindingContent.addElement(parameterNameContent);
                contentStack.push(bindingContent);
                buildArgument((ParseNode) args.elementAt(i));
                contentStack.pop();
            }
        }
    }

    /**
     * Builds a call argument, generating an unknown value in place of a
     * missing argument.
     */
    private void buildArgument (ParseNode arg) throws VisitorException {
        // A null argument slot becomes a const-built-in element with value unknown, the same
        // element name visitConstant uses for null, booleans and the special values.
        if (arg != null) {
            arg.accept(this);
        }
        else {
            NdNamedContent unknown = new NdNamedContent("const-built-in");
            unknown.addAttribute("value", "unknown");
            appendContent(unknown);
        }
    }

    /**
     * Used to share code between create and instantiation.
     */
    private void __visitInstantiation (InstantiationNode p) throws VisitorException {
        // type
        appendContent(TypeSpecs.contentFromName(p.getTypeName()));
        // value
        buildInitializerValue(p.getInitializer());
    }

    /**
     * Builds an initializer value, if present.
     */
    private void buildInitializerValue (ParseNode value) throws VisitorException {
        // Initializers share the structured-initializer element name with buildInitializer's root.
        buildNamedValue(value, "structured-initializer");
    }

    /**
     * Wraps a value, if present, in an element with the given tag.
     */
    private void buildNamedValue (ParseNode value, String tag) throws VisitorException {
        // A null value adds nothing. The value goes through buildStatement, so a block value
        // contributes its statements directly under the wrapper.
        if (value != null) {
            NdNamedContent valueContent = new NdNamedContent(tag);
            appendContent(valueContent);
            contentStack.push(valueContent);
            buildStatement(value);
            contentStack.pop();
        }
    }

    private void buildCollectionClause (ParseNode value) throws VisitorException {
        // An absent collection adds nothing; a present one is visited as a single node under
        // structured-collection.
        if (value != null) {
            NdNamedContent valueContent = new NdNamedContent("structured-collection");
            appendContent(valueContent);
            contentStack.push(valueContent);
            value.accept(this);
            contentStack.pop();
        }
    }

    private void buildConstraintClause (ParseNode value) throws VisitorException {
        // An absent constraint adds nothing; a present one is visited as a single node under
        // structured-constraint.
        if (value != null) {
            NdNamedContent valueContent = new NdNamedContent("structured-constraint");
            appendContent(valueContent);
            contentStack.push(valueContent);
            value.accept(this);
            contentStack.pop();
        }
    }

    /**
     * The stack must be non-empty, since Stack.peek throws EmptyStackException otherwise; every
     * visit reached through buildStructuredContent runs after a build method has pushed its root.
     */
    private void appendContent (NdNamedContent content) {
        ((NdNamedContent) contentStack.peek()).addElement(content);
    }

    /**
     * Decides statement versus expression context from the direct parent's element name only: true
     * when that name appears in TemplateRuleWriter.BLOCK_PARENT_NAMES, found by a linear scan with
     * exact, case-sensitive string comparison.
     */
    private boolean isTopOfStackListed () {
        NdNamedContent topOfStack = (NdNamedContent) contentStack.peek();
        if (topOfStack == null) {
            return false;
        }

        String name = topOfStack.getName();
        String[] listedParents = TemplateRuleWriter.BLOCK_PARENT_NAMES;

        for (int i = 0; i < listedParents.length; i++) {
            if (listedParents[i].equals(name) == true) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Maps an operator to its content element.
     */
    private NdNamedContent buildOperatorContent (int operator) throws VisitorException {
        // Reduces the code to its base form and maps it to an element name. Several codes share
        // one name, so base codes 20, 70 and 1000 all give eq and the element does not record
        // which was used. An unmapped code raises VisitorException naming the base operator.
        int baseOperator = Operators.baseOperator(operator);
        String operatorString;
        switch (baseOperator) {
        case 10:
            operatorString = "and";
            break;
        case 11:
            operatorString = "or";
            break;
        case 20:
        case 70:
        case 1000:
            operatorString = "eq";
            break;
        case 21:
        case 1025:
            operatorString = "ne";
            break;
        case 22:
        case 1100:
            operatorString = "le";
            break;
        case 23:
        case 1050:
            operatorString = "lt";
            break;
        case 24:
        case 1200:
            operatorString = "ge";
            break;
        case 25:
        case 1150:
            operatorString = "gt";
            break;
        case 26:
        case 260:
        case 700:
        case 713:
            operatorString = "string-starts-with";
            break;
        case 27:
        case 261:
        case 701:
        case 714:
            operatorString = "string-ends-with";
            break;
        case 28:
        case 262:
        case 702:
        case 715:
            operatorString = "string-contains";
            break;
        case 29:
        case 263:
        case 709:
        case 710:
            operatorString = "string-is-contained-in";
            break;
        case 30:
        case 534:
        case 540:
            operatorString = "plus";
            break;
        case 31:
        case 535:
        case 541:
            operatorString = "minus";
            break;
        case 32:
        case 542:
            operatorString = "times";
            break;
        case 33:
        case 543:
            operatorString = "divided-by";
            break;
        case 34:
            operatorString = "int-div";
            break;
        case 35:
            operatorString = "mod";
            break;
        case 65:
            operatorString = "every";
            break;
        case 66:
            operatorString = "at-least";
            break;
        case 67:
            operatorString = "at-most";
            break;
        case 68:
            operatorString = "exactly";
            break;
        case 150:
            operatorString = "zero";
            break;
        case 220:
        case 530:
            operatorString = "increment-by";
            break;
        case 221:
        case 531:
            operatorString = "decrement-by";
            break;
        case 222:
        case 532:
            operatorString = "multiply-by";
            break;
        case 223:
        case 533:
            operatorString = "divide-by";
            break;
        case 1500:
        case 1501:
        case 1502:
        case 1503:
            operatorString = "string-regex-exactly-matches";
            break;
        case 1504:
        case 1505:
        case 1506:
        case 1507:
            operatorString = "string-regex-contains-match";
            break;
        default:
            throw new VisitorException
                (NdStrings.formatOne("UnhandledOperator", Operators.getName(baseOperator)));
        }
        return new NdNamedContent(operatorString);
    }
        
    /**
     * Tells whether the operator is a negated form.
     */
    private boolean isNegatingOperator (int operator) {
        // A fixed list of codes is treated as negated forms; any code not listed returns false,
        // including 20, which buildOperatorContent maps to eq. visitBetween passes the node's
        // stored code here, while buildBinaryExpression passes the base code.
        switch (operator) {
        case 260:
        case 261:
        case 262:
        case 263:
        case 511:
        case 710:
        case 712:
        case 713:
        case 714:
        case 715:
        case 1502:
        case 1503:
        case 1506:
        case 1507:
            return true;
        default:
            return false;
        }
    }
}
