package com.quarilix.verifier;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * Implementation of NdVerificationMessageArg interface.
 */
public class NdVerificationMessageArgImpl implements NdVerificationMessageArg {

    private final String displayName;
    private final NdExternalAstNode node;

    /**
     * Constructs instance only with display name.
     *
     * @param aDisplayName string to be used for message formatting.
     */
    public NdVerificationMessageArgImpl(String aDisplayName) {
        NdAssert.assertNotNull(aDisplayName);
        this.displayName = aDisplayName;
        // No AST node, so getNode returns null.
        this.node = null;
    }

    /**
     * Constructs instance with display name and AST node
     *
     * @param aDisplayName string to be used for message formatting.
     *
     * @param aNode an AST node to be used with an argument.
     */
    public NdVerificationMessageArgImpl(String aDisplayName, NdExternalAstNode aNode) {
        NdAssert.assertNotNull(aDisplayName);
        this.displayName = aDisplayName;
        // Unlike the node-only constructor, aNode may be null here.
        this.node = aNode;
    }


    /**
     * Constructs instance with AST node
     *
     * @param aNode an AST node to be used with an argument.
     */
    public NdVerificationMessageArgImpl(NdExternalAstNode aNode) {
        NdAssert.assertNotNull(aNode);
        // The display name is read once, at construction, and is not refreshed from the node
        // afterwards.
        this.displayName = aNode.getDisplayName();
        this.node = aNode;
    }

    /**
     * Gets the string to be used for message formatting.
     *
     * @return string to be used for message formatting.
     */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * Gets optional AST node represented by an argument.
     *
     * @return AST node represented by an argument, or null if
     *         AST node is not available.
     */
    public NdExternalAstNode getNode() {
        return node;
    }

    /**
     * Returns a string representation of the argument
     * @return a string representation of the argument.
     */
    public String toString() {
        if (node == null) {
            return displayName;
        }

        // Angle brackets mark arguments bound to an AST node. Example: "<Customer>" with a node,
        // "Customer" without one.
        return "<" + displayName + ">";
    }


    /**
	 * Returns true if "other" is an instance with the same display name.
	 * @param o is object to be tested for equivalence with this.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o == null || !(o instanceof NdVerificationMessageArgImpl)) {
			return false;
		}

		// The node is ignored. Two arguments with the same display name but different nodes are
		// equal.
		return ((NdVerificationMessageArgImpl)o).displayName.equals(displayName);
	}

    /**
     * Returns a hashcode for this object
     */
    public int hashCode()
    {
        // Uses only the display name, matching equals.
        return displayName.hashCode();
    }

}
