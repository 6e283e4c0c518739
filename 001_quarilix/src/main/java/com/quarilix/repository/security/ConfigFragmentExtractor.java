package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Interface for the service that's used to extract node regions within the persisted
 * configuration file, for purposes of signing and verifying signatures.
**/
public interface ConfigFragmentExtractor {

		/**
		 * Sign and verify both call this on saved XML, so equal input must give equal text.
		 */
		public String extractFragment(String xml)
	throws NdRepositoryException;

}
