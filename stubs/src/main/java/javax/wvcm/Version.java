// Stand-in for javax.wvcm.Version of the JSR-147 (WVCM) client API, which is not served by any
// registry. Its methods are those the project's decorator forwards.
package javax.wvcm;

import java.util.List;

/**
 * One checked-in state of a version-controlled resource.
 */
public interface Version extends Resource
{
   public static final PropertyNameList.PropertyName<ResourceList<ControllableResource>> CHECKOUT_LIST = new PropertyNameList.PropertyName<ResourceList<ControllableResource>>("checkout-list");
   public static final PropertyNameList.PropertyName<ResourceList<Version>> SUCCESSOR_LIST = new PropertyNameList.PropertyName<ResourceList<Version>>("successor-list");
   public static final PropertyNameList.PropertyName<String> VERSION_NAME = new PropertyNameList.PropertyName<String>("version-name");

   /**
    * Fork has no constants in this stub, unlike the WVCM API, whose Fork offers OK, DISCOURAGED
    * and FORBIDDEN.
    */
   public enum Fork
   {
   }

   public Version doAddLabel(String label, Feedback feedback) throws WvcmException;

   public Version doSetLabel(String label, Feedback feedback) throws WvcmException;

   public Version doRemoveLabel(String label, Feedback feedback) throws WvcmException;

   public Activity getActivity() throws WvcmException;

   public void setActivity(Activity activity);

   public Fork getCheckinFork() throws WvcmException;

   public void setCheckinFork(Fork fork);

   public Fork getCheckoutFork() throws WvcmException;

   public void setCheckoutFork(Fork fork);

   public ResourceList<ControllableResource> getCheckoutList() throws WvcmException;

   public ResourceList<Baseline> getInBaselineList() throws WvcmException;

   public ResourceList<Workspace> getInWorkspaceList() throws WvcmException;

   public List<String> getLabelNameList() throws WvcmException;

   public ResourceList<Version> getPredecessorList() throws WvcmException;

   public ResourceList<Version> getSuccessorList() throws WvcmException;

   public VersionHistory getVersionHistory() throws WvcmException;

   public String getVersionName() throws WvcmException;

   public WorkspaceProvider workspaceProvider();
}
