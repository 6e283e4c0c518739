package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromEntryManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromInstanceManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromProviderManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdPromTemplateManagementPropertiesHolder;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdLineDiff;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Abstract implementation of the NdPromQueryComparator interface.  This class
 *  provides a base set of functionality that can be used by all implementations
 *  of this interface. 
 *  
 */
public abstract class NdAbstractPromQueryComparator 
	implements NdPromQueryComparator
{

	//
	// Nested Classes
	//

	//  Purpose: provides a simple way to represent a line of text in a file.  It 
	//   holds onto the text and the offset (from the beginning of the file) of 
	//   this text.  This class is used by the line diff to look for differences in 
	//   the text files.
	private static class TextLine
	{

		// Instance Variables
		private String text;
		/**
		 * Offset of the first character of this line within the whole content. Offset plus text
		 * length is where the next line starts.
		 */
		private int offset;

		// Creates a representation of a line of text.  
		TextLine(String theText,
			int theOffset) 
		{
			text = theText;
			offset = theOffset;
		}


		// Returns the text of this line.
		String getText() 
		{
			return text;
		}


		// Returns the offset of this line of text.
		int getOffset() 
		{
			return offset;
		}


		// Returns the hash code for this text line.
		public int hashCode() 
		{
			// Equality and hashing use only the text, never the offset. The line diff therefore
			// pairs lines by content wherever they sit, and the offset only rides along so edits
			// can be placed in the file.
			return text.hashCode(); 
		}


		// Tests to see if this line of text equals the specified object.
		public boolean equals(Object that) 
		{
			if (that == this) 
			{
				return true;
			}
			else if (that instanceof TextLine) 
			{
				return text.equals(((TextLine)that).text); 
			}
			else
			{
				return false;
			}
		}

	} // End class TextLine


	//  Purpose: searches for a valued instance with a matching display path and 
	//   retains a reference to it (if found).  It will ignore a leading 
	//   "Management Properties" component and the suffix .value when searching 
	//   for a matching property.  The caller of this visitor should retrieve the 
	//   found property immediately after calling accept().
	private static class PropertyFinder 
		implements NdInstantiationVisitor 
	{

		// Constants
		private static final String VALUE_SUFFIX = ".value";

		// Instance Variables
		private NdInstantiationElement found;
		/**
		 * The path to match in stripped form: no leading "Management Properties" and no ".value"
		 * suffix.
		 */
		private String path;


		// PropertyFinder constructor.
		PropertyFinder(String thePath) 
		{
			// Save the path for later use.
			path = thePath;
			found = null;
		}


		// Retrieves the property with the current path.
		NdInstantiationElement getFound() 
		{
			return found;
		}


		// Visits the specified instantiation element in the tree.
		public void accept(NdInstantiationElement element) throws NdInstantiationException 
		{
			// Element types other than these four are ignored, so anything below them is never
			// searched.
			if (element instanceof NdInstantiation)
			{
				visit((NdInstantiation)element);
			}
			else if (element instanceof NdInstantiationList)
			{
				visit((NdInstantiationList)element);
			}
			else if (element instanceof NdStructuredInstance)
			{
				visit((NdStructuredInstance)element);
			}
			
			else if (element instanceof NdValuedInstance)
			{
				visit((NdValuedInstance)element);
			}
		}


		// Visits the specified instantiation.
		public void visit(NdInstantiation instantiation) throws NdInstantiationException 
		{
			visitChildren(instantiation);
		}


		// Visits the specified instantiation list.
		public void visit(NdInstantiationList list) throws NdInstantiationException 
		{
			visitChildren(list);
		}


		// Visits the specified structured instance element.
		public void visit(NdStructuredInstance instance) throws NdInstantiationException 
		{
			visitChildren(instance);
		}


		// Visits each child of the specified instantiation element.
		private void visitChildren(NdInstantiationElement element) 
			throws NdInstantiationException 
		{
			// Only visit the children of the element if we have not yet
			//  found the property we are searching for.
			if (found == null) 
			{
				// Once found is set, later siblings still receive accept() but return at once. The
				// first match in depth-first order wins and is never replaced.
				int elementCount = element.getElementCount();

				for (int i = 0; i < elementCount; i ++) 
				{
					element.getElement(i).accept(this);
				}
			}
		}


		// Determines whether a property with the specified path matches the path
		//  being searched for.
		private boolean matchesPath(String thePath) 
		{
			// Remove any mention to Management Properties
			String modifiedPath = thePath;

			// The prefix is removed together with the one character after it. For example,
			// "Management Properties.Owner.value" becomes "Owner.value" here and "Owner" after the
			// next step.
			if (modifiedPath.startsWith("Management Properties")) 
			{
				modifiedPath =
					modifiedPath.substring("Management Properties".length() + 1);
			}

			// Remove any mention of .value suffix
			if (modifiedPath.indexOf(VALUE_SUFFIX) != -1) 
			{
				// Only the first ".value" is removed, wherever it occurs. For example,
				// "A.valueB.value" becomes "AB.value".
				modifiedPath = modifiedPath.substring(0, modifiedPath.indexOf(VALUE_SUFFIX)) + 
					modifiedPath.substring(modifiedPath.indexOf(VALUE_SUFFIX) + VALUE_SUFFIX.length());
			}

			// Compare the resulting path with the one being searched for.
			return (modifiedPath.equals(path));
		}


		// Visits the specified value instance.
		public void visit(NdValuedInstance instance) 
		{
			// If we have not yet found a matching property and this property 
			//  matches the path we are searching for, then retain the current 
			//  instance.
			if ((found == null) && matchesPath(instance.getDisplayPath())) 
			{
				// A match is kept only while nothing has been found yet, so a later valued
				// instance with the same path never overrides it.
				found = instance;
			}
		}

	} // End class PropertyFinder


	// Instance Variables.
	private NdPromDiffQueryContext queryContext;


	/** Creates an instance of a NdAbstractPromQueryComparator using the specified diff query context.
	  * @param theQueryContext The diff query context.
	*/
	public NdAbstractPromQueryComparator( NdPromDiffQueryContext theQueryContext)
	{
		queryContext = theQueryContext;
	}

	// Attempts to find a property in the specified instantiation element with 
	//  a name that matches the name of the property being searched for.
	private NdInstantiationElement findPropertyElement(NdInstantiationElement instantiation,
		String propertyName) throws NdRomQueryException 
	{
		// A null instantiation yields null rather than an error. Callers can therefore pass
		// holders whose properties of that kind are absent.
		NdInstantiationElement foundProperty = null;

		// If the instantiation being searched is not null, then initiate
		//  the search.
		if (instantiation != null) 
		{
			PropertyFinder propertyFinder;

			// Create an instance of the visitor used to search for the property.
			propertyFinder = new PropertyFinder(propertyName);

			try 
			{
				// Accept the visitor to visit (ie: search) the specified instantiation.
				propertyFinder.accept(instantiation);

				// If the search in this instantiation was successful and has found
				//  a matching property, then retrieve the found property as the method
				//  return value.
				foundProperty = propertyFinder.getFound();
			}
			catch (NdInstantiationException exc) 
			{
				// Visitor failures are rethrown as query exceptions so callers deal with a single
				// exception type.
				throw new NdRomQueryException(exc);
			}
		}

		return foundProperty;
	}


	// Attempts to find the specified property in the version of the content 
	//  represented by the specified item.  If an instance of the property is 
	//  found in the entry management properties of the item, then that 
	//  property instance is returned.  Otherwise, property search continues on in
	//  the management properties held by the item content itself and, for 
	//  instances, in its entity properties.
	private NdInstantiationElement findManagementProperty(NdPromItemContent itemContent, 
		String propertyName) throws NdRomQueryException 
	{
		// First search the management properties replicated into the item.
		NdInstantiationElement element = null;

		// Sources are tried in a fixed order and the first hit wins. The item's own entry
		// management properties therefore shadow same-named properties in the content holders and
		// entity properties. Null comes back when no source holds the name.
		try 
		{
			// First look in the item's entry management properties.
			element = findPropertyElement(itemContent.getItem().getEntryManagementProperties(),
				propertyName);

			// Next, look in the entry management properties.
			if (element == null && itemContent instanceof NdPromEntryManagementPropertiesHolder) 
			{
				element = findPropertyElement(
					((NdPromEntryManagementPropertiesHolder)itemContent).getEntryManagementProperties(),
					propertyName);
			}

			// Next, look in the template management properties.
			if (element == null && itemContent instanceof NdPromTemplateManagementPropertiesHolder) 
			{
				element = findPropertyElement(
					((NdPromTemplateManagementPropertiesHolder)itemContent).getTemplateManagementProperties(),
					propertyName);
			}

			// Next, look in the instance management properties.
			if (element == null && itemContent instanceof NdPromInstanceManagementPropertiesHolder) 
			{
				element = findPropertyElement(
					((NdPromInstanceManagementPropertiesHolder)itemContent).getInstanceManagementProperties(),
					propertyName);
			}

			// Next, look in the provider management properties.
			if (element == null && itemContent instanceof NdPromProviderManagementPropertiesHolder) 
			{
				element = findPropertyElement(
					((NdPromProviderManagementPropertiesHolder)itemContent).getProviderManagementProperties(),
					propertyName);
			}

			// Next, see if this item content has an entity management properties.
			if (element == null && itemContent instanceof NdPromEntityManagementPropertiesHolder) 
			{
				element = findPropertyElement(
					((NdPromEntityManagementPropertiesHolder)itemContent).getEntityManagementProperties(), 
					propertyName);
			}

			// Next, see if any of the entity property values contain the
			//  specified property.  NOTE: Change __ENTITY_PROPERTIES__VH__ to a 
			//  constant if we start using it more.
			if (element == null && itemContent instanceof NdPromInstance ) 
			{
				// Entity properties are looked up under a fixed key. A null lookup result simply
				// makes findPropertyElement return null.
				element = findPropertyElement(
					((NdPromInstance)itemContent).lookup("__ENTITY_PROPERTIES__VH__"), 
					propertyName);
			}
		}
		catch (NdRomException exc) 
		{
			// Repository failures from any source end the whole search and surface as a query
			// exception.
			throw new NdRomQueryException(exc);
		}

		// Return the property that was found (if found).
		return element;
	}


	// Searches for common property names between the two left (ie: source) and
	//  right (ie: target) content management properties.  This also adds all
	//  deleted and added property differences to the specified vector.  Deleted 
	//  properties are all properties in the first management properties that are
	//  not present in the second management properties.  Added properties are
	//  all properties in the second management properties that are not present in
	//  the first management properties.  The common property names are returned.
	private String[] collectCommonPropertyNames(NdPromItemContent leftContent, 
		NdPromItemContent rightContent, 
		NdHashMap leftProperties, 
		NdHashMap rightProperties, 
		Vector differences) throws NdRomQueryException 
	{
		Vector commonPropertyNames = new Vector();

		// The common property names exist in each management property, left and 
		//  right.  Loop through all left properties.
		Enumeration leftPropEnum = leftProperties.keys();
	    // Map enumeration order decides the order of the reported differences. All deleted entries
	    // are recorded before any added ones.
	    while(leftPropEnum.hasMoreElements())
		{
			// If this property exists in both left and right, then add this to 
			//  the list of common property names.
			// Otherwise, record it as a deleted property.
			String propertyName = (String)leftPropEnum.nextElement();
			if( rightProperties.containsKey(propertyName))
				commonPropertyNames.addElement( propertyName);
			else
			{
				// The element may be null when no source holds the name. The reported value still
				// comes from the left map.
				NdInstantiationElement element = findManagementProperty(leftContent, propertyName);
				differences.addElement( new NdPromDiffQueryManagementPropertyDeleted(element, propertyName,
												  (String)leftProperties.get(propertyName)));
			}
		}

	    // Next, loop through the right properties to look for properties that were added.
	    Enumeration rightPropEnum = rightProperties.keys();
	    while(rightPropEnum.hasMoreElements())
		{
			// Select the next right property.
			String propertyName = (String)rightPropEnum.nextElement();
	
			// If this property name is not present in the left properties, then 
			//  it is not a common property name.
			if( !leftProperties.containsKey(propertyName))
			{
			    // Add this property to the list of added properties.
			    NdInstantiationElement element = findManagementProperty(rightContent, propertyName);
			    // As for deletions, the element may be null. The value is taken from the right
			    // map.
			    differences.addElement( new NdPromDiffQueryManagementPropertyAdded(element, propertyName,
													(String)rightProperties.get(propertyName)));
			}
		}
		
		// Return all of the common property names.
		String propsArray[] = new String[ commonPropertyNames.size()];
		// Only names present in both maps are returned; their values are not compared here.
		commonPropertyNames.copyInto(propsArray);
		return propsArray;
	}


	// Gets all of the management properties from the specified item content 
	//  object.
	private NdHashMap getManagementProperties(NdPromItemContent itemContent, boolean youIgnoreReferences)
		throws NdRomQueryException 
	{
		try 
		{
			NdPromItem item = null;
			// When the item is null this empty map is returned, so such content compares as having
			// no management properties at all.
			NdHashMap managementProperties = new NdHashMap();

			// Get the item for the item content that was passed to this method.
			item = itemContent.getItem();

			// If the item is not null, then get both the names and values of the 
			//  management properties for this item.
			if (item != null) 
			{
				// Get the names of all of the management properties for this item.
				String[] names = item.getManagementPropertyNames();

				// Get the values of all of the management properties for this item.
				String[] values = item.getManagementPropertyValues(names);

				// Create a new hash map to hold onto name-value pairs.
				managementProperties = new NdHashMap(names.length, 1.0f);

				// Copy all of the property names and values into the hash map.
				for (int i = 0; i < names.length; i ++) 
				{
					// With youIgnoreReferences set, any name containing "Source Reference"
					// anywhere is dropped, so it can never show as added, deleted or modified.
					// values[i] is taken as belonging to names[i] by index.
					if( !youIgnoreReferences || (names[i].indexOf("Source Reference") == -1))
					    managementProperties.put(names[i], values[i]); 
				}
			}

			// Return the hash map holding the property names and values.
			return managementProperties;
		}
		catch (NdRomException exc) 
		{
			throw new NdRomQueryException(exc);
		}
	}


	// Splits the contents of a text file into an array of lines of text.
	private static TextLine[] splitLines(String fileContent) 
	{
		// Set up a few local variables to hold the text and it's length.
		int currentOffset;
		// Each line keeps its trailing '\n', along with any '\r' before it. For example, "ab\nc"
		// gives "ab\n" at offset 0 and "c" at offset 3, "\n\n" gives two lines at 0 and 1, and
		// empty content gives no lines.
		int contentLength = fileContent.length();
		Vector v = new Vector();

		// Loop through the content contained in the file to find lines of text.
		for (currentOffset = 0; (currentOffset < contentLength); currentOffset ++) 
		{
			// Determine which end of line character to search for.
			char endOfLineChar = '\n';

			// Search for the first occurrence of a newline to signal the end of
			//  this line.
			int endOfLineIndex = fileContent.indexOf(endOfLineChar, currentOffset);

			// If the end of line was not found, then the last line contains the
			//  remainder of the content (ie: no newline contained in content).
			if (endOfLineIndex  == -1) 
			{
				// Without a further newline, the last line runs to the end of the content.
				endOfLineIndex = contentLength - 1;
			}

			// Break off the portion of the content which was on this line.
			String textLine;
			// The substring end is exclusive, so the +1 includes the newline. Setting
			// currentOffset to the newline lets the loop's ++ step just past it.
			textLine = fileContent.substring(currentOffset, endOfLineIndex + 1);

			// Add this line as a text line to the list of lines.
			v.addElement(new TextLine(textLine, currentOffset));

			// Set up to find the next line.
			currentOffset = endOfLineIndex;
		}

		TextLine textLines[] = new TextLine[ v.size()];
		v.copyInto( textLines);

		return textLines;
	}

    /** Retrieves the content located in the specified content holder which may be a filtered
	  *  content proxy.
	*/
	protected Object getFilteredContent(Object contentHolder) 
	{
		// If the content holder store is a regular object, then just 
		//  return this object.
		Object foundContent = contentHolder;

		// If the content holder is a content proxy, then use the 
		//  content proxy to get the proxy target.
		if (contentHolder instanceof NdFilteredContentProxy) 
		{
			// Unwraps one level only; a proxy whose target is itself a proxy yields the inner
			// proxy.
			foundContent = ((NdFilteredContentProxy)contentHolder).getProxyTarget();
		}

		return foundContent;
	}

    // Returns the query context information.
	protected NdPromDiffQueryContext getDiffQueryContext() 
	{
		return queryContext;
	}

	/**
	 * Creates an array of NdPromDiffQueryTextEdit, which detail the changes 
	* necessary to transform content1 into content2.
	*/
	public NdPromDiffQueryTextEdit[] getTextEdits(String content1,
		String content2, 
		boolean youMergeModifications) 
	{
		// Null, not an empty array, is returned when there are no line differences or no edits
		// result.
		NdPromDiffQueryTextEdit result[] = null;

		// First, get the contents of each file into arrays.
		TextLine lines1[] = splitLines(content1);
		TextLine lines2[] = splitLines(content2);

		// Next, ask the line diff to compute the differences between these two files.
		Object diffs[][] = (new NdLineDiff(lines1, lines2)).computeDifferences();
		
		// If there are no text differences between the left and right files, 
		//  then return no differences.
		if (diffs.length == 0) 
		{
			return result;
		}

		// Next, walk the list of line differences and build an array of 
		//  differences.
		int lastCommonOffset = 0;
		// Example: a common "a\n" at 0, then a deleted "b\n" at 2 and an added "c\n" at 2, give a
		// deleted edit (start 2, length 2). They then give an added edit anchored at
		// lastCommonOffset 2, with start 2 and length 2.
		int startLeftEdit = 0;
		int endLeftEdit = 0;
		int startRightEdit = 0;
		int endRightEdit = 0;
		// Starting previous as COMMON makes a leading added or deleted line open a region.
		// lastCommonOffset stays 0 then, so leading additions anchor at the start.
		Object previous = NdLineDiff.COMMON;
		Object current = null;
		Vector v = new Vector();

		for (int i = 0; i < diffs.length; i ++, previous = current)
		{
			// Determine whether the current line is common, added or deleted.
			current = diffs[i][1];
			// diffs[i][0] is the TextLine and diffs[i][1] is one of the NdLineDiff markers,
			// compared by identity.
			TextLine textLine = (TextLine)diffs[i][0];

			//  If the previous line type was a common line type, then we are 
			//   picking up a new modification.  In this case, we need to start 
			//   at the beginning of the line.
			if (previous == NdLineDiff.COMMON) 
			{
				// See if the current line is an added line.
				if (current == NdLineDiff.ADDED) 
				{
					// Added runs are tracked in the Left variables and deleted runs in the Right
					// ones. The end offsets are exclusive.
					startLeftEdit = textLine.getOffset();
					endLeftEdit = startLeftEdit + textLine.getText().length();
				}

				// See if the current line is a deleted line.
				else if (current == NdLineDiff.DELETED) 
				{
					startRightEdit = textLine.getOffset();
					endRightEdit = startRightEdit + textLine.getText().length();
				}
				else 
				{
					// The current line is common to both files.  Save the offset
					//  of its end so that we can use this later in the case
					//  where changes are added.
					lastCommonOffset = textLine.getOffset() + textLine.getText().length();
				}
			}

			// If we are continuing to update added text, then continue to 
			//  "append" to end of the regions.
			else if (previous == NdLineDiff.ADDED) 
			{
				// See if the current line is a common line.
				if (current == NdLineDiff.COMMON) 
				{
					// The added region is complete, so record it.
					v.addElement(new NdPromDiffQueryAddedText(lastCommonOffset, startLeftEdit, 
						endLeftEdit - startLeftEdit));

					// Remember the end of this common line.
					lastCommonOffset = textLine.getOffset() + textLine.getText().length();
				}

				// See if the previous line is an added line and the current line
				//  is a deleted line.
				else if (current == NdLineDiff.DELETED) 
				{
					// We have completed a chunk of added text.  This defines a 
					//  complete region of added text (ie: text involved in a 
					//  contiguous region within one addition).
					v.addElement(new NdPromDiffQueryAddedText(lastCommonOffset, startLeftEdit, 
						endLeftEdit - startLeftEdit));

					// Now set up to start picking up our deleted text line.
					startRightEdit = textLine.getOffset();
					endRightEdit = startRightEdit + textLine.getText().length();
				}
				else 
				{
					// We are still picking up another line of text to add.  Update 
					//  the end of the added region to the end of this line.
					endLeftEdit = textLine.getOffset() + textLine.getText().length();
				}
			}

			// Otherwise we were deleting text, so continue to add to the
			//  right deleted text line.
			else 
			{
				// Handle the case where the last region was deleted text and 
				//  we now have a common line.
				if (current == NdLineDiff.COMMON) 
				{
					// A deleted region carries no anchor; only added regions record
					// lastCommonOffset as the place they attach.
					v.addElement(new NdPromDiffQueryDeletedText(startRightEdit, endRightEdit - startRightEdit));

					// Remember the end of this common line.
					lastCommonOffset = textLine.getOffset() + textLine.getText().length();
				}

				// See if the previous line is a deleted line and the current line
				//  is an added line.
				else if (current == NdLineDiff.ADDED) 
				{
					// An adjacent deleted run and added run become two separate edits here.
					// mergeEdits may later join them when their edit offsets match.
					v.addElement(new NdPromDiffQueryDeletedText(startRightEdit, endRightEdit - startRightEdit));

					// We have completed a chunk of deleted text, so start adding
					//  an added text line.
					startLeftEdit = textLine.getOffset();
					endLeftEdit = startLeftEdit + textLine.getText().length();
				}
				else 
				{
					// Handle the current case where we are picking up some
					//  deleted text.  Update the end of the deleted region.
					endRightEdit = textLine.getOffset() + textLine.getText().length();
				}
			}
		}

		// Regions close only when the line kind changes. A run that reaches the last line is still
		// open after the loop and is flushed here.
		if (diffs[diffs.length - 1][1] == NdLineDiff.ADDED) 
		{	
			TextLine lastLine = (TextLine) diffs[diffs.length - 1][0];

			// The last content in the array was added.  Update the end of the 
			//  addition and add it.
			endLeftEdit = lastLine.getOffset() + lastLine.getText().length();
			v.addElement(new NdPromDiffQueryAddedText(lastCommonOffset, startLeftEdit, 
				endLeftEdit - startLeftEdit));
		}
		else if (diffs[diffs.length - 1][1] == NdLineDiff.DELETED) 
		{
			// The last content in the array was deleted.  Update the end of the 
			//  deletion and add it.
			TextLine lastLine = (TextLine) diffs[diffs.length - 1][0];

			endRightEdit = lastLine.getOffset() + lastLine.getText().length();
			v.addElement(new NdPromDiffQueryDeletedText(startRightEdit, endRightEdit - startRightEdit));
		}

		// Next, loop through the array of differences and resolve any added 
		//  and deleted text to find modifications.
		if (v.size() != 0) 
		{
			// Without merging, added and deleted edits are returned separately in the order they
			// were found.
			if (youMergeModifications)
                v = mergeEdits(v);
			result = new NdPromDiffQueryTextEdit[v.size()];
			v.copyInto(result);
		}

		return result;
	}


	// Builds a list of differences representing the differences in the
	//  management properties of the original item and pending item.  Only
	//  differences between management properties will be shown.
	public NdPromDiffQueryDifference[] getManagementPropertyDifferences(Object originalContent,
		Object pendingContent,
		NdPromDiffQueryConfig config )
		throws NdRomQueryException 
	{
		// First search for properties that have been added, deleted and modified.
		//  Property names will be segregated between these three categories.
		NdPromDiffQueryDifference[] managementPropDiffsArray = new NdPromDiffQueryDifference[0];

		// When management properties are excluded, or either side is not an NdPromItemContent, an
		// empty array (not null) comes back.
		if( !config.isExcludeManagementProperties() )
		{
			boolean youIgnoreReferences = config.isExcludeSourceReference();
			
			// Differences end up ordered as deleted, then added, then modified.
			Vector managementPropDiffs = new Vector();

			if ((originalContent instanceof NdPromItemContent) && 
                (pendingContent instanceof NdPromItemContent) ) 
			{
				// Get all of the management property names and values for both the 
				//  left and right contents.
				NdHashMap leftProperties = getManagementProperties((NdPromItemContent)originalContent, youIgnoreReferences);
				NdHashMap rightProperties = getManagementProperties((NdPromItemContent)pendingContent, youIgnoreReferences);

				// Check to see which property names that exist in both left and
				//  right management properties.
				String[] commonNames = collectCommonPropertyNames((NdPromItemContent)originalContent,
					(NdPromItemContent)pendingContent,
					leftProperties, 
					rightProperties, 
					managementPropDiffs );

				// Loop through the common names to determine which properties
				//  have been modified (if any) and which properties are the same 
				//  (no differences).
				for (int i = 0; i < commonNames.length; i ++) 
				{
					String propertyName = commonNames[i];

					// Element lookups run only for names whose values differ, since they search
					// several property sources.
					String leftValue = (String)leftProperties.get(propertyName);
					String rightValue = (String)rightProperties.get(propertyName);

					// If these property values aren't the same, then show this
					//  property as a modified property.
					if (!NdBaseObject.areEqual(leftValue, rightValue)) 
					{
						NdInstantiationElement leftElement = findManagementProperty((NdPromItemContent)originalContent,
							propertyName);
						NdInstantiationElement rightElement = findManagementProperty((NdPromItemContent)pendingContent,
							propertyName);

						// Mark this property as a modified property.
						managementPropDiffs.addElement( new NdPromDiffQueryManagementPropertyModified(leftElement, rightElement, 
																   propertyName, leftValue, rightValue));
					}
				}
			}

			// Convert the list of differences over to an array.
			if (managementPropDiffs.size() > 0) 
			{
				managementPropDiffsArray = new NdPromDiffQueryDifference[managementPropDiffs.size()];
				managementPropDiffs.copyInto(managementPropDiffsArray);
			}
		}

		// Return the list of management property differences.
		return managementPropDiffsArray;
	}


	// Merges the text difference in the specified array of text edits.  This 
	//  will search for added text that has the same edit offset as deleted
	//  text.  If it finds these, then it will merge these two differences
	//  together as one modification.
	private Vector mergeEdits(Vector v) 
	{
		// Edits are kept in a table keyed by their original index, so the result keeps the input
		// order. A merged pair sits at the index of its earlier member.
		Hashtable table = new Hashtable();

		// Process each text difference in the array.
		int[] matchedOffsets = new int[v.size()];

		// matchedOffsets holds a 0/1 flag per index, not an offset. An index flagged 1 is skipped,
		// so the later half of a merged pair is dropped from the result.
		for (int i = 0; i < v.size(); i ++) 
		{
			// Only process this entry if any matching entry has not already been
			//  detected.
			if (matchedOffsets[i] == 0) 
			{
				// Get the current text edit entry.
				Object current = v.elementAt(i);

				// If we have an added entry see if it can be updated with a 
				//  deleted entry.
				if (current instanceof NdPromDiffQueryAddedText) 
				{
					// Only later entries are searched. An edit pairs with the first following edit
					// of the opposite kind at the same edit offset.
					int indexOfMatching = findMatchingEdit(i + 1, v, (NdPromDiffQueryTextEdit)current,
						NdPromDiffQueryDeletedText.class);

					// We have found the first matching deleted text entry.  Merge
					//  these entries together in a new modified text entry.
					if (indexOfMatching != -1) 
					{
						NdPromDiffQueryTextEdit matching = (NdPromDiffQueryTextEdit)v.elementAt(indexOfMatching);
						NdPromDiffQueryModifiedText modified = new NdPromDiffQueryModifiedText(
							(NdPromDiffQueryAddedText)current,
							(NdPromDiffQueryDeletedText)matching);
						table.put(new Integer(i), modified);
						matchedOffsets[indexOfMatching] = 1;
						matchedOffsets[i] = 1;
					}
				}

				// If we have deleted entry see if it can be updated with an 
				//  added entry.
				else if (current instanceof NdPromDiffQueryDeletedText) 
				{
					int indexOfMatching = findMatchingEdit(i + 1, v, (NdPromDiffQueryTextEdit)current,
						NdPromDiffQueryAddedText.class);

					// We have found the first matching added text entry.  Merge
					//  these entries together in a new modified text entry.
					if (indexOfMatching != -1) 
					{
						NdPromDiffQueryTextEdit matching = (NdPromDiffQueryTextEdit)v.elementAt(indexOfMatching);
						NdPromDiffQueryModifiedText modified = new NdPromDiffQueryModifiedText(
							(NdPromDiffQueryAddedText)matching, (NdPromDiffQueryDeletedText)current);
						table.put(new Integer(i), modified);
						matchedOffsets[indexOfMatching] = 1;
						matchedOffsets[i] = 1;
					}
				}

				// If the current as not been modified, retain the current 
				//  entry as is.
				if (matchedOffsets[i] != 1) 
				{
					// Unpaired edits, and edits of any other kind, pass through unchanged.
					table.put(new Integer(i), current);
				}
			}
		}

		// Retrieve all of the entries in the hash table.
		Vector differences = new Vector(table.size());

		for (int i = 0; i < matchedOffsets.length; i ++) 
		{
			Object current = table.get(new Integer(i));
			if (current != null) 
			{
				differences.addElement(current);
			}
		}

		return differences;	
	}


	// Finds an edit in the specified difference vector that is of the specified
	//  class type with an edit offset that matches the offset of the specified
	//  target text difference entry.  If such a matching entry is not found, 
	//  then this method will return - 1.
	private int findMatchingEdit(int offsetToSearch,
		Vector differences,
		NdPromDiffQueryTextEdit target,
		Class diffClassSearchFor) 
	{
		// The offset is checked before the class. isAssignableFrom also accepts subclasses of the
		// requested class.
		for (int i = offsetToSearch; i < differences.size(); i ++) 
		{
			NdPromDiffQueryTextEdit diff = (NdPromDiffQueryTextEdit)differences.elementAt(i);

			// Check to see if this entry matches the specified target entry.
			if (diff.getEditOffset() == target.getEditOffset()) 
			{
				// If the passed class is assignable from the class of the entry,
				//  then this entry is a match for our target entry.
				if (diffClassSearchFor.isAssignableFrom(diff.getClass())) 
				{
					return i;
				}
			}
		}

		return -1;	
	}
}
