/*
 * Keeps label bookkeeping for one item. A Hashtable maps each label name to the version string it
 * marks, and an owner with a lock time records who holds the item. setLabel adds a mapping only
 * when the label is unused, and deleteLabel removes one. The lookup methods read the map in either
 * direction. Every reader treats a null map, left by the no-argument constructor, as empty, and
 * setLabel creates the map on first use.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionLabel;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdNativeRepositoryLabelInfo
{
    private String itemName;
    private String owner;
    /**
     * Maps a label name to a version string: each label marks one version, while one version may
     * carry several labels.
     */
    private Hashtable labels;
    private Date locktime;

    public NdNativeRepositoryLabelInfo(String itemName)
    {
        this.itemName = itemName;
        this.labels = new Hashtable();
    }

    public NdNativeRepositoryLabelInfo()
    {
        ;
    }

    public String getItemName()
    {
        return (itemName);
    }

    public String getOwner()
    {
        return (owner);
    }

    /**
     * A non-null owner stamps locktime with the current time, and null clears locktime too, so the
     * two stay paired; setLocktime can change the stamp afterward.
     */
    public void setOwner(String owner)
    {
        this.owner = owner;
        if (owner == null)
        {
            this.locktime = null;
        }
        else
        {
            this.locktime = new java.util.Date();
        }
    }

    public Date getLocktime()
    {
        return (locktime);
    }

    public void setLocktime(Date d)
    {
        this.locktime = d;
    }

    public String getVersionByLabel(String label)
    {
        String version = null;
        if (labels != null)
        {
            version = (String) labels.get(label);
        }
        return (version);
    }

    /**
     * Returns null rather than an empty array when there are no labels. Array order follows
     * Hashtable key enumeration, which is unspecified.
     */
    public NdRepositoryVersionLabel[] getLabels()
    {
        NdRepositoryVersionLabel[] ls = null;
        if ((labels != null) && (labels.size() > 0))
        {
            ls = new NdRepositoryVersionLabel[labels.size()];
            Enumeration e = labels.keys();
            int i = 0;
            while (e.hasMoreElements())
            {
                String s = (String) e.nextElement();
                String v = (String) labels.get(s);
                ls[i] = new NdRepositoryVersionLabel(s, v, null);
                i++;
            }
        }
        return (ls);
    }

    /**
     * Reverse lookup by scanning every entry: with REL1 and BETA both mapped to "3", version "3"
     * yields both names. A null or empty version, an empty map, or no match all return null.
     */
    public String[] getLabelsByVersion(String version)
    {
        String ls[] = null;
        if ((version == null) || (version.length() == 0))
        {
            return (null);
        }
        if (labels == null || labels.size() == 0)
        {
            return (null);
        }
        Vector v = new Vector();
        Enumeration e = labels.keys();
        while (e.hasMoreElements())
        {
            String s = (String) e.nextElement();
            String vv = (String) labels.get(s);
            if (version.equals(vv))
                {v.addElement(s);}
            }
        if (v.size() > 0)
        {
            ls = new String[v.size()];
            v.copyInto(ls);
        }
        return (ls);
    }

    /**
     * Labels cannot be moved: if REL1 already marks "2", setting REL1 to "3" throws
     * LabelAlreadyInUse instead of overwriting.
     */
    public void setLabel(String label, String version)
            throws NdRepositoryException
    {
        String oldVersion;
        if (label == null)
        {
            throw(new NdRepositoryException(
                NdStrings.get("CouldNotSetNullLabel")));
        }
        if (labels != null)
        {
            oldVersion = (String) labels.get(label);
            if (oldVersion != null)
            {
                throw(new NdRepositoryException(
                        NdStrings.formatTwo("LabelAlreadyInUse", label, oldVersion)));
            }
        }
        else
        {
            labels = new Hashtable();
        }
        labels.put(label, version);
    }

    /**
     * Returns the version the label pointed to, or null if the label was absent.
     */
    public String deleteLabel(String label)
    throws NdRepositoryException
    {
        String version = null;
        if (label == null)
        {
            throw(new NdRepositoryException(
                NdStrings.get("CouldNotDeleteNullLabel")));
        }
        if (labels != null)
        {
            version = (String) labels.get(label);
            labels.remove(label);
        }
        return (version);
    }

    public boolean hasLabel(String label)
    {
        boolean hasLabel = false;
        if (labels == null)
        {
            return (hasLabel);
        }
        String s = (String) labels.get(label);
        if (s != null)
        {
            hasLabel = true;
        }
        return (hasLabel);
    }
}
