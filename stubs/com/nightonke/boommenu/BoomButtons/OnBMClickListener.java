// Stand-in for BoomMenu's OnBMClickListener, written from this app's calls (layout.Grafico):
// index is the button's position in the order the builders were added.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {

    void onBoomButtonClick(int index);
}
