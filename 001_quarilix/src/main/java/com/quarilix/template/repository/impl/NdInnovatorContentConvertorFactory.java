/*
 * Creates content convertors for Instance, Template and Provider content, each given the directory
 * set through setRoot; a convertor created before setRoot gets null as its directory.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdRomContentConvertor;
import com.quarilix.template.repository.NdRomContentConvertorFactory;
import com.quarilix.template.repository.NdRomDirectory;

public class NdInnovatorContentConvertorFactory implements NdRomContentConvertorFactory {
  private NdRomDirectory root;

  public void setRoot(NdRomDirectory root) {
    this.root = root;
  }

  public NdRomContentConvertor createContentConvertor() {
    return new NdInnovatorContentConvertor(root);
  }

  public String[] getSupportedContentTypes() {
    return new String[] {"Instance", "Template", "Provider"};
  }
}
