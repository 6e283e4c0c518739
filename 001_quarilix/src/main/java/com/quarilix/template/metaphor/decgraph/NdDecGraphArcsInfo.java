/*
 * Carries decision graph arcs as rows of two strings and converts them to and from a |-separated
 * string. A slice of an existing array can be wrapped without copying through offset and length.
 * serializeValue writes only that slice, and parsing builds a new array that starts at row zero.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Serializable;

/**
 *
 * Object vehiculates information about arcs in the
 * decision graph.
 */
public class NdDecGraphArcsInfo implements NdHmiSerializableType, Serializable {
    /* Array containing the information about arcs. */
    protected int offset;
    protected int length;
    /**
     * Each row holds two strings; rows offset through offset+length-1 are the ones serialized.
     */
    protected String[][] arcs;
    
    private static final String separator = "|";
  
    /**
     * Returns the whole array, including rows outside the offset and length slice.
     */
    public String[][] getArcs() {
        return arcs;
    }

    public String serializeValue() {
        StringBuffer sb = new StringBuffer();
        // The format is the count followed by two tokens per arc, so two arcs give 2|a|b|c|d.
        sb.append(length);
        sb.append(separator);
        for (int ii = 0; ii < length; ii++) {
            sb.append(arcs[offset + ii][0]).append(separator);
            sb.append(arcs[offset + ii][1]);
            if (ii < length - 1) sb.append(separator);
        }
        return sb.toString();
    }

    public NdDecGraphArcsInfo (String valueString) {
        parseArcs(valueString);
    }

    private void parseArcs(String valueString) {
        NdHmiSerializer hs = new NdHmiSerializer();
        String tokens[] = hs.tokenizeString(valueString, separator);
        length = Integer.parseInt(tokens[0]);
        arcs = new String[length][2];
        for (int ii = 0, jj = 1; ii < length; ii++, jj += 2) {
            arcs[ii][0] = tokens[jj]; 
            arcs[ii][1] = tokens[jj + 1]; 
        }
        offset = 0;
    }            
      
    
    public NdDecGraphArcsInfo () {
    }

    public NdDecGraphArcsInfo(String[][] arcs, int offset, int length) {
        this.arcs = arcs;
        this.offset = offset;
        this.length = length;
    }
}
