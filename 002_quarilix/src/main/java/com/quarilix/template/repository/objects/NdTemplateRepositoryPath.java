package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdGlobalName;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements a slash delimited path within and between template regions and
 * templates.
 */

public class NdTemplateRepositoryPath {

	/**
	 * Components are held in order, first to last.
	 */
	private String components[];

	public NdTemplateRepositoryPath(String component) {

		components = new String[]{component};
	}

	/**
	 * The array passed in is stored as is, not copied, so later changes to it show through this
	 * path and its hashCode.
	 */
	public NdTemplateRepositoryPath(String components[]) {

		this.components = components;
	}

	/**
	 * Every Vector element must be a String, or copyInto throws ArrayStoreException.
	 */
	NdTemplateRepositoryPath(Vector componentsVector) {

		components = new String[componentsVector.size()];
		componentsVector.copyInto(components);
	}

	/**
	 * @return the number of components in the path
	 */
	public int getComponentCount() {

		return components.length;
	}

	/**
	 * @return an array of the components in the path
	 */
	public String[] getComponents() {

		// Returns the internal array itself, so writing into it alters this path.
		return components;
	}

	/**
	 * @return true if this path has no components, otherwise false.
	 */
	public boolean isEmpty() {

		if (getComponentCount() != 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return a new path will all but the first component
	 */
	public NdTemplateRepositoryPath stripFirstComponent() {

		// Needs at least one component: on an empty path count - 1 is -1 and the allocation throws
		// NegativeArraySizeException. Example: a/b/c gives b/c.
		int count = getComponentCount();
		String array[] = new String[count - 1];
		System.arraycopy(components, 1, array, 0, count - 1);
		return new NdTemplateRepositoryPath(array);
	}

	/**
	 * @return a new path will all but the last component
	 */
	public NdTemplateRepositoryPath stripLastComponent() {

		// Same precondition as stripFirstComponent; a/b/c gives a/b.
		int count = getComponentCount();
		String array[] = new String[count - 1];
		System.arraycopy(components, 0, array, 0, count - 1);
		return new NdTemplateRepositoryPath(array);
	}

	/**
	 * Appends a component to this path. This path is not modified; instead, this
	 * method returns a new path with the added component.
	 * 
	 * @return a new path with the added component
	 */
	public NdTemplateRepositoryPath append(String component) {

		// Example: a/b with c appended gives a/b/c, while this path keeps its two components.
		int count = components.length;
		String array[] = new String[count + 1];
		System.arraycopy(components, 0, array, 0, count);
		array[count] = component;
		return new NdTemplateRepositoryPath(array);
	}

	/**
	 * @return a path containing the template repository element rooted path.
	 */
	public static NdTemplateRepositoryPath getPathFromRoot(
			NdTemplateRepositoryElement element)
			throws NdTemplateRepositoryException {

		// Collects names from the element upward, inserting each parent at the front, so root r,
		// directory d and element e yield r/d/e.
		Vector componentsVector = new Vector();
		componentsVector.addElement(element.getElementName());

		while (element.getParentDirectory() != null) {
			element = element.getParentDirectory();
			componentsVector.insertElementAt(element.getElementName(), 0);
		}

		// The walk stops at the first element without a parent; if that is not a root, the element
		// is detached and no path is returned.
		if (!(element instanceof NdTemplateRepositoryRoot)) {
			throw new NdTemplateRepositoryException(NdStrings.formatOne(
					"NotRooted", element.getElementName()));
		}

		return new NdTemplateRepositoryPath(componentsVector);
	}

	NdRepositoryEntryName toEntryName(NdRepositoryEntryNameManager manager)
			throws NdTemplateRepositoryException {

		try {
			NdRepositoryEntryName entryName = manager.createName();

			// Components are appended in order, so the entry name follows the path from first to
			// last.
			for (int elementID = 0; elementID < components.length; elementID++) {
				String component = components[elementID];
				entryName.appendNameComponent(component);
			}
			return entryName;
		} catch (NdRepositoryException error) {
			throw new NdTemplateRepositoryException(error);
		}
	}

	NdGlobalName toGlobalName(NdRepository repository)
			throws NdTemplateRepositoryException {

		try {
			return new NdGlobalName(repository, toEntryName(repository
					.getRepositoryEntryNameManager()));
		} catch (NdTemplateException error) {
			throw new NdTemplateRepositoryException(error);
		}
	}

	public int hashCode() {

		// Summing hashes ignores order, so a/b and b/a share a code and only equals tells them
		// apart. Equal paths always have equal sums, and int overflow simply wraps.
		int code = 0;

		for (int i = 0; i < components.length; i++) {
			code += components[i].hashCode();
		}
		return code;
	}

	public boolean equals(Object object) {

		if (this == object)
			return true;
		if (!(object instanceof NdTemplateRepositoryPath))
			return false;
		String pathComponents[] = ((NdTemplateRepositoryPath) object).components;

		if (components.length != pathComponents.length)
			return false;

		// Compares component by component with String.equals, so matching is case-sensitive.
		for (int i = 0; i < components.length; i++) {
			if (!components[i].equals(pathComponents[i]))
				return false;
		}
		return true;
	}

	public String toString() {

		// Joins with '/' and adds no leading or trailing slash; an empty path gives an empty
		// string.
		StringBuffer buffer = new StringBuffer();

		for (int component = 0; component < components.length; component++) {
			if (component != 0) {
				buffer.append('/');
			}
			buffer.append(components[component]);
		}
		return buffer.toString();
	}

	public static NdTemplateRepositoryPath fromString(String pathString) {

		// Null in gives null out, not an empty path.
		if (pathString == null) {
			return null;
		}

		Vector componentsVector = new Vector();

		// StringTokenizer drops empty tokens, so /a//b/ parses to a and b, and an empty or
		// all-slash string gives an empty path; a component holding '/' does not survive toString
		// then fromString.
		StringTokenizer tokenizer = new StringTokenizer(pathString, "/");

		while (tokenizer.hasMoreTokens()) {
			componentsVector.addElement(tokenizer.nextToken());
		}

		return new NdTemplateRepositoryPath(componentsVector);
	}
}
