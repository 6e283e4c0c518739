/*
 * Picks a concrete value provider for a configured type name and forwards value generation,
 * conversion and validation to it. setArgs records the type, an optional enumeration template and
 * per-type customization templates. resolveProvider then tries, in order, a customization for the
 * type, a per-type cache, the built-in scalar type names, and the enumeration names read from the
 * template. reset restores the default type and clears the customizations, the cache and the
 * template state, so calling it before setArgs keeps an earlier configuration from carrying over.
 * The public delegating methods mark this provider as invoker on the context for the call and
 * throw if it is already marked, so a recursive call through the same context fails instead of
 * looping.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdDynamicConstrainedListProvider;
import com.quarilix.template.engine.NdIllegalTypeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;

public class NdTypeValuesProvider extends NdDefaultConstrainedListProvider implements NdDynamicConstrainedListProvider, NdProvidesDefaultValue, NdTemplateDefItemTypes,NdDesignProvider, NdProviderArgInfo {

  public static final String ARG_TYPE = "type";
  public static final String ARG_CUSTOMIZATION = "customization";
  public static final String ARG_TEMPLATE = "template";

  public static final String DEFAULT_TYPE = "string";

  /**
   * Static and shared by every instance; filled once by the static block and read only by
   * getDescriptor.
   */
  private static Hashtable argDescriptors = new Hashtable(11, 1f);
  /**
   * Type name used by every delegating method; it stays null until reset or a non-empty type
   * argument sets it.
   */
  private String typeName;
  private NdName templateName;
  private NdProviderStaticArg templateArg;
  /**
   * Enumeration template, looked up lazily on the first non-built-in type and then kept until
   * reset.
   */
  private NdTemplate template;
  /**
   * Copied from the template argument; consulted only when the type is not built in and no
   * template name was given.
   */
  private boolean templateNotAvailable;
  static {
    // The type and template arguments take one value each, while a customization argument carries
    // several sub-arguments.
    argDescriptors.put(ARG_TYPE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)); //$NON-NLS-1$
    argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)); //$NON-NLS-1$
    argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true)); //$NON-NLS-1$
  }
  
  /**
   * Keyed by type name. reset() clears it, so a provider resolved once for a name is reused by
   * later resolutions of that name until the next reset.
   */
  private Hashtable providerCache = new Hashtable();
  /**
   * Maps a type string to its Customization; a later customization for the same type replaces the
   * earlier one.
   */
  private Hashtable customizations = new Hashtable(11, 1f);
  

  /**
   * Any name other than the three keys registered in the static block gets no descriptor and makes
   * this method throw.
   */
  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(argName);
    if (desc == null)
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName())); //$NON-NLS-1$
    return desc;
  }

  
  public String getProviderType(NdProviderContext ctx) {
    return "Type values provider"; //$NON-NLS-1$
  }
  
	/**
	 * Clearing providerCache here matters because cached providers were built from the previous
	 * arguments, such as an enumeration provider bound to the old template.
	 */
	public void reset(NdProviderContext ctx) throws NdTemplateException {
    typeName = DEFAULT_TYPE;
    templateName = null;
    templateArg = null;
    template = null;
    templateNotAvailable = false;
    customizations.clear();
    providerCache.clear();
	}

  /**
   * Argument names other than type, template and customization are ignored. An empty type value
   * leaves typeName unchanged, so after reset it stays "string".
   */
  public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] arg) throws NdTemplateException {
    NdRepository repository = ctx.getTemplateManager().getRepository();
    for (int i = 0; i < arg.length; i++) {
      String argName = arg[i].getName();
      if (argName.equals(ARG_TYPE)) {
        String value = arg[i].getValue();
        if ((value != null) && (value.length() != 0))
          typeName = value;
      } else if (argName.equals(ARG_TEMPLATE)) {
        templateArg = arg[i];
        templateNotAvailable = templateArg.isNotAvailable();      
        // The template name is resolved against the repository now, but the template itself is
        // only looked up later in resolveProvider.
        templateName = NdName.createName(arg[i].getValue(), repository);
      } else if (argName.equals(ARG_CUSTOMIZATION)) {
        // Sub-arguments with a null or empty value are skipped, and a repeated sub-argument
        // overwrites the earlier one within the same entry.
        NdProviderStaticSingleArg[] multiValue = arg[i].getMultiValue();
        String type = null;
        NdName name = null;
        for (int j = 0; j < multiValue.length; j++) {
          String subArgName = multiValue[j].getName(); 
          String value = multiValue[j].getValue();
          if ((value == null) || (value.length() == 0))
            continue;
          if (subArgName.equals(ARG_TYPE))
            type = value;
          else if (subArgName.equals(ARG_TEMPLATE))
            name = NdName.createName(value, repository);
        }
        // An entry lacking either a type or a template is dropped without error. For example
        // {type="money", template=X} stores X under "money", which then takes precedence over the
        // built-in money provider.
        if ((type != null) && (name != null))
          customizations.put(type, new Customization(name, arg[i])); 
      }
    }
  }

  /**
   * Keeps the whole customization argument next to its template name because lookupTemplate
   * receives that argument along with the name.
   */
  private static class Customization {
    private NdName name;
    private NdProviderStaticArg arg;
    
    Customization(NdName name, NdProviderStaticArg arg) {
      this.name = name;
      this.arg = arg;
    }
    
    NdName getName() {
      return name;
    }
    
    NdProviderStaticArg getArg() {
      return arg;
    }
  }
  
  /**
   * Resolution order: reject array or association types, then customizations, then the cache, then
   * the built-in names, then the template's enumerations. The result is cached only when it comes
   * from a built-in name or an enumeration.
   */
  private NdTemplateValueProvider resolveProvider(String type, NdProviderContext ctx) throws NdTemplateException {
    if (type == null)
      missingArgument(ARG_TYPE, ctx);
    // reject array/association value
    if ((type.indexOf("array ") != -1) || (type.indexOf("association ") != -1)) //$NON-NLS-1$ //$NON-NLS-2$
      throw new NdIllegalTypeException(NdStrings.formatWithOne("CannotGenerateTypeValue", type)); //$NON-NLS-1$

    // Customizations are checked before the cache and never stored in it, so their template is
    // looked up again on each call.
    try {
      Customization customization = (Customization)customizations.get(type); 
      if (customization != null) {
        NdName customizationTemplateName = customization.getName();
        NdTemplate customizationTemplate = ctx.lookupTemplate(customizationTemplateName, customization.getArg());
        if (customizationTemplate == null)
          throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate", customizationTemplateName.getName())); //$NON-NLS-1$
        // The cast on the next line relies on this check, because only a valued template has a
        // provider.
        if (! customizationTemplate.isValued())
          throw new NdTemplateException(NdStrings.formatWithOne("typeValuesTemplateNotValued", customizationTemplateName)); //$NON-NLS-1$
        return ((NdValuedTemplate)customizationTemplate).getProvider();  
      }      
    } catch (NdInvalidTemplateException ex) {
      throw new NdTemplateException(ex);
    }      
    
    NdTemplateValueProvider provider = (NdTemplateValueProvider)providerCache.get(type);
    if (provider != null)
      return provider;

    // Matching is exact and case-sensitive, so "Integer" is not built in and falls through to the
    // enumeration lookup.
    String providerClassName = null;
    if (type.equals("boolean")) //$NON-NLS-1$
      providerClassName = "NdBooleanProvider"; //$NON-NLS-1$
    else if (type.equals("integer")) //$NON-NLS-1$
      providerClassName = "NdIntegerProvider"; //$NON-NLS-1$
    else if (type.equals("real")) //$NON-NLS-1$
      providerClassName = "NdRealProvider"; //$NON-NLS-1$
    else if (type.equals("string")) //$NON-NLS-1$
      providerClassName = "NdStringProvider"; //$NON-NLS-1$
    else if (type.equals("date")) //$NON-NLS-1$
      providerClassName = "NdDateProvider"; //$NON-NLS-1$
    else if (type.equals("money")) //$NON-NLS-1$
      providerClassName = "NdMoneyProvider"; //$NON-NLS-1$
    else if (type.equals("time")) //$NON-NLS-1$
      providerClassName = "NdTimeProvider"; //$NON-NLS-1$
    else if (type.equals("duration")) //$NON-NLS-1$
      providerClassName = "NdDurationProvider"; //$NON-NLS-1$
    else if (type.equals("timestamp")) //$NON-NLS-1$
      providerClassName = "NdTimestampProvider"; //$NON-NLS-1$
    
    // create basic provider
    if (providerClassName != null)
      provider = NdValuedTemplate.loadProvider(ctx, providerClassName);
    // check if enumeration name
    else if (templateName != null) {
      // The template is looked up only while the cached field is null, so repeated enumeration
      // resolutions reuse one lookup.
      try {
        // resolve enumeration template
        if (template == null) {
          template = ctx.lookupTemplate(templateName, templateArg);
          if (template == null)
            throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate", templateName.getName())); //$NON-NLS-1$
        }
      } catch (NdInvalidTemplateException ex) {
        throw new NdTemplateException(ex);
      }
      
      // Each enumeration name in the template is compared with the type. On a match, a fresh
      // enumeration items provider is configured with the template and the enumeration name. With
      // no match, provider stays null and the method ends in the exception below.
      NdDynamicObjectModelChecker helper = new NdDynamicObjectModelChecker();
      String[] enumTypes = helper.getEnumerationNames(ctx, template);
      for (int i = 0; i < enumTypes.length; i++)
        if (type.equals(enumTypes[i])) {
            provider = NdValuedTemplate.loadProvider(ctx, "NdEnumerationItemsProvider"); //$NON-NLS-1$
            NdProviderStaticArg[] args = new NdProviderStaticArg[2];
            // The child provider receives the serialized template name instead of the template
            // object, so it resolves the template itself.
            args[0] = new NdProviderStaticSingleArg("template", templateName.getSerializedName()); //$NON-NLS-1$
            args[1] = new NdProviderStaticSingleArg("enumeration", type); //$NON-NLS-1$
            provider.setArgs(ctx, args);          
            break;
        }
    } else if (templateNotAvailable)
      missingDynamicArgument(ARG_TEMPLATE, ctx);
      
    // Only built-in and enumeration providers reach this point, so the cache key is always the
    // exact type string.
    if (provider != null) {
      providerCache.put(type, provider);
      return provider;
    }
    
    // Reached when the type is neither a customization, a built-in name nor a matching
    // enumeration, for example "color" with no template set.
    throw new NdIllegalTypeException(NdStrings.formatWithOne("NoTypeValuesProvider", type)); //$NON-NLS-1$
  }

  /**
   * Unlike the other delegating methods, this one sets no invoker mark on the context.
   */
  public NdTemplateValueProvider getCurrentValueProvider(NdProviderContext ctx) throws NdTemplateException {
    return resolveProvider(typeName, ctx);
  }
  
	public String provideDefaultValue(NdProviderContext ctx) throws NdTemplateException {
    if (typeName == null)
      missingArgument(ARG_TYPE, ctx);
    // The guard has to come before setInvoker; otherwise the finally block of a rejected nested
    // call would clear the outer call's mark.
    if (ctx.isInvoked(this))
      throw new NdProviderRecursiveInvocationException(this, ctx);
    
    try {
      // The mark is set before resolution, so a resolved provider that calls back into this one
      // through ctx is rejected. The finally block removes the mark even when resolution throws.
      ctx.setInvoker(this);

      // resolve value
      String value = NdValuedTemplate.generateDefaultValueForProvider(resolveProvider(typeName, ctx), ctx);
      // A null default from the resolved provider is reported as an error instead of being
      // returned.
      if (value == null)
        throw new NdIllegalTypeException(NdStrings.formatWithOne("CannotGenerateDefaultTypeValue", typeName)); //$NON-NLS-1$
      
      return value;
    } finally {
      ctx.removeInvoker(this);
    }
	}

	public String[] provideUniqueDefaultValues(NdProviderContext ctx, int number) throws NdTemplateException {
    if (typeName == null)
      missingArgument(ARG_TYPE, ctx);
    if (ctx.isInvoked(this))
      throw new NdProviderRecursiveInvocationException(this, ctx);
    
    try {
      ctx.setInvoker(this);

      // resolve values
      String[] values = NdValuedTemplate.generateUniqueDefaultValuesForProvider(resolveProvider(typeName, ctx), number, ctx);
      if (values == null)
        values = new String[0];
      
      return values;
    } finally {
      ctx.removeInvoker(this);
    }
	}
  
  public String convertToContentValue(NdProviderContext ctx, String displayValue) throws NdTemplateException {
    if (ctx.isInvoked(this))
      throw new NdProviderRecursiveInvocationException(this, ctx);
    
    try {
      ctx.setInvoker(this);

      // Every conversion resolves the provider anew, so a change to typeName or the arguments
      // takes effect on the next call.
      return resolveProvider(typeName, ctx).convertToContentValue(ctx, displayValue);
    } finally {
      ctx.removeInvoker(this);
    }
    
  }
  
  public Object convertToDisplayValue(NdProviderContext ctx, String value) throws NdTemplateException {
    if (ctx.isInvoked(this))
      throw new NdProviderRecursiveInvocationException(this, ctx);
    
    try {
      ctx.setInvoker(this);

      // Display values are plain Objects whose form depends on the resolved provider.
      return resolveProvider(typeName, ctx).convertToDisplayValue(ctx, value);
    } finally {
      ctx.removeInvoker(this);
    }
    
  }
  
  public String convertFromDisplayValue(NdProviderContext ctx, Object displayValue) throws NdTemplateException {
    if (ctx.isInvoked(this))
      throw new NdProviderRecursiveInvocationException(this, ctx);
    
    try {
      ctx.setInvoker(this);

      return resolveProvider(typeName, ctx).convertFromDisplayValue(ctx, displayValue);
    } finally {
      ctx.removeInvoker(this);
    }
    
  }

  public boolean validateInstantiationValue(NdProviderContext ctx, String value) throws NdTemplateException {
    if (ctx.isInvoked(this))
      throw new NdProviderRecursiveInvocationException(this, ctx);
    
    try {
      ctx.setInvoker(this);

      // Validation is delegated entirely; this class adds no checks of its own.
      return resolveProvider(typeName, ctx).validateInstantiationValue(ctx, value);
    } finally {
      ctx.removeInvoker(this);
    }
    
  }

  public String[] getAllowedInstantiationValues(NdProviderContext ctx) throws NdTemplateException {
    if (ctx.isInvoked(this))
      throw new NdProviderRecursiveInvocationException(this, ctx);
    
    try {
      ctx.setInvoker(this);

      // A resolved provider that is not constrained to a list yields an empty array rather than an
      // error.
      NdTemplateValueProvider provider = resolveProvider(typeName, ctx);
      if (provider instanceof NdConstrainedListProvider)
        return ((NdConstrainedListProvider)provider).getAllowedInstantiationValues(ctx);
      else
        return new String[0];
    } finally {
      ctx.removeInvoker(this);
    }
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getText("TypeValuesProviderDisplayName"); //$NON-NLS-1$
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getText("TypeValuesProviderDescription"); //$NON-NLS-1$
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
    return "TypeValuesProvider"; //$NON-NLS-1$
  }

  /**
   * Describes the arguments for a designer: the enumeration template, the type, and a repeatable
   * customization group whose two sub-arguments are both mandatory. The returned order is
   * template, type, customization.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
    NdDesignProviderSrlTypeArg typeDesc = new NdDesignProviderSrlTypeArg(ARG_TYPE);
    typeDesc.setDisplayName(NdStrings.getText("TypeValuesTypeArgDisplayName")); //$NON-NLS-1$
    typeDesc.setDescription(NdStrings.getText("TypeValuesTypeArgDescription")); //$NON-NLS-1$
    // Links the type argument to the template argument, as named by ARG_TEMPLATE.
    typeDesc.setDependentArgName(ARG_TEMPLATE);
    typeDesc.setTypeFlags(1);
    
    NdDesignProviderStructuredTemplateArg templateDesc = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
    templateDesc.setDisplayName(NdStrings.getText("TypeValuesEnumTemplateArgDisplayName")); //$NON-NLS-1$
    templateDesc.setDescription(NdStrings.getText("TypeValuesEnumTemplateArgDescription")); //$NON-NLS-1$
    // The enumeration template may be global, local or imported, and it is optional.
    templateDesc.setGlobalTemplateAllowed(true);
    templateDesc.setLocalTemplateAllowed(true);
    templateDesc.setTemplateImported(true);
    templateDesc.setMandatory(false);
    // The enumeration template is limited to the family listed here and may not come from the
    // disallowed family.
    String[] allowedTypes = new String[]{"Project Items Template"}; //$NON-NLS-1$
    String[] disallowedTypes = new String[]{"Decision Table Template"}; //$NON-NLS-1$
    templateDesc.setAllowedTemplateFamilies(allowedTypes);
    templateDesc.setDisallowedTemplateFamilies(disallowedTypes);

    NdDesignProviderTypedArg customTypeDesc = new NdDesignProviderTypedArg(ARG_TYPE);
    customTypeDesc.setDisplayName(NdStrings.getText("TypeValuesCustomizationTypeArgDisplayName")); //$NON-NLS-1$
    customTypeDesc.setDescription(NdStrings.getText("TypeValuesCustomizationTypeArgDescription")); //$NON-NLS-1$
    customTypeDesc.setType(5);
    customTypeDesc.setMandatory(true);
    
    NdDesignProviderValuedTemplateArg customTemplateDesc = new NdDesignProviderValuedTemplateArg(ARG_TEMPLATE);
    customTemplateDesc.setDisplayName(NdStrings.getText("TypeValuesTemplateArgDisplayName")); //$NON-NLS-1$
    customTemplateDesc.setDescription(NdStrings.getText("TypeValuesTemplateArgDescription")); //$NON-NLS-1$
    customTemplateDesc.setGlobalTemplateAllowed(true);
    customTemplateDesc.setLocalTemplateAllowed(true);
    // Customization templates may be list-valued, and resolveProvider only requires that they be
    // valued.
    customTemplateDesc.setListValuedTemplateAllowed(true);
    customTemplateDesc.setMandatory(true);

    // Marked multiple and optional, matching setArgs, which accepts any number of customization
    // entries, including none.
    NdDesignProviderMultiArg customizationDesc = new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
    customizationDesc.setDisplayName(NdStrings.getText("TypeValuesCustomizationArgDisplayName")); //$NON-NLS-1$    
    customizationDesc.setNewCmdName(NdStrings.getText("NewTypeValuesCustomizationArgDisplayName")); //$NON-NLS-1$    
    customizationDesc.setDescription(NdStrings.getText("TypeValuesCustomizationArgDescription")); //$NON-NLS-1$    
    NdDesignProviderArg[] subArgs = new NdDesignProviderArg[] {customTypeDesc, customTemplateDesc};
    customizationDesc.setArgumentDescriptors(subArgs);        
    customizationDesc.setGroup(NdStrings.getText("Customizations")); //$NON-NLS-1$    
    customizationDesc.setMultiple(true);
    customizationDesc.setMandatory(false);

    return new NdDesignProviderArg[]{templateDesc, typeDesc, customizationDesc};
  }
  
}
