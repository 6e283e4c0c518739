package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

import java.util.Vector;

/**
 * Describes how one instantiation name in the realm is formed from another
 * instantiation.
 */
public class NdDeploymentDescriptor {

	/**
	 * The reader treats only the exact value "false" as off, and the writer emits this attribute
	 * only when the flag is false. A missing attribute therefore round-trips as true.
	 */
	static final String USE_IN_GENERATION_ATTRIBUTE = "use-in-generation";

	private NdLocation instantiationName;
	private NdInstantiation instantiation;
	/**
	 * Never null. A null vector given to a constructor is stored as an empty array.
	 */
	private NdPathReplacement[] pathReplacements;
	private boolean useInGenerationFlag;

	/**
	 * Constructs an immutable description of how one instantiation in the realm
	 * is formed from another instantiation.
	 * 
	 * @param instantiation
	 *            the instantiation from which this descriptor's name was
	 *            derived
	 * @param pathReplacements
	 *            a vector of {@link NdPathReplacement NdPathReplacements}
	 *            detailing how to change the named descendants of the
	 *            instantiation to derive the new name (may be null)
	 * @param useInGeneration
	 *            indicates if this descriptor's instantiation name will be used
	 *            in generation
	 */
	public NdDeploymentDescriptor(
		NdInstantiation instantiation,
		Vector pathReplacements,
		boolean useInGeneration)
	{
		// This constructor sets only the instantiation and leaves instantiationName null. The
		// NdLocation constructors do the reverse, so one of the two getters always returns null.
		this.instantiation = instantiation;
		if (pathReplacements != null) {
			this.pathReplacements = new NdPathReplacement[pathReplacements
				.size()];
			// The elements are copied into a new array, so later changes to the caller's vector do
			// not affect this descriptor. An element that is not an NdPathReplacement throws
			// ArrayStoreException.
			pathReplacements.copyInto(this.pathReplacements);
		}
		else {
			this.pathReplacements = new NdPathReplacement[0];
		}
		this.useInGenerationFlag = useInGeneration;
	}

	/**
	 * Constructs an immutable description of how one instantiation in the realm
	 * is formed from another instantiation.
	 * @param instantiation
	 *            the instantiation from which this descriptor's name was
	 *            derived
	 * @param pathReplacements
	 *            a vector of {@link NdPathReplacement NdPathReplacements}
	 *            detailing how to change the named descendants of the
	 *            instantiation to derive the new name (may be null)
	 */
	public NdDeploymentDescriptor(
		NdInstantiation instantiation,
		Vector pathReplacements)
	{
		// Defaults to true, the same default the reader uses when the use-in-generation attribute
		// is absent.
		this(instantiation, pathReplacements, true);
	}

	/**
	 * Constructs an immutable description of how one instantiation in the realm
	 * is formed from another instantiation.
	 * 
	 * @param instantiationName
	 *            the name of this descriptor's instantiation
	 * @param pathReplacements
	 *            a vector of {@link NdPathReplacement NdPathReplacements}
	 *            detailing how to change the named descendants of the
	 *            instantiation to derive the new name (may be null)
	 * @param useInGeneration
	 *            indicates if this descriptor's instantiation name will be used
	 *            in generation
	 */
	public NdDeploymentDescriptor(
		NdLocation instantiationName,
		Vector pathReplacements,
		boolean useInGeneration)
	{
		this.instantiationName = instantiationName;
		if (pathReplacements != null) {
			this.pathReplacements = new NdPathReplacement[pathReplacements
				.size()];
			pathReplacements.copyInto(this.pathReplacements);
		}
		else {
			this.pathReplacements = new NdPathReplacement[0];
		}
		this.useInGenerationFlag = useInGeneration;
	}

	/**
	 * Constructs an immutable description of how one instantiation in the realm
	 * is formed from another instantiation.
	 * 
	 * @param instantiationName
	 *            the name of this descriptor's instantiation
	 * @param pathReplacements
	 *            a vector of {@link NdPathReplacement NdPathReplacements}
	 *            detailing how to change the named descendants of the
	 *            instantiation to derive the new name (may be null)
	 */
	public NdDeploymentDescriptor(
		NdLocation instantiationName,
		Vector pathReplacements)
	{
		this(instantiationName, pathReplacements, true);
	}

	/**
	 * Returns the name of this descriptor's instantiation.
	 * 
	 * @return the instantiation name
	 */
	public NdLocation getInstantiationName() {
		return instantiationName;
	}

	/**
	 * Returns the instantiation from which this descriptor's name was derived.
	 * 
	 * @return an instantiation
	 */
	public NdInstantiation getInstantiation() {
		return this.instantiation;
	}

	/**
	 * Returns immutable array of {@link NdPathReplacement NdPathReplacements}
	 * detailing how to change the named descendants of this instantiation to
	 * derive the new name.
	 * 
	 * @return an array of path replacements (may be empty, but not null)
	 */
	public NdPathReplacement[] getPathReplacements() {
		// Returns a fresh array each call, so callers cannot reorder or replace the stored
		// entries. The NdPathReplacement objects themselves are shared.
		NdPathReplacement[] copy =
			new NdPathReplacement[this.pathReplacements.length];

		System.arraycopy(
			this.pathReplacements,
			0,
			copy,
			0,
			copy.length);

		return copy;
	}

	/**
	 * When false, NdDeploymentSrlFactory skips this descriptor, and the single-instantiation
	 * generate returns null for it.
	 */
	public boolean useInGeneration() {
		return useInGenerationFlag;
	}
}
