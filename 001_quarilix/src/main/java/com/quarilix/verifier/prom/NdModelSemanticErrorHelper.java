/*
 * Builds, without throwing, the localized exceptions that semantic checking reports; the caller
 * throws or collects each returned object. Every message text comes from NdStrings.lookup with a
 * fixed key, and the values it shows travel as NdVerificationMessageArg entries in a fixed order.
 * Methods returning NdVerificationException tie their values to an NdExternalAstNode, mostly
 * through the three private builders and otherwise inline with the same layouts. Methods returning
 * NdVerificationContextException carry only plain strings, plus the triggering exception as cause
 * where one is given. No field is read or written, so the methods can be called in any order.
 */
package com.quarilix.verifier.prom;

import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.er.NdExternalAstNode;

public class NdModelSemanticErrorHelper {
    /**
     * Two-argument layout: the first argument pairs the display name with the node, and the second
     * holds only the text of e's message. Only e.getMessage() is kept; e itself is not handed to
     * the exception as a cause. e must be non-null, because getMessage is called on it.
     */
    private static NdVerificationException buildErrorWithCause(String message, String valueDisplayName, NdExternalAstNode annotatedNode, Exception e) {
        return new NdVerificationException(message, new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(valueDisplayName, annotatedNode), new NdVerificationMessageArgImpl(e.getMessage())});
    }

    /**
     * One-argument layout that pairs a single display name with the node. The not-found and
     * expected-kind errors that name one item use it.
     */
    private static NdVerificationException buildNodeError(String message, String valueDisplayName, NdExternalAstNode annotatedNode) {
        return new NdVerificationException(message, new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(valueDisplayName, annotatedNode)});
    }

    /**
     * Two-argument layout in which both names are bound to the same node. For example,
     * typePropertyNotFoundError passes a type name and the property missing from it.
     */
    private static NdVerificationException buildPairError(String message, String valueDisplayName1, String valueDisplayName2, NdExternalAstNode annotatedNode) {
        return new NdVerificationException(message, new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(valueDisplayName1, annotatedNode), new NdVerificationMessageArgImpl(valueDisplayName2, annotatedNode)});
    }

    /**
     * The display name is read from the node itself, so the caller passes only the node (the
     * parameter is named errorText here) and the exception whose message becomes the second
     * argument.
     */
    public static NdVerificationException astNodeTraversingError(NdExternalAstNode errorText, Exception e) {
        return buildErrorWithCause(NdStrings.lookup("AstNodeTraversingError"), errorText.getDisplayName(), errorText, e);
    }

    /**
     * Unlike astNodeTraversingError, the text shown beside the node comes from the caller rather
     * than from the node.
     */
    public static NdVerificationException typeGettingError(NdExternalAstNode ast, String errorText, Exception e) {
        return buildErrorWithCause(NdStrings.lookup("ErrorGettingType"), errorText, ast, e);
    }

    /**
     * The variable's name is wrapped together with the node. functionalNotFoundError,
     * aggregatedTypeExpectedError, indexedTypeExpectedError and the two boolean errors share this
     * one-argument form.
     */
    public static NdVerificationException variableNotFoundError(NdExternalAstNode node, String nameString) {
        return buildNodeError(NdStrings.lookup("VariableNotFound"), nameString, node);
    }

    public static NdVerificationException functionalNotFoundError(NdExternalAstNode ast, String errorText) {
        return buildNodeError(NdStrings.lookup("FunctionalNotDefined"), errorText, ast);
    }

    public static NdVerificationException collectionPropertyNotFoundError(NdExternalAstNode node, String ruleName, String errorText) {
        return buildPairError(NdStrings.lookup("CollectionPropertyNotDefined"), ruleName, errorText, node);
    }

    /**
     * As in the neighbouring pair errors, the type name comes first and the member name second.
     * Swapping the parameters swaps their positions in the argument array.
     */
    public static NdVerificationException typePropertyNotFoundError(NdExternalAstNode node, String typeName, String nameString) {
        return buildPairError(NdStrings.lookup("TypePropertyNotDefined"), typeName, nameString, node);
    }

    public static NdVerificationException enumeratedItemNotFoundError(NdExternalAstNode node, String typeName, String nameString) {
        return buildPairError(NdStrings.lookup("EnumeratedItemNotDefined"), typeName, nameString, node);
    }

    public static NdVerificationException reasonCodeNotFoundError(NdExternalAstNode ast, String typeName, String errorText) {
        return buildPairError(NdStrings.lookup("ReasonCodeNotDefined"), typeName, errorText, ast);
    }

    public static NdVerificationException formalParameterNotFoundError(NdExternalAstNode ast, String ruleName, String errorText) {
        return buildPairError(NdStrings.lookup("FormalParameterNotDefined"), ruleName, errorText, ast);
    }

    public static NdVerificationException aggregatedTypeExpectedError(NdExternalAstNode node, String typeName) {
        return buildNodeError(NdStrings.lookup("AggregateTypeExpected"), typeName, node);
    }

    public static NdVerificationException indexedTypeExpectedError(NdExternalAstNode ast, String errorText) {
        return buildNodeError(NdStrings.lookup("IndexedTypeExpected"), errorText, ast);
    }

    public static NdVerificationException incompatibleTypesError(NdExternalAstNode node, String baseType, String typeName) {
        return buildPairError(NdStrings.lookup("TypesNotCompatible"), baseType, typeName, node);
    }

    /**
     * Here the parameter named errorText is the node, and the two strings become the two arguments
     * bound to it.
     */
    public static NdVerificationException explicitCastNotAllowedError(NdExternalAstNode errorText, String errorStr1, String errorStr2) {
        return buildPairError(NdStrings.lookup("ExplicitCastNotAllowed"), errorStr1, errorStr2, errorText);
    }

    /**
     * Two overloads share the MethodNotDefined key. This one supplies one argument, while the next
     * supplies the type name and the method name. The message therefore receives one or two values
     * depending on the overload chosen.
     */
    public static NdVerificationException methodNotFoundError(NdExternalAstNode ast, String errorText) {
        return buildNodeError(NdStrings.lookup("MethodNotDefined"), errorText, ast);
    }

    public static NdVerificationException methodNotFoundError(NdExternalAstNode node, String typeName, String nameString) {
        return buildPairError(NdStrings.lookup("MethodNotDefined"), typeName, nameString, node);
    }

    /**
     * Unlike buildNodeError, the only argument wraps the node alone, with no caller text.
     * statementExpectedError, typeNameExpectedError, nameExpectedError, arrayIndexExpectedError,
     * lValueExpectedError and the other node-only errors below use the same form.
     */
    public static NdVerificationException expressionExpectedError(NdExternalAstNode ast) {
        return new NdVerificationException(NdStrings.lookup("ExpressionExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(ast)});
    }

    public static NdVerificationException statementExpectedError(NdExternalAstNode ast) {
        return new NdVerificationException(NdStrings.lookup("StatementExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(ast)});
    }

    public static NdVerificationException typeNameExpectedError(NdExternalAstNode ast) {
        return new NdVerificationException(NdStrings.lookup("TypeNameExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(ast)});
    }

    /**
     * Built inline with the same layout as buildNodeError: one argument pairing the text with the
     * node. typeNotAccessibleError and collectionTypeExpectedError do the same.
     */
    public static NdVerificationException typeNotDefinedError(NdExternalAstNode ast, String errorText) {
        return new NdVerificationException(NdStrings.lookup("TypeNotDefined"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(errorText, ast)});
    }

    public static NdVerificationException nameExpectedError(NdExternalAstNode ast) {
        return new NdVerificationException(NdStrings.lookup("NameExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(ast)});
    }

    public static NdVerificationException typeNotAccessibleError(NdExternalAstNode ast, String errorText) {
        return new NdVerificationException(NdStrings.lookup("TypeDefinitionNotAccessible"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(errorText, ast)});
    }

    /**
     * Built inline with the two-argument layout of buildPairError, with both values tied to ast.
     */
    public static NdVerificationException patternMatchingTypeNotDefinedError(NdExternalAstNode ast, String errorText, String matching) {
        return new NdVerificationException(NdStrings.lookup("PatternMatchingTypeNotDefined"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(errorText, ast), new NdVerificationMessageArgImpl(matching, ast)});
    }

    public static NdVerificationException arrayIndexExpectedError(NdExternalAstNode ast) {
        return new NdVerificationException(NdStrings.lookup("ArrayIndexExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(ast)});
    }

    public static NdVerificationException collectionTypeExpectedError(NdExternalAstNode ast, String errorText) {
        return new NdVerificationException(NdStrings.lookup("CollectionTypeExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(errorText, ast)});
    }

    /**
     * Two overloads use the QuantityUnitExpected key. This one passes the bare node; the one
     * taking errorText passes that text bound to the node through buildNodeError.
     */
    public static NdVerificationException quantityUnitExpectedError(NdExternalAstNode ast) {
        return new NdVerificationException(NdStrings.lookup("QuantityUnitExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(ast)});
    }

    public static NdVerificationException lValueExpectedError(NdExternalAstNode ast) {
        return new NdVerificationException(NdStrings.lookup("LValueExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(ast)});
    }

    public static NdVerificationException quantityUnitExpectedError(NdExternalAstNode ast, String errorText) {
        return buildNodeError(NdStrings.lookup("QuantityUnitExpected"), errorText, ast);
    }

    public static NdVerificationException booleanTypeExpressionExpectedError(NdExternalAstNode node, String booleanText) {
        return buildNodeError(NdStrings.lookup("BooleanTypeExpressionExpected"), booleanText, node);
    }

    public static NdVerificationException booleanValueExpectedError(NdExternalAstNode node, String booleanText) {
        return buildNodeError(NdStrings.lookup("BooleanValueExpected"), booleanText, node);
    }

    public static NdVerificationException testConditionExpectedError(NdExternalAstNode node) {
        return new NdVerificationException(NdStrings.lookup("TestConditionExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(node)});
    }

    public static NdVerificationException assignmentSetNotSupportedError(NdExternalAstNode node) {
        return new NdVerificationException(NdStrings.lookup("AssignmentSetNotSupported"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(node)});
    }

    /**
     * From here on, the methods build NdVerificationContextException, whose arguments are plain
     * strings with no node attached. This method passes the type name and then the property name.
     */
    public static NdVerificationContextException defaultPropertyExpectedError(String typeName, String propName) {
        return new NdVerificationContextException(NdStrings.lookup("DefaultPropertyExpected"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(propName)});
    }

    public static NdVerificationContextException methodSignatureAmbiguousError(String typeName, String propName) {
        return new NdVerificationContextException(NdStrings.lookup("MethodSignatureAmbiguous"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(propName)});
    }

    /**
     * Three arguments: class name, method name, then e's message. Unlike buildErrorWithCause, e is
     * also passed on as the cause. e must be non-null.
     */
    public static NdVerificationContextException methodAccessError(String className, String methodName, Exception e) {
        return new NdVerificationContextException(NdStrings.lookup("MethodAccessError"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(className), new NdVerificationMessageArgImpl(methodName), new NdVerificationMessageArgImpl(e.getMessage())}, e);
    }

    /**
     * Follows the pattern of methodAccessError, but with only the type name before the exception
     * message. propertiesAccessError, metaphorAccessError and enumeratedTypeAccessError follow it
     * too.
     */
    public static NdVerificationContextException methodsAccessError(String typeName, Exception e) {
        return new NdVerificationContextException(NdStrings.lookup("MethodsAccessError"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(e.getMessage())}, e);
    }

    public static NdVerificationContextException propertiesAccessError(String typeName, Exception e) {
        return new NdVerificationContextException(NdStrings.lookup("PropertiesAccessError"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(e.getMessage())}, e);
    }

    /**
     * The exception message is the only argument, and e is also kept as the cause.
     */
    public static NdVerificationContextException bomAccessError(Exception e) {
        return new NdVerificationContextException(NdStrings.lookup("BomAccessError"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(e.getMessage())}, e);
    }

    /**
     * Both values are plain strings and no cause is attached. The same holds for the
     * default-property, ambiguous-signature, zero-dimension and illegal-pattern errors.
     */
    public static NdVerificationContextException duplicateEnumeratedItemError(String typeName, String nameString) {
        return new NdVerificationContextException(NdStrings.lookup("DuplicateEnumeratedItem"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(nameString)});
    }

    public static NdVerificationContextException metaphorAccessError(String typeName, Exception e) {
        return new NdVerificationContextException(NdStrings.lookup("MetaphorAccessError"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(e.getMessage())}, e);
    }

    /**
     * The three typeBindingError overloads look up different keys: TypeBindingError,
     * TypeBindingException and TypeNotBound. Choosing an overload therefore chooses the message as
     * well as its arguments; this one passes no arguments at all.
     */
    public static NdVerificationContextException typeBindingError() {
        return new NdVerificationContextException(NdStrings.lookup("TypeBindingError"));
    }

    public static NdVerificationContextException typeBindingError(Exception e) {
        return new NdVerificationContextException(NdStrings.lookup("TypeBindingException"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(e.getMessage())}, e);
    }

    public static NdVerificationContextException typeBindingError(String typeName) {
        return new NdVerificationContextException(NdStrings.lookup("TypeNotBound"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName)});
    }

    public static NdVerificationContextException externalPropertyZeroDimensionError(String typeName, String propName) {
        return new NdVerificationContextException(NdStrings.lookup("ExternalPropertyZeroDimension"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(propName)});
    }

    public static NdVerificationContextException illegalPatternTypeError(String typeName, String propName) {
        return new NdVerificationContextException(NdStrings.lookup("IllegalPatternType"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(propName)});
    }

    public static NdVerificationContextException enumeratedTypeAccessError(String typeName, Exception e) {
        return new NdVerificationContextException(NdStrings.lookup("EnumeratedTypeAccessError"), new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(typeName), new NdVerificationMessageArgImpl(e.getMessage())}, e);
    }
}
