package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.Vector;

/**
* This exception is raised when trying to create an instance from a template
* which contains errors.  You can get the actual errors by calling the
* <code>getExceptions</code> method.
*/
public class NdInvalidTemplateException extends NdTemplateNodesException
{
	/**
	 * Transient, so after serialization getInstantiation returns null.
	 */
	private transient NdInstantiation instantiation;
	private NdSubInstantiationException subInstantiationException = null;

	NdInvalidTemplateException (NdTemplate template, Vector nodePaths, Vector nodeReasons)
	{
		super (template, nodePaths, nodeReasons);
		getSummaryMessage ();
	}


	/**
	* Return the instantiations of the subtemplates (in a composite template) which
	* caused problems among their instantiated elements. This will return an empty
	* array if no sub-instantiation problems were recorded.
	* <p>
	* To get the actual exceptions, use {@link #getSubInstantiationExceptions}.
	*/
	public NdInstantiation[] getProblemSubInstantiations ()
	{
		// Never returns null: with no recorded sub-instantiation problems it returns a new empty
		// array on each call.
		return (subInstantiationException != null ? subInstantiationException.getSubInstantiations()
			   : new NdInstantiation[0]);
	}


	/**
	* Return the exceptions which were thrown when creating the sub-instantiations of the
	* subtemplates (in a composite template). This will return an empty
	* array if no sub-instantiation problems were recorded.
	*/
	public Exception[] getSubInstantiationExceptions ()
	{
		return (subInstantiationException != null ? subInstantiationException.getExceptions()
			   : new Exception[0]);
	}


	/**
	* Return the number of problematic sub-instantiations. This will return 0
	* if no sub-instantiation problems were recorded.
	*/
	public int getProblemSubInstantiationCount ()
	{
		// Follows getProblemSubInstantiations, so this is 0 when no sub-instantiation exception is
		// set.
		return getProblemSubInstantiations().length;
	}


	public NdSubInstantiationException getSubInstantiationException ()
	{
		return subInstantiationException;
	}


	/**
	 * Passing null clears the record, and the getters then return empty arrays again.
	 */
	void setSubInstantiationException (NdSubInstantiationException excp)
	{
		subInstantiationException = excp;
	}


	public String getMessage ()
	{
		// Built once and cached in exceptionMessage, so later changes to the contained exceptions
		// do not change an already returned message.
		if (exceptionMessage == null) {
			exceptionMessage = createMessage ();
		}
		return exceptionMessage;
	}


	public String createMessage ()
	{
		// A null exception array is reported as "0"; three contained exceptions give "3".
		String  count = (getExceptions() != null ? ("" + getExceptions().length) : "0");
		return NdStrings.format2 ("TemplateFailedValidityChecks", getTemplate().getFullLocation(), count);
	}


/*- - - - - - -  NdInstantiation Information  - - - - - - - - - - - - - - - - - - - - - - -*/

	/**
	* Return the instantiation which contained the errors, if one was set.
	*/
	public NdInstantiation getInstantiation ()
	{
		return instantiation;
	}


	void setInstantiation (NdInstantiation newInstantiation)
	{
		this.instantiation = newInstantiation;
	}



	/**
	* Return a detailed listing of the contained exceptions.
	*/
	public String getSummaryMessage ()
	{
		return NdWrappedExceptionSupport.getContainedExceptionsMessage (this);
	}

}
