/*
 * Server-side model behind a ruleflow editing client. It extends the ruleflow instance model with
 * start and stop handling, a modal edit cycle for one flow item, and a clipboard kept on the
 * server. The id given to setAppletId becomes the instance path that clientStarted resolves.
 * clientStarted also records the HTTP session that isEntryIncluded and the edit-dialog methods
 * read later. An item edit runs as prepareSessionForEditingFlowItem, then editDialogReturned; the
 * two share a backup and a path through either the RMA session properties or the HTTP session
 * attributes.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.rma.NdGenericRMASupport;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRMAMetaphorConstants;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServerModel;
import com.quarilix.template.metaphor.hmi.DecisionTableHmi;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.hmi.NdHmiConstants;
import com.quarilix.web.NdHttpSession;

import java.awt.datatransfer.Transferable;

public class NdRuleflowHmiServerModel extends NdRuleflowInstanceModel
        implements NdMetaphorHmiServerModel, NdHmiConstants, NdRMAMetaphorConstants
{

    // INSTANCE ATTRIBUTES

    private DecisionTableHmi hmiSupport;
    /**
     * Null until clientStarted runs. The two edit-dialog methods call methods on it, so
     * clientStarted must come first; applicationClientStarted does not set it.
     */
    private NdHttpSession httpSession;

    // INSTANCE INITIALIZERS

    {
        // The initializer creates the support object once per model, so every constructor has one.
        // It carries state between calls, such as the instance path and the transferable kept by
        // copy and cut.
        hmiSupport = new DecisionTableHmi();
    }

    // CONSTRUCTORS

    public NdRuleflowHmiServerModel()
    {

    }

    // INTERFACE NdMetaphorHmiServerModel

    public String clientStarted(NdHttpSession ndHttpSession, String queryTarget)
    {
        httpSession = ndHttpSession;
        String instancePath = hmiSupport.getInstancePath();
        NdInstantiationElement instance =
                hmiSupport.resolveInstanceElement(
                        ndHttpSession,
                        instancePath,
                        "com.quarilix.application.ruleflowInstance:");

        // An unresolved path gives the failure code and skips setMetaphorInstance, but the session
        // field has already been stored above.
        if (instance == null)
            return "__HMI_F";

        try {
            // If setting the instance throws a warning, the query-target and read-only steps still
            // run and __HMI_S is returned.
            try {
                setMetaphorInstance(instance);
            } finally {
                // Because these steps sit in the finally block, they also run when
                // setMetaphorInstance throws an unchecked exception, which then propagates instead
                // of a code being returned.
                hmiSupport.applyDiffQueryTargetInfo(this, ndHttpSession, queryTarget);
                hmiSupport.applyReadOnlyState(
                        this,
                        ndHttpSession,
                        "com.quarilix.application.ruleflowInstance.readOnly:");
            }

        } catch (NdMetaphorWarningException e) {

        }
        return "__HMI_S";
    }

    public String clientStopped(NdHttpSession ndHttpSession, String queryTarget)
    {
        return hmiSupport.getSubmitState(ndHttpSession, queryTarget);
    }

    public void setAppletId(String appletId)
    {
        // Stored as the instance path, so it must be set before clientStarted resolves it.
        hmiSupport.setInstancePath(appletId);
    }

    public String applicationClientStarted(String context, String key, String variant, String locale)
    {

        NdInstantiationElement instance = hmiSupport.loadModel(context, key, variant, locale);

        if (instance == null)
            return "__HMI_F";
        // Unlike clientStarted, a warning here is only printed and success is still reported; no
        // query-target or read-only step runs.
        try {
            setMetaphorInstance(instance);
        } catch (NdMetaphorWarningException e) {
            System.out.println(e.getMessage());
        }
        return "__HMI_S";
    }

    /**
     * Before clientStarted has run, the session passed on here is null.
     */
    protected boolean isEntryIncluded(NdPromEntry entry)
    {
        return hmiSupport.isEntryIncluded(httpSession, entry);
    }

    public String applicationSave()
    {
        return hmiSupport.saveInstance();
    }

    /**
     * Looks up the item by path and stores a clone of it plus the path, so that editDialogReturned
     * can undo the edit. With an RMA session these go into its properties and the created view's
     * name is returned; without one they go into HTTP session attributes and null is returned.
     */
    public String prepareSessionForEditingFlowItem(String selectedItemPath)
    {
        NdPromInstance instance = (NdPromInstance)getMetaphorInstance().getInstantiation();
        NdInstantiationElement selectedItem = instance.lookup(selectedItemPath);
        NdRmaSession rmaSession = (NdRmaSession)
                httpSession.getAttribute("com.quarilix.rma.rmaSession");
        String viewName = null;

        if (rmaSession != null) {

            try {

                // When read-only is forced, nothing is stored and null is returned, so a later
                // rejection finds no backup to restore.
                if (! hmiSupport.isForceReadOnly()) {

                    viewName = createRmaViewForInstance(
                            rmaSession,
                            instance,
                            selectedItemPath,
                            "0",
                            null,
                            hmiSupport.getInstancePath(),
                            false);

                    // A clone is kept so that edits through the view change the live item, not the
                    // backup.
                    rmaSession.getSessionProperties().setSessionProperty(
                            "com.quarilix.session.ruleflowItemBackup", selectedItem.clone());

                    rmaSession.getSessionProperties().setSessionProperty(
                            "com.quarilix.session.ruleflowItemPath", selectedItemPath);
                }

            } catch (NdRMAException e) {
                // The error is printed, and viewName stays null if view creation threw.
                System.out.println(e.getMessage());
            }

        } else {
            // no RMA session available
            httpSession.setAttribute(
                    "com.quarilix.session.rootInstanceviewInModalDialog",
                    instance);

            httpSession.setAttribute(
                    "com.quarilix.session.rootInstanceDisplayNameviewInModalDialog",
                    instance.getDisplayName());

            // Stored as the text true or false, the negation of isReadOnly(). The root-instance
            // keys end in viewInModalDialog, the view name that editDialogReturned passes to
            // removeFullSessionAttributesForView.
            httpSession.setAttribute(
                    "com.quarilix.session.rootInstanceIsEditableviewInModalDialog",
                    String.valueOf( ! isReadOnly()));

            httpSession.setAttribute(
                    "com.quarilix.session.ruleflowItemBackup",
                    selectedItem.clone());

            httpSession.setAttribute(
                    "com.quarilix.session.ruleflowItemPath",
                    selectedItemPath);
        }

        return viewName;
    }

    /**
     * On rejection, the item now at the stored path is swapped in its parent for the stored
     * backup. In either case, the view and the stored entries are then cleared. The restore must
     * come first because the cleanup deletes the backup and the path.
     */
    public void editDialogReturned(boolean changesAccepted)
    {
        NdRmaSession rmaSession = (NdRmaSession)
                httpSession.getAttribute("com.quarilix.rma.rmaSession");

        if (! changesAccepted) { // restore modified objects

            // Read from the same store the prepare step chose, which holds only if having an RMA
            // session did not change between the two calls.
            String selectedItemPath = null;
            NdInstantiationElement selectedItemBackup = null;

            if (rmaSession != null) {
                selectedItemPath = (String) rmaSession.getSessionProperties().getSessionProperty(
                    "com.quarilix.session.ruleflowItemPath");

                selectedItemBackup = (NdInstantiationElement) rmaSession.getSessionProperties().getSessionProperty(
                    "com.quarilix.session.ruleflowItemBackup");

            } else {
                selectedItemPath = (String)httpSession.getAttribute("com.quarilix.session.ruleflowItemPath");

                selectedItemBackup = (NdInstantiationElement)
                    httpSession.getAttribute("com.quarilix.session.ruleflowItemBackup");
            }

            NdPromInstance instance = (NdPromInstance) getMetaphorInstance().getInstantiation();
            NdInstantiationElement modifiedItem = instance.lookup(selectedItemPath);
            // Nothing is restored when the path no longer resolves or no backup was stored.
            if ((modifiedItem != null) && (selectedItemBackup != null)) {
                modifiedItem.getParent().replaceElement(modifiedItem, selectedItemBackup);
            }
        }

        if (rmaSession != null) {
            // clean up rma view for viewed flow item

            String rmaViewName = (String) rmaSession.getSessionProperties().getSessionProperty(
                    "sessionAttbOpenInstance");

            if (rmaViewName != null) {
                rmaSession.closeView(rmaViewName);
            }

            rmaSession.getSessionProperties().removeSessionProperty(
                    "com.quarilix.session.rootInstanceviewInModalDialog");
            rmaSession.getSessionProperties().removeSessionProperty(
                    "sessionAttbOpenInstance");
            rmaSession.getSessionProperties().removeSessionProperty(
                    "com.quarilix.session.ruleflowItemBackup");
            rmaSession.getSessionProperties().removeSessionProperty(
                    "com.quarilix.session.ruleflowItemPath");

        } else {
            // no RMA session available
            NdGenericRMASupport.removeFullSessionAttributesForView(
                    httpSession,
                    "viewInModalDialog");

            httpSession.removeAttribute("com.quarilix.session.ruleflowItemBackup");
            httpSession.removeAttribute("com.quarilix.session.ruleflowItemPath");
        }
    }

    // copy + paste

    public Transferable copyFlowEntitiesToTransferable(String[] flowEntityPaths)
            throws NdRuleflowModelException
    {
        // The superclass result is kept in the support object and the caller gets null; a later
        // paste or replace on this model uses it, and each new copy or cut overwrites it.
        hmiSupport.setTransferable(super.copyFlowEntitiesToTransferable(flowEntityPaths));
        return null;
    }

    public Transferable cutFlowEntitiesToTransferable(String[] flowEntityPaths)
            throws NdRuleflowModelException
    {
        hmiSupport.setTransferable(super.cutFlowEntitiesToTransferable(flowEntityPaths));
        return null;
    }

    public String[] pasteFlowEntitiesFromTransferable(
            String[] flowEntityPaths,
            Transferable transferable,
            int insertAt)
    {
        // The transferable argument is ignored in favour of the one stored by the last copy or cut
        // through this model.
        return super.pasteFlowEntitiesFromTransferable(
                flowEntityPaths,
                hmiSupport.getTransferable(),
                insertAt);
    }

    public void replaceFlowEntitiesFromTransferable(
            String[] superFlowPaths,
            String[] flowEntityPaths,
            Transferable transferable,
            int insertAt)
    {
        // Like paste, this uses the stored transferable instead of the argument.
        super.replaceFlowEntitiesFromTransferable(
                superFlowPaths,
                flowEntityPaths,
                hmiSupport.getTransferable(),
                insertAt);
    }
}
