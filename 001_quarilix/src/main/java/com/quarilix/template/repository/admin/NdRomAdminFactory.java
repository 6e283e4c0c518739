package com.quarilix.template.repository.admin;

import com.quarilix.template.repository.config.NdRomServiceFactory;

/**
 * Creates objects which implement ROM admin interface
 */
public class NdRomAdminFactory extends NdRomServiceFactory {

	private static final String DEFAULT_ADMIN_CLASS_NAME = "com.quarilix.template.repository.admin.NdDefaultRomAdmin";

	/**
	 * Constructs object
	 */
	public NdRomAdminFactory() {
		// With no class name given, the factory falls back to NdDefaultRomAdmin by name.
		this(DEFAULT_ADMIN_CLASS_NAME);
	}

	/**
	 * Constructs object and sets the name of the class of the default ROM admin
	 *
	 * @param romAdminClassName The name of the default ROM admin class
	 */
	public NdRomAdminFactory(String romAdminClassName) {
		super(romAdminClassName);
	}

	/**
	 * Returns a new ROM admin object per the settings of this object
	 *
	 * @return A new ROM admin object per the settings of this object
	 */
	public synchronized NdRomAdmin newRomAdmin() {
		// The cast throws ClassCastException if the configured class does not implement
		// NdRomAdmin.
		return (NdRomAdmin)newInstance();
	}
}
