/*
 * Receives the click callbacks PolygonView raises, one method for each button region.
 */
package com.alrorex.polygonview;

public interface  PolygonViewEventListener {
    void onClickCenterButton();
    void onClickTopLeftButton();
    void onClickTopRightButton();
    void onClickBottomLeftButton();
    void onClickBottomRightButton();
}
