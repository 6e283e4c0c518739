package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Vector;

/**
 * Global names are sequences of name components separated by forward slash (/).
 * A global name can be of two flavors:
 *
 * - Just a file (e.g.: /a/b/c) in which case the name points to a full template
 * - A subpath (e.g.: /a/b/c.x.y) in which case the last chunk is referred as subpath 
 * The constructor that takes in an entryname never parses a sub-path. 
 * This is because the repository entry name will already have managed the splitting up 
 * into component array.
 */
public class NdGlobalName extends NdName implements Cloneable 
{
    /**
     * Null, not an empty array, means no sub path; hasSubPath and equals rely on that.
     */
    private String[] nameComponents;
    private String[] subPathComponents;

    private NdRepositoryEntryNameManager entryNameManager;

    /**
     * Constructor will try to split the name into name components and subpath. Note that
     * the given name is only split if the flag "splitSubPath" is set to true.
     * @param repository name repository to connect the Global Name with.
     * @param components name components for this name.
     * @param splitSubPath true if the name in the name compnonents need to be split into sub path.
     */
    NdGlobalName(NdRepository repository, Vector components, boolean splitSubPath) throws NdTemplateException {

        // With a null repository the manager stays null, and getEntryName cannot be used.
        if (repository != null) {
            entryNameManager = repository.getRepositoryEntryNameManager();
        }

        // The vector must hold at least one component, or reading the last chunk throws
        // ArrayIndexOutOfBoundsException.
        nameComponents = new String [components.size()];
        components.copyInto(nameComponents);

        // try to split th name into name components and sub path if, if desired.
        final String lastChunk = nameComponents[nameComponents.length -1];
        // The split happens at the first dot. For example, "c.x.y" becomes name "c" and sub path
        // {"x", "y"}. Without splitSubPath, the dots stay in the name.
        final int pos = lastChunk.indexOf('.');
        if (pos != -1 && splitSubPath) {
            nameComponents[nameComponents.length -1] = lastChunk.substring(0, pos);
            parseSubPath(lastChunk.substring(pos + 1));
        } else {
            subPathComponents = null;
        }
    }

    /**
     * Creates a new Ndglobal Name by copying the name of another and adding subpath to it.
     * @param otherName other name whose name components are to be copied from. 
     * @param subPathComponents sub path components to be added to name component.
     */
    NdGlobalName(NdGlobalName otherName, String[] subPathComponents) {
        // The manager is shared while both arrays are copied, so later changes to either name's
        // arrays do not affect the other.
        entryNameManager = otherName.entryNameManager;
        nameComponents = new String[otherName.nameComponents.length];
        System.arraycopy(otherName.nameComponents, 0, nameComponents, 0, nameComponents.length);

        this.subPathComponents = new String [subPathComponents.length];
        System.arraycopy(subPathComponents, 0, this.subPathComponents, 0, this.subPathComponents.length);
    }

    /**
     * This constructor exists for cloneing purposes. 
     * If a sub path is specified, this constructor will not re-parse it.
     * @param nameComponents list of name components
     * @param subPathComponents sub path components. Could be null, if there aren't any.
     * @param entryNameManager the repository entry name manager to create new 
     *        NdRepositoryEntryName objects when the getEntryName method is called.
     */
    private NdGlobalName(String[] nameComponents, String[] subPathComponents, NdRepositoryEntryNameManager entryNameManager) {
        // Arrays are stored without copying; clone and stripSubPath pass fresh copies.
        this.nameComponents = nameComponents;
        this.subPathComponents = subPathComponents;

        this.entryNameManager = entryNameManager;
    }

     /**
      * Parse the sub path name.
      * Parsing means to break it into pieces using dots as seperators. 
      * @param sPath string for the expected sub path name.
      */
    private void parseSubPath(String sPath) {
        final Vector desc = new Vector();
        final int max = sPath.length();
        // parse the complete sub path
        int npos = 0;
        // For example, "x.y" gives {"x", "y"}, "x..y" gives {"x", "", "y"}, and "x." gives {"x"}.
        // An empty string gives a zero-length array that is not null.
        while (npos != max) {
            int pos = sPath.indexOf('.', npos);
            if (pos == -1) {
                // last component
                desc.addElement(sPath.substring(npos));
                break;
            }
            // otherwise, cut up the string. 
            desc.addElement(sPath.substring(npos, pos));
            npos = pos + 1;
        }
        subPathComponents = new String [desc.size()];
        desc.copyInto(subPathComponents);
    }

    /**
      * Parsed version that only contains one (short) component.
      */
    NdGlobalName(String shortname) {
        // With no manager, getEntryName cannot be used on this name.
        entryNameManager = null;
        nameComponents = new String[1];
        nameComponents[0] = shortname;
        subPathComponents = null;
     }

    public NdGlobalName(NdRepository repository, NdRepositoryEntryName entryName) throws NdTemplateException
    {
        try {
            entryNameManager = repository.getRepositoryEntryNameManager();
            // Components come from the entry name and are never split on dots.
            nameComponents = entryName.getNameComponents();
            subPathComponents = null;
        } catch (NdRepositoryException e) {
            throw new NdTemplateException(e);
        }
    }
 
    public NdGlobalName(NdRepository repository, NdRepositoryEntryName entryName, String subPath) throws NdTemplateException {
        this(repository, entryName);   // construct using the entry name constructor
        // An empty sub path yields a non-null zero-length array, so hasSubPath is true while
        // getName is unchanged.
        parseSubPath(subPath);
    }

    /**
     * Sometimes it is useful to write the name into a string but in a way that the 
     * deserialization will work. This is made possible by "escaping" the forward slash characters.
     */
    public String getSerializedName() {
        // The names themselves could have slashes or backslashes in them so we need to escape each one
        StringBuffer nameBuffer = new StringBuffer();
        nameBuffer.append('/');
        for (int i = 0; i < nameComponents.length; i++) {
            if (i != 0) {
                nameBuffer.append('/');
            }

            char[] chars = nameComponents[i].toCharArray();
            for (int n = 0; n < chars.length; n++) {
                char c = chars[n];
                // A backslash becomes two backslashes and a slash becomes backslash-slash, so
                // "a/b" is written as "/a\/b". Without this escaping, a component holding '/'
                // would read back as two components.
                if ( c == '\\') {
                    nameBuffer.append('\\');
                    nameBuffer.append('\\');
                } else if (c == '/') {
                    nameBuffer.append('\\');
                    nameBuffer.append('/');
                } else {
                    nameBuffer.append(c);
                }
            }
        }
        // Sub path components are appended unescaped.
        for (int i = 0; subPathComponents != null && i < subPathComponents.length; i++) {
            nameBuffer.append('.');
            nameBuffer.append(subPathComponents[i]);
        }
        return nameBuffer.toString();
    }
     
    public NdRepositoryEntryName getEntryName() throws NdTemplateException {
        try {
            // Builds a new entry name on each call from the name components only; any sub path is
            // dropped.
            NdRepositoryEntryName entryName = entryNameManager.createName();
            for (int i=0; i<nameComponents.length; i++) {
                entryName.appendNameComponent(nameComponents[i]);
            }
            return entryName;
        } catch (NdRepositoryException e) {
            throw new NdTemplateException(e);
        }
   }
    
    public String toString() {
        return getName();
    }
 
    /**
     * No escaping is done here. Use getSerializedName when the text must be parsed back.
     */
    public String getName() {
        // these are forward slash seperated strings.
        final StringBuffer nameBuff = new StringBuffer();
        //this is always absolute name
        nameBuff.append('/');
        for (int i = 0; i < nameComponents.length; i++) {
            if (i != 0) {
                nameBuff.append('/');
            }
            nameBuff.append(nameComponents[i]);
        }

        for (int i = 0; subPathComponents != null && i < subPathComponents.length; i++) {
            nameBuff.append('.');
            nameBuff.append(subPathComponents[i]);
        }
        return nameBuff.toString();
    }       

    public String getShortName()  {
        // This is the last name component; any sub path is excluded.
        return nameComponents[nameComponents.length - 1];
    }
        
    /**
     * Combines the hashes of the first and the last name component with xor.
     */
    public int hashCode() {
        if (nameComponents.length == 0) {
            return 0;
        }
            
        // Only the first and last components are hashed, and the sub path is ignored. This agrees
        // with equals, since equal names share those components. Identical first and last
        // components cancel, so "/a/a" hashes to 0.
        int hash = nameComponents[0].hashCode();
        if (nameComponents.length > 1) {
            hash ^= nameComponents[nameComponents.length - 1].hashCode();
        }
        return hash;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
            
        if (!(obj instanceof NdGlobalName)) {
            return false;
        }

        boolean isEqual = true;
        final NdGlobalName other = (NdGlobalName) obj;
        final String[] otherComponents = other.nameComponents;

        // Name components are compared position by position and must match in both count and text.
        if (otherComponents.length != nameComponents.length) {
            isEqual = false;
        } else {
            for (int i = 0; i < nameComponents.length; i++) {
                if (!otherComponents[i].equals(nameComponents[i])) {
                    isEqual = false;
                    break;
                }
            }
        }

        // if we are still looking ok, check the subpart
        if (isEqual) {
            // A null sub path and a zero-length one count as different.
            if (subPathComponents != null && other.subPathComponents != null) {
                if (subPathComponents.length != other.subPathComponents.length) {
                    return false;
                }

                for (int i = 0; i < subPathComponents.length; i++) {
                    if (!subPathComponents[i].equals(other.subPathComponents[i])) {
                        return false;
                    }
                }

            } else if (subPathComponents != null || other.subPathComponents != null) {
                isEqual = false;
            }
        }

        return isEqual;
    }

    boolean resolvesToSameTemplate(NdName otherName, NdInstantiationElement instEl) {
        // Global names compare by equals; other names go through NdName.
        if (otherName.isGlobal()) {
            return this.equals(otherName);
        } else {
            return super.resolvesToSameTemplate(otherName, instEl);
        }
    }

    public boolean isGlobal() {
        return true;
    }
    
    /**
     * Returns true if the name has a subpath as part of the name.
     */
    public boolean hasSubPath() {
        return (subPathComponents == null ? false : true);
    }

    /**
     * Returns the sub path componetn within this name.
     */
    String[] getSubPathComponents() {
        return subPathComponents;
    }

    /**
     * Sets the sub path component for this name.
     */
    void setSubPathComponents(String[] subPathComponents) {
        // Stored without copying, so the caller must not change the array afterwards.
        this.subPathComponents = subPathComponents;
    }

    protected Object clone()  {
        // Both arrays are deep copied and the manager is shared.
        String[] namecopy = new String[nameComponents.length];
        System.arraycopy(nameComponents, 0, namecopy, 0, namecopy.length);

        String[] subpathcopy = null;
        if (subPathComponents != null) {
            subpathcopy = new String[subPathComponents.length];
            System.arraycopy(subPathComponents, 0, subpathcopy, 0, 
                             subpathcopy.length);
        }
     
        return new NdGlobalName(namecopy, subpathcopy, entryNameManager);
    }

    /**
     * Returns a copy with no sub path; this name is left unchanged.
     */
    public NdGlobalName stripSubPath() {
        String[] namecopy = new String[nameComponents.length];
        System.arraycopy(nameComponents, 0, namecopy, 0, namecopy.length);
        return new NdGlobalName(namecopy, null, entryNameManager);
    }
}
