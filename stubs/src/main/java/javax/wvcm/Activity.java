// Stand-in for javax.wvcm.Activity of the JSR-147 (WVCM) client API, which is not served by any
// registry.
package javax.wvcm;

/**
 * A unit of change that versions are made in.
 */
public interface Activity extends Resource
{
}
