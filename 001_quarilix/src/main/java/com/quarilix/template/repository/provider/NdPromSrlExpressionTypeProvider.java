package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.parser.SrlIdentifierSupport;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.binding.DecisionBindingSupport;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.rules.RuleSyntaxSupport;

import java.util.Vector;

/**
 * Infers the SRL type of an expression typed into a template, optionally reduced to the element
 * type of an array. Successful results are stored with putValueInCache.
 */
public class NdPromSrlExpressionTypeProvider extends NdPromSrlEntityTypeProvider {

  public static final String ARG_RETURN_ARRAY_CONTAINED_TYPE = "return-array-type"; // returns the type contained in an array

  private boolean returnArrayType;


  /* (non-Javadoc)
   *
   * @see com.quarilix.template.engine.NdProvider#reset(com.quarilix.template.engine.NdProviderContext)
   */
  public void reset(NdProviderContext context) {
    super.reset(context);
    // Array-element resolution stays off until setArgs turns it on.
    returnArrayType = false;
  }

  /**
   * Set up the provider pipeline according to the specified arguments.
   */
  @Override
  public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
   super.setArgs(context, args);
    for (int i = 0; i < args.length; i++) {
      if(ARG_RETURN_ARRAY_CONTAINED_TYPE.equals(args[i].getName())) {
        // Only a value equal to DEFAULT_TRUE_VALUE turns this on, and any other value turns it
        // off. An absent argument leaves the current setting, which is false after reset.
        returnArrayType = NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(args[i].getValue()) ? true : false;
      }
    }
  }

	private static final String PROVIDER_TYPE = "SRL Expression Type Provider"; //$NON-NLS-1$
	public String getProviderType(NdProviderContext context) {
		return PROVIDER_TYPE;
	}
   public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
      return "SrlExpressionTypeProvider";
   }

   public String getDisplayName(NdProviderContext context) throws NdTemplateException {
	   return NdStrings.getString("SrlExpressionTypeProvider");
   }

   public String getDescription(NdProviderContext context) throws NdTemplateException {
     return NdStrings.getString("SrlExpressionTypeDescription");
   }

   @Override
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
      // The superclass's ruleset and customization arguments are hidden, and the rest keep their
      // order.
      NdDesignProviderArg[] argsFromSuper = super.getArgumentDescriptors(context);
      Vector argVector = new Vector();
      for (int i = 0; i < argsFromSuper.length; ++i) {
        if (!"ruleset".equals(argsFromSuper[i].getName()) && //$NON-NLS-1$
          !"customization".equals(argsFromSuper[i].getName())) { //$NON-NLS-1$
          argVector.addElement(argsFromSuper[i]);
        }
      }
      NdDesignProviderArg[] finalArgsArray = new NdDesignProviderArg[argVector.size()];
      argVector.copyInto(finalArgsArray);
      return finalArgsArray;
   }

	protected String getEntityType(NdProviderContext context, String valueString) throws NdTemplateException, NdRomException {
    if (valueString == null) {
      return null;
    }
    // check to see if there is a cache value
    String rv = getValueFromCache(context);
    if (rv != null) {
      return rv;
    }
    
    // get syntax info
    RuleSyntaxSupport ruleSyntax = new RuleSyntaxSupport();
    ruleSyntax.setProject((NdPromRulesProject)context.getTemplateManager().getProject());
    NdInstantiationElement el = context.getCurrentElement();

    String expression = valueString;

    try {
      ruleSyntax.setEntity(NdPromSrlCodeProvider.lookupResolvedEntityForElement(el));
    } catch(NdTemplateRuntimeException ex) {
      // No resolved entity for the element: try to look up the declared type of the
      // name that comes before the first '.' in the text.

      int pos = expression.indexOf('.');
      // For example, "customer.age" gives first "customer" and pos 8. Text without a dot uses the
      // whole expression as the name.
      String first = pos >= 0 ? expression.substring(0, pos) : expression;

      if (SrlIdentifierSupport.isIdentifier(first)) {
        String entityName = findDeclaredType(el, first);
        if (entityName == null) {
           // not a declared name, so do nothing
        } else {
          if (pos < 0) {
            // A bare declared name returns its declared type directly, with no inference, no
            // array-element resolution and no cache entry.
            return entityName; // found the entity name
          } else {
            // qualify the rest of the expression with the declared type
            expression = "(a " + entityName + ")" + expression.substring(pos); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }
        }
      }
    }

    // get the rhs type
    ruleSyntax.setContextKind("rule-condition");
    rv = ruleSyntax.inferTypeOfText(expression);

    if (rv != null && returnArrayType) {
      // This is applied only when inference succeeded and return-array-type was set.
      rv = DecisionBindingSupport.resolveElementType(rv);
    }
    
    // if we cannot resolve type, throw an error
    if (rv == null) {
      NdInstantiationElement decisionTableElement = context.getCurrentElement();
      // Inside a decision table instance, the message also names the table's IDE name.
      if (decisionTableElement != null && NdMetaphorSupport.isDecisionTableInstance(decisionTableElement)) {
        String ruleTable = decisionTableElement.getTemplate().getIdeName();
        throw new NdTemplateException(NdStrings.formatWithTwo(
                "UnableToDetermineSrlExpressionTypeInDecTable", expression, ruleTable)); //$NON-NLS-1$
      } else {
        throw new NdTemplateException(NdStrings.formatWithOne(
                "UnableToDetermineSrlExpressionType", expression)); //$NON-NLS-1$
      }
    }
    
    //put the value into the cache
    putValueInCache(context, rv);
    
    return rv;
	}

  /**
   * Does a lookup on the context to determine if the named element is declared anywhere. If so, it
   * returns the declared type for the element.
   *
   * @param from context element
   * @param name element identified by name
   * @return The fullname of the type if found, else null.
   * @throws NdTemplateException
   */
  private String findDeclaredType(NdInstantiationElement from, String name)
          throws NdTemplateException {
    // navigation variables
    String result = null;
    NdStructuredTemplate t;
    String f;
    NdInstantiationElement parent = from.getParent();
    NdInstantiationElement instance;
    NdContentSection srlSection;
    NdNamedContent srlChild;

    // The walk goes outward from the parent, so the nearest enclosing declaration wins. Valued
    // elements, list elements and templates of other families are skipped.
    while (parent != null) {
      if (!parent.isValued() && !parent.isList()) {
        t = (NdStructuredTemplate)parent.getTemplate();
        f = t.getFamily();
        if (f.equals("Function Template") ||
               f.equals("Ruleset Template") ||
               f.equals("Decision Table Template") ||
               f.equals("Decision Tree Template") ||
               f.equals("Decision Graph Template") ||
               f.equals("Score Model Template")) {
            srlSection = t.lookupContentSection("srl");         //$NON-NLS-1$
            NdContentElement[] nces = srlSection.getContainedElements();
            for (int i = 0; i < nces.length; i++) {
              if (nces[i].isNamedContent()) {
                srlChild = (NdNamedContent)nces[i];
                instance = parent;
                String srlChildName = srlChild.getName();
                // In a ruleset, variables, named objects and patterns are checked before
                // parameters. A function offers only parameters.
                if (srlChildName.equals("ruleset")) {
                  // check for a variable declaration
                  result = findVariableType(srlChild, instance, name);
                  if (result != null) {
                    return result;
                  }
                }
                if (srlChildName.equals("ruleset") || srlChildName.equals("function")) {
                  // check for a parameter declaration
                  result = findParameterType(srlChild, instance, name);
                  if (result != null) {
                    return result;
                  }
                }
              }
            }
          }
        }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Returns the type of an entity that is a variable, named object or pattern.
   *
   * @param ruleset ruleset where name is declared
   * @param instance instance of ruleset where name is declared
   * @param name
   * @return The type of the variable.
   * @throws NdTemplateException
   */
  private String findVariableType(NdNamedContent ruleset, NdInstantiationElement instance, String name)
          throws NdTemplateException {
    NdNamedContent rsBody = ruleset.getChildByName("ruleset-body"); //$NON-NLS-1$

    NdContentElement nces[] = rsBody.getContainedElements();
    for (int i = 0; i < nces.length; i++) {
      if (nces[i].isNamedContent()) {
        NdNamedContent srlChild = (NdNamedContent) nces[i];
        String name1 = srlChild.getName();
        if (name1.equals("variable") ||                 //$NON-NLS-1$
           name1.equals("named-object") ||              //$NON-NLS-1$
           name1.equals("pattern")) {                   //$NON-NLS-1$
          NdNamedContent varName = srlChild.getChildByName("name"); //$NON-NLS-1$
          // Names compare exactly, and the first matching declaration in content order is used.
          if (NdPromProviderUtil.resolveTextContent(varName, instance).equals(name)) {
            // found the variable or pattern being declared
            return readTypeFromContent(srlChild, instance);
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the type of a parameter declaration.
   *
   * @param searchSection function or ruleset
   * @param instance instance of function or ruleset
   * @param name parameter name being looked up
   * @return The type of the parameter or null if the parameter does not exist
   * @throws NdTemplateException
   */
  private String findParameterType(NdNamedContent searchSection, NdInstantiationElement instance, String name)
          throws NdTemplateException {

    // get parameters section:

    NdNamedContent params = searchSection.getChildByName("parameters"); //$NON-NLS-1$
    NdContentElement nces[] = params.getContainedElements();
    for (int i = 0; i < nces.length; i++) {
      if (nces[i].isNamedContent()) {
        NdNamedContent srlChild = (NdNamedContent) nces[i];
        if (srlChild.getName().equals("parameter")) {           //$NON-NLS-1$
          NdNamedContent varName = srlChild.getChildByName("name");  //$NON-NLS-1$
          // Names compare exactly, and the first matching parameter in content order is used.
          if (NdPromProviderUtil.resolveTextContent(varName, instance).equals(name)) {
            // found the parameter being declared
            return readTypeFromContent(srlChild, instance);
          }
        }
      }
    }
    return null;
  }

  /**
   * @param childContent content with a type, array, or association child
   * @param context used to resolve references
   * @return the declared type, or null if none can be read.
   * @throws NdTemplateException
   */
  private String readTypeFromContent(NdNamedContent childContent, NdInstantiationElement context)
          throws NdTemplateException {
    try {
    // Precedence is type, then array, then association. A null result, including one from a
    // type-parsing failure, lets findDeclaredType keep searching parameters and outer elements.
    NdNamedContent typeChild = childContent.getChildByName("type"); //$NON-NLS-1$
    if (typeChild != null) {
      return NdPromProviderUtil.resolveTextContent(typeChild, context);
    }
    NdNamedContent arrayChild = childContent.getChildByName("array"); //$NON-NLS-1$
    if (arrayChild != null) {
      return ContentTypeSpecs.formatSpec(arrayChild);
    }
    NdNamedContent assocChild = childContent.getChildByName("association"); //$NON-NLS-1$
    if (assocChild == null) {
      return null;
    }
    return ContentTypeSpecs.formatSpec(assocChild);
    } catch (NdTypeParsingException e) {
        return null;
    }
  }

  @Override
	protected boolean supportLocalEntities() {
		return true;
	}
}
