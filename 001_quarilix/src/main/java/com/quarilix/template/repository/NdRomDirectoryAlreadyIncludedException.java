package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.TemplateLocationNames;

/**
 * Thrown when constraints prevent inclusion of another project in
 * a project.
 */

public class NdRomDirectoryAlreadyIncludedException extends NdRomException
{
    private NdPromProject project;
    private NdLocation location;


/** Constructor.
 *
 * @param project project the directory was to be included in
 * @param location location of the directory
 *
 */
        public NdRomDirectoryAlreadyIncludedException(NdPromProject project,
                                                      NdLocation location)
           {
            // No message is passed up; getMessage builds it from the project and location each
            // time it is called.
            super();

            this.project = project;
            this.location = location;
            }

        /**
         * Needs a non-null project with a template manager, otherwise this throws instead of
         * returning a message.
         */
        @Override public String getMessage()
           {
            return NdStrings.formatOne(
            		"DirectoryAlreadyIncluded",
                    TemplateLocationNames.
                        describeLocation(location,
                                         project.getTemplateManager().getWorkspace()));
            }
        }
