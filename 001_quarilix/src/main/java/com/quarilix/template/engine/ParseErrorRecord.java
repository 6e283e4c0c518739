/*
 * Records one XML parse error as a context label, a line and column, a description and the public
 * or system id of the source, and renders them with toString. The values come from a
 * SAXParseException, from a SAXException plus an optional Locator, or from a Locator plus a
 * ready-made description. Line and column default to -1 when no locator is available.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdLocalizedConstants;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ParseErrorRecord
{
	private String	context;

	private int		line;

	private int		column;

	private String	description;

	private String	publicId;

	private String	systemId;

	ParseErrorRecord(String context, SAXParseException ex)
	{
		Exception root = ex.getException();
		if (root == null)
		{
			root = ex;
		}
		// A wrapped exception gets its full stack trace. Otherwise the description is the class
		// name, followed by a colon and the message when there is one.
		if (root != ex)
		{
			description = stackTraceText(root);
		}
		else
		{
			description = root.getClass().getName();
			String message = root.getMessage();
			if (message != null)
			{
				description += NdLocalizedConstants.getColon() + message + "\n"; //$NON-NLS-1$
			}
		}
		this.context = context;
		line = ex.getLineNumber();
		column = ex.getColumnNumber();
		publicId = ex.getPublicId();
		systemId = ex.getSystemId();
	}

	ParseErrorRecord(String context, Locator locator, SAXException ex)
	{
		Exception root = ex.getException();
		if (root == null)
		{
			root = ex;
		}
		if (root != ex)
		{
			description = stackTraceText(root);
		}
		else
		{
			description = root.getClass().getName();
			String message = root.getMessage();
			if (message != null)
			{
				description += NdLocalizedConstants.getColon() + message + "\n"; //$NON-NLS-1$
			}
		}
		this.context = context;
		if (locator != null)
		{
			line = locator.getLineNumber();
			column = locator.getColumnNumber();
		}
		else
		{
			// -1 marks an unknown position, and toString checks for it to leave out the line and
			// column text.
			line = -1;
			column = -1;
		}
	}

	ParseErrorRecord(String context, Locator locator, String description)
	{
		this.context = context;
		this.description = description;
		if (locator != null)
		{
			line = locator.getLineNumber();
			column = locator.getColumnNumber();
			publicId = locator.getPublicId();
			systemId = locator.getSystemId();
		}
		else
		{
			line = -1;
			column = -1;
		}
	}

	/**
	 * Returns the message, if any, on its own line, followed by the printed stack trace. The
	 * writer is flushed before it is read so that no buffered text is lost.
	 */
	private String stackTraceText(Exception ex)
	{
		String message = ex.getMessage();
		if (message != null)
		{
			message += "\n"; //$NON-NLS-1$
		}
		CharArrayWriter w = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(w);
		ex.printStackTrace(pw);
		pw.flush();
		String result;
		if (message == null)
		{
			result = w.toString();
		}
		else
		{
			result = message + w.toString();
		}
		pw.close();
		return result;
	}

	public String toString()
	{
		String result = context + " "; //$NON-NLS-1$
		if (line != -1)
		{
			result += NdStrings.format2(
					"AtLineColumn", String.valueOf(line), String.valueOf(column)); //$NON-NLS-1$
		}
		// The public id is preferred; the system id is shown only when no public id was recorded.
		if (publicId != null)
		{
			result += NdStrings.getString("Of") + publicId; //$NON-NLS-1$
		}
		else if (systemId != null)
		{
			result += NdStrings.getString("Of") + systemId; //$NON-NLS-1$
		}
		result += ":\n" + description; //$NON-NLS-1$
		return result;
	}
}
