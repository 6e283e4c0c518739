// Stand-in for the Kopi Java compiler's type factory (at.dms.kjc), which is not served anywhere.
// The compile is handed on to javax.tools.
package at.dms.kjc;

/**
 * Creates the types of a compile from the classes the class reader reads.
 */
public class KjcTypeFactory
{
    public KjcTypeFactory(KjcClassReader reader, boolean generic)
    {
    }
}
