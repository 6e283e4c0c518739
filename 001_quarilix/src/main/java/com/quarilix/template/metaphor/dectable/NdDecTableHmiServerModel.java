package com.quarilix.template.metaphor.dectable;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRMAMetaphorConstants;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.RepositoryDirectory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterHelper;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;
import com.quarilix.template.metaphor.hmi.DecisionTableHmi;
import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServerModel;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.hmi.NdHmiConstants;
import com.quarilix.web.NdHttpSession;

/**
 * The NdDecTableHmiServerModel extends the decision table instance model
 * with the operations needed by a Web client HMI.
 */
public class NdDecTableHmiServerModel 
        extends NdDecTableInstanceModel 
        implements NdMetaphorHmiServerModel,NdHmiConstants,NdRMAMetaphorConstants
{
    /**
     * Holds the transferable used by copy, cut and paste, and the instance path set through
     * setAppletId.
     */
    private DecisionTableHmi transferHelper;
    /**
     * Set by clientStarted and cleared by clientStopped. The custom table filter methods call
     * methods on it, so they need a started client.
     */
    private NdHttpSession session = null;

    /* This default constructor only sets up the helper
     * and does not change the state of the Decision Table. */
    public NdDecTableHmiServerModel ()
    {
        super();
        transferHelper = new DecisionTableHmi();
    }

    /**
     * This method returns the 'height' (number of rows) of a transferable.
     */
    public int _localGetTransferableRowCount () 
    {
       // Counts come from the transferable held by the helper, i.e. the one from the last copy or
       // cut.
       return super.getTransferableRowCount (transferHelper.getTransferable());
    }
    
    /**
     * This method returns the 'width' (number of columns) of the transferable
     */
    public int _localGetTransferableColumnCount ()
    {
       return super.getTransferableColumnCount (transferHelper.getTransferable());
    }
    
    /**
     * This method determines whether cells can be pasted from the
     * transferable to the specified set of coordinates for the
     * specified operation.
     */
    public boolean _localCanPasteCellsFromTransferable (NdDecTableCellCoordinates coordinates, int operation ) throws NdMetaphorModelException
    {
       return super.canPasteCellsFromTransferable (transferHelper.getTransferable(), coordinates, operation);
    }
    
    public void _localCopyCellsToTransferable ( NdDecTableCellRange range  ) throws NdMetaphorModelException 
    {
        // Replaces any earlier transferable.
        transferHelper.setTransferable (super.copyCellsToTransferable (range));
    }

    public void _localCutCellsToTransferable ( NdDecTableCellRange range  ) throws NdMetaphorModelException 
    {
        // Replaces any earlier transferable.
        transferHelper.setTransferable (super.cutCellsToTransferable (range));
    }

    public boolean _localPasteCellsFromTransferable ( NdDecTableCellCoordinates coordinates, int operation  ) throws NdMetaphorModelException   
    {
        // The helper's transferable is not replaced here, so later pastes read the same one.
        return super.pasteCellsFromTransferable (transferHelper.getTransferable(), coordinates, operation);
    }
	
    /**
     * Resolves the instance element for the session and, if found, makes it
     * the metaphor instance of this model and applies the session settings.
     */
    public String clientStarted (NdHttpSession session, String appletId)
    {
        // The path comes from setAppletId, so that call has to come first.
        String instancePath = transferHelper.getInstancePath ();
        NdInstantiationElement element = transferHelper.resolveInstanceElement (session, instancePath, "com.quarilix.application.decTableInstance:");
        // The session is stored even when no element is found.
        this.session = session;
        if (element != null) 
        {
            try
            {
                // A warning is swallowed so the diff-query and read-only settings below are still
                // applied.
                setMetaphorInstance (element);
            }
            catch (NdMetaphorWarningException e)
            {
                // warnings are ignored here
            }
            transferHelper.applyDiffQueryTargetInfo (this, session, appletId);
            transferHelper.applyReadOnlyState (this, session, "com.quarilix.application.decTableInstance.readOnly:");
            // "__HMI_S" reports success to the client and "__HMI_F" reports failure.
            return  "__HMI_S";
        }
        else
        {
            return "__HMI_F";
        }
    }/* clientStarted() */

    public String clientStopped (NdHttpSession session, String appletId)
    {
        this.session = null;
        // The session passed in, not the cleared field, is given to the helper.
        return transferHelper.getSubmitState(session, appletId);
    }/* clientStopped() */
	
	
    public void setAppletId (String appletId)
    {
        transferHelper.setInstancePath (appletId);
    }/* setAppletId() */

	

    public String applicationClientStarted (String drpFileName, String className, String instanceName, String ignore)
    {
        NdInstantiationElement element = transferHelper.loadModel (drpFileName, className, instanceName, ignore);
        if (element != null)
        {
            try
            {
                setMetaphorInstance (element); 
            }
            catch (NdMetaphorWarningException e)
            {
                // The warning is only printed; the load still reports success.
                System.out.println (e.getMessage ());
            }
            return "__HMI_S";
        }
        else
        {
            return "__HMI_F";
        }
    } /* applicationClientStarted */
	
    public String applicationSave ()
    {
        return transferHelper.saveInstance ();
    }

    /**
     * This method is used to determine whether a particular entry
     * should be loaded into the browser for selection by the user.
     * @param entry the NdPromEntry object.
     * @return true if the entry should be loaded, and
     *         false if it should not.
     */
    protected boolean isEntryIncluded (NdPromEntry entry)
    {
        return transferHelper.isEntryIncluded(session,entry);
    }// isEntryIncluded()


    /**
     * This method is used to create a new basic instance for a specified
     * custom table filter and to place it in the session.
     * @param  customTableFilterInfo the serialized custom table filter info.
     * @return the URL of the RMA view for the instance, or null if there is no RMA session.
     */
    public String setCustomTableFilterInstanceInSession(String customTableFilterInfo)
    {
    	
	// Parses the serialized info from the client; the helper below is built from its parts.
	NdCustomTableFilterInfo tableFilterInfo = new NdCustomTableFilterInfo(customTableFilterInfo);
	NdPromProject promProject = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
	NdCustomTableFilterHelper filterHelper = new NdCustomTableFilterHelper(tableFilterInfo.getCustomFilterDialogModel(),tableFilterInfo.getInstanceRef(),promProject,tableFilterInfo.getColName(),tableFilterInfo.getCellType());
	NdPromInstance tableFilterInstance = null;
	try
	{
		// Any failure is rethrown as a model exception that keeps only the message.
		tableFilterInstance = filterHelper.getCustomTableFilterInstance();
	}
	catch (Exception e)
	{
		throw new NdMetaphorModelException(e.getMessage()); 
	}
	String url = null;
	// When an RMA session exists, its session properties hold the filter data; otherwise the HTTP
	// session does. The method returns null only when there is no RMA session.
	NdRmaSession rmaSession = (NdRmaSession) session.getAttribute("com.quarilix.rma.rmaSession");
	if(rmaSession!=null)
	{
		url = createRmaViewForInstance(rmaSession, tableFilterInstance, null, null, new Boolean(false), transferHelper.getInstancePath(), true);
		try
		{
		    // Saved under the key that getCustomTableFilterModelFromSession reads.
		    rmaSession.getSessionProperties().setSessionProperty("com.quarilix.session.customTableFilterData",tableFilterInfo);
		}
		catch (NdRMAException rmae)
		{
			throw new NdMetaphorModelException(rmae.getMessage());
		}
	}
	else
	{
		// Without RMA, the instance, its display name and an editable flag go into the HTTP
		// session for the modal dialog.
		session.setAttribute("com.quarilix.session.rootInstanceviewInModalDialog",tableFilterInstance);
		session.setAttribute("com.quarilix.session.rootInstanceDisplayNameviewInModalDialog",tableFilterInstance.getDisplayName()); 
		session.setAttribute("com.quarilix.session.rootInstanceIsEditableviewInModalDialog",String.valueOf(true)); 
		session.setAttribute("com.quarilix.session.customTableFilterData",tableFilterInfo);
	}
	return url; 
    }
    
    /**
     * Needs a prior setCustomTableFilterInstanceInSession call. If no filter info is stored,
     * building the helper below throws NullPointerException.
     */
    public String getCustomTableFilterModelFromSession()
    {
    	NdCustomTableFilterInfo tableFilterInfo = null;
    	NdRmaSession rmaSession = (NdRmaSession) session.getAttribute("com.quarilix.rma.rmaSession");
		if(rmaSession!=null)
		{
			tableFilterInfo = (NdCustomTableFilterInfo) rmaSession.getSessionProperties().getSessionProperty("com.quarilix.session.customTableFilterData");
		}
		else
		{
			tableFilterInfo = (NdCustomTableFilterInfo) session.getAttribute("com.quarilix.session.customTableFilterData");
		}
    	NdPromProject promProject = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
    	NdCustomTableFilterHelper filterHelper = new NdCustomTableFilterHelper(tableFilterInfo.getCustomFilterDialogModel(),tableFilterInfo.getInstanceRef(),promProject,tableFilterInfo.getColName(),tableFilterInfo.getCellType());
    	NdPromInstance tableFilterInstance = null;
    	if(rmaSession!=null)
    	{
    		// With RMA, this class does not store the instance itself; it has to be present under
    		// this property already.
    		tableFilterInstance = (NdPromInstance) rmaSession.getSessionProperties().getSessionProperty("com.quarilix.session.rootInstanceviewInModalDialog");
    	}
    	else
    	{
    		tableFilterInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstanceviewInModalDialog");
    	}
    	filterHelper.setCustomTableFilterInstance(tableFilterInstance);
    	// The model is updated from the edited instance before its serialized form is returned.
    	filterHelper.updateCustomTableFilterModel(true);
    	// remove the temporary RMA entry created for the custom filter
    	if(rmaSession!=null)
    	{
    		NdRmaEntry rmaEntryToBeDeleted = (NdRmaEntry) rmaSession.getSessionProperties().getSessionProperty("com.quarilix.session.customFilterRmaEntry");
    		// The entry and its session property are removed only when the entry is still attached
    		// to a parent directory.
    		if(rmaEntryToBeDeleted!=null && rmaEntryToBeDeleted.getParentDirectory()!=null)
    		{
    			((RepositoryDirectory)rmaEntryToBeDeleted.getParentDirectory()).removeEntry(rmaEntryToBeDeleted);
    			rmaSession.getSessionProperties().removeSessionProperty("com.quarilix.session.customFilterRmaEntry");
    		}
    	}
    	
		return tableFilterInfo.serializeValue();
    }
}
