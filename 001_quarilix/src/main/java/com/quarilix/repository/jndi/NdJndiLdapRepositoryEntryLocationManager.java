package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Jndi LDAP Repository Entry Location Manager converts location to component names and vice versa
 * for Jndi-LDAP repositories. Location is the full hierarchical location of the RepositoryEntry, for
 * example, "//recycle/component level 1/component level 2/target".
 */
public class NdJndiLdapRepositoryEntryLocationManager extends NdJndiRepositoryEntryLocationManager {

	private static final String PATH_SEPARATOR = "/";
	private static final char PATH_SEPARATOR_CHAR = '/';

	/**
	 * Converts a physical (hierarchical) location to an NdLocation.
	 */
    public NdLocation translatePhysicalLocation(String physicalLocation) throws NdRepositoryException {
		String[] components;

		// A location containing "/" is a hierarchical path; otherwise it is a
		// comma-separated distinguished name whose terms are in reverse order.

		boolean isAbsolute = false;
		Vector terms = new Vector();
		// An empty location has no slash, so it yields no terms and is treated as relative.
		if (physicalLocation.indexOf(PATH_SEPARATOR) >= 0) {
			// A leading slash marks the location as absolute; StringTokenizer drops empty
			// segments, so "//a/b" gives terms a and b.
			isAbsolute = (physicalLocation.charAt(0) == PATH_SEPARATOR_CHAR);

			StringTokenizer tokenizer = new StringTokenizer(physicalLocation, PATH_SEPARATOR);
			while (tokenizer.hasMoreTokens()) {
				// Get the component
				String term = tokenizer.nextToken();
				terms.addElement(term);
			}

		} else {
			// Distinguished names list the leaf first, so each term loses its attribute name and
			// the order is reversed: "dsnInnovatorComponent=t,dsnInnovatorComponent=b" gives b, t.
			isAbsolute = false;
			Vector extTerms = new Vector();
			StringTokenizer tokenizer = new StringTokenizer(physicalLocation, ",");
			while (tokenizer.hasMoreTokens()) {
				// Get the component
				String term = tokenizer.nextToken();
				extTerms.addElement(getComponentName(term));
			}

			// reverse
			for (int i = extTerms.size()-1; i >= 0; i--) {
				terms.addElement(extTerms.elementAt(i));
			}
		}

		// Now create the correct NdLocation terms from component names
		components = new String[terms.size()];
		terms.copyInto(components);
		return NdLocationFactory.createLocation(components, isAbsolute);
	}

	/**
	 * Translates an NdLocation to a non-hierarchical location specifically
	 * for JNDI LDAP repositories. The components are written in reverse order;
	 * the result takes the form
	 * "dsnInnovatorComponent=target,dsnInnovatorComponent=component level 2,
	 * dsnInnovatorComponent=component level 1", or
	 * "cn=target,dsnInnovatorComponent=component level 2,dsnInnovatorComponent=component level 1",
	 * where the former is used for "attribute-based" repositories and the latter is used for
	 * "referenceable-based" repositories.
	 */
	public String translateLocation(NdLocation loc) throws NdRepositoryException {
		String result = "";
		String[] components = loc.getComponents();

		// A location without components translates to an empty string
		if (components.length == 0) {
			return result;
		}

		// OK so we reverse the components
		for (int i = components.length-1; i >= 0; i--) {
			// Only the leaf uses the type-specific attribute; the others always use
			// dsnInnovatorComponent. Components a, b give "cn=b,dsnInnovatorComponent=a" for
			// referenceable-based.
			if (i != components.length-1) {
				result = result + ",";
				result = result + "dsnInnovatorComponent=" + components[i];
			} else {
				if (getRepositoryType().equals("attribute-based")) {
					result = result + "dsnInnovatorComponent=" + components[i];
				} else if (getRepositoryType().equals("referenceable-based")) {
					result = result + "cn=" + components[i];
				}
			}
		}
		return result;
	}

	public String getComponentName(String term) {
		String res = term;

		// Only a leading attribute name and one "=" are stripped, so "dsnInnovatorComponent=x"
		// gives "x"; in attribute-based repositories a "cn=" term is returned unchanged.
		if (getRepositoryType().equals("attribute-based")) {
			// Strip the "dsnInnovatorComponent" attribute name from the term
			if (res.startsWith("dsnInnovatorComponent")) {
				res = res.substring(res.indexOf("dsnInnovatorComponent") + "dsnInnovatorComponent".length());
				if (res.startsWith("=")) {
					res = res.substring(1);
				}
			}
		} else if (getRepositoryType().equals("referenceable-based")) {
			// Both prefixes are accepted here because only the leaf of a referenceable-based name
			// uses cn.
			if (res.startsWith("cn")) {
				res = res.substring(res.indexOf("cn") + 2);
				if (res.startsWith("=")) {
					res = res.substring(1);
				}
			} else if (res.startsWith("dsnInnovatorComponent")) {
				res = res.substring(res.indexOf("dsnInnovatorComponent") + "dsnInnovatorComponent".length());
				if (res.startsWith("=")) {
					res = res.substring(1);
				}
			}
		}
		return res;
	}
}
