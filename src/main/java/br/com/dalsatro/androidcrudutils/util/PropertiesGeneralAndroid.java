package br.com.dalsatro.androidcrudutils.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * Classe utilitaria para obter informacoes de arquivo properties
 *
 */
public class PropertiesGeneralAndroid {

	/**
	 * obtem um Properties. Util para obter Properties que possui outros arquivo properties
	 * 
	 * @param context Context padrao do Android
	 * @param properties nome do arquivo.properties
	 * @return Properties carregado; vazio se o arquivo nao for encontrado.
	 */
	public static Properties getProperties(Context context, final String properties) {
		Properties prop = null;
		try {
			// Created before the asset is opened, so a missing or unreadable file yields an empty
			// Properties rather than null.
			prop = new Properties();
			
			AssetManager am = context.getAssets();
			// Appends the extension: "config" opens config.properties at the assets root.
			InputStream in = am.open(properties + ".properties");
			
			prop.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}
	
	/**
	 * obtem um valor no Properties a partir de uma key
	 *
	 * @param context Context padrao do Android
	 * @param propKey nome do arquivo.properties
	 * @param key key a ser consultada
	 */
	public static String getKey(Context context, final String propKey, final String key) {
		// Null when the key is absent or the file could not be loaded.
		String value = null;
		try {
			value = getProperties(context, propKey).getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
