/*
 * Walks the instruction slides with the side arrows: left from slide 0 wraps to 5, right from 5
 * wraps to 0, and three more right touches reach 3. The view's thread must load that slide before
 * the return point leads to the menu.
 */
package es.evronor.solitarywar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;

public class InstruccionesTest extends Prueba {

	@Test
	public void lasFlechasRecorrenLasSeisDiapositivasDandoLaVueltaYVolverLlevaAlMenu() throws Exception {
		Activity instrucciones = abre(Instrucciones.class, 1, false).get();
		Vistainstrucc vista = instrucciones.findViewById(R.id.Vistainstrucc);
		Anfitrion.toca(instrucciones, 100, 265);
		assertEquals(5, (int) campo(vista, "elecc"));
		Anfitrion.toca(instrucciones, 700, 265);
		assertEquals(0, (int) campo(vista, "elecc"));
		for (int i = 0; i < 3; i++) {
			Anfitrion.toca(instrucciones, 700, 265);
		}
		assertEquals(3, (int) campo(vista, "elecc"));
		// El hilo de la vista carga la diapositiva elegida, una sola imagen con el texto en verde
		Animacion diapositiva = campo(vista, "cuadroin");
		Paint[] pincel = campo(vista, "pincel");
		// Both objects were read before the wait, so the check sees changes made to them, not
		// objects the view might put in their place. esperaQue retries every 10 ms for up to 8 s.
		esperaQue(vista, "no cargo la diapositiva", () -> pincel[0].getColor() == Color.GREEN
				&& diapositiva.BMP_COLUMNS * diapositiva.BMP_ROWS == 1);

		Anfitrion.toca(instrucciones, 750, 450);
		Intent menu = siguiente(instrucciones);
		assertEquals(Menugame.class.getName(), menu.getComponent().getClassName());
		assertEquals(1, menu.getIntExtra("idioma", -1));
		assertFalse(menu.getBooleanExtra("sonido", true));
	}
}
