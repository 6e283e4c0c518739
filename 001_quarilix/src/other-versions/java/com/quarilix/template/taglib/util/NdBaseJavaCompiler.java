package com.quarilix.template.taglib.util;

import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.jasper.compiler.JavaCompiler;

/**
 * Base class for Java compilers used by Jasper.
 *
 */
public abstract class NdBaseJavaCompiler implements JavaCompiler {
	private String encoding;
	private String classpath;
	private String compilerPath;
	private String outputDir;
	private OutputStream msgOutput;
	private boolean classDebugInfo;

	public void setCompilerPath(String jc) {
		compilerPath = jc;
	}

	public String getCompilerPath() {
		return compilerPath;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setOutputDir(String dir) {
		outputDir = dir;
	}

	public String getOutputDir() {
		return outputDir;
	}

	public void setMsgOutput(OutputStream stream) {
		msgOutput = stream;
	}

	/**
	 * Get where the compiler's messages go.
	 */
	public OutputStream getMsgOutput() {
		return msgOutput;
	}

	public void setClassDebugInfo(boolean debugInfo) {
		classDebugInfo = debugInfo;
	}

	public boolean getClassDebugInfo() {
		return classDebugInfo;
	}

	/**
	 * Subclasses return whether the source file at path compiled.
	 */
	public abstract boolean compile(String path) ;

	/**
	 * Run a command and wait until it is done.
	 *
	 * @param cmd The command to run.
	 * @return whether the command was successful or not.
	 */
	protected boolean runCommand(String[] cmd) {
		// The error stream and standard output are both copied to msgOutput, which must be set
		// first.
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			byte[] data = NdIOUtil.readAllBytes(p.getInputStream());
			p.waitFor();
			int exitValue = p.exitValue();
			msgOutput.write(data);
			p.destroy();
			// Success means exit code 0. An I/O error or an interruption returns false.
			return exitValue == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
