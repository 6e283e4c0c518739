/*
 * Describes an instantiation element that is not linked. getMessage builds the text only when
 * asked, from the element's display path and, if its instantiation has a repository location, that
 * location described against the manager's repository.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.naming.NdLocation;

public class NdUnlinkedInstantiationElementException extends NdTemplateException {
	private NdInstantiationElement element;

	NdUnlinkedInstantiationElementException(NdInstantiationElement instance) {
		this.element = instance;
	}
	/* @override */
	public String getMessage() {
		NdInstantiation inst = element.getInstantiation();
		NdRepository m = inst.getManager().getRepository();
		NdLocation loc = inst.getRepositoryLocation();
		String itemInfo;
		if (loc != null) {
			itemInfo = TemplateLocationNames.describeLocation(loc, m);
		} else {
			// With no repository location, null is passed as the second format argument.
			itemInfo = null;
		}
		return NdStrings.format2("NullTemplateElement", element.getDisplayPath(), itemInfo);
	}

}
