/*
 * Compiles one source file inside this JVM with the kjc compiler. compile turns the inherited
 * settings into an argument array and runs a KopiMain whose messages go to the message output
 * stream, which must be set beforehand. KopiMain swaps in a class reader backed by
 * KopiClassLoader.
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

/**
 * Class for Java compilers used by Jasper.
 *
 */
public class NdKopiJavaCompiler extends NdBaseJavaCompiler {
	/**
	 * Static, so compilations from all instances run one at a time.
	 */
	private static final Object LOCK = new Object();

	public NdKopiJavaCompiler() {
		super();
	}

	public boolean compile(String path) {
		Vector args = new Vector();

		// For example, with debug info, no encoding and output dir "out", the arguments are
		// --debug --classpath cp --destination out -w0 path.
		if (getClassDebugInfo()) {
			args.addElement("--debug");
		}
		args.addElement("--classpath");
		args.addElement(getClasspath());
		if (getEncoding() != null) {
			args.addElement("--encoding");
			args.addElement(getEncoding());
		}
		String outputDir = getOutputDir();
		if (outputDir != null) {
			args.addElement("--destination");
			args.addElement(outputDir);
		}
		args.addElement("-w0");  // NOWARN
		args.addElement(path); // source file

		String[] javaArgs = new String[args.size()];
		args.copyInto(javaArgs);
		synchronized(LOCK) {
			Main main = new KopiMain(null,
					new PrintWriter(getMsgOutput()));
			return main.run(javaArgs);
		}
	}

	private static class KopiMain extends Main {
		public KopiMain(String name, PrintWriter printwriter) {
			super(name, printwriter);
		}

		protected KjcEnvironment createEnvironment(KjcOptions options) {
			KjcClassReader reader = new KjcClassReader(new KopiClassLoader(),
					new KjcSignatureParser());
			return new KjcEnvironment(reader,
					new KjcTypeFactory(reader, options.generic),
					options);
		}
	}

	private static class KopiClassLoader extends ClassLoader {
		/**
		 * Resolves every class through the system class loader.
		 */
		protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			return findSystemClass(name);
		}
	}
}
