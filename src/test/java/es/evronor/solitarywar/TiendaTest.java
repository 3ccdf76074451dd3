/*
 * Exercises the shop activity by tapping fixed screen points, then checks the preferences it
 * saves, the intent it starts and the state of its music. Each test seeds preferences, opens
 * Tienda, taps a path through its screens and backs out with VOLVER so that the saved values can
 * be read. The two coordinate helpers turn a slot index into a tap point. The field tienda holds
 * the activity that the one-argument toca taps on, so abreTienda must run before any taps.
 */
package es.evronor.solitarywar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TiendaTest extends Prueba {
	/**
	 * Each constant is an x, y pair handed to toca.
	 */
	static final float[] MEJORAS = { 283, 210 }, MUNICION = { 516, 210 }, ENTRAR = { 630, 371 };
	static final float[] COMPRAR = { 630, 348 }, VOLVER = { 750, 450 };

	// Rejilla de la pantalla de mejoras y de la de municion: de izquierda a derecha, dos filas
	static float[] rejilla(int i) {
		// Three columns 175 apart and rows 95 apart, so rejilla(4) is column 1, row 1, at 400,
		// 258.
		return new float[] { 225 + 175 * (i % 3), 163 + 95 * (i / 3) };
	}

	// Las mejoras de un arma o del personaje, de izquierda a derecha
	static float[] mejora(int i) {
		// The points step 140 along one row, so mejora(2) is at 470, 210.
		return new float[] { 190 + 140 * i, 210 };
	}

	private Activity tienda;

	private void toca(float[]... puntos) {
		toca(tienda, puntos);
	}

	private void abreTienda(Object... claves) {
		// The keys and values are written by guarda before abre, so the shop starts from them.
		guarda(claves);
		tienda = abre(Tienda.class, 0, true).get();
	}

	// Vuelve desde la pantalla de un arma hasta el menu del juego, que guarda todo
	private Intent sale() throws InterruptedException {
		toca(VOLVER, VOLVER, VOLVER);
		return siguiente(tienda);
	}

	@Test
	public void compraMunicionYUnaMejoraYAlVolverLoGuardaTodo() throws Exception {
		abreTienda("monedas", 2000);
		toca(MUNICION, ENTRAR, rejilla(0), COMPRAR, VOLVER);
		toca(MEJORAS, ENTRAR, rejilla(0), ENTRAR, mejora(0), COMPRAR);

		Intent menu = sale();
		assertEquals(Menugame.class.getName(), menu.getComponent().getClassName());
		assertEquals(0, menu.getIntExtra("idioma", -1));
		assertTrue(menu.getBooleanExtra("sonido", false));
		// Worked: 2000 less 50 for the ammunition and 500 for the upgrade leaves 1450.
		assertEquals(2000 - 50 - 500, preferencias().getInt("monedas", 0));
		assertEquals(1, preferencias().getInt("carmet", 0));
		assertEquals(3, preferencias().getInt("pdmg", 0));
	}

	@Test
	public void sinMonedasSuficientesNoSeCompra() throws Exception {
		abreTienda("monedas", 499);
		toca(MEJORAS, ENTRAR, rejilla(0), ENTRAR, mejora(0), COMPRAR);
		sale();
		assertEquals(499, preferencias().getInt("monedas", 0));
		// 499 is one coin short of the 500 price, so pdmg keeps its starting value of 2.
		assertEquals(2, preferencias().getInt("pdmg", 0));
	}

	@Test
	public void laAberturaDeLaEscopetaBajaSubiendoDePrecioHastaSuMaximo() throws Exception {
		// Abertura 5: nivel 2, 2000 monedas; luego 4, nivel 3, 4000; luego 3, el maximo
		abreTienda("monedas", 7000, "abertescop", 5);
		toca(MEJORAS, ENTRAR, rejilla(2), ENTRAR, mejora(2), COMPRAR, COMPRAR, COMPRAR);
		sale();
		assertEquals(3, preferencias().getInt("abertescop", 0));
		// Worked: 7000 less 2000 and 4000 leaves 1000, and the third tap at the maximum charges
		// nothing.
		assertEquals(7000 - 2000 - 4000, preferencias().getInt("monedas", 0));
	}

	@Test
	public void laMunicionLlegaACincoYLosBotiquinesALaCapacidadDelPersonaje() throws Exception {
		abreTienda("monedas", 1000, "carmet", 4, "botiquines", 1, "nbotiquines", 2);
		// Ammunition starts at 4, so only the first of its two taps buys, and the kits stop at
		// nbotiquines 2 after one buy; each paid buy costs 50.
		toca(MUNICION, ENTRAR, rejilla(0), COMPRAR, COMPRAR, rejilla(4), COMPRAR, COMPRAR);
		// Two taps are enough here because the upgrade screens were never entered, one fewer than
		// sale uses.
		toca(VOLVER, VOLVER);
		siguiente(tienda);
		assertEquals(5, preferencias().getInt("carmet", 0));
		assertEquals(2, preferencias().getInt("botiquines", 0));
		assertEquals(1000 - 50 - 50, preferencias().getInt("monedas", 0));
	}

	@Test
	public void unaGranMejoraCompradaQuedaGuardadaYLaLeeElJuego() throws Exception {
		abreTienda("monedas", 6000);
		toca(MEJORAS, ENTRAR, rejilla(1), ENTRAR, mejora(3), COMPRAR);
		sale();
		// 6000 is exactly the price, and the default -1 tells a missing key apart from zero.
		assertEquals(0, preferencias().getInt("monedas", -1));
		assertTrue(preferencias().getBoolean("mejmet", false));

		Vistaprincipal juego = abre(Principal.class, 0, false).get().findViewById(R.id.Vistaprincipal);
		// Index 1 lines up with the slot rejilla(1) that was bought above.
		assertTrue(((Armas[]) campo(juego, "arrayarma"))[1].mejora);
	}

	@Test
	public void laMusicaCallaMientrasLaTiendaNoSeVeYSigueAlVolver() {
		ActivityController<Tienda> controlador = abre(Tienda.class, 0, true);
		MediaPlayer musica = campo(controlador.get(), "mp");
		assertTrue(musica.isPlaying());
		// The lifecycle is driven through the controller alone, so tienda is never set in this
		// test.
		controlador.pause();
		assertFalse(musica.isPlaying());
		controlador.resume();
		assertTrue(musica.isPlaying());
	}
}
