/*
 * Records release tracking data when a PROM project or directory is released from a source to a
 * target. For projects, findSourceReferenceElement locates the source's "Source Reference"
 * management property. The fill helpers then write location, version, release time, filter
 * location, connection arguments and optionally repository name into named value holders beneath
 * its "value" child. Finally the source gets the isReleased attribute. Directories have no value
 * holders, so the same data is written directly as entry attributes. loadFilterConfig separately
 * turns a filter instance's generated XML section into an extractor filter configuration.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.dynobj.xml.NdXmlConfigurationLoader;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.deploy.NdRomExtractorFilterConfig;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.properties.NdPromEntryManagementPropertiesHolder;
import com.quarilix.util.NdSystemProperties;

import java.util.Enumeration;
import java.util.Hashtable;

public class NdPromReleaseTrackingUtil {

	private static final String TRUE_STRING = "true";
	public static final String SOURCE_REFERENCE_PROP_NAME = "Source Reference";
	/**
	 * Marker attribute written onto a source entry each time a release is recorded for it; shared
	 * by the project and directory paths.
	 */
	private final static NdRepositoryEntryAttribute RELEASED_ATTRIBUTE
	  = new NdRepositoryEntryAttribute(
			"isReleased",
			TRUE_STRING);

	/**
	 * Returns null when valueHolder is null, has no children, or its first child is not named
	 * "value". Otherwise it returns the first child of that "value" element whose name matches and
	 * which is an NdValuedInstance. A matching child of another type is skipped and the search
	 * continues.
	 */
	private static NdValuedInstance findValuedChild(NdInstantiationElement valueHolder,
			String name) {
		NdValuedInstance result = null;

		if (valueHolder == null) {
			return result;
		}
		NdInstantiationElement[] valueHolderChildren = valueHolder.getElements();

		if ((valueHolderChildren.length == 0)
		 || !"value"
		 .equals(valueHolderChildren[0].getTemplateElementReference().toString())) {

			return result;
		}
		valueHolderChildren = valueHolderChildren[0].getElements();

		for (int i=0; i<valueHolderChildren.length; i++) {
			String elementName =
				valueHolderChildren[i].getTemplateElementReference().toString();

			if (name.equals(elementName)) {

				if (valueHolderChildren[i] instanceof NdValuedInstance) {
					result = (NdValuedInstance) valueHolderChildren[i];
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A missing or non-valued child is silently ignored, so callers get no signal that a field was
	 * not written.
	 */
	private static void setValuedChild(NdInstantiationElement  valueHolder, String name, String value) {
		NdValuedInstance child = findValuedChild(valueHolder, name);

		if (child != null) {
			child.setValue(value);
		}
	}

	/**
	 * Returns false and writes nothing when there is no value holder. Otherwise it fills location,
	 * version and release time and returns true. Every caller except fillReleaseInfoFromEntry
	 * ignores the result.
	 */
	private static boolean fillReleaseInfo(NdRomEntry targetEntry,
	  NdInstantiationElement sourceReferenceValueHolder) {
		boolean result = false;

		if (sourceReferenceValueHolder != null) {
			String location = targetEntry.getLocation().toString();
			String version = null;
			try {
				// If the version id cannot be read, versionVH is set to null rather than the whole
				// release being aborted.
				version = targetEntry.getVersionId();
			} catch (NdRomException rme) {
				;
			}
			// The release date is stored as the decimal string of milliseconds since the epoch,
			// not a formatted date.
			String dateSec = (System.currentTimeMillis()+"");

			setValuedChild(sourceReferenceValueHolder, "locationVH", location);
			setValuedChild(sourceReferenceValueHolder, "versionVH", version);
			setValuedChild(sourceReferenceValueHolder, "releaseDateVH", dateSec);
			result = true;
		}
		return result;
	}

	private static String getDifferentRepositoryName(NdPromProject target, NdPromProject source) {

		// A repository name is only recorded when target and source live in different workspaces;
		// otherwise null is written into repositoryNameVH.
		if (target.getWorkspace().equals(source.getWorkspace())) {
			return null;
		}
		return target.getRomConnectionContext().getRepositoryConnection().getName();
	}

	private static Hashtable getRepositoryConnectionArgs(NdPromProject target, NdPromProject source) {

		if (target.getWorkspace().equals(source.getWorkspace())) {
			return null;
		}
		NdRomConnectionContext rcc = target.getRomConnectionContext();
		NdWorkspace workspace = rcc.getWorkspace();
		NdWorkspaceConnection wsc = (NdWorkspaceConnection) workspace.getRepositoryConnection();
		// Reads the arguments of the storage connection behind the target workspace, then strips
		// credentials from that same table when they are not to be persisted.
		Hashtable result = workspace.getWorkspaceConnectionManager()
		 .getStorageWorkspaceConnection(wsc)
		 .getConnectionArgs();

		removeCredentialsIfNotPersisted(rcc, result);

		return result;
	}

	private static void removeCredentialsIfNotPersisted(NdRomConnectionContext rcc, Hashtable map) {
		boolean persistCreds = true;

		// An explicit persist flag in the connection arguments wins: only the exact string "true"
		// keeps credentials, so "TRUE" or "yes" removes them.
		if (map.containsKey("com_quarilix_repository_persist_credentials")) {
			persistCreds = TRUE_STRING
			 .equals(map.get("com_quarilix_repository_persist_credentials"));
		} else {

			try {

				// Without an explicit flag, a version-controlled repository defers to its
				// versioning connection's setting. A non-versioned repository keeps the default of
				// persisting.
				if (rcc.isVersionControlledRepository()) {
					NdVersioningRepositoryConnection conn = rcc
					 .getConfiguration()
					 .getRepositoryConfig()
					 .getRepositoryVersionManagerConfig()
					 .getVersioningRepositoryConnection();

					// This test is false only when conn is null, in which case the default of
					// persisting is kept.
					if (conn instanceof NdVersioningRepositoryConnection) {
						persistCreds = conn.isPersistCredentials();
					}
				}
			} catch (NdRomException ex) {

				// If the repository kind cannot be determined, the error is only printed in debug
				// mode and credentials are kept.
				if (NdSystemProperties.isDebugModeEnabled()) {
					System.err.println("Error attempting to determine if repository is versioned");
				}
			}
		}

		if (!persistCreds) {
			Enumeration keys = map.keys();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();

				// Only the username and password keys are dropped; all other connection arguments
				// are kept in the table.
				if (key.equals("com_quarilix_repository_username")
				 || key.equals("com_quarilix_repository_password")) {
					map.remove(key);
				}
			}
		}
	}

	private static void fillSourceReferenceFields(NdPromProject target, NdPromInstance filterInst,
	  NdInstantiationElement sourceReferenceValueHolder, NdPromProject source,
	  boolean fillRepositoryName) {

		if (sourceReferenceValueHolder != null) {
			// For a same-workspace release the arguments are null, so toPropertyString yields ""
			// and repositoryAccessVH is set to an empty string.
			String repositoryConnectionParams = toPropertyString(
			 getRepositoryConnectionArgs(target, source));
			String filterLoc = null;

			// With no filter instance, filterVH is set to null.
			if (filterInst != null) filterLoc = filterInst.getItem().getLocation().toString();
			setValuedChild(sourceReferenceValueHolder, "filterVH", filterLoc);
			setValuedChild(sourceReferenceValueHolder, "repositoryAccessVH",
			  repositoryConnectionParams);

			if (fillRepositoryName) {
				setValuedChild(sourceReferenceValueHolder, "repositoryNameVH",
				  getDifferentRepositoryName(target, source));
			}
		}
	}

	/**
	 * Simplistic hashtable to property string conversion routine.
	 *
	 * @param table keys are expected to be strings; values are converted with
	 * String.valueOf(). May be null, in which case an empty string is returned.
	 * @return Returns a string formatted by one key/value pair per line.  Format within line
	 * is PROPERTY_NAME||PROPERTY_VALUE.  For example:<br><br>
	 *
	 * key1||val1<br>
	 * key2||val2<br>
	 * key3||val3
	 */
	private static String toPropertyString(Hashtable table) {
		// Each entry becomes one line, so {user=a, port=1} yields "user||a\nport||1\n" in the
		// table's enumeration order, which is not sorted. Keys that are not Strings make the cast
		// throw ClassCastException.
		StringBuffer result = new StringBuffer("");

		if (table != null) {
			Enumeration keys = table.keys();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();

				result.append(key); result.append("||"); result.append(String.valueOf(table.get(key)));
				result.append("\n");
			}
		}
		return result.toString();
	}


	/**
	 * Determines the appropriate Release metadata values to fill into the
	 * source reference attributes and sets them appropriately based on the
	 * target entry.
	 * It also sets the isReleased mark on the source entry.
	 * @throws NdRomException
	 */
	private static void applyReleaseAttributesWithName(
	  NdInstantiationElement sourceReferenceValueHolder,
	  NdPromProject projectForReleasedEntry,
	  NdPromInstance filterConfigInstance,
	  NdPromProject projectForSourceEntry) throws NdRomException {


		// The value holder is filled before the isReleased attribute is set. When the source has
		// no Source Reference element, only the isReleased attribute is written.
		fillReleaseInfo(projectForReleasedEntry, sourceReferenceValueHolder);
		fillSourceReferenceFields(projectForReleasedEntry, filterConfigInstance,
		  sourceReferenceValueHolder, projectForSourceEntry, true);
		projectForSourceEntry.setEntryAttributes(new NdRepositoryEntryAttribute[] {RELEASED_ATTRIBUTE});
	}

	private static void applyReleaseAttributesWithoutName(NdInstantiationElement sourceReferenceValueHolder,
	  NdPromProject projectForReleasedEntry, NdPromInstance filterConfigInstance,
	  NdPromProject projectForSourceEntry) throws NdRomException {

		// Identical to the named variant except that repositoryNameVH is left untouched.
		fillReleaseInfo(projectForReleasedEntry, sourceReferenceValueHolder);
		fillSourceReferenceFields(projectForReleasedEntry, filterConfigInstance,
		  sourceReferenceValueHolder, projectForSourceEntry, false);
		projectForSourceEntry.setEntryAttributes( new NdRepositoryEntryAttribute[] { RELEASED_ATTRIBUTE });
	}

	private static void setDirectoryReleaseAttributes(NdRomDirectory releasedEntry,
	  NdRomMutableDirectory sourceEntry) throws NdRomException {

		// Same location, version and date rules as fillReleaseInfo, but written to the source
		// directory's attributes under the managementProperty.Source Reference prefix.
		String location = releasedEntry.getLocation().toString();
		String version = null;
		try {
			version = releasedEntry.getVersionId();
		} catch (NdRomException rme) {
			;
		}
		String dateSec = (System.currentTimeMillis()+"");
		NdRepositoryEntryAttribute locationAttr = new NdRepositoryEntryAttribute(
		  "managementProperty.Source Reference.locationVH", location);
		NdRepositoryEntryAttribute versionAttr = new NdRepositoryEntryAttribute(
		  "managementProperty.Source Reference.versionVH", version);
		NdRepositoryEntryAttribute releaseDateAttr = new NdRepositoryEntryAttribute(
		  "managementProperty.Source Reference.releaseDateVH", dateSec);

		// All four attributes, including isReleased, are written in a single setEntryAttributes
		// call.
		sourceEntry.setEntryAttributes(new NdRepositoryEntryAttribute[] {
		  locationAttr, versionAttr, releaseDateAttr, RELEASED_ATTRIBUTE
		});
	}

	private static String generateXmlSection(NdPromInstance configInstance)
	  throws NdTemplateException, NdTemplateResolveException {
		return configInstance.generateSection("xml");
	}

	/**
	 * Returns null both when the child is missing and when its value is null; callers cannot tell
	 * the two apart.
	 */
	static String getValuedChildValue(NdInstantiationElement valueHolder, String name) {
		NdValuedInstance val = findValuedChild(valueHolder, name);
		return val != null ? val.getValue() : null;
	}

	/**
	 * Returns the first top-level management property element named "Source Reference". It returns
	 * null when there is none, when the entry has no management properties, or when reading them
	 * throws NdRomException.
	 */
	static NdInstantiationElement findSourceReferenceElement(NdPromEntryManagementPropertiesHolder entry) {
		NdInstantiationElement result = null;

		try {
			NdInstantiation inst = entry.getEntryManagementProperties();

			if (inst != null) {
				NdInstantiationElement[] children = inst.getElements();

				for (int i=0; i<children.length; i++) {

					if (SOURCE_REFERENCE_PROP_NAME
					  .equals(children[i].getTemplateElementReference().toString())) {
						return children[i];
					}
				}
			}
		} catch (NdRomException rme) {
			;
		}
		return result;
	}

	static void markReleasedWithName(NdPromProject releasedProject,
	  NdPromInstance filterInst, NdPromProject source) throws NdRomException {

		applyReleaseAttributesWithName(findSourceReferenceElement(source), releasedProject,
		  filterInst, source);
	}

	static void markReleasedWithoutName(NdPromProject releasedProject,
	  NdPromInstance filterInst, NdPromProject source) throws NdRomException {

		applyReleaseAttributesWithoutName(findSourceReferenceElement(source), releasedProject,
		  filterInst, source);
	}

	static void markDirectoryReleased(NdRomDirectory releasedElem,
	  NdRomMutableDirectory source) throws NdRomException {

		setDirectoryReleaseAttributes(releasedElem, source);
	}

	/**
	 * Returns false when the source has no Source Reference element, in which case nothing is
	 * written.
	 */
	static boolean fillReleaseInfoFromEntry(NdPromEntry rel, NdPromEntry source) {
		return fillReleaseInfo(rel, findSourceReferenceElement(source));
	}

	/**
	 * Returns null when the instance generates no XML section. Template, resolve and configuration
	 * failures are each rethrown wrapped in an NdRomException.
	 */
	static NdRomExtractorFilterConfig loadFilterConfig(NdPromInstance configInstance)
	  throws NdRomException {
		NdRomExtractorFilterConfig result = null;

		try {
			String sectionContents = generateXmlSection(configInstance);

			if (sectionContents != null) {
				ClassLoader cls = NdPromReleaseTrackingUtil.class.getClassLoader();
				NdDefaultClassLoadingContext ctxt = new NdDefaultClassLoadingContext(cls);
				NdXmlConfigurationLoader loader = NdXmlConfigurationLoader.getXmlConfigurationLoader(ctxt);

				// Lets the XML loader resolve short element names to classes in the deploy package
				// by prefixing them with this package path.
				loader.addClassSearchPrefix("com.quarilix.template.repository.deploy.Nd");
				result = (NdRomExtractorFilterConfig) loader
				 .load(new StringBuffer(sectionContents));
			}
			return result;
		} catch (NdTemplateException te) {
			throw new NdRomException(te);
		} catch (NdTemplateResolveException tre) {
			throw new NdRomException(NdStrings.getString("ErrorResolvingFilterContent"), tre);
		} catch (NdConfigurationException ce) {
			throw new NdRomException(NdStrings.getString("ErrorLoadingFilterConfiguration"), ce);
		}
	}
}
