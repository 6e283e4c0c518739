// Stand-in for Tomcat 3.1's org.apache.tomcat.core.ServletWrapper, the handler of a servlet.
// No Tomcat 3 host is part of this build.
package org.apache.tomcat.core;

/**
 * The handler of one servlet.
 */
public class ServletWrapper extends Handler
{
}
