// Stand-in for the Kopi Java compiler's class-file signature parser (at.dms.kjc), which is not
// served anywhere. The compile is handed on to javax.tools, which reads signatures itself.
package at.dms.kjc;

/**
 * Reads type signatures from class files.
 */
public class KjcSignatureParser
{
    public KjcSignatureParser()
    {
    }
}
