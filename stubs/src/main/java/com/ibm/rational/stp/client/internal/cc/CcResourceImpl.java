// Stand-in for a resource of the ClearCase WVCM provider (a proprietary client and server that
// cannot be had). Properties are read live from the copy area and the server store; set values
// stay on the proxy.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.wvcm.stp.StpLocation;
import com.ibm.rational.wvcm.stp.StpResource;
import com.ibm.rational.wvcm.stp.cc.CcResource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Provider;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.WvcmException;

/**
 * The common part of the provider's resources: a proxy at a location. Reading properties checks
 * that the resource exists and answers with the proxy itself, whose getters read live state.
 */
abstract class CcResourceImpl implements CcResource
{
   protected final CcOnlyProviderImpl provider;
   protected CcLocationImpl location;
   private final Map<PropertyNameList.PropertyName<?>, Object> properties = new HashMap<PropertyNameList.PropertyName<?>, Object>();

   CcResourceImpl(CcOnlyProviderImpl provider, CcLocationImpl location)
   {
      this.provider = provider;
      this.location = location;
   }

   /**
    * True when the resource is there to be read.
    */
   abstract boolean exists();

   /**
    * The live value of a property; null for one the resource does not have.
    */
   Object readLive(PropertyNameList.PropertyName<?> name)
   {
      if (name.equals(COMMENT))
         return getComment();
      if (name.equals(CONTENT_IDENTIFIER))
         return getContentIdentifier();
      if (name.equals(CREATION_DATE))
         return getCreationDate();
      if (name.equals(CREATOR_DISPLAY_NAME) || name.equals(CREATOR_LOGIN_NAME))
         return getCreatorDisplayName();
      if (name.equals(LAST_MODIFIED))
         return getLastModified();
      if (name.equals(PARENT_LIST))
         return getParentList();
      if (name.equals(PATHNAME_LOCATION))
         return getPathnameLocation();
      if (name.equals(RESOURCE_IDENTIFIER))
         return getResourceIdentifier();
      return null;
   }

   /**
    * A stand-in failure for an operation this provider does not offer.
    */
   WvcmException unsupported(String operation)
   {
      return new WvcmException(operation + " is not supported by this provider", this, WvcmException.ReasonCode.ABORTED);
   }

   WvcmException notFound()
   {
      return new WvcmException("Not found: " + location, this, WvcmException.ReasonCode.NOT_FOUND);
   }

   public StpLocation stpLocation()
   {
      return location;
   }

   public Location location()
   {
      return location;
   }

   public void modifyLocation(Location location)
   {
      this.location = new CcLocationImpl(location.string(), this.location.getNamespace());
   }

   public Provider provider()
   {
      return provider;
   }

   /**
    * The property names requested through the feedback are ignored, and the same proxy comes back
    * after an existence check, whereas a WVCM provider returns a new proxy that holds the
    * properties it was asked to read.
    */
   public Resource doReadProperties(Feedback feedback) throws WvcmException
   {
      if (!exists())
         throw notFound();
      return this;
   }

   public Resource doReadProperties(Resource context, Feedback feedback) throws WvcmException
   {
      return doReadProperties(feedback);
   }

   /**
    * The resource, or null when it is not there.
    */
   public Resource doFind(Feedback feedback) throws WvcmException
   {
      return exists() ? this : null;
   }

   public <T extends Resource> ResourceList.ResponseIterator<T> doFindAll(Feedback feedback) throws WvcmException
   {
      throw unsupported("doFindAll");
   }

   public Resource doCopy(Location destination, CopyFlag[] flags, Feedback feedback) throws WvcmException
   {
      throw unsupported("doCopy");
   }

   public PropertyNameList doGetPropertyNameList(Feedback feedback) throws WvcmException
   {
      throw unsupported("doGetPropertyNameList");
   }

   public PropertyNameList doGetPropertyNameList(String namespace, Feedback feedback) throws WvcmException
   {
      throw unsupported("doGetPropertyNameList");
   }

   public Resource doReadContent(OutputStream content, Feedback feedback) throws WvcmException
   {
      throw unsupported("doReadContent");
   }

   public Resource doWriteContent(InputStream content, String contentIdentifier, Feedback feedback) throws WvcmException
   {
      throw unsupported("doWriteContent");
   }

   public Resource doWriteProperties(Feedback feedback) throws WvcmException
   {
      throw unsupported("doWriteProperties");
   }

   public void doUnbindAll(Feedback feedback) throws WvcmException
   {
      throw unsupported("doUnbindAll");
   }

   /**
    * Any property not set on the proxy is read live, whether or not it was requested, whereas in
    * WVCM reading a property that the last read did not request throws a WvcmException with reason
    * PROPERTY_NOT_REQUESTED.
    */
   public <T> T getProperty(PropertyNameList.PropertyName<T> name) throws WvcmException
   {
      if (properties.containsKey(name))
         return (T) properties.get(name);
      return (T) readLive(name);
   }

   public Object lookupProperty(PropertyNameList.PropertyName<?> name)
   {
      return properties.get(name);
   }

   public <T> void setProperty(PropertyNameList.PropertyName<T> name, T value)
   {
      properties.put(name, value);
   }

   public <V, U extends Collection<V>> void setProperty(PropertyNameList.PropertyName<U> name, U valuesToAdd, U valuesToRemove)
   {
      throw unsupported("setProperty");
   }

   public <T> void initProperty(PropertyNameList.PropertyName<T> name, T value)
   {
      properties.put(name, value);
   }

   public void forgetProperty(PropertyNameList.PropertyName<?> name)
   {
      properties.remove(name);
   }

   public void removeProperty(PropertyNameList.PropertyName<?> name)
   {
      properties.remove(name);
   }

   public PropertyNameList propertyNameList()
   {
      throw unsupported("propertyNameList");
   }

   public PropertyNameList updatedPropertyNameList()
   {
      throw unsupported("updatedPropertyNameList");
   }

   public String getComment() throws WvcmException
   {
      return (String) properties.get(COMMENT);
   }

   public void setComment(String comment)
   {
      properties.put(COMMENT, comment);
   }

   public String getDisplayName() throws WvcmException
   {
      String name = (String) properties.get(DISPLAY_NAME);
      return name != null ? name : location.lastSegment();
   }

   public void setDisplayName(String displayName)
   {
      properties.put(DISPLAY_NAME, displayName);
   }

   public String getContentIdentifier() throws WvcmException
   {
      return null;
   }

   public Date getCreationDate() throws WvcmException
   {
      return null;
   }

   public String getCreatorDisplayName() throws WvcmException
   {
      return null;
   }

   public Date getLastModified() throws WvcmException
   {
      return null;
   }

   /**
    * Here every resource gets an empty parent list, whereas WVCM's parent list holds each folder
    * that has a binding to the resource.
    */
   public ResourceList<Folder> getParentList() throws WvcmException
   {
      return provider.resourceList();
   }

   public Location getPathnameLocation() throws WvcmException
   {
      return location;
   }

   public String getResourceIdentifier() throws WvcmException
   {
      return location.string();
   }

   public long getContentLength() throws WvcmException
   {
      throw unsupported("getContentLength");
   }

   public String getContentCharacterSet() throws WvcmException
   {
      throw unsupported("getContentCharacterSet");
   }

   public void setContentCharacterSet(String characterSet)
   {
      throw unsupported("setContentCharacterSet");
   }

   public Locale getContentLanguage() throws WvcmException
   {
      throw unsupported("getContentLanguage");
   }

   public void setContentLanguage(Locale language)
   {
      throw unsupported("setContentLanguage");
   }

   public String getContentType() throws WvcmException
   {
      throw unsupported("getContentType");
   }

   public void setContentType(String contentType)
   {
      throw unsupported("setContentType");
   }

   public void setCreatorDisplayName(String creatorDisplayName)
   {
      throw unsupported("setCreatorDisplayName");
   }

   public List<String> getProviderList() throws WvcmException
   {
      throw unsupported("getProviderList");
   }

   public ResourceList<Folder> getWorkspaceFolderList() throws WvcmException
   {
      throw unsupported("getWorkspaceFolderList");
   }

   public Boolean getIsExecutable() throws WvcmException
   {
      throw unsupported("getIsExecutable");
   }

   public void setIsExecutable(Boolean isExecutable)
   {
      throw unsupported("setIsExecutable");
   }

   /**
    * Resources of one kind are equal when they are at the same location.
    */
   abstract String kind();

   public boolean equals(Object other)
   {
      return other instanceof CcResourceImpl && kind().equals(((CcResourceImpl) other).kind())
         && location.equals(((CcResourceImpl) other).location);
   }

   public int hashCode()
   {
      return location.hashCode();
   }

   public String toString()
   {
      return location.string();
   }

   private static final PropertyNameList.PropertyName<String> DISPLAY_NAME = new PropertyNameList.PropertyName<String>("display-name");
}
