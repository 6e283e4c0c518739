// Stand-in for javax.wvcm.Workspace of the JSR-147 (WVCM) client API, which is not served by any
// registry.
package javax.wvcm;

/**
 * The folder in which a user checks resources out and in.
 */
public interface Workspace extends ControllableFolder
{
   public static final PropertyNameList.PropertyName<ControllableFolder> CONTROLLABLE_RESOURCE_HOME = new PropertyNameList.PropertyName<ControllableFolder>("controllable-resource-home");
   public static final PropertyNameList.PropertyName<Stream> STREAM = new PropertyNameList.PropertyName<Stream>("stream");
   public static final PropertyNameList.PropertyName<ResourceList<ControllableResource>> WORKSPACE_CHECKOUT_LIST = new PropertyNameList.PropertyName<ResourceList<ControllableResource>>("workspace-checkout-list");

   public ResourceList<ControllableResource> doCheckin(ResourceList<ControllableResource> resources, String comment, ControllableResource.CheckinFlag[] flags, Feedback feedback) throws WvcmException;

   public Workspace doUpdate(ResourceList<Version> versions, Feedback feedback) throws WvcmException;

   public Resource doCreateGeneratedResource(Feedback feedback) throws WvcmException;

   public Stream getStream() throws WvcmException;

   public void setStream(Stream stream);

   public ResourceList<ControllableResource> getWorkspaceCheckoutList() throws WvcmException;
}
