package com.quarilix.template.engine;

import com.quarilix.metaphor.code.NdCodeSyntaxSupport;

/**
 * A {@link NdTemplateValueProvider} that can create code syntax support.
 */
public interface CodeSyntaxProvider extends NdTemplateValueProvider
{
    /**
     * Creates a {@link NdCodeSyntaxSupport} instance for the given provider context.
     */
    public NdCodeSyntaxSupport createCodeSyntaxSupport(NdProviderContext context);
}
