// Stand-in for the Microsoft VM's com.ms.com.ComSuccessException, by which Java code returns a
// COM success code other than S_OK. COM interop exists only inside the Microsoft VM, so this
// build has COM support off.
package com.ms.com;

/**
 * Carries a COM success code, such as S_FALSE (1) at the end of an enumeration.
 */
public class ComSuccessException extends RuntimeException
{
    private int hr;

    public ComSuccessException(int hr)
    {
        this.hr = hr;
    }

    public int getHResult()
    {
        return hr;
    }
}
