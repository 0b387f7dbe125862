/*
 * Fetches XML over HTTPS and reads its AMOUNT and CURRENCY elements to get call costs, SMS costs,
 * balance and per-minute rates. getxmldocument is the shared fetch-and-parse step and returns null
 * on any failure. getlastcallcost and getcostsync turn its document into a CallCostItem.
 * getSmsCost and startgetinglastcost store that result through the content provider, and
 * startgetinglastcost also opens a cost dialog. getcost does its own fetch and sets the static
 * fields. All requests block, so they must run off the main thread.
 */
package com.nordanex.dialneo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nordanex.dialneo.DialNeoContentProvider;
import com.nordanex.dialneo.DialogShowcost;
import com.nordanex.dialneo.UImodels.CallCostItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WebServiceHelper {
	/**
	 * True only while getcost is running; shared static state.
	 */
	public static boolean isgettingcost=false;
	/**
	 * The amount parsed by the last getcost call, or -1 when that call produced no rate.
	 */
	public static double last_cost_rate=0.0;

	// Resolves every external entity to empty content so remote XML cannot pull in outside resources
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * Skips a missing item or a cost of -1. toPlainString avoids exponent notation: 0.0001 gives
	 * "0.00010" rather than "1.0E-4". The text is then cut to 5 characters, e.g. 0.0123456 becomes
	 * "0.012", and the currency is added.
	 */
	public static void getSmsCost(Context ctx,
			String http_url,String UUID_call) {
			CallCostItem cost_item=getlastcallcost(http_url);
			if (cost_item!=null)
			if (cost_item.cost!=-1)
			{
			String cost_text=BigDecimal.valueOf(cost_item.cost).toPlainString();
			if (cost_text.length()>5)
			cost_text=cost_text.substring(0, 5);
				cost_text=cost_text+" "+cost_item.currency;
				MessagesHelper.setMessageCost(ctx.getContentResolver(), UUID_call, cost_text);

			}
	}

	/**
	 * Writes cost, currency and GUID onto the recent-calls row with that _id. The dialog is
	 * started with NEW_TASK, which is required when ctx is not an Activity.
	 */
	public static void startgetinglastcost(Context ctx,
			String recent_table_id,String guid,String http_url) {



			CallCostItem cost_item=getlastcallcost(http_url);
			if (cost_item!=null)
			if (cost_item.cost!=-1)
			{
				    ContentValues values = new ContentValues();
					values.put("call_cost", cost_item.cost);
					values.put("call_uid",guid);
					values.put("call_cost_currency", cost_item.currency);
					ctx.getContentResolver().update(DialNeoContentProvider.RECENT_CALLS_URI, values, "_id=?",new String[]{recent_table_id});
					 Intent intent = new Intent(ctx, DialogShowcost.class);
					 intent.putExtra("cost", "Last Call Cost: "+cost_item.displaytext);
				     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				     ctx.startActivity(intent);
			}

			} 
	/**
	 * Returns null when the fetch fails, when AMOUNT is missing or non-numeric, or when CURRENCY
	 * is missing (the resulting null access is caught). displaytext uses Double formatting, e.g.
	 * "0.5 EUR".
	 */
	public static CallCostItem getlastcallcost(String http_url)
	{
		CallCostItem item=new CallCostItem();
		Document d=getxmldocument(http_url);
		
		if (d==null)
			 item=null;
		else
		{
		NodeList nodes = d.getElementsByTagName("AMOUNT");
			if (nodes.getLength() > 0) {
				String res = nodes.item(0).getTextContent();
				try
				{
				item.cost= Double.parseDouble(res);
				item.currency=d.getElementsByTagName("CURRENCY")
						.item(0).getTextContent().trim();
				item.displaytext=""+item.cost+" "+item.currency;
				}catch(Exception ex){item =null;}
				
			}else
			{
				item=null;
			}
		}
		return item;
	}
	/**
	 * Returns the untrimmed AMOUNT text followed by the currency when present, e.g. "12.50 USD".
	 * Returns null when the fetch fails or AMOUNT is absent.
	 */
	public static String getbalance(String url_string) {
		
		String res=null;
		Document d=getxmldocument(url_string);
		if (d!=null)
		{
			NodeList nodes = d.getElementsByTagName("AMOUNT");
			NodeList nodes_currency = d.getElementsByTagName("CURRENCY");

			if (nodes.getLength() > 0) {
				res = nodes.item(0).getTextContent();
				if (nodes_currency.getLength() > 0)
				res = res + " "+ nodes_currency.item(0).getTextContent();
			}
		}
		return res;
	}
	/**
	 * Each call starts a new thread.
	 */
	public static void getcost_async(Context con, String number) {
		GetCostRunable r = new GetCostRunable(number, con);
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Does the same parsing as getlastcallcost, but also prints parse failures. Every path that
	 * does not return early ends in null.
	 */
	public static CallCostItem getcostsync(String url_string) {

		CallCostItem item = new CallCostItem();
		Document d = getxmldocument(url_string);

		if (d == null)
			item = null;
		else {
			NodeList nodes = d.getElementsByTagName("AMOUNT");

			if (nodes.getLength() > 0) {
				String res = nodes.item(0).getTextContent();
				try {
					item.cost = Double.parseDouble(res);
					item.currency = d.getElementsByTagName("CURRENCY").item(0)
							.getTextContent().trim();
					item.displaytext = "" + item.cost + " " + item.currency;
					return item;
				}

				catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			item = null;
		}
		return item;
	}

	/**
	 * Builds "amount currency/m" with the amount cut to 5 characters, e.g. AMOUNT "0.04512" and
	 * CURRENCY "EUR" give "0.045 EUR/m" and set last_cost_rate to 0.04512.
	 */
	public static String getcost(String url_string) {
		isgettingcost=true;
		String res="";
		HttpsURLConnection con = null;
		try {
			URL url = new URL(url_string);
			con = (HttpsURLConnection) url.openConnection();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					con.getInputStream()));

			String input;
			String content = "";
			// readLine drops line breaks, so the lines are joined with no separator.
			while ((input = br.readLine()) != null) {
				content = content + input;

			}
			br.close();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parses with the empty entity resolver defined above.
			builder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			Document d = builder.parse(new org.xml.sax.InputSource(
					new StringReader(content)));
			
			String temp = d.getElementsByTagName("AMOUNT").item(0)
					.getTextContent().trim();
			last_cost_rate=Double.parseDouble(temp);
			if (temp.length()>5)
			temp=temp.substring(0, 5);
			res = res + temp;
			 temp = d.getElementsByTagName("CURRENCY").item(0)
					.getTextContent().trim();
			res = res + " " + temp+"/m";

		} catch (Exception e) {
			// a partial answer, such as an amount with no currency, is no rate
			res = "";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		// Any failure leaves res as "", so the rate is reset to -1 even if the amount had already
		// been parsed.
		if (res.length()<2)
			last_cost_rate=-1;
		isgettingcost=false;
		return res;
	}

	/**
	 * A non-HTTPS URL fails the cast, and the outer catch returns null. The 5 s limit applies to
	 * connecting only.
	 */
	public static Document getxmldocument(String url_string) {

		Document d;
		try {

			URL url = new URL(url_string);
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			try {

				con.setConnectTimeout(5000);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				
				String input;
				String content = "";
				while ((input = br.readLine()) != null) {
					content = content + input;

				}
				br.close();

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
				d = builder.parse(new org.xml.sax.InputSource(
						new StringReader(content)));
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("OPCODE",ex.getMessage());
				return null;

			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		} catch (Exception ex) {
			return null;
		}

		return d;
	}

	/**
	 * Returns the body bytes, or null on an IOException.
	 */
	public static byte[] getImage_ssl(String src) {

		try {
			URL url = new URL(src);
			HttpsURLConnection connection = (HttpsURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			return readBytes(input);

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * HttpURLConnection also covers HTTPS URLs. Any exception returns null, and the connection is
	 * always disconnected.
	 */
	public static byte[] getImage(String src) {

		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			return readBytes(input);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1; an empty body gives an empty array.
	 */
	static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		return byteBuffer.toByteArray();
	}

}
