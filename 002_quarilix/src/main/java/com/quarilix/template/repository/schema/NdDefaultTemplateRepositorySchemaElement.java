/*
 * Holds one schema entry: four integer codes set once in the constructor, plus an element factory
 * built from a fifth code. The manager builds these in its table and compares their four codes
 * during lookup; each description getter returns an empty string.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.template.repository.objects.NdDefaultTemplateRepositoryElementFactory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElementFactory;

class NdDefaultTemplateRepositorySchemaElement implements NdTemplateRepositorySchemaElement {

	NdDefaultTemplateRepositorySchemaElement(int pnType,
											 int pnSubType,
											 int pnContentType,
											 int pnTarget,
											 int pnObjectType) {
		type = pnType;
		subType = pnSubType;
		contentType = pnContentType;
		target = pnTarget;
		// The object type code is not kept in a field; it goes only into a new factory, so each
		// element gets its own factory instance.
		elementFactory = new NdDefaultTemplateRepositoryElementFactory(pnObjectType);
	}

	public int getTarget() {
		return target;
	}

	public String getTargetDescription() {
		return "";
	}

	public int getType() {
		return type;
	}

	public String getTypeDescription() {
		return "";
	}

	public int getSubType() {
		return subType;
	}

	public String getSubTypeDescription() {
		return "";
	}

	public int getContentType() {
		return contentType;
	}

	public String getContentTypeDescription() {
		return "";
	}

	public NdTemplateRepositoryElementFactory getElementFactory() {
		return elementFactory;
	}

	private int type;
	private int subType;
	private int contentType;
	private int target;
	private NdTemplateRepositoryElementFactory elementFactory;

}
