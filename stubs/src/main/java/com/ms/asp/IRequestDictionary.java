// Stand-in for the Microsoft VM's ASP request dictionary (com.ms.asp.IRequestDictionary). ASP
// exists only inside the Microsoft VM under IIS, so this build has ASP support off.
package com.ms.asp;

import com.ms.com.Variant;

/**
 * The named values of a request; indices run from 1 to the count.
 */
public interface IRequestDictionary
{
    int getCount();

    Variant getKey(Variant index);

    Variant getItem(Variant key);
}
