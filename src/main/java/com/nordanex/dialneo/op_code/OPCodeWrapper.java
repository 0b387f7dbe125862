/*
 * Fetches an operator's configuration as XML for a given operator code. When the server's change
 * time is newer than the stored one, it parses the general, branding, IVR, API, codec and server
 * sections into model objects and saves them. A second step, initThemevalues, reads the stored
 * branding and general rows back into the static CompanyValues fields. The static inited flag
 * links the two: parseop_code clears it after a successful save so the next initThemevalues
 * reloads, and initThemevalues only reads it. Expected failures come back as status strings rather
 * than exceptions.
 */
package com.nordanex.dialneo.op_code;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.nordanex.dialneo.DialNeoDBHelper;
import com.nordanex.dialneo.op_code_models.APIApplications;
import com.nordanex.dialneo.op_code_models.Branding;
import com.nordanex.dialneo.op_code_models.BrendingAll;
import com.nordanex.dialneo.op_code_models.CodecItem;
import com.nordanex.dialneo.op_code_models.Codecs;
import com.nordanex.dialneo.op_code_models.IVRApplications;
import com.nordanex.dialneo.op_code_models.ServerItem;
import com.nordanex.dialneo.op_code_models.ServerList;
import com.nordanex.dialneo.utils.ApiStringParser;
import com.nordanex.dialneo.utils.WebServiceHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OPCodeWrapper {
	/**
	 * Rebuilt on every parseop_code call that gets past the error check; holds the general record
	 * that add_tosql stores.
	 */
	Branding mGeneral;
	/**
	 * Static, so shared by every instance. While true, initThemevalues does nothing; parseop_code
	 * sets it false after storing a new configuration.
	 */
	public static boolean inited= false;
	Context mcontext;
	public OPCodeWrapper(Context context)
	{
		mcontext = context;
	}
	/**
	 * Reads lastupdate_epoch from the first row of opcodegeneral, or returns -1 when the table has
	 * no rows. Any parsed epoch of 0 or more then counts as newer: for example, stored -1 against
	 * server 1700 leads to a full update.
	 */
	long getlastdate()
	{
		long res=-1;
		DialNeoDBHelper dbhelper = new DialNeoDBHelper(mcontext);
		SQLiteDatabase db  = dbhelper.getReadableDatabase();
		Cursor c = db.query("opcodegeneral",null, null, null,null, null,null );
		if (c.moveToFirst())
		{			
			res = c.getLong(c.getColumnIndex("lastupdate_epoch"));
			
		}
		c.close();
		db.close();
		return res;
	}
	/**
	 * Returns "ok" after a stored update and "Is updated" when the server's epoch is not newer.
	 * Otherwise it returns one of "inet_error", "Incorrect Operator Code", "last_update_empty",
	 * "dns_error" or the provider failure message. The DNS lookups made through getipfromdomain
	 * block the calling thread.
	 */
	public String parseop_code(String opcode)
	{
		String res = "ok";
		long lastupdate = getlastdate();			
		Document main = WebServiceHelper.getxmldocument("https://www.voip-provider.example/api/getConfiguration.php?apiKey=API_KEY_PLACEHOLDER&opCode=" +opcode);
		// A null document is reported as a network failure before anything else is read.
		if (main == null)
			return "inet_error";
		// Any Error element anywhere in the document rejects the code, before any section is
		// touched.
		NodeList errornode= main.getElementsByTagName("Error");
		if (errornode.getLength() > 0)
		{
			return "Incorrect Operator Code";
		}
		// Each section is the first element with that tag. If a section or a child tag is missing,
		// item(0) is null and the later reads throw NullPointerException instead of returning a
		// status string.
		Node GeneralNode =  main.getElementsByTagName("General").item(0);
		Node BrandingNode =  main.getElementsByTagName("Branding").item(0);
		Node ServersNode =  main.getElementsByTagName("Servers").item(0);
		Node CodecsNode =  main.getElementsByTagName("Codecs").item(0);
		Node IVRApplicationsNode =  main.getElementsByTagName("IVRApplications").item(0);
		Node APIApplicationsNode =  main.getElementsByTagName("APIApplications").item(0);
		mGeneral = new Branding(mcontext);
		Element tempelement;
		tempelement = (Element)GeneralNode;
		mGeneral.GeneralMainProduct = tempelement.getElementsByTagName("MainProduct").item(0).getTextContent();
		mGeneral.GeneralOpCode = tempelement.getElementsByTagName("OpCode").item(0).getTextContent();
		// Kept as text until the check below decides whether it parses.
		String last_update =tempelement.getElementsByTagName("LastChangedEpochTime").item(0).getTextContent();
		mGeneral.api_key = tempelement.getElementsByTagName("MobileApiKey").item(0).getTextContent();
		// Because the test uses ||, an empty epoch with a non-empty OpCode still enters this
		// branch; an epoch that does not parse then gives "last_update_empty".
		long xml_lastupdate = -1;
		// When both the epoch and the OpCode are empty, control goes to the else branch and
		// returns "last_update_empty".
		if (last_update.length() > 0 || mGeneral.GeneralOpCode.length()>0)
		{
			try
			{
				xml_lastupdate=Long.parseLong(last_update);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return "last_update_empty";
			}
			
			// Only a strictly newer epoch rewrites the data. Stored 500 with server 500 gives "Is
			// updated"; server 501 runs the whole update below.
			if (lastupdate < xml_lastupdate)
			{
				
				// Both date fields of the general record receive the same epoch value.
				mGeneral.last_update_date = xml_lastupdate;
				mGeneral.last_update_epoch = xml_lastupdate;
				tempelement = (Element)BrandingNode;
				mGeneral.BrandName = tempelement.getElementsByTagName("BrandName").item(0).getTextContent();
				mGeneral.BrandLogoUrl	= tempelement.getElementsByTagName("BrandLogo").item(0).getTextContent();
				// The general record takes only the brand name and logo URL from the XML; its
				// other display fields are set empty here.
				mGeneral.BrandHeader = "";
				mGeneral.BrandFooter = "";
				mGeneral.BrandBackgroundColour = "";
				mGeneral.BrandForegroundColour = "";
				mGeneral.BrandFontColour = "";
				mGeneral.BrandMenu = "";
				mGeneral.getlogo();
				// The full colour set is read from the same Branding element into a separate
				// BrendingAll object, which is saved on its own below.
				BrendingAll mBrandingAll = new BrendingAll(mcontext);
				mBrandingAll.brend_name = tempelement.getElementsByTagName("BrandName").item(0).getTextContent();
				mBrandingAll.brand_logo_url= tempelement.getElementsByTagName("BrandLogo").item(0).getTextContent();
				mBrandingAll.brand_infobar_background_colour = tempelement.getElementsByTagName("BrandInfobarBackgroundColour").item(0).getTextContent();
				mBrandingAll.brand_infobar_font_colour = tempelement.getElementsByTagName("BrandInfobarFontColour").item(0).getTextContent();
				mBrandingAll.brand_app_square_logo_url = tempelement.getElementsByTagName("BrandAppSquareLogo").item(0).getTextContent();
		
				mBrandingAll.brand_logo_background_colour = tempelement.getElementsByTagName("BrandLogoBackgroundColour").item(0).getTextContent();
				mBrandingAll.brand_main_font_colour = tempelement.getElementsByTagName("BrandMainFontColour").item(0).getTextContent();
				mBrandingAll.brand_secondary_font_colour = tempelement.getElementsByTagName("BrandSecondaryFontColour").item(0).getTextContent();
				mBrandingAll.brand_secondary_background_colour = tempelement.getElementsByTagName("BrandSecondaryBackgroundColour").item(0).getTextContent();
				mBrandingAll.brand_dialpad_colour = tempelement.getElementsByTagName("BrandDialpadColour").item(0).getTextContent();
				mBrandingAll.selected_brand_dialpad_colour = tempelement.getElementsByTagName("BrandSelectedDialpadColour").item(0).getTextContent();
				mBrandingAll.brand_main_background_colour = tempelement.getElementsByTagName("BrandMainBackgroundColour").item(0).getTextContent();
				mBrandingAll.brand_menuitem_colour = tempelement.getElementsByTagName("BrandMenuitemColour").item(0).getTextContent();
				mBrandingAll.brand_menuitem_font = tempelement.getElementsByTagName("BrandMenuitemFont").item(0).getTextContent();
				mBrandingAll.selected_brand_menuitem_colour = tempelement.getElementsByTagName("BrandSelectedmenuitemColour").item(0).getTextContent();
				mBrandingAll.selected_brand_menuitem_font_colour = tempelement.getElementsByTagName("BrandSelectedmenuitemFontColour").item(0).getTextContent();
				
				mBrandingAll.selected_brand_Item_colour = tempelement.getElementsByTagName("BrandSelectedItemColour").item(0).getTextContent();
				mBrandingAll.selected_brand_Item_font_colour = tempelement.getElementsByTagName("BrandSelectedItemFontColour").item(0).getTextContent();
				mBrandingAll.brand_nonselecteditem_colour = tempelement.getElementsByTagName("BrandNonselecteditemColour").item(0).getTextContent();
				mBrandingAll.brand_nonselecteditem_font_colour = tempelement.getElementsByTagName("BrandNonselecteditemFontColour").item(0).getTextContent();
				mBrandingAll.brand_header_colour = tempelement.getElementsByTagName("BrandHeaderColour").item(0).getTextContent();
				mBrandingAll.brand_header_font_colour = tempelement.getElementsByTagName("BrandHeaderFontColour").item(0).getTextContent();
				mBrandingAll.brand_dialpad_font_colour = tempelement.getElementsByTagName("BrandDialpadFontColour").item(0).getTextContent();
				mBrandingAll.getlogo();
				IVRApplications ivr_applications = new IVRApplications(mcontext);
				// getChildNodes also returns text nodes, so the Element casts in this loop and the
				// later ones hold only when the children have no whitespace between them;
				// otherwise a ClassCastException ends the call.
				NodeList ivr_node_list = IVRApplicationsNode.getChildNodes();
				String city;
				String number;
				String country;
				String purpose;
				for (int i = 0;i< ivr_node_list.getLength();i++)
				{
					
					tempelement= (Element)ivr_node_list.item(i);
					city = tempelement.getElementsByTagName("IVRCity").item(0).getTextContent();
					number = tempelement.getElementsByTagName("IVRNumber").item(0).getTextContent();
					country = tempelement.getElementsByTagName("IVRCountry").item(0).getTextContent();
					purpose = tempelement.getElementsByTagName("IVRPurpose").item(0).getTextContent();
					// The argument order is city, country, purpose, number, which differs from the
					// order the values are read in.
					ivr_applications.add_tolist(city, country, purpose, number);
				}
				APIApplications api_applications = new APIApplications(mcontext);
				NodeList  api_node_list = APIApplicationsNode.getChildNodes();
				String brand;
				String apipurpose;
				String url;
				for (int i = 0;i< api_node_list.getLength();i++)
				{
					tempelement= (Element)api_node_list.item(i);
					brand = tempelement.getElementsByTagName("APIBrand").item(0).getTextContent();
					apipurpose = tempelement.getElementsByTagName("APIPurpose").item(0).getTextContent();
					url = tempelement.getElementsByTagName("APIURL").item(0).getTextContent();
					api_applications.add_tolist(brand, apipurpose, url);
				}
				Codecs codecs = new Codecs(mcontext);
				NodeList codec_node_list = CodecsNode.getChildNodes();
				CodecItem codec_item;
				boolean hascodec = false;
				// An empty Codecs section fails here, before anything is saved.
				if (codec_node_list.getLength() < 1)
					return "OpCode failed. Contact you provider for support.";
				for (int i = 0; i< codec_node_list.getLength();i++)
				{
					codec_item = new CodecItem();
					tempelement = (Element) codec_node_list.item(i);
					codec_item.CodecName = tempelement.getElementsByTagName("CodecName").item(0).getTextContent();
					// Only the exact name SPEEX is renamed; all other codec names pass through
					// unchanged.
					if (codec_item.CodecName.equals("SPEEX"))
						codec_item.CodecName = "SPEEX_NB";
					codec_item.CodecPurpose = tempelement.getElementsByTagName("CodecPurpose").item(0).getTextContent();
				
					// Only codecs switched "on" get CodecSwitch 1 and a priority; others keep the
					// CodecItem defaults. A non-integer priority throws NumberFormatException out
					// of this method.
					if ("on".equals(tempelement.getElementsByTagName("CodecSwitch").item(0).getTextContent()))
					{
						codec_item.CodecSwitch = 1;
						codec_item.CodecPriority=Integer.parseInt(tempelement.getElementsByTagName("CodecPriority").item(0).getTextContent());
					}
					// At least one codec with a non-empty name is required, but codecs with empty
					// names are still added to the list.
					if (codec_item.CodecName.length() > 0)
						hascodec = true;
					codecs.addCodecItem(codec_item);
				}
				if (!hascodec)
					return "OpCode failed. Contact you provider for support.";
				ServerList servers = new ServerList(mcontext);
				NodeList servers_node_list = ServersNode.getChildNodes();
				ServerItem server_item;
				// Set only by a SIP server with a non-empty address; without one the whole update
				// fails after this loop.
				boolean hassip = false;
				for (int i=0;i<servers_node_list.getLength();i++)
				{
					server_item = new ServerItem();
					tempelement = (Element) servers_node_list.item(i);
					server_item.ConcurrentRegistrations = Integer.parseInt(tempelement.getElementsByTagName("ConcurrentRegistrations").item(0).getTextContent());
					server_item.ServerAddress =  tempelement.getElementsByTagName("ServerAddress").item(0).getTextContent();
					server_item.ServerEncryptionKey = tempelement.getElementsByTagName("ServerEncryptionKey").item(0).getTextContent();
					server_item.ServerPort = Integer.parseInt(tempelement.getElementsByTagName("ServerPort").item(0).getTextContent());
					server_item.ServerTransportProtocol = tempelement.getElementsByTagName("ServerTransportProtocol").item(0).getTextContent();
					server_item.ServerType = tempelement.getElementsByTagName("ServerType").item(0).getTextContent();
					server_item.ServerIpAddress = "";					
					// SIP and SMPP addresses are resolved to an IP now, and any failed lookup
					// aborts with "dns_error". Servers of other types keep an empty
					// ServerIpAddress.
					if ("SIP".equals(server_item.ServerType )&& server_item.ServerAddress.length() > 0)
					{	
						hassip = true;
						server_item.ServerIpAddress = 	getipfromdomain(server_item.ServerAddress);
						if (server_item.ServerIpAddress.length()<1)
							return "dns_error";	
					}
					else if ("SMPP".equals(server_item.ServerType))
					{
						server_item.ServerIpAddress = 	getipfromdomain(server_item.ServerAddress);
						if (server_item.ServerIpAddress.length()<1)
							return "dns_error";
						
					}
					servers.add_item(server_item);
				}
				if (!hassip)
					return "OpCode failed. Contact you provider for support.";
				// None of these save calls run on an early return, so a failed check leaves the
				// previously saved codecs, applications, branding and servers unchanged.
				codecs.update_sql();
				ivr_applications.add_to_sql();
				api_applications.add_to_sql();
				mGeneral.add_tosql();
				mBrandingAll.add_to_sql();
				servers.add_to_sql();
				// Forces the next initThemevalues call to reload from the tables just written.
				inited=false;
			}
			else
			{
				res = "Is updated";
			}			
		}
		else
		{
			res = "last_update_empty";
		}
		return res;
	}
	private String getipfromdomain(String serverAddress) {
		
		String address="";
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(serverAddress);
			address = inetAddress.getHostAddress();
		} catch (UnknownHostException e) {		
			e.printStackTrace();
		}
		return address;
	}
	/**
	 * Runs only while inited is false. It replaces CompanyValues.values before querying, so an
	 * empty branding table leaves values as a fresh BrendingAll with no fields filled.
	 */
	public void  initThemevalues()
	{
		if (!inited)
		{
			DialNeoDBHelper dbhelper = new DialNeoDBHelper(mcontext);
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			byte[] logo_blob;
			byte[] square_logo_blob;
			CompanyValues.values = new BrendingAll(null);
			Cursor c1 = db.query(OpCodeBrandingTable.TABLE_NAME,null, null, null,null, null, null);
			if (c1.moveToFirst())
			{
				CompanyValues.values.brend_name = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandName));
				logo_blob = c1.getBlob(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandLogo));
				CompanyValues.values.brand_infobar_background_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandInfobarBackgroundColour));
				CompanyValues.values.brand_infobar_font_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandInfobarFontColour));
				
				square_logo_blob = c1.getBlob(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandAppSquareLogo));
				CompanyValues.values.brand_logo_background_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandLogoBackgroundColour));
				CompanyValues.values.brand_main_font_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandMainFontColour));
				CompanyValues.values.brand_secondary_font_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandSecondaryFontColour));
				CompanyValues.values.brand_secondary_background_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandSecondaryBackgroundColour));
				CompanyValues.values.brand_dialpad_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandDialpadColour));
				CompanyValues.values.selected_brand_dialpad_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandSelectedDialpadColour));
				CompanyValues.values.brand_main_background_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandMainBackgroundColour));
				CompanyValues.values.brand_menuitem_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandMenuitemColour));
				CompanyValues.values.brand_menuitem_font = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandMenuitemFont));
				CompanyValues.values.selected_brand_menuitem_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandSelectedmenuitemColour));
				CompanyValues.values.selected_brand_menuitem_font_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandSelectedmenuitemFontColour));
				CompanyValues.values.selected_brand_Item_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandSelectedItemColour));
				CompanyValues.values.selected_brand_Item_font_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandSelectedItemFontColour));
				CompanyValues.values.brand_nonselecteditem_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandNonselecteditemColour));
				CompanyValues.values.brand_nonselecteditem_font_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandNonselecteditemFontColour));
				CompanyValues.values.brand_header_colour= c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandHeaderColour));
				CompanyValues.values.brand_header_font_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandHeaderFontColour));
				CompanyValues.values.brand_dialpad_font_colour = c1.getString(c1.getColumnIndex(OpCodeBrandingTable.COLUMN_BrandDialpadFontColour));
				
				// A null blob gives a null drawable. BitmapFactory returns null for bytes it
				// cannot decode, which yields a BitmapDrawable with no bitmap.
				if (logo_blob != null)
				{
					Bitmap bmp = BitmapFactory.decodeByteArray(logo_blob, 0, logo_blob.length);
					CompanyValues.values.drawable_brand_logo = new BitmapDrawable(mcontext.getResources(), bmp);
				}
				else
				{
					CompanyValues.values.drawable_brand_logo = null;
				}
				if (square_logo_blob != null)
				{
					Bitmap bmp = BitmapFactory.decodeByteArray(square_logo_blob, 0, square_logo_blob.length);
					CompanyValues.values.drawable_brand_app_square_logo = new BitmapDrawable(mcontext.getResources(), bmp);
				}
				else
				{
					CompanyValues.values.drawable_brand_app_square_logo = null;
				}
				// Both logo and header_logo take the square logo; the wide brand logo is kept only
				// in values.
				CompanyValues.logo = CompanyValues.values.drawable_brand_app_square_logo;
				CompanyValues.header_logo = CompanyValues.values.drawable_brand_app_square_logo;
			}
			c1.close();
			Cursor c = db.query("opcodegeneral",null, null, null,null, null,null );
			if (c.moveToFirst())
			{
				// The stored key is handed to ApiStringParser through a static setter, so it takes
				// effect for all later callers of that class.
				ApiStringParser.setApiKey(c.getString(c.getColumnIndex("api_key")));
				CompanyValues.BrandName = 		c.getString(c.getColumnIndex("brandname"));
				CompanyValues.lastupdatedate = 	c.getLong(c.getColumnIndex("lastupdate"));
				CompanyValues.opcode = 			c.getString(c.getColumnIndex("opcode"));
				String s = 						c.getString(c.getColumnIndex("brandbackcolor"));
				// Empty strings skip the background and menu colours and keep their previous
				// values. Color.parseColor throws IllegalArgumentException on text it cannot
				// parse.
				if (s.length()>0)
					CompanyValues.background_color =	Color.parseColor(s);
				s =											c.getString(c.getColumnIndex("brandmenu"));
				if (s.length()>0)
					CompanyValues.menu_color = Color.parseColor(s);
				// The foreground colour has no empty check, so an empty brandforecolor value
				// throws here and ends the load.
				int color =	Color.parseColor(c.getString(c.getColumnIndex("brandforecolor")));
				CompanyValues.forground_color=color;
				CompanyValues.selectedstatedrawable = new StateListDrawable();
				// Only the pressed state gets a drawable, painted in the foreground colour; other
				// states show nothing from this list.
				CompanyValues.selectedstatedrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
			}
			c.close();
			db.close();
		}
	}
}
