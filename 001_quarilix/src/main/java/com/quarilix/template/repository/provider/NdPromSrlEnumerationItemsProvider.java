/*
 * Lists the item names of one named enumeration. setArgs stores the "enumeration" argument, and
 * getAllowedInstantiationValues checks it, then scans the enumerations of every BOM in a rules
 * project. For each enumeration with that exact name, the names of its declared static properties
 * are collected. Names are returned in discovery order, with no sorting.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdAbstractEnumerationItemsProvider;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;

import java.util.Vector;

public class NdPromSrlEnumerationItemsProvider
    extends NdAbstractEnumerationItemsProvider
    implements NdRomSchemaConstants 
{
    
    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        for (int i = 0; i < args.length; ++i) 
        {
            String name = args[i].getName();
            String value = args[i].getValue();
            // Null or empty values are skipped before the name is even checked, so an empty
            // "enumeration" argument leaves any earlier value in place.
            if (value == null || value.length() == 0) 
            {
                continue;
            }
            if (name.equals("enumeration"))
            {
                setEnumArgument(value);
            }
        }
    }

    
    public String[] getAllowedInstantiationValues(NdProviderContext ctx)
        throws NdTemplateException
    {
        // The enumeration argument is checked before the project or any BOM is consulted.
        checkEnumArgument(ctx);
        NdPromProject promProject = NdPromProviderUtil.getPromProject(ctx);
        try
        {
           Vector enumerationsCollector = new Vector();
           NdPromBom[] boms = (promProject instanceof NdPromRulesProject) ? ((NdPromRulesProject)promProject).getBoms() : new NdPromBom[]{};
           if (boms.length == 0)
           {
              throw new NdPromNoBomSupportException();
           }
           for (int i = 0; i < boms.length; ++i) 
           {
              NdPromEnumeration[] enumerations = boms[i].getEnumerations();            
              if (enumerations != null) 
              {
                 for (int j = 0; j < enumerations.length; ++j) 
                 {
                    // The match is an exact, case-sensitive comparison, and the loops continue
                    // after a match. Same-named enumerations in several BOMs therefore all
                    // contribute items, possibly repeating names.
                    if (getEnumArgument().equals(enumerations[j].getName()))
                    {
                       // extract static properties if any
                       NdExternalProperty[] props = enumerations[j].getAllDeclaredStaticProperties();
                       if (props != null)
                       {
                           // enumerate item property names
                           for (int k = 0; k < props.length; ++k) 
                           {
                              enumerationsCollector.addElement(props[k].getName());
                           }
                       }
                    }
                }
            }
          }
          // An enumeration that is not found, or that has no static properties, yields an empty
          // array rather than an error.
          String[] result = new String[enumerationsCollector.size()];
          enumerationsCollector.copyInto(result);
          return result;
        }
        catch (NdInconsistentPropertySignatureException e)
        {
            // An inconsistent property signature is reported as missing allowed values for the
            // current element.
            throw new NdMissingAllowedValuesException(ctx.getCurrentElement(), e);
        }
   }

}
