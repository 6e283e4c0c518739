/*
 * Package-private holder of one string value, readable and writable through two methods.
 */
package com.quarilix.template.repository.objects;

interface ValueHolder
    {
        void setValue(String value);

        String getValue();
    }
