/*
 * Block of statements parsed from the whole content node. It prints each statement on its own line
 * between braces, and two blocks are equal when their statement arrays are.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class StmtBlock extends SrlObjectBase implements NdTemplateRepositorySrlBlock {
  
  StmtBlock(NdNamedContent content) {
    super(content);
  }
  
  public NdTemplateRepositorySrlStmt[] getSrlStmts() {
    return parseStmts(getContent());
  }
  
  public void setSrlStmts(NdTemplateRepositorySrlStmt[] statements) {
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("{\n");
    NdTemplateRepositorySrlStmt[] statements = getSrlStmts();
    // An empty array prints as "{\n}".
    for (int i = 0; i < statements.length; i ++) {
      // append(Object) uses each statement's toString.
      buf.append(statements[i]);
      buf.append('\n');
    }
    buf.append('}');
    return buf.toString();
  }
  
  public boolean equals(Object o) {
    if(null == o || !(o instanceof StmtBlock)) {
      return false;
    }
    StmtBlock zi = (StmtBlock) o;
    return arraysEqual(getSrlStmts(), zi.getSrlStmts());
  }
}
