/*
 * Keeps a clear button in step with an input. The constructor sets the button's first state and
 * its click handler, and afterTextChanged updates it on each edit once the caller adds this
 * watcher to the input.
 */
package com.evtalio.gesture.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button of an input while it holds text; the button empties the input.
 */
public class TextChangeListener implements TextWatcher {

    private final View clearButton;

    public TextChangeListener(final EditText editText, View clearButton, String type) {
        this.clearButton = clearButton;
        // INVISIBLE keeps the button's space in the layout, so the input doesn't shift when the
        // button appears.
        clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
