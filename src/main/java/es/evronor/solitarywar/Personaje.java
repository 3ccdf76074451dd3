package es.evronor.solitarywar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Player drawn from a Drawable, rotated about its centre; when area is set, drawable2 is drawn as
 * a square of side radio*30 around it.
 */
public class Personaje {
	// Coordenadas
	public int cenX, cenY;
	public double cenX2, cenY2; // Variables double necesarias para incrementar
								// posicion
	public Bitmap bmp2;
	public Drawable drawable, drawable2; // Pj y area
	public double angulo = 0, rotacion, radio, knockback,dmg;
	public boolean libre= true, area= false, mejgran=false;
	public int ancho, alto; // Dimensiones
	private int radioInval; // Para aumentar el rectangulo de invalidacion
	private View view;
	private int xAnterior;
	private int yAnterior;

	public Personaje(View view, Drawable drawable) {
		this.view = view;
		this.drawable = drawable;
		// dimensiones de la imagen
		ancho = drawable.getIntrinsicWidth();
		alto = drawable.getIntrinsicHeight();
		// Radio del circulo que contiene la imagen, se añade a las
		// coordenadas para aumentar el rectangulo de invalidacion
		radioInval = (int) Math.hypot(ancho / 2, alto / 2);
	}

	public void dibujaPersonaje(Canvas canvas) {
		int x = cenX - ancho / 2;
		int y = cenY - alto / 2;
		drawable.setBounds(x, y, x + ancho, y + alto); // Coloca la imagen en el canvas
		canvas.save(); // Guardar estado del canvas antes de rotar para que no rote el resto
		canvas.rotate((float) Math.toDegrees(angulo), cenX, cenY); // Rota respecto de su centro
		// drawable2 has no value set in this class; it must be assigned before area is turned on.
		if(area){
			drawable2.setBounds((int)(cenX-radio*15), (int)(cenY-radio*15), (int)(cenX+radio*15), (int)(cenY+radio*15));
			drawable2.draw(canvas);
		}
		drawable.draw(canvas);
		canvas.restore(); // Devolver el estado
		view.invalidate(cenX - radioInval * 2, cenY - radioInval * 2,
				cenX + radioInval * 2, cenY + radioInval * 2);
		// Invalidating the previous position as well clears the trail left by movement.
		view.invalidate(xAnterior - radioInval * 2,
				yAnterior - radioInval * 2, xAnterior + radioInval * 2, yAnterior + radioInval * 2);

		xAnterior = cenX;
		yAnterior = cenY;
	}

	// Incrementa posicion del personaje dependiendo de la velocidad
	public void incrementaPos(double factor) {
		cenX2 += Math.cos(angulo) * factor;
		cenY2 += Math.sin(angulo) * factor;
		cenX = (int) cenX2;
		cenY = (int) cenY2;
	}
	// Desplaza verticalmente la posicion
	public void incrementafondo(double factor) {
		// Changes only the int cenY, not cenY2, so the next incrementaPos overwrites this shift;
		// the fraction of factor is also dropped.
		cenY += factor;
	}
}
