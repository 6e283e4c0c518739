package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiationFix;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.introspector.NdInstanceElementNode;

/**
  Represents an instance of a document structure based on a template
  (NdRmaTemplate)

  @see com.quarilix.rma.NdRmaTemplate
*/

public interface NdRmaInstance extends NdRmaFileContent, NdRmaQueryResultItem
{

  /**
    Tests whether this instance is a filter instance

    @return true if this instance is a filtered instance, false otherwise
  */
  public boolean isFilterInstance();


  /**
    Tests whether this instance is a query instance

    @return true if this instance is a query instance, false otherwise
  */
  public boolean isQueryInstance();


  /**
    Tests whether the instance contains linking errors.
    
    @return true if there are linking errors, false otherwise
  */
  public boolean hasLinkingErrors();

  /**
    Gets any linking errors indicated in this instance

    @return exception(s) thrown when only linking the instance
  */
  public NdRMAException[] getLinkingErrors();

  /**
    Clears the linking errors indicated in this instance

  */
  public void clearLinkingErrors();

  /**
    Tests whether the instance is available for linking fixes
    
    @return true if linking fixes are available, false otherwise
  */
  public boolean hasLinkingFixes();

  /**
    Gets the linking fixes that can be applied to fix linking errors
    
    @return array of linking fixes
  */
  public NdInstantiationFix[] getLinkingFixes() throws NdRMAException;

  /**
    Fixes any linking errors, if any

  */
  public void fixLinkingErrors() throws NdRMAException;


  /**
    Gets the template for this instance

    @return template for this instance
  */
  public NdRmaTemplate getTemplate() throws NdRMAException;


  /**
    Tests whether a template format exists for the root node of this
    instance

    @return true if there exists a template format for the root node of this instance
  */
  public boolean hasTemplateDisplayFormat() throws NdRMAException;


  /**
    Tests whether a template format exists for the given node of this
    instance

    @param node instance element node to test
    @return true if there exists a template format for the given node of this instance,
            false otherwise
  */
  public boolean hasTemplateDisplayFormat(NdInstanceElementNode node) throws NdRMAException;


  /**
    Gets the instance nodes of this instance

    @return instance nodes of this instance
  */
  public NdInstanceElementNode[] getInstanceElementNodes() throws NdRMAException;


  /**
    Gets the instance nodes of this instance

    @param parentNode parent instance node to start at.  Use null for the tree root
    @return instance nodes of this instance
  */
  public NdInstanceElementNode[] getInstanceElementNodes(NdInstanceElementNode parentNode) throws NdRMAException;


  /**
    Gets the instance nodes that can be displayed in a table-of-contents

    @return instance nodes that can be displayed in a table-of-contents
  */
  public NdInstanceElementNode[] getInstanceElementNodesForTOC() throws NdRMAException;


  /**
    Gets the level-1 instance nodes that can be displayed in a table-of-contents

    @param parentNode parent instance node to start at.  Use null for the tree root
    @return instance nodes that can be displayed in a table-of-contents
  */
  public NdInstanceElementNode[] getInstanceElementNodesForTOC(NdInstanceElementNode parentNode) throws NdRMAException;



  /**
    Gets the nodes within this instance which are pointers to other instance
    files and for which the current instance was explicitly designated for
    sub-instance storage.

    @return Sub-instance nodes that are stored separately
  */
  public NdInstanceElementNode[] getSubInstanceStoredSeparatelyNodes() throws NdRMAException;


  /**
    Gets the nodes within this instance which are instances and for which
    no instance file has yet been created, and that support sub-instance
    storage but for which the current instance has not yet been designated for
    sub-instance storage.

    @return Sub-instance nodes that are not stored separately
  */
  public NdInstanceElementNode[] getSubInstanceNotYetStoredSeparatelyNodes() throws NdRMAException;



  /**
    Gets the first instance element node that matches the given element name
    and type.

    @param elementName Name of element node to search for, or null to indicate
                       any element
    @param elementDataType Data type of element node to search for, or null to
                           indicate any data type
    @param chronologicalOrder If true, search is performed in chronological order.
                              If false, search is performed in reverse
                              chronological order.
    @return first element node that matches the given element name and type,
                null if none exists
  */
  public NdInstanceElementNode lookupInstanceElementNode(String elementName,
    String elementDataType, boolean chronologicalOrder) throws NdRMAException;


  /**
    Gets the first instance element node that matches the given relative instance
    path.

    @param relativeInstancePath Relative instance path to search for, using display names.
    @return first element node that matches the given element name and type,
            null if none exists
  */
  public NdInstanceElementNode lookupInstanceElementNodeByDisplayPath(String relativeInstancePath)
    throws NdRMAException;


  /**
    Gets the first instance element node that matches the given relative instance
    path.

    @param startingNode Optional instance path to start the search given the given
                        element node, null to start at the root of the instance
    @param relativeInstancePath Relative instance path to search for, using display names.
    @return first element node that matches the given element name and type,
            null if none exists
  */
  public NdInstanceElementNode lookupInstanceElementNodeByDisplayPath(NdInstanceElementNode startingNode,
                                                                      String relativeInstancePath)
    throws NdRMAException;

  /**
    Sets a new value for the given node.

    @param node node to change value of
    @param value New value for the node, can be null to indicate NULL value.
  */
  public void setNodeValue(NdInstanceElementNode node, String value) throws NdRMAException;


  /**
    Gets the nodes affected by the last editing operation(s)
    
    @return the list of nodes that were affected by the last editing operation(s)
  */
  public NdInstanceElementNode[] getAffectedInstanceElementNodes() throws NdRMAException;


  /**
    Sets the name and location of the instance (Smart Forms sub-instance
    elements only)
    
    @param node node to change instance information of
    @param instSelectorTree instance selector tree containing the instance
  */
  public NdInstanceElementNode setNodeInstance(NdInstanceElementNode node,
                                               String instSelectorTree)
    throws NdRMAException;

  
  
  
  
  /**
    Adds a new element in the given list.

    @param listNode List node to add an element to, as obtained from the original instance
    @param value list element value to add (can be null for no value)
    @return new list element node added
  */
  public NdInstanceElementNode addListValue(NdInstanceElementNode listNode, String value) throws NdRMAException;

  /**
    Adds a new element, using the same value as a given node, in the given list.

    @param listNode list node to copy and add
    @param value list element value to insert (can be null for no value)
    @param refNode Reference node for the list insertion
    @return new list element node added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode addListValueBefore(NdInstanceElementNode listNode, String value, NdInstanceElementNode refNode) throws NdRMAException;

  /**
    Adds a new element, using the same value as a given node, in the given list.

    @param listNode list node to copy and add
    @param value list element value to insert (can be null for no value)
    @param refNode Reference node for the list insertion
    @return new list element node added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode addListValueAfter(NdInstanceElementNode listNode, String value, NdInstanceElementNode refNode) throws NdRMAException;
  
  /**
    Adds a new element, using the same value and location as a given node, in the
    same list.
    
    @param listNode list node to copy and add
    @return new list element node added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode addListInstance(NdInstanceElementNode listNode)
    throws NdRMAException;
  
  /**
    Adds a new element, using the same value and location as a given node, in the
    same list.
    
    @param listNode list node to copy and add
    @param refNode Reference node for the list insertion
    @return new list element node added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode addListInstanceBefore(NdInstanceElementNode listNode, NdInstanceElementNode refNode)
    throws NdRMAException;
  
  /**
    Adds a new element, using the same value and location as a given node, in the
    same list.
    
    @param listNode list node to copy and add
    @param refNode Reference node for the list insertion
    @return new list element node added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode addListInstanceAfter(NdInstanceElementNode listNode, NdInstanceElementNode refNode)
    throws NdRMAException;

  /**
    Adds a new element in the given list.

    @param listNode List node to add an element to, as obtained from the original instance
    @param instSelectorTree instance selector tree to add (can be null for no value)
    @return new list element node added
  */
  public NdInstanceElementNode addListInstance(NdInstanceElementNode listNode, String instSelectorTree) throws NdRMAException;

  /**
    Adds a new element, using the same value and location as a given node, in the
    same list.
    
    @param listNode list node to copy and add
    @param instSelectorTree instance selector tree to add (can be null for no value)
    @param refNode Reference node for the list insertion
    @return new list element node added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode addListInstanceBefore(NdInstanceElementNode listNode, String instSelectorTree, NdInstanceElementNode refNode)
    throws NdRMAException;
  
  /**
    Adds a new element, using the same value and location as a given node, in the
    same list.
    
    @param listNode list node to copy and add
    @param instSelectorTree instance selector tree to add (can be null for no value)
    @param refNode Reference node for the list insertion
    @return new list element node added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode addListInstanceAfter(NdInstanceElementNode listNode, String instSelectorTree, NdInstanceElementNode refNode)
    throws NdRMAException;


  /**
    Inserts element nodes in a given template format list.

    @param newChildNodes array of new list element nodes to insert (can be null for no value)
    @param listNodeFormat Template format list element node for the new nodes
    @param refNode Reference node for the list insertion
    @return new list element nodes added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode[] insertListNodes(NdInstanceElementNode[] newChildNodes,
                                                 NdTemplate listNodeFormat,
                                                 NdInstanceElementNode refNode)  // At end of parent node if null
  throws NdRMAException;

  /**
    Inserts element nodes in a given template format list.

    @param newChildNodes array of new list element nodes to insert (can be null for no value)
    @param listNodeFormat Template format list element node for the new nodes
    @param refNode Reference node for the list insertion
    @return new list element nodes added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode[] insertListNodesBefore(NdInstanceElementNode[] newChildNodes,
                                                       NdTemplate listNodeFormat,
                                                       NdInstanceElementNode refNode)  // At end of parent node if null
  throws NdRMAException;

  /**
    Inserts element nodes in a given template format list.

    @param newChildNodes array of new list element nodes to insert (can be null for no value)
    @param listNodeFormat Template format list element node for the new nodes
    @param refNode Reference node for the list insertion
    @return new list element nodes added
    @throws NdRMAException exception
  */
  public NdInstanceElementNode[] insertListNodesAfter(NdInstanceElementNode[] newChildNodes,
                                                      NdTemplate listNodeFormat,
                                                      NdInstanceElementNode refNode)  // At end of parent node if null
  throws NdRMAException;

  /**
    Deletes a list node in the current instance.

    @param deletedNode node to delete (given by an instance runtime walker).
  */
  public void deleteListNode(NdInstanceElementNode deletedNode) throws NdRMAException;


  /**
    Deletes a list of nodes, from a given list template format (i.e.
    the nodes themselves do not have be part of the current instance, as long as
    the template is a valid template for one or more nodes in the current instance).

    @param toDeleteNodes Nodes to delete from the current instance. The nodes themselves do not have to be part
                         of the current instance.
  */
  public void deleteListNodes(NdInstanceElementNode[] toDeleteNodes) throws NdRMAException;

  /**
    Move up a list node in the current instance.

    @param movedNode node to move up
  */
  public void moveListNodeUp(NdInstanceElementNode movedNode) throws NdRMAException;


  /**
    Move down a list node in the current instance.

    @param movedNode node to move down
  */
  public void moveListNodeDown(NdInstanceElementNode movedNode) throws NdRMAException;



  /**
    Move up a list of nodes in the current instance.

    @param movedNodes nodes to move up
  */
  public void moveListNodesUp(NdInstanceElementNode[] movedNodes) throws NdRMAException;


  /**
    Move down a list of nodes in the current instance.

    @param movedNodes nodes to move down
  */
  public void moveListNodesDown(NdInstanceElementNode[] movedNodes) throws NdRMAException;


  /**
    Moves list nodes in current instance to the given position in
    list.

    @param movedNodes nodes to move
    @param refNode Node where to move the nodes, at beginning of parent node if null
  */
  public void moveListNodesBefore(NdInstanceElementNode[] movedNodes,
                                  NdInstanceElementNode refNode) throws NdRMAException;

  /**
    Moves list nodes in current instance to the given position in
    list.

    @param movedNodes nodes to move
    @param refNode Node where to move the nodes, at end of parent node if null
  */
  public void moveListNodesAfter(NdInstanceElementNode[] movedNodes,
                                 NdInstanceElementNode refNode) throws NdRMAException;


  /**
    Transfers list nodes to the given location in list.

    @param transferredNodes node to transfer
    @param listNode List node insertion point
    @return node that was added
  */
  public NdInstanceElementNode[] transferListNodes(NdInstanceElementNode[] transferredNodes,
                                                   NdInstanceElementNode listNode) throws NdRMAException;

  /**
    Transfers list nodes to the given location in list.

    @param transferredNodes node to transfer
    @param refNode Reference node for the transfer - The node will be inserted before this node, at the end of parent node if null
    @return node that was added
  */
  public NdInstanceElementNode[] transferListNodesBefore(NdInstanceElementNode[] transferredNodes,
                                                         NdInstanceElementNode refNode) throws NdRMAException;

  /**
    Transfers list nodes to the given location in list.

    @param transferredNodes node to transfer
    @param refNode Reference node for the transfer - The node will be inserted after this node, at the end of parent node if null
    @return node that was added
  */
  public NdInstanceElementNode[] transferListNodesAfter(NdInstanceElementNode[] transferredNodes,
                                                        NdInstanceElementNode refNode) throws NdRMAException;


  /**
    Tests whether the instance contains at least one editing error
    
    @return whether the instance contains at least one editing error
  */
  public boolean hasEditingErrors();
  
  /**
    Tests whether the given node has an editing error
    
    @param node node to test
    @return whether the given node has an editing error
  */
  public boolean hasEditingError(NdInstanceElementNode node);
  
  /**
    Gets the editing error of the given node
    
    @param node node to test
    @return the editing error of the given node, null if none exists
  */
  public NdRMAException getEditingError(NdInstanceElementNode node);
  
  /**
    Gets the editing error of the given node
    
    @param nodePath external path (as string) of the node to test
    @return the editing error of the given node, null if none exists
  */
  public NdRMAException getEditingError(String nodePath);
  
  /**
    Gets the paths (as external paths) of the nodes with editing errors
    
    @return the list of paths
  */
  public String[] getPathsOfNodesWithEditingErrors();
  
  /**
    Clears all editing errors
  */
  public void clearEditingErrors();
  
  
  
  /**
    Validates the current instance
  */
  public void validate() throws NdRMAException;

  /**
    Validates nodes of the current instance
  */
  public void validate(NdInstanceElementNode parentNode) throws NdRMAException;


  /**
    Tests whether the instance contains at least one validation error
    
    @return whether the instance contains at least one validation error
  */
  public boolean hasValidationErrors();

  /**
    Tests whether the given node has an validation error
    
    @param node node to test
    @return whether the given node has an validation error
  */
  public boolean hasValidationError(NdInstanceElementNode node);

  /**
    Gets the validation error of the given node
    
    @param node node to test
    @return the validation error of the given node, null if none exists
  */
  public NdRMAException getValidationError(NdInstanceElementNode node);

  /**
    Gets the validation error of the given node
    
    @param nodePath external path (as string) of the node to test
    @return the validation error of the given node, null if none exists
  */
  public NdRMAException getValidationError(String nodePath);

  /**
    Gets the paths (as external paths) of the nodes with validation errors
    
    @return the list of paths
  */
  public String[] getPathsOfNodesWithValidationErrors();
  
  /**
    Gets the validation errors not associated with a node
    
    @return the validation errors not associated with a node
  */
  public NdRMAException[] getOtherValidationsErrors();

  /**
    Clears all validation errors
  */
  public void clearValidationErrors();

  
  
  /**
    Clears all memory in the instance.
  */
  public void dispose();  
  
}
