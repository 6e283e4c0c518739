package com.quarilix.template.repository.objects;

/**
 * Interface for the template repository root directory object.
 */

public interface NdTemplateRepositoryRoot
	extends
		NdTemplateRepositoryDirectory {

	// Implicitly empty for tagging only.
}
