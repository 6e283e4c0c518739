/*
 * Supplies a native type name as a string and converts it to and from a Class object, with an
 * optional assignableToType argument that becomes the only suggested value and limits which types
 * validate. The constructor obtains .NET assembly support only when it is enabled, and that choice
 * decides how loadType loads a class and how convertFromJavaObject names one. loadType parses the
 * name as an NdDotNETTypeReference, loads it through its assembly when both assembly support and
 * assembly info are present, and otherwise loads it by type name through the context's
 * class-loading context. reset clears the argument before setArgs records it again.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdAssemblySupport;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultListConstrainer;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Modifier;
import java.util.Hashtable;

public class NdNativeTypeNameProvider extends NdStringProvider implements NdConstrainedListProvider
{
  public static final String ARG_ASSIGNABLE_TO_TYPE = "assignableToType";
  
  /**
   * Holds one single-valued descriptor, for assignableToType; getDescriptor rejects every other
   * name.
   */
  private static Hashtable argDescriptors = new Hashtable(1, 1);
  static
  {
    argDescriptors.put(ARG_ASSIGNABLE_TO_TYPE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }
  
  private String assignableToType;
  /**
   * Null when .NET support is disabled, which makes loadType ignore assembly info and makes
   * convertFromJavaObject return the plain class name.
   */
  private NdAssemblySupport assemblySupport;

  public NdNativeTypeNameProvider()
  {
    super();
    
    if (NdDotNETLib.isDotNETSupportEnabled())
    {
      try
      {
        assemblySupport = NdDotNETLib.getAssemblySupport();
      }
      catch (NdDotNETSupportException x)
      {
        // The checked support exception is rethrown unchecked, so construction fails when support
        // is enabled but unavailable.
        throw new NdWrappedRuntimeException(x);
      }
    }
    else
    {
      assemblySupport = null;
    }
  }
  
  public String getProviderType(NdProviderContext context)
  {
    return "Native type name provider";
  }
  
  public String getDisplayName(NdProviderContext context) throws NdTemplateException { return NdStrings.getString("NativeTypeNameProviderDisplayName"); }
  public String getDescription(NdProviderContext context) throws NdTemplateException { return NdStrings.getString("NativeTypeNameProviderDescription"); }
  public String getDisplayKey(NdProviderContext context) throws NdTemplateException  { return "NativeTypeNameProvider"; }
  
  /**
   * Either load path can fail, and callers translate each failure into a template exception with
   * their own message.
   */
  private Class loadType(NdProviderContext context, String name)
  throws NdAssemblyLoadException, ClassNotFoundException              
  {
    NdDotNETTypeReference reference = NdDotNETTypeReference.parse(name);
    
    Class result;
      
    // Assembly-qualified names are loaded through their assembly only when support exists;
    // otherwise only the parsed type name is used.
    if ((assemblySupport != null) && (reference.assemblyInfo != null))
    {
      result = assemblySupport.Load(reference.assemblyInfo, context.getSetOperationEngineInfo()).loadClass(reference.typeName, context.getClassLoadingContext());
    }
    else
    {
      result = NdDefaultClassLoadingContext.classForName(context.getClassLoadingContext(), reference.typeName);
    }
    
    return result;
  }
        
  /**
   * Both kinds of load failure produce the same message naming the requested content value.
   */
  public Object convertToJavaObject(NdProviderContext context, String contentValue) throws NdTemplateException
  {
    try
    {
      return loadType(context, contentValue);
    }
    catch (NdAssemblyLoadException x)
    {
      throw new NdTemplateException(x, NdStrings.formatOne("NativeTypeNameProviderUnableToLoadRequestedType", contentValue));
    }
    catch (ClassNotFoundException x)
    {
      throw new NdTemplateException(x, NdStrings.formatOne("NativeTypeNameProviderUnableToLoadRequestedType", contentValue));
    }
  }
      
  /**
   * The object must be a Class, or the cast fails; without assembly support the result is the
   * plain name, for example java.lang.String for String.class.
   */
  public String convertFromJavaObject(NdProviderContext context, Object object) throws NdTemplateException
  {
    Class clazz = (Class)object;
    
    String typeName;
    
    if (assemblySupport != null)
    {
      NdAssembly assembly = assemblySupport.getAssembly(clazz);
        
      // With support enabled, the class name is combined with the assembly info of the assembly
      // that holds the class.
      typeName = NdDotNETTypeReference.getResourcePropertyValue(clazz.getName(), assembly.getAssemblyInfo());
    }
    else
    {
      typeName = clazz.getName();
    }
    
    return typeName;
  }
  
  public Class getValueClass(NdProviderContext context) throws NdTemplateException { return Class.class; }
      
  public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException
  {
    String[] allowed;
       
    // the assignable-to type, if set, is the only suggested value
    if ((assignableToType != null) && (assignableToType.length() > 0))
    {
      allowed = new String[] { assignableToType };
    }
    else
    {
      allowed = new String[0];
    }
    
    return allowed;
  }

  /**
   * Display and Java value lists are both built by NdDefaultListConstrainer from this provider.
   */
  public Object[] getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException { return NdDefaultListConstrainer.getAllowedDisplayValues(context, this); }
  public Object[] getAllowedJavaValues(NdProviderContext context) throws NdTemplateException    { return NdDefaultListConstrainer.getAllowedJavaValues(context, this); }    

  /**
   * Empty values are rejected; with no assignableToType any non-empty value passes without
   * loading. For example, with java.util.List as the base, java.util.ArrayList passes, while
   * java.util.AbstractList fails because it is abstract.
   */
  public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException
  {
    boolean validated;
    
    if ((value == null) || (value.length() < 1))
    {
      validated = false;
    }
    else if ((assignableToType == null) || (assignableToType.length() <= 0))
    {
      validated = true; 
    }
    else
    {
      Class BaseType;
      Class Type;

      // Load the base or interface type; a failure is reported as a template exception.
      try
      {
        // The base type is loaded first, so a bad assignableToType is reported before the
        // requested value is examined.
        BaseType = loadType(context, assignableToType);
      }
      catch (NdAssemblyLoadException x)
      {
        throw new NdTemplateException(x, NdStrings.formatOne("NativeTypeNameProviderUnableToLoadBaseOrInterfaceType", assignableToType));
      }
      catch (ClassNotFoundException x)
      {
        throw new NdTemplateException(x, NdStrings.formatOne("NativeTypeNameProviderUnableToLoadBaseOrInterfaceType", assignableToType));
      }      
      
      // Load the requested type; a failure is reported as a template exception.
      try
      {
        Type = loadType(context, value);
      }
      catch (NdAssemblyLoadException x)
      {
        throw new NdTemplateException(x, NdStrings.formatOne("NativeTypeNameProviderUnableToLoadRequestedType", value));
      }
      catch (ClassNotFoundException x)
      {
        throw new NdTemplateException(x, NdStrings.formatOne("NativeTypeNameProviderUnableToLoadRequestedType", value));
      }

      // The Type must be a public concrete class (neither an interface nor abstract)
      // that is assignable to the Base Type.
   
      validated = !Type.isInterface()
               && Modifier.isPublic(Type.getModifiers())
               && !Modifier.isAbstract(Type.getModifiers())
               && BaseType.isAssignableFrom(Type);
    }
    
    return validated;
  }
  
  public void reset(NdProviderContext context) throws NdTemplateException
  {
    super.reset(context);
    // Cleared after the superclass reset, so a reused provider suggests and validates against
    // nothing until setArgs sets it again.
    assignableToType = null;
  }
  
  /**
   * Only non-empty values are applied, so an empty argument leaves an earlier assignableToType in
   * place; names other than assignableToType are ignored.
   */
  public void setArgs(NdProviderContext context, NdProviderStaticArg[] arguments)
  {
    for (int i = 0; i < arguments.length; ++i)
    {
      String name = arguments[i].getName();
      String value = arguments[i].getValue();
      
      if ((value != null) && (value.length() != 0))
      {
        if (name.equals(ARG_ASSIGNABLE_TO_TYPE))
        {
          assignableToType = value;
        }
      }
    }
  }
  
  /**
   * Unknown names raise NdUnsupportedProviderArgException, with the argument name and this class
   * name in the message.
   */
  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
  {
    NdProviderArgDescriptor argDescriptor = (NdProviderArgDescriptor)argDescriptors.get(argName);
    
    if (argDescriptor == null)
    {
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
    }
    else
    {
      return argDescriptor;
    }
  }
  
  /*
	*	------------------------------------------
	*	Arg descriptors
	*	------------------------------------------
	*/
  
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
	{
    // The single optional design-time argument, matching the only entry in argDescriptors.
    NdDesignProviderSingleArg assignableToTypeArg = new NdDesignProviderSingleArg(ARG_ASSIGNABLE_TO_TYPE);
    assignableToTypeArg.setDisplayName(NdStrings.getString("NativeTypeAssignableToArgDisplayName"));
    assignableToTypeArg.setDescription(NdStrings.getString("NativeTypeAssignableToArgDescription"));
    assignableToTypeArg.setMandatory(false);
  		
		return new NdDesignProviderArg[] { assignableToTypeArg };
	}
}
