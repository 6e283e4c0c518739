// Stand-in for the Microsoft VM's ASP request object (com.ms.asp.IRequest). ASP exists only
// inside the Microsoft VM under IIS, so this build has ASP support off.
package com.ms.asp;

/**
 * The request of an ASP page.
 */
public interface IRequest
{
    IRequestDictionary getForm();

    IRequestDictionary getQueryString();

    IRequestDictionary getServerVariables();
}
