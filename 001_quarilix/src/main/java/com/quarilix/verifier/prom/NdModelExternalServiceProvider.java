/*
 * Supplies the currency, calendar, type-conversion and external-class-mapping services, one getter
 * each, to code that needs them.
 */
package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdTypeConverterProvider;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrencyManager;

public interface NdModelExternalServiceProvider
{
	public NdCurrencyManager getCurrencyManager();
	
	public NdCalendar getCalendar();
	
	public NdTypeConverterProvider getTypeConverterProvider();
	
	public NdExternalClassMapper getExternalClassMapper();
}
