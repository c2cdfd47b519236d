package cl.garsadex.pepsinometro;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int acepto=0x7f020000;
        public static final int acepto_hover=0x7f020001;
        public static final int cerrar_popup=0x7f020002;
        public static final int denunciar=0x7f020003;
        public static final int error=0x7f020004;
        public static final int facebook_icon=0x7f020005;
        public static final int fondo=0x7f020006;
        public static final int fondo_ranking=0x7f020007;
        public static final int foto=0x7f020008;
        public static final int foto_hover=0x7f020009;
        public static final int foto_publicada=0x7f02000a;
        public static final int galeria=0x7f02000b;
        public static final int galeria_hover=0x7f02000c;
        public static final int guarda_denuncia=0x7f02000d;
        public static final int guarda_imagen=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int instrucciones=0x7f020010;
        public static final int intro=0x7f020011;
        public static final int lata=0x7f020012;
        public static final int leer_condiciones=0x7f020013;
        public static final int leer_condiciones_hover=0x7f020014;
        public static final int loading2=0x7f020015;
        public static final int logo_pepsi75x75=0x7f020016;
        public static final int mis_pubicaciones=0x7f020017;
        public static final int pepno_sticker=0x7f020018;
        public static final int pepsi_sticker=0x7f020019;
        public static final int publicaciones=0x7f02001a;
        public static final int publicaciones_hover=0x7f02001b;
        public static final int ranking=0x7f02001c;
        public static final int ranking2=0x7f02001d;
        public static final int ranking_hover=0x7f02001e;
        public static final int separador=0x7f02001f;
        public static final int sf_camara=0x7f020020;
        public static final int sf_facebook=0x7f020021;
        public static final int sf_galeria=0x7f020022;
        public static final int share_fb=0x7f020023;
        public static final int share_tw=0x7f020024;
        public static final int subir_foto=0x7f020025;
        public static final int txt_sticker=0x7f020026;
        public static final int voto_pepno=0x7f020027;
        public static final int voto_pepsi=0x7f020028;
    }
    public static final class id {
        public static final int ListView01=0x7f06002a;
        public static final int ScrollView01=0x7f06001f;
        public static final int acepto_instrucciones=0x7f060025;
        public static final int bc=0x7f06006f;
        public static final int bf=0x7f060073;
        public static final int bg=0x7f060071;
        public static final int boton_camara=0x7f060070;
        public static final int boton_facebook=0x7f060074;
        public static final int boton_galeria=0x7f060072;
        public static final int btn_clear_credentials=0x7f060030;
        public static final int btn_post=0x7f06002e;
        public static final int btn_post2=0x7f06002f;
        public static final int button1=0x7f060000;
        public static final int cerrar_den=0x7f060079;
        public static final int cerrar_pub=0x7f060077;
        public static final int cerrar_sticker=0x7f06003a;
        public static final int denunciar=0x7f060006;
        public static final int fondo_ranking=0x7f060056;
        public static final int frameFondoRanking1=0x7f060053;
        public static final int gallery1=0x7f06003b;
        public static final int gallery_albums=0x7f06001a;
        public static final int gallery_lugares=0x7f060032;
        public static final int guarda_denuncia=0x7f060078;
        public static final int guarda_publicacion=0x7f060075;
        public static final int imageView1=0x7f060039;
        public static final int imageView2=0x7f060076;
        public static final int imageView3=0x7f060064;
        public static final int imgAmigo=0x7f06002b;
        public static final int img_ranking_lugar=0x7f06000f;
        public static final int img_vista_previa=0x7f06006a;
        public static final int lata=0x7f060003;
        public static final int latalataimg=0x7f060047;
        public static final int lay3=0x7f060029;
        public static final int layScroll1=0x7f06001d;
        public static final int layScroll2=0x7f06001e;
        public static final int lay_vista_previa=0x7f060069;
        public static final int layoutgalalbums1=0x7f060019;
        public static final int layoutgalalbums2=0x7f06001b;
        public static final int leer_condiciones=0x7f060027;
        public static final int linearAcepto1=0x7f060022;
        public static final int linearAcepto2=0x7f060024;
        public static final int linearCondiciones1=0x7f060023;
        public static final int linearCondiciones2=0x7f060026;
        public static final int linearDenunciar1=0x7f060004;
        public static final int linearDenunciar2=0x7f060005;
        public static final int linearFondoRanking1=0x7f060054;
        public static final int linearFondoRanking2=0x7f060055;
        public static final int linearFondoRanking_out=0x7f060051;
        public static final int linearFondoRanking_out2=0x7f060052;
        public static final int linearImgLugar1=0x7f060010;
        public static final int linearImgLugar2=0x7f060011;
        public static final int linearImgRankingLugar1=0x7f06000d;
        public static final int linearImgRankingLugar2=0x7f06000e;
        public static final int linearInstrucciones=0x7f060020;
        public static final int linearLata1=0x7f060001;
        public static final int linearLata2=0x7f060002;
        public static final int linearLayout1=0x7f060031;
        public static final int linearLayout2=0x7f060028;
        public static final int linearLugar1=0x7f060033;
        public static final int linearLugar2=0x7f060034;
        public static final int linearMisPubli1=0x7f06003c;
        public static final int linearMisPubli2=0x7f06003d;
        public static final int linearPepno1=0x7f060016;
        public static final int linearPepno2=0x7f060017;
        public static final int linearPepsi1=0x7f060013;
        public static final int linearPepsi2=0x7f060014;
        public static final int linearRanking2=0x7f060058;
        public static final int linearRankingDown1=0x7f06004e;
        public static final int linearRankingDown2=0x7f06004f;
        public static final int linearRankingUp1=0x7f06004b;
        public static final int linearRankingUp2=0x7f06004c;
        public static final int linearRanking_out=0x7f060057;
        public static final int linearTxtRanking1=0x7f060048;
        public static final int linearTxtRanking2=0x7f060049;
        public static final int linearVotoNo1=0x7f06000a;
        public static final int linearVotoNo2=0x7f06000b;
        public static final int linearVotoSi1=0x7f060007;
        public static final int linearVotoSi2=0x7f060008;
        public static final int linearaLata1=0x7f060045;
        public static final int linearaLata2=0x7f060046;
        public static final int linearaPepno1=0x7f060042;
        public static final int linearaPepno2=0x7f060043;
        public static final int linearaPepsi1=0x7f06003f;
        public static final int linearaPepsi2=0x7f060040;
        public static final int login_status=0x7f06002d;
        public static final int lp=0x7f060063;
        public static final int lugares_down=0x7f060050;
        public static final int lugares_up=0x7f06004d;
        public static final int marker_progress=0x7f060036;
        public static final int menu1=0x7f06007a;
        public static final int menu2=0x7f06007b;
        public static final int misPubli=0x7f06003e;
        public static final int pepnolataimg=0x7f060044;
        public static final int pepsilataimg=0x7f060041;
        public static final int popupImage=0x7f060038;
        public static final int popupLayout=0x7f060037;
        public static final int ranking2=0x7f060012;
        public static final int subir_foto=0x7f060066;
        public static final int textDescripcionLugar=0x7f060035;
        public static final int textPepno=0x7f060018;
        public static final int textPepsi=0x7f060015;
        public static final int textView1=0x7f060059;
        public static final int textView10=0x7f060062;
        public static final int textView2=0x7f06005a;
        public static final int textView3=0x7f06005b;
        public static final int textView4=0x7f06005c;
        public static final int textView5=0x7f06005d;
        public static final int textView6=0x7f06005e;
        public static final int textView7=0x7f06005f;
        public static final int textView8=0x7f060060;
        public static final int textView9=0x7f060061;
        public static final int textoInstrucciones=0x7f060021;
        public static final int textogal1=0x7f06001c;
        public static final int thumbs_down=0x7f06006e;
        public static final int thumbs_up=0x7f06006c;
        public static final int tpno=0x7f06006d;
        public static final int tpsi=0x7f06006b;
        public static final int ts=0x7f060067;
        public static final int tsf=0x7f060065;
        public static final int txtNombre=0x7f06002c;
        public static final int txt_ranking=0x7f06004a;
        public static final int txt_sticker=0x7f060068;
        public static final int voto_pepno=0x7f06000c;
        public static final int voto_pepsi=0x7f060009;
    }
    public static final class layout {
        public static final int browsepicture=0x7f030000;
        public static final int galeria_ranking_lugar=0x7f030001;
        public static final int galeriaalbums=0x7f030002;
        public static final int galeriafotos=0x7f030003;
        public static final int instrucciones_lugar=0x7f030004;
        public static final int listaamigos=0x7f030005;
        public static final int listaamigos_row=0x7f030006;
        public static final int main=0x7f030007;
        public static final int main_fb=0x7f030008;
        public static final int pepsi_lugares=0x7f030009;
        public static final int popup_cargando=0x7f03000a;
        public static final int popupfoto=0x7f03000b;
        public static final int post_sticker_lugares=0x7f03000c;
        public static final int publicaciones_lugar=0x7f03000d;
        public static final int ranking_lugar=0x7f03000e;
        public static final int ranking_lugar_menu=0x7f03000f;
        public static final int sticker_lugares=0x7f030010;
        public static final int subir_foto_lugar=0x7f030011;
        public static final int votacion_galeria_lugares=0x7f030012;
    }
    public static final class menu {
        public static final int main=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class styleable {
        /** Attributes that can be used with a Galeria.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Galeria_android_galleryItemBackground cl.garsadex.pepsinometro:android_galleryItemBackground}</code></td><td></td></tr>
           </table>
           @see #Galeria_android_galleryItemBackground
         */
        public static final int[] Galeria={
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #Galeria} array.
          @attr name android:galleryItemBackground
        */
        public static final int Galeria_android_galleryItemBackground=0;
        /** Attributes that can be used with a HelloGallery.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #HelloGallery_android_galleryItemBackground cl.garsadex.pepsinometro:android_galleryItemBackground}</code></td><td></td></tr>
           </table>
           @see #HelloGallery_android_galleryItemBackground
         */
        public static final int[] HelloGallery={
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #HelloGallery} array.
          @attr name android:galleryItemBackground
        */
        public static final int HelloGallery_android_galleryItemBackground=0;
    }
}
