/*
 * Static helpers for the SIP layer: one turns a dialled number into a SIP URI with the "@sms"
 * host, and the other maps codec display names to doubango codec ids, returning null when a name
 * has no mapping.
 */
package com.nordanex.dialneo.sip;

import org.doubango.tinyWRAP.tdav_codec_id_t;

public class siputils {



    /**
     * Example: "+46 70 123" becomes "4670123" and returns "sip:4670123@sms", and "0046701" returns
     * "sip:46701@sms". A null destination throws NullPointerException, and one shorter than two
     * characters after removing spaces makes substring throw StringIndexOutOfBoundsException.
     */
    public static String makeValidSipMessageUri(String destination){

        // Spaces are removed before checking the prefix, so " +46" is still treated as starting
        // with "+".
        destination = destination.replace(" ","");

        // Only one prefix is removed: a leading "00" is checked first, then a leading "+".
        if("00".equals(destination.substring(0,2))){
            destination =  destination.substring(2);

        }else if("+".equals(destination.substring(0,1))){
            destination =  destination.substring(1);
        }

        String validUri = "sip:" + destination +  "@sms";



        return validUri;
    }


    /**
     * Matching is exact and case-sensitive on the display name; a null codec makes the switch
     * throw NullPointerException.
     */
    public static tdav_codec_id_t getswigvalue(String codec) {

        switch (codec) {

            case "AMR_NB_BE":
                return tdav_codec_id_t.tdav_codec_id_amr_nb_be;

            case "AMR_NB_OA":
                return tdav_codec_id_t.tdav_codec_id_amr_nb_oa;

            case "SPEEX":
                // "SPEEX" and "SPEEX_UWB" both map to the ultra-wideband Speex id.
                return tdav_codec_id_t.tdav_codec_id_speex_uwb;

            case "SPEEX_NB":
                return tdav_codec_id_t.tdav_codec_id_speex_nb;

            case "SPEEX_WB":
                return tdav_codec_id_t.tdav_codec_id_speex_wb;

            case "SPEEX_UWB":
                return tdav_codec_id_t.tdav_codec_id_speex_uwb;

            case "G729A":
                return tdav_codec_id_t.tdav_codec_id_g729ab;

            case "G729B":
                // "G729B" and "G723" return null, the same result as an unknown name, so callers
                // must handle null.
                return null;

            case "GSM":
                return tdav_codec_id_t.tdav_codec_id_gsm;

            case "G711 ULaw":
                return tdav_codec_id_t.tdav_codec_id_pcmu;

            case "G711 ALaw":
                return tdav_codec_id_t.tdav_codec_id_pcma;

            case "G722":
                return tdav_codec_id_t.tdav_codec_id_g722;

            case "G723":
                return null;

            case "ILBC":
                return tdav_codec_id_t.tdav_codec_id_ilbc;

            case "BV16":
                return tdav_codec_id_t.tdav_codec_id_bv16;

            case "BV32":
                return tdav_codec_id_t.tdav_codec_id_bv32;

            case "OPUS":
                return tdav_codec_id_t.tdav_codec_id_opus;

        }

        return null;
    }


}
