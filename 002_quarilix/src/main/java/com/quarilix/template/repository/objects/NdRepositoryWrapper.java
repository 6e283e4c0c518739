package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepository;

/**
 * Interface that all elements wrapping the repository need to implement.
 */

public interface NdRepositoryWrapper {

	/**
	 * Hands the repository to an element that wraps it.
	 */
	void setRepository(NdRepository repository);
}
