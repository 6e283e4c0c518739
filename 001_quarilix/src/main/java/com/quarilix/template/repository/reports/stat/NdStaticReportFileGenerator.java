package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.reports.NdDefReportFileGenerator;
import com.quarilix.template.repository.reports.NdReportDetails;
import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.template.repository.reports.NdReportTemplateLoader;
import com.quarilix.template.repository.reports.NdReportUtility;
import com.quarilix.template.repository.reports.NdStringBufferPool;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdLocalizedConstants;

import java.util.Enumeration;
import java.util.Stack;

/**
 * The NdStaticReportFileGenerator implements the source generator functionality
 * to support writing out a static set of html files.
 *
 * Methods in this class that return Strings supply substitutions for the
 * report templates processed by the NdGenerator class.
 */
public abstract class NdStaticReportFileGenerator extends NdDefReportFileGenerator
        implements NdStaticReportConstants {

	// The prefix to use on output files from this generator
	public static final String GENERATOR_PREFIX = "SR";

	// static text used in file names
	public static final String GUIDE_DIR = "guide";
	// substition that will return the pluralized version of the value
	protected static final String PROP_TYPE_PLURAL = "Plural";
	// substition that will return the hyperlinked version of the value
	protected static final String PROP_TYPE_LINK = "Link";
	// substition that will return the entity type of the attribute
	protected static final String PROP_TYPE_TYPE = "Type";
	// substition that will return the internal id of the entity
	protected static final String PROP_TYPE_ID = "ID";
	// choice that specifies a substitution should be true
	protected static final String PROP_VAL_TRUE = "true";
	// set to indicate that the user wants this generator's constants localized
	protected static final String PROP_TYPE_LOC = "Loc";

	// track what section numbers we've used
	private int sectionNumber;
	private int subSectionNumber;

	private String currentType;
	private Stack entityAdapterStack;

	private String currentDocType;

	/**
	 * Constructor for the NdStaticReportFileGenerator class
	 * @param _stringBufferPool NdStringBuffer manager pool
	 */
	protected NdStaticReportFileGenerator(NdStringBufferPool _stringBufferPool) {
		super(_stringBufferPool);

		// Files from this generator use the "SR" prefix, and links are shown unless a subclass
		// turns them off.
		setGeneratorPrefix(GENERATOR_PREFIX);

		setShowingLinks(true);

		// The stack starts empty; callers must push an adapter before any substitution that reads
		// the current entity.
		entityAdapterStack = new Stack();
	}

	/**
	 * Perform substitutions based the passed in CommandAttributes.
	 * <p>
	 * @param s the String to be modified.
	 * @param attrs a non-null NdGenerator.CommandAttributes object.
	 */
	private String decorateText(String s, NdGenerator.CommandAttributes attrs) {
		String rv = s;
		String propValue_loc = attrs.getProperty(PROP_TYPE_LOC);
		String propValue_plural = attrs.getProperty(PROP_TYPE_PLURAL);
		String propValue_link = attrs.getProperty(PROP_TYPE_LINK);

		// Pluralizing is applied first, so localization or linking works on the plural form.
		// Localization and linking exclude each other, and Loc wins when both are "true". The
		// property values are compared ignoring case, so "TRUE" also counts.
		if ((propValue_plural != null) &&
			propValue_plural.equalsIgnoreCase(PROP_VAL_TRUE)) {
			rv = NdReportUtility.makePlural(rv);
		}

		if ((propValue_loc != null) &&
			propValue_loc.equalsIgnoreCase(PROP_VAL_TRUE)) {
			rv = NdStrings.getMessage(rv);
		} else if ((propValue_link != null) &&
			propValue_link.equalsIgnoreCase(PROP_VAL_TRUE)) {
			rv = NdReportUtility.convertToLink(getReportDetails(), rv);
		}
		return rv;
	}

	/**
	 * Return the NdEntityAdapter from the top of the current adapter stack.
	 * <p>
	 * @return NdEntityAdapter instance.
	 */
	protected NdEntityAdapter getCurrentEntityAdapter() {
		// Stack.peek throws EmptyStackException when nothing has been pushed, so every
		// substitution that reads the current entity needs a prior push.
		return (NdEntityAdapter) entityAdapterStack.peek();
	}

	/**
	 * Push an NdEntityAdapter on to the top of the current adapter stack.
	 * <p>
	 * @param entityAdapter NdEntityAdapter instance.
	 */
	protected void pushCurrentEntityAdapter(NdEntityAdapter entityAdapter) {
		entityAdapterStack.push(entityAdapter);
	}

	/**
	 * Pop an NdEntityAdapter off of the top of the current adapter stack.
	 * <p>
	 * @return NdEntityAdapter instance.
	 */
	protected NdEntityAdapter popCurrentEntityAdapter() {
		return (NdEntityAdapter) entityAdapterStack.pop();
	}

	/**
	 * Set the current involved Type entity.
	 * <p>
	 * @param typeName str instance.
	 */
	protected void setCurrentType(String typeName) {
		currentType = typeName;
	}

	/**
	 * Return the current involved Type entity.
	 * <p>
	 * @return str instance.
	 */
	protected String getCurrentType() {
		return currentType;
	}

	/**
	 * Return the NdEntityAdapters for the specified type of sub entity.
	 *
	 * @param typeName str instance.
	 * @return NdEntityAdapter[]
	 */
	protected NdEntityAdapter[]getEntityAdaptersForType(String typeName) {
		return getParentEntityAdapter().getSubEntityAdaptersForType(typeName);
	}

	/**
	 * Convert a template into a relative file name path.
	 *
	 * Substitutes "Prefix", "Name", "Types", "Type" to the appropriate values.
	 *
	 * @param template for a relative path name.
	 * @param entityAdapter and instance of a NdEntityAdapter
	 */
	protected String generateRelativeFileName(String template, NdEntityAdapter entityAdapter, boolean byGuide) {

		String rv = template;

		// details of the entity being named
		NdStaticReportDetails reportDetails = entityAdapter.getReportDetails();

		// substitute for "Prefix"
		if (template.indexOf("Prefix") != -1) {
			// get the report prefix
			String prefix = reportDetails.getPrefix();
			rv = replaceNameElement(rv, "Prefix", prefix);
		}

		// substitute for "Name"
		if (template.indexOf("Name") != -1) {
			rv = replaceNameElement(rv, "Name", NdReportUtility.convertToLink(reportDetails, entityAdapter.getName()));
		}

		// substitute for "Type" or "Types"
		String type = entityAdapter.getType();
		// "Types" must be tested before "Type", because "Type" is a substring of "Types"; testing
		// the singular first would turn "Types" into the singular type followed by a stray "s"
		// instead of the pluralized type.
		if (template.indexOf("Types") != -1) {
			// plural
			type = NdReportUtility.makePlural(type);
			rv = replaceNameElement(rv, "Types", type);
		} else if (template.indexOf("Type") != -1) {
			// singular
			rv = replaceNameElement(rv, "Type", type);
		}
		//check to see if the path needs to be prepended with the guide directory
		if (byGuide) {
			// The guide directory is prepended before cleanFileNameSeps runs, so the added
			// separator is normalized along with the rest of the path.
			rv = GUIDE_DIR + FILE_SEP +  rv;
		}

		//make sure the file separators are okay before returning
		rv = cleanFileNameSeps(rv);


		return rv;
	}
	/**
	 * Convert a template into a relative file name path.
	 *
	 * Substitutes "Prefix", "Name", "Types", "Type" to the appropriate values.
	 *
	 * @param template for a relative path name.
	 * @param generateByType 1 to place the file in the guide directory
	 */
	protected String generateRelativeFileName(String template, int generateByType) {

		String rv = "";

		// Only the value 1 selects the guide directory; 0, 2 or any other value gives the plain
		// path.
		if (generateByType == 1) {
			rv = generateRelativeFileName(template, getCurrentEntityAdapter(), true);
		} else {
			rv = generateRelativeFileName(template, getCurrentEntityAdapter(), false);
		}

		return rv;
	}

	/**
	 * Initialize the NdReportTemplateLoader instance to use.
	 * <p>
	 * @return NdReportTemplateLoader instance.
	 */
	protected NdReportTemplateLoader createTemplateLoader() {
		return new NdReportTemplateLoader("static");
	}

	/**
	 * Return the NdStaticReportDetails for the current entity.
	 * <p>
	 * @return NdStaticReportDetails instance.
	 */
	protected NdReportDetails getReportDetails() {
		return getCurrentEntityAdapter().getReportDetails();
	}

	/**
	 * Check to see if this is an RMA report.
	 * <p>
	 * @return boolean.
	 */
	protected boolean isRmaReport() {

		// Console-launched reports set reportType to "contentReport", so they always take the Rma
		// branches below.
		return ("contentReport".equals
			(getReportDetails().getConfig().getStringProperty("reportType")));
	}

	/**
	 * Subclasses should return the NdEntityAdapter for the parent entity.
	 * <p>
	 * @return NdEntityAdapter instance.
	 */
	protected abstract NdEntityAdapter getParentEntityAdapter();

	/**
	 * To be overriden by subclasses in order to return the appropriate
	 * NdStaticReportDocSupport.
	 */
	protected NdStaticReportDocSupport getDocCommentSupport() {
		return getCurrentEntityAdapter().getReportDetails().getDocSupport();
	}

	/**
	 * Check to see if the entity has comment tags.
	 */
	protected boolean hasCommentTags() {
		NdStaticReportDocSupport docSupport = getDocCommentSupport();
		if (docSupport == null) {
			return false;
		}

		NdEntityAdapter entityAdapter = getCurrentEntityAdapter();

		String[] tagTypes = docSupport.getTopLevelTagList();
		// Stops at the first tag with non-empty content. Both top-level and custom tags count,
		// which matches the tags that docElements expands.
		for (int i = 0; i < tagTypes.length; i++) {
			String docContent =
				docSupport.getDocContentsForDocType(
						entityAdapter, tagTypes[i]);

			if (docContent.length() > 0) return true;
		}

		// Look out for custom doc comments tags
		String[] customTags =
			docSupport.getCustomTags(entityAdapter.getDocComment());
		for (int i = 0; i < customTags.length; i++) {
			String docContent =
				docSupport.getDocContentsForDocType(
						entityAdapter, customTags[i]);

			if (docContent.length() > 0) return true;
		}
		return false;
	}
	/**
	 * Generate all of the navigation files.
	 * <p>
	 * @param contentMap HashMap reference.
	 * @exception NdReportException if problems occur writing out the files.
	 */
	public void generateNavigationFiles(NdHashMap contentMap) throws NdReportException {
		// generate all navigation files

		// retrieve all navigation templates
		Enumeration templates = getTemplateLoader().getNavigationTemplates().elements();
		while (templates.hasMoreElements()) {
			String template = (String) templates.nextElement();
			generateNavigationFile(template, contentMap);
		}
	}

	/**
	 * Return the project name for the current context.
	 *
	 * @return String
	 */
	public String projectName() {
		try {
			// The name comes from the parent entity, but a failure is recorded in the current
			// entity's details, and null is returned.
			return getParentEntityAdapter().getReportDetails().getPromProject().getDisplayName();
		}
		catch (NdRomException e) {
			getCurrentEntityAdapter().getReportDetails().addException(e);
		}
		return null;
	}

	/**
	 * Return the prefix for the project being generated.
	 */
	public String prefix() {
		return getParentEntityAdapter().getReportDetails().getPrefix();
	}

	/**
	 * Return the title for the generated report.
	 */
	public String getTitle() {
		return getParentEntityAdapter().getReportDetails().getTitle();
	}

	// General Getters

	/**
	 * Return the DisplayName of the NdEntityAdapter, perform substitution
	 * using the passed in NdGenerator.CommandAttributes.
	 *
	 * @param attrs NdGenerator.CommandAttributes instasnce.
	 */
	public String displayName(NdGenerator.CommandAttributes attrs) {
		String rv = getCurrentEntityAdapter().getDisplayName();
		return decorateText(rv, attrs);
	}
	/**
	 * Return the Name of the NdEntityAdapter, perform substitution
	 * using the passed in NdGenerator.CommandAttributes.
	 *
	 * @param attrs NdGenerator.CommandAttributes instasnce.
	 */
	public String name(NdGenerator.CommandAttributes attrs) {
		String rv = getCurrentEntityAdapter().getName();
		return decorateText(rv, attrs);
	}

	/**
	 * Return the type of the passed in entity.
	 * <p>
	 * @param attrs NdGenerator.CommandAttributes instance.
	 */
	public String type(NdGenerator.CommandAttributes attrs) {
		String rv = getCurrentEntityAdapter().getType();
		return decorateText(rv, attrs);
	}

	/**
	 * Return the image name associated with the current severity
	 * of a diagnostic/show issue.
	 */
	public String severityImageName() {
		return "notImplelemtedYet";
	}

	/**
	 * Return the label appropriate for the generic doc comment.
	 * <p>
	 * @return String instance.
	 */
	public String docCommentLabel() {

		String docCommentLabel = "";

		// With only tags and no comment text, the label is written without the trailing line
		// breaks.
		boolean hasDocComment = docComment().length() > 0;
		boolean hasCommentTags = hasCommentTags();

		if (hasDocComment || hasCommentTags) {
			docCommentLabel = "<STRONG>" + NdStrings.getMessage("Comment"); //$NON-NLS-1$
			docCommentLabel += ":</STRONG>"; //$NON-NLS-1$

			if (hasDocComment) {
				docCommentLabel += "<BR/><BR/>"; //$NON-NLS-1$
			}
		}

		return docCommentLabel;
	}

	/**
	 * Return the generic doc comment first line.
	 * <p>
	 * @return String instance.
	 */
	public String docCommentFirstLine() {
		String docCommentFirstLine = "";

		NdStaticReportDocSupport docSupport = getDocCommentSupport();
		if (docSupport != null) {
			docCommentFirstLine =
				docSupport.commentFirstLine(getCurrentEntityAdapter());
		}

		return docCommentFirstLine;
	}

	/**
	 * Return the generic doc comments for the current entity.
	 *
	 * @return String instance.
	 */
	public String docComment() {
		String docComment = "";

		NdStaticReportDocSupport docSupport = getDocCommentSupport();

		if (docSupport != null) {
			docComment =
				docSupport.commentFullText(getCurrentEntityAdapter());
		}

		return docComment;
	}

	/**
	 * Return the doc category for the current doc comment.
	 *
	 * @return String instance.
	 */
	public String docCategory() {
		// Yields a label only when the current doc type has content. That holds only inside a
		// docElements expansion, where currentDocType is set.
		String docCategory = "";

		NdStaticReportDocSupport docSupport = getDocCommentSupport();

		if ((docSupport != null) && (docContents().length() > 0)) {
			docCategory = docSupport.getDocLabelForDocType(currentDocType);
		}

		return docCategory;
	}

	/**
	 * Return the doc contents for the current doc comment.
	 *
	 * @return String instance.
	 */
	public String docContents() {
		String docContents = "";

		NdStaticReportDocSupport docSupport = getDocCommentSupport();

		if (docSupport != null) {
			docContents =
				docSupport.getDocContentsForDocType(getCurrentEntityAdapter(), currentDocType);
		}

		return docContents;
	}

	/**
	 * Return additional information for the current entity.
	 *
	 * @return String instance.
	 */
	public String additionalInformation(NdGenerator.CommandAttributes attrs) {
		// Unlike decorateText, this check is case-sensitive: only exactly "true" turns links on.
		String linksOnClasspath =  attrs.getProperty(PROP_TYPE_LINK);
		boolean showLinks = (linksOnClasspath != null &&
			PROP_VAL_TRUE.equals(linksOnClasspath));
		return getCurrentEntityAdapter().getAdditionalInformation(showLinks);
	}

	/**
	 * Set the section number.
	 * <p>
	 * @param sectionNumber int value.
	 */
	public void setSectionNumber(int sectionNumber) {
		// Holds 0 until set; sectionNumber renders it as a string for the template.
		this.sectionNumber = sectionNumber;
	}

	/**
	 * Return the section number.
	 * <p>
	 * @return String value of the section number.
	 */
	public String sectionNumber() {
		return String.valueOf(sectionNumber);
	}

	/**
	 * Set the sub-section number.
	 * <p>
	 * @param subSectionNumber int value.
	 */
	public void setSubSectionNumber(int subSectionNumber) {
		this.subSectionNumber = subSectionNumber;
	}

	/**
	 * Return the sub-section number.
	 * <p>
	 * @return String value of the sub-section number.
	 */
	public String subSectionNumber() {
		return String.valueOf(subSectionNumber);
	}

	//Actual text to use
	/**
	 * Return the summary text, perform substitutions according
	 * to the passed in NdGenerator.CommandAttributes.
	 * <p>
	 * @param attrs NdGenerator.CommandAttributes instance.
	 */
	public String summary(NdGenerator.CommandAttributes attrs) {
		return NdStrings.formatMessage1("Summary", type(attrs)); //$NON-NLS-1$
	}

	/**
	 * Return the details text, perform substitutions according
	 * to the passed in NdGenerator.CommandAttributes.
	 * <p>
	 * @param attrs NdGenerator.CommandAttributes instance.
	 */
	public String details(NdGenerator.CommandAttributes attrs) {
		return NdStrings.formatMessage1("Details", type(attrs)); //$NON-NLS-1$
	}

	public String overviewTitle(NdGenerator.CommandAttributes attrs) {
		return NdStrings.formatMessage2("OverviewTitle", type(attrs), getTitle()); 
	}

	public String abbreviatedOverviewTitle(NdGenerator.CommandAttributes attrs) {
		// The abbreviated titles also include the generation time.
		return NdStrings.formatMessage3(
			"AbbreviatedOverviewTitle",
			type(attrs),
			getTitle(),
			generationTime());
	}

	public String reportTitle(NdGenerator.CommandAttributes attrs) {
		return NdStrings.formatMessage2("ReportTitle", type(attrs), getTitle());
	}

	public String abbreviatedReportTitle(NdGenerator.CommandAttributes attrs) {
		return NdStrings.formatMessage3(
			"AbbreviatedReportTitle",
			type(attrs),
			getTitle(),
			generationTime());
	}

	public String projectSummaryTitle() {
		if (isRmaReport()) {
			return NdStrings.formatMessage1("RMAProjectSummaryTitle", getTitle());
		} else {
			return NdStrings.formatMessage1("ProjectSummaryTitle", getTitle());
		}
	}

	public String abbreviatedProjectSummaryTitle() {

		String rv = null;
		if (isRmaReport()) {
			rv =
				NdStrings.formatMessage2(
					"RMAAbbreviatedProjectSummaryTitle",
					getTitle(),
					generationTime());
		} else {
			rv =
				NdStrings.formatMessage2(
					"AbbreviatedProjectSummaryTitle",
					getTitle(),
					generationTime());
		}

		return rv;
	}

	public String projectContentsSummary() {

		String str = null;

		if (isRmaReport()) {
			str = NdStrings.getMessage("RmaProjectContentsSummary");
		} else {
			str = NdStrings.getMessage("ProjectContentsSummary");
		}

		return str;
	}

	public String crossReferenceInformation() {
		return NdStrings.getMessage("CrossReferenceInformation");
	}

	public String potentialConflictSummary() {
		return NdStrings.getMessage("PotentialConflictSummary");
	}
	public String projectSummary() {

		String str = null;

		if (isRmaReport()) {
			str = NdStrings.getMessage("RmaProjectSummary");
		} else {
			str = NdStrings.getMessage("ProjectSummary");
		}

		return str;
	}

	public String printerFriendlyVersion() {
		return NdStrings.getMessage("PrinterFriendlyVersion");
	}

	public String generatedReportTitle() {

		String str = null;

		if (isRmaReport()) {
			str = NdStrings.getMessage("RmaReportTitle");
		} else {
			str = NdStrings.getMessage("GeneratedReportTitle");
		}

		return str;
	}

	public String generatedReportIntro() {
		return NdStrings.getMessage("GeneratedReportIntro");
	}

	public String generatedReportInstructions() {
		return NdStrings.getMessage("GeneratedReportInstructions");
	}

	public String copyrightMessage() {
		return "";
	}

	public String noFramesMessage() {
		return NdStrings.getMessage("NoFramesMessage");
	}

	/**
	 * Return the message for an external parent.
	 * <p>
	 * @return String instance.
	 */
	public String externalParentMessage() {

		// Only entities of type "instance" can have a parent template; hasExternalParent uses the
		// same test.
		if (!"instance".equals(
				getCurrentEntityAdapter().getType())) {
			return "";
		}

		String parentTemplate = "";
		String templateLabel = "template";

		Object entity = getCurrentEntityAdapter().getEntity();
		try
		{
			// The entity is either the instance itself or an item whose content is an instance.
			// Any other entity leaves parentTemplate empty, and the message is empty too.
			if (entity instanceof NdPromInstance) {
				NdPromInstance instance = (NdPromInstance) entity;
				parentTemplate = _getNameOfTemplate(instance);
			} else if (entity instanceof NdPromItem) {
				NdPromItem item = (NdPromItem) entity;
				if (item.getItemContent() instanceof NdPromInstance) {
					NdPromInstance instance = (NdPromInstance) item.getItemContent();
					parentTemplate = _getNameOfTemplate(instance);
				}
			}
		}
		catch (NdRomException e)
		{
			// A repository failure is recorded in the report details instead of stopping the
			// report, and the message falls back to empty.
			getCurrentEntityAdapter().getReportDetails().addException(e);
		}

		if (parentTemplate.length() > 0) {
			// Produces the localized "template" label, a colon and the template name.
			return NdStrings.getMessage(templateLabel) + NdLocalizedConstants.getColon() + parentTemplate;
		} else {
			return "";
		}
	}

	/**
	 * Get the name of the template for the instance.
	 */
	protected String _getNameOfTemplate(NdPromInstance instance) {
		try {
			NdTemplate nextTemplate = instance.getTemplate();
			// A missing template gives an empty name. The display name is preferred, with the IDE
			// name used when it is null.
			if (nextTemplate == null) return "";

			return (nextTemplate.getDisplayName() != null) ?
						 nextTemplate.getDisplayName() :
						 nextTemplate.getIdeName();
		}
		catch (NdTemplateException e) {
			getCurrentEntityAdapter().getReportDetails().addException(e);
			return "";
		}
	}

	/**
	 * Return the sub-report associated with the id contained in the
	 * passed in NdGenerator.CommandAttributes.
	 *
	 * @param attrs NdGenerator.CommandAttributes instance.
	 * @return String instance for the sub-report.
	 */
	public String subReport(NdGenerator.CommandAttributes attrs) throws NdReportException {
		String subReport = "";
		String propValue = attrs.getProperty(PROP_TYPE_ID);
		// A missing ID or an ID with no registered sub-report generator gives an empty string.
		if (propValue != null) {
			NdSubReportGenerator generator =
				getCurrentEntityAdapter().getReportDetails().getSubReportGenerator(propValue);
			if (generator != null) {
				subReport = generator.getSubReport(isShowingLinks(), getCurrentEntityAdapter());
			}
		}
		return subReport;
	}

	/**
	 * Conditionally generate the TextSource block if a cross reference exists.
	 *
	 * @param textSourceGenerator NdGenerator.GeneratorSource instance.
	 * @return String generated GeneratorSource block.
	 */
	public String hasCrossReference(NdGenerator.GeneratorSource textSourceGenerator) {

		String text = "";
		// The sub-report generator registered as "CrossReference" decides whether the block is
		// expanded.
		if ((getCurrentEntityAdapter() != null) &&
				(getCurrentEntityAdapter().getReportDetails().getSubReportGenerator(
					"CrossReference") != null))
		{
			text = expandSource(textSourceGenerator);
		}

		return text;
	}

	/**
	 * Images are not supported; always returns an empty block.
	 *
	 * @param textSourceGenerator NdGenerator.GeneratorSource instance.
	 * @return String generated GeneratorSource block.
	 */
	public String hasImage(NdGenerator.GeneratorSource textSourceGenerator) {
		return "";
	}

	/**
	 * Conditionally generate the TextSource block if the current entity type
	 * is of complex type.
	 *
	 * @param textSourceGenerator NdGenerator.GeneratorSource instance.
	 * @return String generated GeneratorSource block.
	 */
	public String isComplexEntity(NdGenerator.GeneratorSource textSourceGenerator) {
		String theText = "";
		// Decided by the type stored with setCurrentType, not by the current adapter's type, so
		// parentEntity or a subclass must set it first.
		String type = getCurrentType();

		if (NdEntityAdapter.isComplex(type)) {
			theText = expandSource(textSourceGenerator);
		}
		return theText;
	}
	/**
	 * Conditionally generate the TextSource block if the current entity type
	 * is not of a complex type.
	 *
	 * @param textSourceGenerator NdGenerator.GeneratorSource instance.
	 * @return String generated GeneratorSource block.
	 */
	public String isNotComplexEntity(NdGenerator.GeneratorSource textSourceGenerator) {
		String theText = "";
		String type = getCurrentType();

		if (!NdEntityAdapter.isComplex(type)) {
			theText = expandSource(textSourceGenerator);
		}
		return theText;
	}
	/**
	 * Conditionally generate the TextSource block if the current entity has an
	 * external parent.
	 *
	 * @param textSourceGenerator NdGenerator.GeneratorSource instance.
	 * @return String generated GeneratorSource block.
	 */
	public String hasExternalParent(NdGenerator.GeneratorSource textSourceGenerator) {
		String theText = "";

		if ("instance".equals(
				getCurrentEntityAdapter().getType())) {
			theText = expandSource(textSourceGenerator);
		}
		return theText;
	}
	/**
	 * Generate the TextSource block with the current type set to the
	 * current entity's type.
	 *
	 * @param textSourceGenerator NdGenerator.GeneratorSource instance.
	 * @return String generated GeneratorSource block.
	 */
	public String parentEntity(NdGenerator.GeneratorSource textSourceGenerator) {
		StringBuffer theTextBuffer =
			getStringBufferPool().get();
		// The current type is set here and never restored, so isComplexEntity and
		// isNotComplexEntity still see this type after the block has been expanded.
		setCurrentType(getCurrentEntityAdapter().getType());
		theTextBuffer.append(expandSource(textSourceGenerator));

		String theText = theTextBuffer.toString();
		getStringBufferPool().put(theTextBuffer);

		return theText;
	}

	/**
	 * Conditionally generate the TextSource for each doc comment type.
	 *
	 * @param textSourceGenerator NdGenerator.GeneratorSource instance.
	 * @return String generated GeneratorSource block.
	 */
	public String docElements(NdGenerator.GeneratorSource textSourceGenerator) {
		StringBuffer theTextBuffer = getStringBufferPool().get();
		NdEntityAdapter entityAdapter = getCurrentEntityAdapter();
		NdStaticReportDocSupport docSupport = getDocCommentSupport();
		if (docSupport != null) {
			String[] tagTypes = docSupport.getTopLevelTagList();
			for (int i = 0; i < tagTypes.length; i++) {
				// currentDocType is set only while one tag's block is expanded, so docCategory and
				// docContents called from inside the block see that tag. It is reset to null after
				// each block, so the same calls outside docElements see no doc type.
				currentDocType = tagTypes[i];
				theTextBuffer.append(expandSource(textSourceGenerator));
				currentDocType = null;
			}

			// Look out for custom doc comments tags
			String[] customTags =
				docSupport.getCustomTags(entityAdapter.getDocComment());
			for (int i = 0; i < customTags.length; i++) {
				currentDocType = customTags[i];
				theTextBuffer.append(expandSource(textSourceGenerator));
				currentDocType = null;
			}
		}
		String theText = theTextBuffer.toString();
		getStringBufferPool().put(theTextBuffer);

		return theText;
	}

	public String comment(NdGenerator.GeneratorSource textSourceGenerator) {
		return "";
	}

	/**
	 * Return the message to be used to show the date report was generated
	 * on the report.
	 * 
	 * @return String instance.
	 */
	public String generationTimeMessage() {
		return NdStrings.formatMessage1("GenerationTimeMessage", generationTime());
	}

	public String description() {
		return getCurrentEntityAdapter().getReportDetails().getConfig().getStringProperty("description");
	}
}
