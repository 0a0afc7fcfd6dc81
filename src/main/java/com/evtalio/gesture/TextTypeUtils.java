/*
 * Maps the integer text-type codes 0 to 4 to their constant names as strings. getType returns the
 * matching name, and any code outside that range, such as -1 or 7, falls back to "TEXT", the same
 * as code 0.
 */
package com.evtalio.gesture;

public class TextTypeUtils {
    public final static int TEXT = 0;
    public final static int PHONE = 1;
    public final static int BANK_CARD = 2;
    public final static int ID_CARD = 3;
    public final static int MONEY = 4;

    public static  String getType(int type){
        String resultMsg;
        switch (type){
            case TEXT:
                resultMsg = "TEXT";
                break;
            case PHONE:
                resultMsg = "PHONE";
                break;
            case BANK_CARD:
                resultMsg = "BANK_CARD";
                break;
            case ID_CARD:
                resultMsg = "ID_CARD";
                break;
            case MONEY:
                resultMsg = "MONEY";
                break;
            default:
                resultMsg = "TEXT";
                break;

        }
        return resultMsg;
    }
}
