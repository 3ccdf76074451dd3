/*
 * Exercises the game view through touches and through its private fields: the countdown wave,
 * shots, reloads, explosions, lost lives, first-aid kits, revived enemies and the end-of-game
 * panel. Ammo and upgrades are seeded into "preferencias" before each game opens. Helpers add
 * motionless enemies under the view's lock, and esperaQue waits for the view's thread to act.
 */
package es.evronor.solitarywar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class JuegoTest extends Prueba {
	/**
	 * FUEGO is the fire point; MENU, TIENDA and SALIR are points on the panel shown when the game
	 * is lost.
	 */
	static final float[] FUEGO = { 57, 423 }, MENU = { 310, 198 }, TIENDA = { 310, 264 }, SALIR = { 310, 330 };

	// Las armas en la columna de la derecha: pistola, metralleta, escopeta, bazooka, granadas, botiquin
	static float[] ranura(int i) {
		// The first five slots are spaced 62 px apart from y 100, so slot 4 is at 348; slot 5, the
		// first-aid kit, sits apart at 443.
		return new float[] { 748, i < 5 ? 100 + 62 * i : 443 };
	}

	private ActivityController<Principal> partida;
	private Vistaprincipal juego;

	/**
	 * The preferences are written before abre, so the new game already finds these values stored.
	 */
	private void abreJuego(boolean sonido, Object... claves) {
		guarda(claves);
		partida = abre(Principal.class, 1, sonido);
		juego = partida.get().findViewById(R.id.Vistaprincipal);
	}

	private void toca(float[]... puntos) {
		toca(partida.get(), puntos);
	}

	// Apunta hacia un punto de la vista, que empieza 50 mas abajo que la pantalla
	private void apunta(float x, float y) {
		Anfitrion.toca(partida.get(), x, y + 50);
	}

	private Vector<Enemigo> enemigos() {
		return campo(juego, "enemigos");
	}

	private Vector<Personaje> muertes() {
		return campo(juego, "muertes");
	}

	// Un enemigo de la oleada, quieto en un punto de la vista
	private Enemigo enemigo(double x, double y) {
		// The lock keeps the view's thread from moving or removing the new enemy before its speed
		// and position are set. lastElement assumes introducirenemigo appends it last.
		synchronized (juego) {
			juego.introducirenemigo(0, 0);
			Enemigo enemigo = enemigos().lastElement();
			enemigo.velocidad = 0;
			enemigo.cenX2 = x;
			enemigo.cenY2 = y;
			return enemigo;
		}
	}

	private Armas arma(int i) {
		return ((Armas[]) campo(juego, "arrayarma"))[i];
	}

	private Animacion vida() {
		return campo(juego, "vida");
	}

	// Con la ultima vida, un enemigo llega al personaje
	private void pierde() throws InterruptedException {
		// One life left means the next contact ends the game; corriendo becoming 1 is what marks
		// it over.
		vida().vida = 1;
		enemigo(400, 215);
		esperaQue(juego, "la partida no acabo", () -> (int) campo(juego, "corriendo") == 1);
	}

	@Test
	public void laCuentaAtrasTraeUnaOleadaAlrededorDelPersonajeAunqueLaVistaCambieDeTamano() {
		abreJuego(false);
		cambiaDeTamano(partida.get());
		// No enemies after 4900 ms and two after 5100 ms put the end of the countdown between
		// those times, even after the resize.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(enemigos().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2, enemigos().size());
		for (Enemigo enemigo : enemigos()) {
			assertTrue(Math.hypot(enemigo.cenX2 - 400, enemigo.cenY2 - 215) > 250);
		}
	}

	@Test
	public void unDisparoQueAciertaMataPagaYDejaUnaCalavera() throws Exception {
		// pdmg 50 raises the pistol's damage so one shot is expected to kill; valor 7 is the
		// payout checked in monedas.
		abreJuego(true, "pdmg", 50);
		Enemigo enemigo = enemigo(600, 215);
		enemigo.valor = 7;
		apunta(500, 215);
		toca(FUEGO);
		esperaQue(juego, "el disparo no lo mato", () -> enemigos().isEmpty());
		assertEquals(7, (int) campo(juego, "monedas"));
		assertEquals(1, muertes().size());
		assertEquals(600, muertes().get(0).cenX2, 2);
		assertEquals(5, arma(0).cargador);
	}

	@Test
	public void unEnemigoQueLlegaAlPersonajeLeQuitaUnaVida() throws Exception {
		abreJuego(false);
		enemigo(400, 215);
		// A full bar is 8, as the kit test shows, so one contact must leave 7 lives and frame 7.
		// The enemy must vanish with no skull and no coins.
		esperaQue(juego, "no quito vida", () -> vida().vida == 7);
		assertEquals(7, vida().currentFrame);
		assertTrue(enemigos().isEmpty());
		assertTrue(muertes().isEmpty());
		assertEquals(0, (int) campo(juego, "monedas"));
	}

	@Test
	public void unaBalaQueSaleDeLaPantallaNoDetieneALasDemas() throws Exception {
		abreJuego(false);
		// While the thread is paused, physics only runs in the direct actualizaFisica call below,
		// so the test chooses when the update happens.
		juego.getThread().pausar();
		toca(FUEGO, FUEGO);
		Vector<Personaje> balas = campo(juego, "Vbalas");
		// Moving the first bullet to x -1 must remove only that bullet, while the second still
		// moves forward in the same update after 100 ms.
		balas.get(0).cenX = -1;
		double antes = balas.get(1).cenX2;
		Thread.sleep(100);
		juego.actualizaFisica();
		assertEquals(1, balas.size());
		assertTrue(balas.get(0).cenX2 > antes);
	}

	@Test
	public void sinVidaSeGuardanLosTotalesYElPanelLlevaAlMenuALaTiendaOFuera() throws Exception {
		// Each round opens a new game, fires once and loses, then touches one panel point; SALIR
		// must finish the screen without starting another. Three rounds give totals of 3 games and
		// 3 bullets.
		for (float[] boton : new float[][] { MENU, TIENDA, SALIR }) {
			abreJuego(false);
			toca(FUEGO);
			pierde();
			toca(boton);
			Intent pedida = siguiente(partida.get());
			if (boton == SALIR) {
				assertNull(pedida);
			} else {
				assertEquals((boton == MENU ? Menugame.class : Tienda.class).getName(), pedida.getComponent().getClassName());
				assertEquals(1, pedida.getIntExtra("idioma", -1));
				assertFalse(pedida.getBooleanExtra("sonido", true));
			}
		}
		assertEquals(3, preferencias().getInt("partidas", 0));
		assertEquals(3, preferencias().getInt("balastotal", 0));
	}

	@Test
	public void unBotiquinTrasUnGolpeLlenaLaBarraYAVidaLlenaNoSeGasta() throws Exception {
		abreJuego(false, "botiquines", 2);
		enemigo(400, 215);
		esperaQue(juego, "no quito vida", () -> vida().vida == 7);
		// Selecting the kit and firing uses one of the two kits and refills 7 to 8; firing again
		// at full life must leave one kit.
		toca(ranura(5), FUEGO);
		assertEquals(8, vida().vida, 0);
		assertEquals(8, vida().currentFrame);
		assertEquals(1, arma(5).cargador);
		toca(FUEGO);
		assertEquals(1, arma(5).cargador);
	}

	@Test
	public void laPistolaRecargaAlTocarlaYLasDemasSoloVaciasYConCargador() {
		abreJuego(false, "balaescop", 1, "carescop", 1, "balamet", 0, "carmet", 1, "mejmet", true);
		toca(FUEGO);
		assertEquals(5, arma(0).cargador);
		toca(ranura(0));
		assertEquals(6, arma(0).cargador);

		// La escopeta no usa su cargador de repuesto mientras le quedan balas, ni sola al disparar vacia
		toca(ranura(2), ranura(2));
		assertEquals(1, arma(2).cargador);
		toca(FUEGO, FUEGO);
		assertEquals(0, arma(2).cargador);
		assertEquals(1, arma(2).ncar);
		// Touching the empty shotgun's slot loads 4 rounds and spends its single spare magazine.
		toca(ranura(2));
		assertEquals(4, arma(2).cargador);
		assertEquals(0, arma(2).ncar);

		// La metralleta mejorada recarga sola al disparar vacia
		toca(ranura(1), FUEGO);
		// From 0 rounds, one fire touch leaves 9 rounds and no spare, so the upgraded gun reloaded
		// by itself.
		assertEquals(9, arma(1).cargador);
		assertEquals(0, arma(1).ncar);
	}

	@Test
	public void laEscopetaAbreSusBalasYLaMetralletaDisparaEnRafaga() {
		abreJuego(false, "balaescop", 1, "balamet", 1);
		juego.getThread().pausar();
		apunta(500, 215);
		toca(ranura(2), FUEGO);
		Vector<Personaje> balas = campo(juego, "Vbalas");
		assertEquals(3, balas.size());
		for (int i = 0; i < 3; i++) {
			// Aimed straight right, the three shotgun bullets fan out at -π/14, 0 and +π/14.
			assertEquals((i - 1) * Math.PI / 14, balas.get(i).angulo, 1e-9);
		}
		toca(ranura(1), FUEGO);
		assertEquals(5, balas.size());
		assertEquals(0, balas.get(4).angulo, 1e-9);
		assertEquals(10, balas.get(4).cenX2 - balas.get(3).cenX2, 1e-9);
		assertEquals(balas.get(3).cenY2, balas.get(4).cenY2, 1e-9);
	}

	@Test
	public void laExplosionDanaAlrededorYLaGranadaMejoradaAtraeAlImpacto() throws Exception {
		abreJuego(false, "balabaz", 1, "balagran", 1, "mejgran", true);
		Enemigo blanco = enemigo(550, 215), cerca = enemigo(550, 250), lejos = enemigo(550, 300);
		for (Enemigo enemigo : new Enemigo[] { blanco, cerca, lejos }) {
			enemigo.vida = 100;
		}
		apunta(500, 215);
		// Bazooka: 4 de daño a 45 px del impacto
		toca(ranura(3), FUEGO);
		esperaQue(juego, "el cohete no exploto", () -> cerca.vida < 100);
		synchronized (juego) {
			assertEquals(96, blanco.vida, 0);
			assertEquals(96, cerca.vida, 0);
			assertEquals(100, lejos.vida, 0);
		}
		// Granada mejorada: 6 de daño a 60 px, y lleva a los alcanzados al punto del impacto
		toca(ranura(4), FUEGO);
		esperaQue(juego, "la granada no exploto", () -> cerca.vida < 96);
		synchronized (juego) {
			assertEquals(90, cerca.vida, 0);
			assertEquals(100, lejos.vida, 0);
			// The upgraded grenade reaches the enemy 35 px from the target but not the one 85 px
			// away. It takes that enemy from 96 to 90 and pulls it onto the target's position,
			// while the far one stays at y 300.
			assertEquals(blanco.cenX2, cerca.cenX2, 1);
			assertEquals(blanco.cenY2, cerca.cenY2, 1);
			assertEquals(300, lejos.cenY2, 0);
		}
	}

	@Test
	public void elEnemigoQueReviveVuelveDeSuCalaveraYLosDemasNo() throws Exception {
		abreJuego(false);
		Enemigo revive = enemigo(200, 100), muere = enemigo(600, 300);
		synchronized (juego) {
			// Both enemies drop to 0 life under the same lock. Only the one marked revivir comes
			// back, at its skull's place and worth 3.
			revive.revivir = true;
			muere.revivir = false;
			revive.vida = 0;
			muere.vida = 0;
		}
		esperaQue(juego, "no murieron", () -> muertes().size() == 2);
		esperaQue(juego, "las calaveras no se fueron", () -> muertes().isEmpty());
		assertEquals(1, enemigos().size());
		Enemigo vuelto = enemigos().get(0);
		assertEquals(200, vuelto.cenX2, 5);
		assertEquals(100, vuelto.cenY2, 5);
		assertEquals(3, vuelto.valor);
	}

	@Test
	public void guardarvaloresSumaCadaPartidaUnaSolaVez() throws Exception {
		abreJuego(false);
		pierde();
		// After a lost game, destroying the screen must not add that game again, so partidas is 1;
		// an unfinished game still counts when destroyed, giving 2.
		partida.pause().stop().destroy();
		assertEquals(1, preferencias().getInt("partidas", 0));

		// Una partida dejada a medias tambien cuenta, al cerrarse
		abreJuego(false);
		partida.pause().stop().destroy();
		assertEquals(2, preferencias().getInt("partidas", 0));
	}
}
