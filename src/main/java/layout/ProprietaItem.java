/*
 * Shows a dialog for editing one item. The user picks an image from a grid and types a name, and
 * the save button then sends id, the name, the picked position and tipo to mongo.modificaDati on a
 * worker thread and closes the dialog. backposition is the state shared by the grid listener,
 * which updates it and moves the highlight, and the save button, which reads it. id, mongo and
 * tipo come only from the four-argument constructor used by newInstance.
 */
package layout;

import MongoConnection.ContattaMongoDB;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import thecube.com.mongodb.R;

public class ProprietaItem extends DialogFragment {

    private Context context;
    private String id;
    private ContattaMongoDB mongo;
    /**
     * Position of the picked image in the grid, or -1 when none has been picked yet; saving
     * without a pick sends "-1".
     */
    int backposition = -1;
    /**
     * Image container of the cell just clicked; BackSelectedItem below is the previously picked
     * cell whose highlight is cleared.
     */
    RelativeLayout GridViewItems;
    RelativeLayout BackSelectedItem;
    /**
     * Passed through unchanged to modificaDati.
     */
    private int tipo;
    String selectedItem;

    public ProprietaItem() {
    }

    public ProprietaItem(Context context, String id, ContattaMongoDB mongo, int tipo) {
        this.context = context;
        this.id = id;
        this.mongo = mongo;
        this.tipo = tipo;
    }

    /**
     * The argument Bundle is empty. All state lives in fields, so a recreated instance has id,
     * mongo and tipo unset.
     */
    public static ProprietaItem newInstance(Context context, String id, ContattaMongoDB mongo, int tipo) {
        ProprietaItem frag = new ProprietaItem(context, id, mongo, tipo);
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proprieta_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = view.findViewById(R.id.image_grid);
        // The dialog's own activity: the context field is null after a recreation through the
        // empty constructor.
        gridView.setAdapter(new ImageAdapter(getActivity()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clicking the cell that is already highlighted does nothing. The new cell
                    // gets the main colour, and the previous one, found among the grid's visible
                    // children from backposition, goes back to white. The -1 check skips that
                    // reset on the first pick.
                    if (position != backposition) {
                        // view here is the clicked cell, not the dialog's root, so the lookup
                        // finds that cell's image container.
                        GridViewItems = view.findViewById(R.id.grid_item_image);
                        GridViewItems.setBackgroundColor(getResources().getColor(R.color.colorePrincipale));
                        // getChildAt counts only visible children, so the index is shifted by the
                        // first visible position: with backposition 7 and first visible 4 it takes
                        // child 3. On the first pick the lookup gives null, and the check below
                        // leaves that null unused.
                        BackSelectedItem = (RelativeLayout) gridView.getChildAt(backposition - gridView.getFirstVisiblePosition());
                        if (backposition != -1) {
                            BackSelectedItem.setSelected(false);
                            BackSelectedItem.setBackgroundColor(Color.WHITE);
                        }
                        backposition = position;
                    }
                } catch (Exception ex) {
                }
            }
        });

        Button modifica = view.findViewById(R.id.proprietaItemModificaBtn);
        Button annulla = view.findViewById(R.id.proprietaItemAnnullaBtn);
        final EditText nome = view.findViewById(R.id.proprietaNome);

        modifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The context is taken from the button before dismiss, so the error toast still
                // has one after the dialog closes.
                final Context contesto = v.getContext();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // backposition + "" turns the pick into text, for example 4 into "4";
                            // the name is read on this worker thread.
                            mongo.modificaDati(id, nome.getText().toString(), backposition + "", tipo);
                        } catch (Exception e) {
                            // The toast is posted to the main looper because the worker thread has
                            // none.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(contesto, "Modifica non salvata", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                thread.start();
                // The dialog closes without waiting for the write. An error from modificaDati is
                // shown as a toast once the thread catches it.
                dismiss();
            }
        });

        annulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
