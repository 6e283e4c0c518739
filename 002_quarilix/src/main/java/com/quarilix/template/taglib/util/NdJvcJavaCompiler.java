package com.quarilix.template.taglib.util;

public class NdJvcJavaCompiler extends NdBaseJavaCompiler
{
    public NdJvcJavaCompiler ()
    {
	setCompilerPath("jvc");
    }

    public boolean compile (String javaFileName)
    {
        // Unused options become empty-string arguments rather than being dropped, and "/d" and
        // the directory are passed as separate arguments.
        String cmd[] =
        {
            getCompilerPath(),
            getClassDebugInfo() ? "/g" : "",
            "/cp:p",
            "\"" + (getClasspath()) + "\"",
	    getOutputDir() != null ? "/d" : "",
	    getOutputDir() != null ? getOutputDir() : "",
            "/nologo",
            "/nowarn",
            javaFileName
        };

        return runCommand(cmd);
    }
}
