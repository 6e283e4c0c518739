/*
 * Gives subclasses typed access to the named values of one model element. Each call forwards to
 * the MetaphorElementHelper with the current element. The helper is fixed at construction, while
 * the element is swapped with setElement. Because every accessor reads getElement() at call time
 * instead of caching it, setElement must run before any getter or setter, and a later setElement
 * redirects all following calls.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdInstantiationElement;

public abstract class AbstractBindingAccessor
{
    /**
     * Supplied once by the subclass constructor and never replaced; every read and write goes
     * through it.
     */
    private MetaphorElementHelper store;
    /**
     * Null until setElement is called, and passed to the store as is.
     */
    private NdInstantiationElement element;
    
    protected AbstractBindingAccessor(MetaphorElementHelper astore)
    {
        store = astore;
    }
    
    protected MetaphorElementHelper getStore()
    {
        return store;
    }
    
	//////////////////////////////////////////////////////////////////////////
	/// element ////////////////////////////////////////////////////////////// 

    public void setElement(NdInstantiationElement e)
    {
        element = e;
    }    

    public NdInstantiationElement getElement()
    {
        return element;
    }
    
    protected abstract NdInstantiationElement resolveElement();

    protected String getString(String name,String defVal)  throws NdMetaphorModelException
	{
        return store.getValueOrDefault(getElement(), name, defVal);
    }
    
    /**
     * Reads the whole list and picks entry i. If name holds {"a", null}, then i = 0 gives "a",
     * while i = 1 (a null entry) and i = 2 (past the end) both give defVal.
     */
    protected String getStringAt(String name,int i,String defVal) throws NdMetaphorModelException
    {
        String[] parts = store.getStringListValues(getElement(), name);
        if (i >= parts.length)
            return defVal;
          
        if (parts[i] == null)
            return defVal;
           
        return parts[i];
    }
    
    protected void setString(String name,String val) throws NdMetaphorModelException
	{
        store.setInstanceValue(getElement(), name, val);
    }
    
    protected void setStringAt(String name,int i,String val) throws NdMetaphorModelException
    {
        store.setListItemValue(getElement(), name, i, val);
    }
    
    /**
     * Appends val as a new list item instead of replacing an existing value, so repeated calls
     * make the list longer.
     */
    protected void setAttribute(String name, String val)  throws NdMetaphorModelException
	{
        store.appendListItemValue(getElement(), name, val);
    }

    protected void removeListItemByValue(String name,String val) throws NdMetaphorModelException
	{
        store.removeListItemByValue(getElement(), name, val);
    }

    protected String[] getStringListValues(String name)
	{
        return store.getStringListValues(getElement(), name);
    }
  
    /**
     * Unlike getString, this asks the store for the display form of the value.
     */
    protected String getOptionalString(String name,String defVal)  throws NdMetaphorModelException
	{
        return store.getDisplayValueOrDefault(getElement(), name, defVal);
    }
    
    protected void setOptionalString(String name,String val)  throws NdMetaphorModelException
	{
        store.setDisplayValue(getElement(), name, val);
    }
    
    protected boolean hasString(String name)
    {
        return store.isValidValue(getElement(), name);
	}
}
