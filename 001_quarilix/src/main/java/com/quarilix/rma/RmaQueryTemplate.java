package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;

/**
 * This class extends the TemplateFileEntry implementation for query templates:
 * <ul>
 * <li>isQueryTemplate() returns true; the other query template checks are
 *     delegated to RmaEntryUtil.</li>
 * <li>generateTransientQueryInstance() - Generates a transient query instance
 *     in the first accessible folder of the project.</li>
 * </ul>
 */
public class RmaQueryTemplate extends TemplateFileEntry implements
		NdRmaQueryTemplate {

	public RmaQueryTemplate(NdRmaTemplateFile template_file) {
		super(template_file);
	} // end constructor RmaQueryTemplate(NdRmaTemplateFile)

	/** A query template file is always a query template. */
	public boolean isQueryTemplate() {
		return true;
	} // end method isQueryTemplate()

	/**
	 * Returns true if this is a search query template.
	 */
	public boolean isSearchQueryTemplate() {
		// These checks delegate to RmaEntryUtil on the underlying file, using getFileUnchecked().
		return RmaEntryUtil.isTemplateFileDefault(getFileUnchecked());
	} // end method isSearchQueryTemplate

	/** Returns true if this is a comparison query template. */
	public boolean isComparisonQueryTemplate() {
		return RmaEntryUtil.isTemplateFileSubType42(getFileUnchecked());
	} // end method isComparisonQueryTemplate()

	/** Returns true if this is a verification query template. */
	public boolean isVerificationQueryTemplate() {
		return RmaEntryUtil.isTemplateFileSubType41(getFileUnchecked());
	} // end method isVerificationQueryTemplate

	/**
	 * Generate a transient query instance in the first folder we find.
	 * 
	 * @return the query instance that was generated.
	 */
	public NdRmaInstance generateTransientQueryInstance(String query_instance_name) throws NdRMAException {
		NdRmaInstance query_instance;

		NdRmaProject project = getRmaProject();
		// The instance goes into the first directory getDirectories(false) returns, in the order
		// the project returns them.
		NdRmaDirectory[] directories = project.getDirectories(false);
		// A project with no accessible directories fails before the lock is taken.
		if (directories.length == 0) {
			throw new NdRMAException(NdStrings
					.getString("InvalidProjectNoAccessibleFolders"));
		}
		NdRmaDirectory directory = directories[0];

		// The directory to put this thing in has been selected.
		// Now, generate the instance, mark it transient and not modified.
		NdPromProject ndproject = getPromProject();
		ndproject.acquireLock();
		try {
			query_instance = generateInstanceInternal(directory,
					query_instance_name, true);
			((ExecutingQueryInstance) query_instance).markTransient();
			((RmaEditableFileBase) query_instance.getFile()).setModified(false);
			
		} finally {
			ndproject.releaseLock();
		} // end try/finally
		return query_instance;
	} // end method generateTransientQueryInstance(String)
} // end class RmaQueryTemplate
