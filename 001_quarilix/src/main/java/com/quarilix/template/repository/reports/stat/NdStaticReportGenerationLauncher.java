package com.quarilix.template.repository.reports.stat;

import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.reports.NdReportConfig;
import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.template.repository.reports.NdReportGenerationLauncher;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdHashMap;

import java.io.File;
import java.util.Enumeration;

/**
 * This is the entry for generating a report from the console.
 */
public class NdStaticReportGenerationLauncher extends NdReportGenerationLauncher
	implements NdStaticReportConstants {

	// class loading context used to load the repository connection
	private NdClassLoadingContext classLoadingContext = null;
	
	/**
	 * Create an instance of the NdStaticReportGenerationLauncher.
	 */
	public NdStaticReportGenerationLauncher()
	{
		// One class loading context is built per launcher and reused to load repository
		// connections.
		classLoadingContext = 
			NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(
				new ApplicationEnvironment("nd.advisor.devutil"), null);
	}
	
	/**
	 * This will open and return the RomConnectionManager for this set of 
	 * actions
	 * @param uriPath the path to the repository connection file to open
	 * @return the opened RomConnectionManager instance
	 */
	private NdRomConnectionManager openRepositoryManager(String uriPath) 
															throws NdReportException {
		
		NdRepositoryConnection newConnection = null;
		NdRomConnectionManager manager = null;
		
		//check to see if this is a valid argument
		if ((uriPath == null) ||
			(uriPath.length() == 0) ||
			uriPath.startsWith("-")) {
				
			throw new NdReportException(NdStrings.getMessage(
					"InvalidConnectionPath"));
			
		}
		
		//try to actually load the repository manager
		try {
			//check to see if the URI location can be found on the system
			File theFile = new File(uriPath);
			// A missing file leaves newConnection null, and instanceof is then false. So a missing
			// path and a non-workspace connection both end in the same load error.
			if (theFile.exists()) {			
				newConnection = NdRepositoryConnectionLoader.
						getDefaultConnectionLoader(classLoadingContext).
								load(uriPath);
			}

			//check to see if the location on disk corresponded to a ND
			// workspace
			if (newConnection instanceof NdWorkspaceConnection) {
				
				//open the repository connection
				manager = NdRomFactory.newRepositoryConnectionManager(
						(NdWorkspaceConnection) newConnection);
				manager.connect(0);
			
			//otherwise signal a error has occurred			
			} else {
				throw new NdReportException(NdStrings.formatMessage1(
					"FailedLoadingRepositoryConnectionFrom", uriPath));
			}
			
		} catch (NdRomConnectionException romConnExcp) {
			throw new NdReportException(romConnExcp);
		} catch (NdRepositoryException repExcp) {
			throw new NdReportException(repExcp);
		} catch (NdRomException romExcp) {
			throw new NdReportException(romExcp);
		}
		return manager;
	}

	/**
	 * This will open and return the project that is located by the passed in
	 * argument.
	 *
	 * @param manager the open manager for the connection
	 * @param projName the name of the project to load
	 * @return the opened NdPromProject
	 * @throws NdReportException if the project specified by the argument
	 * cannot be found.
	 */
	private NdPromProject loadProject(NdRomConnectionManager manager, String projName)
													throws NdReportException {
		
		NdPromProject promProject = null;
		try {
			promProject = null;

			NdRomConnectionContext context = manager.getConnectionContext();

			NdLocation loc = NdLocationFactory.createLocation(projName);
			
			//locate the project driven by the argument
			NdRomEntry tempEntry = context.getRoot().lookupEntry(loc);
			// A null lookup result or a non-project entry both fail the instanceof test and report
			// an invalid location.
			if (tempEntry instanceof NdRomProject) {
				
				promProject = 
					context.getProjectFactory().createProject((NdRomProject) tempEntry);
			} else {
				throw new NdReportException(NdStrings.formatMessage1(
					"IsNotAValidProjectLocation", loc.toString()));
			}
		} catch (NdRomConnectionException romConnExcp) {
			throw new NdReportException(romConnExcp);
		} catch (NdRomException romExcp) {
			throw new NdReportException(romExcp);
		}
		return promProject;
	}

	/**
	 * If any errors occurred, spit them out to System.err.
	 *
	 * @param templateReportDetails NdStaticReportDetails whose errors are printed
	 */
	private void printErrors(NdStaticReportDetails templateReportDetails) {
		Exception[] exceptions = templateReportDetails.getExceptions();
		int count = exceptions.length;
		// Nothing is printed when no exceptions were recorded, and only the messages are printed,
		// without stack traces.
		if (count > 0) {
			System.err.println();
			System.err.println("With " + // $NON-NLS-1$
								(count) + " errors:"); // $NON-NLS-1$

			for (int i=0; i<count; i++) {
				System.err.println(exceptions[i].getMessage());
			}
		}
	}

	/**
	 * Print the names of the files in the content map and whether each
	 * one is text or binary.
	 * <p>
	 * @param map HashMap reference.
	 */
	private void printContentMap(NdHashMap map) {
		Enumeration keys = map.keys();
		while (keys.hasMoreElements()) {
			String nextFileName = (String) keys.nextElement();
			Object contentObj = map.get(nextFileName);

			System.out.print(nextFileName + ":\t");

			// String content is reported as TEXT; any other content object is reported as BINARY.
			if (contentObj instanceof String) {
				System.out.println("TEXT");
			}
			else {
				System.out.println("BINARY");
			}
		}
	}

	/**
	 * Display the usage of this class when the console arguments are wrong.
	 */
	protected static void displayUsage() {
		System.err.println(NdStrings.getMessage("ReportGenerationUsage")); // $NON-NLS-1$
	}

	/**
	 * Main entry point when invoked from the console.
	 */
	public void generate(String[] originalArguments) {

		NdRomConnectionManager manager = null;
		
		// Report configuration items
		NdReportConfig config = new NdReportConfig();
		
		// reports generated from the console are content reports
		config.setProperty("reportType", "contentReport");

		// arguments that indicate the project and connection to open to
		// generate the report from
		String projName = null;
		String uriPath = null;

		// Each flag consumes the following argument as its value. Any other argument becomes the
		// project name, and the last such argument wins.
		if (originalArguments.length > 0) {
			for (int i = 0; i < originalArguments.length; i++) {
				if ((i == originalArguments.length - 1) &&
					originalArguments[i].matches("-[plimc]")) {
					displayUsage();
					System.exit(2);
				}
				if (originalArguments[i].equals("-p")) {
					i++;
					config.setProperty(
						"prefix",
						originalArguments[i].trim());
				} else if (originalArguments[i].equals("-l")) {
					i++;
					config.setProperty(
						"location",
						originalArguments[i].trim());
				} else if (originalArguments[i].equals("-i")) {
					i++;
					// Boolean parsing treats anything other than "true" (ignoring case) as false.
					boolean instanceOnly = new Boolean(originalArguments[i].trim()).booleanValue();
					config.setProperty("instanceOnly", instanceOnly);
				} else if (originalArguments[i].equals("-m")) {
					i++;
					boolean inMemory = new Boolean(originalArguments[i].trim()).booleanValue();
					config.setProperty("inMemory", inMemory);
				} else if (originalArguments[i].equals("-c")) {					
					i++;
					uriPath = originalArguments[i].trim();
				} else {
					projName = originalArguments[i].trim();
				}
			}
		}
		else {
			displayUsage();
			// Status 2 signals bad arguments; nothing after the exit runs.
			System.exit(2);
		}
		
		//check to make sure the result arguments are valid
		if ((projName == null) ||
			(uriPath == null)) {
			
			displayUsage();
			System.exit(2);
		}

		// Without -p, the prefix is derived from the project name.
		if (config.getStringProperty("prefix") == null) {
			String defaultPrefix = getDefaultPrefixName(projName);
			config.setProperty("prefix", defaultPrefix);
		}

		try {
			
			//open the repository and load up the project
			manager = openRepositoryManager(uriPath);
			NdPromProject myProject = loadProject(manager, projName);
			
			NdStaticReportDetails templateReportDetails =
				NdStaticReportDetailsFactory.createReportDetails(myProject, config);

			// Finish the generation process
			templateReportDetails.finish();
							
			if (config.getBooleanProperty("inMemory")) {
				// Print out the contents of the report to the console
				printContentMap(templateReportDetails.getContentMap());
				System.out.println("Report complete."); // $NON-NLS-1$
			} else {
				System.out.println("Report complete. Located at " // $NON-NLS-1$
					+ config.getStringProperty("location"));
			}
			// Errors were collected during generation, so they are printed after the completion
			// message rather than failing the run.
			printErrors(templateReportDetails);
		} catch (NdReportException rptExcp) {
			// A report failure is printed and the method returns normally, so the finally block
			// still disconnects.
			rptExcp.printStackTrace();
		} finally {
			
			//cleanup the connection manager
			if (manager != null) {
				try {
					manager.disconnect();
				} catch (NdRomException romExcp) {
					romExcp.printStackTrace();
				}
			}
		}
	}
}
