package com.quarilix.util.credentials;

/**
 * A connection made for administering a system, which needs the credentials of an
 * administrator.
 */
public interface NdAdminConnection extends NdBaseConnection
{
    /**
     * Returns a description of the system the connection reaches, for prompts.
     */
    String getSystemDescription();
}
