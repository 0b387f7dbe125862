/*
 * Plain holder for a call's cost, its currency and display text.
 */
package com.nordanex.dialneo.UImodels;

public class CallCostItem {
    public CallCostItem() {
    }

    public double cost;
    public String currency, displaytext;
}
