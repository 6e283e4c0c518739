// Stand-in for the .NET interop layer's NdFile: with .NET support off, a file of the Java file system.
package com.quarilix.objects.dotnet;

import java.io.File;

public class NdFile extends File
{
    public NdFile(String path)
    {
        super(path);
    }

    public NdFile(File parent, String child)
    {
        super(parent, child);
    }

    public NdFile(String parentPath, String child)
    {
        super(parentPath, child);
    }
}
