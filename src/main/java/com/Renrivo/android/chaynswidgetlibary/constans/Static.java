/*
 * Prefix and suffix placed around the package name to build the provider URI.
 */
package com.Renrivo.android.chaynswidgetlibary.constans;

public class Static {

	public static final String SLITTE_CONTENT_PROVIDER_PREFIX = "content://";

	public static final String SLITTE_CONTENT_PROVIDER_POSTFIX = ".provider";
	
    

}
