// Stand-in for the .NET interop layer's NdDotNETSupportException: thrown by each call that needs .NET support, which is
// off.
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdWrappedRuntimeException;

public class NdDotNETSupportException extends NdWrappedRuntimeException
{
    public NdDotNETSupportException(String feature)
    {
        super(".NET support is off, so " + feature + " is not available.");
    }
}
