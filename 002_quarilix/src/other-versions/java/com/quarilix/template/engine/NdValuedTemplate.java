/*
 * Represents a template whose value comes from a provider class loaded by name. The provider
 * supplies allowed values, defaults, validation, type information and conversions between stored
 * strings, display objects, Java objects and content. Nearly every operation follows one path:
 * push this template and an instantiation element onto the manager's shared provider context,
 * acquire a provider, give it arguments, query it, then in finally pop the context and call
 * releaseProvider. acquireProvider and releaseProvider share a depth counter and must stay paired,
 * because that counter decides whether the cached provider is reused or a fresh one loaded. Child,
 * parameter and path lookups are rejected.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class NdValuedTemplate
   extends                    NdTemplate
{
   /**
    * Static arguments declared on the template itself; every constructor starts it as an empty
    * array, and addArgument, setArguments and setArgumentsFromVector replace it. applyArguments
    * hands providers a new array holding these same objects, while computeArguments hands them
    * clones.
    */
   private NdProviderStaticArg[] arguments;
   /**
    * When non-null, formatValue returns this directly and never consults the provider.
    */
   private String defaultValue;
   /**
    * Class name passed to the template manager by loadProvider each time a provider instance is
    * needed; until setProviderName runs it is null, and loadProvider would receive null.
    */
   private String providerName;
   /**
    * Provider instance reused by acquireProvider while the depth is zero. It is reset with the
    * current context before each reuse, and clone clears it so a copy never shares the instance.
    */
   private NdTemplateValueProvider cachedProvider;
   /**
    * Count of acquireProvider(false) calls not yet matched by releaseProvider. A value above zero
    * means the cached instance is still held by a call further up the stack.
    */
   private int providerDepth;
   /**
    * Flags shared by all instances of the class. The static initializer seeds one TRUE entry, so
    * swapFlag always finds a top entry to replace, even when called outside
    * getAllowedValuesForParameter.
    */
   private static Stack booleanStack = new Stack();
   static
   {
      NdValuedTemplate.booleanStack.push(Boolean.TRUE);
   }
   
   public NdValuedTemplate( NdLocalName template_name )
   {
      // Each constructor sets the same starting state: no arguments and a depth of zero.
      super(template_name);
      this.arguments = new NdProviderStaticArg[0];
      this.providerDepth = 0;
   }
   
   public NdValuedTemplate( NdRepositoryEntryName internal_name, NdTemplateManager template_manager )
      throws NdRepositoryException, NdTemplateException
   {
      super(internal_name, template_manager);
      this.arguments = new NdProviderStaticArg[0];
      this.providerDepth = 0;
   }
   
   public NdValuedTemplate( NdRepositoryEntryName internal_name, NdLocalName template_name, NdTemplateManager template_manager )
      throws NdRepositoryException, NdTemplateException
   {
      super(internal_name, template_name, template_manager);
      this.arguments = new NdProviderStaticArg[0];
      this.providerDepth = 0;
   }
   
   public NdValuedTemplate( NdTemplateManager template_manager )
   {
      super(template_manager);
      this.arguments = new NdProviderStaticArg[0];
      this.providerDepth = 0;
   }
   
   /**
    * Must be called once for each acquireProvider(false). Instances from acquireProvider(true) are
    * not counted and need no release.
    */
   public void releaseProvider()
   {
      --this.providerDepth;
   }
   
   public void setProviderName( String provider_name )
   {
      this.providerName = provider_name;
   }
   
   public String getProviderName()
   {
      return this.providerName;
   }
   
   /**
    * Returns a freshly loaded instance that the depth counter does not track, so the caller owns
    * it and should not call releaseProvider for it.
    */
   public NdTemplateValueProvider getProvider()
      throws NdTemplateException
   {
      return this.getProvider(true);
   }
   
   /**
    * Applies the template's own arguments while the context shows this template with no current
    * element. With fetch_new false the instance may be the cached one and the depth stays raised
    * after return, so the caller must later call releaseProvider.
    */
   public NdTemplateValueProvider getProvider( boolean fetch_new )
      throws NdTemplateException
   {
      NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(null);
      try
      {
         final NdTemplateValueProvider provider = this.acquireProvider(fetch_new);
         this.applyArguments(provider, cx);
         return provider;
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
      }
   }
   
   /**
    * Used where a provider that cannot be loaded must not abort the caller: any
    * NdTemplateException from loading becomes null. A non-null result is counted like any
    * acquireProvider(false).
    */
   NdTemplateValueProvider peekProvider()
   {
      try
      {
         return this.acquireProvider(false);
      }
      catch ( NdTemplateException e )
      {
         return null;
      }
   }
   
   /**
    * Falls back to a fixed label when no provider can be obtained; otherwise the provider reports
    * its own type. Arguments are not applied before asking.
    */
   public String getTemplateTypeInfo()
      throws NdTemplateException
   {
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushCurrentElement(null);
      cx.pushValuedTemplate(this);
      try
      {
         final NdTemplateValueProvider provider = this.peekProvider();
         if ( provider == null )
            return "Custom provider";
         return provider.getProviderType(cx);
      }
      finally
      {
         cx.popCurrentElement();
         cx.popValuedTemplate();
         this.releaseProvider();
      }
   }
   
   /**
    * Refused when the value type is 1, the same value isFullyValued tests for; any other type is
    * wrapped in a ValueProviderInfo.
    */
   public ValueProviderInfo getProviderTypeInfo()
      throws NdTemplateException
   {
      if ( this.getValueType() == 1 )
         throw new NdTemplateException(NdStrings.formatOne("IllegalInvocationOfGetProviderTypeInfo", this.getInternalName()));
      return new ValueProviderInfo(this);
   }
   
   /**
    * Arguments derived from the instance's parameter are set first. Dynamic constrained-list
    * providers choose a concrete provider for the current context, so the loop unwraps them until
    * a non-dynamic one remains. For example, a dynamic provider whose current provider is a
    * constrained list yields true.
    */
   boolean isConstrainedListInstance( NdValuedInstance inst )
      throws NdTemplateException
   {
      final NdProviderContext cx = inst.getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(inst);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         provider.setArgs(cx, this.getArgumentsForElement(inst));
         while ( provider instanceof NdDynamicConstrainedListProvider )
            provider = ( (NdDynamicConstrainedListProvider)provider ).getCurrentValueProvider(cx);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
      return provider instanceof NdConstrainedListProvider;
   }
   
   /**
    * Follows delegation: when this template's provider is a delegator, it names another template
    * for the instance, which may delegate again, and the chain stops at the first template whose
    * provider is not a delegator. Without a delegator the method returns this template.
    */
   NdTemplate getTemplateForParameter( NdTemplateParameter param )
      throws NdTemplateException
   {
      boolean cx_pushed = false;
      NdValuedTemplate templ = this;
      NdTemplateValueProvider provider;
      NdTemplate lookup_templ = null;
      final NdProviderContext cx = this.getManager().getProviderContext();
      provider = null;
      try
      {
         // Only this first counted acquisition is released in finally; providers fetched along the
         // chain come from acquireProvider(true) and leave the depth untouched.
         provider = templ.acquireProvider(false);
         if ( provider instanceof NdTemplateDelegator )
         {
            NdTemplateDelegator delegator = (NdTemplateDelegator)provider;
            cx.pushValuedTemplate(this);
            cx.pushCurrentElement(null);
            cx_pushed = true;
            // The first hop uses arguments computed for the parameter with no element, while each
            // later hop applies that template's own arguments.
            provider.setArgs(cx, templ.computeArguments(param, null, null));
            String template_name = delegator.getTemplateNameOfInstance(cx);
            lookup_templ = templ.lookup(template_name);
            for ( templ = (NdValuedTemplate)lookup_templ, provider = templ.acquireProvider(true); provider instanceof NdTemplateDelegator; provider = templ.acquireProvider(true) )
            {
               templ.applyArguments(provider, cx);
               delegator = (NdTemplateDelegator)provider;
               template_name = delegator.getTemplateNameOfInstance(cx);
               lookup_templ = templ.lookup(template_name);
               templ = (NdValuedTemplate)lookup_templ;
            }
            return templ;
         }
      }
      catch ( NdInvalidTemplateException e )
      {
         throw new NdTemplateException(e);
      }
      catch ( ClassCastException e2 )
      {
         // A looked-up template that is not valued fails the cast and is reported with both
         // internal names.
         throw new NdTemplateException(NdStrings.formatTwo("IllegalTemplateModelTemplateNotValued", lookup_templ.getInternalName(), this.getInternalName()));
      }
      finally
      {
         // The context is popped only if the delegator branch pushed it, which keeps pushes and
         // pops balanced.
         if ( provider != null )
         {
            if ( cx_pushed )
            {
               cx.popValuedTemplate();
               cx.popCurrentElement();
            }
            this.releaseProvider();
         }
      }
      return templ;
   }
   
   public void setDefaultValue( String default_value )
   {
      this.defaultValue = default_value;
   }
   
   public String getDefaultValue()
   {
      return this.defaultValue;
   }
   
   String formatValue( NdProviderStaticArg[] args, TemplateInstantiator instantiator, NdInstantiationElement element )
      throws NdTemplateException
   {
      // An explicit default value short-circuits the provider; only a null default leads to
      // acquiring one.
      String val = this.defaultValue;
      if ( val == null )
      {
         NdProviderContext cx = element.getProviderContext();
         cx.pushValuedTemplate(this);
         cx.pushCurrentElement(element);
         NdTemplateValueProvider provider = null;
         try
         {
            provider = this.acquireProvider(false);
            provider.setArgs(cx, args);
            val = defaultValueFromProvider(provider, cx, args, instantiator);
         }
         finally
         {
            cx.popValuedTemplate();
            cx.popCurrentElement();
            if ( provider != null )
               this.releaseProvider();
         }
      }
      return val;
   }
   
   /**
    * Entry point for callers that already hold a provider: empty arguments and no instantiator, so
    * nothing is cached.
    */
   public static String generateDefaultValueForProvider( NdTemplateValueProvider provider, NdProviderContext cx )
      throws NdTemplateException
   {
      return defaultValueFromProvider(provider, cx, new NdProviderStaticArg[0], null);
   }
   
   /**
    * A provider that supplies defaults itself takes priority. Otherwise a constrained list gives
    * its first allowed value, so allowed values {"red", "blue"} yield "red". An empty or null
    * list, or any other provider type, gives null.
    */
   private static String defaultValueFromProvider( NdTemplateValueProvider provider, NdProviderContext cx, NdProviderStaticArg[] args, TemplateInstantiator instantiator )
      throws NdTemplateException
   {
      String val = null;
      if ( provider instanceof NdProvidesDefaultValue )
      {
         val = ( (NdProvidesDefaultValue)provider ).provideDefaultValue(cx);
      }
      else
      {
         if ( provider instanceof NdConstrainedListProvider )
         {
            String[] vals = null;
            // The instantiator caches allowed values per provider and argument set, so elements
            // that share the same arguments ask the provider only once.
            if ( instantiator != null )
               vals = instantiator.getCachedValues(provider, args);
            if ( vals == null )
            {
               vals = ( (NdConstrainedListProvider)provider ).getAllowedInstantiationValues(cx);
               if ( instantiator != null )
                  instantiator.cacheValues(provider, args, vals);
            }
            if ( vals != null )
            {
               if ( vals.length > 0 )
                  val = vals[0];
            }
         }
      }
      return val;
   }
   
   /**
    * Produces up to count starting values for a list element, with this template and the list
    * element pushed as context. NdIllegalTypeException propagates. Any other NdTemplateException
    * is swallowed and leaves the result null, not an empty array.
    */
   String[] expandValues( NdProviderStaticArg[] args, int count, TemplateInstantiator instantiator, NdInstantiationList element )
      throws NdTemplateException
   {
      String[] result = null;
      NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(element);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         provider.setArgs(cx, args);
         result = uniqueDefaultValuesFromProvider(provider, count, cx, args, instantiator);
      }
      catch ( NdIllegalTypeException e )
      {
         throw e;
      }
      catch ( NdTemplateException ex )
      {}
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
      return result;
   }
   
   /**
    * Public form for a provider the caller already holds, with no arguments and no instantiator
    * cache.
    */
   public static String[] generateUniqueDefaultValuesForProvider( NdTemplateValueProvider provider, int count, NdProviderContext cx )
      throws NdTemplateException
   {
      return uniqueDefaultValuesFromProvider(provider, count, cx, new NdProviderStaticArg[0], null);
   }
   
   /**
    * Truncates the allowed list to count: five allowed values with count 3 give the first three,
    * and two allowed values with count 3 give both. Distinctness comes from the provider or the
    * list itself, not from this method. A null result becomes an empty array.
    */
   private static String[] uniqueDefaultValuesFromProvider( NdTemplateValueProvider provider, int count, NdProviderContext cx, NdProviderStaticArg[] args, TemplateInstantiator instantiator )
      throws NdTemplateException
   {
      String[] vals = null;
      if ( provider instanceof NdProvidesDefaultValue )
      {
         vals = ( (NdProvidesDefaultValue)provider ).provideUniqueDefaultValues(cx, count);
      }
      else
      {
         if ( provider instanceof NdConstrainedListProvider )
         {
            String[] list_vals = null;
            if ( instantiator != null )
               list_vals = instantiator.getCachedValues(provider, args);
            if ( list_vals == null )
            {
               list_vals = ( (NdConstrainedListProvider)provider ).getAllowedInstantiationValues(cx);
               if ( instantiator != null )
                  instantiator.cacheValues(provider, args, list_vals);
            }
            if ( list_vals != null )
            {
               vals = new String[Math.min(list_vals.length, count)];
               System.arraycopy(list_vals, 0, vals, 0, vals.length);
            }
         }
      }
      if ( vals == null )
         return new String[0];
      return vals;
   }
   
   /**
    * Only static arguments may be stored on a template; a dynamic one raises a runtime exception.
    * Each call copies the array into one that is one slot longer, then records this template as
    * the argument's container.
    */
   public void addArgument( NdProviderStaticArg arg )
   {
      if ( arg.isDynamic() )
         throw new NdTemplateRuntimeException(NdStrings.formatOne("AttemptToSetDynamicArgOnTemplate", this.getInternalName()));
      final NdProviderStaticArg[] new_arguments = new NdProviderStaticArg[this.arguments.length + 1];
      System.arraycopy(this.arguments, 0, new_arguments, 0, this.arguments.length);
      this.arguments = new_arguments;
      this.arguments[this.arguments.length - 1] = arg;
      arg.setContainingTemplate(this);
   }
   
   /**
    * Adopts the given array itself, not a copy, and records this template as the container of
    * every entry.
    */
   void setArguments( NdProviderStaticArg[] arguments )
   {
      this.arguments = arguments;
      for ( int i = 0; i < this.arguments.length; ++i )
         this.arguments[i].setContainingTemplate(this);
   }
   
   /**
    * Same as setArguments but built from a Vector. copyInto throws ArrayStoreException if any
    * element is not an NdProviderStaticArg.
    */
   void setArgumentsFromVector( Vector arg_vector )
   {
      this.arguments = new NdProviderStaticArg[arg_vector.size()];
      arg_vector.copyInto(this.arguments);
      for ( int i = 0; i < this.arguments.length; ++i )
         this.arguments[i].setContainingTemplate(this);
   }
   
   /**
    * The returned array is new, but its entries are the template's own argument objects.
    */
   public NdProviderStaticArg[] getArguments()
   {
      final NdProviderStaticArg[] results = new NdProviderStaticArg[this.arguments.length];
      System.arraycopy(this.arguments, 0, results, 0, this.arguments.length);
      return results;
   }
   
   // Replaces the flag on top of the shared stack and returns the previous one.
   static boolean swapFlag( final boolean new_flag_val )
   {
      Boolean new_bool;
      if ( new_flag_val )
         new_bool = Boolean.TRUE;
      else
         new_bool = Boolean.FALSE;
      // Every use of the stack is inside this class and keeps its size at least one. For example,
      // with the seed TRUE on top, swapFlag(false) leaves FALSE on top and returns true; the
      // Boolean is unboxed on return.
      final Boolean old_flag_val = (Boolean)NdValuedTemplate.booleanStack.pop();
      NdValuedTemplate.booleanStack.push(new_bool);
      return old_flag_val;
   }
   
   /**
    * Returns the allowed values for a parameter, in the context of an instance and its containing
    * ancestor; providers that are not constrained lists yield an empty array. The context is
    * pushed only after the provider type is known.
    */
   String[] getAllowedValuesForParameter( NdAbstractParameter param, NdInstantiationElement inst, NdInstantiationElement ancestor )
      throws NdTemplateException
   {
      String[] values = null;
      // The entry pushed here becomes the top that swapFlag replaces while the provider computes
      // values. The outer finally pops it.
      NdValuedTemplate.booleanStack.push(Boolean.TRUE);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         if ( provider instanceof NdConstrainedListProvider )
         {
            final NdConstrainedListProvider cl_provider = (NdConstrainedListProvider)provider;
            final NdProviderContext cx = this.getManager().getProviderContext();
            cx.pushValuedTemplate(this);
            cx.pushCurrentElement(inst);
            try
            {
               provider.setArgs(cx, this.computeArguments(param, inst, ancestor));
               values = cl_provider.getAllowedInstantiationValues(cx);
            }
            finally
            {
               cx.popValuedTemplate();
               cx.popCurrentElement();
            }
         }
      }
      finally
      {
         NdValuedTemplate.booleanStack.pop();
         if ( provider != null )
            this.releaseProvider();
      }
      if ( values == null )
         values = new String[0];
      return values;
   }
   
   /**
    * Uses the template's own arguments, not per-parameter ones, with no current element; other
    * provider kinds give an empty array.
    */
   public String[] getAllowedInstantiationValues()
      throws NdTemplateException
   {
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushCurrentElement(null);
      cx.pushValuedTemplate(this);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         this.applyArguments(provider, cx);
         if ( provider instanceof NdConstrainedListProvider )
            return ( (NdConstrainedListProvider)provider ).getAllowedInstantiationValues(cx);
         return new String[0];
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   /**
    * Like getAllowedValuesForParameter, but the caller supplies the arguments and the flag stack
    * is left alone.
    */
   String[] getAllowedValuesForElement( NdInstantiationElement inst, NdProviderStaticArg[] args )
      throws NdTemplateException
   {
      String[] values = null;
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         if ( provider instanceof NdConstrainedListProvider )
         {
            final NdConstrainedListProvider cl_provider = (NdConstrainedListProvider)provider;
            final NdProviderContext cx = this.getManager().getProviderContext();
            cx.pushCurrentElement(inst);
            cx.pushValuedTemplate(this);
            try
            {
               provider.setArgs(cx, args);
               values = cl_provider.getAllowedInstantiationValues(cx);
            }
            finally
            {
               cx.popCurrentElement();
               cx.popValuedTemplate();
            }
         }
      }
      finally
      {
         if ( provider != null )
            this.releaseProvider();
      }
      if ( values == null )
         values = new String[0];
      return values;
   }
   
   /**
    * An unresolved instance value is validated as the empty string. Arguments are computed before
    * the provider is acquired, so a failure there leaves nothing to release.
    */
   boolean validateValue( NdTemplateParameter param, NdValuedInstance inst, NdInstantiationElement ancestor )
      throws NdTemplateException
   {
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(inst);
      NdTemplateValueProvider provider = null;
      try
      {
         String inst_value = inst.resolveValue();
         if ( inst_value == null )
            inst_value = "";
         final NdProviderStaticArg[] args = this.computeArguments(param, inst, ancestor);
         provider = this.acquireProvider(false);
         provider.setArgs(cx, args);
         return provider.validateInstantiationValue(cx, inst_value);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   public int getValueType()
      throws NdTemplateException
   {
      return this.getValueTypeFor(null);
   }
   
   /**
    * A null element pushes no current element. isFullyValued, isValuedFor and getProviderTypeInfo
    * each compare the result with 1.
    */
   int getValueTypeFor( NdInstantiationElement element )
      throws NdTemplateException
   {
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(element);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         this.applyArguments(provider, cx);
         return provider.getValueType(cx);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   /**
    * Uses the template's own arguments. The parameter is only attached to a missing-argument
    * error, so the report names the parameter that needed it.
    */
   int getParameterValueType( NdAbstractParameter param )
      throws NdTemplateException
   {
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(null);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         this.applyArguments(provider, cx);
         return provider.getValueType(cx);
      }
      catch ( NdMissingArgumentException mae )
      {
         mae.setParameter(param);
         throw mae;
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   boolean isFullyValued()
      throws NdTemplateException
   {
      return this.getValueType() == 1;
   }
   
   boolean isValuedFor( NdInstantiationElement element )
      throws NdTemplateException
   {
      return this.getValueTypeFor(element) == 1;
   }
   
   boolean isParameterValued( NdAbstractParameter param )
      throws NdTemplateException
   {
      return this.getParameterValueType(param) == 1;
   }
   
   /**
    * Display values come from the provider's allowed list after arguments for the parameter,
    * element and ancestor are set.
    */
   Object[] getDisplayValuesFor( NdTemplateParameter param, NdInstantiationElement element, NdInstantiationElement ancestor )
      throws NdTemplateException
   {
      Object[] values = null;
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(element);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         if ( provider instanceof NdConstrainedListProvider )
         {
            final NdConstrainedListProvider cl_provider = (NdConstrainedListProvider)provider;
            provider.setArgs(cx, this.computeArguments(param, element, ancestor));
            values = cl_provider.getAllowedDisplayValues(cx);
            if ( values == null )
               values = (Object[])Array.newInstance(provider.getDisplayValueClass(cx), 0);
         }
         if ( values == null )
            values = (Object[])Array.newInstance(provider.getDisplayValueClass(cx), 0);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
      return values;
   }
   
   /**
    * Same as getDisplayValuesFor, but it yields Java objects, and the empty fallback is typed by
    * the provider's value class.
    */
   Object[] getJavaValuesFor( NdTemplateParameter param, NdInstantiationElement element, NdInstantiationElement ancestor )
      throws NdTemplateException
   {
      Object[] values = null;
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(element);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         if ( provider instanceof NdConstrainedListProvider )
         {
            final NdConstrainedListProvider cl_provider = (NdConstrainedListProvider)provider;
            provider.setArgs(cx, this.computeArguments(param, element, ancestor));
            values = cl_provider.getAllowedJavaValues(cx);
         }
         if ( values == null )
            values = (Object[])Array.newInstance(provider.getValueClass(cx), 0);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
      return values;
   }
   
   /**
    * Resolves the instance's stored value and renders it with this template's provider. An
    * instance that is not an NdValuedInstance is reported as a section that is not valued, and
    * template errors are wrapped with the instance.
    */
   NdContentElement createContentElement( String section_name, NdInstantiationElement inst, boolean named )
      throws NdTemplateInstantiateSectionException
   {
      NdProviderContext cx = null;
      try
      {
         final NdValuedInstance valued_inst = (NdValuedInstance)inst;
         final String value = valued_inst.resolveValue();
         cx = this.getManager().getProviderContext();
         cx.pushCurrentElement(inst);
         cx.pushValuedTemplate(this);
         return this.createContentElement(cx, section_name, value, this.getArgumentsForElement(valued_inst), named);
      }
      catch ( NdTemplateException e )
      {
         throw new NdTemplateInstantiateSectionException(e, inst);
      }
      catch ( ClassCastException e2 )
      {
         throw new NdTemplateInstantiateSectionException(NdStrings.formatOne("SectionNotValued", section_name), inst);
      }
      finally
      {
         // cx stays null when the cast or resolveValue fails, and in that case nothing was pushed.
         if ( cx != null )
         {
            cx.popCurrentElement();
            cx.popValuedTemplate();
         }
      }
   }
   
   /**
    * Expects the caller to have pushed the context already. The converted value becomes a text
    * node marked consumed; when named is true it is nested in a section, so section name "title"
    * gives a section "title" holding that text.
    */
   NdContentElement createContentElement( NdProviderContext cx, String section_name, String value, NdProviderStaticArg[] args, boolean named )
      throws NdTemplateException
   {
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         provider.setArgs(cx, args);
         value = provider.convertToContentValue(cx, value);
         final NdText text = new NdText(value);
         text.markConsumed();
         NdContentElement elem = text;
         if ( named )
         {
            final NdContentSection section = new NdContentSection(section_name);
            section.addElement(elem);
            elem = section;
         }
         return elem;
      }
      finally
      {
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   /**
    * Acquires a provider only to fill the cache when nothing is cached yet, and releases it
    * straight away. The answer is read from cachedProvider, which acquireProvider fills only when
    * the depth was zero.
    */
   boolean isLogicalValued()
      throws NdTemplateException
   {
      boolean release = false;
      try
      {
         if ( this.cachedProvider == null )
         {
            this.acquireProvider(false);
            release = true;
         }
      }
      finally
      {
         if ( release )
            this.releaseProvider();
      }
      return this.cachedProvider instanceof NdTemplateLogicalValueProvider;
   }
   
   /**
    * The provider gets a new array, so it cannot resize or reorder the template's list, although
    * the argument objects inside are shared.
    */
   private void applyArguments( NdTemplateValueProvider provider, NdProviderContext cx )
      throws NdTemplateException
   {
      NdProviderStaticArg[] args = new NdProviderStaticArg[this.arguments.length];
      System.arraycopy(this.arguments, 0, args, 0, this.arguments.length);
      provider.setArgs(cx, args);
   }
   
   // The cached provider is reused only when no other caller currently holds it;
   // nested acquisitions load a fresh instance.
   private NdTemplateValueProvider acquireProvider( boolean new_instance )
      throws NdTemplateException
   {
      // Instances requested with new_instance are returned before the depth is touched, so they
      // are never counted or released.
      final NdProviderContext pcx = this.getManager().getProviderContext();
      if ( new_instance )
      {
         return loadProvider(pcx, this.providerName);
      }
      NdTemplateValueProvider provider;
      if ( this.providerDepth == 0 )
      {
         if ( this.cachedProvider == null )
         {
            provider = loadProvider(pcx, this.providerName);
            this.cachedProvider = provider;
         }
         else
         {
            provider = this.cachedProvider;
            // The cached instance is reset with the current context before reuse, just as
            // loadProvider resets a new one.
            provider.reset(pcx);
         }
      }
      else
      {
         // An outer caller on this template still holds the cached instance and has set its
         // arguments, so a separate instance keeps the outer caller's state intact.
         provider = loadProvider(pcx, this.providerName);
      }
      ++this.providerDepth;
      return provider;
   }
   
   /**
    * Resolves the class through the template manager, creates it with the no-argument constructor
    * and resets it. Any failure, including a class that is not an NdTemplateValueProvider, is
    * wrapped with the class name.
    */
   public static NdTemplateValueProvider loadProvider( final NdProviderContext pcx, final String class_name )
      throws NdTemplateException
   {
      try
      {
         final Class provider_class = pcx.getTemplateManager().loadProviderClass(class_name);
         final NdTemplateValueProvider provider = (NdTemplateValueProvider)provider_class.newInstance();
         provider.reset(pcx);
         return provider;
      }
      catch ( Exception e )
      {
         throw new NdTemplateException(e, NdStrings.formatOne("UnableToLoadProvider", class_name));
      }
   }
   
   public boolean isValued()
   {
      return true;
   }
   
   /**
    * A valued template has no nested instances, so path, list and item resolution all end in the
    * error raised by throwPathCreationError, which names the path and the parent's path.
    */
   NdInstantiationElement resolvePath( final TemplatePath path, final NdInstantiationElement element )
      throws NdTemplateException
   {
      this.throwPathCreationError(path, element);
      return null;
   }
   
   NdInstantiationElement resolveList( final ListPathElement path, final NdInstantiationElement element )
      throws NdTemplateException
   {
      this.throwPathCreationError(path, element);
      return null;
   }
   
   NdInstantiationElement resolveItem( final IndexedPathElement path, final NdInstantiationElement element )
      throws NdTemplateException
   {
      this.throwPathCreationError(path, element);
      return null;
   }
   
   private void throwPathCreationError( final TemplatePath path, final NdInstantiationElement parent )
      throws NdTemplateException
   {
      throw new NdTemplateException(NdStrings.formatTwo("CannotCreatePathParentReferencedByValued", path, parent.getPath()));
   }
   
   /**
    * Valued templates hold no parameters or child templates, so this lookup and the ones that
    * follow raise a runtime exception naming this template.
    */
   NdAbstractParameter lookupParameter( NdName param_name )
   {
      throw new NdTemplateRuntimeException(NdStrings.formatTwo("IllegalToLookupParamInValued", param_name, this.getInternalName()));
   }
   
   NdAbstractParameter lookupParameterByName( String param_name )
   {
      throw new NdTemplateRuntimeException(NdStrings.formatTwo("IllegalToLookupParamInValued", param_name, this.getInternalName()));
   }
   
   /**
    * Allowed only when the template is fully valued. The argument must name a target template, and
    * the parameter is then taken from that target by the argument's name.
    */
   NdAbstractParameter createParameter( NdProviderArg arg )
      throws NdTemplateException, NdInvalidTemplateException
   {
      if ( !this.isFullyValued() )
         throw new NdTemplateException(NdStrings.formatTwo("IllegalTargetOnTemplate", arg.getName(), this.getInternalName()));
      final String target = arg.getTarget();
      if ( target == null )
         throw new NdTemplateException(NdStrings.formatTwo("NoTargetForTemplateListArg", arg.getName(), this.getInternalName()));
      final NdName lookup_name = NdName.createName(target, this.getManager().getRepository());
      final NdTemplate templ = this.lookup(lookup_name);
      return templ.lookupParameterByName(arg.getName());
   }
   
   NdTemplateParameter lookupInstantiableParameter( NdName param_name )
   {
      throw new NdTemplateRuntimeException(NdStrings.formatTwo("IllegalToLookupParamInValued", param_name, this.getInternalName()));
   }
   
   NdNonInstantiableParameter lookupNonInstantiableParameter( NdName param_name )
   {
      throw new NdTemplateRuntimeException(NdStrings.formatTwo("IllegalToLookupParamInValued", param_name, this.getInternalName()));
   }
   
   NdTemplate lookupChild( String name )
   {
      throw new NdTemplateRuntimeException(NdStrings.formatTwo("IllegalToLookupTemplateInValued", name, this.getInternalName()));
   }
   
   /**
    * Finds the parameter that defines the element; when the element references a template, that
    * parameter is its parent's referenced element. A null element gives no parameter and no
    * ancestor, so only the template's own arguments apply.
    */
   NdProviderStaticArg[] getArgumentsForElement( NdInstantiationElement element )
      throws NdTemplateException, NdMissingArgumentException
   {
      final NdInstantiationElement ancestor = ( element != null ) ? element.getContainingInstance() : null;
      NdTemplateParameter param = null;
      if ( element != null )
      {
         if ( element.referencesTemplate() )
            param = (NdTemplateParameter)element.getParent().getReferencedElement();
         else
            param = (NdTemplateParameter)element.getReferencedElement();
      }
      return this.computeArguments(param, element, ancestor);
   }
   
   /**
    * Builds the argument list a provider receives: the template's arguments, merged with a
    * parameter's override arguments when that parameter has any.
    */
   NdProviderStaticArg[] computeArguments( final NdAbstractParameter param, final NdInstantiationElement element, final NdInstantiationElement ancestor )
      throws NdTemplateException, NdMissingArgumentException
   {
      NdProviderStaticArg[] args;
      if ( param != null && param.hasOverrideArguments() )
      {
         final NdProviderStaticArg[] static_args = param.getStaticArguments(element, ancestor);
         final NdProviderArg[] override_args = param.getRawOverrideArguments();
         // Capacity is override_args.length / 2 * 2 + 1 with load factor 1.0, so five overrides
         // give 5 / 2 * 2 + 1 = 5. Only the presence of each name is checked later.
         final Hashtable override_hash = new Hashtable(override_args.length / 2 * 2 + 1, 1.0f);
         for ( int i = 0; i < override_args.length; ++i )
            override_hash.put(override_args[i].getName(), override_args);
         final Vector results = new Vector();
         // Overridden template arguments are dropped and the parameter's static arguments are
         // appended in their place. A kept argument must be multi-valued or carry a value, and it
         // is cloned so providers can change it. For example, template arguments a="x", b unset
         // and c multi, with an override for a, give a clone of c followed by the static
         // arguments.
         for ( int i = 0; i < this.arguments.length; ++i )
            if ( override_hash.get(this.arguments[i].getName()) == null )
               if ( this.arguments[i].isMultiValue() || this.arguments[i].getValue() != null )
                  results.addElement(this.arguments[i].clone());
         for ( int i = 0; i < static_args.length; ++i )
            results.addElement(static_args[i]);
         args = new NdProviderStaticArg[results.size()];
         results.copyInto(args);
      }
      else
      {
         // Without overrides, the same filter and cloning apply to the template's arguments alone.
         final Vector results = new Vector();
         for ( int i = 0; i < this.arguments.length; ++i )
            if ( this.arguments[i].isMultiValue() || this.arguments[i].getValue() != null )
               results.addElement(this.arguments[i].clone());
         args = new NdProviderStaticArg[results.size()];
         results.copyInto(args);
      }
      // Null single values inside multi-valued arguments become the empty string, so no null
      // single value reaches a provider.
      for ( int i = 0; i < args.length; ++i )
      {
         final NdProviderStaticArg arg = args[i];
         if ( arg.isMultiValue() )
         {
            final NdProviderStaticSingleArg[] singles = arg.getSingleArgs();
            if ( singles != null )
            {
               for ( int j = 0; j < singles.length; ++j )
                  if ( singles[j].getValue() == null )
                     singles[j].setValue("");
            }
         }
      }
      return args;
   }
   
   public Object convertToDisplayValue( final NdInstantiationElement inst, final String value )
      throws NdTemplateException
   {
      // A null value returns null before any arguments are computed or any provider is acquired.
      if ( value == null )
         return null;
      final NdProviderStaticArg[] args = this.getArgumentsForElement(inst);
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(inst);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         provider.setArgs(cx, args);
         return provider.convertToDisplayValue(cx, value);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   public String convertFromDisplayValue( final NdInstantiationElement inst, final Object value )
      throws NdTemplateException
   {
      // Arguments are computed before the context is pushed, so a failure there leaves the context
      // untouched.
      final NdProviderStaticArg[] args = this.getArgumentsForElement(inst);
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(inst);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         provider.setArgs(cx, args);
         return provider.convertFromDisplayValue(cx, value);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   Object convertStringToDisplayValue( final NdInstantiationElement inst, final String value )
      throws NdTemplateException
   {
      final NdProviderStaticArg[] args = this.getArgumentsForElement(inst);
      NdTemplateValueProvider provider = null;
      NdProviderContext cx = null;
      try
      {
         provider = this.acquireProvider(false);
         // Providers that do not implement the converter interface are wrapped in
         // NdDefaultTemplateValueConverter. The context is pushed only after acquiring, so finally
         // pops it only when cx was set.
         final NdTemplateValueConverter converter = ( provider instanceof NdTemplateValueConverter ) ? ( (NdTemplateValueConverter)provider ) : new NdDefaultTemplateValueConverter(provider);
         cx = this.getManager().getProviderContext();
         cx.pushValuedTemplate(this);
         cx.pushCurrentElement(inst);
         provider.setArgs(cx, args);
         return converter.convertStringToDisplayValue(cx, value);
      }
      finally
      {
         if ( cx != null )
         {
            cx.popValuedTemplate();
            cx.popCurrentElement();
         }
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   String convertDisplayValueToString( final NdInstantiationElement inst, final Object value )
      throws NdTemplateException
   {
      final NdProviderStaticArg[] args = this.getArgumentsForElement(inst);
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(inst);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         // Uses the same converter choice as convertStringToDisplayValue, but here the context is
         // pushed before acquiring, so it is always popped.
         final NdTemplateValueConverter converter = ( provider instanceof NdTemplateValueConverter ) ? ( (NdTemplateValueConverter)provider ) : new NdDefaultTemplateValueConverter(provider);
         provider.setArgs(cx, args);
         return converter.convertDisplayValueToString(cx, value);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   Object convertToJavaObject( final NdInstantiationElement inst, final String value )
      throws NdTemplateException
   {
      // Arguments are computed before anything is pushed or acquired; the provider turns the
      // stored string into a Java object.
      final NdProviderStaticArg[] args = this.getArgumentsForElement(inst);
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(inst);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         provider.setArgs(cx, args);
         return provider.convertToJavaObject(cx, value);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   String convertFromJavaObject( final NdInstantiationElement inst, final Object value )
      throws NdTemplateException
   {
      // Mirrors convertToJavaObject: the provider turns a Java object back into the stored string.
      final NdProviderStaticArg[] args = this.getArgumentsForElement(inst);
      final NdProviderContext cx = this.getManager().getProviderContext();
      cx.pushValuedTemplate(this);
      cx.pushCurrentElement(inst);
      NdTemplateValueProvider provider = null;
      try
      {
         provider = this.acquireProvider(false);
         provider.setArgs(cx, args);
         return provider.convertFromJavaObject(cx, value);
      }
      finally
      {
         cx.popValuedTemplate();
         cx.popCurrentElement();
         if ( provider != null )
            this.releaseProvider();
      }
   }
   
   public String getDescription()
   {
      return NdStrings.formatOne("ValuedTemplateDesc", this.getInternalName());
   }
   
   public Object clone()
   {
      // The copy starts with no cached provider and zero depth, so it never shares a provider
      // instance with the original, and each argument is cloned.
      final NdValuedTemplate templ = (NdValuedTemplate)super.clone();
      templ.cachedProvider = null;
      templ.providerDepth = 0;
      if ( this.arguments == null )
         return templ;
      templ.arguments = new NdProviderStaticArg[this.arguments.length];
      for ( int i = 0; i < this.arguments.length; ++i )
         templ.arguments[i] = (NdProviderStaticArg)this.arguments[i].clone();
      return templ;
   }
   
   public void accept(NdTemplateVisitor visitor) throws NdTemplateException {
      visitor.visit(this);
   }
}
