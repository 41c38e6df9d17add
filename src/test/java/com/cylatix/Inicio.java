package com.cylatix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the backend stand-in and the app's LAUNCHER activity under Robolectric; prints what
 * the screen shows and saves it as target/inicio.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio extends TesteApp {

    @Test
    public void iniciar() throws Exception {
        Activity tela = abrirPeloLauncher();
        esperar(() -> true);

        View raiz = tela.getWindow().getDecorView();
        System.out.println("Tela " + tela.getClass().getSimpleName() + ": " + textos(raiz));
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        File png = new File("target/inicio.png");
        try (FileOutputStream saida = new FileOutputStream(png)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem da tela: " + png.getAbsolutePath());
    }
}
