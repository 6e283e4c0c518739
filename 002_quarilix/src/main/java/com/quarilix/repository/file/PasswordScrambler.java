/*
 * Maps each character of a string through a fixed 256-entry substitution table and puts the
 * version letter 'A' in front of the result. The static initializer builds the table once, before
 * any static method can run. unscramble strips the leading letter and runs the same substitution
 * again. It therefore recovers the input only if a second lookup sends each entry back to its
 * index. All behaviour is static, and instances hold no state.
 */
package com.quarilix.repository.file;

public class PasswordScrambler {
    static {
        // Fills indexes 0 to 31 with themselves, then the next 224 listed values fill indexes 32
        // to 255, for 256 entries in all.
        int t[] = new int[256];
        int i = 0;
        for (i = 0; i < 32; i++)
            t[i] = i;

        t[i++] = 114;
        t[i++] = 120;
        t[i++] = 53;
        t[i++] = 79;
        t[i++] = 96;
        t[i++] = 109;
        t[i++] = 72;
        t[i++] = 108;
        t[i++] = 70;
        t[i++] = 64;
        t[i++] = 76;
        t[i++] = 67;
        t[i++] = 116;
        t[i++] = 74;
        t[i++] = 68;
        t[i++] = 87;
        t[i++] = 111;
        t[i++] = 52;
        t[i++] = 75;
        t[i++] = 119;
        t[i++] = 49;
        t[i++] = 34;
        t[i++] = 82;
        t[i++] = 81;
        t[i++] = 95;
        t[i++] = 65;
        t[i++] = 112;
        t[i++] = 86;
        t[i++] = 118;
        t[i++] = 110;
        t[i++] = 122;
        t[i++] = 105;
        t[i++] = 41;
        t[i++] = 57;
        t[i++] = 83;
        t[i++] = 43;
        t[i++] = 46;
        t[i++] = 102;
        t[i++] = 40;
        t[i++] = 89;
        t[i++] = 38;
        t[i++] = 103;
        t[i++] = 45;
        t[i++] = 50;
        t[i++] = 42;
        t[i++] = 123;
        t[i++] = 91;
        t[i++] = 35;
        t[i++] = 125;
        t[i++] = 55;
        t[i++] = 54;
        t[i++] = 66;
        t[i++] = 124;
        t[i++] = 126;
        t[i++] = 59;
        t[i++] = 47;
        t[i++] = 92;
        t[i++] = 71;
        t[i++] = 115;
        t[i++] = 78;
        t[i++] = 88;
        t[i++] = 107;
        t[i++] = 106;
        t[i++] = 56;
        t[i++] = 36;
        t[i++] = 121;
        t[i++] = 117;
        t[i++] = 104;
        t[i++] = 101;
        t[i++] = 100;
        t[i++] = 69;
        t[i++] = 73;
        t[i++] = 99;
        t[i++] = 63;
        t[i++] = 94;
        t[i++] = 93;
        t[i++] = 39;
        t[i++] = 37;
        t[i++] = 61;
        t[i++] = 48;
        t[i++] = 58;
        t[i++] = 113;
        t[i++] = 32;
        t[i++] = 90;
        t[i++] = 44;
        t[i++] = 98;
        t[i++] = 60;
        t[i++] = 51;
        t[i++] = 33;
        t[i++] = 97;
        t[i++] = 62;
        t[i++] = 77;
        t[i++] = 84;
        t[i++] = 80;
        t[i++] = 85;
        t[i++] = 223;
        t[i++] = 225;
        t[i++] = 216;
        t[i++] = 187;
        t[i++] = 166;
        t[i++] = 229;
        t[i++] = 189;
        t[i++] = 222;
        t[i++] = 188;
        t[i++] = 141;
        t[i++] = 249;
        t[i++] = 148;
        t[i++] = 200;
        t[i++] = 184;
        t[i++] = 136;
        t[i++] = 248;
        t[i++] = 190;
        t[i++] = 199;
        t[i++] = 170;
        t[i++] = 181;
        t[i++] = 204;
        t[i++] = 138;
        t[i++] = 232;
        t[i++] = 218;
        t[i++] = 183;
        t[i++] = 255;
        t[i++] = 234;
        t[i++] = 220;
        t[i++] = 247;
        t[i++] = 213;
        t[i++] = 203;
        t[i++] = 226;
        t[i++] = 193;
        t[i++] = 174;
        t[i++] = 172;
        t[i++] = 228;
        t[i++] = 252;
        t[i++] = 217;
        t[i++] = 201;
        t[i++] = 131;
        t[i++] = 230;
        t[i++] = 197;
        t[i++] = 211;
        t[i++] = 145;
        t[i++] = 238;
        t[i++] = 161;
        t[i++] = 179;
        t[i++] = 160;
        t[i++] = 212;
        t[i++] = 207;
        t[i++] = 221;
        t[i++] = 254;
        t[i++] = 173;
        t[i++] = 202;
        t[i++] = 146;
        t[i++] = 224;
        t[i++] = 151;
        t[i++] = 140;
        t[i++] = 196;
        t[i++] = 205;
        t[i++] = 130;
        t[i++] = 135;
        t[i++] = 133;
        t[i++] = 143;
        t[i++] = 246;
        t[i++] = 192;
        t[i++] = 159;
        t[i++] = 244;
        t[i++] = 239;
        t[i++] = 185;
        t[i++] = 168;
        t[i++] = 215;
        t[i++] = 144;
        t[i++] = 139;
        t[i++] = 165;
        t[i++] = 180;
        t[i++] = 157;
        t[i++] = 147;
        t[i++] = 186;
        t[i++] = 214;
        t[i++] = 176;
        t[i++] = 227;
        t[i++] = 231;
        t[i++] = 219;
        t[i++] = 169;
        t[i++] = 175;
        t[i++] = 156;
        t[i++] = 206;
        t[i++] = 198;
        t[i++] = 129;
        t[i++] = 164;
        t[i++] = 150;
        t[i++] = 210;
        t[i++] = 154;
        t[i++] = 177;
        t[i++] = 134;
        t[i++] = 127;
        t[i++] = 182;
        t[i++] = 128;
        t[i++] = 158;
        t[i++] = 208;
        t[i++] = 162;
        t[i++] = 132;
        t[i++] = 167;
        t[i++] = 209;
        t[i++] = 149;
        t[i++] = 241;
        t[i++] = 153;
        t[i++] = 251;
        t[i++] = 237;
        t[i++] = 236;
        t[i++] = 171;
        t[i++] = 195;
        t[i++] = 243;
        t[i++] = 233;
        t[i++] = 253;
        t[i++] = 240;
        t[i++] = 194;
        t[i++] = 250;
        t[i++] = 191;
        t[i++] = 155;
        t[i++] = 142;
        t[i++] = 137;
        t[i++] = 245;
        t[i++] = 235;
        t[i++] = 163;
        t[i++] = 242;
        t[i++] = 178;
        t[i++] = 152;

        // Assigning a field declared further down is legal here because the initializer only
        // writes it.
        scrambleTable = t;

    }

    public PasswordScrambler() {
    }

    /**
     * Only version code 'A' is handled; any other code returns null. A null instring with code 'A'
     * throws NullPointerException.
     */
    public static String scramble(String instring, char verCode) {
        if (verCode == 'A') {

            StringBuffer outstring = new StringBuffer("A");
            // An empty input gives just "A".
            for (int i = 0; i < instring.length(); i++) {
                char inchar = instring.charAt(i);
                // Only the low byte of each char is used, so characters above 255 share table
                // slots. The byte cast sign-extends entries from 128 to 255 to chars 0xFF80 to
                // 0xFFFF, and the later & 0xff lookup reduces them back to the same index.
                char outchar = (char) (byte) (scrambleTable[inchar & 0xff] & 0xff);
                outstring.append(outchar);
            }

            return outstring.toString();
        } else
            return null;
    }

    /**
     * An empty string throws StringIndexOutOfBoundsException at charAt(0). Input not starting with
     * 'A' returns null.
     */
    public static String unscramble(String instring) {
        if (instring.charAt(0) == 'A') {
            // The payload after the version letter is substituted again; for "A" the payload is
            // empty and the result is "".
            String hold = scramble(instring.substring(1), 'A');
            // Removes the 'A' that scramble puts in front of its own output.
            return hold.substring(1);
        } else {
            return null;
        }
    }

    public static final String idTag = "$Id: NdCVSPasswordScrambler.java,v 1.1.2.2 2003/02/19 23:45:33 devuser Exp $";

    public static final String revisionTag = "$Revision: 1.1.2.2 $";

    /**
     * 256 entries indexed by the low byte of a character; the static initializer fills it and
     * never changes it afterwards.
     */
    private static int scrambleTable[];

}
