// Stand-in for javax.wvcm.Resource of the JSR-147 (WVCM) client API, which is not served by any
// registry. Its methods are those the project's resource wrapper forwards.
package javax.wvcm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A resource of a WVCM provider: a proxy at a location whose properties are read and written
 * through requests.
 */
public interface Resource
{
   public static final PropertyNameList.PropertyName<String> COMMENT = new PropertyNameList.PropertyName<String>("comment");
   public static final PropertyNameList.PropertyName<String> CONTENT_IDENTIFIER = new PropertyNameList.PropertyName<String>("content-identifier");
   public static final PropertyNameList.PropertyName<Date> CREATION_DATE = new PropertyNameList.PropertyName<Date>("creation-date");
   public static final PropertyNameList.PropertyName<String> CREATOR_DISPLAY_NAME = new PropertyNameList.PropertyName<String>("creator-display-name");
   public static final PropertyNameList.PropertyName<Date> LAST_MODIFIED = new PropertyNameList.PropertyName<Date>("last-modified");
   public static final PropertyNameList.PropertyName<ResourceList<Folder>> PARENT_LIST = new PropertyNameList.PropertyName<ResourceList<Folder>>("parent-list");
   public static final PropertyNameList.PropertyName<Location> PATHNAME_LOCATION = new PropertyNameList.PropertyName<Location>("pathname-location");
   public static final PropertyNameList.PropertyName<String> RESOURCE_IDENTIFIER = new PropertyNameList.PropertyName<String>("resource-identifier");
   public static final PropertyNameList.PropertyName<Object> ALL_CUSTOM_PROPERTIES = new PropertyNameList.PropertyName<Object>("all-custom-properties");

   /**
    * CopyFlag has no constants in this stub, so no flag can be passed to doCopy, unlike the WVCM
    * API, whose CopyFlag offers OVERWRITE.
    */
   public enum CopyFlag
   {
   }

   public Resource doCopy(Location destination, CopyFlag[] flags, Feedback feedback) throws WvcmException;

   public Resource doFind(Feedback feedback) throws WvcmException;

   public <T extends Resource> ResourceList.ResponseIterator<T> doFindAll(Feedback feedback) throws WvcmException;

   public PropertyNameList doGetPropertyNameList(Feedback feedback) throws WvcmException;

   public PropertyNameList doGetPropertyNameList(String namespace, Feedback feedback) throws WvcmException;

   public Resource doReadContent(OutputStream content, Feedback feedback) throws WvcmException;

   public Resource doReadProperties(Feedback feedback) throws WvcmException;

   public void doUnbindAll(Feedback feedback) throws WvcmException;

   public Resource doWriteContent(InputStream content, String contentIdentifier, Feedback feedback) throws WvcmException;

   public Resource doWriteProperties(Feedback feedback) throws WvcmException;

   public void forgetProperty(PropertyNameList.PropertyName<?> name);

   public String getComment() throws WvcmException;

   public String getContentCharacterSet() throws WvcmException;

   public String getContentIdentifier() throws WvcmException;

   public Locale getContentLanguage() throws WvcmException;

   public long getContentLength() throws WvcmException;

   public String getContentType() throws WvcmException;

   public Date getCreationDate() throws WvcmException;

   public String getCreatorDisplayName() throws WvcmException;

   public String getDisplayName() throws WvcmException;

   public Date getLastModified() throws WvcmException;

   public ResourceList<Folder> getParentList() throws WvcmException;

   public Location getPathnameLocation() throws WvcmException;

   public <T> T getProperty(PropertyNameList.PropertyName<T> name) throws WvcmException;

   public List<String> getProviderList() throws WvcmException;

   public String getResourceIdentifier() throws WvcmException;

   public ResourceList<Folder> getWorkspaceFolderList() throws WvcmException;

   public Boolean getIsExecutable() throws WvcmException;

   public Location location();

   public void modifyLocation(Location location);

   public PropertyNameList propertyNameList();

   public Provider provider();

   public void removeProperty(PropertyNameList.PropertyName<?> name);

   public Object lookupProperty(PropertyNameList.PropertyName<?> name);

   public <T> void initProperty(PropertyNameList.PropertyName<T> name, T value);

   public void setComment(String comment);

   public void setContentCharacterSet(String characterSet);

   public void setContentLanguage(Locale language);

   public void setContentType(String contentType);

   public void setCreatorDisplayName(String creatorDisplayName);

   public void setDisplayName(String displayName);

   public void setIsExecutable(Boolean isExecutable);

   public <T> void setProperty(PropertyNameList.PropertyName<T> name, T value);

   public <V, U extends Collection<V>> void setProperty(PropertyNameList.PropertyName<U> name, U valuesToAdd, U valuesToRemove);

   public PropertyNameList updatedPropertyNameList();
}
