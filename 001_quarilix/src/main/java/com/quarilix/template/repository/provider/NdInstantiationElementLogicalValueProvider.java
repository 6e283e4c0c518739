package com.quarilix.template.repository.provider;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationNodeDisplaySupport;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderStructuredTemplateArg;
import com.quarilix.template.engine.provider.NdDesignProviderTypedArg;

import java.util.Hashtable;

/**
 * Resolves a value from another instantiation named by the instantiation-reference argument. A
 * dotted parameter path can narrow it. Every value accessor returns this same resolved value.
 */
public class NdInstantiationElementLogicalValueProvider extends
NdDefaultTemplateValueProvider implements NdTemplateLogicalValueProvider,
NdProviderArgInfo,
NdDesignProvider
{

public static final String ARG_INSTANCE = "instantiation-reference";
public static final String ARG_TEMPLATE = "template";
public static final String ARG_PARAMETER = "parameter";

private String parameterPath;
private String instantiationReference;

/**
 * Keyed by argument name, with one entry per ARG_ constant, and every entry is single-valued.
 * getDescriptor throws for any name not listed here.
 */
private static Hashtable argDescriptors = new Hashtable(3, 1.0f);

static
{
  argDescriptors.put(ARG_INSTANCE,
                     new NdProviderArgDescriptor(NdProviderArgDescriptor.
                                                 SINGLE_VALUE, false));

  argDescriptors.put(ARG_TEMPLATE,
                     new NdProviderArgDescriptor(NdProviderArgDescriptor.
                                                 SINGLE_VALUE, false));

  argDescriptors.put(ARG_PARAMETER,
                     new NdProviderArgDescriptor(NdProviderArgDescriptor.
                                                 SINGLE_VALUE, false));
}

public NdInstantiationElementLogicalValueProvider()
{
  super();
}

public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws
NdTemplateException
{
  for (int i = 0;i < args.length;i++)
  {
    String argName = args[i].getName();
    String argValue = args[i].getValue();

    // check for instantiation reference or parameter name
    if ( (argValue != null) && (argValue.length() > 0))
    {
      if (argName.equals(ARG_PARAMETER))
      {
        parameterPath = argValue;
      }
      else if (argName.equals(ARG_INSTANCE))
      {
        instantiationReference = argValue;
      }
    }
  }
}

public void reset(NdProviderContext context) throws NdTemplateException
{
  // Clears both arguments so that a recycled provider cannot resolve against the previous caller's
  // reference.
  parameterPath = null;
  instantiationReference = null;
}

public String getInstantiationValue(NdProviderContext context) throws
NdTemplateException
{
  return resolveInstantiationValue(context);
}

public String getContentValue(NdProviderContext context) throws
NdTemplateException
{
  return resolveInstantiationValue(context);
}

/**
 * Returns the resolved instantiation value converted to its display form.
 */
public Object getDisplayValue(NdProviderContext context) throws
NdTemplateException
{
  Object displayValue =
    convertToDisplayValue(context, resolveInstantiationValue(context));
  return displayValue;
}

public String convertToContentValue(NdProviderContext context,
                                    String naturalValue) throws
  NdTemplateException
{
  // naturalValue is ignored; the content value is always resolved again from the reference.
  return resolveInstantiationValue(context);
}

private String resolveInstantiationValue(NdProviderContext context) throws
NdTemplateException
{
  String value = null;
  // make sure instance reference is defined
  if (instantiationReference == null)
  {
    // The instantiation reference is mandatory; parameterPath is optional.
    missingArgument(ARG_INSTANCE, context);
  }
  // initialize instantiation reference to be resolved and path
  String iReference = "";
  String pathToValue = null;

  // check if we have to use segments of instantiation
  int segmentPathIndex = instantiationReference.indexOf(".");
  if (segmentPathIndex == -1)
  {
    // we use instantiationReference as is
    iReference = instantiationReference;
  }
  else
  {
    // first get the instantiation reference itself
    iReference = instantiationReference.substring(0, segmentPathIndex);
    // then use segment path.
    pathToValue = instantiationReference.substring(segmentPathIndex + 1);
  }

  // prepare instantiation reference for resolving
  NdRepositoryItemReference requestedInstantiation =
    context.getTemplateManager().getReferenceFactory().
    createRepositoryItemReference(iReference);

  // resolve given repository item reference for the located instantiation
  NdLocation location =
    context.getTemplateManager().resolveReference(requestedInstantiation);

  // if instantiation is found store its top instantiation element
  NdInstantiationElement instantiationElement = null;
  try
  {

    instantiationElement =
      context.getTemplateManager().loadInstantiation(location);
    // if segment path is defined within instantiation, find it
    if (pathToValue != null)
    {
      instantiationElement =
        instantiationElement.lookup(pathToValue);
    }
    if (instantiationElement != null)
    {
      // if template path is defined within the instantiation find it
      if (parameterPath != null)
      {
        // Unlike the reference's path, the parameter path is walked one segment per lookup. For
        // "a.b.c" the lookups are "a", "b", then "c", and the walk stops early once a lookup
        // returns null.
        String valuePath = parameterPath;
        int idx = -1;
        while (instantiationElement != null &&
               ( (idx = valuePath.indexOf(".")) != -1))
        {
          instantiationElement = instantiationElement.
            lookup(valuePath.substring(0, idx));
          valuePath = valuePath.substring(idx + 1);
        }
        if (instantiationElement != null)
        {
          instantiationElement = instantiationElement.lookup(valuePath);
        }
        // Any unresolved segment reports both the parameter path and the reference.
        if (instantiationElement == null)
        {
          throw new NdTemplateException(NdStrings.formatWithTwo(
            "InvalidValueReference", parameterPath, instantiationReference));
        }
      }
      // Valued elements yield their value; any other element yields its display name.
      if (instantiationElement instanceof NdValuedInstance)
      {
        value = ( (NdValuedInstance) instantiationElement).getValue();
      }
      else
      {
        value = NdInstantiationNodeDisplaySupport.getDisplayName(instantiationElement);
      }
    }
    else
    {
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidReference",
                                                           instantiationReference));
    }
  }
  catch (NdTemplateLinkException ex)
  {
    // Link and invalid-template failures are rewrapped so that callers only have to handle
    // NdTemplateException.
    throw new NdTemplateException(ex);
  }
  catch (NdInvalidTemplateException ex)
  {
    throw new NdTemplateException(ex);
  }
  return value;
}

public NdProviderArgDescriptor getDescriptor(String name) throws
NdTemplateException
{
  NdProviderArgDescriptor descriptor =
    (NdProviderArgDescriptor) argDescriptors.
    get(name);
  // Unknown names throw rather than return null.
  if (descriptor == null)
  {
    throw new NdUnsupportedProviderArgException(NdStrings.
                                                formatWithTwo(
      "InvalidArgumentName", name, this.getClass().getName()));
  }
  return descriptor;
}

/**
 * Return tbe type of a value provider.
 * @param context the context of the caller.
 * @return the string that contains the type of provider.
 * @throws NdTemplateException
 */
public String getProviderType(NdProviderContext context) throws
  NdTemplateException
{
  return "String Conversion provider";
}

/**
 * Return tbe display name of a value provider.
 * @param context the context of the caller.
 * @return the string that contains the display of provider.
 * @throws NdTemplateException
 */
public String getDisplayName(NdProviderContext context) throws
  NdTemplateException
{
  return NdStrings.getString("InstantiationElementLogicalProviderDisplayName");
}

/**
 * Return tbe display description of a value provider.
 * @param context the context of the caller.
 * @return the string that contains the description of provider.
 * @throws NdTemplateException
 */
public String getDescription(NdProviderContext context) throws
  NdTemplateException
{
  return NdStrings.getString("InstantiationElementLogicalProviderDesc");
}

/**
 * Return the display key of a value provider. This key will be used by the
 * authoring tools to obtain a more user friendly name.
 * @param context the context of the caller.
 * @return returns unique display key of the provider. This key is used by
 * authoring tools to obtain provider display information.
 * @throws NdTemplateException
 */
public String getDisplayKey(NdProviderContext context) throws
  NdTemplateException
{
  return "InstantiationElementValueProvider";
}

/**
 * Return a list of a value provider argument descriptions.
 * @param context the context of the caller.
 * @return returns array of design arguments, if any
 * @throws NdTemplateException
 */
public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext
  context) throws NdTemplateException
{
  // The order is instance, template, then parameter, which matches the ARG_ constants.
  NdDesignProviderArg[] definedArgs = new NdDesignProviderArg[3];

  NdDesignProviderTypedArg argInstance =
      new NdDesignProviderTypedArg(ARG_INSTANCE);
  argInstance.setDisplayName(NdStrings.getString("InstantiationReferenceArg"));
  argInstance.setDescription(NdStrings.getString(
      "InstantiationReferenceArgDesc"));
  argInstance.setDefaultValue("");
  argInstance.setType(5);
  argInstance.setMandatory(true);
  definedArgs[0] = argInstance;

  NdDesignProviderStructuredTemplateArg argTemplate =
      new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
  argTemplate.setDisplayName(NdStrings.getString("TemplateArgDisplayName"));
  argTemplate.setDescription(NdStrings.getString("TemplateArgDescription"));
  argTemplate.setGlobalTemplateAllowed(true);
  argTemplate.setLocalTemplateAllowed(true);
  argTemplate.setTemplateImported(true); // imported templates also
  argTemplate.setMandatory(false); // not mandatory!
  definedArgs[1] = argTemplate;

  NdDesignProviderSelectableArg argParameter =
      new NdDesignProviderSelectableArg(ARG_PARAMETER);
  argParameter.setDisplayName(NdStrings.getString("ParameterArgDisplayName"));
  argParameter.setDescription(NdStrings.getString(
      "ParameterArgDisplayDescription"));
  argParameter.setChoices(new String[0]);
  argParameter.setDefaultValue("");
  // Parameter choices start empty and depend on the template argument. The field stays editable so
  // a path can also be typed in.
  argParameter.setDependentArgNames(new String[]
                                    {
                                    ARG_TEMPLATE
                                    });
  argParameter.setMandatory(false);
  argParameter.setEditable(true);

  definedArgs[2] = argParameter;

  return definedArgs;
}
}
