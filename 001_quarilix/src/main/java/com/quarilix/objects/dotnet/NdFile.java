/*
 * A File subclass that adds nothing: its three constructors pass their path arguments straight to
 * the matching File constructors.
 */
package com.quarilix.objects.dotnet;

import java.io.File;

/**
 * A file of the file system, as {@link NdDotNETLib#getFileSupport} makes it.
 */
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
