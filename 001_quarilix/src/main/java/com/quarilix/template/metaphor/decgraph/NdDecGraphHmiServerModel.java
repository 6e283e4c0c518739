/*
 * Server-side model for a decision graph client session, built on DecGraphMetaphorModel, that
 * hands lookup, loading and saving to a DecisionTableHmi helper. The instance path set by
 * setAppletId is read back in clientStarted, which resolves the instance element, loads the model,
 * then applies diff query and read-only settings. Both start methods report __HMI_S when an
 * element is found and loaded, and __HMI_F when none is found.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.rma.NdRMAMetaphorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServerModel;
import com.quarilix.template.metaphor.hmi.DecisionTableHmi;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.util.hmi.NdHmiConstants;
import com.quarilix.web.NdHttpSession;

/**
 * Specialized HMI server side model for decision graphs.
 */
public class NdDecGraphHmiServerModel extends DecGraphMetaphorModel implements NdMetaphorHmiServerModel, NdHmiConstants, NdRMAMetaphorConstants {

  private DecisionTableHmi helper;
  private NdHttpSession currentSession = null;

  public NdDecGraphHmiServerModel() {
    helper = new DecisionTableHmi();
  }

  /**
   * Returns a string communicating whether a call is successful or not.
   */
  public String clientStarted(NdHttpSession session, String hostName) {
    String path = helper.getInstancePath();
    NdInstantiationElement iel = helper.resolveInstanceElement(session, path, "com.quarilix.application.decGraphInstance:");
    // Stored before loadModel runs, so any isEntryIncluded call made while loading filters against
    // this session.
    currentSession = session;
    if (iel != null) {
      try {
        // A warning thrown by loading is ignored here; the diff and read-only setup below still
        // runs and success is reported.
        loadModel(iel);
      }
      catch (NdMetaphorWarningException e) {
      }
      helper.applyDiffQueryTargetInfo(getInstanceModel(), session, hostName);
      helper.applyReadOnlyState(getInstanceModel(), session, "com.quarilix.application.decGraphInstance.readOnly:");
      return "__HMI_S";
    }
    else return "__HMI_F";
  }

  public String clientStopped(NdHttpSession session, String hostName) {
    return helper.getSubmitState(session, hostName);
  }

  /**
   * Sets the applet id.
   */
  public void setAppletId(String appletId) {
    helper.setInstancePath(appletId);
  }

  public String applicationClientStarted(String hostName, String instancePath, String userId, String password) {

    // This path does not set currentSession, so isEntryIncluded passes whatever session an earlier
    // clientStarted stored, or null.
    NdInstantiationElement iel = helper.loadModel(hostName, instancePath, userId, password);
    if (iel != null) {
      try {
        loadModel(iel);
      }
      catch (NdMetaphorWarningException e) {
        System.out.println(e.getMessage());
      }
      return "__HMI_S";
    }
    else return "__HMI_F";
  }

  public String applicationSave() {
    return helper.saveInstance();
  }

  /**
   * Filters entries against the session stored by clientStarted.
   */
  protected boolean isEntryIncluded(NdPromEntry entry) {
      return helper.isEntryIncluded(currentSession, entry);
  }
}
