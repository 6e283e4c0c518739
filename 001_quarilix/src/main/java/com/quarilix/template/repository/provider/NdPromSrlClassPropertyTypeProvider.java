/*
 * Resolves the type name of a single property of a BOM class. setArgs records the class name, the
 * property name and any customizations. getInstantiationValue looks up the class and its property
 * through the rules project's BOM support and converts the property type to a name; a matching
 * customization overrides that name. getArgumentDescriptors drops "template", makes "class"
 * independent and makes "property" depend on "class".
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdClassPropertyTypeProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;

import java.util.Vector;

public class NdPromSrlClassPropertyTypeProvider
    extends NdClassPropertyTypeProvider
    implements NdRomSchemaConstants 
{

    /**
     * Null or empty values for class and property are ignored, so a value set earlier stays in
     * place. Each "customization" argument appends a new Customization built from its multi-value,
     * so repeated calls accumulate them. Unrecognized names are ignored.
     */
    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        for (int i = 0; i < args.length; ++i) 
        {
            String name = args[i].getName();
            if (name.equals("class"))
            {
                String value = args[i].getValue();
                if (value != null && value.length() != 0)
                {
                    setClassName(value);
                }
            }
            else
            if (name.equals("property"))
            {
                String value = args[i].getValue();
                if (value != null && value.length() != 0)
                {
                    setPropertyName(value);
                }
            }
            else
            if (name.equals("customization")) // multi-value
            {
                getCustomizations().addElement(new Customization(args[i].getMultiValue()));
            }

        }
    }


    /**
     * The class and property names are checked before the project is consulted. As in the
     * class-properties provider, BOM support must come from a rules project or
     * NdPromNoBomSupportException is thrown.
     */
    public String getInstantiationValue(NdProviderContext ctx)
        throws NdTemplateException
    {
        if (getClassName() == null)
        { 
            missingArgument("class", ctx);
        }
        if (getPropertyName() == null)
        { 
            missingArgument("property", ctx);
        }
        NdPromProject promProject = NdPromProviderUtil.getPromProject(ctx);
        NdPromBomSupport bomSupport = (promProject instanceof NdPromRulesProject) ? ((NdPromRulesProject)promProject).getBomSupport() : null;
        if (bomSupport == null)
        {
            throw new NdPromNoBomSupportException();
        }        
        try
        {
            String type = null;
            NdExternalClass bom_class = bomSupport.getBomClass(getClassName());
            // An unknown class or property leaves type null rather than failing.
            if (bom_class != null)
            {
               NdExternalProperty bom_property = bom_class.lookupProperty(getPropertyName());
               if (bom_property != null)
               {
                  type = bomSupport.getTypeName(bom_property.getPropertyType());
               }
            }
            // customizations override the type from the BOM
            String custom_type = getCustomizedType(getClassName(), getPropertyName());
            // A customization wins even when the BOM supplied a type. When neither supplies one,
            // null is returned.
            if (custom_type != null)
            {
                type = custom_type;
            }
            return type;
        }
        catch(NdRomException e)
        {
            // BOM lookup failures surface as a generic NdTemplateException.
            throw new NdTemplateException(e); 
        }
    }


    /**
     * The returned descriptors are the inherited objects, modified in place. The casts require the
     * "class" and "property" descriptors to be the SRL type and entity argument classes.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException
    {
        NdDesignProviderArg[] result;
        NdDesignProviderArg[] baseArgs= super.getArgumentDescriptors(ctx);

        //remove the "template" argument
        int argsLen = baseArgs.length;
        Vector reqArgs = new Vector();
        for(int i = 0; i < argsLen; i++) {
            if (!baseArgs[i].getName().equals("template")) {
            
                if (baseArgs[i].getName().equals("class"))
                {
                    ((NdDesignProviderSrlTypeArg)baseArgs[i]).setDependentArgName(null);
                }   
                else
                if (baseArgs[i].getName().equals("property"))
                {
                    ((NdDesignProviderSrlEntityArg)baseArgs[i]).setDependentArgNames(new String[]{"class"});
                }

                reqArgs.addElement(baseArgs[i]);
            }
        }
        result = new NdDesignProviderArg[reqArgs.size()];
        reqArgs.copyInto(result);
        return result;
    }

}
