package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.util.NdCompoundException;

/**
 * If patch operations are preformed and one of more errors occur this
 * exception will contain all of the errors encountered and the
 * difference being patched.
 */

public class NdPromPatchException extends NdRomException implements NdCompoundException
{
	/**
	 * This value is kept fixed so serialized instances stay readable. Changing it breaks
	 * deserializing ones written earlier.
	 */
	private static final long serialVersionUID = -2961973522307211999L;
	
	/** The compound difference. */
	private NdPromDiffQueryDifference  difference;
	
	/** The individual errors.*/
	private NdRomException[]           patchErrors;
	
	/**
	 * Constructor. Create a patch exception with all of the errors encountered.
	 * @param difference the difference being patched
	 * @param errors     the errors encountered while patching
	 */
	public NdPromPatchException(NdPromDiffQueryDifference difference,
	                            Exception[] errors
	                           )
	{
		this.difference = difference;
		// Every entry in errors must be an NdRomException, or System.arraycopy throws
		// ArrayStoreException. A null errors array throws NullPointerException.
		this.patchErrors = new NdRomException[errors.length];
		System.arraycopy(errors, 0, patchErrors, 0, errors.length);
	}

	/** Returns the comparator difference.
	 * 
	 * @return described difference
	 */
	
	public NdPromDiffQueryDifference getDifference()
	{
		return difference;
	}
	
	/** Returns a list of the exceptions described by this compound exception.
	 *
	 * @return  array of exceptions saved in this compound
	 *
	 */
	public Exception[] getExceptions()
	{
		// A copy is returned so callers cannot change the stored errors.
		NdRomException[] tempPatchErrors = new NdRomException[patchErrors.length];
		System.arraycopy(patchErrors, 0, tempPatchErrors, 0,
		                 patchErrors.length
		                );
		return(tempPatchErrors);
	}
	
	
	/** Standard message for compound exception.
	 * 
	 * @return message listing all errors
	 */
	public String getMessage()
	{
		Exception[] exceptions = getExceptions();		
		StringBuffer compoundMessage =
			new StringBuffer("");	
		
		compoundMessage.append(NdStrings.getString("UnableToPatchDifference"));
		compoundMessage.append(" \n");
		compoundMessage.append(
				NdStrings.formatSingle("ContainsNumErrors", new Integer(exceptions.length) ) );
		compoundMessage.append(" \n");
		
		// Errors are numbered from 1 and separated by newlines, with none after the last. Two
		// errors give the header line, the count line, then error 1 and error 2.
		for (int i=0; i<exceptions.length; i++)
		{
			compoundMessage.append(
					NdStrings.formatPair("PatchError", new Integer(i+1) ,
					exceptions[i].getMessage() ));
			if (i<(exceptions.length-1))
			{
				compoundMessage.append(" \n");
			}
		}
		
		return(compoundMessage.toString());
	}
	
	/** Full message for compound exception.
	 * 
	 * @return message listing all errors
	 */
	public String getFullMessage()
	{
		return getMessage();
	}
	


}
