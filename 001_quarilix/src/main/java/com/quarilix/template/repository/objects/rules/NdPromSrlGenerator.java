/*
 * Rule source generator that decides, for each type spec, whether useSome applies, based on
 * nullability looked up through the project's BOM support.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.NdType;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.RuleSourceGenerator;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromClass;

public class NdPromSrlGenerator
	extends RuleSourceGenerator
{
	private NdPromProject project;

	public NdPromSrlGenerator()
	{
		this(null);
	}

	public NdPromSrlGenerator(NdPromProject project)
	{
		super();
		this.project = project;
	}

	/**
	 * Built-in types give false; any other spec needs a rules project, so a generator made with no
	 * project throws here. Enumerations are never nullable; otherwise, when
	 * NdType.USE_A_TO_DECLARE_NON_NULLABLE_TYPES is set, the BOM class decides, and if not, every
	 * non-built-in type counts as nullable.
	 */
	protected boolean useSome(NdNamedContent instruction, String specText)
		throws NdTemplateException
	{
		if (ContentTypeSpecs.isBuiltinType(specText)) {
			return false;
		}

		if (!(project instanceof NdPromRulesProject)) {
			throw new NdTemplateException(NdStrings.get("CouldNotDetermineProject"));
		} 
		
		NdPromClass bomClass = ((NdPromRulesProject)project).getBomSupport().getBomClass(specText);

		boolean nullable;
		if (bomClass instanceof NdExternalEnumeration) {
			nullable = false;
		}
		else if (NdType.USE_A_TO_DECLARE_NON_NULLABLE_TYPES) {
			nullable = NdExternalClassBase.isNullable(bomClass);
		}
		else {
			nullable = true;
		}

		return nullable;
	}
}
