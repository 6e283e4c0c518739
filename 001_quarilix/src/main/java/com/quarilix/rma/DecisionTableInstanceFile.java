/*
 * Gives access to the decision table model of an instance file, built once and then cached.
 * getTableModelInstance picks an instantiation element from the file's prom instance, creates a
 * server model for the session and binds the element to it. A warning raised while doing so is
 * kept and can be read later through getInitializationWarning.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * Represents the object that provides access to methods used to interact with 
 * decision table instance files.
 */
public class DecisionTableInstanceFile extends RmaInstanceImpl implements NdRmaDecisionTableInstance{

    /**
     * Created by the first getTableModelInstance call that gets past the factory, and returned
     * unchanged after that, whatever arguments later calls pass.
     */
    private NdDecTableRmaServerModel tableModel;
    /**
     * Set only when building the model raised a warning, and null otherwise.
     */
    private NdMetaphorWarningException initializationWarning;

    public DecisionTableInstanceFile( NdRmaInstanceFile instance) {
        super( instance);
    }

    public NdDecTableRmaServerModel getTableModelInstance(String tableBaseName, 
            NdRmaSession mainSession) throws NdRMAException{

        if (this.tableModel == null){
            NdRmaInstanceFile instanceFile = (NdRmaInstanceFile) getFile();
            NdPromInstance promInstance = getPromInstance();
            NdInstantiationElement model = promInstance;
            // A separately stored sub-instance is found by its sub-instance path while the project
            // lock is held. Otherwise tableBaseName, when given, selects a child of the whole
            // instance, and a null name binds the whole instance.
            if (instanceFile.isStoredSeparately()){
                NdPromProject promProject = getPromProject();
                promProject.acquireLock();
                try {
                    model = promInstance.safeLookup( instanceFile.getSubInstancePath());
                } finally {
                    promProject.releaseLock();
                }
            } else {
                if (tableBaseName != null){
                    model = model.lookup( tableBaseName);
                }
            }
            try {    
                this.tableModel = NdDecTableModelFactory.createDecTableRmaServerModel(
                        mainSession);
                NdDecTableModelFactory.setDecTableInstance( this.tableModel, model);
            } catch (NdMetaphorWarningException e) {
                this.initializationWarning = e;
            } catch (NdMetaphorModelException e) {
                // A model error clears any partly built model, so a later call starts over, and
                // the error is rethrown as NdRMAException.
                this.tableModel = null;
                throw new NdRMAException( e);
            }
        }
        
        return this.tableModel;
        
    }
    
    public NdMetaphorWarningException getInitializationWarning(){
        return this.initializationWarning;
    }
    
}
