/*
 * Constant keys only, with no behavior: the connection class stores the underscore tags in its
 * argument map and puts several of the dotted keys into the table it builds for the server.
 */
package com.quarilix.repository.rmi;

/**
 * Two families of keys. The dotted RMI keys name arguments sent to the RMI server. The underscore
 * com_quarilix_repository tags name entries in a connection's argument map.
 */
public interface NdRmiRepositoryConstants {
    public static final String RMI_SERVER_HOST =
        "RMI.serverhost";
    public static final String RMI_SERVER_PORT =
        "RMI.serverport";
    public static final String RMI_SERVER_NAME =
        "RMI.servername";
    public static final String RMI_REPOSITORY_KEY =
        "RMI.repository.key";
    public static final String RMI_CLIENT_USER_ID =
        "RMI.client.user.id";
    public static final String RMI_CLIENT_USER_PASSWORD =
        "RMI.client.user.password";
    public static final String RMI_CLIENT_INFORMATION =
        "RMI.clientinfo";
    public static final String RMI_CONNECTION_URL =
        "RMI.connection.url";
    public static final String RMI_SERVER_PROTOCOL =
        "RMI.serverprotocol";
    /**
     * Key for the initial context factory class name in the server table;
     * RMI_INITIAL_CONTEXT_FACTORY_TAG holds the same value in the connection map.
     */
    public static final String RMI_INITIAL_CONTEXT =
        "RMI.initial.context";

    /**
     * Connection map tags; the map constructor reads the key, client description, URL and server
     * tags.
     */
    public static final String REPOSITORY_CONNECTION_KEY_TAG =
        "com_quarilix_repository_repositorykey";
    public static final String REPOSITORY_CONNECTION_CLIENT_DESP_TAG =
        "com_quarilix_repository_clientdesp";
    public static final String REPOSITORY_CONNECTION_RMI_URL_TAG =
        "com_quarilix_repository_rmi_url";
    public static final String REPOSITORY_CONNECTION_RMI_SERVER_TAG =
        "com_quarilix_repository_rmi_server";
    public static final String RMI_INITIAL_CONTEXT_FACTORY_TAG =
        "com_quarilix_repository_rmi_initial_context_factory";
}
