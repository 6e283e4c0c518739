// Stand-in for the Microsoft VM's com.ms.com.ComSuccessException, by which Java code returns a
// COM success code other than S_OK. COM interop exists only inside the Microsoft VM, so this
// build has COM support off.
package com.ms.com;

/**
 * Thrown with a COM success code, such as S_FALSE (1) at the end of an enumeration. With COM
 * support off no host reads the code, so it is not kept.
 */
public class ComSuccessException extends RuntimeException
{
    public ComSuccessException(int hr)
    {
    }
}
