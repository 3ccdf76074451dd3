package es.evronor.solitarywar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the phone's part, and no more, for the program run under Robolectric: starts the launcher
 * activity, hands it the touches and waits given in -Dtoques, starts each activity the app asks
 * for and finishes what it finishes, and after each step saves the screen as
 * target/pantalla-N.png. Run by the README's command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Anfitrion {
	/**
	 * Visible activity at the head: push adds there, and peek and iteration start there.
	 */
	private final Deque<ActivityController<? extends Activity>> pila = new ArrayDeque<>();

	@Test
	public void juega() throws Exception {
		// Must be in place before the first activity creates a MediaPlayer in onCreate.
		sonidos();
		Context app = RuntimeEnvironment.getApplication();
		arranca(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		muestra(0, "inicio");
		// An empty or blank property gives [""], one empty step that the loop skips. Example:
		// "w500 400,440" gives a 500 ms wait, then a tap.
		String[] pasos = System.getProperty("toques", "").trim().split("\\s+");
		// n starts at 1 because pantalla-0.png is the start screen.
		for (int n = 1; n <= pasos.length; n++) {
			String paso = pasos[n - 1];
			if (paso.isEmpty()) {
				continue;
			}
			if (paso.startsWith("w")) {
				pasa(Long.parseLong(paso.substring(1)));
			} else {
				String[] xy = paso.split(",");
				toca(pila.peek().get(), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			sigue();
			muestra(n, paso);
		}
		// Tears down whatever is still open, top first.
		for (ActivityController<? extends Activity> actividad : pila) {
			actividad.pause().stop().destroy();
		}
	}

	// Como el telefono, el anfitrion sabe reproducir cada sonido de la app. Cada uno dura una hora:
	// la musica en bucle de Robolectric, al llegar al final, llena el looper de mensajes
	static void sonidos() {
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	// Un dedo que se pone, se mueve y se levanta en un punto de la pantalla
	static void toca(Activity actividad, float x, float y) {
		View pantalla = actividad.getWindow().getDecorView();
		long abajo = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP land on the same point and share one down time.
		for (int accion : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent evento = MotionEvent.obtain(abajo, SystemClock.uptimeMillis(), accion, x, y, 0);
			pantalla.dispatchTouchEvent(evento);
			evento.recycle();
		}
		// Runs what the touches posted to the main looper, such as a startActivity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Deja pasar el tiempo, para el looper y para los hilos de las vistas a la vez
	static void pasa(long ms) throws InterruptedException {
		// Works in 20 ms slices, so a remainder rounds up: pasa(50) sleeps and advances 60 ms.
		// Real sleep lets the view threads run; idleFor moves the looper's clock.
		for (long hecho = 0; hecho < ms; hecho += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	// Arranca cada actividad que pidio la app y destruye las que termino, como Android
	private void sigue() {
		Intent pedida;
		// Loops because a newly started activity may at once ask for another.
		while ((pedida = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ActivityController<? extends Activity> anterior = pila.peek();
			// Pause the old screen, start the new one, then stop the old one, the order Android
			// uses.
			anterior.pause();
			arranca(pedida);
			anterior.stop();
		}
		for (Iterator<ActivityController<? extends Activity>> it = pila.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> actividad = it.next();
			if (actividad.get().isFinishing()) {
				// Only the top activity is still resumed; those below were already paused and
				// stopped when they were covered.
				if (actividad == pila.peek()) {
					actividad.pause().stop();
				}
				actividad.destroy();
				it.remove();
			}
		}
	}

	private void arranca(Intent intent) {
		try {
			Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create, start, resume and makes the window visible.
			pila.push(Robolectric.buildActivity(clase, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void muestra(int n, String paso) throws Exception {
		if (pila.isEmpty()) {
			System.out.println("paso " + n + " (" + paso + "): ninguna actividad, la app se ha cerrado");
			return;
		}
		Activity actividad = pila.peek().get();
		View pantalla = actividad.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// Needs an existing target/ directory; the file for step N is overwritten on each run.
		try (FileOutputStream salida = new FileOutputStream("target/pantalla-" + n + ".png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("paso " + n + " (" + paso + "): " + actividad.getClass().getSimpleName());
	}
}
