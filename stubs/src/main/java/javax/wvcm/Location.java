// Stand-in for javax.wvcm.Location of the JSR-147 (WVCM) client API, which is not served by any
// registry: the address of a resource.
package javax.wvcm;

/**
 * The address of a resource in its provider's namespace.
 */
public interface Location
{
   public Location child(String bindingName);

   /**
    * Null for the root.
    */
   public Location parent();

   public String lastSegment();

   /**
    * The location as a path string.
    */
   public String string();
}
