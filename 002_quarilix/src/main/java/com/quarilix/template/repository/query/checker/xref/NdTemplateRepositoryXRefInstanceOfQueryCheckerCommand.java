package com.quarilix.template.repository.query.checker.xref;

public class NdTemplateRepositoryXRefInstanceOfQueryCheckerCommand
		extends
		com.quarilix.template.repository.query.checker.xref.NdAbstractTemplateRepositoryXRefQueryCheckerCommand {
	private final static String lowerObjectTypeName = "object";
	private final static String capitalizedObjectTypeName = "Object";

	public NdTemplateRepositoryXRefInstanceOfQueryCheckerCommand() {
	}

	/**
	 * True when the class is "object" or "Object", when the object's type name equals the class
	 * name, or when the class name is reached by climbing the generic types from the object's
	 * type.
	 */
	private boolean isInstanceOf(
			com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity checkableObjectEntity,
			com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity classEntity)
			throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException {
		boolean result = false;
		String checkedTypeName = classEntity.getName();
		String checkableObjectTypeName = com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommandUtilities
				.getTypeName(checkableObjectEntity.getSrlGenericType());

		if (checkedTypeName.equals(lowerObjectTypeName))
			result = true;
		else if (checkedTypeName.equals(capitalizedObjectTypeName))
			result = true;
		else if (checkableObjectTypeName.equals(checkedTypeName))
			result = true;
		else if ((!checkedTypeName.equals(lowerObjectTypeName))
				&& (!checkedTypeName.equals(capitalizedObjectTypeName))) {
			// The object's type is looked up, then each class's generic type name is looked up to
			// find the next class up; a null lookup ends the climb with false.
			com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity base = (com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity) this
					.lookupElement(checkableObjectTypeName);

			while ((base != null) && !result) {
				String baseTypeName = com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommandUtilities
						.getTypeName(base.getSrlGenericType());
				if (checkedTypeName.equals(baseTypeName))
					result = true;
				else
					base = (com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity) this
							.lookupElement(baseTypeName);
			}
		}

		return result;
	}

	protected boolean executeInternal()
			throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException {
		boolean result = false;
		com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity classEntity = (com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity) this
				.getExecutionContext().getContextElements()[0];

		// The argument must be a named object entity; any other type throws ClassCastException.
		if (isInstanceOf(
				(com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity) this.getArgument(),
				classEntity))
			result = true;

		return result;
	}

	public boolean isApplicable(
			com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext executionContext) {
		boolean result = false;
		Object contextElement = executionContext.getContextElements()[0];

		// Applicable only when the first context element is an SRL class entity, the type
		// executeInternal casts it to.
		if (contextElement instanceof com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity)
			result = true;

		return result;
	}
}
