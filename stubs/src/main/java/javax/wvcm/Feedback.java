// Stand-in for javax.wvcm.Feedback of the JSR-147 (WVCM) client API, which is not served by any
// registry: the marker type of the optional request argument of every WVCM operation.
package javax.wvcm;

/**
 * What an operation is asked to report back; a property request is one.
 */
public interface Feedback
{
}
