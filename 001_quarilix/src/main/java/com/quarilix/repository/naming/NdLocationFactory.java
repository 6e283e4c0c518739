package com.quarilix.repository.naming;

import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

/**
 *  Used for creating instances that implement the {@link NdLocation NdLocation}
 *  interface.
 *
 *@see NdLocation
 */
public class NdLocationFactory
{
	/**
	 * Only static factory methods are offered, so no instances are made.
	 */
	private NdLocationFactory()
	{
	}

	/**
	 *  Creates a runtime representation of a location from the supplied
	 *  slash-separated string multi-component location.
	 *
	 *  @param location String multi-component location separated by the
	 *  '/' character.
	 *  @return The runtime representation of the supplied location string.
	 */
	public static NdLocation createLocation(String location)
	{
		// Same as createLocation(location, true, true, false): always multi-component, with
		// extension splitting on and escapes off.
		return createLocation(location, true, true, false);
	}

	/**
	 *  Creates a runtime representation of a location from the supplied
	 *  slash-separated string multi-component location. The <code>forceComposite</code>
	 *  parameter allows this factory method to return a location other than a
	 *  CompositeLocation. If <code>forceComposite</code> is false and the
	 *  location is a single relative component then an alternative
	 *  NdLocation will be returned.
	 *
	 *  @param location String multi-component location separated by the
	 *  '/' character.
	 *  @param forceComposite If true then the location returned by this
	 *  method will always support operations for multiple components.
	 *  @return The runtime representation of the supplied location string.
	 */
	public static NdLocation createLocation(String location, boolean forceComposite)
	{
		return createLocation(location, forceComposite, true, false);
	}

	private static void validateLocationString(String location)
	{
		if(location.indexOf('\\') != -1 || location.indexOf(':') != -1)
			throw new IllegalArgumentException(NdStrings.formatOneArg("InvalidLocationString", location));
	}

	/**
	 *  Creates a runtime representation of a location from the
	 *  supplied string multi-component location.
	 *
	 *  @param location String multi-component location.
	 *  @param forceComposite If true then the location returned by this
	 *  method will always support operations for multiple components.
	 *  @param checkForExtension If true, then the part of the last component
	 *  after its first '.' is split off into internal components.
	 *  @param handleEscapeSequences If true, then consider escape sequences
	 *  for escaping path separators.
	 *  @return The runtime representation of the supplied location string.
	 */
	public static NdLocation createLocation(String location, boolean forceComposite, boolean checkForExtension, boolean handleEscapeSequences)
	{
		NdLocation result;

		// The backslash and colon check runs only in debug mode. Otherwise such strings are split
		// as they are.
		if(NdSystemProperties.isDebugModeEnabled())
			validateLocationString(location);

		// Empty path components are dropped, so "/a//b/" gives {"a", "b"}.
		String paths[] = splitComponents(location, handleEscapeSequences, false);
		String extension[] = null;

		if(paths.length != 0 && checkForExtension)
		{
			String last = paths[paths.length - 1];
			// Only the first '.' counts, so "a/b.c.d" gives paths {"a", "b"} and internal
			// components {"c", "d"}. A trailing '.' gives an empty but non-null internal array, so
			// an internal or composite location is still built.
			int index = last.indexOf('.');

			if(index != -1)
			{
				paths[paths.length - 1] = last.substring(0, index);

				String nextComponentName = last.substring(index + 1);

				// Internal parts are split without escape handling and keep empty components, so
				// "b..c" gives {"", "c"}.
				extension = splitComponents(nextComponentName, false, true);
			}
		}

		// Absoluteness is read from the raw string because splitting drops the leading slash. ""
		// and "/" both give no components.
		boolean absolute = location.length() != 0 && location.charAt(0) == '/';

		if(extension == null)
		{
			// A SingleComponentLocation is returned only for one relative component with no
			// extension, and only when composites are not forced.
			if(!absolute && !forceComposite && paths.length == 1)
				result = new SingleComponentLocation(paths[0]);
			else
				result = new ExternalLocation(paths, absolute);
		}
		else
		{
			if(!absolute && !forceComposite && paths.length == 1)
			{
				// The path component leads the internal components, so "b.c" gives {"b", "c"}.
				String complete[] = new String[extension.length + 1];

				System.arraycopy(extension, 0, complete, 1, extension.length);
				complete[0] = paths[0];
				result = new InternalLocation(complete);
			}
			else
			{
				result = new CompositeLocation(paths, extension, absolute);
			}
		}
		return result;
	}

	/**
	 *  Create a new location for the supplied external string location
	 *  components.
	 *
	 *  @param components The external components that define the location path.
	 *  @param absolute The absolute or relative state of the new location.
	 */
	public static NdLocation createLocation(String[] components, boolean absolute)
	{
		return new ExternalLocation(components, absolute);
	}

	/**
	 *  Create a new composite location for the supplied external
	 *  and internal string location components.
	 *
	 *  @param pathComponents The external components that define the location path.
	 *  @param internalComponents The internal components that define the location path.
	 *  @param absolute The absolute or relative state of the new location.
	 */
	public static NdLocation createLocation(String[] pathComponents, String[] internalComponents, boolean absolute)
	{
		return new CompositeLocation(pathComponents, internalComponents, absolute);
	}

	/**
	 *  Create a new internal location for the supplied string location.
	 *
	 *  @param internal The '.' separated internal location string.
	 */
	public static NdLocation createInternalLocation(String internal)
	{
		NdLocation result;

		// With no '.' this is a single component. Otherwise empty components are kept, as
		// splitComponents does for '.'.
		if(internal.indexOf('.') == -1)
		{
			result = new SingleComponentLocation(internal);
		}
		else
		{
			String components[] = splitComponents(internal, false, true);

			result = new InternalLocation(components);
		}
		return result;
	}

	/**
	 *  Create a new internal location for the supplied string
	 *  components.
	 *
	 *  @param internalComponents The internal components that define the location path.
	 */
	public static NdLocation createInternalLocation(String[] internalComponents)
	{
		NdLocation result;

		// An empty array gives an InternalLocation with no components.
		if(internalComponents.length == 1)
		{
			result = new SingleComponentLocation(internalComponents[0]);
		}
		else
		{
			result = new InternalLocation(internalComponents);
		}
		return result;
	}

	/**
	 * Splitting on '/' drops empty components, while splitting on '.' keeps them. With
	 * keepEscapeSequence, a delimiter right after a backslash is not a split point and each
	 * component is unescaped, so "a\/b/c" gives {"a/b", "c"}.
	 */
	private static String[] splitComponents(String location, boolean keepEscapeSequence, boolean internal)
	{
		char delimiter = internal ? '.' : '/';
		Vector components = new Vector();
		int i = 0;
		int nextSLash = 0;
		int len = location.length();
		String str;

		while(i < len)
		{
			int n = i;

			// skip delimiters escaped by a preceding backslash
			for(; n < len && (nextSLash = location.indexOf(delimiter, n)) != -1; n = nextSLash + 1)
			{
				if(!keepEscapeSequence || nextSLash == 0 || location.charAt(nextSLash - 1) != '\\')
					break;
			}

			// no further delimiter; the remainder is added below
			if(nextSLash == -1)
				break;

			if(internal || nextSLash != i)
			{
				str = location.substring(i, nextSLash);
				if(keepEscapeSequence)
					str = unescapeComponent(str);
				components.addElement(str);
			}
			i = nextSLash + 1;
		}

		if(i < len)
		{
			str = location.substring(i);
			if(keepEscapeSequence)
				str = unescapeComponent(str);
			components.addElement(str);
		}

		String result[] = new String[components.size()];

		components.copyInto(result);
		return result;
	}

	/**
	 * Each backslash is removed and the character after it is kept literally. A backslash before
	 * '/' leaves just '/', and a doubled backslash leaves one.
	 */
	private static String unescapeComponent(String str)
	{
		char c;
		StringBuffer sb = null;
		int len = str.length();

		sb = new StringBuffer(len);
		for(int i = 0; i < len; i++)
		{
			if(str.charAt(i) == '\\')
			{
				c = str.charAt(++i);
				sb.append(c);
				continue;
			}
			c = str.charAt(i);
			sb.append(c);
		}
		return sb.toString();
	}
}
