/*
 * Converts the items of a parsed rule base into repository content objects and saves them through
 * MigrationHelper. convert walks the rule base items once and picks a create method for each item
 * by its runtime type. Each create method gets a content object from a factory, fills in the name
 * and comment through fillItemContent, then copies types, bodies and children, building
 * parameters, properties, rule set members and enumeration items along the way. Most factories
 * take their project from the migrationContext2 field, which convert sets before any create method
 * runs. Named objects and variables can go into one group and free rules into one default rule
 * set, and both are saved after the loop.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdClassEventHandler;
import com.quarilix.engines.rules.NdEnumeration;
import com.quarilix.engines.rules.NdEnumerationItem;
import com.quarilix.engines.rules.NdEventHandler;
import com.quarilix.engines.rules.NdFunction;
import com.quarilix.engines.rules.NdFunctionalItem;
import com.quarilix.engines.rules.NdNamedItem;
import com.quarilix.engines.rules.NdParameter;
import com.quarilix.engines.rules.NdPattern;
import com.quarilix.engines.rules.NdProperty;
import com.quarilix.engines.rules.NdPropertyEventHandler;
import com.quarilix.engines.rules.NdRule;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.NdSourcePosition;
import com.quarilix.engines.rules.NdStaticObjectClass;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.NdVariable;
import com.quarilix.engines.rules.DeclaredClass;
import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.IndexedType;
import com.quarilix.engines.rules.expressions.NdExpression;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromBomConstructContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationItemContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContentFactory;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstructContentFactory;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionalContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPatternContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPriorityTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeListContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlTemporalConstraintsContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;

import java.io.File;
import java.util.StringTokenizer;

public class RuleBaseSrlConverter extends AbstractMigrator {
    /**
     * Set by convert and read by each create method that needs a project for its factory, so it
     * holds the context of the rule base currently being converted and is overwritten on each call
     * to convert.
     */
    private NdMigrationContext migrationContext2;
    private static final String EMPTY_STRING = "";

    public RuleBaseSrlConverter(MigrationNotifier mi) {
        super(mi);

    }

    /**
     * Returns an empty string when there is no expression or no source position. Otherwise it
     * takes the parse string and, only if it is wrapped in braces, drops the braces and at most
     * one newline at each end. For example "{\nx = 1;\n}" becomes "x = 1;", while "x = 1;" is
     * returned unchanged.
     */
    private String getExpressionBody(NdExpression body) {
        if (body == null)
            return EMPTY_STRING;

        if (body.getSourcePosition() == null)
            return EMPTY_STRING;

        String result = body.getParseString();
        // Both ends must match for the braces to be removed, so a string that only starts with "{"
        // keeps all its text.
        if (result.startsWith("{") && result.endsWith("}")) {
            result = result.substring(1, result.length() - 1);
            if (result.startsWith("\n")) {
                result = result.substring(1);
            }
            if (result.endsWith("\n")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Keeps a null name as null so that callers can pass a missing type name through without a
     * separate check.
     */
    private String toDisplayName(String name) {
        return (name != null) ? NdCollection.getCollectionDisplayName(name) : null;
    }

    /**
     * Joins the non-blank lines of a comment with single newlines after trimming each line and
     * dropping one leading "//". For example "// first\r\n\r\n  // second " becomes
     * "first\nsecond". An empty comment is returned as it is.
     */
    private String normalizeComment(String comment) {
        if (comment.length() == 0) {
            return comment;
        }

        // Using both '\n' and '\r' as delimiters splits Windows and Unix line endings alike, and
        // the tokenizer yields no empty tokens between adjacent delimiters.
        StringTokenizer st = new StringTokenizer(comment, "\n\r");
        StringBuffer result = new StringBuffer();

        boolean firstLine = true;
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            line = line.trim();
            if (line.length() == 0)
                continue;

            int pos = 0;
            if (line.startsWith("//")) {
                pos = 2;
                line = line.substring(pos);
            }
            // Trimmed again because text after "//" usually starts with a space.
            line = line.trim();

            // The newline goes before each line except the first, so the result has no trailing
            // newline.
            if (!firstLine)
                result.append('\n');
            result.append(line);
            firstLine = false;
        }

        return new String(result);
    }

    /**
     * Shared first step of most create methods: it sets the name and the normalized comment on any
     * entity content. The name comes from toString rather than getName, and only declared classes
     * get the collection display form.
     */
    private void fillItemContent(NdPromSrlEntityContent content, NdNamedItem item) {
        String name = item.toString();
        if (name != null && item instanceof DeclaredClass)
            name = NdCollection.getCollectionDisplayName(name);
        content.setNameContent(MigrationHelper.createTextContent(name));
        content.setCommentContent(MigrationHelper.createTextContent(normalizeComment(item.getComment())));
    }

    /**
     * Fills what functions and rule sets have in common: name and comment, return type, parameters
     * and execution mode. Parameters are inserted at their own index, so the content keeps the
     * declared order.
     */
    private void fillFunctionalContent(NdPromSrlFunctionalContent content, NdFunctionalItem function) {
        fillItemContent(content, function);
        NdType type = function.getReturnType();
        if (type != null)
            content.setSrlGenericTypeContent(MigrationHelper.convertGenericType(toDisplayName(type.getName())));

        NdParameter[] params = function.getParameters();
        if (params != null) {
            for (int i = 0; i < params.length; i++)
                content.insertSrlParameterContentAt(createParameterContent(params[i]), i);
        }

        // The execution mode is written only when it was explicitly set and its displayed form is
        // not empty, so default modes leave the content without an execution mode.
        if (function.isExecutionModeExplicitlySet()) {
            String executionMode = function.getDisplayedExecutionMode();
            if (executionMode != null && executionMode.length() > 0)
                content.setFunctionalExecutionModeContent(MigrationHelper.createTextContent(executionMode));
        }
    }

    // Maps an engine event code to the event type of the repository content
    private int toEventType(int eventType) {
        // Several engine codes can map to one content type, for example both 112 and 118 give 5.
        // Any code not listed falls through to the exception below.
        switch (eventType) {
            case 112:
            case 118:
                return 5;
            case 115:
            case 119:
                return 6;
            case 171:
                return 1;
            case 172:
                return 3;
            case 173:
                return 2;
            case 175:
                return 4;
        }

        // Should never be here
        throw new IllegalArgumentException();
    }

    /**
     * Common part of class and property event rules: name, comment, mapped event type, event class
     * name and body text. The execution mode is copied whenever it is non-null, even if empty,
     * unlike fillFunctionalContent.
     */
    private void fillEventRuleContent(NdPromSrlEventRuleContent content, NdEventHandler eventRule) {
        fillItemContent(content, eventRule);
        // toEventType throws IllegalArgumentException for an unlisted event code, which stops the
        // conversion of the whole rule base.
        content.setEventType(toEventType(eventRule.getEvent()));
        content.setClassNameContent(MigrationHelper.createTextContent(eventRule.getEventClass().getName()));
        content.setSrlBodyContent(MigrationHelper.createBodyContent(getExpressionBody(eventRule.getBody())));
        String execMode = eventRule.getDisplayedExecutionMode();
        if (execMode != null)
            content.setFunctionalExecutionModeContent(MigrationHelper.createTextContent(execMode));
    }

    /**
     * Adds the watched property name on top of the common event rule fields.
     */
    private NdPromSrlEventRuleContent createPropertyEventRuleContent(NdPropertyEventHandler eventRule) {
        NdPromSrlEventRuleContent content = NdPromSrlConstructContentFactory.newSrlEventRuleContent(migrationContext2.getProject());
        fillEventRuleContent(content, eventRule);
        content.setPropertyNameContent(MigrationHelper.createTextContent(eventRule.getEventClassProperty().getName()));
        return content;
    }

    /**
     * For an indexed type the element type name is used, so a property indexed over some element
     * type is stored with that element type. A null property gives "object". Variables also pass
     * through here, as the call from createVariableContent shows.
     */
    private String getPropertyTypeName(NdProperty property) {
        String genType = EMPTY_STRING;
        if (property != null) {
            NdType type = property.getType();
            IndexedType indexedType = type.asNdIndexedType();
            if (indexedType != null)
                genType = toDisplayName(indexedType.getElementType().getName());
            else
                genType = toDisplayName(type.getName());
        } else
            genType = "object";

        return genType;
    }

    /**
     * Properties carry only a name and a generic type; their comments are not copied.
     */
    private NdPromSrlPropertyContent createPropertyContent(NdProperty property) throws NdClassImportException {
        NdPromSrlPropertyContent content = NdPromBomConstructContentFactory.newSrlPropertyContent();
        content.setNameContent(MigrationHelper.createTextContent(property.getName()));
        content.setSrlGenericTypeContent(MigrationHelper.convertGenericType(getPropertyTypeName(property)));
        return content;
    }

    /**
     * Builds class content with name and comment, an optional execution mode keyword, the
     * superclass, the initializer body and the declared properties in order.
     */
    private NdPromSrlClassContent createClassContent(DeclaredClass classItem) throws NdRomException, NdClassImportException {
        NdPromSrlClassContent content = NdPromBomConstructContentFactory.newSrlClassContent(migrationContext2.getProject());
        fillItemContent(content, classItem);

        // The keyword is written only for an explicitly set mode, and compiled versus interpreted
        // is chosen from isCompiledClass.
        if (classItem.isExecutionModeExplicitlySet()) {
            if (classItem.isCompiledClass())
                content.setClassExecutionModeContent(NdPromTextContentFactory.newTextContent(NdClass.KEYWORD_COMPILED));
            else
                content.setClassExecutionModeContent(NdPromTextContentFactory.newTextContent(NdClass.KEYWORD_INTERPRETED));
        }

        NdClass superClass = classItem.getParent();
        if (superClass != null)
            content.setSuperclassTypeContent(MigrationHelper.convertGenericType(toDisplayName(superClass.getName())));

        NdExpression body = classItem.getInitializer();
        if (body != null)
            content.setSrlInitializerContent(MigrationHelper.createInitializerContent(getExpressionBody(body)));

        // Only declared properties are copied, so inherited ones stay with the superclass content.
        NdProperty[] properties = classItem.getDeclaredProperties();
        for (int i = 0; i < properties.length; i++)
            content.insertSrlPropertyContentAt(createPropertyContent(properties[i]), i);

        return content;
    }

    /**
     * Class event rules need nothing beyond the common fields set by fillEventRuleContent.
     */
    private NdPromSrlEventRuleContent createClassEventRuleContent(NdClassEventHandler eventRule) {
        NdPromSrlEventRuleContent content = NdPromSrlConstructContentFactory.newSrlEventRuleContent(migrationContext2.getProject());
        fillEventRuleContent(content, eventRule);
        return content;
    }

    /**
     * Returns null when the pattern has no constraint. Otherwise one outer pair of parentheses is
     * removed when present, for example "(age > 18)" becomes "age > 18".
     */
    private String getPatternConstraint(NdPattern pattern) {
        String patternConstraint = null;
        NdExpression expr = pattern.getConstraint();
        if (expr != null) {
            patternConstraint = expr.getParseString();
            if (patternConstraint.startsWith("(") && patternConstraint.endsWith(")"))
                patternConstraint = patternConstraint.substring(1, patternConstraint.length() - 1);
        }
        return patternConstraint;
    }

    /**
     * Builds pattern content with name, comment, type, constraint and an optional collection
     * expression taken from its raw parse string.
     */
    private NdPromSrlPatternContent createPatternContent(NdPattern pattern) {
        NdPromSrlPatternContent content = NdPromSrlConstructContentFactory.newSrlPatternContent(migrationContext2.getProject());
        fillItemContent(content, pattern);

        NdType type = pattern.getType();
        if (type != null)
            content.setSrlGenericTypeContent(MigrationHelper.convertGenericType(toDisplayName(type.getName())));

        // The constraint content is always set, even when getPatternConstraint returns null.
        content.setSrlConstraintContent(MigrationHelper.createConstraintContent(getPatternConstraint(pattern)));

        NdExpression collExpr = pattern.getCollection();
        if (collExpr != null)
            content.setSrlCollectionContent(MigrationHelper.createCollectionContent(collExpr.getParseString()));

        return content;
    }

    /**
     * Variables take their type through getPropertyTypeName, so a variable with an indexed type is
     * stored with its element type.
     */
    private NdPromSrlVariableContent createVariableContent(NdVariable variable) throws NdClassImportException {
        NdPromSrlVariableContent content = NdPromSrlConstructContentFactory.newSrlVariableContent(migrationContext2.getProject());
        fillItemContent(content, variable);
        content.setSrlGenericTypeContent(MigrationHelper.convertGenericType(getPropertyTypeName(variable)));

        NdExpression initialValue = variable.getInitialValue();
        if (initialValue != null)
            content.setSrlInitialValueContent(MigrationHelper.createInitialValueContent(getExpressionBody(initialValue)));

        return content;
    }

    /**
     * Builds enumeration item content whose container receives the item name as one NdText
     * element.
     */
    private NdPromSrlEnumerationItemContent createEnumerationItemContent(NdEnumerationItem ei) {
        NdPromSrlEnumerationItemContent eiContent = NdPromBomConstructContentFactory.newSrlEnumerationItemContent();
        NdContentContainer container = eiContent.getContentContainer();
        for (int i = 0; i < container.getElementCount(); i++)
            container.removeElementAt(0);
        container.addElement(new NdText(ei.getName()));
        return eiContent;
    }

    /**
     * Items are inserted at their own index, so the enumeration keeps its declared order.
     */
    private NdPromSrlEnumerationContent createEnumerationContent(NdEnumeration enumeration) throws NdRomException {
        NdPromSrlEnumerationContent content = NdPromBomConstructContentFactory.newSrlEnumerationContent(migrationContext2.getProject());
        fillItemContent(content, enumeration);

        NdEnumerationItem[] items = enumeration.getEnumerationItems();

        for (int i = 0; i < items.length; i++)
            content.insertSrlEnumerationItemContentAt(createEnumerationItemContent(items[i]), i);

        return content;
    }

    /**
     * A reason code is only the property name, with no type or comment.
     */
    private NdPromSrlReasonCodeContent createReasonCodeContent(NdProperty property) {
        NdPromSrlReasonCodeContent content = NdPromSrlConstructContentFactory.newSrlReasonCodeContent();
        content.setNameContent(MigrationHelper.createTextContent(property.getName()));
        return content;
    }

    /**
     * A static object class whose parent is NdReasonCodeList becomes a reason code list: one
     * reason code per declared property in order, and the initializer body is passed on as text.
     */
    private NdPromSrlReasonCodeListContent createReasonCodeListContent(NdStaticObjectClass nsoc) {
        NdPromSrlReasonCodeListContent content = NdPromSrlConstructContentFactory.newSrlReasonCodeListContent(migrationContext2.getProject());
        fillItemContent(content, nsoc);

        NdProperty[] properties = nsoc.getDeclaredProperties();
        for (int i = 0; i < properties.length; i++)
            content.insertSrlReasonCodeContentAt(createReasonCodeContent(properties[i]), i);

        // getExpressionBody returns an empty string when there is no initializer, so this call
        // also runs for lists without one.
        content.setSrlReasonCodeContentsByInitializer(getExpressionBody(nsoc.getInitializer()));

        return content;
    }

    /**
     * Other static object classes become named objects, with the parent class used as the object
     * type rather than as a superclass.
     */
    private NdPromSrlNamedObjectContent createNamedObjectContent(NdStaticObjectClass nsoc) throws NdClassImportException {
        NdPromSrlNamedObjectContent content = NdPromSrlConstructContentFactory.newSrlNamedObjectContent(migrationContext2.getProject());
        fillItemContent(content, nsoc);

        NdClass superClass = nsoc.getParent();
        if (superClass != null)
            content.setSrlGenericTypeContent(MigrationHelper.convertGenericType(toDisplayName(superClass.getName())));

        NdExpression body = nsoc.getInitializer();
        if (body != null)
            content.setSrlInitializerContent(MigrationHelper.createInitializerContent(getExpressionBody(body)));

        NdProperty[] properties = nsoc.getDeclaredProperties();
        for (int i = 0; i < properties.length; i++)
            content.insertSrlPropertyContentAt(createPropertyContent(properties[i]), i);

        return content;
    }

    /**
     * Parameters, unlike properties, keep their comments, normalized the same way as item
     * comments.
     */
    private NdPromSrlParameterContent createParameterContent(NdParameter param) {
        NdPromSrlParameterContent content = NdPromSrlConstructContentFactory.newSrlParameterContent();
        content.setNameContent(MigrationHelper.createTextContent(param.getName()));
        content.setCommentContent(MigrationHelper.createTextContent(normalizeComment(param.getComment())));
        NdType paramType = param.getType();
        if (paramType != null)
            content.setSrlGenericTypeContent(MigrationHelper.convertGenericType(toDisplayName(paramType.getName())));
        return content;
    }

    /**
     * The body is always set, as an empty string when the function has no body or no source
     * position.
     */
    private NdPromSrlFunctionContent createFunctionContent(NdFunction function) {
        NdPromSrlFunctionContent content = NdPromSrlConstructContentFactory.newSrlFunctionContent(migrationContext2.getProject());
        fillFunctionalContent(content, function);
        NdExpression body = function.getBody();
        content.setSrlBodyContent(MigrationHelper.createBodyContent(getExpressionBody(body)));
        return content;
    }

    /**
     * Rule set members are placed in one ordered list by kind: named objects, variables, patterns,
     * rules, then event handlers. ruleSetPos holds the index where the next kind starts. For
     * example, 2 named objects and 3 variables put the variables at 2 to 4 and the first pattern
     * at 5.
     */
    private NdPromSrlRulesetContent createRulesetContent(NdRuleSet ruleSet) throws NdClassImportException {
        NdPromSrlRulesetContent content = NdPromSrlConstructContentFactory.newSrlRulesetContent(migrationContext2.getProject());
        fillFunctionalContent(content, ruleSet);

        NdStaticObjectClass[] nsocs = ruleSet.getNamedObjects();
        for (int i = 0; i < nsocs.length; i++)
            content.insertSrlRulesetItemContentAt(createNamedObjectContent(nsocs[i]), i);

        int ruleSetPos = nsocs.length;
        NdVariable[] variables = ruleSet.getVariables();
        for (int i = 0; i < variables.length; i++)
            content.insertSrlRulesetItemContentAt(createVariableContent(variables[i]), ruleSetPos + i);

        ruleSetPos += variables.length;
        NdPattern[] patterns = ruleSet.getPatterns();
        for (int i = 0; i < patterns.length; i++)
            content.insertSrlRulesetItemContentAt(createPatternContent(patterns[i]), ruleSetPos + i);

        ruleSetPos += patterns.length;
        NdRule[] rules = ruleSet.getRules();
        for (int i = 0; i < rules.length; i++)
            content.insertSrlRulesetItemContentAt(createRuleContent(rules[i]), ruleSetPos + i);

        ruleSetPos += rules.length;
        NdEventHandler[] eventRules = ruleSet.getEventHandlers();
        // Any event handler that is not a property event handler is cast to a class event handler,
        // so every event handler must be one of these two kinds.
        for (int i = 0; i < eventRules.length; i++) {
            if (eventRules[i] instanceof NdPropertyEventHandler)
                content.insertSrlRulesetItemContentAt(createPropertyEventRuleContent(
                        (NdPropertyEventHandler) eventRules[i]), ruleSetPos + i);
            else
                content.insertSrlRulesetItemContentAt(createClassEventRuleContent((NdClassEventHandler) eventRules[i]),
                        ruleSetPos + i);
        }

        return content;
    }

    /**
     * The everyday flag is always copied, while the from and to bounds are set only when present,
     * as raw parse strings.
     */
    private NdPromSrlTemporalConstraintsContent createTemporalConstraintsContent(NdRule rule) {
        NdPromSrlTemporalConstraintsContent content = NdPromSrlConstructContentFactory.newSrlTemporalConstraintsContent();
        content.setEveryday(rule.isEveryday());

        NdExpression fromConstraint = rule.getFromConstraint();
        if (fromConstraint != null)
            content.setTemporalFromConstraintContent(MigrationHelper.createTextContent(fromConstraint.getParseString()));

        NdExpression toConstraint = rule.getToConstraint();
        if (toConstraint != null)
            content.setTemporalToConstraintContent(MigrationHelper.createTextContent(toConstraint.getParseString()));

        return content;
    }

    /**
     * The source text starts at the rule's begin index, while the body index is measured in the
     * same coordinates, so their difference is the offset into the text. For example a rule
     * starting at 100 with its body at 130 keeps the text from offset 30 to the end.
     */
    private String getRuleSourceText(NdRule rule) {
        NdSourcePosition sourcePos = rule.getSourcePosition();
        int sourceStart = sourcePos.getBegIndex();
        int contentStart = rule.getBodyStartIndex();
        return sourcePos.getSourceText().substring(contentStart - sourceStart);
    }

    /**
     * Builds rule content with name and comment, an optional priority, the immediate flag,
     * temporal constraints, the body text and the execution mode.
     */
    private NdPromSrlRuleContent createRuleContent(NdRule rule) {
        NdPromSrlRuleContent content = NdPromSrlConstructContentFactory.newSrlRuleContent(migrationContext2.getProject());
        fillItemContent(content, rule);

        NdExpression priority = rule.getPriority();
        if (priority != null)
            content.setSrlPriorityContent(MigrationHelper.createPriorityContent(priority.getParseString()));

        // An immediate rule needs priority content to carry the flag, so one is created when the
        // rule had no priority expression.
        if (rule.isImmediate()) {
            NdPromSrlPriorityTextContent priorityContent = content.getSrlPriorityContent();
            if (priorityContent == null) {
                priorityContent = NdPromSrlConstructContentFactory.newSrlPriorityContent();
                content.setSrlPriorityContent(priorityContent);
            }
            priorityContent.setImmediate(true);
        }

        NdPromSrlTemporalConstraintsContent temporalConstraints = createTemporalConstraintsContent(rule);
        content.setSrlTemporalConstraintsContent(temporalConstraints);

        content.setSrlRuleBodyContent(MigrationHelper.createRuleBodyContent(getRuleSourceText(rule)));

        // A missing execution mode is stored as an empty text rather than left unset.
        String executionMode = rule.getExecutionModeName();
        if (executionMode == null)
            executionMode = EMPTY_STRING;
        content.setExecutionModeContent(MigrationHelper.createTextContent(executionMode));

        return content;
    }

    /**
     * The name and comment come from localized NdStrings keys; the rule set starts with no
     * members, and convert appends free rules to it.
     */
    private NdPromSrlRulesetContent createDefaultRulesetContent() {
        NdPromSrlRulesetContent content = NdPromSrlConstructContentFactory.newSrlRulesetContent(migrationContext2.getProject());

        content.setNameContent(MigrationHelper.createTextContent(NdStrings.get("DefaultRuleset")));
        content.setCommentContent(MigrationHelper.createTextContent(NdStrings.get("DefaultRulesetComment")));

        return content;
    }

    /**
     * Returns true as soon as one item would go into a group: a static object class that is not a
     * reason code list and has an initializer, or a variable with an initial value. The reason
     * code list test matches the one used in convert.
     */
    private boolean needsGroupContent(NdNamedItem[] items) {
        for (int i = 0; i < items.length; i++) {
            NdNamedItem item = items[i];
            if (item instanceof NdStaticObjectClass) {
                NdStaticObjectClass nsoc = (NdStaticObjectClass) item;
                NdClass parent = nsoc.getParent();
                if ((parent == null || !parent.getName().equalsIgnoreCase("NdReasonCodeList")) && nsoc.getInitializer() != null)
                    return true;
            }
            else if (item instanceof NdVariable) {
                NdVariable variable = (NdVariable) item;
                if (variable.getInitialValue() != null)
                    return true;
            }
        }

        return false;
    }

    /**
     * Cuts the file name at its first dot before formatting, so "rules.irl" passes "rules" and
     * "a.b.irl" passes "a"; a name with no dot is used whole.
     */
    private String getGroupName(String irlFileName) {
        final int dotPos = irlFileName.indexOf(".");
        return NdStrings.formatOne("GroupName", dotPos > -1 ? irlFileName.substring(0, dotPos) : irlFileName);
    }

    /**
     * Drives the conversion of one rule base and reports progress events around the file and
     * around each item. Each item is either saved at once, added to the group, or appended to the
     * default rule set. The group and the default rule set are saved only after all items are
     * processed.
     */
    public void convert(BooleanInitRule ruleBase, final NdMigrationContext migrationContext, boolean createGroup)
            throws NdRomException, NdClassImportException {
        String irlFileName = ruleBase.getFileName();
        String irlLabel = new File(irlFileName).getName();
        getMigrationContext().fireItemStarted(irlLabel);

        NdPromGroupContent groupContent = null;
        // Must be set before any create method runs, since they read the project from this field.
        migrationContext2 = migrationContext;
        NdNamedItem[] items = ruleBase.getItems();
        // A group is made only when the caller asks for one and at least one item would go in it.
        // needsGroupContent runs even when the caller passed false.
        createGroup = needsGroupContent(items) && createGroup;

        NdPromSrlRulesetContent rulesetContent = null;
        if (createGroup)
            groupContent = NdPromGroupContentFactory.newGroupContent(migrationContext.getProject());
        // Next free index in the group, advanced only for items actually added to it.
        int groupContentPos = 0;

        for (int i = 0; i < items.length; i++) {
            Object content = null;
            NdNamedItem item = items[i];
            String itemName = item.getName();

            getMigrationContext().fireItemStarted(itemName);

            if (item instanceof NdStaticObjectClass) {
                NdStaticObjectClass nsoc = (NdStaticObjectClass) item;
                NdClass parent = nsoc.getParent();
                if (parent != null && parent.getName().equalsIgnoreCase("NdReasonCodeList"))
                    content = createReasonCodeListContent(nsoc);
                else
                    content = createNamedObjectContent(nsoc);
            }
            else if (item instanceof DeclaredClass) {
                DeclaredClass classItem = (DeclaredClass) item;
                // A class is converted when it is not external or is compiled, and in either case
                // only when it is not a system class; other classes leave content null and nothing
                // is saved.
                if (!classItem.isExternalClass() || classItem.isCompiledClass())
                    if (!classItem.isSystem())
                        content = createClassContent(classItem);
            }
            else if (item instanceof NdEnumeration) {
                NdEnumeration enumeration = (NdEnumeration) item;
                // Enumerations bound to an external class are skipped.
                if (enumeration.getExternalClass() == null)
                    content = createEnumerationContent(enumeration);
            }
            else if (item instanceof NdVariable) {
                content = createVariableContent((NdVariable) item);
            }
            else if (item instanceof NdPattern) {
                content = createPatternContent((NdPattern) item);
            }
            else if (item instanceof NdRule) {
                // Rules outside any ruleset are collected into a default ruleset
                if (rulesetContent == null)
                    rulesetContent = createDefaultRulesetContent();
                // Each free rule is appended at the current member count, so the default rule set
                // keeps the rules in file order.
                rulesetContent.insertSrlRulesetItemContentAt(createRuleContent((NdRule) item),
                        rulesetContent.getSrlRulesetItemContents().length);
            }
            else if (item instanceof NdRuleSet) {
                content = createRulesetContent((NdRuleSet) item);
            }
            else if (item instanceof NdFunction) {
                content = createFunctionContent((NdFunction) item);
            }
            else if (item instanceof NdPropertyEventHandler) {
                content = createPropertyEventRuleContent((NdPropertyEventHandler) item);
            }
            else if (item instanceof NdClassEventHandler) {
                content = createClassEventRuleContent((NdClassEventHandler) item);
            }

            // Items that produced no content, such as skipped classes and free rules, still get
            // their finished event below.
            if (content != null) {
                // Only named objects and variables go into the group; reason code lists and all
                // other content are saved one by one even when a group is made.
                if (createGroup && (content instanceof NdPromSrlNamedObjectContent || content instanceof NdPromSrlVariableContent))
                    groupContent.insertGroupItemContentAt((NdPromGroupItemContent) content, groupContentPos++);
                else
                    MigrationHelper.saveItem(content, migrationContext);
            }

            getMigrationContext().fireItemFinished(itemName);
        }

        // Saved after the loop so that it holds every free rule of the file as one rule set.
        if (rulesetContent != null)
            MigrationHelper.saveItem(rulesetContent, migrationContext);

        if (createGroup) {
            // The group is named after the file label without its directory, as reduced by
            // getGroupName.
            String groupName = getGroupName(irlLabel);
            MigrationHelper.saveGroup(groupContent, groupName, migrationContext);
            // Tells the user which group received the grouped items of this file.
            getMigrationContext().reportInfo(NdStrings.formatTwo("RuleBaseItemsStoredInGroup", irlLabel, groupName));
        }

        getMigrationContext().fireItemFinished(irlLabel);
    }
}
