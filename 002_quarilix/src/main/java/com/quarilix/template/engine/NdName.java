package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryName;

import java.util.Vector;

public abstract class NdName
{
   /**
    * Creates a name, such as the name of a template, from a string.
    *
    * @param str the name of an item, using the standard template naming syntax.
    * @param context a repository to use if resolving paths.
    * @return a path object representing the name of the given string.
    */
	public static NdName createName (String str, NdRepository context)
		throws NdTemplateException
	{
		return createName (str, context, true);
	}

   /**
    * Null or empty input gives null. A leading '/' makes a global name whose components are split
    * on '/'. Any other input makes a local name.
    */
   public static NdName createName (
      String str, NdRepository context, boolean addSuffix)
      throws NdTemplateException
   {
		char [] chars;
		char ch;
		int idx;
		StringBuffer buf;
		Vector vec;

		if (str == null) {
			return null;
		}

		chars = str.toCharArray ();
		if (chars.length == 0) {
			return null;
		}

		if (chars [0] == '/') {
			buf = new StringBuffer ();
			vec = new Vector ();

			for (idx = 1; idx < chars.length; ++idx) {
				ch = chars [idx];
				if (ch == '\\') {
					// The backslash is dropped and the next character is kept as is, so "\/" puts
					// a slash inside a component. A lone backslash at the end is kept.
					if (idx + 1 < chars.length) {
						++idx;
					}
					buf.append (chars [idx]);
					if (idx == chars.length - 1) {
						vec.addElement (buf.toString ());
					}
				} else if (ch == '/') {
					vec.addElement (buf.toString ());
					buf.setLength (0);
				} else {
					buf.append (ch);
					// The last component is added here because no closing '/' follows it. For
					// example, "/a/b" gives ["a", "b"], and "/a/" gives only ["a"].
					if (idx == chars.length - 1) {
						vec.addElement (buf.toString ());
					}
				}
			}

			return new NdGlobalName (context, vec, addSuffix);
		} else {
						//Strip escaping \ in any name starting with \ /.
			if (str.length () > 1 &&
				str.charAt (0) == '\\' && str.charAt (1) == '/') {
				str = str.substring (1);
			}

			return new NdLocalName (str);
		}
	}

  	/**
  	 * Both names are looked up from the template that contains the instantiation's element, or
  	 * from that element itself when it is not nested. Returns false when this name does not
  	 * resolve, even if the other one also fails.
  	 */
  	boolean resolvesToSameTemplate (
		NdName otherName, NdInstantiationElement instantiation)
	{
		NdTemplateElement element;
		NdTemplate currentTemplate;
		NdTemplate template1;
		NdTemplate template2;

		element = instantiation.getReferencedElement ();
		currentTemplate = element.isNestedElement () ?
			element.getContainingTemplate () : (NdTemplate) element;

		template1 = currentTemplate.tryLookup (this);
		template2 = currentTemplate.tryLookup (otherName);

		return (template1 != null &&
			template1 == template2);
	}

	public abstract String		getSerializedName ();
	public abstract String 		getName ();
	public abstract String 		getShortName ();
	abstract NdRepositoryEntryName getEntryName () throws NdTemplateException;
	public abstract boolean		isGlobal ();
	public abstract boolean		hasSubPath ();
}
