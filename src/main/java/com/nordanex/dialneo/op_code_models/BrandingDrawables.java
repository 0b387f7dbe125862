/*
 * Holds two public Drawable fields for brand images, with no behaviour.
 */
package com.nordanex.dialneo.op_code_models;

import android.graphics.drawable.Drawable;

public class BrandingDrawables {
	
	public Drawable brand_logo ;
	
	
	   public Drawable  brand_app_square_logo ;
	   
	   
	 
	
}
