/*
 * Opens all six screens in both languages, with and without sound, resizes each window and draws
 * it into a bitmap. The top banner strip must read gray, and two points below it must not be
 * transparent.
 */
package es.evronor.solitarywar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode draws real pixels, which getPixel then reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PantallasTest extends Prueba {

	@Test
	public void cadaPantallaSeAbreYSeVeEnLosDosIdiomasConYSinSonidoTrasCambiarDeTamano() {
		Class<?>[] pantallas = { MainActivity.class, Menugame.class, Principal.class, Estadisticas.class,
				Instrucciones.class, Tienda.class };
		for (Class<?> pantalla : pantallas) {
			for (int idioma = 0; idioma < 2; idioma++) {
				for (boolean sonido : new boolean[] { true, false }) {
					Activity actividad = abre(pantalla.asSubclass(Activity.class), idioma, sonido).get();
					// The window shrinks by 100 px and returns to its height, so each view must
					// survive a new layout before it is drawn.
					cambiaDeTamano(actividad);
					View vista = actividad.getWindow().getDecorView();
					Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
					vista.draw(new Canvas(imagen));
					String cual = pantalla.getSimpleName() + " " + idioma + " " + sonido;
					// El anuncio arriba, y la vista del juego dibujada en todo lo demas
					assertEquals(cual, Color.GRAY, imagen.getPixel(400, 25));
					assertNotEquals(cual, 0, Color.alpha(imagen.getPixel(400, 300)));
					assertNotEquals(cual, 0, Color.alpha(imagen.getPixel(20, 470)));
				}
			}
		}
	}
}
