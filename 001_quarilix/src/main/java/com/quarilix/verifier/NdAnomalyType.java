package com.quarilix.verifier;

/**
 * An interface for anomaly type descriptions.
 */
public interface NdAnomalyType extends NdVerifierComponent {

	/**
	 * Used when a severe couldn't-happen event has occurred. (e.g. severe pattern matching exception)
	 */
	public static final int INTERNAL_ERROR = -1;

	/**
	 * Used when the user has a logical ordering of rules or concepts is clearly incorrect.
	 */
	public static final int USER_ERROR = -2;

	/**
	 * Used when the user has made use of a (rare, newly-introduced, old, deprecated) feature that needs to be brought to their attention.
	 */
	public static final int USER_WARNING = -3;

	/**
	 * Information severity.
	 */
	public static final int INFO = 0;

	/**
	 * Warning severity.
	 */
	public static final int WARNING = 1;
	
	/**
	 * Error severity.
	 */
	public static final int ERROR = 2;
	
	public String getName();
	
	public String getId();

	public String getDescription();
	
	/**
	 * INFO, WARNING and ERROR run from 0 to 2; the negative constants mark error categories.
	 */
	public int getSeverity();
	
	/**
	 * Returns the enabled state held before the call.
	 */
	public boolean setEnabled(boolean enabled);
	
	public boolean isEnabled();
	
	/**
	 * True when this type or one of its children is enabled.
	 */
	public boolean isAnomalyOrChildEnabled();
		
	public String getMessageId();
}
