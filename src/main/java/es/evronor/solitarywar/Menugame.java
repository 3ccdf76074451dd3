package es.evronor.solitarywar;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Game menu screen; same setup as the instructions screen but with Vistamenu, which receives the
 * language, the sound flag, the ad and the player.
 */
public class Menugame extends Activity {
	private Vistamenu vistamenu;
	private int idioma;
	private boolean sonido;
	private MediaPlayer mp;

	// Instancia de AdView
	private AdView adView;
	// ID de anuncio
	private String codigo = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Carga del layout que se utiliza
		setContentView(R.layout.gamemenu);

		Bundle extras = getIntent().getExtras();
		// Si se recibieron extras se leen idioma y sonido
		if (extras != null) {
			idioma = extras.getInt("idioma");
			sonido = extras.getBoolean("sonido");
		}

		if (sonido) { //Se activa el sonido de la actividad
			// mp is null unless sonido is true; the stop in onDestroy depends on the same flag.
			mp = MediaPlayer.create(getApplicationContext(), R.raw.pruebamusic);
			// comenzar a reproducir la música
			mp.start();
			// poner en loop
			mp.setLooping(true);
			// poner volumen 
			mp.setVolume(0.7f, 0.7f);
		} 



		// Se indica la forma y el tamaño de anuncio
		adView = new AdView(this, AdSize.BANNER, codigo);
		//Se indica el lugar del anuncio dentro del layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout1);
		//Se añade el anuncio al layout
		layout.addView(adView);
		request = new AdRequest();
		adView.loadAd(request);

		// Must run after setContentView has inflated the gamemenu layout.
		vistamenu = (Vistamenu) findViewById(R.id.Vistamenu);
		vistamenu.setPadre(this);
		vistamenu.setIdioma(idioma);
		vistamenu.setSonido(sonido);
		vistamenu.setadview(adView);
		vistamenu.setmp(mp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// pausa el thread
	@Override
	protected void onPause() {
		super.onPause();
		// The menu thread is paused here and resumed in onResume to follow the activity's
		// visibility.
		vistamenu.getThread().pausar();
		// La musica calla mientras el menu no se ve
		if (sonido && mp.isPlaying()) {
			mp.pause();
		}
	}

	// reanuda el thread
	@Override
	protected void onResume() {
		super.onResume();
		vistamenu.getThread().reanudar();
		if (sonido) {
			mp.start();
		}
	}

	@Override
	protected void onDestroy() { //Destruye toda la actividad y libera memoria
		super.onDestroy();
		// para el AdView
		adView.destroy();
		//Detiene el audio
		if (sonido) {
			mp.stop();
			mp.release();
		}
		//Destruccion del layout. Limpia la memoria
		unbindDrawables(findViewById(R.id.RootView1));
		System.gc();
	}

	// Libera los drawables de la vista y de todas sus hijas
	static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
