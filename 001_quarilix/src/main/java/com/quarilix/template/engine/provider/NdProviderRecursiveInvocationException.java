/*
 * Exception raised when a provider is invoked recursively. At construction it captures the
 * provider, plus the valued template and instantiation element current in the context at that
 * moment. Its message is built from those three on the first getMessage call and then reused.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

public class NdProviderRecursiveInvocationException extends NdTemplateException
{
    /**
     * These fields are transient, so they are not serialized and are null in a deserialized copy;
     * createMessage substitutes localized placeholder text when the template or element is null.
     */
    private transient NdTemplateValueProvider provider;

    private transient NdValuedTemplate template;

    private transient NdInstantiationElement element;

    public NdProviderRecursiveInvocationException(NdTemplateValueProvider provider,
        NdProviderContext context)
    {
        this.provider = provider;
        template = context.getValuedTemplate();
        element = context.getCurrentElement();
    }

    public NdTemplateValueProvider getProvider()
    {
        return provider;
    }

    public NdValuedTemplate getTemplate()
    {
        return template;
    }

    public NdInstantiationElement getElement()
    {
        return element;
    }

    @Override
    public String getMessage()
    {
        // The text is built on the first call and kept in the inherited exceptionMessage field, so
        // later calls return the same string without rebuilding it.
        if (exceptionMessage == null)
            exceptionMessage = createMessage();
        return exceptionMessage;
    }

    public String createMessage()
    {
        String templateName = (template != null) ? TemplateLocationNames
            .describeTemplate(template) : NdStrings.getString("ValuedTemplateNotSpecified");
        String instElementName = (element != null) ? element.getDisplayPath() : NdStrings
            .getString("ElementNotSpecified");
        return NdStrings.formatThree("ProviderRecursiveInvocation", provider.getClass().getName(),
            templateName, instElementName);
    }
}
