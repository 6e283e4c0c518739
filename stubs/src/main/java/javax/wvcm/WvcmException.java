// Stand-in for javax.wvcm.WvcmException of the JSR-147 (WVCM) client API, which is not served by
// any registry. Unchecked here, because the callers' iterators throw it from Iterator.next.
package javax.wvcm;

/**
 * The failure of a WVCM operation, with its reason and the resource it concerns.
 */
public class WvcmException extends RuntimeException
{
   private final Resource resource;
   private final ReasonCode reasonCode;

   public WvcmException(String message, Resource resource, ReasonCode reasonCode, Throwable... nestedExceptions)
   {
      super(message, nestedExceptions != null && nestedExceptions.length > 0 ? nestedExceptions[0] : null);
      this.resource = resource;
      this.reasonCode = reasonCode;
   }

   public ReasonCode getReasonCode()
   {
      return reasonCode;
   }

   public Resource getResource()
   {
      return resource;
   }

   /**
    * Only four reason codes here; the WVCM API's ReasonCode lists many more failure reasons.
    */
   public enum ReasonCode
   {
      ABORTED,
      CANNOT_CREATE_AT_THIS_LOCATION,
      CANNOT_MODIFY_VERSION,
      NOT_FOUND
   }
}
