package com.quarilix.template.repository;

import com.quarilix.util.NdCompoundException;

import java.util.Vector;

/**
 * Collects several repository entries and the exceptions raised for them into one exception,
 * stored as arrays copied from the given Vectors. Both getters return fresh copies, so callers
 * cannot change the stored arrays.
 */
public class NdRomVersioningException extends NdRomException implements NdCompoundException {
	private NdRomEntry[] romEntries;
	private Exception[] exceptions;

	public NdRomVersioningException(Vector romEntries, Vector exceptions) {
		this.romEntries = new NdRomEntry[romEntries.size()];
		romEntries.copyInto(this.romEntries);
		this.exceptions = new Exception[exceptions.size()];
		exceptions.copyInto(this.exceptions);
	}

	public NdRomEntry[] getRomEntries() {
		NdRomEntry[] retVal = new NdRomEntry[romEntries.length];
		System.arraycopy(romEntries, 0, retVal, 0, romEntries.length);
		return retVal;
	}

	public Exception[] getExceptions() {
		Exception[] retVal = new Exception[exceptions.length];
		System.arraycopy(exceptions, 0, retVal, 0, retVal.length);
		return retVal;
	}

	/**
	 * Joins the exception messages with "; " and trims the trailing separator, so messages "a" and
	 * "b" give "a; b". With no exceptions the result is empty.
	 */
	public String getMessage() {
		String retVal = "";
		for (int i = 0; i < exceptions.length; i++) {
			retVal = new StringBuffer().append(retVal).append(exceptions[i].getMessage()).append("; ").toString();
		}
		if (retVal.length() > 1) {
			retVal = retVal.substring(0, retVal.length() - 2);
		}
		return retVal;
	}
	
	public String getFullMessage() {
		return getMessage();
	}
}
