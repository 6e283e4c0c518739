package com.quarilix.template.deploy;

 /** 
  * represents information for instantiation of bean instances
  */
public interface NdInstantiationBeanRegistrationInfoList {
	/** the suffix of registration info class names */
	String REGISTRATION_INFO_CLASS_SUFFIX = "RegistrationInfo";
	
	/** returns the list of NdInstantiationBeanRegistrationInfo items */
	NdInstantiationBeanRegistrationInfo[] getTemplateBeanRegistrationInfos();
}
