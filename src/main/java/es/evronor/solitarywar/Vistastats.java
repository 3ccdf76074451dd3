/*
 * Draws a statistics screen: six saved counters with their labels on a panel over a vertically
 * scrolling background, plus one return button that opens Menugame. The activity must call
 * setPreferencias, setSonido, setIdioma, setPadre, setadview and setmp before the first layout,
 * since onSizeChanged reads the counters and picks the labels. onSizeChanged also places the
 * buttons and text and starts ThreadJuego, whose loop calls actualizaFisica to move the two
 * background tiles under the view's lock. A tap on the return button stops the thread and runs
 * salir, which shows a dialog, starts the menu and finishes the parent.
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
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.AdView;

public class Vistastats extends View{
	
	private Personaje fondo[]=new Personaje[2];
	private Activity padre;
	private Context contexto;
	private AdView adView;
	private int idioma,idBoton;
	private Boolean sonido;
	private MediaPlayer mp;
	private Drawable background;
	private SoundPool boton;
	private Intent punt;
	/**
	 * Text anchors: indexes 0 to 5 hold the numbers and 6 to 11 the labels of the same rows.
	 */
	private int altopantalla,posx[]=new int[12],posy[]=new int[12];
	private ThreadJuego thread = new ThreadJuego();
	private double retardo;
	private static int PERIODO_PROCESO=50; 
	private long ultimoProceso=0; 
	/**
	 * Counter values sit in 0 to 5 and labels in 6 to 11, with each label indexed six above its
	 * value. texto is the dialog message.
	 */
	private String valores[]=new String[12],texto;
	/**
	 * Index 0 fills the text in black, and index 1 strokes a red outline over it.
	 */
	private Paint pincel[]=new Paint[2];
	/**
	 * Index 0 is the panel, 1 the title made at layout, and 2 the return button.
	 */
	private Botones menufin[]=new Botones[3];
	private boolean activado=true;
	private Bitmap plantilla;
	SharedPreferences preferencias;
	                 
	
	/* Constructor de la vista de las estadísticas */
	public Vistastats(Context context, AttributeSet attrs){
		super(context, attrs);
				
	    contexto = context;  
	    fondo[0]=new Personaje(this, context.getResources().getDrawable(R.drawable.menufondo2));
	    fondo[1]=new Personaje(this, context.getResources().getDrawable(R.drawable.menufondo2));
	    background = context.getResources().getDrawable(R.drawable.menuborde);
		menufin[0]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.cuadrofondotienda),1,1);
		menufin[2]=new Botones(this,BitmapFactory.decodeResource(getResources(), R.drawable.botonreturn),1,1);   
		
		pincel[0]=new Paint();
		pincel[0].setStyle(Paint.Style.FILL_AND_STROKE);
		pincel[0].setAntiAlias(true);
		pincel[0].setARGB(255, 0, 0, 0);
		pincel[0].setTextSize(17);
		pincel[0].setTypeface(Typeface.DEFAULT_BOLD);
		
		pincel[1]=new Paint();
		pincel[1].setStyle(Paint.Style.STROKE);
		pincel[1].setAntiAlias(true);
		pincel[1].setARGB(255, 200, 0, 0);
		pincel[1].setTextSize(17);
		pincel[1].setTypeface(Typeface.DEFAULT_BOLD);
		
	}

	
	/* Función que inicia la vista selecionando los botones para el idioma seleccionado */	
	protected void onSizeChanged(int ancho, int alto, int ancho_anter, int alto_anter) {
		super.onSizeChanged(ancho, alto, ancho_anter, alto_anter);
		
		// The sound pool is made on the first layout only.
		if(sonido&&boton==null){
			boton=new SoundPool(20, AudioManager.STREAM_MUSIC,0);
			idBoton=boton.load(contexto.getApplicationContext(), R.raw.boton, 0);
		}		
		
	    // Only 0 and 1 choose the title bitmap, the dialog text and the labels; any other value
	    // leaves them as they were.
	    switch(idioma){
	    case 0:
			plantilla=BitmapFactory.decodeResource(getResources(), R.drawable.botonmenuesp);
			texto="Cargando...";
			valores[6]="Partidas totales:";
			valores[7]="Monedas totales:";
			valores[8]="Da\u00f1o causado total:";
			valores[9]="Balas gastadas:";
			valores[10]="Mayor oleada:";
			valores[11]="Enemigos eliminados:";
	    	break;
	    case 1:
			plantilla=BitmapFactory.decodeResource(getResources(), R.drawable.botonmenueng);
			texto="Load...";
			valores[6]="Total games:";
			valores[7]="Total coins:";
			valores[8]="Total damage:";
			valores[9]="Spent bullets:";
			valores[10]="Max wave:";
			valores[11]="Killed enemies:";
	    	break;		
	    default:
	    	break;
	    }
	    
    	// The panel covers the middle three quarters of the view, one eighth in from each edge.
    	menufin[0].posX=ancho/8;
    	menufin[0].posY=alto/8;
    	menufin[0].ancho1=ancho-ancho/4;
    	menufin[0].alto1=alto-alto/4;
    	menufin[0].direccion=0;
    	
    	// The title is made anew on each layout from the language bitmap and centred, with its top
    	// offset by an eighth of its own width.
    	menufin[1]=new Botones(this,plantilla,2,3);
    	menufin[1].posX=ancho/2-menufin[1].ancho/2;
    	menufin[1].posY=menufin[1].ancho/8;
    	menufin[1].direccion=0;
    	menufin[1].currentFrame=1; 
    	
    	// The return button goes at the bottom right, a third of its width in from the right and a
    	// quarter of its height up from the bottom. With an 800 wide view and a 90 wide button,
    	// posX is 680.
    	menufin[2].posX=ancho-menufin[2].ancho-menufin[2].ancho/3;
    	menufin[2].posY=alto-menufin[2].alto-menufin[2].alto/4;
    	menufin[2].direccion=0;
    	menufin[2].currentFrame=0;
	    
	    fondo[0].ancho=ancho;
	    fondo[0].alto=alto;
	    fondo[0].cenX=ancho/2;
	    fondo[0].cenY=alto/2;

	    fondo[1].ancho=ancho;
	    fondo[1].alto=alto;
	    fondo[1].cenX=ancho/2;
	    fondo[1].cenY=alto/2+alto;
		background.setBounds(0, 0, ancho, alto);
		
		// The counters are read on each layout, and a missing key shows as 0.
		valores[0]=Integer.toString(preferencias.getInt("partidas", 0));
		valores[1]=Integer.toString(preferencias.getInt("monedastotal", 0));
		valores[2]=Integer.toString(preferencias.getInt("dmgtotal", 0));
		valores[3]=Integer.toString(preferencias.getInt("balastotal", 0));
		valores[4]=Integer.toString(preferencias.getInt("wavestotal", 0));
		valores[5]=Integer.toString(preferencias.getInt("enemigostotal", 0));
		
		// Rows are 30 pixels apart, starting 30 below the panel top. Labels start an eighth into
		// the panel and values a quarter before its right edge. For an 800 by 480 view the panel
		// is 600 wide at (100,60), which puts labels at x 175, values at x 550 and rows at y 90 to
		// 240.
		int pox,poy;
		pox=menufin[0].posX+menufin[0].ancho1/8;
		poy=30;
		
		for(int i=0;i<6;i++){
			posx[i+6]=pox;
			posy[i+6]=menufin[0].posY+(i+1)*poy;
			posx[i]=menufin[0].posX+menufin[0].ancho1-menufin[0].ancho1/4;
			posy[i]=menufin[0].posY+(i+1)*poy;
		}
		
	    altopantalla=alto;
		
		// Resetting the clock keeps the first step from treating the time since construction as
		// delay.
		ultimoProceso= System.currentTimeMillis();
		// The thread is started on the first layout only; a later resize just lays the view out again.
		if(thread.getState()==Thread.State.NEW)thread.start();
	}

	/* Libera los sonidos cuando la actividad quita la vista al destruirse */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(boton!=null)boton.release();
	}

	
	/* Dibuja los objetos y fondo de las estadisticas */
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		fondo[0].dibujaPersonaje(canvas);
		fondo[1].dibujaPersonaje(canvas);
		background.draw(canvas);
		menufin[0].dibujaBoton(canvas);	
		menufin[1].dibujaBoton(canvas);	
		menufin[2].dibujaBoton(canvas);
		// Each string is drawn twice at the same anchor, fill then outline, so the red edge stays
		// on top.
		for(int i=0;i<6;i++){
			canvas.drawText(valores[i+6], posx[i+6], posy[i+6], pincel[0]);
			canvas.drawText(valores[i+6], posx[i+6], posy[i+6], pincel[1]);
			canvas.drawText(valores[i], posx[i], posy[i], pincel[0]);
			canvas.drawText(valores[i], posx[i], posy[i], pincel[1]);
		}
                		
	}
	
	
	
	/* Fucion que detecta los toques en la pantalla */
   	public boolean onTouchEvent(MotionEvent event) {
    	// Every event is consumed by returning true, so later events of the gesture keep arriving.
    	super.onTouchEvent(event);
    	
        float x = event.getX();
        float y = event.getY();
           
        if(activado){
        	switch (event.getAction()) {
        		case MotionEvent.ACTION_DOWN:        		
        			// Only the return button reacts: it clicks, blocks further taps, stops the
        			// thread and launches the main menu through salir.
        			if (recuadro(x,y,menufin[2])) {
        			    if(sonido)boton.play(idBoton, 0.4f, 0.4f, 1, 0, 1f);
        				activado=false;
	        			thread.detener();
	        			punt=new Intent(padre,Menugame.class);
	        	        salir tarea = new salir();
	                    tarea.execute();
        			}
        		break;
        	}
        }
        return true;
    }		
    	

	
	/* Revisa si se ha tocado en un objeto o en otro */
	public boolean recuadro(float x,float y,Botones objeto){
		// Strict comparisons, so a touch exactly on the button's edge does not count.
		return objeto.posX<x && objeto.posX+objeto.ancho>x && objeto.posY<y && objeto.posY+objeto.alto>y;
	}
	
	
	/* Reinicia las posiciones o estados de los objetos */
	public synchronized void actualizaFisica(){		
		// Called nonstop by ThreadJuego; nothing moves until PERIODO_PROCESO milliseconds have
		// passed.
		long ahora= System.currentTimeMillis();
		
		if(ultimoProceso + PERIODO_PROCESO<=ahora){
			// Integer division happens before the result is stored as a double. For example, 75 ms
			// elapsed gives 1, so each tile moves by -2.
			retardo=(ahora-ultimoProceso)/PERIODO_PROCESO;
			ultimoProceso=ahora;
			fondo[0].incrementafondo(-1-retardo);
			fondo[1].incrementafondo(-1-retardo);
			// With altopantalla 480 the tiles wrap when fondo[0].cenY reaches -240, going back to
			// 240 and 720.
			if(fondo[0].cenY<=-altopantalla/2){
				fondo[0].cenY=altopantalla/2;
				fondo[1].cenY=altopantalla/2+altopantalla;
			}
		}		
	}

	
	
	/* Hilo que recarga el menu para que de una impresion de vida */
	class ThreadJuego extends Thread{
		// volatile, so that detener, called from the UI thread, reaches the running loop
		private volatile boolean pausa,corriendo;

	    /**
	     * The running loop blocks at its next check of the flag, after one more actualizaFisica
	     * call.
	     */
	    public synchronized void pausar()   {
	    	pausa = true;
	    }

	    public synchronized void reanudar() {
	        pausa = false;
	        notify();
	    }
	    
	    /**
	     * A paused loop is woken as well, so it can see corriendo cleared and leave run.
	     */
	    public void detener() {
	    	corriendo = false;
	    	if (pausa) reanudar();
	    }

	    @Override
	    public void run(){
	    	corriendo = true;
	        // The loop has no sleep; the time gate in actualizaFisica sets the pace.
	        while (corriendo) { 
	        	actualizaFisica();
	            synchronized (this) {
	                while (pausa) {
	                	try{
	                    // Exceptions from wait are swallowed, and the loop checks pausa again.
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
                    // Shown on the UI thread before the worker runs, and it cannot be cancelled.
                    progreso = new ProgressDialog(contexto);
                    progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    progreso.setMessage(texto);
                    progreso.setCancelable(false);
                    progreso.setMax(100);
                    progreso.setProgress(0);
                    progreso.show();
                    // Stopped here, on the UI thread; mp must not be null when sonido is true.
                    if(sonido)mp.stop();
                    adView.stopLoading();
            }
            
            @Override
            protected Void doInBackground(Void... params) {
            	// Runs on a worker thread. It adds language and sound extras, then starts
            	// Menugame, while each progress step is passed back to the UI thread.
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
                // Runs on the UI thread once the launch is done, and finishing the parent takes
                // this screen off the stack.
                progreso.dismiss();
                padre.finish();
            }
            
        }
    
	
	/* Configuracion despues de iniciar la actividad */    
	public void setIdioma(int idioma){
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
	 * Must be set before the first layout, where the counters are read.
	 */
	public void setPreferencias(SharedPreferences pref){
		this.preferencias=pref;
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
