package com.quarilix.template.repository;

import java.util.Vector;

/**
 * Maps copied entries back to their originals and collects the exceptions caught during a copy.
 */
public interface NdPromProjectCopierSessionData {

	/*
	 * Return the original item/folder of the original project that gave
	 * birth to the ROM or Prom object sent as parameter.
	 */
	public Object getOriginalEntry(NdRomEntry copiedEntry);

	/*
	 * Return a Vector of 0 or more exceptions that were caught during
	 * the copy session.
	 */
	public Vector getExceptions();	
	
}
