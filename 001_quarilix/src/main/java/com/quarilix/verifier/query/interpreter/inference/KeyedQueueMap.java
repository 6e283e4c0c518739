package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.util.NdQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A map of queues of terms, indexed by string.
 */
public class KeyedQueueMap extends HashMap {
    
    /**
     * Synchronized method to get the first queue keyed by a string, and dequeue
     * the first element., otherwise just take an arbitrary mapped queue and dequeue
     * same.
     *
     * @param key the sought string, or null
     * @return a dequeued first term or null.
     */
    private final synchronized Term dequeueFor(String key) {
        // A null key takes whichever key the HashMap iterator yields first, in no fixed order.
        if (key == null) {
            // If they do not know which key they are looking for then just give them something
            Iterator i = keySet().iterator();
            key = i.hasNext() ? (String)i.next() : null;
        }
        if (key != null) {
            NdQueue q  = (NdQueue)get(key);
            if (q != null) {
                Term t = (Term)q.deq();
                // Emptied queues are removed so that containsKey reflects whether terms remain for
                // a key.
                if (q.isEmpty()) {
                    remove(key);
                }
                return t;
            }
        }
        return null;
    }
    
    /**
     * Puts each of the given items back into the map under the key, one by one.
     */
    private final void requeue(String key, ArrayList stuff) {
        int i = 0;
        int len = stuff.size();
        
        while (i < len) {
            try {
                enqueue(key, (Term)stuff.get(i));
            } catch (QueueOverflowException e) {
                throw new IllegalStateException(e.getMessage());
            }
            i++;
        }
    }

    /**
     * Tries to find the first Term unifying with t, if it exists
     * from entry s in KeyedQueueMap by using dequeueFor method.
     * Return found Term or null from. Put not matching terms back in the queue.
     *
     * @param s functor
     * @param t nonrenamed goal to match
     * @return pre-existing body if it exists
     */
    protected final Term takeFirstUnifying(String s, Term t) {
            
        // Terms that do not unify are set aside. They are passed to requeue when a match is found
        // and also when the queue runs out (c is null).
        ArrayList rest = new ArrayList();
        while(true) {
            Term c = dequeueFor(s);
            if ((null != c) && !c.unifies(t)) {
                rest.add(c);
            } else {
                requeue(s, rest);
                return c;
            }
        }
    }
    
    /**
     * Enqueues the Term formula at the end of the queue
     * contained in the map at keyed location s.
     * If no collection exists, then a new NdQueue is created and inserted
     * into the map at position s.
     *
     * @param s key
     * @param t term
     * @see NdQueue
     * @throws QueueOverflowException if the queue overflows
     */
    protected final void enqueue(String s, Term t) throws QueueOverflowException {
        // A queue is created on the first insert for a key.
        NdQueue q = (NdQueue)get(s);
        if (q == null) {
            q = new NdQueue();
            put(s, q);
        }
        try {
            q.enq(t);
        } catch (QueueOverflowException e) {
            // Rethrown with the key in the message. The original exception is not chained.
            throw new QueueOverflowException(
                new StringBuffer().append(
                    "Map is overflown for key ").append(s).toString());
        }
    }

    public Iterator iteratorFor(String functor) {
        NdQueue q = (NdQueue)get(functor);
        return (q == null ? new ArrayList() : q.toArray()).iterator();
    }

}
