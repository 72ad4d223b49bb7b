// Stand-in for XPopup (com.lxj.xpopup, not served): popup callback.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
