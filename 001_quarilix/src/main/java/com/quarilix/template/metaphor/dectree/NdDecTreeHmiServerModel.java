/*
 * Serves a decision tree model to a web session or to a stand-alone application client, and hands
 * session, loading and saving work to one DecisionTableHmi helper created with the model.
 * setAppletId stores the instance path that clientStarted later reads to resolve the root element;
 * clientStarted then applies diff and read-only state and loads the instance.
 * applicationClientStarted loads from an address and credentials instead, and applicationSave
 * saves through the helper. Both start methods return "__HMI_S" when a root is found and "__HMI_F"
 * otherwise.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.rma.NdRMAMetaphorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.hmi.DecisionTableHmi;
import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServerModel;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.util.hmi.NdHmiConstants;
import com.quarilix.web.NdHttpSession;

public class NdDecTreeHmiServerModel extends NdDecTreeModelImpl implements NdMetaphorHmiServerModel, NdHmiConstants, NdRMAMetaphorConstants {

	private DecisionTableHmi sessionHelper;
	/**
	 * Null until clientStarted runs; isEntryIncluded passes it on as it is.
	 */
	private NdHttpSession currentSession = null;

	public NdDecTreeHmiServerModel() {
		sessionHelper = new DecisionTableHmi();
	}


	//--- NdMetaphorHmiServerModel Implementation

	//--- Hmi Protocol Specific

	public String clientStarted(NdHttpSession session, String sessionId) {
		String id = sessionHelper.getInstancePath();
		NdInstantiationElement root = sessionHelper.resolveInstanceElement(session, id, "com.quarilix.application.decTreeInstance:");
		// Stored before the null check, so a failed start still replaces the session used later.
		currentSession = session;
		if (root != null) {
			sessionHelper.applyDiffQueryTargetInfo(getInstanceModel(), session, sessionId);
			sessionHelper.applyReadOnlyState(getInstanceModel(), session, "com.quarilix.application.decTreeInstance.readOnly:");
			try {
				setMetaphorInstance(root);
				// Read-only is taken from the session again after loading; a warning from
				// setMetaphorInstance skips this call.
				setReadOnly(sessionHelper.isReadOnly(session, sessionHelper.getInstancePath(), "com.quarilix.application.decTreeInstance.readOnly:"));
			} catch (NdMetaphorWarningException e) {
				// warnings are ignored here
			}
			return "__HMI_S";
		} else {
			return "__HMI_F";
		}
	}

	public String clientStopped(NdHttpSession session, String sessionId) {
		return sessionHelper.getSubmitState(session, sessionId);
	}

	//--- Application-Hmi Protocol Specific

	public void setAppletId(String appletId) {
		sessionHelper.setInstancePath(appletId);
	}

	public String applicationClientStarted(String address, String protocol, String user, String password) {
		NdInstantiationElement root = sessionHelper.loadModel(address, protocol, user, password);
		if (root != null) {
			try {
				setMetaphorInstance(root);
			} catch (NdMetaphorWarningException e) {
				// A warning is only printed, and the start still reports success.
				System.out.println(e.getMessage());
			}
			return "__HMI_S";
		} else {
			return "__HMI_F";
		}
	}

	public String applicationSave() {
		return sessionHelper.saveInstance();
	}

	//--- NdMetaphorHmiServerModel - specific

	public void _localCopySubtreeToTransferable(NdDecTreePath path) throws NdMetaphorModelException {
		// The copy is kept in the helper instead of being returned, so a later local paste on this
		// model reads it back.
		sessionHelper.setTransferable(super.copySubtreeToTransferable(path));
	}
	public NdDecTreePath _localPasteSubtreeFromTransferable(NdDecTreePath insertLocation) throws NdMetaphorModelException {
		return super.pasteSubtreeFromTransferable(sessionHelper.getTransferable(), insertLocation);
	}

	//--- NdMetaphorHmiServerModel - convenience

	protected boolean isEntryIncluded(NdPromEntry entry) {
		return sessionHelper.isEntryIncluded(currentSession, entry);
	}
	protected NdHttpSession getCurrentSession() {
		return currentSession;
	}
}
