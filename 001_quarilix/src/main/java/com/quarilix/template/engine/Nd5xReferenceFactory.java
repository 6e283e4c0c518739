package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * Implementation of {@link com.quarilix.repository.naming.NdReferenceFactory}
 * that constructs location-based template and parameter references.
 */
public class Nd5xReferenceFactory implements NdReferenceFactory {
  public Nd5xReferenceFactory () {
    // No initialization required
  }

  /**
   * Create a reference to a template stored in a repository.
   *
   * @param pLocation The location (full path) to the template that this
   *                  reference points to.
   *
   * @return A new instance of {@link TemplateReference} that will
   *         be used as the address for a template when rendering.
   */
  public NdRepositoryItemReference createRepositoryItemReference (
      String pLocation) {
    // actual repository address to locate a template
    NdLocation templateRepositoryLocation;

    // The string becomes a location without any repository being consulted, so the returned
    // reference may name an entry that does not exist.
    templateRepositoryLocation =
        NdLocationFactory.createLocation (pLocation, false);

    return new TemplateReference (templateRepositoryLocation);
  }

  /**
   * Create a reference to a template stored in a repository.
   *
   * @param pLocation   The location (full path) to the template that this
   *                    reference points to.
   * @param pRepository The repository containing the template
   *
   * @return A new instance of {@link TemplateReference} that will
   *         be used as the address for a template when rendering, or
   *         {@code null} if the repository has no entry at the location.
   *
   * @throws com.quarilix.repository.base.NdRepositoryException
   *          if there is an error
   *          encountered while interrogating the provided repository.
   */
  public NdRepositoryItemReference createRepositoryItemReference (
      NdLocation pLocation,
      NdRepository pRepository) throws NdRepositoryException {
    // actual repository address to locate a template
    NdLocation templateRepositoryLocation;
    TemplateReference reference;

    reference = null;
    // An internal location names a spot inside a template, so the repository lookup uses only the
    // path components. The reference created below still gets the full pLocation, internal part
    // included.
    if (pLocation.getInternalLocation () != null) {
      templateRepositoryLocation = NdLocationFactory.createLocation (
          pLocation.getComponents (),
          pLocation.isAbsolute ());
    }
    else {
      templateRepositoryLocation = pLocation;
    }
    // A location with no repository entry yields null rather than an exception, so callers must
    // check the result.
    if (NdRepositorySupport.lookupEntry (pRepository, templateRepositoryLocation) != null) {
      reference = new TemplateReference (pLocation);
    } // if

    return reference;
  }

  /**
   * Create a reference based on an instance of
   * {@link NdTemplate}.
   *
   * @return A new instance of a class implementing
   *         {@link NdRepositoryItemReference} that will be used as the
   *         address for a template when rendering.
   */
  public NdRepositoryItemReference createReferenceForTemplate (
      NdTemplate pTemplate) {
    TemplateReference templateReference;

    // Templates with a repository location or a containing template are addressed by their full
    // location. Only a free-standing template with neither gets a lazy reference holding the
    // template object itself.
    if (pTemplate.getRepositoryLocation () != null) {
      /*
       * The template already has a repository location, so the full
       * location is used.
       */
      templateReference = new TemplateReference (pTemplate.getFullLocation ());
    }
    else if ((pTemplate.getContainingTemplate () != null)) {
      /*
       * Template has a containing template but no repository location.
       */
      templateReference = new TemplateReference (pTemplate.getFullLocation ());
    }
    else {
      templateReference = new LazyTemplateReference (pTemplate);
    } // if

    return templateReference;
  }

  /**
   * Create a reference based on an instance of
   * {@link NdInstantiation}.
   *
   * @param pInstantiation the instantiation to create a reference for
   * @return A new instance of a class implementing
   *         {@link NdRepositoryItemReference} that will be used as the
   *         address for a template when rendering.
   */
  public NdRepositoryItemReference createReferenceForInstantiation (
      NdInstantiation pInstantiation) {
    NdRepositoryItemReference result;

    // This never returns null. An instantiation without a repository location is a runtime error.
    if (pInstantiation.getRepositoryLocation () != null) {
      result = new TemplateReference (pInstantiation.getRepositoryLocation ());
    }
    else {
      throw new NdTemplateRuntimeException(
          NdStrings.getString ("NullInstantiationLocation"));
    } // if

    return result;
  }

  /**
   * Create a reference to a parameter with the given name.
   *
   * @param pParameterName Parameter name
   *
   * @return A new instance of a class implementing
   *         {@link NdParameterReference}.
   */
  public NdParameterReference createParameterReference (
      String pParameterName) {
    // A new parameter reference is made on each call; none are cached.
    return new InternalParameterReference (pParameterName);
  }

  /**
   * Get a reference resolver appropriate for the specified type of reference.
   *
   * @return an implementation of
   *         {@link NdReferenceResolver} that will be used to resolve
   *         templates when rendering.
   */
  @Override
  public NdReferenceResolver getReferenceResolver () {
    // A fresh resolver is built on every call, because this factory keeps no resolver of its own.
    return new NullReferenceResolver ();
  }
}
