package com.nordanex.dialneo.utils;

import android.content.Context;

import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.op_code_models.APIApplication;

/**
 * Sets the shared parser values, then requests the cost from the URL template of the GetRate API.
 * Nothing happens when that API is not configured.
 */
public class GetCostRunable implements Runnable {

    String number;
    Context context;

    public GetCostRunable(String number, Context con) {
        this.number = number;
        context = con;
    }

    @Override
    public void run() {
        String username = SharedPrefHelper.getvalue("username", context);
        String password = SharedPrefHelper.getvalue("password", context);
        ApiStringParser.setAuth(username, password);
        ApiStringParser.setDstNumber(number);
        APIApplication api_item = opcode_utils.getApi(context, APIApplication.TYPE_RATE_CALL);
        if (api_item != null) {
            // The fields are set just before parsing, but the map is static, so another thread
            // setting values in between can change the URL. temp is null if any placeholder has no
            // value.
            String temp = ApiStringParser.parseData(api_item.APIURL);
            WebServiceHelper.getcost(temp);
        }
    }

}
