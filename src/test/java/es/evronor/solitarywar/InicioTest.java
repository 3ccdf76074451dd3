/*
 * Drives the launcher screen by touches on an 800 x 480 window. The arrows change the language and
 * the sound, and the play point must start the menu once, carrying the chosen "idioma" and
 * "sonido" extras.
 */
package es.evronor.solitarywar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InicioTest extends Prueba {
	// Puntos de la pantalla de 800 x 480 (el anuncio ocupa los 50 de arriba)
	static final float[] IDIOMA_IZQ = { 230, 170 }, IDIOMA_DER = { 600, 170 };
	static final float[] SONIDO_IZQ = { 260, 310 }, SONIDO_DER = { 530, 310 }, JUGAR = { 400, 440 };

	/**
	 * The screen is opened through the package's launch intent, and that intent is first asserted
	 * to name MainActivity. A change of launcher therefore fails here instead of testing another
	 * screen.
	 */
	private Activity inicio() {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
	}

	@Test
	public void eligeIdiomaYSonidoYEmpiezaElMenu() throws Exception {
		Activity inicio = inicio();
		toca(inicio, IDIOMA_DER);
		toca(inicio, SONIDO_DER);
		toca(inicio, JUGAR);
		toca(inicio, JUGAR);

		Intent menu = siguiente(inicio);
		assertEquals(Menugame.class.getName(), menu.getComponent().getClassName());
		// Both the right arrow here and the left arrow in the next test give language 1 from a
		// fresh start, which is how the two tests show the language wrapping round.
		assertEquals(1, menu.getIntExtra("idioma", -1));
		assertFalse(menu.getBooleanExtra("sonido", true));
		// Un segundo toque en jugar no arranca otro menu
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void lasFlechasDanLaVueltaYElSonidoVuelveAEncenderse() throws Exception {
		Activity inicio = inicio();
		toca(inicio, IDIOMA_IZQ);
		toca(inicio, SONIDO_IZQ);
		toca(inicio, SONIDO_IZQ);
		toca(inicio, JUGAR);

		Intent menu = siguiente(inicio);
		assertEquals(1, menu.getIntExtra("idioma", -1));
		// Two touches on the left sound arrow bring the sound back on, and the menu receives true.
		assertTrue(menu.getBooleanExtra("sonido", false));
	}
}
