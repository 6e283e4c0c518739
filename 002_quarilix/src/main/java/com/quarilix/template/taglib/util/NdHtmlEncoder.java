package com.quarilix.template.taglib.util;

import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Encodes strings for HTML.
 */
public class NdHtmlEncoder
{
   /**
    * Encodes the specified string for HTML so when the string will be 
    * displayed in a browser, it will render correctly (for example,
    * angle brackets '<' and '>' will appear on the page).
    * @param value -  string to be encoded
    * @returns the encoded string
    */
   public static String encode(String value) 
   {
      // Null yields an empty string rather than an exception.
      if (value == null)
         return "";
         
      StringBuffer buf = new StringBuffer();
   
      // perform an HTML encode on special chars
      for (int i = 0, len = value.length(); i < len; i++) 
      {
        char ch = value.charAt(i);
        switch (ch) 
        {
            // '&' is escaped too, so existing entities are encoded again; for example, "&lt;"
            // becomes "&amp;lt;".
            case '<':
               buf.append("&lt;");
               break;
            case '>':
               buf.append("&gt;");
               break;
            case '&':
               buf.append("&amp;");
               break;
            case '"':
               buf.append("&quot;");
               break;
            case '\'':
               buf.append("&#39;");
               break;

            default:
               buf.append(ch);
         }
      }

      return buf.toString();
   }
   
   /**
    * Encodes the stack trace of the specified Throwable.
    * The string is encoded for HTML and also for JavaScript. 
    * This method is used when generating error pages for JSP.
    * @param throwable -  throwable whose stack trace is needed
    * @returns the encoded string
    */
   public static String getEncodedExceptionStackTrace(Throwable throwable) 
   {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      NdWrappedExceptionSupport.printStackTrace(throwable, printWriter);
      
      String value = stringWriter.toString();
      
      if (value == null)
         return "";
         
      StringBuffer buf = new StringBuffer();

      // perform an HTML encode on special chars
      int valueMaxLength = Math.min(2000,value.length());
      // Only the first 2000 characters of the trace are encoded; the rest is dropped.
      for (int i = 0; i < valueMaxLength; i++) 
      {
        char ch = value.charAt(i);
        switch (ch) 
        {
            // A backslash is placed before the entity so the text can sit inside a quoted
            // JavaScript string in HTML; for example, '"' becomes \&#34;.
            case '"':
               buf.append("\\&#34;");
               break;

            case '\'':
               buf.append("\\&#39;");
               break;

            case '\t':
               buf.append("  ");
               break;

            // Newlines become the two characters \n, which keeps the JavaScript string on one
            // line; '\r' likewise becomes the two characters \r.
            case '\n':
               buf.append("\\n");
               break;

            case '\r':
               buf.append("\\r");
               break;

            case '<':
               buf.append("&lt;");
               break;

            case '&':
               buf.append("&amp;");
               break;

            default:
               buf.append(ch);
         }
      }

      return buf.toString();
   }   
}
