// Stand-in for the options of the Kopi Java compiler (at.dms.kjc), which is not served anywhere.
// The options are those its command line takes; the compile itself is handed on to javax.tools.
package at.dms.kjc;

import java.util.Vector;

/**
 * The options of one compile, read from the command line by {@link Main}.
 */
public class KjcOptions
{
    /** Whether generic types are read from class files. */
    public boolean generic;
    public boolean debug;
    public String classpath;
    public String encoding;
    public String destination;
    public boolean noWarnings;
    public Vector sources = new Vector();
}
