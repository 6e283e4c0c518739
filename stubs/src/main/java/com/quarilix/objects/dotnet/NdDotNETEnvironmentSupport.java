// Stand-in for the .NET interop layer's NdDotNETEnvironmentSupport: a shape of the web environment's support; with
// .NET support off NdDotNETLib.getEnvironmentSupport throws instead of making one.
package com.quarilix.objects.dotnet;

public abstract class NdDotNETEnvironmentSupport
{
    public abstract boolean needsWrappedSessionId();
}
