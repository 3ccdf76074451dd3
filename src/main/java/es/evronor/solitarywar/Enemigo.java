/*
 * Moves an enemy sprite toward the screen centre and draws its life bar beside it. A double
 * position accumulates each step and is truncated into cenX and cenY for drawing. The heading is
 * recalculated every ten moves. The life bar cell comes from the current life measured against one
 * fifth of the starting life. Drawing repaints both the current and the previous position.
 */
package es.evronor.solitarywar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class Enemigo {

	Bitmap bmp, bmp2; // imagenes
	View view;
	int BMP_ROWS, BMP_COLUMNS;
	int ancho, alto, alto2, ancho2;
	int anchopantalla, altopantalla;
	int currentFrame = 0; // Para empezar por el primer fotograma
	int direccion = 0;
	public double angulo = 0;
	private int iteracion = 0;
	double vida, velocidad, pvida;
	public int cenX, cenY, valor;
	public boolean revivir = false;
	public double cenX2, cenY2;
	private int radioInval;
	private int xAnterior;
	private int yAnterior;

	public Enemigo(View view, Bitmap bmp, Bitmap bmp2, int BMP_COLUMNS,
			int BMP_ROWS, int vida, double velocidad, int anchopantalla,
			int altopantalla) {
		this.view = view;
		this.bmp = bmp;
		this.BMP_COLUMNS = BMP_COLUMNS;
		this.BMP_ROWS = BMP_ROWS;
		this.ancho = bmp.getWidth() / BMP_COLUMNS;
		this.alto = bmp.getHeight() / BMP_ROWS;
		this.anchopantalla = anchopantalla;
		this.altopantalla = altopantalla;
		// The life bar sheet is one row of six cells, indexed 0 to 5.
		this.ancho2 = bmp2.getWidth() / 6;
		this.alto2 = bmp2.getHeight();
		this.bmp2 = bmp2;
		this.vida = vida;
		this.velocidad = velocidad;
		// Fixed at the start. For example, starting life 100 gives pvida 20, and after 30 damage
		// 70/20 truncates to cell 3.
		this.pvida = vida / 5;

		radioInval = (int) Math.hypot(ancho / 2, alto / 2);
	}

	public void dibujaEnemigo(Canvas canvas) {
		canvas.save();
		// Decodificamos la imagen
		int srcX = (currentFrame) * ancho; // Columnas
		int srcY = 0; // Fila
		int celdavida = (int) (vida / pvida);
		// Keeps the cell in the range 0 to 5 if life rises above its starting value.
		if (celdavida > 5)
			celdavida = 5;
		// Decodificamos vida
		int srcX2 = (celdavida) * ancho2; // Columnas
		int srcY2 = 0; // Fila
		// Origen
		Rect src = new Rect(srcX, srcY, srcX + ancho, srcY + alto);
		// Destino
		Rect dst = new Rect(cenX - ancho / 2, cenY - alto / 2,
				cenX + ancho / 2, cenY + alto / 2); // Pos en pantalla

		Rect src2 = new Rect(srcX2, srcY2, srcX2 + ancho2, srcY2 + alto2);
		// The bar sits just left of the sprite and is stretched to the sprite's height.
		Rect dst2 = new Rect(cenX - ancho / 2 - ancho2, cenY - alto / 2, cenX
				- ancho / 2, cenY + alto / 2); // Posicion barra de vida

		// Rotating before both draws makes the life bar turn with the sprite around its centre.
		canvas.rotate((float) Math.toDegrees(angulo), cenX, cenY);
		canvas.drawBitmap(bmp, src, dst, null);
		canvas.drawBitmap(bmp2, src2, dst2, null);
		canvas.restore();
		view.invalidate(cenX - radioInval * 2, cenY - radioInval * 2, cenX
				+ radioInval * 2, cenY + radioInval * 2);
		// Repaints the old spot so the previous image is cleared after moving.
		view.invalidate(xAnterior - radioInval * 2, yAnterior - radioInval * 2,
				xAnterior + radioInval * 2, yAnterior + radioInval * 2);

		xAnterior = cenX;
		yAnterior = cenY;
	}

	public void incrementaPos(double factor) {
		// Cada 10 iteraciones se reorienta hacia el centro de la pantalla
		if (iteracion == 10) {
			angulo = Math.atan2(altopantalla / 2 - cenY2, anchopantalla / 2
					- cenX2);
			iteracion = 0;
		}

		cenX2 += Math.cos(angulo) * factor;
		cenY2 += Math.sin(angulo) * factor;

		// With small factors such as 0.4, cenX changes only every few calls.
		cenX = (int) cenX2;
		cenY = (int) cenY2;
		iteracion++;
		// Muestra el sprite siguiente
		if (currentFrame != BMP_COLUMNS - 1) {
			currentFrame++;
		} else {
			currentFrame = 0;
		}
	}

}
