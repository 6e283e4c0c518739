/*
 * Lists the names of visible enumerations from every BOM of a rules project. It takes no
 * arguments: setArgs ignores its input, getDescriptor rejects every name, and
 * getArgumentDescriptors returns an empty array. getAllowedInstantiationValues gathers names
 * through addVisibleEnumerationNames and sorts them unless validating.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdEnumerationsProvider;
import com.quarilix.template.engine.provider.ObjectNameLister;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

public class NdPromSrlEnumerationsProvider
    extends NdEnumerationsProvider
    implements NdRomSchemaConstants 
{


    protected ObjectNameLister createTypesLister(NdProviderContext ctx)
    {
        return null;
    }


    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
    }

    
    public NdProviderArgDescriptor getDescriptor(String argName)
        throws NdTemplateException
    {
        throw new NdUnsupportedProviderArgException(
            NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
    }
    
    
    /**
     * Uses the same visibility rule as the classes provider, but without the enumeration skip,
     * since it receives only enumerations. An explicit entry is always kept; others must be
     * neither hidden nor system, expert, builtin or support. Blank names are dropped, and
     * duplicates across BOMs are kept.
     */
    private void addVisibleEnumerationNames(NdPromBom bom, NdExternalClass[] bomClasses, Vector tempResult) 
    {
        for (int i = 0; i < bomClasses.length; ++i)
        {
            if (bom.isExplicit(bomClasses[i]) ||       // <explicit>
                (!bomClasses[i].isHidden() && 
                !bom.isSystemClass(bomClasses[i]) &&
                !bom.isExpertClass(bomClasses[i]) &&   // <default>
                !bom.isBuiltinClass(bomClasses[i]) &&
                !bom.isSupportClass(bomClasses[i])))
            {
                String nextName = bomClasses[i].getName();
                if (nextName.trim().length() != 0)
                {
					tempResult.addElement(nextName);  
                }
            }
        }
    }


    public String[] getAllowedInstantiationValues(NdProviderContext ctx)
        throws NdTemplateException
    {
        // retrieve a full list of enumerations in BOM
        NdPromProject promProject = NdPromProviderUtil.getPromProject(ctx);
        // A project that is not a rules project gets an empty array and so hits the exception
        // below.
        NdPromBom[] boms = 
            (promProject instanceof NdPromRulesProject) ? ((NdPromRulesProject)promProject).getBoms() : new NdPromBom[]{};
        if (boms.length == 0)
        {
            throw new NdPromNoBomSupportException();
        }
        
        Vector bomClassNames = new Vector();        
        for (int i = 0; i < boms.length; ++i)
        {
            addVisibleEnumerationNames(boms[i], boms[i].getEnumerations(), bomClassNames);
        }

        String[] result = new String[bomClassNames.size()];
        bomClassNames.copyInto(result);
        // Sorting happens in place on the copied array. Unlike the classes provider, there is no
        // case-sensitivity option, and validation keeps BOM order.
        if (!ctx.isValidating())
        {
            NdBaseObject.sortArray(result);
        }
        return result;
    }


    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException
    {
        return new NdDesignProviderArg[0];
    }
    

}
