/*
 * Reads command-line options, configures a Java model exporter, and exports one template
 * hierarchy. When a location is given, it opens a file repository through an options table;
 * otherwise it opens the repository class named by -class. Output directory, package and
 * compatibility settings are applied to the exporter before the export call. The -template value
 * is split on the separator characters into path components that form the exported location.
 * execute returns 0 after help or an export, and 1 when -template is missing.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.com.VbrFileParser;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.deploy.java.NdInnovatorJavaModelExporter;
import com.quarilix.util.NdCommandLineUtil;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Command line utility for exporting a repository template hierarchy as a Java model.
 */
public class NdInnovatorModelExporterUtil extends NdCommandLineUtil {
	/**
	 * Constructs an util with the specified arguments.
	 * 
	 * @param args the command line arguments
	 */
	protected NdInnovatorModelExporterUtil(String[] args) {
		super(args, true);
	}

	protected void showUsage() {
		System.out.println(NdStrings.formatWithOne("InnovatorModelExporterUsage", getClass().getName()));
		System.out.println();
		System.out.println(NdStrings.getString("InnovatorModelExporterArgs"));
	}

	protected int execute() throws Exception {
		if (hasArg("-help")){
			showUsage();
			return 0;
		}
		
		String baseLocation = getArg("-location");

		String repositoryName = getArg("-name");
		// A location alone is enough, so the name defaults to empty; it is later stored in a
		// Hashtable, which rejects null values.
		if (repositoryName == null && baseLocation != null)
			repositoryName = "";
		if (repositoryName == null && baseLocation == null)
			System.err.println(NdStrings.getString("RepositoryNameOrLocationRequired"));

		String templateName = getArg("-template");
		if (templateName == null) {
			showUsage();
			return 1;
		}

		String separatorChar = getArg("-separatorChar");
		if (separatorChar == null)
			separatorChar = ",";

		String repositoryClassName = getArg("-class");
		if (baseLocation == null && repositoryClassName == null)
			System.err.println(NdStrings.getString("RepositoryClassRequired"));
		
		String outputDir = getArg("-dir");
		if (outputDir == null)
			outputDir = ".";

		boolean compatible = hasArg("-compatible");
		String packageName = getArg("-package");
		
		boolean comEnabled = hasArg("-com");
		String vbrFile = getArg("-vbrFile");
		String userID = getArg("-user");

		NdInnovatorJavaModelExporter exporter = new NdInnovatorJavaModelExporter();
		
		if (comEnabled) {
			exporter.setCOMSupportEnabled(true);
			// The registration info is parsed from the vbr file only when COM support is requested
			// and a file is named.
			if (vbrFile != null)
				exporter.setCOMRegistrationInfo(new VbrFileParser(vbrFile).parseRegistrationInfo());
		}

		if (baseLocation != null) {
			Hashtable options = new Hashtable();
			options.put("com.quarilix.repository.file.baselocation", baseLocation);
			options.put("com.quarilix.repository.base.repositoryname", repositoryName);
			// The user id enters the options only when it is non-empty, so an empty -user value is
			// ignored.
			if (userID != null && userID.length() != 0)
				options.put("file.repository.user.id", userID);
			exporter.openFileRepository(options);
		}
		else {
			exporter.openRepository(repositoryClassName, repositoryName);
		}
		
		exporter.setBaseOutputDirName(outputDir);
		if (packageName != null)
			exporter.setBasePackageName(packageName);

		if (compatible)
			exporter.setCompatible(true);

		// StringTokenizer treats each character of separatorChar as a delimiter and drops empty
		// tokens: "a,,b" with the default "," gives the two components {"a", "b"}.
		StringTokenizer tokenizer = new StringTokenizer(templateName, separatorChar);
		String[] components = new String[tokenizer.countTokens()];
		for (int i = 0; i < components.length; i++) {
			components[i] = tokenizer.nextToken();
		}
		
		exporter.exportTemplateHierarchy(NdLocationFactory.createLocation(components, true));
		
		return 0;
	}

	/**
	 * Main entry point to the utility as a console application.
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		System.exit(new NdInnovatorModelExporterUtil(args).doExecute());
	}
}
