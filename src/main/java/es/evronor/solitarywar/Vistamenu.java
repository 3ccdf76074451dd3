/*
 * Draws a menu screen over a vertically scrolling background and turns taps on its buttons into
 * launches of other activities. The owning activity must call setSonido, setIdioma, setPadre,
 * setadview and setmp before the first layout, because onSizeChanged and the tap handler read
 * them. onSizeChanged builds and places the buttons, sizes the two background tiles and starts
 * ThreadJuego, whose loop keeps calling actualizaFisica to move the tiles. onDraw and
 * actualizaFisica share the view's lock. A tap on one of four buttons stops the thread and runs
 * salir, which shows a dialog, starts the chosen activity and finishes the parent.
 */
package es.evronor.solitarywar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.AdView;

public class Vistamenu extends View{
	
	/**
	 * Two copies of the same background, stacked one screen apart, so that one fills the gap the
	 * other leaves as they scroll up.
	 */
	private Personaje fondo[]=new Personaje[2];
	private Activity padre;
	private AdView adView;
	private int idioma,idBoton;
	private Boolean sonido;
	private MediaPlayer mp;
	private Drawable background;
	private SoundPool boton;
	private Context contexto;
	int posy=0;
	private int altopantalla;
	private ThreadJuego thread = new ThreadJuego();
	private double retardo;
	/**
	 * Minimum milliseconds between two background steps, and also the unit in which a late step's
	 * extra distance is counted.
	 */
	private static int PERIODO_PROCESO=50; 
	private long ultimoProceso=0;
	/**
	 * Index 0 is the panel, 1 the close button, 2 the title, and 3 to 6 the four launch buttons in
	 * a two by two grid. Indexes 2 to 6 are only made in onSizeChanged, so onDraw and taps need a
	 * layout first.
	 */
	private Botones menufin[]=new Botones[7];
	/**
	 * Target of the next launch, set by the tap handler just before salir runs; salir adds the
	 * extras.
	 */
	Intent punt;
	/**
	 * Cleared by the first launch tap, so further taps are ignored while salir runs.
	 */
	private boolean activado=true;
	private Bitmap plantilla;
	private String texto;
	SharedPreferences preferencias;
		               
	
	/* Constructor de la vista del menu */
	public Vistamenu(Context context, AttributeSet attrs){
		super(context, attrs);
		
	    contexto = context;  
	    fondo[0]=new Personaje(this, context.getResources().getDrawable(R.drawable.menufondo5));
	    fondo[1]=new Personaje(this, context.getResources().getDrawable(R.drawable.menufondo5));
	    background = context.getResources().getDrawable(R.drawable.menuborde);
		menufin[0]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.cuadrofondotienda),1,1);
		menufin[1]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.ventx),1,1);
	}
	
	
	/* Función que inicia la vista selecionando los botones para el idioma seleccionado */
	protected void onSizeChanged(int ancho, int alto, int ancho_anter, int alto_anter) {
		super.onSizeChanged(ancho, alto, ancho_anter, alto_anter);
		
		// sonido is a Boolean, so unboxing throws if setSonido was never called before layout. The
		// sound pool is made on the first layout only.
		if(sonido&&boton==null){
			boton=new SoundPool(20, AudioManager.STREAM_MUSIC,0);
			idBoton=boton.load(contexto.getApplicationContext(), R.raw.boton, 0);
		}			
		
	    // Only 0 and 1 set plantilla and the dialog text; any other value leaves both as they
	    // were, and the buttons below are made from that bitmap.
	    switch(idioma){
	    case 0:
			plantilla=BitmapFactory.decodeResource(getResources(), R.drawable.botonmenuesp);	
			texto="Cargando...";
			
	    	break;
	    case 1:
			plantilla=BitmapFactory.decodeResource(getResources(), R.drawable.botonmenueng);
			texto="Load...";
			
	    	break;		
	    default:
	    	break;
	    } 
	    
	    

		// The title and launch buttons are rebuilt on every layout, so nothing of a previous size
		// carries over.
		menufin[2]=new Botones(this,plantilla,1,3);
		menufin[3]=new Botones(this,plantilla,2,3);
		menufin[4]=new Botones(this,plantilla,2,3);
		menufin[5]=new Botones(this,plantilla,2,3);
		menufin[6]=new Botones(this,plantilla,2,3);
		
	    menufin[0].posX=ancho/4;
	    menufin[0].posY=alto/4;
	    menufin[0].ancho1=ancho/2;
	    menufin[0].alto1=alto/2;
	    menufin[0].direccion=0;
	    menufin[0].currentFrame=0;
		
	    // Puts the close button at the panel's top right, one and a half of its widths in from the
	    // right edge, straddling the top edge by half its height.
	    menufin[1].posX=menufin[0].posX+menufin[0].ancho1-menufin[1].ancho-menufin[1].ancho/2;
	    menufin[1].posY=menufin[0].posY-menufin[1].alto/2;
	    menufin[1].direccion=0;
	    menufin[1].currentFrame=0;
	    
	    // The title is centred across the screen, half its own height below the top.
	    menufin[2].posX=ancho/2-menufin[2].ancho/2;
	    menufin[2].posY=menufin[2].alto/2;
	    menufin[2].direccion=2;
	    menufin[2].currentFrame=0;
	      
	    // Splits the panel's spare width and height into three equal gaps around two cells, using
	    // menufin[3]'s size for all four cells. With an 800 by 480 view the panel is 400 by 240 at
	    // (200,120). For a 150 by 60 button the gaps are 33 and 40, so the cells start at x 233
	    // and 416 and at y 160 and 260.
	    menufin[3].posX=(menufin[0].ancho1-menufin[3].ancho*2)/3+menufin[0].posX;
	    menufin[3].posY=(menufin[0].alto1-menufin[3].alto*2)/3+menufin[0].posY;
	    menufin[3].direccion=0;
	    menufin[3].currentFrame=0;
      
	    menufin[4].posX=(menufin[0].ancho1-menufin[3].ancho*2)*2/3+menufin[0].posX+menufin[3].ancho;
	    menufin[4].posY=(menufin[0].alto1-menufin[3].alto*2)/3+menufin[0].posY;
	    menufin[4].direccion=0;
	    menufin[4].currentFrame=1;
      
	    menufin[5].posX=(menufin[0].ancho1-menufin[3].ancho*2)/3+menufin[0].posX;
	    menufin[5].posY=(menufin[0].alto1-menufin[3].alto*2)*2/3+menufin[0].posY+menufin[3].alto;
	    menufin[5].direccion=1;
	    menufin[5].currentFrame=0;
	      
	    menufin[6].posX=(menufin[0].ancho1-menufin[3].ancho*2)*2/3+menufin[0].posX+menufin[3].ancho;
	    menufin[6].posY=(menufin[0].alto1-menufin[3].alto*2)*2/3+menufin[0].posY+menufin[3].alto;
	    menufin[6].direccion=1;
	    menufin[6].currentFrame=1;
	    
	    // The second tile sits exactly one screen below the first, which is the layout
	    // actualizaFisica restores when it wraps.
	    fondo[0].ancho=ancho;
	    fondo[0].alto=alto;
	    fondo[0].cenX=ancho/2;
	    fondo[0].cenY=alto/2;

	    fondo[1].ancho=ancho;
	    fondo[1].alto=alto;
	    fondo[1].cenX=ancho/2;
	    fondo[1].cenY=alto/2+alto;
		
		background.setBounds(0, 0, ancho, alto);
			
		// Kept for the wrap test in actualizaFisica, which runs on the other thread.
		altopantalla=alto;
		
		// Resetting the clock here keeps the first step from counting all the time since
		// construction as delay.
		ultimoProceso= System.currentTimeMillis();
		// The thread is started on the first layout only; a later resize just lays the view out again.
		if(thread.getState()==Thread.State.NEW)thread.start();
	}

	/* Libera los sonidos cuando la actividad quita la vista al destruirse */
	@Override
	protected void onDetachedFromWindow() {
		// Only the sound pool is released here, and boton stays null when sound was off at layout.
		super.onDetachedFromWindow();
		if(boton!=null)boton.release();
	}

	
	/* Dibuja los objetos y fondo del menu */
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Tiles first, then the border, then the buttons in index order, so the panel lies under
		// the buttons drawn after it.
		fondo[0].dibujaPersonaje(canvas);
		fondo[1].dibujaPersonaje(canvas);
		background.draw(canvas);		
		for(int i=0;i<menufin.length;i++){
			menufin[i].dibujaBoton(canvas);	
		}
		
	}
	
	
	/* Fucion que detecta los toques en la pantalla + llamadas a juego, estadisticas, instrucciones y tienda */
   	public boolean onTouchEvent(MotionEvent event) {
    	// The base result is ignored and true is returned for every event, so the view keeps
    	// receiving the rest of each gesture.
    	super.onTouchEvent(event);
    	
        float x = event.getX();
        float y = event.getY();
           
        if(activado){
	        // Only a press is handled, and only while activado is set; the first button in the
	        // chain that contains the point wins.
	        switch (event.getAction()) {
	        	case MotionEvent.ACTION_DOWN:
		        		// Each launch button plays the click, blocks later taps, stops the
		        		// scrolling thread and hands its target class to salir.
		        		if (recuadro(x,y,menufin[3])) {
		        		    if(sonido)boton.play(idBoton, 0.4f, 0.4f, 1, 0, 1f);
		        			activado=false;
		        			thread.detener();
		        			punt=new Intent(padre,Principal.class);		        			
		        	        salir tarea = new salir();
		                    tarea.execute();

		        		} else if (recuadro(x,y,menufin[4])) {
		        		    if(sonido)boton.play(idBoton, 0.4f, 0.4f, 1, 0, 1f);
		        			activado=false;
		        			thread.detener();
		        			punt=new Intent(padre,Estadisticas.class);
		        	        salir tarea = new salir();
		                    tarea.execute();
		        		} else if (recuadro(x,y,menufin[5])) {
		        		    if(sonido)boton.play(idBoton, 0.4f, 0.4f, 1, 0, 1f);
		        			activado=false;
		        			thread.detener();
		        			punt=new Intent(padre,Instrucciones.class);
		        	        salir tarea = new salir();
		                    tarea.execute();
		        		} else if (recuadro(x,y,menufin[6])) {
		        		    if(sonido)boton.play(idBoton, 0.4f, 0.4f, 1, 0, 1f);
		        			activado=false;
		        			thread.detener();
		        			punt=new Intent(padre,Tienda.class);
		        	        salir tarea = new salir();
		                    tarea.execute();
		        		} else if (recuadro(x,y,menufin[1])) {
		        			thread.detener();
		        			padre.finish();
		        		}
	        	break;
	        }
        }
        return true;
    }		
    

	
	/* Revisa si se ha tocado en un objeto o en otro */
	public boolean recuadro(float x,float y,Botones objeto){
		// The comparisons are strict, so a touch exactly on an edge misses. The box uses the
		// button's ancho and alto, not ancho1 and alto1.
		return objeto.posX<x && objeto.posX+objeto.ancho>x && objeto.posY<y && objeto.posY+objeto.alto>y;
	}
	
	
	/* Reinicia las posiciones o estados de los objetos */
	public synchronized void actualizaFisica(){		
		// Called nonstop by ThreadJuego; the time test makes it act at most once per
		// PERIODO_PROCESO.
		long ahora= System.currentTimeMillis();
		
		if(ultimoProceso + PERIODO_PROCESO<=ahora){
			// Both operands are integral, so the quotient is truncated before it becomes a double.
			// For example, 120 ms since the last step gives 2, and both tiles move by -3.
			retardo=(ahora-ultimoProceso)/PERIODO_PROCESO;
			ultimoProceso=ahora;
			fondo[0].incrementafondo(-1-retardo);
			fondo[1].incrementafondo(-1-retardo);
			// Once the first tile is half a screen above the top, both go back to their start
			// centres. With altopantalla 800 that happens when fondo[0].cenY reaches -400, which
			// resets it to 400 and fondo[1] to 1200.
			if(fondo[0].cenY<=-altopantalla/2){
				fondo[0].cenY=altopantalla/2;
				fondo[1].cenY=altopantalla/2+altopantalla;
			}
		}		
	}

	
	/* Hilo que recarga el menu para que de una impresion de vida */
	class ThreadJuego extends Thread{
		/**
		 * corriendo is written and read outside any lock, so it is volatile for detener to reach the
		 * running thread.
		 */
		private volatile boolean pausa,corriendo;

	    /**
	     * Only sets the flag; the loop sees it after its next actualizaFisica call and then waits
	     * on this thread's monitor.
	     */
	    public synchronized void pausar()   {
	    	pausa = true;
	    }

	    /**
	     * Clearing pausa before notify lets the woken loop leave its inner while.
	     */
	    public synchronized void reanudar() {
	        pausa = false;
	        notify();
	    }
	    
	    /**
	     * Also wakes a paused loop, which would otherwise stay in wait and never see corriendo
	     * cleared.
	     */
	    public void detener() {
	    	corriendo = false;
	    	if (pausa) reanudar();
	    }

	    @Override
	    public void run(){
	    	corriendo = true;
	        // The loop has no sleep, so it spins, and the 50 ms gate in actualizaFisica sets the
	        // pace.
	        while (corriendo) { 
	        	actualizaFisica();
	            synchronized (this) {
	                while (pausa) {
	                	try{
	                    // Any exception, interruption included, is swallowed, and the pausa test
	                    // runs again.
	                    wait();
	                	}catch(Exception e){}
	                }
	            }
	        }
	    }
	}
	
	
	
	/* Hilo para la carga de la actividad siguiente*/
    class salir extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progreso;

        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before doInBackground, so the dialog is showing before the
            // next activity starts; it cannot be dismissed with the back key.
            progreso = new ProgressDialog(contexto);
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progreso.setMessage(texto);
            progreso.setCancelable(false);
            progreso.setMax(100);
            progreso.setProgress(0);
            progreso.show();
        	// The player and the ad are stopped here, on the UI thread. mp must be set whenever
        	// sonido is true, and adView must always be set.
        	if(sonido)mp.stop();
        	adView.stopLoading();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
        	// Runs on a worker thread. It adds the language and sound setting as extras, then
        	// starts the target activity; each publishProgress call reaches onProgressUpdate on
        	// the UI thread.
        	publishProgress(15);
	    	punt.putExtra("idioma", idioma);
        	publishProgress(30);
	    	punt.putExtra("sonido", sonido);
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
        
        @Override
        protected void onPostExecute(Void res) {
            // Runs on the UI thread after the launch. Finishing the parent removes the menu, so
            // going back from the new screen does not return here.
            progreso.dismiss();
            padre.finish();
        }
        
    }
	
	
	/* Configuracion despues de iniciar la actividad */
	public void setIdioma(int idioma){
	    // These values are read at layout and in salir, so each must be set before the first
	    // onSizeChanged.
	    this.idioma=idioma;
	}
	
	public void setPadre(Activity padre){
		this.padre=padre;
	}
	
	public void setSonido(Boolean sonido){
		this.sonido=sonido;
	}
	
	public void setadview(AdView adview){
		this.adView=adview;
	}
	          
	/**
	 * Lets the activity pause, resume or stop the scrolling thread.
	 */
	public ThreadJuego  getThread(){
		return thread;
	}
	
	public void setmp(MediaPlayer mediaplayer){
		this.mp=mediaplayer;
	}
	
	
}
