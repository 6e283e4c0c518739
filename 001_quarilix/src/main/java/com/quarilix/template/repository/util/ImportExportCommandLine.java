package com.quarilix.template.repository.util;

/**
 * Parses the arguments for representing a command line that should reference an import
 * or export file.  The required arguments for the 
 * command line include a repository connection argument and a project name and directory; 
 * or, the -project argument eliminates the need for a repository connection and 
 * the project name and directory.
 */
public class ImportExportCommandLine extends ProjectCommandLine {
	
	private static final String IMPORT_ARG = "-import";
	private static final String EXPORT_ARG = "-export";

	protected static final String[] allAllowedArgNames;
	
	private static final String[] importExportArgNames =
	{
		IMPORT_ARG,
		EXPORT_ARG,
	};
	
	static
	{
		// Base names come first, then -import and -export. The superclass array is initialized
		// before this block runs.
		allAllowedArgNames = new String[allowedArgNames.length + importExportArgNames.length];
		System.arraycopy( allowedArgNames, 0, allAllowedArgNames, 0, allowedArgNames.length );
		System.arraycopy( importExportArgNames, 0, allAllowedArgNames, 
			allowedArgNames.length, importExportArgNames.length );
	}
			   
	
	protected ImportExportCommandLine()
	{
		super();
	}
	/**
	 * Construct the command line.
	 * @param args the arguments to be parsed
	 */
	protected ImportExportCommandLine( String [] args )
	{
		super( args );
	}
	
	public boolean hasImportArg()
	{
		return hasArg( IMPORT_ARG );
	}
	
	public boolean hasExportArg()
	{
		return hasArg( EXPORT_ARG );
	}
	
	public String getImportExportPath()
	{
		String result;
		// -import wins when both are given.
		if ( hasImportArg() )
		{
			Object value = getArgValue( IMPORT_ARG );
			if ( value instanceof String )
			{
				result = (String) value;
			}
			else
			{
				throw new IllegalArgumentException( NdStrings.formatOne( "InvalidArgumentValue", IMPORT_ARG ) );
			}
		}
		else
		{
			// When neither argument is present the value is null, which is rejected like any
			// non-String value.
			Object value = getArgValue( EXPORT_ARG );
			if ( value instanceof String )
			{
				// An empty -export value defaults the file to the project name plus ".adv", for
				// example "Proj" becomes "Proj.adv".
				if ( ((String) value).length() > 0 )
				{
					result = (String) value;
				}
				else
				{
					// default the export file to the project name
					String projectName = getProjectName(); 
					// The project name is null when -project pointed at a directory or no name was
					// given.
					if ( projectName == null )
					{
						throw new IllegalArgumentException( NdStrings.formatOne( "InvalidArgumentValue", EXPORT_ARG ) );
					}
					result = projectName + ".adv";
				}
			}
			else
			{
				throw new IllegalArgumentException( NdStrings.formatOne( "InvalidArgumentValue", EXPORT_ARG ) );
			}			
		}
		return result;
	}
	
	// protected methods
	protected String [] getAllowedArgNames()
	{
		return allAllowedArgNames;
	}
}
