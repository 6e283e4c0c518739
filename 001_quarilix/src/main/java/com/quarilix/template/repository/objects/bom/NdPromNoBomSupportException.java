package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdTemplateException;

/* This Exception signals that BOM support is not available. */
public class NdPromNoBomSupportException extends NdTemplateException
{
	/**
	 * The message is looked up from the string resources on every call, under a fixed key, so all
	 * instances report the same text.
	 */
	public String getMessage()
	{
		return NdStrings.getString("NoBomSupport");
	}
}
