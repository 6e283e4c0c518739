/*
 * Read-only question set: a named entity that can be a group item and an NdPromSrlProjectItem,
 * offering a comment and its questions.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem;

public interface NdPromAaiQuestionSet
    extends NdPromEntity,
        NdPromNamed,
        NdPromGroupItem,
        NdPromSrlProjectItem
{
    public String getComment();

    public NdPromAaiQuestion[] getAaiQuestions();
}
