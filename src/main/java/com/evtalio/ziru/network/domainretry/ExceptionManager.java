/*
 * Lazily created singleton holding the exception class names and error message used by the
 * domain-retry code. isRetryException decides from the request URL's host and the failing
 * exception's class whether the request should be retried. The list and message are set from
 * outside, and the message is read back through getErrorMessage, which never returns null. No
 * member takes a lock.
 */
package com.evtalio.ziru.network.domainretry;

import android.text.TextUtils;

import com.evtalio.ziru.network.NetRequest;
import com.evtalio.ziru.utils.Logger;

import java.net.URL;
import java.util.ArrayList;

public class ExceptionManager {
    private static ExceptionManager instance = null;

    public static ExceptionManager getInstance() {
        if (instance == null) {
            instance = new ExceptionManager();
        }
        return instance;
    }

    private String errorMessage = null;
    private Exception currentException = null;
    private ArrayList<String> switchExceptions = new ArrayList<String>();
    private String strExceptions = null;
    private String SWITCHEXCEPTION = "switchExceptions";
    private String versionName ="";

    /**
     * Joins the entries with '-' and drops the last separator, so ["a","b"] gives "a-b"; a null or
     * empty list gives null.
     */
    private String getStringErrorsFromList(ArrayList<String> exceptions) {
        String errorMessage = null;
        if (exceptions != null && exceptions.size() > 0) {
            StringBuilder builderError = new StringBuilder();

            for (int i = 0; i < exceptions.size(); i++) {
                builderError.append(exceptions.get(i)).append("-");
            }
            if (builderError.length() > 0) {
                errorMessage = builderError.toString();
                errorMessage = errorMessage.substring(0,
                        errorMessage.lastIndexOf("-"));
            }
        }

        return errorMessage;
    }

    public Exception getCurrentException() {
        return currentException;
    }


    public String getErrorMessage() {
        if (!TextUtils.isEmpty(errorMessage))
            return errorMessage;
        return "";
    }

    /**
     * True when the host of request.getUrl() contains "upgrade" or the exception's fully qualified
     * class name is in the list. A string that new URL cannot parse, such as one without a
     * protocol, leaves the result false.
     */
    public boolean isRetryException(NetRequest request, Exception e) {
        boolean flag = false;
        try {
            String domain = new URL(request.getUrl()).getHost();
            flag = domain.contains("upgrade") || switchExceptions.contains(e.getClass().getName());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Logger.d("isRetryException==" + flag);
        return flag;
    }

    public void saveExceptions(ArrayList<String> switchExceptions) {
        String strExceptions = getStringErrorsFromList(switchExceptions);
        if (!TextUtils.isEmpty(strExceptions)) {

        }
    }

    /**
     * A null or empty list is ignored and the previous one kept; otherwise the given list is
     * stored by reference.
     */
    public void setExceptionList(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            switchExceptions = list;
        }
    }

    /**
     * A null or empty message makes getErrorMessage return "".
     */
    public void setExceptionMessage(String strMessage) {
        errorMessage = strMessage;
    }
}
