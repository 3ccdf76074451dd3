/*
 * Runs the shop screen around a Vistatienda view. onCreate reads the language and sound flags from
 * the intent extras and, when sound is on, starts looping music. It then gives the view this
 * activity, the shared preferences with their editor, the player and a banner ad added to
 * mainLayout1. The lifecycle methods pause and resume the view's thread and the music. onDestroy
 * frees the ad and the player, has the view save its values and then detaches the layout's
 * drawables.
 */
package es.evronor.solitarywar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Tienda extends Activity {
	
	private Vistatienda vistatienda;
	private boolean sonido;
	private int idioma;
	private MediaPlayer mp;//musica
	private AdRequest request;
	private AdView adView;
	SharedPreferences preferencias;
	SharedPreferences.Editor editor;

	//codigo publicidad
	private String codigo="ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tienda);
        // Without extras, idioma stays 0 and sonido stays false, so no player is created.
        Bundle extras=getIntent().getExtras();//traemos el idioma y saber si tiene activado el sonido
        preferencias = getSharedPreferences("preferencias",Context.MODE_PRIVATE);
		editor=preferencias.edit();
        if(extras!=null){
        	idioma= extras.getInt("idioma");
        	sonido=extras.getBoolean("sonido");
        }
        if(extras!=null&&extras.getBoolean("sonido")){
        	// The player is created only here, so mp stays null whenever the sound extra is
        	// missing or false.
        	mp=MediaPlayer.create(getApplicationContext(), R.raw.pruebamusic);//declararlo
        	mp.start();
        	mp.setLooping(true);
        	mp.setVolume(.7f, .7f);
        }
        vistatienda=(Vistatienda) findViewById(R.id.Vistatienda);
        vistatienda.setPadre(this);
        vistatienda.setIdioma(idioma);
        vistatienda.setSonido(sonido);
        vistatienda.setEditor(editor);
        vistatienda.setPreferencias(preferencias);
        // mp may be null here; it is passed either way.
        vistatienda.setmp(mp);
        adView=new AdView(this,AdSize.BANNER, codigo);
        LinearLayout layout=(LinearLayout)findViewById(R.id.mainLayout1);//Layout
        layout.addView(adView);
        request=new AdRequest();
        adView.loadAd(request);
        vistatienda.setadview(adView);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
	protected void onPause() {
		super.onPause();
		// Pauses the view's thread and the music while the activity is hidden; onResume restarts
		// them.
		vistatienda.getThread().pausar();
		if(sonido&&mp.isPlaying()){
			mp.pause();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		vistatienda.getThread().reanudar();
		if(sonido){
			mp.start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		// mp exists only when the sound extra was true, and sonido was set from that same extra,
		// so the guard keeps stop() and release() off a null player.
		if(sonido){
			mp.stop();
			mp.release();
		}
		// The view saves its values before the layout it lives in is taken apart below.
		vistatienda.guardarvalores();
		unbindDrawables(findViewById(R.id.RootView1));
		System.gc();
	}
	/**
	 * Walks the view tree depth-first, clearing each background's callback so drawables stop
	 * pointing back at their views. It empties every ViewGroup only after its children have been
	 * visited.
	 */
	private void unbindDrawables(View view) {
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
