package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;

import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * An <code>NdFileInMemoryRepositoryItem</code> represents an item in
 * repository whose content lines are held in memory.
 */
public class NdFileInMemoryRepositoryItem
	extends NdFileRepositoryItem
	implements NdRepositoryEntryAttributeProvider
{

	/** Content of this item. */
	private String[] contentLines;
	
	/** Attributes of this item. */
	private String[] attributeLines;
	
	/** Value separator of attributes. */
	private static final String ATTRIBUTE_SEPARATOR = "=";
	
	/** Description of this item. */
	private String description;

	/**
	 * Creates an <code>NdFileInMemoryRepositoryItem</code> with parent
	 * directory, file and content.
	 */
	NdFileInMemoryRepositoryItem(final NdFileRepositoryDirectory parent, 
			final NdRepositoryEntryName itemName, 
			final String[] contentLines, 
			final String description, 
			final File file) throws NdRepositoryException
	{
		// contentLines is stored by reference, so later changes the caller makes to that array
		// show up in getContent.
		super(parent, itemName, file);
		this.contentLines = contentLines;
		this.description = description;
	}

	/**
	 * Creates an <code>NdFileInMemoryRepositoryItem</code> with parent
	 * directory, file and content.
	 */
	NdFileInMemoryRepositoryItem(final NdFileRepositoryDirectory parent, 
			final NdRepositoryEntryName itemName, 
			final String[] contentLines, 
			final File file) throws NdRepositoryException
	{
		// Leaves the description null.
		super(parent, itemName, file);
		this.contentLines = contentLines;
	}

	/**
	 * Returns the description of this repository item.
	 */
	String getDescription()
	{
		return this.description;
	}

	/**
	 * Sets the description of this repository item.
	 */
	void setDescription(final String description)
	{
		this.description = description;
	}

	/**
	 * Returns the attributes whose names are among the given names.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(final String[] names)
	{
		// Attribute lines have the form name=value and are split at the first "=", so "a=b=c"
		// gives name "a" and value "b=c"; lines without "=" are skipped. A repeated line yields a
		// duplicate attribute. With no attribute lines the result is an empty array, never null.
		// names must not be null once any line holds "=".
		Vector found = new Vector(1);
		int index;
		
		if (this.attributeLines != null)
		{
			for (int i=0; i<this.attributeLines.length; i++)
			{
				index = this.attributeLines[i].indexOf(ATTRIBUTE_SEPARATOR);
				if (index>=0 && containsValue(this.attributeLines[i].substring(0, index), names))
				{
					found.addElement(new NdRepositoryEntryAttribute(this.attributeLines[i].substring(0, index), this.attributeLines[i].substring(index+1, this.attributeLines[i].length())));
				}
			}
		}
		
		NdRepositoryEntryAttribute[] foundArray = new NdRepositoryEntryAttribute[found.size()];
		found.copyInto(foundArray);
		
		return foundArray;
	}

	/**
	 * Sets the attributes of this repository item.
	 */
	void setAttributeLines(final String[] attributeLines)
	{
		this.attributeLines = attributeLines;
	}

	/**
	 * Returns the content lines joined together. The content will be empty
	 * if no content lines were passed to this item.
	 */
	public NdRepositoryItemContent getContent() 
		throws NdRepositoryException
	{

		// Lines are joined with no separator, so any line breaks must already be in the lines;
		// null or zero lines give empty content.
		StringBuffer buffer = new StringBuffer();
		if ((this.contentLines != null) && (this.contentLines.length > 0))
		{
			for (int i=0; i<this.contentLines.length; i++)
			{
				buffer.append(this.contentLines[i]);
			}
			return new NdRepositoryItemContent("", buffer.toString());
		}
		else
		{
			return new NdRepositoryItemContent("", "");
		}
	}

	/**
	 * Not supported for in-memory items.
	 * 
	 * @throws NdRepositoryException if method is called.
	 */
	public void setContent(final NdRepositoryItemContent itemContent)
		throws NdRepositoryException
	{
		// Every write fails with MethodCallDenied; the item changes only through the
		// package-private setters.
		throw new NdRepositoryException(NdStrings.formatOne("MethodCallDenied", "setContent"));
	}

	/**
	 * Not supported for in-memory items.
	 * 
	 * @throws NdRepositoryException if method is called.
	 */
	public Date getLastModified() 
		throws NdRepositoryException
	{
		throw new NdRepositoryException(NdStrings.formatOne("MethodCallDenied", "getLastModified"));
	}

	/**
	 * Not supported for in-memory items.
	 * 
	 * @throws NdRepositoryException if method is called.
	 */
	public void setLastModified(final Date date)
		throws NdRepositoryException
	{
		throw new NdRepositoryException(NdStrings.formatOne("MethodCallDenied", "setLastModified"));
	}

	/**
	 * Answers whether this item is marked as deleted or not.
	 */
	public boolean isDeleted()
		throws NdRepositoryException
	{
		
		// A line marks the item deleted only if it contains both the flag name and the flag value
		// anywhere in it, not necessarily as name=value. With no attribute lines the item counts
		// as not deleted.
		if (this.attributeLines!=null && this.attributeLines.length>=0)
		{
			for (int i=0; i<this.attributeLines.length; i++)
			{
				if (this.attributeLines[i].indexOf("innovatorItemDeletedFlag")>=0 &&
					this.attributeLines[i].indexOf("com.quarilix.item.flag.deleted")>=0)
				{
					return true;
				}
			}
			
			return false;
		}
		else
		{
			return false;
		}
		
	}

	/**
	 * Not supported for in-memory items.
	 * 
	 * @throws NdRepositoryException if method is called.
	 */
	public void setDeleted(final boolean deleted)
		throws NdRepositoryException
	{
		throw new NdRepositoryException(NdStrings.formatOne("MethodCallDenied", "setDeleted"));
	}

	/**
	 * Not supported for in-memory items.
	 * 
	 * @throws NdRepositoryException if method is called.
	 */
	public String getCreationUserId()
		throws NdRepositoryException
	{
		throw new NdRepositoryException(NdStrings.formatOne("MethodCallDenied", "getCreationUserId"));
	}

	/**
	 * Determines whether searchString is contained in values.
	 */
	private boolean containsValue(final String searchString, final String[] values)
	{
		// values must not be null; a null element in values is never matched.
		for (int i=0; i<values.length; i++)
		{
			if (searchString.equals(values[i]))
			{
				return true;
			}
		}
		return false;
	}

}
