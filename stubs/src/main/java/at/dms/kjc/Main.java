// Stand-in for the command-line entry of the Kopi Java compiler (at.dms.kjc.Main), which is not
// served anywhere. It reads Kopi's options (--debug, --classpath, --encoding, --destination, -w0,
// source files) and hands the compile on to the JDK's compiler (javax.tools).
package at.dms.kjc;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles Java sources; messages go to the writer given at construction.
 */
public class Main
{
    private String compilerName;
    private PrintWriter out;

    public Main(String compilerName, PrintWriter out)
    {
        this.compilerName = compilerName;
        this.out = out;
    }

    /**
     * Compiles the sources named on the command line; true when they compiled.
     */
    public boolean run(String[] args)
    {
        KjcOptions options = new KjcOptions();
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if ("--debug".equals(arg))
                options.debug = true;
            else if ("--classpath".equals(arg) && i + 1 < args.length)
                options.classpath = unquote(args[++i]);
            else if ("--encoding".equals(arg) && i + 1 < args.length)
                options.encoding = args[++i];
            else if ("--destination".equals(arg) && i + 1 < args.length)
                options.destination = args[++i];
            else if ("-w0".equals(arg))
                options.noWarnings = true;
            else
                options.sources.addElement(arg);
        }
        // Only the options are read back from the environment, and its class reader and type
        // factory go unused; Kopi's own compile reads referenced classes through that environment.
        KjcEnvironment environment = createEnvironment(options);
        return compile(environment.getOptions());
    }

    /**
     * Creates the environment of a compile; subclasses choose how classes are read.
     */
    protected KjcEnvironment createEnvironment(KjcOptions options)
    {
        KjcClassReader reader = new KjcClassReader(getClass().getClassLoader(), new KjcSignatureParser());
        return new KjcEnvironment(reader, new KjcTypeFactory(reader, options.generic), options);
    }

    private boolean compile(KjcOptions options)
    {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // A runtime without the JDK's compiler, such as a bare JRE, gets no compile here and run
        // returns false, whereas Kopi compiles by itself without javac.
        if (compiler == null)
        {
            out.println("no Java compiler available in this runtime");
            out.flush();
            return false;
        }
        Vector javacOptions = new Vector();
        if (options.debug)
            javacOptions.addElement("-g");
        if (options.classpath != null)
        {
            javacOptions.addElement("-classpath");
            javacOptions.addElement(options.classpath);
        }
        if (options.encoding != null)
        {
            javacOptions.addElement("-encoding");
            javacOptions.addElement(options.encoding);
        }
        if (options.destination != null)
        {
            javacOptions.addElement("-d");
            javacOptions.addElement(options.destination);
        }
        if (options.noWarnings)
            javacOptions.addElement("-nowarn");
        File[] files = new File[options.sources.size()];
        for (int i = 0; i < files.length; i++)
            files[i] = new File((String) options.sources.elementAt(i));
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
        try
        {
            boolean result = compiler.getTask(out, fileManager, null, javacOptions, null,
                fileManager.getJavaFileObjects(files)).call().booleanValue();
            out.flush();
            return result;
        }
        finally
        {
            try
            {
                fileManager.close();
            }
            catch (java.io.IOException e)
            {
            }
        }
    }

    /**
     * A path given in quotes, as the quoting shells of Kopi's callers pass it, loses the quotes.
     */
    private static String unquote(String value)
    {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
            return value.substring(1, value.length() - 1);
        return value;
    }
}
