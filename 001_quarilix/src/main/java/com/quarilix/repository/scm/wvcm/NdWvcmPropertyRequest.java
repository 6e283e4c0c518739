package com.quarilix.repository.scm.wvcm;

import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.WvcmException;

/**
 * Group requests of properties for resource lists.
 */
public interface NdWvcmPropertyRequest
{

   /**
    * Request properties for the specified resource.
    *
    * @param resource Resource to read
    * @return The resource with properties
    */
   public Resource readProperties(Resource resource) throws WvcmException;

   /**
    * Request properties for the resources.
    *
    * @param list The list of resources
    * @return An iterator for the results
    *
    * @exception WvcmException With error message
    */
   public ResourceList.ResponseIterator readProperties(ResourceList list) throws WvcmException;

   /**
    * Request a value for a property.
    *
    * @param resource Resource containing property
    * @param name Property name within resource
    * @return The value of the property
    */
   public Object readProperty(Resource resource, PropertyNameList.PropertyName name) throws WvcmException;

   /**
    * Request a proxy for the property.
    *
    * @param resource Resource containing property
    * @param name Property name within resource
    * @return A resource containing the property
    */
   public Resource requestProperty(Resource resource, PropertyNameList.PropertyName name) throws WvcmException;

   /**
    * Request properties for the resources.
    *
    * @param list The list of resources
    * @return An iterator for the results
    *
    * @exception WvcmException With error message
    */
   public ResourceList.ResponseIterator readStatusProperties(ResourceList list) throws WvcmException;

   /**
    * Request properties for lock status.
    *
    * @param list The list of resources
    * @return An iterator for the results
    *
    * @exception WvcmException With error message
    */
   public ResourceList.ResponseIterator readLockStatusProperties(ResourceList list) throws WvcmException;

   /**
    * Request properties for the version history.
    *
    * @param list The list of resources
    * @return An iterator for the results
    *
    * @exception WvcmException With error message
    */
   public ResourceList.ResponseIterator readHistoryProperties(ResourceList list) throws WvcmException;

   /**
    * Read history properties for the items in the list.
    *
    * @param list The list of resources
    * @param name The name of the precursor version
    * @return An iterator over the responses from the request
    *
    * @exception WvcmException With error message
    */
   public ResourceList.ResponseIterator readAncestralHistoryProperties(ResourceList list, String name) throws WvcmException;
}
