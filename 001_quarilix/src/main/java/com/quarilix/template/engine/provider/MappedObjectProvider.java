/*
 * Extends the external type spec with an implementation type mapper that is built once, from this
 * instance, in the constructor and then returned by the getter.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.engines.rules.java.JavaImplementationMappers;
import com.quarilix.objects.base.ExternalTypeSpec;
import com.quarilix.objects.base.NdImplementationTypeMapper;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.util.NdClassLoadingContext;

public class MappedObjectProvider extends ExternalTypeSpec {
	private NdImplementationTypeMapper implementationTypeMapper;

	public MappedObjectProvider(NdSetOperationEngineInfo rolesBean, NdClassLoadingContext ndclcxt) {
		super(rolesBean, ndclcxt);
		// Runs after super, so the mapper receives an already initialised spec.
		implementationTypeMapper = JavaImplementationMappers.createImplementationTypeMapper(this);
	}

	public NdImplementationTypeMapper getImplementationTypeMapper() {
		return implementationTypeMapper;
	}
}
