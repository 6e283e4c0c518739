/*
 * Turns a class provider resource into external BOM content in the target project. It fires an
 * item-started event, maps the resource to a provider type code, creates BOM content named after
 * that type and attaches the provider resource, either as is or cloned. It then saves the content
 * into the migration context and fires item-finished. The code-to-name table is static and filled
 * once, when the class loads.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.ClassNameWriter;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.template.engine.resource.NdTemplateResource;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomConstructContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

/**
 * Migrates class provider resources to external BOM content of the new project.
 */
public class ClassProviderMigrator extends AbstractMigrator
{
    // provider type code -> BOM type name
    private static Hashtable bomTypeNames = new Hashtable(4);
    /**
     * Runs once at class load. Code 27 is registered only when the DotNET support check returns
     * true, so otherwise a lookup of 27 fails the assertion in getBomTypeName.
     */
    static
    {
        addBomType(21, "Java");
        addBomType(22, "JDBC");
        addBomType(24, "XML");
        addBomType(25, "COBOL");
        addBomType(23, "COM");
        addBomType(26, "CPC");
        if (NdDotNETLib.isDotNETSupportEnabledForceInitialization())
        {
            addBomType(27, "DotNET");
        }
    }

    private static void addBomType(int n, String typeName)
    {
        // Keys are boxed Integers, which compare by value, so any int with the same value finds
        // the entry. The value is the "BusinessObjectModel" string formatted with the given type
        // name.
        bomTypeNames.put(new Integer(n), NdStrings.formatOne("BusinessObjectModel", typeName));
    }

    public static String getBomTypeName(int n)
    {
        Object obj = bomTypeNames.get(new Integer(n));
        // A code that was never registered yields null from the table, which this assertion checks
        // before the cast.
        NdBaseObject.advAssert(obj != null);
        return (String) obj;
    }

    public ClassProviderMigrator(MigrationNotifier notifier)
    {
        super(notifier);
    }

    private NdClassProviderResource cloneUnlessClassNameWriter(NdClassProviderResource providerRsrc)
        throws NdResourceException
    {
        // The resource must also be an NdDefResource, or the cast throws. Resources whose writer
        // is a ClassNameWriter are returned unchanged, and all others are replaced by an
        // initialized clone.
        if (!(((NdDefResource)providerRsrc).getWriter() instanceof ClassNameWriter))
        {
            NdClassProviderResource clone = (NdClassProviderResource)NdDefResource.cloneResource(
                providerRsrc, 
                2);
            clone.initialize();
            
            return clone;
        }
        else
            return providerRsrc;
    }

    public void migrateClassProvider(NdClassProviderResource providerRsrc, NdMigrationContext context)
        throws NdResourceException, NdRomException
    {
        String location = providerRsrc.getLocation();
        // A null location only suppresses the started and finished events; the provider is still
        // migrated.
        if (location != null)
        {
            getMigrationContext().fireItemStarted(location);
        }
        
        int providerType = MigrationHelper.getProviderTypeCode(providerRsrc);
        // A code of -1 means the resource cannot be mapped. The method warns and returns, so no
        // BOM content is created or saved and no finished event follows.
        if (providerType == -1)
        {
            getMigrationContext().reportWarning(
                NdStrings.formatOne("CannotMigrateClassProvider", providerRsrc.getLocation()));
            return;
        }

        NdPromExternalBomContent bomContent =
            NdPromBomConstructContentFactory.newExternalBomContent(context.getProject(), providerType);

        // The code returned above must be one that is registered in the static table, or
        // getBomTypeName trips its assertion.
        bomContent.setNameContent(MigrationHelper.createTextContent(getBomTypeName(providerType)));

        //template resources are kept as they are, others are cloned unless written by a ClassNameWriter
        if (!(providerRsrc instanceof NdTemplateResource))
            bomContent.setClassProviderResource(cloneUnlessClassNameWriter(providerRsrc));
        else
            bomContent.setClassProviderResource(providerRsrc);
        MigrationHelper.saveItem(bomContent, context);

        if (location != null)
        {
            getMigrationContext().fireItemFinished(location);
        }
    }

}
