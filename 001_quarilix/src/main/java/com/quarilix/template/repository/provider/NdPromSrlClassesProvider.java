/*
 * Lists the names of visible BOM classes from every BOM of a rules project, for use as template
 * choices. The only option is a case-sensitive sorting flag. setArgs reads it,
 * getArgumentDescriptors advertises it as a mandatory boolean defaulting to false, and reset
 * clears it. getAllowedInstantiationValues gathers names through addVisibleClassNames and sorts
 * them unless validating.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdClassesProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderBooleanArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.util.NdArray;

import java.util.Vector;

public class NdPromSrlClassesProvider
    extends NdClassesProvider
    implements NdRomSchemaConstants
{
    
    /**
     * The argument name contains a space and must match exactly in setArgs and in the advertised
     * descriptor.
     */
    public static final String ARG_CASE_SENSITIVE_SORTING = "case-sensitive sorting";
    
    /**
     * Defaults to false and is read only by getAllowedInstantiationValues, so setArgs must run
     * before listing for the flag to take effect.
     */
    private boolean caseSensitiveSorting;
    
    
    protected boolean isCaseSensitiveSorting()
    {
        return caseSensitiveSorting;
    }

    
    protected void setCaseSensitiveSorting(boolean caseSensitiveSorting)
    {
        this.caseSensitiveSorting = caseSensitiveSorting;
    }

    
    /**
     * Every name is rejected, including the case-sensitive sorting argument advertised below.
     */
    public NdProviderArgDescriptor getDescriptor(String argName)
        throws NdTemplateException
    {
        throw new NdUnsupportedProviderArgException(
            NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
    }


    /**
     * Enumerations are skipped. An explicit class is always listed, even if it is hidden or a
     * system class. Any other class is listed only if it is not hidden, system, expert, builtin or
     * support. Names that are blank after trimming are dropped, and duplicates across BOMs are
     * kept.
     */
    private void addVisibleClassNames(NdPromBom bom, NdExternalClass[] bomClasses, Vector tempResult) 
    {
        for (int i = 0; i < bomClasses.length; ++i)
        {
            if (bomClasses[i] instanceof NdPromEnumeration) continue;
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
    
    
    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        for (int i = 0; i < args.length; ++i) 
        {
            String name = args[i].getName();
            if (name.equals(ARG_CASE_SENSITIVE_SORTING))
            {
                String value = args[i].getValue();
                if (value != null)
                {
                    // Boolean.valueOf yields true only for "true" in any letter case, so a value
                    // such as "yes" sets the flag to false. A null value leaves the flag
                    // unchanged.
                    setCaseSensitiveSorting(Boolean.valueOf(value).booleanValue());
                }
            }
        }
    }


    public String[] getAllowedInstantiationValues(NdProviderContext ctx)
        throws NdTemplateException
    {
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
           addVisibleClassNames(boms[i], boms[i].getClasses(), bomClassNames);
        }
        String[] result = new String[bomClassNames.size()];
        // Validation keeps BOM order. Otherwise NdArray sorts, ignoring case unless the flag is
        // set.
        if (ctx.isValidating())
        {
            bomClassNames.copyInto(result);
        }
        else
        {
           NdArray array = new NdArray(bomClassNames, !isCaseSensitiveSorting());
           array.sortQuick();
           array.copyInto(result);
        }
        return result;
    }


    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException
    {
        NdDesignProviderBooleanArg arg = 
            new NdDesignProviderBooleanArg(ARG_CASE_SENSITIVE_SORTING, false);
        arg.setDisplayName(NdStrings.getString("ClassCaseSensitiveSortingArgDisplayName"));
        arg.setDescription(NdStrings.getString("ClassCaseSensitiveSortingArgDescription"));
        arg.setMandatory(true);
        return new NdDesignProviderArg[] {arg};
    }
    
    
    /**
     * Only the sorting flag is restored to its default.
     */
    public void reset(NdProviderContext ctx)
        throws NdTemplateException
    {
        caseSensitiveSorting = false;
    }
    
}
