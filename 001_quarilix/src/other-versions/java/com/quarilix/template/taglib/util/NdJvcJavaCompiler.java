package com.quarilix.template.taglib.util;

/**
 * Java compiler used by Jasper that runs the jvc command.
 *
 */
public class NdJvcJavaCompiler extends NdBaseJavaCompiler {
	public NdJvcJavaCompiler() {
		super();
		setCompilerPath("jvc");
	}

	public boolean compile(String path) {
		// Options that are switched off are passed as empty arguments, and "/d" and dir go as
		// separate arguments.
		return runCommand(new String[] {getCompilerPath(),
				getClassDebugInfo()?"/g":"",
				"/cp:p", "\"" + getClasspath() + "\"",
				getOutputDir() != null ? "/d" : "",
				getOutputDir() != null ? getOutputDir() : "",
				"/nologo",
				"/nowarn",
				path});
	}
}
