/*
 * Runs one JSON call to a REST endpoint with Volley, inside an AsyncTask that adds a setup hook
 * and a delayed progress dialog. A subclass sets mostrarProgress, mensagemProgress and preProcess,
 * then calls execute(callback, path, body, method, resultClass). onPreExecute schedules the
 * dialog, and doInBackground runs the hook and queues the request. Volley's listeners then parse
 * the reply into a JsonContainer plus an optional typed dados, cancel or dismiss the dialog and
 * call the callback.
 */
package com.cylatix.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import br.com.dalsatro.androidcrudutils.util.PropertiesGeneralAndroid;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylatix.R;
import com.cylatix.util.VolleySingleton;
import com.cylatix.util.VolleyTimeout;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class RestService extends AsyncTask<Object, String, Void> {
    private RequestQueue queue;
    /**
     * Read both when the delayed dialog fires and when a reply arrives; false by default.
     */
    protected boolean mostrarProgress;
    protected Context context;
    private ProgressDialog progress;
    private Handler buscaDelay;
    protected String mensagemProgress;
    protected RestServicePreProcessListener preProcess;
    private String urlBase;
    /**
     * Kept so tryAgain can resend the same call.
     */
    private Object[] params;

    public RestService(Context context, String servico) {
        this.context = context;
        this.urlBase = getUrlWS(context, servico);
        queue = VolleySingleton.getInstance(context).getRequestQueue();
        mensagemProgress = context.getText(R.string.carregando).toString();
        // Handler() binds to the looper of the constructing thread, so instances must be built on
        // a thread that has one, such as the main thread.
        buscaDelay = new Handler();

    }

    @Override
    protected Void doInBackground(Object... params) {
        this.params = params;
        execute();
        return null;
    }

    private void execute() {
        try {
            if (this.preProcess != null) {
                this.preProcess.process();
                // Cleared after one run, so a retry through tryAgain does not repeat it.
                this.preProcess = null;
            }

            final RestServiceListener callback = (RestServiceListener) params[0];

            JSONObject json = null;
            int metodo = Request.Method.GET;
            // Only POST sends a body: Jackson writes the object to text, which is parsed back into
            // the JSONObject that JsonObjectRequest takes. Any other or null method is sent as GET
            // with no body.
            if (params[3] != null && params[3].equals(ServiceMethodEnum.POST)) {
                ObjectMapper mapper = new ObjectMapper();
                String jsonStr = mapper.writeValueAsString(params[2]);
                json = new JSONObject(jsonStr);
                metodo = Request.Method.POST;
            }

            // E.g. base ".../rs/post/" plus "carregarPost/5/9".
            String url = this.urlBase + params[1];
            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(metodo, url, json, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String resp = response.toString();
                        ObjectMapper mapper = new ObjectMapper();
                        JsonContainer retorno = mapper.readValue(resp, JsonContainer.class);
                        Object o = null;
                        // With four arguments o stays null. String yields dados as text, Boolean
                        // casts it, and any other class is read by Jackson from the JSON text of
                        // dados. A reply without dados throws here, so the callback is skipped.
                        if (params.length > 4) {
                            if (params[4] == String.class || params[4] == Boolean.class) {
                                if (params[4] == String.class)
                                    o = response.get("dados").toString();
                                else if (params[4] == Boolean.class)
                                   o = (Boolean) response.get("dados");
                            }
                            else
                                o = mapper.readValue(response.get("dados").toString(), (Class) params[4]);
                        }

                        // onPreExecute has already created the dialog, so it can be dismissed even
                        // if it was never shown.
                        if (mostrarProgress) {
                            progress.dismiss();

                        }
                        buscaDelay.removeCallbacks(buscar);
                        if (callback != null)
                            callback.processCallback(retorno, o);
                    } catch (Exception e) {
                        e.printStackTrace();
                        buscaDelay.removeCallbacks(buscar);
                        if (mostrarProgress)
                            progress.dismiss();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(context, "No internet Access, Check your internet connection.", Toast.LENGTH_SHORT).show();
                        // Each failed retry comes back here, so while there is no connection the
                        // call is resent every 2 seconds.
                        new Handler().postDelayed(tryAgain, 2000);
                    }

                    // The delayed dialog is cancelled too, so an error in under a second never shows
                    // it.
                    buscaDelay.removeCallbacks(buscar);
                    if (mostrarProgress) {
                        progress.dismiss();
                    }
                }
            });

            jsonObjRequest.setRetryPolicy(VolleyTimeout.recuperarTimeout());
            queue.add(jsonObjRequest);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the dialog one second after onPreExecute unless a reply removed it first. Any failure
     * to show it is ignored.
     */
    private Runnable buscar = new Runnable() {
        @Override
        public void run() {
            if (mostrarProgress) {
                try {
                    progress.setCanceledOnTouchOutside(false);
                    progress.setMessage(mensagemProgress);
                    progress.show();
                } catch (Exception e) {

                }
            }
        }
    };

    private Runnable tryAgain = new Runnable() {
        @Override
        public void run() {
            execute();
        }
    };

    /**
     * Runs on the thread that called execute, before doInBackground.
     */
    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);
        buscaDelay.postDelayed(buscar, 1000);
    }

    /**
     * doInBackground returns once the request is queued, and results arrive through Volley's
     * listeners instead.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
    }

    public String getUrlBase() {
        return this.urlBase;
    }

    public static String getUrlWS(Context context, String servico) {
        // E.g. rest.ip "<ip>", rest.project "<proj>" and service "post" give
        // "<ip>/<proj>/rs/post/". Paths passed to execute are appended to this.
        return PropertiesGeneralAndroid.getKey(context, "rest", "rest.ip") + "/" + PropertiesGeneralAndroid.getKey(context, "rest", "rest.project") + "/rs/" + servico + "/";
    }
}
