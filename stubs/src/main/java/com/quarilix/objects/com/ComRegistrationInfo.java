// Stand-in for the COM interop layer's ComRegistrationInfo: a shape of a class's COM registration; with COM support off
// none is read.
package com.quarilix.objects.com;

public abstract class ComRegistrationInfo
{
    public abstract String getClassName();

    public abstract String getClsid();

    public abstract String getTypelib();
}
