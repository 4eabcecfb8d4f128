// Stand-in for BoomMenu's SimpleCircleButton, written from this app's calls (layout.Grafico): its
// Builder makes a plain Button in the normal colour; the image is a placeholder, the word being the
// image resource's entry name.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

public class SimpleCircleButton {

    public static class Builder {

        private int immagine;
        private int colore;
        private OnBMClickListener listener;

        public Builder normalImageRes(int immagine) {
            this.immagine = immagine;
            return this;
        }

        public Builder normalColorRes(int colore) {
            this.colore = colore;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        // il tocco chiude il menu e passa l'indice al listener
        public Button build(Context context, final int index, final DialogInterface menu) {
            Button bottone = new Button(context);
            int sfondo = ContextCompat.getColor(context, colore);
            bottone.setBackgroundColor(sfondo);
            // testo scuro su sfondo chiaro, chiaro su sfondo scuro
            int luce = Color.red(sfondo) * 299 + Color.green(sfondo) * 587 + Color.blue(sfondo) * 114;
            bottone.setTextColor(luce > 128000 ? Color.BLACK : Color.WHITE);
            bottone.setText(context.getResources().getResourceEntryName(immagine));
            bottone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    if (listener != null)
                        listener.onBoomButtonClick(index);
                }
            });
            return bottone;
        }
    }
}
