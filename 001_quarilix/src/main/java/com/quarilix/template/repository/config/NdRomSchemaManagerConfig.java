/*
 * Holds the factory that builds the ROM schema manager. It starts with one aimed at the default
 * schema manager class, and a setter lets configuration replace it.
 */
package com.quarilix.template.repository.config;

public class NdRomSchemaManagerConfig extends NdRomServiceConfig {

    public NdRomSchemaManagerConfig() {
        // schemaManagerClassName is already set here because field initializers run before the
        // constructor body.
        this.setRomSchemaManagerFactory(new NdRomSchemaManagerFactory(this.schemaManagerClassName));
    }

	/**
	 * @return Returns the romSchemaManagerFactory.
	 */
	public NdRomSchemaManagerFactory getRomSchemaManagerFactory() {
		return this.romSchemaManagerFactory;
	}
	/**
	 * @param romSchemaManagerFactory The romSchemaManagerFactory to set.
	 */
	public void setRomSchemaManagerFactory(NdRomSchemaManagerFactory romSchemaManagerFactory) {
		this.romSchemaManagerFactory = romSchemaManagerFactory;
	}

	private String schemaManagerClassName = "com.quarilix.template.repository.impl.NdDefaultRomSchemaManager";
    private NdRomSchemaManagerFactory romSchemaManagerFactory;

}
