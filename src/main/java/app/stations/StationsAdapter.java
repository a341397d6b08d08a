/*
 * Adapts a list of stations to rows of the platform's one-line text layout, showing each station's
 * name. The adapter and the stations field share one list.
 */
package app.stations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priveria.radioespanna.stations.Station;

import java.util.ArrayList;

/**
 * Rows for the all-stations tab: each station's name.
 */
public final class StationsAdapter extends ArrayAdapter<Station> {
    public final ArrayList<Station> stations;

    public StationsAdapter(Context context, ArrayList<Station> stations) {
        super(context, android.R.layout.simple_list_item_1, stations);
        this.stations = stations;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The base adapter reuses or inflates a simple_list_item_1 row, whose root is a TextView.
        // The default text that adapter sets is replaced here by the station name.
        TextView row = (TextView) super.getView(position, view, parent);
        row.setText(stations.get(position).name);
        return row;
    }
}
