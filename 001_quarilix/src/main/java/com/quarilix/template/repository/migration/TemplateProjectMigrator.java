/*
 * Copies a template repository into a new project. migrateProject builds the migration context and
 * a source template manager, connects it to the repository, collects directory and item mappings,
 * calls migrateRepository and saves the project. migrateRepository walks the repository twice:
 * first templates and providers, then, with BOM merging switched off, instantiations. Each
 * per-item method fires started and finished events and reports any exception through the shared
 * notifier instead of rethrowing, so one bad item does not stop the walk. The templateManager
 * field is shared state that migrateProject sets and clears and that every walker and migrate
 * method reads.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.RuleEngineSetOperationInfo;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.Nd5xReferenceFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.impl.NdPromProjectImpl;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Migrates the repository elements of a project repository.
 */
public class TemplateProjectMigrator extends AbstractMigrator
{
    /**
     * Only the first entry, the item type, is read from the returned attributes (index 0).
     */
    private String[] attributeNames =
    {
        "innovatorItemType",
        "innovatorName",
        "innovatorShortDesc",
        "innovatorTemplateRef"
    };

    /**
     * Set by migrateProject or migrateRepository and nulled in migrateProject's finally block.
     * Every load and getItemLocation call depends on it being set.
     */
    private NdTemplateManager templateManager;
    private TemplateMigrator migrationSupport;

    public TemplateProjectMigrator(MigrationNotifier notifier)
    {
        super(notifier);
        // Shares this migrator's notifier, so problems reported while templates migrate reach the
        // same listeners and count towards hasErrors.
        migrationSupport = new TemplateMigrator(notifier);
    }

    /**
     * Exact, case-sensitive matching; a null type would throw a NullPointerException at the first
     * equals call.
     */
    private boolean isTemplateType(String type)
    {
        if(type.equals("Innovator project") ||
           type.equals("Code Template") ||
           type.equals("Information template") ||
           type.equals("Enumeration Items Template") ||
           type.equals("Name Template") ||
           type.equals("Properties Template") ||
           type.equals("Project Items Template") ||
           type.equals("Ruleset Items Template") ||
           type.equals("Decision Table Template") ||
           type.equals("Decision Tree Template") ||
           type.equals("Score Model Template"))
            return true;
        else
            return false;
    }

    private boolean isProviderType(String type)
    {
        if(type.equals("Custom provider"))
            return true;
        
        // Any type that is neither a template, an instance nor a deployment counts as a provider.
        // For example, "Foo" is migrated as a provider.
        if(!isTemplateType(type) && 
           !isInstanceType(type) && 
           !isDeploymentType(type))
           //we treat by default as a provider
           return true;
        
        return false;        
    }
    
    private boolean isInstanceType(String type)
    {
        return type.equals("Innovator instance");
    }

    private boolean isDeploymentType(String type)
    {
        return type.equals("Innovator deployment");
    }

    // Reports an exception through the migration notifier.
    private void reportException(Exception ex)
    {
        MigrationNotifier notifier = getMigrationContext();
        // The check runs from the most specific exception type to the general case; anything that
        // is neither a resource nor a ROM exception goes to the generic error report.
        if(ex instanceof NdResourceException)
            MigrationHelper.reportResourceError((NdResourceException)ex, notifier);
        else if(ex instanceof NdRomException)
            MigrationHelper.reportRomError((NdRomException)ex, notifier);
        else
            MigrationHelper.reportError(ex, notifier);
    }

    private void migrateTemplate(NdLocation templateLocation, NdMigrationContext context)
    {
        //load template
        String locString = templateLocation.toString();
        // Fired before the try block, so an item that fails gets a started event and an error
        // report, but no finished event.
        getMigrationContext().fireItemStarted(locString);
        try
        {
            NdPromMigrationTemplate template;
            try
            {
                template = (NdPromMigrationTemplate)templateManager.loadTemplate(templateLocation, false);
            }
            catch(NdInvalidTemplateException ite)
            {
                // An invalid template is still carried by the exception, and migration goes on
                // with it as if it had loaded normally.
                template = (NdPromMigrationTemplate)ite.getTemplate();
            }
            NdBaseObject.advAssert(template != null);
            //migrate
            template.migrate(migrationSupport, context, getMigrationContext());
            //save the migrated item
            MigrationHelper.saveItem(template, context);
            getMigrationContext().fireItemFinished(locString);
        }
        catch(Exception ex)
        {
            // Reported instead of rethrown, so the walker moves on to the next item.
            reportException(ex);
        }
    }

    /**
     * Follows the same load, migrate, save and notify pattern as migrateTemplate, but provider
     * migration receives no TemplateMigrator.
     */
    private void migrateProvider(NdLocation providerLocation, NdMigrationContext context)
    {
        //load provider
        String locString = providerLocation.toString();
        getMigrationContext().fireItemStarted(locString);
        try
        {
            NdPromMigrationProvider provider;
            try
            {
                provider = (NdPromMigrationProvider)templateManager.loadTemplate(providerLocation, false);
            }
            catch(NdInvalidTemplateException ite)
            {
                provider = (NdPromMigrationProvider)ite.getTemplate();
            }
            NdBaseObject.advAssert(provider != null);
            //migrate
            provider.migrate(context, getMigrationContext());
            //save the migrated item
            MigrationHelper.saveItem(provider, context);
            getMigrationContext().fireItemFinished(locString);
        }
        catch(Exception ex)
        {
            reportException(ex);
        }
    }

    private void migrateInstance(NdLocation instanceLocation, NdMigrationContext context)
    {
        //load instance
        String locString = instanceLocation.toString();
        getMigrationContext().fireItemStarted(locString);
        try
        {
            NdPromMigrationInstance inst;
            try
            {
                inst = (NdPromMigrationInstance)templateManager.loadInstantiation(instanceLocation);
            }
            catch(NdTemplateLinkException nlinke)
            {
                // Link and invalid-template failures still carry the instantiation, which is then
                // migrated unchanged.
                inst = (NdPromMigrationInstance)nlinke.getInstantiation();
            }
            catch(NdInvalidTemplateException itemple)
            {
                inst = (NdPromMigrationInstance)itemple.getInstantiation();
            }
            catch(NdInvalidInstantiationException iinste)
            {
                // For an invalid instantiation the code warns, detaches each problem element and
                // each failing sub-instantiation from its parent, and then migrates what remains.
                inst = (NdPromMigrationInstance)iinste.getElement().getInstantiation();
                getMigrationContext().reportWarning(NdStrings.formatOne("InvalidInstantiation", inst.getName()));
                
                //delete offending elements
                NdInstantiationElement[] invalidielems = iinste.getProblemNodes();
                for(int i = 0; i < invalidielems.length; ++i)
                {
                    NdInstantiationElement iselem = invalidielems[i];
                    iselem.getParent().removeChild(iselem);
                }
                
                NdSubInstantiationException subie = iinste.getSubInstantiationException();
                if(subie != null)
                {
                    NdInstantiation[] invalidinst = subie.getSubInstantiations();
                    for(int i = 0; i < invalidinst.length; ++i)
                    {
                        NdInstantiation subinst = invalidinst[i];
                        subinst.getParent().removeChild(subinst);
                    }
                }
            }
            NdBaseObject.advAssert(inst != null);
            //migrate
            inst.migrate(context);
            //save the migrated item
            MigrationHelper.saveItem(inst, context);
            
            // Runs only after the instance has been saved.
            MigrationHelper.linkSubInstanceDirectory(inst);
            
            getMigrationContext().fireItemFinished(locString);
        }
        catch(Exception ex)
        {
            reportException(ex);
        }
    }

    /**
     * Builds a location by walking up container directories until the repository root. For
     * example, item "R" in directory B inside directory A at the root gives the steps [A, B], then
     * [A, B, R]. An item directly under the root gives [R].
     */
    private NdLocation getItemLocation(NdRepositoryItem item)
        throws NdRepositoryException
    {
        Vector steps = new Vector();
  
        NdRepository rootdir = templateManager.getRepository();
        NdRepositoryEntry current = item;
        NdRepositoryDirectory parentDir;
        do 
        {
            parentDir = current.getContainerDirectory();
            // The root is detected by reference identity, not by name.
            if(parentDir != rootdir)
            {
                steps.insertElementAt(parentDir.getName(), 0);
                current = parentDir;
            }
        } while(parentDir != rootdir);
        
        steps.addElement(item.getName());
        String[] locarr = new String[steps.size()];
        steps.copyInto(locarr);
        
        return NdLocationFactory.createLocation(locarr, true);
    }

    /**
     * Walks the repository directories, skipping those whose name starts with "__Items for__".
     */
    private abstract class RepositoryDirectoryWalker extends RepositoryWalker
    {
        public RepositoryDirectoryWalker(MigrationNotifier notifier)
        {
            super(notifier);
        }

        /**
         * Directories whose name starts with "__Items for__" are skipped along with everything
         * below them. Any other directory is walked with a context whose directory is resolved
         * from its path in the source manager.
         */
        protected void visitDirectory(NdRepositoryDirectory dir, NdMigrationContext context)
            throws Exception
        {
            if(dir.getName().startsWith("__Items for__"))
                return;
            walk(
                dir,
                NdMigrationContext.withDirectory(
                    context,
                    context.resolveDirectory(
                        MigrationHelper.getDirectoryPath(
                            context.getSourceManager(),
                            dir))));
        }
    }

    /**
     * Migrates the instantiations found in the repository.
     */
    private class InstantiationWalker extends RepositoryDirectoryWalker
    {
        public InstantiationWalker(MigrationNotifier notifier)
        {
            super(notifier);
        }

        protected void visitItem(
            NdRepositoryItem item,
            NdRepositoryDirectory container,
            NdMigrationContext context) throws Exception
        {
            // The item type comes from the first requested attribute, "innovatorItemType".
            String itemType = NdRepositorySupport.getRepositoryEntryAttributes(item, attributeNames)[0].getAttbValue();
            NdLocation itemLocation = getItemLocation(item);
            // Only instance items are handled in this pass; every other type is ignored.
            if(isInstanceType(itemType))
                migrateInstance(itemLocation, context);
        }
    }

    private void migrateInstances(
        NdRepositoryDirectory currentDir,
        NdMigrationContext context)
        throws Exception
    {
        new InstantiationWalker(getMigrationContext()).walk(currentDir, context);
    }

    private class FilteredItemWalker extends RepositoryDirectoryWalker
    {
        private String[] names;

        public FilteredItemWalker(MigrationNotifier notifier, String[] names)
        {
            super(notifier);
            this.names = names;
        }

        /**
         * Entries whose name exactly equals one of the filter names are skipped. A null or empty
         * array adds no skips, and the decision falls to the superclass.
         */
        protected boolean isSkippedEntry(NdRepositoryEntry entry)
            throws NdRepositoryException
        {
            if(names != null && names.length > 0)
            {
                String actualName = entry.getName();
                for(int i = 0; i < names.length; ++i)
                {
                    if(actualName.equals(names[i]))
                        return true;
                }
            }
            return super.isSkippedEntry(entry);
        }

        protected void visitItem(
            NdRepositoryItem item,
            NdRepositoryDirectory container,
            NdMigrationContext context) throws Exception
        {
            String itemType = NdRepositorySupport.getRepositoryEntryAttributes(item, attributeNames)[0].getAttbValue();
            NdLocation itemLocation = getItemLocation(item);
            // The order matters: template types are tested first, and isProviderType then claims
            // every remaining type except instances and deployments. The two later branches are
            // therefore reached only for those two types.
            if(isTemplateType(itemType))
                migrateTemplate(itemLocation, context);
            else if(isProviderType(itemType))
                migrateProvider(itemLocation, context);
            else if (isInstanceType(itemType))
            {
                //instances are migrated later
            }
            else if (isDeploymentType(itemType))
            {
                // Deployment items are not migrated; a warning naming the item is logged instead.
                getMigrationLog().reportWarning(NdStrings.formatOne("InnovatorProjectNotMigrated", item.getName()));
            }
        }
    }

    private void migrateFiltered(
        NdRepositoryDirectory currentDir,
        NdMigrationContext context,
        String[] filteredNames)
        throws Exception
    {
        new FilteredItemWalker(getMigrationContext(), filteredNames).walk(currentDir, context);
    }

    //Forwards project errors to the migration notifier.
    private class ProjectErrorForwarder
        implements NdPromProjectErrorListener
    {
        /**
         * Routes each project error event to the ROM error report of the enclosing migrator's
         * notifier.
         */
        public void projectErrorOcurred(NdPromProjectErrorEvent event)
        {
            MigrationHelper.reportRomError(
                event.getError(),
                TemplateProjectMigrator.this.getMigrationContext());
        }
    }

    /**
     * Migrates a Template Manager's content to the migration context project.
     */
    public void migrateRepository(NdMigrationContext context, String[] filteredNames)
        throws Exception
    {
        // Reassigns the shared field from the context, so the walkers and loaders use the
        // context's source manager.
        templateManager = context.getSourceManager();
        
        //apply workaround
        templateManager.enableMigrationWorkaround();
        
        NdRepository rootDir = templateManager.getRepository();
        
        // The context's project must be an NdPromProjectImpl, or this cast throws.
        NdPromProjectImpl newProjectImpl = (NdPromProjectImpl)context.getProject();
       
        //content elements and custom providers
        migrateFiltered(rootDir, context, filteredNames);
        
        // Instances are walked in a separate pass, after every template and provider has been
        // visited, with BOM merging off for that pass only.
        newProjectImpl.disableBomMerging();
        
        //instances
        migrateInstances(rootDir, context);    
        
        //re-enable BOM merging
        newProjectImpl.enableBomMerging();
    }

    /**
     * Migrates the entire project.
     *
     * @return the migrated project, or null if the migration failed
     */
    public NdPromProject migrateProject(Hashtable attbtable, NdRomConnectionContext romConnectionContext, NdRomDirectory destProjConnCtx, String projDriver)
    {
	// Becomes true only after the project has been saved; it decides whether the project or null
	// is returned.
	boolean success = false;
	NdMigrationContext context = null;
        NdPromProject newProject = null;
        try
        {
            context = MigrationHelper.createMigrationContext(romConnectionContext, destProjConnCtx, projDriver);
            newProject = context.getProject();

	    //forward project errors
            newProject.addProjectErrorListener(new ProjectErrorForwarder());

            // The source manager is built with migration factories bound to the new project, so
            // loaded templates and instantiations are the migratable NdPromMigration types cast to
            // in the migrate methods.
            templateManager = new NdTemplateManager(
                new NdPromMigrationTemplateFactory(newProject),
                new NdPromMigrationInstantiationFactory(newProject),
                new Nd5xReferenceFactory());
       
            templateManager.enableMigrationWorkaround();
            
            templateManager.set5xSrlProviders();
            templateManager.getProviderContext().setSetOperationEngineInfo(
            		new RuleEngineSetOperationInfo(new ApplicationEnvironment("nd.advisor.devutil")));
            // Reuses the new project's class loading context for the source manager's providers.
            templateManager.getProviderContext().setClassLoadingContext(
                newProject.getTemplateManager().getProviderContext().getClassLoadingContext());

            templateManager.connectToRepository(attbtable);

            //update the directory mappings
            context = NdMigrationContext.withSourceManager(context, templateManager);
            MappingCollector.Mappings containedMappings = MappingCollector.collectMappings(
                templateManager.getRepository(),
                true,
                context,
                getMigrationContext());
            context = NdMigrationContext.withDirectoryTables(
                context,
                context.getDirectory(),
                containedMappings.directoryMapping,
                containedMappings.itemMapping);

            // A null filter migrates every entry that the walkers do not skip themselves.
            migrateRepository(context, null);
            newProject.save();
	    success = true;
        }
        catch(Exception ex)
        {
            // Any failure up to and including the save is reported here, and null is returned.
            // Per-item failures inside the walk are reported but do not reach this block, so a
            // non-null result can still come with hasErrors true.
            reportException(ex);
        }
        finally
        {
            if(templateManager != null)
            {
                try
                {
                    // A disconnect failure is reported rather than thrown, so shutdown still runs
                    // and the field is still cleared.
                    templateManager.disconnectFromRepository();
                }
                catch(NdRepositoryException nouserex)
                {
                    MigrationHelper.reportError(nouserex, getMigrationContext());
                }
                templateManager.shutdown();
                templateManager = null;
            }
        }
        
        return success ? newProject : null;
    }

    /**
     * Returns whether the migration reported errors.
     * @return a boolean value indicating whether errors were reported
     */
    public boolean hasErrors()
    {
        // True once any error has been reported through the shared notifier, including reports
        // made by the TemplateMigrator built in the constructor.
        return getMigrationContext().hasFailed();
    }
}
