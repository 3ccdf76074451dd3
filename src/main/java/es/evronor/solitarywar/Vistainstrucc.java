/*
 * Shows a six-slide how-to-play screen over a background that scrolls upward. A worker thread
 * calls actualizaFisica in a loop; each step runs at least PERIODO_PROCESO ms after the last,
 * moves the backgrounds, advances the slide animation and loads a new slide when the touch handler
 * has flagged one. actualizaFisica and onDraw share the view's lock. The return button stops the
 * worker and runs an AsyncTask that shows a progress dialog, starts Menugame with the language and
 * sound settings, and finishes the parent activity. setIdioma, setSonido, setPadre and setadview
 * must be called before the view is laid out or exited.
 */
package es.evronor.solitarywar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class Vistainstrucc extends View {

	//Atributos
	private MediaPlayer mp;
	private int altopantalla;
	private int idioma,idBoton;
	private Boolean sonido;
	private ThreadJuego thread = new ThreadJuego();
	/**
	 * Minimum gap in milliseconds between two physics steps, and the divisor used to turn elapsed
	 * time into extra scroll speed.
	 */
	private static int PERIODO_PROCESO = 50;
	private long ultimoProceso=0;
	private Personaje[] fondo=new Personaje[2];//Fondo de pantalla
	private Botones menufin[]=new Botones[4];//Botones
	private Animacion cuadroin;
	private Activity padre;
	private Intent punt;
	private AdView adView;
	private Context contexto;
	private Drawable background;
	private Paint pincel[]=new Paint[2];
	/**
	 * elecc is the current slide, kept in 0..ndiapo-1; ndiapo matches the six entries in text and
	 * text2.
	 */
	private int elecc=0,ndiapo=6;
	/**
	 * activado turns false once return is pressed, so later taps are ignored; acti marks a slide
	 * change that the worker has not yet applied.
	 */
	private boolean activado=true,acti=false;
	private String texto;
	private String text[]=new String[6],text2[]=new String[6];
	private SoundPool boton;
	private double retardo;

	//Constructor y diferentes metodos
	public Vistainstrucc(Context context, AttributeSet attrs) {
        super(context, attrs);
        contexto=context;
        
        // Two copies of the same background; onSizeChanged stacks them one screen apart so the
        // scroll can loop.
        fondo[0]=new Personaje(this, context.getResources().getDrawable(R.drawable.menufondo));
        fondo[1]=new Personaje(this, context.getResources().getDrawable(R.drawable.menufondo));
        background=context.getResources().getDrawable(R.drawable.menuborde);
        
        // The first slide uses how1, the same bitmap cargaimagen loads for slide 0.
        cuadroin=new Animacion(this,BitmapFactory.decodeResource(getResources(),R.drawable.how1),2,4,2);
        menufin[0]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.cuadrofondotienda),1,1);
        // Both arrows share one two-frame bitmap; onSizeChanged gives the right arrow frame 1.
        menufin[1]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.flecha),2,1);
        menufin[2]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.flecha),2,1);
        menufin[3]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonreturn),1,1);
        
        // The two caption paints start the same; cargaimagen recolours them for some slides.
        pincel[0]=new Paint();
        pincel[0].setStyle(Paint.Style.FILL_AND_STROKE);
        pincel[0].setAntiAlias(true);
        pincel[0].setARGB(255, 255, 255, 0);
        pincel[0].setTextSize(15);
        pincel[0].setTypeface(Typeface.DEFAULT_BOLD);
        
        pincel[1]=new Paint();
        pincel[1].setStyle(Paint.Style.FILL_AND_STROKE);
        pincel[1].setAntiAlias(true);
        pincel[1].setARGB(255, 255, 255, 0);
        pincel[1].setTextSize(15);
        pincel[1].setTypeface(Typeface.DEFAULT_BOLD);
	}
   
	@Override
	protected void onSizeChanged(int ancho, int alto, int ancho_anter,int alto_anter) { 
	  super.onSizeChanged(ancho, alto, ancho_anter, alto_anter);
	  
    	// sonido must be set through setSonido before the first layout, or unboxing null throws
    	// here. The sound pool is made on the first layout only.
    	if(sonido&&boton==null){
			boton=new SoundPool(20,AudioManager.STREAM_MUSIC,0);
			idBoton=boton.load(contexto.getApplicationContext(), R.raw.boton, 0);
    	}
    	
	  // idioma 0 picks Spanish strings and 1 picks English; each slide has a first and a second
	  // caption line.
	  switch(idioma){
	  	case 0:
	  		texto="Cargando...";
	  		text[0]="Arrastra en el area de";text[1]="Cargar/Seleccionar armas";
	  		text[2]="Monedas recolectadas";text[3]="Disparar armas/Usar botiquines";
	  		text[4]="Armas, propiedades y da\u00f1o";text[5]="Enemigos,velocidad,vida y";
	  		text2[0]="vision para mover al personaje";text2[1]="";
	  		text2[2]="Tiempo proxima oleada";text2[3]="";
	  		text2[4]="";text2[5]="monedas";
	  		break;
	  	case 1:
	  		texto="Load...";
	  		text[0]="Drag in the vision area";text[1]="Reload/Select weapons";
	  		text[2]="Collected coins";text[3]="Fire Button/Use kits";
	  		text[4]="Weapons, properties and damage";text[5]="Enemies,speed,life and";
	  		text2[0]="to move the character";text2[1]="";
	  		text2[2]="Time next wave";text2[3]="";
	  		text2[4]="";text2[5]="coins";
	  		break;
	  }
	  
	  fondo[0].ancho=ancho;fondo[0].alto=alto;fondo[0].cenX=ancho/2;fondo[0].cenY=alto/2;
	  // fondo[1] is centred one screen height below fondo[0], so the pair covers two screens.
	  fondo[1].ancho=ancho;fondo[1].alto=alto;fondo[1].cenX=ancho/2;fondo[1].cenY=(alto/2)+alto;
	  
	  // On an 800x480 view, the caption box is at (200,300) and is 400x120; each arrow is a
	  // 120-pixel square at y 180, the left at x 50 and the right at x 630.
	  menufin[0].posX=ancho/4;menufin[0].posY=alto*5/8;menufin[0].ancho1=ancho/2;menufin[0].alto1=(alto*2)/8;
	  menufin[0].direccion=0;menufin[0].currentFrame=0;
	  menufin[1].posX=ancho/16;menufin[1].posY=(alto/2)-(alto/8);menufin[1].ancho1=(alto*2)/8;menufin[1].alto1=(alto*2)/8;
	  menufin[1].direccion=0;menufin[1].currentFrame=0;
	  menufin[2].posX=(ancho-((alto*2)/8))-(ancho/16);menufin[2].posY=(alto/2)-(alto/8);
	  menufin[2].ancho1=(alto*2)/8;menufin[2].alto1=(alto*2)/8;
	  menufin[2].direccion=0;menufin[2].currentFrame=1;
	  // The return button is placed from its own ancho and alto, inset from the bottom-right
	  // corner by a third of its width and a quarter of its height.
	  menufin[3].posX=(ancho-menufin[3].ancho)-(menufin[3].ancho/3);menufin[3].posY=(alto-menufin[3].alto)-(menufin[3].alto/4);
	  menufin[3].direccion=0;menufin[3].currentFrame=0;
	  
	  // On 800x480 the slide is centred at (400,180) and sized 400x240.
	  cuadroin.cenX=ancho/2;cuadroin.cenY=(alto*3)/8;cuadroin.ancho1=ancho/2;cuadroin.alto1=alto/2;
	  cuadroin.direccion=0;cuadroin.currentFrame=0;
	  
	  background.setBounds(0, 0, ancho, alto);
	  altopantalla=alto;
	  
	  //Ponemos en marcha el hilo que nos creamos
	  ultimoProceso = System.currentTimeMillis();
	  // Thread.start may only be called once, so the thread is started on the first layout only; a
	  // later size change just lays the view out again.
	  if(thread.getState()==Thread.State.NEW){thread.start();}
	}
	
	//Libera los sonidos cuando la actividad quita la vista al destruirse
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(boton!=null){boton.release();}
	}
	   
	@Override
	protected synchronized void onDraw(Canvas canvas) {
	  	super.onDraw(canvas);
	  	
	  	// Drawing order matters: backgrounds, then the border drawable over them, then the slide,
	  	// the buttons, and last the captions inside menufin[0].
	  	fondo[0].dibujaPersonaje(canvas);fondo[1].dibujaPersonaje(canvas);
	  	background.draw(canvas);
	  	cuadroin.dibujaAnimacion(canvas);
	  	menufin[0].dibujaBoton(canvas);menufin[1].dibujaBoton(canvas);
	  	menufin[2].dibujaBoton(canvas);menufin[3].dibujaBoton(canvas);
	  	
	  	canvas.drawText(text[elecc], menufin[0].posX+10, menufin[0].posY+30, pincel[0]);
	  	canvas.drawText(text2[elecc], menufin[0].posX+10, menufin[0].posY+50, pincel[1]);
	}
	  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims the whole gesture, but only ACTION_DOWN acts.
		super.onTouchEvent(event);
		float x=event.getX();
		float y=event.getY();
	  
		if(activado){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(recuadro(x,y,menufin[3])){
						if(sonido){boton.play(idBoton, 0.4f, 0.4f, 1, 0, 1.0f);}
						// activado is cleared first so a second tap cannot start another exit;
						// punt must be set before the task runs, since doInBackground reads it.
						activado=false;
						thread.detener();
						punt=new Intent (padre,Menugame.class);
						salir tarea=new salir();
			       		tarea.execute();
					}else if (recuadro(x,y,menufin[1])) {
						elecc--;if(elecc<0){elecc=ndiapo-1;}acti=true;
					}else if (recuadro(x,y,menufin[2])) {
						elecc++;if(elecc==ndiapo){elecc=0;}acti=true;
					}
					break;
			}
		}
	  
		return true;		      
	}
	  
	/**
	 * Resets the animation to frame 0 and the captions to yellow, then loads the bitmap and frame
	 * grid for elecc; slide 2 makes the captions red and blue, and slide 3 makes the first line
	 * green.
	 */
	private void cargaimagen(){
		acti=false;
		cuadroin.direccion=0;
		cuadroin.currentFrame=0;
		pincel[0].setARGB(255, 255, 255, 0);
		pincel[1].setARGB(255, 255, 255, 0);
		switch(elecc){
	  		case 0:
	  			cuadroin.bmp=BitmapFactory.decodeResource(getResources(),R.drawable.how1);
	  			cuadroin.BMP_COLUMNS=2;cuadroin.BMP_ROWS=4;cuadroin.act=2;cuadroin.time=2;
	  			break;
	  		case 1:
	  			cuadroin.bmp=BitmapFactory.decodeResource(getResources(),R.drawable.how2);
	  			cuadroin.BMP_COLUMNS=2;cuadroin.BMP_ROWS=4;cuadroin.act=3;cuadroin.time=3;
	  			break;
	  		case 2:
	  			cuadroin.bmp=BitmapFactory.decodeResource(getResources(),R.drawable.p2);
	  			cuadroin.BMP_COLUMNS=1;cuadroin.BMP_ROWS=1;cuadroin.act=1;cuadroin.time=1;
	  			pincel[0].setARGB(255, 255, 0, 0);
	  			pincel[1].setARGB(255, 0, 0, 255);
	  			break;
	  		case 3:
	  			cuadroin.bmp=BitmapFactory.decodeResource(getResources(),R.drawable.p3);
	  			cuadroin.BMP_COLUMNS=1;cuadroin.BMP_ROWS=1;cuadroin.act=1;cuadroin.time=1;
	  			pincel[0].setARGB(255, 0, 255, 0);
	  			break;
	  		case 4:
	  			cuadroin.bmp=BitmapFactory.decodeResource(getResources(),R.drawable.how4);
	  			cuadroin.BMP_COLUMNS=1;cuadroin.BMP_ROWS=2;cuadroin.act=16;cuadroin.time=16;
	  			break;
	  		case 5:
	  			cuadroin.bmp=BitmapFactory.decodeResource(getResources(),R.drawable.how3);
	  			cuadroin.BMP_COLUMNS=2;cuadroin.BMP_ROWS=2;cuadroin.act=20;cuadroin.time=20;
	  			break;
	  	}
	}
	 	  
	/**
	 * Hit test using the button's ancho and alto; the inequalities are strict, so a touch exactly
	 * on an edge misses.
	 */
	public boolean recuadro(float x, float y, Botones boton){
		return (boton.posX < x && boton.posX + boton.ancho > x && boton.posY < y && boton.posY + boton.alto > y);
	}
	    
    public synchronized void actualizaFisica() {
        long ahora = System.currentTimeMillis();
        // The worker calls this in a loop with no sleep, so this check is what spaces the steps
        // PERIODO_PROCESO ms apart.
        if (ultimoProceso + PERIODO_PROCESO <= ahora) {
            // This is long division widened to double: 120 ms elapsed gives 2, so the backgrounds
            // move 3 pixels this step; 50 to 99 ms gives 1, or 2 pixels.
            retardo = (ahora - ultimoProceso) / PERIODO_PROCESO;
            ultimoProceso = ahora;          
            // Slide changes are flagged by the touch handler and applied here, so the bitmap swap
            // happens on the worker thread between animation steps, under the lock onDraw holds.
            if(acti){cargaimagen();}
            fondo[0].incrementafondo(-1-retardo);fondo[1].incrementafondo(-1-retardo);
            cuadroin.actualizaInstruccion();
            // Once fondo[0] has scrolled a full screen up (centre at -240 on a 480-high view),
            // both copies jump back to their starting centres, so the loop shows no gap.
            if(fondo[0].cenY<=-(altopantalla/2)){
            	fondo[0].cenY=altopantalla/2;fondo[1].cenY=(altopantalla/2)+altopantalla;
            }
        }
    }
	    
    public void setIdioma(int idioma){this.idioma=idioma;}
    public void setPadre(Activity padre){this.padre=padre;}
    public void setSonido(Boolean sonido){this.sonido=sonido;}
    public void setadview(AdView adView){this.adView=adView;}
    public ThreadJuego getThread() {return thread;}
    public void setmp(MediaPlayer mp){this.mp=mp;}
    
	/**
	 * Worker loop that drives actualizaFisica; it can be paused on its own monitor and stopped
	 * through detener.
	 */
	class ThreadJuego extends Thread {
		// volatile, so that detener, called from the UI thread, reaches the running loop
		private volatile boolean pausa,corriendo;
		  
		    public synchronized void pausar() {pausa = true;}
		    public synchronized void reanudar() {pausa = false;notify();}
		    /**
		     * A paused thread is woken so it can see corriendo is false and leave run.
		     */
		    public void detener() {corriendo = false;if (pausa) reanudar();}
		 
		    @Override
		    public void run() {
		    	corriendo = true;
		    	while (corriendo) {
		    		actualizaFisica();
		    		synchronized (this){
		    			// The loop re-checks pausa after every wake-up and ignores exceptions from
		    			// wait, so only reanudar ends the pause.
		    			while (pausa){
		    				try {wait();} catch (Exception e) {}
		    			}
		    		}
		    	}	    		  
		    }	
	}
	    
	/**
	 * Exit task: onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a
	 * background thread.
	 */
	class salir extends AsyncTask<Void, Integer, Void>{
		private ProgressDialog progreso;
		
		//Preparamos el dialogo de progreso de carga
		protected void onPreExecute(){
			progreso=new ProgressDialog(contexto);
			//Indeterminado
			progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// texto is the language-specific loading message set in onSizeChanged.
			progreso.setMessage(texto);
			progreso.setCancelable(false);
			
			//Determinado
			progreso.setMax(100);
			progreso.setProgress(0);
			progreso.show();
			//Paramos la musica y el anuncio en el hilo de la interfaz
			// mp is only stopped when sound is on, so setmp is needed only in that case.
			if(sonido){mp.stop();}
		    adView.stopLoading();
		}
		
		//Pasamos los datos y lanzamos el menu
		protected Void doInBackground(Void... params){
			// Each publishProgress value reaches onProgressUpdate on the UI thread and is shown in
			// the dialog.
			publishProgress(15);
			punt.putExtra("idioma",idioma);
			publishProgress(30);
			punt.putExtra("sonido",sonido);
			publishProgress(45);
			// Menugame receives the extras "idioma" and "sonido" set just above.
			padre.startActivity(punt);
			publishProgress(60);
			System.gc();
			publishProgress(75);
			publishProgress(100);
		    return null;
		}
			
		//Deteminamos el progreso
		protected void onProgressUpdate(Integer... porc){progreso.setProgress(porc[0]);}
			
		//Al acabar la tarea, se oculta el progress bar y cerramos la actividad
		protected void onPostExecute(Void res){
			// The dialog is dismissed before the parent activity is finished, which closes this
			// screen once the menu has been started.
			progreso.dismiss();
			padre.finish();
		}
	}
}
