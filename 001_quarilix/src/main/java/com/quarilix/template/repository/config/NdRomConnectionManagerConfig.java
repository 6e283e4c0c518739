/*
 * Connection manager settings for ROM: a factory that builds the connection manager, and an
 * integer connection mode. The factory starts out aimed at the default connection manager class
 * and can be replaced through its setter.
 */
package com.quarilix.template.repository.config;

public class NdRomConnectionManagerConfig extends NdRomServiceConfig {

    public NdRomConnectionManagerConfig() {
        // Field initializers run before this body, so connectionManagerClassName already holds the
        // default class name here.
        this.setRomConnectionManagerFactory(new NdRomConnectionManagerFactory(this.connectionManagerClassName));
    }

	/**
	 * @return Returns the romConnectionManagerFactory.
	 */
	public NdRomConnectionManagerFactory getRomConnectionManagerFactory() {
		return this.romConnectionManagerFactory;
	}
	/**
	 * @param romConnectionManagerFactory The romConnectionManagerFactory to set.
	 */
	public void setRomConnectionManagerFactory(NdRomConnectionManagerFactory romConnectionManagerFactory) {
		this.romConnectionManagerFactory = romConnectionManagerFactory;
	}

	/**
	 * @return Returns the connectionMode.
	 */
	public int getConnectionMode() {
		return this.connectionMode;
	}
	/**
	 * @param connectionMode The connectionMode to set.
	 */
	public void setConnectionMode(int connectionMode) {
		this.connectionMode = connectionMode;
	}

	private String connectionManagerClassName = "com.quarilix.template.repository.impl.NdDefaultRomConnectionManager";
    private NdRomConnectionManagerFactory romConnectionManagerFactory;
	/**
	 * Defaults to 0 until set.
	 */
	private int connectionMode;
}
