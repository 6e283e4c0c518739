/*
 * Common contract for every node in the template repository tree: a name, a parent directory link,
 * a replaceable attribute array and visitor dispatch through accept.
 * NdTemplateRepositoryPath.getPathFromRoot follows parent links until it reaches a null parent.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.base.NdTemplateRepositoryVisitor;

/**
 * Default interface for repository elements. It supports visitation, and
 * attribute sets.
 */

public interface NdTemplateRepositoryElement {

	String getElementName();

	NdTemplateRepositoryDirectory getParentDirectory();

	NdTemplateRepositoryAttribute[] getAttributes();

	void setAttributes(NdTemplateRepositoryAttribute attributes[]);

	void accept(NdTemplateRepositoryVisitor visitor)
			throws NdTemplateRepositoryException;
}
