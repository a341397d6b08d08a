/*
 * Shows the full station list in a ListView, building its adapter from the station database the
 * first time a view is created and reusing that adapter when the view is recreated. Tapping a row
 * checks whether the station is geoblocked against the country kept by FavoritesStore. A blocked
 * station only shows a toast. Any other station is handed to the host activity and reported to the
 * remote API as a listen. The host field must be set by the caller to a MainActivity before any
 * row is tapped, because the click handler casts it.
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
import com.priveria.radioespanna.stations.Station;

import java.util.ArrayList;

import data.StationDatabase;
import toast.GeoblockToast;
import favorites.FavoritesStore;
import app.stations.callback.ApiCallbacks;

/**
 * Stations All Tab
 *
 */
public class StationsFragment extends Fragment {
	/**
	 * Created lazily in onCreateView and kept across view recreations, so the database is read
	 * only once per fragment instance.
	 */
	public StationsAdapter adapter;
	/**
	 * Cast to MainActivity in the click handler, so it must hold one before a tap; nothing in this
	 * class assigns it.
	 */
	public StationHost host;
	public final FavoritesStore storage = new FavoritesStore();

	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(b);
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle b) {
        View rootView = inflater.inflate(R.layout.emisoras_tab, container, false);
		ListView emisoraslistView = rootView.findViewById(R.id.emisorasListView);
		ProgressBar emisoras_progress = rootView.findViewById(R.id.emisoras_progress);

		if (this.adapter == null) {

			final StationDatabase db = StationDatabase.getInstance(getActivity().getApplicationContext());
			final ArrayList<Station> stations=db.getStations();
			this.adapter = new StationsAdapter(getActivity().getApplicationContext(), stations);
			emisoraslistView.setAdapter(this.adapter);
			emisoras_progress.setVisibility(View.GONE);
			emisoraslistView.setVisibility(View.VISIBLE);
			// The adapter already holds the list returned by getStations, so the database handle
			// is closed once that list has been read.
			final SQLiteDatabase db_sqlite = db.getWritableDatabase();
			if (db_sqlite != null && db_sqlite.isOpen()){
				db_sqlite.close();
			}

		} else {
			// A reused adapter already has its rows, so the progress bar is hidden straight away.
			rootView.findViewById(R.id.emisoras_progress).setVisibility(View.GONE);
			emisoraslistView.setAdapter(this.adapter);
			emisoraslistView.setVisibility(View.VISIBLE);
		}

		emisoraslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View v,int position, long id) {
				StationsFragment.this.adapter.notifyDataSetChanged();
				// A station counts as blocked when its flag is 1 and the stored country, trimmed,
				// differs from the trimmed api_pais resource; in that case nothing is selected and
				// no listen is reported.
				if(StationsFragment.this.adapter.stations.get(position).geoblocked==1 &&
					!storage.getCountry(getContext()).trim().
						equals(getContext().getResources().getString(R.string.api_pais).trim())) {
					Log.d("Pais", storage.getCountry(getContext()) + "-" + getContext().getResources().getString(R.string.api_pais));
					new GeoblockToast(getContext(), Toast.LENGTH_LONG);
					GeoblockToast.show(getResources().getString(R.string.geoblocked_toast));

				}
				else {
					Station station = StationsFragment.this.adapter.stations.get(position);
					((MainActivity) host).selectStation(station);
					try {
						// The URL has the form api_domain/api_version/pais/api_pais/listen/<id>;
						// any exception is only logged, so the selection made above stands even if
						// reporting fails.
						ApiCallbacks.sendListen(getActivity().getApplicationContext().getResources().getString(R.string.api_domain) +
								"/" + getActivity().getApplicationContext().getResources().getString(R.string.api_version) + "/pais/" +
								getActivity().getApplicationContext().getResources().getString(R.string.api_pais) + "/listen" +
								"/" + Integer.toString(StationsFragment.this.adapter.stations.get(position).id));
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("StationsFragment", e.getMessage());
					}
				}
			}
		});
		return rootView;
	}

}
