package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * Abstract Provider for counting elements within an NdInstantiationList.
 */
public abstract class NdAbstractCountProvider extends NdDefaultTemplateValueProvider implements NdProvidesDefaultValue {

    /**
     * Every value this provider reports is the current element count as a decimal string, whether
     * it is a default or a converted value. The passed-in value is ignored, so a list of 3
     * elements always gives "3".
     */
    public String provideDefaultValue(NdProviderContext context)
    throws NdTemplateException {
        return String.valueOf(getCount(context));
    }
    
    /**
     * Returns a single value whatever count is requested.
     */
    public String[] provideUniqueDefaultValues(NdProviderContext context, 
                                               int count)
    throws NdTemplateException {
        return new String[] {String.valueOf(getCount(context))};
    }

    public String convertFromDisplayValue(NdProviderContext context, 
                                          Object value)
    throws NdTemplateException {
        return String.valueOf(getCount(context));
    }

    public String convertToContentValue(NdProviderContext context, 
                                        String instanceValue)
    throws NdTemplateException {
        return String.valueOf(getCount(context));
    }

    public Object convertToDisplayValue(NdProviderContext context, 
                                        String instanceValue)
    throws NdTemplateException {
        return String.valueOf(getCount(context));
    }

    /**
     * Returns count of elements within an NdInstantiationList.
     * @param context
     * @return Number of elements within an NdInstantiationList.
     */
    protected int getCount(final NdProviderContext context) {
        // The instantiation must be an NdPromInstance, and getPathToList must resolve from it to
        // an NdInstantiationList. Otherwise the casts throw ClassCastException.
        NdPromInstance parent = (NdPromInstance)context.getInstantiation();
        NdInstantiationList list = (NdInstantiationList)parent.lookup(getPathToList());
        
        return list.getElementCount();
    }
    
    /**
     * Subclasses must implement this to specify the relative path to the target list.
     * @return A String path to the target list.
     */
    protected abstract String getPathToList();
}
