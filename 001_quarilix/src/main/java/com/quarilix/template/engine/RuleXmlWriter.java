/*
 * Turns rule-language text into a tree of named XML content elements. parseFragment compiles the
 * text with a RuleCompiler, picks a parse entry point by mode, and walks the resulting node tree
 * with this visitor. Every visit method adds a new element to whatever container is on top of
 * contentStack, pushes that element while its children are visited, and pops it afterwards, so
 * pushes and pops must stay balanced for children to land in the right parent. The top of that
 * stack, together with wholeRuleSet, also decides whether an ambiguous node is read as a statement
 * (assignment, declaration) or as a test (comparison, class test). operatorElement and
 * isNegatedOperator turn numeric operator codes into tag names and negation flags.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.MessageTable;
import com.quarilix.engines.rules.parser.ComparisonExpression;
import com.quarilix.engines.rules.parser.ForEachStatement;
import com.quarilix.engines.rules.parser.NotExpression;
import com.quarilix.engines.rules.parser.ConstantExpression;
import com.quarilix.engines.rules.parser.LoopStatement;
import com.quarilix.engines.rules.parser.CastExpression;
import com.quarilix.engines.rules.parser.CaseClause;
import com.quarilix.engines.rules.parser.CallExpression;
import com.quarilix.engines.rules.parser.LogicalExpression;
import com.quarilix.engines.rules.parser.RuleStatement;
import com.quarilix.engines.rules.parser.ArithmeticPairExpression;
import com.quarilix.engines.rules.parser.ModifierExpression;
import com.quarilix.engines.rules.parser.SelectStatement;
import com.quarilix.engines.rules.parser.ConcatExpression;
import com.quarilix.engines.rules.parser.TryStatement;
import com.quarilix.engines.rules.parser.MemberExpression;
import com.quarilix.engines.rules.parser.RequiredAssignment;
import com.quarilix.engines.rules.parser.DeclarationStatement;
import com.quarilix.engines.rules.parser.ArithmeticExpression;
import com.quarilix.engines.rules.parser.InstantiationExpression;
import com.quarilix.engines.rules.parser.ReturnStatement;
import com.quarilix.engines.rules.parser.QuantityExpression;
import com.quarilix.engines.rules.parser.IdentifierExpression;
import com.quarilix.engines.rules.parser.QuantifiedTest;
import com.quarilix.engines.rules.parser.UnaryExpression;
import com.quarilix.engines.rules.parser.AssignmentOrComparison;
import com.quarilix.engines.rules.parser.RuleNode;
import com.quarilix.engines.rules.parser.ThrowStatement;
import com.quarilix.engines.rules.parser.CatchClause;
import com.quarilix.engines.rules.parser.BlockStatement;
import com.quarilix.engines.rules.parser.OperationNode;
import com.quarilix.engines.rules.parser.PropertyExpression;
import com.quarilix.engines.rules.parser.BlankStringTest;
import com.quarilix.engines.rules.parser.OptionalAssignment;
import com.quarilix.engines.rules.parser.EmptyCollectionTest;
import com.quarilix.engines.rules.parser.BetweenExpression;
import com.quarilix.engines.rules.parser.ItExpression;
import com.quarilix.engines.rules.parser.IfStatement;
import com.quarilix.engines.rules.parser.IndexedExpression;
import com.quarilix.engines.rules.parser.DeleteStatement;
import com.quarilix.engines.rules.parser.CreateExpression;
import com.quarilix.engines.rules.parser.RelationExpression;
import com.quarilix.engines.rules.parser.RuleVisitException;
import com.quarilix.engines.rules.parser.RuleVisitor;
import com.quarilix.engines.rules.parser.EveryIndexedExpression;
import com.quarilix.engines.rules.parser.RuleCompiler;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.util.NdSpecialValueException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdUnavailableValueException;

import java.text.NumberFormat;
import java.util.Stack;
import java.util.Vector;

/**
 * Parses rules and expressions in the rule language and generates XML (SRL) equivalent.
 */
public class RuleXmlWriter extends RuleVisitor implements NdInnovatorConstants {
    // parse mode constants
    public static final int MODE_RULE_LIST = 1;
    /**
     * These constants and MODE_RULE_LIST above are the mode values for parseFragment; each picks
     * one compiler parse method, except MODE_LITERAL_TEXT, which only parses a type spec from the
     * trimmed text.
     */
    public static final int MODE_CONDITION = 2;
    public static final int MODE_ACTION = 3;
    public static final int MODE_EXPRESSION = 4;
    public static final int MODE_VALUE = 5;
    public static final int MODE_REQUIRED_EXPRESSION = 6;
    public static final int MODE_OPTIONAL_EXPRESSION = 7;
    public static final int MODE_TEST = 8;
    public static final int MODE_LITERAL_TEXT = 9;
    public static final int MODE_ALTERNATE = 10;
    public static final int MODE_ASSIGNMENT = 11;
    public static final int MODE_ITERATION = 12;
    public static final int MODE_DECLARATION = 13;

    /**
     * Supplies the resource for the root rule agent and answers containsName when a declaration's
     * type name must be classified.
     */
    private ResourceNameFilter environment;
    /**
     * Per-call stack of open containers; the root container sits at the bottom, and it is null
     * outside parseFragment because the finally block clears it.
     */
    private Stack contentStack;
    /**
     * True only during a MODE_RULE_LIST parse; isStatementContext falls back to it when the top of
     * the stack is the unnamed root container, so top-level nodes of a rule list are treated as
     * statements.
     */
    private boolean wholeRuleSet;

    /**
     * contentStack and wholeRuleSet are rebuilt on every parseFragment call, so calls on one
     * instance must not overlap.
     */
    public RuleXmlWriter(ResourceNameFilter environment) {
        this.environment = environment;
    }

    /**
     * Main entry point.
     */
    public NdContentContainer parseFragment(String text, int mode, String wrapper) throws ContentParseException {
        // The result is named after wrapper when one is given, otherwise it is a plain unnamed
        // container; this choice also affects isStatementContext at the top level.
        NdContentContainer container;
        if (wrapper != null) {
            container = new NdNamedContent(wrapper);
        }
        else {
            container = new NdContentContainer();
        }

        // Blank text returns the empty container at once, except in MODE_CONDITION, where even
        // empty text is passed on to parseCondition.
        text = text.trim();
        if (text.length() == 0 && mode != MODE_CONDITION) {
            return(container);
        }
        
        // The compiler is built before the mode switch, so a failure to create the rule agent or
        // compiler is wrapped in a ContentParseException even for MODE_LITERAL_TEXT.
        RuleCompiler compiler;
        try {
            NdRuleAgent rootAgent = NdRuleAgent.createRuleAgent(environment.getResource());
            NdStringRuleBaseResource resource = new NdStringRuleBaseResource(text);
            compiler = new RuleCompiler(new BooleanInitRule(rootAgent, resource), true);
        }
        catch (Exception e) {
            throw new ContentParseException(e);
        }

        // The root container must be on the stack before any visit, because addToCurrent always
        // peeks the top and the first visited node attaches there.
        contentStack = new Stack();
        contentStack.push(container);
        // Reset for each call so a previous rule-list parse cannot make a later fragment look like
        // a statement context.
        wholeRuleSet = false;
        try {
            switch (mode) {
                case MODE_RULE_LIST:
                    wholeRuleSet = true;
                    RuleNode node;
                    // Each rule in the list is visited in order, and visitRule adds its condition
                    // and actions straight to the root, so a list of two rules yields six or fewer
                    // sibling elements at the top level.
                    Vector ruleList = compiler.getRuleList();
                    for (int i=0; i < ruleList.size(); i++) {
                        node = (RuleNode)(ruleList.elementAt(i));
                        node.accept(this);
                    }
                    break;
                case MODE_CONDITION:
                    RuleNode expr = compiler.parseCondition();
                    expr.accept(this);
                    break;
                case MODE_ACTION:
                    RuleNode cond = compiler.parseRuleSet();
                    cond.accept(this);
                    break;
                case MODE_EXPRESSION:
                    RuleNode expr2 = compiler.parseExpression();
                    expr2.accept(this);
                    break;
                case MODE_VALUE:
                    RuleNode action = compiler.parseValue();
                    action.accept(this);
                    break;
                case MODE_REQUIRED_EXPRESSION:
                    // The boolean passed to parseStatement tells the required and optional forms
                    // apart; only the optional form may return null, which leaves the container
                    // empty.
                    RuleNode reqd = compiler.parseStatement(false);
                    reqd.accept(this);
                    break;
                case MODE_OPTIONAL_EXPRESSION:
                    RuleNode opt = compiler.parseStatement(true);
                    if (opt != null) {
                        opt.accept(this);
                    }
                    break;
                case MODE_TEST:
                    RuleNode test = compiler.parseTest();
                    test.accept(this);
                    break;
                // The literal text is parsed as a type spec and added directly, without any
                // visitor pass.
                case MODE_LITERAL_TEXT:
                    container.addElement(ContentTypeSpecs.parseTypeSpec(text));
                    break;
                case MODE_ALTERNATE:
                    RuleNode alternate = compiler.parseAlternate();
                    alternate.accept(this);
                    break;
                case MODE_ASSIGNMENT:
                    RuleNode assignment = compiler.parseAssignment();
                    assignment.accept(this);
                    break;
                case MODE_ITERATION:
                    RuleNode iteration = compiler.parseIteration();
                    iteration.accept(this);
                    break;
                case MODE_DECLARATION:
                    RuleNode declaration = compiler.parseDeclaration();
                    declaration.accept(this);
                    break;
                default:
                    // An unknown mode fails here, inside the try, so it reaches the caller wrapped
                    // in a ContentParseException like any parse error.
                    throw new IllegalArgumentException(NdStrings.getString("InvalidSrlType"));
            }

            // Removes the root pushed above; on success the stack is empty again when the
            // container is returned.
            contentStack.pop();
            return(container);
        }
        catch (Exception e) {
            // Debug output is only a side effect; every failure is still rethrown wrapped, and
            // compilation errors also print their full message to standard error.
            if (NdSystemProperties.isDebugModeEnabled()) {
                e.printStackTrace();
                if (e instanceof NdCompilationException) {
                    System.err.println(((NdCompilationException)e).fullMessage());
                }
            }
            throw new ContentParseException(e);
        }
        finally {
            // Runs on success and failure alike, dropping the per-call stack so no partial tree
            // stays reachable from the writer.
            contentStack = null;
        }
    }

    /**
     * Logical and/or nodes take the plain binary path, which never adds negated or
     * case-insensitive attributes.
     */
    public void visitLogical(LogicalExpression node) throws RuleVisitException {
        appendOperation(node, "logical");
    }

    /**
     * Builds an arithmetic-assignment whose first child is the target and whose second is the
     * operator element; the value, when present, is nested inside the operator element, not placed
     * beside it.
     */
    public void visitOptionalAssignment(OptionalAssignment node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("arithmetic-assignment");
        addToCurrent(container);
        contentStack.push(container);
        node.getFirstOperand().accept(this);
        NdNamedContent op = operatorElement(node.getOperator());
        container.addElement(op);
        if (node.getSecondOperand() != null) {
            contentStack.push(op);
            node.getSecondOperand().accept(this);
            contentStack.pop();
        }
        contentStack.pop();
    }

    /**
     * Same layout as the optional form, but the second operand is always visited, so this node
     * must carry a value.
     */
    public void visitRequiredAssignment(RequiredAssignment node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("arithmetic-assignment");
        addToCurrent(container);
        contentStack.push(container);
        node.getFirstOperand().accept(this);
        NdNamedContent op = operatorElement(node.getOperator());
        container.addElement(op);
        contentStack.push(op);
        node.getSecondOperand().accept(this);
        contentStack.pop();
        contentStack.pop();
    }

    /**
     * Wraps the single operand in a blank-string-test; only the operator code 265 adds
     * negated="true", and every other code leaves the test plain.
     */
    public void visitBlankStringTest(BlankStringTest node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("blank-string-test");
        addToCurrent(container);

        if (node.getOperator() == 265)
            container.addAttribute("negated", "true");

        contentStack.push(container);
        node.getFirstOperand().accept(this);
        contentStack.pop();
    }

    /**
     * Used when a block is visited directly; appendStatement instead flattens blocks so their
     * statements join the enclosing element without a block wrapper.
     */
    public void visitBlock(BlockStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("block");
        addToCurrent(container);
        contentStack.push(container);
        appendBlockStatements(node);
        contentStack.pop();
    }

    /**
     * The function name goes in first as a functional-item-name child, then the arguments are
     * appended after it while the call element is on top.
     */
    public void visitCall(CallExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("call");
        addToCurrent(container);

        NdNamedContent name = new NdNamedContent("functional-item-name");
        name.addElement(new NdText(node.getFunctionName()));
        container.addElement(name);

        contentStack.push(container);
        appendCallArguments(node);
        contentStack.pop();
    }

    /**
     * The condition is visited with the case element on top, so it becomes a direct child placed
     * before the case-action that holds the flattened action.
     */
    public void visitCase(CaseClause node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("case");
        addToCurrent(container);
        contentStack.push(container);
        node.getCondition().accept(this);
        NdNamedContent action = new NdNamedContent("case-action");
        container.addElement(action);
        contentStack.push(action);
        appendStatement(node.getAction());
        contentStack.pop();
        contentStack.pop();
    }

    /**
     * The operand comes first and the target type model is added after it, giving the order
     * operand, type.
     */
    public void visitCast(CastExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("cast");
        addToCurrent(container);

        contentStack.push(container);
        node.getOperand().accept(this);
        container.addElement(ContentTypeSpecs.parseContentModel(node.getTypeSpec()));
        contentStack.pop();
    }

    /**
     * Only the exception's name is recorded, as text in exception-name, followed by the flattened
     * body statements as further children of catch.
     */
    public void visitCatch(CatchClause node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("catch");
        addToCurrent(container);

        NdNamedContent name = new NdNamedContent("exception-name");
        name.addElement(new NdText(node.getException().getName()));
        container.addElement(name);
        contentStack.push(container);
        appendStatement(node.getBody());
        contentStack.pop();
    }

    /**
     * Comparisons may carry both the negated and the case-insensitive attributes, both derived
     * from the canonical operator.
     */
    public void visitComparison(ComparisonExpression node) throws RuleVisitException {
        appendBinaryOperation(node, "comparison", true, true);
    }

    /**
     * Flags come from the node's operator, then the output order is value, lower-limit,
     * upper-limit, with each limit wrapped in its own element.
     */
    public void visitBetween(BetweenExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("between");
        addToCurrent(container);

        int operator = node.getOperator();
        if (isNegatedOperator(operator)) {
            container.addAttribute("negated", "true");
        }
        if (! MessageTable.isCaseSensitive(operator)) {
            container.addAttribute("case-insensitive", "true");
        }
        contentStack.push(container);
        node.getValue().accept(this);
        NdNamedContent lower = new NdNamedContent("lower-limit");
        container.addElement(lower);
        contentStack.push(lower);
        node.getLowerLimit().accept(this);
        contentStack.pop();
        NdNamedContent upper = new NdNamedContent("upper-limit");
        container.addElement(upper);
        contentStack.push(upper);
        node.getUpperLimit().accept(this);
        contentStack.pop();
        contentStack.pop();
    }

    /**
     * Both sides are visited with the concat element on top, so they become its two children in
     * left-to-right order.
     */
    public void visitConcat(ConcatExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("concat");
        addToCurrent(container);
        contentStack.push(container);
        node.getLeft().accept(this);
        node.getRight().accept(this);
        contentStack.pop();
    }

    /**
     * Maps the constant's runtime type to a tag: built-in values go into a value attribute, and
     * all other kinds become element text; any other type fails with UnexpectedConstValue.
     */
    public void visitConstant(ConstantExpression node) throws RuleVisitException {
        Object value = node.getValue();
        NdNamedContent container;
        // A null value is written as the built-in "null", not as an empty string constant.
        if (value == null) {
            container = new NdNamedContent("const-built-in");
            container.addAttribute("value", "null");
        }
        else if (value instanceof Boolean) {
            container = new NdNamedContent("const-built-in");
            container.addAttribute("value", value.toString());
        }
        else if (value instanceof NdSpecialValueException) {
            container = new NdNamedContent("const-built-in");
            container.addAttribute("value", value.toString());
        }
        else if (value instanceof NdUnavailableValueException) {
            container = new NdNamedContent("const-built-in");
            container.addAttribute("value", "unavailable");
        }
        else if (value instanceof NdMoneyAmount) {
            container = new NdNamedContent("const-money");
            container.addElement(new NdText(value.toString()));
        }
        else if (value instanceof String) {
            // Escaping uses backslash sequences rather than XML entities, so a value made of a tab
            // and a quote, two characters, is written as four characters: backslash, t, backslash,
            // quote.
            container = new NdNamedContent("const-string");
            // escape control characters, quotes and backslashes
            String strValue = (String) value;
            // Characters other than the five handled ones are copied unchanged, so an empty string
            // yields empty text.
            StringBuffer xmlValue = new StringBuffer();
            for (int cnt = 0; cnt < strValue.length(); cnt++) {
                char currentChar = strValue.charAt(cnt);
                switch (currentChar) {
                case '\t': // Tab
                    xmlValue.append("\\t");
                    break;
                case '\n': // New line
                    xmlValue.append("\\n");
                    break;
                case '\r': // carriage return
                    xmlValue.append("\\r");
                    break;
                case '"':  // double quote
                    xmlValue.append("\\\"");
                    break;
                case '\\': // backslash
                    xmlValue.append("\\\\");
                    break;
                default:
                    xmlValue.append(currentChar);
                    break;
                }
            }
            container.addElement(new NdText(xmlValue.toString()));
        }
        else if (value instanceof NdDate) {
            container = new NdNamedContent("const-date");
            container.addElement(new NdText(value.toString()));
        }
        else if (value instanceof NdTime) {
            container = new NdNamedContent("const-time");
            container.addElement(new NdText(value.toString()));
        }
        else if (value instanceof NdTimestamp) {
            container = new NdNamedContent("const-time-stamp");
            container.addElement(new NdText(value.toString()));
        }
        else if (value instanceof Double) {
            container = new NdNamedContent("const-real");
            String valueText;
            // getDecimals returns -1 when no fraction length is recorded, and then Double.toString
            // is used; 1234.5 prints as 1234.5.
            int decimals = node.getDecimals();
            if (decimals != -1) {
                // With a recorded length the text is padded or rounded to exactly that many digits
                // with grouping off, so 1234.5 with 2 decimals becomes 1234.50; the default-locale
                // NumberFormat chooses the decimal separator.
                NumberFormat format = NumberFormat.getInstance();
                format.setMaximumFractionDigits(decimals);
                format.setMinimumFractionDigits(decimals);
                format.setGroupingUsed(false);
                valueText = format.format(((Double)value).doubleValue());
            }
            else {
                valueText = value.toString();
            }
            container.addElement(new NdText(valueText));
        }
        else if (value instanceof Long) {
            container = new NdNamedContent("const-integer");
            container.addElement(new NdText(value.toString()));
        }
        else {
            throw new RuleVisitException(NdStrings.format1("UnexpectedConstValue", value.toString()));
        }
        // The finished constant is attached only after its content is built, as it has no children
        // to visit.
        addToCurrent(container);
    }

    /**
     * Only an InstantiationExpression is accepted; its body is written exactly as
     * visitInstantiation writes it, but under a create element instead of instantiation.
     */
    public void visitCreate(CreateExpression node) throws RuleVisitException {
        RuleNode instantiation = node.getInstantiation();
        if (instantiation instanceof InstantiationExpression) {
            NdNamedContent container = new NdNamedContent("create");
            addToCurrent(container);
            contentStack.push(container);
            appendInstantiationBody((InstantiationExpression)instantiation);
            contentStack.pop();
        }
        else {
            throw new RuleVisitException(NdStrings.getString("InstantiationExpectedInCreate"));
        }
    }

    /**
     * The target expression is the only child of delete.
     */
    public void visitDelete(DeleteStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("delete");
        addToCurrent(container);
        contentStack.push(container);
        node.getTarget().accept(this);
        contentStack.pop();
    }

    /**
     * Operator code 501 is the only one that adds negated="true" to the empty-collection-test.
     */
    public void visitEmptyCollectionTest(EmptyCollectionTest node)
            throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("empty-collection-test");
        addToCurrent(container);

        if (node.getOperator() == 501)
            container.addAttribute("negated", "true");
        contentStack.push(container);
        node.getFirstOperand().accept(this);
        contentStack.pop();
    }

    /**
     * The same syntax is an assignment in statement position and a comparison otherwise, so the
     * top of the stack decides which element is produced.
     */
    public void visitAssignmentOrComparison(AssignmentOrComparison node) throws RuleVisitException {
        if (isStatementContext()) {

            int operator = node.getOperator();
            // In statement position only these four operator codes are accepted; any other code
            // throws a RuleVisitException before any assignment element is added.
            if (operator != 70
                && operator != 20
                && operator != 301
                && operator != 520) {
                throw new RuleVisitException("");
            }
            // Unlike the comparison branch, no operator element is written; the assignment holds
            // just the target and the value, in that order.
            NdNamedContent container = new NdNamedContent("assignment");
            addToCurrent(container);
            contentStack.push(container);
            node.getFirstOperand().accept(this);
            node.getSecondOperand().accept(this);
            contentStack.pop();
        }
        else {
            // Comparison in test position allows case-insensitivity but never the negated
            // attribute.
            appendBinaryOperation(node, "comparison", false, true);
        }
    }

    /**
     * The collection is visited first, then the type name is added; the type name node is cast to
     * IdentifierExpression, so only its plain name is written.
     */
    public void visitEveryIndexed(EveryIndexedExpression node)	throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("every-indexed");
        addToCurrent(container);

        contentStack.push(container);
        node.getCollection().accept(this);
        contentStack.pop();

        NdNamedContent typeName = new NdNamedContent("every-typename");
        typeName.addElement(new NdText(((IdentifierExpression)node.getTypeName()).getName()));
        container.addElement(typeName);
    }

    /**
     * Child order is loop type model, optional structured-collection, optional
     * structured-constraint, then do with the flattened body.
     */
    public void visitForEach(ForEachStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("for-each");
        addToCurrent(container);
        container.addElement(ContentTypeSpecs.parseContentModel(node.getTypeName()));
        contentStack.push(container);
        appendCollection(node.getCollection());
        appendConstraint(node.getConstraint());
        NdNamedContent loopBody = new NdNamedContent("do");
        container.addElement(loopBody);
        contentStack.push(loopBody);
        appendStatement(node.getBody());
        contentStack.pop();
        contentStack.pop();
    }

    /**
     * The identifier's name is stored as text in the element; it is not looked up or resolved.
     */
    public void visitIdentifier(IdentifierExpression node)
            throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("identifier");
        addToCurrent(container);
        container.addElement(new NdText(node.getName()));
    }

    /**
     * Builds if with a test child, a then child, and an else child only when an else body exists;
     * then and else receive flattened statements.
     */
    public void visitIf(IfStatement node) throws RuleVisitException {
        NdNamedContent conditional = new NdNamedContent("if");
        addToCurrent(conditional);
        contentStack.push(conditional);
        NdNamedContent condition = new NdNamedContent("test");
        conditional.addElement(condition);
        contentStack.push(condition);
        node.getCondition().accept(this);
        contentStack.pop();

        NdNamedContent action = new NdNamedContent("then");
        conditional.addElement(action);
        contentStack.push(action);
        appendStatement(node.getThenBody());
        contentStack.pop();

        RuleNode elseNode = node.getElseBody();
        if (elseNode != null) {
            NdNamedContent elseAction = new NdNamedContent("else");
            conditional.addElement(elseAction);
            contentStack.push(elseAction);
            appendStatement(elseNode);
            contentStack.pop();
        }

        contentStack.pop();
    }

    /**
     * The target comes first, then one index element per entry of the indices vector in the same
     * order, so a[i, j] yields target, index, index.
     */
    public void visitIndexed(IndexedExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("indexed");
        addToCurrent(container);
        contentStack.push(container);
        node.getTarget().accept(this);

        Vector indices = node.getIndices();
        for (int i=0; i < indices.size(); i++) {
            NdNamedContent indexContainer = new NdNamedContent("index");
            container.addElement(indexContainer);
            contentStack.push(indexContainer);
            ((RuleNode)(indices.elementAt(i))).accept(this);
            contentStack.pop();
        }
        contentStack.pop();
    }

    /**
     * Shared with visitCreate through appendInstantiationBody, which adds the type model and
     * optional initializer to whatever element is on top.
     */
    public void visitInstantiation(InstantiationExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("instantiation");
        addToCurrent(container);
        contentStack.push(container);
        appendInstantiationBody(node);
        contentStack.pop();
    }

    /**
     * The type spec is parsed once and reused in every branch below; the branch depends on
     * statement context, on the shape of the target, and on whether the type is known.
     */
    public void visitDeclaration(DeclarationStatement node) throws RuleVisitException {
        RuleNode target = node.getTarget();
        RuleNode initialization = node.getInitializer();
        String typeName = node.getTypeName();
        NdNamedContent typeSpec = ContentTypeSpecs.parseContentModel(typeName);

        if (isStatementContext()) {
            // A plain identifier target is either a typed variable or a named local object.
            if (target instanceof IdentifierExpression) {
                String name = ((IdentifierExpression)target).getName();
                // A type counts as known when the node is marked some, the environment contains
                // the type name, or it is a built-in type; only then is a variable-declaration
                // produced.
                if (node.isSome() || environment.containsName(typeName) || ContentTypeSpecs.isBuiltinType(typeName)) {
                    NdNamedContent declaration = new NdNamedContent("variable-declaration");
                    addToCurrent(declaration);
                    NdNamedContent varname = new NdNamedContent("variable-name");
                    varname.addElement(new NdText(name));
                    declaration.addElement(varname);
                    declaration.addElement(typeSpec);
                    // The some attribute is set only when the parsed type spec is a type element,
                    // so other content models ignore the marker.
                    if (node.isSome() && typeSpec.getName().equals("type")) {
                        typeSpec.addAttribute("some", "true");
                    }
                    contentStack.push(declaration);
                    // A declaration's initializer goes in structured-initial-value, unlike the
                    // structured-initializer used for named objects and instantiations.
                    appendWrappedStatement(initialization, "structured-initial-value");
                    contentStack.pop();
                }
                else {
                    // An unrecognized type name makes the identifier a local named object, with
                    // its name in object-name and its initializer in structured-initializer.
                    NdNamedContent object = new NdNamedContent("local-named-object");
                    addToCurrent(object);
                    NdNamedContent objname = new NdNamedContent("object-name");
                    objname.addElement(new NdText(name));
                    object.addElement(objname);
                    object.addElement(typeSpec);
                    contentStack.push(object);
                    appendStructuredInitializer(initialization);
                    contentStack.pop();
                }
            }
            else {
                // A non-identifier target, such as a member or indexed expression, is visited
                // first, and the type and initializer are added after it.
                NdNamedContent assignment = new NdNamedContent("instantiation-assignment");
                addToCurrent(assignment);
                contentStack.push(assignment);
                target.accept(this);
                assignment.addElement(typeSpec);
                appendStructuredInitializer(initialization);
                contentStack.pop();
            }
        }
        else {  // not a statement context: class test
            // In test position the same syntax becomes a class test of target against type,
            // negated when the node says so; its initializer is not written.
            NdNamedContent classTest = new NdNamedContent("class-test");
            addToCurrent(classTest);
            if (node.isNegated()) {
                classTest.addAttribute("negated", "true");
            }
            contentStack.push(classTest);
            target.accept(this);
            classTest.addElement(typeSpec);
            contentStack.pop();
        }
    }

    /**
     * it has no content and no children, so it is added as an empty element.
     */
    public void visitIt(ItExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("it");
        addToCurrent(container);
    }

    /**
     * isWhile picks the while or until tag for the condition wrapper, and the flattened body
     * follows in do.
     */
    public void visitLoop(LoopStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("loop");
        addToCurrent(container);
        contentStack.push(container);

        NdNamedContent test = new NdNamedContent(node.isWhile() ? "while" : "until");
        container.addElement(test);
        contentStack.push(test);
        node.getCondition().accept(this);
        contentStack.pop();

        NdNamedContent loopBody = new NdNamedContent("do");
        container.addElement(loopBody);
        contentStack.push(loopBody);
        appendStatement(node.getBody());
        contentStack.pop();
        contentStack.pop();
    }

    /**
     * The member name decides the form: a call gives a method with object, method-name and
     * arguments; an identifier gives a member-property; anything else throws.
     */
    public void visitMember(MemberExpression node) throws RuleVisitException {
        RuleNode name = node.getMemberName();
        if (name instanceof CallExpression) {
            NdNamedContent container = new NdNamedContent("method");
            addToCurrent(container);
            contentStack.push(container);
            node.getObject().accept(this);
            NdNamedContent method = new NdNamedContent("method-name");
            method.addElement(new NdText(((CallExpression)name).getFunctionName()));
            container.addElement(method);
            // The arguments become children of the method element, which is still on top of the
            // stack, and follow the method-name.
            appendCallArguments((CallExpression)name);
            contentStack.pop();
        }
        else if (name instanceof IdentifierExpression) {
            NdNamedContent container = new NdNamedContent("member-property");
            addToCurrent(container);
            contentStack.push(container);
            node.getObject().accept(this);
            NdNamedContent property = new NdNamedContent("prop-name");
            property.addElement(new NdText(((IdentifierExpression)name).getName()));
            container.addElement(property);
            contentStack.pop();
        }
        else {
            throw new RuleVisitException(NdStrings.getString("CallOrIdentifierInMember"));
        }
    }

    /**
     * Only two modifier codes are mapped, to raw and available; any other code throws with the
     * operator's name from MessageTable.
     */
    public void visitModifier(ModifierExpression node) throws RuleVisitException {
        NdNamedContent container;
        int code = node.getOperatorCode();
        switch (code) {
            case 180:
                container = new NdNamedContent("raw");
                break;
            case 181:
                container = new NdNamedContent("available");
                break;
            default:
                throw new RuleVisitException(NdStrings.format1("UnexpectedModifier", MessageTable.getOperatorName(code)));
        }
        addToCurrent(container);
        contentStack.push(container);
        node.getOperand().accept(this);
        contentStack.pop();
    }

    /**
     * Pair and simple arithmetic nodes both produce the same arithmetic element, with no negation
     * or case attributes.
     */
    public void visitArithmeticPair(ArithmeticPairExpression node) throws RuleVisitException {
        appendOperation(node, "arithmetic");
    }

    /**
     * The negated operand is the only child of not.
     */
    public void visitNot(NotExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("not");
        addToCurrent(container);
        contentStack.push(container);
        node.getOperand().accept(this);
        contentStack.pop();
    }

    /**
     * The element's tag is the operator name MessageTable gives for the property code, so the tag
     * depends on that table, not on a fixed string here.
     */
    public void visitProperty(PropertyExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent(MessageTable.getOperatorName(node.getPropertyCode()));
        addToCurrent(container);
        NdNamedContent name = new NdNamedContent("prop-name");
        name.addElement(new NdText(node.getPropertyName()));
        container.addElement(name);
    }

    public void visitArithmeticSimple(ArithmeticExpression node) throws RuleVisitException {
        appendOperation(node, "arithmetic");
    }

    /**
     * The operator element is added before the operand is visited, so the sign precedes the value
     * in the output.
     */
    public void visitPlusMinusUnary(UnaryExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("plus-minus-unary");
        addToCurrent(container);
        container.addElement(operatorElement(node.getOperatorCode()));
        contentStack.push(container);
        node.getOperand().accept(this);
        contentStack.pop();
    }

    /**
     * Child order is quantifier, type model, optional collection, optional constraint, and test;
     * the quantifier element itself holds the count text.
     */
    public void visitQuantifiedTest(QuantifiedTest node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("quantified-test");
        addToCurrent(container);
        int quantifier = node.getQuantifierCode();
        NdNamedContent quantifierName = operatorElement(quantifier);
        // "every" and "zero" carry no count
        if (quantifier != 65 && quantifier != 150) {
            String count = new Integer(node.getCount()).toString();
            quantifierName.addElement(new NdText(count));
        }
        container.addElement(quantifierName);
        container.addElement(ContentTypeSpecs.parseContentModel(node.getTypeName()));
        contentStack.push(container);
        appendCollection(node.getCollection());
        appendConstraint(node.getConstraint());
        NdNamedContent test = new NdNamedContent("test");
        container.addElement(test);
        contentStack.push(test);
        node.getTest().accept(this);
        contentStack.pop();
        contentStack.pop();
    }

    /**
     * The numeric value comes first and the unit name follows as text in a unit element.
     */
    public void visitQuantity(QuantityExpression node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("quantity");
        addToCurrent(container);
        contentStack.push(container);
        node.getValue().accept(this);
        NdNamedContent unit = new NdNamedContent("unit");
        unit.addElement(new NdText(node.getUnit()));
        container.addElement(unit);
        contentStack.pop();
    }

    /**
     * Relations share the comparison tag and accept both the negated and the case-insensitive
     * attributes.
     */
    public void visitRelation(RelationExpression node) throws RuleVisitException {
        appendBinaryOperation(node, "comparison", true, true);
    }

    /**
     * A return with no value produces an empty return element.
     */
    public void visitReturn(ReturnStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("return");
        addToCurrent(container);

        RuleNode value = node.getValue();
        if (value != null) {
            contentStack.push(container);
            value.accept(this);
            contentStack.pop();
        }
    }

    /**
     * No enclosing rule element is made: the condition and the actions are added as siblings to
     * the current container, in the order condition, then, else.
     */
    public void visitRule(RuleStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("rule-condition");
        addToCurrent(container);
        contentStack.push(container);
        node.getCondition().accept(this);
        contentStack.pop();

        container = new NdNamedContent("rule-action-then");
        addToCurrent(container);
        contentStack.push(container);
        appendStatement(node.getThenAction());
        contentStack.pop();

        // The else part is added only when present, so a rule yields two or three elements.
        if (node.getElseAction() != null) {
            container = new NdNamedContent("rule-action-else");
            addToCurrent(container);
            contentStack.push(container);
            appendStatement(node.getElseAction());
            contentStack.pop();
        }
    }

    /**
     * The subject is visited first; each case then adds its own case element through visitCase
     * while select is on top, and otherwise is added last when present.
     */
    public void visitSelect(SelectStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("select");
        addToCurrent(container);
        if (! MessageTable.isCaseSensitive(node.getOperator())) {
            container.addAttribute("case-insensitive", "true");
        }
        contentStack.push(container);
        node.getSubject().accept(this);

        Vector cases = node.getCases();
        for (int i=0; i < cases.size(); i++) {
            ((RuleNode)(cases.elementAt(i))).accept(this);
        }

        RuleNode otherwise = node.getOtherwise();
        if (otherwise != null) {
            NdNamedContent action = new NdNamedContent("otherwise");
            container.addElement(action);
            contentStack.push(action);
            appendStatement(otherwise);
            contentStack.pop();
        }
        contentStack.pop();
   }

    /**
     * The thrown expression is the only child of throw.
     */
    public void visitThrow(ThrowStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("throw");
        addToCurrent(container);
        contentStack.push(container);
        node.getExpression().accept(this);
        contentStack.pop();
    }

    /**
     * The body is flattened into try-body, each catch clause adds its own catch element, and
     * finally follows when present, so the order is body, catches, finally.
     */
    public void visitTry(TryStatement node) throws RuleVisitException {
        NdNamedContent container = new NdNamedContent("try");
        addToCurrent(container);

        contentStack.push(container);
        NdNamedContent body = new NdNamedContent("try-body");
        container.addElement(body);
        contentStack.push(body);
        appendStatement(node.getBody());
        contentStack.pop();

        Vector catches = node.getCatches();
        for (int i=0; i < catches.size(); i++) {
            ((RuleNode)(catches.elementAt(i))).accept(this);
        }

        RuleNode finallyBlock = node.getFinally();
        if (finallyBlock != null) {
            NdNamedContent finallyElement = new NdNamedContent("finally");
            container.addElement(finallyElement);
            contentStack.push(finallyElement);
            appendStatement(finallyBlock);
            contentStack.pop();
        }
        contentStack.pop();
    }

    /**
     * Logical and arithmetic operations use this shortcut, which turns off both optional
     * attributes.
     */
    private void appendOperation(OperationNode operation, String tag)
            throws RuleVisitException {
        appendBinaryOperation(operation, tag, false, false);
    }

    /**
     * Writes the element in the order first operand, operator, second operand; the operator
     * element is built before any operand is visited, so an unmapped operator throws before
     * children are added.
     */
    private void appendBinaryOperation(
            OperationNode operation, String tag, boolean negationOk, boolean ignoreCaseOk)
            throws RuleVisitException {
        NdNamedContent container = new NdNamedContent(tag);
        addToCurrent(container);
        // The operator is canonicalized before both the tag lookup and the attribute checks, so
        // equivalent codes give the same output.
        int operator = MessageTable.canonicalOperator(operation.getOperator());
        NdNamedContent operatorName = operatorElement(operator);
        // Negation is only flagged when the caller allows it, even if the operator code is in the
        // negated list.
        if (negationOk && isNegatedOperator(operator)) {
            container.addAttribute("negated", "true");
        }
        if (ignoreCaseOk && ! MessageTable.isCaseSensitive(operator)) {
            container.addAttribute("case-insensitive", "true");
        }
        contentStack.push(container);
        operation.getFirstOperand().accept(this);
        container.addElement(operatorName);
        operation.getSecondOperand().accept(this);
        contentStack.pop();
    }

    /**
     * Each statement is visited in order and lands in whatever container is on top, so the caller
     * decides the parent.
     */
    private void appendBlockStatements(BlockStatement block)
            throws RuleVisitException {
        Vector statements = block.getStatements();
        for (int i=0; i < statements.size(); i++) {
            ((RuleNode)(statements.elementAt(i))).accept(this);
        }
    }

    /**
     * Flattens a block so its statements go directly into the current element; any other node is
     * visited as a single statement.
     */
    private void appendStatement (RuleNode node) throws RuleVisitException {
        if (node instanceof BlockStatement) {
            appendBlockStatements((BlockStatement)node);
        }
        else {
            node.accept(this);
        }
    }

    /**
     * Without parameter names every argument gets a positional arg wrapper; with names each gets a
     * binding holding parameter-name and value, and parameterNames[i] is read for each argument
     * index, so the name array must be at least as long as the argument list.
     */
    private void appendCallArguments(CallExpression node)
            throws RuleVisitException {
        String[] parameterNames = node.getParameterNames();
        Vector arguments = node.getArguments();
        if (parameterNames == null) {
            for (int i=0; i < arguments.size(); i++) {
                NdNamedContent argContainer = new NdNamedContent("arg");
                addToCurrent(argContainer);
                contentStack.push(argContainer);
                appendArgument((RuleNode)(arguments.elementAt(i)));
                contentStack.pop();
            }
        }
        else {
            for (int i=0; i < arguments.size(); i++) {
                NdNamedContent argContainer = new NdNamedContent("binding");
                addToCurrent(argContainer);
                NdNamedContent name = new NdNamedContent("parameter-name");
                name.addElement(new NdText(parameterNames[i]));
                argContainer.addElement(name);
                contentStack.push(argContainer);
                appendArgument((RuleNode)(arguments.elementAt(i)));
                contentStack.pop();
            }
        }
    }

    /**
     * A missing argument is written as the built-in value unknown, so a position left empty still
     * produces an element.
     */
    private void appendArgument(RuleNode argNode) throws RuleVisitException {
        if (argNode != null) {
            argNode.accept(this);
        }
        else {
            NdNamedContent container = new NdNamedContent("const-built-in");
            container.addAttribute("value", "unknown");
            addToCurrent(container);
        }
    }

    /**
     * Adds the type model and then the optional structured-initializer to the element on top,
     * which visitCreate and visitInstantiation have already pushed.
     */
    private void appendInstantiationBody(InstantiationExpression instantiation)
            throws RuleVisitException {
        addToCurrent(ContentTypeSpecs.parseContentModel(instantiation.getTypeName()));
        appendStructuredInitializer(instantiation.getInitializer());
    }

    private void appendStructuredInitializer(RuleNode initializer)
            throws RuleVisitException {
        appendWrappedStatement(initializer, "structured-initializer");
    }

    /**
     * A null node adds nothing, so an absent initializer leaves no empty wrapper behind.
     */
    private void appendWrappedStatement(RuleNode node, String wrapper)
            throws RuleVisitException {
        if (node != null) {
            NdNamedContent container = new NdNamedContent(wrapper);
            addToCurrent(container);
            contentStack.push(container);
            appendStatement(node);
            contentStack.pop();
        }
    }

    /**
     * An absent collection adds no element; when present, the collection expression is wrapped in
     * structured-collection.
     */
    private void appendCollection(RuleNode collection)
            throws RuleVisitException {
        if (collection != null) {
            NdNamedContent container = new NdNamedContent("structured-collection");
            addToCurrent(container);
            contentStack.push(container);
            collection.accept(this);
            contentStack.pop();
        }
    }

    /**
     * An absent constraint adds no element; when present, the constraint expression is wrapped in
     * structured-constraint.
     */
    private void appendConstraint(RuleNode constraint)
            throws RuleVisitException {
        if (constraint != null) {
            NdNamedContent container = new NdNamedContent("structured-constraint");
            addToCurrent(container);
            contentStack.push(container);
            constraint.accept(this);
            contentStack.pop();
        }
    }

    /**
     * Every element is attached to the container on top of the stack; visit methods call this
     * before pushing, so the stack and the tree always agree.
     */
    private void addToCurrent(NdNamedContent content) {
        ((NdContentContainer)contentStack.peek()).addElement(content);
    }
    
    /**
     * Decides statement position from the innermost open element: a named element counts when its
     * name is a key in RuleTextRenderer.BLOCK_TAGS; at the unnamed root, wholeRuleSet decides.
     */
    private boolean isStatementContext() {
        boolean statementContext = false;
        NdContentContainer current = (NdContentContainer)contentStack.peek();
        if (current instanceof NdNamedContent) {
            String name = ((NdNamedContent)current).getName();
            statementContext = RuleTextRenderer.BLOCK_TAGS.get(name) != null;
        }
        else {  // if the container is not a tag-based class, return statement-ness of current context
            statementContext = wholeRuleSet;
        }
        return(statementContext);
    }

    /**
     * Canonicalizes the code and maps it to an operator tag; several codes share one tag, for
     * example 20, 70 and 1000 all give eq, and an unmapped code throws with its MessageTable name.
     */
    private NdNamedContent operatorElement(int operator) throws RuleVisitException {

        operator = MessageTable.canonicalOperator(operator);
        String code;
        switch (operator) {
            case 10:
                code = "and";
                break;
            case 11:
                code = "or";
                break;
            case 20:
            case 70:
            case 1000:
                code = "eq";
                break;
            case 21:
            case 1025:
                code = "ne";
                break;
            case 22:
            case 1100:
                code = "le";
                break;
            case 23:
            case 1050:
                code = "lt";
                break;
            case 24:
            case 1200:
                code = "ge";
                break;
            case 25:
            case 1150:
                code = "gt";
                break;
            case 26:
            case 260:
            case 700:
            case 713:
                code = "string-starts-with";
                break;
            case 27:
            case 261:
            case 701:
            case 714:
                code = "string-ends-with";
                break;
            case 28:
            case 262:
            case 702:
            case 715:
                code = "string-contains";
                break;
            case 29:
            case 263:
            case 709:
            case 710:
                code = "string-is-contained-in";
                break;
            case 30:
            case 534:
            case 540:
                code = "plus";
                break;
            case 31:
            case 535:
            case 541:
                code = "minus";
                break;
            case 32:
            case 542:
                code = "times";
                break;
            case 33:
            case 543:
                code = "divided-by";
                break;
            case 34:
                code = "int-div";
                break;
            case 35:
                code = "mod";
                break;
            case 65:
                code = "every";
                break;
            case 66:
                code = "at-least";
                break;
            case 67:
                code = "at-most";
                break;
            case 68:
                code = "exactly";
                break;
            case 150:
                code = "zero";
                break;
            case 220:
            case 530:
                code = "increment-by";
                break;
            case 221:
            case 531:
                code = "decrement-by";
                break;
            case 222:
            case 532:
                code = "multiply-by";
                break;
            case 223:
            case 533:
                code = "divide-by";
                break;
            case 1500:
            case 1501:
            case 1502:
            case 1503:
                code = "string-regex-exactly-matches";
                break;
            case 1504:
            case 1505:
            case 1506:
            case 1507:
                code = "string-regex-contains-match";
                break;
            default:
                throw new RuleVisitException(NdStrings.format1("UnhandledOperator", MessageTable.getOperatorName(operator)));
        }
        return (new NdNamedContent(code));
    }
    
    /**
     * Lists the codes that add negated="true"; some of them also map to string tags in
     * operatorElement, so 713 yields string-starts-with marked as negated.
     */
    private boolean isNegatedOperator(int operator) {
        boolean negated = false;
        switch(operator) {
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
                negated = true;
        }
        return(negated);
    }
}
