/*
 * Builds the verifier's type model and symbol tables for one rules project. Type names and
 * external type descriptors are resolved to model types, first from the shared static context and
 * otherwise through the project's bomSupport, and the results are kept in typesByName and
 * typesByDescriptor. addVerifiableUnit feeds top-level units into per-kind registries: functional
 * signatures, global objects and variables, ruleflows, patterns and reason code lists. The bind,
 * lookup and cast methods then answer queries from those registries. initContext should run before
 * units are added, because it initializes the static context and registers the built-in signatures
 * that later registrations are checked against.
 */
package com.quarilix.verifier.prom;

import com.quarilix.engines.rules.NdAdvisorExternalPrimitiveType;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.SpecialTypes;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalClassWrapper;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeConversionDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInconsistentMethodSignatureException;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.base.NdTypeConverterProvider;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrencyManager;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.decgraph.NdDecGraphModel;
import com.quarilix.template.metaphor.decgraph.NdDecGraphModelFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.metaphor.dectree.NdDecTreeModel;
import com.quarilix.template.metaphor.dectree.NdDecTreeModelFactory;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelModel;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelModelFactory;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.bom.NdPromTypeParsingException;
import com.quarilix.template.repository.objects.bom.NdPromUndefinedTypeException;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.promx.NdModelDecisionGraph;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.type.NdModelClassType;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelMethodType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelReasonCodeListType;
import com.quarilix.verifier.type.NdModelSetType;
import com.quarilix.verifier.type.NdModelType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One instance acts as both the verification context and the prom symbol table, so every registry
 * below is shared by type binding and name lookup. The maps are raw; the comment next to each
 * declaration gives the key and value types the code puts in.
 */
public class NdVerificationAdvisorContextImpl
  implements NdVerificationContext, NdStateTraverserPromSymbolTable
{
  
  /**
   * Fully qualified name of this class, taken from Class.getName when the class is loaded.
   */
  public static final String NAME = com.quarilix.verifier.prom.NdVerificationAdvisorContextImpl.class.getName();

  /**
   * Names of the bom classes whose accessible methods registerBuiltIns turns into functional
   * types. A name that matches no bom class is skipped without error by registerBomClassMethods.
   */
  private static final String builtInsClassName = "NdBuiltIns";
  private static final String defBuiltInsClassName = "NdDefBuiltIns";
  private static final String mathBuiltInsClassName = "NdMathBuiltIns";
  private static final String cobolBuiltInsClassName = "NdCobolBuiltIns";
  private static final String corbaBuiltInsClassName = "NdCORBABuiltIns";
  private static final String defDeprecatedBuiltInsClassName = "NdDefDeprecatedBuiltIns";

  /**
   * Shared zero-length array that collectInitializerStatements uses when neither initializer
   * contributes, so every empty result is this same instance and costs no allocation.
   */
  private static final NdPromSrlStatement[] emptyStatements = new NdPromSrlStatement[0];

  /**
   * Static although each constructor assigns it, so every instance reads whichever static context
   * was passed in last. getType, resolveTypeNamed and every primitive-type accessor go through it
   * first.
   */
  private static NdVerificationStaticContextImpl staticContext;

  private NdPromRulesProject project;
  private final NdPromBomSupport bomSupport;
  private final NdModelAdvisorServiceProviderImpl serviceProvider;

  /**
   * Keys are NdModelAdvisorFunctionalTypeImpl.Signature values built from a name and argument
   * types. The register* methods keep the first entry for a signature. registerFunctionalType,
   * registerBomClassMethods and getTypeCastFunctionType write with a plain put and replace any
   * earlier entry.
   */
  private Map /*<Signature, NdModelAdvisorFunctionalTypeImpl>*/ functionalTypesBySignature;
  /**
   * Holds types by the name they were requested or created under. Besides resolved bom types, it
   * stores aliases added by getType, anonymous global-object classes and implicit set types, so
   * one type can appear under several keys.
   */
  private Map /*<String, NdModelType>*/ typesByName;
  /**
   * Memo for resolveTypeNamed. It holds only types built here from bom data, never types that the
   * static context supplies directly.
   */
  private Map /*<NdExternalTypeDescriptor, NdModelPromAdapterType>*/ typesByDescriptor;
  private Map /*<String, NdPromSrlNamedObject>*/ globalObjectsByName;
  private Map /*<String, NdPromSrlVariable>*/ globalVariablesByName;
  private Map /*<String, NdPromFlowRuleflow>*/ ruleflowsByName;
  /**
   * Keys are canonical pattern names: "topLevel.pattern" for local patterns, "topLevel.nameId" for
   * unnamed foreach nodes and the plain unit name for top-level patterns.
   */
  private Map /*<String, NdPromAstNode>*/ patternNodesByName;
  private Map /*<String, NdPromSrlRule>*/ rulesByName;
  /**
   * Maps a pattern-matching type name to the first pattern node registered for that type. Later
   * patterns of the same type do not replace it.
   */
  private Map /*<String, NdPromAstNode>*/ patternNodesByType;
  /**
   * Item names of all non-external enumerations resolved so far. A name may belong to only one
   * enumeration; resolveTypeNamed throws when a second enumeration brings the same item name.
   */
  private Map /*<String, NdModelEnumeratedItemType>*/ enumeratedItemsByName;
  private Map /*<String, NdModelReasonCodeListType>*/ reasonCodeListsByName;
  /**
   * Mixed contents: function units are added as the NdPromAstNode itself, while rulesets and
   * metaphor implementations are added as their source ruleset objects.
   */
  private Set functionals;
  /**
   * Keyed either by an NdModelExtClassType, for type-only initializers, or by the declaring node
   * (global object, instantiation, assignment, create or local object). The values are merged
   * statement arrays.
   */
  private Map /*<Object, Object>*/ initializerStatementsCache;
  private Set /*<NdPromAstNode>*/ topLevelEntities;

  /**
   * Both arguments are asserted non-null before use. Every registry starts empty; nothing is
   * registered until initContext and addVerifiableUnit run.
   */
  public NdVerificationAdvisorContextImpl(NdVerificationStaticContextImpl staticContext,
                                          NdPromRulesProject rulesProject)
  {
    super();
    NdBaseObject.advAssertNonNull(rulesProject);
    NdBaseObject.advAssertNonNull(staticContext);
    project = rulesProject;
    bomSupport = project.getBomSupport();
    com.quarilix.verifier.prom.NdVerificationAdvisorContextImpl.staticContext = staticContext;
    typesByName = new HashMap();
    functionalTypesBySignature = new HashMap();
    typesByDescriptor = new HashMap();
    globalObjectsByName = new HashMap();
    globalVariablesByName = new HashMap();
    ruleflowsByName = new HashMap();
    patternNodesByName = new HashMap();
    rulesByName = new HashMap();
    patternNodesByType = new HashMap();
    enumeratedItemsByName = new HashMap();
    reasonCodeListsByName = new HashMap();
    functionals = new HashSet(); 
    topLevelEntities = new HashSet();
    initializerStatementsCache = new HashMap();
    // The service provider is created after every map exists, so the context it is given already
    // has all of its fields set.
    serviceProvider = new NdModelAdvisorServiceProviderImpl(this);
  }

  /**
   * Passes no requested name, so a static primitive type is returned as is and never wrapped in an
   * external primitive alias.
   */
  NdModelPromAdapterType resolveType(NdExternalTypeDescriptor ftypeDesc)
  throws NdVerificationContextException
  {
    return resolveTypeNamed(ftypeDesc, null);
  }
  
  NdExternalClassMapper externalClassMapper()
  {
    return serviceProvider.getExternalClassMapper();
  }
  
  /**
   * Turns a descriptor into a model type and memoizes it by descriptor. After a cache miss it
   * tries the static context under the external type name and only then loads the bom class. It
   * then picks a kind: collection without key (array), collection with key (association), void,
   * null, special, primitive, "object", enumeration, or else class. Each new type is stored by
   * descriptor and by name. When the static context answers, nothing is cached here.
   */
  private NdModelPromAdapterType resolveTypeNamed(NdExternalTypeDescriptor ftypeDesc,
                                             String typeName)
  throws NdVerificationContextException
  {
    NdModelPromAdapterType internalType =
      (NdModelPromAdapterType)typesByDescriptor.get(ftypeDesc);
    if (internalType == null) {
      String externalTypeName;
      String aliasName;
      NdPromClass bomClass = null;
      try {
        // The external name drives the static lookup and the "void"/"object" tests, while the
        // alias name becomes the visible name of types built from the bom class.
        externalTypeName = bomSupport.getExternalTypeName(ftypeDesc);
        aliasName = bomSupport.getTypeName(ftypeDesc);
        // A static type takes precedence, so bomClass is only fetched when the static context has
        // nothing under the external name.
        internalType = (NdModelPromAdapterType)staticContext.getStaticType(externalTypeName);
        if (internalType == null) {
          bomClass = bomSupport.getBomClass(ftypeDesc);
        }
      } catch (NdRomException e) {
        // Bom access failures are reported as verification errors, and no partial entry is left in
        // either map.
        throw NdModelSemanticErrorHelper.bomAccessError(e);
      }

      if (internalType == null) {
        if (ftypeDesc instanceof NdExternalCollectionTypeDescriptor) {
          NdExternalCollectionTypeDescriptor ctypeDesc = (NdExternalCollectionTypeDescriptor)ftypeDesc;
          // A collection descriptor without a key descriptor is treated as an array and one with a
          // key as an association. Both builders resolve their element and key types recursively
          // through resolveType.
          if (ctypeDesc.getKeyTypeDescriptor() == null) {
            NdModelAdvisorArrayTypeImpl type =
              createArrayType(aliasName, ctypeDesc, bomClass, true);
            // The assert expects this descriptor to be new. That holds because the lookup above
            // missed, unless the recursive resolution inside createArrayType registered the same
            // descriptor first.
            NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, type) == null);
            typesByName.put(type.getTypeName(), type);
            internalType = type;
          } else {
            NdModelAdvisorAssociationTypeImpl type =
              createAssociationType(aliasName, ctypeDesc, bomClass);
            NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, type) == null);
            typesByName.put(type.getTypeName(), type);
            internalType = type;
          }
        }
        else if (externalTypeName.equals("void")) {
          internalType = new NdModelAdvisorVoidTypeImpl(ftypeDesc, bomClass);
          NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, internalType) == null);
          typesByName.put(internalType.getTypeName(), internalType);
        }
        else if (typeName != null && typeName.equals("null")) {
          internalType = new NdModelAdvisorNullTypeImpl(ftypeDesc);
          NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, internalType) == null);
          typesByName.put(typeName, internalType);
        }
        else if (externalTypeName.equals(SpecialTypes.SPECIAL_TYPE_NAME)) {
          // The special type is stored under the requested name rather than a name derived from
          // the descriptor, so the caller has to supply one.
          NdBaseObject.advAssert(typeName != null);
          internalType = new NdModelAdvisorSpecialTypeImpl(ftypeDesc);
          NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, internalType) == null);
          NdBaseObject.advAssert(typeName != null);
          typesByName.put(typeName, internalType);
        }
        else if (ftypeDesc instanceof NdAdvisorExternalPrimitiveType) {
          // A primitive descriptor with no bom class resolves to null and is not cached. getType
          // then falls back to enumerated items and reason code lists.
          if (bomClass != null) {
            NdModelAdvisorPrimitiveTypeImpl type =
              new NdModelAdvisorPrimitiveTypeImpl(this, aliasName, ftypeDesc, bomClass);
            NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, type) == null);
            typesByName.put(type.getTypeName(), type);
            internalType = type;
          } else {
            internalType = null;
          }
        }
        else if (externalTypeName.equals("object")) {
          // "object" is stored under its external name, not the alias, so getType("object") finds
          // it directly in typesByName the next time.
          internalType = new NdModelAdvisorClassTypeImpl(this,aliasName, ftypeDesc);
          NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, internalType) == null);
          typesByName.put(externalTypeName, internalType);
        }
        else {
          if (bomClass instanceof NdPromEnumeration) {
            NdModelAdvisorEnumeratedTypeImpl type =
              new NdModelAdvisorEnumeratedTypeImpl(this, aliasName, bomClass);
            // The enumeration is cached before its items are checked, so a duplicate item still
            // leaves the type registered when the error is thrown.
            NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, type) == null);
            typesByName.put(type.getTypeName(), type);
            NdModelEnumeratedItemType[] items = type.getItems();
            for (int k=0; k<items.length; k++) {
              // External enumerations skip both the duplicate check and item registration, so
              // their items are never found by getEnumeratedItemType. For example, if one
              // enumeration already registered item RED, a second non-external one with RED throws
              // and names the first enumeration.
              if (!type.isExternalEnumerated() && enumeratedItemsByName.containsKey(items[k].getName())) {
                NdModelEnumeratedItemType firstEnumeratedType =
                  (NdModelEnumeratedItemType)enumeratedItemsByName.get(items[k].getName());
                throw NdModelSemanticErrorHelper.duplicateEnumeratedItemError(items[k].getName(),
                    firstEnumeratedType.getEnumeratedType().getTypeName());
              }
              if (!type.isExternalEnumerated()) {
                enumeratedItemsByName.put(items[k].getName(), items[k]);
              }
            }
            internalType = type;
          } else {
            // createClassType throws a binding error when no bom class was found, so an unknown
            // non-collection name ends here as an error rather than a null.
            NdModelAdvisorClassTypeImpl type = createClassType(aliasName, bomClass);
            NdBaseObject.advAssert(typesByDescriptor.put(ftypeDesc, type) == null);
            typesByName.put(type.getTypeName(), type);
            internalType = type;
          }
        }
      } else {
        // Reached when the static context supplied the type. If that type is primitive and the
        // caller asked for it under another name, a wrapper carrying the requested name is created
        // and stored in typesByName. Each call with such a name builds a new wrapper, because
        // typesByDescriptor is not updated on this path.
        if (typeName != null && !internalType.getTypeName().equals(typeName) && internalType.isPrimitive()) {
          NdModelAdvisorExternalPrimitiveTypeImpl externalPrimitiveType =
            new NdModelAdvisorExternalPrimitiveTypeImpl(this, typeName, (NdModelAdvisorPrimitiveTypeImpl)internalType);
          typesByName.put(externalPrimitiveType.getTypeName(), externalPrimitiveType);
          internalType = externalPrimitiveType;
        }
      }
    }
    return internalType;
  }

  /**
   * Builds a functional type from an external method. Return and parameter types go through
   * resolveType and are cast to NdModelAdvisorAbstractTypeImpl, so every resolved type has to be
   * one of those.
   */
  private NdModelAdvisorFunctionalTypeImpl externalMethodFunctionalType(NdExternalMethod externalMethod)
  throws NdVerificationContextException
  {
    NdModelPromAdapterType funType = resolveType(externalMethod.getReturnType());
    NdExternalParameter[] fargs = externalMethod.getParameters();
    NdModelAdvisorFormalParameterImpl[] parameters = new NdModelAdvisorFormalParameterImpl[fargs.length];
    for (int i = 0; i < parameters.length; i++) {
      parameters[i] = externalFormalParameter(fargs[i]);
    }
    return new NdModelAdvisorFunctionalTypeImpl(this,(NdModelAdvisorAbstractTypeImpl)funType,
                                           externalMethod.getName(),
                                           parameters);
  }

  /**
   * Unlike the external-method path, all types go through bindTypeTag, which throws on an unknown
   * type name. A missing return type binds as "void".
   */
  private NdModelAdvisorFunctionalTypeImpl functionalTypeOf(NdPromSrlFunctional srlFunction)
  throws NdVerificationContextException
  {
    NdModelType funType = bindTypeTag(srlFunction.getSrlGenericType());
    NdPromSrlParameter[] args = srlFunction.getSrlParameters();
    NdModelAdvisorFormalParameterImpl[] parameters = new NdModelAdvisorFormalParameterImpl[args.length];
    for (int i = 0; i < parameters.length; i++) {
      parameters[i] = srlFormalParameter(args[i]);
    }
    return new NdModelAdvisorFunctionalTypeImpl(this,(NdModelAdvisorAbstractTypeImpl)funType,
                                           srlFunction.getName(),
                                           parameters);
  }
  
  /**
   * The signature comes from the implementing ruleset's return and parameter types, but the name
   * comes from the metaphor instance. A missing instance name is replaced so that the functional
   * type always gets a non-null name.
   */
  private NdModelAdvisorFunctionalTypeImpl metaphorFunctionalType(NdModelMetaphorInstance instance)
  throws NdVerificationContextException
  {
    try {
      NdPromSrlRuleset srlRuleset = instance.getImplementation();
      NdModelType funType = bindTypeTag(srlRuleset.getSrlGenericType());
      NdPromSrlParameter[] args = srlRuleset.getSrlParameters();
      NdModelAdvisorFormalParameterImpl[] parameters = new NdModelAdvisorFormalParameterImpl[args.length];
      for (int i = 0; i < parameters.length; i++) {
        parameters[i] = srlFormalParameter(args[i]);
      }
      String name = instance.getName();
      if (name==null) {
        name = "";
      }
      return new NdModelAdvisorFunctionalTypeImpl(this,(NdModelAdvisorAbstractTypeImpl)funType,
                                           name,
                                           parameters);
    } catch (NdRomException e) {
      // Failures while reading the implementation are reported with the instance name, so the
      // message points at the metaphor and not at the generated ruleset.
      throw NdModelSemanticErrorHelper.metaphorAccessError(instance.getName(), e);
    }
  }

  // parameterDescriptions holds alternating parameter names and parameter types
  private NdModelFunctionalType registerFunctionalType(String name,
                                                       NdModelType returnType,
                                                       Object[] parameterDescriptions)
  {
    // One parameter is built per pair. For example, {"s", stringType} yields one parameter named
    // s. The array length has to be even; with an odd length the last step reads past the end and
    // throws ArrayIndexOutOfBoundsException.
    NdModelAdvisorFormalParameterImpl[] parameters = new NdModelAdvisorFormalParameterImpl[parameterDescriptions.length / 2];
    for (int i=0, d=0; d<parameterDescriptions.length; d += 2) {
      parameters[i++] = new NdModelAdvisorFormalParameterImpl((NdModelAdvisorAbstractTypeImpl)parameterDescriptions[d+1],
                                                              (String)parameterDescriptions[d]);
    }
    NdModelAdvisorFunctionalTypeImpl functionalType =
      new NdModelAdvisorFunctionalTypeImpl(this,(NdModelAdvisorAbstractTypeImpl)returnType,
                                      name,
                                      parameters);
    // A plain put, so a later registration with the same signature replaces an earlier one, unlike
    // the register* methods, which keep the first.
    functionalTypesBySignature.put(functionalType.getSignature(), functionalType);
    return functionalType;
  }

  /**
   * Registers every accessible method of the named bom class, inherited ones included, under its
   * own signature. An absent class registers nothing. An inconsistent signature in the class
   * aborts the whole registration with that exception's message.
   */
  private void registerBomClassMethods(String bomClassName)
  throws NdVerificationContextException
  {
    NdPromClass bomClass = bomSupport.getBomClass(bomClassName);
    if (bomClass != null) {
      NdExternalMethod[] externalMethods;
      try {
        externalMethods = NdExternalClassBase.getAllAccessibleMethods(bomClass);
      } catch (NdInconsistentMethodSignatureException e) {
        throw new NdVerificationContextException(e.getMessage());
      }
      for (int i = 0; i < externalMethods.length; i++) {
        NdModelAdvisorFunctionalTypeImpl functionalType = externalMethodFunctionalType(externalMethods[i]);
        functionalTypesBySignature.put(functionalType.getSignature(), functionalType);
      }
    }
  }

  /**
   * The bom classes come first and the fixed entries after them. Because both use plain puts, a
   * fixed entry replaces a bom method with the same signature. getType("object") may go through
   * bom resolution, which is why initContext initializes the static context before calling this.
   */
  private void registerBuiltIns()
  throws NdVerificationContextException
  {
    registerBomClassMethods(builtInsClassName);
    registerBomClassMethods(defBuiltInsClassName);
    registerBomClassMethods(mathBuiltInsClassName);
    registerBomClassMethods(cobolBuiltInsClassName);
    registerBomClassMethods(corbaBuiltInsClassName);
    registerBomClassMethods(defDeprecatedBuiltInsClassName);
    registerFunctionalType("is a",
                           staticContext.getLogicalType(),
                           new Object[]{"instanceName", staticContext.getStringType(),
                                        "typeName", staticContext.getStringType()});
    registerFunctionalType("blank",
                           staticContext.getLogicalType(),
                           new Object[]{"s", staticContext.getStringType()});
    registerFunctionalType("duration",
                           staticContext.getDurationType(),
                             new Object[]{"arg",staticContext.getIntegerType()});
    registerFunctionalType("amount",
                           staticContext.getMoneyType(),
                           new Object[]{"value", staticContext.getRealType(), 
                                        "currency", staticContext.getStringType()});
    registerFunctionalType("available",
                           getType("object"),
                           new Object[]{"expression", getType("object")});
    registerFunctionalType("is empty",
                           staticContext.getLogicalType(),
                           new Object[]{"collection", getType("object")});
  }

  /**
   * Pairs the bound parameter type with the declared parameter name.
   */
  private NdModelAdvisorFormalParameterImpl srlFormalParameter(NdPromSrlParameter srlPar)
  throws NdVerificationContextException
  {
    NdModelType mtype = bindTypeTag(srlPar.getSrlGenericType());
    if (mtype == null) {
      throw NdModelSemanticErrorHelper.typeBindingError();
    }
    return new NdModelAdvisorFormalParameterImpl((NdModelAdvisorAbstractTypeImpl)mtype, srlPar.getName());
  }

  /**
   * The type comes from resolveType and can be null for a primitive that has no bom class. It is
   * passed through to the parameter as is.
   */
  private NdModelAdvisorFormalParameterImpl externalFormalParameter(NdExternalParameter extPar)
  throws NdVerificationContextException
  {
    NdModelPromAdapterType mtype = resolveType(extPar.getType());
    return new NdModelAdvisorFormalParameterImpl((NdModelAdvisorAbstractTypeImpl)mtype, extPar.getName());
  }

  /**
   * Resolves the declared property type. An indexed property gets a type name built by prefixing
   * "fixed array of " once per dimension. For example, 2 dimensions over element type T give
   * "fixed array of fixed array of T", which getType then resolves. Zero or negative dimensions
   * are rejected, and unchecked bom errors become verification errors.
   */
  NdModelProperty createProperty(NdModelExtClassType ownerType, NdExternalProperty externalProperty)
  throws NdVerificationContextException
  {
    try {
      NdModelPromAdapterType propertyType =
        resolveType(externalProperty.getPropertyType());
      if (externalProperty instanceof NdExternalIndexedProperty) {
        int nrDimensions =
          ((NdExternalIndexedProperty)externalProperty).getNumDimensions();
        String containeeTypeStr = propertyType.getTypeName();
        StringBuffer typeStrBuffer = new StringBuffer();
        if (nrDimensions<1) {
          throw NdModelSemanticErrorHelper.externalPropertyZeroDimensionError(externalProperty.getName(),
                                                                              ownerType.getTypeName());
        }
        for (int i=0; i<nrDimensions; i++) {
          typeStrBuffer.append("fixed array of ");
        }
        typeStrBuffer.append(containeeTypeStr);
        propertyType = (NdModelPromAdapterType)getType(typeStrBuffer.toString());
      }
      return new NdModelAdvisorPropertyImpl(ownerType, propertyType, externalProperty.getName());
    } catch (NdRomRuntimeException e) {
      throw NdModelSemanticErrorHelper.bomAccessError(e);
    }
  }

  /**
   * Same resolution as externalMethodFunctionalType, but the result keeps its owner type and is
   * not registered in functionalTypesBySignature.
   */
  NdModelMethodType createMethodType(NdModelExtClassType ownerType,
                                     NdExternalMethod externalMethod)
  throws NdVerificationContextException
  {
    NdModelPromAdapterType funType = resolveType(externalMethod.getReturnType());
    NdExternalParameter[] fargs = externalMethod.getParameters();
    NdModelAdvisorFormalParameterImpl[] parameters = new NdModelAdvisorFormalParameterImpl[fargs.length];
    for (int i = 0; i < parameters.length; i++) {
      parameters[i] = externalFormalParameter(fargs[i]);
    }
    return new NdModelAdvisorMethodTypeImpl(this,
                                       ownerType,
                                       funType,
                                       externalMethod.getName(),
                                       parameters);
  }

  /**
   * The element descriptor is read from the bom class's implementation class, so bomClass must be
   * non-null and its implementation must be a collection descriptor. Otherwise the cast or
   * dereference fails.
   */
  private NdModelAdvisorArrayTypeImpl createArrayType(String name,
                                                      NdExternalCollectionTypeDescriptor ctypeDesc,
                                                      NdPromClass bomClass,
                                                      boolean isFixedSize)
  throws NdVerificationContextException
  {
    NdModelPromAdapterType containeeType =
      resolveType(((NdExternalCollectionTypeDescriptor)bomClass.getImplementationClass())
                  .getContainedTypeDescriptor());
    return new NdModelAdvisorArrayTypeImpl(this, name, 0, (NdModelAdvisorAbstractTypeImpl)containeeType, bomClass);
  }

  /**
   * Key and contained descriptors are both read from the bom class implementation and resolved
   * recursively. A key or element type that itself needs resolving is therefore registered before
   * the association type.
   */
  private NdModelAdvisorAssociationTypeImpl createAssociationType(String name,
                                                                  NdExternalCollectionTypeDescriptor ctypeDesc,
                                                                  NdPromClass bomClass)
  throws NdVerificationContextException
  {
    NdExternalCollectionTypeDescriptor bomCtypeDesc =
      (NdExternalCollectionTypeDescriptor)bomClass.getImplementationClass();
    NdExternalTypeDescriptor keyType = bomCtypeDesc.getKeyTypeDescriptor();
    NdExternalTypeDescriptor containeeType = bomCtypeDesc.getContainedTypeDescriptor();
    NdModelAdvisorAbstractTypeImpl indexerType = (NdModelAdvisorAbstractTypeImpl)resolveType(keyType);
    NdModelAdvisorAbstractTypeImpl containedType = (NdModelAdvisorAbstractTypeImpl)resolveType(containeeType);
    return new NdModelAdvisorAssociationTypeImpl(this, name, indexerType, containedType, bomClass);
  }

  /**
   * Collects static properties first, then instance properties, into one array. For example, 2
   * static and 3 instance properties give 5 entries, with the static ones at indices 0 and 1. A
   * wrapper is inspected through its wrapped class, and a type without a prom class has no
   * properties.
   */
  NdModelProperty[] getProperties(NdModelExtClassType type)
  throws NdVerificationContextException
  {
    NdPromClass bomClass = ((NdModelPromAdapterType)type).getPromClass();
    if (bomClass == null) {
      return new NdModelProperty[0];
    } else {
      NdExternalProperty[] externalProperties;
      NdExternalProperty[] externalStaticProperties;
      try {
        if (bomClass instanceof NdExternalClassWrapper) {
          externalProperties =
            NdExternalClassBase.getAllAccessibleProperties(((NdExternalClassWrapper)bomClass)
                                                           .getWrappedClass());
          externalStaticProperties =
            NdExternalClassBase.getAllAccessibleStaticProperties(((NdExternalClassWrapper)bomClass)
                                                                 .getWrappedClass());
        } else {
          externalProperties =
            NdExternalClassBase.getAllAccessibleProperties(bomClass);
          externalStaticProperties =
            NdExternalClassBase.getAllAccessibleStaticProperties(bomClass);
        }
      } catch (NdInconsistentPropertySignatureException e) {
        throw NdModelSemanticErrorHelper.propertiesAccessError(type.getTypeName(), e);
      }
      NdModelProperty[] properties =
        new NdModelProperty[externalProperties.length + externalStaticProperties.length];
      int i = 0;
      for (int j = 0; j < externalStaticProperties.length; j++) {
        properties[i++] =
          createProperty(type, externalStaticProperties[j]);
      }
      for (int j = 0; j < externalProperties.length; j++) {
        properties[i++] =
          createProperty(type, externalProperties[j]);
      }
      return properties;
    }
  }

  /**
   * Uses declared methods, whereas registerBomClassMethods uses all accessible methods. Wrapper
   * classes are unwrapped first, and a type without a prom class yields an empty array.
   */
  NdModelMethodType[] getMethods(NdModelExtClassType type)
  throws NdVerificationContextException
  {
    NdPromClass bomClass = ((NdModelPromAdapterType)type).getPromClass();
    if (bomClass == null) {
      return new NdModelMethodType[0];
    } else {
      NdExternalMethod[] externalMethods = null;
      if (bomClass instanceof NdExternalClassWrapper) {
        try {
          externalMethods =
            ((NdExternalClassWrapper)bomClass).getWrappedClass()
            .getAllDeclaredMethods();
        } catch (NdInconsistentMethodSignatureException e) {
          throw NdModelSemanticErrorHelper.methodsAccessError(type.getTypeName(), e);
        }
      } else {
        try {
          externalMethods =
            bomClass.getAllDeclaredMethods();
        } catch (NdInconsistentMethodSignatureException e) {
          throw NdModelSemanticErrorHelper.methodsAccessError(type.getTypeName(), e);
        }
      }
      NdModelMethodType[] methodTypes = new NdModelMethodType[externalMethods.length];
      for (int i=0; i<methodTypes.length; i++) {
        methodTypes[i] = createMethodType(type, externalMethods[i]);
      }
      return methodTypes;
    }
  }

  /**
   * Called only from resolveTypeNamed. A null bomClass means the name is unknown to the bom and is
   * reported as a binding error carrying that name.
   */
  private NdModelAdvisorClassTypeImpl createClassType(String name, NdPromClass bomClass)
  throws NdVerificationContextException
  {
    if (bomClass == null) {
      throw NdModelSemanticErrorHelper.typeBindingError(name);
    }
    return new NdModelAdvisorClassTypeImpl(this, name, bomClass);
  }

  /**
   * Builds the class type for a global object that declares its own properties on top of a base
   * external class. bindGlobalObjectClass caches the result.
   */
  private NdModelAdvisorClassTypeImpl createAnonymousClassType(String name,
      NdModelAdvisorAbstractExtClassTypeImpl baseClass,
      NdPromSrlProperty[] promSrlProperties)
  throws NdVerificationContextException
  {
    return new NdModelAdvisorAnonymousClassTypeImpl(this,name,baseClass,promSrlProperties);
  }

  /**
   * The name entry is stored before the type check, so a rejected non-pattern type still leaves
   * its name mapped. The type map keeps the first node per pattern-matching type name. The return
   * value reports only whether the name was already taken; the type map may still be filled when
   * it was.
   */
  private boolean registerPattern(String canonicalName,
                                  NdModelType type,
                                  NdPromAstNode patternNode)
  throws NdVerificationContextException
  {
    boolean isAlreadyRegistered = patternNodesByName.containsKey(canonicalName);
    if (!isAlreadyRegistered) {
      patternNodesByName.put(canonicalName, patternNode);
    }
    if (type.isPatternMatching()) {
      String typeName = type.getTypeName();
      if (!patternNodesByType.containsKey(typeName)) {
        patternNodesByType.put(typeName,  patternNode);
      }
    } else {
      throw NdModelSemanticErrorHelper.illegalPatternTypeError(type.getTypeName(),
                                                               canonicalName);
    }
    return isAlreadyRegistered;
  }

  /**
   * The canonical name is the top-level name, a dot and the pattern name. For example, top level
   * "r1" and pattern "p" give "r1.p", which getPattern and getPatternType look up.
   */
  public boolean addLocalPattern(String topLevelName, NdPromAstNode patternNode)
  throws NdVerificationContextException
  {
    NdPromSrlPattern pattern = (NdPromSrlPattern)patternNode.getSourceAstNode();
    StringBuffer patternNameBuf = new StringBuffer();
    String patternName = pattern.getName();
    patternNameBuf.append(topLevelName).append('.').append(patternName);
    String canonicalName = patternNameBuf.toString();
    NdModelType type = bindTypeTag(pattern.getSrlGenericType());
    return registerPattern(canonicalName, type, patternNode);
  }

  /**
   * Foreach nodes have no name of their own, so the node name and node id are concatenated. For
   * example, top level "r1", node name "f" and id 5 give "r1.f5".
   */
  public boolean addForeachPattern(String topLevelName, NdPromAstNode forEachNode)
  throws NdVerificationContextException
  {
    NdPromSrlForEach forEach = (NdPromSrlForEach)forEachNode.getSourceAstNode();
    StringBuffer criterionBuf = new StringBuffer();
    String unnamedForEachName =
      new StringBuffer().append(forEachNode.getName()).append(forEachNode.getId()).toString();
    criterionBuf.append(topLevelName).append('.').append(unnamedForEachName);
    String canonicalName = criterionBuf.toString();
    NdModelType type = bindTypeTag(forEach.getSrlGenericType());
    return registerPattern(canonicalName, type, forEachNode);
  }

  /**
   * Uses the same "topLevel.rule" scheme. The first rule under a canonical name is kept, and true
   * means the name was already in use.
   */
  public boolean addRule(String topLevelName,
                         NdPromSrlRule rule)
  throws NdVerificationContextException
  {
    StringBuffer ruleCriterionBuf = new StringBuffer();
    String ruleName = rule.getName();
    ruleCriterionBuf.append(topLevelName).append('.').append(ruleName);
    String canonicalName = ruleCriterionBuf.toString();
    boolean isAlreadyRegistered = rulesByName.containsKey(canonicalName);
    if (!isAlreadyRegistered) {
      rulesByName.put(canonicalName, rule);
    }
    return isAlreadyRegistered;
  }

  /**
   * The four registries below keep the first entry for a name and report whether the name was
   * already in use. Reason code lists are wrapped in a model type at registration, and getType
   * then falls back to them.
   */
  private boolean registerGlobalObject(NdPromSrlNamedObject globalObject)
  {
    String objectName = globalObject.getName();
    boolean isAlreadyRegistered = globalObjectsByName.containsKey(objectName);
    if (!isAlreadyRegistered) {
      globalObjectsByName.put(objectName, globalObject);
    }
    return isAlreadyRegistered;
  }

  private boolean registerRuleflow(NdPromFlowRuleflow ruleflow)
  {
    String ruleflowName = ruleflow.getName();
    boolean isAlreadyRegistered = ruleflowsByName.containsKey(ruleflowName);
    if (!isAlreadyRegistered) {
      ruleflowsByName.put(ruleflowName, ruleflow);
    }
    return isAlreadyRegistered;
  }

  private boolean registerGlobalVariable(NdPromSrlVariable globalVariable)
  {
    String variableName = globalVariable.getName();
    boolean isAlreadyRegistered = globalVariablesByName.containsKey(variableName);
    if (!isAlreadyRegistered) {
      globalVariablesByName.put(variableName, globalVariable);
    }
    return isAlreadyRegistered;
  }

  private boolean registerReasonCodeList(NdPromSrlReasonCodeList reasonCodeListTest)
  {
    String reasonCodeListName = reasonCodeListTest.getName();
    boolean isAlreadyRegistered = reasonCodeListsByName.containsKey(reasonCodeListName);
    if (!isAlreadyRegistered) {
      reasonCodeListsByName.put(reasonCodeListName, new NdModelAdvisorReasonCodeListTypeImpl(reasonCodeListTest));
    }
    return isAlreadyRegistered;
  }

  /**
   * The signature combines the function name and its bound parameter types. If initContext has
   * already run, a function whose signature equals a built-in's is reported as already registered
   * and is not stored.
   */
  private boolean registerFunction(String topLevelName,
                                   NdPromSrlFunction function)
  throws NdVerificationContextException
  {
    NdModelAdvisorFunctionalTypeImpl functionalType = functionalTypeOf(function);
    NdModelAdvisorFunctionalTypeImpl.Signature functionSignature =
      functionalType.getSignature();
    boolean isAlreadyRegistered = functionalTypesBySignature.containsKey(functionSignature);
    if (!isAlreadyRegistered) {
      functionalTypesBySignature.put(functionSignature, functionalType);
    }
    return isAlreadyRegistered;
  }

  private boolean registerRuleset(String topLevelName, NdPromSrlRuleset ruleset)
  throws NdVerificationContextException
  {
    NdModelAdvisorFunctionalTypeImpl functionalType = functionalTypeOf(ruleset);
    NdModelAdvisorFunctionalTypeImpl.Signature rulesetSignature =
      functionalType.getSignature();
    boolean isAlreadyRegistered = functionalTypesBySignature.containsKey(rulesetSignature);
    if (!isAlreadyRegistered) {
      functionalTypesBySignature.put(rulesetSignature, functionalType);
    }
    return isAlreadyRegistered;
  }

  /**
   * Registers the instance under its own name. addVerifiableUnit then registers the implementing
   * ruleset separately under the ruleset's name.
   */
  private boolean registerMetaphorInstance(NdModelMetaphorInstance mmi)
  throws NdVerificationContextException
  {
    NdModelAdvisorFunctionalTypeImpl functionalType = metaphorFunctionalType(mmi);
    NdModelAdvisorFunctionalTypeImpl.Signature dtSignature =
      functionalType.getSignature();
    boolean isAlreadyRegistered = functionalTypesBySignature.containsKey(dtSignature);
    if (!isAlreadyRegistered) {
      functionalTypesBySignature.put(dtSignature, functionalType);
    }
    return isAlreadyRegistered;
  }

  private boolean registerRuleflowFunctional(String id, NdPromSrlRuleflowFunctional node)
  throws NdVerificationContextException
  {
    NdModelAdvisorFunctionalTypeImpl functionalType = functionalTypeOf(node);
    NdModelAdvisorFunctionalTypeImpl.Signature dtSignature =
      functionalType.getSignature();
    boolean isAlreadyRegistered = functionalTypesBySignature.containsKey(dtSignature);
    if (!isAlreadyRegistered) {
      functionalTypesBySignature.put(dtSignature, functionalType);
    }
    return isAlreadyRegistered;
  }

  /**
   * The static context is shared, so it is initialized only by the first context that finds it
   * uninitialized. Built-ins are registered on every call.
   */
  public void initContext()
  throws NdVerificationContextException
  {
    if (!staticContext.isInitialized()) {
      staticContext.initInstance(this);
    }
    registerBuiltIns();
  }

  /**
   * A null type binds as "void". Any other type is converted to its textual form and resolved
   * through getType. An unknown name throws instead of returning null, so callers always get a
   * type. The argument has to be an NdPromSrlGenericTypeContent for the conversion cast to
   * succeed.
   */
  public NdModelType bindTypeTag(NdPromSrlGenericType srlType)
  throws NdVerificationContextException
  {
    NdModelType error = null;
    String typeStr;
    if (srlType == null) {
      typeStr = "void";
    } else {
      try {
        typeStr = NdPromSrlGenericTypeContentUtil.convertToString((NdPromSrlGenericTypeContent)srlType);
      } catch (NdRomException e) {              
        throw NdModelSemanticErrorHelper.typeBindingError(e);
      }
    }
    if (error == null) {
      error = getType(typeStr);
      if (error == null) {
        throw NdModelSemanticErrorHelper.typeBindingError(typeStr);
      }
    }
    return error;
  }

  /**
   * Both spellings count as the root type.
   */
  public boolean isRootType(NdModelType type)
  {
    return type.getTypeName().equals("object") || type.getTypeName().equals("Object");
  }

  /**
   * Lookup order: static types, typesByName, then a bom descriptor parsed from the name and
   * resolved under that name. After that come enumerated item names and finally reason code lists.
   * Parse and undefined-type errors mean "not a type" and fall through, while other bom errors are
   * raised. A null resolution is stored too; a later get cannot tell it from an absent key, so the
   * resolution is repeated next time.
   */
  public NdModelType getType(String typeName)
  throws NdVerificationContextException
  {
    NdModelType type = staticContext.getStaticType(typeName); 
    if (type == null) {
      type = (NdModelType)typesByName.get(typeName);
      if (type == null) {
        NdExternalTypeDescriptor ftypeDesc = null;
        try {
          // "null" has no bom descriptor, so the missing-value primitive descriptor stands for it,
          // and resolveTypeNamed builds the null type from it.
          if (typeName.equals("null")) {
            ftypeDesc = NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MISSING_VALUE;
          } else {
            ftypeDesc = bomSupport.getTypeDescriptor(typeName);
          }
        } catch (NdPromTypeParsingException e) {
          ftypeDesc = null;
        } catch (NdPromUndefinedTypeException e) {
          ftypeDesc = null;
        } catch (NdRomException e) {
          throw NdModelSemanticErrorHelper.bomAccessError(e);
        }
        if (ftypeDesc != null) {
          type = resolveTypeNamed(ftypeDesc, typeName);
          typesByName.put(typeName, type);
        }
      }
    }
    if (type == null) {
      type = getEnumeratedItemType(typeName);
    }
    return type == null ? (NdModelType)reasonCodeListsByName.get(typeName) : type;
  }

  /**
   * Returns null both for unknown names and for types that are not classes.
   */
  public NdModelClassType getClassType(String typeName)
  throws NdVerificationContextException
  {
    NdModelType type = getType(typeName);
    if (type != null && type.isClass()) {
      return (NdModelClassType)type;
    }
    return null;
  }

  /**
   * Only items of non-external enumerations that have already been resolved are found here. That
   * is why addVerifiableUnit resolves every enumeration unit eagerly.
   */
  public NdModelEnumeratedItemType getEnumeratedItemType(String typeName)
  throws NdVerificationContextException
  {
    return (NdModelEnumeratedItemType)enumeratedItemsByName.get(typeName);
  }

  public NdModelEnumeratedType getEnumeratedType(String typeName)
  throws NdVerificationContextException
  {
    NdModelType type = getType(typeName);
    if (type != null && type.isEnumerated()) {
      return (NdModelEnumeratedType)type;
    }
    return null;
  }

  /**
   * Goes through getType, so a name is first tried as a regular type and as an enumerated item
   * before the reason code list registry. The result is returned only when it is a reason code
   * list.
   */
  public NdModelReasonCodeListType getReasonCodeList(String name)
  throws NdVerificationContextException
  {
    NdModelType type = getType(name);
    if(type != null && type.isReasonCodeList()) {
      return (NdModelReasonCodeListType)type;
    }
    return null;
  }

  /**
   * The primitive-type accessors below all delegate to the shared static context and return its
   * single instance of each type.
   */
  public NdModelType getQuantityType(String unitName)
  {
    return staticContext.getQuantityType(unitName);
  }

  public NdModelType getDateType()
  {
    return staticContext.getDateType();
  }

  public NdModelType getDurationType()
  {
    return staticContext.getDurationType();
  }

  public NdModelType getIntegerType()
  {
    return staticContext.getIntegerType();
  }

  public NdModelType getLogicalType()
  {
    return staticContext.getLogicalType();
  }

  public NdModelType getMoneyType()
  {
    return staticContext.getMoneyType();
  }
  
  public NdModelType getNullType() {
    return staticContext.getNullType();
  }

  public NdModelType getVoidType()
  {
    return staticContext.getVoidType();
  }

  public NdModelType getObjectType()
  {
    return staticContext.getObjectType();
  }

  public NdModelType getSpecialType()
  {
    return staticContext.getSpecialType();
  }

  public NdModelType getRealType()
  {
    return staticContext.getRealType();
  }

  public NdModelType getStringType()
  {
    return staticContext.getStringType();
  }

  public NdModelType getTimestampType()
  {
    return staticContext.getTimestampType();
  }

  public NdModelType getTimeType()
  {
    return staticContext.getTimeType();
  }

  /**
   * Set operations are not allowed in this form.
   */
  public NdModelType deriveBinaryExpressionType(NdOperator theOperator,
      NdModelType theLeftType,
      NdModelType theRightType)
  throws NdVerificationContextException
  {
    return deriveBinaryExpressionType(theOperator, theLeftType, theRightType, false);
  }

  /**
   * Static operator rules are tried first. Otherwise, when both operands have prom classes, an
   * implicit conversion from left to right makes the right type the result, and failing that a
   * conversion from right to left gives the left type. For example, if a converter from A to B
   * exists, A op B yields B. Both types must be NdModelPromAdapterType for the casts.
   */
  public NdModelType deriveBinaryExpressionType(NdOperator theOperator,
      NdModelType theLeftType,
      NdModelType theRightType,
      boolean allowSetOperations)
  throws NdVerificationContextException
  {
    NdModelType derivedType = staticContext.deriveBinaryExpressionType(theOperator, theLeftType,
        theRightType, allowSetOperations);
    if (derivedType == null) {
      NdPromClass leftBom = ((NdModelPromAdapterType)theLeftType).getPromClass();
      NdPromClass rightBom = ((NdModelPromAdapterType)theRightType).getPromClass();
      if ((leftBom != null) && (rightBom != null)) {
        NdExternalTypeConversionDescriptor convertionDesc =
          new NdExternalTypeConversionDescriptor(leftBom.getImplementationClass(),
                                            rightBom.getImplementationClass());

        NdTypeConverterProvider typeConverterProvider = serviceProvider.getTypeConverterProvider();
        if (typeConverterProvider.getImplicitTypeConverter(serviceProvider.getExternalClassMapper(),
                                                           convertionDesc) != null) {
          derivedType = theRightType;
        } else {
           NdExternalTypeConversionDescriptor rconvertionDesc =
             new NdExternalTypeConversionDescriptor(((NdModelPromAdapterType)theRightType)
                                                    .getPromClass().getImplementationClass(),
                                               ((NdModelPromAdapterType)theLeftType)
                                               .getPromClass().getImplementationClass());
           if (typeConverterProvider.getImplicitTypeConverter(serviceProvider.getExternalClassMapper(),
                                                              rconvertionDesc) != null) {
             derivedType = theLeftType;
           }
        }
      }
      // Also reached when either side lacks a prom class, so such mixes are reported as
      // incompatible types.
      if (derivedType == null) {
         throw new NdVerificationContextException(NdModelSemanticErrorHelper.incompatibleTypesError(null, theLeftType.getTypeName(), theRightType.getTypeName()));
      }
    }
    return(derivedType);
  }

  public NdFormulaEvaluator getConstantFormulaEvaluator()
  {
    return staticContext.getConstantFormulaEvaluator();
  }

  public NdPromRulesProject getProject()
  {
    return project;
  }

  /**
   * Falls back to the storage name when the display name cannot be read.
   */
  public String getProjectName()
  {
    String projectName;
    try {
      projectName = project.getDisplayName();
    } catch (NdRomException e) {
      projectName = project.getStorageName();
    }
    return projectName;
  }

  /**
   * Dispatches on the unit id and casts the source node to the type expected for that id. Unknown
   * ids are ignored. The register* return flags are not checked, so a duplicate name or signature
   * keeps the first registration without raising an error.
   */
  public void addVerifiableUnit(NdPromAstNode unit)
  throws NdVerificationContextException
  {
    String typeName;

    switch(unit.getId()) {
      case 14:
            NdPromSrlEnumerationContent enumerationDescriptor =
        (NdPromSrlEnumerationContent) unit.getSourceAstNode();
        try {
          // The resolved type is discarded. Resolving it registers the enumeration and its item
          // names, so getEnumeratedItemType can find them.
          typeName = (enumerationDescriptor.getNameContent()).generate();
          getType(typeName);
        } catch (NdRomException e) {
          throw NdModelSemanticErrorHelper.enumeratedTypeAccessError(unit.getName(), e);
        }
        break;
      case 15:
        registerReasonCodeList((NdPromSrlReasonCodeList)unit.getSourceAstNode());
        break;
      case 16:
      {
        NdPromSrlFunction function = (NdPromSrlFunction)unit.getSourceAstNode();
        registerFunction(unit.getName(), function);
        // Function units go into functionals as the unit node itself.
        functionals.add(unit);
        topLevelEntities.add(unit);
      }
        break;
      case 9:
        registerGlobalVariable((NdPromSrlVariable)unit.getSourceAstNode());
        break;
      case 19:
        registerGlobalObject((NdPromSrlNamedObject)unit.getSourceAstNode());
        break;
      case 20:
        NdPromSrlPattern pattern = (NdPromSrlPattern)unit.getSourceAstNode();
        // Top-level patterns use the unit name as their canonical name, without the dotted prefix
        // used by addLocalPattern.
        registerPattern(unit.getName(),
                        bindTypeTag(pattern.getSrlGenericType()),
                        unit);
        break;
      case 17:
        {
          NdPromSrlRuleset ruleset = (NdPromSrlRuleset)unit.getSourceAstNode();
          registerRuleset(unit.getName(), ruleset);
          // Ruleset units contribute their source ruleset to functionals, not the unit node.
          functionals.add(unit.getSourceAstNode());
          topLevelEntities.add(unit);
        }
        break;
      case 96:
      case 98:
      case 100:
      case 101:
        // The metaphor instance and its implementing ruleset are registered separately, one under
        // the instance name and one under the ruleset name. Only the implementation ruleset goes
        // into functionals.
        NdModelMetaphorInstance mmi = (NdModelMetaphorInstance)unit.getSourceAstNode();
        registerMetaphorInstance(mmi);
        topLevelEntities.add(unit);
        NdPromSrlRuleset srlRuleset = mmi.getImplementation();
        registerRuleset(srlRuleset.getName(), srlRuleset);
        functionals.add(srlRuleset);
        break;
      case 94:
        topLevelEntities.add(unit);
        NdPromFlowRuleflow ruleflow = (NdPromFlowRuleflow)unit.getSourceAstNode();
        registerRuleflow(ruleflow);
        // Each functional of the ruleflow gets its own signature entry, besides the ruleflow
        // itself being registered by name.
        NdPromSrlRuleflowFunctional[] ruleflowFunctionals = ruleflow.getRuleflowFunctionals();
        for(int i = 0; i < ruleflowFunctionals.length; i++) {
          registerRuleflowFunctional(ruleflowFunctionals[i].getName(), ruleflowFunctionals[i]);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Rebuilds the lookup signature from the function name and its bound parameter types. Returns
   * the registered functional type, or null when nothing has that signature.
   */
  public NdModelFunctionalType bindFunctionalType(NdPromSrlFunctional function)
  throws NdVerificationContextException
  {
    NdBaseObject.advAssertNonNull(function);
    String functionName = function.getName();
    NdPromSrlParameter[] srlArgs = function.getSrlParameters();
    NdModelType[] argTypes = new NdModelType[srlArgs.length];
    for (int i=0; i<argTypes.length; i++) {
      argTypes[i] = bindTypeTag(srlArgs[i].getSrlGenericType());
    }
    NdModelAdvisorFunctionalTypeImpl.Signature signature =
      new NdModelAdvisorFunctionalTypeImpl.Signature(this,functionName, argTypes);
    return
      (NdModelFunctionalType)functionalTypesBySignature.get(signature);
  }

  /**
   * Only the two prompt function names are handled here; any other name returns null so that the
   * caller does an exact lookup. The name is extended with '$' and the first argument's type name,
   * so promptObject with a first argument of type T becomes "promptObject$T". A missing entry is
   * registered on demand with return type argTypes[0]. That step reads argTypes[1], so two
   * argument types are needed then.
   */
  private NdModelFunctionalType lookupPromptFunctionalType(String functionName, NdModelType[] argTypes) {
    NdModelFunctionalType result = null;
    if (functionName.equals("promptEnumerationItem") || functionName.equals("promptObject")) {
      functionName = new StringBuffer().append(functionName).append('$').append(argTypes[0].getTypeName()).toString();
      NdModelAdvisorFunctionalTypeImpl.Signature signature = new NdModelAdvisorFunctionalTypeImpl.Signature(this, functionName, argTypes);
      result = (NdModelFunctionalType)functionalTypesBySignature.get(signature);
      if (result == null) {
        result = registerFunctionalType(functionName,
                                        argTypes[0],
                                        new Object[]{"returnType", argTypes[0], "argumentString", argTypes[1]});
      }
    }
    return result;
  }

  /**
   * Prompt functions are resolved first, possibly registering a new signature, and only otherwise
   * is an exact signature lookup done.
   */
  public NdModelFunctionalType bindFunctionalType(String functionName, NdModelType[] argTypes)
  throws NdVerificationContextException
  {
    NdBaseObject.advAssertNonNull(functionName);
    NdBaseObject.advAssertNonNull(argTypes);
    NdModelFunctionalType result = lookupPromptFunctionalType(functionName, argTypes);
    if (result == null) {
      NdModelAdvisorFunctionalTypeImpl.Signature signature =
        new NdModelAdvisorFunctionalTypeImpl.Signature(this,functionName, argTypes);
      result = (NdModelFunctionalType)functionalTypesBySignature.get(signature);
    }
    return result;
  }

  /**
   * Returns null when no explicit cast exists. Otherwise it returns a one-parameter function named
   * "cast_" + from + "_to_" + to, for example "cast_A_to_B", creating and registering it when the
   * lookup misses.
   */
  public NdModelFunctionalType getTypeCastFunctionType(NdModelType toType,
                                                       NdModelType fromType)
  throws NdVerificationContextException
  {
    NdModelAdvisorFunctionalTypeImpl functionType = null;
    if (isExplicitCastAllowed(toType, fromType)) {
      String functionName =
        new StringBuffer().append("cast_").append(fromType.getTypeName())
                          .append("_to_").append(toType.getTypeName()).toString();
      NdModelAdvisorFunctionalTypeImpl.Signature functionSignature =
        new NdModelAdvisorFunctionalTypeImpl.Signature(this,
                                                   functionName,
                                                   new NdModelType[]{fromType, toType});
      functionType =
        (NdModelAdvisorFunctionalTypeImpl)functionalTypesBySignature.get(functionSignature);
      if (functionType == null) {
        NdModelAdvisorFormalParameterImpl[] arguments =
          new NdModelAdvisorFormalParameterImpl[]{
            new NdModelAdvisorFormalParameterImpl((NdModelAdvisorAbstractTypeImpl)fromType, "typeFrom")};
        functionType = new NdModelAdvisorFunctionalTypeImpl(this,
                                                       (NdModelAdvisorAbstractTypeImpl)toType,
                                                       functionName,
                                                       arguments);
        functionalTypesBySignature.put(functionType.getSignature(), functionType);
      }
    }
    return functionType;
  }

  /**
   * The left type is the target and the right type the source. Static rules are tried first, then
   * an explicit converter between the two implementation classes; without both implementation
   * classes the answer stays false.
   */
  public boolean isExplicitCastAllowed(NdModelType leftType,
                                       NdModelType rightType)
  throws NdVerificationContextException
  {
    boolean isExplicitCastAllowed = staticContext.isExplicitCastAllowed(leftType, rightType);
    if (!isExplicitCastAllowed) {
      NdExternalTypeDescriptor sourceTypeKind = ((NdModelPromAdapterType)rightType).getImplementationClass();
      NdExternalTypeDescriptor targetTypeKind = ((NdModelPromAdapterType)leftType).getImplementationClass();
      if ((sourceTypeKind != null) && (targetTypeKind != null) ) {
        NdExternalTypeConversionDescriptor convertionDesc =
          new NdExternalTypeConversionDescriptor(sourceTypeKind, targetTypeKind);
        NdTypeConverterProvider typeConverterProvider = serviceProvider.getTypeConverterProvider();
        isExplicitCastAllowed = null != typeConverterProvider.getExplicitTypeConverter(serviceProvider.getExternalClassMapper(),
                                                                                        convertionDesc);
      }
    }
    return isExplicitCastAllowed;
  }

  /**
   * Mirrors isExplicitCastAllowed but asks the converter provider for an implicit converter from
   * the source implementation class to the target one.
   */
  public boolean isImplicitCastAllowed(NdModelType leftType,
      NdModelType rightType)
  throws NdVerificationContextException
  {
    boolean isImplicitCastAllowed = staticContext.isImplicitCastAllowed(leftType, rightType);
    if (!isImplicitCastAllowed) {
      NdExternalTypeDescriptor sourceTypeKind = ((NdModelPromAdapterType)rightType).getImplementationClass();
      NdExternalTypeDescriptor targetTypeKind = ((NdModelPromAdapterType)leftType).getImplementationClass();
      if ((sourceTypeKind != null) && (targetTypeKind != null) ) {
        NdExternalTypeConversionDescriptor convertionDesc =
          new NdExternalTypeConversionDescriptor(sourceTypeKind, targetTypeKind);
        NdTypeConverterProvider typeConverterProvider = serviceProvider.getTypeConverterProvider();
        isImplicitCastAllowed = null != typeConverterProvider.getImplicitTypeConverter(serviceProvider.getExternalClassMapper(),
                                                                                        convertionDesc);
      }  
    }
    return isImplicitCastAllowed;
  }

  public boolean isImplicitAdhocCastAllowed(NdModelType leftType,
                                            NdModelType rightType,
                                            String      adhocName)
  throws NdVerificationContextException
  {
    // Only prompt-enumeration functions get an ad hoc cast. Their value is checked as an integer
    // converting implicitly to the left type, and every other name is refused.
    if (adhocName.startsWith("promptEnumerationItem$")) {
      return isImplicitCastAllowed(leftType, staticContext.getIntegerType());
    }
    return false;
  }

  /**
   * True only for a registered global object whose bound type is an external class declaring the
   * property. Null arguments give false.
   */
  public boolean isObjectProperty(String objectName,
                                  String propertyName)
  throws NdVerificationContextException
  {
    boolean isObjectProperty = false;
    if ((objectName == null) || (propertyName == null)){
      return false;
    }

    NdPromSrlNamedObject globalObject = (NdPromSrlNamedObject)globalObjectsByName.get(objectName);
    if (globalObject != null) {
      NdModelType type = bindTypeTag(globalObject.getSrlGenericType());
      if (type.isExternalClass()) {
         isObjectProperty = ((NdModelExtClassType)type).findProperty(propertyName) != null;
      }
    }
    return isObjectProperty;
  }

  /**
   * Checks only the global object registry; null names give false.
   */
  public boolean isGlobalObject(String objectName)
  {
    boolean isObject = false;
    if (objectName != null) {
      isObject = (NdPromSrlNamedObject)globalObjectsByName.get(objectName) != null;
    }
    return isObject;
  }

  public boolean isGlobalVariable(String objectName)
  {
    boolean isVariable = false;
    if (objectName != null) {
      isVariable = globalVariablesByName.get(objectName) != null;
    }
    return isVariable;
  }

  /**
   * Goes through getClassType, so checking a name may resolve and cache a new bom type.
   */
  public boolean isGlobalClass(String name) throws NdVerificationContextException{
    boolean isClass = false;
    if (name != null) {
      isClass = (getClassType(name) != null);
    }
    return isClass;
  }

  public int getMetaphorType(NdPromSrlRuleset srlRuleset)
  throws NdVerificationContextException
  {
    NdBaseObject.advAssertNonNull(srlRuleset);
    return srlRuleset.getSubType();
  }

  /**
   * Finds the instantiation element of the ruleset and builds the matching metaphor model.
   * Warnings while loading the instance are ignored, and the model is built anyway. Returns null
   * when there is no element or it matches none of the four kinds.
   */
  public NdModelMetaphorInstance getMetaphorInstance(NdPromSrlRuleset srlRuleset)
  throws NdVerificationContextException
  {
    NdBaseObject.advAssertNonNull(srlRuleset);
    NdInstantiationElement ies =
         PromContentUtils.findInstantiationElement(srlRuleset);
    NdModelMetaphorInstance model = null;
    if (ies != null) {
      if (NdMetaphorSupport.isDecisionTableInstance(ies)) {
        NdDecTableModel dt = NdDecTableModelFactory.createDecTableModel();
        try {
          NdDecTableModelFactory.setDecTableInstance(dt, ies);
        } catch (NdMetaphorWarningException e) {}
        model = new NdModelDecisionTable(dt, srlRuleset);
      } else if (NdMetaphorSupport.isDecisionTreeInstance(ies)) {
        NdDecTreeModel dt = NdDecTreeModelFactory.createDecTreeModel();
        try {
          NdDecTreeModelFactory.setDecTreeInstance(dt, ies);
        } catch (NdMetaphorWarningException e) {}
        model = new NdModelDecisionTree(dt, srlRuleset);
      } else if (NdMetaphorSupport.isDecisionGraphInstance(ies)) {
        NdDecGraphModel dg = NdDecGraphModelFactory.createDecGraphModel();
        try {
          // For decision graphs a model exception becomes a verification error that carries the
          // metaphor instance name and the exception message.
          NdDecGraphModelFactory.setDecGraphInstance(dg, ies);
        } catch (NdMetaphorWarningException e) {
        } catch (NdMetaphorModelException e) {
          model = new NdModelDecisionGraph(dg, srlRuleset);
          throw new NdVerificationContextException(NdStrings.lookup("MetaphorAccessError"), 
            new NdVerificationMessageArg[] {new NdVerificationMessageArgImpl(e.getMetaphorInstanceName()),new NdVerificationMessageArgImpl(e.getMessage())},
            e);
        }
        model = new NdModelDecisionGraph(dg, srlRuleset);
      }
      else if (NdMetaphorSupport.isScoreModelInstance(ies)) {
        NdScoreModelModel sm = NdScoreModelModelFactory.createScoreModelModel();
        try {
          NdScoreModelModelFactory.setScoreModelInstance(sm, ies);
        } catch (NdMetaphorWarningException e) {}
        model = new NdModelScoreModel(sm, srlRuleset);
      }
    }

    return model;
  }

  /**
   * The type's own initializer statements come first, then those of the object initializer. For
   * example, 2 type statements and 3 object statements give a new array of 5, with the type's
   * statements at indices 0 and 1. When both are empty the shared empty array is returned.
   */
  private NdPromSrlStatement[] collectInitializerStatements(NdModelExtClassType funType,
                                                            NdPromSrlInitializer initializer)
  {
    NdPromSrlStatement[] typeInitializerStatements = emptyStatements;
    NdPromSrlStatement[] objectInitializerStatements = emptyStatements;
    NdPromClass bomClass = ((NdModelPromAdapterType)funType).getPromClass();
    if (bomClass != null) {
      NdPromSrlInitializer typeInitializer = bomClass.getSrlInitializer();
      if (typeInitializer != null) {
        typeInitializerStatements = typeInitializer.getSrlStatements();
      }
    }

    if (initializer != null){
      objectInitializerStatements = initializer.getSrlStatements();
    }

    int nrStatements =
        typeInitializerStatements.length + objectInitializerStatements.length;
    NdPromSrlStatement[] statements;
    if (nrStatements  > 0) {
      statements = new NdPromSrlStatement[nrStatements];
      if (typeInitializerStatements.length > 0) {
        System.arraycopy(typeInitializerStatements, 0, statements, 0,
                         typeInitializerStatements.length);
      }
      if (objectInitializerStatements.length > 0) {
        System.arraycopy(objectInitializerStatements, 0, statements,
                         typeInitializerStatements.length,
                         objectInitializerStatements.length);
      }
    } else {
      statements = emptyStatements;
    }

    return statements;
  }

  /**
   * Cached by type, with no object initializer. Callers get the cached array itself, so changing
   * it would change every later result for that type.
   */
  public NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType funType)
  {
    NdBaseObject.advAssertNonNull(funType);
    NdPromSrlStatement[] statements =
      (NdPromSrlStatement[])initializerStatementsCache.get(funType);
    if (statements == null) {
      statements = collectInitializerStatements(funType, null);
      initializerStatementsCache.put(funType, statements);
    }
    return statements;
  }

  /**
   * Cached by the global object, so the type initializer is merged once per object even if the
   * type is passed again later.
   */
  public NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType funType,
                                                       NdPromSrlNamedObject globalObject)
  {
    NdBaseObject.advAssertNonNull(funType);
    NdBaseObject.advAssertNonNull(globalObject);
    NdPromSrlStatement[] statements =
      (NdPromSrlStatement[])initializerStatementsCache.get(globalObject);
    if (statements == null) {
      statements = collectInitializerStatements(funType, globalObject.getSrlInitializer());
      initializerStatementsCache.put(globalObject, statements);
    }
    return statements;
  }

  /**
   * Cached per instantiation node, merging the type initializer with that instantiation's own
   * initializer.
   */
  public NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType funType,
                                                       NdPromSrlInstantiation instantiation)
  {
    NdBaseObject.advAssertNonNull(funType);
    NdBaseObject.advAssertNonNull(instantiation);
    NdPromSrlStatement[] statements =
      (NdPromSrlStatement[])initializerStatementsCache.get(instantiation);
    if (statements == null) {
      statements = collectInitializerStatements(funType, instantiation.getSrlInitializer());
      initializerStatementsCache.put(instantiation, statements);
    }
    return statements;
  }

  /**
   * Cached per instantiation assignment node, with the same merge order as the other overloads.
   */
  public NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType funType,
                                                       NdPromSrlInstantiationAssignment assignment)
  {
    NdBaseObject.advAssertNonNull(funType);
    NdBaseObject.advAssertNonNull(assignment);
    NdPromSrlStatement[] statements =
      (NdPromSrlStatement[])initializerStatementsCache.get(assignment);
    if (statements == null) {
      statements = collectInitializerStatements(funType, assignment.getSrlInitializer());
      initializerStatementsCache.put(assignment, statements);
    }
    return statements;
  }

  /**
   * Cached per create node; the create's initializer follows the type's statements.
   */
  public NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType funType,
                                                       NdPromSrlCreate srlCreate)
  {
    NdBaseObject.advAssertNonNull(funType);
    NdBaseObject.advAssertNonNull(srlCreate);
    NdPromSrlStatement[] statements =
      (NdPromSrlStatement[])initializerStatementsCache.get(srlCreate);
    if (statements == null) {
      statements = collectInitializerStatements(funType, srlCreate.getSrlInitializer());
      initializerStatementsCache.put(srlCreate, statements);
    }
    return statements;
  }

  /**
   * Cached per local named object, merging its initializer after the type's.
   */
  public NdPromSrlStatement[] getInitializerStatements(NdModelExtClassType funType,
                                                       NdPromSrlLocalNamedObject localObject)
  {
    NdBaseObject.advAssertNonNull(funType);
    NdBaseObject.advAssertNonNull(localObject);
    NdPromSrlStatement[] statements =
      (NdPromSrlStatement[])initializerStatementsCache.get(localObject);
    if (statements == null) {
      statements = collectInitializerStatements(funType, localObject.getSrlInitializer());
      initializerStatementsCache.put(localObject, statements);
    }
    return statements;
  }

  /**
   * Both operator-type queries are answered only by the static context.
   */
  public NdModelType getPropertyGroupOperatorType(NdModelType type, String operatorName)
  {
    return staticContext.getPropertyGroupOperatorType(type, operatorName);
  }

  public NdModelType getCollectionPropertyType(NdModelType type, String operatorName)
  {
    return staticContext.getCollectionPropertyType(type, operatorName);
  }

  /**
   * bindTypeTag throws on an unknown type, so null here only means the bound type is not a class.
   */
  public NdModelClassType getClassType(NdPromSrlGenericType srlType)
  throws NdVerificationContextException
  {
    NdModelType  modelType =
      bindTypeTag(srlType);
    if (modelType.isClass()) {
      return (NdModelClassType)modelType;
    }
    return null;
  }

  /**
   * Accepts external classes and the object type; any other bound type gives null.
   */
  public NdModelExtClassType bindExternalClassTypeTag(NdPromSrlGenericType srlType)
  throws NdVerificationContextException
  {
    NdModelType  modelType =
      bindTypeTag(srlType);
    if (modelType.isExternalClass() || modelType.isObject()) {
      return (NdModelExtClassType)modelType;
    }
    return null;
  }


  /**
   * Returns null for an unknown object name. An object without its own properties uses its
   * declared external class. An object with properties gets an anonymous class named by makeName,
   * created on the first call and stored in typesByName, so later calls find it through getType.
   */
  public NdModelExtClassType bindGlobalObjectClass(String objectName)
  throws NdVerificationContextException
  {
    NdPromSrlNamedObject globalObject =
      (NdPromSrlNamedObject)globalObjectsByName.get(objectName);
    if (globalObject != null) {
      NdModelExtClassType funType = bindExternalClassTypeTag(globalObject.getSrlGenericType());
      NdModelExtClassType retType = null;
      NdPromSrlProperty[]  promSrlProperties = globalObject.getSrlProperties();
      NdModelExtClassType newType = null;
      if(null != promSrlProperties && promSrlProperties.length > 0) {
        NdModelExtClassType existingType = (NdModelClassType)getType(NdModelAdvisorAnonymousClassTypeImpl.makeName(objectName, funType));
        if(null == existingType) {
          newType = createAnonymousClassType(objectName, (NdModelAdvisorAbstractExtClassTypeImpl)funType,promSrlProperties);
          typesByName.put(newType.getTypeName(),newType);
          retType = newType;
        }
        else {
          retType = existingType;
        }
      }
      else {
        retType = funType;
      }
      return retType;
    }
    return null;
  }

  /**
   * Re-binds the type from the stored node each time. Nodes with id 20 are read as
   * NdPromSrlPattern and every other stored node as NdPromSrlForEach. registerPattern only stored
   * pattern-matching types, which the assert checks again.
   */
  public NdModelType getPatternType(String canonicalName)
  throws NdVerificationContextException
  {
    NdModelType type = null;
    NdPromAstNode patternNode =
      (NdPromAstNode)patternNodesByName.get(canonicalName);
    if (patternNode != null) {
      if (patternNode.getId() == 20) {
        NdPromSrlPattern pattern = (NdPromSrlPattern)patternNode.getSourceAstNode();
        type = bindTypeTag(pattern.getSrlGenericType());
      } else {
        NdPromSrlForEach foreach = (NdPromSrlForEach)patternNode.getSourceAstNode();
        type = bindTypeTag(foreach.getSrlGenericType());
      }
      NdBaseObject.advAssert(type.isPatternMatching());
    }
    return type;
  }

  public NdPromAstNode getPattern(String canonicalName)
  {
    return (NdPromAstNode)patternNodesByName.get(canonicalName);
  }

  public NdPromSrlRule getRule(String canonicalRuleName)
  {
    return (NdPromSrlRule)rulesByName.get(canonicalRuleName);
  }

  /**
   * Gives the first pattern registered for the type's name, or null for types that are not
   * pattern-matching.
   */
  public NdPromAstNode getPatternForType(NdModelType type)
  {
    if (type.isPatternMatching()) {
      return (NdPromAstNode)patternNodesByType.get(type.getTypeName());
    }
    return null;
  }

  public NdCalendar getCalendar()
  {
    return staticContext.getCalendar();
  }

  public NdCurrencyManager getCurrencyManager()
  {
    return staticContext.getCurrencyManager();
  }

  /**
   * Creates at most one set type per member type name and returns the stored instance on later
   * calls.
   */
  public NdModelSetType addImplicitSetType( NdModelType memberType)
  {
    String implicitSetName = NdModelAdvisorFancySetTypeImpl.makeTypeName(memberType.getTypeName());
    if(!typesByName.containsKey(implicitSetName)) {
      typesByName.put(implicitSetName, new NdModelAdvisorFancySetTypeImpl(memberType));
    }
    return (NdModelSetType)typesByName.get(implicitSetName);
  }

  /**
   * Returns the live set that addVerifiableUnit fills, not a copy.
   */
  public Set getFunctionals()
  {
    return functionals;
  }

  public Set /*<NdPromAstNode>*/ getTopLevelEntities() {
    return topLevelEntities;
  }

  public NdModelExternalServiceProvider getExternalServiceProvider()
  {
    return serviceProvider;
  }

  /**
   * Both operand tables come from the static context's primitive operator rules; bom types are not
   * included.
   */
  public NdModelType[] getAllowedLeftOpTypes(NdOperator theOperator)
  {
    return staticContext.getAllowedPrimitiveLeftOpTypes(theOperator);
  }

  public NdModelType[] getAllowedRightOpTypes(NdOperator theOperator, NdModelType leftType)
  {
    return staticContext.getAllowedPrimitiveRightOpTypes(theOperator, leftType);
  }
}
