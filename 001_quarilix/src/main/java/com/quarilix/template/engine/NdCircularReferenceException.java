package com.quarilix.template.engine;

/**
 * An exception that occurs if a template parameter or placeholder directly or
 * indirectly refers back to itself.
 */
public class NdCircularReferenceException extends NdTemplateException {

	/**
	 * The template on which the exception occurred
	 */
	private transient NdTemplate template;

	/**
	 * The parameter that caused the exception to be generated
	 */
	private transient NdTemplateParameter parameter;

	/**
	 * The template that is causing the circular reference. May be null.
	 */
	private transient NdValuedTemplate valuedTemplate;

	/**
	 * The placeholder that caused the exception to be generated. Set only in
	 * a placeholder constructor.
	 */
	private transient NdPlaceholder placeholder;

	NdCircularReferenceException(NdTemplate template, NdPlaceholder placeholder) {
		this.template = template;
		this.placeholder = placeholder;
	}

	NdCircularReferenceException(NdTemplate template,
			NdTemplateParameter parameter) {
		this.template = template;
		this.parameter = parameter;
	}

	NdCircularReferenceException(NdTemplate template,
			NdTemplateParameter parameter, NdValuedTemplate valuedTemplate) {
		this.template = template;
		this.parameter = parameter;
		this.valuedTemplate = valuedTemplate;
	}

	public String getMessage() {
		// The message is built on first request and cached, and later calls return the cached
		// text.
		if (exceptionMessage == null)
			exceptionMessage = createMessage();
		return exceptionMessage;
	}

	/**
	 * Build the exception message; getMessage calls this only when the message
	 * is first requested.
	 */
	public String createMessage() {
		// A placeholder takes precedence. Otherwise, whether valuedTemplate is present selects one
		// of the two parameter messages.
		if (placeholder != null)
			return NdStrings.format2("CircularReferenceFromPlaceholder",
					TemplateLocationNames.describeTemplate(template),
					placeholder.getReference());
		// The two-argument parameter constructor leaves valuedTemplate null, so it always produces
		// CircularReferenceFromParameter.
		if (valuedTemplate == null)
			return NdStrings.format3("CircularReferenceFromParameter",
					TemplateLocationNames.describeTemplate(template), parameter
							.getNameForErrorMessage(),
					TemplateLocationNames.describeTemplate(parameter
							.getContainingTemplate()));
		else
			return NdStrings.format3("ParameterReferencesParentThroughList",
					parameter.getNameForErrorMessage(), template
							.getStorageName(), TemplateLocationNames
							.describeTemplate(template));
	}
}
