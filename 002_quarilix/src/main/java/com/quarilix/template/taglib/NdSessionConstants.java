/*
 * Shared string keys under which tags store and read attributes. The set-root tag puts the loaded
 * root instance, its file name and any codesets into the session. The process-block tag keeps the
 * page path in page scope under PAGE_PATH from its start tag to its end tag, and removes it there.
 */
package com.quarilix.template.taglib;

// Defines tag library constants
public interface NdSessionConstants {

	// public session key constant
	static public final String TEMPLATE_MANAGER = "com.quarilix.session.templateManager";
	static public final String LOG = "com.quarilix.session.log";
	static public final String ROOT_INSTANCE = "com.quarilix.session.rootInstance";
	static public final String FILE_CHANGED = "com.quarilix.session.fileChanged";
	/**
	 * The set-root tag writes the codeset keys only when that attribute is given, so an omitted
	 * attribute leaves any earlier session value in place.
	 */
	static public final String FROM_CODESET = "com.quarilix.session.fromCodeSet";
	static public final String TO_CODESET = "com.quarilix.session.toCodeSet";

	// public form variable constants
	static public final String PAGE_PATH = "com.quarilix.page.pagePath";

	// public bean value constants
	static public final String ROOT_INSTANCE_TO_OPEN_NAME = "com.quarilix.session.rootInstanceToOpenName";
	static public final String ROOT_INSTANCE_NAME = "com.quarilix.session.rootInstanceName";
	static public final String ROOT_INSTANCE_DISPLAY_NAME = "com.quarilix.session.rootInstanceDisplayName";
	static public final String ROOT_INSTANCE_PATH = "com.quarilix.session.rootInstancePath";
	static public final String ROOT_INSTANCE_IS_EDITABLE = "com.quarilix.session.rootInstanceIsEditable";
	static public final String ROOT_INSTANCE_VERSION = "com.quarilix.session.rootInstanceVersion";
	static public final String ROOT_DIRECTORY_PATH = "com.quarilix.session.rootDirectoryPath";
	static public final String CURRENT_DIRECTORY_PATH = "com.quarilix.session.currentDirectoryPath";
	static public final String SIGNIN_USER = "com.quarilix.session.loginUser";
	static public final String SIGNIN_TIMESTAMP = "com.quarilix.session.loginTimestamp";
	
}
