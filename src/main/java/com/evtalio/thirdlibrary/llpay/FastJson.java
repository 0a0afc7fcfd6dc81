/*
 * Packs eight user risk-control fields into one JSON object and returns its string form.
 * PayController stores this string in the order through setRisk_item. If building the object
 * throws JSONException, the trace is printed and an empty string is returned.
 */
package com.evtalio.thirdlibrary.llpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取fastjson格式
 */
public class FastJson {
	public static String getFastJson(String user_info_dt_register,String frms_ware_category,String user_info_bind_phone,String user_info_mercht_userno,
			String user_info_full_name,String user_info_id_no,String user_info_identify_state,String user_info_identify_type) {
		String riskItem = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("user_info_full_name", user_info_full_name);
			obj.put("user_info_identify_type",user_info_identify_type);
			obj.put("frms_ware_category", frms_ware_category);
			obj.put("user_info_dt_register", user_info_dt_register);
			obj.put("user_info_identify_state", user_info_identify_state);
			obj.put("user_info_bind_phone", user_info_bind_phone);
			obj.put("user_info_id_no", user_info_id_no);
			obj.put("user_info_mercht_userno", user_info_mercht_userno);

			riskItem = obj.toString();
			// Strips newline and tab characters so the risk item is one line of text. replaceAll
			// treats each argument as a regex, and neither argument contains a special character.
			riskItem = riskItem.replaceAll("\n", "").replaceAll("\t", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return riskItem;
	}
}
