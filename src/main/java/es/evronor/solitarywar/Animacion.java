/*
 * Draws one cell of a sprite sheet centred on (cenX, cenY) and steps through the cells on a
 * countdown. currentFrame picks the column and direccion picks the row. Each update call lowers
 * act, and the cell changes only when act reaches 0, after which act resets to time. So every cell
 * stays on screen for time+1 calls.
 */
package es.evronor.solitarywar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class Animacion {

	Bitmap bmp; // imagenes de la animacion
	View view;
	int BMP_ROWS;
	int BMP_COLUMNS;
	int currentFrame = 0; // Para empezar por el primer fotograma
	int direccion = 0;
	int ancho, ancho1, alto, alto1, time,act;
	public int cenX, cenY;
	double vida , acvida, vidamax;
	private int radioInval;
	
	public Animacion(View view, Bitmap bmp, int BMP_COLUMNS, int BMP_ROWS,int time) {
		this.view = view;
		this.bmp = bmp;
		this.BMP_COLUMNS = BMP_COLUMNS;
		this.BMP_ROWS = BMP_ROWS;
		this.ancho = bmp.getWidth() / BMP_COLUMNS;
		this.alto = bmp.getHeight() / BMP_ROWS;
		this.ancho1= ancho;
		this.alto1= alto;
		this.time = time;
		this.act=time;
		// Half the diagonal of a cell. For example, a 40x30 cell gives hypot(20,15)=25.
		radioInval = (int) Math.hypot(ancho1 / 2, alto1 / 2);
	}

	public void dibujaAnimacion(Canvas canvas) {
		canvas.save();
		// Decodificamos la imagen
		int srcX = (currentFrame) * ancho; 
		int srcY = (direccion) * alto; 
		// Origen
		Rect src = new Rect(srcX, srcY, srcX + ancho, srcY + alto); 
		// Destino, centrado en cenX, cenY
		Rect dst = new Rect(cenX - ancho1 / 2, cenY - alto1 / 2,
				cenX + ancho1 / 2, cenY + alto1 / 2); 
		canvas.drawBitmap(bmp, src, dst, null);
		canvas.restore();
		// Repaints a square reaching 2*radioInval from the centre, which is 50 pixels for that
		// 40x30 cell.
		view.invalidate(cenX - radioInval * 2, cenY - radioInval * 2, cenX
				+ radioInval * 2, cenY + radioInval * 2);
	}

	public void actualizaAnimacion() {
		if (act == 0) {
			if (currentFrame != BMP_COLUMNS - 1) {
				currentFrame++;
			} else {
				currentFrame = 0;
			}
			act = time;		
		} else {
			act--;
		}
		}
	/**
	 * Goes down every row of the current column first, then moves on to the next column and starts
	 * again from row 0.
	 */
	public void actualizaInstruccion(){
		if (act==0) {
			if (direccion<BMP_ROWS - 1) {
				direccion++;
				}
				else{
					if (currentFrame<BMP_COLUMNS - 1) {
						currentFrame++;
					}
					else{
						currentFrame= 0;
					}
					direccion= 0;
				}
			act = time;
		}
		else{
			act--;
		}
		}
}
