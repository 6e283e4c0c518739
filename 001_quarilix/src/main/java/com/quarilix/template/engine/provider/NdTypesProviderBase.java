package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;

/**
 * Base class for NdProvider classes which provide selection options by listing
 * type declarations from a structured template.
 */
public abstract class NdTypesProviderBase extends NdDefaultConstrainedListProvider
	implements NdTemplateDefItemTypes, NdDesignProvider, NdProviderArgInfo
{

	// Provider Arguments

	/**
	 * Name of the <code>NdProviderArgDescriptor</code> "template",
	 * which is a reference to the structured template whose type declarations
	 * are to be listed.
	 */
	public static final String ARG_TEMPLATE = "template";

	/**
	 * The table containing argument descriptors for this class.
	 */
	private static Hashtable descriptorTable = new Hashtable(11, 1.0f);

	// Populate the descriptor table
	static {
		// "template" is the only argument this class accepts; getDescriptor rejects every other
		// name.
		descriptorTable.put(
			ARG_TEMPLATE,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
				false)
			);
	}

	// End Provider Arguments

	/**
	 * The template specification obtained from the arg-template argument.
	 */
	private NdRepositoryItemReference templateRef;

	/**
	 * The template argument, saved so that it can be passed on when
	 * looking up the template.
	 */
	private NdProviderStaticArg templateArg;

	/**
	 * The template obtained via the argument reference.
	 */
	private NdTemplate template;

	/**
	 * The ObjectNameLister implementation used to list this providers
	 * natural child types.
	 */
	private ObjectNameLister typesLister;

	/**
	 * Returns the descriptor of the named argument.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException {

		NdProviderArgDescriptor descriptor
			= (NdProviderArgDescriptor)descriptorTable.get(argName);

		// An unknown name is an error here. setArgs, by contrast, silently ignores names it does
		// not recognise.
		if (descriptor == null) {
			throw new NdUnsupportedProviderArgException(NdStrings
				.formatTwo(
				"InvalidArgumentName",
				argName,
				getClass().getName())
				);
		}

		return descriptor;

	}

	/**
	 * Creates a naming lister used to list the owning Template's Type
	 * declaration names.
	 * @param context	the provider context.
	 * @return the naming lister.
	 */
	protected abstract ObjectNameLister createTypesLister(
		NdProviderContext context
		);

	/**
	 * Clears the argument state and the cached template so a reused provider looks its template up
	 * again. The lister comes from the subclass and must be set here before any values are listed.
	 */
	public void reset(NdProviderContext context)
		throws NdTemplateException {

		this.templateRef = null;
		this.templateArg = null;
		this.template = null;

		typesLister = createTypesLister(context);

	}

	/**
	 * Initialize the current provider with its static arguments.
	 * @param context - provider context
	 * @param args - an array of provider arguments
	 */
	public void setArgs(
		NdProviderContext context,
		NdProviderStaticArg[] args
		)
		throws NdTemplateException {

		// Arguments with a null or empty value are skipped, so an empty "template" leaves the
		// reference null. If "template" appears twice with values, the last one wins.
		for (int index = 0; index < args.length; index++) {

			String argName = args[index].getName();
			String argValue = args[index].getValue();

			if ((argValue != null) && (argValue.length() != 0)) {

				if (argName.equals(ARG_TEMPLATE)) {

					this.templateArg = args[index];
					this.templateRef = createRepositoryItemReference(
						context, argValue);

				}

			}

		}

	}

	/**
	 * All lookups below go through this method rather than the field, so a subclass can override
	 * it to supply the reference.
	 */
	protected NdRepositoryItemReference getTemplateRef(NdProviderContext context) {
		return this.templateRef;
	}

	// Provider API

	public String[] getAllowedInstantiationValues(NdProviderContext context)
		throws NdTemplateException {

		// The template is cached only after a successful lookup. A failed lookup leaves the field
		// null, so the next call retries.
		NdTemplate template = this.template;

		if (template == null) {

			try {

				// get template reference.
				if (getTemplateRef(context) == null) {
					missingArgument(ARG_TEMPLATE, context);
				}

				// lookup the template via manager.
				template = context.lookupTemplate(getTemplateRef(context), templateArg);

				// did we get a template?
				if (template == null) {
					throw new NdTemplateException(
						NdStrings.formatOne(
							"UnableToLocateTemplate",
							TemplateLocationNames.describeReference(
								getTemplateRef(context),
								context.getTemplateManager().getRepository()))
						);
				} else {
					this.template = template;
				}

			}
			catch (NdInvalidTemplateException invalid) {

				throw new NdTemplateException(invalid);

			}
			catch (ClassCastException cast) {

				// A ClassCastException anywhere in the lookup is reported as the referenced
				// template not being a structured template.
				throw new NdTemplateException(
					NdStrings.formatOne(
						"NotAStructuredTemplate",
						TemplateLocationNames.describeReference(
							getTemplateRef(context),
							context.getTemplateManager().getRepository()))
					);

			}

		}

		// This is either the cached template or the one just looked up; it is never null at this
		// point unless missingArgument returned.
		return getAllowedInstantiationValues(context, template);

	}

	/**
	 * Retrieves allowed instantiation values for this provider by listing
	 * the names of the given template's types with the lister obtained
	 * from createTypesLister(NdProviderContext).
	 * 
	 * @param context the provider context.
	 * @param template the template obtained from the lookupTemplate
	 * 		   method of the provider context.
	 * @return a list of allowed instantiation values as strings.
	 * @throws NdTemplateException if the allowed instantiation values cannot
	 * 		   be determined.
	 */
	protected String[] getAllowedInstantiationValues(
		NdProviderContext context,
		NdTemplate template
		)
		throws NdTemplateException {

		// typesLister is assigned only in reset, so reset must run before values are listed.
		return typesLister.listNames(context, template);

	}

}
