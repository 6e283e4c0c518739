/*
 * Static helpers that make text safe inside XML, either by wrapping it in CDATA sections or by
 * replacing special characters with entities.
 */
package com.quarilix.template.engine;

public class XmlEscaper
{
	private XmlEscaper()
	{}

	public static String wrapCdata(String intext)
	{
		boolean deepScrub = false;
		for (int i = 0; i < intext.length(); ++i)
		{
			if ("&<>".indexOf(intext.charAt(i)) != -1) //$NON-NLS-1$
			{
				deepScrub = true;
				break;
			}
		}
		if (!deepScrub)
			return intext;

		StringBuffer buf = new StringBuffer();
		String remainder = intext;
		while (true)
		{
			int loc;
			buf.append("<![CDATA["); //$NON-NLS-1$
			// Each "]]>" is split after its "]]" so that the ">" starts the next section. For
			// example, "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
			loc = remainder.indexOf("]]>"); //$NON-NLS-1$
			if (loc == -1)
			{
				buf.append(remainder);
				buf.append("]]>"); //$NON-NLS-1$
				break;
			} else
			{
				buf.append(remainder.substring(0, loc + 2));
				buf.append("]]>"); //$NON-NLS-1$
				remainder = remainder.substring(loc + 2,
						remainder.length());
			}
		}
		return buf.toString();
	}

	public static String escape(String intext)
	{
		// The ampersand goes first so that the entities added afterwards are not escaped again.
		intext = replaceChar(intext, '&', "&amp;"); //$NON-NLS-1$
		intext = replaceChar(intext, '<', "&lt;"); //$NON-NLS-1$
		intext = replaceChar(intext, '>', "&gt;"); //$NON-NLS-1$
		intext = replaceChar(intext, '\'', "&apos;"); //$NON-NLS-1$
		return intext;
	}

	public static String replaceChar(String str, char oldc, String newc)
	{
		int loc = -1;
		int prevLoc = 0;
		while ((loc = str.indexOf(oldc, prevLoc)) != -1)
		{
			String pre = str.substring(0, loc);
			String post = str.substring(loc + 1);
			str = pre + newc + post;
			// Scanning resumes past the inserted text, so the "&" in a replacement is never itself
			// replaced.
			prevLoc = loc + newc.length();
		}
		return str;
	}
}
