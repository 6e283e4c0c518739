/*
 * Reports that an SRL class has an inheritance problem with a named superclass. A BomClass2
 * wrapper given at construction marks the problem as circular, and getMessage picks the circular
 * or general message key from that flag. Subclasses involved can be collected with addSubclass and
 * read back as an array.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;

import java.util.Vector;

public class NdPromSrlClassInheritanceException extends NdRomException {

	private NdPromSrlClassContent srlClass;
	private String superclassName;
	private BomClass2 externalClassWrapper;
	private boolean circular;
	private Vector subclassList;

	NdPromSrlClassInheritanceException(NdPromSrlClassContent srlClass, String superclassName) {
		this(srlClass, superclassName, (BomClass2) null);
	}

	NdPromSrlClassInheritanceException(NdPromSrlClassContent srlClass, String superclassName,
			BomClass2 wrapper) {
		this.srlClass = srlClass;
		this.superclassName = superclassName;
		this.externalClassWrapper = wrapper;
		// The circular flag is fixed here; clearExternalClassWrapper later does not change it.
		this.circular = wrapper != null;
	}

	boolean hasExternalClassWrapper() {
		return externalClassWrapper != null;
	}

	BomClass2 getExternalClassWrapper() {
		return externalClassWrapper;
	}

	void clearExternalClassWrapper() {
		externalClassWrapper = null;
	}

	public NdPromSrlClassContent getSrlClass() {
		return srlClass;
	}

	public String getSuperclassName() {
		return superclassName;
	}

	public NdPromSrlClassContent[] getSubclasses() {
		// Returns an empty array when addSubclass was never called, and otherwise a copy of the
		// list in insertion order.
		if (subclassList == null) {
			return new NdPromSrlClassContent[0];
		}
		NdPromSrlClassContent[] subclasses = new NdPromSrlClassContent[subclassList.size()];
		subclassList.copyInto(subclasses);
		return subclasses;
	}

	void addSubclass(NdPromSrlClassContent subclass) {
		if (subclassList == null) {
			subclassList = new Vector();
		}
		subclassList.addElement(subclass);
	}

	public String getMessage() {
		String superName = getSuperclassName();
		// A null superclass name is reported as "object".
		if (superName == null) {
			superName = "object";
		}
		return (circular)
				? NdStrings.formatTwo("CircularInheritanceProblems", srlClass.getNameContent(), superName)
				: NdStrings.formatTwo("ClassHasInheritanceProblems", srlClass.getNameContent(), superName);
	}
}
