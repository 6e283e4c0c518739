// Stand-in for javax.wvcm.Configuration of the JSR-147 (WVCM) client API, which is not served by
// any registry.
package javax.wvcm;

/**
 * The set of resources below a baseline-controlled folder.
 */
public interface Configuration extends Resource
{
}
