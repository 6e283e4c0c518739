package com.quarilix.template.repository.deploy;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceSource;
import com.quarilix.engines.rules.interf.NdSrlInterfaceResource;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdList;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdNote;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStaticPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdWhitespace;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.impl.StructuredProjectAttributes;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenerator;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemsContainerContent;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Loads (deploys) an NdPROM project into an NdProjectResource
 * and returns the resulting resource.
 * @see    NdProjectResource
 * @see    com.quarilix.template.engine.NdContentContainer
 */
public class ProjectDeployer
{
	private NdPromSrlGenerator srlGenerator;
	private NdClassLoadingContext classLoadingContext;
	/**
	 * Selects the resource classes in createResource and is passed to class provider merging.
	 */
	private int contentVersion;
	private boolean collectTrace;
	private boolean failOnUnauthorizedContent;
	private boolean strictMode;
	private RepositoryContentLocator srlCollector;
	public final static String SRL_INTERFACE_TAG = "SrlInterface";

	/**
 	 * Creates a deployer for the <code>project</code> allowing the caller to set a class loading context.
	 * @param project                   the project to be deployed
	 * @param classLoadingContext       the class loading context that may be specified for the deployed project
	 */
	public ProjectDeployer(NdPromProject project, NdClassLoadingContext classLoadingContext)
	{
		// The content version defaults to 2.
		this(project, classLoadingContext, 2);
	}

	/**
	 * Creates a deployer for the <code>project</code> allowing the caller to set a class loading context
	 * and the version in which project item content must be interpreted.
	 * @param project                   the project to be deployed
	 * @param classLoadingContext       the class loading context that may be specified for the deployed project
	 * @param contentVersion            the version in which project item content must be interpreted
	 */
	public ProjectDeployer(NdPromProject project, NdClassLoadingContext classLoadingContext, int contentVersion)
	{
		this.classLoadingContext = classLoadingContext;
		this.contentVersion = contentVersion;
		this.srlGenerator = new NdPromSrlGenerator(project);
	}

	/**
 	 * Creates a deployer for the <code>project</code>.
	 * @param project                   the project to be deployed
	 */
	public ProjectDeployer(NdPromProject project)
	{
		// No class loading context is set, so resources are created with a null context.
		this(project, null);
	}

	/**
	 * Sets the behavior of the deployer for handling unauthorized project content.
	 * If <code>true</code>, the deployer will throw an exception each time it encounters project content in a section where
	 * content is not allowed.
	 * @param value                     indicates whether the deployer should fail when encountering unauthorized project content
	 */
	public void setFailOnUnauthorizedContent(boolean value)
	{
		failOnUnauthorizedContent = value;
	}

	/**
	 * Returns the deployer's behavior for handling unauthorized project content.
	 * If <code>true</code>, the deployer will throw an exception each time it encounters project content in a section where
	 * content is not allowed.
	 * @return                          whether the deployer will fail when encountering unauthorized project content
	 */
	public boolean isFailOnUnauthorizedContent()
	{
		return failOnUnauthorizedContent;
	}

	/**
	 * Indicates whether the deployer should track the source of the content used to create the srl resource.
	 * A srl resource is a single resource that combines SRL content from various groups and custom rules entities.
	 * If <code>true</code>, after the deployer deploys the project, the caller can use
	 * {@link #getSrlCollector()} to access a <code>RepositoryContentLocator</code> object that stores the
	 * locations of all deployer-generated SRL elements.
	 * @param value                 <code>true</code> if locations for all deployer-generated SRL elements should be tracked
	 * @see                         RepositoryContentLocator
	 */
	public void setCollectTrace(boolean value)
	{
		collectTrace = value;
	}

	/**
	 * Returns <code>true</code> if locations for all deployer-generated SRL elements should be tracked.
	 * @return                      <code>true</code> if <code>setCollectTrace</code> was called with a <code>true</code> value
	 */
	public boolean isCollectTrace()
	{
		return collectTrace;
	}

	/**
	 * Returns a <code>RepositoryContentLocator</code> object that provides the locations of the SRL or
	 * custom rules entities used to generate the srl resource.  A srl resource is a single resource that
	 * combines SRL content from groups and custom entities.
	 * The deployer only populates the collector with SRL locations if <code>setCollectTrace</code> is
	 * <code>true</code>.
	 * @return                      the locations of deployed SRL or custom rules entities
	 * @see                         #setCollectTrace(boolean)
	 */
	public RepositoryContentLocator getSrlCollector()
	{
		return srlCollector;
	}

	/**
	 * Returns <code>true</code> if strict mode is enabled.
	 * @return                      <code>true</code> if strict mode is enabled
	 */
	public boolean isStrictMode()
	{
		return strictMode;
	}

	/**
	 * Sets strict mode.
	 * @param value                 <code>true</code> to enable strict mode
	 */
	public void setStrictMode(boolean value)
	{
		strictMode = value;
	}

	/**
	 * Loads (deploys) <code>project</code> and returns a <code>NdProjectResource</code> object that holds the loaded project.
	 * @param project               the project to be loaded
	 * @return                      the loaded project
 	 * @exception                   NdRomException a problem occurs while loading the project
	 * @see                         NdProjectResource
	 */
	public NdProjectResource loadProject(NdPromRulesProject project) throws NdRomException
	{
		return loadProjectResource(project, project.getStorageName());
	}

	/**
	 * Loads (deploys) <code>project</code> and assigns the specified <code>name</code>
	 * to the loaded resource.
	 * @param project               the project to be loaded
	 * @param name                  the name to use for the resource (minus any file extension)
	 * @return                      the loaded project
 	 * @exception                   NdRomException a problem occurs while loading the project
	 * @see                         NdProjectResource
	 */
	public NdProjectResource loadProjectResource(NdPromRulesProject project, String name) throws NdRomException
	{
		NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(project.getRomConnectionContext().getSchemaManager());
		return extractAndBuildProjectResource(project, name, new NdPromDefaultEntityContentExtractor(schemaSupport));
	}

	/**
	 * Extracts entity contents from <code>project</code> using the specified extractor and
	 * returns a <code>NdProjectResource</code> object that holds the loaded project.
	 * @param project               the project to be loaded
	 * @param name                  the name to use for the resource
	 * @param extractor             a content extractor that defines the policy for culling project content
	 * @return                      the loaded project
 	 * @exception                   NdRomException a problem occurs while loading the project
	 * @see                         NdProjectResource
	 */
	public NdProjectResource extractAndBuildProjectResource(NdPromRulesProject project, String name, NdPromEntityContentExtractor extractor) throws NdRomException
	{
		// Only extractors derived from NdAbstractPromExtractor receive the flag, and it is only
		// ever switched on here, never off.
		if ((isFailOnUnauthorizedContent()) && (extractor instanceof NdAbstractPromExtractor))
			((NdAbstractPromExtractor)extractor).setFailOnUnauthorizedContent(true);

		String advSettings = ((StructuredProjectAttributes)project.getProjectAttributes()).describeSettings();
		// A project without adv settings cannot be deployed. This fails with an unchecked
		// NdTemplateRuntimeException rather than NdRomException.
		if ((advSettings == null) || (advSettings.length() == 0))
		{
			throw new NdTemplateRuntimeException(NdStrings.formatTwo("MissingSectionInProject", project.getStorageName(), "adv"));
		}
		NdDefProjectResource projectReference = (NdDefProjectResource)createResource(name, "adv", advSettings);
		projectReference.setClassLoadingContext(classLoadingContext);
		projectReference.setApplicationEnvironment(project.getTemplateManager().getProviderContext().getSetOperationEngineInfo());

		// The collector is replaced on every deploy. A trace from an earlier call is lost, and
		// getSrlCollector returns null after an untraced deploy.
		if (collectTrace)
			srlCollector = new RepositoryContentLocator();
		else
			srlCollector = null;
		NdPromEntityContent[] entityContents = extractor.extract(project);
		String[] classProviderSectionNames = NdContentSection.getClassProviderSectionNames();
		for (int i = 0; i < classProviderSectionNames.length; i++)
		{
			NdClassProviderResource classProviderResource = project.getBomSupport().getMergedClassProviderResourceForSection(entityContents, projectReference.getClassProviderProvider(), contentVersion, classProviderSectionNames[i]);
			// Sections for which no merged class provider exists are skipped.
			if (classProviderResource != null)
			{
				classProviderResource.setLocation(name + "." + NdContentSection.getResourceLocationExtension(classProviderSectionNames[i]));
				projectReference.addResource(classProviderResource);
			}
		}

		int nestedProjectCount = 0;
		StringBuffer qestr = new StringBuffer();
		for (int i = 0; i < entityContents.length; i++)
		{
			// Group contents are skipped here and only enter through collectContainers below.
			if (!(entityContents[i] instanceof NdPromGroupContent))
			{
				NdContentContainer container = entityContents[i].getContentContainer();
				if (entityContents[i] instanceof NdPromFlowRuleflowContent)
				{
					String content = PromContentUtils.generateContentDefault(container);
					if (content.length() > 0)
					{
						// The counter only advances for non-empty flows, so resources are named
						// name1, name2 and so on without gaps. An empty flow produces no resource.
						nestedProjectCount++;
						projectReference.addResource(createResource(name + Integer.toString(nestedProjectCount), "flow", content));
					}
				}
				else if (entityContents[i] instanceof NdPromAaiQuestionSetContent)
				{
					// All question sets are concatenated into one aai resource.
					qestr.append(PromContentUtils.generateContentDefault(container));
				}
				else if ((entityContents[i] instanceof NdPromSrlEntityContent) && (srlCollector != null))
				{
					// Registered only while tracing, together with each ruleset item below that is
					// itself an entity content.
					srlCollector.putElementContent(entityContents[i], container);
					if (entityContents[i] instanceof NdPromSrlRulesetItemsContainerContent)
					{
						NdPromSrlRulesetItemContent[] itemContents = ((NdPromSrlRulesetItemsContainerContent)entityContents[i]).getSrlRulesetItemContents();
						for (int j = 0; j < itemContents.length; j++)
						{
							if (itemContents[j] instanceof NdPromEntityContent)
							{
								NdPromEntityContent itemContent = (NdPromEntityContent)itemContents[j];
								srlCollector.putElementContent(itemContent, itemContent.getContentContainer());
							}
						}
					}
				}
			}
		}
		try
		{
			if (qestr.length() > 0)
			{
				// The wrapper tag is added only when some question set produced text, so a project
				// without question sets gets no aai resource.
				qestr.insert(0, "<" + SRL_INTERFACE_TAG + ">");
				qestr.append("</" + SRL_INTERFACE_TAG + ">");
				NdResource resource = createResource(name, "aai", qestr.toString());
				if (resource instanceof NdSrlInterfaceResource)
					resource.initialize();
				projectReference.addResource(resource);
			}

			if (project instanceof NdPromRulesProject)
			{
				NdContentContainer[] containers = collectContainers(entityContents);
				String namePartString;
				if (collectTrace)
				{
					TemplateRenderer context = new TemplateRenderer(project.getProjectAttributes(), srlGenerator, srlCollector, strictMode);
					srlGenerator.generateElementsWithContextInto(context, containers, null, srlCollector);
					namePartString = srlCollector.getSourceName();
				}
				else
				{
					TemplateRenderer context = new TemplateRenderer(project.getProjectAttributes(), srlGenerator, strictMode);
					namePartString = srlGenerator.generateElementsWithContext(context, containers, null);
				}
				// An empty generation result adds no srl resource.
				if (namePartString.length() > 0)
					projectReference.addResource(createResource(name, "srl", namePartString));
			}
			else
			{
				throw new NdTemplateException(NdStrings.getString("CouldNotDetermineProject"));
			}
		}
		catch (NdTemplateException e)
		{
			throw new NdRomException(e);
		}
		catch(NdResourceException e)
		{
			// NdResourceException is wrapped as an unchecked exception, not converted to
			// NdRomException.
			throw new NdWrappedRuntimeException(e);
		}
		// Reached only when deployment succeeds; a thrown exception leaves the resolver cache
		// untouched.
		project.getTemplateManager().clearTemplateResolverAgentCache();
		return projectReference;
	}

	private static NdContentContainer[] collectContainers(NdPromEntityContent[] entityContents) throws NdRomException
	{
		// Group the srl contents by item location, then order the groups by location.
		NdHashMap contentMap = new NdHashMap(entityContents.length, 1.0f);
		for (int i = 0; i < entityContents.length; i++)
		{
			// Only group and SRL entity contents reach the srl resource; flow and question set
			// contents are handled by the caller.
			if ((entityContents[i] instanceof NdPromGroupContent) || (entityContents[i] instanceof NdPromSrlEntityContent))
			{
				NdPromItem item = getItemForContent(entityContents[i]);
				// All contents without an item share the key "", so they form a single bucket.
				String key = (item != null ? item.getLocation().toString() : "");

				if (contentMap.containsKey(key))
				{
					((Vector)contentMap.get(key)).addElement(entityContents[i]);
				}
				else
				{
					Vector vec = new Vector();
					vec.addElement(entityContents[i]);
					contentMap.put(key, vec);
				}
			}
		}

		// The keys are counted in one pass and copied in a second, because the array needs its
		// size first.
		Enumeration keys = contentMap.keys();
		int vectorSize = 0;
		while (keys.hasMoreElements())
		{
			keys.nextElement();
			vectorSize++;
		}
		String[] directoryStrings = new String[vectorSize];
		keys = contentMap.keys();
		vectorSize = 0;
		while (keys.hasMoreElements())
		{
			directoryStrings[vectorSize++] = (String)keys.nextElement();
		}
		// Buckets are emitted in the key order produced by NdArray.sortQuick, and each bucket in
		// signature order. The result therefore does not depend on the order in which the
		// extractor returned the contents.
		NdArray sa = new NdArray(directoryStrings, false);
		sa.sortQuick();
		Object[] sortedKeys = sa.getArray();
		Vector result =  new Vector(entityContents.length);
		for (int i = 0; i < sortedKeys.length; i++)
		{
			NdContentContainer[] containers = toSortedContainers((Vector)contentMap.get(sortedKeys[i]));
			for (int j = 0; j < containers.length; j++)
				result.addElement(containers[j]);
		}
		NdContentContainer[] containers = new NdContentContainer[result.size()];
		result.copyInto(containers);
		return containers;
	}

	private static NdPromItem getItemForContent(NdPromEntityContent entityContent)
	{
		NdContentContainer parentContainer = null;
		if (entityContent instanceof NdPromGroupContent)
		{
			NdContentContainer[] containers = ((NdPromGroupContent)entityContent).getContentContainers();
			for (int i = 0; i < containers.length; i++)
			{
				if ("srl".equals(((NdContentSection)containers[i]).getSectionName()))
				{
					parentContainer = containers[i];
					break;
				}
			}
			// A group without an srl section has no item and is filed under the empty-string key.
			if (parentContainer == null)
				return null;
		}
		else
		{
			parentContainer = entityContent.getContentContainer();
		}
		return PromContentUtils.findItem(parentContainer);
	}

	private static NdContentContainer[] toSortedContainers(Vector contentVec) throws NdRomException
	{
		Vector containerVec = new Vector(contentVec.size());
		Enumeration contentEnum = contentVec.elements();
		while (contentEnum.hasMoreElements())
		{
			NdPromEntityContent entityContent = (NdPromEntityContent)contentEnum.nextElement();
			// A group contributes every one of its sections named srl, before sorting.
			if (entityContent instanceof NdPromGroupContent)
			{
				NdContentContainer[] containers = ((NdPromGroupContent)entityContent).getContentContainers();
				for (int i = 0; i < containers.length; i++)
				{
					// The cast assumes every container of a group is an NdContentSection; anything
					// else fails with ClassCastException.
					NdContentSection section = (NdContentSection)containers[i];
					if ("srl".equals(section.getSectionName()))
					{
						containerVec.addElement(section);
					}
				}
			}
			else if (entityContent instanceof NdPromSrlEntityContent)
			{
				// Only entries without a containing group add their own container; a group item
				// adds nothing here.
				NdPromGroupContent groupContent = null;
				if (entityContent instanceof NdPromGroupItemContent)
					groupContent = ((NdPromGroupItemContent)entityContent).getContainingGroupContent();
				if (groupContent == null) // was not in group content
				{
					containerVec.addElement(entityContent.getContentContainer());
				}
			}
		}
		NdContentContainer[] containers;
		containers = new NdContentContainer[containerVec.size()];
		containerVec.copyInto(containers);
		// A single container needs no signature, so dynamic content in a lone container never
		// reaches the visitor and does not fail here.
		if (containers.length > 1)
		{
			ContentSignature[] sortValues = new ContentSignature[containers.length];
			for (int i = 0; i < containers.length; i++)
				sortValues[i] = new ContentSignature(containers[i]);
			NdArray sa = new NdArray(sortValues, false);
			sa.sortQuick();
			Object[] orderedValues = sa.getArray();
			containers = new NdContentContainer[orderedValues.length];
			for (int i = 0; i < orderedValues.length; i++)
				containers[i] = ((ContentSignature)orderedValues[i]).getContainer();
		}
		return containers;
	}

	private NdResource createResource(String name, String section, String content) throws NdRomException
	{
		try
		{
			PromContentUtils.debugDump(section, content);
			// The resource class depends on both contentVersion and section. The location is name,
			// a dot and the section's extension.
			NdResource resource = NdDefResource.createLoadedResource(NdContentSection.getResourceClassName(contentVersion, section), NdResourceSource.convertToStringList(content), classLoadingContext);
			String extension = NdContentSection.getResourceLocationExtension(section);
			resource.setLocation(name + "." + extension);
			return resource;
		}
		catch(NdResourceException e)
		{
			throw new NdRomException(e);
		}
	}

	/*
		Sortable binary rendition of a content container that can be compared byte by byte.
	*/
	private static class ContentSignature extends NdDefaultContentVisitor implements NdComparable
	{
		private byte[] buffer;
		private int    length;
		private NdContentContainer container;
		private static final byte TAG_SECTION    = 0;
		private static final byte TAG_CONTAINER  = 1;
		private static final byte TAG_NAMED      = 2;
		private static final byte TAG_NOTE       = 3;
		private static final byte TAG_TEXT       = 4;
		private static final byte TAG_WHITESPACE = 5;

		ContentSignature(NdContentContainer container) throws NdRomException
		{
			this.container = container;
			// Initial capacity only; ensureCapacity grows it as needed.
			buffer = new byte[1000];
			length = 0;
			try
			{
				container.accept(this);
			}
			catch (NdTemplateException e)
			{
				throw new NdRomException(e);
			}
		}

		NdContentContainer getContainer()
		{
			return container;
		}

		public void visit(NdContentSection section) throws NdTemplateException
		{
			writeByte(TAG_SECTION);
			int lengthSubPos = length;
			writeInt(0); // skip this until later
			visitElements(section);
			// Fills in the placeholder written above with the span from the length field to the
			// end. That span counts the four length bytes but not the tag. For an empty section
			// the tag is at 0, the placeholder at 1..4 and length becomes 5, so 4 is stored.
			writeLength(length - lengthSubPos, lengthSubPos);
		}

		public void visit(NdContentContainer container) throws NdTemplateException
		{
			writeByte(TAG_CONTAINER);
			int lengthSubPos = length;
			writeInt(0); // skip this until later
			visitElements(container);
			writeLength(length - lengthSubPos, lengthSubPos);
		}

		/**
		 * Only static content can be signed. Any foreach, if, list or placeholder aborts the whole
		 * sort, and the constructor rethrows it as NdRomException.
		 */
		public void visit(NdForeach foreachContent) throws NdTemplateException
		{
			throw new NdTemplateException(NdStrings.getString("UnexpectedDynamicContent"));
		}

		public void visit(NdIf ifContent) throws NdTemplateException
		{
			throw new NdTemplateException(NdStrings.getString("UnexpectedDynamicContent"));
		}

		public void visit(NdList listContent) throws NdTemplateException
		{
			throw new NdTemplateException(NdStrings.getString("UnexpectedDynamicContent"));
		}

		public void visit(NdNamedContent rulesContent) throws NdTemplateException
		{
			writeByte(TAG_NAMED);
			int lengthSubPos = length;
			writeInt(0); // skip this until later
			writeString(rulesContent.getName(), true);
			visitElements(rulesContent);
			writeLength(length - lengthSubPos, lengthSubPos);
		}

		public void visit(NdNote noteContent) throws NdTemplateException
		{
			writeByte(TAG_NOTE);
			writeString(noteContent.getText(), true);
		}

		public void visit(NdPlaceholder placeholderContent) throws NdTemplateException
		{
			throw new NdTemplateException(NdStrings.getString("UnexpectedDynamicContent"));
		}

		public void visit(NdStaticPlaceholder staticPlaceholderContent) throws NdTemplateException
		{
			throw new NdTemplateException(NdStrings.getString("UnexpectedDynamicContent"));
		}

		public void visit(NdText textContent) throws NdTemplateException
		{
			writeByte(TAG_TEXT);
			writeString(textContent.getText(), true);
		}

		public void visit(NdWhitespace whiteSpace) throws NdTemplateException
		{
			writeByte(TAG_WHITESPACE);
			writeString(whiteSpace.getText(), true);
		}

		/**
		 * Orders by encoded length first, so a shorter signature always sorts before a longer one
		 * whatever its bytes. Equal lengths are then compared as signed Java bytes, so UTF-8 bytes
		 * of non-ASCII text (0x80 and above) sort before ASCII. Equal buffers give 0, and the cast
		 * fails for any other NdComparable.
		 */
		public int compareTo(NdComparable value)
		{
			if (this == value)
				return 0;
			else
			{
				ContentSignature other = (ContentSignature)value;
				if (length > other.length)
					return 1;
				else if (length < other.length)
					return -1;
				else
				{
					for (int i = 0; i < length; i++)
					{
						if (buffer[i] < other.buffer[i])
							return -1;
						else if (buffer[i] > other.buffer[i])
							return 1;
					}
				}
			}
			return 0;
		}

		/**
		 * Overwrites four bytes in place, least significant first, without growing the buffer. The
		 * offset must point at a placeholder already written by writeInt.
		 */
		private void writeLength(int len, int offset)
		{
			buffer[offset]     = (byte)(len         & 0xFF);
			buffer[offset + 1] = (byte)((len >>= 8) & 0xFF);
			buffer[offset + 2] = (byte)((len >>= 8) & 0xFF);
			buffer[offset + 3] = (byte)((len >>= 8) & 0xFF);
		}

		private void writeByte(byte b)
		{
			int size = length + 1;
			if (size > buffer.length)
				ensureCapacity(size);
			buffer[length++] = b;
		}

		private void writeInt(int i)
		{
			final int size = length + 4;
			if (size > buffer.length)
				ensureCapacity(size);
			// Little-endian order: 0x01020304 is written as 04 03 02 01.
			buffer[length++] = (byte)( i         & 0xFF);
			buffer[length++] = (byte)((i >>= 8)  & 0xFF);
			buffer[length++] = (byte)((i >>= 8)  & 0xFF);
			buffer[length++] = (byte)((i >> 8)   & 0xFF);
		}

		/**
		 * Room for the prefix and the bytes is reserved up front, so the writeInt call below never
		 * reallocates. With the prefix, text "ab" encodes as TAG_TEXT, then 02 00 00 00, then 61
		 * 62, seven bytes in all.
		 */
		private void writeString(String str, boolean includeLen) throws NdTemplateException
		{
			try
			{
				final byte[] bytes = str.getBytes("UTF8");
				final int size = includeLen ? bytes.length + 4 : bytes.length;
				if ((length + size) > buffer.length)
					ensureCapacity(length + size);
				if (includeLen)
					writeInt(bytes.length);
				System.arraycopy(bytes, 0, buffer, length, bytes.length);
				length += bytes.length;
			}
			catch (UnsupportedEncodingException e)
			{
				throw new NdTemplateException(e);
			}
		}

		/**
		 * Doubles the buffer, or grows straight to minSize when doubling is not enough: a
		 * 1000-byte buffer that needs 2500 becomes 2500. Only the used length bytes are copied.
		 */
		private void ensureCapacity(int minSize)
		{
			int newSize = buffer.length * 2;
			if (newSize < minSize)
				newSize = minSize;
			byte[] newBuffer = new byte[newSize];
			System.arraycopy(buffer, 0, newBuffer, 0, length);
			buffer = newBuffer;
		}
	}
}
