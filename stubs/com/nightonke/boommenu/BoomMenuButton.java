// Stand-in for BoomMenu's BoomMenuButton, written from this app's calls (layout.Grafico): a round
// "Menu" button; a tap opens an AlertDialog with one Button per builder, in the order they were added.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;

import java.util.ArrayList;

/**
 * Draws a dark circle labelled Menu. A tap opens an AlertDialog listing one Button per added
 * builder, in the order they were added. Each button's index is its position in that order.
 */
public class BoomMenuButton extends FrameLayout {

    private ArrayList<SimpleCircleButton.Builder> bottoni = new ArrayList<>();

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // segnaposto: un cerchio scuro con una parola
        GradientDrawable cerchio = new GradientDrawable();
        cerchio.setShape(GradientDrawable.OVAL);
        cerchio.setColor(Color.DKGRAY);
        setBackground(cerchio);
        TextView parola = new TextView(context);
        parola.setText("Menu");
        parola.setTextColor(Color.WHITE);
        addView(parola, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mostraBottoni();
            }
        });
    }

    public void addBuilder(SimpleCircleButton.Builder builder) {
        bottoni.add(builder);
    }

    private void mostraBottoni() {
        LinearLayout lista = new LinearLayout(getContext());
        lista.setOrientation(LinearLayout.VERTICAL);
        AlertDialog menu = new AlertDialog.Builder(getContext()).setView(lista).create();
        for (int i = 0; i < bottoni.size(); i++)
            lista.addView(bottoni.get(i).build(getContext(), i, menu));
        menu.show();
    }
}
