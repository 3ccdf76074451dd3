/*
 * Runs an in-game shop screen: a two-tile scrolling background, a coin counter, and buttons
 * through which the player spends coins on weapon and character upgrades or on ammunition and aid
 * kits. Stored stats are read from SharedPreferences into tables when the view is sized. Purchases
 * change those tables and the coin count in memory, and guardarvalores writes them back when the
 * player leaves. Each tap picks a button, which places a buy button and price tag in the lower
 * box, and pantallatienda rebuilds the buttons for each of four screens. A background thread calls
 * actualizaFisica to scroll and animate, and an AsyncTask opens Menugame and closes the hosting
 * activity.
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

/**
 * The screens share the botones slots: 0–6 hold the screen's choices, 7 the buy or enter button, 8
 * the price tag, and 9 the return button that stays for the life of the view.
 */
public class Vistatienda extends View {
    
    /**
     * Minimum time in milliseconds between two steps of actualizaFisica, and the unit in which
     * extra elapsed time is counted.
     */
    private static int PERIODO_PROCESO = 80;
    
    
    /**
     * Time of the last step. It is reset on each size change so the first step doesn't count the
     * time spent before it.
     */
    private long ultimoProceso = 0;
    private ThreadJuego thread = new ThreadJuego();
    
    
    /**
     * Two copies of the same background, stacked one screen height apart so one fills the gap the
     * other leaves while scrolling.
     */
    private Personaje[] fondo = new Personaje[2]; //array fondo
    
	private Drawable background; //imagen borde
    private Bitmap plantilla; //bitmap botonmenu
    private Bitmap[]buttons = new Bitmap[4]; //array bitmap botonestienda, botontienda2, precio, cargador
	private Bitmap cuadrito; //bitmap cuadrofondo
	
	private Context contexto;
	private Intent punt; //intent clase menugame
	private Paint pincel; //pincel negro
	private Paint pincel1; //pincel blanco
	
	
	private Botones[] cuadros;
	//array cuadros 0 y 1 donde sucederán las acciones, cuadro 2 menu
	
	private Botones[] botoncargador;
	//array cargadores de metralleta,escop,baz,granada y botiquin
	
	private Botones[] botones; //array bitmap botonestienda
	/**
	 * Indexed by the frame of the price tag in botones[8]: frames 0–4 are upgrade levels and frame
	 * 5 is ammunition.
	 */
	private int []precios; //precios de las mejoras y de los cargadores
	
	/**
	 * Current stat for each row (0 pistol, 1 machine gun, 2 shotgun, 3 bazooka, 4 grenades, 5
	 * character) and column (0 damage, 1 bullets per charger, 2 special property, 3 great
	 * upgrade). For row 5 the columns are life, coin gain and kit capacity.
	 */
	private int[][]arrayvalores;
	/**
	 * Row 0 holds how many of each ammunition type and aid kits are owned, and row 1 the most that
	 * may be owned.
	 */
	private int[][]arraycargadores;
	/**
	 * Amount each purchase adds to the matching arrayvalores entry. It is negative for the shotgun
	 * opening, so buying lowers that value.
	 */
	private int[][]arraydiv;
	/**
	 * Value at which an upgrade counts as maxed. It is compared with ==, so the value must land on
	 * it exactly in steps of arraydiv.
	 */
	private int[][]arraymaximo;
	/**
	 * Starting value of each upgrade; (value - corte) / div gives the number of purchases made so
	 * far.
	 */
	private int[][]arraycorte;
	
	private Animacion animacion;
	
	private String texto; //informacion de carga
	private String text; //descripcion del boton pulsado
	private String[]info=new String[38]; //descripciones
	/**
	 * Current screen: -1 main, 0 upgrade list, 1 ammunition, 2 one row's upgrades. onTouchEvent
	 * sets it before calling pantallatienda, because botonaccion reads it.
	 */
	private int npantalla=-1; //auxiliar de pantalla
	/**
	 * Cleared once the player leaves, so touches are ignored while the exit task runs.
	 */
	private boolean activado=true;
	private int idioma;
	/**
	 * Index of the last tapped choice. On the main and upgrade-list screens it also picks the next
	 * screen or row.
	 */
	private int pul; //variable para activar subbotones
	
	private int altopantalla; //variables para el fondo
	private MediaPlayer mp;
    private SoundPool boton;
    private int idBoton;
    private Boolean sonido;
    private int monedas; //monedas
    /**
     * Whole PERIODO_PROCESO periods elapsed since the last step, added to the scroll step.
     */
    private double retardo;
    
    private Activity padre;
    
    private AdView adView;
	SharedPreferences.Editor editor;
	SharedPreferences preferencias;
	

	
	/**
	 * Loads the images and fills the fixed upgrade tables. Everything that depends on size,
	 * language or stored values waits for onSizeChanged.
	 */
	public Vistatienda(Context context, AttributeSet attrs) {
		super(context, attrs);
		contexto=context;
		fondo[0] = new Personaje(this,context.getResources().getDrawable(R.drawable.menufondo));
		fondo[1] = new Personaje(this,context.getResources().getDrawable(R.drawable.menufondo));
		background= context.getResources().getDrawable(R.drawable.menuborde);
		buttons[0]= BitmapFactory.decodeResource(getResources(),R.drawable.botonestienda);
		buttons[1]= BitmapFactory.decodeResource(getResources(),R.drawable.botontienda2);
		buttons[2]= BitmapFactory.decodeResource(getResources(),R.drawable.precio);
		buttons[3]= BitmapFactory.decodeResource(getResources(),R.drawable.cargadortienda);
		cuadrito= BitmapFactory.decodeResource(getResources(),R.drawable.cuadrofondotienda);
		
		botones = new Botones[10]; //array botonestienda
		cuadros = new Botones[3]; //array cuadros
		botoncargador = new Botones[5];
		// The only button made here; pantallatienda never clears slot 9.
		botones[9]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonreturn),1,1);
		animacion = new Animacion(this,BitmapFactory.decodeResource(getResources(),R.drawable.coin), 6, 1, 1);
    	
    	// Puts the coin animation near the top-left corner, offset by its own size.
    	animacion.cenX=animacion.ancho+5; 
    	animacion.cenY=animacion.alto;
    	
    	
    	arraycorte = new int[6][4];
    	arraydiv = new int[6][4];
    	arraymaximo = new int[6][4];
    	arrayvalores = new int[6][4];
    	arraycargadores = new int[2][5];
    	precios = new int [6];
    	
		
    	/** Primero los valores de corte, luego los valores divisores,
    	 * 	luego los valores de los maximos y despues los precios. */
    		arraycorte[0][0]=2;
    		arraycorte[0][1]=6;
    		arraycorte[0][2]=1;
    		arraycorte[1][0]=2;
    		arraycorte[1][1]=10;
    		arraycorte[1][2]=2;
    		arraycorte[2][0]=3;
    		arraycorte[2][1]=4;
    		arraycorte[2][2]=7;
    		arraycorte[3][0]=4;
    		arraycorte[3][1]=4;
    		arraycorte[3][2]=30;
    		arraycorte[4][0]=6;
    		arraycorte[4][1]=1;
    		arraycorte[4][2]=45;
    		arraycorte[5][0]=8;
    		arraycorte[5][1]=0;
    		arraycorte[5][2]=1;
    		
    		arraydiv[0][0]=1;
    		arraydiv[0][1]=1;
    		arraydiv[0][2]=1;
    		arraydiv[0][3]=1;
    		arraydiv[1][0]=1;
    		arraydiv[1][1]=1;
    		arraydiv[1][2]=1;
    		arraydiv[1][3]=1;
    		arraydiv[2][0]=1;
    		arraydiv[2][1]=1;
    		// -1 because the shotgun opening starts at 7 and goes down to its maximum of 3.
    		arraydiv[2][2]=-1;
    		arraydiv[2][3]=1;
    		arraydiv[3][0]=1;
    		arraydiv[3][1]=1;
    		arraydiv[3][2]=2;
    		arraydiv[3][3]=1;
    		arraydiv[4][0]=1;
    		arraydiv[4][1]=1;
    		arraydiv[4][2]=3;
    		arraydiv[4][3]=1;
    		arraydiv[5][0]=1;
    		arraydiv[5][1]=1;
    		arraydiv[5][2]=1;
    		arraydiv[5][3]=1;
    		
    		arraymaximo[0][0]=6;
    		arraymaximo[0][1]=10;
    		arraymaximo[0][2]=5;
    		// Column 3 is the great upgrade: it starts at 0, each purchase adds 1, so it is maxed
    		// after one purchase.
    		arraymaximo[0][3]=1;
    		arraymaximo[1][0]=6;
    		arraymaximo[1][1]=14;
    		arraymaximo[1][2]=6;
    		arraymaximo[1][3]=1;
    		arraymaximo[2][0]=7;
    		arraymaximo[2][1]=8;
    		arraymaximo[2][2]=3;
    		arraymaximo[2][3]=1;
    		arraymaximo[3][0]=8;
    		arraymaximo[3][1]=8;
    		arraymaximo[3][2]=38;
    		arraymaximo[3][3]=1;
    		arraymaximo[4][0]=10;
    		arraymaximo[4][1]=5;
    		arraymaximo[4][2]=57;
    		arraymaximo[4][3]=1;
    		arraymaximo[5][0]=12;
    		arraymaximo[5][1]=4;
    		arraymaximo[5][2]=5;
    		
    		// For n from 0 to 3, precios[n] equals 500·2^n, the amount pantallatienda checks
    		// before enabling a level-n purchase.
    		precios[0]=500;
    		precios[1]=1000;
    		precios[2]=2000;
    		precios[3]=4000;
    		precios[4]=6000;
    		precios[5]=50;
    		
    		pincel= new Paint();
      	    pincel.setStyle(Paint.Style.FILL_AND_STROKE);
      	    pincel.setAntiAlias(true);
      	    pincel.setARGB(255,0,0,0);
      	    pincel.setTextSize(15);
      	    pincel.setTypeface(Typeface.DEFAULT_BOLD);
      	    pincel1= new Paint();
        	pincel1.setStyle(Paint.Style.FILL_AND_STROKE);
        	pincel1.setAntiAlias(true);
        	pincel1.setARGB(255,255,255,255);
        	pincel1.setTextSize(15);
        	pincel1.setTypeface(Typeface.DEFAULT_BOLD);
      	
	}
	
	@Override
    protected void onSizeChanged(int ancho, int alto, int ancho_anter, int alto_anter) {
		super.onSizeChanged(ancho, alto, ancho_anter, alto_anter);	
		// sonido, idioma, preferencias and the editor must be set through their setters before the
		// view is sized. A null sonido fails when it is unboxed here. The sound pool is made on
		// the first size only.
		if(sonido&&boton==null){
			boton = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    		idBoton = boton.load(contexto.getApplicationContext(), R.raw.boton, 0);	
		}
		// Only 0 (Spanish) and 1 (English) fill plantilla and the texts. info[13] and info[14]
		// stay unset, and no screen reads them.
		switch (idioma)
		{
		case 0:
			plantilla = BitmapFactory.decodeResource(getResources(),R.drawable.botonmenuesp);
			texto= "Cargando...";
			info[0]="Consigue mejoras para tus armas";
			info[1]="Compra cargadores para tus armas";
			info[2]="Mejoras para la pistola";
			info[3]="Mejoras para la metralleta";
			info[4]="Mejoras para la escopeta";
			info[5]="Mejoras para el bazooka";
			info[6]="Mejoras para las granadas";
			info[7]="Mejoras del personaje";
			info[8]="Cargadores de metralleta";
			info[9]="Cargadores de escopeta";
			info[10]="Cargadores de bazooka";
			info[11]="Kit de granadas";
			info[12]="Compra de botiquines";
			info[15]="Aumento del daño";
			info[16]="Aumento de balas por cargador";
			info[17]="Aumento del empuje de la pistola";
			info[18]="GRAN MEJORA. Doble pistola";
			info[19]="Aumento del daño";
			info[20]="Aumento de balas por cargador";
			info[21]="Aumento de balas por rafaga";
			info[22]="GRAN MEJORA. Auto cargado";
			info[23]="Aumento del daño";
			info[24]="Aumento de balas por cargador";
			info[25]="Aumento de abertura";
			info[26]="GRAN MEJORA. Aumento de balas(x6)";
			info[27]="Aumento del daño";
			info[28]="Aumento de balas por cargador";
			info[29]="Aumento de area de explosion";
			info[30]="GRAN MEJORA. Doble disparo";
			info[31]="Aumento del daño";
			info[32]="Aumento de balas por cargador";
			info[33]="Aumento de area de explosion";
			info[34]="GRAN MEJORA. Atraccion a la explosion";
			info[35]="Aumento de la vida del personaje";
			info[36]="Gana mas monedas";
			info[37]="Aumento de botiquines";
			break;
		case 1:
			plantilla = BitmapFactory.decodeResource(getResources(),R.drawable.botonmenueng);
			texto= "Load...";
			info[0]="Improve your weapons";
			info[1]="Buy ammo and kits";
			info[2]="Improve pistol";
			info[3]="Improve machine gun";
			info[4]="Improve shotgun";
			info[5]="Improve bazooka";
			info[6]="Improve grenades";
			info[7]="Improve character";
			info[8]="Machine gun ammo";
			info[9]="Shotgun ammo";
			info[10]="Bazooka ammo";
			info[11]="Grenades kit";
			info[12]="Buy aid kit";
			info[15]="Increased damage";
			info[16]="Increased charger bullets";
			info[17]="Increased pistol knockback";
			info[18]="GREAT IMPROVE.Dual pistol";
			info[19]="Increased damage";
			info[20]="Increased charger bullets";
			info[21]="Increased bullets burst";
			info[22]="GREAT IMPROVE.Autoreload";
			info[23]="Increased damage";
			info[24]="Increased charger bullets";
			info[25]="Increased opening angle";
			info[26]="GREAT IMPROVE.Increased shots(x6)";
			info[27]="Increased damage";
			info[28]="Increased charger bullets";
			info[29]="Increased explosion area";
			info[30]="GREAT IMPROVE.Dual shot";
			info[31]="Increased damage";
			info[32]="Increased charger bullets";
			info[33]="Increased explosion area";
			info[34]="GREAT IMPROVE.Attraction to the explosion";
			info[35]="Increased life character";
			info[36]="Earn more coins";
			info[37]="Increase kits";
			
			break;
		}
		
		/** Valores guardados de las armas (daño, cargador, propiedad especial
		 *  y gran mejora), de los cargadores y del personaje. */
		int pisdmg = preferencias.getInt("pdmg", 2);
	    int metdmg = preferencias.getInt("metdmg", 2);
	    int escdmg = preferencias.getInt("escdmg", 3);
	    int bazdmg = preferencias.getInt("bazdmg", 4);
	    int grandmg = preferencias.getInt("grandmg", 6);
	    
		int pistam = preferencias.getInt("ptam", 6);
	    int mettam = preferencias.getInt("mettam", 10);
	    int ectam = preferencias.getInt("ectam", 4);
	    int baztam = preferencias.getInt("baztam", 4);
	    int grantam = preferencias.getInt("grantam", 1);
	    int carmet = preferencias.getInt("carmet", 0);
	    int carescop = preferencias.getInt("carescop", 0);
	    int carbaz = preferencias.getInt("carbaz", 0);
	    int cargran = preferencias.getInt("cargran", 0);
		int ndispmet = preferencias.getInt("ndispmet", 2);
		int ndispescop = preferencias.getInt("ndispescop", 3);
		int abertescop = preferencias.getInt("abertescop", 7);
		int rdbaz = preferencias.getInt("areabaz", 30);
		int rdgran = preferencias.getInt("areagran", 45);
		int pknock = preferencias.getInt("pknock", 1);
	    int mejpis =comprobarultimate(preferencias.getBoolean("mejpis",false));
	    int mejmet =comprobarultimate(preferencias.getBoolean("mejmet",false));
	    // The shotgun great upgrade is not stored as a flag. It is derived from the shot count: 3
	    // shots gives 0 and 6 gives 1. guardarvalores turns it back with mejescop*3+3.
	    int mejescop =ndispescop/6; //3 disparos=0, 6 disparos=1
	    int mejbaz =comprobarultimate(preferencias.getBoolean("mejbaz",false));
	    int mejgran =comprobarultimate(preferencias.getBoolean("mejgran",false));
	    
	    int botiquines = preferencias.getInt("botiquines",0); //botiquines comprados
	    int nbotiquines = preferencias.getInt("nbotiquines",1); //capacidad de botiquines
	    int vida = preferencias.getInt("vida",8);
	    int ganancia = preferencias.getInt("ganancia",0);
	    
	    monedas= preferencias.getInt("monedas",0);
	   
	    arrayvalores[0][0]=pisdmg;
	    arrayvalores[0][1]=pistam;
	    arrayvalores[0][2]=pknock;
	    arrayvalores[0][3]=mejpis;
	    arrayvalores[1][0]=metdmg;
	    arrayvalores[1][1]=mettam;
	    arrayvalores[1][2]=ndispmet;
	    arrayvalores[1][3]=mejmet;
	    arrayvalores[2][0]=escdmg;
	    arrayvalores[2][1]=ectam;
	    arrayvalores[2][2]=abertescop;
	    arrayvalores[2][3]=mejescop;
	    arrayvalores[3][0]=bazdmg;
	    arrayvalores[3][1]=baztam;
	    arrayvalores[3][2]=rdbaz;
	    arrayvalores[3][3]=mejbaz;
	    arrayvalores[4][0]=grandmg;
	    arrayvalores[4][1]=grantam;
	    arrayvalores[4][2]=rdgran;
	    arrayvalores[4][3]=mejgran;
	    arrayvalores[5][0]=vida;
	    arrayvalores[5][1]=ganancia;
	    arrayvalores[5][2]=nbotiquines;
	    
	    arraycargadores[0][0]=carmet;
	    arraycargadores[0][1]=carescop;
	    arraycargadores[0][2]=carbaz;
	    arraycargadores[0][3]=cargran;
	    arraycargadores[0][4]=botiquines;
	    arraycargadores[1][0]=5;
	    arraycargadores[1][1]=5;
	    arraycargadores[1][2]=5;
	    arraycargadores[1][3]=5;
	    // The aid kit limit follows the kit capacity upgrade. pantallatienda copies it again when
	    // the ammunition screen opens, after more capacity may have been bought.
	    arraycargadores[1][4]=arrayvalores[5][2];
	    
	    // fondo[1] starts one screen below fondo[0].
	    fondo[0].ancho = ancho;
		fondo[0].alto = alto;
    	fondo[0].cenX=ancho/2;
    	fondo[0].cenY=alto/2;
    	
    	fondo[1].ancho = ancho;
		fondo[1].alto = alto;
    	fondo[1].cenX=ancho/2;
    	fondo[1].cenY=alto/2 + alto;
    	
    	background.setBounds(0, 0, ancho, alto);
    	altopantalla=alto;
		// Box 0 holds the choice buttons, from 1/8 to 5/8 of the height. Box 1, from 5/8 to 7/8,
		// holds the description and buy button. With an 800 px high view these are 100–500 and
		// 500–700.
		cuadros[0] = new Botones(this,cuadrito,1,1);
		cuadros[1] = new Botones(this,cuadrito,1,1);
		cuadros[0].ancho1=(ancho*6/8);
		cuadros[0].alto1=alto/2;
		cuadros[0].posX = (ancho/8);
		cuadros[0].posY = (alto/8);
		cuadros[0].direccion=0;
		
		
		cuadros[1].ancho1=(ancho*6/8);
		cuadros[1].alto1=alto*2/8;
		cuadros[1].posX = (ancho/8);
		cuadros[1].posY = alto*5/8;
		cuadros[1].direccion=0;
		cuadros[1].currentFrame=0;
		
		
		// Box 2 is the menu header, centred horizontally.
		cuadros[2] = new Botones(this,plantilla,2,3);
		cuadros[2].posX= (ancho/2)-cuadros[2].ancho/2;
		cuadros[2].posY= cuadros[2].ancho/8;
		cuadros[2].direccion=1;
		cuadros[2].currentFrame=1;
		// Return button in the lower-right corner, inset by a third of its width and a quarter of
		// its height.
		botones[9].posX=ancho-botones[9].ancho-(botones[9].ancho/3);
		botones[9].posY=alto-botones[9].alto-(botones[9].alto/4);
		botones[9].direccion=0;
		botones[9].currentFrame=0;
		
		// Start on the main shop screen, also after a later size change, with npantalla at -1 to
		// match it.
		npantalla=-1;
		pantallatienda(-1,0);
		ultimoProceso = System.currentTimeMillis();   	
        // A Thread can be started only once, so it is started on the first size only.
        if(thread.getState()==Thread.State.NEW) thread.start();			
	}
	
	// Libera los sonidos cuando la actividad quita la vista al destruirse
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (boton!=null) boton.release();
	}
    
	@Override
    protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        
		fondo[0].dibujaPersonaje(canvas);
		fondo[1].dibujaPersonaje(canvas);
		background.draw(canvas);
		
		for (int i = 0; i < cuadros.length; i++) {
			if (cuadros[i] != null) {
				cuadros[i].dibujaBoton(canvas);
			}
		}
		
		for (int i = 0; i < botones.length; i++) {
			if (botones[i] != null) {
				botones[i].dibujaBoton(canvas);
			}
		}
		
		if (text!=null) canvas.drawText(text, cuadros[1].posX+30, cuadros[1].posY+30, pincel);
		
		animacion.dibujaAnimacion(canvas);
		
		canvas.drawText(Integer.toString(monedas), animacion.cenX+animacion.ancho, animacion.cenY+6, pincel1);
		
		// botoncargador keeps its objects after the player leaves screen 1, so this check is what
		// hides them.
		if (npantalla==1){
			for (int i=0;i<botoncargador.length;i++){
				if (botoncargador[i]!=null){
				botoncargador[i].dibujaBoton(canvas);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float x = event.getX(); //posicion del toque en la pantalla
		float y = event.getY();
		
		if (activado){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:	
				// botones.length-3 covers slots 0–6 only, leaving the buy, price and return slots
				// to the switch below.
				for (int i=0;i<botones.length-3;i++){
					if(botones[i]!=null){
					    if (recuadro(x,y,botones[i])){
					    	if (sonido) boton.play(idBoton,0.4f, 0.4f, 1, 0, 1);
					    	botonaccion(i);
					    }
					}  
				}				
				switch (npantalla) {
				case -1: 
					if(botones[7]!=null){
						if (recuadro(x,y,botones[7])){
					    	// On the main screen pul is 0 or 1, so the enter button opens the
					    	// upgrade list (0) or ammunition (1).
					    	npantalla=pul;
					    	pantallatienda(pul,0);
					    }
					} 
					if (recuadro(x,y,botones[9])){
						if (sonido) boton.play(idBoton,0.4f, 0.4f, 1, 0, 1);
						// Touches are blocked before saving, so no purchase can be made after the
						// values are written.
						activado=false;
						thread.detener();
						guardarvalores();
						punt = new Intent(padre,Menugame.class);
						salir tarea = new salir();
						tarea.execute();
					}
					break;
				case 0:
					if(botones[7]!=null){
						if (recuadro(x,y,botones[7])){
					    	// pul is the tapped row (0–5), because on screen 0 each button's index
					    	// equals its row.
					    	npantalla=2;
					    	pantallatienda(2,pul);
					    }
					} 
					if (recuadro(x,y,botones[9])){
						if (sonido) boton.play(idBoton,0.4f, 0.4f, 1, 0, 1);						
						npantalla=-1;
						pantallatienda(-1,0);
					}
					break;
				case 1: //pantalla de cargadores 
					// botones[7] exists only after botonaccion ran on this screen, so pul names a
					// button of this screen. A purchase needs that button enabled and not maxed.
					if(botones[7]!=null && botones[pul].activado && !botones[pul].maximo){
						if (recuadro(x,y,botones[7])){
							// Ammunition always costs precios[5], the price frame 5 set in
							// botonaccion.
							monedas=monedas-precios[5];
							arraycargadores[0][pul]++;
							text+=Integer.toString(arraycargadores[0][pul]);
					    	// Rebuilding the screen recomputes activado and maximo for the new
					    	// coin count and total. botonaccion then refreshes the description and
					    	// buy button.
					    	pantallatienda(1,0);
					    	botonaccion(pul);
					    }
					}
					if (recuadro(x,y,botones[9])){
						if (sonido) boton.play(idBoton,0.4f, 0.4f, 1, 0, 1);
						npantalla=-1;
						pantallatienda(-1,0);
					}
					break;
				case 2: //pantalla de actualizar propiedades de armas
					if(botones[7]!=null && botones[pul].activado && !botones[pul].maximo)
					{
						if (recuadro(x,y,botones[7])){
							// botones[8] is present because botonaccion makes the price tag
							// whenever the chosen button isn't maxed. Its frame is the level n, so
							// this charges precios[n].
							monedas=monedas-precios[botones[8].currentFrame];
							// The row is read from botones[0].direccion, which pantallatienda set
							// to bpul. Example: pistol damage 2 becomes 3 for 500 coins.
							arrayvalores[botones[0].direccion][pul]+=arraydiv[botones[0].direccion][pul];
							pantallatienda(2,botones[0].direccion);
					    	botonaccion(pul);
					    }
					}
					if (recuadro(x,y,botones[9])){
						if (sonido) boton.play(idBoton,0.4f, 0.4f, 1, 0, 1);
						// Returning from one row goes back to the upgrade list, not the main
						// screen.
						npantalla=0;
						pantallatienda(0,0);
					}
					break;
				default:
					break;
				}			
				break;
			default:
				break;
			}
		}
		return true;
	  }
	
	/**
	 * Rebuilds slots 0–8 for the given screen and keeps slot 9. bpul is used only by screen 2, as
	 * the arrayvalores row shown. The description and buy button are cleared, so nothing is
	 * selected until the next tap.
	 */
	private void pantallatienda(int pantalla,int bpul){
		text=null;
		botones[0]=null;
		botones[1]=null;
		botones[2]=null;
		botones[3]=null;
		botones[4]=null;
		botones[5]=null;
		botones[6]=null;
		botones[7]=null;
		botones[8]=null;
		
		switch (pantalla) {  
		/**	-1-> menu principal
		* 	0-> menu de mejoras
		* 	1-> menu de cargadores
		* 	2-> mejoras de un arma o del personaje*/
	
		case -1: //menu principal
			text=null;
			botones[2]=null;
			botones[3]=null;
			botones[4]=null;
			botones[5]=null;
			botones[6]=null;
			botones[7]=null;
			botones[8]=null;
			
			botones[0]=new Botones(this,buttons[0],6,7); 
			botones[1]=new Botones(this,buttons[0],6,7);
			
			botones[0].info=info[0];
			// Two buttons side by side in box 0 with three equal gaps of (W−2w)/3, centred
			// vertically.
			botones[0].posX=cuadros[0].posX+((cuadros[0].ancho1-botones[0].ancho*2)/3);
			botones[0].posY=cuadros[0].posY+cuadros[0].alto1/2-(botones[0].alto/2);
			botones[0].direccion=5;
			botones[0].currentFrame=4;
			
			botones[1].info=info[1];
			botones[1].posX=cuadros[0].posX+((cuadros[0].ancho1-botones[0].ancho*2)*2/3)+botones[0].ancho;
			botones[1].posY=cuadros[0].posY+cuadros[0].alto1/2-(botones[0].alto/2);
			botones[1].direccion=6;
			botones[1].currentFrame=0;
			
			break;
		
		case 0: //menu de mejoras
			text=null;
			
			botones[6]=null;
			botones[7]=null;
			botones[8]=null;
			botones[0]=new Botones(this,buttons[0],6,7);//array botonestienda
			botones[1]=new Botones(this,buttons[0],6,7);
			botones[2]=new Botones(this,buttons[0],6,7);
			botones[3]=new Botones(this,buttons[0],6,7);
			botones[4]=new Botones(this,buttons[0],6,7);
			botones[5]=new Botones(this,buttons[0],6,7);
			
			// Runs until the first null slot, which is why slot 6 must be null here. Buttons form
			// a 3×2 grid with equal gaps: for box width W and button width w, column c starts at
			// (c+1)·(W−3w)/4 + c·w. Example W=600, w=100: columns at 75, 250, 425.
			for (int i=0;botones[i]!=null;i++){
			    botones[i].posX=cuadros[0].posX+(((i%3)+1)*(cuadros[0].ancho1-(botones[0].ancho*3))/4)+((i%3)*botones[0].ancho);
				botones[i].posY=cuadros[0].posY+(((i/3)+1)*(cuadros[0].alto1-(botones[0].alto*2))/3)+((i/3)*botones[0].alto);
				botones[i].direccion=i;
				botones[i].info=info[i+2];
			}
			break;
		
			
		case 1: //menu cargadores
			text=null;
			
			botones[5]=null;
			botones[6]=null;
			botones[7]=null;
			botones[8]=null;
			
			arraycargadores[1][4]=arrayvalores[5][2];
			
			botones[0]=new Botones(this,buttons[0],6,7);
			botones[1]=new Botones(this,buttons[0],6,7);
			botones[2]=new Botones(this,buttons[0],6,7);
			botones[3]=new Botones(this,buttons[0],6,7);
			botones[4]=new Botones(this,buttons[0],6,7);
			botoncargador[0]=new Botones(this,buttons[3],6,1);
			botoncargador[1]=new Botones(this,buttons[3],6,1);
			botoncargador[2]=new Botones(this,buttons[3],6,1);
			botoncargador[3]=new Botones(this,buttons[3],6,1);
			botoncargador[4]=new Botones(this,buttons[3],6,1);
			
			
			// Stops at slot 5, so i also stays within the five botoncargador entries. Each counter
			// starts at the middle of its button and shows the owned count as its frame.
			for (int i=0;botones[i]!=null;i++){
				botones[i].posX=cuadros[0].posX+(((i%3)+1)*(cuadros[0].ancho1-(botones[0].ancho*3))/4)+((i%3)*botones[0].ancho);
				botones[i].posY=cuadros[0].posY+(((i/3)+1)*(cuadros[0].alto1-(botones[0].alto*2))/3)+((i/3)*botones[0].alto);
				botones[i].direccion=6;
				botones[i].currentFrame=i+1;
				botoncargador[i].posX=botones[i].posX+(botones[i].ancho/2);
				botoncargador[i].posY=botones[i].posY;
				botoncargador[i].direccion=0;
				botoncargador[i].currentFrame=arraycargadores[0][i];
				botones[i].info=info[i+8];
				botones[i].pul=5;
				// The buy button is enabled only if at least precios[5] coins remain. It is maxed when
				// the count reaches the limit in arraycargadores[1].
				if (monedas>=precios[5]) botones[i].activado=true;
				else botones[i].activado=false;
				if (arraycargadores[0][i]==arraycargadores[1][i]) botones[i].maximo=true;
				else botones[i].maximo=false;
			}
			
			break;
			
		case 2: //menu modelo arma con propiedades
			text=null;
			
			botones[3]=null;
			botones[4]=null;
			botones[5]=null;
			botones[6]=null;
			botones[7]=null;
			botones[8]=null;
			
			botones[0]=new Botones(this,buttons[0],6,7);
			botones[1]=new Botones(this,buttons[0],6,7);//array botonestienda
			botones[2]=new Botones(this,buttons[0],6,7);
			
			// The character row has three upgrades and no great upgrade, so slot 3 stays null and
			// ends the loop.
			if (bpul!=5)botones[3]=new Botones(this,buttons[0],6,7);
				
			for (int i=0;botones[i]!=null;i++){
				// Four equal slots across box 0, spaced (W−4w)/5 apart, used even when only three
				// buttons exist.
				botones[i].posX=cuadros[0].posX+((i+1)*(cuadros[0].ancho1-(botones[0].ancho*4))/5)+((botones[0].ancho)*i);
				botones[i].posY=cuadros[0].posY+(((cuadros[0].alto1-botones[0].alto))/2);
				botones[i].direccion=bpul;
				botones[i].currentFrame=i+1;
				// Texts for row bpul start at 15+4·bpul: 15–18 for the pistol, 35–37 for the
				// character.
				botones[i].info=info[i+15+(bpul*4)];
				
				if (i==3) //si es el cuarto botón
			  	 {
					// The fourth button is the great upgrade. Its price tag uses frame 4, which is
					// charged as precios[4], so the check uses the same amount.
					if (monedas>=precios[4])botones[i].activado=true;
					else botones[i].activado=false;
					botones[i].pul=4;
			  	 }
				else
				{
					// n is the number of purchases already made. The purchase is enabled at
					// 500·2^n coins, and the price tag shows frame n. Example: bazooka area 34
					// gives (34−30)/2 = 2, so 2000 coins; shotgun opening 5 gives (5−7)/−1 = 2.
					int n=(arrayvalores[bpul][i]-arraycorte[bpul][i])/arraydiv[bpul][i];
					botones[i].pul=n;
					if (monedas>= ((int) Math.pow(2,n))*500)botones[i].activado=true;
					else botones[i].activado=false;
				}
				// Exact match: bazooka area goes 30, 32, 34, 36 and stops at 38.
				if (arrayvalores[bpul][i]==arraymaximo[bpul][i]){
					botones[i].maximo=true;
				}else{
					botones[i].maximo=false;
				}
			}
			
			break;
		}
	}
	
	private int comprobarultimate(boolean valor){ //1 si la gran mejora esta comprada
		return valor ? 1: 0;
	}
	
	
	
	/**
	 * Shows the tapped button's text and records it in pul. Places the buy button in box 1,
	 * right-aligned 10 px from its edge and centred vertically. On the main and upgrade-list
	 * screens this button acts as an enter button with no price.
	 */
	private void botonaccion(int it){ //colocador y cambiador informacion
		
		botones[8]=null;
		text=botones[it].info;
		
		botones[7]=new Botones(this,buttons[1],2,3); //boton compra/mejora
		botones[7].posX=cuadros[1].posX+cuadros[1].ancho1-botones[7].ancho-10;
		botones[7].posY=cuadros[1].posY+(cuadros[1].alto1/2)-(botones[7].alto/2);
		
		if (npantalla==-1 || npantalla==0){
			botones[7].direccion=0;
			botones[7].currentFrame=0;
			pul=it;
		}else if (npantalla==1){
			
			// A maxed choice gets the maxed look and no price tag; slot 8 stays null from the
			// start of this method.
			if (botones[it].maximo){ //ya esta al maximo
				botones[7].direccion=2;
				botones[7].currentFrame=0;
			}
			else{
				if (botones[it].activado){ //dejar que compres
					botones[7].direccion=1;
					botones[7].currentFrame=0;
				}
				else{ //sin monedas suficientes
					botones[7].direccion=1;
					botones[7].currentFrame=1;
				}
				// Raised by half its height so the price tag fits beneath it, right-aligned with
				// it.
				botones[7].posX=cuadros[1].posX+cuadros[1].ancho1-botones[7].ancho-10;
				botones[7].posY=cuadros[1].posY+(cuadros[1].alto1/2)-botones[7].alto;
				botones[8]=new Botones(this,buttons[2],6,1); 
				botones[8].posX=botones[7].posX+botones[7].ancho-botones[8].ancho;
				botones[8].posY=botones[7].posY+botones[7].alto;
				// Ammunition always shows price frame 5.
				botones[8].currentFrame=5;
				botones[8].direccion=0;
			}
			pul=it;
			
			
		}else if (npantalla==2){
			
			if (botones[it].maximo){ //ya esta al maximo
				botones[7].direccion=2;
				botones[7].currentFrame=0;
			}
			else{
				if (botones[it].activado){ //dejar que compres
					botones[7].direccion=1;
					botones[7].currentFrame=0;
				}
				else{ //sin monedas suficientes
					botones[7].direccion=1;
					botones[7].currentFrame=1;
				}
				botones[7].posX=cuadros[1].posX+cuadros[1].ancho1-botones[7].ancho-10;
				botones[7].posY=cuadros[1].posY+(cuadros[1].alto1/2)-botones[7].alto;
				botones[8]=new Botones(this,buttons[2],6,1); 
				botones[8].posX=botones[7].posX+botones[7].ancho-botones[8].ancho;
				botones[8].posY=botones[7].posY+botones[7].alto;
				// The level set by pantallatienda: n for the first three upgrades, 4 for the great
				// upgrade.
				botones[8].currentFrame=botones[it].pul;
				botones[8].direccion=0;
				
			}
			pul=it;
		}
	}

	/**
	 * Writes coins and all stats back under the keys read in onSizeChanged, with the great
	 * upgrades as booleans. commit writes synchronously, before the exit task starts Menugame.
	 */
	public void guardarvalores(){ //se llama al salir mediante el boton volver
		editor.putInt("monedas", monedas);
		
		editor.putInt("carmet", arraycargadores[0][0]);
		editor.putInt("carescop", arraycargadores[0][1]);
		editor.putInt("carbaz", arraycargadores[0][2]);
		editor.putInt("cargran", arraycargadores[0][3]);
		editor.putInt("botiquines", arraycargadores[0][4]);
		
		editor.putInt("pdmg", arrayvalores[0][0]);
		editor.putInt("ptam", arrayvalores[0][1]);
		editor.putInt("pknock", arrayvalores[0][2]);
		if (arrayvalores[0][3]==1) editor.putBoolean("mejpis", true);
		else editor.putBoolean("mejpis", false);
		
		editor.putInt("metdmg", arrayvalores[1][0]);
		editor.putInt("mettam", arrayvalores[1][1]);
		editor.putInt("ndispmet", arrayvalores[1][2]);
		if (arrayvalores[1][3]==1) editor.putBoolean("mejmet", true);
		else editor.putBoolean("mejmet", false);
		
		editor.putInt("escdmg", arrayvalores[2][0]);
		editor.putInt("ectam", arrayvalores[2][1]);
		editor.putInt("abertescop", arrayvalores[2][2]);
		editor.putInt("ndispescop", arrayvalores[2][3]*3+3);
		
		editor.putInt("bazdmg", arrayvalores[3][0]);
		editor.putInt("baztam", arrayvalores[3][1]);
		editor.putInt("areabaz", arrayvalores[3][2]);
		if (arrayvalores[3][3]==1) editor.putBoolean("mejbaz", true);
		else editor.putBoolean("mejbaz", false);
		
		editor.putInt("grandmg", arrayvalores[4][0]);
		editor.putInt("grantam", arrayvalores[4][1]);
		editor.putInt("areagran", arrayvalores[4][2]);
		if (arrayvalores[4][3]==1) editor.putBoolean("mejgran", true);
		else editor.putBoolean("mejgran", false);
		
		editor.putInt("vida", arrayvalores[5][0]);
		editor.putInt("ganancia", arrayvalores[5][1]);
		editor.putInt("nbotiquines", arrayvalores[5][2]);
		
		editor.commit();	
	}
	
	/**
	 * Called repeatedly by ThreadJuego, and does nothing until PERIODO_PROCESO ms have passed.
	 */
	public synchronized void actualizaFisica() {
        long ahora = System.currentTimeMillis();
        if (ultimoProceso + PERIODO_PROCESO <= ahora) {
            // Integer division: 200 ms gives 2, so the tiles move by 3; 80–159 ms gives 1 and a
            // step of 2.
            retardo = (ahora - ultimoProceso) / PERIODO_PROCESO;
            ultimoProceso = ahora;  
            animacion.actualizaAnimacion();
        	fondo[0].incrementafondo(-1.0-retardo);
        	fondo[1].incrementafondo(-1.0-retardo);
        	// When the first tile's centre reaches half a screen above the top, both tiles go back
        	// to their starting places, which repeats the scroll.
        	if (fondo[0].cenY<=-altopantalla/2){
				fondo[0].cenY=altopantalla/2;
				fondo[1].cenY=altopantalla/2+altopantalla;
			}
        }
    }
	
	/**
	 * Leaves the shop: shows a spinner, opens Menugame with the language and sound settings, then
	 * finishes the hosting activity. punt must be set before execute.
	 */
	class salir extends AsyncTask<Void, Integer, Void> //carga para antes del menu
	{
		private ProgressDialog progreso;
		@Override
		protected void onPreExecute(){
			// Not cancelable, so the back key doesn't dismiss it while the switch is under way.
			progreso=new ProgressDialog(contexto);
			progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progreso.setMessage(texto);
			progreso.setCancelable(false);
			progreso.setMax(100);
			progreso.setProgress(0);
			progreso.show();
			// Stopped here, on the UI thread
			if (sonido) mp.stop();
			
			adView.stopLoading();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The progress values are fixed marks after each step, not measured work.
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
		protected void onProgressUpdate(Integer... porc){
			progreso.setProgress(porc[0]);
		}
		@Override
		protected void onPostExecute(Void res){
			progreso.dismiss();
			// Runs on the UI thread after doInBackground, so the shop activity closes only after
			// Menugame has been started.
			padre.finish();
		}
	}
	
	/**
	 * True if the point lies strictly inside the button's rectangle, so touches exactly on an edge
	 * miss. Uses ancho and alto, not ancho1 and alto1.
	 */
	public boolean recuadro(float x,float y, Botones b){
    	
    	if ((b.posX < x) && ((b.posX+b.ancho) > x) && (b.posY < y) && ((b.posY+b.alto) > y))
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Loop that calls actualizaFisica without sleeping; the time check inside that method sets the
     * pace. pausar and reanudar hold it in wait() between steps, and detener ends it.
     */
    class ThreadJuego extends Thread
    {
    	// volatile, so that detener, called from the UI thread, reaches the running loop
    	private volatile boolean pausa,corriendo;
	  	public synchronized void pausar()
		{
	  		pausa=true;
		}
	  	public synchronized void reanudar()
		{
	  		pausa=false;
	  		notify();
		}
	  	public void detener()
	  	{
	  		corriendo=false;
	  		// Wakes a paused loop so it can see corriendo false and end.
	  		if(pausa) reanudar();
	  	}
	  	@Override
	  	public void run()
	  	{
	  		corriendo=true;
	  		while(corriendo)
	  		{  		        
	  			actualizaFisica();
		
	  			synchronized(this)
	  			{
	  				// Looping on pausa guards against wakeups that didn't come from reanudar.
	  				while(pausa)
	  				{
	  					try
	  					{
	    					wait(); //libera el objeto que se lo permite
	    				}catch(Exception e){}
	  				}
	  			}
	  		}
	  	}
    }
    
    
    
    /**
     * Read in onSizeChanged to pick the texts and passed on to Menugame, so it must be set before
     * the view is sized.
     */
    public void setIdioma(int idioma){
		this.idioma=idioma;
	}
    
    public void setPadre(Activity padre){ 
		this.padre=padre;
	} 
    
    public void setSonido(Boolean sonido){
		this.sonido=sonido;
	}
    
    public void setadview(AdView adView){
		this.adView=adView;
	}
    
    public void setEditor(SharedPreferences.Editor editor){
    	this.editor=editor;
    }
    
    public void setPreferencias(SharedPreferences preferencias){
		this.preferencias=preferencias;
	}
    
    /**
     * Gives callers the loop thread, whose pausar, reanudar and detener control the updates.
     */
    public ThreadJuego getThread()
    {
    	return thread;
    }
    
    /**
     * This view only stops it, in salir, when sonido is true.
     */
    public void setmp(MediaPlayer mp){
    	this.mp=mp;
    }
  }
