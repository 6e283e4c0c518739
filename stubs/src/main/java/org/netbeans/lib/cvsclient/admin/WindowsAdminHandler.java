// Stand-in for the Windows admin handler of later NetBeans CVS clients, which the served cvsclient
// (20060125) lacks. The standard handler of the served client already keeps the CVS admin files
// with platform paths, so this handler is the standard one.
package org.netbeans.lib.cvsclient.admin;

public class WindowsAdminHandler extends StandardAdminHandler {
}
