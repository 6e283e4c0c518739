// Stand-in for javax.wvcm.Stream of the JSR-147 (WVCM) client API, which is not served by any
// registry.
package javax.wvcm;

/**
 * The line of development a workspace follows; its version list names the latest version of each
 * resource.
 */
public interface Stream extends Activity
{
   public static final PropertyNameList.PropertyName<ResourceList<Version>> VERSION_LIST = new PropertyNameList.PropertyName<ResourceList<Version>>("version-list");

   public Stream doCreateResource(Feedback feedback) throws WvcmException;
}
