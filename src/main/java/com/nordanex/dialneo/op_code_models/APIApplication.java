/*
 * Holds one API endpoint (brand, purpose and URL) and a numeric type. The three-argument
 * constructor derives that type from the purpose, and opcode_utils.getApi looks rows up by it.
 */
package com.nordanex.dialneo.op_code_models;

public class APIApplication {
	public String APIBrand;
	public String APIPurpose;
	public String APIURL;
	public int type=-1;
	
	public final static int TYPE_COST=1;
	public final static int TYPE_BALANCE=2;
	public final static int TYPE_RATE_CALL=3;
	public final static int TYPE_RATE_SMS=4;
	public final static int TYPE_WEB_CALLBACK=5;
	
	
	public APIApplication(String brand , String purpose, String url) {
		super();
		this.APIBrand = brand;
		this.APIPurpose = purpose;
		this.APIURL = url;
		// Maps the purpose text to a TYPE_ constant, e.g. "GetBalance" gives 2; unknown purposes
		// give -1, and a null purpose throws NullPointerException.
		switch(purpose){
		case "GetLastActionCost":
			type=TYPE_COST;
			break;
		case "GetBalance":
			type=TYPE_BALANCE;
			break;
		case "GetRate":
			type=TYPE_RATE_CALL;
			break;
		case "GetRateSMS":
			type=TYPE_RATE_SMS;
			break;
		case "WebCallBack":
			type=TYPE_WEB_CALLBACK;
			break;
		default:
			type=-1;
		}
	}

	public  APIApplication(){
		
	}
	
}
