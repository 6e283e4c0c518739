package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.MetaphorElementHelper;

import java.util.Vector;

/**
 * 
 * <code>NdPromMetaphorUniqueCaseIdProvider</code> implements a value provider
 * that provides unique ID values for decision table cases. The ID values must
 * be unique among all the cases in the decision table. It is derived from the 
 * base class by overriding the <code>collectValues</code> method, which
 * collects the IDs from the case instantiation elements in the decision
 * table, excluding the current element.
 * <p>
 */
public class NdPromMetaphorUniqueCaseIdProvider extends NdPromUniqueSrlEntityNameProvider {
	
	/**
	 * Implements the unique ID value collection by collecting all the
	 * ID values from the case instantiation elements in the DT except the
	 * current one.
	 */
	protected String[] collectValues(NdProviderContext context) throws NdTemplateException {
    	// If the current element has no enclosing case element, the result is an empty array.
    	NdInstantiationElement decisionTableCaseElement = MetaphorElementHelper.findDecisionTableCaseElement(context.getCurrentElement());
        return collectRuleNameValues(decisionTableCaseElement, true);
	}
  
	/**
	 * With skipDTCases true, only the given case is excluded, and it is compared by identity, not
	 * by equals.
	 */
	private String[] collectRuleNameValues(NdInstantiationElement instElem, boolean skipDTCases){
        Vector results = new Vector();
        
        if (instElem != null) {
        	// The parent is used without a null check once a case element is found.
        	NdInstantiationElement instElemParent = instElem.getParent();
            NdInstantiationElement cases[] = instElemParent.getElements();  // column ranges
            
            for (int j = 0; j < cases.length; j++){
               if (!skipDTCases || cases[j] != instElem) {
                   // Cases without this named instance, or with a null value, add nothing.
                   // Duplicate values are kept.
                   NdValuedInstance instance = (NdValuedInstance) cases[j].lookup("__ND_MetaphorRuleNameVH");
                   if (null != instance) {
                       String value = instance.getValue(); 
                       if (value != null)
                           results.addElement(value);
                   }
               }
            }
        }
        
        String[] ruleNames = new String[results.size()]; 
        
        results.copyInto(ruleNames);
        return ruleNames;
    }

}
