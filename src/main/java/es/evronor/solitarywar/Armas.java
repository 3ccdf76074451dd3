package es.evronor.solitarywar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Weapon drawn from a sheet whose column is the magazine state (cargador) and whose row is
 * direccion; bmp2 holds 6 magazine-count cells.
 */
public class Armas {

	Bitmap bmp, bmp2; // imagenes del arma y del cargador
	View view;
	public boolean mejora;
	int ancho, alto, alto1, ancho1;
	int BMP_ROWS, BMP_COLUMNS, municion, ncar, cargador;
	int posX = 0;
	int posY = 0;
	int currentFrame = 0; // Para empezar por el primer boton
	int direccion = 0;
	int disparos=1;
	public double radio= 1;
	double dmg, abertura,knockback;
	Drawable bala;

	/**
	 * bmp2 is read only when ncar is neither -1 nor -2, so it may go unused for those values.
	 */
	public Armas(View view, Bitmap bmp,Bitmap bmp2, Drawable bala, int BMP_COLUMNS,
			int BMP_ROWS, int cargador, int municion, double dmg, int ncar,double knockback) {
		this.view = view;
		this.bmp = bmp;
		this.BMP_COLUMNS = BMP_COLUMNS;
		this.BMP_ROWS = BMP_ROWS;
		this.ancho = bmp.getWidth() / BMP_COLUMNS;
		this.alto = bmp.getHeight() / BMP_ROWS;
		this.cargador = cargador;
		this.dmg = dmg;
		this.municion = municion;
		this.bala = bala;
		this.ncar = ncar;
		this.bmp2=  bmp2;
		this.knockback=knockback;
		alto1 = alto;
		ancho1 = ancho;
	}

	// carga:
	// 0 completa
	// 1 tres cuartos
	// 2 media
	// 3 un cuarto
	// 4 vacia
	public void dibujaArma(Canvas canvas) {
		canvas.save();
		// Decodificamos la imagen
		int srcX = (cargador) * ancho; // Columna
		int srcY = (direccion) * alto; // Fila
		// Origen
		Rect src = new Rect(srcX, srcY, srcX + ancho, srcY + alto);
		// Destino
		Rect dst = new Rect(posX, posY, posX + ancho1, posY + alto1);
		canvas.drawBitmap(bmp, src, dst, null);
		// ncar -1 and -2 skip the magazine icon; any other value picks one of the 6 cells of bmp2,
		// so it must be 0 to 5.
		if(ncar!=-1&&ncar!=-2){
			// Decodificamos imagen
			srcX = (ncar) * (bmp2.getWidth()/6); // Columnas
			srcY = 0; // Fila unica del cargador
			// Origen
			src = new Rect(srcX, srcY, srcX + bmp2.getWidth()/6, srcY + bmp2.getHeight());
			// Destino, a la izquierda del arma
			dst = new Rect(posX-bmp2.getWidth()/6, posY, posX, posY + bmp2.getHeight());
			canvas.drawBitmap(bmp2, src, dst, null);
		}
		canvas.restore();
		view.invalidate();
	}

}
