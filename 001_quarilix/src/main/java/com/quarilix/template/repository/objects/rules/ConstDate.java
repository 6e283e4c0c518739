/*
 * Constant date node. Its text from generate is parsed into an NdDate through the calendar from
 * createCalendar, both inherited. It has no children and reports expression-type code 10.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.objects.java.NdDate;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.text.ParseException;

class ConstDate extends ProjectCalendarContent
   implements NdPromSrlConstDate
{
   ConstDate(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public NdDate getDate() throws NdRomException
   {
      try {
         return createCalendar().date(generate());
      }
      catch (ParseException exc) {
         throw new NdRomException(exc);
      }
   }

   public NdPromEntityNode[] getChildren()
   {
      return new NdPromEntityNode[0];
   }

   public int getExpressionType()
   {
      return 10;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
