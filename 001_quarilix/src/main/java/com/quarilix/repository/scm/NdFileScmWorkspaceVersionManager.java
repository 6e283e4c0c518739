/*
 * Base class for SCM workspace version managers whose physical resources are files. Each internal
 * hook takes a List of resources, turns it into a File array and calls an abstract File-based
 * method that a concrete SCM implementation supplies. A few hooks add file handling of their own.
 * doVersionControlInternal builds a fallback path list, checkOutInternal makes checked-out files
 * writable, and deleteInternal removes files the SCM left behind. The path helpers turn files into
 * strings relative to the repository or workspace path, which comes from initializeRepositoryPath.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdFileBasedRepository;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Abstract SCM version manager implementation based on physical resources represented
 * as file objects.
 */
public abstract class NdFileScmWorkspaceVersionManager extends NdScmWorkspaceVersionManager
{
    protected NdFileScmWorkspaceVersionManager(NdRepository repository) throws NdRepositoryException
    {
        super();
        
        // The repository is set up during construction, so the repository path is known before any
        // path helper runs.
        initializeRepository(repository);
    }
    
    protected String initializeRepositoryPath(NdRepository repository) throws NdRepositoryException
    {
        NdRepository repositoryView = repository;
        
        // A workspace is replaced by its physical repository entry, because only that entry can be
        // a file-based repository with a root folder.
        if (repository instanceof NdWorkspace)
        {
            repositoryView =
                (NdRepository) ((NdWorkspace) repository).getPhysicalRepositoryEntry();
        }
        
        // A file-based repository supplies its root folder path directly; anything else falls back
        // to the superclass logic.
        return repositoryView instanceof NdFileBasedRepository ?
            ((NdFileBasedRepository) repositoryView).getRepositoryRoot().getPath() :
            super.initializeRepositoryPath(repository);
    }
    protected void cancelCheckOutInternal(List physicalResources) throws NdRepositoryException {
        cancelCheckOut((File[]) physicalResources.toArray(new File[0]));
    }

    public abstract void cancelCheckOut(File locations[]) throws NdRepositoryException;
    
    protected void checkInInternal(List physicalResources, String comment) throws NdRepositoryException {
        checkIn((File[]) physicalResources.toArray(new File[0]), comment);
    }
    
    protected boolean isVersionedInternal(Object physicalResource) throws NdRepositoryException {
        // A file that does not exist counts as unversioned without asking the SCM system.
        return ((File) physicalResource).exists() ? isVersioned((File) physicalResource) : false;
    }
    
    protected boolean isCheckedOutInternal(Object physicalResource) throws NdRepositoryException {
        return isCheckedOut((File) physicalResource);
    }

    protected List doVersionControlInternal(
            List physicalResources,
            String comment) throws NdRepositoryException {
        File[] physicalResourceArray = (File[]) physicalResources.toArray(new File[0]);
        List pathFilterLocations =
            doVersionControl(physicalResourceArray, comment);
        // A null result from doVersionControl means the implementation leaves the path filter to
        // this class. Take the files /w/a/x.txt and /w/a/y.txt and the directory /w/b. With
        // baseline folder support the list becomes [/w/a, /w]. With versioned folders only it
        // holds all three entries. With neither it holds the two files.
        if (pathFilterLocations == null) {
            pathFilterLocations = new ArrayList();
            boolean hasVersionedFolderSupport = hasVersionedFolderSupport();
            boolean hasBaselineFolderSupport = hasBaselineFolderSupport();
            // with baseline folder support the parent folder of each file is added
            // once, since the folder gets checked in along with the file in it
            HashSet addedDirectories = new HashSet();
            for (int i = 0; i < physicalResourceArray.length; i++)
            { 
                if (hasVersionedFolderSupport || hasBaselineFolderSupport) {
                    if (hasBaselineFolderSupport)
                    {
                        // --- handle baseline folder based version control
                        File parentFolder = physicalResourceArray[i].getParentFile();
                        // The set makes sure a parent folder shared by several files is added only
                        // once.
                        if (!addedDirectories.contains(parentFolder))
                        {
                            pathFilterLocations.add(parentFolder);
                            addedDirectories.add(parentFolder);
                        }
                    } else {
                        //- versioned folders are handled like files
                        pathFilterLocations.add(physicalResourceArray[i]);
                    }
                } else {
                    // Without any folder support, directories cannot be versioned and are left
                    // out.
                    if (!physicalResourceArray[i].isDirectory()) {
                        pathFilterLocations.add(physicalResourceArray[i]);
                    }
                }
            }
        }
        return pathFilterLocations;
    }
    public abstract void checkIn(File[] ioSources, String comment) throws NdRepositoryException;
    public abstract List doVersionControl(File[] ioSources, String comment) throws NdRepositoryException;
    public abstract boolean isVersioned(File ioSource) throws NdRepositoryException;
    public abstract boolean isCheckedOut(File ioSource) throws NdRepositoryException;

    protected void checkOutInternal(List physicalResources) throws NdRepositoryException {
        File[] physicalResourceArray = (File[]) physicalResources.toArray(new File[0]);
        // The SCM checkout runs first; the writable step below only runs if checkOut returns
        // normally.
        checkOut(physicalResourceArray);
        // ensure that the checked out files are set to read/write mode.
        Vector locationFailures = new Vector(physicalResourceArray.length);
        for (int i = 0; i < physicalResourceArray.length; ++i)
        {
            try
            {
                // A failure on one file does not stop the loop, so every file is tried before any
                // failure is reported.
                NdScmSupport.makeFileWritable(physicalResourceArray[i]);
            } catch (IOException e) {
                // indicate at least the failing locations
                locationFailures.addElement(physicalResourceArray[i]);
            }
        }
        // The failures are reported as one exception, holding one location and one message per
        // failed file at the same index.
        if (locationFailures.size() != 0) {
            // now throw exception for entries where we could not set writable state
            File[] failedFiles = new File[locationFailures.size()];
            locationFailures.copyInto(failedFiles);
            // locations
            NdLocation[] locationArray = new NdLocation[failedFiles.length];


            NdRepositoryException[] exceptionArray = new NdRepositoryException[failedFiles.length];


            for (int i = 0; i < failedFiles.length; ++i) {
                locationArray[i] = convertFileToLocation(failedFiles[i]);
                // The message names the file by its repository location, not by its file-system
                // path.
                exceptionArray[i] = new NdRepositoryException(NdStrings.formatWithOneArg("UnableToSetFileWritable", locationArray[i]));

            }

            throw new NdRepositoryVersionException(exceptionArray, locationArray);
        }
    }
    public abstract void checkOut(File[] ioSources) throws NdRepositoryException;

    protected void deleteInternal(List physicalResources) throws NdRepositoryException {
        // The SCM delete comes first. Files that still exist afterwards are deleted locally, and a
        // failed local delete is not reported.
        File[] physicalResourceArray = (File[]) physicalResources.toArray(new File[physicalResources.size()]);
        // tell scm library to delete the files
        delete(physicalResourceArray);
        // now delete the resources
        for (int i = 0; i < physicalResourceArray.length; ++i)
        {
            if (physicalResourceArray[i].exists())
                physicalResourceArray[i].delete();
        }
    }
    public abstract void delete(File[] ioSources) throws NdRepositoryException;
    
    protected void cancelDeleteInternal(List physicalResources) throws NdRepositoryException {

        cancelDelete((File[]) physicalResources.toArray(new File[physicalResources.size()]));
    }
    
    public abstract void cancelDelete(File[] ioSources) throws NdRepositoryException;
    
    protected void getEntryLockInfosInternal(List physicalResources, Map pathFilterResults)
        throws NdRepositoryException
    {
        getEntryLockInfos((File[]) physicalResources.toArray(new File[0]),
                pathFilterResults);
    }
    
    public abstract void getEntryLockInfos(File ioSources[],   
        Map resultSets) throws NdRepositoryException;
    
    protected void getHistoriesInternal(List physicalResources, Map result)
        throws NdRepositoryException
    {
        getHistories((File[]) physicalResources.toArray(new File[0]),
            result);
    }
    
    public abstract void getHistories(File ioSources[],   
        Map resultSets) throws NdRepositoryException;
    
    protected void getStatusInfosInternal(List physicalResources,Map result)
        throws NdRepositoryException
    {
        getStatusInfos((File[]) physicalResources.toArray(new File[0]),
            result);
    }
    
    public abstract void getStatusInfos(File ioSources[],   
        Map resultSets) throws NdRepositoryException;
    
    protected void updateLocationInternal(Object physicalResource, boolean force) throws NdRepositoryException {
        updateLocation((File) physicalResource, force);
    }
    
    protected void updateInternal(
            List physicalResources) throws NdRepositoryException
    {
        update((File[]) physicalResources.toArray(new File[0]));
    }
    
    public abstract void update(File ioSources[]) throws NdRepositoryException;
    public abstract void updateLocation(
            File ioSource, boolean force) throws NdRepositoryException;
    
    protected String getContentByVersionInternal(
            Object physicalResource, String versionExpr) throws NdRepositoryException
    {
        try
        {
            // An IOException from the content lookup is wrapped, so callers only have to handle
            // repository exceptions.
            return getContentByVersion((File) physicalResource, versionExpr);
        } catch (IOException e) {
            throw new NdRepositoryException(e);
        }
    }
    public String getContentByVersion(
            File file, String versionExpr) throws NdRepositoryException, IOException
    {
        // Reading content by version is not supported here and always throws; subclasses override
        // it.
        throw new NdRepositoryNotSupportedException(
            getClass(), "getFileContentByVersion");
    }
    
    public Object convertEntryToPhysicalResource(NdRepositoryEntry entry) throws NdRepositoryException {
        return convertLocationToFile(NdRepositorySupport.getLocation(entry));
    }
    
    public Object convertAttributesToPhysicalResource(NdRepositoryEntry entry) throws NdRepositoryException {
        // The attributes of an entry are kept in a separate file next to the entry's own file,
        // named after the entry plus a fixed suffix.
        File attributeFile = convertLocationToFile(NdRepositorySupport.getLocation(entry));
        //--- create the file location holding the attributes
        File attributesFile = new File(attributeFile.getParentFile(),
            entry.getName() + ".innovator_attbs");
        return attributesFile;
    }
    
    public Object convertLocationToPhysicalResource(
            NdLocation location) throws NdRepositoryException {
        return convertLocationToFile(location);
    }
    
    /**
     * Only plain files are kept, in their original order; directories, and paths for which
     * isDirectory is false, are handled alike.
     */
    public File[] filterDirectories(File[] Files)
    {
        ArrayList pathFilterStrings = new ArrayList(Files.length);
        
        for (int i = 0; i < Files.length; ++i)
        {
            if (!Files[i].isDirectory())
            {
                pathFilterStrings.add(Files[i]);
            }
        }
        
        return (File[]) pathFilterStrings.toArray(new File[0]);
    }
    
    public String[] getRepositoryPaths(File[] Files)
    {
        // Each file path must start with the repository path and use the same separators, because
        // a fixed number of leading characters is cut off. For example, the repository path
        // "C:/repo" has 7 characters, so "C:\repo\src\A.java" becomes "C:/repo/src/A.java" and
        // then "/src/A.java".
        int repositoryPathLength =this.getRepositoryPath().length();
        ArrayList pathFilterStrings = new ArrayList(Files.length);
        for (int i = 0; i < Files.length; ++i)
        {
            String path = Files[i].getPath();
            // Backslashes are only replaced on platforms that use them as the separator, so the
            // returned paths always use forward slashes.
            if ("\\".equals(File.separator)) {
                path = path.replace('\\', '/');
            }
            
            pathFilterStrings.add(path.substring(repositoryPathLength));
        }
        return (String[]) pathFilterStrings.toArray(new String[0]);
    }
    public String[] getWorkspacePaths(File[] files)
    {
        // This works like getRepositoryPaths but measures against the workspace path, so each file
        // must lie under that path.
        int workspacePathLength = this.getWorkspacePath().length();
        ArrayList pathFilterStrings = new ArrayList(files.length);
        for (int i = 0; i < files.length; ++i)
        {
            String path = files[i].getPath();
            if ("\\".equals(File.separator)) {
                path = path.replace('\\', '/');
            }

            pathFilterStrings.add(path.substring(workspacePathLength));
        }
        return (String[]) pathFilterStrings.toArray(new String[0]);
    }
    
    
}
