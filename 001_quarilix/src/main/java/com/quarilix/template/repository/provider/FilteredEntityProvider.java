/*
 * Checks whether a resolved definition passes up to three optional filters (exact name, return
 * type and parameter types) and, if so, returns either its plain name or its full signature.
 * getEntityInfo applies the filters in that order and answers null at the first one that fails,
 * and a null filter field switches that check off. Type names are read through
 * ProviderContentLookup and ContentTypeSpecs. Type compatibility is judged by
 * NdPromProviderSrlTypeArgDefinition.isAssignableFrom with the BOM support given at construction.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.ProviderContentLookup;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.util.NdBaseObject;

/**
 * Returns entity info of entities. Allows for filtering on
 * entity name, return type and parameter types.
 */
class FilteredEntityProvider implements EntityInfoProvider {

    private NdPromBomSupport bomSupport;
    private boolean fullValue;
    private String expectedName;
    private String[] parameterTypes;
    private String returnType;

    FilteredEntityProvider(NdPromBomSupport bomSupport, boolean fullValue, String expectedName, String[] parameterTypes, String returnType) {
        this.bomSupport = bomSupport;
        this.fullValue = fullValue;
        this.expectedName = expectedName;
        this.returnType = returnType;
        // The array is copied, so later changes to the caller's array do not alter the filter.
        // Null leaves parameter filtering off, while an empty array accepts only definitions with
        // no parameters.
        if (parameterTypes != null) {
            this.parameterTypes = new String[parameterTypes.length];
            System.arraycopy(parameterTypes, 0, this.parameterTypes, 0, parameterTypes.length);
        }
    }

    public String getEntityInfo(ResolvedDefinition definition, PlaceholderResolver context)
            throws NdTemplateException {
        String value;

        value = ProviderContentLookup.getNameValue(definition, context);

        if (expectedName != null && !NdBaseObject.areEqual(value, expectedName)) {
            return null;
        }

        // A return type that cannot be read rejects the definition rather than passing it, and
        // this includes a lookup that threw and was turned into null by readTypeName.
        if (returnType != null) {
            String type = readTypeName(definition, context);
            if (type == null) {
                return null;
            }
            if (!NdPromProviderSrlTypeArgDefinition.isAssignableFrom(returnType, type, bomSupport)) {
                return null;
            }
        }

        if (parameterTypes != null)  {
            String[] types = readParameterTypes(definition, context);
            // Counts must match exactly before any position is compared, so a filter of two types
            // rejects a definition with three parameters without checking any of them.
            if (types.length != parameterTypes.length) {
                return null;
            }
            for (int i = 0; i < types.length; i++) {
                // The filter's type goes first and the definition's declared type second, matching
                // the argument order used for the return type check.
                if (!NdPromProviderSrlTypeArgDefinition.isAssignableFrom(parameterTypes[i], types[i], bomSupport)) {
                    return null;
                }
            }
        }

        return fullValue ? resolveValue(definition, context) : resolveName(definition, context);
    }

    protected String resolveName(ResolvedDefinition definition, NamedContentExtractor context) {
        return ProviderContentLookup.getNameValue(definition, context);
    }

    protected String resolveValue(ResolvedDefinition definition, NamedContentExtractor context)
            throws NdTemplateException {
        return ProviderContentLookup.buildSignature(definition, context);
    }

    private static String readTypeName(NdContentContainer content, NamedContentExtractor namespaces) {
        String type;
        try {
            NdNamedContent typeContent = ProviderContentLookup.findTypeContent(
                    content, namespaces, new String[] { "parameters", "ruleset-body" });
            // Only an extractor that is also an NdUnresolvedContentHandler is passed on. Otherwise
            // null is passed and the boolean flag derived from it is false.
            NdUnresolvedContentHandler ns = namespaces instanceof NdUnresolvedContentHandler
                    ? (NdUnresolvedContentHandler) namespaces : null;
            type = typeContent != null
                    ? ContentTypeSpecs.formatSpecInternal(
                            typeContent, ns != null, true, ns)
                    : null;
        } catch (NdTemplateException outErr) {
            type = null; // lookup failed
        }
        return type;
    }

    private static String[] readParameterTypes(NdContentContainer content, NamedContentExtractor namespaces)
            throws NdTemplateException {
        NdNamedContent[] params = ProviderContentLookup.findParameterContents(content, namespaces);
        String[] types = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            String type = readTypeName(params[i], namespaces);
            // Unlike a missing return type, a missing or blank parameter type is an error, and it
            // propagates out of getEntityInfo instead of yielding null.
            if (type == null || type.trim().length() == 0) {
                throw new NdTemplateException(NdStrings.getString("ParameterTypeMissing"));
            }
            types[i] = type;
        }
        return types;
    }

}
