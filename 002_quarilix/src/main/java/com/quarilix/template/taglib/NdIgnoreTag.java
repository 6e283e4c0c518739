package com.quarilix.template.taglib;

/*******************************************************************************
 * The <b>nd/ignore</b> tag is a simple utility tag that adds no behaviour of
 * its own to NdBaseTag.
 ******************************************************************************/
public class NdIgnoreTag extends NdBaseTag {
}
