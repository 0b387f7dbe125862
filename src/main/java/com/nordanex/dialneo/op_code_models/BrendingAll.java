/*
 * Carries the extended brand theme: a brand name, two logos and twenty colour strings for the info
 * bar, menu, dialpad, header, selected and unselected items. It saves them as the only row of the
 * opcode_branding table. Callers set the URL and colour fields, may call getlogo to fetch the
 * square and main logo bytes, then call add_to_sql. That method validates each colour with
 * correctString, writes the results back into the fields and replaces the stored row. The Drawable
 * fields are not set anywhere in this class.
 */
package com.nordanex.dialneo.op_code_models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.nordanex.dialneo.DialNeoDBHelper;
import com.nordanex.dialneo.utils.WebServiceHelper;

public class BrendingAll {
	public String  brend_name ;

	  public String  brand_app_square_logo_url ;
	  
	  /**
	   * Filled by getlogo and stored under brand_app_squareLogo only when non-null.
	   */
	  public byte[]  brand_app_square_logo ;
	  
	  public Drawable  drawable_brand_app_square_logo ;


	  public String  brand_logo_url ;

	  public byte[]  brand_logo ;

	  
	  public Drawable  drawable_brand_logo ;

	  public String   brand_infobar_background_colour ;

	  public String   brand_infobar_font_colour ;

	  public String   brand_logo_background_colour ;

	  public String   brand_menuitem_colour ;

	  public String   brand_menuitem_font ;

	  public String   brand_main_background_colour ;

	  public String   brand_secondary_background_colour ;

	  public String   brand_dialpad_colour ;

	  public String   selected_brand_dialpad_colour ;

	  public String   selected_brand_menuitem_colour ;

	  public String   selected_brand_menuitem_font_colour ;


	  public String   brand_main_font_colour ;

	  public String   brand_secondary_font_colour ;

	  public String   selected_brand_Item_colour ;

	  public String   selected_brand_Item_font_colour ;

	  public String   brand_nonselecteditem_colour ;
	  
	  public String   brand_dialpad_font_colour ;

	  public String   brand_nonselecteditem_font_colour ;

	  public String   brand_header_colour ;

	  public String   brand_header_font_colour ;
	  private Context mcontext;
	  SQLiteDatabase db;

	public BrendingAll(Context con) {
		super();
		this.mcontext=con;
	}
	
	/**
	 * Fetches bytes only for non-empty URLs; a missing URL leaves the earlier byte array as it
	 * was.
	 */
	public void getlogo(){
		if(brand_app_square_logo_url!=null&&brand_app_square_logo_url.length()>0)
		    brand_app_square_logo=WebServiceHelper.getImage(brand_app_square_logo_url);
		if(brand_logo_url!=null&&brand_logo_url.length()>0)
		    brand_logo=WebServiceHelper.getImage(brand_logo_url);
	}
	
	// Prefixes '#' when missing; returns null when the value is empty or not a valid colour
	String correctString(String input){
		// input must be non-null, since length() is called on it. "1A2B3C" becomes "#1A2B3C" and
		// is returned. "zz" becomes "#zz", parseColor throws, and null is returned. A '#' anywhere
		// in the text stops the prefix.
		String out=null;
		if(input.length()>0){
			if(!input.contains("#"))
		     	input="#"+ input;
			try{
			   // Called only to validate; the parsed colour int is discarded.
			   Color.parseColor(input);
			   out=input;
			}catch(Exception ex){
				
			}
		}
		return out;
	}
	
	/**
	 * All twenty colour fields must be non-null beforehand, because correctString throws on null.
	 * Each field is overwritten with its normalised value, so a colour that fails validation
	 * becomes null both on this object and in the stored row.
	 */
	public void add_to_sql(){
		  ContentValues cv=new ContentValues();
		  cv.put("brandname", brend_name);
		  // brandlogo is put only when bytes exist; otherwise that column is absent from the row.
		  if(brand_logo!=null)
		       cv.put("brandlogo", brand_logo);
		  brand_infobar_background_colour=correctString(brand_infobar_background_colour);
		  brand_infobar_font_colour=correctString(brand_infobar_font_colour);
		  brand_logo_background_colour=correctString(brand_logo_background_colour);
		  brand_main_font_colour=correctString(brand_main_font_colour);
		  brand_secondary_font_colour=correctString(brand_secondary_font_colour);
		 
		  brand_secondary_background_colour=correctString(brand_secondary_background_colour);
          brand_dialpad_colour=correctString(brand_dialpad_colour);
          selected_brand_dialpad_colour=correctString(selected_brand_dialpad_colour);
          brand_main_background_colour=correctString(brand_main_background_colour);
          brand_menuitem_colour=correctString(brand_menuitem_colour);
          brand_menuitem_font=correctString(brand_menuitem_font);
         
          selected_brand_menuitem_colour=correctString(selected_brand_menuitem_colour);
          selected_brand_menuitem_font_colour=correctString(selected_brand_menuitem_font_colour);
          selected_brand_Item_colour=correctString(selected_brand_Item_colour);
          selected_brand_Item_font_colour=correctString(selected_brand_Item_font_colour);
          brand_nonselecteditem_colour=correctString(brand_nonselecteditem_colour);
          brand_nonselecteditem_font_colour=correctString(brand_nonselecteditem_font_colour);
          brand_header_colour=correctString(brand_header_colour);
          brand_header_font_colour=correctString(brand_header_font_colour);
          brand_dialpad_font_colour=correctString(brand_dialpad_font_colour);



		  // Keys must be the opcode_branding column names exactly as spelled here, for example
		  // brand_decondary_font_colour for the secondary font colour. A key that matches no
		  // column makes insert return -1 and store nothing.
		  cv.put("brand_infobar_background_colour", brand_infobar_background_colour);
		  cv.put("brand_dialpad_font_colour", brand_dialpad_font_colour);
		  cv.put("brand_infobar_font_colour", brand_infobar_font_colour);
		  if(brand_app_square_logo!=null)
		       cv.put("brand_app_squareLogo", brand_app_square_logo);
		  cv.put("brand_logo_background_colour", brand_logo_background_colour);
		  cv.put("brand_main_font_colour", brand_main_font_colour);
		  cv.put("brand_decondary_font_colour", brand_secondary_font_colour);
		 
		  cv.put("brand_secondary_background_colour", brand_secondary_background_colour);
          cv.put("brand_dialpad_colour", brand_dialpad_colour);
          cv.put("brand_selected_dialpad_colour", selected_brand_dialpad_colour);
          cv.put("brand_main_background_colour", brand_main_background_colour);
          cv.put("brand_menuitem_colour", brand_menuitem_colour);
          cv.put("brand_menuitem_font", brand_menuitem_font);
         
          cv.put("brand_selectedmenuitem_colour", selected_brand_menuitem_colour);
          cv.put("brand_selectedmenuitem_font_colour", selected_brand_menuitem_font_colour);
          cv.put("brand_selected_item_colour", selected_brand_Item_colour);
          cv.put("brand_selected_item_font_colour", selected_brand_Item_font_colour);
          cv.put("brand_nonselecteditem_colour", brand_nonselecteditem_colour);
          cv.put("brand_nonselecteditem_font_colour", brand_nonselecteditem_font_colour);
          cv.put("brand_header_colour", brand_header_colour);
          cv.put("brand_header_font_colour", brand_header_font_colour);
		  DialNeoDBHelper mDBHelper=new DialNeoDBHelper(mcontext);
	      db=mDBHelper.getWritableDatabase();
	      // Clearing the table before inserting keeps a single branding row.
	      db.delete("opcode_branding",null,null);
		  db.insert("opcode_branding", null, cv);
		  db.close();
		
	}
	
}
