package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.TemplateLocationNames;

/**
 * Thrown when constraints prevent a sub-directory or project to be found
 * in a project.
 *
 */

public class NdRomDirectoryNotReferencedException extends NdRomException
{
    private NdPromProject project;
    private NdLocation location;


/** Constructor.
 *
 * @param project project in which the directory was looked for
 * @param location location of the directory
 *
 */
    public NdRomDirectoryNotReferencedException(NdPromProject project,
                                                NdLocation location)
            {
            super();

             this.project = project;
             this.location = location;
             }

/**
 * Only the display name lookup is guarded; a null project or template manager still makes this
 * throw.
 */
@Override public String getMessage()
{
   String pn;
   try
       {
        pn = project.getDisplayName();
       }
   catch (NdRomException e)
       {
        // A failed display name lookup still yields a message, with an empty project name in it.
        pn="";
       }
   return NdStrings.formatTwo(
		           "DirectoryNotReferenced",
                   TemplateLocationNames.
                       describeLocation(location,
                                        project.getTemplateManager().getWorkspace()),
                   pn);
        }
 }
