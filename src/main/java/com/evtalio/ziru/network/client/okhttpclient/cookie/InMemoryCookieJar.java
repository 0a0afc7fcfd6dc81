/*
 * Keeps one shared list of OkHttp cookies in memory, guarded by this jar's monitor. OkHttp takes a
 * copy of the list through loadForRequest before each request and passes response cookies to
 * saveFromResponse, which replaces the whole list only when the unexpired cookies differ from what
 * is stored. App code can also read a cookie value by name or put a name/value pair in directly.
 */
package com.evtalio.ziru.network.client.okhttpclient.cookie;

import com.evtalio.ziru.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class InMemoryCookieJar implements CookieJar {

    private List<Cookie> cookies = new ArrayList<Cookie>();

    public InMemoryCookieJar() {

    }

    /**
     * Linear scan that returns the value of the first cookie whose name matches exactly, or null
     * when none does.
     */
    public synchronized String getCookieValue(String cookieName) {
        for (Cookie cookie : cookies) {
            if (cookie.name().equals(cookieName)) {
                return cookie.value();
            }
        }
        return null;
    }

    /**
     * Replaces the first cookie of that name, if any, and appends a new one with path "/" and a
     * fixed domain.
     */
    public synchronized void setCookie(String cookieName, String cookieValue) {
        Cookie existingCookie = null;
        for (int i = 0; i < cookies.size(); i++) {
            existingCookie = cookies.get(i);
            if (existingCookie.name().equals(cookieName)) {
                break;
            } else {
                // Reset on a mismatch, so after the loop this is non-null only when the loop broke
                // out on a matching name.
                existingCookie = null;
            }
        }
        if (existingCookie != null) {
            cookies.remove(existingCookie);
        }
        Cookie.Builder builder = new Cookie.Builder();
        builder.name(cookieName);
        builder.value(cookieValue);
        builder.path("/");
        builder.domain("com.android.ziru");
        Cookie cookie = builder.build();
        cookies.add(cookie);
    }

    /**
     * A copy, so a response saved while OkHttp reads it can't change it. Every member locks on
     * this jar.
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        Logger.d("loadForRequest+++++++url=" + url + "cookie count=" + cookies.size());
        return new ArrayList<Cookie>(cookies);
    }

    /**
     * The null and size check runs without the lock; filtering and swapping run under the jar's
     * lock. Cookies with expiresAt 0 or a time not yet passed are kept.
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Logger.d("saveFromResponse++++++++url=" + url + "cookie count=" + (cookies == null ? 0 : cookies.size()));
        try {
            if (cookies != null && cookies.size() > 0) {
                synchronized (this) {
                    List<Cookie> validCookie = new ArrayList<>();
                    long currentTime = System.currentTimeMillis();
                    for (Cookie cookie : cookies) {
                        if (cookie.expiresAt() == 0 || cookie.expiresAt() >= currentTime) {
                            validCookie.add(cookie);
                        }
                    }
                    // Swaps only when at least one cookie survives, the survivors are not a lone
                    // JSESSIONID, and their string form differs from the stored list. For example,
                    // a response that sets only JSESSIONID leaves the stored cookies untouched.
                    if (validCookie.size() > 0 &&
                            !(validCookie.size() == 1 && validCookie.get(0).name().equals("JSESSIONID")) &&
                            !validCookie.toString().equals(this.cookies.toString())) {
                        this.cookies.clear();
                        this.cookies.addAll(validCookie);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving the stored list as it was.
            e.printStackTrace();
        }
    }
}
