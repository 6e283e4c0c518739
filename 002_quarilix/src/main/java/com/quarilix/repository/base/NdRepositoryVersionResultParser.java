package com.quarilix.repository.base;

/**
 * Turns the text lines of a repository command's output into result objects. Each method receives
 * the whole output as an array of lines.
 */
public interface NdRepositoryVersionResultParser
{
	/**
	 * Builds one result set from all of the lines.
	 */
	public NdRepositoryVersionResultSet parse(String[] linesToParse)
			throws NdRepositoryVersionException;

	/**
	 * Returns an array, so one output can describe locks on several entries.
	 */
	public NdRepositoryVersionLockResultSet[] parseLockInfo(
			String[] linesToParse) throws NdRepositoryVersionException;

	public NdRepositoryVersionResultSet parseGetEntryByVersion(
			String[] linesToParse) throws NdRepositoryVersionException;

	/**
	 * Parses getHistory result as a NdRepositoryVersionHistoryResultSet
	 * 
	 * @param linesToParse
	 * @return NdRepositoryVersionHistoryResultSet object which contains the
	 *         history
	 * @throws NdRepositoryVersionException
	 */
	public NdRepositoryVersionHistoryResultSet parseHistory(
			String[] linesToParse) throws NdRepositoryVersionException;

	/**
	 * Returns one status result set per resource found in the output.
	 */
	public NdRepositoryVersionStatusResultSet[] parseStatus(
			String[] linesToParse) throws NdRepositoryVersionException;

	/**
	 * Parses As a Result of a Get Update
	 * 
	 * @param linesToParse
	 * @throws NdRepositoryVersionException
	 */
	public NdRepositoryVersionStatusResultSet[] parseUpdate(
			String[] linesToParse) throws NdRepositoryVersionException;

	/**
	 * Parses result of a Get Label
	 * 
	 * @param linesToParse
	 * @throws NdRepositoryVersionException
	 */

	public NdRepositoryVersionLabelResultSet parseLabel(String[] linesToParse)
			throws NdRepositoryVersionException;

}
