/*
 * Carries a client session's user name, client info, repository key and session id as strings that
 * are fixed at construction; there are no setters.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryClientInfo;

public class NdRmiRepositoryClientInfo implements NdRepositoryClientInfo {

    private String userName = null;
    private String clientInfo = null;
    private String repositoryKey = null;
    private String sessionId = null;

    /**
     * Values are stored as given, nulls included.
     */
    public NdRmiRepositoryClientInfo(String userName, String clientInfo, String repositoryKey, String sessionId) {
        super();

        this.userName = userName;
        this.clientInfo = clientInfo;
        this.repositoryKey = repositoryKey;
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public String getRepositoryKey() {
        return repositoryKey;
    }

    public String getSessionId() {
        return sessionId;
    }
}
