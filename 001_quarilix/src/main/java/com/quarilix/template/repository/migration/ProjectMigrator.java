/*
 * Migrates a project, given by file path or URL, into a repository project and returns it, or null
 * on failure. migrateProject builds a migration context, compiles the source into a rule agent and
 * passes each resource of the agent's project to one of the migrator fields. It then saves and
 * reloads the result. Compilation runs under the context's progress service when one is available,
 * and compile errors are reported one message at a time before the stored exception is thrown.
 * Every step reports info, warnings, errors and item start and finish events to the migration
 * context inherited from AbstractMigrator.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.flow.NdRuleflowResource;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdFileProjectResource;
import com.quarilix.engines.rules.NdFileResource;
import com.quarilix.engines.rules.NdHiddenSystemClassProviderResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleBaseResource;
import com.quarilix.engines.rules.NdRulebaseCompilationMessage;
import com.quarilix.engines.rules.NdURLProjectResource;
import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.RuleEngineSetOperationInfo;
import com.quarilix.engines.rules.interf.NdFileSrlInterfaceResource;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.objects.flow.NdRuleflowBlock;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.engine.Nd5xReferenceFactory;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.resource.NdMetaphorResource;
import com.quarilix.template.engine.resource.NdRuleBaseMetaphorResource;
import com.quarilix.template.engine.resource.NdTemplateResourceSupport;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.progress.NdProgressMonitor;
import com.quarilix.util.progress.NdProgressService;
import com.quarilix.util.progress.NdRunnableWithProgress;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Migrates an Advisor project to ND. Takes into account related resources as well, such as the object model,
 * SRL interfaces, or rulebases.
 */
public class ProjectMigrator extends AbstractMigrator {
    /**
     * The five helper migrators are built once in the constructor from the same notifier and
     * reused for every project and resource this instance migrates.
     */
    private RuleBaseSrlConverter ruleBaseMigrator;
    private RuleflowMigrator flowMigrator;
    private SrlInterfaceConverter interfaceMigrator;
    private ClassProviderMigrator classProviderMigrator;

    private TemplateProjectMigrator objectModelCopier;

    /**
     * Creates a new {@code ProjectMigrator} with the given configuration object.
     * 
     * @param config the configuration object
     */
    public ProjectMigrator(MigrationNotifier config) {
        super(config);
        ruleBaseMigrator = new RuleBaseSrlConverter(config);
        flowMigrator = new RuleflowMigrator(config);
        interfaceMigrator = new SrlInterfaceConverter(config);
        classProviderMigrator = new ClassProviderMigrator(config);
        objectModelCopier = new TemplateProjectMigrator(config);
    }

    /**
     * Collects the directory and item mappings for the repository of the given manager.
     */
    private MappingCollector.Mappings createMappings(NdTemplateManager manager, NdMigrationContext context) throws Exception {
        // The mappings are computed against a context that carries the manager but null directory
        // and item tables; copyObjectModels then rebuilds the context with the tables returned
        // here.
        return MappingCollector.collectMappings(manager.getRepository(), false,
                NdMigrationContext.withManagerTables(context, manager, null, null), getMigrationContext());
    }

    /**
     * Returns a name for the new object model project, deduced from the location of the given
     * <code>NdProjectResource</code>: the file name without its extension.
     */
    private String getBaseName(NdProjectResource projectResource) {
        String str = projectResource.getLocation();
        // Only the platform separator is searched, so on a system whose separator is a backslash,
        // a location written with forward slashes keeps its directory prefix.
        int ix = str.lastIndexOf(File.separator);
        if (ix > -1) str = str.substring(ix + 1);
        ix = str.lastIndexOf('.');
        // Example: "/work/loan.proj" becomes "loan.proj" and then "loan", and "archive.v2.proj"
        // becomes "archive.v2" because only the last dot is cut. A name with no dot is kept whole,
        // and ".proj" gives an empty string since an index of 0 still cuts.
        if (ix >= 0) str = str.substring(0, ix);
        return str;
    }

    private void copyObjectModels(NdMetaphorResource metaphorResource, NdProjectResource projectResource,
            NdMigrationContext context) throws Exception {
        NdTemplateManager manager = metaphorResource.getManager();
        MappingCollector.Mappings mappings = createMappings(manager, context);
        // The context is rebuilt with the collected tables so that the object-model copier
        // resolves directories and items through these mappings.
        context = NdMigrationContext.withManagerTables(context, manager, mappings.directoryMapping, mappings.itemMapping);
        String baseName = getBaseName(projectResource);
        String advisorRootName = NdStrings.formatOne("AdvisorObjectModels", baseName);
        String dirName = NdStrings.formatOne("ObjectModels", baseName);
        // The formatted root name comes first and the directory name second; both are derived from
        // the same base name, for example "loan".
        String[] names = { advisorRootName, dirName };
        objectModelCopier.migrateRepository(context, names);
    }

    private void processProjectResources(NdRuleAgent agent, NdMigrationContext context, boolean migrateRepositories)
            throws Exception {
        NdProjectResource projectResource = agent.getProjectResource();
        // Project attributes are copied into the target project before any resource is migrated.
        NdPromProjectUtil.copyProjectAttributes(projectResource, context.getProject().getProjectAttributes());
        NdResource[] resources = projectResource.getResources();
        boolean objectModelMigrated = false;
        // Resources are migrated in the order of the project's resource array; rulebases are
        // skipped here and converted after the loop.
        for (int i = 0; i < resources.length; i++) {
            NdResource resource = resources[i];
            // Once the flag is set, a later metaphor resource falls through to the branches below
            // and is migrated only if it also matches one of those types.
            if (resource instanceof NdMetaphorResource && !objectModelMigrated) {
                // Only the first metaphor resource has its object models copied
                NdMetaphorResource metaphorRes = (NdMetaphorResource) resource;
                copyObjectModels(metaphorRes, projectResource, context);
                objectModelMigrated = true;
            } else if (resource instanceof NdRuleBaseResource) {
                // do nothing here, as rulebases are handled below
            } else if (resource instanceof NdClassProviderResource) {
                // Hidden system class providers are left out, while every other class provider is
                // migrated.
                if (!(resource instanceof NdHiddenSystemClassProviderResource)) {
                    NdClassProviderResource cpRes = (NdClassProviderResource) resource;
                    classProviderMigrator.migrateClassProvider(cpRes, context);
                }
            } else if (resource instanceof NdRuleflowResource) {
                NdRuleflowBlock toMigrate = ((NdRuleflowResource) resource).getBlock();
                flowMigrator.migrateRuleflow(toMigrate, context);
            } else if (resource instanceof NdFileSrlInterfaceResource) {
                NdFileSrlInterfaceResource ifaceRes = (NdFileSrlInterfaceResource) resource;
                interfaceMigrator.convert(ifaceRes, context);
            }
        }

        // Now treat the rulebases separately, skipping hidden ones and those backed by metaphor resources
        BooleanInitRule[] rules = agent.getRuleBases();
        // A null rulebase array means there are no rulebases, so none are converted.
        if (rules != null) {
            Vector migrateable = new Vector();
            for (int i = 0; i < rules.length; i++) {
                BooleanInitRule rule = rules[i];
                // Hidden rulebases and those whose resource is a rulebase metaphor are filtered
                // out before counting, so the count below includes only the rulebases that will be
                // converted.
                if (rule.isHidden()) continue;
                if (rule.getResource() instanceof NdRuleBaseMetaphorResource) continue;
                migrateable.addElement(rule);
            }
            // The original context is held fixed so that each per-rulebase directory is created
            // under the same parent, not nested inside the directory made for the previous
            // rulebase.
            NdMigrationContext context2 = context;
            int size = migrateable.size();
            for (int i = 0; i < size; i++) {
                BooleanInitRule rule = (BooleanInitRule) migrateable.elementAt(i);
                NdMigrationContext ruleContext;
                // Example: two rulebases at "a/risk.rb" and "b/price.rb" get sibling directories
                // named from the sanitized "risk.rb" and "price.rb", with the unsanitized names as
                // display names. A single rulebase is converted straight into the project's
                // directory.
                if (size > 1) {
                    // With several rulebases, each one gets its own directory in the ND repository
                    NdPromDirectory dir = context2.getDirectory();
                    String ruleLocation = rule.getLocation();
                    String rbName = new File(ruleLocation).getName();
                    NdPromDirectory newDir = (NdPromDirectory) dir.createDirectory(
                            NdTemplateManager.sanitizeStorageName(rbName), true);
                    newDir.setDisplayName(rbName);
                    // The new context points at the new directory with null tables.
                    ruleContext = NdMigrationContext.withDirectoryTables(context2, newDir, null, null);
                } else {
                    ruleContext = context2;
                }
                // The caller's repository flag is passed unchanged to every rulebase conversion.
                ruleBaseMigrator.convert(rule, ruleContext, migrateRepositories);
            }
        }
    }

    private NdRuleAgent createRuleAgent(String location, NdMigrationContext context, NdClassLoadingContext classLoadingContext)
            throws NdResourceException, IllegalAccessException, NoSuchMethodException, InvocationTargetException,
            InstantiationException, ClassNotFoundException {
        boolean isLocalFsResource = false;
        try {
            new URL(location);
        } catch (MalformedURLException e) {
            // if it is not a URL it is treated as a file path
            isLocalFsResource = true;
        }
        NdDefProjectResource projectResource = null;
        if (isLocalFsResource) {
            projectResource = new NdFileProjectResource(true);
        } else {
            projectResource = new NdURLProjectResource(true);
        }
        // The class loading context and the transient factories must be set before load() so the
        // resource is loaded with them in place.
        projectResource.setClassLoadingContext(classLoadingContext);
        NdPromRulesProject project = context.getProject();
        projectResource
                .setTransientProperty(NdTemplateResourceSupport.classProviderKey, new NdPromMigrationTemplateFactory(project));
        projectResource.setTransientProperty(NdTemplateResourceSupport.providerRegistryKey,
                new NdPromMigrationInstantiationFactory(project));
        projectResource.setTransientProperty(NdTemplateResourceSupport.referenceFactoryKey, new Nd5xReferenceFactory());
        // The reference factory and sync mode are set alongside the factories built from the
        // target project.
        projectResource.setTransientProperty(NdTemplateResourceSupport.syncModeKey, NdTemplateResourceSupport.oneInteger);

        // The location must be set before load(), which reads the project from it.
        projectResource.setLocation(location);
        projectResource.setApplicationEnvironment(new ApplicationEnvironment("nd.advisor.devutil"));
        projectResource.load();
        NdRuleAgent agent = NdRuleAgent.createRuleAgent(projectResource);
        // The agent gets the same environment name that was given to the resource.
        agent.setExecutionEnvironmentDescriptor("nd.advisor.devutil");

        // Both mapping levels are set to 0 before loadProject, so they are already set while the
        // agent loads the project.
        agent.setPropertyMappingLevel(0);
        agent.setCollectionIndexesMappingLevel(0);
        agent.loadProject();
        return agent;
    }

    private void reportCompilationErrors(NdCompilationException e) {
        // Messages of type 1 or 3 are read as rulebase messages, giving a primary line plus an
        // optional secondary line; type 2 reports only its text; any other type produces no
        // report.
        NdCompilationMessage[] msgs = e.getMessages();
        for (int i = 0; i < msgs.length; i++) {
            NdCompilationMessage msg = msgs[i];
            if (msg.getType() == 1
                    || msg.getType() == 3) {
                NdRulebaseCompilationMessage rulebaseError = (NdRulebaseCompilationMessage) msg;
                getMigrationContext().reportError(rulebaseError.getPrimaryDescription());
                String detailString = rulebaseError.getSecondaryDescription();
                if (detailString != null) {
                    getMigrationContext().reportError(detailString);
                }
            } else if (msg.getType() == 2) {
                String message = msg.getText();
                getMigrationContext().reportError(message);
            }
        }
    }

    /**
     * Compiles the given location to a rule agent, which is then used to perform all the actual per-resource migration tasks.
     */
    private NdRuleAgent compileProject(final String projectAbsoluteLocation, NdMigrationContext context,
            NdClassLoadingContext classLoadingContext) throws NoSuchMethodException, IllegalAccessException,
            NdCompilationException, NdResourceException, InvocationTargetException, ClassNotFoundException,
            InstantiationException {
        // The agent is created outside the try, so creation failures, including compilation
        // exceptions, reach the caller directly.
        final NdRuleAgent ruleAgent = createRuleAgent(projectAbsoluteLocation, context, classLoadingContext);
        try {
            getMigrationContext().reportInfo(NdStrings.get("AboutToCompile"));
            NdProgressService progressService = getMigrationContext().getProgressService();
            if (progressService != null) {
                try {
                    // run() may throw only InvocationTargetException or InterruptedException, so
                    // every failure inside it is wrapped and then unwrapped below.
                    progressService.runWithProgress(new NdRunnableWithProgress() {
                        public void run(NdProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                // The task is declared with 1000 work units, and the monitor is
                                // passed to the agent's compile so it can report progress against
                                // them.
                                monitor.beginTask(NdStrings.formatOne("CompilingAdvisorProject", projectAbsoluteLocation), 1000);
                                ruleAgent.compile(monitor);
                            } catch (NdResourceException e) {
                                throw new InvocationTargetException(e);
                            } catch (NdCompilationException e) {
                                throw new InvocationTargetException(e);
                            } catch (RuntimeException e) {
                                throw new InvocationTargetException(e);
                            } catch (Error e) {
                                throw new InvocationTargetException(e);
                            } finally {
                                // done() is in finally so the monitor is closed whether
                                // compilation succeeds or fails.
                                monitor.done();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // Interruption is rethrown as an unchecked wrapper, since this method does not
                    // declare InterruptedException.
                    throw new NdWrappedRuntimeException(e);
                } catch (InvocationTargetException e) {
                    // The wrapped cause is rethrown with its original type so the caller's catch
                    // blocks see the same exception as if compile had been called directly; any
                    // other cause is wrapped as a runtime exception.
                    Throwable realException = e.getTargetException();
                    if (realException instanceof NdResourceException) {
                        throw (NdResourceException) realException;
                    } else if (realException instanceof NdCompilationException) {
                        throw (NdCompilationException) realException;
                    } else if (realException instanceof RuntimeException) {
                        throw (RuntimeException) realException;
                    } else if (realException instanceof Error) {
                        throw (Error) realException;
                    } else {
                        throw new NdWrappedRuntimeException(e);
                    }
                }
            } else {
                // Without a progress service the agent compiles without progress reporting.
                ruleAgent.compile();
            }
            // Reached only when compile returned without throwing.
            getMigrationContext().reportInfo(NdStrings.get("CompilationFinished"));
        } catch (NdCompilationException e) {
            // ok - we will deal with it by examining the stored compilation problem below
        }
        // The agent's stored exception is checked even when compile returned normally. With a
        // positive error count every message is reported and the exception is thrown; otherwise
        // the agent is returned.
        NdCompilationException compileError = ruleAgent.getCompilationException();
        if (compileError.getErrorCount() > 0) {
            reportCompilationErrors(compileError);
            throw compileError;
        }
        return ruleAgent;
    }

    private void reportClassNotFound(ClassNotFoundException e) {
        // The exception message is prefixed with the exception type and reported as a single
        // error.
        String message = "ClassNotFoundException: " + e.getMessage();
        getMigrationContext().reportError(message);
    }

    /**
     * As an inner class it uses the enclosing migrator's context, so project errors go to the same
     * place as all other migration reports.
     */
    private class ProjectErrorForwarder implements NdPromProjectErrorListener {
        public void projectErrorOcurred(NdPromProjectErrorEvent e) {
            MigrationHelper.reportError(e.getError(), getMigrationContext());
        }
    }

    /**
     * Returns null on failure.
     */
    public NdPromRulesProject migrateProject(String projectLocation, NdRomConnectionContext connectionContext,
            NdRomDirectory originatingDir, String projectStorageName, boolean migrateRepository) {
        // The start event is always fired, but the finish event fires only after a successful
        // migration.
        getMigrationContext().fireItemStarted(projectLocation);

        boolean success = false;
        NdPromRulesProject result = null;
        NdRuleAgent ruleAgent = null;
        try {

            NdMigrationContext context = MigrationHelper.createMigrationContext(connectionContext, originatingDir,
                    projectStorageName);
            result = context.getProject();
            // The set-operation info uses the same environment name as the rule agent and is set
            // before compiling.
            result.getTemplateManager().getProviderContext().setSetOperationEngineInfo(
                    new RuleEngineSetOperationInfo(new ApplicationEnvironment("nd.advisor.devutil")));
            // The listener is registered before compiling, so errors raised by the project while
            // its resources are migrated are forwarded.
            result.addProjectErrorListener(new ProjectErrorForwarder());
            // Compilation uses the class loading context of the target project's provider context.
            ruleAgent = compileProject(projectLocation, context, result.getTemplateManager().getProviderContext()
                    .getClassLoadingContext());
            processProjectResources(ruleAgent, context, migrateRepository);
            // The project is saved before any entry attributes are set below.
            result.save();

            if (connectionContext.isInMemoryAdvisorProjectRepository()) {
                // save some info about the project into the entry attributes
                NdProjectResource projectResource = ruleAgent.getProjectResource();
                if (projectResource instanceof NdFileResource) {
                    final NdResource[] resources = projectResource.getResources();
                    StringBuffer sbClasses = new StringBuffer();
                    StringBuffer sbLocations = new StringBuffer();
                    StringBuffer sbFlowNames = new StringBuffer();
                    StringBuffer sbFlowLocations = new StringBuffer();
                    boolean hasElements = false;
                    boolean hasFlowResources = false;
                    // File-backed resources are split into ruleflows and all others, and non-file
                    // resources are skipped. Separators are normalized, so "rules\a.srl" becomes
                    // "rules/a.srl" on a system whose separator is a forward slash.
                    for (int i = 0, numResources = resources.length; i < numResources; i++) {
                        NdResource resource = resources[i];
                        if (resource instanceof NdFileResource) {
                            String location = resource.getLocation().replace('\\', File.separatorChar).replace('/',
                                    File.separatorChar);
                            if (resource instanceof NdRuleflowResource) {
                                // A comma separator is written before each entry except the first,
                                // so one flow "main" gives "main" and two give "main, sub".
                                if (hasFlowResources) {
                                    sbFlowLocations.append(", ");
                                    sbFlowNames.append(", ");
                                } else hasFlowResources = true;
                                sbFlowLocations.append(location);
                                sbFlowNames.append(((NdRuleflowResource) resource).getBlock().getName());
                            } else {
                                if (hasElements) {
                                    sbClasses.append(", ");
                                    sbLocations.append(", ");
                                } else hasElements = true;
                                sbLocations.append(location);
                                sbClasses.append(resource.getClass().getName());
                            }
                        }
                    }
                    // The five attributes are always set for a file project resource; a list with
                    // no entries is stored as an empty string.
                    NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[] {
                            new NdRepositoryEntryAttribute("originalAdvisorProject", projectLocation),
                            new NdRepositoryEntryAttribute("originalAdvisorProjectResourceLocations", sbLocations.toString()),
                            new NdRepositoryEntryAttribute("originalAdvisorProjectResourceClasses", sbClasses.toString()),
                            new NdRepositoryEntryAttribute("originalAdvisorProjectFlowResourceLocations",
                                    sbFlowLocations.toString()),
                            new NdRepositoryEntryAttribute("originalAdvisorProjectFlowNames", sbFlowNames.toString()) };
                    result.setEntryAttributes(attributes);
                }
            }
            // The flag is set only when every step above completes without throwing.
            success = true;
        } catch (NdResourceException e) {
            MigrationHelper.reportResourceError(e, getMigrationContext());
        } catch (NdRomException e) {
            MigrationHelper.reportRomError(e, getMigrationContext());
        } catch (ClassNotFoundException e) {
            reportClassNotFound(e);
        } catch (Exception e) {
            MigrationHelper.reportError(e, getMigrationContext());
        } finally {
            // The agent is terminated whenever one was created, whether the migration succeeded or
            // failed.
            if (ruleAgent != null) ruleAgent.terminate();
        }
        if (success) {
            getMigrationContext().fireItemFinished(projectLocation);
            try {
                // Listeners are registered on the project returned by reloadProject, and the
                // warning check runs on that project.
                result = MigrationHelper.reloadProject(result, connectionContext, originatingDir);
                result.addProjectErrorListener(new ProjectErrorForwarder());
                if (NdPromProjectUtil.containsNamedObjectWithInitializer(result)) {
                    getMigrationContext().reportWarning(NdStrings.get("OrderOfEntitiesIsRelevant"));
                }
            } catch (NdRomException e) {
                getMigrationContext().reportInfo(NdStrings.get("ErrorResolvingMigratedProject"));
                MigrationHelper.reportError(e, getMigrationContext());
                // A reload failure makes the method return null even though the finish event has
                // already been fired.
                success = false;
            }
        }
        return success ? result : null;
    }

    /**
     * Returns true once the migration context has recorded a failure.
     */
    public boolean isUserInteractive() {
        return getMigrationContext().hasFailed();
    }
}
