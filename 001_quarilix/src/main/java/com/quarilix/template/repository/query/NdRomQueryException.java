/*
 * Exception raised by the query layer, tagged with a type code that is TYPE_STANDARD unless the
 * message-and-type constructor sets another.
 */
package com.quarilix.template.repository.query;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.template.repository.NdRomException;

public class NdRomQueryException extends  NdRomException {
   private int type;
   public static final int TYPE_STANDARD = 0;
   public static final int TYPE_SIGNAL = 1;

   public NdRomQueryException() {
      this.type = TYPE_STANDARD;
   }

   public NdRomQueryException(Throwable cause) {
      super(cause);
      this.type = TYPE_STANDARD;
   }

   public NdRomQueryException(String message) {
      super(message);
      this.type = TYPE_STANDARD;
   }

   /**
    * This is the only constructor that can set a type other than TYPE_STANDARD, such as
    * TYPE_SIGNAL.
    */
   public NdRomQueryException(String message, int type) {
      super(message);
      this.type = type;
   }

   public NdRomQueryException(String message, Throwable cause) {
      super(message, cause);
      this.type = TYPE_STANDARD;
   }

   /**
    * When the source throwable is an NdCompilationException, its fullMessage replaces this
    * exception's own text. Otherwise a null message comes back as an empty string.
    */
   public String getMessage() {
      String message = super.getMessage() != null?super.getMessage():"";
      Throwable source = this.getSourceThrowable();
      if(source != null && source instanceof NdCompilationException) {
         message = ((NdCompilationException)source).fullMessage();
      }

      return message;
   }

   public int getType() {
      return this.type;
   }
}
