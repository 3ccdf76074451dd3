package es.evronor.solitarywar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: they open each screen as the program does, with the extras "idioma" and
 * "sonido", and pause every screen they opened at the end, which stops its view's thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
	/**
	 * Every screen opened through abre, to be paused after the test.
	 */
	private final List<ActivityController<? extends Activity>> abiertas = new ArrayList<>();

	@Before
	public void sonidos() {
		// Runs before each test, so a MediaPlayer made in onCreate finds its media.
		Anfitrion.sonidos();
	}

	@After
	public void paraLosHilos() {
		for (ActivityController<? extends Activity> actividad : abiertas) {
			// Tests that destroy their screen themselves (JuegoTest) are skipped.
			if (!actividad.get().isDestroyed()) {
				actividad.pause();
			}
		}
	}

	<T extends Activity> ActivityController<T> abre(Class<T> clase, int idioma, boolean sonido) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase);
		intent.putExtra("idioma", idioma);
		intent.putExtra("sonido", sonido);
		ActivityController<T> actividad = Robolectric.buildActivity(clase, intent).setup();
		abiertas.add(actividad);
		return actividad;
	}

	static SharedPreferences preferencias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
	}

	// Deja en "preferencias" lo que el juego o la tienda guardaron antes: pares de clave y valor
	static void guarda(Object... claves) {
		SharedPreferences.Editor editor = preferencias().edit();
		// Keys and values alternate, with Boolean or Integer values only. An odd count or another
		// value type throws.
		for (int i = 0; i < claves.length; i += 2) {
			if (claves[i + 1] instanceof Boolean) {
				editor.putBoolean((String) claves[i], (Boolean) claves[i + 1]);
			} else {
				editor.putInt((String) claves[i], (Integer) claves[i + 1]);
			}
		}
		// commit() writes synchronously, so the activity opened next reads these values.
		editor.commit();
	}

	static void toca(Activity actividad, float[]... puntos) {
		for (float[] punto : puntos) {
			Anfitrion.toca(actividad, punto[0], punto[1]);
		}
	}

	// La ventana cambia de alto y vuelve al suyo, como al partir la pantalla en dos
	static void cambiaDeTamano(Activity actividad) {
		View ventana = actividad.getWindow().getDecorView();
		int ancho = ventana.getWidth(), alto = ventana.getHeight();
		// Example: a 480 px tall window is laid out at 380, then at 480 again.
		for (int nuevo : new int[] { alto - 100, alto }) {
			ventana.measure(MeasureSpec.makeMeasureSpec(ancho, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nuevo, MeasureSpec.EXACTLY));
			ventana.layout(0, 0, ancho, nuevo);
		}
	}

	// La actividad que la app pidio arrancar antes de terminar la de ahora, cuando su tarea de carga acaba
	static Intent siguiente(Activity actual) throws InterruptedException {
		// Up to 250 × 20 ms, so 5 s of both real time and looper time.
		for (int i = 0; i < 250 && !actual.isFinishing(); i++) {
			Anfitrion.pasa(20);
		}
		assertTrue("la app no termino la pantalla", actual.isFinishing());
		// null when the screen finished without starting another, as with Salir.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Mira la condicion con el cerrojo de la vista, para no verla a medio cambiar por su hilo
	static void esperaQue(Object vista, String que, BooleanSupplier condicion) throws InterruptedException {
		// Gives up after 8 s, polling every 10 ms. The lock is released between polls so the
		// view's thread can move on.
		long fin = System.currentTimeMillis() + 8000;
		while (true) {
			synchronized (vista) {
				if (condicion.getAsBoolean()) {
					return;
				}
			}
			assertTrue(que, System.currentTimeMillis() < fin);
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T campo(Object objeto, String nombre) {
		try {
			// getDeclaredField sees only the object's own class, not inherited fields.
			Field campo = objeto.getClass().getDeclaredField(nombre);
			campo.setAccessible(true);
			// Unchecked cast: a wrong type shows up as ClassCastException at the caller.
			return (T) campo.get(objeto);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
