/*
 * Connects a code editor instance model to a client session by passing lookups, state and saving
 * to a DecisionTableHmi helper. setAppletId stores the instance path that clientStarted resolves
 * later, so it has to be called first. When the path resolves, clientStarted applies diff-query
 * and read-only settings and then loads the instance into this model. applicationClientStarted
 * loads an instance by mode, project and element instead. Both return "__HMI_S" when an instance
 * was found and "__HMI_F" when none was.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.rma.NdRMAMetaphorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServerModel;
import com.quarilix.template.metaphor.hmi.DecisionTableHmi;
import com.quarilix.util.hmi.NdHmiConstants;
import com.quarilix.web.NdHttpSession;

public class NdCodeEditorHmiServerModel extends NdCodeEditorInstanceModel
    implements NdMetaphorHmiServerModel, NdHmiConstants, NdRMAMetaphorConstants 
{
    
    /**
     * One helper per server model. It keeps the instance path between setAppletId and
     * clientStarted.
     */
    private DecisionTableHmi hmiSupport = new DecisionTableHmi ();
    
    public String clientStarted(NdHttpSession session, String appletIdentifier) {
        String instancePath = hmiSupport.getInstancePath ();
        NdInstantiationElement instance = hmiSupport.resolveInstanceElement (
            session, instancePath, "com.quarilix.application.codeEditorInstance:");
        if (instance != null) {
            // These helper calls run before setMetaphorInstance, which reads
            // getDiffQueryResultsTargetInfo to build highlights. Any target info they put on this
            // model is therefore in place when the instance loads.
            hmiSupport.applyDiffQueryTargetInfo (this, session, appletIdentifier);
            hmiSupport.applyReadOnlyState (this, session, "com.quarilix.application.codeEditorInstance.readOnly:");
            try {
                // A warning from loading is dropped here, and success is still reported.
                setMetaphorInstance(instance);
            } catch (NdMetaphorWarningException ex) {
            }
            return "__HMI_S";
        } else
            return "__HMI_F";
    }

    public String clientStopped(NdHttpSession session, String appletIdentifier) {
        // The submit state for this applet comes from the helper, not from this model.
        return hmiSupport.getSubmitState (session, appletIdentifier);
    }

    public void setAppletId(String appId) {
        hmiSupport.setInstancePath(appId);
    }

    public String applicationClientStarted(String mode, String prjName, String elementName, String elementModule) {
        NdInstantiationElement instance = hmiSupport.loadModel (mode, prjName, elementName, elementModule);
        if (instance != null) {
            try {
                // Here a warning only prints its message, and success is still returned.
                setMetaphorInstance(instance);
            } catch (NdMetaphorWarningException e) {
                System.out.println (e.getMessage ());
            }
            return "__HMI_S";
        } else
            return "__HMI_F";
    }
    
    public String applicationSave () {
        return hmiSupport.saveInstance ();
    }

}
