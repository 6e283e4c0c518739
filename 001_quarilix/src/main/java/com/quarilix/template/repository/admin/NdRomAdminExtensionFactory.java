package com.quarilix.template.repository.admin;

import com.quarilix.template.repository.admin.extensions.NdRomAdminExtension;

/**
 * Creates objects which implement ROM admin extensions
 */
public class NdRomAdminExtensionFactory extends NdRomAdminConfigFactoryBase {
	/**
	 * Constructs object
	 */
	public NdRomAdminExtensionFactory() {
	}

	/**
	 * Constructs object
	 *
	 * @param specifiedName The name of the extension to be created
	 */
	public NdRomAdminExtensionFactory(String specifiedName) {
		super(specifiedName);
	}

	/**
	 * Returns a new ROM admin extension object per the settings of this object
	 *
	 * @return A new ROM admin extension object per the settings of this object
	 */
	public synchronized NdRomAdminExtension newRomAdminExtension() {
		// newInstance comes from the base factory. The cast throws ClassCastException if the
		// configured class does not implement NdRomAdminExtension.
		return (NdRomAdminExtension)newInstance();
	}
}
