/*
 * Supplies request parameters to the inherited request handling from an ASP request object.
 * setRequest stores the request, reads the REQUEST_METHOD server variable, clears the cached name
 * and value tables and then hands over to tryProcessRequest; the parameter accessors throw
 * IllegalStateException until a request is set. Names and values are read lazily, from the form
 * for POST and from the query string otherwise, with a POST's query string parameters merged in
 * after the form's. Each table is built on first use and kept until the next setRequest.
 */
package com.quarilix.template.deploy.asp;

import com.quarilix.template.deploy.NdInnovatorRequestHandler;
import com.quarilix.util.NdSystemProperties;
import com.ms.asp.IRequest;
import com.ms.asp.IRequestDictionary;
import com.ms.asp.IStringList;
import com.ms.com.Variant;

import java.util.Enumeration;
import java.util.Hashtable;

public class NdInnovatorAspRequestHandler extends NdInnovatorRequestHandler
{
	public void setRequest(final IRequest request)
	{
		if (request == null)
		{
			throw new IllegalArgumentException(NdStrings.getString("RequestIsNull"));
		}

		// The caches hold the previous request's parameters and must be cleared before the new
		// request is read, or its names and values would still be returned.
		parameterNames = null;
		parameterValues = null;
		this.request = request;
		// The method is fixed before processing starts because every parameter lookup branches on
		// it.
		method = this.request.getServerVariables().getItem(requestMethodVariant).toString();

		// request not processed
		setRequestProcessed(false);

		if (NdSystemProperties.isDebugModeEnabled())
		{
			System.err.println("Received request: " + getRequestString());
			System.err.println("Method = " + method);
		}

		// process request if possible
		tryProcessRequest();
	}


	protected String getRequestParameter(final String name)
	{
		if (request == null)
		{
			throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
		}

		// Filling the value table is a side effect of getRequestParameterValues; its returned
		// array is not needed here.
		if (parameterValues == null)
		{
			getRequestParameterValues();
		}

		String value = null;

		final String[] values = (String[]) parameterValues.get(name);
		if (values != null)
		{
			// Only the first value is returned: for POST with a=1 in the form and a=2 in the query
			// string the stored array is {"1","2"}, giving "1". Unknown names give null.
			value = values[0];
		}

		return value;
	}


	/**
	 * The method comparison ignores case, so "post" and "POST" both read the form.
	 */
	private IRequestDictionary getParameterDictionary()
	{
		IRequestDictionary form;

		// get parameters depending on method
		if (method.equalsIgnoreCase("POST"))
		{
			// parameters come from form
			form = request.getForm();
		}
		else
		{
			// parameters come from query string
			form = request.getQueryString();
		}

		return form;
	}


	protected String[] getRequestParameterNames()
	{
		if (request == null)
		{
			throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
		}

		if (parameterNames == null)
		{
			IRequestDictionary dictionary;

			// get parameters depending on method
			dictionary = getParameterDictionary();

			// create table of parameter names (using hashtable to prevent duplicates)
			final int count = dictionary.getCount();
			// At least one, so an empty dictionary still gets a positive initial capacity.
			parameterNames = new Hashtable(Math.max(1, count));

			// copy dictionary keys to the table
			for (int i = 1; i <= count; i++)
			{
				// ASP collections are indexed from 1, hence the loop runs from 1 to count
				// inclusive.
				final String key = dictionary.getKey(new Variant(i)).toString();
				// Storing the key as its own value makes the table a set, so a name present in
				// both form and query string is listed once.
				parameterNames.put(key, key);
			}

			// and also query string if method is "post"
			if (method.equalsIgnoreCase("POST"))
			{
				// get query string
				dictionary = request.getQueryString();

				// iterate query string and add names
				final int count1 = dictionary.getCount();
				for (int i = 1; i <= count1; i++)
				{
					final String key = dictionary.getKey(new Variant(i)).toString();
					parameterNames.put(key, key);
				}
			}
		}

		// The returned names follow the hashtable's enumeration order, not their order in the
		// request.
		final String[] names = new String[parameterNames.size()];

		int i = 0;
		final Enumeration enumeration = parameterNames.keys();
		while (enumeration.hasMoreElements())
		{
			names[i] = (String) enumeration.nextElement();
			i++;
		}

		return names;
	}


	protected String[][] getRequestParameterValues()
	{
		if (request == null)
		{
			throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
		}

		if (parameterValues == null)
		{
			IRequestDictionary dictionary;

			// get parameters depending on method
			dictionary = getParameterDictionary();

			// create table of parameter names and values (using hashtable to prevent duplicates)
			final int count = dictionary.getCount();
			parameterValues = new Hashtable(Math.max(1, count));

			// copy dictionary values to string arrays
			for (int i = 1; i <= count; i++)
			{
				final Variant key = dictionary.getKey(new Variant(i));
				// Each item is a string list with one entry per occurrence of the parameter, so
				// a=1&a=2 gives {"1","2"}.
				final IStringList list = (IStringList) dictionary.getItem(key).toObject();
				final int count1 = list.getCount();
				final String[] values = new String[count1];
				for (int i1 = 1; i1 <= count1; i1++)
				{
					values[i1 - 1] = list.getItem(new Variant(i1)).toString();
				}

				parameterValues.put(key.toString(), values);
			}

			// and also query string if method is "post"
			if (method.equalsIgnoreCase("POST"))
			{
				// get query string
				dictionary = request.getQueryString();

				// iterate query string and add parameters
				final int count1 = dictionary.getCount();
				for (int i = 1; i <= count1; i++)
				{
					final Variant key = dictionary.getKey(new Variant(i));
					final IStringList list = (IStringList) dictionary.getItem(key).toObject();
					final int count2 = list.getCount();
					final String[] values = new String[count2];
					for (int i1 = 1; i1 <= count2; i1++)
					{
						values[i1 - 1] = list.getItem(new Variant(i1)).toString();
					}

					// Query string values go after any form values under the same name, so
					// getRequestParameter still returns the form's first value.
					final String[] existing = (String[]) parameterValues.get(key.toString());
					if (existing == null)
					{
						parameterValues.put(key.toString(), values);
					}
					else
					{
						final String[] combined = new String[existing.length + values.length];
						System.arraycopy(existing, 0, combined, 0, existing.length);
						System.arraycopy(values, 0, combined, existing.length, values.length);
						parameterValues.put(key.toString(), combined);
					}
				}
			}
		}

		// Rows are the value arrays only, in hashtable enumeration order; the parameter names are
		// not included.
		final String[][] values = new String[parameterValues.size()][];

		int i = 0;
		final Enumeration enumeration = parameterValues.keys();
		while (enumeration.hasMoreElements())
		{
			values[i] = (String[]) parameterValues.get(enumeration.nextElement());
			i++;
		}

		return values;
	}


	protected String getRequestString()
	{
		// Stays null when no request has been set.
		String result = null;

		if (request != null)
		{
			StringBuffer buffer = new StringBuffer(request.getServerVariables().getItem(new Variant("URL")).toString());

			final String queryStringValue = request.getServerVariables().getItem(new Variant("QUERY_STRING")).toString();
			// The "?" is added only for a non-empty query string: URL /x gives "/x" with no query
			// and "/x?a=1" with query a=1.
			if (queryStringValue.length() > 0)
			{
				buffer.append("?");
				buffer.append(queryStringValue);
			}

			result = buffer.toString();
		}

		return result;
	}


	protected boolean isRequestNull()
	{
		boolean isNull = true;

		if (request != null)
		{
			isNull = false;
		}

		return isNull;
	}


	private IRequest request;
	/**
	 * The request method as read from REQUEST_METHOD in setRequest.
	 */
	private String method;
	private Hashtable parameterNames;
	private Hashtable parameterValues;

	/**
	 * Name of the server variable holding the request method
	 */
	private final static Variant requestMethodVariant = new Variant("REQUEST_METHOD");
}
