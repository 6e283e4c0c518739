package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;

import java.util.EventObject;

 /**
 * This class listens for instantiation model changes of an RMA instance.
 */
public class RmaInstanceChangeListener 
    implements NdInstantiationModelListener { 
    /**
     * the instance
     */
    private RmaInstanceImpl instance;
    
    /**
     * the file
     */
    private RmaEditableFileBase file;
    
    /**
     * type of listener
     */
    private int listenerType;

    /**
     * Types of listener
     */
    static final int TYPE_INSTANCE = 0;
    /**
     * These values 0, 1 and 2 are the case labels in getPromInstance, so changing them requires
     * changing the switch.
     */
    static final int TYPE_INSTANCE_MANAGEMENT = TYPE_INSTANCE + 1;
    static final int TYPE_ENTRY_MANAGEMENT = TYPE_INSTANCE_MANAGEMENT + 1;
        

    /**
     * @param instance
     * @param type
     */
    public RmaInstanceChangeListener(NdRmaInstance instance,
                                        int type) {
        this.instance = (RmaInstanceImpl) instance;
        // The file is taken once here and is not refreshed if the instance later gets another
        // file.
        this.file = (RmaEditableFileBase) instance.getFile();
        this.listenerType = type;
    }

    /**
     * @see com.quarilix.template.engine.NdInstantiationModelListener#valueChanged(com.quarilix.template.engine.NdValueChangedEvent)
     */
    public void valueChanged(NdValueChangedEvent event) { 
   		boolean changed = true;
   		String newValue = event.getNewValue();
   		String oldValue = event.getOldValue();
   		
   		// Null-safe equality: null to null and "a" to "a" are no change, while null to "a" and "a"
   		// to null are changes.
   		if (oldValue != null) {
   			if (oldValue.equals(newValue)) {
   				changed = false;
   			} else {
   				changed = true;
   			}
   		} else {
   			if (newValue != null) {
   				changed = true;
   			} else {
   				changed = false;
   			}
   		}
   		
   		if (changed) {
   	        notifyChange(event); 			
   		}
    }

    /**
     * @see com.quarilix.template.engine.NdInstantiationModelListener#structureChanged(com.quarilix.template.engine.NdStructureChangedEvent)
     */
    public void structureChanged(NdStructureChangedEvent event){
        notifyChange(event);
    }
    
    /**
     * @return type of listener
     */
    public int getListenerType() {
        return listenerType;
    }

    /**
     * @return NdPromInstance
     * @throws NdRMAException 
     */
    public NdPromInstance getPromInstance() throws NdRMAException {
        NdPromInstance promInstance;
        NdPromProject promProject = instance.getPromProject();
        // The lock is released in finally, also on the early null return.
        promProject.acquireLock();
        try {
            promInstance = instance.getPromInstance();
            if (promInstance == null) {
                return null;
            }
            // Type 0 uses the instance itself, 1 its instance management properties, and 2 its
            // item's entry management properties. A failure or an unknown type gives null, and
            // isChangeRelevant treats null as a removed instance.
            switch (listenerType) {
            case 0:
                break;

            case 1:
                try {
                    promInstance = (NdPromInstance) 
                    	promInstance.getInstanceManagementProperties();
                } catch (NdRomException e) {
                    promInstance = null;
                }catch (NdRomRuntimeException e) {
                    promInstance = null;
                }
                break;

            case 2:
                try {
                    promInstance = 
                        (NdPromInstance) promInstance.getItem().
                        	getEntryManagementProperties();
                } catch (NdRomException e) {
                    promInstance = null;
                }catch (NdRomRuntimeException e) {
                    promInstance = null;
                }
                break;

            default:
                promInstance = null;
                break;
            }
        } finally {
            promProject.releaseLock();
        }
        return promInstance;
    }

    /**
     * @param event
     */
    private void notifyChange(EventObject event) {
        // A file that is already modified only has the caches cleared. This check comes before the
        // null check, so a null event on a modified file reaches clearQueryCaches.
        if (file.isModified()) { 
            // there are un-commit changes.
            clearQueryCaches(event);
            return;
        } else if (event == null) { 
            invalidateFile();
            return;
        }
            
        // The event source must be an NdInstantiationElement, or this cast fails.
        NdInstantiationElement changedInst = 
            (NdInstantiationElement) event.getSource();
        
        if (isChangeRelevant(changedInst)) { // relevant to this listener
            invalidateFile(); 
            clearQueryCaches(event); 
        }
    }
    
    /**
     * @param changedInst
     * @return boolean
     */
    private boolean isChangeRelevant(NdInstantiationElement changedInst) {
        NdPromInstance promInst = null;
        try {
            // A failure here is treated like a missing prom instance, so the listener removes
            // itself.
            promInst = getPromInstance();
        } catch (NdRMAException e) {
        }
        
        if (promInst == null) { 
            // the prom instance is gone
            ((InstanceFileEntry)file).removeListener(this); // free resources
            return false;
        }
        
        /*
         * The change is relevant only if the file is not versioned, the
         * changed element resolves to the prom instance itself (unless the
         * file is stored separately), and it resolves to the same element
         * in the prom instance and in its own instantiation.
         */
        
        // check to make sure this change is relevant
        String changedInstPathStr = null;
        if ( changedInst instanceof NdPromInstance) {
        	// A prom instance as source resolves to the base element itself in resolveElement.
        	changedInstPathStr = "";
        }
        else {
        	changedInstPathStr = changedInst.getUidPath();
        }
        boolean isVersionedInstance;
        try {
            if ( changedInst instanceof NdPromInstance) {
                // Versioning is judged by the file version for an instance change and by the
                // original tip entry for an element change.
                isVersionedInstance = file.getFileVersion() != null;
            }
            else {
            	isVersionedInstance = file.getOriginalTipEntry() != null;
            }
        	
			// This is resolved before the version check, so a resolve failure returns false even
			// for a versioned file.
			NdInstantiationElement changedInstAtBasePath = resolveElement(promInst,
					changedInstPathStr);

	        if (isVersionedInstance) {
	            return false;
	        }
	        
	        if (changedInstAtBasePath != promInst && !file.isStoredSeparately()) {
	        	return false;
	        }
	        
	        NdInstantiation parentInst = changedInst.getInstantiation();
			NdInstantiationElement changedInstAtInstPath = resolveElement(parentInst,
					changedInstPathStr);
	        // This is an identity comparison: both lookups must give the same element object.
	        if (changedInstAtBasePath != changedInstAtInstPath) {
	        	return false;
	        } 
		} catch (NdRMAException e) {
			return false;
		}
        
        return true;
    }

    /**
     * Clears the query caches of the project repository.
     */
    private void clearQueryCaches(EventObject event) {
    	EmbeddedRmaRepositoryImpl repository = (EmbeddedRmaRepositoryImpl) file.getProject().getRepository();
    	NdRomDefaultQueryManager qm = 
    		(NdRomDefaultQueryManager) repository.getQueryManager();
    	qm.clearQueryCaches(event);
    }

    /**
     * Marks the file as modified.
     */
    private void invalidateFile() {
        try {
            file.setModified(true);
        } catch (NdRMAException e) {
            // do nothing
        }
    }
    
    /**
     * Looks up the element at the UID path and walks up to the nearest
     * element with source info; falls back to the base element.
     */
    private NdInstantiationElement resolveElement(NdInstantiationElement base, String uidPath) 
    	throws NdRMAException {

    	NdInstantiationElement result = null;
    	
    	if ( NdRMAUtil.isNotBlank(uidPath)) {
        	// This walks up from the found element to the nearest ancestor with source info. If
        	// none has any, the result becomes null and the base is returned below.
        	try {
        		result = base.safeLookup(uidPath);
        	} catch (NdInvalidPathRuntimeException e) {
        		// a path not found under the base falls back to the base below
        		result = null;
        	}

            try {
                NdInstantiationSourceInfo srcInfo = result == null ? null : (NdInstantiationSourceInfo) 
                	result.getSourceInfo();
                
                while (srcInfo == null && result != null) {
                	result = result.getParent();
                	if (result != null)
                		srcInfo = (NdInstantiationSourceInfo) result.getSourceInfo();
                }
           } catch (NdTemplateException e) {
               // A template failure is rethrown as an NdRMAException, which isChangeRelevant turns
               // into false.
               throw new NdRMAException(e);
            }
    	}
    	
        if (result == null) {
        	result = base;
        }
    	
    	return result;
    }
}
