/*
 * Adds to the component-array base the parts shared by locations whose components are external
 * path segments: an absolute flag, slash-joined display and escaped serialization, and
 * strict-prefix containment. In debug mode the constructor rejects components holding '/', a
 * backslash, ':' or "..", so each component stays one segment; outside debug mode nothing is
 * checked.
 */
package com.quarilix.repository.naming;

import com.quarilix.util.NdSystemProperties;

abstract class AbstractExternalLocation extends ComponentArrayLocation {
    /**
     * Fixed at construction; toString and getSerializedLocation emit a leading '/' when it is set,
     * and equalsComponents in the base compares it.
     */
    private boolean absolute;

    /**
     * Throws on the first component containing a separator, colon or "..", so {"a", "b:c"} fails
     * on "b:c"; a null element makes indexOf throw NullPointerException.
     */
    private static void validateComponents(String[] components) {
        for (int i = 0; i < components.length; i++) {
            if (components[i].indexOf('/') != -1 ||
            		components[i].indexOf('\\') != -1 ||
            		components[i].indexOf(':') != -1 ||
                    components[i].indexOf("..") != -1) {
                throw new IllegalArgumentException(
                		NdStrings.formatOneArg("InvalidLocationComponent", components[i]));
            }
        }
    }

    AbstractExternalLocation(String[] components, boolean isAbsolute) {
        super(components);
        // Validation runs only when debug mode is enabled, so in other runs any string is stored
        // as given.
        if (NdSystemProperties.isDebugModeEnabled()) {
            validateComponents(components);
        }
        absolute = isAbsolute;
    }

    public String lastExternalComponent() {
        return getLastComponent();
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public boolean isInternal() {
        return false;
    }

    @Override
	public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (isAbsolute()) {
            buffer.append('/');
        }

        String[] comps = getComponentArray();
        for (int i = 0; i < comps.length; i++) {
            if (i != 0) {
                buffer.append('/');
            }
            buffer.append(comps[i]);
        }
        return buffer.toString();
    }

    /**
     * Joins components with '/' and escapes each backslash as two backslashes and each '/' as a
     * backslash plus '/', so the '/' separators stay unambiguous: absolute {"a/b", "c"} becomes
     * "/a\/b/c".
     */
    public String getSerializedLocation() {
        StringBuffer buffer = new StringBuffer();

        String[] comps = getComponentArray();
        if (isAbsolute()) {
            buffer.append('/');
        }

        for (int i = 0; i < comps.length; i++) {
            if (i != 0) {
                buffer.append('/');
            }

            char[] c = comps[i].toCharArray();
            for (int j = 0; j < c.length; j++) {
                if (c[j] == '\\') {
                    buffer.append('\\');
                    buffer.append('\\');
                } else if (c[j] == '/') {
                    buffer.append('\\');
                    buffer.append('/');
                } else {
                    buffer.append(c[j]);
                }
            }
        }
        return buffer.toString();
    }

	/**
	 * True only for another external location with strictly more components whose leading ones
	 * equal these; /x/y contains /x/y/z but not /x/y itself, and the absolute flags are not
	 * compared.
	 */
	@Override
	public boolean contains(NdLocation location) {
		boolean contains = false;
		
		if (location instanceof AbstractExternalLocation) {
			String[] components = getComponentArray();
			String[] locComponents = ((AbstractExternalLocation) location).
					getComponentArray();
			if (locComponents.length > components.length) {
				contains = true;
				
				for (int i = 0 ; i < components.length ; i++) {
					if (!components[i].equals(locComponents[i])) {
						contains = false;
						break;
					}
				}
			}
		}
		
		return contains;
	}
}
