/*
 * Holds one pay order as sixteen string fields that are set one by one through the setters. It can
 * be handed to BaseHelper.toJSONString, which builds the JSON from these getters. Nothing here
 * checks, formats or fills in a value.
 */
package com.evtalio.thirdlibrary.llpay;

/**
 * A pay order as the pay SDK takes it (serialised with its field names).
 */
public class PayOrder {

    /**
     * Every field is a String, money_order and dt_order included, so amounts and dates stay in
     * whatever text form the caller sets.
     */
    private String busi_partner;
    private String no_order;
    private String dt_order;
    private String name_goods;
    private String notify_url;
    private String sign_type;
    private String valid_order;
    private String user_id;
    private String id_no;
    private String acct_name;
    private String money_order;
    private String card_no;
    private String no_agree;
    private String risk_item;
    private String oid_partner;
    /**
     * An unset field stays null. Fastjson leaves null properties out by default, so an order
     * without a sign serialises with no sign key at all.
     */
    private String sign;

    /**
     * The accessors keep the fields' snake_case spelling on purpose. Fastjson takes each JSON key
     * from the getter name with its first letter lowered, so getBusi_partner gives the key
     * busi_partner. Renaming an accessor renames that key.
     */
    public String getBusi_partner() { return busi_partner; }
    public void setBusi_partner(String v) { busi_partner = v; }
    public String getNo_order() { return no_order; }
    public void setNo_order(String v) { no_order = v; }
    public String getDt_order() { return dt_order; }
    public void setDt_order(String v) { dt_order = v; }
    public String getName_goods() { return name_goods; }
    public void setName_goods(String v) { name_goods = v; }
    public String getNotify_url() { return notify_url; }
    public void setNotify_url(String v) { notify_url = v; }
    public String getSign_type() { return sign_type; }
    public void setSign_type(String v) { sign_type = v; }
    public String getValid_order() { return valid_order; }
    public void setValid_order(String v) { valid_order = v; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String v) { user_id = v; }
    public String getId_no() { return id_no; }
    public void setId_no(String v) { id_no = v; }
    public String getAcct_name() { return acct_name; }
    public void setAcct_name(String v) { acct_name = v; }
    public String getMoney_order() { return money_order; }
    public void setMoney_order(String v) { money_order = v; }
    public String getCard_no() { return card_no; }
    public void setCard_no(String v) { card_no = v; }
    public String getNo_agree() { return no_agree; }
    public void setNo_agree(String v) { no_agree = v; }
    public String getRisk_item() { return risk_item; }
    public void setRisk_item(String v) { risk_item = v; }
    public String getOid_partner() { return oid_partner; }
    public void setOid_partner(String v) { oid_partner = v; }
    public String getSign() { return sign; }
    public void setSign(String v) { sign = v; }
}
