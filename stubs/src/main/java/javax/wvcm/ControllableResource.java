// Stand-in for javax.wvcm.ControllableResource of the JSR-147 (WVCM) client API, which is not
// served by any registry. Its methods are those the project's decorator forwards.
package javax.wvcm;

/**
 * A resource that can be put under version control, checked out and checked in.
 */
public interface ControllableResource extends Resource
{
   public static final PropertyNameList.PropertyName<Version> CHECKED_IN = new PropertyNameList.PropertyName<Version>("checked-in");
   public static final PropertyNameList.PropertyName<Version> CHECKED_OUT = new PropertyNameList.PropertyName<Version>("checked-out");
   public static final PropertyNameList.PropertyName<Boolean> IS_CHECKED_OUT = new PropertyNameList.PropertyName<Boolean>("is-checked-out");
   public static final PropertyNameList.PropertyName<Boolean> IS_VERSION_CONTROLLABLE = new PropertyNameList.PropertyName<Boolean>("is-version-controllable");
   public static final PropertyNameList.PropertyName<Boolean> IS_VERSION_CONTROLLED = new PropertyNameList.PropertyName<Boolean>("is-version-controlled");
   public static final PropertyNameList.PropertyName<VersionHistory> VERSION_HISTORY = new PropertyNameList.PropertyName<VersionHistory>("version-history");
   public static final PropertyNameList.PropertyName<Workspace> WORKSPACE = new PropertyNameList.PropertyName<Workspace>("workspace");

   public enum CheckinFlag
   {
      CHECKIN_IDENTICAL
   }

   public enum CheckoutFlag
   {
      RESERVED
   }

   public ControllableResource doAddLabel(String label, Feedback feedback) throws WvcmException;

   public ControllableResource doSetLabel(String label, Feedback feedback) throws WvcmException;

   public ControllableResource doRemoveLabel(String label, Feedback feedback) throws WvcmException;

   public ControllableResource doCheckin(CheckinFlag[] flags, Feedback feedback) throws WvcmException;

   public ControllableResource doCheckout(CheckoutFlag[] flags, Feedback feedback) throws WvcmException;

   public ControllableResource doUncheckout(Feedback feedback) throws WvcmException;

   public ControllableResource doVersionControl(Feedback feedback) throws WvcmException;

   public ControllableResource doCreateResource(Feedback feedback) throws WvcmException;

   public ControllableResource doCreateVersionControlledResource(Version version, Feedback feedback) throws WvcmException;

   public Version doReadLabelledVersionProperties(String label, Feedback feedback) throws WvcmException;

   public Activity getActivity() throws WvcmException;

   public void setActivity(Activity activity);

   public ResourceList<Version> getAutoMergeList() throws WvcmException;

   public void setAutoMergeList(ResourceList<Version> autoMergeList);

   public Version getCheckedIn() throws WvcmException;

   public Version getCheckedOut() throws WvcmException;

   public Configuration getConfiguration() throws WvcmException;

   public boolean getIsCheckedOut() throws WvcmException;

   public boolean getIsVersionControllable() throws WvcmException;

   public boolean getIsVersionControlled() throws WvcmException;

   public ResourceList<Version> getMergeList() throws WvcmException;

   public void setMergeList(ResourceList<Version> mergeList);

   public ResourceList<Version> getPredecessorList() throws WvcmException;

   public void setPredecessorList(ResourceList<Version> predecessorList);

   public boolean getReserved() throws WvcmException;

   public void setReserved(boolean reserved);

   public VersionHistory getVersionHistory() throws WvcmException;

   public Workspace getWorkspace() throws WvcmException;

   public WorkspaceProvider workspaceProvider();
}
