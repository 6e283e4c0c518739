package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdText;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// The purpose of this class is to make it easy for other classes to find
// named content in a template walk.
//
// There are various methods that accept a starting content element (usually the
// root of the template), a name (the target of the search), and possibly a set
// of configuration arguments.
//
// The configuration arguments are:
//   groupName - a content group name. If the group name is specified,
//     a match on the target name is not a hit by itself; the visitor
//     then looks inside the matched element for named content called
//     groupName and collects its text.
//   closingText - the text expected inside the group element. The
//     matched element is a hit only if the collected text equals
//     closingText.
//
// Methods implemented:
//
// void setRecurseAll(boolean value)
//
//   Sets the "recurseAll" flag. If this flag is set, the visitor
//   descends into named content at any level of nesting. If it is
//   not set, it limits how deep it descends inside a matched element.
//
// NdNamedContent[] findAll(NdContentElement tree, String name)
//
//   This routine finds all occurrences of a named content element
//   in the tree passed. It does not look inside a hit.
//
// NdNamedContent[] findAllExcluding(NdContentElement tree, String name,
// 				     String[] excludedElements)
//
//   This routine finds all occurrences of a named content element,
//   but does not descend into elements named in excludedElements.
//   This allows logical "scoping" of elements in templates.
//
// NdNamedContent findFirst(NdContentElement tree, String name,
//			    String groupName, String closingText)
//
//   This routine finds only the first occurrence of a named content element.
//
// NdNamedContent findFirstExcluding(NdContentElement tree,
//				     String name, String[] excludedElements,
//				     String groupName, String closingText);
//
//   This routine finds the first occurrence of a named content element,
//   and does not descend into elements named in excludedElements.
//   This allows logical "scoping" of elements in templates.
//
// NdNamedContent findFirstMulti(NdContentElement tree,
//				 String[] names,
//				 String[] excludedElements,
//			         String groupName, String closingText);
//
//   This routine finds the first occurrence of any of the given names,
//   applying groupName and closingText to whichever name matches.
//
// Hashtable findGrouped(NdContentElement tree, String[] names,
//		         String[] excludedElements);
//
//   This routine finds all occurrences of the elements given in
//   "names", and returns results in a Hashtable keyed by element name.
//   The returned hashtable contains an entry for each name passed, but
//   the NdNamedContent array might be empty if no such elements are found.
//
// String renderContent(NdNamedContent content);
//
//   This routine collects the text inside the given NdNamedContent
//   object into a String.
//

class NdNamedContentVisitor
extends NdDefaultContentVisitor
{
  private String targetName,
  		 scratchName,
		 groupName,
		 closingText;
                                    
  private boolean inGroup,
		  capturing,
		  collectingText;
		                       
  private String scratchText;

  private StringBuffer textBuffer;

  private NdNamedContent matchedContent;

  private Vector results;
  private Hashtable multiResults;
  private Hashtable excludedNames;
  
  /**
   * Without this flag, depth is counted only inside a match. The matched element's children and
   * grandchildren are walked, but named content at the grandchild level is not opened. Outside a
   * match the walk has no depth limit.
   */
  private boolean recurseAll = false;
  
  void setRecurseAll(boolean value) {
    recurseAll = value;
  }
  
  //
  // This stores the current nesting depth inside a matched element.
  //
  private int nestingDepth;
  
  NdNamedContent[] findAll(NdContentElement tree,
			   String name)
  {
    NdNamedContent[] namedContent;
    
    // A null tree gives an empty array here, while findFirst and findFirstMulti give null.
    if (tree == null) {
      return new NdNamedContent[0];
    } else {
      // findAll leaves excludedNames as it is, so it honours any set a caller installed first;
      // findAllExcluding relies on this.
      results = new Vector();
    }
    
    targetName = name;
    groupName = null;
    closingText = null;
    inGroup = false;
    capturing = false;
    collectingText = false;
    nestingDepth = 0;
    
    try {
      tree.accept(this);
    } catch (NdTemplateException e) {
      // Thrown to stop the walk once a hit is found.
    }
      
    namedContent = new NdNamedContent[results.size()];
    results.copyInto(namedContent);
    results = null;
    targetName = null;
    
    return namedContent;
  }

  NdNamedContent[] findAllExcluding(NdContentElement tree,
				    String name,
				    String[] excluded)
  {
    if (excluded != null) {
      // The capacity excluded.length / 2 * 2 + 1 is odd and never below the entry count, so with
      // load factor 1.0 it fills without a rehash. Four names give 5, and five give 5.
      excludedNames =
       new Hashtable(excluded.length / 2 * 2 + 1, 1.0f);
      for (int i = 0; i < excluded.length; i++) {
	excludedNames.put(excluded[i], excluded[i]);
      }
    }
    
    NdNamedContent[] result = findAll(tree, name);
    
    // Cleared after each call, so a later plain search is not restricted by it.
    excludedNames = null;
    return result;
  }
  NdNamedContent findFirst(NdContentElement tree,
			   String name,
			   String groupName,
			   String closingText)
  {
    if (tree == null) {
      return null;
    } else {
      results = new Vector();
    }
    
    targetName = name;
    this.groupName = groupName;
    this.closingText = closingText;
    inGroup = false;
    capturing = false;
    collectingText = false;
    nestingDepth = 0;

    try {
      tree.accept(this);
    } catch (NdTemplateException e) {
      // Ignore.
    }
    
    // The group-capture path ends the walk after its first hit, so element 0 is that hit. Without
    // a group, every match is collected and the first in walk order is returned.
    NdNamedContent result =
     results.size() == 0 ? null : (NdNamedContent)results.elementAt(0);
    results = null;
    targetName = null;
    this.groupName = null;
    this.closingText = null;
    matchedContent = null;

    return result;
  }

  NdNamedContent findFirstExcluding(NdContentElement tree,
				    String name,
				    String[] excluded,
				    String groupName,
				    String closingText)
  {
    if (excluded != null) {
      excludedNames =
       new Hashtable(excluded.length / 2 * 2 + 1,
		     1.0f);
      for (int i = 0; i < excluded.length; i++) {
	excludedNames.put(excluded[i], excluded[i]);
      }
    }
    
    NdNamedContent result =
     findFirst(tree, name, groupName, closingText);
     
    excludedNames = null;
    return result;
  }

  NdNamedContent findFirstMulti(NdContentElement tree,
				String[] names,
				String[] excluded,
				String groupName,
				String closingText)
  {
    if (tree == null) {
      return null;
    } else {
      // In this mode the table only marks wanted names. targetName stays null, and visit consults
      // multiResults instead.
      multiResults =
       new Hashtable(names.length * 2 + 1, 1.0f);
      for (int i = 0; i < names.length; i++) {
	multiResults.put(names[i],
			 names[i]);
      }
    }
    
    if (excluded != null) {
      excludedNames =
       new Hashtable(excluded.length / 2 * 2 + 1,
		     1.0f);
      for (int i = 0; i < excluded.length; i++) {
	excludedNames.put(excluded[i], excluded[i]);
      }
    }
    
    results = new Vector();
    
    targetName = null;
    this.groupName = groupName;
    this.closingText = closingText;
    inGroup = false;
    capturing = false;
    collectingText = false;
    nestingDepth = 0;

    try {
      tree.accept(this);
    } catch (NdTemplateException e) {
      // Ignore.
    }
    
    NdNamedContent result =
     results.size() == 0 ? null : (NdNamedContent)results.elementAt(0);
    results = null;
    targetName = null;
    this.groupName = null;
    this.closingText = null;
    matchedContent = null;
    multiResults = null;
    excludedNames = null;

    return result;
  }
  
  Hashtable findGrouped(NdContentElement tree, String[] groupNames,
			String[] excluded)
  {
    // On a null tree the result is null rather than a table.
    if (tree == null) {
      return null;
    } else {
      multiResults =
       new Hashtable(groupNames.length / 2 * 2 +
		     1,
		     1.0f);
      for (int i = 0; i < groupNames.length; i++) {
	// Every requested name gets an entry up front, so a name with no match still maps to an empty
	// array.
	multiResults.put(groupNames[i], new Vector());
      }
    }
    
    if (excluded != null) {
      excludedNames =
       new Hashtable(excluded.length / 2 * 2 + 1,
		     1.0f);
      for (int i = 0; i < excluded.length; i++) {
	excludedNames.put(excluded[i], excluded[i]);
      }
    }
    
    results = null;
    targetName = null;
    this.groupName = null;
    this.closingText = null;
    inGroup = false;
    capturing = false;
    collectingText = false;
    nestingDepth = 0;

    try {
      tree.accept(this);
    } catch (NdTemplateException e) {
      // Ignore.
    }
    
    // Putting under an existing key only replaces its value, so the keys can be enumerated while
    // each Vector is swapped for an array.
    for (Enumeration e = multiResults.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      Vector value = (Vector)multiResults.get(key);
      NdNamedContent[] namedContents = new NdNamedContent[value.size()];
	
      value.copyInto(namedContents);
      multiResults.put(key, namedContents);
    }
    
    Hashtable result = multiResults;
    multiResults = null;
    excludedNames = null;

    return result;
  }
  
  String renderContent(NdNamedContent content) {
    // Only the elements inside content are walked; the element's own name is not matched. Text is
    // gathered by visit(NdText) while collectingText is set.
    collectingText = true;
    textBuffer = new StringBuffer();

    NdContentElement[] elements = content.getElements();
    
    try {
      for (int i = 0; i < elements.length; i++) {
	elements[i].accept(this);
      }
    } catch (NdTemplateException e) {
      // Ignore.
    }
      
    String result = textBuffer.toString();
    textBuffer = null;
    collectingText = false;
    
    return result;
  }
  
  public void visit(NdNamedContent content)
    throws NdTemplateException
  {
    boolean oldInGroup = inGroup,
	    oldCapturing = capturing;
    NdNamedContent oldMatchedContent = matchedContent;

    String scratchName = content.getName();
    //
    // If there are excluded elements, don't visit them.
    //
    
    if (excludedNames != null && excludedNames.get(scratchName) != null) {
      // An excluded element is skipped together with everything inside it.
      return;
    }
    //
    // Is the name the one we are looking for? If so, and
    // we have a group, then capture the element and start
    // looking for the group. If we have no group, then the
    // name represents the end of the search, so save it as
    // a result.
    //

    if (multiResults == null
        &&
	scratchName.equals(targetName)) {
      if (groupName == null) {
	// Without a group, a hit is recorded and its contents are not searched, so nested elements
	// with the same name are not reported.
	results.addElement(content);
	return;
      }
      inGroup = true;
      matchedContent = content;
    } else if (multiResults != null) {
      Object match = multiResults.get(scratchName);

      if (match != null) {
	//
	// OK, we found a match. If we have no group to look
	// for, then we are done.
	//
	
	if (groupName == null) {
	  if (match instanceof Vector) {
	    ((Vector)match).addElement(content);
	  } else {
	    results.addElement(content);
	  }
	  return;
	}
	//
	// Otherwise, set up to capture the group, and
	// report a match only if the group is found.
	//
	
	inGroup = true;
	matchedContent = content;
      }
    }
      
    // The group may be the matched element itself when its name equals groupName. A fresh buffer
    // means only text under the group element is compared.
    if (inGroup && scratchName.equals(groupName)) {
      capturing = true;
      textBuffer = new StringBuffer();
    }
    //
    // If "recurseAll" is set, descend at any level of nesting.
    //
    if (recurseAll
        ||
	nestingDepth <= 1) {
      if (inGroup) {
	nestingDepth++;
      }

      NdContentElement[] elements = content.getElements();
    
      for (int i = 0; i < elements.length; i++) {
	elements[i].accept(this);
      }
      if (inGroup) {
	nestingDepth--;
      }
    }
      
    if (capturing) {
      // The whole text under the group must equal closingText. On a match, the matched element is
      // recorded and the exception ends the walk; the find methods catch it.
      if (textBuffer.toString().equals(closingText)) {
	results.addElement(matchedContent);
	throw new NdTemplateException();
      }
    }

    // Restoring the flags keeps a match from affecting the siblings that follow. matchedContent is
    // restored as well.
    inGroup = oldInGroup;
    capturing = oldCapturing;
    matchedContent = oldMatchedContent;
  }
  
  //
  // Add text content if we are capturing.
  //
  
  public void visit(NdText content)
  {
    if (capturing || collectingText) {
      // The same buffer serves both group capture and renderContent.
      textBuffer.append(content.getText());
    }
  }
}
