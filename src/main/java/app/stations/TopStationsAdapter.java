/*
 * Renders one row per top favorite station. Each row loads the station image with Picasso, shows a
 * favorite heart matched against FavoritesStore, an abbreviated favorites count, a highlight for
 * the station saved as current in shared preferences, and a city/province line that a geoblock
 * notice can replace. Tapping the heart adds or removes the station in local storage and reports
 * the change to the API. The icon's tag ("grey" or "red") carries the favorite state from getView
 * to the click handler. The list given to the constructor is the backing data for every count,
 * item and id lookup.
 */
package app.stations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.priveria.radioespanna.R;
import com.priveria.radioespanna.stations.Station;
import com.priveria.radioespanna.stations.StationFav;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import favorites.FavoritesStore;
import app.stations.callback.ApiCallbacks;

public final class TopStationsAdapter extends ArrayAdapter {
	public final ArrayList<StationFav> favorites;
	public final FavoritesStore storage;

	public TopStationsAdapter(final FragmentActivity context,
							  ArrayList<StationFav> favorites) {
		super(context, R.id.topemisorasListView, favorites);
		this.favorites = favorites;
		// Used per row to read the saved favorites and country, and by the click handler to add or
		// remove a favorite.
		this.storage = new FavoritesStore();
	}

	/**
	 * Get the StationFav size on the adapter
	 */
	@Override
	public final int getCount() {
		return this.favorites.size();
	}

	/**
	 * Get a StationFav of the adapter on the passed position (N)
	 */
	@Override
	public final Object getItem(final int pos) {
		return this.favorites.get(pos);
	}

	/**
	 * Get the id of the StationFav on the adapter on the passed position (N)
	 */
	@Override
	public final long getItemId(final int pos) {
		// The station id becomes the row id that ListView passes to item-click listeners.
		return this.favorites.get(pos).id;
	}


	@Override
	public final View getView(final int pos, View view, final ViewGroup parent) {

		final StationFav station = this.favorites.get(pos);
		final Context c = getContext();
		// Get LayoutInflater
		if (view == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.top20_rowlistview, parent, false);
		}

		// Get Fields Form
		TextView lblListStation = view.findViewById(R.id.TopTextViewEmisorasList);
		TextView lblListStationDescription = view.findViewById(R.id.TopTextViewEmisorasListDescription);
		ImageView imageStationsList = view.findViewById(R.id.TopImageEmisorasList);
		// Load the station image into the row
		RequestCreator requestCreator = Picasso.get().load(c.getResources().getString(R.string.api_domain) +
				"/images/stations/" + c.getResources().getString(R.string.api_pais) + "/" + station.getImageName());
		requestCreator.noFade();
		requestCreator.resize(100, 100);
		requestCreator.centerCrop();
		requestCreator.into(imageStationsList);
		Log.i("Picasso",c.getResources().getString(R.string.api_domain) +
				"/images/stations/" + c.getResources().getString(R.string.api_pais) + "/" + station.getImageName());

		/**
		 * Set color 'grey' or 'ok-favorite-red' on favorite view image
		 */
		final ImageView favIcon = view.findViewById(R.id.ImageEmisorasFavList);
		// The saved favorites are read again for every row and scanned with equals; a null list is
		// treated as having no favorites.
		final ArrayList<Station> favoriteList = this.storage.getFavorites(getContext());
		boolean isFavorite = false;
		if (favoriteList != null) {
			for (Station favorite : favoriteList) {
				if (favorite.equals(station)) {
					isFavorite = true;
					break;
				}
			}
		}
		if (isFavorite) {
			favIcon.setImageResource(R.drawable.ic_action_favorite_ok);
			// The tag records the state that the click handler reads to decide between adding and
			// removing.
			favIcon.setTag("red");
			favIcon.setColorFilter(ContextCompat.getColor(c, R.color.list_view_favorite_ok),
					android.graphics.PorterDuff.Mode.SRC_IN);
		} else {
			favIcon.setImageResource(R.drawable.ic_action_favorite);
			favIcon.setTag("grey");
			favIcon.setColorFilter(ContextCompat.getColor(c, R.color.colorPrimary_alpha),
					android.graphics.PorterDuff.Mode.SRC_IN);
		}

		// Add on click Listener on favorite Image
		favIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is compared case-insensitively: "grey" means the station is not a
				// favorite, so the tap adds it and reports TRUE; any other tag removes it and
				// reports FALSE.
				if (v.getTag().toString().equalsIgnoreCase("grey")) {
					TopStationsAdapter.this.storage.addFavorite(getContext(), station);
					v.setTag("red");
					favIcon.setColorFilter(ContextCompat.getColor(c, R.color.list_view_favorite_ok),
							android.graphics.PorterDuff.Mode.SRC_IN);
					favIcon.setImageResource(R.drawable.ic_action_favorite_ok);
					// The local change and the icon are already applied before the request, and a
					// failure is only logged, so they are not rolled back.
					try {
						ApiCallbacks.sendFavorite(c.getResources().getString(R.string.api_domain) +
									"/" + c.getResources().getString(R.string.api_version) + "/pais/" +
									c.getResources().getString(R.string.api_pais) +
									"/favorita/" + Integer.toString(station.id), Boolean.TRUE);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Top20StationsAdapter",e.getMessage());
					}
				} else {
					TopStationsAdapter.this.storage.removeFavorite(getContext(), station);
					v.setTag("grey");
					favIcon.setColorFilter(ContextCompat.getColor(c, R.color.colorPrimary_alpha),
							android.graphics.PorterDuff.Mode.SRC_IN);
					favIcon.setImageResource(R.drawable.ic_action_favorite);
					try {
						ApiCallbacks.sendFavorite(c.getResources().getString(R.string.api_domain) +
									"/" + c.getResources().getString(R.string.api_version) + "/pais/" +
									c.getResources().getString(R.string.api_pais) +
									"/favorita/" + Integer.toString(station.id), Boolean.FALSE);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Top20StationsAdapter",e.getMessage());
					}
				}
			}
		});

		/**
		 * Set N Favorites on number of favorite clients icon
		 */
		TextView lblListStationFav = view.findViewById(R.id.TopemisorasNumFav);
		int num_fav = station.favoritesCount;
		// Counts above 9999 show whole thousands, for example 12345 becomes "12K".
		if (num_fav > 9999) {
			lblListStationFav.setText(Integer.toString(num_fav / 1000).concat("K"));
		} else if (num_fav > 999) {
			// From API 24 (N) the first locale of the configuration's list is used; older versions
			// read the single locale field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				lblListStationFav.setText(
						String.format(c.getResources().getConfiguration().getLocales().get(0), "%.1f", (num_fav / 1000.0)).concat("K"));
			else
				lblListStationFav.setText(
						String.format(c.getResources().getConfiguration().locale, "%.1f", (num_fav / 1000.0)).concat("K"));
		} else {
			lblListStationFav.setText(Integer.toString(station.favoritesCount));
		}


		/**
		 * If the current station is the station on the adapter on the position N, set list_view_background_activated
		 */
		final SharedPreferences settings = c.getSharedPreferences("PriveRia", Context.MODE_PRIVATE);
		// A missing Current_Station_Id key gives -1, so no row is highlighted unless a station id
		// is itself -1.
		if ((settings.contains("Current_Station_Id") ? settings.getInt("Current_Station_Id",-1) : -1)==station.id) {
		    view.setBackgroundColor(ContextCompat.getColor(c,R.color.list_view_background_activated));
		} else {
		    view.setBackgroundColor(ContextCompat.getColor(c,R.color.list_view_background_normal));
		}

		//Set the station name and optional Ciudad, Provincia
		lblListStation.setText(station.name);
		// The description shows city and province joined by ", ", or whichever one exists, and is
		// hidden when both are null.
		if(station.city!=null && station.province!=null){
			lblListStationDescription.setVisibility(View.VISIBLE);
			lblListStationDescription.setText(station.city + ", " + station.province);
		}
		else if(station.city==null && station.province!=null){
			lblListStationDescription.setVisibility(View.VISIBLE);
			lblListStationDescription.setText(station.province);
		}
		else if(station.city!=null && station.province==null){
			lblListStationDescription.setVisibility(View.VISIBLE);
			lblListStationDescription.setText(station.city);
		}
		else{
			lblListStationDescription.setVisibility(View.GONE);
		}

		// Set Geoblocked info
		if(station.geoblocked==1 && !storage.getCountry(c).trim().
				equals(c.getResources().getString(R.string.api_pais).trim())){
			final Resources res = c.getResources();
			lblListStationDescription.setText(res.getString(R.string.geoblocked_desc, res.getString(R.string.pais_name)));
			lblListStationDescription.setVisibility(View.VISIBLE);
			lblListStationDescription.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(c,R.drawable.ic_block), null, null, null);
		}
		else{
			// The icon is cleared explicitly because a recycled view may still carry it from a
			// blocked row.
			lblListStationDescription.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		return view;
	}
}
