/*
 * Represents the root of an instantiation tree: it holds the top-level child elements, the nested
 * sub-instantiations and sub-templates, and the listeners notified when values or structure
 * change. Two listener-driven mechanisms keep shared maps current. Source-node tracking marks
 * elements that have a source as unchanged, changed or list-pending in sourceNodes, and
 * postLoadInit must run before it is used. Dynamic-argument tracking records parameters with
 * absolute dynamic overrides in dependentElementsByParameter and, once a dynamic-argument listener
 * is added, turns model events into dynamic events carrying the computed dependent nodes. Visitor
 * inner classes perform the tree walks that mark, remove and notify.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class NdInstantiation extends NdInstantiationElement implements CommentSetter, SubInstantiationCollector, NdIInstantiation {
  /**
   * Identity-compared markers stored as sourceNodes values: a tracked node whose content changed
   * since the last resetSourceNodes.
   */
  private static final Object SOURCE_CHANGED = new Object();
  /**
   * Marker for a tracked source node with no change since it was marked or last reset.
   */
  private static final Object SOURCE_UNCHANGED = new Object();
  /**
   * Marker for a list that had no entry when it was reported changed; it counts as changed for its
   * elements, is never treated as a tracked ancestor, and is dropped on reset.
   */
  private static final Object SOURCE_LIST_PENDING = new Object();

  /**
   * Shared empty result of getResolvedArguments; being zero-length, it can be shared without
   * copying.
   */
  private static final NdProviderStaticArg[] NO_ARGS = new NdProviderStaticArg[0];

  private String name;
  private NdLocation repositoryLocation;
  private String comment;
  private NdInstantiationElement[] elements;
  private NdTemplateManager manager;
  private NdInstantiationModelListener[] listeners;
  /**
   * Dynamic-argument listeners; while this holds at least one entry, dynamicValueNotifier is
   * installed in the model listener array.
   */
  private Vector dynamicArgListeners;
  private DynamicValueNotifier dynamicValueNotifier;
  /**
   * Maps a template parameter to a Vector of nodes bound to it with absolute dynamic overrides;
   * stays null until the first registration and is set back to null by
   * clearDynamicAbsoluteOverrides.
   */
  private NdHashMap dependentElementsByParameter;

  private DeterminatorKey uniqueId;
  private NdRepositoryEntryAttribute[] repositoryEntryAttributes;
  private NdWorkspaceItemLoadingContext loadingContext;

  private NdInstantiation[] subInstantiations;
  private NdTemplate[] subTemplates;
  private Object containingObject;

  private boolean postLoadInitialized;
  /**
   * Maps a source-bearing element to one of the three marker objects; created by postLoadInit or
   * clone, so it is null before either has run.
   */
  private NdHashMap sourceNodes;
  /**
   * Maps an element to its NdProviderStaticArg array; created lazily by putSourceArgs, or replaced
   * by copySourceArgs.
   */
  private NdHashMap sourceArgs;
  private DeterminatorKey repositoryItemGUID;
  private NdRepositoryItemReference repositoryItemReference;
  private boolean referenceFixed;
  /**
   * Stack of elements being edited; getEditedElement reports its top, and push and pop calls must
   * stay balanced.
   */
  private Stack editedElements;
  private boolean unlinked;
  private String id;
  /**
   * Content generators keyed by section name; a later set for the same section replaces the
   * earlier one.
   */
  private NdHashMap sectionContentGenerators;

  public NdInstantiation( String name, NdRepositoryItemReference reference ) {
    super( reference );
    this.name = name;
    elements = null;
    listeners = null;
    dynamicArgListeners = new Vector();
    dependentElementsByParameter = null;
    sectionContentGenerators = new NdHashMap( 101, 1.0f );
    postLoadInitialized = false;
    editedElements = new Stack();

    // Built from this object, so the string from getUniqueID stays fixed for this instance; clone
    // gives the copy a new key.
    uniqueId = new DeterminatorKey( this );
  }

  /**
   * Rebuilds source-node tracking: the map is replaced, every source-bearing element in the tree
   * is marked, and only then are the two tracking listeners appended, so later edits keep the map
   * current. Each call appends another pair of listeners, because addListener does not check for
   * duplicates.
   */
  protected void postLoadInit()
    throws NdInstantiationException {
    setPostLoadInitialized( false );
    setSourceNodes( new NdHashMap( 101, 1.0f ) );
    new SourceNodeMarker().visit( this );
    addListener( new StructureChangeListener() );
    addListener( new SourceNodeTracker() );
  }

  public NdHashMap getSourceNodes() {
    return sourceNodes;
  }

  public void setSourceNodes( NdHashMap map ) {
    sourceNodes = map;
  }

  public NdHashMap getSourceArgs() {
    return sourceArgs;
  }

  public void setSourceArgs( NdHashMap map ) {
    sourceArgs = map;
  }

  protected boolean applyAutomaticFixes() {
    return false;
  }

  boolean isPostLoadInitialized() {
    return postLoadInitialized;
  }

  void setPostLoadInitialized( boolean value ) {
    postLoadInitialized = value;
  }

  /**
   * Hands out a copy so callers cannot change the stored array; an unset attribute array comes
   * back as a zero-length array, never null.
   */
  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes() {
    NdRepositoryEntryAttribute[] atts;
    if ( repositoryEntryAttributes != null ) {
      atts = new NdRepositoryEntryAttribute[repositoryEntryAttributes.length];
      System.arraycopy( repositoryEntryAttributes, 0, atts, 0,
                        repositoryEntryAttributes.length );
    } else
      atts = new NdRepositoryEntryAttribute[0];
    return atts;
  }

  /**
   * Subclass access to the stored array itself, without copying, and possibly null.
   */
  protected NdRepositoryEntryAttribute[] repositoryEntryAttributes() {
    return repositoryEntryAttributes;
  }

  public void setRepositoryEntryAttributes( NdRepositoryEntryAttribute[] atts ) {
    // Copies the argument, so later changes to the caller's array do not affect this object; a
    // null argument throws NullPointerException here.
    repositoryEntryAttributes = new NdRepositoryEntryAttribute[atts.length];
    System.arraycopy( atts, 0, repositoryEntryAttributes, 0, atts.length );
  }

  /**
   * Stores the given array as is, with no copy, unlike setRepositoryEntryAttributes.
   */
  protected void storeRepositoryEntryAttributes( NdRepositoryEntryAttribute[] atts ) {
    repositoryEntryAttributes = atts;
  }

  /**
   * With failIfSet true, a GUID that is already assigned cannot be replaced; with false, any
   * value, including null, is accepted.
   */
  public void setRepositoryItemGUID( DeterminatorKey key, boolean failIfSet ) {
    if ( failIfSet && repositoryItemGUID != null )
      throw new NdTemplateRuntimeException( NdStrings.getString("IllegalSetGUID") );
    repositoryItemGUID = key;
  }

  public DeterminatorKey getRepositoryItemGUID() {
    // Created lazily from this object on first request, so the getter never returns null.
    if ( repositoryItemGUID == null )
      repositoryItemGUID = new DeterminatorKey( this );
    return repositoryItemGUID;
  }

  NdRepositoryItemReference getRepositoryItemReference() {
    // Created on first use through the manager's reference factory, so the manager must be set
    // before the first call.
    if ( repositoryItemReference == null )
      repositoryItemReference = getManager().getReferenceFactory().createReferenceForInstantiation( this );
    return repositoryItemReference;
  }

  void clearRepositoryItemReference() {
    repositoryItemReference = null;
    // failIfSet is false, so this clear never throws, even when a GUID is assigned.
    setRepositoryItemGUID( null, false );
  }

  /**
   * True once either a reference or a GUID exists, including a GUID created only by calling
   * getRepositoryItemGUID.
   */
  boolean hasRepositoryItemReference() {
    return repositoryItemReference != null || repositoryItemGUID != null;
  }

  boolean isReferenceFixed() {
    return referenceFixed;
  }

  /**
   * Sets a one-way flag; no method here clears referenceFixed again.
   */
  void fixReference() {
    referenceFixed = true;
  }

  void setLoadingContext( NdWorkspaceItemLoadingContext context ) {
    loadingContext = context;
  }

  /**
   This method is the accessor for the <codeph>loadingContext</codeph>
   instance variable.
   @return a reference to the loading context associated with the
   <codeph>NdInstantiation</codeph> model
   */
  public NdWorkspaceItemLoadingContext getLoadingContext() {
    return loadingContext;
  }

  public NdInstantiation getInstantiation() {
    return this;
  }

  /**
   This method returns the ID assigned to this instantiation.
   @return the ID assigned to this instantiation, or <codeph>null</codeph>
   if none was assigned
   */
  public String getId() {
    return id;
  }

  public void setId( String id ) {
    this.id = id;
  }

  /**
   Returns a copy of the Instantiations nested within this one; the
   array is empty if there are none.
   */
  public NdInstantiation[] getSubInstantiations() {
    if ( subInstantiations == null )
      return new NdInstantiation[0];

    // Returns a copy, so callers cannot reorder or replace the stored children.
    NdInstantiation[] instans = new NdInstantiation[subInstantiations.length];
    System.arraycopy( subInstantiations, 0, instans, 0, instans.length );
    return instans;
  }

  /**
   * Grows the array by one slot per call and records this instantiation as the child's container;
   * no duplicate check is done.
   */
  public void addSubInstantiation( NdInstantiation instan ) {
    if ( subInstantiations == null )
      subInstantiations = new NdInstantiation[] { instan };
    else {
      NdInstantiation[] instans = new NdInstantiation[ subInstantiations.length + 1 ];
      System.arraycopy( subInstantiations, 0, instans, 0, subInstantiations.length );
      instans[ instans.length - 1 ] = instan;
      subInstantiations = instans;
    }

    instan.setContainingObject( this );
  }

  /**
   * Removes every entry identical to instan, not only the first, and detaches each match from this
   * container.
   */
  public void removeSubInstantiation( NdInstantiation instan ) {
    if ( subInstantiations != null ) {
      Vector vec = new Vector( subInstantiations.length );

      for ( int i = 0; i < subInstantiations.length; i++ )
        if ( subInstantiations[i] != instan )
          vec.addElement( subInstantiations[i] );
        else
          instan.setContainingObject( null );

      // The array is rebuilt only if something matched; removing the last child leaves a
      // zero-length array rather than null.
      if ( vec.size() != subInstantiations.length ) {
        subInstantiations = new NdInstantiation[ vec.size() ];
        for ( int i = 0; i < subInstantiations.length; i++ )
          subInstantiations[i] = ( NdInstantiation ) vec.elementAt( i );
      }
    }
  }

  /**
   * Returns the first child whose id equals the given one; a null id throws NullPointerException
   * once any child exists.
   */
  public NdInstantiation lookupSubInstantiationById( String id ) {
    if ( subInstantiations != null )
      for ( int i = 0; i < subInstantiations.length; i++ )
        if ( id.equals( subInstantiations[i].getId() ) )
          return subInstantiations[i];

    return null;
  }

  /**
   Sets the Instantiations nested within this one. The previously
   nested Instantiations are detached from this one, and the new ones
   get this instantiation as their containing object.
   @param   instans the Instantiations to nest in this instantiation
   model, or <codeph>null</codeph> for none
   */
  public void setSubInstantiations( NdInstantiation[] instans ) {
    // Old children are detached first, so a child that appears in both the old and the new array
    // ends up attached to this container.
    if ( subInstantiations != null )
      for ( int i = 0; i < subInstantiations.length; i++ )
        subInstantiations[i].setContainingObject( null );

    if ( instans != null ) {
      subInstantiations = new NdInstantiation[ instans.length ];
      System.arraycopy( instans, 0, subInstantiations, 0, instans.length );

      for ( int i = 0; i < subInstantiations.length; i++ )
        subInstantiations[i].setContainingObject( this );
    } else
      subInstantiations = null;
  }

  /**
   Returns the templates nested within this instantiation model.
   */
  public NdTemplate[] getSubTemplates() {
    if ( subTemplates == null )
      return new NdTemplate[0];

    NdTemplate[] tplts = new NdTemplate[subTemplates.length];
    System.arraycopy( subTemplates, 0, tplts, 0, tplts.length );
    return tplts;
  }

  /**
   * Unlike addSubInstantiation, this leaves the template's containing object unchanged.
   */
  public void addSubTemplate( NdTemplate top ) {
    if ( subTemplates == null )
      subTemplates = new NdTemplate[] { top };
    else {
      NdTemplate[] tops = new NdTemplate[ subTemplates.length + 1 ];
      System.arraycopy( tops, 0, tops, 0, 0 );
      System.arraycopy( subTemplates, 0, tops, 0, subTemplates.length );
      tops[ tops.length - 1 ] = top;
      subTemplates = tops;
    }
  }

  /**
   * Stores a copy of the argument, or null; containing objects of the templates are not touched.
   */
  public void setSubTemplates( NdTemplate[] tops ) {
    if ( tops != null ) {
      subTemplates = new NdTemplate[ tops.length ];
      System.arraycopy( tops, 0, subTemplates, 0, tops.length );
    } else
      subTemplates = null;
  }

  /**
   Returns the object in which this instantiation is nested, or
   <codeph>null</codeph> if no containing object was set.
   @return the object in which the element is nested
   */
  public Object getContainingObject() {
    return containingObject;
  }

  void setContainingObject( Object container ) {
    containingObject = container;
  }

  public NdInstantiationElementSource getSource() {
    return null;
  }

  public String getUniqueID() {
    // String form produced by the key created at construction, so the same instance always yields
    // the same ID.
    return uniqueId.generate( 36 );
  }

  DeterminatorKey getUniqueIdentifier() {
    return uniqueId;
  }

  protected void templateModified( NdTemplate tplt, Object sender ) { }

  /**
   * Null when nothing is being edited; otherwise the most recently pushed element.
   */
  public NdInstantiationElement getEditedElement() {
    return editedElements.size() != 0 ? ( NdInstantiationElement ) editedElements.peek() : null;
  }

  void pushEditedElement( NdInstantiationElement elem ) {
    editedElements.push( elem );
  }

  void popEditedElement() {
    // Throws EmptyStackException if called without a matching push.
    editedElements.pop();
  }

  public void setSectionContentGenerator( String section, NdContentGenerator gen ) {
    sectionContentGenerators.put( section, gen );
  }

  public NdContentGenerator getSectionContentGenerator( String section ) {
    return ( NdContentGenerator ) sectionContentGenerators.get( section );
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String proposeStorageName() {
    // The storage name is derived from the display name through the manager's sanitizer.
    return NdTemplateManager.sanitizeStorageName( name );
  }

  public String getDisplayName() {
    return name;
  }

  protected void setRepositoryLocation( NdLocation location ) {
    repositoryLocation = location;
  }

  public NdLocation getRepositoryLocation() {
    return repositoryLocation;
  }

  /**
   * A nested instantiation's location is its container's full location plus its own id; for
   * example, a parent location L and id "x" give L.appendInternalComponent("x"). A missing id, or
   * a container that is neither a template nor an instantiation, yields null. Only a top-level
   * instantiation falls back to repositoryLocation.
   */
  public NdLocation getFullLocation() {
    Object obj = getContainingObject();

    if ( obj != null ) {
      NdLocation parentLocation;

      if ( obj instanceof NdTemplate )
        parentLocation = (( NdTemplate ) obj).getFullLocation();
      else
        if ( obj instanceof NdInstantiation )
          parentLocation = (( NdInstantiation ) obj).getFullLocation();
        else
          parentLocation = null;

      String id = getId();

      return ( parentLocation == null || id == null )
          ? null
          : parentLocation.appendInternalComponent( id );
    }

    return getRepositoryLocation();
  }

  public void setComment( String comment ) {
    this.comment = comment;
  }

  public String getComment() {
    return comment;
  }

  public NdInstantiationModelListener[] getListeners() {
    return listeners;
  }

  /**
   * Snapshot of the dynamic listeners, so a listener can add or remove listeners while an event is
   * being dispatched without disturbing the loop.
   */
  NdDynamicArgListener[] copyDynamicArgListeners() {
    NdDynamicArgListener[] argListenerArray = new NdDynamicArgListener[ dynamicArgListeners.size() ];
    dynamicArgListeners.copyInto( argListenerArray );
    return argListenerArray;
  }

  /**
   * Copy-on-write: a new array is built for each addition, so an array already returned by
   * getListeners is never changed; listeners keep their order of addition.
   */
  public void addListener( NdInstantiationModelListener listener ) {
    if ( listeners == null )
      listeners = new NdInstantiationModelListener[] { listener };
    else {
      NdInstantiationModelListener[] newSet = new NdInstantiationModelListener[ listeners.length + 1 ];
      System.arraycopy( listeners, 0, newSet, 0, listeners.length );
      newSet[ listeners.length ] = listener;
      listeners = newSet;
    }
  }

  public void addDynamicArgListener( NdDynamicArgListener listener ) {
    // The first dynamic listener installs a DynamicValueNotifier as a model listener, which is
    // what turns model events into dynamic events.
    if ( dynamicArgListeners.size() == 0 ) {
      dynamicValueNotifier = new DynamicValueNotifier();
      addListener( dynamicValueNotifier );
    }

    dynamicArgListeners.addElement( listener );
  }

  /**
   * Removes only the first entry identical to listener. For example, with [A, B, C] and B removed,
   * idx is 1: A is copied, then C is copied into slot 1, giving [A, C]. Removing the only listener
   * sets the array back to null.
   */
  public void removeListener( NdInstantiationModelListener listener ) {
    int idx = -1;
    if ( listeners != null )
      for ( int i = 0; i < listeners.length; i++ )
        if ( listener == listeners[i] ) {
          idx = i;
          break;
        }

    if ( idx != -1 )
      if ( listeners.length == 1 )
        listeners = null;
      else {
        NdInstantiationModelListener[] newSet = new NdInstantiationModelListener[ listeners.length - 1 ];
        System.arraycopy( listeners, 0, newSet, 0, idx );
        System.arraycopy( listeners, idx + 1, newSet, idx, newSet.length - idx );
        listeners = newSet;
      }
  }

  public void removeDynamicArgListener( NdDynamicArgListener listener ) {
    dynamicArgListeners.removeElement( listener );

    // When the last dynamic listener leaves, the notifier is removed as well, so no dependant
    // computation runs without someone to receive it.
    if ( dynamicArgListeners.size() == 0 ) {
      removeListener( dynamicValueNotifier );
      dynamicValueNotifier = null;
    }
  }

  /**
   * Converts model events into dynamic events; it is installed only while at least one
   * dynamic-argument listener exists.
   */
  private class DynamicValueNotifier implements NdInstantiationModelListener {
    public void valueChanged( NdValueChangedEvent event )
      throws NdInstantiationException {
      String oldValue = event.getOldValue();
      String newValue = event.getNewValue();

      // Equal old and new values, both null included, produce no event.
      if ( oldValue == newValue || oldValue != null && newValue != null && oldValue.equals( newValue ) )
        return;

      NdValuedInstance valuedInst = ( NdValuedInstance ) event.getSource();
      try {
        // Only nodes that depend on the changed value are reported; when there are none, no event
        // is sent.
        NdInstantiationElement[] dependences = determineDependantNodes( valuedInst );
        if ( dependences.length != 0 ) {
          NdDynamicValueChangedEvent dVCEvent =
            new NdDynamicValueChangedEvent( valuedInst, dependences, oldValue, newValue );
          NdDynamicArgListener[] argListenerArray = copyDynamicArgListeners();

          for ( int i = 0; i < argListenerArray.length; i++ )
            argListenerArray[i].dynamicValueChanged( dVCEvent );
        }
      } catch (NdTemplateException te) {
        // Template failures are rethrown as instantiation failures tied to the changed element.
        throw new NdInstantiationException( te, valuedInst );
      }
    }

    public void structureChanged( NdStructureChangedEvent event )
      throws NdInstantiationException {
      NdInstantiationElement source = ( NdInstantiationElement ) event.getSource();
      NdInstantiationElement addedNode = event.getAddedElement();
      NdInstantiationElement removedNode = event.getRemovedElement();
      boolean added = false;

      // Registrations for a removed subtree are dropped; failures during removal are ignored, so
      // the event still goes on to the structure notification.
      if ( removedNode != null ) {
        try {
          removeDynamicDependence( removedNode, true );
        } catch ( NdInvalidInstantiationException e ) {
          /* ignored */ }
        added = false;
      }

      if ( addedNode != null ) {
        // Validation of the added subtree runs here; a failure comes back as an unchecked
        // NdInstantiationRuntimeException and stops the notification.
        addDynamicDependence( addedNode, true );
        added = true;
      }

      // An event with neither an added nor a removed element causes the registrations of every
      // child of the source to be removed.
      if ( removedNode == null && addedNode == null ) {
        NdInstantiationElement[] elements = source.getElements();
        for ( int i = 0; i < elements.length; i++ )
          try {
            removeDynamicDependence( elements[i], true );
          } catch ( NdInvalidInstantiationException e ) {
            /* ignored */ }
      }

      // The added flag is true only when an element was added; the notifier then walks the source
      // subtree to send dynamic structure events.
      new DynamicStructureNotifier( source, added ).notifyStructureChanged();
    }
  }

  public boolean referencesTemplate() {
    return true;
  }

  public boolean isValued() {
    return false;
  }

  public boolean isList() {
    return false;
  }

  public boolean isInstantiation() {
    return true;
  }

  /**
   * An instantiation must be linked to a non-valued template; being linked to a valued (provider)
   * template is reported as an error.
   */
  public void checkElementType()
      throws NdTemplateException, NdInstantiationException {
    NdTemplate tplt = getTemplate();

    NdBaseObject.advAssertNonNull( tplt );

    if ( tplt.isValued() )
      throw new NdInstantiationException(
        NdStrings.format2( "InstantiationLinkedToProvider", getDisplayName(), tplt.getDisplayLabel() ),
        this );
  }

  public String getNodeDescription() {
    return NdStrings.getString("InstantiationNode");
  }

  public String[] getAllowedInstantiationValues() {
    return new String[0];
  }

  public boolean isAllowedValueTemplateReference() {
    return false;
  }

  public void setManager( NdTemplateManager manager ) {
    this.manager = manager;
  }

  public NdTemplateManager getManager() {
    return manager;
  }

  protected void setTemplate( NdTemplate tplt ) {
    setTemplateElement( tplt );
  }

  /**
   * The unlinked flag changes only when a manager is set; without one, both unlink and relink do
   * nothing.
   */
  public synchronized void unlink() {
    NdTemplateManager manager = getManager();

    if ( manager != null ) {
      manager.unlink( this );
      unlinked = true;
    }
  }

  public synchronized void relink()
      throws NdInvalidTemplateException, NdTemplateLinkException, NdTemplateException {
    NdTemplateManager manager = getManager();

    if ( manager != null ) {
      manager.relink( this );
      unlinked = false;
    }
  }

  public boolean isUnlinked() {
    return unlinked;
  }

  public void relinkIfNeeded() {
    // The flag is cleared before relinking, so a relink that fails is not retried on the next
    // call. Checked exceptions are wrapped so this method needs no throws clause.
    if ( unlinked ) {
      unlinked = false;
      try {
        NdTemplateManager manager = getManager();
        if ( manager != null )
          manager.relink( this );
      } catch ( Exception e ) {
        if ( e instanceof RuntimeException )
          throw ( RuntimeException ) e;
        else
          throw new NdInstantiationRuntimeException( e, this );
      }
    }
  }

  public NdContentSection resolveSection( String section )
      throws NdTemplateException, NdTemplateResolveException {
    return resolveSection( section, false );
  }

  public NdContentSection resolveSection( String section, boolean useDerivation )
      throws NdTemplateException, NdTemplateResolveException {
    // The second argument is fixed to true here, and no fourth argument is passed.
    return resolveContentSection( section, true, useDerivation, null );
  }

  /**
   * The append is bracketed by begin/endValueInitialization, with the end in a finally block so
   * the bracket closes even when the append fails; the checked failure is rethrown unchecked.
   */
  public void addElement( NdInstantiationElement elem ) {
    beginValueInitialization();
    try {
      appendChild( elem );
    } catch (NdInstantiationException ne) {
      throw new NdInstantiationRuntimeException( ne, elem );
    } finally {
      endValueInitialization();
    }
  }

  void setElementAt( NdInstantiationElement elem, int index ) {
    beginValueInitialization();
    try {
      setChildAt( elem, index );
    } catch (NdInstantiationException ne) {
      throw new NdInstantiationRuntimeException( ne, elem );
    } finally {
      endValueInitialization();
    }
  }

  public NdInstantiationElement getElement( int index ) {
    // Direct array access: throws if there are no elements or the index is out of range.
    return elements[index];
  }

  /**
   * Returns whether the element was detached, inside the same initialization bracket and
   * unchecked-exception wrapping as addElement.
   */
  public boolean removeChild( NdInstantiationElement elem ) {
    beginValueInitialization();
    try {
      return detachChild( elem );
    } catch (NdInstantiationException ne) {
      throw new NdInstantiationRuntimeException( ne, this );
    } finally {
      endValueInitialization();
    }
  }

  public void replaceElement( NdInstantiationElement oldElem, NdInstantiationElement newElem ) {
    beginValueInitialization();
    try {
      NdInstantiationElement.replaceElementInContainer( this, oldElem, newElem );
    } catch (NdInstantiationException ne) {
      throw new NdInstantiationRuntimeException( ne, this );
    } finally {
      endValueInitialization();
    }
  }

  public NdInstantiationElement[] getElements() {
    // Returns a copy built by the shared container helper; getChildArray gives the raw array to
    // package code.
    return NdInstantiationElement.copyElementsInContainer( this );
  }

  NdInstantiationElement[] getChildArray() {
    return elements;
  }

  void setChildArray( NdInstantiationElement[] childArray ) {
    elements = childArray;
  }

  /**
   * Replaces the children wholesale and links each one to this instantiation, which is both parent
   * and owning instantiation.
   */
  void setElementsFromVector( Vector elements ) {
    this.elements = new NdInstantiationElement[ elements.size() ];
    elements.copyInto( this.elements );

    for ( int i = 0; i < this.elements.length; i++ )
      this.elements[i].linkToParent( this, this );
  }

  public int getElementCount() {
    return elements != null ? elements.length : 0;
  }

  /**
   * An instantiation is always a tree root, so giving it a parent is refused.
   */
  void attachToParent( NdInstantiationElement parent ) {
    throw new NdInstantiationRuntimeException(
      NdStrings.format1( "CannotSetParentOnInstantiation", parent.getDisplayPath() ),
      this );
  }

  /**
   * A root has no path segment of its own; getPath provides its name instead.
   */
  NdInstantiationElement appendPathSegment( StringBuffer pathSB, boolean lastReal, boolean typeNormRequired ) {
    throw new NdInstantiationRuntimeException( NdStrings.getString("CannotGeneratePathElementName"), this);
  }

  public NdTemplateParameter tryGetParameter() {
    return null;
  }

  /**
   * The root owns its own template, which is what determineDependantNodes compares registered
   * nodes against.
   */
  NdInstantiationElement findTemplateOwnerElement() {
    return this;
  }

  public void setTemplateElement( NdTemplateElement elem ) {
    super.linkTemplateElement( elem, this );
  }

  public NdProviderStaticArg[] getResolvedArguments()
      throws NdTemplateException {
    return NO_ARGS;
  }

  void clearDynamicAbsoluteOverrides() {
    dependentElementsByParameter = null;
  }

  boolean hasDynamicAbsoluteOverrides() {
    return dependentElementsByParameter != null;
  }

  /**
   * The recursive form hands the subtree to InstantiationValidator and rethrows its failure
   * unchecked. The non-recursive form registers the node only when it references a parameter with
   * dynamic override arguments.
   */
  void addDynamicDependence( NdInstantiationElement node, boolean recursive ) {
    if ( recursive )
      try {
        new InstantiationValidator( node ).validate();
      } catch ( NdInvalidInstantiationException ie ) {
        throw new NdInstantiationRuntimeException( ie, node );
      }
    else {
      NdTemplateElement tmplRef = node.getReferencedElement();
      if ( tmplRef instanceof NdTemplateParameter && ( (NdTemplateParameter) tmplRef ).hasDynamicOverrideArguments() )
        registerDynamicOverride( node, ( NdTemplateParameter ) tmplRef );
    }
  }

  /**
   * Only absolute dynamic overrides are recorded; the map and each per-parameter Vector are
   * created on demand, and a node registered twice appears twice.
   */
  void registerDynamicOverride( NdInstantiationElement node, NdTemplateParameter tmplRef ) {
    if ( tmplRef.hasDynamicAbsoluteOverrideArguments() ) {
      if ( dependentElementsByParameter == null )
        dependentElementsByParameter =
          new NdHashMap( 20, 1.0f );

      Vector existingDependentElems = ( Vector )
                 dependentElementsByParameter.get( tmplRef );
      if ( existingDependentElems == null ) {
        existingDependentElems = new Vector();
        dependentElementsByParameter.put( tmplRef, existingDependentElems );
      }

      existingDependentElems.addElement( node );
    }
  }

  /**
   * The recursive form walks the subtree with DynamicDependenceRemover; the non-recursive form
   * undoes a single registration.
   */
  protected void removeDynamicDependence( NdInstantiationElement node, boolean recursive )
      throws NdInvalidInstantiationException {
    if ( recursive )
      new DynamicDependenceRemover( node ).removeDependence();
    else {
      NdTemplateElement tmplRef = node.getReferencedElement();
      if ( tmplRef instanceof NdTemplateParameter && ( (NdTemplateParameter) tmplRef ).hasDynamicOverrideArguments() )
        unregisterDynamicOverride( node, ( NdTemplateParameter ) tmplRef );
    }
  }

  /**
   * Removes one occurrence of the node; a per-parameter Vector that becomes empty stays in the
   * map.
   */
  void unregisterDynamicOverride( NdInstantiationElement node, NdTemplateParameter tmplRef ) {
    if ( tmplRef.hasDynamicAbsoluteOverrideArguments() ) {
      Vector dependentElems =
        dependentElementsByParameter != null
          ? ( Vector ) dependentElementsByParameter.get( tmplRef )
          : null;

      if ( dependentElems != null )
        dependentElems.removeElement( node );
    }
  }

  /**
   * Visitor that undoes dynamic-override registrations across a subtree, continuing past failing
   * children and reporting them together at the end.
   */
  private static class DynamicDependenceRemover
      implements NdInstantiationVisitor {
    private NdInstantiationElement targetElement;
    private NdInstantiation targetInstantiation;
    private Vector failedElements;
    private Vector failures;

    DynamicDependenceRemover( NdInstantiationElement elem ) {
      targetElement = elem;
      targetInstantiation = elem.getInstantiation();
    }

    void removeDependence()
    throws NdInvalidInstantiationException {
      // No registrations means nothing to undo.
      if ( ! targetInstantiation.hasDynamicAbsoluteOverrides() )
        return;

      // Removing the root itself simply discards the whole map.
      if ( targetInstantiation == targetElement ) {
        targetInstantiation.clearDynamicAbsoluteOverrides();
      } else {
        try {
          targetElement.accept( this );
        } catch ( NdInstantiationException ne ) {
          /* nothing */
        }

        // Failures collected from the walk are reported as one exception naming each failed
        // element and its cause.
        if ( failedElements != null )
          throw new NdInvalidInstantiationException( targetElement, failedElements, failures );
      }
    }

    public void visit( NdInstantiation inst ) {
      NdInstantiationElement[] elem = inst.getElements();
      for ( int i = 0; i < elem.length; i++ ) {
        try {
          elem[i].accept( this );
        } catch ( NdInstantiationException ie ) {
          if ( failedElements == null ) {
            failedElements = new Vector();
            failures = new Vector();
          }
          failedElements.addElement( elem[i] );
          failures.addElement( ie );
        }
      }
    }

    public void visit( NdStructuredInstance inst ) {
      NdInstantiationElement[] elem = inst.getElements();
      for ( int i = 0; i < elem.length; i++ ) {
        try {
          elem[i].accept( this );
        } catch ( NdInstantiationException ie ) {
          if ( failedElements == null ) {
            failedElements = new Vector();
            failures = new Vector();
          }
          failedElements.addElement( elem[i] );
          failures.addElement( ie );
        }
      }
    }

    /**
     * Valued children of a list are skipped, because the list node itself is unregistered when the
     * list is visited.
     */
    public void visit( NdValuedInstance valInstance ) {
      if ( ! valInstance.getParent().isList() )
        try {
          targetInstantiation.removeDynamicDependence( valInstance, false );
        } catch ( NdInvalidInstantiationException e ) {
          /* ignored */
        }
    }

    public void visit( NdInstantiationList inst ) {
      try {
        targetInstantiation.removeDynamicDependence( inst, false );
      } catch ( NdInvalidInstantiationException e ) {
        /* ignored */
      }

      NdInstantiationElement[] elem = inst.getElements();
      for ( int i = 0; i < elem.length; i++ ) {
        try {
          elem[i].accept( this );
        } catch ( NdInstantiationException ie ) {
          if ( failedElements == null ) {
            failedElements = new Vector();
            failures = new Vector();
          }
          failedElements.addElement( elem[i] );
          failures.addElement( ie );
        }
      }
    }
  }

  /**
   * Gathers the nodes whose dynamic values depend on node: first through the parameter's
   * dependency bindings, then through its root dynamic arguments. The result is a fresh array with
   * no de-duplication and may be empty.
   */
  public NdInstantiationElement[] determineDependantNodes( NdInstantiationElement node )
      throws NdTemplateException {
    // A template-referencing node is measured from its parent, any other node from itself.
    NdInstantiationElement parentNode = node.referencesTemplate() ? node.getParent() : node;
    NdTemplateParameter param = node.getParameter();
    ArgumentBinding[] dependencies = param.getDependencies();
    Vector dependants = new Vector();

    if ( dependencies != null ) {
      for ( int i = 0; i < dependencies.length; i++ ) {
        NdAbstractParameter[] depParams = dependencies[i].getParameters();
        // Walk up the ancestors; each must reference the preceding parameter of the dependency
        NdInstantiationElement domainNode = parentNode;
        // Climbs one ancestor level per extra binding parameter, skipping a template-referencing
        // level, and each level must reference the preceding parameter. With three parameters, p
        // goes 2 then 1, checking depParams[1] and then depParams[0]; a mismatch breaks with p
        // above zero. A single parameter exits at once with no climb.
        int p = depParams.length;
        while ( --p != 0 ) {
          domainNode = domainNode.getParent();
          if ( domainNode != null &&
               domainNode.referencesTemplate() ) {
            domainNode = domainNode.getParent();
          }
          if ( domainNode == null ||
               domainNode.getReferencedElement() != depParams[p - 1] ) {
            break;
          }
        }
        // Only a complete ancestor match counts; a partial one contributes nothing for this
        // binding.
        if ( p == 0 ) {
          if ( dependencies[i].isFlag() ) {
            NdInstantiationElement domainParent = domainNode.getParent();
            // A flag binding names one sibling parameter, looked up under the matched domain's
            // parent.
            NdInstantiationElement domainSibling = domainParent.lookupParameter( dependencies[i].getParameter() );
            if ( domainSibling != null )
              dependants.addElement( domainSibling );
          } else {
            NdInstantiationElement domainParent = domainNode.getParent();
            // Registered override nodes are collected only when the dereferenced parent has no
            // containing template, and only those whose template owner is that parent.
            if ( domainParent.dereference().getContainingTemplate() == null ) {
              NdAbstractParameter targetParam = dependencies[i].getParameter();
              Vector domainNodes = dependentElementsByParameter != null
                                    ? ( Vector ) dependentElementsByParameter.get( targetParam )
                                    : null;
              if ( domainNodes != null ) {
                int size = domainNodes.size();
                for ( int ii = 0; ii < size; ii++ ) {
                  if ( domainParent == (( NdInstantiationElement ) domainNodes.elementAt(ii))
                                       .findTemplateOwnerElement() )
                    dependants.addElement( domainNodes.elementAt(ii) );
                }
              }
            }
          }
        }
      }
    }

    NdProviderDynamicArg[] dynArgs = param.getRootDynamicArguments();
    // Single-value dynamic arguments are resolved from the grandparent of the measured node;
    // multi-value ones start one further level up.
    NdInstantiationElement localNode = parentNode.getParent();
    NdInstantiationElement repeatedParentNode = null;

    if ( dynArgs != null )
      for ( int i = 0; i < dynArgs.length; i++ ) {
        boolean multi = dynArgs[i].isMultiValue();
        if ( multi ) {
          // The starting node for multi-value arguments is computed once and reused; a
          // template-referencing level that is not an instantiation is skipped.
          if ( repeatedParentNode == null ) {
            repeatedParentNode = localNode.getParent();
            if ( repeatedParentNode.referencesTemplate() &&
                 ! repeatedParentNode.isInstantiation() ) {
              repeatedParentNode = repeatedParentNode.getParent();
            }
          }
        }
        collectDynamicDependants( multi ? repeatedParentNode : localNode, dynArgs[i], dependants );
      }

    NdInstantiationElement[] dependantsCopy = new NdInstantiationElement[ dependants.size() ];
    dependants.copyInto( dependantsCopy );

    return dependantsCopy;
  }

  /**
   * Follows a dynamic argument's reference up the tree and collects the override nodes it reaches.
   * A path of three segments climbs two ancestor levels, each time skipping a template-referencing
   * level that is not an instantiation.
   */
  private void collectDynamicDependants( NdInstantiationElement parentNode,
                                         NdProviderDynamicArg dynArg,
                                         Vector dependants )
      throws NdTemplateException {
    TemplatePath[] overridePath = TemplatePath.parse( dynArg.getReference(), this );

    for ( int i = 1; i < overridePath.length; i++ ) {
      parentNode = parentNode.getParent();

      if ( parentNode.referencesTemplate() && ! parentNode.isInstantiation() )
        parentNode = parentNode.getParent();
    }

    NdInstantiationElement overrideParameterNode = parentNode.lookupParameter( dynArg.getTemplateParameter() );
    // When the referenced parameter has no node here, nothing depends on it.
    if ( overrideParameterNode == null )
      return;

    // Every element of a list counts as its own override node.
    if ( overrideParameterNode.isList() ) {
      NdInstantiationList list = ( NdInstantiationList ) overrideParameterNode;
      int matchCount = list.getElementCount();

      for ( int i = 0; i < matchCount; i++ )
        collectDynamicTemplateDependants( list.getElement(i), dynArg, dependants );
    } else
      collectDynamicTemplateDependants( overrideParameterNode, dynArg, dependants );
  }

  /**
   * A valued node is itself a dependant. Otherwise, the argument's parameter is looked up in the
   * node's template and that parameter's own root dynamic arguments are followed through
   * collectDynamicDependants, so the two methods recurse into each other.
   */
  private void collectDynamicTemplateDependants( NdInstantiationElement overrideNode,
                                                 NdProviderDynamicArg dynArg,
                                                 Vector dependants )
      throws NdTemplateException {
    if ( overrideNode.isValued() )
      dependants.addElement( overrideNode );
    else {
      NdTemplate derivationTemplate = overrideNode.getTemplate();
      NdAbstractParameter referencedParam =
        derivationTemplate.lookupParameter( dynArg.getName() );

      String arg = dynArg.getTarget();
      if ( arg != null ) {
        // A target turns the argument into a reference to be resolved against the node's template.
        NdRepositoryItemReference ref = getManager().getReferenceFactory().createRepositoryItemReference( arg );

        NdTemplate resolvedTemplate;
        try {
          resolvedTemplate = ref.lookupTemplate( derivationTemplate );
        } catch ( NdUnresolvableReferenceException qe ) {
          // A failure to resolve this exact reference is reported with the node's display path;
          // failures from other references propagate unchanged.
          if ( qe.getReference() == ref )
            throw new NdUnresolvableReferenceException(
                ref,
                NdStrings.format1( "CouldNotLocateTemplateForInstantiationElement",
                                   overrideNode.getDisplayPath() ) );
          else
            throw qe;
        } catch ( NdInvalidTemplateException te ) {
          throw new NdTemplateException( te );
        }

        // Traversal stops when the parameter is missing or belongs to a template other than the
        // resolved target.
        if ( referencedParam == null || resolvedTemplate != referencedParam.getContainingTemplate() )
          return;
      }

      if ( referencedParam != null ) {
        NdProviderDynamicArg[] dynArgs = referencedParam.getRootDynamicArguments();
        if ( dynArgs != null )
          for ( int i = 0; i < dynArgs.length; i++ )
            collectDynamicDependants( overrideNode, dynArgs[i], dependants );
      }
    }
  }

  /**
   * Walks a changed subtree and sends dynamic structure events, carrying the added flag, for each
   * node that has dependants.
   */
  private class DynamicStructureNotifier implements NdInstantiationVisitor {
    private NdInstantiationElement structureElement;
    private boolean added;

    DynamicStructureNotifier( NdInstantiationElement structureElement, boolean added ) {
      this.structureElement = structureElement;
      this.added = added;
    }

    void notifyStructureChanged()
        throws NdInstantiationException {
      structureElement.accept( this );
    }

    public void visit( NdInstantiation inst )
        throws NdInstantiationException {
      NdInstantiationElement[] elems = inst.getElements();
      for ( int i = 0; i < elems.length; i++ )
        elems[i].accept( this );
    }

    public void visit( NdStructuredInstance inst )
        throws NdInstantiationException {
      NdInstantiationElement[] elems = inst.getElements();
      for ( int i = 0; i < elems.length; i++ )
        elems[i].accept( this );
    }

    /**
     * A list is reported as a whole when its template is valued and the value type returned for
     * its parameter is not 1; otherwise each of its elements is visited.
     */
    public void visit( NdInstantiationList list )
        throws NdInstantiationException {
      try {
        NdTemplateParameter param = list.getParameter();
        NdTemplate tplt = param.getTemplate();

        // A list whose template is valued and whose value type for param is other than 1
        // raises one event for the list as a whole. Any other list is descended into element by
        // element.
        if ( tplt.isValued() &&
             tplt.getValueTypeForParameter( param ) != 1 ) {
          NdInstantiationElement[] deps = determineDependantNodes( list );
          if ( deps.length != 0 ) {
            NdDynamicStructureChangedEvent dEvent =
              new NdDynamicStructureChangedEvent( list, deps, added );
            NdDynamicArgListener[] dynArgListeners = copyDynamicArgListeners();

            for ( int i = 0; i < dynArgListeners.length; i++ )
              dynArgListeners[i].dynamicStructureChanged( dEvent );
          }
        } else {
          NdInstantiationElement[] elems = list.getElements();
          for ( int i = 0; i < elems.length; i++ )
            elems[i].accept( this );
        }
      } catch ( NdTemplateException e ) {
        throw new NdInstantiationException( e, list );
      }
    }

    /**
     * Each valued instance is reported on its own, and only when it has dependants.
     */
    public void visit( NdValuedInstance instan )
        throws NdInstantiationException {
      try {
        NdInstantiationElement[] deps = determineDependantNodes( instan );
        if ( deps.length != 0 ) {
          NdDynamicStructureChangedEvent dEvent =
            new NdDynamicStructureChangedEvent( instan, deps, added );
          NdDynamicArgListener[] dynArgListeners = copyDynamicArgListeners();

          for ( int i = 0; i < dynArgListeners.length; i++ )
            dynArgListeners[i].dynamicStructureChanged( dEvent );
        }
      } catch ( NdTemplateException e ) {
        throw new NdInstantiationException( e, instan );
      }
    }
  }

  public String getPath() {
    // The root's path is a formatted message built from its name rather than from path segments.
    return NdStrings.format1( "InstantiationRoot", name );
  }

  public String getDisplayPath() {
    return getPath();
  }

  public boolean isPartOfInstantiation() {
    return true;
  }

  boolean throwIllegalInvocation( NdInstantiationElement node ) {
    // Answers through the shared container helper whether node has been removed from this
    // instantiation.
    return NdInstantiationElement.isElementDeletedFromContainer( this, node );
  }

  /**
   * Loading from a source is refused for a root instantiation.
   */
  public boolean loadFromSource()
      throws NdTemplateException {
    throw new NdTemplateException( NdStrings.format1( "CannotLoadFromSource", name ) );
  }

  /**
   * A root instantiation can never be replaced by a freshly loaded element.
   */
  void applyLoadedElement( NdInstantiationElement freshNode )
      throws NdTemplateException {
    throw new NdTemplateException( NdStrings.format2( "CannotReplaceInstantiation", freshNode.getNodeDescription(), freshNode.getDisplayPath() ) );
  }

  /**
   * Produces an independent root: per-instance state is reset, children and sub-instantiations are
   * cloned recursively, and dynamic listeners are not carried over. Reads the original's
   * sourceNodes size, so postLoadInit must have run first.
   */
  public Object clone() {
    NdInstantiation cloneInst = (NdInstantiation) super.clone();
    cloneInst.setSourceArgs( null );
    cloneInst.repositoryLocation = null;
    cloneInst.uniqueId = new DeterminatorKey(cloneInst);
    cloneInst.dynamicArgListeners = new Vector();
    cloneInst.dependentElementsByParameter = null;
    cloneInst.listeners = null;
    // The new map starts empty, with capacity set to the original's size; original entries are
    // keyed by the original nodes, so none are copied.
    cloneInst.setSourceNodes( new NdHashMap( getSourceNodes().size(), 1.0f ) );
    // The two tracking listeners are re-added so the copy's own map follows its own edits.
    cloneInst.addListener( cloneInst.new StructureChangeListener() );
    cloneInst.addListener( cloneInst.new SourceNodeTracker() );

    if ( elements != null ) {
      cloneInst.elements = new NdInstantiationElement[ elements.length ];
      for ( int i = 0; i < elements.length; i++ ) {
        cloneInst.elements[i] = ( NdInstantiationElement ) elements[i].clone();
        // Each cloned child is relinked to the clone as both parent and owning instantiation.
        cloneInst.elements[i].linkToParent( cloneInst, cloneInst );
      }
    }

    cloneInst.containingObject = null;

    if ( subInstantiations != null ) {
      NdInstantiation[] subInsts = new NdInstantiation[ subInstantiations.length ];
      for ( int i = 0; i < subInstantiations.length; i++ )
        subInsts[i] = ( NdInstantiation ) subInstantiations[i].clone();

      // The field is nulled first so setSubInstantiations does not detach the original's children
      // through the array reference obtained from super.clone.
      cloneInst.subInstantiations = null;
      cloneInst.setSubInstantiations( subInsts );
    }

    return cloneInst;
  }

  /**
   * Makes a structured instance from this root's template reference, holding clones of its
   * top-level children.
   */
  public NdStructuredInstance cloneAsInstance() {
    NdStructuredInstance instan = new NdStructuredInstance( getTemplateElementReference() );
    for ( int i = 0; i < getElementCount(); i++ )
      instan.addElement( ( NdInstantiationElement ) getElement(i).clone() );
    instan.setTemplateElement( getReferencedElement() );

    return instan;
  }

  public void accept( NdInstantiationVisitor visitor )
  throws NdInstantiationException {
    visitor.visit( this );
  }

  NdInstantiationNodeIterator createNodeIterator() {
    return new SelfNodeIterator();
  }

  /**
   * Iterator over a root instantiation: the root is the only node, and one nextChild call finishes
   * the iteration.
   */
  private class SelfNodeIterator implements NdInstantiationNodeIterator, Cloneable {
    private boolean childrenVisited = false;

    SelfNodeIterator() { }

    public Object getIteratedObject() {
      return NdInstantiation.this;
    }

    public NdInstantiationElement getInstantiationElement() {
      return NdInstantiation.this;
    }

    public NdInstantiationElement getInstantiationElementForGeneration() {
      return getInstantiationElement();
    }

    public String getPath() {
      return NdInstantiation.this.getPath();
    }

    public void nextChild() {
      childrenVisited = true;
    }

    public boolean hasMoreChildren() {
      // The instantiation itself is the only node to iterate
      return ! childrenVisited;
    }

    public void pin() { }

    public Object clone() {
      try {
        return super.clone();
      } catch ( CloneNotSupportedException e ) {
        throw new NdTemplateRuntimeException(
          NdStrings.format1( "CouldNotClone", getClass().getName() ) );
      }
    }

    public NdInstantiationNodeIterator lookup( String path )
        throws NdTemplateException {
      return NdInstantiation.this.getIteratorForPath( path );
    }

    /**
     * An unlinked root has no referenced element and reports itself as unlinked rather than
     * returning null.
     */
    public NdTemplate getTemplate()
        throws NdTemplateException {
      NdTemplateElement elem = NdInstantiation.this.getReferencedElement();
      if ( elem == null )
        throw new NdUnlinkedInstantiationElementException( NdInstantiation.this );
      else
        return elem.getTemplate();
    }

    public boolean isList()
    {
      return false;
    }

    public boolean matchesLoop( NdInstantiationNodeIterator snapshot ) {
      return false;
    }

    /**
     * A root node cannot generate section content; every request fails, naming the template.
     */
    public NdContentElement[] generateContent( String sectionName, NdPlaceholder placeholder, boolean allowDefault )
        throws NdTemplateException {
      throw new NdTemplateInstantiateSectionException(
        NdStrings.format1( "CannotGenerateContentFromInstantiationNode",
                           TemplateLocationNames.describeTemplate( getTemplate() ) ),
        NdInstantiation.this );
    }
  }

  /**
   * Creates the map on first use; null args removes the node's entry instead of storing null.
   */
  void putSourceArgs( NdInstantiationElement node, NdProviderStaticArg[] args ) {
    NdHashMap sourceArgs = getSourceArgs();
    if ( sourceArgs == null ) {
      sourceArgs = new NdHashMap( 101, 1.0f );
      setSourceArgs( sourceArgs );
    }
    if ( args == null )
      sourceArgs.remove( node );
    else
      sourceArgs.put( node, args );
  }

  NdProviderStaticArg[] getSourceArgsFor( NdInstantiationElement node ) {
    NdProviderStaticArg[] result = null;
    NdHashMap sourceArgs = getSourceArgs();
    if ( sourceArgs != null )
      result = ( NdProviderStaticArg[] ) sourceArgs.get( node );
    return result;
  }

  /**
   * Replaces the map with one whose values are arrays converted from the source map's Vector
   * values; keys are reused, and a non-Vector value fails the cast.
   */
  void copySourceArgs( NdHashMap sourceArgs ) {
    NdHashMap newSourceArgs = new NdHashMap( sourceArgs.size(), 1.0f );

    setSourceArgs( newSourceArgs );
    for ( Enumeration en = sourceArgs.keys(); en.hasMoreElements(); ) {
      NdInstantiationElement elem = ( NdInstantiationElement ) en.nextElement();
      Vector args = ( Vector ) sourceArgs.get( elem );
      NdProviderStaticArg[] newArgs = new NdProviderStaticArg[args.size()];
      args.copyInto( newArgs );
      newSourceArgs.put( elem, newArgs );
    }
  }

  void markSourceNode( NdInstantiationElement node )
      throws NdInstantiationException {
    NdInstantiationElement parent = node;
    NdHashMap sourceNodes = getSourceNodes();

    // Source nodes may not nest: a tracked ancestor that is not a pending list causes the node to
    // be detached from its parent and the failure to be reported against that ancestor.
    if ( sourceNodes.size() > 0 )
      while ( ( parent = parent.getParent() ) != null ) {
        Object o = sourceNodes.get( parent );
        if ( o != null && o != SOURCE_LIST_PENDING ) {
          node.getParent().removeChild( node );
          throw new NdInstantiationException(
              NdStrings.getString("NestedInstantiationSource"),
              parent );
        }
      }

    // Unmarked nodes start unchanged; a pending list marker becomes changed
    Object o = sourceNodes.get( node );
    // An existing changed or unchanged mark is left as it is.
    if ( o == null )
      sourceNodes.put( node, SOURCE_UNCHANGED );
    else
      if ( o == SOURCE_LIST_PENDING )
        sourceNodes.put( node, SOURCE_CHANGED );
  }

  void clearSourceNode( NdInstantiationElement node ) {
    getSourceNodes().remove( node );
  }

  /**
   * An element counts as changed if it is marked changed or if its parent list is pending.
   */
  public boolean isSourceElementChanged( NdInstantiationElement node ) {
    NdHashMap sourceNodes = getSourceNodes();
    Object o = sourceNodes.get( node );

    NdInstantiationElement parent = node.getParent();
    if ( parent != null &&
         parent.isList() ) {
      Object oo = sourceNodes.get( parent );
      return o == SOURCE_CHANGED
             || oo == SOURCE_LIST_PENDING;
    } else
      return o == SOURCE_CHANGED;
  }

  /**
   * A list with no entry becomes pending; any other node, or a list already tracked, becomes
   * changed.
   */
  void markSourceElementChanged( NdInstantiationElement node ) {
    NdHashMap sourceNodes = getSourceNodes();
    if ( sourceNodes.get( node ) == null &&
         node.isList() )
      sourceNodes.put( node, SOURCE_LIST_PENDING );        // untracked list: pending until the next reset
    else
      sourceNodes.put( node, SOURCE_CHANGED );
  }

  void removeSourceNodes( NdInstantiationElement node )
      throws NdInstantiationException {
    // With an empty map there is nothing to remove, so no walk is made.
    if ( getSourceNodes().size() > 0 )
      node.accept( new SourceNodeRemover() );
  }

  /**
   * Starts a new change cycle: changed marks go back to unchanged and pending list markers are
   * dropped.
   */
  void resetSourceNodes() {
    NdHashMap sourceNodes = getSourceNodes();
    Enumeration nodes = sourceNodes.keys();
    Vector cullingList = new Vector();

    while ( nodes.hasMoreElements() ) {
      Object node = nodes.nextElement();
      Object value = sourceNodes.get( node );

      if ( value == SOURCE_CHANGED )
        sourceNodes.put( node, SOURCE_UNCHANGED );
      else
        if ( value == SOURCE_LIST_PENDING )
          cullingList.addElement( node );
    }

    // Drop the pending list markers
    for ( int i = 0; i < cullingList.size(); i++ )
      sourceNodes.remove( cullingList.elementAt( i ) );
  }

  /**
   * Marks the nearest tracked source node at or above a changed element as changed, skipping
   * pending lists.
   */
  private class SourceNodeTracker implements NdInstantiationModelListener {
    public void valueChanged( NdValueChangedEvent event ) {
      String s1 = event.getOldValue();
      String s2 = event.getNewValue();

      // Null-safe comparison; null and null count as equal, and only a real difference propagates.
      boolean neq = ( s1 != null ) ? ! s1.equals( s2 )
                                   : s2 != null;
      if ( neq )
        propagateSourceChange( ( NdInstantiationElement ) event.getSource() );
    }

    public void structureChanged( NdStructureChangedEvent event )
        throws NdInstantiationException {
      // Any structural event counts as a change of the source element.
      propagateSourceChange( ( NdInstantiationElement ) event.getSource() );
    }

    private void propagateSourceChange( NdInstantiationElement changedNode ) {
      NdHashMap sourceNodes = getSourceNodes();
      if ( sourceNodes.size() > 0 ) {
        // For example, a change at a grandchild of a tracked node marks that tracked node and
        // stops there; an untracked chain reaching the root marks nothing.
        for ( NdInstantiationElement tracked = changedNode; tracked != null; tracked = tracked.getParent() ) {
          Object marker = sourceNodes.get( tracked );
          if ( marker != null &&
               marker != SOURCE_LIST_PENDING ) {
            markSourceElementChanged( tracked );
            return;
          }
        }
      }
    }
  }

  /**
   * Keeps sourceNodes in step with the tree: entries for a removed subtree are dropped, and
   * elements in an added subtree are marked, except an added UnsupportedInstantiation.
   */
  private class StructureChangeListener implements NdInstantiationModelListener {
    public void valueChanged( NdValueChangedEvent event ) { }

    public void structureChanged( NdStructureChangedEvent event )
        throws NdInstantiationException {
      NdInstantiationElement added = event.getAddedElement();
      NdInstantiationElement removed = event.getRemovedElement();

      if ( removed != null )
        removeSourceNodes( removed );
      if ( added != null && ! ( added instanceof UnsupportedInstantiation ) )
        added.accept( new SourceNodeMarker() );
    }
  }

  /**
   * Drops source entries across a removed subtree; the root itself can never be removed, so
   * visiting one fails.
   */
  private class SourceNodeRemover implements NdInstantiationVisitor {
    public void visit( NdInstantiation inst )
        throws NdInstantiationException {
      throw new NdInstantiationException( inst );
    }

    public void visit( NdStructuredInstance instan )
        throws NdInstantiationException {
      removeSourceNode( instan );
    }

    public void visit( NdValuedInstance valuedInst ) { }

    public void visit( NdInstantiationList list )
        throws NdInstantiationException {
      removeSourceNode( list );
    }

    private void removeSourceNode( NdInstantiationElement elem )
        throws NdInstantiationException {
      Object o = getSourceNodes().remove( elem );
      // Descends only below untracked or pending nodes, because a tracked node cannot have tracked
      // descendants.
      if ( o == null || o == SOURCE_LIST_PENDING ) {
        NdInstantiationElement[] elems = elem.getElements();
        for ( int i = 0; i < elems.length; i++ )
          elems[i].accept( this );
      }
    }
  }

  /**
   * Marks each element that has both a template element and a source, then descends to its
   * children; a nested source below a marked one is rejected by markSourceNode.
   */
  private class SourceNodeMarker implements NdInstantiationVisitor {
    public void visit( NdInstantiation inst )
        throws NdInstantiationException {
      markSourceNodes( inst );
    }

    public void visit( NdStructuredInstance instan )
        throws NdInstantiationException {
      markSourceNodes( instan );
    }

    public void visit( NdValuedInstance valuedInst ) { }

    public void visit( NdInstantiationList list )
      throws NdInstantiationException {
      markSourceNodes( list );
    }

    private void markSourceNodes( NdInstantiationElement node )
        throws NdInstantiationException {
      try {
        if ( node.getTemplateElement() != null &&
             node.getSource() != null )
          markSourceNode( node );

        NdInstantiationElement[] elems = node.getElements();
        for ( int i = 0; i < elems.length; i++ ) {
          elems[i].accept( this );
        }
      } catch ( NdTemplateException e ) {
        throw new NdInstantiationException( e, node );
      }
    }
  }
}
