// Stand-in for the Kopi Java compiler's class reader (at.dms.kjc), which is not served anywhere.
// The compile is handed on to javax.tools, which reads the classes of its class path itself.
package at.dms.kjc;

/**
 * Reads the classes that compiled sources refer to, through a class loader.
 */
public class KjcClassReader
{
    /**
     * Empty body: the loader and parser are ignored and no class is read, whereas Kopi's class
     * reader loads classes through them.
     */
    public KjcClassReader(ClassLoader loader, KjcSignatureParser signatureParser)
    {
    }
}
