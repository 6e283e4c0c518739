/*
 * Presents a list node's items to COM clients as a variant enumerator; the constructor wraps the
 * list in an NdObjectListNode, and Next, Skip and Reset share one cursor. Running out of items is
 * signalled by throwing ComSuccessException(1), not by a return value.
 */
package com.quarilix.template.deploy.com.ms;

import com.quarilix.template.deploy.NdListNode;
import com.quarilix.template.deploy.NdObjectListNode;
import com.ms.com.ComSuccessException;
import com.ms.com.IEnumVariant;
import com.ms.com.Variant;

public class NdListNodeComEnumerator implements IEnumVariant, Cloneable {

    private int position;
    private NdObjectListNode items;

    public NdListNodeComEnumerator(NdListNode items) {
        this.items = new NdObjectListNode(items);
    }

    public void Skip(int skip) {
        int newPosn = this.position + skip;
        // The cursor moves only when the target stays below the count; otherwise it is left
        // unchanged.
        if (newPosn < this.items.getCount()) {
            this.position = newPosn;
        } else {
            throw new ComSuccessException(1);
        }
    }

    public void Reset() {
        this.position = 0;
    }

    public IEnumVariant Clone() {
        try {
            // Object.clone copies fields, so the clone shares the item list but has its own
            // cursor.
            return (IEnumVariant)super.clone();
        } catch(CloneNotSupportedException e) {
            // This should never happen!
            throw new InternalError(e.toString());
        }
    }

    public void Next(int max, Variant[] elements, int[] returned) {
         int i;
         int count;
         int range;
         int start;

         count = this.items.getCount();
         start = this.position;
         i = 0;
         // With 5 items, position 3 and max 4, this gives 2, and the throw below reports the
         // shortfall.
         range = (max < count-start ? max : count-start);
         for( i=0; i < range; i++ ) {
             elements[i] = new Variant(this.items.getItem(this.position));
             this.position++;
         }
         if( returned != null ) {
               returned[0] = i;
         }
         if( i < max ) {
             throw new ComSuccessException(1);
         }
     }
}
