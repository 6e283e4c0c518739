/*
 * Invalid-template exception that passes the template and its vectors of invalid and missing
 * elements straight to its superclass.
 */
package com.quarilix.template.engine;

import java.util.Vector;

class TemplateValidationException extends NdInvalidTemplateException {

    TemplateValidationException(NdTemplate context, Vector invalidElements, Vector missingElements) {
        super(context, invalidElements, missingElements);
    }
}
