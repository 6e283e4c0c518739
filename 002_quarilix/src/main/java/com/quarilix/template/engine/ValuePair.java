package com.quarilix.template.engine;

/**
  *
  * <code>ValuePair</code> serves as a container for the "key" and "value"
  * texts of a value pair.<p>
  * 
  * Instances of this class also serve as corresponding provider
  * arguments for their embedded contained arguments.<p>
  *
  * Note that this class is for internal use only.
  *
  */
class ValuePair extends ProviderArgs {

    /**
      * The text corresponding to the value pair's key attribute.
      */
    private String firstText;

    /**
      * The text corresponding to the value pair's value attribute.
      */
    private String secondText;

    
    /**
      * Sets the text corresponding to the "key" attribute in this
      * value pair.
      */
    void setFirstText(String text) {
        // First text is the key and second text is the value. Both stay null until set, and
        // neither is related to the provider arguments inherited from ProviderArgs.
        this.firstText = text;
    }

    
    /**
      * Retrieves the text corresponding to the "key" attribute in this
      * value pair.
      */
    String getFirstText() {
        return this.firstText;
    }


    /**
      * Sets the text corresponding to the "value" attribute in this
      * value pair.
      */
    void setSecondText(String text) {
        this.secondText = text;
    }

    
    /**
      * Retrieves the text corresponding to the "value" attribute in this
      * value pair.
      */
    String getSecondText() {
        return this.secondText;
    }
}
