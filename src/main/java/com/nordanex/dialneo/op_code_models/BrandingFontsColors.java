/*
 * Holds eight public font colour strings with no methods; each value is whatever a caller assigns.
 */
package com.nordanex.dialneo.op_code_models;

public class BrandingFontsColors {
	public String  brand_infobar_font_colour ;
	
	   public String  brand_menuitem_font ;
	   
	   public String  brand_main_font_colour ;
       public String  brand_secondary_font_colour ;
       
       public String  selected_brand_menuitem_font_colour ;
       
       public String  brand_nonselecteditem_font_colour ;

	   
	   public String  selected_brand_Item_font_colour ;
	   
	   
	   public String  brand_header_font_colour ;

	
}
