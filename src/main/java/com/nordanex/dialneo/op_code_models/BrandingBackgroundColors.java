/*
 * Holds ten public background colour strings with no behaviour; each value is whatever a caller
 * assigns.
 */
package com.nordanex.dialneo.op_code_models;

public class BrandingBackgroundColors {


	public String   brand_main_background_colour ;
	
	public String   brand_secondary_background_colour ;
	
	public String   brand_header_colour ;
	
	public String   brand_logo_background_colour ;

	
	public String   brand_menuitem_colour ;
	

	public String   selected_brand_menuitem_colour ;
	

	public String   brand_dialpad_colour ;
	

	public String   selected_brand_dialpad_colour ;
	

	public String   selected_brand_Item_colour ;
	
	public String   brand_nonselecteditem_colour ;

	
}
