package es.evronor.solitarywar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Start screen: shows the banner ad and hands it, with this activity, to Vistainicio, which picks
 * the language and the sound and starts the menu.
 */
public class MainActivity extends Activity {
	/**
	 * Launcher activity; InicioTest asserts that the launch intent names this class.
	 */
	private Vistainicio vistainicio;

	// Instancia de AdView
	private AdView adView;
	// ID de anuncio
	private String codigo = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Carga del layout que se utiliza
		setContentView(R.layout.activity_main);

		// Se indica la forma y el tamaño de anuncio
		adView = new AdView(this, AdSize.BANNER, codigo);
		//Se indica el lugar del anuncio dentro del layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout1);
		//Se añade el anuncio al layout
		layout.addView(adView);
		request = new AdRequest();
		adView.loadAd(request);

		// Only the ad and this activity are passed. Language and sound are chosen on this screen,
		// not received.
		vistainicio = (Vistainicio) findViewById(R.id.Vistainicio);
		vistainicio.setPadre(this);
		vistainicio.setadview(adView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() { //Destruye toda la actividad y libera memoria
		super.onDestroy();
		// para el AdView
		adView.destroy();
		//Destruccion del layout. Limpia la memoria
		Menugame.unbindDrawables(findViewById(R.id.RootView1));
		System.gc();
	}
}
