/*
 * Static helpers that fetch or format a message by key from one loader tied to this class. Each
 * formatX method hands its key and one to four arguments to the loader's format, and
 * formatWithArgs passes an array instead. The manager uses formatOne and formatFour for its error
 * messages.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	static String getMessage(String pzKey) {
		return messages.get(pzKey);
	}

	static String formatWithArgs(String pzKey, Object[] papzArguments) {
		return messages.format(pzKey, papzArguments);
	}

	static String formatOne(String pzKey, Object pzArgument1) {
		return messages.format(pzKey, pzArgument1);
	}

	static String formatTwo(String pzKey,
							Object pzArgument1,
							Object pzArgument2) {
		return messages.format(pzKey, pzArgument1, pzArgument2);
	}

	static String formatThree(String pzKey,
							  Object pzArgument1,
							  Object pzArgument2,
							  Object pzArgument3) {
		return messages.format(pzKey, pzArgument1, pzArgument2, pzArgument3);
	}

	static String formatFour(String pzKey,
							  Object pzArgument1,
							  Object pzArgument2,
							  Object pzArgument3,
							  Object pzArgument4) {
		return messages.format(pzKey, pzArgument1, pzArgument2, pzArgument3, pzArgument4);
	}

	/**
	 * Built once at class initialization and shared by every caller.
	 */
	private static NdStringsLoader messages =
			new NdStringsLoader(NdStrings.class);
}
