package com.quarilix.template.engine;

/**
 * Holder for four independent strings. Nothing is validated, and a field that was never set stays
 * null.
 */
class TextFieldGroup {

    /**
     * Getter method
     * @return Returns the first.
     */
    String getFirst() {
        return first;
    }
    private String first;

    /**
     * Setter method
     * @param f The new value for first.
     */
    void setFirst(String f) {
        this.first = f;
    }

    /**
     * Getter method
     * @return Returns the second.
     */
    String getSecond() {
        return second;
    }
    private String second;

    /**
     * Setter method
     * @param s The new value for second.
     */
    void setSecond(String s) {
        this.second = s;
    }

    /**
     * Getter method
     * @return Returns the third.
     */
    String getThird() {
        return third;
    }
    private String third;

    /**
     * Setter method
     * @param t The new value for third.
     */
    void setThird(String t) {
        this.third = t;
    }

    /**
     * Getter method
     * @return Returns the fourth.
     */
    String getFourth() {
        return fourth;
    }
    private String fourth;

    /**
     * Setter method
     * @param f The new value for fourth.
     */
    void setFourth(String f) {
        this.fourth = f;
    }

}
