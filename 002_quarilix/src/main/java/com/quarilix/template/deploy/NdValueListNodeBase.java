package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.util.NdBaseObject;

/**
 * Abstract Java wrapper node around an {@link NdInstantiationList
 * NdInstantiationList}. that holds values.
 *
 **/
public abstract class NdValueListNodeBase
  extends NdValueListNode
{
  /**
   * Stores the wrapped list and installs a default view.
   **/
  private void initialize(NdInstantiationList container) {
    this.instantiationList = container;
    // Every node starts with a default view over itself. setView and setBLAZE_DelegateNode may
    // replace it.
    this.view = new NdDefaultListNodeView(this);
  }

  /**
   * Finds an element by value.
   *
   * @return an element containing the specified value, or null.
   **/
  static NdValuedInstance findByValue(NdInstantiationList container,
                                           Object value)
  {
    int size;
    NdValuedInstance current, found;

    // This scans the whole underlying list, ignoring any view. The first equal element wins.
    size = container.getElementCount();
    found = null;
    for (int index = 0; index < size; index++) {
      current = (NdValuedInstance) container.getElement(index);
      if (NdBaseObject.areEqual(value, current.getJavaObject())) {
        found = current;
        break;
      }
    }
    return found;
  }

  /**
   * Finds an element by value in the current view.
   *
   * @return an element containing the specified value, or null.
   **/
  NdValuedInstance findByValueInView(Object value) {
    int size;
    NdValuedInstance current, found;
    NdInstantiationList container;
    NdListView view;

    container = this.getInstantiationList();
    view = this.getView();
    // Positions run from 0 to getCount()-1 and are mapped through the view, so hidden elements are
    // never compared.
    size = this.getCount();
    found = null;
    for (int index = 0; index < size; index++) {
      current = (NdValuedInstance) container.getElement(view.getListIndex(index));
      if (NdBaseObject.areEqual(value, current.getJavaObject())) {
        found = current;
        break;
      }
    }
    return found;
  }

  /**
   * Finds an element by value in the current view.
   *
   * @return an {@link NdValuedInstance NdValuedInstance} element
   * containing the specified object value.
   *
   * @exception IndexOutOfBoundsException if the value is not found.
   **/
  NdValuedInstance getByValue(Object value) {
    NdValuedInstance found;

    found = this.findByValueInView(value);
    // Missing values throw instead of returning null, and the list path goes into the message.
    if (found == null) {
      throw new IndexOutOfBoundsException(
        NdStrings.formatWithTwo(
          "NoSuchValue", this.getInstantiationList().getPath(), value
        )
      );
    }
    return found;
  }

  /**
   * Finds an item by display value.
   *
   * @return an element containing the specified display value, or
   * null.
   **/
  static NdValuedInstance findByDisplayValue(NdInstantiationList
                                                container,
                                              Object displayValue)
  {
    int size;
    NdValuedInstance current, found;

    // The scan covers every element regardless of the view. The first equal display value wins.
    size = container.getElementCount();
    found = null;
    for (int index = 0; index < size; index++) {
      current = (NdValuedInstance) container.getElement(index);
      if (NdBaseObject.areEqual(displayValue, current.getDisplayValue())) {
        found = current;
        break;
      }
    }
    return found;
  }

  /**
   * Finds an element by display value.
   *
   * @return an element containing the specified display value in the
   * current view, or null.
   **/
  NdValuedInstance findByDisplayValueInView(Object displayValue) {
    int size;
    NdValuedInstance current, found;
    NdInstantiationList container;
    NdListView view;

    container = this.getInstantiationList();
    view = this.getView();
    size = this.getCount();
    found = null;
    for (int index = 0; index < size; index++) {
      current = (NdValuedInstance) container.getElement(view.getListIndex(index));
      if (NdBaseObject.areEqual(displayValue, current.getDisplayValue())) {
        found = current;
        break;
      }
    }
    return found;
  }

  /**
   * Finds an element by display value.
   *
   * @return an {@link NdValuedInstance NdValuedInstance} element
   * containing the specified display value in the current view.
   *
   * @exception IndexOutOfBoundsException if the value is not found in
   * the current view.
   **/
  NdValuedInstance getByDisplayValue(Object displayValue) {
    NdValuedInstance found;

    found = this.findByDisplayValueInView(displayValue);
    if (found == null) {
      throw new IndexOutOfBoundsException(
        NdStrings.formatWithTwo(
          "NoSuchDisplayValue",
          this.getInstantiationList().getPath(),
          displayValue
        )
      );
    }
    return found;
  }

  static void removeElementFrom(NdInstantiationList container,
                                NdInstantiationElement elem)
  {
    // A false result from removeChild means the element was not removed. It is reported with both
    // paths.
    if (container.removeChild(elem) != true) {
      throw
        new NdInstantiationRuntimeException(
             NdStrings.formatWithTwo(
               "FailedToRemoveItem", elem.getPath(), container.getPath()
             ),
             container);
    }
  }

  void removeElement(NdInstantiationElement elem) {
    removeElementFrom(this.getInstantiationList(), elem);
  }

  static void removeNodeFrom(NdInstantiationList container,
                             NdInstanceNode node)
  {
    removeElementFrom(container, node.toInstantiationElement());
  }

  void removeNode(NdInstanceNode node) {
    removeNodeFrom(this.getInstantiationList(), node);
  }

  /**
   * Get the InstantiationList this value represents.
   *
   * @return the instance list
   **/
  protected NdInstantiationList getInstantiationList() {
    return instantiationList;
  }

  /**
   * Get the InstantiationList this value represents.
   *
   * @return the instance list
   **/
  protected NdInstantiationElement toInstantiationElement() {
    // The wrapped list is itself the instantiation element for this node.
    return instantiationList;
  }

  protected NdValueListNodeBase(NdInstantiationList list) {
    super();
    this.initialize(list);
  }

  protected NdValueListNodeBase(NdInstanceNode node) {
    super();
    // A default view exists before setBLAZE_DelegateNode runs. That call dispatches to subclass
    // overrides, which rely only on their static type descriptors.
    this.initialize(null);
    setBLAZE_DelegateNode(node);
  }

  protected NdValueListNodeBase() {
    super();
    this.initialize(null);
  }

  /**
   * Sets the instance this node wraps.
   *
   * @param node the node holding the instance to wrap.
   *
   * <p/>Throws {@link NdWrongInstantiationTypeException
   * NdWrongInstantiationTypeException} if the delegate instance is of
   * the wrong type.
   *
   **/
  public void setBLAZE_DelegateNode(NdInstanceNode node) {
    
    // No type check happens here. Subclass overrides check before calling this.
    this.instantiationList = (NdInstantiationList)
      node.toInstantiationElement();

    // A list delegate shares its view object with this node, so both see the same filtering. Other
    // delegates keep the current view.
    if (node instanceof NdListNode) {
      setView(((NdListNode) node).getView());
    }
  }



  /**
   * Get the ListView for this list.
   *
   * @return the list view
   **/
  public NdListView getView() {
    return this.view;
  }

  /**
   * Set the ListView for this list.
   *
   * @param view the view with which to view the list as.
   *
   * @exception IllegalArgumentException if view is null.
   **/
  public void setView(NdListView view) {
    // null is rejected, so getView never returns null once a view has been set.
    if (view == null) {
      throw
        new IllegalArgumentException(NdStrings.getString("ListViewIsNull"));
    }
    this.view = view;
  }

  public void removeAt(int index) {
    NdInstantiationList container = this.getInstantiationList();
    // The view index is mapped to the underlying list position before the element is removed.
    NdInstantiationElement elem =
      container.getElement(
        this.getView().getListIndex(index));

    this.removeElement(elem);
  }

  private NdListView view;
  private NdInstantiationList instantiationList;
}
