/*
 * Wraps EntityManagerLite CRUD calls for one entity class. The constructor records the class, the
 * Android context and the debug flag. When that class carries PropertieSQL, it also loads the
 * named asset properties once. Each operation then builds a fresh EntityManagerLite from those
 * same four values and forwards to it, so no manager outlives a call. Exceptions from the manager
 * pass through unchanged.
 */
package br.com.dalsatro.androidcrudutils.business;

import android.content.Context;

import br.com.dalsatro.androidcrudutils.annotation.PropertieSQL;
import br.com.dalsatro.androidcrudutils.util.PropertiesGeneralAndroid;
import br.com.dalsatro.sqliteutils.business.EntityManagerLite;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GeneralBusinessLite<BEAN> {
    
    /**
     * Stays null when the class lacks PropertieSQL, and that null is what each manager built here
     * receives.
     */
    private Properties properties;
    private Class<?> klass;
    private Context context;
    /**
     * False unless the three-argument constructor is used.
     */
    private boolean debug;

    public GeneralBusinessLite(final Class<?> klass, Context context) {
        this.klass =klass;
        this.context = context;
        loadProperties();
    }

    public GeneralBusinessLite(final Class<?> klass, Context context, final boolean debug) {
        this.klass =klass;
        this.context = context;
        this.debug = debug;
        loadProperties();
    }

    /**
     * Must run after klass and context are set, because the asset is read through this context.
     */
    private void loadProperties() {
        //Verifica Properties
        if (this.klass.isAnnotationPresent(PropertieSQL.class)) {
            // getProperties catches open and load failures, so a missing asset gives an empty
            // Properties object, not an exception.
            this.properties = PropertiesGeneralAndroid.getProperties(this.context, this.klass.getAnnotation(PropertieSQL.class).nome());
        }
    }

    public void insert(BEAN bean) throws Exception {

        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        dao.insert(bean);
    }

    public List<BEAN> list() throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        return dao.list();
    }

    public List<BEAN> list(Map<String, Object> parametros) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        return dao.list(parametros);
    }

    public List<BEAN> list(Map<String, Object> parametros, String raizPropertie) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        return dao.list(parametros, raizPropertie);
    }

    public void update(BEAN bean) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        dao.update(bean);
    }

    public BEAN retrieve(long id) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        return dao.retrieve(id);
    }

    public BEAN retrievePorPK(long id) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        return dao.retrievePorPK(id);
    }

    /**
     * Forwards to the manager's no-argument retrieve.
     */
    public BEAN retrievePrimeiro() throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, debug, this.properties);
        return dao.retrieve();
    }

    /**
     * Returns the first row that dao.list finds for parametros, or null when none match. A null or
     * empty map is rejected before any manager is built.
     */
    public BEAN retrieve(Map<String, Object> parametros) throws Exception {
        if (parametros == null) {
            throw new IllegalArgumentException("parametros e null");
        }

        if (parametros.isEmpty()) {
            throw new IllegalArgumentException("E necessario ao menos um parametro no Map de parametros para carregar o objeto");
        }

        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, this.debug, this.properties);
        List<BEAN> listBean = dao.list(parametros);

        BEAN bean = null;
        if (!listBean.isEmpty()) {
            bean = listBean.get(0);
        }

        return bean;
    }

    public void delete(BEAN bean) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, this.debug, this.properties);
        dao.delete(bean);
    }

    public void delete(long id) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, this.klass, this.debug, this.properties);
        dao.delete(id);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Counts rows for the class passed in, not the bound one, yet still uses this instance's
     * properties and debug flag.
     */
    public long list(final Class<?> klass) throws Exception {
        EntityManagerLite<BEAN> dao = new EntityManagerLite<BEAN>(this.context, klass, debug, this.properties);
        return dao.count(klass);
    }
}
