package com.quarilix.repository.mongodb;

import com.quarilix.util.NdStringsLoader;

/**
 *  Provides access to the localized NdStrings resources for the current package.
 *  Methods for formatting strings are provided as well. All functionality provided
 *  by this class is also provided by NdStringsLoader although this class reduces
 *  the verbosity required to use significantly.
 *  <p>
 *  The following example illustrates how to obtain a simple localized string from
 *  the NdStrings table:
 *  <p>
 *  <code>String windowTitle = NdStrings.getString("loginDialogTitle");</code>
 *  <p>
 *  If a string requires formatting then various versions of formatting methods
 *  are provided. Here is an example using the simple {@link #formatOneArg(String, Object)
 *  formatOneArg} method.
 *  <p>
 *  <code>
 *  <br>String localizedMessage = NdStrings.formatOneArg("siteUnreachable", siteName);
 *  <br>displayError(localizedMessage);
 *  </code>
 */
class NdStrings
{
	/**
	 * Created once when the class loads and shared by every call. All methods here only delegate
	 * to it.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String resourceName)
	{
		return loader.get(resourceName);
	}

	/**
	 * The array is handed to the loader as the full argument list.
	 */
	static String formatWithArray(String resourceName, Object args[])
	{
		return loader.format(resourceName, args);
	}

	/**
	 * The fixed-arity methods keep call sites short. Each passes its arguments to the loader in
	 * the order given.
	 */
	static String formatOneArg(String resourceName, Object arg1)
	{
		return loader.format(resourceName, arg1);
	}

	static String formatTwoArgs(String resourceName, Object arg1, Object arg2)
	{
		return loader.format(resourceName, arg1, arg2);
	}

	static String formatThreeArgs(String resourceName, Object arg1, Object arg2, Object arg3)
	{
		return loader.format(resourceName, arg1, arg2, arg3);
	}

	static String formatFourArgs(String resourceName, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		return loader.format(resourceName, arg1, arg2, arg3, arg4);
	}
}
