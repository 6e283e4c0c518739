// Stand-in for the COM interop layer's NdCOMSupportException: thrown by each call that needs COM support, which is
// off.
package com.quarilix.objects.com;

import com.quarilix.util.NdWrappedException;

public class NdCOMSupportException extends NdWrappedException
{
    public NdCOMSupportException(String feature)
    {
        super("COM support is off, so " + feature + " is not available.");
    }
}
