package es.evronor.solitarywar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Button drawn from a sheet: column currentFrame, row direccion; the defaults of 4 rows and 3
 * columns are replaced by the constructor values.
 */
class Botones {
	String info;
	Bitmap bmp; // imagenes del boton
	View view;
	int BMP_ROWS = 4;
	int BMP_COLUMNS = 3;
	int alto, ancho;
	int posX = 0;
	int posY = 0;
	int currentFrame = 0; // Para empezar por el primer boton
	int direccion;
	boolean activado = true, maximo= false;
	int pul=0;
	int alto1, ancho1;

	public Botones(View view, Bitmap bmp, int BMP_COLUMNS, int BMP_ROWS) {
		this.view = view;
		this.bmp = bmp;
		this.BMP_COLUMNS = BMP_COLUMNS;
		this.BMP_ROWS = BMP_ROWS;
		// Integer division; the frame size must not be zero or nothing visible is drawn.
		this.ancho = bmp.getWidth() / BMP_COLUMNS;
		this.alto = bmp.getHeight() / BMP_ROWS;
		alto1 = alto;
		ancho1 = ancho;
	}

	public void dibujaBoton(Canvas canvas) { // Dibuja el boton correspondiente en pantalla
		canvas.save(); //Guarda el estado actual del canvas
		// Decodificamos la imagen
		int srcX = (currentFrame) * ancho; // Columna
		int srcY = (direccion) * alto; // Fila
		// Origen
		Rect src = new Rect(srcX, srcY, srcX + ancho, srcY + alto);
		// Destino
		Rect dst = new Rect(posX, posY, posX + ancho1, posY + alto1); // Pos en pantalla
		canvas.drawBitmap(bmp, src, dst, null);
		canvas.restore(); // Devuelve el estado a lo guardado antes
		view.invalidate(); // Solicita redibujar la vista
	}
}
