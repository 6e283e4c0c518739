/*
 * Captures once, at construction, what a valued template's value provider reports: its value
 * class, display value class, provider type and concrete class. The provider is obtained while the
 * template and the current element are pushed on the manager's provider context. When a current
 * element is passed, the provider is given arguments generated from it before being queried. The
 * finally block pops both context entries and releases the provider even when a query throws.
 */
package com.quarilix.template.engine;

public class ValueProviderInfo
{
    private Class serviceClass;

    private Class itemClass;

    private String keyName;

    private Class providerClass;

    private NdValuedTemplate template;

    public ValueProviderInfo(NdValuedTemplate template) throws NdTemplateException
    {
        this(template, null);
    }

    public ValueProviderInfo(NdValuedTemplate template, NdInstantiationElement current) throws NdTemplateException
    {
        this.template = template;
        NdTemplateValueProvider service = null;
        NdProviderContext serviceContext = this.template.getManager().getProviderContext();
        serviceContext.pushValuedTemplate(this.template);
        // The one-argument constructor passes null, which still pushes a null current element but
        // skips setting arguments.
        serviceContext.pushCurrentElement(current);
        try
        {
            service = this.template.getProvider(false);
            if(current != null)
            {
                ProviderInvocations.safeSetArgs(service,
                        serviceContext,
                        template.generateArgs(current.getParameter(),
                                current, current.findTemplateOwnerElement()));
            }
            serviceClass = ProviderInvocations.safeGetValueClass(service, serviceContext);
            itemClass = ProviderInvocations.safeGetDisplayValueClass(service, serviceContext);
            keyName = ProviderInvocations.safeGetProviderType(service, serviceContext);
            providerClass = service.getClass();
        }
        finally
        {
            serviceContext.popValuedTemplate();
            serviceContext.popCurrentElement();
            // service stays null when getProvider throws, so the provider is released only if it
            // was actually obtained.
            if(service != null)
                this.template.releaseProvider();
        }
    }

    public Class getServiceClass()
    { return serviceClass; }

    public Class getItemClass()
    { return itemClass; }

    public String getKeyName()
    { return keyName; }

    public Class getProviderClass()
    { return providerClass; }

    public NdValuedTemplate getTemplate()
    { return template; }
}
