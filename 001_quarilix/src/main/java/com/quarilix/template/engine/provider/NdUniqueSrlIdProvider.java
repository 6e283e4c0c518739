package com.quarilix.template.engine.provider;

import com.quarilix.engines.rules.parser.SrlIdentifierChars;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.util.DeterminatorKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates a unique SRL Id value for a given instantiation.  The value
 * consists of a generated id, optionally prepended (via the arg-prefix
 * argument) and/or appended (via the arg-suffix argument) with a prefix
 * string and/or suffix string.  Any character of the value that is not a
 * valid SRL identifier character is replaced by an underscore (_).
 *
 * <p>To keep values stable, the id generated for a path in an
 * instantiation is remembered in a Map keyed by the instantiation's
 * unique id followed by the element path.  This Map is stored as a
 * property of the provider context.</p>
 */
public class NdUniqueSrlIdProvider extends NdDefaultManagedTemplateValueProvider
	implements NdTemplateLogicalValueProvider, NdDesignProvider, NdProviderArgInfo {

	/**
	 * Prefix argument name.
	 */
	public static final String ARG_PREFIX = "arg-prefix";

	/**
	 * Suffix argument name.
	 */
	public static final String ARG_SUFFIX = "arg-suffix";

	/**
	 * Group for arguments.
	 */
	private static final String argGroup
		= NdStrings.getString("UniqueSrlIdPrefixArgGroup");

	/**
	 * Length of an id value.
	 */
	private static final int idLength = DeterminatorKey.DEFAULT_KEY_LENGTH;

	/**
	 * Key string used to retrieve this provider's property from the
	 * engine.
	 */
	private static final String propertyKey
		= "";

	/**
	 * The prefix arg definition maintained so that its value can be
	 * retrieved quickly.
	 */
	private NdDefaultProviderArgDefinition prefixArg;

	/**
	 * The suffix arg definition maintained so that its value can be
	 * retrieved quickly.
	 */
	private NdDefaultProviderArgDefinition suffixArg;

	/**
	 * Create an argument manager, adding in a couple of new arguments.
	 * @return the arg manager.
	 */
	protected NdProviderArgManager createArgManager() {

		// Besides building the manager, this sets the prefixArg and suffixArg fields that
		// buildValue reads, so it must run before any value is built.
		NdProviderArgManager argManager = new NdProviderArgManager(this);

		// the prefix argument.
		prefixArg = new NdDefaultProviderArgDefinition(
			ARG_PREFIX,
			NdStrings.getString("UniqueSrlIdPrefixArgDisplayName"),
			NdStrings.getString("UniqueSrlIdPrefixArgDescription"));

		// Prefix and suffix share one display group.
		prefixArg.setGroup(argGroup);
		argManager.addArgDefinition(prefixArg);

		// the suffix argument.
		suffixArg = new NdDefaultProviderArgDefinition(
			ARG_SUFFIX,
			NdStrings.getString("UniqueSrlIdSuffixArgDisplayName"),
			NdStrings.getString("UniqueSrlIdSuffixArgDescription"));

		suffixArg.setGroup(argGroup);
		argManager.addArgDefinition(suffixArg);

		return argManager;

	}

	/**
	 * Generate the display value for this provider's instance.
	 * @param context the provider context.
	 * @return the display value, converted from the instantiation value.
	 */
	public Object getDisplayValue(NdProviderContext context)
		throws NdTemplateException {

		// The display value is built by the same routine as the instantiation value, so both carry
		// the same id while the context keeps its map.
		return convertToDisplayValue(context, buildValue(context));

    }

	/**
	 * Generate the instance's value.
	 * @param context the provider context.
	 * @return the instance value.
	 */
	public String getInstantiationValue(NdProviderContext context)
    	throws NdTemplateException {

		return buildValue(context);

    }

	/**
	 * Generate this provider's value.
	 * @param context the provider context.
	 * @return the provider value.
	 */
	private String buildValue(NdProviderContext context)
		throws NdTemplateException {

		// assure all of the args whose values are required have values.
		getArgManager().checkArgumentsHaveValues(context);

		// where we build the value.
		StringBuffer value = new StringBuffer();

		// prepend the prefix if specified.
		if (prefixArg.getArgValue() != null) {
			// A null prefix is skipped. The prefix is also sanitized below, so its characters may
			// become underscores.
			value.append(prefixArg.getArgValue());
		}

		// append the instance's generated id.
		appendInstanceId(context, value);

		// append the suffix if specified.
		if (suffixArg.getArgValue() != null) {
			value.append(suffixArg.getArgValue());
		}

		// ensure that the value contains only valid SRL id characters.
		sanitizeBuffer(value);

		return value.toString();

	}

	/**
	 * Append this instance's generated id to the current buffer.
	 * @param context the provider context.
	 * @param value the buffer to append this provider's value to.
	 */
	private void appendInstanceId(
		NdProviderContext context,
		StringBuffer value
		) {

		NdInstantiation instantiation = context.getInstantiation();
		NdInstantiationElement element = context.getCurrentElement();

		// without an instantiation and a current element, append nothing.
		if (instantiation == null || element == null) {
			// The value then is only prefix plus suffix, possibly empty, and nothing makes it
			// unique.
			return;
		}

		// create a key for the instance.
		String instancePath = instantiation.getUniqueID()
			+ element.getPath();

		// The key is the instantiation's unique id directly followed by the element path, with no
		// separator. One map per context holds the ids for all instances; it is created on first
		// use and stored back so later calls find the same ids.
		@SuppressWarnings("unchecked")
		// find/create the Map for this provider.
		Map<String,String> providerMap = (Map<String,String>) context.getProperty( propertyKey);
		if (providerMap == null) {
			providerMap = new HashMap<String,String>();
			context.setProperty(propertyKey, providerMap);
		}

		// find the instance's unique id value.
		String valueId = providerMap.get(instancePath);

		// if not found, get a new id.
		if (valueId == null) {

			// A new id is generated only the first time a key is seen; later calls reuse it, which
			// keeps the value stable. Its length is DeterminatorKey.DEFAULT_KEY_LENGTH.
			valueId = new DeterminatorKey().generateKey( idLength );
			providerMap.put(instancePath, valueId);

		}

		// append the value.
		value.append(valueId);

	}

	/**
	 * Scan the buffer and replace any invalid SRL characters with an
	 * underscore.
	 * @param value the value to examine.
	 */
	private void sanitizeBuffer(StringBuffer value) {

		// if we have at least one character, check for a valid leading
		// character.
		if (value.length() > 0) {

			// The first character is checked against the identifier-start rule. Without a prefix,
			// that is the generated id's first character, which may be replaced too.
			if (!SrlIdentifierChars.isIdentifierStart(value.charAt(0))) {
				value.setCharAt(0, '_');
			}

		}

		// validate remaining characters.
		for(int index = 1; index < value.length(); index++) {

			// Index 0 was handled above; an empty buffer skips both checks. Replacement keeps the
			// length, so prefixes differing only in invalid characters sanitize to the same text.
			if (!SrlIdentifierChars.isIdentifierPart(value.charAt(index)))
				value.setCharAt(index, '_');

		}

	}

	/**
	 * The name to display in the designer for this provider.
	 * @param context the provider context.
	 * @return the display name.
	 */
	public String getDisplayName(NdProviderContext context)
		throws NdTemplateException {

		return NdStrings.getString("UniqueSrlIdProviderDisplayName");

	}

	/**
	 * The description to display in the designer for this provider.
	 * @param context the provider context.
	 * @return the description.
	 */
	public String getDescription(NdProviderContext context)
		throws NdTemplateException {

		return NdStrings.getString("UniqueSrlIdProviderDescription");

	}

	/**
	 * The template element type to show in the designer.
	 * @param context the provider context.
	 * @return the template element type.
	 */
	public String getDisplayKey(NdProviderContext context)
		throws NdTemplateException {

		// The same fixed key is returned for every context.
		return "CustomProvider";

	}

}
