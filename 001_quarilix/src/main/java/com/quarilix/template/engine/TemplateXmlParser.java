package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The purpose of this class is to handle all the details of parsing an
 * XML definition of a template. Within this class, <B>template</B> is
 * used in the general sense. A <B>template</B> can be a valued
 * template, the root element of a structured template, or a nested
 * template of a structured template.
 * <P>
 * This parser not only parses the template description but also most of
 * its content. The physical parsing of the template content in a
 * particular language is delegated to section parsers created by
 * {@link #createSectionParser}.
 * <P>
 * A template XML document consists of a tree of elements starting
 * from an element named <template/> that contains the name of the
 * template. A very simple template looks like this:
 * <CODE>
 * <PRE>
 *	&#60?xml version="1.0" encoding="UTF-8">
 *	&#60template name="adir/HiTemplate">
 *	  &#60content section="srl">
 *	    Hello, World!
 *	  &#60/content>
 *	&#60/template>
 * </PRE>
 * </CODE>
 *
 * @see NdParser
 */

public class TemplateXmlParser extends NdParser {
	/**
	 * Non-existent tag ID.
	 */
	private static final int NO_TAG = -1;
	/**
	 * The <template/> tag ID. A nested template is parsed recursively.
	 */
	private static final int TEMPLATE_TAG = 0;
	/**
	 * The <comment/> tag ID.
	 */
	private static final int COMMENT_TAG = 1;
	/**
	 * The <parameters/> tag ID.
	 */
	private static final int PARAMETERS_TAG = 2;
	/**
	 * The <parameter/> tag ID.
	 */
	private static final int PARAMETER_TAG = 3;
	/**
	 * The <parameter-list/> tag ID.
	 */
	private static final int PARAMETER_LIST_TAG = 4;
	/**
	 * The <parameter-selection/> tag ID.
	 */
	private static final int PARAMETER_SELECTION_TAG = 5;
	/**
	 * The <parameter-noninstantiable/> tag ID.
	 */
	
	private static final int PARAMETER_NONINSTANTIABLE_TAG = 6;
	/**
	 * The <family/> tag ID.
	 */
	private static final int FAMILY_TAG = 7;
	/**
	 * The <content/> tag ID.
	 */
	private static final int CONTENT_TAG = 8;
	/**
	 * The <value/> tag ID.
	 */
	private static final int VALUE_TAG = 16;
	/**
	 * The <provider/> tag ID.
	 */
	private static final int PROVIDER_TAG = 17;
	/**
	 * The <arg/> tag ID.
	 */
	private static final int ARG_TAG = 18;
	/**
	 * The <multi-arg/> tag ID.
	 */
	private static final int MULTI_ARG_TAG = 19;
	/**
	 * The <default-instantiation/> tag ID.
	 */
	private static final int DEFAULT_INSTANTIATION_TAG = 23;
	/**
	 * The <display-name/> tag ID.
	 */
	private static final int DISPLAY_NAME_TAG = 24;
	/**
	 * The <default-value/> tag ID.
	 */
	private static final int DEFAULT_VALUE_TAG = 25;
	/**
	 * The <dynamic-arg/> tag ID.
	 */
	private static final int DYNAMIC_ARG_TAG = 26;
	/**
	 * The <dynamic-multi-arg/> tag ID.
	 */
	private static final int DYNAMIC_MULTI_ARG_TAG = 27;
	/**
	 * The <dynamic-list-arg/> tag ID.
	 */
	private static final int DYNAMIC_LIST_ARG_TAG = 28;
	/**
	 * The <mapping/> tag ID.
	 */
	private static final int MAPPING_TAG = 29;
	/**
	 * The <import/> tag ID.
	 */
	private static final int IMPORT_TAG = 30;
	/**
	 * The <btt/> tag ID.
	 */
	private static final int BTT_TAG = 31;
	/**
	 * The <btt-category/> tag ID.
	 */
	private static final int BTT_CATEGORY_TAG = 32;
	/**
	 * The <btt-association/> tag ID.
	 */
	private static final int BTT_ASSOCIATION_TAG = 33;
	/**
	 * The <btt-extension-data/> tag ID.
	 */
	private static final int BTT_EXTENSION_DATA_TAG = 34;
	/**
	 * The <btt-class/> tag ID.
	 */
	private static final int BTT_CLASS_TAG = 35;
	/**
	 * The <btt-property/> tag ID.
	 */
	private static final int BTT_PROPERTY_TAG = 36;
	/**
	 * The <btt-method/> tag ID.
	 */
	private static final int BTT_METHOD_TAG = 37;
	/**
	 * The <source/> tag ID.
	 */
	private static final int SOURCE_TAG = 38;
	/**
	 * The <ide-name/> tag ID.
	 */
	private static final int IDE_NAME_TAG = 39;
	/**
	 * The <attribute/> tag ID.
	 */
	private static final int ATTRIBUTE_TAG = 40;
	/**
	 * The <instantiation/> tag ID.
	 */
	private static final int INSTANTIATION_TAG = 100;
	/**
	 * The attribute value that stands for a true boolean.
	 */
	
	private static final String TRUE_VALUE = "true";
	/**
	 * The <code>NdHashMap</code> that
	 * associates template XML tags with their IDs for faster usage.
	 */
	private static final NdHashMap TAG_IDS = new NdHashMap ();
	
	static {
		// The IDs need only be distinct, since they serve as switch case labels, and gaps in the
		// numbering carry no meaning. Lookups use the local name alone; NO_TAG is never stored, so
		// unknown names reach the default cases.
		TAG_IDS.put ("template", new Integer (TEMPLATE_TAG));
		TAG_IDS.put ("comment", new Integer (COMMENT_TAG));
		TAG_IDS.put ("parameters", new Integer (PARAMETERS_TAG));
		TAG_IDS.put ("parameter", new Integer (PARAMETER_TAG));
		TAG_IDS.put ("parameter-list", new Integer (PARAMETER_LIST_TAG));
		TAG_IDS.put ("parameter-selection",
			new Integer (PARAMETER_SELECTION_TAG));
		TAG_IDS.put ("parameter-noninstantiable", 
			new Integer (PARAMETER_NONINSTANTIABLE_TAG));
		TAG_IDS.put ("family", new Integer (FAMILY_TAG));
		TAG_IDS.put ("content", new Integer (CONTENT_TAG));
		TAG_IDS.put ("value", new Integer (VALUE_TAG));
		TAG_IDS.put ("provider", new Integer (PROVIDER_TAG));
		TAG_IDS.put ("arg", new Integer (ARG_TAG));
		TAG_IDS.put ("multi-arg", new Integer (MULTI_ARG_TAG));
		TAG_IDS.put ("default-instantiation",
			new Integer (DEFAULT_INSTANTIATION_TAG));
		TAG_IDS.put ("display-name", new Integer (DISPLAY_NAME_TAG));
		TAG_IDS.put ("default-value", new Integer (DEFAULT_VALUE_TAG));
		TAG_IDS.put ("dynamic-arg", new Integer (DYNAMIC_ARG_TAG));
		TAG_IDS.put ("dynamic-multi-arg",
			new Integer (DYNAMIC_MULTI_ARG_TAG));
		TAG_IDS.put ("dynamic-list-arg",
			new Integer (DYNAMIC_LIST_ARG_TAG));
		TAG_IDS.put ("mapping", new Integer (MAPPING_TAG));
		TAG_IDS.put ("import", new Integer (IMPORT_TAG));
		TAG_IDS.put ("btt", new Integer (BTT_TAG));
		TAG_IDS.put ("btt-category", new Integer (BTT_CATEGORY_TAG));
		TAG_IDS.put ("btt-association", new Integer (BTT_ASSOCIATION_TAG));
		TAG_IDS.put ("btt-extension-data", 
			new Integer (BTT_EXTENSION_DATA_TAG));
		TAG_IDS.put ("btt-class", new Integer (BTT_CLASS_TAG));
		TAG_IDS.put ("btt-property", new Integer (BTT_PROPERTY_TAG));
		TAG_IDS.put ("btt-method", new Integer (BTT_METHOD_TAG));
		TAG_IDS.put ("source", new Integer (SOURCE_TAG));
		TAG_IDS.put ("ide-name", new Integer (IDE_NAME_TAG));
		TAG_IDS.put ("attribute", new Integer (ATTRIBUTE_TAG));
		TAG_IDS.put ("instantiation", new Integer (INSTANTIATION_TAG));
	}
	/**
	 * The values returned by {@link TemplateXmlParser#getContainerKind()}.
	 * The tag handled by this parser is neither a value nor a container.
	 */
	private static final int SCOPE_NONE = 0;
	/**
	 * The tag handled by this parser is a value-container.
	 */
	private static final int SCOPE_VALUE = 1;
	/**
	 * The tag handled by this parser is a template container.
	 */
	private static final int SCOPE_CONTAINER = 2;
	/**
	 * The <code>NdHashMap</code> that
	 * associates XML template tags with scope types.
	 */
	private static final NdHashMap CONTAINER_TAGS = new NdHashMap ();
	
	static {
		// Only these names end the header part of a template element. Parameters, family, btt,
		// content and template start a structured template; value starts a valued one.
		CONTAINER_TAGS.put ("parameters", new Integer (SCOPE_CONTAINER));
		CONTAINER_TAGS.put ("family", new Integer (SCOPE_CONTAINER));
		CONTAINER_TAGS.put ("btt", new Integer (SCOPE_CONTAINER));
		CONTAINER_TAGS.put ("content", new Integer (SCOPE_CONTAINER));
		CONTAINER_TAGS.put ("template", new Integer (SCOPE_CONTAINER));
		CONTAINER_TAGS.put ("value", new Integer (SCOPE_VALUE));
	}
	/**
	 * The NdTemplate built by the parser.
	 */
	
	private NdTemplate builtTemplate;
	/**
	 * The table that associates parts of the built template with the
	 * top level templates. The parts are in many cases other templates or
	 * parameters, for which the parser creates errors. These errors are
	 * associated with the whole template and not with the parts that
	 * cause errors.
	 */
	
	private NdHashMap ownerTemplates;
	/** The vector of errors. */
	
	private Vector errors;
	/** The vector of erroneous items (i.e. items associated with errors). */
	
	private Vector erroneousItems;
	/** The vector of warnings. */
	
	private Vector warnings;
	/** The vector of items associated with warnings. */
	
	private Vector warningItems;
	/**
	 * Creates a new parser configured with a specified template manager.
	 * @param manager	the template manager for this parser.
	 */
	
	public TemplateXmlParser (NdTemplateManager manager) {
		super (manager, false);
	}
	/**
	 * Creates a new parser based on an existing parser.
	 *
	 * @param parser	 the parser of the outer template.
	 */
	
	TemplateXmlParser (NdParser parser) {
		super (parser);
	}
	/**
	 * Parses a template from its XML text and creates it through the
	 * registry of the manager with which this parser is configured.
	 * <P>
	 * The parser state is reset after each call, so the method may be
	 * called multiple times, as long as it is not called from multiple
	 * threads.
	 *
	 * @param text			 the XML text of the template.
	 * @return				 the parsed template.
	 * @throws NdInvalidTemplateException if there are any errors in the
	 * template.
	 * @throws NdTemplateException		for any other kind of errors.
	 */
	
	public NdTemplate parseTemplate (String text)
		throws NdInvalidTemplateException, NdTemplateException {
		boolean error = false;
		
		try {
			// This must exist before parsing, because parseBusinessTemplateInfo, parseBttCategory
			// and buildException all use it.
			ownerTemplates = new NdHashMap ();
			initReader (text);
			initState ();
			parse ();
			
			if (builtTemplate == null)
				throw new NdTemplateException (
					NdStrings.getString ("InvalidTemplateFormat"));
			return builtTemplate;
		} catch (XMLStreamException exception) {
			error = true;
			throw new NdTemplateException (exception);
		} catch (RuntimeException exception) {
			error = true;
			throw new NdTemplateException (exception);
		} finally {
			// The exception built here is thrown from the finally block. When errors or warnings
			// were collected, it replaces the normal return and also the NdTemplateException
			// thrown for a null template. It is not built after a stream or runtime failure, so
			// the wrapped failure propagates instead.
			NdInvalidTemplateException e = null;
			
			if (!error)
				e = buildException ();
			// State is released on every exit path, which is what lets the parser be reused for
			// the next call. The return value was already taken, so clearing builtTemplate
			// afterwards does not affect it.
			clearState ();
			clearReader ();
			builtTemplate = null;
			ownerTemplates = null;
			
			if (e != null)
				throw e;
		}
	}
	/** Initializes the state of the parser. */
	
	void initState () {
		errors = new Vector ();
		erroneousItems = new Vector ();
		warnings = new Vector ();
		warningItems = new Vector ();
	}
	/** Clears the state of the parser. */
	
	void clearState () {
		errors = null;
		erroneousItems = null;
		warnings = null;
		warningItems = null;
	}
	/**
	 * Adds a generated error to the list of errors.
	 * @param e	 the error.
	 */
	
	void addError (NdTemplateException e) {
		errors.addElement (e);
	}
	/**
	 * Returns the list of errors.
	 * @return		the list of errors.
	 */
	
	Vector getErrors () {
		return errors;
	}
	/** 
	 * Adds an object that is associated with one of the errors added to
	 * the list of errors using its <code>addError()</code> method.
	 * @param p		the object associated with the error.
	 */
	
	void addErroneousItem (Object p) {
		erroneousItems.addElement (p);
	}
	/**
	 * Returns the list of items associated with the errors.
	 * @return		the list of items associated with the errors.
	 */
	
	Vector getErroneousItems () {
		return erroneousItems;
	}
	/**
	 * Adds a generated warning to the list of warnings.
	 * @param w	 the warning.
	 */
	
	void addWarning (NdTemplateException w) {
		warnings.addElement (w);
	}
	/**
	 * Returns the list of warnings.
	 * @return		the list of warnings.
	 */
	
	Vector getWarnings () {
		return warnings;
	}
	/** 
	 * Adds an object that is associated with one of the warnings added to
	 * the list of warnings using its <code>addWarning()</code> method.
	 * @param p		the object associated with the warning.
	 */
	
	void addWarningItem (Object p) {
		warningItems.addElement (p);
	}
	/**
	 * Returns the list of items associated with the warnings.
	 * @return		the list of items associated with the warnings.
	 */
	
	Vector getWarningItems () {
		return warningItems;
	}
	/**
	 * Builds the template exception based on the accumulated lists of
	 * errors and warnings.
	 * When there is at least one error, the method creates
	 * an <B>NdInvalidTemplateException</B> object with the list of the
	 * encountered errors according to the errors list.
	 * When there are no errors but there is at least one warning, the method
	 * creates an <B>TemplateValidationException</B> object with the list of the
	 * encountered errors according to the warnings list.
	 * When neither error nor warning is built, the method returns
	 * <B>null</B>
	 * @return	the exception or <B>null</B> if no errors and warnings
	 * exist for the parser.
	 */
	
	NdInvalidTemplateException buildException () {
		NdInvalidTemplateException e = null;
		Vector errors = getErrors ();
		
		if (errors.size () > 0) {
			Vector badItems = getErroneousItems ();
			int count = badItems.size ();
			
			for (int i = 0; i < count; i++) {
				Object item = badItems.elementAt (i);
				// Items never registered as owned, such as templates and parameters, stay as they
				// are. Business-template info objects are replaced by their template, and the
				// vector is changed in place.
				Object owner = ownerTemplates.get (item);
				
				if (owner != null)
					badItems.setElementAt (owner, i);
			}
			
			e = new NdInvalidTemplateException (
				builtTemplate, badItems, errors);
		}
		
		if (e == null) {
			Vector warnings = getWarnings ();
			
			if (warnings.size () > 0) {
				Vector badItems = getWarningItems ();
				int count = badItems.size ();
				
				for (int i = 0; i < count; i++) {
					Object item = badItems.elementAt (i);
					Object owner = ownerTemplates.get (item);
					
					// Warning items are replaced by the last owner in the chain, while error items
					// above take only one step. Only business-template info and category objects
					// are stored as keys, each mapped to a structured template, so the chain ends
					// after one step.
					while (owner != null) {
						item = owner;
						owner = ownerTemplates.get (item);
					}
					
					badItems.setElementAt (item, i);
				}
				
				e = new TemplateValidationException (
					builtTemplate, badItems, warnings);
			}
		}
		
		return e;
	}
	/**
	 * Returns the generated template.
	 * @return		the generated template.
	 */
	
	NdTemplate getTemplate () {
		return builtTemplate;
	}
	/**
	 * Parses a template <template/> element. The parser skips to the
	 * first start element, checks that it is a <template/> element and
	 * whether it is namespaced, and builds the template from it.
	 * @throws XMLStreamException for XML reading errors.
	 */
	
	void parse () throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		int eventType = reader.getEventType ();
		
		// This skips the prolog, comments and processing instructions. If the stream ends without
		// any element, next throws NoSuchElementException, which parseTemplate wraps as an
		// NdTemplateException.
		while (eventType != XMLStreamConstants.START_ELEMENT)
			eventType = reader.next ();
		
		// Only the local name is checked here. The namespace of this root element then fixes, for
		// the whole parse, how getTagId matches tags and which section parser createSectionParser
		// returns.
		if (!"template".equals (reader.getLocalName ()))
			throw new XMLStreamException (NdStrings.format1
				("ParsingErrorExpectedTag", "template"));
		// Is this a namespaced template file?
		
		if ("http://www.vendor.example/template".equals (
			reader.getNamespaceURI ()))
			setSuppressed (true);
		else
			setSuppressed (false);
		builtTemplate = parseTemplateElement ();
	}
	/**
	 * Parses the attributes and contents of
	 * a <B>template</B> element. The comment, imports, IDE name, display
	 * name, default instantiation and sub-instantiations are accumulated
	 * until the first value or container element, which decides whether
	 * a valued or a structured template is created.
	 *
	 * @return		 the template generated by the parser, or <B>null</B>
	 * if the element contains no value or container element.
	 * @throws XMLStreamException per specification.
	 * @see TemplateXmlParser#buildException
	 */
	
	private NdTemplate parseTemplateElement () throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		String name = internString (reader.getAttributeValue (null, "name"));
		boolean localizedName = readBooleanAttribute ("name-localized", false);
		boolean localizedComment =
			readBooleanAttribute ("comment-localized", false);
		String resourceBundle = internString (
			reader.getAttributeValue (null, "resource-bundle"));
		NdReferenceFactory referenceFactory =
			getManager ().getReferenceFactory ();
		String comment = null;
		String ideName = null;
		String displayName = null;
		Vector imports = new Vector ();
		String defaultInstantiation = null;
		Vector subInstantiations = new Vector ();
		
		while (moveToChildElement ("template")) {
			// The first child whose local name is in CONTAINER_TAGS ends the header phase. A value
			// tag builds a valued template; any container tag, including a nested template, builds
			// a structured one. Comment, import, instantiation, IDE name, display name and default
			// instantiation must therefore come before it. After it, they reach the default case
			// of the create methods and are rejected.
			switch (getContainerKind ()) {
				case SCOPE_VALUE:
					return createValuedTemplate (name,
						localizedName, localizedComment, resourceBundle,
						comment, ideName, displayName, imports,
						defaultInstantiation, subInstantiations);
				case SCOPE_CONTAINER:
					return createStructuredTemplate (name,
						localizedName, localizedComment, resourceBundle,
						comment, ideName, displayName, imports,
						defaultInstantiation, subInstantiations);
				default:	// SCOPE_NONE
					break;
			}
			
			switch (getTagId ()) {
				case COMMENT_TAG:
					comment = readText ();
					break;
				case IMPORT_TAG:
					imports.addElement (referenceFactory
						.createRepositoryItemReference (readText ()));
					break;
				// Instantiations are parsed before the template exists, so they are collected and
				// added once a create method has built it. Pending arguments are set up before and
				// cleared after each parse.
				case INSTANTIATION_TAG:
					InstantiationParser parser =
						new InstantiationParser (this);
					parser.initPendingArguments ();
					parser.parse ();
					subInstantiations.addElement (parser.getInstantiation ());
					parser.clearPendingArguments ();
					break;
				case IDE_NAME_TAG:
					ideName = internString (readText ());
					break;
				case DISPLAY_NAME_TAG:
					displayName = internString (readText ());
					break;
				case DEFAULT_INSTANTIATION_TAG:
					defaultInstantiation = internString (readText ());
					break;
				default:	// Unknown or invalid tag.
					throw new XMLStreamException (NdStrings
						.format1 ("ParsingError", reader.getLocalName ()));
			}
		}
		
		// Reached only when the element has no value or container child. At the top level,
		// parseTemplate then throws InvalidTemplateFormat unless collected errors replace it.
		return null;
	}
	/**
	 * Creates a valued template based on the accumulated items.
	 * @param name					the template name.
	 * @param localizedName		the value of the name-localized flag.
	 * @param localizedComment		the value of the comment-localized flag.
	 * @param resourceBundle		the resource bundle.
	 * @param comment				the template comment.
	 * @param ideName				the associated IDE template name.
	 * @param displayName			the template display name.
	 * @param imports				the template imports
	 * @param defaultInstantiation	the default instantiation.
	 * @param subInstantiations	the subinstantiations.
	 * @return						the valued template.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private NdTemplate createValuedTemplate (
		String name, boolean localizedName, boolean localizedComment,
		String resourceBundle, String comment, String ideName,
		String displayName, Vector imports, String defaultInstantiation,
		Vector subInstantiations)
		throws XMLStreamException {
		NdValuedTemplate template = getManager ().getRegistry ()
			.createValuedTemplate (name);
		
		template.setNameLocalized (localizedName);
		template.setCommentLocalized (localizedComment);
		template.setResourceBundleName (resourceBundle);
		template.setComment (comment);
		template.setIdeName (ideName);
		template.setDisplayName (displayName);
		int count = imports.size ();
		
		if (count != 0) {
			NdRepositoryItemReference [] a =
				new NdRepositoryItemReference [count];
			imports.copyInto (a);
			template.setImports (a);
		}
		
		try {
			if (defaultInstantiation != null)
				template.setDefaultInstantiationName (NdLocationFactory.createLocation (
					defaultInstantiation, true));
		} catch (NdTemplateException e) {
			addErroneousItem (template);
			addError (e);
		}
		
		// The for statement ends at its semicolon. Its update clause adds each collected
		// sub-instantiation, and the block below runs once afterwards, not once per element.
		for (Enumeration e = subInstantiations.elements (); 
			e.hasMoreElements (); template.addSubInstantiation (
			(NdInstantiation) e.nextElement ()));
			Vector arguments = new Vector ();
			
			// The value element that chose this path is not dispatched here. VALUE_TAG has no
			// case, so a later value element fails as a parsing error.
			while (moveToChildElement ("template")) {
				switch (getTagId ()) {
					case PROVIDER_TAG:
						template.setProviderName (readText ());
						break;
					case DEFAULT_VALUE_TAG:
						template.setDefaultValue (readText ());
						break;
					case ARG_TAG:
						arguments.addElement (parseArg ());
						break;
					case MULTI_ARG_TAG:
						arguments.addElement (parseMultiArg ());
						break;
					default:
						throw new XMLStreamException (NdStrings
							.format1 ("ParsingError",
								getReader ().getLocalName ()));
				}
			}
			
			template.setArgumentsFrom (arguments);
			return template;
	}
	/**
	 * Parses a static provider <arg/> element.
	 * @return	the provider argument.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private NdProviderStaticSingleArg parseArg () throws XMLStreamException {
		String name = internString (getReader ().getAttributeValue (null,
			"name"));
		return new NdProviderStaticSingleArg (name,
			internString (readText ()));
	}
	/**
	 * Parses a static provider <multi-arg/> element.
	 * @return	the provider multi-argument.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private NdProviderStaticMultiArg parseMultiArg ()
		throws XMLStreamException {
		String name = internString (
			getReader ().getAttributeValue (null, "name"));
		Vector arguments = new Vector ();
		
		// Multi-arguments may nest recursively; each nested level is collected into its own
		// argument.
		while (moveToChildElement ("multi-arg")) {
			switch (getTagId ()) {
				case ARG_TAG:
					arguments.addElement (parseArg ());
					break;
				case MULTI_ARG_TAG:
					arguments.addElement (parseMultiArg ());
					break;
				default:
					throw new XMLStreamException (NdStrings
						.format1 ("ParsingError", getReader ().getLocalName ()));
			}
		}
		
		NdProviderStaticMultiArg argument = 
			new NdProviderStaticMultiArg (name);
		argument.setArgumentsFromVector (arguments);
		return argument;
	}
	/**
	 * Parses a dynamic provider <dynamic-arg/> element.
	 * @return	the dynamic provider argument.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private NdProviderDynamicSingleArg parseDynamicArg ()
		throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		
		String name = internString (reader.getAttributeValue (null, "name"));
		String ref = internString (reader.getAttributeValue (null, "ref"));
		boolean relative = readBooleanAttribute ("relative", true);
		NdProviderDynamicSingleArg arg = 
			new NdProviderDynamicSingleArg (name, ref, relative);
		NdParameterMapping mapping = null;
		
		while (moveToChildElement ("dynamic-arg")) {
			switch (getTagId ()) {
				case MAPPING_TAG:
					mapping = new NdParameterMapping (internString (
							reader.getAttributeValue (null, "name")),
						internString (reader.getAttributeValue (null,
							"parameter")));
					break;
				default:
					throw new XMLStreamException (NdStrings
						.format1 ("ParsingError", reader.getLocalName ()));
			}
		}
		
		// Only the last mapping child is kept. Its parameter name is appended to the reference, so
		// ref "order" with parameter "total" becomes "order.total".
		if (mapping != null)
			arg.setReference (
				arg.getReference () + "." + mapping.getParameterName ());
		return arg;
	}
	/**
	 * Parses a template <dynamic-multi-arg/> element.
	 * @return		the dynamic multi-argument.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private NdProviderDynamicMultiArg parseDynamicMultiArg ()
		throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		String name = internString (reader.getAttributeValue (null, "name"));
		String ref = internString (reader.getAttributeValue (null, "ref"));
		boolean relative = readBooleanAttribute ("relative", true);
		NdProviderDynamicMultiArg arg = 
			new NdProviderDynamicMultiArg (name, ref, relative);
		Vector mappings = new Vector ();
		
		while (moveToChildElement ("dynamic-multi-arg")) {
			switch (getTagId ()) {
				case MAPPING_TAG:
					mappings.addElement (new NdParameterMapping (
							internString (reader.getAttributeValue (null,
								"name")),
							internString (reader.getAttributeValue (null,
								"parameter"))));
					break;
				default:
					throw new XMLStreamException (NdStrings
						.format1 ("ParsingError", reader.getLocalName ()));
			}
		}
		
		arg.setMappingsFromVector (mappings);
		return arg;
	}
	/**
	 * Parses a template <dynamic-list-arg/> element.
	 * @return		the dynamic single argument.
	 */
	
	private NdProviderDynamicSingleArg parseDynamicListArg () {
		// Only the attributes are read, and no mapping children are looked at, unlike dynamic-arg.
		// As in the other dynamic arguments, relative defaults to true.
		XMLStreamReader reader = getReader ();
		String name = internString (reader.getAttributeValue (null, "name"));
		String ref = internString (reader.getAttributeValue (null, "ref"));
		boolean relative = readBooleanAttribute ("relative", true);
		return new NdProviderDynamicSingleArg (name, ref, relative);
	}
	/**
	 * Parses the attributes and contents of a structured template.
	 * Structured templates contain other template elements, which may
	 * be valued or structured.
	 * @param name							the template name.
	 * @param localizedName				the name-localized flag.
	 * @param localizedComment				the comment-localized flag.
	 * @param resourceBundle				the resource bundle name.
	 * @param comment						the template comment.
	 * @param ideName						the template IDE name.
	 * @param displayName					the template display name.
	 * @param imports						the template imports.
	 * @param defaultInstantiationName	the default instantiation name.
	 * @param subInstantiations			the subinstantiations.
	 * @return	 the structured template generated by the method.
	 * @throws XMLStreamException per specification.
	 */
	
	private NdTemplate createStructuredTemplate (String name,
		boolean localizedName, boolean localizedComment, String resourceBundle,
		String comment, String ideName, String displayName, Vector imports,
		String defaultInstantiationName, Vector subInstantiations)
		throws XMLStreamException {
		NdStructuredTemplate template =
			getManager ().getRegistry ().createStructuredTemplate (name);
		template.setNameLocalized (localizedName);
		template.setCommentLocalized (localizedComment);
		template.setResourceBundleName (resourceBundle);
		template.setComment (comment);
		template.setIdeName (ideName);
		template.setDisplayName (displayName);
		int count = imports.size ();
		
		if (count != 0) {
			NdRepositoryItemReference [] a =
				new NdRepositoryItemReference [count];
			imports.copyInto (a);
			template.setImports (a);
		}
		
		try {
			if (defaultInstantiationName != null)
				template.setDefaultInstantiationName (NdLocationFactory.createLocation (
					 defaultInstantiationName, true));
		} catch (NdTemplateException e) {
			addErroneousItem (template);
			addError (e);
		}
		
		// The for statement ends at its semicolon. Its update clause adds each collected
		// sub-instantiation, and the loop below is a separate statement that runs once afterwards.
		for (Enumeration e = subInstantiations.elements (); 
			e.hasMoreElements (); template.addSubInstantiation (
			(NdInstantiation) e.nextElement ()));
			
			// The reader is already on the first container child found by parseTemplateElement.
			// That element is dispatched before moveToChildElement is called, which a plain while
			// loop would skip.
			for (;;) {
			switch (getTagId ()) {
				case TEMPLATE_TAG:
					template.addTemplate (parseTemplateElement ());
					break;
				case PARAMETERS_TAG:
					parseParameters (template);
					break;
				case FAMILY_TAG:
					template.setFamily (internString (readText ()));
					break;
				case CONTENT_TAG:
					parseContent (template);
					break;
				case BTT_TAG:
					parseBusinessTemplateInfo (template);
					break;
				default:	// Unknown or invalid Id.
					throw new XMLStreamException (NdStrings
						.format1 ("ParsingError", getReader ().getLocalName ()));
			}
			
			if (!moveToChildElement ("template"))
				break;
		}
		
		return template;
	}
	/**
	 * Parses the attributes and contents of a
	 * <B>parameters</B> element.
	 * @param template		the structured template of the parameters.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseParameters (NdStructuredTemplate template)
		throws XMLStreamException {
		while (moveToChildElement ("parameters")) {
			switch (getTagId ()) {
				case PARAMETER_TAG:
					parseParameter ("parameter",  template, true);
					break;
				case PARAMETER_NONINSTANTIABLE_TAG:
					parseParameter ("parameter-noninstantiable", template, false);
					break;
				case PARAMETER_LIST_TAG:
					parseParameterList (template, false);
					break;
				case PARAMETER_SELECTION_TAG:
					parseParameterList (template, true);
					break;
				default:	// Unknown or invalid Id.
					throw new XMLStreamException (NdStrings.format1
						("ParsingError", getReader ().getLocalName ()));
			}
		}
	}
	/**
	 * Parses the attributes and contents of a <B>parameter</B>
	 * element.
	 * @param tagName			the tag name used for recursion.
	 * @param template			the structured template of the parameter.
	 * @param instantiable	<CODE>true</CODE> if instantiable,
	 * <CODE>false</CODE> otherwise.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseParameter (String tagName, NdStructuredTemplate template,
		boolean instantiable) throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		String name = internString (reader.getAttributeValue (null, "name"));
		String type = internString (reader.getAttributeValue (null, "type"));
		NdReferenceFactory referenceFactory =
			getManager ().getReferenceFactory ();
		NdRepositoryItemReference typeRef =
			(type != null) ? referenceFactory.createRepositoryItemReference (
			type) : null;
		NdTemplateException exception = null;
		
		if (typeRef == null) {
			// A missing type is replaced by a reference to an empty name so the parameter can
			// still be built. The error is filed against the parameter once it exists.
			typeRef = referenceFactory.createRepositoryItemReference ("");
			exception = new NdTemplateException (NdStrings.format2
				("MissingTypeForTemplateParameter", name,
					TemplateLocationNames.describeTemplate (template)));
		}
		
		NdAbstractParameter parameter;
		
		if (instantiable) {
			parameter = new NdTemplateParameter (name, typeRef);
		} else {
			String repeatable_str = reader.getAttributeValue(null, "repeatable");
			// An absent repeatable attribute means true, and any value other than exactly "true"
			// means false; for example, repeatable="TRUE" gives false.
			boolean repeatable = repeatable_str == null || repeatable_str.equals (TRUE_VALUE);
			String metaphorSupport = internString(reader.getAttributeValue(null, "metaphor-support"));
			boolean metaphorSupportFlag = (metaphorSupport != null) ? metaphorSupport.equals(TRUE_VALUE) : false;
			String mechanism = reader.getAttributeValue(null, "mechanism");
			
			// The mechanism selects the parameter class. Absent or allowed-values gives an
			// allowed-values parameter. Argument gives a structured-template argument, but only
			// when metaphor-support is absent, whatever its value. Any other mechanism is an
			// error.
			if (mechanism != null && !mechanism.equals("allowed-values")) {
				if (!mechanism.equals("argument")) {
					// On a rejected mechanism, the empty-bodied loop drains the children and the
					// method then returns unconditionally. No parameter is added, and the error is
					// filed against the template.
					addErroneousItem (template);
					addError (new NdTemplateException (NdStrings.format1 (
						"IllegalMechanism", mechanism)));
					
					while (moveToChildElement (tagName));
						return;
				} else if (metaphorSupport != null) {
					addErroneousItem (template);
					addError (new NdTemplateException (NdStrings.format1 (
						"MetaphorOnlyNotSupported", mechanism)));
					
					while (moveToChildElement (tagName));
						return;
				} else {
					parameter = new NdStructuredTemplateArgument (name,
						typeRef, repeatable);
				}
			} else {
				// A non-repeatable allowed-values parameter is still built and added to the
				// template; the error is filed against the parameter.
				if (!repeatable) {
					exception = new NdTemplateException (
						NdStrings.format1 ("IllegalRepeatableAttrForAllowedValuesParam", name));
				}
				
				NdAllowedValuesParameter avParameter = new NdAllowedValuesParameter(name, typeRef);
				avParameter.setForMetaphorSupport(metaphorSupportFlag);
				parameter = avParameter;
			}
		}
		
		// A non-null exception here comes from a missing type or a non-repeatable allowed-values
		// parameter. When both apply, only the latter is reported.
		if (exception != null) {
			addErroneousItem (parameter);
			addError (exception);
		}
		
		parameter.setIdeName (internString (reader.getAttributeValue (null, "ideName")));
		parameter.setDisplayName (internString (
			reader.getAttributeValue (null, "displayName")));
		parameter.setNameLocalized (readBooleanAttribute (
			"name-localized", false));
		// The parameter is added before its children are read, so it stays on the template even if
		// a child later fails.
		template.addParameter (parameter);
		Vector parameterAttributes = new Vector ();
		Vector arguments = new Vector ();
		
		while (moveToChildElement (tagName)) {
			switch (getTagId ()) {
				case COMMENT_TAG:
					parameter.setComment (readText ());
					break;
				case ARG_TAG:
					arguments.addElement (parseArg ());
					break;
				case MULTI_ARG_TAG:
					arguments.addElement (parseMultiArg ()); break;
				case DYNAMIC_ARG_TAG:
					arguments.addElement (parseDynamicArg ()); break;
				case DYNAMIC_MULTI_ARG_TAG:
					arguments.addElement (parseDynamicMultiArg ()); break;
				case DYNAMIC_LIST_ARG_TAG:
					arguments.addElement (parseDynamicListArg()); break;
				case SOURCE_TAG:
					// A noninstantiable parameter may not have a source. Its source children are
					// drained, an error is filed against the parameter, and parsing continues.
					if (tagName.equals ("parameter-noninstantiable")) {
						addErroneousItem (parameter);
						addError (new NdTemplateException (
							NdStrings.getString ("SourceInvalidForNonInstiableParameter")));
						while (moveToChildElement ("source"));
					} else {
						// Only the parameter tag reaches here, and parseParameters always pairs it
						// with instantiable true, so the parameter is an NdTemplateParameter.
						parseSource ((NdTemplateParameter) parameter);
					}
					break;
				case ATTRIBUTE_TAG:
					parameterAttributes.addElement (parseAttribute ());
					break;
				default:	// Unknown or invalid Id.
					throw new XMLStreamException (NdStrings.format1
						("ParsingError", reader.getLocalName ()));
			}
		}
		
		// Attributes are set only when at least one was read, whereas override arguments are
		// always set, possibly as an empty list.
		if (parameterAttributes.size () != 0)
			parameter.setAttributesFromVector (parameterAttributes);
		parameter.setOverrideArgumentsFromVector (arguments);
	}
	/**
	 * Parses the attributes and contents of a <B>parameter-list</B>
	 * element.
	 * @param template	the structured template of the list parameter.
	 * @param selection	<CODE>true</CODE> if selection,
	 * <CODE>false</CODE> otherwise.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseParameterList (NdStructuredTemplate template,
		boolean selection) throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		String name = internString (reader.getAttributeValue (null, "name"));
		String type = internString (reader.getAttributeValue (null, "type"));
		NdReferenceFactory referenceFactory =
			getManager ().getReferenceFactory ();
		NdRepositoryItemReference typeRef =
			(type != null) ? referenceFactory.createRepositoryItemReference (
				type) : null;
		NdTemplateException exception = null;
		
		// As in parseParameter, a missing type becomes an empty-name reference, with an error
		// filed against the list parameter after any min or max warnings.
		if (typeRef == null) {
			typeRef = referenceFactory.createRepositoryItemReference ("");
			exception = new NdTemplateException (
				NdStrings.format2 ("MissingTypeForTemplateParameter",
					name, TemplateLocationNames.describeTemplate (template)));
		}
		
		NdTemplateParameterList parameter =
			new NdTemplateParameterList (name, typeRef, selection);
		String minimum = reader.getAttributeValue (null, "min");
		
		if (minimum != null) {
			try {
				// Integer.valueOf throws NumberFormatException for non-numeric, empty or
				// out-of-int-range text, such as "ten" or "3000000000". That only adds a warning
				// against the list parameter, and setMinimum is not called.
				parameter.setMinimum (Integer.valueOf (minimum));
			} catch (NumberFormatException e) {
				addWarning (new NdTemplateException (
					NdStrings.format3 ("IllegalMinimumListValueReset",
						minimum, name, TemplateLocationNames
						.describeTemplate (template))));
				addWarningItem (parameter);
			}
		}
			
		String maximum = reader.getAttributeValue (null, "max");
		
		if (maximum != null) {
			try {
				// The same rule as for min applies: bad text adds a warning and setMaximum is not
				// called.
				parameter.setMaximum (Integer.valueOf (maximum));
			} catch (NumberFormatException e) {
				addWarning (new NdTemplateException (
					NdStrings.format3 ("IllegalMaximumListValueReset",
						maximum, name, TemplateLocationNames
						.describeTemplate (template))));
				addWarningItem (parameter);
			}
		}
		
		if (exception != null) {
			addErroneousItem (parameter);
			addError (exception);
		}
			
		parameter.setIdeName (internString (reader.getAttributeValue (null, "ideName")));
		parameter.setDisplayName (internString (reader.getAttributeValue (null, "displayName")));
		parameter.setNameLocalized (readBooleanAttribute(
			"name-localized", false));
		template.addParameter (parameter);
		Vector parameterAttributes = new Vector ();
		Vector arguments = new Vector ();
		String tagName = (selection) ? "parameter-selection" : "parameter-list";
		
		while (moveToChildElement (tagName)) {
			switch (getTagId ()) {
				case COMMENT_TAG:
					parameter.setComment (readText ());
					break;
				case ARG_TAG:
					arguments.addElement (parseArg ());
					break;
				case MULTI_ARG_TAG:
					arguments.addElement (parseMultiArg ());
					break;
				case DYNAMIC_ARG_TAG:
					arguments.addElement (parseDynamicArg ());
					break;
				case DYNAMIC_MULTI_ARG_TAG:
					arguments.addElement (parseDynamicMultiArg ());
					break;
				case DYNAMIC_LIST_ARG_TAG:
					arguments.addElement (parseDynamicListArg());
					break;
				case SOURCE_TAG:
					parseSource (parameter);
					break;
				case ATTRIBUTE_TAG:
					parameterAttributes.addElement (parseAttribute ());
					break;
				default:	// Unknown or invalid Id.
					throw new XMLStreamException (NdStrings.format1
						("ParsingError", getReader ().getLocalName ()));
			}
		}
		
		if (parameterAttributes.size () != 0)
			parameter.setAttributesFromVector (parameterAttributes);
		parameter.setOverrideArgumentsFromVector (arguments);
	}
	/**
	 * Parses the attributes and contents of a
	 * <B>attribute</B> element.
	 * @return		  the supplied attribute.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private NdAttribute parseAttribute () throws XMLStreamException {
		String name = getReader ().getAttributeValue (null, "name");
		String value = readText ();
		return new NdAttribute (name, value);
	}
	/**
	 * Parses the attributes and contents of a
	 * <B>source</B> element.
	 * @param parameter	the template parameter.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseSource (NdTemplateParameter parameter)
		throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		String implementation = internString (
			reader.getAttributeValue (null, "implementation"));
		Vector arguments = new Vector ();
		
		while (moveToChildElement ("source")) {
			switch (getTagId ()) {
				case ARG_TAG:
					arguments.addElement (parseArg ());
					break;
				case MULTI_ARG_TAG:
					arguments.addElement (parseMultiArg ());
						break;
				default:
					throw new XMLStreamException (
						NdStrings.format1 ("ParsingError", reader.getLocalName ()));
			}
		}
		
		parameter.setSourceName (implementation);
		parameter.setSourceArgumentsFrom (arguments);
	}
	/**
	 * Parses the attributes and contents of a
	 * <B>btt</B> element.
	 * @param template	 the template that receives the
	 * business template information.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseBusinessTemplateInfo (NdStructuredTemplate template)
		throws XMLStreamException {
		NdBusinessTemplateInfo info = new NdBusinessTemplateInfo ();
		// Assume that the following info object may be built with some errors.
		// If this is the case, the error handling code can find the template
		// associated with the info object so as to invalidate the
		// whole template
		ownerTemplates.put (info, template);
		
		while (moveToChildElement ("btt")) {
			switch (getTagId ()) {
				case BTT_CATEGORY_TAG:
					parseBttCategory (info, template);
					break;
				case BTT_ASSOCIATION_TAG:
					parseBttAssociation (info);
					break;
				default:	// Unknown or invalid Id.
					throw new XMLStreamException (NdStrings.format1
						("ParsingError", getReader ().getLocalName ()));
			}
		}
		
		template.setBusinessTemplateInfo (info);
	}
	/**
	 * Parses the attributes and contents of a
	 * <B>btt-category</B> element.
	 * @param info		  the business template info.
	 * @param template  the structured template.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseBttCategory (NdBusinessTemplateInfo info,
		NdStructuredTemplate template) throws XMLStreamException {
		try {
			XMLStreamReader reader = getReader ();
			String type = internString (
				reader.getAttributeValue (null, "type"));
			NdBusinessTemplateCategory category =
				NdBusinessTemplateCategory.create (type);
			// The category is registered before its children are parsed, so an error filed against
			// it resolves to the template.
			ownerTemplates.put (category, template);
			String assignable = reader.getAttributeValue (null, "assignable");
			
			// The assignable attribute is accepted only for the expression type, and it is read
			// with Boolean.valueOf, which ignores case, unlike readBooleanAttribute. On any other
			// type it raises an error that the catch below files against the info object.
			if (type.equals ("expression")) {
				if (assignable != null)
					((NdBusinessTemplateExpressionCategory) category).
						setAssignable (Boolean.valueOf (assignable));
			} else if (assignable != null) {
				throw new NdTemplateException (NdStrings.format1 (
					"IllegalAssignableForBttCategory", type));
			}
			
			while (moveToChildElement ("btt-category")) {
				switch (getTagId ()) {
					case BTT_EXTENSION_DATA_TAG:
						category.setExtensionData (internString (readText ()));
						break;
					// A child other than extension data is not rejected here; it is handed to an
					// srl section parser.
					default: {
						// Implementation language section.
						
						TagParser parser = createSectionParser (
							category, "srl");
						parser.reuseEvent ();
						parser.parseAll ();
					}
					break;
				}
			}
			
			info.setCategory (category);
		} catch (NdTemplateException exception) {
			// The error is filed against the info object, which buildException maps to the owning
			// template. The rest of the element is skipped, and the category is never set on the
			// info.
			addError (exception);
			addErroneousItem (info);
			skipElement ();
		}
	}
	/**
	 * Parses the attributes and contents of a
	 * <B>btt-association</B> element.
	 * @param info	 the business template info in which the association is defined.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseBttAssociation (NdBusinessTemplateInfo info)
		throws XMLStreamException {
		String className = null;
		String propertyName = null;
		String methodName = null;
		String extensionData = null;
		
		while (moveToChildElement ("btt-association")) {
			switch (getTagId ()) {
				case BTT_CLASS_TAG:
					className = internString (readText ());
					break;
				case BTT_PROPERTY_TAG:
					propertyName = internString (readText ());
					break;
				case BTT_METHOD_TAG:
					methodName = internString (readText ());
					break;
				case BTT_EXTENSION_DATA_TAG:
					extensionData = internString (readText ());
					break;
				default:	// Unknown or invalid Id.
					throw new XMLStreamException (NdStrings.format1
						("ParsingError", getReader ().getLocalName ()));
			}
		}
		
		NdBusinessTemplateAssociation association;
		
		// A property name wins over a method name, and with neither a class association is built.
		// A repeated child element overwrites the earlier value.
		if (propertyName != null) {
			association = new NdBusinessTemplatePropertyAssociation ();
			((NdBusinessTemplatePropertyAssociation) association).setProperty (
				propertyName);
		} else if (methodName != null) {
			association = new NdBusinessTemplateMethodAssociation ();
			((NdBusinessTemplateMethodAssociation) association).
				setMethod (methodName);
		} else {
			association = new NdBusinessTemplateClassAssociation ();
		}
		
		association.setClassName (className);
		association.setExtensionData (extensionData);
		info.setAssociation (association);
	}
	/**
	 * Parses the attributes and contents of
	 * a <B>content</B> element.
	 * @param template	the structured template.
	 * @throws XMLStreamException for XML stream errors.
	 */
	
	private void parseContent (NdStructuredTemplate template)
		throws XMLStreamException {
		XMLStreamReader reader = getReader ();
		String section = internString (
			reader.getAttributeValue (null, "section"));
		String preserve = reader.getAttributeValue (null, "preserve");
		// An absent preserve attribute means true, and any value other than exactly "true" means
		// false.
		boolean sectionPreserve =
			(preserve == null) || preserve.equals (TRUE_VALUE);
		NdContentSection contentSection =
			new NdContentSection (section, sectionPreserve);
		// The section is added before its content is parsed, so a section whose parsing fails
		// stays on the template while the error is filed against the template.
		template.addContentSection (contentSection);
		
		try {
			createSectionParser (contentSection, section).parse ();
		} catch (NdTemplateException exception) {
			addError (exception);
			addErroneousItem (template);
			skipElement ();
		}
	}
	/**
	 * Gets a numeric value representing the kind of the current tag.
	 * @return	the kind of the current tag. Return 
	 * values are enumerated in the next three
	 * constants:
	 * <BL>
	 * <LI><B>SCOPE_NONE</B> The current tag is neither a value nor a container.
	 * <LI><B>SCOPE_VALUE</B> The current tag specifies a leaf item
	 * with a simple value.
	 * <LI><B>SCOPE_CONTAINER</B> The current tag specifies a container item
	 * that can contain nested contents or values.
	 * </BL>
	 */
	
	private int getContainerKind () {
		XMLStreamReader reader = getReader ();
		Integer tagtype =
			(Integer) CONTAINER_TAGS.get (reader.getLocalName ());
		return (tagtype != null) ? tagtype.intValue () : SCOPE_NONE;
	}
	/**
	 * Gets the integer ID of the current tag. This method allows easy
	 * identification of the current section being parsed using
	 * a case statement in the code. If the current tag does not represent
	 * a valid, known tag ID, the method returns {@link 
	 * TemplateXmlParser#NO_TAG}.
	 * @return		the current tag's ID as an integer.
	 */
	
	private int getTagId () {
		XMLStreamReader reader = getReader ();
		String tag = reader.getLocalName ();
		String namespace = reader.getNamespaceURI ();
		int id = NO_TAG;
		
		// In a namespaced file, only elements in the template namespace are looked up in TAG_IDS,
		// and from the instantiation namespace only instantiation is recognised. Anything else
		// yields NO_TAG and fails in the callers' default cases. In a plain file the namespace is
		// ignored and any local name in TAG_IDS matches.
		if (!isSuppressed () ||
			"http://www.vendor.example/template".equals (namespace)) {
			Integer tagid = (Integer) TAG_IDS.get (tag);
			if (tagid != null)
				id = tagid.intValue ();
		} else if ("http://www.vendor.example/instantiation".equals (namespace)) {
			if ("instantiation".equals (tag))
				id = INSTANTIATION_TAG;
		}
		return id;
	}
	/**
	 * Reads a boolean attribute.
	 * @param name		the name of the attribute.
	 * @param defValue	the default value.
	 * @return	 		<CODE>true</CODE> if true, and
	 * <CODE>false</CODE> otherwise.
	 */
	
	private boolean readBooleanAttribute (String name, boolean defValue) {
		String value = getReader ().getAttributeValue (null, name);
		// The match is exact and case sensitive: "TRUE" or "yes" gives false, and only an absent
		// attribute gives defValue.
		return (value != null) ? value.equals (TRUE_VALUE) : defValue;
	}
	/**
	 * Creates an object that parses the content of a section that
	 * corresponds to an implementation language in which the template could
	 * be implemented. Namespaced templates get a
	 * <B>NamespacedContentReader</B>, other templates a
	 * <B>PrefixedContentReader</B>.
	 *
	 * @param container	 the object of which the section is component.
	 * @param section	the section name.
	 * @return		the section parser.
	 * @throws NdTemplateException when the section parser cannot be created.
	 */
	
	private TagParser createSectionParser (Object container, String section)
		throws NdTemplateException {
		// The choice follows the root element namespace fixed in parse.
		return isSuppressed () ? new NamespacedContentReader (this, container, section) :
			new PrefixedContentReader (this, container, section);
	}
}
