package com.quarilix.verifier.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * Stack backed by an ArrayList.
 * Allows user to index elements counted from the top of the stack.
 *
 */
public class NdStack extends ArrayList
{
  /**
   * Create a stack with the specified initial capacity
   *
   * @param initialSize initial capacity of the stack
   */
  public NdStack(int initialSize)
  {
    super(initialSize);
  }

  /**
   * Create a stack with the default initial size
   */
  public NdStack()
  {
  }

  /**
   * Push an object onto the stack
   *
   * @param o object to be pushed on the stack
   *
   * @return object pushed on the stack
   */
  public Object push(Object o)
  {
    add(o);
    return o;
  }

  /**
   * Insert an object a number of elements down from the top of the stack
   *
   * @param nth number of elements from the top
   * @param o object to be inserted
   *
   * @return object inserted into the stack
   * @exception IndexOutOfBoundsException nth is larger than the stack size
   */
  public Object push(int nth, Object o)
  {
    // nth counts down from the top and may equal the size, which inserts at the bottom. For
    // example, with size 3 and nth 3 the index is 0.
    int size = size();
    if ((size-nth) < 0)
      throw new IndexOutOfBoundsException();

    int index = size - nth;
    // nth of 0 gives index == size, so the object goes on top just as push(Object) does.
    if (index == size)
      add(o);
    else
      add(index,o);

    return o;
  }

  /**
   * Get and remove the object at the top of the stack
   *
   * @return object at the top of the stack
   * @exception EmptyStackException Invalid call on an empty stack
   */
  public Object pop()
  {
    Object o = peek(0);
    // peek(0) has already thrown on an empty stack, so this never removes index -1.
    remove(size()-1);
    return o;
  }

  /**
   * Get the object at the top of the stack
   *
   * @return object at the top of the stack
   * @exception EmptyStackException Invalid call on an empty stack
   */
  public Object peek()
  {
    return peek(0);
  }

  /**
   * Determine if stack is Empty
   *
   * @return true if stack is empty; else false
   */
  public boolean empty()
  {
    return size()==0;
  }

  /**
   * Get the object a number of elements down from the top of the stack
   *
   * @param nth number of elements from the top
   *
   * @return object nth elements down from the top of the stack
   * @exception EmptyStackException Invalid call on an empty stack
   */
  public Object peek(int nth)
  {
    int size = size();
    // nth must be below the size. A non-empty stack also throws EmptyStackException when nth is
    // too deep.
    if ((size-nth) <= 0)
      throw new EmptyStackException();

    // With size 3, nth 0 reads index 2 (the top) and nth 2 reads index 0 (the bottom).
    return get(size-nth-1);
  }
}
