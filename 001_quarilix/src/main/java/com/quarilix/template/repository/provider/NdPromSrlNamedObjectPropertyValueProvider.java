/*
 * Looks up a template provider value: a member's value in a named SRL object or in a reason-code
 * list of a project or one of its subprojects. setArgs copies static arguments into the subproject
 * fields and the inherited object, member and property names. getValuesCacheKey and
 * getInstantiationValue both build the same four-argument key from that state, so arguments must
 * be set before either call. getInstantiationValue first checks the template manager's shared
 * value cache, then scans extracted entities, then falls back to resolving unextracted items
 * through the two nested classes. reset clears the subproject state so one instance can serve
 * again.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.engine.provider.NdNamedObjectInitializerSupport;
import com.quarilix.template.engine.provider.NdNamedObjectPropertyValueProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides values of properties of constant with a specified name and
 * belonging to an constant object of an SRL.
 * 
 */
public class NdPromSrlNamedObjectPropertyValueProvider extends
		NdNamedObjectPropertyValueProvider implements NdProviderValuesCacher {

	/* supported argument names */
	public static final String ARG_NAMED_OBJECT = "namedObject";
	public static final String ARG_MEMBER = "member";
	public static final String ARG_PROPERTY = "property";

	/**
	 * Maps each supported argument name to its descriptor. It is filled once in the static block
	 * with four entries, and only the property entry is registered with true as its second flag.
	 */
	private static NdHashMap argDescriptors11;

	private static final String EMPTY = "";

	/**
	 * Registers the descriptors of the supported arguments.
	 */
	static {
		argDescriptors11 = new NdHashMap(11, 1.0f);
		argDescriptors11.put("subproject", new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors11.put(ARG_MEMBER, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors11.put(ARG_NAMED_OBJECT, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors11.put(ARG_PROPERTY, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, true));
	}

	// instance variables

	/**
	 * Subproject
	 */
	private String subProjectName;
	/**
	 * Set only when the subproject argument arrives with an empty or null value. The flag and its
	 * reason are reported later through missingDynamicArgument.
	 */
	private boolean subProjectNotAvailable;
	private NdTemplateException subProjectUnavailableReason;

	/*
	 * Returns argument descriptor for the specified argument name.
	 *
	 * @param argName argument name @return argument descriptor @throws
	 * NdTemplateException if the specified argument name is unsupported
	 */
	public NdProviderArgDescriptor getDescriptor(String argName)
			throws NdTemplateException {

		// A name not registered in the static block, for example "subProject" with a capital P,
		// gives null here and leads to NdUnsupportedProviderArgException naming both the argument
		// and this class.
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors11
				.get(argName);

		if (descriptor == null)
			throw new NdUnsupportedProviderArgException(NdStrings
					.formatWithTwo("InvalidArgumentName", argName, getClass()
							.getName()));

		return descriptor;
	}

	/**
	 * Resets the state of this object to its initial state to make it reusable.
	 */
	public void reset(NdProviderContext context) {
		super.reset(context);

		// Clears only the subproject state. The object, member and property names are left to
		// super.reset.
		subProjectName = null;
		subProjectNotAvailable = false;
		subProjectUnavailableReason = null;
	}

	/**
	 * Sets the arguments of this provider.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
			throws NdTemplateException {

		for (int k = 0; k < args.length; k++) {
			String argName = args[k].getName();
			String argValue = args[k].getValue();

			// An empty subproject value does not clear a name set earlier; it only records
			// availability. A non-empty value sets the name.
			if (argName.equals("subproject")) {
				if (argValue == null || argValue.length() == 0) {
					subProjectNotAvailable = args[k].isNotAvailable();
					subProjectUnavailableReason = args[k]
							.getNotAvailableReason();
				} else
					subProjectName = args[k].getValue();
			} else if (argName.equals(ARG_MEMBER)) {
				// Empty or null values for member, named object and property are skipped, so a
				// name from an earlier setArgs stays in place until reset.
				if (!(argValue == null || argValue.length() == 0))
					setMemberName(argValue);
			} else if (argName.equals(ARG_NAMED_OBJECT)) {
				if (!(argValue == null || argValue.length() == 0))
					setObjectName(argValue);
			} else if (argName.equals(ARG_PROPERTY)) {
				if (!(argValue == null || argValue.length() == 0))
					setPropertyName(argValue);
			}
		}
	}

	public NdProviderValuesCacheKey getValuesCacheKey(
			NdProviderContext context, NdProviderStaticArg[] args)
			throws NdTemplateException {

		// Sets the arguments as a side effect, so the instance already holds the state that
		// getInstantiationValue will use for the same key.
		setArgs(context, args);

		return createCacheKey();
	}

	private NdProviderValuesCacheKey createCacheKey() {
		// The key always carries all four arguments, with null where an argument was never set.
		// For example, object "Limits", member "MAX" and no subproject or property give a key of
		// this class with subproject null and property null.
		NdProviderStaticArg[] args = new NdProviderStaticArg[4];

		args[0] = new NdProviderStaticSingleArg("subproject", subProjectName);
		args[1] = new NdProviderStaticSingleArg(ARG_MEMBER, getMemberName());
		args[2] = new NdProviderStaticSingleArg(ARG_NAMED_OBJECT,
				getObjectName());
		args[3] = new NdProviderStaticSingleArg(ARG_PROPERTY, getPropertyName());

		return new NdProviderValuesCacheKey(getClass(), args, false);
	}

	/**
	 * Provides a value of the property that is specified as an argument.
	 */
	public String getInstantiationValue(NdProviderContext context)
			throws NdTemplateException {

		// A null object name is reported as a missing argument. The member name is checked only
		// once the matched entity shows it is needed.
		String objectName = getObjectName(), memberName = getMemberName();
		if (objectName == null)
			missingArgument(ARG_NAMED_OBJECT, context);

		String propertyName = getPropertyName();

		NdPromProject promProject;

		NdPromEntity entity = null;
		String result = null;

		/* check whether the sub project argument is unavailable */
		if (subProjectNotAvailable) {
			// Checked before the cache lookup, so an unavailable subproject is reported even when
			// a cached value exists.
			missingDynamicArgument("subproject", context,
					subProjectUnavailableReason);
		}

		// Try to get entity value from cache
		NdProviderValuesCache providerValuesCache = context
				.getTemplateManager().getProviderValuesCache();
		// Built from the same state as getValuesCacheKey, so a value cached under either path is
		// found here.
		NdProviderValuesCacheKey cacheKey = createCacheKey();
		String key = (String) providerValuesCache.get(cacheKey);

		// Only a non-null cache entry counts as a hit. A stored null result leads to a fresh
		// lookup.
		if (key != null)
			return key;

		// Otherwise retrieve it from the project
		promProject = NdPromProviderUtil.getPromProject(context);

		try {
			// The subproject is looked up only when its name differs from the current project's
			// location string. A name equal to that location keeps the current project.
			if (subProjectName != null
					&& subProjectName.length() > 0
					&& !promProject.getLocation().toString().equals(
							subProjectName))
				promProject = NdPromProjectUtil.lookupSubProject(promProject,
						subProjectName);

			// A subproject that cannot be found yields the empty string, and nothing is put in the
			// cache.
			if (promProject == null)
				return EMPTY;

			NdRomSchemaManager schemaManager = promProject
					.getRomConnectionContext().getSchemaManager();
			NdRomSchemaSupport romSchemaSupport = new NdRomSchemaSupport(
					schemaManager);
			NdPromDefaultEntityExtractor entityExractor = new NdPromDefaultEntityExtractor(
					romSchemaSupport);
			entityExractor.reportUnextractedItems();

			NdPromEntityFilter filter = new NdPromEntityFilter() {
				public boolean isEntityIncluded(NdPromEntity entity2) {
					// Only entities of the two type codes handled by the instanceof branches below
					// pass the filter.
					int type = entity2.getType();

					/* keeps only the entity types handled below */
					return (type == 13 || type == 34);
				}
			};

			entityExractor.setFilter(filter);

			NdPromEntity entities[] = entityExractor.extract(promProject);
			NdPromItem items[] = entityExractor.getUnextractedItems();

			if (entities != null) {
				// The first entity whose name equals the object name wins. Each extracted entity
				// is cast to NdPromNamed to read its name.
				for (int i = 0; i < entities.length; i++) {
					NdPromNamed namedObject = (NdPromNamed) entities[i];

					if (namedObject.getName().equals(objectName)) {
						entity = entities[i];
						break;
					}
				}
			}

			// For a named object, the constant value is read by member name alone, and the
			// property argument is not used.
			if (entity instanceof NdPromSrlNamedObject) {
				if (memberName == null)
					missingArgument(ARG_MEMBER, context);

				result = SrlNodeFactory.getConstantValue(
						(NdPromSrlNamedObject) entity, memberName);
			} else if (entity instanceof NdPromSrlReasonCodeList) {
				NdPromSrlReasonCode rcs[] = ((NdPromSrlReasonCodeList) entity)
						.getSrlReasonCodes();

				if (rcs != null) {
					// The loop does not stop at a match, so if reason codes share a name, the last
					// matching one sets the result. A missing member is reported on the first
					// iteration, and only when the list is non-empty.
					for (int i = 0; i < rcs.length; i++) {
						if (memberName == null)
							missingArgument(ARG_MEMBER, context);

						if (rcs[i].getName().equals(memberName)) {
							NdPromSrlReasonCode rc = rcs[i];

							if (propertyName != null) {
								// Only "code", "message", "name" and "rank" are recognised. Any
								// other property leaves the result null, which sends the lookup to
								// the item fallback. Rank is turned to text, for example 3 becomes
								// "3".
								if (propertyName.equals("code"))
									result = rc.getCode();
								else if (propertyName.equals("message"))
									result = rc.getMessage();
								else if (propertyName.equals("name"))
									result = rc.getName();
								else if (propertyName.equals("rank"))
									result = Integer
											.toString(rc.getRankNumber());
							} else
								missingArgument(ARG_PROPERTY, context);
						}
					}
				}
			}

			// Runs only when no entity gave a value. Each unextracted item is resolved with a
			// selector that picks the object's definitions and a resolver that reads the property
			// from them. The first item that yields at least one result supplies the value.
			if (result == null && items != null) {
				ItemTemplateResolver templateResolver = new ItemTemplateResolver(
						context.getTemplateManager());

				for (int i = 0; i < items.length; i++) {
					try {
						String results[] = templateResolver
								.resolveItems(
										items[i],
										romSchemaSupport,
										new NamedObjectContentSelector(
												objectName, memberName,
												propertyName),
										new NamedObjectPropertyResolver(
												objectName, memberName,
												propertyName));

						if (0 < results.length) {
							result = results[0];
							break;
						}
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						/*
						 * Ignores any exception.
						 */
					}
				}
			}

			if (cacheKey != null) {
				// The result is stored even when it is null.
				providerValuesCache.put(cacheKey, result);
			}
		} catch (NdRomException e) {
			// Repository failures from the subproject lookup, schema access or extraction reach
			// the caller as NdTemplateException.
			throw new NdTemplateException(e);
		}

		return result != null ? result : EMPTY;
	}

	/**
	 * Selects, within the "srl" section, the named-object definitions that may belong to the
	 * requested object. Each selected definition is a pair: its name content first, its
	 * initializer content second.
	 */
	private static class NamedObjectContentSelector implements DefinitionSource {
		private String objectName, memberName, propertyName;

		NamedObjectContentSelector(String objectName, String memberName,
				String propertyName) {
			this.objectName = objectName;
			this.memberName = memberName;
			this.propertyName = propertyName;
		}

		/**
		 * Returns "srl".
		 * 
		 * @return "srl"
		 */
		public String getSectionName() {
			return "srl";
		}

		public ResolvedDefinition[] findDefinitions(
				NdContentContainer contentContainer) {
			// An empty object name, or a null or empty member name, selects nothing, so the item
			// yields no result.
			if (objectName.length() == 0)
				return new ResolvedDefinition[0];

			if (memberName == null || memberName.length() == 0)
				return new ResolvedDefinition[0];

			NdNamedContent namedContents[];
			NamedContentExtractor extractor = new NamedContentExtractor();
			Enumeration sectionContentArrays = extractor
					.findContentsByName(contentContainer,
							new String[] { "named-object" }, null).elements();

			Vector references = new Vector();

			/* Browse all named objects */
			while (sectionContentArrays.hasMoreElements()) {
				NdNamedContent namedObjectNodeContents[] = (NdNamedContent[]) sectionContentArrays
						.nextElement();

				for (int k = 0; k < namedObjectNodeContents.length; k++) {
					namedContents = extractor.findNamedContents(
							namedObjectNodeContents[k], "name");

					// A named-object entry with no "name" child is skipped.
					if (namedContents.length == 0)
						continue;

					TextCollector textCollector = new TextCollector();

					// A template exception while collecting the name text is ignored. Whatever
					// text and placeholder state were gathered are still used.
					try {
						namedContents[0].accept(textCollector);
					} catch (NdTemplateException e) {
					}

					/*
					 * Compare the named object with the one of object name,
					 * unless its name holds a placeholder
					 */
					if (!textCollector.isPlaceholderFound()) {
						// A name with a placeholder cannot be compared before evaluation, so it is
						// kept here and checked again in NamedObjectPropertyResolver.
						if (!objectName.equals(textCollector.getText()))
							continue;
					}

					NdNamedContent initializerContents[] = extractor
							.findNamedContents(namedObjectNodeContents[k],
									"initializer");

					// Entries without an initializer are dropped, since the property value is read
					// from the initializer.
					if (initializerContents.length != 0) {
						/* name content first, initializer content second */
						NdNamedContent definitionContents[] = new NdNamedContent[] {
								namedContents[0], initializerContents[0] };
						references.addElement(new ResolvedDefinition(
								definitionContents));
					}
				}
			}

			ResolvedDefinition definitions2[] = new ResolvedDefinition[references
					.size()];

			references.copyInto(definitions2);

			return definitions2;
		}

		/*
		 * Returns a hash code value for the object. This method is
		 * supported for the benefit of hashtables such as those provided by
		 * java.util.Hashtable.
		 *
		 * @return a hash code value for the object @see Object#equals(Object)
		 * @see java.util.Hashtable
		 */
		public int hashCode() {
			// Uses only the object name. Selectors that are equal share that name, so equal
			// objects get equal hash codes.
			return objectName.hashCode();
		}

		/*
		 * Indicates whether some other object is "equal to" this one.
		 *
		 * @param other the reference object with which to compare. @return
		 * true if this object is the same as the obj argument;
		 * false otherwise. @see #hashCode()
		 */
		public boolean equals(Object other) {
			if (other == this)
				return true;

			if (other instanceof NamedObjectContentSelector) {
				NamedObjectContentSelector otherSelector = (NamedObjectContentSelector) other;

				return NdBaseObject.areEqual(objectName, otherSelector
						.objectName)
						&& NdBaseObject.areEqual(memberName,
								otherSelector.memberName)
						&& NdBaseObject.areEqual(propertyName,
								otherSelector.propertyName);
			}

			return false;
		}
	}

	/**
	 * Evaluates a definition chosen by NamedObjectContentSelector. It relies on element 0 being
	 * the name content and element 1 the initializer.
	 */
	private static class NamedObjectPropertyResolver implements
			EntityInfoProvider {
		private String objectName, memberName, propertyName;

		NamedObjectPropertyResolver(String objectName, String memberName,
				String propertyName) {
			this.objectName = objectName;
			this.memberName = memberName;
			this.propertyName = propertyName;
		}

		public String getEntityInfo(ResolvedDefinition resolvedDefinition,
				PlaceholderResolver placeholderEvaluator)
				throws NdTemplateException {

			NdNamedContent nameContent = (NdNamedContent) resolvedDefinition
					.getElementAt(0);

			// The name is compared after placeholder evaluation. A definition whose evaluated name
			// differs yields null.
			if (!objectName.equals(placeholderEvaluator.extractText(nameContent)))
				return null;

			// The evaluated initializer text and the three names are passed on. The property value
			// is parsed out of that text.
			return NdNamedObjectInitializerSupport
					.getNamedObjectPropertyValue(placeholderEvaluator
							.extractText((NdNamedContent) resolvedDefinition
									.getElementAt(1)), objectName, memberName,
							propertyName);
		}
	}

	/**
	 * Returns the descriptors of the arguments of this provider.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(
			NdProviderContext context) throws NdTemplateException {
		// Describes the four arguments for design time, in the order subproject, named object,
		// member, property. The dependent names form a chain: named object depends on subproject,
		// member on subproject and named object, and property on member.
		NdDesignProviderArg args[] = new NdDesignProviderArg[4];

		NdDesignProviderSelectableArg subProjectArg = new NdDesignProviderSelectableArg(
				"subproject");

		subProjectArg.setDisplayName(NdStrings
				.getString("SubProjectArgDisplayName"));
		subProjectArg.setDescription(NdStrings
				.getString("SubProjectArgDescription"));
		// No subproject choices are listed here, and the default is the empty string. That empty
		// value makes setArgs leave the current project in use.
		subProjectArg.setChoices(new String[0]);
		/* Default to an empty string */
		subProjectArg.setDefaultValue(EMPTY);
		args[0] = subProjectArg;

		NdDesignProviderSrlEntityArg promEntityArg = new NdDesignProviderSrlEntityArg(
				ARG_NAMED_OBJECT);

		promEntityArg.setDisplayName(NdStrings
				.getString("NamedObjectPropertiesClassArgDisplayName"));
		promEntityArg.setDescription(NdStrings
				.getString("NamedObjectPropertiesClassArgDescription"));
		promEntityArg.setTypes(new String[] { "object", "resonCodelist" });
		promEntityArg.setDependentArgNames(new String[] { "subproject" });
		promEntityArg.setMandatory(true);
		args[1] = promEntityArg;

		NdDesignProviderSrlEntityArg srlEntityArg = new NdDesignProviderSrlEntityArg(
				ARG_MEMBER);

		srlEntityArg.setDisplayName(NdStrings
				.getString("NamedObjectMemberClassArgDisplayName"));
		srlEntityArg.setDescription(NdStrings
				.getString("NamedObjectMemberClassArgDescription"));
		// Member choices are limited to these two entity types, matching a named object's members
		// and a reason-code list's codes.
		srlEntityArg.setTypes(new String[] { "property", "resonCode" });
		srlEntityArg.setDependentArgNames(new String[] { "subproject",
				ARG_NAMED_OBJECT });
		srlEntityArg.setMandatory(true);
		args[2] = srlEntityArg;

		srlEntityArg = new NdDesignProviderSrlEntityArg(ARG_PROPERTY);
		srlEntityArg.setDisplayName(NdStrings
				.getString("ClassPropertyTypePropertyArgDisplayName"));
		srlEntityArg.setDescription(NdStrings
				.getString("ClassPropertyTypePropertyArgDescription"));
		srlEntityArg.setTypes(new String[] { "property" });
		srlEntityArg.setDependentArgNames(new String[] { ARG_MEMBER });
		srlEntityArg.setMandatory(true);
		args[3] = srlEntityArg;

		return args;
	}
}
