/*
 * Reads WVCM properties in fixed request sets built once when the class loads, one set for each
 * kind of read. Single resources get a set chosen by type: workspaces fetch only their checkout
 * list and folders also fetch their child list. Resource lists go through the protected
 * readProperties, which sends one request for the whole list and returns the provider's response
 * iterator; the status, lock status and history reads differ only in the set they pass.
 * readProperty fetches one named property and returns its value.
 */
package com.quarilix.repository.scm.wvcm;

import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

/**
 * A default implementation.
 */
public class NdWvcmPropertyReader
   implements NdWvcmPropertyRequest
{

   /**
    * Each set below is shared by all instances and all calls, so changing one changes every read
    * that uses it.
    */
   private static final PropertyRequestItem.PropertyRequest checkoutListRequest;
   private static final PropertyRequestItem.PropertyRequest defaultRequest;
   private static final PropertyRequestItem.PropertyRequest folderRequest;
   private static final PropertyRequestItem.PropertyRequest statusRequest;
   private static final PropertyRequestItem.PropertyRequest lockStatusRequest;
   private static final PropertyRequestItem.PropertyRequest historyRequest;
   private static final PropertyRequestItem.PropertyRequest checkoutStateRequest;

   static
   {
      checkoutListRequest = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]
         {
            Workspace.WORKSPACE_CHECKOUT_LIST,
         }
      );
      // Basic identity and version-control flags plus the workspace, child map and parent list of
      // a resource.
      defaultRequest = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]
         {
            ControllableResource.WORKSPACE,
            Folder.CHILD_MAP,
            Resource.PARENT_LIST,
            Resource.RESOURCE_IDENTIFIER,
            ControllableResource.IS_VERSION_CONTROLLED,
            ControllableResource.IS_VERSION_CONTROLLABLE,
            ControllableResource.IS_CHECKED_OUT,
         }
      );
      // The default set plus CHILD_LIST, so reading a folder also fetches its children.
      folderRequest = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]
         {
            ControllableResource.WORKSPACE,
            Folder.CHILD_MAP,
            Resource.PARENT_LIST,
            Resource.RESOURCE_IDENTIFIER,
            ControllableResource.IS_VERSION_CONTROLLED,
            ControllableResource.IS_VERSION_CONTROLLABLE,
            ControllableResource.IS_CHECKED_OUT,
            Folder.CHILD_LIST,
         }
      );
      // Adds modification time and content identifier, then nests into the checked-out version
      // (name, content, modification time) and the checked-in version (name and successors), so
      // one request can compare local state with the versions.
      statusRequest = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]
         {
            ControllableResource.WORKSPACE,
            Folder.CHILD_MAP,
            Resource.PARENT_LIST,
            Resource.LAST_MODIFIED,
            Resource.CONTENT_IDENTIFIER,
            Resource.RESOURCE_IDENTIFIER,
            ControllableResource.IS_VERSION_CONTROLLED,
            ControllableResource.IS_VERSION_CONTROLLABLE,
            ControllableResource.IS_CHECKED_OUT,
            ControllableResource.CHECKED_OUT.nest(new PropertyRequestItem[]
               {
                  Version.VERSION_NAME,
                  Resource.CONTENT_IDENTIFIER,
                  Resource.LAST_MODIFIED,
               }
            ),
            ControllableResource.CHECKED_IN.nest(new PropertyRequestItem[]
               {
                  Version.VERSION_NAME,
                  Version.SUCCESSOR_LIST,
               }
            ),
         }
      );
      // Goes from the checked-in version to its checkout list and then to each checkout's creator,
      // which shows who else has the version checked out.
      lockStatusRequest = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]
         {
            ControllableResource.WORKSPACE,
            ControllableResource.IS_VERSION_CONTROLLED,
            ControllableResource.IS_CHECKED_OUT,
            Resource.RESOURCE_IDENTIFIER,
            ControllableResource.CHECKED_IN.nest(new PropertyRequestItem[]
               {
                  Version.CHECKOUT_LIST.nest(new PropertyRequestItem[]
                     {
                        Resource.CREATOR_DISPLAY_NAME,
                     }
                  ),
               }
            ),
         }
      );
      // Nests through the version history's child list so each version returns its name, parents,
      // comment, creation date and creator in the same response.
      historyRequest = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]
         {
            ControllableResource.VERSION_HISTORY.nest(new PropertyRequestItem[]
               {
                  Folder.CHILD_LIST.nest(new PropertyRequestItem[]
                     {
                        Version.VERSION_NAME,
                        Resource.PARENT_LIST,
                        Resource.COMMENT,
                        Resource.CREATION_DATE,
                        Resource.CREATOR_DISPLAY_NAME,
                     }
                  ),
               }
            ),
         }
      );
      // Combines the version-control flags, the checked-in version, the history's child list and
      // the checked-out version's creator and content in one request.
      checkoutStateRequest = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]
         {
            ControllableResource.IS_VERSION_CONTROLLED,
            ControllableResource.IS_VERSION_CONTROLLABLE,
            ControllableResource.CHECKED_IN,
            ControllableResource.VERSION_HISTORY.nest(new PropertyRequestItem[]
               {
                  Folder.CHILD_LIST,
               }
            ),
            Resource.CONTENT_IDENTIFIER,
            Resource.CREATOR_DISPLAY_NAME,
            ControllableResource.IS_CHECKED_OUT,
            ControllableResource.CHECKED_OUT.nest(new PropertyRequestItem[]
               {
                  Resource.CREATOR_DISPLAY_NAME,
                  Resource.CONTENT_IDENTIFIER,
               }
            ),
         }
      );
   }

   public Resource readProperties(Resource resource) throws WvcmException
   {
      // Workspace is tested before Folder, so a resource that is both gets only the checkout list.
      if (resource instanceof Workspace)
         return resource.doReadProperties(checkoutListRequest);
      else if (resource instanceof Folder)
         return resource.doReadProperties(folderRequest);
      else
         return resource.doReadProperties(defaultRequest);
   }

   public ResourceList.ResponseIterator readProperties(ResourceList resources) throws WvcmException
   {
      return readProperties(resources, defaultRequest);
   }

   public Object readProperty(Resource resource, PropertyNameList.PropertyName propertyName) throws WvcmException
   {
      // Sends a request for the one property, then reads the value from the resource that comes
      // back rather than from the argument.
      return requestProperty(resource, propertyName).getProperty(propertyName);
   }

   public Resource requestProperty(Resource resource, PropertyNameList.PropertyName propertyName) throws WvcmException
   {
      // Builds a new single-item request on every call instead of using one of the static sets.
      return resource.doReadProperties(new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[]{ propertyName }));
   }

   public ResourceList.ResponseIterator readStatusProperties(ResourceList resources) throws WvcmException
   {
      return readProperties(resources, statusRequest);
   }

   public ResourceList.ResponseIterator readLockStatusProperties(ResourceList resources) throws WvcmException
   {
      return readProperties(resources, lockStatusRequest);
   }

   public ResourceList.ResponseIterator readHistoryProperties(ResourceList resources) throws WvcmException
   {
      return readProperties(resources, historyRequest);
   }

   public ResourceList.ResponseIterator readAncestralHistoryProperties(ResourceList resources, String location) throws WvcmException
   {
      return readProperties(resources, historyRequest);
   }

   protected ResourceList.ResponseIterator readProperties(ResourceList resources, PropertyRequestItem.PropertyRequest request) throws WvcmException
   {
      // All list reads end here, so overriding this one method changes how every list request is
      // sent.
      return resources.doReadProperties(request);
   }
}
