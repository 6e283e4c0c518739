/*
 * Lets a placeholder sit in a list of SRL property contents by implementing the raw property
 * interface; both constructors pass straight to the superclass, and the NdPlaceholder one is
 * package-private.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.objects.NdPromAbstractContentPlaceholder;

public class NdPromSrlPropertyContentPlaceholder
	extends NdPromAbstractContentPlaceholder
	implements NdPromSrlPropertyRawContent {

	public NdPromSrlPropertyContentPlaceholder(String uri, boolean containing) {
		super(uri, containing);
	}

	NdPromSrlPropertyContentPlaceholder(NdPlaceholder ph) {
		super(ph);
	}
	
}
