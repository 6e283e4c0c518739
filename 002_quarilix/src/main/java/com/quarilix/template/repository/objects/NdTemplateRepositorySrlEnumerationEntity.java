/*
 * Repository entity for an enumeration: a comment, a name, and its items held as a plain string
 * array.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlEnumerationEntity extends NdTemplateRepositoryEntity {

    String getComment();

    String getName();

    String[] getEnumItems();

    void setComment(String comment);

    void setName(String name);

    void setEnumItems(String[] enumItems);

}
