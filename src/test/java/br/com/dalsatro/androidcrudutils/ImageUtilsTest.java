/*
 * Writes PNG bytes through ImageUtils, checks the file exists, that reading returns the same
 * bytes, and that decoding keeps the size. It then compares a plain write with the treated write,
 * deletes a file, and decodes a bitmap straight from bytes.
 */
package br.com.dalsatro.androidcrudutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.dalsatro.androidcrudutils.business.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * NATIVE graphics mode makes Robolectric compress and decode real pixels, so widths read back are
 * true image sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills a bitmap with one colour and encodes it as PNG; PNG is lossless, so the quality value
     * does not change the pixels.
     */
    private static byte[] png(int largura, int altura) {
        Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        imagem.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void gravaLeReduzEApagaArquivosDeImagem() throws Exception {
        byte[] dados = png(40, 20);
        // The folder and file name given separately here are later read back as the joined
        // relative path "img/a.png".
        ImageUtils.gravarArquivo(dados, "img", "a.png", context);
        assertTrue(ImageUtils.verificarArquivo("img/a.png", context));
        assertArrayEquals(dados, ImageUtils.gerarDados("img/a.png", context));
        assertEquals(40, ImageUtils.gerarBitmap("img/a.png", context).getWidth());

        // For this 40×20 image the treated write yields a bitmap 20 wide, where the plain write
        // kept 40.
        ImageUtils.gravarArquivoComTratamento(dados, "img", "b.png", context);
        assertEquals(20, ImageUtils.gerarBitmap("img/b.png", context).getWidth());

        // removerArquivo returns true once the file is deleted, and the file is then no longer
        // found.
        assertTrue(ImageUtils.removerArquivo("img/a.png", context));
        assertFalse(ImageUtils.verificarArquivo("img/a.png", context));
    }

    @Test
    public void criaOBitmapDosBytes() throws Exception {
        Bitmap imagem = ImageUtils.gerarBitmap(png(12, 8));
        assertEquals(12, imagem.getWidth());
        assertEquals(8, imagem.getHeight());
    }
}
