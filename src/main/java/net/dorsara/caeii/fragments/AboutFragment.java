package net.dorsara.caeii.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.models.About;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.tasks.about.FetchAboutHandler;
import net.dorsara.caeii.tasks.about.FetchAboutTask;
import net.dorsara.caeii.tasks.about.FetchAboutTaskCompleteListener;
import net.dorsara.caeii.utils.ColorUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase modela un Fragment que muestra la información <b>Acerca de</b> del evento.
 */
public class AboutFragment extends Fragment 
	implements View.OnClickListener, FetchAboutHandler {
	
	public static final String TAG = "AboutFragment";
	public static String LOCATION_TEMPLATE = "%s, %s, %s, %s, %s";
	
	private MapView _mapView;
	private GoogleMap _mapControl;
	
	private Address _eventAddress = null;
	private Event event;
	private String _eventLocation;

	private GeocodeAsyncTask _locationTask;
	
	/**
	 * Seteamos el evento en el AboutFragment
	 * @param e Evento que desea setearse
	 */
	public void setEvent(Event e){
		event=e;
		// Builds the geocoding query as "street, city". setEvent must run before onResume, because
		// fetchAbout passes event to the task and setupMap geocodes this string.
		_eventLocation = event.getStreet() + ", " +
				event.getCity();
	}
	
	/**
	 * Permite a una clase implementar una jerarquía de vistas. Este método deberá ser implementado
	 * por los Fragments que deseen devolver una vista para ser mostrada al usuario.
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		//Establecemos en la action bar el título que va a llevar nuestro fragment
		this.getActivity().
			setTitle(this.getResources().getString(R.string.nav_about_module));
		
		/**
		 * Determinamos que layout le corresponderá a nuestro fragment. 
		 * Seguidamente instanciamos, cargamos y asignamos vistas.
		 */
    	View rootView = inflater.inflate(R.layout.fragment_about, container, false);
    	
    	// Initialize Google Maps Service
        try {
            // A failure here is only logged; the view is still created and the map may stay blank.
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
          Log.e("Address Map", "Could not initialize google play", e);
        }
        
        //Revisamos si el dispositivo posee instalado Google Play Services
		int checkGooglePlayServices = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        // The result is only logged. The view is set up whatever the status.
        switch (checkGooglePlayServices) {
	        case ConnectionResult.SUCCESS:
	        	Log.v(TAG,"Google Play services Success");
	        	break;
	        case ConnectionResult.SERVICE_MISSING:
	            Log.v(TAG,"Google Play services Service Missing");
	            break;
	        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
	        	Log.v(TAG,"Google Play services Service Version Update Required");
	            break;
	        default:
	        	Log.v(TAG,"Google Play services Default"
						+ " Uncategorized message");
              break;
	    }
        
        _mapView = (MapView) rootView.findViewById(R.id.map_event_location);
        // MapView needs the fragment lifecycle forwarded to it: onCreate here, onResume in
        // setupMap, and onPause and onDestroy below.
        _mapView.onCreate(savedInstanceState);
    	
    	return rootView;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    @Override
	public void onResume() {
		super.onResume();
		
		AttenderConfig appConfig = (AttenderConfig)this.
				getActivity().getApplication();
		
		// The About data is cached in the application object. It is fetched only while that cache
		// is empty; later resumes reuse it without a network call.
		if (appConfig.isAboutEmpty())
			this.fetchAbout();
		else
			this.setupAboutScreen(appConfig.get_about());
	}
    
    @Override
	public void onPause() {
		super.onPause();
		
		if (_mapView != null)
			_mapView.onPause();
		// A lookup still running is dropped; onResume starts it again through setupMap.
		if (_locationTask != null)
			_locationTask.cancel(true);
	}
    
    @Override
	public void onDestroy() {
		if (_mapView != null)
			_mapView.onDestroy();
		
		super.onDestroy();
	}
	
    /**
     * Obtenemos la descripción sobre el evento.
     */
    public void fetchAbout() 
	{
		FetchAboutTask aboutTask;
		
		aboutTask = new FetchAboutTask(this.getActivity(), 
				new FetchAboutTaskCompleteListener(this));
		aboutTask.execute(event);
	}
	
    /**
     * Llamado una vez finalizado la búsqueda sobre la descripción del evento
     */
	@Override
	public void aboutSuccessful() 
	{
		// The fetch callback can arrive after the fragment has left the screen, when getView()
		// would be null. In that case the result stays cached in the application and is shown on
		// the next onResume.
		if (!isRemoving() && isVisible())
        {
            AttenderConfig appConfig = (AttenderConfig)this.getActivity().getApplication();
            this.setupAboutScreen(appConfig.get_about());
        }
	}

	/**
	 * Llamado una vez finalizado la búsqueda infructuosa sobre la descripción del evento
	 * @param message Mensaje de error con respecto al motivo por el cual falló la operación
	 */
	@Override
	public void aboutFailed(String message) 
	{
		Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();

	}
	
	/**
	 * Seteamos la información sobre el evento obtenida anteriormente
	 * @param about Descripción del evento.
	 */
	public void setupAboutScreen(About about)
	{
		// Needs the created view. It is called only from onResume and from aboutSuccessful when
		// the fragment is visible.
		View rootview = this.getView();
		
		ImageView imgLogo = (ImageView) rootview.findViewById(R.id.img_about_logo);
		TextView description = (TextView) rootview.findViewById(R.id.txt_about_description);
		ImageButton btnFacebook = (ImageButton) rootview.findViewById(R.id.btn_about_facebook);
		ImageButton btnTwitter = (ImageButton) rootview.findViewById(R.id.btn_about_twitter);
		
		String logoURL = "http://events.example"
				+ about.getAppLogoURL();
		
		((EventActivity) this.getActivity()).getImageWorker().loadImage(logoURL, imgLogo);
		
		description.setBackgroundColor(ColorUtils.TRANSPARENT);
		description.setText(about.getDescription());

		// The target URLs travel in each button's tag, so one onClick serves both buttons.
		btnTwitter.setTag(about.getTwitterURL());
		btnFacebook.setTag(about.getFacebookURL());
		
		btnTwitter.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);

		setupMap();
	}
	
	/**
	 * Seteamos el mapa
	 */
	private void setupMap ()
	{
		// The map is resumed here, after the About data is in place, rather than in the fragment's
		// onResume.
		_mapView.onResume();
		
		if (_mapControl == null)
			_mapControl = ((com.google.android.gms.maps.MapView)
					this.getView().findViewById(R.id.map_event_location)).getMap();
		
		// After a successful lookup the address is kept in _eventAddress, so later resumes skip
		// geocoding. The marker is still added again each time.
		if (_eventAddress != null)
			updateMapWithConfirmedLocation(_eventAddress);
		else {
			// El Geocoder no trabaja de forma consistente y por lo tanto se reintentara varias veces
			_locationTask = new GeocodeAsyncTask();
			_locationTask.execute(_eventLocation);
		}
	}

	/**
	 * Cuando el usuario presiona un botón de una red social se le abre el navegador de la misma
	 */
	@Override
	public void onClick(View view) 
	{
		// The tag must hold a URL string. setupAboutScreen sets it for both social buttons.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
		this.getActivity().startActivity(browserIntent);
	}
	
	/**
	 * Se actualiza el mapa con posición confirmada
	 * @param address Dirección a mostrar en el mapa
	 */
	public void updateMapWithConfirmedLocation(Address address) {
		// A fallback lookup can end after the fragment has left the screen.
		if (this.getView() == null)
			return;

		// Place a mark
		MarkerOptions opt = new MarkerOptions();
		opt.title(event.getPlaceName());
		opt.position(new LatLng(address.getLatitude(), address.getLongitude()));
		// getMap() gives null without Google Play services; the map then stays blank.
		if (_mapControl != null) {
			_mapControl.addMarker(opt);

			// Center the map
			_mapControl.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(new LatLng(address.getLatitude(),
							address.getLongitude()), 14, 0, 0)));
		}

		((TextView) this.getView().findViewById(
				R.id.txt_about_location_placename)).setText(event.getPlaceName());

		// The street part is shown only when both the street and the number are known; otherwise
		// it is empty. A null locality or province prints as "null". Example: "Main 123,
		// Springfield, Province Country".
		String addressText = String
				.format("%s, %s, %s",
						address.getThoroughfare() != null
								&& address.getSubThoroughfare() != null ? address
								.getThoroughfare()
								+ " " + address.getSubThoroughfare()
								: "", address.getLocality(), address
								.getAdminArea()
								+ " " + address.getCountryName());

		((TextView) this.getView().findViewById(R.id.txt_about_location_detail))
				.setText(addressText);

		_eventAddress = address;
	}
	
	/**
	 * GetLocationTask es una clase que maneja todo lo relacionado
	 * con la obtención de ubicación, y su correspondiente reflejo en Google Maps.
	 */
	private class GetLocationTask extends AsyncTask<Void, Void, Address>
	{
		String address;
		List<Address> addrs;
		JSONObject jsonObject;

		/**
		 * Constructor
		 * @param address Dirección a buscar
		 * @param addrs Lista de direcciones
		 */
		public GetLocationTask(String address, List<Address> addrs)
		{
			this.address = address;
			this.addrs = addrs;
		}

		/**
		 * Método que se utiliza para realizar el trabajo de la AsyncTask
		 */
		@Override
		protected Address doInBackground(Void... params) {
			return getLocationInfo(address);
		}

		/**
		 * Se invoca con el resultado retornado por {@link #doInBackground}.
		 */
		@Override
		protected void onPostExecute(Address result) {
			super.onPostExecute(result);
			if (result != null) 
				updateMapWithConfirmedLocation(result);
		}
		
		/**
		 * getLocationInfo es utilizado para obtener los datos de una ubicación
		 * @param address Dirección de la cual se desea obtener la información
		 * @return Dirección
		 */
		private Address getLocationInfo(String address)
		{
			StringBuilder stringBuilder = new StringBuilder();

			// The address is percent-encoded, so reserved characters such as & or # stay in it.
			String addressPath = "http://maps.google.com/maps/api/geocode"
					+ "/json?address="
					+ Uri.encode(address) + "&sensor=false";

			HttpGet httpGet;

			httpGet = new HttpGet(addressPath);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;

			// If lat and lng cannot be parsed, as when no result comes back, null is returned.
			Double longitude = 0.0;
			Double latitude = 0.0;
			Address addr = null;

			try {
				response = client.execute(httpGet);
				// Any status other than 200 returns null, and onPostExecute then leaves the map
				// unchanged.
				if (response.getStatusLine().getStatusCode() == 200) {

					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
					int b;
					while ((b = reader.read()) != -1) {
						stringBuilder.append((char) b);
					}
					reader.close();

					try {
						jsonObject = new JSONObject(stringBuilder.toString());
						addr = new Address(Locale.getDefault());

						try {
							// Parseo la componente Address y su tipo
							JSONArray addComp = ((JSONArray) jsonObject.get("results"))
									.getJSONObject(0).getJSONArray(
											"address_components");
							
							//Obtener Localidad;
							String localityType = ((JSONArray)
									((JSONObject) addComp.get(0)).get("types")).
										getString(0);
							if (localityType.compareTo("locality") == 0)
							{
								localityType = (((JSONObject)
										addComp.get(0)).getString("long_name"));
								addr.setLocality(localityType);
							}

							//Obtener Provincia
							localityType = ((JSONArray)((JSONObject)
								addComp.get(2)).get("types")).getString(0);
							if(localityType.compareTo
									("administrative_area_level_1") == 0)
							{
								localityType =
									(((JSONObject) addComp.get(2)).
										getString("long_name"));
								addr.setAdminArea(localityType);
							}

							//Obtener Pais
							localityType = ((JSONArray)((JSONObject)
									addComp.get(3)).get("types")).getString(0);
							if(localityType.compareTo("country") == 0)
							{
								localityType = (((JSONObject) addComp.get
									(3)).getString("long_name"));
								addr.setCountryName(localityType);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// If the body was not valid JSON, jsonObject is still null here. The outer
					// catch then ends the lookup, and null is returned.
					try {
						longitude = (Double) ((JSONArray) jsonObject.get("results"))
								.getJSONObject(0).getJSONObject("geometry")
								.getJSONObject("location").getDouble("lng");

						latitude = (Double) ((JSONArray) jsonObject.get("results"))
								.getJSONObject(0).getJSONObject("geometry")
								.getJSONObject("location").getDouble("lat");

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
					
					addr.setLatitude(latitude);
					addr.setLongitude(longitude);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return addr;
		}

	}
	
	/**
	 * GeocodeAsyncTask es utilizado para obtener un mapeo
	 * entre una dirección y su correspondiente ubicación informativa.
	 */
	private class GeocodeAsyncTask extends AsyncTask<String, Integer, List<Address>>
	{

		public static final String TAG = "GeocodeAsyncTask";
		private final int MAX_ATTEMPTS = 10;
		
		private String _address;
		
		/**
		 * Constructor GeocodeAsyncTask
		 */
		private GeocodeAsyncTask() {

		}
		
		@Override
		protected List<Address> doInBackground(String... strings)
		{

			List<Address> fetchedAddresses = null;
			final String loc = strings[0];
			// Kept so onPostExecute can hand the same address to the fallback task.
			_address = strings[0];
			int i = 0;
			Log.v(TAG, loc);
			Geocoder geo = new Geocoder(AboutFragment.this.getActivity()
					.getBaseContext(), Locale.getDefault());
			try {
				// Calls Geocoder up to MAX_ATTEMPTS times until it returns a non-empty list. An
				// IOException stops the retries at once and returns the last result, which may be
				// null or empty.
				do {
					// Asks for at most one match.
					fetchedAddresses = geo.getFromLocationName(loc, 1);
					i++;
				} while ((fetchedAddresses == null || fetchedAddresses.size() == 0)
						&& i != MAX_ATTEMPTS);
				
				if(i==MAX_ATTEMPTS){
					Log.v(TAG, "Number of retries = " + i);
					Log.v(TAG, "trying with json api");
				}else{
					Log.v(TAG, "Found address using geocoder");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return fetchedAddresses;
		}
		
		public List<Address> fetchFromAPI(String address){
			return null;
		}

		@Override
		protected void onPostExecute(List<Address> result)
		{
			super.onPostExecute(result);
			// If Geocoder found nothing, the lookup falls back to the web geocoding service using
			// the same address string.
			if (result != null && !result.isEmpty()) {
				updateMapWithConfirmedLocation(result.get(0));
			} else {
				GetLocationTask locationTask = 
						new GetLocationTask(_address, result);
				locationTask.execute();
			}
		}
	}
}
