package cn.miravo.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for listeners that only need onTextChanged.
 */
public abstract class MiravoTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
