package com.quarilix.rma;

/**
 * The <CODE>NdRmaContextFactory</CODE> is a factory class for creating
 * <CODE>NdRmaContext</CODE> objects.
 * 
 */
public class NdRmaContextFactory 
{
	
	/**
	 * Builds a new context on each call, so attributes set on one are never seen by another.
	 */
	public static NdRmaContext createContext () {
		return new RmaContextAttributes ();
	}

}
