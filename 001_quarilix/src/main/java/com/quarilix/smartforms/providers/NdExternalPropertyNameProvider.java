package com.quarilix.smartforms.providers;

import com.quarilix.engines.smartforms.NdDevSmartFormsTypeConvertorFactory;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.BomClass;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsContentFactory;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQueriable;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

/**
 * Every default and converted value is the external name of the ruleset's document type class. The
 * value passed in is ignored.
 */
public class NdExternalPropertyNameProvider extends NdDefaultTemplateValueProvider implements
        NdProvidesDefaultValue {

    public String provideDefaultValue(NdProviderContext context)
            throws NdTemplateException {
        return getExternalPropertyName(context);
    }

    public String[] provideUniqueDefaultValues(NdProviderContext context,
    	    int count) throws NdTemplateException {
    	return new String[] { this.getExternalPropertyName(context) };
    }
    
    public String convertFromDisplayValue(NdProviderContext context, 
                                          Object displayValue)
    throws NdTemplateException {
        return this.getExternalPropertyName(context);
    }

    public String convertToContentValue(NdProviderContext context, 
                                        String instanceValue)
        throws NdTemplateException {
        return this.getExternalPropertyName(context);
    }

    public Object convertToDisplayValue(NdProviderContext context, 
                                        String instanceValue)
    throws NdTemplateException {
        return this.getExternalPropertyName(context);
    }

	private String getExternalPropertyName(NdProviderContext context) throws NdTemplateException {
		// Build the ruleset from the root instance and use its AdvisorClassName
		// to obtain the external representation of the property name
		String advisorClassName = NdPromSmartFormsContentFactory.createPromRuleset((NdPromInstance)context.getInstantiation()).getDocumentType().getAdvisorClassName();
		return findXmlTagForClassName(context, advisorClassName);
	}

    /**
     * Looks up the project class with this name and returns the XML tag that the type convertor
     * reports for it. When no class matches, the name itself is returned; for example, "Order"
     * with no such class gives "Order".
     */
    private String findXmlTagForClassName(NdProviderContext context,
    		String advisorClassName) throws NdTemplateException {
        // To perform a local query we need a NdRomQueryManager instance and an NdRomQueryContext
        // First, obtain a reference to NdPromTemplateManager so we can get the current project
        NdPromProject project = context.getTemplateManager().getProject();
        // Get the NdRomQueryManager from the project's connection context
        NdRomQueryManager qMgr = project.getRomConnectionContext().getQueryManager();
        // Now that we have an NdRomQueryManager, we need to create an NdRomQueryContext
        // Create the default query context 
        NdPromDefaultQueryContext qCtx = new NdPromDefaultQueryContext(qMgr, null, project);
        
        // Query all BOM classes of the project
        NdPromQueriable[] classes = null;
        // A query failure is rethrown as NdTemplateException.
        try {
            classes = qCtx.getEntities(18);
        } catch (NdRomQueryException e1) {
            throw new NdTemplateException(e1);
        }
        
        for (int i=0; i<classes.length; i++) {
        	if (classes[i] instanceof BomClass) {
        		BomClass cl = (BomClass)classes[i];
        		
        		// The first class with an exact, case-sensitive name match wins.
        		if (cl.getName().equals(advisorClassName)) {
                    // The convertor is chosen by the class's implementation class, and the tag is
                    // taken for its wrapped class.
                    return NdDevSmartFormsTypeConvertorFactory.getTypeConvertorForTypeDescriptor(cl.getImplementationClass())
                            .getXMLTagForClass(cl.getWrappedClass());
        		}
        	}
        }

        // if not found, then simply return the advisorClassName
        return advisorClassName;
    }
}
