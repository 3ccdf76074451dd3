/*
 * Draws the start screen: a background and nine Botones sized as fractions of the view in
 * onSizeChanged. On a touch-down, the arrow buttons cycle the language or toggle sound, and the
 * Play button runs the salir task. That task shows a dialog with the loading text, opens Menugame
 * with the chosen language and sound and then finishes the host activity. setPadre and setadview
 * must be called before Play is pressed, since salir uses both.
 */
package es.evronor.solitarywar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.AdView;

public class Vistainicio extends View{

	private Drawable background;
	/**
	 * Index roles: 0 title, 1 and 3 language arrows around 2, 4 sound label, 5 and 7 sound arrows
	 * around the switch 6, 8 Play.
	 */
	private Botones[] botones=new Botones[9];
	private int idioma=0;
	private boolean sonido=true;
	private Activity padre;
	private boolean activado=true;
	/**
	 * Dialog message for salir, kept in step with the language by cambiaridioma.
	 */
	private String text="Cargando...";
	private AdView adView;
	/**
	 * Number of languages idioma cycles through; cambiaridioma handles cases 0 and 1.
	 */
	private int nidiomas=2;
	private Context contexto;
	
	public Vistainicio(Context context, AttributeSet set) {
		super(context,set);
		contexto=context;
		background=context.getResources().getDrawable(R.drawable.fondoinicio);
		botones[0]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 1,6);//Titulo
		botones[1]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 2,6);//Idioma izquierda
		botones[2]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 1,6);//Idioma
		botones[3]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 2,6);//Idioma derecha
		botones[4]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 1,6);//Sonido
		botones[5]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 2,6);//sonidoizquierda
		botones[6]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 2,6);//boton sonido
		botones[7]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 2,6);//sonidoderecha
		botones[8]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp), 1,6);//Play
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		background.setBounds(0, 0, w, h);
		botones[0].ancho1=w/3;
		botones[0].alto1=h/6;
		botones[0].posX=w/2-(botones[0].ancho1/2);
		botones[0].posY=0;
		botones[0].direccion=0;
		botones[0].currentFrame=0;
		//botones de idiomas
		botones[2].ancho1=w/3;
		botones[2].alto1=h/6;
		botones[2].posX=w/2-(botones[2].ancho1/2);
		botones[2].posY=h/6;
		botones[2].direccion=1;
		botones[2].currentFrame=0;
		
		botones[1].ancho1=w/8;
		botones[1].alto1=h/10;
		botones[1].posX=botones[2].posX-botones[1].ancho1;
		botones[1].posY=h*2/6-h/12-botones[1].alto1/2;
		botones[1].direccion=5;
		botones[1].currentFrame=0;
		
		botones[3].ancho1=w/8;
		botones[3].alto1=h/10;
		botones[3].posX=botones[2].posX+botones[2].ancho1;
		botones[3].posY=h*2/6-h/12-botones[3].alto1/2;
		botones[3].direccion=5;
		// The right arrows use frame 1 and the left arrows frame 0 of the same sheet.
		botones[3].currentFrame=1;
		//fin botones idiomas
		botones[4].ancho1=w/3;
		botones[4].alto1=h/6;
		botones[4].posX=w/2-(botones[4].ancho1/2);
		botones[4].posY=h*2/6;
		botones[4].direccion=2;
		botones[4].currentFrame=0;
		
		botones[6].ancho1=w/6;
		botones[6].alto1=h/6;
		botones[6].posX=w/2-(botones[6].ancho1/2);
		botones[6].posY=h*3/6;
		botones[6].direccion=4;
		// Frame 0 of the sound switch means sound on; onTouchEvent flips it together with sonido.
		botones[6].currentFrame=0;
		
		botones[5].ancho1=w/8;
		botones[5].alto1=h/10;
		botones[5].posX=botones[6].posX-botones[5].ancho1;
		botones[5].posY=h*4/6-h/12-botones[5].alto1/2;
		botones[5].direccion=5;
		botones[5].currentFrame=0;
		
		botones[7].ancho1=w/8;
		botones[7].alto1=h/10;
		botones[7].posX=botones[6].posX+botones[6].ancho1;
		botones[7].posY=h*4/6-h/12-botones[7].alto1/2;
		botones[7].direccion=5;
		botones[7].currentFrame=1;
		//fin botones sonido
		botones[8].ancho1=w/3;
		botones[8].alto1=h/6;
		botones[8].posX=w/2-(botones[8].ancho1/2);
		botones[8].posY=h*5/6;
		botones[8].direccion=3;
		botones[8].currentFrame=0;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//fondo
		if(background!=null){
			background.draw(canvas);
		}
		//botones
		for(int i=0;i<botones.length;i++)if(botones[i]!=null)botones[i].dibujaBoton(canvas);
	}
	//Comprueba si el punto esta dentro del boton
	public boolean recuadro(float x,float y,Botones botones){
		if(botones.posX<x&&(botones.posX+botones.ancho)>x&&botones.posY<y&&(botones.posY+botones.alto)>y)return true;
		return false;
	}
	public boolean onTouchEvent(MotionEvent event){
		super.onTouchEvent(event);
		float x=event.getX();
		float y=event.getY();
		// Only ACTION_DOWN is handled. Every event still returns true, so the view keeps getting
		// the gesture.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// activado is cleared once Play is pressed, so further taps do nothing while the task
			// runs.
			if(activado){
				if(recuadro(x,y,botones[1])){
					idioma--;
					// Wraps around: with nidiomas=2, going left from 0 gives -1 and becomes 1,
					// while going right from 1 gives 2 and becomes 0.
					if(idioma<0)idioma=nidiomas-1;
					cambiaridioma(idioma);
				}
				if(recuadro(x,y,botones[3])){
					idioma++;
					if(idioma>=nidiomas)idioma=0;
					cambiaridioma(idioma);
				}
				// Either sound arrow toggles, since there are only two states.
				if(recuadro(x,y,botones[5])||recuadro(x,y,botones[7])){
					if(botones[6].currentFrame==0){
						botones[6].currentFrame=1;
						sonido=false;
					}else{
						botones[6].currentFrame=0;
						sonido=true;
					}
				}
				if(recuadro(x,y,botones[8])){
					activado=false;
					salir tarea=new salir();
					tarea.execute();
				}
			}
			break;
		}
		return true;
	}
	/**
	 * Decodes the sheet again for each of the nine buttons and swaps the loading text. Values
	 * other than 0 and 1 change nothing.
	 */
	private void cambiaridioma(int idioma2) {//Metodo para el estado del idioma
		switch(idioma2){
		case 0:
			text="Cargando...";
			for(int i=0;i<botones.length;i++)botones[i].bmp=BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioesp);
			break;
		case 1:
			text="Load...";
			for(int i=0;i<botones.length;i++)botones[i].bmp=BitmapFactory.decodeResource(getResources(), R.drawable.botonesinicioeng);
			break;
		}
	}
	class salir extends AsyncTask<Void, Integer, Void>{
		private ProgressDialog progreso;
		protected void onPreExecute(){
			progreso=new ProgressDialog(contexto);
			progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progreso.setMessage(text);
			progreso.setCancelable(false);
			progreso.setMax(100);
        	progreso.setProgress(0);
        	progreso.show();
			// adView is stopped here, on the UI thread.
			adView.stopLoading();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Reads idioma and sonido as they were when Play was pressed; touches are already
			// disabled, so they cannot change.
			Intent punt=new Intent(padre,Menugame.class);
			publishProgress(15);
			punt.putExtra("idioma", idioma);
			publishProgress(30);
			punt.putExtra("sonido",sonido);
			publishProgress(45);
			padre.startActivity(punt);
			publishProgress(60);
	        System.gc();
	        publishProgress(75);
	        publishProgress(100);
	       return null;
	   }
		@Override
        protected void onProgressUpdate(Integer... porc) {
            progreso.setProgress(porc[0]);
        }
		/**
		 * Closes the dialog and finishes the start activity after Menugame has been started.
		 */
		protected void onPostExecute(Void res){
			progreso.dismiss();
			padre.finish();
		}
	}
	
	//-------SETTERS-----
	public void setPadre(Activity a){//asignamos la actividad que contiene esta vista.
		padre=a;
	}
	public void setadview(AdView a) {
		adView=a;
	}
}
