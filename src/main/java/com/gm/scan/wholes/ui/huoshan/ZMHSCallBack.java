/*
 * Callback pair: finish delivers a result string, while error signals failure without details.
 */
package com.gm.scan.wholes.ui.huoshan;

public interface ZMHSCallBack {
    void finish(String result);
    void error();
}
