/*
 * Stand-in for the app's server, which can't be had here: a small working replacement. An HTTP server
 * on 127.0.0.1 at the port of rest.properties answers every path the app's services send
 * (rest.project/rs/<service>/<action>/...), the image paths and the terms page, from one in-memory
 * store (Loja) fed by the app's own requests and by the seed file backend-seed.json.
 * Started in-process by tests, or on its own: Backend.main.
 */
package com.cylatix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class Backend {

    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final HttpServer servidor;
    private final String projeto;
    private final Loja loja;
    private final List<String> pedidos = Collections.synchronizedList(new ArrayList<String>());

    private Backend(int porta, String projeto) throws IOException {
        this.projeto = projeto;
        this.loja = new Loja();
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", this::atender);
        servidor.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the stand-in at the address of the app's rest.properties. */
    public static Backend iniciar() throws IOException {
        Properties rest = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/rest.properties")) {
            rest.load(in);
        }
        URI ip = URI.create(rest.getProperty("rest.ip"));
        Backend backend = new Backend(ip.getPort(), rest.getProperty("rest.project"));
        backend.servidor.start();
        return backend;
    }

    public void parar() {
        servidor.stop(0);
    }

    public Loja getLoja() {
        return loja;
    }

    /** Each request received, as "GET usuario/carregar/1" or "POST usuario/novo {json}". */
    public List<String> getPedidos() {
        synchronized (pedidos) {
            return new ArrayList<String>(pedidos);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend backend = iniciar();
        System.out.println("Backend stand-in on " + backend.servidor.getAddress());
    }

    private void atender(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getRawPath();
            String corpo = ler(troca.getRequestBody());
            if (caminho.equals("/pages/termos/termos.jsf")) {
                enviar(troca, 200, "text/html; charset=utf-8", Loja.TERMOS.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String prefixo = "/" + projeto + "/rs/";
            if (!caminho.startsWith(prefixo)) {
                enviar(troca, 404, "text/plain", new byte[0]);
                return;
            }
            List<String> partes = new ArrayList<String>();
            for (String parte : caminho.substring(prefixo.length()).split("/")) {
                // a path's "+" is itself, not a space
                partes.add(URLDecoder.decode(parte.replace("+", "%2B"), "UTF-8"));
            }
            String rota = partes.get(0) + "/" + (partes.size() > 1 ? partes.get(1) : "");
            List<String> args = partes.subList(Math.min(2, partes.size()), partes.size());
            Object resposta;
            if (rota.equals("post/infoUrl")) {
                // reads the linked page, which may be served here too: outside the store's lock
                resposta = Loja.infoUrl(args.get(0));
            } else if (rota.equals("usuario/uploadFotoAvatarFacebook")) {
                // reads the picture, which may be served here too: outside the store's lock
                resposta = loja.avatarFacebook(corpo);
            } else {
                synchronized (loja) {
                    resposta = loja.responder(rota, args, corpo);
                }
            }
            // recorded once the store has handled it
            pedidos.add(troca.getRequestMethod() + " " + caminho.substring(prefixo.length()) + (corpo.isEmpty() ? "" : " " + corpo));
            if (resposta instanceof byte[]) {
                enviar(troca, 200, "image/jpeg", (byte[]) resposta);
            } else if (resposta == Loja.SEM_IMAGEM) {
                enviar(troca, 404, "text/plain", new byte[0]);
            } else {
                Map<String, Object> envelope = new LinkedHashMap<String, Object>();
                Loja.Recusa recusa = resposta instanceof Loja.Recusa ? (Loja.Recusa) resposta : null;
                envelope.put("sucesso", recusa == null);
                envelope.put("descricao", recusa == null ? null : recusa.descricao);
                envelope.put("dados", recusa == null ? resposta : null);
                enviar(troca, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(envelope));
            }
        } catch (Exception e) {
            e.printStackTrace();
            enviar(troca, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String ler(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void enviar(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }
}
