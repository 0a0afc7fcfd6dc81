/*
 * Callback pair a listener implements to hear when a form opens and when it closes.
 */
package com.evtalio.ziru.clientengine.callback;

public interface FormCallback {
    void onFormOpened();

    void onFormClosed();
}
