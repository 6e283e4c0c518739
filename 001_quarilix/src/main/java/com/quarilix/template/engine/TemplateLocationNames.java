package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * 
 * 
 * Utility class for converting template and parameter references to readable
 * location paths.
 */
public class TemplateLocationNames {
	/**
	 * Returns a readable location path for the template referenced by the
	 * parameter.
	 * 
	 * @param param
	 *            the {@link NdAbstractParameter} to describe
	 * 
	 * @return the location description
	 */
	public static String describeParameter(NdAbstractParameter param) {
		NdTemplate containingTemplate = param.getContainingTemplate();
		NdRepository repository = containingTemplate.getManager()
				.getRepository();
		try {
			NdTemplate template;
			try {
				template = param.getTemplateReference().lookupTemplate(
						containingTemplate);
			} catch (NdInvalidTemplateException e) {
				template = e.getTemplate();
			}
			NdLocation location = template.getFullLocation();
			return (location != null) ? buildLocationPath(location, repository,
					template) : getTemplateLabel(template);
		} catch (NdTemplateException e) {
			return describeReference(param.getTemplateReference(), repository);
		} catch (NdRepositoryException e) {
			return param.getTemplateReference().toString();
		}
	}

	/**
	 * Returns a readable location path for the template referenced by the
	 * supplied reference, relative to the root template for the provided
	 * element.
	 * 
	 * @param ref
	 *            the {@link NdRepositoryItemReference} to describe
	 * @param elem
	 *            an element from which to get the template manager
	 * 
	 * @return the location description
	 */
	public static String describeElementReference(NdContentElement elem,
			NdRepositoryItemReference ref) {
		// Walks up to the topmost element. That element is cast to NdContentSection, so it must be
		// one.
		NdContentElement parent = elem;
		while ((elem = parent.getParent()) != null) {
			parent = elem;
		}
		NdTemplate containingTemplate = ((NdContentSection) parent)
				.getTemplate();
		NdRepository repository = containingTemplate.getManager()
				.getRepository();
		try {
			NdTemplate template;
			try {
				template = ref.lookupTemplate(containingTemplate);
			} catch (NdInvalidTemplateException e) {
				template = e.getTemplate();
			}
			NdLocation location = template.getFullLocation();
			return (location != null) ? buildLocationPath(location, repository,
					template) : getTemplateLabel(template);
		} catch (NdTemplateException e) {
			return describeReference(ref, repository);
		} catch (NdRepositoryException e) {
			return ref.toString();
		}
	}

	/**
	 * Returns a readable location path for the template relative to the
	 * repository root.
	 * 
	 * @param template
	 *            the template to describe
	 * 
	 * @return the readable template path
	 */
	public static String describeTemplate(NdTemplate template) {
		NdRepository repository = template.getManager().getRepository();
		try {
			NdLocation location = template.getFullLocation();
			return (location != null) ? buildLocationPath(location, repository,
					template) : getTemplateLabel(template);
		} catch (NdRepositoryException e) {
			return template.getStorageName();
		}
	}

	/**
	 * Returns a readable location path for the supplied location.
	 * 
	 * @param location
	 *            the location to describe
	 * @param repository
	 *            the repository through which locations will be translated
	 * 
	 * @return the readable location path
	 */
	public static String describeLocation(NdLocation location,
			NdRepository repository) {
		try {
			// Paths are built from the repository root, so relative locations, and any location
			// when no repository is given, are returned as their plain string.
			return (location.isAbsolute() && repository != null) ? buildLocationPath(
					location, repository, null)
					: location.toString();
		} catch (NdRepositoryException e) {
			return location.toString();
		}
	}

	/**
	 * Returns a readable location path for the supplied path.
	 * 
	 * @param path
	 *            the path string to describe
	 * @param repository
	 *            the repository through which locations will be translated
	 * 
	 * @return the readable location path
	 */
	public static String describePath(String path, NdRepository repository) {
		return describeLocation(NdLocationFactory.createLocation(path),
				repository);
	}

	/**
	 * Returns a readable location path for the supplied reference.
	 * 
	 * @param reference
	 *            the reference to describe
	 * @param repository
	 *            the repository through which locations will be translated
	 * 
	 * @return the readable location path
	 */
	public static String describeReference(NdReference reference,
			NdRepository repository) {
		try {
			// Only a location can be walked through the repository. Other references use toString.
			if (reference instanceof NdLocation) {
				return buildLocationPath((NdLocation) reference, repository,
						null);
			} else {
				return reference.toString();
			}
		} catch (NdRepositoryException e) {
			return reference.toString();
		}
	}

	/**
	 * Translates the supplied location to a readable location path.
	 */
	private static String buildLocationPath(NdLocation location,
			NdRepository repository, NdTemplate template)
			throws NdRepositoryException {
		StringBuffer buffer = new StringBuffer();
		String[] components = location.getComponents();
		// The walk starts at the repository itself, and each entry reached before the last
		// component is cast to a directory.
		NdRepositoryEntry repositoryEntry = repository;
		for (int i = 0; i < components.length; i++) {
			NdRepositoryDirectory repositoryDirectory = (NdRepositoryDirectory) repositoryEntry;
			repositoryEntry = repositoryDirectory
					.lookupRepositoryEntry(components[i]);
			// Once a component is not found, it and the rest are appended raw. For example, a/b/c
			// with b missing gives "/" + name of a + "/b/c".
			if (repositoryEntry == null) {
				for (int j = i; j < components.length; j++) {
					buffer.append('/');
					buffer.append(components[j]);
				}
				NdLocation internal = location.getInternalLocation();
				if (internal != null) {
					buffer.append('.');
					buffer.append(internal);
				}
				return buffer.toString();
			}
			buffer.append('/');
			String displayName = getDisplayName(repositoryDirectory,
					repositoryEntry);
			// The name used is the display attribute if present, then the root template's name for
			// the last component, then the raw component.
			if (displayName != null) {
				buffer.append(displayName);
			} else if (i >= components.length - 1 && template != null) {
				buffer.append(template.getRootTemplate()
						.getNameForErrorMessage());
			} else {
				buffer.append(components[i]);
			}
		}
		// The internal part follows a '.', shown with the template's name when a template is
		// given.
		NdLocation internal = location.getInternalLocation();
		if (internal != null) {
			buffer.append('.');
			if (template != null) {
				buffer.append(template.getNameForErrorMessage());
			} else {
				buffer.append(internal);
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the display name of the repository entry from its attributes.
	 * 
	 * @param directory
	 *            the directory holding the entry
	 * @param entry
	 *            the entry to get the name of
	 * 
	 * @return the display name of the entry, or null if it has none
	 */
	private static String getDisplayName(NdRepositoryDirectory directory,
			NdRepositoryEntry entry) throws NdRepositoryException {
		NdRepositoryEntryAttribute[] attributes = directory
				.getRepositoryEntryAttributes(entry);
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].getAttbId().equals("innovatorDisplayName"))
				return (attributes[i].getAttbValue());
		}
		return (null);
	}

	private static String getTemplateLabel(NdTemplate template) {
		String name = template.getNameForErrorMessage();
		// When there is no name for error messages, the proposed storage name is used instead.
		if (name == null) {
			name = template.proposeStorageName(template.getContainingTemplate());
		}
		return name;
	}
}
