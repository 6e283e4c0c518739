/*
 * Compiles one Java source file inside the running JVM with the Kopi compiler rather than by
 * launching a process. compile turns the inherited settings into an argument array and runs a
 * KopiCompilerMain on it while holding a static lock, with messages written to msgOutput. That
 * Main builds its environment so that every class is loaded through the system class loader.
 */
package com.quarilix.template.taglib.util;

import at.dms.kjc.KjcClassReader;
import at.dms.kjc.KjcEnvironment;
import at.dms.kjc.KjcOptions;
import at.dms.kjc.KjcSignatureParser;
import at.dms.kjc.KjcTypeFactory;
import at.dms.kjc.Main;

import java.io.PrintWriter;
import java.util.Vector;

public class NdKopiJavaCompiler extends NdBaseJavaCompiler
{
    /**
     * Static, so the lock is shared by every instance and only one compile through this class runs
     * at a time.
     */
    private static final Object lock = new Object();

    public boolean compile (String javaFileName)
    {
        // Example: debug on, classpath lib, no encoding, output dir out and file A.java give
        // --debug --classpath lib --destination out -w0 A.java.
        Vector vec = new Vector();
        if (getClassDebugInfo())
           vec.addElement("--debug");
        vec.addElement("--classpath");
        // The classpath is passed unquoted as one argument; a null classpath becomes "null".
        vec.addElement(String.valueOf(getClasspath()));
        if (getEncoding() != null)
        {
           vec.addElement("--encoding");
           vec.addElement(getEncoding());
        }
        String outputDir = getOutputDir();
        if (outputDir != null)
        {
           vec.addElement("--destination");
           vec.addElement(outputDir);
        }
        vec.addElement("-w0"); // suppress warnings categ.
        vec.addElement(javaFileName);

        String[] commands = new String[vec.size()];
        vec.copyInto(commands);
        boolean result;
        // Compiles are serialized on a shared lock
        synchronized (lock)
        {
           PrintWriter logOut;
           logOut = new PrintWriter(getMsgOutput());
           Main main = new KopiCompilerMain(null, logOut);
           result = main.run(commands);
        }
        return result;
    }

    private static class KopiCompilerMain extends Main
    {
       public KopiCompilerMain (String compilerName, PrintWriter out)
       {
          super(compilerName, out);
       }

       protected KjcEnvironment createEnvironment (KjcOptions options)
       {
         KjcClassReader reader;
         KjcTypeFactory typeFactory;

         reader = new KjcClassReader(
                          new SystemDelegatingClassLoader(),
                          new KjcSignatureParser());
         typeFactory = new KjcTypeFactory(reader, options.generic);
         return new KjcEnvironment(reader, typeFactory, options);
       }
    }

    private static class SystemDelegatingClassLoader extends ClassLoader
    {
       protected Class loadClass (String className, boolean resolve)
          throws ClassNotFoundException
       {
          // The resolve flag is not used; each lookup goes straight to findSystemClass.
          return findSystemClass(className);
       }
    }
}
