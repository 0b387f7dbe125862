/*
 * Holds a single package-private colour string with no methods.
 */
package com.nordanex.dialneo.op_code_models;

public class BrandingDrawableColors {

	
	
	   String  brand_infobar_background_colour ;	
	
	
	
}
