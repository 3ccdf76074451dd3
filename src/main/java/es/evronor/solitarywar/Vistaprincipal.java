package es.evronor.solitarywar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class Vistaprincipal extends View{
	
	//----------------------------------------VARIABLES-----------------------------------------
	
	private int altopantalla, anchopantalla, idioma;
	private Intent punt;
	private boolean disparo;
	private Context contexto;
	private Activity padre;
	private static int PERIODO_PROCESO = 80;
	private long ultimoProceso = 0;
	private int arma = 0, numarmas = 5, wave = 1, corriendo = 0, monedas = 0, ganancia;
	SharedPreferences preferencias;
	Editor editor;
	private double retardo;
	private MediaPlayer mp;
	private SoundPool boton;
	private int idBoton, idDisparo, idBazooka, idCura, idGolpe, idExarea, idEleccarma, idMuerte;
	private Personaje pej;
	private Animacion vida;
	private ThreadJuego thread = new ThreadJuego();
	private Vector<Personaje> Vbalas = new Vector<Personaje>(), muertes = new Vector<Personaje>();
	private Vector<Enemigo> enemigos = new Vector<Enemigo>();
	private Animacion[] animacion = new Animacion[5];
	private Armas[] arrayarma = new Armas[6];
	private Drawable[] arraypj = new Drawable[6];
	private Botones[] menufin = new Botones[4];
	private Drawable background, topground, around, skull; 
	private String[] arraytexto = new String[2];
	private int[] arraypos = new int[4];
	private Paint[] pincel = new Paint[2];
	private Tiempo regresivo;
	private Armas botondisparo;
	private int enemigoselim = 0, wavescurso = 0, balasdisp = 0, dmgcausado = 0;
	private Boolean sonido;

	//------------------------------------CONSTRUCTOR---------------------------------------
	
	public Vistaprincipal(Context context, AttributeSet attrs) {
		super(context, attrs);
		menufin[0]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.cuadrofondotienda),1,1);
		botondisparo=new Armas(this,BitmapFactory.decodeResource(getResources(),R.drawable.botondisparo),null,null,2,1,0,0,0,-1,0.0);
		//Cargamos los drawables de los fondos.
		background = context.getResources().getDrawable(R.drawable.capainferior);
		topground = context.getResources().getDrawable(R.drawable.capasuperior2);
		around = context.getResources().getDrawable(R.drawable.area);
		skull = context.getResources().getDrawable(R.drawable.muerto);
		//Cargamos los drawables del personaje.
		arraypj[1] = context.getResources().getDrawable(R.drawable.uzipj);
		arraypj[2] = context.getResources().getDrawable(R.drawable.ecpj);
		arraypj[3] = context.getResources().getDrawable(R.drawable.bazpj);
		arraypj[4] = context.getResources().getDrawable(R.drawable.grpj);
		arraypj[5] = context.getResources().getDrawable(R.drawable.btpj);
		//Cargamos las animaciones de icono.
		animacion[0]=new Animacion(this,BitmapFactory.decodeResource(getResources(),R.drawable.coin),6,1,1); 
		animacion[0].cenX=animacion[0].ancho;
		animacion[0].cenY=animacion[0].alto;
		animacion[1]=new Animacion(this,BitmapFactory.decodeResource(getResources(),R.drawable.wave),3,1,1); 
		// Both info icons line up on the coin icon's width; the wave icon sits below it.
		animacion[1].cenX=animacion[0].ancho;
		animacion[1].cenY=animacion[0].alto*2+animacion[1].alto/2;
		vida = new Animacion(this,BitmapFactory.decodeResource(getResources(),R.drawable.vida),9,1,1);
		//Configuramos los paints para los textos de las animaciones.
		pincel[0] = new Paint();
		pincel[0].setStyle(Paint.Style.FILL);
		pincel[0].setAntiAlias(true);
		pincel[0].setARGB(255, 0, 0, 0);
		pincel[0].setTextSize(15);
		pincel[1] = new Paint();
		pincel[1].setStyle(Paint.Style.STROKE);
		pincel[1].setAntiAlias(true);
		pincel[1].setARGB(255, 255, 255, 255);
		pincel[1].setTextSize(15);
		contexto = context;
	}

	//-------------------------METODOS DE INICIALIZACION Y DIBUJADO-----------------------------
	
	@Override
	protected void onSizeChanged(int ancho,int alto,int ancho_anter,int alto_anter){
		super.onSizeChanged(ancho, alto, ancho_anter, alto_anter);
		//Cargamos archivos de sonido en caso de ser necesario, solo la primera vez.
		if(sonido&&boton==null){
			boton = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			idBoton = boton.load(contexto.getApplicationContext(), R.raw.boton, 0);
			idDisparo = boton.load(contexto.getApplicationContext(), R.raw.disparo, 0);
			idBazooka = boton.load(contexto.getApplicationContext(), R.raw.bazooka, 0);
			idCura = boton.load(contexto.getApplicationContext(), R.raw.curabotiquin, 0);
			idGolpe = boton.load(contexto.getApplicationContext(), R.raw.golpe, 0);
			idExarea = boton.load(contexto.getApplicationContext(), R.raw.exploarea, 0);
			idEleccarma = boton.load(contexto.getApplicationContext(), R.raw.eleccarma, 0);
			idMuerte = boton.load(contexto.getApplicationContext(), R.raw.muertezombie, 0);
		}
		//Inicializamos los menús de transición en función del idioma.
		switch(idioma){
			case 0: {				
				menufin[1]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonjuegoesp),1,3);
				menufin[2]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonjuegoesp),1,3);
				menufin[3]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonjuegoesp),1,3);
			} break;
			case 1: {				
				menufin[1]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonjuegoeng),1,3);
				menufin[2]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonjuegoeng),1,3);
				menufin[3]=new Botones(this,BitmapFactory.decodeResource(getResources(),R.drawable.botonjuegoeng),1,3);
			} break;
		}
		//Leemos el daño de cada arma según las mejoras compradas.
		int pisdmg = preferencias.getInt("pdmg", 2);
		int metdmg = preferencias.getInt("metdmg", 2);
		int escdmg = preferencias.getInt("escdmg", 3);
		int bazdmg = preferencias.getInt("bazdmg", 4);
		int grandmg = preferencias.getInt("grandmg", 6);
		//Balas que quedan en el cargador de cada arma.
		int balamet = preferencias.getInt("balamet", 0);
		int balaescop = preferencias.getInt("balaescop", 0);
		int balabaz = preferencias.getInt("balabaz", 0);
		int balagran = preferencias.getInt("balagran", 0);
		//Capacidad del cargador de cada arma y número de cargadores de repuesto.
		int pistam = preferencias.getInt("ptam", 6);
		int mettam = preferencias.getInt("mettam", 10);
		int ectam = preferencias.getInt("ectam", 4);
		int baztam = preferencias.getInt("baztam", 4);
		int grantam = preferencias.getInt("grantam", 1);
		int carmet = preferencias.getInt("carmet", 0);
		int carescop = preferencias.getInt("carescop", 0);
		int carbaz = preferencias.getInt("carbaz", 0);
		int cargran = preferencias.getInt("cargran", 0);
		//Definimos el número de disparos que lanza el escopeta y el metralleta simultaneamente.
		int ndispmet = preferencias.getInt("ndispmet", 2);
		int ndispescop = preferencias.getInt("ndispescop", 3);
		//Definimos el ángulo que abarca el disparo de la escopeta.
		int abertescop = preferencias.getInt("abertescop", 7);
		//Definimos el radio del area de efecto del bazooka y la granada.
		int rdbaz = preferencias.getInt("areabaz", 30);
		int rdgran = preferencias.getInt("areagran", 45);
		int botiquines = preferencias.getInt("botiquines", 0);
		int pknock = preferencias.getInt("pknock", 1);
		//Creamos las armas en nuestro arsenal.
		arrayarma[0]=new Armas(this,BitmapFactory.decodeResource(getResources(),R.drawable.pistolacuadro),null,getResources().getDrawable(R.drawable.bala),11,1,pistam,pistam,pisdmg,-1,pknock);
		arrayarma[1]=new Armas(this,BitmapFactory.decodeResource(getResources(),R.drawable.uzicuadro),BitmapFactory.decodeResource(getResources(),R.drawable.cargador),getResources().getDrawable(R.drawable.balauzi),15,1,balamet,mettam,metdmg,carmet,1);
		arrayarma[2]=new Armas(this,BitmapFactory.decodeResource(getResources(),R.drawable.ecopcuadro),BitmapFactory.decodeResource(getResources(),R.drawable.cargador),getResources().getDrawable(R.drawable.balaecop),9,1,balaescop,ectam,escdmg,carescop,1);
		arrayarma[3]=new Armas(this,BitmapFactory.decodeResource(getResources(),R.drawable.bazookacuadro),BitmapFactory.decodeResource(getResources(),R.drawable.cargador),getResources().getDrawable(R.drawable.balabzoka),9,1,balabaz,baztam,bazdmg,carbaz,1);
		arrayarma[4]=new Armas(this,BitmapFactory.decodeResource(getResources(),R.drawable.granadacuadro),BitmapFactory.decodeResource(getResources(),R.drawable.cargador),getResources().getDrawable(R.drawable.balagranada),6,1,balagran,grantam,grandmg,cargran,1);
		arrayarma[5]=new Armas(this,BitmapFactory.decodeResource(getResources(),R.drawable.botiquin),null,null,4,1,botiquines,3,0,-2,0);
		//Mejoras aplicadas a las distintas armas.
		//Pistola:
		arrayarma[0].mejora=preferencias.getBoolean("mejpis", false);
		//Metralleta:
		arrayarma[1].disparos = ndispmet;
		arrayarma[1].mejora=preferencias.getBoolean("mejmet", false);
		//Escopeta:
		arrayarma[2].disparos = ndispescop;
		arrayarma[2].abertura = Math.PI / abertescop;
		//Bazooka:
		arrayarma[3].radio = rdbaz/10;
		arrayarma[3].mejora=preferencias.getBoolean("mejbaz", false);
		//Granada
		arrayarma[4].radio = rdgran/10;
		arrayarma[4].mejora=preferencias.getBoolean("mejgran", false);
		//Cargamos los drawables del personaje adaptados a las mejoras.
		if(arrayarma[0].mejora){
			arraypj[0] = contexto.getResources().getDrawable(R.drawable.pjmejp);
		}else{
			arraypj[0] = contexto.getResources().getDrawable(R.drawable.pj);
		}
		pej=new Personaje(this,arraypj[0]);
		pej.cenX=ancho/2;
		pej.cenY=alto/2;
		vida.cenX=pej.cenX;
		vida.cenY=pej.cenY;
		vida.vida=preferencias.getInt("vida", 8);
		vida.vidamax=vida.vida;
		// acvida is the life per bar frame over 7 steps; the current frame starts at 8, the full
		// bar.
		vida.acvida=vida.vida/7.0;
		vida.currentFrame=8;
		altopantalla=alto;
		anchopantalla=ancho;
		//Situamos los elementos en la pantalla.
		background.setBounds(0, 0, ancho, alto);
		topground.setBounds(0, 0, ancho, alto);
		ganancia = preferencias.getInt("ganancia", 0);
		//Situamos las posicciones a las que tiene que situarse el texto de las animaciones.
		arraypos[0] = animacion[0].cenX+animacion[0].ancho;
		arraypos[1] = animacion[0].cenY+6;
		arraypos[2] = animacion[0].cenX+animacion[0].ancho;
		arraypos[3] = animacion[1].cenY+6;
		//Acomodamos las armas a la pantalla.
		int posiciony = arrayarma[0].alto/2;
		// Weapons are stacked in a column at the right edge, each slot spaced by 1.25 times its
		// height.
		int posicionx = anchopantalla-arrayarma[0].ancho-arrayarma[5].ancho/4;
		for(int i = 0;i<numarmas;i++){
			if(arrayarma[i]!=null){
				arrayarma[i].posX=posicionx;
				arrayarma[i].posY=posiciony;
				posiciony+=arrayarma[i].alto+arrayarma[i].alto/4;
			}
		}
		// The medkit sits apart in the bottom-right corner, outside the weapon column.
		arrayarma[5].posX=anchopantalla-arrayarma[5].ancho-arrayarma[5].ancho/4;
		arrayarma[5].posY=alto-arrayarma[5].alto-arrayarma[5].alto/4;
		//Inicializamos los textos.
		arraytexto[0] = Integer.toString(monedas);
		arraytexto[1] = "5";
		//Situamos el botón de disparo.
		botondisparo.posX=arrayarma[0].ancho/4;
		botondisparo.posY = altopantalla-botondisparo.alto-arrayarma[0].ancho/4;
		//Iniciamos el juego.
		ultimoProceso = System.currentTimeMillis();
		// The game loop and the first 5 s wave countdown start here, on the first layout only, not
		// in the constructor nor again on a later size change.
		if(thread.getState()==Thread.State.NEW){
			thread.start();
		}
		if(regresivo==null){
			regresivo= new Tiempo(5000,1000);
			regresivo.start();
		}
		arma = 0;
		if(sonido){
			mp.start();
		}
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		background.draw(canvas);
		vida.dibujaAnimacion(canvas);
		//Dibujamos las calaveras de los enemigos muertos.
		for(int i=0;i<muertes.size();i++){
			if(muertes.elementAt(i)!=null){
				muertes.elementAt(i).dibujaPersonaje(canvas);
			}
		}
		//Dibujamos las balas.
		for(int i =0;i < Vbalas.size();i++){
			if(Vbalas.elementAt(i)!=null){
				Vbalas.elementAt(i).dibujaPersonaje(canvas);
			}
		}
		//Dibujamos enemigos.
		for(int i =0;i < enemigos.size();i++){
			if(enemigos.elementAt(i)!=null){
				enemigos.elementAt(i).dibujaEnemigo(canvas);
			}
		}
		pej.dibujaPersonaje(canvas);
		topground.draw(canvas);
		botondisparo.dibujaArma(canvas);
		//Dibujamos las armas.
		for(int i=0;i<arrayarma.length;i++){
			if(arrayarma[i]!=null){
				arrayarma[i].dibujaArma(canvas);
			}
		}
		//Dibujamos el menu de transicion.
		if(corriendo==1){
			for(int i =0;i<4;i++){
				menufin[i].dibujaBoton(canvas);
			}
		}
		//Dibujamos las animaciones de informacion.
		for(int i=0;i<animacion.length;i++){
			if(animacion[i]!=null){
				animacion[i].dibujaAnimacion(canvas);
			}
		}
		//Dibujamos el texto.
		for(int i=0;i<2;i++){
			// Each text is drawn twice, a black fill and then a white outline, to stay readable
			// over any background.
			canvas.drawText(arraytexto[i], arraypos[i*2], arraypos[i*2+1], pincel[0]);
			canvas.drawText(arraytexto[i], arraypos[i*2], arraypos[i*2+1], pincel[1]);
		}
	}

	//--------------------------------------CONTROLADORES-----------------------------------------
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float[] coordenadas={event.getX(),event.getY()};
		if(corriendo==0){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:{
					//Pulsación sobre el botón de disparo.
					if(recuadro(coordenadas[0],coordenadas[1],botondisparo)){
						disparo = true;
						botondisparo.cargador=1;
					}
				}break;
				case MotionEvent.ACTION_MOVE:{
					//Gestionar el angulo del personaje.
					if(coordenadas[0]<anchopantalla-arrayarma[0].ancho-botondisparo.ancho&&coordenadas[0]>arrayarma[0].ancho+botondisparo.ancho){
						// The angle is measured from the screen centre, where the player is placed
						// in onSizeChanged.
						pej.angulo=(Math.atan2((coordenadas[1]-altopantalla/2), (coordenadas[0]-anchopantalla/2)));
						disparo=false;
					}
				}break;
				case MotionEvent.ACTION_UP:{
					//Comprobamos si se ha pulsado alguna de las armas.
					for(int i =0;i<arrayarma.length;i++){
						if(arrayarma[i]!=null&&recuadro(coordenadas[0],coordenadas[1],arrayarma[i])){
							if(arma==i){
								// ncar -1 marks unlimited spare magazines, so tapping the equipped
								// weapon always refills it; otherwise a spare is used only once
								// the magazine is empty.
								if(arrayarma[arma].ncar==-1){
									arrayarma[arma].cargador=arrayarma[arma].municion;
								}else if(arrayarma[arma].ncar>0 && arrayarma[arma].cargador==0){
									arrayarma[arma].ncar--;
									arrayarma[arma].cargador=arrayarma[arma].municion;	
								}
							}
							else{
								//Cambiamos el arma equipada.
								if(sonido){
									boton.play(idEleccarma, 0.4f, 0.4f, 1, 0, 1f);
								}
								arma=i;
								pej.drawable = arraypj[arma];
							}
							//Cambiar el arma supone no disparar.
							disparo=false;
						}
					}
					//Gestion de la recaraga de la metralleta:
					if(disparo&&arma == 1&&arrayarma[arma].cargador==0&&arrayarma[arma].mejora&&arrayarma[arma].ncar>0){
						arrayarma[arma].ncar--;
						arrayarma[arma].cargador=arrayarma[arma].municion;
					}
					//Si se mantiene pulsado el botón de disparo y tenemos munición se dispara activando una bala.
					if(disparo&&arrayarma[arma].cargador>0){
						if(arma==3){
							arrayarma[arma].cargador--;
							if(arrayarma[arma].mejora){
								// The upgraded bazooka also fires a second rocket straight behind,
								// at angle + PI, for the same single round.
								ActivaDisparo(arrayarma[arma].bala, pej.cenX, pej.cenY, 0, pej.angulo, arrayarma[arma].dmg, arrayarma[arma].radio, true, arrayarma[arma].knockback,false,idBazooka);
								ActivaDisparo(arrayarma[arma].bala, pej.cenX, pej.cenY, 0, pej.angulo+Math.PI, arrayarma[arma].dmg, arrayarma[arma].radio, true, arrayarma[arma].knockback,false,idBazooka);
							}else{
								ActivaDisparo(arrayarma[arma].bala, pej.cenX, pej.cenY, 0, pej.angulo, arrayarma[arma].dmg, arrayarma[arma].radio, true,arrayarma[arma].knockback,false,idBazooka);
							}
						}
						else if(arma==4){
							arrayarma[arma].cargador--;
							ActivaDisparo(arrayarma[arma].bala, pej.cenX, pej.cenY, 0, pej.angulo, arrayarma[arma].dmg, arrayarma[arma].radio, true,arrayarma[arma].knockback,arrayarma[arma].mejora,idBazooka);
						}
						else if(arma==0){
							arrayarma[arma].cargador--;
							if(arrayarma[arma].mejora){
								// The upgraded pistol fires two parallel bullets, each offset 4 px
								// to either side of the aim direction.
								double cenx=4*Math.cos(pej.angulo+(Math.PI/2.0))+pej.cenX;
								double ceny=4*Math.sin(pej.angulo+(Math.PI/2.0))+pej.cenY;
								ActivaDisparo(arrayarma[arma].bala, cenx, ceny, 0, pej.angulo, arrayarma[arma].dmg, arrayarma[arma].radio, false,arrayarma[arma].knockback,false,idDisparo);
								cenx=4*Math.cos(pej.angulo-(Math.PI/2.0))+pej.cenX;
								ceny=4*Math.sin(pej.angulo-(Math.PI/2.0))+pej.cenY;
								ActivaDisparo(arrayarma[arma].bala, cenx, ceny, 0, pej.angulo, arrayarma[arma].dmg, arrayarma[arma].radio, false,arrayarma[arma].knockback,false,idDisparo);
							}
							else{
								ActivaDisparo(arrayarma[arma].bala, pej.cenX, pej.cenY, 0, pej.angulo, arrayarma[arma].dmg, arrayarma[arma].radio, false,arrayarma[arma].knockback,false,idDisparo);
							}
						}
						else if(arma==1){
							arrayarma[arma].cargador--;
							int retra=0;
							// Each extra submachine gun bullet starts 10 more units along its
							// path, so the burst fires as a line of 0, 10, 20 instead of
							// overlapping.
							for(int i=0;i<arrayarma[arma].disparos;i++){
								ActivaDisparo(arrayarma[arma].bala, pej.cenX, pej.cenY, retra, pej.angulo, arrayarma[arma].dmg, arrayarma[arma].radio, false,arrayarma[arma].knockback,false,idDisparo);
								retra+=10;
							}
						}
						else if(arma==2){
							arrayarma[arma].cargador--;
							// Spreads the pellets evenly across the opening: with abertura PI/7
							// and 3 pellets the step is PI/14, giving angles of -PI/14, 0 and
							// +PI/14 around the aim.
							double incang=arrayarma[arma].abertura/(arrayarma[arma].disparos-1);
							for(int i=0;i<arrayarma[arma].disparos;i++){
								ActivaDisparo(arrayarma[arma].bala, pej.cenX, pej.cenY, 0, pej.angulo-arrayarma[arma].abertura/2+i*incang, arrayarma[arma].dmg, arrayarma[arma].radio, false,arrayarma[arma].knockback,false,idDisparo);
							}
						}else if(arma==5){
							// A medkit is used only when the life bar is below its full frame 8,
							// and it restores life to the maximum and the bar to that frame.
							if(arrayarma[arma].cargador > 0&&vida.currentFrame<8){
								arrayarma[arma].cargador--;
								vida.vida=vida.vidamax;
								vida.currentFrame=8;
								if(sonido){
									boton.play(idCura, 0.4f,0.4f, 1, 0, 1f);
								}
							}							
						}
					}
					// Releasing the touch always resets the fire button's pressed state set on
					// ACTION_DOWN.
					botondisparo.cargador=0;
				}break;
			}
		}
		else if(corriendo==1){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:{
					if(recuadro(coordenadas[0], coordenadas[1], menufin[1])){
						// State 2 makes later touches fall through both branches, so the menu
						// choice can only run once.
						corriendo=2;
						if(sonido){
							boton.play(idBoton, 0.4f,0.4f, 1, 0, 1f);
						}
						punt = new Intent(padre,Menugame.class);
						salir tarea=new salir();
						tarea.execute();
					}else if(recuadro(coordenadas[0], coordenadas[1], menufin[2])){
						corriendo=2;
						if(sonido){
							boton.play(idBoton, 0.4f,0.4f, 1, 0, 1f);
						}
						punt = new Intent(padre,Tienda.class);
						salir tarea=new salir();
						tarea.execute();
					}else if(recuadro(coordenadas[0], coordenadas[1], menufin[3])){
						corriendo=2;
						if(sonido){
							boton.play(idBoton, 0.4f,0.4f, 1, 0, 1f);
						}
						padre.finish();
					}
				}break;
			}
		}
		return true;
	}
	
	public boolean recuadro(float x, float y, Botones b){
		if(b.posX<x && b.posX + b.ancho>x && b.posY<y && b.posY + b. alto>y){
			return true;
		}else{
			return false;
		}
	}
	public boolean recuadro(float x, float y, Armas b){
		if(b.posX<x && b.posX + b.ancho>x && b.posY<y && b.posY + b. alto>y){
			return true;
		}else{
			return false;
		}
	}
	
	//----------------------------------------JUEGO-----------------------------------------
	
	//Crea una bala con los datos del arma y la añade a las balas disparadas.
	private void ActivaDisparo(Drawable dbala, double cenx, double ceny, int retardo,double angulo,double dmg,double radio,boolean area,double knockback,boolean mejgran,int pum){
		Personaje bala = new Personaje(this,dbala);
		bala.angulo = angulo;
		bala.cenX2=cenx;
		bala.cenY2=ceny;
		bala.cenX=(int)bala.cenX2;
		bala.cenY=(int)bala.cenY2;
		bala.dmg=dmg;
		bala.radio=radio;
		bala.knockback=knockback;
		bala.mejgran=mejgran;
		bala.incrementaPos(retardo);
		if(area){
			bala.area=true;
			bala.drawable2=around;
		}
		Vbalas.add(bala);
		if(sonido){
			boton.play(pum, 0.4f,0.4f, 1, 0, 1f);
		}
		balasdisp++;
	}

	//Actualizamos el desplazamiento de posicion del jugador, sus balas y enemigos.
	public synchronized void actualizaFisica(){
		long ahora = System.currentTimeMillis();
		// Physics advances at most once per PERIODO_PROCESO (80 ms); earlier calls from the game
		// thread return without changing anything.
		if (ultimoProceso + PERIODO_PROCESO > ahora) {
			return; // Todavia no debemos actualizar la fisica.
		}
		// Para una ejecucion en tiempo real calculamos retardo.
		retardo = (ahora - ultimoProceso) / PERIODO_PROCESO;
		ultimoProceso = ahora; // Para la proxima vez.
		//Las calaveras desaparecen al agotar su tiempo (dmg); si el enemigo puede revivir, vuelve a aparecer.
		if(muertes.size()>0){
			for(int i =0;i<muertes.size();i++){
				// Each tick lowers a skull's countdown; at zero the skull is dropped, and it first
				// respawns an enemy in place when libre was copied from the enemy's revivir flag.
				if(muertes.elementAt(i).dmg>0){
					muertes.elementAt(i).dmg--;
				}else{
					if(muertes.elementAt(i).libre){
						// A revived enemy keeps the position and heading of its skull and, unlike
						// the one it replaces, gives ganancia+3 coins.
						Enemigo enemy=new Enemigo(this,muertes.elementAt(i).bmp2,BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),4,1,7,1.0,anchopantalla,altopantalla);
						enemy.cenX2=muertes.elementAt(i).cenX2;
						enemy.cenY2=muertes.elementAt(i).cenY2;
						enemy.cenX=(int)enemy.cenX2;
						enemy.cenY=(int)enemy.cenY2;
						enemy.angulo=muertes.elementAt(i).angulo;
						enemy.valor = ganancia+3; 
						enemigos.add(enemy);
					}
					muertes.remove(i);
				}
			}
		}	
		//Actualizamos las animaciones.
		for(int i = 0;i<animacion.length;i++){
			if(animacion[i]!=null){
				animacion[i].actualizaAnimacion();
			}
		}
		//Actualizamos la posicion de los enemigos y comprobamos colisiones con el personaje.
		if(enemigos.size()>0){
			for(int i =0;i<enemigos.size();i++){
				enemigos.elementAt(i).incrementaPos(enemigos.elementAt(i).velocidad);
				//Comprobamos la colision con el personaje.
				if(colision(pej.cenX,pej.cenY,enemigos.elementAt(i).cenX2,enemigos.elementAt(i).cenY2,10)){
					vida.vida-=1;
					// Maps remaining life to a life-bar frame: with vidamax 8, acvida is 8/7 ≈
					// 1.143, so vida 7 gives (int)6.125 + 1 = 7 and vida 8 gives frame 8, the full
					// bar.
					vida.currentFrame = (int)((vida.vida)/vida.acvida)+1;
					// A vida of -100 marks an enemy that died by touching the player, so the check
					// below grants no coins and leaves no skull for it.
					enemigos.elementAt(i).vida = -100;
					if(vida.vida<=0){
						vida.currentFrame=0;
						// The stats must be saved while corriendo is still 0, because
						// guardarvalores writes nothing otherwise; the end menu is laid out and
						// the thread and wave timer stopped before corriendo switches to 1.
						guardarvalores();
						pantallafin();
						thread.detener();
						regresivo.cancel();
						corriendo=1;
						return;
					}
				}
				if(enemigos.elementAt(i).vida<=0){
					if(sonido){
						boton.play(idMuerte, 0.4f,0.4f, 1, 0, 1f);
					}
					// Only enemies killed by damage pay coins, count as eliminated and leave a
					// skull; contact deaths are just removed.
					if(enemigos.elementAt(i).vida!=-100){
						monedas+=enemigos.elementAt(i).valor;
						arraytexto[0] = Integer.toString(monedas);
						Personaje calavera = new Personaje(this,skull);
						calavera.angulo=enemigos.elementAt(i).angulo;
						calavera.cenX2=enemigos.elementAt(i).cenX2;
						calavera.cenY2=enemigos.elementAt(i).cenY2;
						calavera.cenX=(int)calavera.cenX2;
						calavera.cenY=(int)calavera.cenY2;
						calavera.libre = enemigos.elementAt(i).revivir;
						// For a skull, dmg is a countdown of physics ticks, not damage: 20 ticks
						// of at least 80 ms each keep it on screen for about 1.6 s or more.
						calavera.dmg = 20;
						calavera.bmp2 = enemigos.elementAt(i).bmp;
						muertes.add(calavera);
						enemigoselim++;
					}
					enemigos.remove(i);
				}
			}
		}
		//Actualizamos la posicion de las balas disparadas y comprobamos colisiones con los enemigos.
		for(int i =0;i < Vbalas.size();i++){
			//Actualizamos la posicion.
			if (Vbalas.elementAt(i).cenX<=anchopantalla&&Vbalas.elementAt(i).cenX>=0&&Vbalas.elementAt(i).cenY<=altopantalla&&Vbalas.elementAt(i).cenY>=0){
				// Bullets move 10 units plus the delay in periods per update; once off screen they
				// are marked for removal.
				Vbalas.elementAt(i).incrementaPos(10+retardo);
			}else{
				Vbalas.elementAt(i).libre=false;
			}
			//Comprobamos colisiones centro-centro con todos los enemigos vivos.
			for(int j = 0;j < enemigos.size();j++){
				if(Vbalas.elementAt(i).libre){
					//Comprobamos la colision con el enemigo.
					double cx = Vbalas.elementAt(i).cenX2;
					double cy = Vbalas.elementAt(i).cenY2;
					double cx2 = enemigos.elementAt(j).cenX2, cy2 = enemigos.elementAt(j).cenY2;
					if(colision(cx,cy,cx2,cy2,15)){
						// A negative step moves the hit enemy backwards along its heading by the
						// bullet's knockback.
						enemigos.elementAt(j).incrementaPos(-Vbalas.elementAt(i).knockback);
						Vbalas.elementAt(i).libre=false;
						//En caso de ser un arma convencional, aplicamos el daño.
						if(Vbalas.elementAt(i).radio==1){
							if(sonido){
								boton.play(idGolpe, 0.4f,0.4f, 1, 0, 1f);
							}
							enemigos.elementAt(j).vida -= Vbalas.elementAt(i).dmg; 
							dmgcausado+=Vbalas.elementAt(i).dmg;
						}//En caso de ser un arma de area de efecto comprobamos que personajes han entrado en su area, aplicamos el daño
						else{
							double rd=Vbalas.elementAt(i).radio;
							double dmg=Vbalas.elementAt(i).dmg;
							if(sonido){
								boton.play(idExarea, 0.4f,0.4f, 1, 0, 1f);
							}
							colisionarea(cx2, cy2, rd, dmg,Vbalas.elementAt(i).mejgran,Vbalas.elementAt(i).angulo);
						}
					}
				}				
			}
			if(!Vbalas.elementAt(i).libre){
				Vbalas.remove(i);
				i--; //La siguiente bala ocupa ahora esta posicion.
			}
		}
	}
	
	//Metodo llamado cuando el personaje muere.
	private void pantallafin(){
		menufin[0].posX=anchopantalla/4;
		menufin[0].posY=altopantalla/4;
		menufin[0].ancho1=anchopantalla/2;
		menufin[0].alto1=altopantalla/2;
		menufin[0].direccion=0;
		menufin[0].currentFrame=0;
		// The three end buttons are placed down the left side of the centred panel, which covers
		// the middle half of the screen; the coin and wave icons go to their right.
		menufin[1].posX=(menufin[0].ancho1-menufin[1].ancho*2)/3+menufin[0].posX;
		menufin[1].posY=(menufin[0].alto1-menufin[1].alto*3)/4+menufin[0].posY;
		menufin[1].direccion=0;
		menufin[1].currentFrame=0;
		menufin[2].posX=(menufin[0].ancho1-menufin[1].ancho*2)/3+menufin[0].posX;
		menufin[2].posY=(menufin[0].alto1-menufin[1].alto*3)*2/4+menufin[0].posY+menufin[1].alto;
		menufin[2].direccion=2;
		menufin[2].currentFrame=0;
		menufin[3].posX=(menufin[0].ancho1-menufin[1].ancho*2)/3+menufin[0].posX;
		menufin[3].posY=(menufin[0].alto1-menufin[1].alto*3)*3/4+menufin[0].posY+menufin[1].alto*2;
		menufin[3].direccion=1;
		menufin[3].currentFrame=0;
		animacion[0].cenX=(menufin[0].ancho1-menufin[1].ancho*2)*2/3+menufin[0].posX+menufin[1].ancho+animacion[0].ancho/2;
		animacion[0].cenY=(menufin[0].alto1-animacion[1].alto*2)/3+animacion[0].alto/2+menufin[0].posY;
		animacion[0].currentFrame=5;
		animacion[1].cenX=(menufin[0].ancho1-menufin[1].ancho*2)*2/3+menufin[0].posX+menufin[1].ancho+animacion[0].ancho/2;
		animacion[1].cenY=(menufin[0].alto1-animacion[1].alto*2)*2/3+animacion[0].alto/2+animacion[0].alto+menufin[0].posY;
		animacion[1].currentFrame=2;
		//Situamos las posicciones a las que tiene que situarse el texto de las animaciones.
		arraypos[0] = animacion[0].cenX+animacion[0].ancho;
		arraypos[1] = animacion[0].cenY+6;
		arraypos[2] = animacion[0].cenX+animacion[0].ancho;
		arraypos[3] = animacion[1].cenY+6;
		// On the end screen the second text shows enemies eliminated instead of the countdown.
		arraytexto[1] = Integer.toString(enemigoselim);
	}
	
	//Metodo que guarda todos los valores de las estadisticas en las preferencias.
	public void guardarvalores(){
		// Stats are added only while the game is running, so a call after the end menu appears
		// does not add them twice.
		if(corriendo==0){
			editor.putInt("monedas", preferencias.getInt("monedas", 0)+monedas);
			editor.putInt("monedastotal", preferencias.getInt("monedastotal", 0)+monedas);
			editor.putInt("enemigostotal", preferencias.getInt("enemigostotal", 0)+enemigoselim);
			if(preferencias.getInt("wavestotal", 0)<wavescurso){
				editor.putInt("wavestotal", wavescurso);
			}
			editor.putInt("balastotal", preferencias.getInt("balastotal", 0)+balasdisp);
			editor.putInt("dmgtotal", preferencias.getInt("dmgtotal", 0)+dmgcausado);
			editor.putInt("partidas", preferencias.getInt("partidas", 0)+1);
			editor.putInt("botiquines", arrayarma[5].cargador);
			editor.putInt("carmet", arrayarma[1].ncar);
			editor.putInt("carescop", arrayarma[2].ncar);
			editor.putInt("carbaz", arrayarma[3].ncar);
			editor.putInt("cargran", arrayarma[4].ncar);
			editor.putInt("balamet", arrayarma[1].cargador);
			editor.putInt("balaescop", arrayarma[2].cargador);
			editor.putInt("balabaz", arrayarma[3].cargador);
			editor.putInt("balagran", arrayarma[4].cargador);
			editor.commit();
		}
	}
	
	//Metodo que gestiona el area de efecto de las armas del tipo de area de efecto.
	synchronized private void colisionarea(double cx,double cy,double rd,double dmg,boolean atraer,double ang){
		for(int i=0;i<enemigos.size();i++){
			if(enemigos.elementAt(i)!=null){						
				double cenX = enemigos.elementAt(i).cenX2,cenY = enemigos.elementAt(i).cenY2;
				// The area radius is 15 px per unit of rd: bazooka default areabaz 30 gives rd 3
				// and 45 px, grenade areagran 45 gives rd 4 and 60 px.
				if (Math.hypot(cx-cenX,cy-cenY)<=15*rd){
					enemigos.elementAt(i).vida -= dmg;
					dmgcausado+=dmg;
					if(atraer){
						// With the grenade upgrade every enemy in range is pulled to the impact
						// point and turned to face opposite the bullet's direction.
						enemigos.elementAt(i).cenX2=cx;
						enemigos.elementAt(i).cenY2=cy;
						enemigos.elementAt(i).angulo=Math.PI+ang;
					}
				}
			}
		}
	}
	
	//Metodo que comprueba si dos centros estan a una distancia menor o igual que comp.
	private boolean colision(double cenX, double cenY,double cenX2, double cenY2,int comp){
		if(Math.hypot(cenX-cenX2, cenY-cenY2)<=comp){
			return true;
		}
		return false;		
	}
	
	//Metodo que dado un valor y un tipo introduce al azar enemigos en el array de enemigos.
	public void introducirenemigo(int valor,int sumavida){
		//Calculamos el Tipo de enemigo al azar.
		int elecc=(int) (7*Math.random());
		// Enemies spawn on a circle around the screen centre: on a 480 px tall screen with valor
		// 0, dist is 240 + 60 = 300 px.
		double dist=altopantalla/2 + altopantalla/8 + valor; //Distancia de la que aparecen los enemigos.
		switch(elecc){
			case 0:{
				//Generamos el nuevo objeto enemigo.
				Enemigo enemy=new Enemigo(this,BitmapFactory.decodeResource(getResources(),R.drawable.enemy5),BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),9,1,10+sumavida,0.8,anchopantalla,altopantalla);
				double angulo=2*Math.PI*Math.random();
				enemy.cenX2=Math.cos(angulo)*dist+anchopantalla/2;
				enemy.cenY2=Math.sin(angulo)*dist+altopantalla/2;
				enemy.cenX=(int)enemy.cenX2;
				enemy.cenY=(int)enemy.cenY2;
				// Turning the spawn angle by PI makes the enemy face and walk toward the centre.
				enemy.angulo=angulo-Math.PI;
				enemy.valor=ganancia+4;
				enemigos.add(enemy);
			}break;
			case 1:{
				//Generamos el nuevo objeto enemigo.
				Enemigo enemy=new Enemigo(this,BitmapFactory.decodeResource(getResources(),R.drawable.enemy1),BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),6,1,12+sumavida,0.6,anchopantalla,altopantalla);
				double angulo=2*Math.PI*Math.random();
				enemy.cenX2=Math.cos(angulo)*dist+anchopantalla/2;
				enemy.cenY2=Math.sin(angulo)*dist+altopantalla/2;
				enemy.cenX=(int)enemy.cenX2;
				enemy.cenY=(int)enemy.cenY2;
				enemy.angulo=angulo-Math.PI;
				enemy.valor=ganancia+3;
				enemigos.add(enemy);
			}break;
			case 2:{
				//Generamos el nuevo objeto enemigo.
				Enemigo enemy=new Enemigo(this,BitmapFactory.decodeResource(getResources(),R.drawable.enemy4),BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),8,1,10+sumavida,0.8,anchopantalla,altopantalla);
				double angulo=2*Math.PI*Math.random();
				enemy.cenX2=Math.cos(angulo)*dist+anchopantalla/2;
				enemy.cenY2=Math.sin(angulo)*dist+altopantalla/2;
				enemy.cenX=(int)enemy.cenX2;
				enemy.cenY=(int)enemy.cenY2;
				enemy.angulo=angulo-Math.PI;
				enemy.valor=ganancia+3;
				enemigos.add(enemy);
			}break;
			case 3:{
				//Generamos el nuevo objeto enemigo.
				Enemigo enemy=new Enemigo(this,BitmapFactory.decodeResource(getResources(),R.drawable.enemy6),BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),4,1,8+sumavida,1.1,anchopantalla,altopantalla);
				double angulo=2*Math.PI*Math.random();
				enemy.cenX2=Math.cos(angulo)*dist+anchopantalla/2;
				enemy.cenY2=Math.sin(angulo)*dist+altopantalla/2;
				enemy.cenX=(int)enemy.cenX2;
				enemy.cenY=(int)enemy.cenY2;
				enemy.angulo=angulo-Math.PI;
				enemy.valor=ganancia+4;
				enemigos.add(enemy);
			}break;
			case 4:{
				//Generamos el nuevo objeto enemigo.
				Enemigo enemy=new Enemigo(this,BitmapFactory.decodeResource(getResources(),R.drawable.enemy8),BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),4,1,8+sumavida,1.1,anchopantalla,altopantalla);
				double angulo=2*Math.PI*Math.random();
				enemy.cenX2=Math.cos(angulo)*dist+anchopantalla/2;
				enemy.cenY2=Math.sin(angulo)*dist+altopantalla/2;
				enemy.cenX=(int)enemy.cenX2;
				enemy.cenY=(int)enemy.cenY2;
				enemy.angulo=angulo-Math.PI;
				enemy.valor=ganancia+4;
				enemigos.add(enemy);
			}break;
			case 5:{
				//Generamos el nuevo objeto enemigo.
				Enemigo enemy=new Enemigo(this,BitmapFactory.decodeResource(getResources(),R.drawable.enemy9),BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),8,1,12+sumavida,0.6,anchopantalla,altopantalla);
				double angulo=2*Math.PI*Math.random();
				enemy.cenX2=Math.cos(angulo)*dist+anchopantalla/2;
				enemy.cenY2=Math.sin(angulo)*dist+altopantalla/2;
				enemy.cenX=(int)enemy.cenX2;
				enemy.cenY=(int)enemy.cenY2;
				enemy.angulo=angulo-Math.PI;
				enemy.valor=ganancia+4;
				enemigos.add(enemy);
			}break;
			case 6:{
				//Generamos el nuevo objeto enemigo.
				Enemigo enemy=new Enemigo(this,BitmapFactory.decodeResource(getResources(),R.drawable.enemy10),BitmapFactory.decodeResource(getResources(),R.drawable.vidaenemigo3),4,1,9+sumavida,0.7,anchopantalla,altopantalla);
				double angulo=2*Math.PI*Math.random();
				enemy.cenX2=Math.cos(angulo)*dist+anchopantalla/2;
				enemy.cenY2=Math.sin(angulo)*dist+altopantalla/2;
				enemy.cenX=(int)enemy.cenX2;
				enemy.cenY=(int)enemy.cenY2;
				enemy.angulo=angulo-Math.PI;
				// This type revives as a new enemy when its skull expires, and it gives no coins
				// itself.
				enemy.revivir=true;
				enemy.valor=0;
				enemigos.add(enemy);
			}break;
		} 
	}
	
	//Metodos de acceso y control.
	public void setIdioma(int idioma){
		this.idioma = idioma;
	}
	
	public void setPadre(Activity padre){
		this.padre=padre;
	}
	
	public void setSonido(Boolean sonido){
		this.sonido = sonido;
	}
	
	public void setEditor(Editor editor){
		this.editor = editor;
	}
	
	public void setPreferencias(SharedPreferences preferencias){
		this.preferencias = preferencias;
	}
	
	public ThreadJuego getThread() {
		return thread;
	}
	
	public void setmp(MediaPlayer mp) {
		this.mp = mp;
	}
	
	//Libera los sonidos cuando la actividad quita la vista al destruirse.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(boton!=null){
			boton.release();
		}
	}
	
	//---------------------------------------HILO------------------------------------------

	class ThreadJuego extends Thread{
		private boolean corriendo;
		private boolean pausa;
		
		public synchronized void pausar(){
			pausa = true;
		}

		public synchronized void reanudar(){
			pausa = false;
			notify();
		}
		
		/**
		 * A paused thread is woken so it can see corriendo false and leave its loop.
		 */
		public void detener(){
			corriendo = false;
			if(pausa) reanudar(); // Despertamos el hilo para que pueda acabar.
		}
		
	    public void run(){
	        corriendo = true;
	        while (corriendo){
	          actualizaFisica(); //Actualiza los valores del juego.
	          // The pause check runs after each physics step; the thread waits until reanudar
	          // notifies it.
	          synchronized (this){ //En reposo mientras el juego este pausado.
	            while(pausa){
	              try{
	                wait();
	              }catch (Exception e){}
	            }
	          }
	        }
	    }
	}
	//--------------------------------------CLASE TIEMPO-----------------------------------------
	
	public class Tiempo extends CountDownTimer{
		
		public Tiempo(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Waves are capped at 40, so enemy count, extra life and wave delay stop growing
			// there.
			if(wave>40){
				wave=40;
			}
			//Calculamos el numero de enemigos que apareceran.
			int enemn = wave/5+2;
			//Calculamos la vida sumada extra.
			int aumvida = wave/10;
			for(int i = 0;i < enemn;i++){
				// i*8 pushes each enemy of a wave 8 px further out so they do not spawn on top of
				// each other.
				introducirenemigo(i*8,aumvida);
			}
			//Definimos el tiempo con el que llamaremos a la siguiente llamada.
			int timenext = (wave/10)*1500+15000;
			wave++;
			wavescurso++;
			regresivo= new Tiempo(timenext,1000);
			regresivo.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The countdown text shows whole seconds left until the next wave.
			arraytexto[1] = Long.toString(millisUntilFinished/1000);
		}
	}
	
	//------------------------------------CLASE SALIR--------------------------------------------
	
	class salir extends AsyncTask<Void, Integer,Void>{
		
		private ProgressDialog progreso;
		
		protected void onPreExecute() {
			//Preparamos la barra de progreso.
			progreso = new ProgressDialog(contexto);
			progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progreso.setMessage("Cargando.");
			progreso.setCancelable(false);
	        progreso.setMax(100);
	        progreso.setProgress(0);
	        progreso.show();
			//La musica se para en el hilo de la interfaz.
			if(sonido){
				mp.stop();
			}
	    }

		protected Void doInBackground(Void... v) {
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
		
		protected void onProgressUpdate(Integer... porc) {
			 progreso.setProgress(porc[0]);
		}
		
		/**
		 * The game activity is finished only after the next activity has been started in the
		 * background.
		 */
		protected void onPostExecute(Void result) {
			progreso.dismiss();
			padre.finish();
		}

	 }
}
