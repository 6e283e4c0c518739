// Stand-in for javax.wvcm.ControllableFolder of the JSR-147 (WVCM) client API, which is not served
// by any registry.
package javax.wvcm;

/**
 * A folder that can be put under version control.
 */
public interface ControllableFolder extends Folder, ControllableResource
{
   public ControllableFolder doBaselineControl(Feedback feedback) throws WvcmException;

   public ControllableFolder doCreateBaselineControlledFolder(Baseline baseline, Feedback feedback) throws WvcmException;

   public boolean getIsBaselineControllable() throws WvcmException;

   public boolean getIsBaselineControlled() throws WvcmException;

   public Configuration getRootFolderOf() throws WvcmException;
}
