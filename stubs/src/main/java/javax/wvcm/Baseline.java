// Stand-in for javax.wvcm.Baseline of the JSR-147 (WVCM) client API, which is not served by any
// registry.
package javax.wvcm;

/**
 * A recorded state of a configuration.
 */
public interface Baseline extends Resource
{
}
