package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.provider.NdAbstractUniqueValueProvider;
import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * Abstract Provider for returning unique names for Ruleset Entities.
 */
public abstract class NdAbstractRulesetEntityUniqueNameProvider extends NdAbstractUniqueValueProvider {

    /**
     * Returns the names of all list elements except the current one.
     */
    protected String[] collectValues(NdProviderContext context) throws NdTemplateException {
        
        NdPromInstance parent = (NdPromInstance)context.getInstantiation();
        NdInstantiationList list = (NdInstantiationList)parent.lookup(getPathToList());
        int size = list.getElementCount();
        
        // In order to get a valid list we must remove the current element
        String[] newList = new String[size - 1];
        // With 4 elements in the list, the current one is skipped and 3 names fill the array.
        int index = 0;
        for (int i=0; i<size; i++) {
            // Each name is looked up with getNameVHPath relative to its own list element, not to
            // the parent.
            NdValuedInstance temp = (NdValuedInstance)list.getElement(i).lookup(getNameVHPath());
           
            // Don't include current element
            if (!context.getCurrentElement().equals(temp)) { 
                newList[index++] = temp.getValue();
            }
        }
        
        return newList;
    }

    /**
     * Subclasses must implement this to specify the relative path to the target list.
     * @return A String path to the target list.
     */
    protected abstract String getPathToList();
    
    // Subclasses must provide this method so inner loop can know where in the object model to retrieve a name.
    protected abstract String getNameVHPath();
}
