// Stand-in for the compile environment of the Kopi Java compiler (at.dms.kjc), which is not
// served anywhere. The compile is handed on to javax.tools.
package at.dms.kjc;

/**
 * The class reader, type factory and options of one compile.
 */
public class KjcEnvironment
{
    private KjcOptions options;

    /**
     * Only the options are kept, and the reader and type factory are dropped, unlike Kopi's
     * environment, which holds them for the compile.
     */
    public KjcEnvironment(KjcClassReader classReader, KjcTypeFactory typeFactory, KjcOptions options)
    {
        this.options = options;
    }

    public KjcOptions getOptions()
    {
        return options;
    }
}
