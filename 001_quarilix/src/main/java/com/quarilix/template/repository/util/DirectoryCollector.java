/*
 * Gathers the distinct directories of a root project and of every sub-project reachable from it,
 * and adds the system project's tree on request. collect resets the shared fields and starts the
 * walk with rootProject.accept. visit(NdPromProject) then appends each unseen directory before
 * recursing into each unseen sub-project. The includeInvalid flag decides what happens when an
 * invalid-directory or invalid-sub-project exception arises: the walk either goes on with the
 * entries the exception carries, or rethrows it, which aborts the whole collect.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectInvalidDirectoryException;
import com.quarilix.template.repository.NdPromProjectInvalidSubProjectException;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdRomException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects Directories of a project and its subProjects, optionally including
 * those of the system project. 
 *  
 */
class DirectoryCollector implements NdPromProjectVisitor 
{
    private boolean includeInvalid;
    private Vector directories;
    /**
     * Keyed by directory, so a directory reached through several projects is listed only once.
     */
    private Hashtable visitedDirectories;
    private Hashtable visitedProjects;

    NdPromDirectory[] collect(NdPromProject rootProject, boolean includeSystemProject, 
        boolean includeInvalid) throws NdRomException 
    {
        // Every call starts from fresh state, so an instance can be reused, but overlapping calls
        // on one instance would share these fields.
        this.includeInvalid = includeInvalid;
        directories = new Vector();
        visitedDirectories = new Hashtable();
        visitedProjects = new Hashtable();
        rootProject.accept(this);
        if(includeSystemProject) {
            // add a visit to the system project from the root project 
            NdPromProject systemProject = rootProject.getSystemProject();
            // The system project may already have been reached as a sub-project; it is then
            // skipped, since its directories and sub-projects are already in.
            if (!visitedProjects.containsKey(systemProject)) {                
                systemProject.accept(this);
            }
        }
        // The Vector keeps insertion order, so the array lists the root's directories first, then
        // those of sub-projects depth first, then the system project's.
        NdPromDirectory[] result = new NdPromDirectory[directories.size()];
        directories.copyInto(result);
        return result; 
    }

    public void visit(NdPromProject project) throws NdRomException 
    {
        // first visit all of this project's directories
        NdPromDirectory[] projectDirectories = null;
        try 
        {
            projectDirectories = project.getDirectories();
        } 
        catch (NdPromProjectInvalidDirectoryException exception) 
        {
            if (includeInvalid) 
            {
                // Falls back to the directory array carried by the exception so the walk can
                // continue.
                projectDirectories = exception.getDirectories();
            } 
            else
            {
                throw exception;
            }        
        }
        
        for (int i = 0; i < projectDirectories.length; i++) 
        {
            // The first project that reaches a directory fixes its position; later projects that
            // share it add nothing.
            if(!visitedDirectories.containsKey(projectDirectories[i])) 
            {
                visitedDirectories.put(projectDirectories[i], Boolean.TRUE);
                directories.addElement(projectDirectories[i]);
            }
        } 
        // now visit all of this project's sub-projects 
        NdPromProject[] subProjects = null;
        try 
        {
            subProjects = project.getSubProjects();
        } 
        catch (NdPromProjectInvalidSubProjectException exception) 
        {
            if (includeInvalid) 
            {
                // Same fallback as for directories: keep walking with the sub-projects the
                // exception carries.
                subProjects = exception.getSubProjects();
            } 
            else
            {
                throw exception;
            }        
        }
        for (int i = 0; i < subProjects.length; i++) 
        {
            if(!visitedProjects.containsKey(subProjects[i])) 
            {
                // Marked before recursing, so a cycle that leads back to this project stops here
                // instead of recursing without end.
                visitedProjects.put(subProjects[i], Boolean.TRUE);
                subProjects[i].accept(this);
            }
        }
    }

    /**
     * Directories are gathered by the project visit itself, so this callback and the item one add
     * nothing.
     */
    public void visit(NdPromDirectory directory) throws NdRomException 
    {
    }

    public void visit(NdPromItem promItem) throws NdRomException 
    {
    }
}
