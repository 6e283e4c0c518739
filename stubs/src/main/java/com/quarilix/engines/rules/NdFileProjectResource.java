// Stand-in for the rule engine's NdFileProjectResource: a project kept in a file; its resources' relative locations
// are taken from the file's folder.
package com.quarilix.engines.rules;

import java.io.File;

public class NdFileProjectResource extends NdDefProjectResource implements NdFileResource
{
    public NdFileProjectResource()
    {
    }

    /**
     * The stand-in reads an existing project the same way as a new one, so the flag changes
     * nothing.
     */
    public NdFileProjectResource(boolean existing)
    {
    }

    /**
     * The folder of the project file.
     */
    public String getPath()
    {
        String location = getLocation();
        File folder = location == null ? null : new File(location).getAbsoluteFile().getParentFile();
        return folder == null ? new File(".").getAbsolutePath() : folder.getPath();
    }
}
