/*
 * Controls a repository connection's lifecycle. It has three connect overloads, adding an int mode
 * and then a wait-for-server-startup flag, plus disconnect and shutdown, all declared to throw
 * NdRomException. It also exposes the resulting context, manages connection listeners and the
 * credentials provider, and holds an upgrade flag and a workspace connection manager registry,
 * each with a getter and setter.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.template.repository.events.NdRomConnectionListener;

public interface NdRomConnectionManager {
    public void connect()throws NdRomException;

    public void connect(int mode)throws NdRomException;

    public void connect(int mode, boolean waitForServerStartup)throws NdRomException;

    public void disconnect()throws NdRomException;

    public void shutdown()throws NdRomException;

    public NdRomConnectionContext getConnectionContext();

    public void addConnectionListener(NdRomConnectionListener connectionListener);

    public void removeConnectionListener(NdRomConnectionListener connectionListener);

    public void setCredentialsProvider(NdCredentialsProvider credentialsProvider);

    public NdWorkspace getWorkspace();

    public boolean needUpgrade();

    public void setNeedUpgrade(boolean needUpgrade);

    public NdWorkspaceConnectionManagerRegistry getWorkspaceConnectionManagerRegistry();

    public void setWorkspaceConnectionManagerRegistry(NdWorkspaceConnectionManagerRegistry registry);
}
