/*
 * Abstract rule entity that renders its own content container to text. It locates the owning
 * repository item, builds an SRL generator for that item's project and generates the container,
 * turning template errors into repository exceptions.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.ManagedEntityContent;

public abstract class Entity extends ManagedEntityContent implements
		NdPromSrlEntityContent, NdPromSrlEntity {

	protected Entity(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public String generate() throws NdRomException {
		// The no-argument form resolves unresolved content with
		// NdUnresolvedContentHandler.EXCEPTION.
		return generate(NdUnresolvedContentHandler.EXCEPTION);
	}

	public String generate(NdUnresolvedContentHandler resolver)
			throws NdRomException {
		NdPromItem item = PromContentUtils.findItem(getContentContainer());
		NdPromSrlGenerator generator = new NdPromSrlGenerator(item.getProject());
		// The generator takes an array, so the single container is wrapped in a one-element array.
		NdContentElement[] containers = new NdContentElement[] {
				getContentContainer()
		};
		try {
			return generator.generateElements(containers, resolver);
		} catch (NdTemplateException e) {
			throw new NdRomException(e);
		}
	}
	
	public Object clone() {
		// Entity declares no fields, so the superclass copy needs no extra reset.
		return super.clone();
	}
}
