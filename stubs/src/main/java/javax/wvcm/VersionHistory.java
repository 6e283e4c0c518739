// Stand-in for javax.wvcm.VersionHistory of the JSR-147 (WVCM) client API, which is not served by
// any registry.
package javax.wvcm;

/**
 * The folder of all versions of one version-controlled resource.
 */
public interface VersionHistory extends Folder
{
   public Version doLatestActivityVersionReport(Activity activity, Feedback feedback) throws WvcmException;

   public Version getRootVersion() throws WvcmException;

   public WorkspaceProvider workspaceProvider();
}
