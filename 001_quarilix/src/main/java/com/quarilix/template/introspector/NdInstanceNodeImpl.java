/*
 * Display node for a single element that computes its shown value, value options and display name
 * once, at construction. For valued instances it holds the project lock and, outside a validating
 * context, resets a list-constrained value to its default when validation fails or throws. It then
 * converts the display value to a string and falls back to the raw value on two kinds of failure.
 * Value options and allowed instantiation values come from the owner list when there is one,
 * otherwise from the element or its parent; the latter are fetched lazily and cached.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationNodeDisplayInfo;
import com.quarilix.template.engine.NdInstantiationNodeDisplaySupport;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromProject;

/**
 * Retrieve the values and operator of any instance.
 *
 */
public class NdInstanceNodeImpl extends NdAbstractInstanceNodeImpl implements
	NdInstanceNode {

    private String value;
    private String[] valueOptions;
    private String[] allowedInstantiationValues;

    private NdInstantiationNodeDisplayInfo displayInfo;

    protected NdInstanceNodeImpl(NdInstantiationElement instantiationElement, NdAbstractInstanceListNode parentListNode, NdRmaInstance rmaInstance)
	    throws NdTemplateException {
        super(instantiationElement, parentListNode, rmaInstance);

        // Value options are resolved first; allocateValueOptions takes and releases the project
        // lock on its own.
        this.valueOptions = allocateValueOptions(instantiationElement,parentListNode);

        if (isValued() && (instantiationElement instanceof NdValuedInstance)) {
            NdValuedInstance valuedInstance = (NdValuedInstance) instantiationElement;
            NdPromProject promProject = instantiationElement.getInstantiation().getManager().getProject();
            // This lock is released in the finally block after the display-value conversion, so
            // validation and conversion both run under it.
            promProject.acquireLock();
            // Validate the list for a constrained list
            if( valuedInstance.isValueConstrainedByList() ) {
                // Skipped while the provider context is validating. Otherwise a value missing from
                // the list, or a validation that throws, is replaced by the default value, and any
                // failure of that replacement is ignored.
                if (!promProject.getTemplateManager().getProviderContext().isValidating()) {			
                    boolean isValueContainedInList = false;
                    try {
                        isValueContainedInList = valuedInstance.validateValue();
                    } catch( Exception e ) {
                        // Can't help this
                    }
                    try {
                        if( !isValueContainedInList) {
                            valuedInstance.setValue(valuedInstance.getDefaultValue());
                        }
                    } catch( Exception e ) {
                        // Do nothing
                    }
                }
            }
            try {
                // If conversion throws ClassCastException or NdInstantiationRuntimeException, the
                // node shows getValue() instead of the converted display value.
                value = valuedInstance.convertDisplayValueToString(valuedInstance.getDisplayValue());
            } catch( ClassCastException cce) {
                // Falls back to the raw value
                value = valuedInstance.getValue();
            } catch( NdInstantiationRuntimeException ire) {
                // Cannot retrieve list key for tolerant list, use value
                value = valuedInstance.getValue();
            } finally {
                // Releases the lock acquired above on every exit from the try.
                promProject.releaseLock();
            }
        } else {
            // Unvalued elements, and valued ones that are not NdValuedInstance, show the
            // template's display value.
            value = instantiationElement.getTemplate().getDisplayValue();
        }
        
        // The display name is derived from the element together with its display info, which is
        // kept for the SRL entity queries.
        displayInfo = NdInstantiationNodeDisplaySupport.getDisplayInfo(instantiationElement);
        String displayName = NdInstantiationNodeDisplaySupport.getDisplayName(instantiationElement,displayInfo);
        setDisplayName(displayName);
    } // NdInstanceNodeImpl

    /**
     * With no owner list, allowed display values are read from the element, or from its parent
     * when the element references a template, and each is converted to a string by that same
     * element. A retrieval exception yields an empty array. With an owner list, the list's value
     * options are returned as given.
     */
    protected String[] allocateValueOptions(NdInstantiationElement element,NdAbstractInstanceListNode parentListNode) {
        String[] result = null;
		if( parentListNode == null ) {
	        // Non-list, get the valueOptions directly in RMA from the template
            NdPromProject promProject = element.getInstantiation().getManager().getProject();
	        promProject.acquireLock();
	        try {
	        	NdInstantiationElement sourceElement = element.referencesTemplate() ? element.getParent() : element;
		        Object[] allowedValues;
                try {
                    allowedValues = sourceElement.getAllowedDisplayValues();
                } catch (Exception e) {
                    allowedValues = new Object[0];
                }
		        result = new String[allowedValues.length];
		        for( int i=0 ; i < allowedValues.length; i++ ) {
		            // Conversion exceptions are not caught here, unlike retrieval ones, but the
		            // finally block still releases the lock.
		            result[i] = sourceElement.convertDisplayValueToString(allowedValues[i]);
		        }
			} finally {
			    promProject.releaseLock();
			}
	    } else {
	        result = parentListNode.getValueOptions();
	    }
	    return result;
	} // allocateValueOptions

    public boolean isList() {
        return false;
    } // isList

    /**
     * Return the strings that represent the values to this unvalued element.
     */
    public String[] getValueOptions() {
        return valueOptions;
    } // getValueOptions

    /**
     * Computed on first call and cached in the field, where null means not yet computed. An empty
     * array is cached like any other result, but a null returned by the source is fetched again on
     * the next call.
     */
    protected String[] getAllowedInstantiationValues() {
        if( allowedInstantiationValues == null ) {
            NdInstantiationElement ie = (NdInstantiationElement)getInstantantiationElement();
            NdAbstractInstanceListNode parentListNode = getParentListNode();
            NdPromProject promProject = ie.getInstantiation().getManager().getProject();
            promProject.acquireLock();
			try {
				if (parentListNode == null) {
					NdInstantiationElement sourceElement = ie.referencesTemplate() ? ie.getParent() : ie;
                    try {
                        allowedInstantiationValues = sourceElement.getAllowedInstantiationValues();
                    } catch (Exception e) {
                        allowedInstantiationValues = new String[0];
                    }
				} else {
				    // With an owner list, the owner must be an NdAbstractInstanceListNodeImpl for
				    // this cast, and its values are used instead of the element's.
				    allowedInstantiationValues = ((NdAbstractInstanceListNodeImpl)parentListNode).getAllowedInstantiationValues();
				}
			} finally {
			    promProject.releaseLock();
			}
        }
        return allowedInstantiationValues;
    }

    public String getValue() {
        return value;
    } // getValue

    public boolean isSRLEntityNode() {
        // Delegates to the display info computed in the constructor.
        return displayInfo.isSRLEntityNode();
    }

    public String getSRLEntityName() {
        return displayInfo.getSRLEntityName();
    }
    
    /**
     * Both arrays are cloned so that replacing entries in the clone's arrays does not affect this
     * node. The display info is cloned too, while the value String is shared because Strings are
     * immutable.
     */
    public Object clone() {
        NdInstanceNodeImpl clone = (NdInstanceNodeImpl)super.clone();
        if (valueOptions != null)
            clone.valueOptions = valueOptions.clone();
        if (allowedInstantiationValues != null)
            clone.allowedInstantiationValues = allowedInstantiationValues.clone();
        clone.displayInfo = (NdInstantiationNodeDisplayInfo)displayInfo.clone();
        return clone;
    }
    
} // NdInstanceNodeImpl
