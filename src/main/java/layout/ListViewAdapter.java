/*
 * Turns parallel string arrays into card rows for a ListView, each with a name and an image picked
 * from a numeric code. The row count comes from values, so nomiImmagini must have at least as many
 * entries.
 */
package layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import thecube.com.mongodb.R;

//la classe che serve ad adattare le varie card dispositivi nella listview
public class ListViewAdapter extends ArrayAdapter<String> {
    /**
     * Used to get the layout inflater service for each row.
     */
    private final Context context;
    private final String[] values;
    /**
     * Holds the image codes as decimal strings, read at the same position as values.
     */
    private final String[] nomiImmagini;
    private final String[] colori;

    public ListViewAdapter(Context context, String[] values, String[] nomiImmagini, String[] colori) {
        // values goes to ArrayAdapter, so getCount returns values.length.
        super(context, R.layout.adapter_cardview, values);
        this.context = context;
        this.values = values;
        this.nomiImmagini = nomiImmagini;
        this.colori = colori;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.adapter_cardview, parent, false);

        TextView nomeDevice = rowView.findViewById(R.id.device_name);
        ImageView imageView = rowView.findViewById(R.id.device_image);

        nomeDevice.setText(values[position]);

        // The code picks the drawable: "3" gives the television image, while "-1" or "12" fall to
        // the logo. A null or non-numeric entry makes parseInt throw NumberFormatException.
        switch (Integer.parseInt(nomiImmagini[position])) {
            case 0:
                imageView.setBackgroundResource(R.drawable.cube_img_bathtub);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.cube_img_livingroom);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.cube_img_stove);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.cube_img_television);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.cube_img_bed);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.cube_img_desk);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.cube_img_double_bed);
                break;
            case 7:
                imageView.setBackgroundResource(R.drawable.cube_img_garage);
                break;
            case 8:
                imageView.setBackgroundResource(R.drawable.cube_img_hotel_single_bed);
                break;
            case 9:
                imageView.setBackgroundResource(R.drawable.cube_img_vacuum_cleaner);
                break;
            default:
                // Any code outside 0 to 9 lands here.
                imageView.setBackgroundResource(R.drawable.the_cube_logo);
                break;
        }

        return rowView;
    }
}
