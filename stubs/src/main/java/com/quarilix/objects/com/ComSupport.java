// Stand-in for the COM interop layer's ComSupport: COM support is off.
package com.quarilix.objects.com;

public final class ComSupport
{
    private ComSupport()
    {
    }

    public static boolean isComAvailable()
    {
        return false;
    }

    public static String createGuid() throws NdCOMSupportException
    {
        throw new NdCOMSupportException("COM identifiers");
    }
}
