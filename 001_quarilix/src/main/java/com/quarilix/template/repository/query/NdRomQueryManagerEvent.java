/*
 * Event sent by a query manager, which is also its source. It carries a type code and either the
 * event that triggered it or an exception.
 */
package com.quarilix.template.repository.query;

import java.util.EventObject;

public class NdRomQueryManagerEvent extends EventObject {
   private EventObject trigger;
   /**
    * Codes returned by getEventType. Neither constructor checks that the code given is one of
    * them.
    */
   public static final int EVENT_QUERY_ADDED = 0;
   public static final int EVENT_QUERY_REMOVED = 1;
   public static final int EVENT_QUERY_UPDATED = 2;
   public static final int EVENT_QUERY_SESSION_STARTED = 3;
   public static final int EVENT_QUERY_SESSION_RESULTS_UPDATED = 4;
   public static final int EVENT_QUERY_SESSION_COMPLETE = 5;
   public static final int EVENT_QUERY_SESSION_ABORTED = 6;
   public static final int EVENT_QUERY_MANAGER_ERROR = 7;
   private int eventType;
   private Exception exception;

   /**
    * Leaves the exception null.
    */
   protected NdRomQueryManagerEvent(NdRomQueryManager manager, EventObject trigger, int eventType) {
      super(manager);
      this.trigger = trigger;
      this.eventType = eventType;
   }

   /**
    * Leaves the trigger null, so getTrigger returns null for events built this way.
    */
   protected NdRomQueryManagerEvent(NdRomQueryManager manager, Exception exception, int eventType) {
      super(manager);
      this.exception = exception;
      this.eventType = eventType;
   }

   public EventObject getTrigger() {
      return this.trigger;
   }

   public int getEventType() {
      return this.eventType;
   }

   public Exception getException() {
      return this.exception;
   }
}
