// Stand-in for the .NET interop layer's NdAssemblyLoadException: an assembly that could not be loaded.
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdWrappedException;

public class NdAssemblyLoadException extends NdWrappedException
{
    public NdAssemblyLoadException(String message)
    {
        super(message);
    }
}
