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
 * Game screen: reads language and sound flags from the intent, prepares the looping music that
 * Vistaprincipal starts once it is laid out, and hands the view the "preferencias" where the game
 * reads the upgrades and saves its coins and totals.
 */
public class Principal extends Activity {
	private Vistaprincipal vistaprincipal;
	private int idioma;
	private boolean sonido;
	private MediaPlayer mp;
	SharedPreferences preferencias;
	SharedPreferences.Editor editor;

	// Instancia de AdView
	private AdView adView;
	// ID de anuncio
	private String codigo = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Carga del layout que se utiliza
		setContentView(R.layout.principal);

		// Without extras, idioma stays 0 and sonido false, and mp below stays null.
		Bundle extras = getIntent().getExtras();
		// Si se recibieron extras se leen idioma y sonido
		if (extras != null) {
			idioma = extras.getInt("idioma");
			sonido = extras.getBoolean("sonido");
		}
		preferencias = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		// One Editor is created here and shared with the view; when the values get written is up
		// to the view.
		editor = preferencias.edit();

		// Unlike Estadisticas, start() is not called here. onResume, which follows onCreate,
		// starts the music.
		if (sonido) { //Se prepara la musica; onResume y la vista al colocarse la ponen en marcha
			mp = MediaPlayer.create(getApplicationContext(), R.raw.musicamenu);
			// poner en loop
			mp.setLooping(true);
			// poner volumen
			mp.setVolume(0.7f, 0.7f);
		}

		// The view is set up before the ad exists; it gets no AdView, unlike Vistastats and
		// Vistainicio.
		vistaprincipal = (Vistaprincipal) findViewById(R.id.Vistaprincipal);
		vistaprincipal.setPadre(this);
		vistaprincipal.setIdioma(idioma);
		vistaprincipal.setSonido(sonido);
		vistaprincipal.setEditor(editor);
		vistaprincipal.setPreferencias(preferencias);
		vistaprincipal.setmp(mp);

		// Se indica la forma y el tamaño de anuncio
		adView = new AdView(this, AdSize.BANNER, codigo);
		//Se indica el lugar del anuncio dentro del layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout2);
		//Se añade el anuncio al layout
		layout.addView(adView);
		request = new AdRequest();
		adView.loadAd(request);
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
		vistaprincipal.getThread().pausar();
		// La musica calla mientras el juego no se ve
		if (sonido && mp.isPlaying()) {
			mp.pause();
		}
	}

	// reanuda el thread
	@Override
	protected void onResume() {
		super.onResume();
		vistaprincipal.getThread().reanudar();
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
			// Runs before guardarvalores, so saving the totals does not depend on the player.
			mp.release();
		}
		// Una partida dejada a medias tambien cuenta; guardarvalores no suma dos veces
		vistaprincipal.guardarvalores();
		//Destruccion del layout. Limpia la memoria
		Menugame.unbindDrawables(findViewById(R.id.RootView2));
		System.gc();
	}
}
