/*
 * Holds what is read from one template declaration: a name fixed at construction, plus a comment,
 * description and label set afterwards. Imported names are checked as they are added and returned
 * as a fresh array.
 */
package com.quarilix.template.engine;

import java.util.Vector;

// holds information collected from a template declaration
class TemplateDeclaration implements CommentSetter
{
	private String name;
	private String comment;
	private String description;
	private String label;
	private Vector imports;

	TemplateDeclaration( String name )
	{
		this.name = name;
		imports = new Vector();
	}

	// get the assigned template name
	String getName()
	{
		return name;
	}

	public void setComment( String comment )
	{
		this.comment = comment;
	}

	String getComment()
	{
		return comment;
	}

	void setDescription( String description )
	{
		this.description = description;
	}

	String getDescription()
	{
		return description;
	}

	void setLabel( String label )
	{
		this.label = label;
	}

	String getLabel()
	{
		return label;
	}

	/**
	 * Rejects any name that has a sub-path or is not global, so every stored import is a global
	 * name with no sub-path.
	 */
	void addImport( NdName name )
		throws NdTemplateException
	{
		// make sure its a template visible from global scope
		if ( name.hasSubPath() || !name.isGlobal() )
		{
			throw new NdTemplateException( NdStrings
				.formatOne( "IllegalImport", name.getSerializedName() ) );
		}

		imports.addElement( name );
	}

	NdName[] getImports()
	{
		// Sized to the current count so that copyInto fills it exactly.
		NdName[] names = new NdName[imports.size()];

		imports.copyInto( names );
		return names;
	}
}
