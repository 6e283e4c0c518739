/*
 * Lists the names of repository entities that instantiate one chosen template, and maps a chosen
 * name back to its instantiation element. setArgs, or getValuesCacheKey which calls it, loads the
 * template and the optional subproject into instance fields that reset clears. collectEntries
 * reads those fields, so arguments must be set before values are requested. collectEntries runs
 * InstantiationExtractor over the project and keeps hits whose element belongs to the very same
 * template object. Items the extractor could not handle go through ItemTemplateResolver with
 * DefinitionLocator, ElementWrapper and DefaultEntityInfoProvider, and all results travel as
 * AllowedValue name/element pairs.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdContentSectionProblem;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.ContentResolver;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderStructuredTemplateArg;
import com.quarilix.template.engine.provider.NdSrlEntityDefinitionsContentFilter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityConfig;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

/**
 * Provides list of available instantiation elements from
 * the repository.
 *
 */
public class NdTypedInstantiationElementListProvider extends NdDefaultConstrainedListProvider
	implements NdDesignProvider,
	           NdProviderArgInfo,
	           NdLinkedInstantiationElementProvider,
							   NdProviderValuesCacher
	           {

	/**
	 * Name of the argument holding the template reference; it is also the key used in
	 * ARG_DESCRIPTORS and in the cache key.
	 */
	public static final String ARG_TEMPLATE = "template";
	
	//list of families that this provider can be associated with
	private static final String[] ALLOWED_FAMILIES =
		   {"Decision Table Template"};

	/**
	 * Descriptors for the two accepted arguments, both single-valued; getDescriptor rejects any
	 * other name.
	 */
	private static NdHashMap ARG_DESCRIPTORS = new NdHashMap(2, 1);
	static {
		ARG_DESCRIPTORS.put("subproject",
		                    new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		ARG_DESCRIPTORS.put(ARG_TEMPLATE,
		                    new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * Clears every value setArgs can set, so arguments from an earlier use of this instance do not
	 * carry over into the next one.
	 */
	public void reset(NdProviderContext ctx) {
		subProjectName = null;
		subProjectUnavailable = false;
		subProjectUnavailableReason = null;
		templateReference = null;
		templateUnavailable = false;
		templateUnavailableReason = null;
		template = null;
	}

	/**
	 * Walks the static arguments in order and ignores names other than subproject and template. A
	 * null or empty value records the argument's not-available flag and reason instead of a value,
	 * and collectEntries later reports them. Fields for arguments absent from args keep their
	 * earlier values, which reset clears.
	 */
	public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
			throws NdTemplateException {
		String name;
		String value;
		for (int i = 0; i < args.length; ++i) {
			name = args[i].getName();
			value = args[i].getValue();
			if (name.equals("subproject")) {
				if (value != null && value.length() > 0) {
					subProjectName = value;
				}
				else {
					subProjectUnavailable = args[i].isNotAvailable();
					subProjectUnavailableReason = args[i].getNotAvailableReason();
				}
			}
			else if (name.equals(ARG_TEMPLATE)) {
				if (value != null && value.length() > 0) {
					// The template is loaded at once, so an invalid reference fails here rather
					// than when values are listed; the invalid-template error is rewrapped as the
					// general template exception.
					templateReference = createRepositoryItemReference(ctx, value);
					try {
						template = (NdPromTemplate)ctx.getTemplateManager().loadTemplate(
							templateReference, null);
					}
					catch (NdInvalidTemplateException e) {
						throw new NdTemplateException(e);
					}
				}
				else {
					templateUnavailable = args[i].isNotAvailable();
					templateUnavailableReason = args[i].getNotAvailableReason();
				}
			}
		}
	}

	/**
	 * Parses the arguments as a side effect, so this instance is ready for collectEntries once the
	 * key is computed.
	 */
	public NdProviderValuesCacheKey getValuesCacheKey(
			NdProviderContext ctx, NdProviderStaticArg[] args)
			throws NdTemplateException {
		setArgs(ctx, args);
		return buildCacheKey();
	}

	/**
	 * The key holds the subproject name and the template reference as text, not the loaded
	 * template. For example, no subproject and a set reference give a two-argument key whose first
	 * value is null.
	 */
	private NdProviderValuesCacheKey buildCacheKey() {
		NdProviderStaticArg args[] = new NdProviderStaticArg[2];
		args[0] = new NdProviderStaticSingleArg("subproject",
		                                        subProjectName);
		args[1] = new NdProviderStaticSingleArg(ARG_TEMPLATE,
		                                        (templateReference != null) ?
		                                            templateReference.toString() : null);
		return new NdProviderValuesCacheKey(getClass(), args, false);
	}
			
	
	/**
	 * Uses the non-lenient extraction path and returns only the names, in collection order, with
	 * duplicates kept.
	 */
	public String[] getAllowedInstantiationValues(NdProviderContext ctx)
			throws NdTemplateException {
		Vector entries = collectEntries(ctx, false);
		String[] names = new String[entries.size()];
		for (int i = 0; i < entries.size(); ++i) {
			names[i] = ((AllowedValue)entries.elementAt(i)).getName();
		}
		return names;
	}
	
	private Vector collectEntries(
			NdProviderContext ctx, boolean linkedInstantiationOnly)
			throws NdTemplateException {
		// Argument checks come first, passing on the not-available reason that setArgs recorded.
		if (subProjectUnavailable) {
			missingDynamicArgument("subproject", ctx,
				subProjectUnavailableReason);
		}
		if (templateUnavailable) {
			missingDynamicArgument(ARG_TEMPLATE, ctx, templateUnavailableReason);
		}
		else if (template == null) {
			missingArgument(ARG_TEMPLATE, ctx);
		}
		int type = template.getType();
		int subType = template.getSubType();
		NdPromProject promProject = NdPromProviderUtil.getPromProject(ctx);
		try {
			// A subproject is looked up only when a name is given and it differs from the current
			// project's location text; otherwise the current project is used.
			if (subProjectName != null && subProjectName.length() > 0 &&
			        !promProject.getLocation().toString().equals(subProjectName)) {
				promProject = NdPromProjectUtil.lookupSubProject(promProject, subProjectName);
				if (promProject == null) {
					throw new NdTemplateException(
						NdStrings.formatWithOne("SubProjectNotFound", subProjectName));
				}
			}
			NdRomSchemaManager schemaManager =
				promProject.getRomConnectionContext().getSchemaManager();
			// The entity configuration for the template's type and subtype supplies the section
			// and element names that both the extractor and DefinitionLocator search for.
			NdPromEntityConfig entityConfig = schemaManager.lookupEntityConfig(
				type, subType);
			NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schemaManager);


			NdPromEntity[] entities;
		  NdPromItem[] unextractedItems;
			AllowedValue[] results;
			if (promProject != null) {
			// In lenient mode the extractor gathers section-level results; in strict mode it
			// reports the items it could not extract. It is limited to the template's type with a
			// search depth of 2.
			InstantiationExtractor extractor = new InstantiationExtractor(
				schemaSupport, entityConfig, linkedInstantiationOnly);
			extractor.setFilter(new NdPromSchemaTypeFilter(type, null));
			extractor.setSearchDepth(2);
			entities = extractor.extract(promProject);
			unextractedItems = extractor.getUnextractedItems();
			results = extractor.getResults();
			}
			else {

			entities = new NdPromEntity[0];
			unextractedItems = new NdPromItem[0];
			results = new AllowedValue[0];

			}
			Vector entries = new Vector();
			// Entities are kept only when their instantiation element belongs to this exact
			// template object; see addEntityEntry.
			for (int i = 0; i < entities.length; ++i) {
				addEntityEntry(entities[i], entries);
			}
			// Lenient results pass the same identity test, which compares with == rather than
			// equals.
			for (int i = 0; i < results.length; ++i) {
				if (template == results[i].getElement().getTemplate()) {
					entries.addElement(
						results[i]);
				}
			}
			// Each item the extractor could not handle is resolved through its template. Every
			// root name found is listed without an instantiation element, so
			// getLinkedInstantiationElement yields null for such a name.
			if (unextractedItems.length != 0) {
				NdTemplateManager tmManager = ctx.getTemplateManager();
				ItemTemplateResolver resolver = new ItemTemplateResolver(tmManager);
				DefinitionSource defSource =
					new DefinitionLocator(entityConfig, template);
				EntityInfoProvider infoProvider = new DefaultEntityInfoProvider();
				for (int i = 0; i < unextractedItems.length; ++i) {
					try {
						String[] rootNames = resolver.resolveItemsInScope(
							unextractedItems[i], schemaSupport, defSource,
							infoProvider, new ElementWrapper());
						for (int i1 = 0; i1 < rootNames.length; ++i1) {
							entries.addElement(new AllowedValue(rootNames[i1], null));
						}
					}
					catch (NdCannotProcessEntityContentException e) {
						// When the resolver cannot process the item's content, this falls back to
						// a lenient extraction of that single item.
						collectItemEntries(unextractedItems[i], entityConfig, schemaSupport, entries);
					}
					catch (RuntimeException e) {
						// Unchecked exceptions are rethrown, while other checked failures on one
						// item are skipped so the remaining items are still listed.
						throw e;
					}
					catch (Exception e) {
						; // tolerate other exceptions
					}
				}
			}
			return entries;
		}
		catch (NdRomException e) {
			// Repository errors from the schema manager or the extractors are rewrapped as
			// template exceptions.
			throw new NdTemplateException(e);
		}
	}

	/**
	 * Fallback for one item: a lenient extractor limited to the template's type, whose matching
	 * entities pass through addEntityEntry like the main results.
	 */
	private void collectItemEntries(NdPromItem item, NdPromEntityConfig entityConfig, NdRomSchemaSupport schemaSupport, Vector entries) throws NdRomException, NdTemplateException {
		InstantiationExtractor extractor = new InstantiationExtractor(
			schemaSupport, entityConfig, true);
		extractor.setFilter(new NdPromSchemaTypeFilter(template.getType(), null));
		NdPromEntity[] entities = extractor.extract(item);
		for (int i = 0; i < entities.length; ++i) {
			addEntityEntry(entities[i], entries);
		}
	}

	/**
	 * Adds the entity's name only when it has an instantiation element whose template is identical
	 * to the selected one; entities that are not NdPromNamed are skipped through the
	 * ClassCastException.
	 */
	private void addEntityEntry(NdPromEntity entity, Vector entries) throws NdTemplateException {
		NdInstantiationElement el = PromContentUtils.findInstantiationElement(entity);
		if (el == null || template != el.getTemplate()) {
			return;
		}
		try {
			entries.addElement(
				new AllowedValue(((NdPromNamed)entity).getName(), el));
		}
		catch (ClassCastException e) {
			;  // ignore if not named
		}
	}

	/**
	 * Replaces the elements resolved for a placeholder with one TemplateSlotContainer carrying the
	 * placeholder and template, which gives DefinitionLocator.isWithinTemplate a parent to stop
	 * on.
	 */
	private static class ElementWrapper extends ContentResolver {
	  protected NdContentElement[] postProcessElements(
			  NdContentElement[] elements, NdTemplate tmpl, NdPlaceholder ph) {
	  	// wrap into template slot container to provide direct access
		  // to the template
	  	return new NdContentElement[] {
		    new TemplateSlotContainer(elements, ph, tmpl, null) };
	  }
	  
	}


	/**
	 * Finds definitions of the configured element inside resolved content, keeping only those that
	 * lie within the selected template.
	 */
	private static class DefinitionLocator implements DefinitionSource {

		private String sectionName;
		private String elementName;
		private NdTemplate template;

		DefinitionLocator(NdPromEntityConfig entityConfig, NdTemplate template) {
			sectionName = entityConfig.getSectionName();
			elementName = entityConfig.getElement();
			this.template = template;
		}

		public String getSectionName() {
			return sectionName;
		}

		/**
		 * The first search uses the entity-definitions filter to find element nodes. The filter is
		 * then cleared, so the name lookup inside each node is not restricted by it. Only the
		 * first name child counts, and a node without one is dropped.
		 */
		public ResolvedDefinition[] findDefinitions(NdContentContainer content) {
			NamedContentExtractor extractor = new NamedContentExtractor();
			extractor.setContentFilter(new NdSrlEntityDefinitionsContentFilter());
			NdNamedContent[] nodes = extractor.findNamedContents(content, elementName);
			Vector elements = new Vector(nodes.length);
			extractor.setContentFilter(null);
			for (int i = 0; i < nodes.length; ++i) {
				NdNamedContent[] names = extractor.findNamedContents(nodes[i], "name");
				if (names.length != 0 && isWithinTemplate(names[0])) {
					elements.addElement(new ResolvedDefinition(names[0]));
				}
			}
			ResolvedDefinition[] definitions = new ResolvedDefinition[elements.size()];
			elements.copyInto(definitions);
			return definitions;
		}

		/**
		 * Walks up the parent chain from the name until it finds a slot container or content
		 * section for this exact template. Reaching the root returns false, so names from other
		 * templates are excluded.
		 */
		private boolean isWithinTemplate(NdNamedContent content) {
			NdContentElement element = content;
			while (element != null) {
				if (element instanceof TemplateSlotContainer) {
					if (template == ((TemplateSlotContainer)element).getTemplate()) {
						return true;
					}
				}
				else if (element instanceof NdContentSection) {
					if (template == ((NdContentSection)element).getTemplate()) {
						return true;
					}
				}
				element = element.getParent();
			}
			return false;
		}

		/**
		 * Combines the same three fields that equals compares; both methods dereference all three,
		 * so none may be null.
		 */
		public int hashCode() {
		  return template.hashCode() + sectionName.hashCode() +
			  elementName.hashCode();
	  }

	  public boolean equals(Object obj) {
		  if (obj == this) {
			  return true;
		  }
		  if (obj instanceof DefinitionLocator) {
			  DefinitionLocator that = (DefinitionLocator)obj;
			  return (template.equals(that.template) &&
				  sectionName.equals(that.sectionName) &&
				  elementName.equals(that.elementName));
		  }
		  return false;
	  }
	}


	/**
	 * Describes a definition by the text of its first element, extracted by the resolver so that
	 * placeholders come out as their replacement text.
	 */
	private static class DefaultEntityInfoProvider implements EntityInfoProvider {
		public String getEntityInfo(ResolvedDefinition definition,
		                            PlaceholderResolver resolver)
				throws NdTemplateException {
			return resolver.extractText(
				(NdNamedContent)definition.getElementAt(0));
		}
	}


	/**
	 * Entity extractor that, in lenient mode, turns section problems in the configured section
	 * into name results instead of failures; in strict mode it reports unextracted items.
	 */
	private static class InstantiationExtractor extends NdPromDefaultEntityExtractor {

		private boolean lenient;
		private String sectionName;
		private String elementName;
		/**
		 * AllowedValue entries gathered by addItemResults and read through getResults.
		 */
		private Vector results;

		InstantiationExtractor(NdRomSchemaSupport schemaSupport,
		                       NdPromEntityConfig entityConfig,
													 boolean lenient) {
			super(schemaSupport);
			this.lenient = lenient;
			if (!this.lenient) {
				super.reportUnextractedItems();
			}
			sectionName = entityConfig.getSectionName();
			elementName = entityConfig.getElement();
			results = new Vector();
		}

		AllowedValue[] getResults() {
			AllowedValue[] allowedValues = new AllowedValue[results.size()];
			results.copyInto(allowedValues);
			return allowedValues;
		}

		/**
		 * In lenient mode the wrapped exceptions are scanned in order. A section problem for
		 * another section is skipped, the first one for the configured section collects the item's
		 * names and ends handling, and any other exception rethrows the whole error. For example,
		 * a problem in another section followed by one in the configured section adds results,
		 * while an other error first throws. If the scan ends without a match, the error is
		 * dropped.
		 */
		protected void processResolvedEntityException(NdPromResolvedEntityException e,
		                                              NdPromItem item)
				throws NdPromResolvedEntityException {
			if (lenient) {
				Exception[] exceptions = e.getExceptions();
				for (int i = 0; i < exceptions.length; ++i) {
					Exception ex = exceptions[i];
					if (ex instanceof NdContentSectionProblem) {
				    if(((NdContentSectionProblem)ex).getSectionName().equals(sectionName)) {
					    try {
						    addItemResults(item);
						    return;
					    }
					    catch (NdRomException e1) {
						    // A failure while collecting results rethrows the original resolution
						    // error, not the repository exception.
						    throw e;
					    }
				    }
					}
					else {
						throw e;
					}
				}
			}
			else {
				super.processResolvedEntityException(e, item);
			}
		}

		/**
		 * Only instance content is accepted; any other content type raises a repository exception
		 * naming its class.
		 */
		private void addItemResults(NdPromItem item) throws NdRomException {
			NdPromItemContent content = item.getItemContent();
			if (!(content instanceof NdPromInstance)) {
				throw new NdRomException(NdStrings.formatWithOne(
				  "UnexpectedItemContent", content.getClass().getName()));
			}
			NdPromInstance promInstance = (NdPromInstance)content;
			NdContentSection section;
			try {
			  section = promInstance.resolveContentSection(
				sectionName, false, true,
					new NdSrlEntityDefinitionsContentFilter(), true);
		  }
			catch (NdTemplateException e) {
				throw new NdRomException(e);
			}
			catch (NdTemplateResolveException e) {

				// A resolve failure still carries a partly resolved section, which is searched
				// instead of giving up.
				section = e.getContentSection();
			}

			NamedContentExtractor extractor = new NamedContentExtractor();
			NdNamedContent[] nodes = extractor.findNamedContents(
				section, elementName);
			NdInstantiationElement slot;
			String text;
			// A node yields a result only if it is annotated, its parent is an annotated dynamic
			// node supplying the instantiation element, and its first name child has non-empty
			// text.
			for (int i = 0; i < nodes.length; ++i) {
				slot = null;
				if (nodes[i].isAnnotatedNode()) {
					NdContentElement element = nodes[i].getParent();
					if (element.isAnnotatedDynamicNode()) {
						slot = ((DynamicNode)element).getInstantiationElement();
					}
				}
				if (slot == null) {
					continue;
				}
				NdNamedContent[] names = extractor.findNamedContents(nodes[i], "name");
				if (names.length == 0) {
					continue;
				}
				text = extractor.extractText(names[0]);
				if (text.length() == 0) {
					continue;
				}
				results.addElement(new AllowedValue(text, slot));
			}
		}
	}

	/**
	 * Runs the lenient collection and returns the element of the first entry whose name equals
	 * value. It returns null when nothing matches or when the match came from the item resolver.
	 */
	public NdInstantiationElement getLinkedInstantiationElement(
			NdProviderContext ctx, String value)
			throws NdTemplateException {
		Vector entries = collectEntries(ctx, true);
		NdInstantiationElement element = null;
		for (int i = 0; i < entries.size(); ++i) {
			AllowedValue aVal = (AllowedValue)entries.elementAt(i);
			if (value.equals(aVal.getName())) {
				element = aVal.getElement();
				break;
			}
		}
		return element;
	}
	
	/**
	 * The subproject argument starts with no choices and an empty default. The template argument
	 * is mandatory, may be global, local or imported, and is limited to ALLOWED_FAMILIES.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) {
		NdDesignProviderSelectableArg subProjectArg =
			new NdDesignProviderSelectableArg("subproject");
		subProjectArg.setDisplayName(
			NdStrings.getString("SubProjectArgDisplayName"));
		subProjectArg.setDescription(
			NdStrings.getString("SubProjectArgDescription"));
		subProjectArg.setChoices(new String[] {});
		subProjectArg.setDefaultValue("");
		NdDesignProviderStructuredTemplateArg templateArg =
			new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		templateArg.setDisplayName(
			NdStrings.getString("TemplateArgDisplayName"));
		templateArg.setDescription(
			NdStrings.getString("TemplateArgDescription"));
		templateArg.setGlobalTemplateAllowed(true);
		templateArg.setLocalTemplateAllowed(true);
		templateArg.setTemplateImported(true);
		templateArg.setMandatory(true);
		templateArg.setAllowedTemplateFamilies(ALLOWED_FAMILIES);
		return new NdDesignProviderArg[] { subProjectArg, templateArg };
	}
	
	public String getDisplayName(NdProviderContext ctx) {
		return NdStrings.getString("TypedInstantiationListProviderDisplayName");
	}
	
	public String getDescription(NdProviderContext ctx) {
		return NdStrings.getString("TypedInstantiationListProviderDesc");
	}
	
	public java.lang.String getDisplayKey(NdProviderContext ctx) {
		return "TypedInstanceListProvider";
	}
	
	/**
	 * Unknown argument names raise an unsupported-argument exception naming the argument and this
	 * class.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName)
			throws NdTemplateException {
		NdProviderArgDescriptor desc = (NdProviderArgDescriptor)
			ARG_DESCRIPTORS.get(argName);
		if (desc == null) {
			throw new NdUnsupportedProviderArgException(
				NdStrings.formatWithTwo("InvalidArgumentName", argName,
					        getClass().getName()));
		}
		return desc;
  }

	/**
	 * Pairs a listed name with its instantiation element, which is null for names found by the
	 * item resolver.
	 */
	private static class AllowedValue {

		private String name;
		private NdInstantiationElement element;

		AllowedValue(String name, NdInstantiationElement element) {
			this.name = name;
			this.element = element;
		}

		String getName() {
			return name;
		}

		NdInstantiationElement getElement() {
			return element;
		}
	}

	/**
	 * Returns the template loaded by setArgs; it is null before setArgs runs or when the template
	 * argument was empty.
	 */
	public NdTemplate getTemplate(NdProviderContext ctx) 
			throws NdTemplateException {
		return template;
	}
	
	/**
	 * Argument state set by setArgs and cleared by reset; collectEntries reads it, so one instance
	 * holds one argument set at a time.
	 */
	private String subProjectName;
	private boolean subProjectUnavailable;
	/**
	 * Reason supplied with a not-available argument and passed on by collectEntries when it
	 * reports that argument.
	 */
	private NdTemplateException subProjectUnavailableReason;
	private NdRepositoryItemReference templateReference;
	private boolean templateUnavailable;
	private NdTemplateException templateUnavailableReason;
	/**
	 * Loaded template; every identity comparison in this class is made against this object.
	 */
	private NdPromTemplate template;

}
