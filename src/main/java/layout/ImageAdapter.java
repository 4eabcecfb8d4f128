/*
 * Supplies the picture grid: each position maps to one drawable in a fixed array, and getView
 * inflates a grid_item_image cell that shows that drawable. The position itself is the value the
 * rest of the app stores, so item id and position are the same number.
 */
package layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import thecube.com.mongodb.R;

//la griglia delle immagini di ProprietaItem: la posizione è il codice che legge ListViewAdapter
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Order matters because a stored image code is an index into this array, so position 3 is
     * cube_img_television. Reordering or inserting entries changes what every saved code shows.
     */
    private final int[] immagini = {
            R.drawable.cube_img_bathtub,
            R.drawable.cube_img_livingroom,
            R.drawable.cube_img_stove,
            R.drawable.cube_img_television,
            R.drawable.cube_img_bed,
            R.drawable.cube_img_desk,
            R.drawable.cube_img_double_bed,
            R.drawable.cube_img_garage,
            R.drawable.cube_img_hotel_single_bed,
            R.drawable.cube_img_vacuum_cleaner
    };

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return immagini.length;
    }

    @Override
    public Object getItem(int position) {
        return immagini[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //ogni cella è un RelativeLayout con id grid_item_image, che ProprietaItem colora quando è scelta
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the cell takes the grid's layout params but is not added to
        // the parent here; the grid adds it itself.
        View cella = inflater.inflate(R.layout.grid_item_image, parent, false);
        ImageView immagine = cella.findViewById(R.id.grid_item_picture);
        immagine.setImageResource(immagini[position]);
        return cella;
    }
}
