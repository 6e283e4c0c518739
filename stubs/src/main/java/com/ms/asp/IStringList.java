// Stand-in for the Microsoft VM's ASP string list (com.ms.asp.IStringList), the values of one
// request field. ASP exists only inside the Microsoft VM under IIS, so this build has ASP
// support off.
package com.ms.asp;

import com.ms.com.Variant;

/**
 * The values of one request field; indices run from 1 to the count.
 */
public interface IStringList
{
    int getCount();

    Variant getItem(Variant index);
}
