package com.quarilix.template.taglib.util;

/**
 * Command line entry point for the tag library installer.
 */
public class NdTagLibInstaller {
	public NdTagLibInstaller() {
	}
	
	/**
	 * The command line arguments are not read here.
	 */
	public static void main(String[] args) {
	}
}
