/*
 * Growable FIFO queue on a circular array. head is the oldest item and tail the next free slot,
 * and one slot is kept empty so that head == tail means empty. enq grows the array when only that
 * spare slot is left and throws QueueOverflowException once the new size would pass MAX_CAPACITY.
 * deq shrinks the array when under a quarter of the slots are used. toArray and iterator work on a
 * copy.
 */
package com.quarilix.verifier.util;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.query.interpreter.inference.QueueOverflowException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Arrays based queue with resize support
 */
public class NdQueue implements Cloneable {
	/**There must be at least one empty slot 
     *to separate full from empty */
	private static final int MIN_CAPACITY = 4; 
	/**upper bound for the capacity of the backing array */
	private static final int MAX_CAPACITY = 16*1024*1024; 
	
	private Object[] items;
	private int head;
	private int tail;
	
	public NdQueue (final int initialCapacity) {
		items = new Object[initialCapacity < MIN_CAPACITY ? 
                           MIN_CAPACITY : initialCapacity];
                head=tail=0;
	}
	public NdQueue(){
                this(0);
        }
        public NdQueue(List initList){
                // A capacity of list size plus four leaves room for every item and the spare slot,
                // so enq should not overflow here; if it does, the assertion fails.
                this(initList.size()+4);
                try {
                int initListSize = initList.size();
                for(int i=0;i<initListSize;i++){
                        enq(initList.get(i));
                }
		} catch (QueueOverflowException e){
			NdAssert.assertTrue(false);
		}
        }
	
	private int nextIndex(int i) {
		return (i + 1) % items.length;
	}	

	private final int size() {
		// When tail has wrapped behind head, the count is the run to the array end plus the
		// wrapped part: length 8, head 6, tail 2 gives 8 - 6 + 2 = 4.
		return (head <= tail) 
             ? (tail-head) 
             : (items.length - head + tail);
	}

	private boolean resize() {
		// The new capacity is twice the item count, so a full 8-slot array (7 items) becomes 14.
		// The request is refused above MAX_CAPACITY and also below MIN_CAPACITY, so a nearly empty
		// queue keeps its array.
		final int newCapacity = 2*size();
		if ((newCapacity > MAX_CAPACITY) || (newCapacity < MIN_CAPACITY)) 
			return false;
		final Object[] newItems = new Object[newCapacity];
		
		int newInd = 0;
		// Copies the items in queue order to the start of the new array, undoing any wrap.
		for (int i=head; i!=tail; i=nextIndex(i)) 
			newItems[newInd++] = items[i];
		
		items = newItems;
		head = 0;
		tail = newInd;
		
		return true;
	}
	
	public final boolean enq (Object item) throws QueueOverflowException {
		boolean res = true;
		// Full means advancing tail would reach head, because the spare slot is what tells full
		// from empty.
		if (nextIndex(tail) == head) 
			res = resize();
		if (res) {
			items[tail] = item;
			tail = nextIndex(tail);
		} else 
			throw new QueueOverflowException("QueueOverflow");
		
		return res;
	}
	
	public final Object deq () {
		Object res = null;
		if (tail != head) { 
			// Checked before the item is taken: with 32 slots and 7 items, 28 < 32, so the array
			// shrinks to 14. If resize refuses, the result is ignored and the array stays as it
			// is.
			if ((4 * size()) < items.length) 
				resize();
			res = items[head];
			head = nextIndex(head);
		}
		
		return res;
	}

	public final boolean isEmpty () { return (tail == head); }
	
	public ArrayList toArray () {
		ArrayList al = new ArrayList(size());

		for (int i=head; i!=tail; i=nextIndex(i))
			al.add(items[i]);
			
		return al;
	}

	public Iterator iterator() {
		return toArray().iterator();
	}
	
	public String toString () {
		return size()+"/"+items.length+": "+toArray();
   	}
}
