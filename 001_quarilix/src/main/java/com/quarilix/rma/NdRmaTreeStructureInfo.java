/*
 * Plain holder describing one node of a navigation tree: its location, display name, numeric type
 * codes, root, directory and template-file flags, and its child nodes, built up through the
 * setters and addOneChild.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.util.Vector;

public class NdRmaTreeStructureInfo {

    private boolean rootDirFlag = false;
    private NdLocation location = null;
    private String displayName = "";
    /**
     * The three type codes stay -1 until their setters are called.
     */
    private int type = -1;
    private int subType = -1;
    private int contentType = -1;
    private boolean directoryFlag = false;
    private boolean templateFileFlag = false;

    /**
     * Children are kept in insertion order; duplicates and nulls are accepted as given.
     */
    private Vector children = new Vector();


    public NdRmaTreeStructureInfo() {}

    public void setRootDirFlag(boolean rootDirFlag) { this.rootDirFlag = rootDirFlag; }
    public boolean getRootDirFlag() { return this.rootDirFlag; }

    /**
     * Stores the location that NdLocationFactory builds from the argument's toString(), not the
     * argument object itself; a null argument throws NullPointerException.
     */
    public void setLocation(NdLocation location) { this.location = NdLocationFactory.createLocation(location.toString()); }
    public NdLocation getLocation() { return this.location; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getDisplayName() { return this.displayName; }

    public void setType(int type) { this.type = type; }
    public int getType() { return this.type; }

    public void setSubType(int subType) { this.subType = subType; }
    public int getSubType() { return this.subType; }

    public void setContentType(int contentType) { this.contentType = contentType; }
    public int getContentType() { return this.contentType; }

    public void setDirectoryFlag(boolean directoryFlag) { this.directoryFlag = directoryFlag; }
    public boolean getDirectoryFlag() { return this.directoryFlag; }

    public void setTemplateFileFlag(boolean templateFileFlag) { this.templateFileFlag = templateFileFlag; }
    public boolean getTemplateFileFlag() { return this.templateFileFlag; }

    /**
     * Returns a new array filled from the child list, so changing the array does not change this
     * node's children.
     */
    public NdRmaTreeStructureInfo[] getChildren() {
        NdRmaTreeStructureInfo[] retChildren = new NdRmaTreeStructureInfo[children.size()];
        children.copyInto(retChildren);
        return retChildren;
    }

    public void addOneChild(NdRmaTreeStructureInfo child) {
        children.addElement(child);
    }


}
