/*
 * Stores lattice values for dotted variable paths as a tree. At each level, parallel lists hold
 * sorted names and columns, and each column holds the element for its name plus a nested
 * NdNDimLattice for the children. Path operations split the name on dots, then walk level by level
 * using a binary search that relies on insertSorted keeping each level's names in String order,
 * and they create missing parts on the way. A name missing from the tree reads as bottom. meet and
 * join merge another NdNDimLattice into this one in place and recurse into matching subtrees;
 * clone copies every column, while clonePath rebuilds only the levels along one path.
 */
package com.quarilix.verifier.util;

import com.quarilix.util.NdBaseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Implements NdLattice for n-dim case: variables are addressed by dotted paths,
 * ex { address: {street: value } } is written as address.street
 */
public class NdNDimLattice implements NdLattice {
    /**
     * Shared EMPTY array for names and elements that are not initialized
     */
    private static final List EMPTY = Collections.unmodifiableList(new ArrayList(0));

    /**
     * elements.get(i) is the column for names.get(i). Both lists start as the shared EMPTY list
     * and are swapped for ArrayLists on the first insert, which is why mutating code checks names
     * != EMPTY first.
     */
    protected List elements;
    protected List names;
    /**
     * Prototype element: only its top(), bottom() and clone() are used, never its own value.
     */
    protected NdLatticeElement elementValue;


    /**
     * initial must be non-null (asserted). The lattice starts with no names and shares EMPTY until
     * something is inserted.
     */
    public NdNDimLattice(NdLatticeElement initial) {
        super();
        NdBaseObject.advAssertNonNull(initial);
        this.elements = EMPTY;
        this.names = EMPTY;
        elementValue = initial;
    }

    /**
     * Binary search over the sorted names
     */
    private int indexOf(String name) {
        // Binary search by String.compareTo, returning -1 when the name is absent. For example,
        // with names [a, c, d] and key b: mid 1 (c) sets high to 0, mid 0 (a) sets low to 1, and
        // the loop ends.
        int low = 0;
        int high = names.size() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            String mname = (String) names.get(mid);
            int cmp = mname.compareTo(name);

            if (cmp <  0) {
                low = mid + 1;
            } else
            if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -1;  // key not found.
    }

    private NdLatticeColumn findEntry(String name) {
        int index = indexOf(name);
        return (index != -1 ? (NdLatticeColumn) elements.get(index) : null);
    }

    // Inserts keeping the names sorted, returns the insertion index
    private int insertSorted(String name, NdLatticeColumn wColumn ) {
        // The first insert replaces the unmodifiable EMPTY lists, because adding to them would
        // throw UnsupportedOperationException.
        if(names == EMPTY) {
            names = new ArrayList(1);
            elements = new ArrayList(1);
        }
        int index = -1;
        int size = names.size();
        // A linear scan places the name before the first greater one, so inserting b into [a, c]
        // lands at index 1. An equal name is not detected here and would go after its twin, so
        // callers check findEntry first.
        for(int idx = 0; idx < size; idx++) {
            String existingName = (String) names.get(idx);
            if(name.compareTo(existingName) < 0) {
                names.add(idx, name);
                elements.add(idx, wColumn);
                index = idx;
                break;
            }
        }
        if(index == -1) {
            names.add(name);
            elements.add(wColumn);
            index = size;
        }
        return index;
    }

    private NdLatticeColumn lookupPath(String path) {
        String[] parts = splitPath(path);
        return lookupParts(parts, parts.length);
    }

    private NdLatticeColumn lookupParts(String[] parts, int len) {
        // Walks the first len parts, descending into each found column's nested lattice. It
        // returns the column of part len-1, or null if any part is missing: a.b.c with no b yields
        // null even though a exists. Passing a len below parts.length looks up an ancestor, as
        // move does.
        NdLatticeColumn currentWColumn = null;
        NdNDimLattice lattice = this;
        int idx;
        //find out for each element to see if its in the values

        for(idx = 0; idx < len; idx++) {
            NdLatticeColumn element = lattice.findEntry(parts[idx]);
            if (element != null) {
                currentWColumn = element;
                lattice = (NdNDimLattice) element.lattice;
            } else {
                break;
            }
        }
        if (idx < len) {
            currentWColumn = null;
        }
        return currentWColumn;
    }

    /**
     * Does nothing if the name is absent at this level.
     */
    private void removeName(String name) {
        int index = indexOf(name);
        if(index != -1) {
            elements.remove(index);
            names.remove(index);
        }
    }

    /**
     * Two passes: the first counts the parts, where each dot or the final character closes one;
     * the second slices between them. For example, address.street gives [address, street], and an
     * empty path gives an empty array.
     */
    private static String[] splitPath(String path) {
        String buf;
        int bufStartOffset = 0;
        int bufLen = 0;
        final int len = path.length();
        final char [] pathChars = path.toCharArray();
        int size = 0;

        for (int i = 0; i < len; i++) {
            if (pathChars[i] == '.' || (i+1) == len) {
                size++;
            }
        }
        String[] variables = new String[size];

        size = 0;

        for (int i = 0; i < len ; i++) {
            bufLen++;

            if (pathChars [i] == '.' || (i+1) == len) {
                // At a dot the dot itself is excluded (bufLen - 1). At the last character that
                // character is kept: for a.bc this yields a, then bc.
                buf = new String (pathChars, bufStartOffset, (i+1) < len ? bufLen -1 : bufLen);
                bufLen =0;
                bufStartOffset = i+1;
                variables[size++] = buf;
            }
        }
        return variables;
    }

    /**
     * putElement writes before it reports, so when this throws, the existing entry already holds
     * initial.
     */
    private void addNew(String variableName, NdLatticeElement initial)
    throws NdElementExistsException {
        if (putElement(variableName,initial, false)) {
            throw new NdElementExistsException(variableName);
        }
    }

    /**
     * Puts element in lattice.
     * @return true if element existed in lattice, false otherwise
     */
    private boolean putElement(String name, NdLatticeElement element,
                               boolean replaceAll) {
        NdBaseObject.advAssertNonNull(name);

        String[] parts = splitPath(name);
        return this.putParts(parts, element, replaceAll);
    }

    /**
     * Walks one level per part and creates any that are missing. A new intermediate part gets
     * bottom, or element when replaceAll is set, and the last part always gets element. With
     * replaceAll, existing intermediates are overwritten too. Returns true only if every part
     * already existed: putting a.b when only a exists creates b and returns false.
     */
    private boolean putParts(String[] parts, NdLatticeElement element, boolean replaceAll) {
        boolean existed = true;
        NdNDimLattice lattice = this;

        for(int i = 0; i < parts.length; i++) {
            NdLatticeColumn column = lattice.findEntry(parts[i]);
            if (column != null) {
                if (i == parts.length - 1) {
                    column.element = element; // reassign last variable
                } else {
                    if (replaceAll) {
                        // assign whole value space
                        column.element = element;
                    }
                    lattice = (NdNDimLattice) column.lattice;
                }
            } else {
                // variable or its part represents completely new variable
                if (replaceAll) {
                    column = new NdLatticeColumn(element);
                } else {
                    column = new NdLatticeColumn(elementValue.bottom());
                }
                lattice.insertSorted((parts[i]).intern(), column);
                if (i == parts.length-1) {
                    column.element = element;
                } else {
                    lattice = (NdNDimLattice)column.lattice;
                }
                existed = false;
            }
        }
        return existed;
    }

    private void removePath(String path) {
        String[] parts = splitPath(path);
        removeParts(parts, 0, this);
    }

    /**
     * Recurses down the path. Because the recursive call always returns true, only the entry for
     * the last part (with its subtree) is removed and its ancestors stay. A missing part ends the
     * walk without removing anything.
     */
    private boolean removeParts(String parts[], int idx, NdNDimLattice lattice) {
        NdLatticeColumn e = lattice.findEntry(parts[idx]);

        if(e != null) {
            if(parts.length == idx+1 || !removeParts(parts, idx+1, (NdNDimLattice)e.lattice)) {
                lattice.removeName(parts[idx]);
            }
        }
        return true;
    }

    /* (non-Javadoc)
    * @see com.quarilix.verifier.util.NdLattice#clear()
    */
    public void clear() {
        // Only owned lists are cleared; EMPTY is unmodifiable and already empty.
        if(this.names != EMPTY) {
            this.names.clear();
            this.elements.clear();
        }
        NdBaseObject.advAssert(this.elements.size() == 0);
    }

    public NdLatticeElement getElement(String name) {
        String parts[];
        NdNDimLattice lattice;
        NdLatticeColumn column;
        NdBaseObject.advAssertNonNull(name);
        parts = splitPath(name);

        // Result is the element of the last part, or bottom if any part on the way is missing. For
        // example, with a set to top and no a.b, getElement("a.b") is bottom, not a's top.
        NdLatticeElement retVal = elementValue.bottom();

        lattice = this;
        for(int i = 0; i < parts.length; i++) {
            column = lattice.findEntry(parts[i]);
            if(column == null) {
                retVal =  elementValue.bottom();
                break;
            }
            retVal = column.element;
            lattice = (NdNDimLattice) column.lattice;
        }
        return retVal;
    }


    public void setAllToBottom() {
        // Clearing the entries has the effect of setting everything to bottom, because absent
        // names read as bottom in getElement.
        if(this.names != EMPTY) {
            this.names.clear();
            this.elements.clear();
        }
    }

    /* (non-Javadoc)
    * @see com.quarilix.verifier.util.NdLattice#isBottom(java.lang.String)
    */
    public boolean isBottom(String variableName) {
        return getElement(variableName).isBottom();
    }

    /* (non-Javadoc)
    * @see com.quarilix.verifier.util.NdLattice#isTop(java.lang.String)
    */
    public boolean isTop(String variableName) {
        return getElement(variableName).isTop();
    }

    public void gen(String variableName) {
        // Sets the last part to top. Missing ancestors are created as bottom, and existing
        // ancestors keep their values.
        putElement(variableName, elementValue.top(), false);
    }

    public void setElement(String variableName,NdLatticeElement element){
        // Follows the same path rules as gen, but stores the given element at the last part.
        putElement(variableName, element, false);
    }

    public void genPath(String variableName) {
        // generate top values along the whole path
        putElement(variableName, elementValue.top(), true);
    }

    /**
     * Creates the srcVariableName path (last part top, new ancestors bottom). If destVariableName
     * exists, the src column then receives clones of that entry's element and of its whole nested
     * lattice; otherwise src stays top.
     */
    public void copy(String srcVariableName, String destVariableName) throws NoSuchElementException {
        NdBaseObject.advAssertNonNull(srcVariableName);
        NdBaseObject.advAssertNonNull(destVariableName);
        //generate path of srcVariableName
        String[] parts = NdNDimLattice.splitPath(srcVariableName);
        this.putParts(parts, elementValue.top(), false);
        NdLatticeColumn destColumn = this.lookupPath(destVariableName);

        if (destColumn != null) {
            // Cannot be null: putParts just created or found every part of this path.
            NdLatticeColumn srcColumn = lookupParts(parts, parts.length);
            srcColumn.element =(NdLatticeElement)destColumn.element.clone();
            srcColumn.lattice = (NdNDimLattice)destColumn.lattice.clone();
        }
    }

    /**
     * Performs the same cloning as copy: destVariableName's value goes into the srcVariableName
     * path. Afterwards the destVariableName entry and its subtree are removed from their parent
     * level.
     */
    public void move(String srcVariableName,String destVariableName)
    throws NoSuchElementException {
        NdBaseObject.advAssertNonNull(srcVariableName);
        NdBaseObject.advAssertNonNull(destVariableName);
        //generate path of srcVariableName
        String[] srcPath = NdNDimLattice.splitPath(srcVariableName);
        this.putParts(srcPath, elementValue.top(), false);
        String[] destPath = NdNDimLattice.splitPath(destVariableName);
        NdLatticeColumn destColumn = this.lookupParts(destPath, destPath.length);
        if(destColumn != null) {
            NdLatticeColumn srcColumn = lookupParts(srcPath, srcPath.length);
            srcColumn.element =(NdLatticeElement)destColumn.element.clone();
            srcColumn.lattice = (NdNDimLattice)destColumn.lattice.clone();
        }
        // Move relationship
        if(destPath.length > 1) {
            // clean up the parent entry
            NdLatticeColumn destLast = lookupParts(destPath, destPath.length-1);
            // If the parent of the last destination part is missing, there is nothing to remove.
            if(destLast != null) {
                ((NdNDimLattice)destLast.lattice).removeName(destPath[destPath.length-1]);
            }
        } else {
            removeName(destVariableName);
        }

    }

    /** Sets the values for whole nested structure rooted at variable
     */
    public void genTree(String name,NdLatticeElement topOrBottom) {
        this.putElement(name, topOrBottom, false);
        // putElement ran first, so this lookup finds the entry for name.
        NdLatticeColumn entry = lookupPath(name);
        NdNDimLattice lattice = (NdNDimLattice)entry.lattice;
        int len = lattice.names.size();
        for( int i = 0; i < len ; i++) {
            entry = lattice.findEntry((String)this.names.get(i));
            if(entry == null) {
                break;
            }
            entry.element =(NdLatticeElement)topOrBottom.clone();
            lattice = (NdNDimLattice)entry.lattice;
        }
    }

    /**
     * Returns the lattice nested under the given path, or null if the path is absent
     */
    public NdLattice getSubTree(String path) throws NoSuchElementException {
        NdLattice retVal = null;
        // Returns the live nested lattice rather than a copy, so changes to it change this
        // lattice.
        NdLatticeColumn entry = lookupPath(path);
        if(entry != null) {
            retVal = entry.lattice;
        }
        return retVal;
    }

    /**
     * Marks the specified variable as unused, so corresponding element doesn't participate
     * in lattice meet() operation
     */
    public void kill(String variableName) {
        // Removes only the last part of the path and its subtree; parent entries remain.
        removePath(variableName);
    }


    /**
     * Returns list of all variables corresponding bottom elements
     */
    public List getBottomElements() {
        // Scans only the top level, so nested paths are never reported. Names that are simply
        // absent also read as bottom but are not listed.
        List topElements = new ArrayList();

        for(int i = 0, nameslen = this.names.size(); i < nameslen; i++) {
            String name = (String) this.names.get(i);
            NdLatticeColumn column = (NdLatticeColumn) this.elements.get(i);
            if(column.element.isBottom()) {
                topElements.add(name);
            }
        }
        return topElements;
    }

    public List getTopElements() {
        List topElements = new ArrayList();
        NdNDimLattice lattice = this;
        String prefix = null;
        int nameslen = lattice.names.size();

        for(int i = 0; i < nameslen; i++) {
            String name = (String) this.names.get(i);
            NdLatticeColumn currentWColumn = lattice.findEntry(name);
            if(currentWColumn == null) {
                break;
            }
            if(currentWColumn.element.isTop()) {
                if(prefix != null) {
                    // we should not collect the topmost name
                    topElements.add(new StringBuffer().append(prefix).append(".").append(name).toString());
                }
            }
            lattice = (NdNDimLattice) currentWColumn.lattice;
        }
        return topElements;
    }

    // Visits all paths rooted at the prefix
    private void collectPaths(List paths, String prefix, StringBuffer work) {
        // Depth-first post-order: each child path is prefix + '.' + name, and the prefix is added
        // after all its descendants, so a.b.c comes before a.b, and a.b before a.
        int size = this.names.size();

        if(size > 0) {
            // handle children within prefix
            for(int i = 0; i < size; i++) {
                NdLatticeColumn column = (NdLatticeColumn) this.elements.get(i);
                // The shared buffer is reset before each child, and its text is copied into path
                // before recursing, so deeper levels can reuse it.
                work.setLength(0);
                work.append(prefix).append('.');
                work.append(this.names.get(i));
                String path = work.toString();

                if(column != null) {
                    ((NdNDimLattice) column.lattice).collectPaths(paths, path, work);
                } else {
                    paths.add(path);
                }
            }
        }
        paths.add(prefix);
    }

    public List getAllPaths() {
        // When nothing was ever inserted, the unmodifiable EMPTY list is returned, so callers must
        // not add to the result. Otherwise a top-level a with child b yields [a.b, a].
        if(this.names == EMPTY) {
            return EMPTY;
        }

        ArrayList paths = (new ArrayList());
        StringBuffer work = new StringBuffer();

        for(int i = 0, nameslen = this.names.size(); i < nameslen; i++) {
            // handle children within prefix
            String name = (String) this.names.get(i);
            NdLatticeColumn column = (NdLatticeColumn) this.elements.get(i);

            ((NdNDimLattice) column.lattice).collectPaths(paths, name, work);
        }
        return paths;
    }

    public boolean isEmpty() {
        // Looks at the top level only.
        return this.names.size() == 0;
    }

    /**
     * Apply meet() operation to each pair of elements.
     * @return this for convenience
     */
    public NdLattice meet(NdLattice lattice) {
        // First phase: each top-level name of other that is missing here is added as bottom, since
        // bottom meet x is bottom. Names beginning with '0', the prefix removeTemporaryElements
        // drops, are not copied. Second phase: every column here is met with its counterpart in
        // other, recursing into the nested lattices.
        NdNDimLattice other = (NdNDimLattice) lattice;
        int rhsIdx = 0, lhsIdx = 0;
        int rhsLen = other.names.size();

        // deal with non-matching rhsNames
        while(rhsIdx < rhsLen) {
            String rhsName = (String) other.names.get(rhsIdx);
            // adding missing variables to this lattice
            if(rhsName.charAt(0)!= '0' && this.indexOf(rhsName) == -1) {
                this.addNew(rhsName, elementValue.bottom());
            }
            rhsIdx++;
        }

        int lhsLen = this.names.size();
        while(lhsIdx < lhsLen) {
            String lhsName = (String) this.names.get(lhsIdx);
            // matching of left and right hand side by index
            NdLatticeColumn mine = (NdLatticeColumn) elements.get(lhsIdx);
            NdLatticeColumn yours;

            // Comparing at the same index first avoids a binary search when both sorted lists hold
            // the same name at that position.
            if(lhsIdx < rhsLen && lhsName.equals(other.names.get(lhsIdx))) {
                yours = (NdLatticeColumn) other.elements.get(lhsIdx);
            } else {
                yours = other.findEntry(lhsName);
            }
            if(yours != null) {
                // Meeting values for matching pair
                mine.element = mine.element.meet(yours.element);
                mine.lattice.meet(yours.lattice);
            } else {
                // A column with no counterpart in other is met with bottom and its subtree is
                // cleared, matching how absent names read as bottom. For booleans, top meet bottom
                // gives bottom.
                mine.element = mine.element.meet(mine.element.bottom());
                ((NdNDimLattice)mine.lattice).setAllToBottom();
            }
            lhsIdx++;
        }
        return this;
    }

    /**
     * Apply join() operation to each pair of elements.
     * @return this for convenience
     */
    public NdLattice join(NdLattice lattice) {
        // Mirrors meet, but a missing name is added with other's element object itself, and its
        // nested entries arrive through the recursive join below. Columns absent from other stay
        // unchanged, because x join bottom is x.
        NdNDimLattice other = (NdNDimLattice) lattice;
        int rhsIdx = 0, lhsIdx = 0;
        int rhsLen = other.names.size();

        // deal with non-matching rhsNames
        while(rhsIdx < rhsLen) {
            String rhsName = (String) other.names.get(rhsIdx);
            // adding missing variables to this lattice
            if(rhsName.charAt(0)!= '0' && this.indexOf(rhsName) == -1) {
              this.addNew(rhsName, ((NdLatticeColumn)other.elements.get(rhsIdx)).element);
            }
            rhsIdx++;
        }

        int lhsLen = this.names.size();

        while(lhsIdx < lhsLen) {
            String lhsName = (String) this.names.get(lhsIdx);
            // matching of left and right hand side by index
            NdLatticeColumn yours;

            if(lhsIdx < rhsLen && lhsName.equals(other.names.get(lhsIdx))) {
                yours = (NdLatticeColumn) other.elements.get(lhsIdx);
            } else {
                yours = other.findEntry(lhsName);
            }
            if(yours != null) {
                NdLatticeColumn mine = (NdLatticeColumn) elements.get(lhsIdx);
                // Joining values for matching pair
                mine.element = mine.element.join(yours.element);
                mine.lattice.join(yours.lattice);
            }
            lhsIdx++;
        }
        return this;
    }

    /** Compares two objects for equality
     */
    public boolean equals(Object obj) {
        // Equal when both have the same number of top-level entries and, at each index whose name
        // here does not start with '0', the names and columns match. Indexes with '0' names and
        // the elementValue prototypes are not compared.
        boolean retVal = obj instanceof NdNDimLattice
                && this.elements.size() == ((NdNDimLattice) obj).elements.size();

        if(obj instanceof NdNDimLattice){
            NdNDimLattice lattice = (NdNDimLattice) obj;

            if(this.elements.size() == lattice.elements.size()) {
                for(int i = 0, nameslen = this.elements.size(); i < nameslen; i++) {
                    String lhsName = (String) this.names.get(i);
                    if(lhsName.charAt(0)!= '0') {
                        if(!lhsName.equals(lattice.names.get(i))) {
                            retVal = false;
                            break;
                        } else {
                            NdLatticeColumn mine = (NdLatticeColumn) this.elements.get(i);
                            NdLatticeColumn your = (NdLatticeColumn) lattice.elements.get(i);

                            if (!(mine == null && your == null || mine != null && mine.equals(your)) ){
                                retVal = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    public void removeTemporaryElements() {
        NdNDimLattice lattice = this;
        NdLatticeColumn entry;
        // Iterating from the last index down means removing entry i leaves the indexes still to be
        // visited unchanged.
        for(int i = lattice.names.size() - 1; i >= 0; i--) {
            String currentName = (String) names.get(i);
            if(currentName.charAt(0)!= '0') {
                entry = lattice.findEntry(currentName);
                if(entry == null) {
                    break;
                }
                lattice = (NdNDimLattice) entry.lattice;
            } else {
               names.remove(i);
               elements.remove(i);
            }
        }
    }

    public Object clone(){
        // The clone gets its own element prototype and lists. How deep each column is copied
        // depends on the column's clone(). An instance still on EMPTY keeps sharing it, since that
        // list is never modified.
        NdNDimLattice retVal = new NdNDimLattice((NdLatticeElement) elementValue.clone());
        if (this.names != EMPTY) {
            int elemslen = this.elements.size();
            retVal.elements = new ArrayList(elemslen);
            for(int i = 0; i < elemslen; i++) {
                retVal.elements.add(i, ((NdLatticeColumn) this.elements.get(i)).clone());
            }
            retVal.names = (ArrayList) ((ArrayList) this.names).clone ();
        }
        return retVal;
    }

    /**
     * At each level along parts, copies the name and column lists. The column named parts[idx] is
     * replaced by its copyWithNames for the next part, while every other column is the same object
     * as in this lattice. Past the end of the path, the original lists themselves are reused, so
     * that subtree is shared.
     */
    NdNDimLattice clonePathParts(String[] parts, int idx) {
        NdNDimLattice lattice = new NdNDimLattice((NdLatticeElement) this.elementValue.clone());
        if (this.names != EMPTY) {
            if (idx < parts.length) {
                int elemslen = this.elements.size();
                lattice.elements = new ArrayList(elemslen);
                lattice.names = new ArrayList(elemslen);
                for(int i = 0; i < elemslen; i++) {
                    if (parts[idx].equals(this.names.get(i))) {
                        lattice.elements.add(i, ((NdLatticeColumn) this.elements.get(i)).copyWithNames(parts, idx + 1));
                        lattice.names.add(i, this.names.get(i));
                    } else {
                        lattice.elements.add(i, elements.get(i));
                        lattice.names.add(i, this.names.get(i));
                    }
                }
            } else {
                lattice.elements = elements;
                lattice.names = names;
            }
        }
        return lattice;
    }

    /* (non-Javadoc)
     * @see com.quarilix.verifier.util.NdLattice#clonePath(java.lang.String)
     */
    public NdLattice clonePath(String path) {
        return clonePathParts(NdNDimLattice.splitPath(path), 0);
      }

    public String toString() {
        return toString(this, new HashSet(), "");
    }

    /**
     * Prints each entry as "name: element", then its children in braces, indented one tab per
     * level. A lattice already in visitedLattices prints none of its entries. For example, a
     * single a set to top with no children gives "a: top\n{\n}\n".
     */
    public String toString(NdNDimLattice lattice, Set visitedLattices, String padding) {
        StringBuffer toStringVal = new StringBuffer();

        if(!visitedLattices.contains(lattice)) {
            visitedLattices.add(lattice);

            for(Iterator valNamesItr = lattice.names.iterator(), valuesItr = lattice.elements.iterator();
                valNamesItr.hasNext();) {
                String name = (String) valNamesItr.next();

                // varname:
                toStringVal.append(padding).append(name).append(": ");
                // add element value
                NdLatticeColumn value = (NdLatticeColumn) valuesItr.next();

                toStringVal.append(value.element.toString());
                // now add yet another nesting {
                toStringVal.append("\n").append(padding).append("{\n");
                toStringVal.append(
                        toString((NdNDimLattice) value.lattice, visitedLattices, padding+"\t"));
                // closing brace and optional comma
                toStringVal.append(padding).append("}");

                if(valNamesItr.hasNext()) {
                    toStringVal.append(",\n");
                }
            }
        }
        if(lattice.names.size() > 0) {
            toStringVal.append("\n");
        }
        return toStringVal.toString();
    }
}
