package com.quarilix.template.repository.util;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.objects.base.NamedEngineContext;
import com.quarilix.objects.base.EngineContext;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.memory.NdMemoryRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.deploy.ProjectDeployer;
import com.quarilix.template.repository.migration.ProjectMigrator;
import com.quarilix.template.repository.migration.MigrationEvent;
import com.quarilix.template.repository.migration.MigrationNotifier;
import com.quarilix.template.repository.migration.MigrationListener;
import com.quarilix.template.repository.migration.MigrationErrorEvent;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdCommandLineUtil;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.File;
import java.util.Hashtable;

/**
<br>Exports the rule artifacts from the specified repository project into an Advisor 
project file, or imports the rule artifacts from the specified Advisor project file
into a repository directory.

@see NdPromRulesProject
@see NdProjectResource
 */
public class NdImporterExporterUtil extends NdCommandLineUtil
{
    /**
    The class loading context, to be set before execution
     */
    private NdClassLoadingContext classLoadingContext;

    /**
     * Parsed once in the constructor from the same arguments handed to the base class.
     */
    private ImportExportCommandLine options;

    

    /**
    Constructor
    @param args command line arguments
     */
    protected NdImporterExporterUtil(String[] args)
    {
        super(args, true);
        options = new ImportExportCommandLine(args);
    }


    /**
     * Prints the usage text, a blank line, then the argument description, all to standard output.
     */
    protected void showUsage()
    {
        System.out.println(NdStrings.getString("NdImporterExporterUtilUsage"));
        System.out.println();
        System.out.println(NdStrings.getString("NdImporterExporterUtilArgs"));        
    }


    /**
     * Falls back to the file name up to its first dot when no name is given, e.g.
     * "work/Loans.v2.adb" gives "Loans". An empty name counts as absent.
     */
    private static String resolveProjectName(String projectName, String advisorProjectPath)
    {
        String name;
        if (projectName == null || projectName.length() < 1) {
            name = (new File(advisorProjectPath)).getName();
            int indx = name.indexOf('.');
            if (indx != -1) {
                name = name.substring(0, indx);
            }
        }
        else {
            name = projectName;
        }
        return name;
    }


    /**
    Runs the utility
    @return 0 on success, or 1 on failure
     */
    protected int execute() throws Exception
    {        
        // Show usage text if the user explicitly asks for it
        if (hasArg("-help")) {
            // "-help" is checked before every other argument and counts as success.
            showUsage();
            return 0;
        }

        // Assigned only once a connection manager exists, so the finally block disconnects and
        // shuts down just that one. Returns before this point have nothing to release.
        NdRomConnectionManager manager = null;
        try {
            // Ensure the mandatory arguments are provided
            if (!options.hasExportArg() && !options.hasImportArg()) {
                showUsage();
                return 1;
            }
            else if (options.hasConnectionParams()) {
                // Print the usage string to System.err
                String usage = options.getConnectionUsageText();
                System.err.println(usage);
                return 1;
            }

            // The directory is required in both modes. The project name is required only for
            // export, because import derives it from the Advisor file name.
            String projectDir = options.getProjectDirectory();
            if (projectDir == null) {
                System.err.println(NdStrings.getString("ErrorProjectDirectoryNotSpecified"));
                showUsage();
                return 1;
            }
            String projectName = options.getProjectName();
            if (projectName == null && options.hasExportArg()) {
                System.err.println(NdStrings.getString("ErrorProjectNameNotSpecified"));
                showUsage();
                return 1;
            }
            String advisorProjectPath = options.getImportExportPath();
            if (advisorProjectPath == null) {
                System.err.println(NdStrings.getString("ErrorAdvisorProjectPathNotSpecified"));
                showUsage();
                return 1;
            }
            // Either slash style is accepted. Both become the platform separator so that
            // File.getName later splits off the last segment correctly.
            advisorProjectPath = advisorProjectPath.replace('/', File.separatorChar);
            advisorProjectPath = advisorProjectPath.replace('\\', File.separatorChar);
            
            // If exporting, then open a rule project from the specified repository
            // and save the artifacts to the Advisor project
            if (options.hasExportArg()) {
                NdPromProject project;
                try {
                    // Bad connection parameters surface here as IllegalArgumentException and end
                    // with exit code 1. The stack trace is printed only in debug mode.
                    project = ProjectCommandLine.openProjectWithEngine(options.getConnectionParams(), projectDir, projectName, classLoadingContext, new NamedEngineContext("nd.advisor.devutil"));
                }
                catch (IllegalArgumentException ex) {
                    System.err.println(ex.getMessage());
                    if (NdSystemProperties.isDebugModeEnabled()) {
                        NdWrappedExceptionSupport.printStackTrace(ex);
                    }

                    return 1;
                }

                // Export artifacts from the rule project
                // to the target Advisor Project file
                manager = project.getRomConnectionContext().getConnectionManager();
                // From this point the project's connection manager is released in the finally
                // block, even when the export fails.
                NdProjectResource projectResource;
                try {
                    projectResource = exportToAdvisorProject(project, advisorProjectPath);
                }
                catch (NdRomProjectExportException ex) {
                    
                    // This handler must stay ahead of the NdRomException one. Debug mode prints
                    // the stack trace of each collected merge error; otherwise only the full
                    // message is printed.
                    if (NdSystemProperties.isDebugModeEnabled()) {
                        System.err.println(ex.getMessage());
                        NdPromProjectErrorEvent[] errors = ex.getExportErrorEvents();
                        if (errors != null) {
                            for (int i=0; i<errors.length; i++) {
                                NdWrappedExceptionSupport.printStackTrace(errors[i].getError());
                            }
                        }
                    }
                    else {
                        System.err.println(ex.getFullMessage());
                    }
                    return 1;
                }
                catch (NdRomException ex) {
                    if (NdSystemProperties.isDebugModeEnabled()) {
                        NdWrappedExceptionSupport.printStackTrace(ex);
                    }
                    else {
                        System.err.println(ex.getMessage());
                    }
                    return 1;
                }

                // exportToAdvisorProject only builds the resource; nothing is written until this
                // save.
                projectResource.save();
                System.out.println(NdStrings.formatOne("ExportedProjectTo", advisorProjectPath));
            }
            else {
                NdWorkspaceConnection sm_workspace;
                try {
                    sm_workspace = NdRomFactory.newWorkspaceConnection(options.getConnectionParams(), classLoadingContext);
                }
                catch (IllegalArgumentException ex) {
                    System.err.println(ex.getMessage());
                    if (NdSystemProperties.isDebugModeEnabled()) {
                        NdWrappedExceptionSupport.printStackTrace(ex);
                    }

                    return 1;
                }

                // Create the target project: Import the specified Advisor
                // project into the repository
                manager = NdRomFactory.newRepositoryConnectionManager(sm_workspace);
                // Connected before the root is looked up. The finally block disconnects it on
                // every path after this.
                manager.connect();
                NdRomConnectionContext romConnectionContext = manager.getConnectionContext();
                // Resolved now because the existence checks below use the final name.
                projectName = resolveProjectName(projectName, advisorProjectPath);

                // Ensure that the target directory exists
                NdRomDirectory parentEntry = romConnectionContext.getRoot();
                // Looked up from the repository root, so projectDir is read as a path from the
                // root.
                NdLocation dirLocation = NdLocationFactory.createLocation(projectDir);
                // dirLocation is expected to be an "external" location 
                NdRomEntry dirEntry = parentEntry.lookupEntry(dirLocation);
                // Walks up one component at a time until an existing ancestor is found, then
                // creates each missing level beneath it. For a location with components a, b, c
                // where only a exists, indx goes 2, 1, 0, and b then c are created. The ancestor
                // found is used as an NdRomMutableDirectory.
                if (dirEntry == null) {
                    // Attempt to create the directory
                    NdLocation nextDirLocation = dirLocation;
                    NdRomEntry nextEntry = null;
                    String[] dirComponents = dirLocation.getComponents();
                    int indx = dirComponents.length-1;
                    while ((nextEntry) == null) {
                        nextDirLocation = nextDirLocation.removeLastExternalComponent();
                        indx--;
                        nextEntry = parentEntry.lookupEntry(nextDirLocation);
                    }
                    for (int i=indx+1; i<dirComponents.length; i++) {
                        nextEntry = ((NdRomMutableDirectory)nextEntry).createDirectory(dirComponents[i], true);
                    }
                    dirEntry = nextEntry;
                }
                else if (!(dirEntry instanceof NdRomDirectory)) {
                    System.err.println(NdStrings.formatOne("ErrorNotARepositoryDirectory", projectDir));
                    return 1;
                }
                else {
                    // This check runs only when the directory already existed. Any entry with the
                    // project name blocks the import, whether it is a directory or not.
                    NdRomEntry entry = parentEntry.lookupEntry(dirLocation.appendExternalComponent(projectName));
                    if (entry instanceof NdRomDirectory) {
                        System.err.println(NdStrings.formatTwo("ErrorRepositoryDirectoryAlreadyExists", projectName, projectDir));
                        return 1;
                    }
                    else if (entry != null) {
                        System.err.println(NdStrings.formatTwo("ErrorRepositoryEntryAlreadyExists", projectName, projectDir));
                        return 1;
                    }
                }
                
                // This console listener echoes info and warnings to standard output and errors to
                // standard error. importFromAdvisorProject adds its own error-collecting listener
                // to the same notifier.
                MigrationNotifier notifier = new MigrationNotifier();
                NdPromProject target;
                notifier.addListener(new MigrationListener() {
                    public void onItemStarted(MigrationEvent event) { }
                    public void onItemFinished(MigrationEvent event) { }
                    
                    public void onInfo(MigrationErrorEvent event) {
                        System.out.println(event.getText());
                    }

                    public void onWarning(MigrationErrorEvent event) {
                        System.out.println(event.getText());
                    }

                    public void onError(MigrationErrorEvent event) {
                        System.err.println(event.getText());
                        if (NdSystemProperties.isDebugModeEnabled()) {
                            System.err.println(event.getDetail());
                        }
                    }    
                });
                try {
                    target = importFromAdvisorProject(romConnectionContext, (NdRomDirectory)dirEntry, advisorProjectPath, projectName, notifier);
                }
                catch (NdRomProjectImportException ex) {
                    // Only the summary message is printed here; each migration error was already
                    // printed by the console listener as it arrived.
                    System.err.println(ex.getMessage());
                    return 1;
                }
                
                // A separator is added only when missing, so a location ending in "/" does not
                // produce a double slash.
                String targetStr = dirEntry.getLocation().toString();
                if (!targetStr.endsWith("/")) {
                    targetStr = targetStr + "/";
                }
                targetStr += target.getStorageName();
                System.out.println(NdStrings.formatOne("ImportedProjectTo", targetStr));
            }
            
            return 0;
        }
        finally {
            if (manager != null) {
                manager.disconnect();
                manager.shutdown();
            }
        }
    }
    
    
    /**
    Sets the class loading context
    @param ctx the Class loading context
     */
    public void setClassLoadingContext(NdClassLoadingContext ctx)
    {
        classLoadingContext = ctx;
    }


    /**
     * @return The class loading context
     */
    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }


    /**
    Merges the business object models of the specified rules project and builds
    an Advisor project resource from its rule artifacts. The resource is not saved.
    @param project the project whose rule artifacts will be exported to an Advisor project
    @param projectPath the path to the Advisor project to be saved
    @return    An <code>NdProjectResource</code> representing the project
    @see NdProjectResource
     */
    public static NdProjectResource exportToAdvisorProject(NdPromProject project, String projectPath) throws NdRomException
    {
        // Only rules projects can be exported; any other project is rejected before merging.
        if (!(project instanceof NdPromRulesProject)) {
            throw new NdRomException(NdStrings.getString("RulesProjectExpected"));
        }
        
        // Filled by the listener below, and only while that listener is attached.
        NdArrayList errors = new NdArrayList();
        NdPromProjectErrorListener listener = new NdPromProjectErrorListener() {
            public void projectErrorOcurred(NdPromProjectErrorEvent ev) {
                errors.addElement(ev);
            }
        };
        
        // Merge the business object models, collecting any errors
        project.addProjectErrorListener(listener);
        try {
            ((NdPromRulesProject)project).mergeBoms();
        }
        finally {
            // Removed even if mergeBoms throws, so the listener never outlives this call.
            project.removeProjectErrorListener(listener);
        }

        // Any merge error aborts the export. The events are carried in the exception so that
        // callers can print each one.
        if (errors.size() > 0) {
            String projectLocation = TemplateLocationNames.describeLocation(project.getLocation(), project.getTemplateManager().getWorkspace());
            NdPromProjectErrorEvent[] err = new NdPromProjectErrorEvent[errors.size()];
            errors.copyInto(err);
            throw new NdRomProjectExportException(err, NdStrings.formatOne("FailedToExportProject", projectLocation));
        }

        // Build the Advisor project resource from the artifacts in the project
        NdClassLoadingContext ctx = project.getTemplateManager().getProviderContext().getClassLoadingContext();
        // Trace collection is turned off; only the built resource is needed.
        ProjectDeployer projectExporter = new ProjectDeployer(project, ctx, 0);
        projectExporter.setCollectTrace(false);

        // Unlike resolveProjectName, this cuts at the last dot: "Loans.v2.adb" gives "Loans.v2".
        String projectName = (new File(projectPath)).getName();
        int lastDot = projectName.lastIndexOf('.');
        if (lastDot != -1) {
            projectName = projectName.substring(0, lastDot);
        }
        NdProjectResource projectResource = projectExporter.loadProjectResource((NdPromRulesProject)project, projectName);
        // The resource keeps the full path it was given, not just the derived name.
        projectResource.setLocation(projectPath);
        return projectResource;
    }


    /**
     * This API imports rule artifacts from the specified Advisor project into
     * a new rule project in the repository directory.
     *
     * @param romConnectionContext the context in which the repository project will be created
     * @param directory the repository directory in which the project will be created
     * @param projectPath the absolute path to the source Advisor Project file
     * @param projectName the name of the target project
     * @param notifier an optional migration notifier
     * @return a newly created {@link NdPromRulesProject} that represents the target project
     * @exception NdRomProjectImportException
     */
    public static NdPromProject importFromAdvisorProject(NdRomConnectionContext romConnectionContext, NdRomDirectory directory, String projectPath, String projectName, MigrationNotifier notifier) throws NdRomProjectImportException
    {
        // A null notifier is replaced so the error listener below always has a notifier to attach
        // to. A caller's notifier keeps this listener after the method returns.
        if (notifier == null) {
            notifier = new MigrationNotifier();
        }
	NdArrayList errors = new NdArrayList();
        notifier.addListener(new MigrationListener() {
            public void onItemStarted(MigrationEvent event) { }
            public void onItemFinished(MigrationEvent event) { }
            public void onInfo(MigrationErrorEvent event) { }
            public void onWarning(MigrationErrorEvent event) { }
            public void onError(MigrationErrorEvent event) {
                errors.addElement(event);
            }
        });

        ProjectMigrator migration = new ProjectMigrator(notifier);
        NdPromRulesProject target = migration.migrateProject(projectPath, romConnectionContext, directory, projectName, true);
        // Success needs both a project and no reported errors. A project returned alongside errors
        // still fails.
        if ((target != null) && (errors.size() <= 0)) {
            return target;
        }

        if (errors.size() > 0) {
            MigrationErrorEvent[] err = new MigrationErrorEvent[errors.size()];
            errors.copyInto(err);
            throw new NdRomProjectImportException(err, NdStrings.formatOne("FailedToImportProject", projectPath));
        }
        else {
            // The migration produced no project and reported no errors, so the exception carries a
            // null event array.
            throw new NdRomProjectImportException(null, NdStrings.formatOne("FailedToImportProject", projectPath));
        }
    }


    /**
     * Imports an Advisor project into an in-memory repository.
     *
     * @param projectPath the absolute path to the source Advisor Project file
     * @param ctx the class loading context
     * @param engineContext the engine context
     * @param notifier an optional migration notifier
     * @return an NdPromProject instance containing the imported artifacts
     * @exception NdRomException
     */
    public static NdPromProject openAdvisorProject(String projectPath, NdClassLoadingContext ctx, EngineContext engineContext, MigrationNotifier notifier) throws NdRomException
    {
        // Create in-memory target repository
        NdMemoryRepositoryConnection targetRepositoryConnection = new NdMemoryRepositoryConnection();
        targetRepositoryConnection.setRepositoryName(NdStrings.getString("AdvisorProjectsRepository"));
        targetRepositoryConnection.setAdvisorProjectRepository(true);
        // The repository is created from an empty configuration table and a class loading context
        // built from engineContext and ctx.
        NdRomFactory.createRepository(NdRomFactory.newRepositoryConfiguration(new Hashtable(), NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(engineContext, ctx)), targetRepositoryConnection);

        // Connect to the target repository
        NdRomConnectionManager targetRepositoryConnectionManager = NdRomFactory.newRepositoryConnectionManager(targetRepositoryConnection);
        // Nothing in this method disconnects this manager; it is still connected when the imported
        // project is returned.
        targetRepositoryConnectionManager.connect();

        // Uses the same first-dot rule as resolveProjectName.
        String projectName = (new File(projectPath)).getName();
        int indx = projectName.indexOf('.');
        if (indx != -1) {
            projectName = projectName.substring(0, indx);
        }
        NdRomConnectionContext romConnectionContext = targetRepositoryConnectionManager.getConnectionContext();
        // The in-memory root serves as the parent directory of the imported project.
        NdRomVersioningDirectory targetDir = (NdRomVersioningDirectory)romConnectionContext.getRoot();
        NdPromProject target = importFromAdvisorProject(romConnectionContext, targetDir, projectPath, projectName, notifier);
        return target;
    }
    

    public static void main(String[] args)
    {
        NdImporterExporterUtil util = new NdImporterExporterUtil(args);
        // Uses the same "nd.advisor.devutil" engine name that export uses when opening the
        // project.
        util.setClassLoadingContext(NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(new NamedEngineContext("nd.advisor.devutil"), null));
        // execute() gives 0 on success and 1 on failure; a failure ends the process with that code.
        int exitCode = util.doExecute();
        if (exitCode != 0) {
            System.exit(exitCode);
        }
    }
}
