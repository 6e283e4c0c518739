// Stand-in for javax.wvcm.WorkspaceProvider of the JSR-147 (WVCM) client API, which is not served
// by any registry. The factories give unread proxies; doFind or doCreateResource makes them real.
package javax.wvcm;

/**
 * A provider of workspaces and the resources in them.
 */
public interface WorkspaceProvider extends Provider
{
   public Location location(String string);

   public Location rootLocation();

   public Workspace workspace(Location location);

   public ControllableFolder controllableFolder(Location location);

   public ControllableResource controllableResource(Location location);

   public Version version(Location location);

   public VersionHistory versionHistory(Location location);

   public Stream stream(Location location);
}
