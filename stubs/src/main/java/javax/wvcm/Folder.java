// Stand-in for javax.wvcm.Folder of the JSR-147 (WVCM) client API, which is not served by any
// registry.
package javax.wvcm;

import java.util.Map;

/**
 * A resource that binds other resources under names.
 */
public interface Folder extends Resource
{
   public static final PropertyNameList.PropertyName<ResourceList<Resource>> CHILD_LIST = new PropertyNameList.PropertyName<ResourceList<Resource>>("child-list");
   public static final PropertyNameList.PropertyName<Map<String, Resource>> CHILD_MAP = new PropertyNameList.PropertyName<Map<String, Resource>>("child-map");

   public enum BindFlag
   {
   }

   public enum RebindFlag
   {
   }

   public Folder doBindChild(String bindingName, Resource resource, BindFlag[] flags, Feedback feedback) throws WvcmException;

   public Folder doRebindChild(String bindingName, Folder sourceFolder, String sourceBindingName, RebindFlag[] flags, Feedback feedback) throws WvcmException;

   public Folder doRebindAll(String bindingName, Resource resource, RebindFlag[] flags, Feedback feedback) throws WvcmException;

   public Folder doUnbindChild(String bindingName, Feedback feedback) throws WvcmException;

   public ResourceList.ResponseIterator<Resource> doReadMemberList(boolean deep, Feedback feedback) throws WvcmException;

   public ResourceList<Resource> getChildList() throws WvcmException;

   public Map<String, Resource> getChildMap() throws WvcmException;
}
