/*
 * Walks the sub-project graph from a root project and returns every distinct project reached as a
 * sub-project, in hash-table order rather than visit order. The visitedProjects table is both the
 * cycle guard and the result, so a project listed under several parents appears once. The root
 * itself is included only if some reachable project lists it as a sub-project.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdRomException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects SubProjects reachable from a starting project. 
 *  
 */
class SubProjectCollector implements NdPromProjectVisitor 
{
    private Hashtable visitedProjects;

    NdPromProject[] collect(NdPromProject rootProject) throws NdRomException 
    {
        // start with an empty collection of projects
        visitedProjects = new Hashtable();
        rootProject.accept(this);
        // return an array of all collected projects
        NdPromProject[] result = new NdPromProject[visitedProjects.size()]; 
        // The array was sized from the table, so the enumeration fills it exactly.
        Enumeration projects = visitedProjects.keys();
        for (int i = 0; projects.hasMoreElements(); i++) {
            result[i] = (NdPromProject)projects.nextElement();
        }
        return result;
    }

    public void visit(NdPromProject project) throws NdRomException 
    {
        NdPromProject[] subProjects = project.getSubProjects();
        for (int i = 0; i < subProjects.length; i++) 
        {
            // A project is recorded before recursing, so a cycle back to it stops instead of
            // recursing without end.
            if(!visitedProjects.containsKey(subProjects[i])) 
            {
                visitedProjects.put(subProjects[i], Boolean.TRUE);
                subProjects[i].accept(this);
            }
        }
    }

    public void visit(NdPromDirectory dir) throws NdRomException {}

    public void visit(NdPromItem entry) throws NdRomException {}
}
