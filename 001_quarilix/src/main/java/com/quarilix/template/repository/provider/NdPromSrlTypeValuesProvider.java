/*
 * Supplies the values allowed for a configured type, using a separate provider for enumeration
 * types. setArgs reads the "type" argument, or marks the type as not available when that argument
 * is empty, and passes each "customization" argument's template reference and type name to
 * updateCustomization. getTypeValuesProviderForEnums returns an enumeration items provider
 * configured for the type: always when localized values are requested, otherwise only when the
 * type's name matches an enumeration declared in one of the rules project's BOMs, and null when it
 * matches none. It throws NdPromNoBomSupportException when the project is not a rules project or
 * has no BOMs.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.provider.NdAbstractTypeValuesProvider;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;

import java.util.Vector;

/**
 * <code>NdPromSrlTypeValuesProvider</code> class provides the list of SRL values related to a specific primary SRL type.
 * For enumeration types, the values come from an enumeration items provider.
 */
public class NdPromSrlTypeValuesProvider extends NdAbstractTypeValuesProvider
        implements NdRomSchemaConstants
{

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException
    {
        super.setArgs(context, args);

        for (int i = 0; i < args.length; i++)
        {
            String argName = args[i].getName();

            if (!argName.equals("type"))
            {
                if (argName.equals("customization"))
                {
                    // A customization argument carries named sub-values; only the ones named
                    // "type" and "template" are read.
                    NdProviderStaticSingleArg[] argValues = args[i].getMultiValue();

                    String localizedTypeName = null;
                    NdRepositoryItemReference referenceTemplateName = null;

                    int numberOfVals = argValues.length;
                    // After the loop, updateCustomization is called even if neither entry was
                    // found, in which case both values passed are null.
                    for (int j=0; j < numberOfVals; j++)
                    {
                        String tmpArgName = argValues[j].getName();
                        String tmpArgVal = argValues[j].getValue();

                        // Empty sub-values are skipped, so when a name repeats, the last non-empty
                        // value wins.
                        if (tmpArgVal == null || tmpArgVal.length() == 0)
                            continue;

                        if (tmpArgName.equals("type"))
                        {
                            localizedTypeName = tmpArgVal;
                        }
                        else if (tmpArgName.equals("template"))
                        {
                            // Get template reference
                            referenceTemplateName = createRepositoryItemReference(context, tmpArgVal);
                        }
                    }
                    // update the customization hierarchy
                    updateCustomization(referenceTemplateName, localizedTypeName, args[i]);
                }
            }
            else
            {
                // Get argument value
                String argValue = args[i].getValue();
                // An empty type value leaves the type unset and copies the argument's
                // not-available flag and reason instead.
                if (argValue == null || argValue.length() == 0)
                {
                    setTypeNotAvailable(args[i].isNotAvailable());
                    setTypeNotAvailableReason(args[i].getNotAvailableReason());
                }
                else
                    setType(argValue);
            }
        }
    }


    protected NdTemplateValueProvider getTypeValuesProviderForEnums(NdProviderContext context, boolean localizeValues) throws NdTemplateException
    {
        // Find out if it is an enum type
        // in this case we must use a different provider
        String type = getType();

        // With localized values the enumeration check is skipped and an enumeration provider is
        // returned for any type.
        if (localizeValues)
        {
            NdTemplateValueProvider subProvider = createEnumerationProvider(context, type);
            return subProvider;
        }

        NdTemplateValueProvider provider = null;

        // Get list of enums
        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
        Vector enumerationsList = new Vector();
        // A project that is not a rules project is treated as having no BOMs and so ends in the
        // exception below.
        NdPromBom[] boms = (promProject instanceof NdPromRulesProject)
                            ? ((NdPromRulesProject)promProject).getBoms()
                            : new NdPromBom[0];
        if (boms.length == 0)
        {
            throw new NdPromNoBomSupportException();
        }
        for (int i = 0; i < boms.length; i++)
        {
            // A BOM returning null or an empty array adds nothing; names from all BOMs end up in
            // one list, which may contain duplicates.
            NdPromEnumeration[] enumerations = boms[i].getEnumerations();
            if (enumerations != null && enumerations.length > 0)
            {
                for (int j = 0; j < enumerations.length; j++)
                {
                    enumerationsList.addElement(enumerations[j].getName());
                }
            }
        }

        if (enumerationsList.size() > 0)
        {
            int loop = 0;
            // Determine if this type is an enumeration
            while (loop < enumerationsList.size())
            {
                // A linear search that stops at the first match; duplicates do not matter because
                // only the existence of a match counts.
                if (type.equals(enumerationsList.elementAt(loop)))
                {
                    provider = createEnumerationProvider(context, type);
                    break;
                }
                else
                {
                    loop++;
                }
            }
        }

        // Null means the type name matched no enumeration in any BOM.
        return provider;
    }

    private NdTemplateValueProvider createEnumerationProvider(NdProviderContext context, String type) throws NdTemplateException {
        // The sub-provider is loaded by name and given a single "enumeration" argument holding the
        // type name; for a type "Color" it receives enumeration=Color.
        NdTemplateValueProvider subProvider = NdValuedTemplate.loadProvider(context, "NdPromSrlEnumerationItemsProvider");
        NdProviderStaticSingleArg enumerationArg = new NdProviderStaticSingleArg("enumeration", type);
        NdProviderStaticArg[] providerStaticArgs = new NdProviderStaticArg[1];
        providerStaticArgs[0] = enumerationArg;
        subProvider.setArgs(context, providerStaticArgs);
        return subProvider;
    }
}
