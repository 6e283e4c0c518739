// Stand-in for the COM interop layer's VbrFileParser: reads COM registrations from a registration file; with COM
// support off it reads none.
package com.quarilix.objects.com;

public class VbrFileParser
{
    private String fileName;

    public VbrFileParser(String fileName)
    {
        this.fileName = fileName;
    }

    public ComRegistrationInfo[] parseRegistrationInfo() throws NdCOMSupportException
    {
        throw new NdCOMSupportException("the COM registrations of " + fileName);
    }
}
