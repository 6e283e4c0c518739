/*
 * Base for tags addressed by a path into the instance tree: getFullPath joins the current path
 * stack with the tag's own path and resolves "-" steps.
 */
package com.quarilix.template.taglib;

import java.util.Vector;

public abstract class NdAddressableTag extends NdBaseTag
{

    protected NdAddressableTag()
    {
    }

    public void release()
    {
        path = null;
        super.release();
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String p)
    {
        path = p;
    }

    protected String getFullPath()
    {
        String retval = "";
        Vector pathStack = getPathStack();
        // Stack entries are joined with no separator, and a container tag never appends its own
        // path here.
        for(int i = 0; i < pathStack.size(); i++)
            retval = (new StringBuffer()).append(retval).append((String)pathStack.elementAt(i)).toString();

        String myPath = getPath();
        if(!(this instanceof NdContainerTag) && myPath != null && myPath.length() > 0)
            if(retval.length() > 0)
                retval = (new StringBuffer()).append(retval).append(".").append(myPath).toString();
            else
                retval = myPath;
        return normalizedPath(retval);
    }

    protected String normalizedPath(String path)
    {
        int index = 0;
        // Each ".-." removes itself together with the segment before it, like "..": "a.b.-.c"
        // becomes "a.c", and "b.-.c", which has no earlier dot, becomes "c".
        while((index = path.indexOf(".-.")) > -1) 
        {
            String prefix = path.substring(0, index);
            int lastDot = prefix.lastIndexOf(".");
            if(lastDot > -1)
            {
                String leadUp = prefix.substring(0, lastDot);
                path = (new StringBuffer()).append(leadUp).append(path.substring(index + 2)).toString();
            } else
            {
                path = path.substring(index + 3);
            }
        }
        return path;
    }

    private String path;
}
