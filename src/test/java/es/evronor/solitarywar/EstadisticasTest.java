/*
 * Checks the statistics screen: six totals stored in "preferencias" before it opens must appear,
 * in save order, in the view's "valores" array. A touch at (750, 450) must then finish it and
 * start the menu with the same language and sound.
 */
package es.evronor.solitarywar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;

public class EstadisticasTest extends Prueba {

	@Test
	public void muestraLosSeisTotalesGuardadosYVuelveAlMenu() throws Exception {
		guarda("partidas", 3, "monedastotal", 120, "dmgtotal", 456, "balastotal", 78, "wavestotal", 9,
				"enemigostotal", 21);
		Activity estadisticas = abre(Estadisticas.class, 0, true).get();
		String[] valores = campo(estadisticas.findViewById(R.id.Vistastats), "valores");
		// Only the first six entries are compared, so "valores" may hold more than the six saved
		// totals.
		assertArrayEquals(new String[] { "3", "120", "456", "78", "9", "21" }, Arrays.copyOf(valores, 6));

		Anfitrion.toca(estadisticas, 750, 450);
		Intent menu = siguiente(estadisticas);
		assertEquals(Menugame.class.getName(), menu.getComponent().getClassName());
		assertEquals(0, menu.getIntExtra("idioma", -1));
		assertTrue(menu.getBooleanExtra("sonido", false));
	}
}
