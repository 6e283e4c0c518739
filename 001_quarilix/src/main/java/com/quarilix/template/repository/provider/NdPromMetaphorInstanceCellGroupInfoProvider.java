package com.quarilix.template.repository.provider;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;

/**
 * 
 * <code>NdPromMetaphorInstanceCellGroupInfoProvider</code> implements a value
 * provider that can load the value of a decision table collection 
 * instance cell grouping attribute (e.g property or type) 
 * 
 */
public class NdPromMetaphorInstanceCellGroupInfoProvider extends NdDefaultTemplateValueProvider implements NdTemplateLogicalValueProvider  {
	
	/**
	 * These are compared with the element reference's string form to choose which cell attribute
	 * to return.
	 */
	private static final String propertyKey = "property"; //$NON-NLS-1$
	private static final String typeKey = "type"; //$NON-NLS-1$
	
    /**
     * Get the display value for this instance, which is the
     * instantiation value.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @return value for display
     */
	public Object getDisplayValue(NdProviderContext context)
			throws NdTemplateException {
		// This may be null, like the instantiation value.
		return getInstantiationValue(context);
	}

   /**
     * Gets the instance level value: the property or the type of the
     * cell enclosing the current instantiation element, selected by
     * the name of the template element reference.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @throws               NdTemplateException is thrown when value
     * could not be retrieved for the instantiation value
     * 
     * @return  the instance value, or <code>null</code>
     */
	public String getInstantiationValue(NdProviderContext context)
					            throws NdTemplateException {
        return resolveInfoValue(context);
	}
    
    // Looks up the enclosing cell and returns the attribute named by the element reference
    private String resolveInfoValue(NdProviderContext context) {
    	String result = null;
        
        // With no current element there is nothing to look up, and null is returned.
        NdInstantiationElement element = context.getCurrentElement();
        if (element == null)
            return null;
        
		NdReference ref = element.getTemplateElementReference();
		
		if (ref != null) {
			// Only an exact match of "property" or "type" selects a value. Any other reference
			// yields null.
			String key = ref.toString();
			if (key == null)
				return null;
			// An element outside any cell yields null.
			CasesCellInfo cellInfo = CasesCellUtils.getEnclosingCell(element);
			
			if (cellInfo != null) {
			
				if (key.equals(propertyKey))
					result = cellInfo.getProperty();
				else if (key.equals(typeKey))
					result = cellInfo.getType();
				}
		}
		
		return result;    }

}
