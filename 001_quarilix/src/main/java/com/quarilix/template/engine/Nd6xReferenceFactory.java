package com.quarilix.template.engine;

import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.objects.base.ReferenceCache;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdSystemProperties;

/**
 * Implementation of {@link com.quarilix.repository.naming.NdReferenceFactory}
 * that constructs GUID-based template and parameter references.
 */
public class Nd6xReferenceFactory implements NdReferenceFactory {
  /**
   * Only "guid" is requested, so index 0 of the returned attributes is the only slot read.
   */
  private static final String[] guidAttributeNames = { "guid" };

  private NdReferenceResolver referenceResolver;

  // caches references by their string form
  private ReferenceCache referenceCache;

  private NdTemplateManager templateManager;

  public Nd6xReferenceFactory (NdTemplateManager pTemplateManager) {
    // When not given explicitly, the resolver type comes from a system property.
    this (pTemplateManager, NdSystemProperties.isThreadedResolverEnabled ());
  }

  public Nd6xReferenceFactory (NdTemplateManager pTemplateManager,
                               boolean pThreadedResolution) {
    this.templateManager = pTemplateManager;
    // The resolver is chosen once here, and getReferenceResolver returns it for the factory's
    // whole lifetime. It receives this before referenceCache is assigned, so a resolver
    // constructor must not create references through this factory.
    if (pThreadedResolution) {
      referenceResolver = new TemplateIndexer (this);
    }
    else {
      referenceResolver = new WorkspaceReferenceResolver (this);
    } // if
    // References are kept here so that repeated lookups of the same string can return the same
    // reference object.
    referenceCache = NdWeakReferenceFactory.getInstance ()
                                           .createCache (101, 1.0F);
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
    NdTemplate rootTemplate;
    DeterminatorKey rootGUID;
    NdLocation internalLocation;

    rootTemplate = pTemplate.getRootTemplate ();
    rootGUID = rootTemplate.getRepositoryItemGUID ();
    // Every reference carries the root template's GUID. Only nested templates add their path as
    // the internal location; the root itself gets null.
    if (rootTemplate != pTemplate) {
      internalLocation = pTemplate.getPath ();
    }
    else {
      internalLocation = null;
    } // if

    return new TypedTemplateReference (rootGUID, internalLocation);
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
    // An instantiation is always addressed by its own GUID and never by an internal location.
    return new TypedTemplateReference (
        pInstantiation.getRepositoryItemGUID (), null);
  }

  /**
   * Create a reference to a template stored in a repository.
   *
   * @param pLocation The GUID of the template, optionally followed by a
   *                  '.' and an internal location.
   *
   * @return An instance of {@link TypedTemplateReference} that will
   *         be used as the address for a template when rendering.
   */
  public NdRepositoryItemReference createRepositoryItemReference (
      String pLocation) {
    TypedTemplateReference reference;
    int separatorIndex;

    // The cache is keyed by the whole input string, so "guid" and "guid.path" are separate
    // entries.
    reference = (TypedTemplateReference) referenceCache.get (pLocation);
    if (reference == null) {
      // The string is split at the first '.', so "abc.x.y" gives GUID "abc" and internal location
      // "x.y". A GUID therefore cannot contain a '.'.
      separatorIndex = pLocation.indexOf ('.');
      if (separatorIndex == -1) {
        // getOrCreateReference caches under this same key, so no put is needed here.
        reference = getOrCreateReference (pLocation);
      }
      else {
        // The plain-GUID reference is looked up or cached first, so a later lookup of the bare
        // GUID reuses it.
        reference = getOrCreateReference (pLocation.substring (0, separatorIndex));
        reference = reference.withLocation (NdLocationFactory.createInternalLocation (
            pLocation.substring (separatorIndex + 1)));
        referenceCache.put (pLocation, reference);
      } // if
    } // if

    return reference;
  }

  private TypedTemplateReference getOrCreateReference
      (String pGUID) {
    TypedTemplateReference reference;

    reference = (TypedTemplateReference) referenceCache.get (pGUID);
    if (reference == null) {
      reference = new TypedTemplateReference (DeterminatorKey.fromString (pGUID));
      referenceCache.put (pGUID, reference);
    } // if

    return reference;
  }

  /**
   * Create a reference to a template stored in a repository.
   *
   * @param pLocation   The location (full path) to the template that this
   *                    reference points to.
   * @param pRepository The repository containing the template
   *
   * @return A new instance of {@link TypedTemplateReference} that will
   *         be used as the address for a template when rendering, or
   *         {@code null} if the repository has no entry at the location.
   *
   * @throws com.quarilix.repository.base.NdRepositoryException
   *          if there is an error
   *          encountered while interrogating the provided repository, or
   *          if the entry has no GUID.
   */
  public NdRepositoryItemReference createRepositoryItemReference (
      NdLocation pLocation,
      NdRepository pRepository) throws NdRepositoryException {
    // actual repository address to locate a template
    NdLocation templateRepositoryLocation;
    NdLocation templateInternalLocation;
    TypedTemplateReference reference;
    NdRepositoryEntry entry;
    DeterminatorKey templateGUID;
    NdRepositoryEntryAttribute[] repositoryEntryAttributes;

    reference = null;
    // The internal location is kept for the new reference, while the repository lookup uses only
    // the path components.
    templateInternalLocation = pLocation.getInternalLocation ();
    if (templateInternalLocation != null) {
      templateRepositoryLocation =
          NdLocationFactory.createLocation (pLocation.getComponents (),
                                                          pLocation.isAbsolute ());
    }
    else {
      templateRepositoryLocation = pLocation;
    } // if
    entry = NdRepositorySupport.lookupEntry (
        pRepository,
        templateRepositoryLocation);
    // A location with no entry returns null, but an entry that exists without a usable GUID
    // throws.
    if (entry != null) {
      repositoryEntryAttributes =
          NdRepositorySupport.getRepositoryEntryAttributes (entry,
                                                             guidAttributeNames);
      // This covers an empty attribute array, a null attribute and a null value alike.
      if ((repositoryEntryAttributes.length > 0) &&
          (repositoryEntryAttributes [0] != null) &&
          (repositoryEntryAttributes [0].getAttbValue () != null)) {
        templateGUID =
            DeterminatorKey.fromString (repositoryEntryAttributes [0].getAttbValue ());
        reference = new TypedTemplateReference (templateGUID,
                                                templateInternalLocation);
      }
      else {
        throw new NdRepositoryException (
            NdStrings.format1 ("NoGUIDForLocation", pLocation));
      } // if
    } // if

    return reference;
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
    return new InternalParameterReference (pParameterName);
  }

  /**
   * Get a reference resolver appropriate for the specified type of reference.
   *
   * @return an implementation of
   *         {@link com.quarilix.repository.naming.NdReferenceResolver} that will be used to resolve
   *         templates when rendering.
   */
  public NdReferenceResolver getReferenceResolver () {
    // The same instance is returned on every call, unlike the location-based factory.
    return referenceResolver;
  }

  /**
   * Returns the template manager this factory was created for.
   */
  NdTemplateManager getTemplateManager () {
    return templateManager;
  }
}
