package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;

/**
 * Combines an entities provider and a class properties provider. Arguments, reset and descriptors
 * are all delegated to both.
 */
public class NdItemPickerProvider extends NdDefaultConstrainedListProvider
  implements NdProviderArgInfo, NdDesignProvider
{
    /**
     * Creates a new instance of this class.
     */
    public NdItemPickerProvider()
    {
        super();
    }

    /**
     * Reset this provider to default state. This allows recycling provider object
     * instances.
     * @param context provider context.
     * @throws NdTemplateException - if reset fails.
     */
    public void reset(NdProviderContext context) throws NdTemplateException
    {
        // This provider's own state and both embedded providers are reset, so none of them keeps
        // the previous arguments.
        super.reset(context);
        mEntitiesProvider.reset(context);
        mClassPropertiesProvider.reset(context);

    }

    /**
     * This method allows definition of arguments for this provider. The
     * arguments are passed on to both embedded providers.
     * @param context provider context.
     * @param args array of arguments.
     * @throws NdTemplateException - if argument is invalid.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws
      NdTemplateException
    {
        // Every argument goes to this provider and to both embedded providers unfiltered.
        super.setArgs(context, args);
        mEntitiesProvider.setArgs(context, args);
        mClassPropertiesProvider.setArgs(context, args);
    }

    /**
     * Return the array of possible values (instantiations).
     * @param context provider context.
     * @throws NdTemplateException - if process fails.
     * @return always an empty array.
     */
    public String[] getAllowedInstantiationValues(NdProviderContext context) throws
      NdTemplateException
    {
        return new String[0];
    }

    /**
     * Return tbe type of a value provider.
     * @param context the context of the caller.
     * @return the string that contains the type of provider.
     * @throws NdTemplateException
     */
    public String getProviderType(NdProviderContext context) throws NdTemplateException
    {
        return "Item Picker Provider";
    }

    /**
     * Return tbe display name of a value provider.
     * @param context the context of the caller.
     * @return the string that contains the display of provider.
     * @throws NdTemplateException
     */
    public String getDisplayName(NdProviderContext context) throws NdTemplateException
    {
        return NdStrings.getString("ItemPickerProviderDisplayName");
    }

    /**
     * Return tbe display description of a value provider.
     * @param context the context of the caller.
     * @return the string that contains the description of provider.
     * @throws NdTemplateException
     */
    public String getDescription(NdProviderContext context) throws NdTemplateException
    {
        return NdStrings.getString("ItemPickerProviderDescription");
    }

    /**
     * Return the display key of a value provider. This key will be used by the
     * authoring tools to obtain a more user friendly name.
     * @param context the context of the caller.
     * @return returns unique display key of the provider. This key is used by
     * authoring tools to obtain provider display information.
     * @throws NdTemplateException
     */
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException
    {
        return "ItemPickerProvider";
    }

    /** Return a list of a value provider argument descriptions.
     * @param context the context of the caller.
     * @return returns array of design arguments, if any
     * @throws NdTemplateException
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws
      NdTemplateException
    {
        /* merge result of classes provider and entities provider into one array */
        NdDesignProviderArg[] entityArgs =
            mEntitiesProvider.getArgumentDescriptors(context);

        NdDesignProviderArg[] classArgs = mClassPropertiesProvider.
            getArgumentDescriptors(context);

        // The size assumes classArgs holds exactly one "class" and one "type" entry, both of which
        // are skipped below. For example, 4 entity args plus 5 class args gives 7.
        int totalArgs = entityArgs.length + classArgs.length - 2;
        NdDesignProviderArg[] args = new NdDesignProviderArg[totalArgs];

        int argIndex = 0;

        for (int i = 0;i < entityArgs.length;i++)
        {
            args[argIndex]=entityArgs[i];
            argIndex++;
        }

        // Entity arguments are kept whole; class arguments named "class" or "type" are dropped.
        for (int i = 0;i < classArgs.length;i++)
        {
            String argName = classArgs[i].getName();
            if (argName.equals("class") ||
                argName.equals("type"))
            {
                continue;
            }

            args[argIndex] = classArgs[i];
            argIndex++;
        }

        return args;
    }

    /**
     * This is convenience method for obtaining argument descriptor for the
     * argument with specified name.
     * @param name name of the argument whose descriptor should be returned.
     * @return argument descriptor for argument with given name.
     * @throws NdTemplateException - if process fails.
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException
    {
        /* delegate search to single embedded provider */
        NdProviderArgDescriptor argDescriptor = mEntitiesProvider.getDescriptor(name);
        // The class properties provider is consulted only when the entities provider returns null,
        // so the entities provider wins when both define a name.
        if(argDescriptor==null)
        {
            /* try with another provider */
            argDescriptor = mClassPropertiesProvider.getDescriptor(name);
        }
        return argDescriptor;
    }

    /* entities provider */
    private NdPromSrlEntitiesProvider mEntitiesProvider =
         new NdPromSrlEntitiesProvider();

    /* classes provider */
    private NdPromSrlClassPropertiesProvider mClassPropertiesProvider =
         new NdPromSrlClassPropertiesProvider();
}
