package com.quarilix.template.repository.admin;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributesFilter;
import com.quarilix.repository.base.NdRepositoryEntryContentFilter;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.local.NdLocalRepository;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.repository.zip.NdZipRepositoryConnection;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.impl.StructuredProjectAttributes;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.util.NdPromManagementPropertyUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static support methods for ROM administration operations.
 */
public class NdRomAdminSupport
{
    /**
     * These attribute ids are dropped from every entry copied by this class. Matching is exact and
     * case-sensitive. hasLastCheckInAttributes tests for the last two of them.
     */
    private static final String[] excludedAttributeIds = {"com.quarilix.repository.local.checkedOut",
                                                "innovatorItemVersionId",
                                                "com.quarilix.repository.local.locallycreated",
                                                "entryLastCheckInTime",
                                                "entryLastCheckInUser"};

    /*package*/static final String exportedProjectMarker = ".innovator_exported_project";
    
    /*package*/static NdRepositoryEntryAttribute[] withoutInternalAttributes(NdRepositoryEntryAttribute[] attbs)
    {
        Vector validAttbs = new Vector();
        for(int i = 0; i < attbs.length; i++)
        {
            NdRepositoryEntryAttribute a = attbs[i];
            boolean add = true;
            for(int j = 0; j < excludedAttributeIds.length; j++)
            {
                if(a.getAttbId().equals(excludedAttributeIds[j]))
                {
                    add = false;
                    break;
                }
            }
            if(add)
                validAttbs.addElement(a);
        }
        
        // The copy into a typed array gives the result the runtime type
        // NdRepositoryEntryAttribute[].
        NdRepositoryEntryAttribute[] a = new NdRepositoryEntryAttribute[validAttbs.size()];
        validAttbs.copyInto(a);
        
        return a;
    }

    /*package*/static NdLocation readExportedProjectLocation(String archiveFile)
        throws NdRomException
    {
        NdLocation location = null;
        ZipFile zf = null;

        try
        {
            // The array starts empty so that a marker without data leaves location null and
            // reaches the exception at the end.
            byte[] projectBytes = { };
            zf = new ZipFile(archiveFile);
            ZipEntry ze = zf.getEntry(getZipRootFolderName(archiveFile) + "/" + exportedProjectMarker);

            if(ze != null)
            {
                InputStream is = zf.getInputStream(ze);
                // An entry whose size is zero or unrecorded (-1) leaves projectBytes empty and
                // ends in the IsNotAnExportedProjectZipFile exception below.
                if(ze.getSize() > 0)
                    projectBytes = NdIOUtil.readAllBytes(is, (int)(ze.getSize() == -1 ? 4096 : ze.getSize()));
                is.close();
                if(projectBytes.length > 0)
                    location = NdLocationFactory.createLocation(new String(projectBytes));
            }
            else
                throw new NdRomException(NdStrings.formatString("IsNotAnExportedProjectZipFile", archiveFile));
        }
        catch(FileNotFoundException ex)
        {
            throw new NdRomException(ex);
        }
        catch(IOException ex)
        {
            throw new NdRomException(ex);
        }
        finally
        {
            if(zf != null)
            {
                try
                {
                    zf.close();
                }
                catch(IOException ex)
                {
                }
            }
        }
        
        if(location != null)
            return location;
        else
            throw new NdRomException(NdStrings.formatString("IsNotAnExportedProjectZipFile", archiveFile));
    }
    
    /**
     * Get the top level folder in the given zip file.
     * @param archiveFile The zip file to query
     * @return The top level folder in the zip file.
     * @throws NdRomException
     */
    /*package*/static String getZipRootFolderName(String archiveFile)
        throws NdRomException
    {
        ZipFile zf = null;
        try
        {
            String res = null;
            zf = new ZipFile(archiveFile);
            Enumeration entries = zf.entries();
            while(entries.hasMoreElements())
            {
                ZipEntry ze = (ZipEntry)entries.nextElement();
                String zeName = ze.getName();
                int p = zeName.indexOf("/");
                if(p > 0)
                    res = zeName.substring(0,p);
                else
                    res = zeName;
                if(res != null && res.length() > 0)
                    return res;
            }
            return res;
        }
        catch(IOException ex)
        {
            throw new NdRomException(ex);
        }
        finally
        {
            if(zf != null)
            {
                try
                {
                    zf.close();
                }
                catch(IOException ex)
                {
                }
            }
        }
    }

    /**
     * Disconnect a ROM context.
     * @param context The connection context to disconnect.
     * @throws NdRomException If an error occurs during disconnection
     */
    /*package*/static void disconnectContext(NdRomConnectionContext context)
        throws NdRomException
    {
        NdRomConnectionManager cm = context.getConnectionManager();
        cm.disconnect();
    }

    /**
     * Delete all projects from a given directory recursively.
     * @param d The directory from which projects are to be deleted recursively.
     * @throws NdRomException If an error occurs during deletion
     */
    /*package*/static void deleteProjectsRecursively(NdRomMutableDirectory d)
        throws NdRomException
    {
        NdRomEntry[] entries = d.getEntries();
        for(int i = 0; i < entries.length; i++)
        {
            NdRomEntry e = entries[i];
            if(e instanceof NdRomProject)
                d.deleteEntry(e.getStorageName());
            else if(e instanceof NdRomMutableDirectory)
                deleteProjectsRecursively((NdRomMutableDirectory)e);
        }
    }
    
    /**
     * Create a new ROM connection context
     * @param connection The connection to contain in the context.
     * @param credentialsProvider The credentials provider.
     * @param mode Connection mode.
     * @return The connection context.
     * @throws NdRomException If an error occurs during connection
     */
    /*package*/static NdRomConnectionContext connectContext(NdWorkspaceConnection connection,
                                                    NdCredentialsProvider credentialsProvider,
                                                    int mode)
        throws NdRomException
    {
        NdRomConnectionManager cm = NdRomFactory.newRepositoryConnectionManager(connection);
        cm.setCredentialsProvider(credentialsProvider);
        cm.connect(mode);
        return cm.getConnectionContext();
    }
    
    /*package*/static void copyProjectAttributes(NdPromProject context, NdPromProject src, NdPromProject dst)
        throws NdRomException
    {
        NdPromProjectFactory factory = context.getRomConnectionContext().getProjectFactory();
        NdRomProject romproject = (NdRomProject)src.getRomEntry();
        
        NdPromRulesProject tempPromProject = (NdPromRulesProject)factory.createProject(romproject);
        StructuredProjectAttributes pa = (StructuredProjectAttributes)tempPromProject.getProjectAttributes();
        PromRepositoryOperations.attachProjectState(dst,pa);
    }

    /*package*/static void copyProjectProperties(NdTemplateManager tm, NdPromProject srcProject, NdPromProject dstProject)
        throws NdRomException
    {
        NdPromManagementPropertyUtil.copyManagementProperties(srcProject.getProjectManagementProperties(),
                                                              dstProject.getProjectManagementProperties(),tm);
        NdPromManagementPropertyUtil.copyManagementProperties(srcProject.getEntryManagementProperties(),
                                                              dstProject.getEntryManagementProperties(),tm);
    }

    /*package*/static void copySubProjectTree(NdPromProject context,
                                              NdPromProject parentDst,
                                              NdPromProject srcProject,
                                              NdPromProjectFactory fac,
                                              NdLocation prRoot,
                                              Hashtable directoryLocationMapping,
                                              Hashtable alreadyProcessed)
        throws NdRomException
    {
        if(srcProject.getLocation().toString().startsWith("/system/"))
            return;

        NdTemplateManager tm = context.getTemplateManager();


        NdPromProject dstProject = fac.createProject(prRoot);
        dstProject.setDisplayName(srcProject.getStorageName());

        NdPromDirectory[] sourceDirectories = srcProject.getDirectories();
        for(int i = 0; i < sourceDirectories.length; i++)
        {
            NdPromDirectory d = sourceDirectories[i];
            String id = d.getLocation().toString();

            // Directories in the system folder are not copied, they are referenced
            // for/from the system folder.

            if(!d.getLocation().toString().startsWith("/system/"))
            {
                NdLocation l = (NdLocation)directoryLocationMapping.get(id);
                dstProject.addDirectory(l);                
            }
        }

        dstProject.setDisplayName(srcProject.getDisplayName());
        copyProjectAttributes(context, srcProject, dstProject);
        copyProjectProperties(tm, srcProject, dstProject);
        dstProject.save();

        // The child is saved before the parent records its location and saves.
        parentDst.addSubProject(dstProject.getLocation());
        parentDst.save();
        
        // Find subprojects and process them as well
        NdPromProject[] subprojects = srcProject.getSubProjects();
        for(int i = 0 ; i < subprojects.length; i++)
        {
            // alreadyProcessed is shared across the whole recursion and keyed by the source
            // location string. The key is set before descending, which stops a sub project
            // reachable from several parents, or through a loop, from being copied more than once.
            if(alreadyProcessed.get(subprojects[i].getLocation().toString()) == null)
            {
                alreadyProcessed.put(subprojects[i].getLocation().toString(), subprojects[i]);
                copySubProjectTree(srcProject,dstProject,subprojects[i],fac, prRoot, directoryLocationMapping, alreadyProcessed);
            }
        }
    }

    /*package*/static NdRepositoryEntryFilter[] createEntryFilters(NdPromProject project)
        throws NdRomException
    {
        NdWorkspace workspace = project.getRomRoot().getWorkspace();

        // Define a filter that will filter out orphaned instances.
        // Use the project's directories and not libraries to determine what to copy
        NdPromDirectory[] directories = project.getAllNonSystemDirectories();

        NdWorkspaceDirectory[] nonSystemImportedDirectories = new NdWorkspaceDirectory[directories.length];

        for(int j=0; j < directories.length; j++)
        {
            nonSystemImportedDirectories[j] = (NdWorkspaceDirectory)directories[j].getWorkspaceEntry();
        }

        NdRepositoryEntryFilter[] filters = workspace.getEntryFilters();
        NdOrphanedInstanceFilter f;
        try
        {
            f = new NdOrphanedInstanceFilter(workspace, nonSystemImportedDirectories);
        }
        catch(NdRepositoryException ex)
        {
            // If the filter cannot be created, fall back to the workspace filters
            if (NdSystemProperties.isDebugModeEnabled())
            {
                System.err.println("Unable to create an orphaned instance filter");
                ex.printStackTrace();
            }
            return filters;
        }

        NdRepositoryEntryFilter[] finalFilters = new NdRepositoryEntryFilter[filters.length+1];
        System.arraycopy(filters,0,finalFilters,0,filters.length);
        finalFilters[filters.length] = f;
        return finalFilters;
    }

    /**
     * @param workspace an Innovator Workspace
     * @exclude
     */
    public static void disableWorkspaceEncryption(NdWorkspace workspace)
    {
        if(workspace instanceof NdLocalRepository)
            ((NdLocalRepository)workspace).enableEncryption(false);
    }
    
    /**
     * @param workspace an Innovator Workspace
     * @exclude
     */
    public static void enableWorkspaceEncryption(NdWorkspace workspace)
    {
        if(workspace instanceof NdLocalRepository)
            ((NdLocalRepository)workspace).enableEncryption(true);
    }
    
    /**
     * Simple recursive directory copy. This method copies only the items, item properties, directories
     * and directory properties. This method does not copy any version information.
     * 
     * @param src The source directory
     * @param dstParent The destination parent directory.
     * @param filters The entry filters to apply to the copy.
     * @param creationId The creation user id to stamp onto the copied items and folders.
     * @return The location of the new directory.
     * @throws NdRomException
     */
    public static NdLocation copyDirectoryInto(NdWorkspaceDirectory src,
                                    NdWorkspaceDirectory dstParent,
                                    NdRepositoryEntryFilter[] filters,
                                    String creationId)
        throws NdRomException
    {
        try
        {
            String name = src.getName();
            NdRepositoryEntry f1 = dstParent.lookupRepositoryEntry(name);
            // Entry attributes are read from, and written through, the containing directory, as
            // everywhere in this class.
            NdRepositoryEntryAttribute[] attbs = withoutInternalAttributes(src.getContainerDirectory().getRepositoryEntryAttributes(src));
            // Each call builds on the previous candidate name. The loop ends only once a name with
            // no existing entry is found.
            while(f1 != null)
            {
                name = RepositoryEntryUtil.nextCopyName(name);
                f1 = dstParent.lookupRepositoryEntry(name);
            }
    
            if(!name.equals(src.getName()))
            {
                for(int i = 0; i < attbs.length; i++)
                {
                    // Every innovatorName attribute is replaced, not only the first.
                    if(attbs[i].getAttbId().equals("innovatorName"))
                        attbs[i] = new NdRepositoryEntryAttribute("innovatorName",name);
                }
            }
    
            NdRepositoryDirectory dstD = dstParent.createRepositoryDirectory(name);
            dstParent.addRepositoryDirectory(dstD,attbs);
            
            // set itemCreatorId attribute
            String tempCreationId = ((creationId != null) ? creationId : "");
            NdRepositoryEntryAttribute[] tempAttbs = new NdRepositoryEntryAttribute[1];
            tempAttbs[0] = new NdRepositoryEntryAttribute("innovatorItemCreationId", 
                                                    tempCreationId);
            dstParent.setRepositoryEntryAttributes(dstD, tempAttbs);
            
            copyDirectory(src, dstD, false, filters, creationId);
            
            return NdRepositorySupport.getLocation(dstD);
            
        }
        catch (NdRepositoryException ex)
        {
            throw new NdRomException(ex);
        }
    }
    
/**
 * Import a project from one connection into another.
 * 
 * @param projectConnection The connection containing the project.
 * @param projectLocation The location of the project.
 * @param cfg The configuration to import all contents into.
 * @param projectLocationInConfig The name of the location within the configuration of the imported
 * project.
 * @return The location of the imported project in the config.
 * @throws NdRomException
 */
    public static NdLocation exportImportProject(NdWorkspaceConnection projectConnection,
                                    NdLocation projectLocation,
                                    NdWorkspaceConnection cfg,
                                    NdLocation projectLocationInConfig,
                                    NdCredentialsProvider credentialsProvider,
                                    boolean exportCommonLibraries)
        throws NdRomException
    {
        // Connect to the source
        NdRomConnectionContext sourceContext = connectContext(projectConnection,credentialsProvider,0);
        NdRomEntry romRootEntry = sourceContext.getRoot().lookupEntry(projectLocation);
        if(romRootEntry instanceof NdRomProject)
        {
            NdLocation loc = importProject(sourceContext.getProjectFactory().createProject((NdRomProject)romRootEntry),
                                        cfg,
                                        projectLocationInConfig, 
                                        credentialsProvider,
                                        exportCommonLibraries);
            disconnectContext(sourceContext);
            return loc;

        }
        else
            throw new NdRomException(NdStrings.formatString("IsNotAValidProjectLocation", projectLocation.toString()));
    }

    /**
     * Full import of a project into a connection.
     * 
     * @param sourceProject The project to export into the target connection.
     * @param targetWorkspaceConnection The target connection (or config) to import the project into.
     * @param projectLocationInTarget The location within the target connection (or config) to import the project into.
     * @param credentialsProvider The credentials provider.
     * @param exportCommonLibraries if true, export all dependent projects even if they are part of a common library
     * system.
     * @return The location of the project in the target connection.
     * @throws NdRomException If the project import fails.
     */
    public static NdLocation importProject(NdPromProject sourceProject,
                                    NdWorkspaceConnection targetWorkspaceConnection,
                                    NdLocation projectLocationInTarget, 
                                    NdCredentialsProvider credentialsProvider, 
                                    boolean exportCommonLibraries)
        throws NdRomException
    {
        // Keeps track of already copied projects
        Hashtable alreadyCopiedSubProjects = new Hashtable();
        NdRomConnectionContext targetContext = null;

        try
        {
            targetContext = connectContext(targetWorkspaceConnection,credentialsProvider,1);

            sourceProject.getRomConnectionContext().getWorkspace().enableEncryption(false);
            targetContext.getWorkspace().enableEncryption(false);


            
            NdRepositoryEntryFilter[] filters = NdRomAdminSupport.createEntryFilters(sourceProject);

            NdWorkspace targetWorkspace = targetContext.getWorkspace();

            // Check entry at location - create a directory
            NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(targetWorkspace,projectLocationInTarget);
            // The import location must be absent, in which case it is created, or already be a
            // directory.
            if(entry == null)
                NdRepositorySupport.createNewRepositoryDirectory(targetWorkspace,projectLocationInTarget);
            else if(!(entry instanceof NdRepositoryDirectory))
                throw new NdRomException(NdStrings.formatString("IsNotARepositoryDirectory", projectLocationInTarget.toString()));

            NdRomMutableDirectory targetRoot = (NdRomMutableDirectory)targetContext.getRoot().lookupEntry(projectLocationInTarget);
            Hashtable directoryLocationMapping = new Hashtable();

            NdPromProjectFactory fac = targetContext.getProjectFactory();
            NdPromProject dstImportRootProject = fac.createProject(projectLocationInTarget);
            dstImportRootProject.setDisplayName(sourceProject.getStorageName());
            ((NdPromRulesProject)dstImportRootProject).disableBomMerging();

            NdPromDirectory[] directories = sourceProject.getAllNonSystemDirectories();
            NdLocation[] newLocations = new NdLocation[directories.length];
            for(int i = 0; i < directories.length; i++)
            {
                NdWorkspaceDirectory nonSystemNdWorkspaceDirectory = (NdWorkspaceDirectory)directories[i].getWorkspaceEntry();
                // Directories under /system/ get no mapping entry, so their slot in newLocations
                // stays null.
                if(!nonSystemNdWorkspaceDirectory.getLocation().toString().startsWith("/system/"))
                {
                    newLocations[i] = copyDirectoryInto(nonSystemNdWorkspaceDirectory,
                                                        (NdWorkspaceDirectory)targetRoot.getWorkspaceEntry(),
                                                        filters,
                                                        targetWorkspaceConnection.getUser());
                    directoryLocationMapping.put(directories[i].getLocation().toString(),
                                                 newLocations[i]);
                }
            }
            
            NdTemplateManager sourceTemplateManager = sourceProject.getTemplateManager();

            // instantiate reference model projects
            if(exportCommonLibraries)
            {
                NdPromProject[] subprojects = NdPromProjectUtil.getAllSubProjects(sourceProject);
                for(int ii = 0; ii < subprojects.length; ii++)
                {
                    NdPromProject sourceSubProject = subprojects[ii];
                    if(!sourceSubProject.getLocation().toString().startsWith("/system/"))
                    {
                        NdPromProject dstSubProject = fac.createProject(projectLocationInTarget);
                        dstSubProject.setDisplayName(sourceSubProject.getStorageName());

                        NdPromDirectory[] sourceProjectDirectories = NdPromProjectUtil.getAllDirectories(sourceSubProject,false,true);
                        for(int j = 0; j < sourceProjectDirectories.length; j++)
                        {
                            NdPromDirectory d = sourceProjectDirectories[j];
                            if(!d.getLocation().toString().startsWith("/system/"))
                                dstSubProject.addDirectory((NdLocation)directoryLocationMapping.get(d.getLocation().toString()));
                        }
                        dstSubProject.setDisplayName(sourceSubProject.getDisplayName());

                        copyProjectAttributes(sourceProject, sourceSubProject, dstSubProject);
                        copyProjectProperties(sourceTemplateManager, sourceSubProject, dstSubProject);
                        dstSubProject.save();
                        dstImportRootProject.addSubProject(dstSubProject.getLocation());
                    }
                }
            }
            else
            {
                // Only direct sub projects are handled here. Deeper ones are reached through
                // copySubProjectTree, and the shared map stops a project reachable by several
                // paths from being copied twice.
                NdPromProject[] subprojects = sourceProject.getSubProjects();
                for(int i = 0 ; i < subprojects.length; i++)
                {
                    if(alreadyCopiedSubProjects.get(subprojects[i].getLocation().toString()) == null)
                    {
                        // Set already processed flag
                        alreadyCopiedSubProjects.put(subprojects[i].getLocation().toString(), subprojects[i]);
                        copySubProjectTree(sourceProject,dstImportRootProject,subprojects[i],fac,projectLocationInTarget,directoryLocationMapping,alreadyCopiedSubProjects);
                    }
                }
            }

            // This reset comes after all the workspace-level copies and before the lookups through
            // targetRoot further down.
            targetRoot.resetEntries();

            NdPromDirectory[] importRootDirectories = sourceProject.getDirectories();
            ((NdPromRulesProject)sourceProject).disableBomMerging();
            for(int i = 0; i < importRootDirectories.length; i++)
                if(!importRootDirectories[i].getLocation().toString().startsWith("/system/"))
                    dstImportRootProject.addDirectory((NdLocation)directoryLocationMapping.get(importRootDirectories[i].getLocation().toString()));

            dstImportRootProject.setDisplayName(sourceProject.getDisplayName());
            StructuredProjectAttributes pa = (StructuredProjectAttributes)((NdPromRulesProject)sourceProject).getProjectAttributes();
            PromRepositoryOperations.attachProjectState(dstImportRootProject,pa);

            copyProjectProperties(sourceTemplateManager, sourceProject, dstImportRootProject);
            dstImportRootProject.save();

            // Copy the source project's attributes without the internal ones.
            NdRepositoryEntryAttribute[] rootProjectAttbs = withoutInternalAttributes(sourceProject.getNonManagementPropertyEntryAttributes());

            // set creator
            String creatorId = targetWorkspaceConnection.getUser();
            // With a null user, the creator and last-modified attributes keep whatever values were
            // copied from the source.
            if(creatorId != null)
            {
                boolean creatorSet = false;
                boolean creatorModifiedSet = false;
                for(int i = 0; i < rootProjectAttbs.length; i++)
                {
                    String id = rootProjectAttbs[i].getAttbId();
                    if("innovatorItemCreationId".equals(id))
                    {
                        creatorSet = true;
                        rootProjectAttbs[i] = new NdRepositoryEntryAttribute("innovatorItemCreationId", creatorId);
                    }
                    else if("innovatorLastModifiedUser".equals(id))
                    {
                        creatorModifiedSet = true;
                        rootProjectAttbs[i] = new NdRepositoryEntryAttribute("innovatorLastModifiedUser", creatorId);
                    }
                }
                if(!creatorSet)
                {
                    rootProjectAttbs = appendAttribute(rootProjectAttbs, "innovatorItemCreationId", creatorId);
                }
                if(!creatorModifiedSet)
                {
                    rootProjectAttbs = appendAttribute(rootProjectAttbs, "innovatorLastModifiedUser", creatorId);
                }
            }          
            
            // Only the first innovatorName attribute is renamed. If there is none, none is added.
            for(int i = 0; i < rootProjectAttbs.length; i++)
            {
                if(rootProjectAttbs[i].getAttbId().equals("innovatorName"))
                {
                    rootProjectAttbs[i] = new NdRepositoryEntryAttribute("innovatorName", dstImportRootProject.getStorageName());
                    break;
                }
            }

            dstImportRootProject.setEntryAttributes(rootProjectAttbs);

            // Restore BOM merging on the project
            ((NdPromRulesProject)dstImportRootProject).enableBomMerging();

            NdLocation projectRoot = dstImportRootProject.getLocation();

            // Delete projects from copied directories
            directories = dstImportRootProject.getAllNonSystemDirectories();
            for(int i = 0; i < directories.length; i++)
            {
                NdRomEntry d = targetRoot.lookupEntry(directories[i].getLocation());
                deleteProjectsRecursively((NdRomMutableDirectory)d);
            }

            // The system folder is synchronized only after the project tree has been saved.
            NdSystemRepositoryAdmin.synchronizeSystemFolder(sourceProject.getRomConnectionContext(),targetContext);
            
            sourceProject.getRomConnectionContext().getWorkspace().enableEncryption(true);
            
            disconnectContext(targetContext);
            targetContext = null;
            
            return projectRoot;
        }
        catch(NdRepositoryException ex)
        {
            throw new NdRomException(ex);
        }
        finally
        {
            if(targetContext != null)
            {
                sourceProject.getRomConnectionContext().getWorkspace().enableEncryption(true);
                try
                {
                    disconnectContext(targetContext);
                }
                catch(NdRomException ex)
                {
                }
            }
        }
    }


    /**
     * This returns a new array one element longer with the attribute at the end; for example, four
     * become five. The input array is not changed and no duplicate check is made, which is why
     * callers only append ids they did not find.
     */
    private static NdRepositoryEntryAttribute[] appendAttribute(
        NdRepositoryEntryAttribute[] rootProjectAttbs, String attributeName, String attributeValue)
    {
        NdRepositoryEntryAttribute[] newAttbs = new NdRepositoryEntryAttribute[rootProjectAttbs.length + 1];
        System.arraycopy(rootProjectAttbs, 0, newAttbs, 0, rootProjectAttbs.length);
        newAttbs[rootProjectAttbs.length] = new NdRepositoryEntryAttribute(attributeName, attributeValue);
        return newAttbs;
    }

    /**
     * Import a project from a zip into an Innovator connection or configuration.
     * @param targetWorkspaceConnection The connection (or config) to import into.
     * @param projectLocationInTarget The location within the target connection to import the project into.
     * @param sourceZipFile The zip file containing the source project and contents.
     * @param credentialsProvider The credentials provider
     * @param exportCommonLibraries if true, export all dependent projects even if they are part of a common library
     * system.
     * @return The location of the root project within the target connection.
     * @throws NdRomException If an error occurs during import.
     */
    public static NdLocation importProject(NdWorkspaceConnection targetWorkspaceConnection,
                                    NdLocation projectLocationInTarget, 
                                    String sourceZipFile,
                                    NdCredentialsProvider credentialsProvider,
                                    boolean exportCommonLibraries)
         throws NdRomException
     {
        // First, get the location of the project within the zip file.
        NdLocation sourceProjectLocation = readExportedProjectLocation(sourceZipFile);
        NdZipRepositoryConnection cfg = new NdZipRepositoryConnection();
        cfg.setZipFilePath(sourceZipFile);
        cfg.setRepositoryName(getZipRootFolderName(sourceZipFile));

        // Connect to the source
        NdRomConnectionContext sourceContext = connectContext(cfg,credentialsProvider,1);
        NdRomEntry romRootEntry = sourceContext.getRoot().lookupEntry(sourceProjectLocation);
        if(romRootEntry instanceof NdRomProject)
        {
            NdLocation loc = importProject(sourceContext.getProjectFactory().createProject((NdRomProject)romRootEntry),
                                        targetWorkspaceConnection,
                                        projectLocationInTarget, 
                                        credentialsProvider,
                                        exportCommonLibraries);
            disconnectContext(sourceContext);
            return loc;
        }
        else
            throw new NdRomException(NdStrings.formatString("CouldNotFindProjectIn", sourceZipFile));
    }

    /**
     * Very simple recursive copy of the directory into the given directory. This method will copy only
     * items, directories, properties and attributes. Version information will not be copied.
     * @param src The source directory.
     * @param dst The destination directory.
     * @param includeSystemFolder if true,  includes the system folder to be copied.
     * @throws NdRepositoryException If any underlying errors occur.
     */
    public static void copyDirectory(NdRepositoryDirectory src, NdRepositoryDirectory dst, boolean includeSystemFolder,
                                     NdRepositoryEntryFilter[] filters,
                                     String creationId)
        throws NdRepositoryException
    {
        copyDirectory(src,dst,includeSystemFolder,filters,null,null,creationId);
    }
    
    /**
     * Copy a directory recursively.
     * @param src The source directory.
     * @param dst The destination directory.
     * @param includeSystemFolder if true, includes the system folder in the copy.
     * @param entryFilters The entry filters to apply to the copy
     * @param contentFilters Content filters to apply to item entries during copy.
     * @param attributeFilters Attribute filters to apply to all entries during copy.
     * @param creationId The user to stamp as the creator of all created entries.
     * @throws NdRepositoryException
     */
    public static void copyDirectory(NdRepositoryDirectory src, NdRepositoryDirectory dst, boolean includeSystemFolder,
                                     NdRepositoryEntryFilter[] entryFilters,
                                     NdRepositoryEntryContentFilter[] contentFilters,
                                     NdRepositoryEntryAttributesFilter[] attributeFilters,
                                     String creationId)
        throws NdRepositoryException
    {
        boolean isVersioned = (NdRepositorySupport.getRepository(dst).getRepositoryConfig().getRepositoryVersionManagerConfig() != null);
        copyDirectoryContents(src, dst, includeSystemFolder, entryFilters,
                              contentFilters, attributeFilters, creationId, isVersioned);
    }
    
    /**
     * An entry is copied only if every entry filter accepts it, so an empty filter array accepts
     * everything and a null one fails the assertion. Attributes lose the internal ids first, then
     * pass through the attribute filters in order, each filter receiving the previous one's
     * output. Existing destination entries are updated in place rather than renamed.
     */
    static void copyDirectoryContents(NdRepositoryDirectory src, NdRepositoryDirectory dst, boolean includeSystemFolder,
                                     NdRepositoryEntryFilter[] entryFilters,
                                     NdRepositoryEntryContentFilter[] contentFilters,
                                     NdRepositoryEntryAttributesFilter[] attributeFilters,
                                     String creationId, boolean isVersioned)
        throws NdRepositoryException
    {
        NdBaseObject.advAssertNonNull(src);
        NdBaseObject.advAssertNonNull(dst);
        NdBaseObject.advAssertNonNull(entryFilters);
        
        NdRepositoryEntry[] entries = src.getRepositoryEntries();
        if(entries != null && entries.length > 0)
        {
            for(int i = 0; i < entries.length; i++)
            {
                NdRepositoryEntry e = entries[i];

                // Check filters to see if this entry can be copied
                boolean ok = true;
                for(int z = 0; z < entryFilters.length; z++)
                {
                    if(!entryFilters[z].accepts(e))
                    {
                        ok = false;
                        break;
                    }
                }

                if(ok)
                {
                    NdRepositoryEntryAttribute[] attbs = withoutInternalAttributes(src.getRepositoryEntryAttributes(e));
 
                    if(attributeFilters != null && attributeFilters.length > 0)
                    {
                        for(int f = 0; f < attributeFilters.length; f++)
                            attbs = attributeFilters[f].getFilteredAttributes(attbs, e);
                    }

                    if(e instanceof NdRepositoryItem)
                    {
                        // The configuration entry is never copied, at any depth. The name must
                        // match exactly.
                        if(!e.getName().equals("com_quarilix_rom_config.cfg"))
                        {
                            if(e instanceof NdWorkspaceItem && ((NdWorkspaceItem)e).isProtected())
                                ((NdWorkspaceItem)e).reset();

                            String content = ((NdRepositoryItem)e).getContent().getData();

                            NdRepositoryItem d = (NdRepositoryItem)dst.lookupRepositoryEntry(e.getName());
                            if(d != null)
                            {
                                // In a versioned destination, an existing item is checked out
                                // before its attributes and content are overwritten, unless this
                                // user already holds the checkout.
                                if (isVersioned && (d instanceof NdWorkspaceItem))
                                {
                                    //Check out the item prior to updating data since its probably
                                    //already checked in.
                                    NdWorkspaceItem w = (NdWorkspaceItem)d;
                                    if(!NdRepositorySupport.isCheckedOutByThisUser(w.getEntryLockInfo()))
                                    {
                                        w.checkOut();
                                    }
                                }
                                
                                dst.setRepositoryEntryAttributes(d,attbs);
                            }
                            else
                            {
                                d = dst.createRepositoryItem(e.getName());
                                // New items are added with empty content. The real content is
                                // written later with the filtered text, so new and existing items
                                // go through the same final write.
                                dst.addRepositoryItem(d,new NdRepositoryItemContent(""),attbs);
                                
                                // If we are importing new entries then set the creator
                                if (creationId != null)
                                {
                                    NdRepositoryEntryAttribute[] myAttbs = new NdRepositoryEntryAttribute[2];
                                    myAttbs[0] = new NdRepositoryEntryAttribute("innovatorItemCreationId", creationId);
                                    myAttbs[1] = new NdRepositoryEntryAttribute("innovatorLastModifiedUser", creationId);
                                    dst.setRepositoryEntryAttributes(d, myAttbs);
                                }
                            }

                            if(contentFilters != null)
                            {
                                for(int j = 0; j < contentFilters.length; j++)
                                    content = contentFilters[j].filterContent(content);
                            }

                            d.setContent(new NdRepositoryItemContent(content));
                        }
                    }
                    else
                    {
                        // If the system folder is not included in the copy then we need
                        // to prevent underlying items from within the system folder from
                        // copying.
                        if(e.getName().equals("system") && !includeSystemFolder)
                            continue;

                        NdRepositoryDirectory d = (NdRepositoryDirectory)dst.lookupRepositoryEntry(e.getName());
                        if(d == null)
                        {
                            d = dst.createRepositoryDirectory(e.getName());
                            dst.addRepositoryDirectory(d,attbs);
                        }
                        else
                            dst.setRepositoryEntryAttributes(d,attbs);

                        // stamp directory creator - if not null
                        String tempCreationId = ((creationId != null) ? creationId : "");
                        NdRepositoryEntryAttribute[] myAttbs = new NdRepositoryEntryAttribute[1];
                        myAttbs[0] = new NdRepositoryEntryAttribute("innovatorItemCreationId", 
                                                                tempCreationId);
                        dst.setRepositoryEntryAttributes(d, myAttbs);
                        copyDirectoryContents((NdRepositoryDirectory)e,d,includeSystemFolder,entryFilters, contentFilters, attributeFilters, creationId, isVersioned);
                    }
                }
            }
        }
    }

    /**
     * Get the system library version.
     * @return The system library version or null if no system library is defined.
     * @throws NdRomException
     */
    public static String getSystemLibraryVersion(NdRepository repository)
        throws NdRomException
    {
        String version = null;
        NdRepositoryEntry entry;

        try
        {
            entry = NdRepositorySupport.lookupEntry(repository, NdRomConstants.SYSTEM_PROJECT_LOCATION);
        }
        catch (NdRepositoryException ex)
        {
            throw new NdRomException(ex);
        }
        if(entry != null)
        {
            version = getLibraryProjectVersion(entry);
        }

        return version;
    }
    
    
    /**
     * Retrieve the library version from a library project entry. If the version is not known,
     * this method will return null.
     * 
     * @param entry A library project
     * @return The version of the library project.
     * @throws NdRomException If an error occurs during processing.
     */
    public static String getLibraryProjectVersion(NdRepositoryEntry entry)
        throws NdRomException
    {
        String version = null;
        
        try
        {
            NdRepositoryDirectory d = entry.getContainerDirectory();
            NdRepositoryEntryAttribute[] attbs = d.getRepositoryEntryAttributes(entry);
            for(int i = 0; i < attbs.length; i++)
            {
                NdRepositoryEntryAttribute a = attbs[i];
                if(a.getAttbId().equals("system.library.project.version"))
                {
                    if(a.getAttbValue() != null)
                        version = a.getAttbValue();
                    break;
                }
            }
        }
        catch (NdRepositoryException ex)
        {
            throw new NdRomException(ex);
        }

        return version;
    }

    /**
     * Compares two version strings.
     * 
     * <p>This parses the two strings as version strings
     * of numbers separated by periods. The strings are parsed
     * number by number for each version and compared from left to 
     * right.  If the numbers in one version are exhausted while the other
     * still has numbers, the longer version is considered greater.
     * A null version is less than any non-null version.
     * 
     * <p>For Example:
     * <pre>
     * System.out.println(compareVersions("1.2.3","1.1.0"));
     * </pre>
     * this returns 1 since the first tuple in the first version string
     * (1) matches the first tuple in the second version string (1), and
     * the second tuple in the first string (2) is greater than the second
     * tuple in the second string (1).
     * @param version1 The first version to compare
     * @param version2 The second version to compare
     * @return 0 if version1 == version2, 1 if version1 > version2, -1 if version1 < version2
     * @exclude
     */
    public static int compareVersions(String version1, String version2)
    {
        if (version1 == null)
        {
            return version2 == null ? 0 : -1;
        }
        
        if (version2 == null)
            return 1;
        
        StringTokenizer st1 = new StringTokenizer(version1,".");
        StringTokenizer st2 = new StringTokenizer(version2,".");
        
        while(st1.hasMoreTokens())
        {
            String s1 = st1.nextToken();
            if(!st2.hasMoreTokens())
                return 1;
            
            String s2 = st2.nextToken();
            
            int i1;
            int i2;
            // Only pairs up to the first difference are parsed. "2.x" against "1.y" returns 1
            // without an error, while a non-numeric or out-of-int-range component that is reached
            // throws NdRomRuntimeException.
            try
            {
                i1 = Integer.parseInt(s1);
                i2 = Integer.parseInt(s2);
            }
            catch(NumberFormatException ex)
            {
                throw new NdRomRuntimeException("Bad version number format detected when comparing library versions.",ex);
            }
            
            if(i1 > i2)
                return 1;
            else if(i1 < i2)
                return -1;
        }
        
        if(st2.hasMoreTokens())
            return -1;
        
        return 0;
    }
    
    /**
     * Builds the local path where the workspace files are found given an SCM server connection.
     * @param p4Config The connection to process.
     * @return The local path where the files reside or null if one cannot be built from the configuration.
     * @exclude
     */
    static String buildWorkspacePath(NdScmServerConnection p4Config)
    {
        String localPath = null;
        String repos = p4Config.getRepositoryHomeFolder();
        String workspace = p4Config.getWorkspaceFolder();
        String name = p4Config.getRepositoryName();
        
        if(workspace != null && workspace.length() > 0)
        {
            // One trailing separator is trimmed so that joining the parts does not double it.
            if(workspace.endsWith(File.separator))
                workspace = workspace.substring(0,workspace.length()-1);
            
            if(repos != null)
            {
                repos = repos.replace('/',File.separatorChar);
                
                if(repos.endsWith(File.separator))
                    repos = repos.substring(0,repos.length()-1);
                
                if(repos.startsWith(File.separator))
                    repos = repos.substring(1,repos.length());
                
                localPath = workspace + File.separator + repos + File.separator + name;
            }
        }

        return localPath;
    }

    /**
     * @param vaultItem A valid vault item connection.
     * @return The update results of this process.
     * @throws NdRomException If the process could not process all the items in the vault.
     * @exclude
     */
    static NdEntryUpdateInfo[] addLastCheckInAttributes(NdWorkspaceConnection vaultItem)
        throws NdRomException
    {
        NdWorkspace workspace = null;
        
        try
        {
            workspace = NdRepositoryFactory.newWorkspace(vaultItem);
            workspace.openConnection(1);
            
            if(workspace.getRepositoryConfig().getRepositoryVersionManagerConfig() == null)
            {
                NdEntryUpdateInfo inf = new NdEntryUpdateInfo(NdLocationFactory.createLocation("/"),
                                              NdStrings.formatString("NotAVersionedWorkspace", vaultItem.getName()));
                return new NdEntryUpdateInfo[] { inf };
            }


            NdEntryUpdateInfo success = new NdEntryUpdateInfo(NdLocationFactory.createLocation("/"),
                                              NdStrings.formatString("AddLastCheckInAttributesSuccessfully", vaultItem.getName()));
            NdEntryUpdateInfo fail = new NdEntryUpdateInfo(NdLocationFactory.createLocation("/"),
                                              NdStrings.formatString("AlreadyContainsLastCheckInAttributes", vaultItem.getName()));
            
            // The config entry alone decides whether the vault already has these attributes.
            if(hasLastCheckInAttributes(workspace))
                return new NdEntryUpdateInfo[] { fail };
            
            // First, update all the root entries
            NdWorkspaceEntry[] entries = (NdWorkspaceEntry[])workspace.getRepositoryEntries();
            for(int i = 0; i < entries.length; i++)
            {
                if(entries[i] instanceof NdWorkspaceDirectory)
                {
                    // Do not process the system folder.
                    if(!"system".equals(entries[i].getName()))
                        ((NdWorkspaceDirectory)entries[i]).update(true);
                }
                else
                    entries[i].update();
            }
            
            // Check again after the update of all root entries in the vault.
            if(hasLastCheckInAttributes(workspace))
                return new NdEntryUpdateInfo[] { success };
            
            // Recursive additional checking
            Vector modified = new Vector();
            for(int i = 0; i < entries.length; i++)
            {
                if(entries[i] instanceof NdWorkspaceDirectory)
                {
                    // Do not process the system folder.
                    if(!"system".equals(entries[i].getName()))
                        populateDirectoryLastCheckIn((NdWorkspaceDirectory)entries[i],modified);
                }
                else if(entries[i] instanceof NdWorkspaceItem)
                {
                    NdEntryUpdateInfo mod = populateItemLastCheckIn((NdWorkspaceItem)entries[i]);
                    if(mod.getUpdateState() != 0)
                        modified.addElement(mod);
                }
            }
            
            modified.addElement(success);
            NdEntryUpdateInfo[] res = new NdEntryUpdateInfo[modified.size()];
            modified.copyInto(res);
            return res;
        }
        catch (NdRepositoryException ex)
        {
            throw new NdRomException(ex);
        }
        finally
        {
            if(workspace != null)
            {
                try
                {
                    workspace.closeConnection();
                }
                catch (NdRepositoryException ex)
                {
                    throw new NdRomException(ex);
                }
            }
        }
    }
    
    /**
     * @param itemEntry 
     * @return The update result for the item; its state is 0 if the check out and check in succeeded.
     * @exclude
     */
    static NdEntryUpdateInfo populateItemLastCheckIn(NdWorkspaceItem itemEntry)
        throws NdRepositoryException
    {
        NdEntryUpdateInfo res = new NdEntryUpdateInfo(itemEntry.getLocation(), 0);
        
        try
        {
            itemEntry.checkOut();
            itemEntry.checkIn(NdStrings.getString("AppliedFICOBAFixToPopulateThisEntrysLastCheckInTimeAndUserAttributes"));
        }
        catch (Exception e)
        {
            res = new NdEntryUpdateInfo(itemEntry.getLocation(), 3);
        }
        
        return res;
    }

    /**
     * @param rootFolder 
     * @exclude
     */
    static void populateDirectoryLastCheckIn(NdWorkspaceDirectory rootFolder, Vector modified)
        throws NdRepositoryException
    {
        NdWorkspaceEntry[] children = (NdWorkspaceEntry[])rootFolder.getRepositoryEntries();
        for(int i = 0; i < children.length; i++)
        {
            if(children[i] instanceof NdWorkspaceDirectory)
                populateDirectoryLastCheckIn((NdWorkspaceDirectory)children[i],modified);
            else if(children[i] instanceof NdWorkspaceItem)
            {
                NdEntryUpdateInfo mod = populateItemLastCheckIn((NdWorkspaceItem)children[i]);
                if(mod.getUpdateState() != 0)
                    modified.addElement(mod);
            }
        }
    }
    
    
    /**
     * Only the configuration entry at the workspace root is examined, and either attribute is
     * enough to return true. Null array elements are skipped.
     */
    static boolean hasLastCheckInAttributes(NdWorkspace workspace)
        throws NdRepositoryException
    {
        NdRepositoryEntryAttribute[] attbs = null;
        NdRepositoryEntry configEntry = workspace.lookupRepositoryEntry("com_quarilix_rom_config.cfg");
        attbs = workspace.getRepositoryEntryAttributes(configEntry);

        for(int i = 0; i < attbs.length; i++)
        {
            if(attbs[i] != null)
            {
                if("entryLastCheckInTime".equals(attbs[i].getAttbId()) ||
                   "entryLastCheckInUser".equals(attbs[i].getAttbId()))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
}
