/*
 * Supplies the choices for a document type field as a constrained list whose allowed instantiation
 * values and display values are the same strings, rebuilt from a project query on every request.
 * findDocumentTypeNames does the work: it fetches the project's entities, keeps the BomClass ones
 * whose runtime binding is an XML document class or a visible, non-expert Java class, and returns
 * their names. The conversion methods pass strings through unchanged and validation accepts any
 * value. As a design provider it takes no arguments and reads its description and display name
 * from NdStrings.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.engines.rules.java.NdAdvisorExternalJavaClass;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClass;
import com.quarilix.objects.base.NdBoundExternalClass;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.impl.ModelTypeConstants;
import com.quarilix.template.repository.objects.bom.BomClass;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQueriable;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

import java.util.ArrayList;
import java.util.List;

public class NdDocumentTypeProvider
    extends NdDefaultConstrainedListProvider
    implements NdDesignProvider, NdRomSchemaConstants, ModelTypeConstants {

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    throws NdTemplateException {
        // An empty array means the provider offers no configurable arguments.
        return new NdDesignProviderArg[0];
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("DocumentTypeProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "GenericProvider";
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("documenttypeProviderDisplayName");
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context)
    throws NdTemplateException {
        return this.findDocumentTypeNames(context);
    }
    
    public Object[] getAllowedDisplayValues(NdProviderContext context)
    throws NdTemplateException {
        return this.findDocumentTypeNames(context);
    }
    
    public Object convertToDisplayValue(NdProviderContext context, 
                                        String instanceValue)
    throws NdTemplateException {
        return instanceValue;
    }

    public String convertFromDisplayValue(NdProviderContext context, 
                                          Object displayValue)
    throws NdTemplateException {
        // Display values are the strings produced by findDocumentTypeNames, so the cast returns
        // them unchanged; a non-String value would throw ClassCastException.
        return (String)displayValue;
    }

    public boolean validateInstantiationValue(NdProviderContext context, String value)
    throws NdTemplateException {
        // Any value is accepted, including names no longer in the allowed list, and
        // checkInstantiationValue below adds no further check.
        return true;
    }

    protected void checkInstantiationValue(NdProviderContext context, 
                                           String value) 
    throws NdTemplateException {
    }

    /*
     * Collects the names of the bound XML and Java classes that may serve as
     * document types, preceded by an empty entry.
     */
    private String[] findDocumentTypeNames(NdProviderContext context)
    throws NdTemplateException {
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
        try {
            classes = qCtx.getEntities(18);
        } catch (NdRomQueryException e1) {
            // A query failure reaches the template engine as a NdTemplateException that wraps the
            // original exception.
            throw new NdTemplateException(e1);
        }
        
        NdBoundExternalClass advr = null;
        String[] types = null;
        List list = new ArrayList();
        // The empty entry always comes first, so two qualifying classes A and B give {"", "A",
        // "B"}, with the rest in the order the query returns them.
        list.add("");
        
        for (int i=0; i<classes.length; i++) {
            if (classes[i] instanceof BomClass) {
                BomClass cl = (BomClass)classes[i];

                try {
                    advr = cl.getRuntimeBinding();
                } catch (NdObjectModelNotBoundException e) {
                    advr = null;
                }
                    
                if (advr == null) {
                    // No binding was found, not a valid type candidate
                    continue;
                } else if ( !(advr instanceof NdAdvisorExternalXmlClass) && 
                     !(advr instanceof NdAdvisorExternalJavaClass)) {
                    // Only XML and Java bindings can name a document type; bindings of any other
                    // kind are dropped.
                    continue;
                }
            
                if (advr instanceof NdAdvisorExternalXmlClass) {
                    // XML bindings qualify only when they are marked as a document class.
                    if (((NdAdvisorExternalXmlClass)advr).isDocumentClass())
                        list.add(advr.getName());
                } else if (advr instanceof NdAdvisorExternalJavaClass) {
                    // Java bindings qualify only when they are neither expert nor hidden.
                    if (!advr.isExpert())
                        if (!advr.isHidden())
                        list.add(advr.getName());
                }
            }
        }
        
        types = new String[list.size()];
        list.toArray(types);
        return types;
    }
}
