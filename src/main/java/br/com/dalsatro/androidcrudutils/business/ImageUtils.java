package br.com.dalsatro.androidcrudutils.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Camada de negocio para controle de imagens
 *
 */
public class ImageUtils {

	
	public static final int MEDIA_TYPE_IMAGE = 1;
	
	/**
 	 * Metodo que cria um Bitmap de uma array de Byte.
	 * 
     * @param dados byte Array de dados
   	 * @throws Exception
     */	
	public static Bitmap gerarBitmap(final byte[] dados) throws Exception {
		return BitmapFactory.decodeByteArray(dados, 0, dados.length);
	}	
	
	/**
 	 * Metodo que cria um Bitmap de um arquivo.
	 * 
     * @param path nome/url do arquivo
   	 * @throws Exception
     */	
	public static Bitmap gerarBitmap(final String path, Context context) throws Exception {
		// Throws if the file cannot be read; returns null when the bytes do not decode as an
		// image.
		byte[] byteArray = ImageUtils.gerarDados(path, context);
	    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		return bitmap;
	}	
	
	/**
	 * Gera uma array de Byte Image que foi lido de um arquivo.
	 * 
	 * @param path nome/url do arquivo
	 * @return dados bytes lidos do arquivo
	 * @param context context atual
	 * @throws Exception
	 */
	public static byte[] gerarDados(final String path, Context context) throws Exception {
		
		// Paths are relative to the app's external files directory, so "img/a.png" resolves to
		// that directory plus /img/a.png.
		String pathBase = context.getExternalFilesDir(null) + File.separator + path;
			
	    //init array with file length
	    File file = new File(pathBase);
	    // The length is taken before opening; for a missing file it is 0 and FileInputStream then
	    // throws FileNotFoundException.
	    byte [] byteArray = new byte [(int) file.length()];
	    FileInputStream fis = new FileInputStream(file);
	    BufferedInputStream bis = new BufferedInputStream(fis);
	    int b = -1;
	    int bytesread = 0;
	    while ((b = bis.read()) != -1) {
	      byteArray[bytesread++] = (byte) b;
	    }
	    bis.close();
		return byteArray;
	}	
	
	/**
	 * Grava um arquivo com Compress.
	 * 
	 * @param dados array de dados
	 * @param path nome/url do arquivo
	 * @throws Exception
	 */
	public static void gravarArquivoComTratamento(final byte[] dados, final String path,  final String nomeArquivo,final Context context) throws Exception {
		// Uses inSampleSize 2 and quality 50.
		gravarArquivoComTratamento(dados, path, nomeArquivo, 2, 50, context);
	}

	/**
	 * Grava um arquivo com Reduce, Compress
	 * 
	 * @param dados array de dados
	 * @param path nome/url do arquivo
	 * @param tamanho tamano da imagem
	 * @param qualidade qualidade de compressao da imagem
	 * @param context context atual
	 * @throws Exception
	 */
    public static void gravarArquivoComTratamento(final byte[] dados, final String path, final String nomeArquivo, final int tamanho, final int qualidade, final Context context) throws Exception {

    	String pathBase = context.getExternalFilesDir(null) + File.separator + path;
		
        File mediaStorageDir = new File(pathBase);
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + nomeArquivo);

        // exists() short-circuits mkdirs(). If the directory is missing and cannot be created, the
        // failure is only logged: nothing is written and nothing is thrown.
        if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()) {
        	Log.d("DalsaTro Crud Utils Android", "failed to create directory");
        }else{	
            // Carregando o bitmap com REDUCE
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves each side, so a 1000x800 image is stored as 500x400; a value
            // of 1 or less keeps full size.
            options.inSampleSize = tamanho;
            Bitmap myImage = BitmapFactory.decodeByteArray(dados, 0, dados.length, options);
            
            // Overwrites any existing file with this name. Output is always PNG, which is
            // lossless, so qualidade does not change it.
            FileOutputStream fileOutputStream = new FileOutputStream(mediaFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            // Grava com PNG
            myImage.compress(Bitmap.CompressFormat.PNG, qualidade, bos);
            bos.flush();
            bos.close();                
        }       
    }	

	/**
	 * Grava um arquivo.
	 * 
	 * @param dados
	 * @param path
	 * @param context
	 * @throws Exception
	 */
    public static void gravarArquivo(final byte[] dados, final String path,  final String nomeArquivo,final Context context) throws Exception {
    	
    	String pathBase = context.getExternalFilesDir(null) + File.separator + path;
		
        File mediaStorageDir = new File(pathBase);
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + nomeArquivo);
        
        // Same directory rule as above; otherwise dados are written byte for byte, replacing any
        // existing file.
        if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()) {
        	Log.d("DalsaTro Crud Utils Android", "failed to create directory");
        }else{	
        	
            FileOutputStream fileOutputStream = new FileOutputStream(mediaFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            
            bos.write(dados);
            bos.flush();
            bos.close();        		
        }
    }
	
    /**
     * Verifica a existencia de um arquivo.
     * 
     * @param path nome/url do arquivo
     * @param context contexto atual
     * @return boolean se existe ou nao arquivo
     */
    public static boolean verificarArquivo(final String path,  final Context context) {
		String pathBase = context.getExternalFilesDir(null) + File.separator + path;
    	// Also true when the path names a directory.
    	File arquivo = new File(pathBase);
    	return arquivo.exists();
    }
    
	/**
	 *  Remove o arquivo
	 */
	public static boolean removerArquivo(final String path,  final Context context) throws Exception {
		String pathBase = context.getExternalFilesDir(null) + File.separator + path;
		
        File mediaStorageDir = new File(pathBase);
        boolean isRemovido = false;
        // Returns false when nothing exists at the path or delete fails; a directory is removed
        // only if empty.
        if (mediaStorageDir.exists()) {
        	isRemovido = mediaStorageDir.delete();
        }
		return isRemovido;
	}
}
