/*
 * Shows the top favorite stations from the database's getTopStations in a ListView through
 * TopStationsAdapter, building the adapter once and reusing it when the view is recreated. Tapping
 * a row reads the station from the adapter's favorites list. A station is blocked when its flag is
 * 1 and the stored country differs from api_pais; a blocked station only shows a toast. Any other
 * station is passed to the host activity and reported to the API as a listen. The host must be set
 * to a MainActivity before any tap.
 */
package app.stations;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.priveria.radioespanna.MainActivity;
import com.priveria.radioespanna.R;
import com.priveria.radioespanna.stations.StationFav;

import java.util.ArrayList;

import data.StationDatabase;
import toast.GeoblockToast;
import favorites.FavoritesStore;
import app.stations.callback.ApiCallbacks;

/**
 * Top Favorite Stations Tab
 *
 */
public class TopStationsFragment extends Fragment {
	/**
	 * Kept across view recreations; its favorites list is also the source the click handler
	 * indexes by position.
	 */
	public TopStationsAdapter adapter;
	/**
	 * Cast to MainActivity when a row is tapped; this class never sets it.
	 */
	public StationHost host;
	/**
	 * Used here only to read the stored country for the geoblock check.
	 */
	public final FavoritesStore storage;

	public TopStationsFragment() {
		this.storage = new FavoritesStore();
	}

	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(b);
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle b) {

        View rootView = inflater.inflate(R.layout.top20emisoras_tab, container, false);
        ListView topemisoraslistView = rootView.findViewById(R.id.topemisorasListView);
        ProgressBar topemisoras_progress = rootView.findViewById(R.id.topemisoras_progress);
		// Only the first view creation reads the database and hides the progress bar once the list
		// is attached.
		if (this.adapter == null) {
			final StationDatabase db = StationDatabase.getInstance(getActivity().getApplicationContext());
			ArrayList<StationFav> topStations = db.getTopStations();
			this.adapter = new TopStationsAdapter(getActivity(), topStations);
			topemisoraslistView.setAdapter(this.adapter);
			topemisoras_progress.setVisibility(View.GONE);
			topemisoraslistView.setVisibility(View.VISIBLE);
			// The adapter already holds the list from getTopStations, so the handle is closed
			// after reading.
			final SQLiteDatabase db_sqlite = db.getWritableDatabase();
			if (db_sqlite != null && db_sqlite.isOpen()){
				db_sqlite.close();
			}

		} else {
			rootView.findViewById(R.id.topemisoras_progress).setVisibility(View.GONE);
			topemisoraslistView.setAdapter(this.adapter);
			topemisoraslistView.setVisibility(View.VISIBLE);
		}

		topemisoraslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View v,int position, long id) {
				// Forces the rows to redraw, so each one re-reads the current-station id for its
				// highlight and the saved favorites for its heart.
				TopStationsFragment.this.adapter.notifyDataSetChanged();
				if(TopStationsFragment.this.adapter.favorites.get(position).geoblocked==1 &&
						!storage.getCountry(getContext()).trim().
								equals(getContext().getResources().getString(R.string.api_pais).trim())) {
					Log.d("Pais", storage.getCountry(getContext()) + "-" + getContext().getResources().getString(R.string.api_pais));
					new GeoblockToast(getContext(), Toast.LENGTH_LONG);
					GeoblockToast.show(getResources().getString(R.string.geoblocked_toast));

				}
				else {
					final StationFav stationfav = TopStationsFragment.this.adapter.favorites.get(position);
					((MainActivity) host).selectStation(stationfav);
					try {
						// Same listen URL as the all-stations tab, built with this station's id;
						// any exception is only logged.
						ApiCallbacks.sendListen(getActivity().getApplicationContext().getResources().getString(R.string.api_domain) +
								"/" + getActivity().getApplicationContext().getResources().getString(R.string.api_version) + "/pais/" +
								getActivity().getApplicationContext().getResources().getString(R.string.api_pais) + "/listen" +
								"/" + Integer.toString(TopStationsFragment.this.adapter.favorites.get(position).id));
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Top20StationsFragment",e.getMessage());
					}
				}
			}
		});

		return rootView;
	}

}
