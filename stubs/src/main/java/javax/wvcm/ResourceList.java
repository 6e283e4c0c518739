// Stand-in for javax.wvcm.ResourceList of the JSR-147 (WVCM) client API, which is not served by
// any registry.
package javax.wvcm;

import java.util.Iterator;
import java.util.List;

/**
 * A list of resources whose properties can be read in one request.
 */
public interface ResourceList<T extends Resource> extends List<T>
{
   public ResponseIterator<T> doReadProperties(Feedback feedback) throws WvcmException;

   /**
    * The resources a list request answers with, each holding the properties read.
    */
   public interface ResponseIterator<T> extends Iterator<T>
   {
      public boolean hasNext();

      public T next() throws WvcmException;

      public void release();
   }
}
