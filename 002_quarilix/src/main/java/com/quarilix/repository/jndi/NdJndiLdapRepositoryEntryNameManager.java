package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A concrete implementation of the {@link NdRepositoryEntryNameManager} interface for
 * the LDAP service. Names are parsed either as components separated by a
 * <code>'/'</code> character or as comma-separated LDAP distinguished names.
 */
public class NdJndiLdapRepositoryEntryNameManager extends NdJndiRepositoryEntryNameManager {
	public static final String SEPARATOR = "/";

	NdJndiLdapRepositoryEntryNameManager() {
		super();
	}

	/**
	 * Create an empty name.
	 */
	public NdRepositoryEntryName createName() throws NdRepositoryException {
		return new NdJndiLdapRepositoryEntryName();
	}

	/**
	 * Converts a string into a {@link NdRepositoryEntryName} instance. The supplied string
	 * name is parsed into a new {@link NdRepositoryEntryName} and each parsed component of the
	 * name is appended to the name or sub-context.
	 * <p>
	 * Names are parsed according to the separator character, where name composites are
	 * appended to the end of the name. For example, if the separator character is "/"
	 * and the string is "the/quick/brown", the parsed name will have its first name component
	 * set to "the", its second name component set to "quick" and its third name component
	 * set to "brown".
	 * </p>
	 * @param nameString The string representation of the name to convert.
	 *
	 * @return The <code>NdJndiLdapRepositoryEntryName</code> instance that was created as
	 * a result of parsing the supplied string name.
	 */
	public NdRepositoryEntryName createName(String nameString) throws NdRepositoryException {
		NdRepositoryEntryName name = createName();
		// Any '/' selects slash parsing; otherwise the string is read as a comma-separated
		// distinguished name. Example: in referenceable-based mode "cn=c,dsnInnovatorComponent=b"
		// gives [b, c].
		if(nameString.indexOf(SEPARATOR) >= 0) {
			// Each name component is separated by the separator character
			StringTokenizer st = new StringTokenizer(nameString, SEPARATOR);
			while(st.hasMoreTokens()) {
				name.appendNameComponent(st.nextToken());
			}
		} else {
			StringTokenizer st = new StringTokenizer(nameString, NdJndiLdapSchema.DSN_SEPARATOR);
			Vector compVector = new Vector();
			String tmpToken;
			while(st.hasMoreTokens()) {
				tmpToken = st.nextToken();
				compVector.addElement(getComponentName(tmpToken));
			}
			// Distinguished name components run from leaf to root, so append them in reverse
			for(int i = compVector.size()-1; i >= 0; i--) {
				name.appendNameComponent((String) compVector.elementAt(i));
			}
		}
		// Empty input, or input made only of separators, ends up as a single empty component.
		if(name.getNameComponents().length == 0) {
			// Name must contain at least one component...
			name.appendNameComponent("");
		}
		return name;
	}

	/**
	 * Converts a {@link NdRepositoryEntryName} instance into a string representation. Only
	 * the given name components are inspected. Each name component is written as an
	 * attribute assignment, separated by commas, where child name segments appear to the left.
	 * For example, if the <code>NdRepositoryEntryName</code> of a referenceable-based
	 * repository has a first-level child entry name of "the", a second-level child entry name
	 * of "quick", and a third-level child entry name of "brown", the corresponding string
	 * representation will look like "cn=brown,dsnInnovatorComponent=quick,dsnInnovatorComponent=the".
	 *
	 * @param name The {@link NdRepositoryEntryName} instance to convert to it's string representation.
	 *
	 * @return The string representation of the supplied <code>NdRepositoryEntryName</code>.
	 */
	public String convertName(NdRepositoryEntryName name) throws NdRepositoryException {
		String rlt = "";
		String[] str = ((NdJndiLdapRepositoryEntryName) name).getComponentArray();
		// The single-empty-component name that createName builds for empty input maps back to the
		// empty string.
		if(str.length == 1 && "".equals(str[0])) return rlt;
		// Walks from the deepest component to the root so the leaf comes first. In
		// referenceable-based mode only the leaf uses cn. Example: [the, quick] gives
		// "cn=quick,dsnInnovatorComponent=the".
		for(int i = str.length-1; i >= 0; i--) {
			if(i != str.length-1) {
				rlt += NdJndiLdapSchema.DSN_SEPARATOR;
				rlt += NdJndiLdapSchema.ENTRY_DSN_ATTB + "=" + str[i];
			}
			else { // i.e. the last one
				if(getRepositoryType().equals("attribute-based")) {
					rlt += NdJndiLdapSchema.ENTRY_DSN_ATTB + "=" + str[i];
				} else if(getRepositoryType().equals("referenceable-based")) {
					rlt += NdJndiLdapSchema.ENTRY_CN_ATTB + "=" + str[i];
				}
			}
		}
		return rlt;
	}

	/**
	 * Return whether this repository entry name manager supports Extended Name
	 * @return whether this repository entry name manager supports Extended Name
	 */
	public boolean supportsExtended() {
		return false;
	}

	/**
	 * Strips a leading attribute name and its '=' from one DN component. Example:
	 * "dsnInnovatorComponent=quick" gives "quick". In attribute-based mode a "cn=" prefix is kept,
	 * and other types pass text through unchanged.
	 */
	public String getComponentName(String componentName) {
		String rlt = componentName;

		if(getRepositoryType().equals("attribute-based")) {
			if(rlt.startsWith(NdJndiLdapSchema.ENTRY_DSN_ATTB)) {
				// startsWith makes indexOf return 0 here, so exactly the prefix is cut.
				rlt = rlt.substring(rlt.indexOf(NdJndiLdapSchema.ENTRY_DSN_ATTB) +
						NdJndiLdapSchema.ENTRY_DSN_ATTB.length());
				if(rlt.startsWith("=")) {
					rlt = rlt.substring(1);
				}
			}
		} else if(getRepositoryType().equals("referenceable-based")) {
			// First check for common name...
			if(rlt.startsWith(NdJndiLdapSchema.ENTRY_CN_ATTB)) {
				rlt = rlt.substring(rlt.indexOf(NdJndiLdapSchema.ENTRY_CN_ATTB) +
					NdJndiLdapSchema.ENTRY_CN_ATTB.length());
				if(rlt.startsWith("=")) {
					rlt = rlt.substring(1);
				}
			} else if(rlt.startsWith(NdJndiLdapSchema.ENTRY_DSN_ATTB)) {
				rlt = rlt.substring(rlt.indexOf(NdJndiLdapSchema.ENTRY_DSN_ATTB) +
					NdJndiLdapSchema.ENTRY_DSN_ATTB.length());
				if(rlt.startsWith("=")) {
					rlt = rlt.substring(1);
				}
			}
		}
		return rlt;
	}

}
