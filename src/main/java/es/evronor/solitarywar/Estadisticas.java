package es.evronor.solitarywar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Statistics screen: reads language and sound flags from the intent, plays looping music if sound
 * is on, and hands Vistastats the "preferencias" that hold the totals the game saved.
 */
public class Estadisticas extends Activity {
	private Vistastats vistastats;
	private int idioma;
	private boolean sonido;
	private MediaPlayer mp;
	SharedPreferences preferencias;

	// Instancia de AdView
	private AdView adView;
	// ID de anuncio
	private String codigo = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Carga del layout que se utiliza
		setContentView(R.layout.stats);

		// Without extras, idioma stays 0 and sonido stays false, so no MediaPlayer is made and a
		// null mp is handed to Vistastats.
		Bundle extras = getIntent().getExtras();
		// Si se recibieron extras se leen idioma y sonido
		if (extras != null) {
			idioma = extras.getInt("idioma");
			sonido = extras.getBoolean("sonido");
		}
		preferencias = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

		// mp exists only when sonido is true; onPause, onResume and onDestroy check sonido before
		// touching mp, so the flag must not change after this point.
		if (sonido) { //Se activa el sonido de la actividad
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

		vistastats = (Vistastats) findViewById(R.id.Vistastats);
		vistastats.setPadre(this);
		vistastats.setIdioma(idioma);
		vistastats.setSonido(sonido);
		vistastats.setadview(adView);
		vistastats.setPreferencias(preferencias);
		vistastats.setmp(mp);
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
		// Vistastats must have its thread by the time the activity pauses, or this call fails.
		vistastats.getThread().pausar();
		// La musica calla mientras la pantalla no se ve
		if (sonido && mp.isPlaying()) {
			mp.pause();
		}
	}

	// reanuda el thread
	@Override
	protected void onResume() {
		super.onResume();
		vistastats.getThread().reanudar();
		if (sonido) {
			// onResume also runs right after onCreate, when the music has already been started
			// above.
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
			// The view was handed this same player through setmp and must not use it after
			// release.
			mp.stop();
			mp.release();
		}
		//Destruccion del layout. Limpia la memoria
		Menugame.unbindDrawables(findViewById(R.id.RootView1));
		System.gc();
	}
}
