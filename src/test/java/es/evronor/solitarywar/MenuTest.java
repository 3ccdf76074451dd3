/*
 * Opens a fresh menu for each of four touch points and checks that each one starts its own screen
 * with language 1 and sound on. The close point must finish the menu without queueing any
 * activity.
 */
package es.evronor.solitarywar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends Prueba {

	@Test
	public void cadaBotonAbreSuPantallaConElIdiomaYElSonido() throws Exception {
		Object[][] botones = { { 300, 218, Principal.class }, { 490, 218, Estadisticas.class },
				{ 300, 310, Instrucciones.class }, { 490, 310, Tienda.class } };
		for (Object[] boton : botones) {
			// A new menu is opened for each button, because siguiente requires each touch to
			// finish the menu it was made on.
			Activity menu = abre(Menugame.class, 1, true).get();
			Anfitrion.toca(menu, (Integer) boton[0], (Integer) boton[1]);
			Intent pedida = siguiente(menu);
			assertEquals(((Class<?>) boton[2]).getName(), pedida.getComponent().getClassName());
			assertEquals(1, pedida.getIntExtra("idioma", -1));
			assertTrue(pedida.getBooleanExtra("sonido", false));
		}
	}

	@Test
	public void cerrarTerminaElMenuSinAbrirNada() {
		Activity menu = abre(Menugame.class, 0, false).get();
		Anfitrion.toca(menu, 560, 157);
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
