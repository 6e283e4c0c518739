package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.security.NdAuthenticationService;

/**
 * Static helpers that sign and verify the SecurityConfig section and the authorization manager
 * factory section of a repository config.
 */
public class NdConfigSigner {

	private static final String securityConfigNode = "SecurityConfig";
	private static final String authManagerFactoryNode = "RepositoryAuthorizationManagerFactory";
	private static final String signatureNode = "Signature";
	
	private NdConfigSigner() {
		super();
	}
	
	/**
	 * Signs the given config object's Security configuration and underlying authorization config, using the signing 
	 * service that's specified in the SecurityConfig structure.
	**/
	public static void sign(NdRepositoryConfig config)
	throws NdRepositoryException {

		// The XML is saved before the new signature is set, but the Signature element is excluded
		// from the fragment, so its old value doesn't change the signed text.
		String xml = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(config);

		// Sign SecurityConfig, less signature.
		NdSecurityConfig sc = config.getSecurityConfig();
		if (sc == null) throw new NdRepositoryException(NdStrings.getMessage("NoSecurityConfig"));
		NdAuthenticationServiceFactory asf = sc.getAuthenticationServiceFactory();
		if (asf == null) throw new NdRepositoryException(NdStrings.getMessage("NoAuthorizationServiceFactory"));
		NdAuthenticationService as = asf.createAuthenticationService();
		// Excluding Signature lets verify, which saves the config with the signature present,
		// extract the same text that was signed here.
		ConfigFragmentExtractor scSigInput = NdConfigExtractorFactory.createExtractor(securityConfigNode, new String[] { signatureNode });
		sc.setRawSignature(as.generateSignature(scSigInput.extractFragment(xml)));

		// If authorization manager factory exists, do same processing. Notice that it does not slot in a
		// signature node. Just generate and set the signature separately.
		Object amf = config.getRepositoryAuthorizationManagerFactory();
		if (amf != null) {
			// Nothing is excluded because this signature is stored on the config outside the
			// fragment, not inside it.
			ConfigFragmentExtractor amfSigInput = NdConfigExtractorFactory.createExtractor(authManagerFactoryNode, new String[0]);
			config.setRawAuthorizationManagerSignature(as.generateSignature(amfSigInput.extractFragment(xml)));
		}
	}

	/**
	 * Verifies the signatures that are present in the given config object, using the signing service spec that's
	 * given in the configuration itself.
	**/
	public static void verify(NdRepositoryConfig config)
	throws NdRepositoryException {

		NdSecurityConfig sc = config.getSecurityConfig();
		if (sc == null) throw new NdRepositoryException(NdStrings.getMessage("NoSecurityConfig"));
		NdAuthenticationServiceFactory factory = sc.getAuthenticationServiceFactory();
		if (factory == null) {
			throw new NdRepositoryException(NdStrings.getMessage("NoAuthorizationServiceFactory"));
		}
		NdAuthenticationService as = factory.createAuthenticationService();
		verify(config, sc, as);
	}
	
	/**
	 * Same as {@link #verify(NdRepositoryConfig)}, but uses the authentication service instance that's
	 * passed in by the caller.
	**/
	public static void verify(NdRepositoryConfig config, NdSecurityConfig sc, NdAuthenticationService as)
	throws NdRepositoryException {
		
		// The current config is saved again, so any change to a signed section since sign makes
		// verification fail.
		String xml = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(config);
		
		// Verify SecurityConfig, less signature.
		ConfigFragmentExtractor scSigInput = NdConfigExtractorFactory.createExtractor(securityConfigNode, new String[] { signatureNode });
		if (!as.verifySignature(scSigInput.extractFragment(xml), sc.getRawSignature())) {
			throw new NdRepositoryInvalidSignatureException(NdStrings.getMessage("InvalidSecurityConfigSig"));
		}

		// If authorization manager factory exists, verify it. It does not slot in a signature node, so verify against
		// the separate field.
		Object amf = config.getRepositoryAuthorizationManagerFactory();
		// With no authorization manager factory configured, no second signature is checked.
		if (amf != null) {
			ConfigFragmentExtractor amfSigInput = NdConfigExtractorFactory.createExtractor(authManagerFactoryNode, new String[0]);
			if (!as.verifySignature(amfSigInput.extractFragment(xml), config.getRawAuthorizationManagerFactorySignature())) {
				throw new NdRepositoryInvalidSignatureException(NdStrings.getMessage("InvalidAuthMgrSig"));
			}
		}
	}
}
