/*
 * Holds an entry name as an ordered list of string components that can be appended to, trimmed
 * from the end and copied out as an array. Every read or change of the list happens while holding
 * this object's monitor, so the copies used by getNameComponents and toString are consistent
 * snapshots even under concurrent appends.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Vector;

public class NdFileRepositoryEntryName
		implements
			NdRepositoryEntryName {
	
	private Vector nameComponents;
	
	NdFileRepositoryEntryName() {
		this.nameComponents = new Vector();
	}

	public void appendNameComponent(String nameComponent)
			throws NdRepositoryException {
		synchronized (this) {
			this.nameComponents.addElement(nameComponent);
		}
	}

	public void removeLastNameComponent() throws NdRepositoryException {
		synchronized (this) {
			// Removing from an empty name is a silent no-op rather than an error.
			if (this.nameComponents.size() > 0) {
				this.nameComponents.removeElementAt(this.nameComponents
						.size() - 1);
			}
			return;
		}
	}

	/**
	 * @see com.quarilix.repository.base.NdRepositoryEntryName#getNameComponents()
	 */
	public String[] getNameComponents() throws NdRepositoryException {
		return copyNameComponents();
	}

	String[] copyNameComponents() {
		String[] nameComponentsCopy = null;
		synchronized (this) {
			nameComponentsCopy = new String[this.nameComponents.size()];
			this.nameComponents.copyInto(nameComponentsCopy);
		}
		return nameComponentsCopy;
	}

	public String toString() {
		StringBuffer nameBuffer = new StringBuffer();
		String nameComponents[] = this.copyNameComponents();
		nameBuffer.append("NdFileRepositoryEntryName[");
		// Components are joined with dots, so ["/", "a", "b"] prints as
		// NdFileRepositoryEntryName[/.a.b].
		for (int i = 0; i < nameComponents.length; i++) {
			if (i > 0)
				nameBuffer.append(".");
			nameBuffer.append(nameComponents[i]);
		}
		nameBuffer.append("]");
		return nameBuffer.toString();
	}
}
