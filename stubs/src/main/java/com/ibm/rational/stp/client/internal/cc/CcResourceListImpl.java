// Stand-in for the resource list of the ClearCase WVCM provider (a proprietary client that cannot
// be had).
package com.ibm.rational.stp.client.internal.cc;

import java.util.ArrayList;
import java.util.Iterator;

import javax.wvcm.Feedback;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.WvcmException;

/**
 * A list of resources; reading its properties reads those of each resource in turn.
 */
class CcResourceListImpl<T extends Resource> extends ArrayList<T> implements ResourceList<T>
{
   /**
    * Every resource is read before the iterator is returned, so the first failing resource makes
    * this call throw, whereas a WVCM response iterator reports each resource's failure from
    * next().
    */
   public ResponseIterator<T> doReadProperties(Feedback feedback) throws WvcmException
   {
      final ArrayList<T> read = new ArrayList<T>();
      for (T resource : this)
         read.add((T) resource.doReadProperties(feedback));
      final Iterator<T> iterator = read.iterator();
      return new ResponseIterator<T>()
      {
         public boolean hasNext()
         {
            return iterator.hasNext();
         }

         public T next() throws WvcmException
         {
            return iterator.next();
         }

         public void release()
         {
         }
      };
   }
}
