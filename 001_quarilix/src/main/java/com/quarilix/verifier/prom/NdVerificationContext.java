/*
 * Declares the services a verifier needs while checking rule-language source. It binds parsed type
 * tags and function references to model types, derives operator result types and decides whether
 * casts are allowed. It also resolves named enumerations, classes, reason-code lists, patterns,
 * rules and global objects, and supplies initializer statements for object declarations. It
 * extends the static verification context, so implementations must also meet that interface. Many
 * lookups report failure by throwing NdVerificationContextException, and four string constants
 * name execution modes.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationStaticContext;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.type.NdModelClassType;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelReasonCodeListType;
import com.quarilix.verifier.type.NdModelSetType;
import com.quarilix.verifier.type.NdModelType;

public interface NdVerificationContext extends NdVerificationStaticContext {
  /**
   * The first method binds a generic type tag only to an external class type, while bindTypeTag
   * below may return any model type; both declare the checked exception.
   */
  NdModelExtClassType bindExternalClassTypeTag(NdPromSrlGenericType typeTag) throws NdVerificationContextException;
  NdModelType bindTypeTag(NdPromSrlGenericType typeTag) throws NdVerificationContextException;
  NdModelFunctionalType bindFunctionalType(NdPromSrlFunctional functionalTag) throws NdVerificationContextException;
  /**
   * This overload takes a function name and already resolved parameter types instead of a parsed
   * functional tag, so callers can bind a function after typing its arguments.
   */
  NdModelFunctionalType bindFunctionalType(String functionName, NdModelType[] parameterTypes) throws NdVerificationContextException;
  NdModelFunctionalType getTypeCastFunctionType(NdModelType fromType, NdModelType toType) throws NdVerificationContextException;
  NdModelType deriveBinaryExpressionType(NdOperator operator, NdModelType type1, NdModelType type2) throws NdVerificationContextException;
  /**
   * Same parameters as the three-argument form plus a forcePrimitive flag; how the flag changes
   * the derived type is decided by each implementation.
   */
  NdModelType deriveBinaryExpressionType(NdOperator operator, NdModelType type1, NdModelType type2, boolean forcePrimitive) throws NdVerificationContextException;
  boolean isExplicitCastAllowed(NdModelType fromType, NdModelType toType) throws NdVerificationContextException;
  /**
   * Unlike isExplicitCastAllowed, this check also receives a method name, so its answer can differ
   * per method for the same pair of types.
   */
  boolean isImplicitAdhocCastAllowed(NdModelType fromType, NdModelType toType, String methodName) throws NdVerificationContextException;
  /**
   * Unlike the lookups around it, this one declares no checked exception.
   */
  NdModelType getQuantityType(String metric);
  NdModelEnumeratedType getEnumeratedType(String enumName) throws NdVerificationContextException;
  NdModelEnumeratedItemType getEnumeratedItemType(String itemPath) throws NdVerificationContextException;
  NdModelReasonCodeListType getReasonCodeList(String listName) throws NdVerificationContextException;
  boolean isGlobalClass(String typeName) throws NdVerificationContextException;
  boolean isRootType(NdModelType type);
  NdModelClassType getClassType(String typeName) throws NdVerificationContextException;
  NdModelExtClassType bindGlobalObjectClass(String name) throws NdVerificationContextException;
  /**
   * The project name is exposed separately from getProject, so callers needing only the name do
   * not touch the project object.
   */
  String getProjectName();
  NdPromRulesProject getProject();
  NdPromAstNode getPattern(String patternName);
  NdPromSrlRule getRule(String ruleName);
  NdPromAstNode getPatternForType(NdModelType type);
  int getMetaphorType(NdPromSrlRuleset ruleset) throws NdVerificationContextException;
  NdModelMetaphorInstance getMetaphorInstance(NdPromSrlRuleset ruleset) throws NdVerificationContextException;
  /**
   * The six overloads share the object type argument and differ only in the declaration kind
   * passed with it; the first takes no declaration at all.
   */
  NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType objectType);
  NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType objectType, NdPromSrlNamedObject decl);
  NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType objectType, NdPromSrlLocalNamedObject decl);
  NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType objectType, NdPromSrlInstantiation decl);
  NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType objectType, NdPromSrlInstantiationAssignment decl);
  NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType objectType, NdPromSrlCreate decl);
  /**
   * Returns a set type built around the given element type, typed as NdModelSetType rather than a
   * plain model type.
   */
  NdModelSetType addImplicitSetType(NdModelType elementType);
  NdModelType getType(String typeName) throws NdVerificationContextException;
  NdModelType getPatternType(String typeName) throws NdVerificationContextException;
  boolean isGlobalObject(String objectName);
  boolean isGlobalVariable(String varName);
  boolean isObjectProperty(String objectName, String propertyName) throws NdVerificationContextException;
  NdModelExternalServiceProvider getExternalServiceProvider();
  /**
   * The left operand types depend only on the operator, but the right operand types also take the
   * left type, so a caller must settle the left type first.
   */
  NdModelType[] getAllowedLeftOpTypes(NdOperator op);
  NdModelType[] getAllowedRightOpTypes(NdOperator op, NdModelType leftType);

  /**
   * Interface fields, so these execution-mode names are implicitly public, static and final; the
   * default mode's value is the word default, not a descriptive phrase like the others.
   */
  String EXECUTION_MODE_SEQUENTIAL = "sequential";
  String EXECUTION_MODE_COMPILED_SEQUENTIAL = "compiled sequential";
  String EXECUTION_MODE_OPTIMIZED_INFERENCE = "optimized inference";
  String EXECUTION_MODE_DEFAULT_INFERENCE = "default";
}
