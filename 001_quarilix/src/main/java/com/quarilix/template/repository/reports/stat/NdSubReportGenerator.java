package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.reports.NdReportException;

/**
 * Abstract template for generating the type cell content for a 
 * report web page.
 * Subclasses contribute specific parts referred to within web page reports.
 */
public abstract class NdSubReportGenerator implements NdStaticReportConstants 
{
	/**
	 * This is set once in the constructor and never reassigned. Subclasses reach it only through
	 * getReportDetails.
	 */
	private NdStaticReportDetails details;
	
	/**
	 * @param details
	 */
	public NdSubReportGenerator(NdStaticReportDetails details) 
    {		
		this.details = details;
	}
	
	/** 
	 * Returns the report details associated with this sub report generator
	*/
	protected NdStaticReportDetails getReportDetails()
    {
		return details;
	}
	
	/**
	 * Constructs the content to insert into the given report tag.
	 *
	 * @param linked if true means all cross references must be hyperlinked
	 * @param entityAdapter 
	 * @return the constructed content
	 */
	public abstract String getSubReport(boolean linked, NdEntityAdapter entityAdapter) throws NdReportException;
}
