// Stand-in for the plug-in interface of the old Jasper JSP compiler
// (org.apache.jasper.compiler.JavaCompiler), through which Jasper hands a generated servlet
// source to a Java compiler. No such Jasper is served; the interface is as its plug-ins use it.
package org.apache.jasper.compiler;

import java.io.OutputStream;

/**
 * A Java compiler as Jasper drives it: settings first, then one compile per source file.
 */
public interface JavaCompiler
{
    void setCompilerPath(String compilerPath);

    void setEncoding(String encoding);

    void setClasspath(String classpath);

    void setOutputDir(String outputDir);

    void setMsgOutput(OutputStream msgOutput);

    void setClassDebugInfo(boolean classDebugInfo);

    /**
     * Compiles the source file; true when it compiled.
     */
    boolean compile(String source);
}
