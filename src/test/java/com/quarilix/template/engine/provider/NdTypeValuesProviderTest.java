/*
 * Tests providers that give a template's allowed values, following the engine's order of reset,
 * then setArgs, then a query. A provider context is built through its non-public constructor with
 * no manager, and each test checks that arguments set before a reset do not carry over to the next
 * use. The repository connection property test reads two properties from one LDAP connection
 * description.
 */
package com.quarilix.template.engine.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.quarilix.template.engine.NdMissingDynamicArgumentException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateManager;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class NdTypeValuesProviderTest
{
    @Test
    public void providerResolvedBeforeAResetIsNotReusedWithNewArguments() throws Exception
    {
        // The context the engine makes for a manager; none can be made here, so it has none.
        Constructor<NdProviderContext> newContext = NdProviderContext.class.getDeclaredConstructor(NdTemplateManager.class);
        newContext.setAccessible(true);
        NdProviderContext context = newContext.newInstance((NdTemplateManager) null);
        // A null current element and a null valued template are pushed so the provider finds
        // entries on both context stacks.
        context.pushCurrentElement(null);
        context.pushValuedTemplate(null);
        NdTypeValuesProvider provider = new NdTypeValuesProvider();

        provider.reset(context);
        provider.setArgs(context, new NdProviderStaticArg[] { new NdProviderStaticSingleArg("type", "Color") });
        // With only a type argument, the single allowed value is the string null.
        assertArrayEquals(new String[] {"null"}, provider.getAllowedInstantiationValues(context));

        // The next use names a template whose value is not available yet.
        NdProviderStaticArg template = new NdProviderStaticSingleArg("template", null)
        {
            public boolean isNotAvailable()
            {
                return true;
            }
        };
        provider.reset(context);
        provider.setArgs(context, new NdProviderStaticArg[] { new NdProviderStaticSingleArg("type", "Color"), template });
        // After the reset the provider must resolve again and throw for the missing argument,
        // instead of returning the values it found before.
        assertThrows(NdMissingDynamicArgumentException.class, () -> provider.getAllowedInstantiationValues(context));
    }

    @Test
    public void assignableToTypeIsEditedAsATypeNameNotAFolder() throws Exception
    {
        NdDesignProviderArg[] args = new NdNativeTypeNameProvider().getArgumentDescriptors(null);
        // The first argument is assignableToType, and its descriptor must not be a directory
        // argument.
        assertFalse(args[0] instanceof NdDesignProviderDirectoryArg);
    }

    @Test
    public void assignableToTypeOfAnEarlierUseIsDroppedByReset() throws Exception
    {
        NdNativeTypeNameProvider provider = new NdNativeTypeNameProvider();
        // This provider accepts a null context for reset, setArgs and queries.
        provider.reset(null);
        provider.setArgs(null, new NdProviderStaticArg[] { new NdProviderStaticSingleArg("assignableToType", "java.lang.Number") });
        assertArrayEquals(new String[] {"java.lang.Number"}, provider.getAllowedInstantiationValues(null));

        provider.reset(null);
        provider.setArgs(null, new NdProviderStaticArg[0]);
        // With no arguments after the reset, the earlier assignableToType is gone and no values
        // are allowed.
        assertArrayEquals(new String[0], provider.getAllowedInstantiationValues(null));
    }

    @Test
    public void ldapConnectionPropertiesAreReturned() throws Exception
    {
        Constructor<NdProviderContext> newContext = NdProviderContext.class.getDeclaredConstructor(NdTemplateManager.class);
        newContext.setAccessible(true);
        NdProviderContext context = newContext.newInstance((NdTemplateManager) null);
        NdProviderStaticArg xml = new NdProviderStaticSingleArg(NdRepositoryConnectionPropertyValueProvider.ARG_REP_CONN_XML,
            "<JndiLdapRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" JndiUrl=\"ldap://localhost:389/dc=example,dc=com\"/>");
        NdRepositoryConnectionPropertyValueProvider provider = new NdRepositoryConnectionPropertyValueProvider();

        provider.reset(context);
        provider.setArgs(context, new NdProviderStaticArg[] { xml,
            new NdProviderStaticSingleArg(NdRepositoryConnectionPropertyValueProvider.ARG_REP_CONN_PROPERTY, "LDAP repository URL") });
        // The URL property comes straight from the JndiUrl attribute of the connection
        // description.
        assertEquals("ldap://localhost:389/dc=example,dc=com", provider.getInstantiationValue(context));

        provider.reset(context);
        provider.setArgs(context, new NdProviderStaticArg[] { xml,
            new NdProviderStaticSingleArg(NdRepositoryConnectionPropertyValueProvider.ARG_REP_CONN_PROPERTY, "LDAP repository InitialContext") });
        // The description gives no InitialContext, so the LDAP context factory class is reported
        // for it.
        assertEquals("com.sun.jndi.ldap.LdapCtxFactory", provider.getInstantiationValue(context));
    }
}
