// Stand-in for javax.wvcm.Provider of the JSR-147 (WVCM) client API, which is not served by any
// registry.
package javax.wvcm;

/**
 * The connection to a versioning server through which resources are reached.
 */
public interface Provider
{
   public <T extends Resource> ResourceList<T> resourceList(T... resources);
}
