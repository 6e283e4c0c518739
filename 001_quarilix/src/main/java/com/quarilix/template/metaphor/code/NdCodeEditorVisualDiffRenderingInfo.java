/*
 * Holds a list of text highlight ranges, each a diff type with a start and an end index, and turns
 * that list to and from one string. serializeValue joins the list through NdHmiSerializer, or
 * writes the marker _NULL_OBJECT_ when the list is empty. The String constructor and readExternal
 * both feed such a string back through deserializeHighlights. Java serialization uses the same
 * string: writeExternal writes it as a single object and readExternal reads it back.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 *
 * Contains the rendering information needed to highlight text fragments
 * that express differences between an old and new text versions.
 * This class does not render text, rather provides a repository of information
 * needed by the renderer.
 */
public class NdCodeEditorVisualDiffRenderingInfo implements NdHmiSerializableType, Externalizable {

    /**
     * Elements are TextHighlight objects. deserializeHighlights replaces this reference rather
     * than filling the old vector, so a vector obtained earlier from getDiffTextHighlights does
     * not see highlights loaded later by readExternal.
     */
    protected Vector textHighlight = new Vector();

  public NdCodeEditorVisualDiffRenderingInfo() {

  }

  public NdCodeEditorVisualDiffRenderingInfo(String valueString) {
    this();
    deserializeHighlights(valueString);
  }

  /**
   * Returns the live vector, so highlights added to it are written by the next serializeValue.
   */
  public Vector getDiffTextHighlights() {
    return textHighlight;
  }

  public String serializeValue() {
    StringBuffer sb = new StringBuffer(100);
    if (textHighlight.size() > 0) {
      NdHmiSerializer hs = new NdHmiSerializer();
      String res = hs.serializeVector(textHighlight);
      sb.append(res);
    }
    else {
      // An empty list becomes this marker, which deserializeHighlights skips, leaving the vector
      // empty; an empty list therefore round trips to an empty list.
      sb.append("_NULL_OBJECT_");
    }
    return sb.toString();
  }

  public void readExternal(ObjectInput objectinput) throws IOException, ClassNotFoundException {
      String valueString = (String) objectinput.readObject();
      deserializeHighlights(valueString);
  }

  public void writeExternal(ObjectOutput objectoutput) throws IOException {
      objectoutput.writeObject(serializeValue());
  }

  private void deserializeHighlights(String valueString) {
    if (!"_NULL_OBJECT_".equals(valueString)) {
      NdHmiSerializer hs = new NdHmiSerializer();
      // The element class is looked up once and cached in textHighlightClass, then passed to
      // deserializeVector as the type each element is rebuilt as.
      textHighlight = hs.deserializeVector(valueString, textHighlightClass == null ? (textHighlightClass = classForName("com.quarilix.template.metaphor.code.NdCodeEditorVisualDiffRenderingInfo$TextHighlight")) : textHighlightClass);
    }
  }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Turns the checked exception into an error so the lookup can be used inside an
            // expression without a throws clause.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static Class textHighlightClass;

    /**
   * A class used for text highlighting purposes. Represents a text fragment
   * and its highlight status.
   */
  public static class TextHighlight implements NdHmiSerializableType, Externalizable {
    private static final String separator = "__ND_CETH__";
    private int diffType = -1;
    private int startIndex = -1;
    private int endIndex = -1;

    public TextHighlight(int degree, int startIndex, int endIndex) {
      this.diffType = degree;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
    }

    public TextHighlight(String valueString) {
      parseFields(valueString);
    }

    public int getDiffType() {
      return diffType;
    }

    public int getStartIndex() {
      return startIndex;
    }

    public int getEndIndex() {
      return endIndex;
    }

    private void parseFields(String valueString) {
      NdHmiSerializer hs = new NdHmiSerializer();
      // The token order must match serializeValue: diff type, start index, end index.
      // Integer.parseInt throws NumberFormatException on non-numeric text.
      String tokens[] = hs.tokenizeString(valueString, separator);
      diffType = Integer.parseInt(tokens[0]);
      startIndex = Integer.parseInt(tokens[1]);
      endIndex = Integer.parseInt(tokens[2]);
    }

      public void readExternal(ObjectInput objectinput) throws IOException, ClassNotFoundException {
          String valueString = (String) objectinput.readObject();
          parseFields(valueString);
      }

      public void writeExternal(ObjectOutput objectoutput) throws IOException {
          objectoutput.writeObject(serializeValue());
      }

    public String serializeValue() {
      StringBuffer sb = new StringBuffer(100);
      // For diffType 2, startIndex 10 and endIndex 15 this gives 2__ND_CETH__10__ND_CETH__15,
      // which parseFields splits back into tokens 0, 1 and 2.
      sb.append(diffType).append(separator).append(startIndex).append(separator).append(endIndex);
      return sb.toString();
    }
  }
}
