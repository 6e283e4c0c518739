/*
 * Turns rule-language and flow objects into NdPromAstNode tokens: repository entities, statements,
 * expressions, parameters, arguments, loop tests, flow items, flow variables, branch conditions
 * and ruleset items. Three static tables, indexed by the integer type each entity, statement or
 * expression reports, give its token type. -1 marks a type with no token, and the matching
 * isXxxSupported method checks the range and the sign before getToken reads the table. Each
 * table-based getToken asserts that check first, so callers should only pass objects the check
 * accepts. The token type also indexes the inherited TOKEN_LABELS array for the node's label.
 * Named kinds carry the object's name as value, and the rest carry a generic label with the token
 * label as value.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinding;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionTypeConstants;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoopTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatementTypeConstants;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;

/**
 * Token factory base class.
 */
public class NdModelAstAbstractPromTokenFactory extends NdModelAstPromTokenFactory //NOPMD
    implements NdRomSchemaConstants, NdStateTraverserPromSymbolTable,
        NdPromSrlStatementTypeConstants, NdPromSrlExpressionTypeConstants {

    /**
     * entity to token type mapping.
     */
    private static int[] entityTokenTypes = new int[256]; // NOPMD

    /**
     * expression to token type mapping.
     */
    private static int[] expressionTokenTypes;

    /**
     * statement to token type mapping.
     */
    private static int[] statementTokenTypes;

    /**
     * Initialization.
     */
    static {
        // entity token types; -1 marks unsupported entries
        for (int i = 0; i < entityTokenTypes.length; i++) {
            // Every slot starts at -1, so any entity type not assigned below reads as unsupported
            // in isEntitySupported.
            entityTokenTypes[i] = -1;
        }
        // Eleven entity types get a token: 11 through 19, 34 and 32; for instance entity type 16
        // maps to token 17, the one getToken treats as a ruleset.
        entityTokenTypes[11] = 18;
        entityTokenTypes[12] = 16;
        entityTokenTypes[13] = 19;
        entityTokenTypes[14] = 20;
        entityTokenTypes[15] = 23;
        entityTokenTypes[16] = 17;
        entityTokenTypes[17] = 9;
        entityTokenTypes[18] = 13;
        entityTokenTypes[19] = 14;
        entityTokenTypes[34] = 15;
        entityTokenTypes[32] = 94;

        // expression token types
        expressionTokenTypes = new int[256];
        // Same -1 default as the entity table; only expression types 1 through 34 are filled in
        // below.
        for (int i = 0; i < expressionTokenTypes.length; i++) {
            expressionTokenTypes[i] = -1;
        }
        // Expression type 22 yields token 41 and type 18 yields token 36; these are the two cases
        // getToken labels with a name instead of the generic "expression" label.
        expressionTokenTypes[1] = 25;
        expressionTokenTypes[2] = 26;
        expressionTokenTypes[3] = 27;
        expressionTokenTypes[4] = 28;
        expressionTokenTypes[5] = 29;
        expressionTokenTypes[6] = 32;
        expressionTokenTypes[7] = 33;
        expressionTokenTypes[8] = 34;
        expressionTokenTypes[9] = 0;
        expressionTokenTypes[10] = 1;
        expressionTokenTypes[11] = 2;
        expressionTokenTypes[12] = 3;
        expressionTokenTypes[13] = 11;
        expressionTokenTypes[14] = 4;
        expressionTokenTypes[15] = 5;
        expressionTokenTypes[16] = 6;
        expressionTokenTypes[17] = 7;
        expressionTokenTypes[18] = 36;
        expressionTokenTypes[19] = 37;
        expressionTokenTypes[20] = 39;
        expressionTokenTypes[21] = 40;
        expressionTokenTypes[22] = 41;
        expressionTokenTypes[23] = 42;
        expressionTokenTypes[24] = 43;
        expressionTokenTypes[25] = 44;
        expressionTokenTypes[26] = 45;
        expressionTokenTypes[27] = 46;
        expressionTokenTypes[28] = 47;
        expressionTokenTypes[29] = 48;
        expressionTokenTypes[30] = 49;
        expressionTokenTypes[31] = 50;
        expressionTokenTypes[32] = 51;
        expressionTokenTypes[33] = 52;
        expressionTokenTypes[34] = 35;

        // statement token types
        statementTokenTypes = new int[256];
        // Same -1 default again; statement types 1 through 19 are the only ones given a token.
        for (int i = 0; i < statementTokenTypes.length; i++) {
            statementTokenTypes[i] = -1;
        }
        // Statement type 9 gives token 72 and type 15 gives token 24, both of which getToken
        // names; an NdPromSrlExpression statement must also pass this table's check before
        // getToken delegates it.
        statementTokenTypes[1] = 67;
        statementTokenTypes[2] = 68;
        statementTokenTypes[3] = 69;
        statementTokenTypes[4] = 70;
        statementTokenTypes[5] = 63;
        statementTokenTypes[6] = 64;
        statementTokenTypes[7] = 65;
        statementTokenTypes[8] = 71;
        statementTokenTypes[9] = 72;
        statementTokenTypes[10] = 61;
        statementTokenTypes[11] = 74;
        statementTokenTypes[12] = 60;
        statementTokenTypes[13] = 75;
        statementTokenTypes[14] = 78;
        statementTokenTypes[15] = 24;
        statementTokenTypes[16] = 29;
        statementTokenTypes[17] = 41;
        statementTokenTypes[18] = 42;
        statementTokenTypes[19] = 47;
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#isEntitySupported(com.quarilix.template.repository.objects.NdPromEntity)
     */
    public boolean isEntitySupported(NdPromEntity entity) {
        // Null is rejected by assertion before the type is read.
        NdBaseObject.advAssertNonNull(entity);

        int type = entity.getType();
        NdBaseObject.advAssert(type >= 0);

        // The length check keeps a type of 256 or more from indexing past the table; such types
        // report false, as do types left at -1.
        return (type < entityTokenTypes.length) && (entityTokenTypes[type] >= 0);
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.NdPromEntity,
     *      java.lang.String, NdVerificationContext)
     */
    public NdPromAstNode getToken(NdPromEntity entity, String value, NdVerificationContext context)
    throws NdVerificationException {
        // Unsupported entities fail this assertion, so the table lookup below relies on callers
        // having checked support first.
        NdBaseObject.advAssert(isEntitySupported(entity));

        // The assertion above means this value is never -1 when execution continues normally.
        int tokenType = entityTokenTypes[entity.getType()];
        NdPromAstNode node;

        // Only entity type 16 maps to token 17, and that entity is cast to NdPromSrlRuleset, so
        // the context is asked whether a metaphor instance stands for the ruleset.
        if (tokenType == 17) {
            NdModelMetaphorInstance metaphorInstance = context.getMetaphorInstance((NdPromSrlRuleset) entity);

            if (metaphorInstance == null) {
                // Without a metaphor instance the ruleset itself becomes the node, keeping the
                // caller's value.
                node = new NdPromAstNode(tokenType, entity, TOKEN_LABELS[tokenType], value);
            } else {
                // the ruleset is replaced by its metaphor instance
                switch (metaphorInstance.getType()) {
                // Each metaphor type picks its own token; e.g. a metaphor of type 12 gives token
                // 98, and the node then holds the metaphor instance and its name instead of the
                // ruleset and the passed value.
                case 11:
                    tokenType = 100; 
                    break;
                case 12:
                    tokenType = 98;
                    break;
                case 13:
                    tokenType = 101;
                    break;
                case 14:
                    tokenType = 96;
                    break;
                default:
                    // Metaphor types other than 11 to 14 fail this assertion.
                    NdAssert.fail("Unexpected metaphor type");
                    tokenType = -1;
                    break;
                }
                node = new NdPromAstNode(tokenType, metaphorInstance, TOKEN_LABELS[tokenType],
                        metaphorInstance.getName());
            }
        } else {
            // Every other supported entity keeps its table token and the caller's value.
            node = new NdPromAstNode(tokenType, entity, TOKEN_LABELS[tokenType], value);
        }

        return node;
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#isStatementSupported(com.quarilix.template.repository.objects.rules.NdPromSrlStatement)
     */
    public boolean isStatementSupported(NdPromSrlStatement statement) {
        // Null statements are rejected before the statement type is read.
        NdBaseObject.advAssertNonNull(statement);

        int statementType = statement.getStatementType();
        NdBaseObject.advAssert(statementType >= 0);

        // Same range-and-sign test as for entities, against the statement table.
        return (statementType < statementTokenTypes.length) && (statementTokenTypes[statementType] >= 0);
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.rules.NdPromSrlStatement)
     */
    public NdPromAstNode getToken(NdPromSrlStatement statement) {
        NdBaseObject.advAssert(isStatementSupported(statement));

        NdPromAstNode token;

        // Expression statements are wrapped and handed to the inherited overload, so their token
        // comes from there and not from statementTokenTypes.
        if (statement instanceof NdPromSrlExpression) {
            token = super.getToken(new NdModelSrlStatementExpression((NdPromSrlExpression) statement));
        } else if (statement.getStatementType() == 9) {
            // named objects
            int tokenType = statementTokenTypes[statement.getStatementType()];
            // Statement type 9 is read as an NdPromSrlLocalNamedObject; the node is token 72 with
            // the object name as its value.
            token =
                new NdPromAstNode(tokenType, (AbstractPromEntity) statement, TOKEN_LABELS[tokenType],
                        ((NdPromSrlLocalNamedObject) statement).getObjectName());
        } else if (statement.getStatementType() == 15) {
            // variable declarations
            int tokenType = statementTokenTypes[statement.getStatementType()];
            // Statement type 15 is read as a variable declaration; the node is token 24 and
            // carries the declared variable name.
            token =
                    new NdPromAstNode(tokenType, (AbstractPromEntity) statement, TOKEN_LABELS[tokenType],
                            ((NdPromSrlVariableDeclaration) statement).getVariableName());
        } else {
            // Remaining statements get the generic label "statement" with the token label as
            // value, so two statements of the same type yield equal label and value.
            int tokenType = statementTokenTypes[statement.getStatementType()];
            token =
                new NdPromAstNode(tokenType, (AbstractPromEntity) statement, "statement",
                    TOKEN_LABELS[tokenType]);
        }

        return token;
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#isExpressionSupported(com.quarilix.template.repository.objects.rules.NdPromSrlExpression)
     */
    public boolean isExpressionSupported(NdPromSrlExpression expression) {
        // Same null assertion and bounds test as for statements, against the expression table.
        NdBaseObject.advAssertNonNull(expression);

        int expressionType = expression.getExpressionType();
        NdBaseObject.advAssert(expressionType >= 0);

        return (expressionType < expressionTokenTypes.length) && (expressionTokenTypes[expressionType] >= 0);
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.rules.NdPromSrlExpression)
     */
    public NdPromAstNode getToken(NdPromSrlExpression expression) {
        NdBaseObject.advAssert(isExpressionSupported(expression));

        // member property
        if (expression.getExpressionType() == 22) {
            // Type 22 maps to token 41; the property name becomes the value, so the node records
            // which property is accessed.
            int tokenType = expressionTokenTypes[expression.getExpressionType()];

            return new NdPromAstNode(tokenType, (AbstractPromEntity) expression, TOKEN_LABELS[tokenType],
                ((NdPromSrlMemberProperty) expression).getPropertyName());
        }

        // identifier
        if (expression.getExpressionType() == 18) {
            // Type 18 maps to token 36 and carries the identifier's name as value.
            int tokenType = expressionTokenTypes[expression.getExpressionType()];

            return new NdPromAstNode(tokenType, (AbstractPromEntity) expression, TOKEN_LABELS[tokenType],
                ((NdPromSrlIdentifier) expression).getName());
        }

        // All other expression types use the generic "expression" label with the token label as
        // value, mirroring the statement fallback.
        int tokenType = expressionTokenTypes[expression.getExpressionType()];

        return new NdPromAstNode(tokenType, (AbstractPromEntity) expression, "expression",
            TOKEN_LABELS[tokenType]);
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.rules.NdPromSrlParameter)
     */
    @Override
    public NdPromAstNode getToken(NdPromSrlParameter parameter) {
        NdBaseObject.advAssertNonNull(parameter);

        // Parameters need no table: token 8 is fixed, and the parameter name is the value.
        return new NdPromAstNode(8, (AbstractPromEntity) parameter, TOKEN_LABELS[8],
            parameter.getName());
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.rules.NdPromSrlGenericArg)
     */
    public NdPromAstNode getToken(NdPromSrlGenericArg arg) {
        NdBaseObject.advAssertNonNull(arg);

        // Arguments and bindings are told apart by runtime type and sent to the inherited
        // overloads; anything that is not an NdPromSrlArg is taken as a binding.
        if (arg instanceof NdPromSrlArg) {
            return super.getToken((NdPromSrlArg) arg);
        }
        return super.getToken((NdPromSrlBinding) arg);
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.rules.NdPromSrlLoopTest)
     */
    public NdPromAstNode getToken(NdPromSrlLoopTest test) {
        NdBaseObject.advAssertNonNull(test);

        // While and until tests go to their own inherited overloads; any other loop-test type
        // trips the assertion below.
        if (test instanceof NdPromSrlWhile) {
            return super.getToken((NdPromSrlWhile) test);
        }
        if (test instanceof NdPromSrlUntil) {
            return super.getToken((NdPromSrlUntil) test);
        }
        // not reached, all cases have been tested
        NdBaseObject.advAssert(false);

        // never occurs
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(NdPromFlowFlowItem)
     */
    public NdPromAstNode getToken(NdPromFlowFlowItem item) {
        NdBaseObject.advAssertNonNull(item);

        int tokenType = -1;

        // Flow items get a fixed token by subtype, tested in this order, and the item name becomes
        // the value; e.g. an NdPromFlowLoop gets token 88 and an NdPromFlowTask token 93.
        if (item instanceof NdPromFlowDecision) {
            tokenType = 92;
        } else if (item instanceof NdPromFlowEventset) {
            tokenType = 85;
        } else if (item instanceof NdPromFlowLoop) {
            tokenType = 88;
        } else if (item instanceof NdPromFlowSubprocess) {
            tokenType = 89;
        } else if (item instanceof NdPromFlowTask) {
            tokenType = 93;
        } else {
            NdBaseObject.advAssert(false);
        }

        return new NdPromAstNode(tokenType, (AbstractPromEntity) item, TOKEN_LABELS[tokenType], item.getName());
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.flow.NdPromFlowVariable)
     */
    @Override
    public NdPromAstNode getToken(NdPromFlowVariable variable) {
        // Flow variables always map to the fixed token 79, with the variable name as value.
        return new NdPromAstNode(79, (AbstractPromEntity) variable, TOKEN_LABELS[79],
            variable.getName());
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.verifier.promx.NdPromFlowBranchTestCondition)
     */
    @Override
    public NdPromAstNode getToken(NdPromFlowBranchTestCondition condition) {
        // Branch test conditions use token 91; the condition object itself, not a repository
        // entity, is stored as the node's source.
        return new NdPromAstNode(91, condition, TOKEN_LABELS[91], condition.getName());
    }

    /**
     * {@inheritDoc}
     * 
     * @see NdModelAstPromTokenFactory#getToken(com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem)
     */
    public NdPromAstNode getToken(NdPromSrlRulesetItem item) {
        NdBaseObject.advAssertNonNull(item);

        int tokenType = -1;
        String name = null;

        // Ruleset items get a fixed token by subtype together with their name; e.g. an
        // NdPromSrlRule gets token 23. When an object matches several instanceof tests, the first
        // one in this order decides its token.
        if (item instanceof NdPromSrlNamedObject) {
            tokenType = 19;
            name = ((NdPromSrlNamedObject) item).getName();
        } else if (item instanceof NdPromSrlVariable) {
            tokenType = 9;
            name = ((NdPromSrlVariable) item).getName();
        } else if (item instanceof NdPromSrlEventRule) {
            tokenType = 18;
            name = ((NdPromSrlEventRule) item).getName();
        } else if (item instanceof NdPromSrlRule) {
            tokenType = 23;
            name = ((NdPromSrlRule) item).getName();
        } else if (item instanceof NdPromSrlPattern) {
            tokenType = 20;
            name = ((NdPromSrlPattern) item).getName();
        } else {
            // Ruleset items of any other kind fail this assertion.
            NdBaseObject.advAssert(false);
        }

        // The label is looked up in TOKEN_LABELS with the chosen token type, and the item's name
        // is the value.
        return new NdPromAstNode(tokenType, (AbstractPromEntity) item, TOKEN_LABELS[tokenType], name);
    }
}
