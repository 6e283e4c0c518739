/*
 * Provides a constrained list provider whose value handling is forwarded to a valued template
 * named by the type argument. Subclasses store the template name and argument through the setters.
 * initialize looks the template up and keeps it as the delegate, and each conversion method calls
 * initialize lazily while the delegate is still null. Each forwarding method guards against
 * re-entry through the context's invoker marks, pushes the delegate and current element around the
 * call, and undoes these in a finally block. Default values are drawn from the inherited list of
 * allowed instantiation values.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDelegator;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;

public abstract class NdAbstractListProvider extends NdDefaultConstrainedListProvider implements NdTemplateDelegator, NdDesignProvider, NdProvidesDefaultValue
{
    public static final String ARG_TYPE="type";

    /**
     * Set by subclasses before initialize; templateArg is handed to the lookup together with the
     * name.
     */
    private NdName templateName;
    private NdProviderStaticArg templateArg;        
    /**
     * Null until initialize succeeds; the forwarding methods use this as the signal to initialize
     * on first use.
     */
    private NdValuedTemplate delegate;

    protected NdValuedTemplate getDelegate()
    {
        return delegate;
    }

    protected void setDelegate(NdValuedTemplate delegate)
    {
        this.delegate = delegate;
    }

    protected NdName getTemplateName()
    {
        return templateName;
    }

    protected void setTemplateName(NdName templateName)
    {
        this.templateName = templateName;
    }

    protected NdProviderStaticArg getTemplateArg()
    {
        return templateArg;
    }

    protected void setTemplateArg(NdProviderStaticArg templateArg)
    {
        this.templateArg = templateArg;
    }

    protected void initialize(NdProviderContext ctx) throws NdTemplateException
    {
        if (templateName==null)
            missingArgument(ARG_TYPE,ctx);

        try
        {
            ctx.getValuedTemplate();
            NdTemplate template=ctx.lookupTemplate(templateName,
                                                   templateArg);
            // Only a valued template can act as delegate; any other template raises
            // TypeArgumentDoesNotSpecifyValuedTemplate with its internal name.
            if (template.isValued())
                delegate=(NdValuedTemplate)template;
            else
                throw new NdTemplateException(
                    NdStrings.formatWithOne("TypeArgumentDoesNotSpecifyValuedTemplate",
                                            template.getInternalName()));
        }
        catch (NdInvalidTemplateException exc)
        {
            throw new NdTemplateException(exc);
        }
    }

    /**
     * Does nothing, so the delegate and template name resolved earlier survive a reset and are
     * reused.
     */
    public void reset(NdProviderContext ctx) throws NdTemplateException
    {

    }

    /**
     * Forwards to the delegate's provider using the sequence shared by every forwarding method. It
     * initializes if needed and refuses re-entry with NdProviderRecursiveInvocationException when
     * this provider is already marked as invoked on the context. It then marks itself, obtains a
     * provider, pushes the delegate as valued template and re-pushes the current element so the
     * delegate sees the same element, and calls through.
     */
    public String convertToContentValue(NdProviderContext ctx, String instantiationValue) throws NdTemplateException
    {
        if (delegate==null)
            initialize(ctx);
        // The check runs before setInvoker, so a delegate chain that leads back to this provider
        // fails instead of recursing without end.
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this,ctx);

        NdTemplateValueProvider provider=null;

        try
        {
            ctx.setInvoker(this);

            provider=delegate.getProvider(false);
            ctx.pushValuedTemplate(delegate);
            ctx.pushCurrentElement(ctx.getCurrentElement());
            return provider.convertToContentValue(ctx,instantiationValue);
        }
        finally
        {
            // Pops and releaseProvider run only when getProvider returned, because the pushes
            // happen after it. If getProvider throws, nothing was pushed and only the invoker mark
            // is removed.
            if (provider!=null)
            {
                ctx.popValuedTemplate();
                ctx.popCurrentElement();
            }
            // The invoker mark is removed in every case, so a failed call does not make later
            // calls look recursive.
            ctx.removeInvoker(this);
            if (provider!=null)
                delegate.releaseProvider();
        }
    }

    /**
     * Same forwarding sequence as convertToContentValue, returning the delegate provider's display
     * form.
     */
    public Object convertToDisplayValue(NdProviderContext ctx, String instantiationValue) throws NdTemplateException
    {
        if (delegate==null)
            initialize(ctx);
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this,ctx);

        NdTemplateValueProvider provider=null;

        try
        {
            ctx.setInvoker(this);

            provider=delegate.getProvider(false);
            ctx.pushValuedTemplate(delegate);
            ctx.pushCurrentElement(ctx.getCurrentElement());
            return provider.convertToDisplayValue(ctx,instantiationValue);
        }
        finally
        {
            if (provider!=null)
            {
                ctx.popValuedTemplate();
                ctx.popCurrentElement();
            }
            ctx.removeInvoker(this);
            if (provider!=null)
                delegate.releaseProvider();
        }
    }

    /**
     * Same forwarding sequence, but the converted value is checked afterwards, outside the finally
     * block, once the context has been restored.
     */
    public String convertFromDisplayValue(NdProviderContext ctx, Object displayValue) throws NdTemplateException
    {
        if (delegate==null)
            initialize(ctx);
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this,ctx);

        NdTemplateValueProvider provider=null;
        String instantiationValue;

        try
        {
            ctx.setInvoker(this);

            provider=delegate.getProvider(false);
            ctx.pushValuedTemplate(delegate);
            ctx.pushCurrentElement(ctx.getCurrentElement());
            instantiationValue=provider.convertFromDisplayValue(ctx,displayValue);
        }
        finally
        {
            if (provider!=null)
            {
                ctx.popValuedTemplate();
                ctx.popCurrentElement();
            }
            ctx.removeInvoker(this);
            if (provider!=null)
                delegate.releaseProvider();
        }
        // The result must pass this provider's own constraint check. Otherwise
        // UnableToConvertFromDisplayValue is raised naming the display value, or the Null text
        // when it is null.
        if (validateInstantiationValue(ctx,instantiationValue))
            return instantiationValue;
        throw new NdTemplateException(
            NdStrings.formatWithOne("UnableToConvertFromDisplayValue",
                                    (displayValue!=null)?displayValue.toString():NdStrings.getText("Null")));
    }

    /**
     * Forwards the value-type query to the delegate provider using the same push, call and pop
     * sequence.
     */
    public int getValueType(NdProviderContext ctx) throws NdTemplateException
    {
        if (delegate==null)
            initialize(ctx);
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this,ctx);

        NdTemplateValueProvider provider=null;

        try
        {
            ctx.setInvoker(this);

            provider=delegate.getProvider(false);
            ctx.pushValuedTemplate(delegate);
            ctx.pushCurrentElement(ctx.getCurrentElement());
            return provider.getValueType(ctx);
        }
        finally
        {
            if (provider!=null)
            {
                ctx.popValuedTemplate();
                ctx.popCurrentElement();
            }
            ctx.removeInvoker(this);
            if (provider!=null)
                delegate.releaseProvider();
        }
    }

    /**
     * Same forwarding sequence for converting an instantiation value to a Java object.
     */
    public Object convertToJavaObject(NdProviderContext ctx, String instantiationValue) throws NdTemplateException
    {
        if (delegate==null)
            initialize(ctx);
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this,ctx);

        NdTemplateValueProvider provider=null;

        try
        {
            ctx.setInvoker(this);

            provider=delegate.getProvider(false);
            ctx.pushValuedTemplate(delegate);
            ctx.pushCurrentElement(ctx.getCurrentElement());
            return provider.convertToJavaObject(ctx,instantiationValue);
        }
        finally
        {
            if (provider!=null)
            {
                ctx.popValuedTemplate();
                ctx.popCurrentElement();
            }
            ctx.removeInvoker(this);
            if (provider!=null)
                delegate.releaseProvider();
        }
    }

    /**
     * Inverse of convertToJavaObject; unlike convertFromDisplayValue, the result is not validated
     * against the allowed values.
     */
    public String convertFromJavaObject(NdProviderContext ctx, Object javaObject) throws NdTemplateException
    {
        if (delegate==null)
            initialize(ctx);
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this,ctx);

        NdTemplateValueProvider provider=null;

        try
        {
            ctx.setInvoker(this);

            provider=delegate.getProvider(false);
            ctx.pushValuedTemplate(delegate);
            ctx.pushCurrentElement(ctx.getCurrentElement());
            return provider.convertFromJavaObject(ctx,javaObject);
        }
        finally
        {
            if (provider!=null)
            {
                ctx.popValuedTemplate();
                ctx.popCurrentElement();
            }
            ctx.removeInvoker(this);
            if (provider!=null)
                delegate.releaseProvider();
        }
    }

    /**
     * Same forwarding sequence for the delegate's value class.
     */
    public Class getValueClass(NdProviderContext ctx) throws NdTemplateException
    {
        if (delegate==null)
            initialize(ctx);
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this,ctx);

        NdTemplateValueProvider provider=null;

        try
        {
            ctx.setInvoker(this);

            provider=delegate.getProvider(false);
            ctx.pushValuedTemplate(delegate);
            ctx.pushCurrentElement(ctx.getCurrentElement());
            return provider.getValueClass(ctx);
        }
        finally
        {
            if (provider!=null)
            {
                ctx.popValuedTemplate();
                ctx.popCurrentElement();
            }
            ctx.removeInvoker(this);
            if (provider!=null)
                delegate.releaseProvider();
        }
    }

    /**
     * Returns the configured name without looking up the template or initializing the delegate.
     */
    public NdName getTemplateNameOfInstance(NdProviderContext ctx) throws NdTemplateException
    {
        if (templateName==null)
            missingArgument(ARG_TYPE,ctx);
        return templateName;
    }

    /**
     * Returns the first allowed value that also passes validation, scanning in list order.
     * Example: allowed {"a","b","c"} with "a" rejected gives "b"; a null list or no valid entry
     * gives the empty string.
     */
    public String provideDefaultValue(NdProviderContext ctx) throws NdTemplateException
    {
        String val="";
        int i=0;
        String[] constrainedValues=getAllowedInstantiationValues(ctx);
        while (constrainedValues!=null &&
               i<constrainedValues.length
               )
        {
            if (validateInstantiationValue(ctx,constrainedValues[i]))
            {
                val=constrainedValues[i];
                break;
            }
            i++;
        }
        return val;
    }

    /**
     * Collects up to maxValues distinct, valid allowed values in list order; the Hashtable only
     * records values already taken. Example: {"x","x","y","z"} with maxValues 2 gives {"x","y"},
     * and maxValues 0 gives an empty array.
     */
    public String[] provideUniqueDefaultValues(NdProviderContext ctx, int maxValues) throws NdTemplateException
    {
        java.util.Vector v=new java.util.Vector();
        String[] constrainedValues=getAllowedInstantiationValues(ctx);
        java.util.Hashtable tbl=new java.util.Hashtable(maxValues*2+1);
        for (int i=0;
             constrainedValues!=null &&
             i<constrainedValues.length &&
             v.size()<maxValues;
             i++)
        {
            // The duplicate test comes first, so a repeated value is not validated a second time.
            if (tbl.get(constrainedValues[i])==null &&
                validateInstantiationValue(ctx,constrainedValues[i]))
            {
                tbl.put(constrainedValues[i],constrainedValues[i]);
                v.addElement(constrainedValues[i]);
            }
        }
        String[] array=new String[v.size()];
        v.copyInto(array);
        return array;
    }

    /**
     * Descriptive metadata and argument descriptors are left to subclasses.
     */
    abstract public String getDisplayName(NdProviderContext ctx) throws NdTemplateException;
    abstract public String getDescription(NdProviderContext ctx) throws NdTemplateException;
    abstract public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException;
    abstract public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException;
}
