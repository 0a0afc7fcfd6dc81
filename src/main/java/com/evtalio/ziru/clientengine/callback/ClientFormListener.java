package com.evtalio.ziru.clientengine.callback;

/**
 * A form's visibility events, as ZiRuBaseActivity and the fragment animations report them.
 */
public interface ClientFormListener {
    void onClientFormToAppear();

    void onClientFormFocused();

    void onClientFormUnfocused();

    void onClientFormDisAppear();
}
