/*
 * Static helpers that turn question-set tree children into question objects, on top of the generic
 * text and node editing utilities inherited from PromContentUtils.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;

import java.util.Vector;

class NdPromAaiContentHelper extends PromContentUtils
{
    // every child from the first "question" element to the end is taken as a question
    static Vector loadQuestionContents(NdContentContainer contentContainer, NdPromEntityNode parentNode)
    {
        Vector result = new Vector();
        // A negative index means there is no "question" child, which gives an empty Vector. For
        // example, with the first question at index 2 of 5 elements, elements 2, 3 and 4 are each
        // cast to NdNamedContent and wrapped with parentNode as parent.
        int indexQuestion = contentContainer.locateChild("question");
        if(indexQuestion >= 0)
        {
            int elementCount = contentContainer.getElementCount();
            for(int i = indexQuestion; i < elementCount; i++)
                result.addElement(new NdPromAaiQuestionImpl((NdNamedContent)contentContainer.getElementAt(i), parentNode));
        }
        return result;
    }

    /**
     * Null input yields null. Otherwise the elements are copied into a question array, which works
     * only when each one is also an NdPromAaiQuestion; if not, arraycopy throws
     * ArrayStoreException.
     */
    static NdPromAaiQuestion[] toQuestions(NdPromAaiQuestionContent aaiQuestionContents[])
    {
        if(aaiQuestionContents == null)
        {
            return null;
        }
        else
        {
            int size = aaiQuestionContents.length;
            NdPromAaiQuestion questions[] = new NdPromAaiQuestion[size];
            System.arraycopy(aaiQuestionContents, 0, questions, 0, size);
            return questions;
        }
    }
}
