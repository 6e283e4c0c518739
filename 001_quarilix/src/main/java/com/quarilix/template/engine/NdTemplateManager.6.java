package com.quarilix.template.engine;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 *  The NdTemplateManager manages instances of the NdTemplate class.
 */
public class NdTemplateManager implements NdWorkspaceListener, Lockable {

	private final TemplateXmlParser eventHandler;
    private final InstantiationParser instantiationParser;
    private NdWorkspace workspace;
    private int depth;
	private NdHashMap fixInProgress;

	public NdInstantiation loadInstantiation(NdLocation iLocation)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			// A null context makes buildInstantiation create one over the workspace.
			return loadInstantiation(iLocation, null);
	}

	public NdInstantiation loadInstantiation(NdLocation iLocation, NdWorkspaceItemLoadingContext iLoadingContext)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			// The lock is released even when loading throws.
			acquireLock();
			try {
				return loadInstantiationAt(iLocation, iLoadingContext);
			}
			finally {
				releaseLock();
			}
	}

	// Private method used by the other loadInstantiation methods.
	private NdInstantiation loadInstantiationAt(final NdLocation iLocation, NdWorkspaceItemLoadingContext iLoadingContext)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {

		// If a loading context wasn't provided, create one.

		if (iLoadingContext == null)
			iLoadingContext = new NdWorkspaceItemLoadingContext(workspace);

		// Translate location into the repository item whose content is
		// the desired instantiation.

		NdWorkspaceItem item;

		try {
			item = lookupWorkspaceItem(iLocation, getVersionToLoad(iLoadingContext, iLocation), iLoadingContext.allowsDeleted());
		}
		catch (ClassCastException instantiationException) {
            // The repository entry at the location is not an instantiation.
			try {
				NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();
				throw new NdTemplateException(NdStrings.format1("RepositoryEntryNotInstantiation", locationManager.translateLocation(iLocation)));
			}
			catch (NdRepositoryException repositoryException) {
                // We could not translate the location for whatever reason.
				throw new NdTemplateException(repositoryException);
			}
		}
		catch (NdRepositoryException repositoryException) {
            // If we had a problem (either we couldn't find an entry at
            // the location or we couldn't read it) throw an exception.
			throw new NdTemplateException(repositoryException);
		}

		return buildInstantiation(item, iLoadingContext);
	}


	/**
	 *  Load an instantiation from a repository item.
     *  @param  item    Represents an item that contains
     *      instantiation data.
	 *  @return The loaded instantiation.
	 *  @throws			NdTemplateException If repository
	 *      item is no an Innovator instance.
	 */
	public NdInstantiation loadInstantiation(NdWorkspaceItem item)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			acquireLock();
			try {
				return loadInstantiationFromItem(item);
			}
			finally {
				releaseLock();
			}
	}


	private NdInstantiation loadInstantiationFromItem(NdWorkspaceItem item)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			// Ensure that the repository item is an Innovator instantiation,

			NdRepositoryEntryAttribute attributes[];
			try {
				attributes = NdRepositorySupport.getRepositoryEntryAttributes(item,
									new String[] {"innovatorItemType"});
			}
			catch (NdRepositoryException repositoryException) {
				throw new NdTemplateException(repositoryException);
				}
			// The requested attribute is read from index 0. A missing or null value fails the
			// equals check, so the item is rejected.
			if (!"Innovator instance".equals(attributes[0].getAttbValue())) {
				// If the name cannot be read, the message is built with an empty name and the
				// repository error becomes the cause.
				String itemName = "";
				try {
					itemName = item.getName();
				}
				catch (NdRepositoryException ex) {
					throw new NdTemplateException(ex, NdStrings.format1("LoadRepositoryItemNotInnovatorInstance", itemName));
				}
				throw new NdTemplateException(NdStrings.format1("LoadRepositoryItemNotInnovatorInstance", itemName));
			}
			
			// Passing null makes buildInstantiation create a fresh loading context over the
			// workspace.
			return buildInstantiation(item, null);

		}


		private NdInstantiation buildInstantiation(NdWorkspaceItem item, NdWorkspaceItemLoadingContext iLoadingContext)
			throws NdTemplateException, NdTemplateLinkException {

				// If a loading context wasn't provided, create one.

				if (iLoadingContext == null)
					iLoadingContext = new NdWorkspaceItemLoadingContext(workspace);

				// Read the instantiation data from the repository item.

				String data;
				DeterminatorKey GUID;
				try {
					data = item.getContent().getData();
					GUID = getRepositoryItemGUID(item);
				}
				catch (NdRepositoryException repositoryException) {
                    // If we couldn't read the content of the repository item,
                    // throw an exception.
					throw new NdTemplateException(repositoryException);
				}

				NdInvalidInstantiationException ex = null;
				NdHashMap pendingPartialDeletions = null;  // problem node -> Boolean.TRUE

				NdInstantiation instantiation;
				try {
					instantiation = instantiationParser.parse(data);
				}
				catch (NdInvalidInstantiationException exception) {
					// Even when parsing fails, the partly built element from the exception is
					// linked. Its problem nodes go into a map used as a set, which is passed on to
					// the linker.
					instantiation = (NdInstantiation) exception.getElement();
					ex = exception;
					NdInstantiationElement[] problemNodes = ex.getProblemNodes();
					pendingPartialDeletions = new NdHashMap();
					for (int i = 0; i < problemNodes.length; i++) {
						pendingPartialDeletions.put(problemNodes[i], Boolean.TRUE);
					}
				}

				// Manager and loading context must be set before linking, because
				// linkInstantiation reads the loading context from the instantiation itself. The
				// same holds for each sub-instantiation below.
				instantiation.fixReference();
				instantiation.setRepositoryItemGUID(GUID, true);
				instantiation.setManager(this);
				instantiation.setLoadingContext(iLoadingContext);

				// Set the location in the repository from which the
				// Instantiation was loaded.
				try {
					instantiation.setRepositoryLocation(item.getLocation());
				}
				catch (NdRepositoryException repositoryException2) {
					throw new NdTemplateException(repositoryException2);
				}

				NdInstantiation subInstantiations [] = instantiation.getSubInstantiations();
				int subInstantiationCount = subInstantiations.length;
				for (int i = 0; i < subInstantiationCount; i++) {
					NdInstantiation subInstantiation = subInstantiations[i];
					subInstantiation.setManager(this);
					subInstantiation.setLoadingContext(iLoadingContext);
				}

				//
				// Now we link this instantiation to its template and sub-instantiation templates.
				//

				NdTemplateLinkException linkException = null;
				NdSubInstantiationException subInstantiationException = null;

				NdTemplate template = null;
				// buildInstantiation can be re-entered while this instantiation is being linked.
				// The counter makes sure only the outermost call, the one that brings depth back
				// to 0, calls flushPendingRemovals. The decrement sits in the finally block so
				// that a thrown link error cannot leave the counter raised.
				depth++;
				try {

					// Link the instantiation.

					try {
						linkInstantiation(instantiation, pendingPartialDeletions, false);
						template = instantiation.getTemplate();
					}
					catch (NdTemplateLinkException templateLE) {
						// The template carried by the exception may be null, for example when the
						// template could not be located at all.
						template = templateLE.getTemplate();
						linkException = templateLE;
					}
					catch (NdInvalidTemplateException ITE) {

						// The template that we found was invalid, create an exception and keep it around for later.

						template = ITE.getTemplate();
						Vector exceptions = new Vector();
						Vector problemElements = new Vector();
						exceptions.addElement(ITE);
						problemElements.addElement(instantiation);
						// An invalid template is wrapped as a link error with the instantiation as
						// its single problem element. Linking of sub-instantiations still goes
						// ahead.
						linkException = new NdTemplateLinkException(instantiation, template, problemElements, exceptions);

					}


					// Link the sub-instantiations.

					Vector problemSubInstantiations = new Vector();
					Vector exceptions = new Vector();
					for (int i = 0; i < subInstantiations.length; i++) {
						NdInstantiation subInstantiation = subInstantiations[i];
						try {
							linkInstantiation(subInstantiation, pendingPartialDeletions, false);
						}
						catch (NdTemplateLinkException templateLinkEx) {
                            // There was a template problem with this
                            // sub-instantiation.
							exceptions.addElement(templateLinkEx);
							problemSubInstantiations.addElement(subInstantiations[i]);
						}
						catch (Exception e) {
							exceptions.addElement(e);
							problemSubInstantiations.addElement(subInstantiations[i]);
						}
					}

					// The sub-instantiation exception stays null when all of them linked. In that
					// case null is what gets attached to the other exceptions.
					if (exceptions.size() > 0)
						subInstantiationException = new NdSubInstantiationException(instantiation, problemSubInstantiations, exceptions);

					// Attach the sub-instantiation problems to the other exceptions.

					if (ex != null)
						ex.setSubInstantiationException(subInstantiationException);

					if (linkException != null)
						linkException.setSubInstantiationException(subInstantiationException);

					// Only one error is thrown, in this order: parse error, template link error,
					// sub-instantiation error. The sub-instantiation error is attached to the
					// first two, so it is not lost when they take precedence.
					throwLinkErrors(linkException, ex, subInstantiationException);

				}
				finally {
					// Even if unsuccessful, set the template.
					if (template != null)
						instantiation.setTemplate(template);
					depth--;
					if (depth == 0)
						flushPendingRemovals();
				}

				return instantiation;
	}

	private void throwLinkErrors(NdTemplateLinkException linkException, NdInvalidInstantiationException ex, NdSubInstantiationException subInstantiationException)
		throws NdTemplateLinkException, NdSubInstantiationException, NdInvalidInstantiationException {
			if (ex != null)
				throw ex;

			if (linkException != null)
				throw linkException;

			if (subInstantiationException != null)
				throw subInstantiationException;
	}


	/**
	 * This never throws. Any exception from the parser, including runtime ones, is reported as
	 * false.
	 */
	public boolean isXMLContentValid(boolean isTemplate, String xmlContent) {
		try {
			if (isTemplate) {
				eventHandler.parseTemplate(xmlContent);
			} else {
				instantiationParser.parse(xmlContent);
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}	
	}

	public NdInstantiation loadInstantiation(String instantiationName, String deploymentName)
		throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException {

			NdLocation deploymentLoc = NdLocationFactory.createLocation(deploymentName);
			// Only the deployment name must be absolute. The instantiation name may be relative
			// and is interpreted by the deployment's transform.
			if (!deploymentLoc.isAbsolute()) {
				throw new NdTemplateException(NdStrings.format1("DeployNameNotGlobal", deploymentName));
			}
			NdDeployment deployment = loadDeployment(deploymentLoc);
			NdLocation instLoc = NdLocationFactory.createLocation(instantiationName);
			return deployment.transform(instLoc);

	}


	/**
	 *  Undo the linking performed in linkInstantiation.
     */
	public void unlink(final NdInstantiationElement node) {

		// Remove dynamic dependences related to the given node.

		final NdInstantiationElement instantiationRoot = node.getRootElement();
		try {
			// Dependence removal applies only when the root is an NdInstantiation. A failure here
			// does not stop the template links from being cleared below.
			if (instantiationRoot instanceof NdInstantiation)
				((NdInstantiation) instantiationRoot).removeDynamicDependence(node, true);
		}
		catch (NdInvalidInstantiationException iie) {
			// Ignored; unlinking goes on regardless.
		}

		// Remove links to template from the given node and all its children (recursively)

		try {
			node.accept(new NdInstantiationVisitor(){
				// Children are unlinked before their parent. Every structured node is cleared
				// relative to the same root captured above.
				public void visit(NdInstantiation instance) throws NdInstantiationException {
					NdInstantiationElement[] children = instance.getElements();
					for (int i=0; i<children.length; i++) {
						children[i].accept(this);
					}
					instance.setTemplate(null); // unlink sub-instantiations
				}
				public void visit(NdStructuredInstance instance) throws NdInstantiationException {
					NdInstantiationElement[] children = instance.getElements();
					for (int i=0; i<children.length; i++) {
						children[i].accept(this);
					}
					instance.linkTemplateElement(null, instantiationRoot);
				}
				public void visit(NdValuedInstance instance) {
					instance.linkTemplateElement(null, instantiationRoot);
				}
				public void visit(NdInstantiationList instance) throws NdInstantiationException {
					NdInstantiationElement[] children = instance.getElements();
					for (int i=0; i<children.length; i++) {
						children[i].accept(this);
					}
					instance.linkTemplateElement(null, instantiationRoot);
				}
			});
		} catch (NdInstantiationException ie) {
			// Ignored; unlinking is best effort.
		}

	}

	public void relink(NdInstantiation instantiation) throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
		// A relink runs with no pending partial deletions.
		linkInstantiation(instantiation, null, true);
	}

	private void linkInstantiation(NdInstantiation instantiation, NdHashMap pendingPartialDeletions, boolean relink)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			NdTemplate template = null;

			// The cast assumes the template reference is a repository item reference. Internal
			// references are rejected because the template must be found by global reference.
			NdRepositoryItemReference ref = (NdRepositoryItemReference) instantiation.getTemplateElementReference();
			if (ref.isInternal()) // an invalid type of reference
				throw new NdTemplateException(NdStrings.format2("InstantiationHasNonGlobalTemplateRef", instantiation.getName(), ref));

			try {
				template = loadTemplate(ref, instantiation.getLoadingContext());
			}
			catch (NdUnresolvableReferenceException ure) {
				// The identity check rewrites the message only when the missing reference is this
				// instantiation's own template reference. Failures on references found deeper keep
				// their original message.
				if (ure.getReference() == ref) // tailor the error more that we know which instantiation has trouble finding the template
					ure = new NdUnresolvableReferenceException(ref, NdStrings.format1("CouldNotLocateTemplateForInstantiation", instantiation.getDisplayName()));
				Vector nodes = new Vector();
				nodes.addElement(instantiation);
				Vector exceptions = new Vector();
				exceptions.addElement(ure);
				throw new NdTemplateLinkException(instantiation, null, nodes, exceptions);
			}
			catch (NdInvalidTemplateException invalidTempEx) {
				template = invalidTempEx.getTemplate();
				invalidTempEx.setInstantiation(instantiation);
				throw invalidTempEx;
			}
			catch (NdTemplateException TEx) {
				// Invalid template exceptions from below may arrive wrapped
				// in other exceptions.
				Throwable cause = TEx.getException();
				if (cause instanceof NdSubInstantiationException) {
					template = (NdTemplate) ((NdSubInstantiationException) cause).getContainer();
					Vector nodes = new Vector();
					nodes.addElement(instantiation);
					Vector exceptions = new Vector();
					exceptions.addElement(TEx);
					throw new NdTemplateLinkException(instantiation, template, nodes, exceptions);
				}
				else
					throw TEx;  // re-throw original template exception
			}
			finally {
				// Link whatever template was loaded, even if loading failed.
				if (template != null) {
					linkWithAutomaticFixes(instantiation, template, pendingPartialDeletions, relink);
				}
			}

		}

	    private void linkWithAutomaticFixes(NdInstantiation instantiation,
	    	NdTemplate     template,
	    	NdHashMap      pendingPartialDeletions,
	    	boolean        relink) throws NdTemplateLinkException {
		// First.......try linking.
		// Second......attempt to fix the instantiation.
		// Third.......if the instantiation was successfully fixed,
						  // call clearDynamicAbsoluteOverrides and relink.

		NdTemplateLinkException linkException = null;
		boolean sucessfulFix = false;

		try {
		    linkTemplate(instantiation, template, pendingPartialDeletions, relink);
		}
		catch (NdTemplateLinkException linkEx) {
		    // capture the link exception.
		    linkException = linkEx;
	    }
	    finally {
		    // This finally block also runs when the first link attempt threw, so fixes are
		    // attempted after a failed link too.
		    NdLocation instLocation = instantiation.getFullLocation();
			if (instLocation != null) {
				// Do not fix a location whose fix is already in progress.
				boolean fixing = fixInProgress.containsKey(instLocation);
				try {
					if (!fixing) {
						fixInProgress.put(instLocation, Boolean.TRUE);
						sucessfulFix = instantiation.applyAutomaticFixes();
					}
				}
				finally {
					// Only the call that added the marker removes it. This way a nested call
					// cannot clear the marker of an outer fix that is still in progress.
					if (!fixing)
						fixInProgress.remove(instLocation);
				}
			}
			else {
			    // With no full location there is no key for the re-entry guard, so fixes are
			    // applied unguarded.
			    sucessfulFix = instantiation.applyAutomaticFixes();
			}

			// After a successful fix, the first link error is dropped and the instantiation is
			// linked again. Any error from that second attempt is what propagates. If the fix
			// fails and the first link succeeded, the method returns normally.
			if (sucessfulFix) {
			    instantiation.clearDynamicAbsoluteOverrides();
			    linkTemplate(instantiation, template, pendingPartialDeletions, relink);
			}
			else {
			    // if the fix didn't work then re-throw
			    // the exception from the original linking attempt
			    if (linkException != null)
			        throw linkException;
			}

		    }

		}

		/*
		 * Links the instantiation to the template (via delegation to a visitor).
		 */
		void linkWithVisitor(NdInstantiation instantiation, NdTemplate template, NdHashMap pendingPartialDeletions, boolean relink, boolean linkSubInstantiations) throws NdTemplateLinkException {
			TemplateLinker visitor = new TemplateLinker(instantiation, template, relink, linkSubInstantiations);
			visitor.link(pendingPartialDeletions);
		}

		void linkTemplate(NdInstantiation instantiation, NdTemplate template, NdHashMap pendingPartialDeletions, boolean relink) throws NdTemplateLinkException {
			linkWithVisitor(instantiation, template, pendingPartialDeletions, relink, true);
		}

	/**
	 *  Store an instantiation into a repository item.
     *  @param  instantiation   The instantiation.
     *  @param  item    The repository item that should contain the data.
     *  @param  directory   The directory containing the repository item.
     */
	public void saveInstantiation(NdInstantiation instantiation, NdRepositoryDirectory directory, NdRepositoryItem item)
		throws NdRepositoryException {

		// Make sure the repository item will be a valid Innovator instantiation.
		NdRepositoryEntryAttribute attributes[] = NdRepositorySupport.getRepositoryEntryAttributes(item,
                                            new String[] {"innovatorItemType"});

		// Saving into an item of another type is refused before anything is written.
		if (! "Innovator instance".equals(attributes[0].getAttbValue()))
			throw new NdRepositoryException(NdStrings.format3("SaveRepositoryItemNotInnovatorInstance", instantiation.getName(), item.getName(), directory.getName()));

		writeInstantiationItem(instantiation, item);
	}

	public void saveInstantiation(NdInstantiation instantiation, NdLocation location)
		throws NdRepositoryException {
			acquireLock();
			try {
				saveInstantiationAt(instantiation,location);
			}
			finally {
				releaseLock();
			}
		}

		private void saveInstantiationAt(NdInstantiation instantiation, NdLocation location)
			throws NdRepositoryException {

				// Create a new repository item (or use the existing one) and save the instantiation to it.

				NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();

				NdRepositoryItem item;

				try { 
					item = (NdRepositoryItem) NdRepositorySupport.lookupEntry(workspace, location);
				}
				catch (ClassCastException instantiationException) {
                    // The repository entry at the location is not an instantiation.
					throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotInstantiation", locationManager.translateLocation(location)));
				}

				// No entry at the location means a new item is created with the instantiation item
				// type.
				if (item == null) {
					try {
						item = createRepositoryItem(location, "Innovator instance");
					}
					catch (ClassCastException instantiationException3) {
						// Failed to create an instantiation, though there is something in the way.
						throw new NdRepositoryException(NdStrings.format1("UnableToCreateEntry", locationManager.translateLocation(location)));
					}
				}

				// Update the location in the repository from which the
				// Instantiation was loaded or deployed.
				instantiation.setRepositoryLocation(location);
				// The repository location is set before writing, so the location stored with the
				// instantiation matches the item written.
				writeInstantiationItem(instantiation, item);
			}

		/**
		 *  Store an instantiation into a repository item.
         *  @param  instantiation   The instantiation to save
         *  @param  physicalLocation    The physical location of the repository item into which
         *      the instantiation should be saved.
         */
		public void saveInstantiation(NdInstantiation instantiation, String physicalLocation)
			throws NdRepositoryException {
				acquireLock();
				try {
					NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();
					NdLocation location = locationManager.translatePhysicalLocation(physicalLocation);
					// This goes through the locking overload, so the lock is acquired again while
					// this method already holds it.
					saveInstantiation(instantiation,location);
				}
				finally {
					releaseLock();
				}
			}

		private void writeInstantiationItem(NdInstantiation instantiation, NdRepositoryItem item)
			throws NdRepositoryException {

				NdLocation newLocation = NdRepositorySupport.getLocation(item);
				NdRepositoryItemReference instantiationRef = instantiation.getRepositoryItemReference();
				// If the instantiation's reference already resolves somewhere else, the resolver
				// entry is moved to the new item. A reference that resolves nowhere is left
				// unregistered.
				NdLocation oldLocation = resolveReference(instantiationRef);
				if ((oldLocation != null) && (!newLocation.equals(oldLocation))) {
					NdReferenceResolver scope = getReferenceResolver();
					scope.removeReference(instantiationRef, oldLocation);
					scope.addReference(instantiationRef, newLocation);
				}

				// Validate first, but still save an invalid instantiation and report afterwards.

				NdInvalidInstantiationException ex = null;
				// Validation errors are held back so that the content and attributes are still
				// written. The error is thrown only after the item is fully updated.
				try {
					new InstantiationValidator().validate(instantiation);
				}
				catch (NdInvalidInstantiationException ex2) {
					ex = ex2;
				}

				NdInstantiationWriter writer = getInstantiationWriter();
				item.setContent(new NdRepositoryItemContent(writer.getText(instantiation, true)));

				NdReference templateRef = instantiation.getTemplateElementReference();
				// The template reference text and the GUID are stored as item attributes, the GUID
				// in DeterminatorKey.DEFAULT_FORMAT.
				NdRepositoryEntryAttribute attributes[] = new NdRepositoryEntryAttribute[2];
				attributes[0] = new NdRepositoryEntryAttribute("innovatorTemplateRef", templateRef.toString());
				attributes[1] = new NdRepositoryEntryAttribute("guid", instantiation.getRepositoryItemGUID().format(DeterminatorKey.DEFAULT_FORMAT));

				item.getContainerDirectory().setRepositoryEntryAttributes(item, attributes);

				// Source nodes are reset only after content and attributes have been written.
				instantiation.resetSourceNodes();

				if (ex != null) {
					throw new NdRepositoryException(ex);
				}
			}

		public void deleteRepositoryEntry(NdLocation location) throws NdRepositoryException {
			acquireLock();
			try {
				NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(workspace, location);
				// A missing entry is not an error. Entries that are neither items nor directories
				// are left untouched.
				if (entry == null) {
						return; // nothing to do
				}

				if (entry instanceof NdRepositoryItem)
					workspace.removeRepositoryItem((NdRepositoryItem) entry);
				else if (entry instanceof NdRepositoryDirectory)
					workspace.removeRepositoryDirectory((NdRepositoryDirectory) entry);
			}
			finally {
				releaseLock();
			}
		}

	public Calendar getItemLastModified(String physicalLocation) throws NdRepositoryException {
		NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();
		NdLocation location = locationManager.translatePhysicalLocation(physicalLocation);
		NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(workspace, location);
		// Missing entries and directories both raise an error. Only items carry a last-modified
		// time.
		if (entry == null)
			throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotFound", TemplateLocationNames.describeLocation(location, workspace)));
		else if (entry instanceof NdRepositoryItem) {
			Date lastModified = ((NdRepositoryItem) entry).getLastModified();
			Calendar calendar = NdCalendar.safeCalendarGetInstance();
			calendar.setTime(lastModified);
			return calendar;
		}
		else
			throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotItem", TemplateLocationNames.describeLocation(location, workspace)));
	}

}
