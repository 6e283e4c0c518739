/*
 * A single-method interface giving a text that describes the secured system.
 */
package com.quarilix.security;

/**
 * A connection to a system whose access is secured; it describes that system to the user who
 * is asked for credentials.
 */
public interface NdSecurableConnection
{
    String getSystemDescription();
}
