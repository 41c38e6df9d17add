/*
 * The backend stand-in's one in-memory store and its rules (part of the stand-in for the app's
 * server; see Backend). Every reply is computed from what the app sent before and from the seed file.
 */
package com.cylatix.backend;

import com.cylatix.busca.ResultadoBusca;
import com.cylatix.busca.TipoResultadoBuscaEnum;
import com.cylatix.chat.Chat;
import com.cylatix.chat.Mensagem;
import com.cylatix.chat.MensagemStatus;
import com.cylatix.chat.TipoChat;
import com.cylatix.comentario.Comentario;
import com.cylatix.configuracao.Configuracao;
import com.cylatix.denuncia.Denuncia;
import com.cylatix.endereco.Endereco;
import com.cylatix.galera.GaleraDashboard;
import com.cylatix.grupo.ConviteGrupo;
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.UsuarioGrupo;
import com.cylatix.interesse.Interesse;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.interesse.UsuarioInteresse;
import com.cylatix.notificacao.Notificacao;
import com.cylatix.notificacao.TipoRemetenteEnum;
import com.cylatix.pergunta.Pergunta;
import com.cylatix.pergunta.Resposta;
import com.cylatix.pergunta.RespostaUsuario;
import com.cylatix.pessoa.Pessoa;
import com.cylatix.post.InfoUrl;
import com.cylatix.post.Post;
import com.cylatix.post.TipoPostEnum;
import com.cylatix.usuario.FotoUpload;
import com.cylatix.usuario.InfoNotificacao;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioSeguidor;
import com.cylatix.usuario.UsuarioTipoExp;
import com.cylatix.util.ImagemInfo;

import org.codehaus.jackson.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Loja {

    /** A refused request: sucesso false and the name of the string resource that tells why. */
    static final class Recusa {
        final String descricao;

        Recusa(String descricao) {
            this.descricao = descricao;
        }
    }

    static final Object SEM_IMAGEM = new Object();

    static final String TERMOS = "<html><head><meta charset=\"utf-8\"><title>Termos de uso</title></head>"
            + "<body><h1>Termos de uso</h1><p>Ao usar o Cylatix você concorda em respeitar as outras pessoas"
            + " e em publicar apenas o que tem direito de compartilhar.</p></body></html>";

    static final int POR_PAGINA = 10;
    static final int MENSAGENS_POR_PAGINA = 20;
    static final int CHATS_RECENTES = 6;
    private static final Pattern TAG = Pattern.compile("!([^ !]+)");
    private static final String FORMATO_DATA = "yyyyMMddHHmmssSSSZ";

    private int sequencia;

    public final Map<String, Usuario> usuarios = new LinkedHashMap<String, Usuario>();
    public final Map<String, Set<String>> seguindo = new HashMap<String, Set<String>>();
    public final Map<String, InfoNotificacao> infoNotificacao = new HashMap<String, InfoNotificacao>();
    public final Map<String, Interesse> interesses = new LinkedHashMap<String, Interesse>();
    public final List<Post> posts = new ArrayList<Post>();
    /** post id to (user id to weight, 1 or -1). */
    public final Map<String, Map<String, Integer>> pesos = new HashMap<String, Map<String, Integer>>();
    public final List<Comentario> comentarios = new ArrayList<Comentario>();
    public final Map<String, Grupo> grupos = new LinkedHashMap<String, Grupo>();
    /** group id to (member id to visits); the first member is the leader. */
    public final Map<String, Map<String, Integer>> membros = new HashMap<String, Map<String, Integer>>();
    public final Map<String, Chat> chats = new LinkedHashMap<String, Chat>();
    public final Map<String, Set<String>> participantes = new HashMap<String, Set<String>>();
    public final Map<String, String> grupoDoChat = new HashMap<String, String>();
    public final List<Mensagem> mensagens = new ArrayList<Mensagem>();
    public final List<Notificacao> notificacoes = new ArrayList<Notificacao>();
    public final Map<String, String> destinatario = new HashMap<String, String>();
    public final List<Pergunta> perguntas = new ArrayList<Pergunta>();
    public final Map<String, Set<String>> respondidas = new HashMap<String, Set<String>>();
    public final List<Denuncia> denuncias = new ArrayList<Denuncia>();
    public final List<Configuracao> configuracoes = new ArrayList<Configuracao>();
    /** Uploaded images by path kind and id: "avatar/1", "post/3", "grupo/5", "chat/7". */
    public final Map<String, byte[]> imagens = new HashMap<String, byte[]>();

    Loja() {
        try {
            JsonNode semente = Backend.JSON.readTree(new File("stubs/backend/backend-seed.json"));
            for (Interesse interesse : Backend.JSON.readValue(semente.get("interesses"), Interesse[].class)) {
                interesses.put(interesse.getChave(), interesse);
            }
            perguntas.addAll(Arrays.asList(Backend.JSON.readValue(semente.get("perguntas"), Pergunta[].class)));
            configuracoes.addAll(Arrays.asList(Backend.JSON.readValue(semente.get("configuracoes"), Configuracao[].class)));
        } catch (Exception e) {
            throw new IllegalStateException("backend-seed.json", e);
        }
    }

    private String novoId() {
        return String.valueOf(++sequencia);
    }

    private static <T> T ler(String corpo, Class<T> classe) throws Exception {
        return Backend.JSON.readValue(corpo, classe);
    }

    Object responder(String rota, List<String> a, String corpo) throws Exception {
        switch (rota) {
            // usuario
            case "usuario/novo": return novo(ler(corpo, Usuario.class));
            case "usuario/login": return login(ler(corpo, Usuario.class));
            case "usuario/loginFB": return loginFB(ler(corpo, Usuario.class));
            case "usuario/carregar": case "pessoa/carregar": return usuario(a.get(0));
            case "usuario/atualizar": return atualizar(ler(corpo, Usuario.class));
            case "usuario/atualizarInfoNotificacao": return atualizarInfoNotificacao(ler(corpo, InfoNotificacao.class));
            case "usuario/atualizarExp": return atualizarExp(ler(corpo, UsuarioTipoExp.class));
            case "usuario/atualizarInfoLocal": return atualizarInfoLocal(ler(corpo, Usuario.class));
            case "usuario/uploadFotoAvatar": return uploadFotoAvatar(ler(corpo, FotoUpload.class));
            case "usuario/interesses": return usuario(a.get(0)) == null ? null : usuario(a.get(0)).getInteresses();
            case "usuario/adicionarSeguindo": return seguir(ler(corpo, UsuarioSeguidor.class), true);
            case "usuario/removerSeguindo": return seguir(ler(corpo, UsuarioSeguidor.class), false);
            case "usuario/mostrarAvatar": case "usuario/mostrarAvatarGrande": return imagem("avatar/" + a.get(0));
            // pessoa
            case "pessoa/linhaTempo": return pagina(linhaTempo(a.get(0)), a.get(1));
            case "pessoa/linhaTempoNovos": return novos(linhaTempo(a.get(0)), a.get(1));
            case "pessoa/seguindo": return usuarios(seguidos(a.get(0)));
            case "pessoa/seguidores": return usuarios(seguidores(a.get(0)));
            // feed
            case "feed/carregar": return feed(a.get(0), a.get(1));
            case "feed/carregarNovos": return novos(feedDe(a.get(0)), a.get(1));
            // post
            case "post/salvarPost": return salvarPost(ler(corpo, Post.class));
            case "post/carregarPost": return post(a.get(1));
            case "post/removerPost": return removerPost(ler(corpo, Post.class));
            case "post/mudarPesoPost": return mudarPeso(a.get(0), a.get(1), Integer.valueOf(a.get(2)));
            case "post/voltarPesoPost": return voltarPeso(a.get(0), a.get(1));
            case "post/listarPessoasPesoPositivo": return votantes(a.get(1), 1);
            case "post/listarPessoasPesoNegativo": return votantes(a.get(1), -1);
            case "post/imagemInfo": return imagemInfo(a.get(0));
            case "post/imagemPost": case "post/imagemPostGrande": return imagem("post/" + a.get(0));
            // comentario
            case "comentario/listarPorPost": return comentariosDe(a.get(0));
            case "comentario/inserirComentario": return inserirComentario(ler(corpo, Comentario.class));
            // grupo
            case "grupo/novoGrupo": return novoGrupo(ler(corpo, Grupo.class));
            case "grupo/carregarGrupo": return grupo(a.get(0), a.get(1));
            case "grupo/feedGrupo": return pagina(feedGrupo(a.get(0)), a.get(1));
            case "grupo/feedGrupoNovos": return novos(feedGrupo(a.get(0)), a.get(1));
            case "grupo/primeirosParticipantes": return limitar(usuarios(membrosDe(a.get(0))), Integer.parseInt(a.get(1)));
            case "grupo/participantes": return pagina(usuarios(membrosDe(a.get(0))), a.get(1));
            case "grupo/listarAtivosPorUsuario": return gruposDe(a.get(0));
            case "grupo/carregarPrimeiroAtivosPorUsuario": return primeiroGrupo(a.get(0));
            case "grupo/adicionarUsuarioGrupo": return participar(ler(corpo, UsuarioGrupo.class), true);
            case "grupo/removerUsuarioGrupo": return participar(ler(corpo, UsuarioGrupo.class), false);
            case "grupo/mudarPesoUsuarioGrupo": return visitar(ler(corpo, UsuarioGrupo.class));
            case "grupo/convidarPessoas": return convidar(ler(corpo, ConviteGrupo.class));
            case "grupo/salvarImagemGrupo": return salvarImagemGrupo(ler(corpo, Grupo.class));
            case "grupo/imagemGrupo": return imagem("grupo/" + a.get(0));
            // interesse
            case "interesse/carregarInteresse": return interesse(chave(a.get(0)));
            case "interesse/feedInteresse": return pagina(feedInteresse(chave(a.get(0))), a.get(1));
            case "interesse/feedInteresseNovos": return novos(feedInteresse(chave(a.get(0))), a.get(1));
            case "interesse/adicionarInteresse": return seguirInteresse(ler(corpo, UsuarioInteresse.class), true);
            case "interesse/removerInteresse": return seguirInteresse(ler(corpo, UsuarioInteresse.class), false);
            case "interesse/iconeInteresse": return imagem("interesse/" + chave(a.get(0)));
            // pergunta
            case "pergunta/carregarPerguntas": return perguntasPara(a.get(0));
            case "pergunta/responderPergunta": return responder(ler(corpo, RespostaUsuario.class));
            case "pergunta/iconeResposta": return imagem("interesse/" + chave(a.get(0)));
            // busca
            case "busca/busca": return buscar(a.get(0), true);
            case "busca/buscaPessoas": return buscar(a.get(0), false);
            // chat and galera
            case "chat/novoChatGrupo": return chatDoGrupo(a.get(0));
            case "chat/novoChatPrivado": return chatPrivado(a.get(0), a.get(1));
            case "chat/novoChatGalera": case "chat/novoChatGrupoPrivado": return novoChat(ler(corpo, Chat.class));
            case "chat/carregarChat": return carregarChat(a.get(0), a.get(1));
            case "chat/listarMensagensIniciais": return mensagensAntes(a.get(0), a.get(1), null);
            case "chat/listarMensagensAnteriores": return mensagensAntes(a.get(0), a.get(1), data(a.get(2)));
            case "chat/listarMensagensPosteriores": return mensagensDepois(a.get(0), a.get(1), data(a.get(2)));
            case "chat/salvarMensagem": return salvarMensagem(ler(corpo, Mensagem.class));
            case "chat/listarUltimosChats": return limitar(chatsDe(a.get(0)), CHATS_RECENTES);
            case "chat/listarTodosChats": return chatsDe(a.get(0));
            case "chat/listarChatsProximos": return limitar(chatsPerto(a.get(0), a.get(1)), CHATS_RECENTES);
            case "chat/listarTodosChatsProximos": return chatsPerto(a.get(0), a.get(1));
            case "chat/sairChat": return sairChat(a.get(0), a.get(1));
            case "chat/adicionarPessoasGrupoPrivado": return adicionarPessoas(ler(corpo, Chat.class));
            case "chat/listarParticipantes": return usuarios(participantesDe(a.get(0)));
            case "chat/imagemChat": return imagemChat(a.get(0), a.get(1));
            case "galera/dashboard": return dashboard(a.get(0), a.get(1), a.get(2));
            // notificacao
            case "notificacao/carregar": return notificacoesDe(a.get(0), null);
            case "notificacao/carregarNovas": return notificacoesDe(a.get(0), a.get(1));
            case "notificacao/marcarNotificacoesLida": return marcarLidas(a.get(0));
            case "notificacao/limparNotificacoesLida": return limparLidas(a.get(0));
            // denuncia and configuracao
            case "denuncia/salvarDenuncia": denuncias.add(ler(corpo, Denuncia.class)); return null;
            case "configuracao/carregar": return configuracoes;
            default: throw new IllegalArgumentException("caminho desconhecido: " + rota);
        }
    }

    // ---------------------------------------------------------------- users and follows

    private Object novo(Usuario dados) {
        if (porEmail(dados.getEmail()) != null) {
            return new Recusa("email_ja_cadastrado");
        }
        Usuario usuario = criarUsuario(dados);
        usuario.setEmail(dados.getEmail());
        usuario.setSenha(dados.getSenha());
        return usuario;
    }

    private Usuario criarUsuario(Usuario dados) {
        Usuario usuario = new Usuario(novoId());
        usuario.setNome(dados.getNome());
        usuario.setNascimentoStr(dados.getNascimentoStr());
        usuario.setChaveAndroid(dados.getChaveAndroid());
        usuario.setLinguaApp(dados.getLinguaApp());
        usuario.setInteresses(new ArrayList<InteressePeso>());
        usuarios.put(usuario.getId(), usuario);
        seguindo.put(usuario.getId(), new LinkedHashSet<String>());
        notificar(usuario.getId(), TipoRemetenteEnum.BEM_VINDO, null, null, null,
                "Bem-vindo ao Cylatix, " + primeiroNome(usuario) + "!");
        return usuario(usuario.getId());
    }

    private Object login(Usuario dados) {
        Usuario usuario = porEmail(dados.getEmail());
        if (usuario == null || usuario.getSenha() == null || !usuario.getSenha().equals(dados.getSenha())) {
            return new Recusa("email_ou_senha_invalidos");
        }
        return usuario(usuario.getId());
    }

    private Object loginFB(Usuario dados) {
        for (Usuario usuario : usuarios.values()) {
            if (dados.getIdFacebook() != null && dados.getIdFacebook().equals(usuario.getIdFacebook())) {
                usuario.setChaveAndroid(dados.getChaveAndroid());
                usuario.setLinguaApp(dados.getLinguaApp());
                return usuario(usuario.getId());
            }
        }
        Usuario usuario = criarUsuario(dados);
        usuario.setIdFacebook(dados.getIdFacebook());
        usuario.setEmail(dados.getEmail());
        return usuario;
    }

    private Usuario porEmail(String email) {
        for (Usuario usuario : usuarios.values()) {
            if (email != null && email.equalsIgnoreCase(usuario.getEmail())) {
                return usuario;
            }
        }
        return null;
    }

    /** The stored user with the lists that are derived from the store brought up to date. */
    private Usuario usuario(String id) {
        Usuario usuario = usuarios.get(id);
        if (usuario != null) {
            usuario.setIdUsuariosSeguindo(new ArrayList<String>(seguidos(id)));
            usuario.setIdUsuariosSeguidores(new ArrayList<String>(seguidores(id)));
            int total = 0;
            for (Map<String, Integer> m : membros.values()) {
                total += m.containsKey(id) ? 1 : 0;
            }
            usuario.setTotalGrupos(total);
        }
        return usuario;
    }

    private List<Usuario> usuarios(Iterable<String> ids) {
        List<Usuario> lista = new ArrayList<Usuario>();
        for (String id : ids) {
            if (usuarios.containsKey(id)) {
                lista.add(usuario(id));
            }
        }
        return lista;
    }

    private Object atualizar(Usuario dados) {
        Usuario usuario = usuarios.get(dados.getId());
        Usuario outro = porEmail(dados.getEmail());
        if (outro != null && outro != usuario) {
            return new Recusa("email_ja_cadastrado");
        }
        if (dados.getNome() != null) usuario.setNome(dados.getNome());
        if (dados.getEmail() != null) usuario.setEmail(dados.getEmail());
        if (dados.getSenha() != null) usuario.setSenha(dados.getSenha());
        if (dados.getNascimentoStr() != null) usuario.setNascimentoStr(dados.getNascimentoStr());
        if (dados.getSexo() != null) usuario.setSexo(dados.getSexo());
        if (dados.getConhecerPessoasStatus() != null) {
            usuario.setConhecerPessoasStatus(dados.getConhecerPessoasStatus());
            usuario.setConhecerPessoasSexo(dados.getConhecerPessoasSexo());
        }
        return null;
    }

    private Object atualizarInfoNotificacao(InfoNotificacao info) {
        infoNotificacao.put(info.getIdUsuario(), info);
        usuarios.get(info.getIdUsuario()).setChaveAndroid(info.getIdChaveAndroid());
        usuarios.get(info.getIdUsuario()).setLinguaApp(info.getLinguaAPP());
        return null;
    }

    private Object atualizarExp(UsuarioTipoExp exp) {
        Usuario usuario = usuarios.get(exp.getIdUsuario());
        switch (exp.getTipoExpEnum()) {
            case APRESENTACAO: usuario.setFgViuApresentacao(true); break;
            case GRUPO: usuario.setFgViuExpGrupo(true); break;
            case LISTA_GRUPO: usuario.setFgViuExpListaGrupo(true); break;
            case INTERESSE: usuario.setFgViuExpInteresse(true); break;
            case FEED: usuario.setFgViuExpFeed(true); break;
            case NOVO_POST: usuario.setFgViuExpNovoPost(true); break;
        }
        return null;
    }

    private Object atualizarInfoLocal(Usuario dados) {
        usuarios.get(dados.getId()).setUltimaPosicao(dados.getUltimaPosicao());
        return null;
    }

    private Object uploadFotoAvatar(FotoUpload foto) {
        imagens.put("avatar/" + foto.getIdUsuario(), Base64.getDecoder().decode(foto.getFoto()));
        return null;
    }

    private Object seguir(UsuarioSeguidor us, boolean seguir) {
        Set<String> seguidos = seguidos(us.getIdUsuario());
        if (!seguir) {
            seguidos.remove(us.getIdSeguidor());
        } else if (seguidos.add(us.getIdSeguidor())) {
            Usuario quem = usuarios.get(us.getIdUsuario());
            notificar(us.getIdSeguidor(), TipoRemetenteEnum.PESSOA, quem.getId(), quem.getNome(), quem.getId(),
                    quem.getNome() + " começou a seguir você");
        }
        return null;
    }

    private Set<String> seguidos(String id) {
        Set<String> seguidos = seguindo.get(id);
        if (seguidos == null) {
            seguidos = new LinkedHashSet<String>();
            seguindo.put(id, seguidos);
        }
        return seguidos;
    }

    private List<String> seguidores(String id) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> e : seguindo.entrySet()) {
            if (e.getValue().contains(id)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    private static String primeiroNome(Usuario usuario) {
        return usuario.getNome() == null ? "" : usuario.getNome().split(" ")[0];
    }

    // ---------------------------------------------------------------- posts, feeds and weights

    private Object salvarPost(Post post) throws Exception {
        post.setId(novoId());
        post.setDataCriacao(new Date());
        post.setPesoPositivo(0L);
        post.setPesoNegativo(0L);
        post.setTotalComentarios(0);
        if (post.getDados() != null) {
            byte[] bytes = Base64.getDecoder().decode(post.getDados());
            imagens.put("post/" + post.getId(), bytes);
            BufferedImage imagem = ImageIO.read(new ByteArrayInputStream(bytes));
            if (imagem != null) {
                post.setAlturaImagem(imagem.getHeight());
                post.setLarguraImagem(imagem.getWidth());
            }
            post.setDados(null);
            if (post.getTipoPost() == null) post.setTipoPost(TipoPostEnum.IMAGEM);
        }
        if (post.getTipoPost() == null) post.setTipoPost(TipoPostEnum.SIMPLES);
        Set<String> tags = new LinkedHashSet<String>();
        if (post.getMensagem() != null) {
            Matcher m = TAG.matcher(post.getMensagem());
            while (m.find()) {
                Interesse interesse = interesse(m.group(1).replace('_', ' '));
                if (interesse != null) tags.add(interesse.getChave());
            }
        }
        Grupo grupo = post.getIdGrupo() == null ? null : grupos.get(post.getIdGrupo());
        if (grupo != null) {
            post.setNomeGrupo(grupo.getNome());
            for (InteressePeso i : grupo.getInteresses()) tags.add(i.getChave());
        }
        post.setInteresses(String.join(",", tags));
        posts.add(post);
        pesos.put(post.getId(), new LinkedHashMap<String, Integer>());
        return post.getId();
    }

    private Post post(String id) {
        for (Post post : posts) {
            if (post.getId().equals(id)) return post;
        }
        return null;
    }

    private Object removerPost(Post dados) {
        Post post = post(dados.getId());
        if (post != null && post.getIdUsuarioCriador().equals(dados.getIdUsuarioCriador())) {
            posts.remove(post);
        }
        return null;
    }

    private Object mudarPeso(String idUsuario, String idPost, int peso) {
        Post post = post(idPost);
        pesos.get(idPost).put(idUsuario, peso);
        contarPesos(post);
        if (!idUsuario.equals(post.getIdUsuarioCriador())) {
            Usuario quem = usuarios.get(idUsuario);
            notificar(post.getIdUsuarioCriador(), TipoRemetenteEnum.POST, quem.getId(), quem.getNome(), idPost,
                    quem.getNome() + (peso > 0 ? " curtiu" : " não curtiu") + " seu post");
        }
        return null;
    }

    private Object voltarPeso(String idUsuario, String idPost) {
        pesos.get(idPost).remove(idUsuario);
        contarPesos(post(idPost));
        return null;
    }

    private void contarPesos(Post post) {
        List<String> positivos = votantesIds(post.getId(), 1);
        List<String> negativos = votantesIds(post.getId(), -1);
        post.setPesoPositivo((long) positivos.size());
        post.setPesoNegativo((long) negativos.size());
        post.setUsuariosPesoPositivoIds(positivos.isEmpty() ? null : String.join(",", positivos));
        post.setUsuariosPesoNegativoIds(negativos.isEmpty() ? null : String.join(",", negativos));
    }

    private List<String> votantesIds(String idPost, int peso) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Integer> e : pesos.get(idPost).entrySet()) {
            if (e.getValue() == peso) ids.add(e.getKey());
        }
        return ids;
    }

    private Object votantes(String idPost, int peso) {
        return usuarios(votantesIds(idPost, peso));
    }

    private Object imagemInfo(String idPost) {
        Post post = post(idPost);
        ImagemInfo info = new ImagemInfo();
        info.setAltura(post.getAlturaImagem());
        info.setLargura(post.getLarguraImagem());
        return info;
    }

    /** Newest first. */
    private List<Post> postsOnde(java.util.function.Predicate<Post> condicao) {
        List<Post> lista = new ArrayList<Post>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (condicao.test(posts.get(i))) lista.add(posts.get(i));
        }
        return lista;
    }

    private List<Post> linhaTempo(String idUsuario) {
        return postsOnde(p -> idUsuario.equals(p.getIdUsuarioCriador()));
    }

    private List<Post> feedGrupo(String idGrupo) {
        return postsOnde(p -> idGrupo.equals(p.getIdGrupo()));
    }

    private List<Post> feedInteresse(String chave) {
        return postsOnde(p -> Arrays.asList(p.getInteresses().split(",")).contains(chave));
    }

    /** The user's posts and those of the people they follow, of their groups and of their interests. */
    private List<Post> feedDe(String idUsuario) {
        Set<String> seguidos = seguidos(idUsuario);
        Set<String> chaves = chavesDe(idUsuario);
        return postsOnde(p -> idUsuario.equals(p.getIdUsuarioCriador())
                || seguidos.contains(p.getIdUsuarioCriador())
                || (p.getIdGrupo() != null && membrosDe(p.getIdGrupo()).contains(idUsuario))
                || !java.util.Collections.disjoint(chaves, Arrays.asList(p.getInteresses().split(","))));
    }

    /** A page of the feed; the first page that has posts ends with a question and a suggested person. */
    private Object feed(String idUsuario, String pagina) {
        List<Post> lista = pagina(feedDe(idUsuario), pagina);
        if (pagina.equals("1") && !lista.isEmpty()) {
            for (Pergunta pergunta : perguntasPara(idUsuario)) {
                Post card = new Post();
                card.setTipoPost(TipoPostEnum.PERGUNTA);
                card.setPergunta(pergunta);
                lista.add(card);
                break;
            }
            Pessoa sugestao = sugestao(idUsuario);
            if (sugestao != null) {
                Post card = new Post();
                card.setTipoPost(TipoPostEnum.PESSOA);
                card.setPessoa(sugestao);
                lista.add(card);
            }
        }
        return lista;
    }

    /** The person not yet followed who shares most of the user's interests. */
    private Pessoa sugestao(String idUsuario) {
        Set<String> minhas = chavesDe(idUsuario);
        Usuario melhor = null;
        int comuns = 0;
        for (Usuario outro : usuarios.values()) {
            if (outro.getId().equals(idUsuario) || seguidos(idUsuario).contains(outro.getId())) continue;
            Set<String> delas = chavesDe(outro.getId());
            delas.retainAll(minhas);
            if (delas.size() > comuns) {
                melhor = outro;
                comuns = delas.size();
            }
        }
        if (melhor == null) return null;
        Pessoa pessoa = Backend.JSON.convertValue(usuario(melhor.getId()), Pessoa.class);
        pessoa.setSenha(null);
        pessoa.setPorcentagem(String.valueOf(100 * comuns / minhas.size()));
        return pessoa;
    }

    private Set<String> chavesDe(String idUsuario) {
        Set<String> chaves = new HashSet<String>();
        for (InteressePeso i : usuarios.get(idUsuario).getInteresses()) chaves.add(i.getChave());
        return chaves;
    }

    private static <T> List<T> pagina(List<T> lista, String pagina) {
        int inicio = (Integer.parseInt(pagina) - 1) * POR_PAGINA;
        return new ArrayList<T>(lista.subList(Math.min(inicio, lista.size()), Math.min(inicio + POR_PAGINA, lista.size())));
    }

    private static <T> List<T> limitar(List<T> lista, int maximo) {
        return new ArrayList<T>(lista.subList(0, Math.min(maximo, lista.size())));
    }

    /** The posts of a newest-first list that came after the given one. */
    private static List<Post> novos(List<Post> lista, String idPost) {
        List<Post> novos = new ArrayList<Post>();
        for (Post post : lista) {
            if (post.getId().equals(idPost)) return novos;
            novos.add(post);
        }
        return new ArrayList<Post>();
    }

    /**
     * The link's address; for a page on this machine also its title and first image, and for a
     * YouTube link its video code.
     */
    static InfoUrl infoUrl(String endereco) {
        InfoUrl info = new InfoUrl();
        info.setUrl(endereco);
        Matcher video = Pattern.compile("(?:youtube\\.com/watch\\?(?:.*&)?v=|youtu\\.be/)([\\w-]+)").matcher(endereco);
        if (video.find()) info.setYoutubeCode(video.group(1));
        try {
            URI uri = URI.create(endereco);
            if (naMaquina(uri)) {
                HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
                conexao.setConnectTimeout(2000);
                conexao.setReadTimeout(2000);
                String html;
                try (InputStream in = conexao.getInputStream()) {
                    html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher titulo = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
                if (titulo.find()) info.setTitulo(titulo.group(1).trim());
                Matcher img = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE).matcher(html);
                if (img.find()) info.setUrlFoto(uri.resolve(img.group(1)).toString());
            }
        } catch (Exception e) {
            // an address that can't be read keeps only the address
        }
        return info;
    }

    /** Keeps the picture at the body's "url" (an address on this machine) as the avatar of its "idUsuario". */
    Object avatarFacebook(String corpo) throws Exception {
        Map<?, ?> dados = ler(corpo, Map.class);
        URI uri = URI.create(String.valueOf(dados.get("url")));
        if (naMaquina(uri)) {
            byte[] foto;
            try (InputStream in = uri.toURL().openStream()) {
                foto = in.readAllBytes();
            }
            synchronized (this) {
                imagens.put("avatar/" + dados.get("idUsuario"), foto);
            }
        }
        return null;
    }

    /** Only addresses on this machine are read: there is no other network here. */
    private static boolean naMaquina(URI uri) {
        return "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
    }

    private Object imagem(String chave) {
        byte[] bytes = imagens.get(chave);
        return bytes == null ? SEM_IMAGEM : bytes;
    }

    // ---------------------------------------------------------------- comments

    private Object comentariosDe(String idPost) {
        List<Comentario> lista = new ArrayList<Comentario>();
        for (Comentario c : comentarios) {
            if (idPost.equals(c.getIdPost())) lista.add(c);
        }
        return lista;
    }

    private Object inserirComentario(Comentario comentario) {
        comentario.setId(novoId());
        comentario.setDataCricaoStr(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
        comentarios.add(comentario);
        Post post = post(comentario.getIdPost());
        post.setTotalComentarios(post.getTotalComentarios() + 1);
        if (!comentario.getIdUsuarioCriador().equals(post.getIdUsuarioCriador())) {
            notificar(post.getIdUsuarioCriador(), TipoRemetenteEnum.COMENTARIO, comentario.getIdUsuarioCriador(),
                    comentario.getNomeUsuarioCriador(), post.getId(), comentario.getNomeUsuarioCriador() + " comentou seu post");
        }
        return comentario;
    }

    // ---------------------------------------------------------------- groups

    private Object novoGrupo(Grupo grupo) {
        grupo.setId(novoId());
        Usuario criador = usuarios.get(grupo.getIdUsuarioCriador());
        grupo.setNomeUsuarioCriador(criador.getNome());
        grupo.setIdUsuarioLider(criador.getId());
        grupo.setNomeUsuarioLider(criador.getNome());
        grupo.setDataCricaoStr(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        if (grupo.getCorImagem() == null) grupo.setCorImagem("#3F51B5");
        List<InteressePeso> doGrupo = new ArrayList<InteressePeso>();
        if (grupo.getInteresses() != null) {
            for (InteressePeso i : grupo.getInteresses()) {
                Interesse interesse = interesse(i.getChave());
                if (interesse != null) doGrupo.add(interessePeso(interesse));
            }
        }
        grupo.setInteresses(doGrupo);
        if (grupo.getDados() != null) {
            imagens.put("grupo/" + grupo.getId(), Base64.getDecoder().decode(grupo.getDados()));
            grupo.setDados(null);
        }
        grupos.put(grupo.getId(), grupo);
        membros.put(grupo.getId(), new LinkedHashMap<String, Integer>());
        membros.get(grupo.getId()).put(criador.getId(), 0);
        return grupo.getId();
    }

    private Set<String> membrosDe(String idGrupo) {
        Map<String, Integer> m = membros.get(idGrupo);
        return m == null ? new HashSet<String>() : m.keySet();
    }

    /** The group as the user sees it: a suggestion (fgSugestao) unless they are a member. */
    private Grupo grupo(String idGrupo, String idUsuario) {
        Grupo grupo = grupos.get(idGrupo);
        if (grupo == null) return null;
        Grupo visto = Backend.JSON.convertValue(grupo, Grupo.class);
        visto.setFgSugestao(!membrosDe(idGrupo).contains(idUsuario));
        visto.setTotalParticipantes(membrosDe(idGrupo).size());
        return visto;
    }

    /** The user's groups, most visited first, then the groups of their interests as suggestions. */
    private Object gruposDe(String idUsuario) {
        List<String> meus = new ArrayList<String>();
        for (String id : grupos.keySet()) {
            if (membrosDe(id).contains(idUsuario)) meus.add(id);
        }
        meus.sort((a, b) -> membros.get(b).get(idUsuario) - membros.get(a).get(idUsuario));
        List<Grupo> lista = new ArrayList<Grupo>();
        for (String id : meus) lista.add(grupo(id, idUsuario));
        Set<String> chaves = chavesDe(idUsuario);
        for (Grupo grupo : grupos.values()) {
            if (meus.contains(grupo.getId())) continue;
            for (InteressePeso i : grupo.getInteresses()) {
                if (chaves.contains(i.getChave())) {
                    lista.add(grupo(grupo.getId(), idUsuario));
                    break;
                }
            }
        }
        return lista;
    }

    private Object primeiroGrupo(String idUsuario) {
        for (Object grupo : (List<?>) gruposDe(idUsuario)) {
            if (!((Grupo) grupo).getFgSugestao()) return grupo;
        }
        return null;
    }

    private Object participar(UsuarioGrupo ug, boolean entrar) {
        if (entrar) {
            if (!membros.get(ug.getIdGrupo()).containsKey(ug.getIdUsuario())) membros.get(ug.getIdGrupo()).put(ug.getIdUsuario(), 0);
        } else {
            membros.get(ug.getIdGrupo()).remove(ug.getIdUsuario());
        }
        return null;
    }

    private Object visitar(UsuarioGrupo ug) {
        Map<String, Integer> m = membros.get(ug.getIdGrupo());
        if (m.containsKey(ug.getIdUsuario())) m.put(ug.getIdUsuario(), m.get(ug.getIdUsuario()) + 1);
        return null;
    }

    private Object convidar(ConviteGrupo convite) {
        Grupo grupo = grupos.get(convite.getIdGrupo());
        Usuario quem = usuarios.get(convite.getIdUsuario());
        for (String id : convite.getIdUsuariosConvidados()) {
            notificar(id, TipoRemetenteEnum.GRUPO, grupo.getId(), grupo.getNome(), grupo.getId(),
                    quem.getNome() + " convidou você para o grupo " + grupo.getNome());
        }
        return null;
    }

    private Object salvarImagemGrupo(Grupo dados) {
        if (dados.getDados() != null) {
            imagens.put("grupo/" + dados.getId(), Base64.getDecoder().decode(dados.getDados()));
        }
        return null;
    }

    // ---------------------------------------------------------------- interests and questions

    /** A space in a key travels as "_@_". */
    private static String chave(String caminho) {
        return caminho.replace("_@_", " ");
    }

    /** The interest of that key, or of that name. */
    private Interesse interesse(String chave) {
        for (Interesse interesse : interesses.values()) {
            if (interesse.getChave().equalsIgnoreCase(chave.trim()) || interesse.getNome().equalsIgnoreCase(chave.trim())) {
                return interesse;
            }
        }
        return null;
    }

    private static InteressePeso interessePeso(Interesse interesse) {
        InteressePeso peso = new InteressePeso();
        peso.setChave(interesse.getChave());
        peso.setNome(interesse.getNome());
        peso.setPeso(1);
        return peso;
    }

    private Object seguirInteresse(UsuarioInteresse ui, boolean seguir) {
        Interesse interesse = interesse(ui.getChaveInte());
        List<InteressePeso> doUsuario = usuarios.get(ui.getIdUsuario()).getInteresses();
        InteressePeso peso = interessePeso(interesse);
        if (!seguir) {
            doUsuario.remove(peso);
        } else if (!doUsuario.contains(peso)) {
            doUsuario.add(peso);
            avisarSemGrupo(ui.getIdUsuario(), interesse);
        }
        return null;
    }

    /** A NOVO_GRUPO notification when no group has the interest yet. */
    private void avisarSemGrupo(String idUsuario, Interesse interesse) {
        for (Grupo grupo : grupos.values()) {
            if (grupo.getInteresses().contains(interessePeso(interesse))) return;
        }
        notificar(idUsuario, TipoRemetenteEnum.NOVO_GRUPO, null, null, interesse.getChave(),
                "Ainda não há um grupo de " + interesse.getNome() + ". Crie o primeiro!");
    }

    private List<Pergunta> perguntasPara(String idUsuario) {
        Set<String> feitas = respondidas.containsKey(idUsuario) ? respondidas.get(idUsuario) : new HashSet<String>();
        List<Pergunta> lista = new ArrayList<Pergunta>();
        for (Pergunta pergunta : perguntas) {
            if (!feitas.contains(pergunta.getId())) lista.add(pergunta);
        }
        return lista;
    }

    /** Records the answer; its interest is added to the user, or weighs one more. */
    private Object responder(RespostaUsuario ru) {
        if (!respondidas.containsKey(ru.getIdUsuario())) respondidas.put(ru.getIdUsuario(), new HashSet<String>());
        respondidas.get(ru.getIdUsuario()).add(ru.getIdPergunta());
        for (Pergunta pergunta : perguntas) {
            for (Resposta resposta : pergunta.getRespostas()) {
                if (!resposta.getId().equals(ru.getIdResposta())) continue;
                List<InteressePeso> doUsuario = usuarios.get(ru.getIdUsuario()).getInteresses();
                InteressePeso peso = interessePeso(interesse(resposta.getInteresse().getChave()));
                int i = doUsuario.indexOf(peso);
                if (i >= 0) {
                    doUsuario.get(i).setPeso(doUsuario.get(i).getPeso() + 1);
                } else {
                    doUsuario.add(peso);
                    avisarSemGrupo(ru.getIdUsuario(), interesse(peso.getChave()));
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- search

    /** Names that contain the query: groups, interests, then people (people only for buscaPessoas). */
    private Object buscar(String consulta, boolean tudo) {
        String q = consulta.trim().toLowerCase();
        List<ResultadoBusca> lista = new ArrayList<ResultadoBusca>();
        if (tudo) {
            for (Grupo g : grupos.values()) {
                if (g.getNome().toLowerCase().contains(q)) lista.add(resultado(g.getId(), g.getNome(), TipoResultadoBuscaEnum.GRUPO));
            }
            for (Interesse i : interesses.values()) {
                if (i.getNome().toLowerCase().contains(q)) lista.add(resultado(i.getChave(), i.getNome(), TipoResultadoBuscaEnum.INTERESSE));
            }
        }
        for (Usuario u : usuarios.values()) {
            if (u.getNome() != null && u.getNome().toLowerCase().contains(q)) lista.add(resultado(u.getId(), u.getNome(), TipoResultadoBuscaEnum.PESSOA));
        }
        return lista;
    }

    private static ResultadoBusca resultado(String id, String titulo, TipoResultadoBuscaEnum tipo) {
        ResultadoBusca r = new ResultadoBusca();
        r.setId(id);
        r.setTitulo(titulo);
        r.setTipoResultado(tipo);
        return r;
    }

    // ---------------------------------------------------------------- chats

    private String criarChat(Chat chat, Set<String> quem) {
        chat.setId(novoId());
        if (chat.getDados() != null) {
            imagens.put("chat/" + chat.getId(), Base64.getDecoder().decode(chat.getDados()));
            chat.setDados(null);
        }
        chat.setUsuarios(null);
        chats.put(chat.getId(), chat);
        participantes.put(chat.getId(), quem);
        return chat.getId();
    }

    /** The group's chat, made on first entry; its participants are the group's members. */
    private Object chatDoGrupo(String idGrupo) {
        Grupo grupo = grupos.get(idGrupo);
        if (grupo.getIdChat() == null) {
            Chat chat = new Chat();
            chat.setNome(grupo.getNome());
            chat.setTipoChat(TipoChat.PRIVADO_GRUPO);
            chat.setFgPublico(false);
            grupo.setIdChat(criarChat(chat, new LinkedHashSet<String>()));
            grupoDoChat.put(grupo.getIdChat(), idGrupo);
        }
        return grupo.getIdChat();
    }

    private Object chatPrivado(String id1, String id2) {
        for (Chat chat : chats.values()) {
            if (chat.getTipoChat() == TipoChat.PRIVADO && participantes.get(chat.getId()).equals(new HashSet<String>(Arrays.asList(id1, id2)))) {
                return chat.getId();
            }
        }
        Chat chat = new Chat();
        chat.setTipoChat(TipoChat.PRIVADO);
        chat.setFgPublico(false);
        chat.setIdUsuarioCriador(id1);
        return criarChat(chat, new LinkedHashSet<String>(Arrays.asList(id1, id2)));
    }

    private Object novoChat(Chat chat) {
        Set<String> quem = new LinkedHashSet<String>();
        quem.add(chat.getIdUsuarioCriador());
        if (chat.getUsuarios() != null) quem.addAll(chat.getUsuarios());
        return criarChat(chat, quem);
    }

    private Set<String> participantesDe(String idChat) {
        String idGrupo = grupoDoChat.get(idChat);
        return idGrupo != null ? membrosDe(idGrupo) : participantes.get(idChat);
    }

    /** The chat as the user sees it; opening an open chat joins it. A private chat is named after the other person. */
    private Object carregarChat(String idChat, String idUsuario) {
        Chat chat = chats.get(idChat);
        if (chat == null) return null;
        if (chat.getTipoChat() == TipoChat.ABERTO || chat.getTipoChat() == TipoChat.ABERTO_GRUPO) {
            participantes.get(idChat).add(idUsuario);
        }
        Chat visto = Backend.JSON.convertValue(chat, Chat.class);
        visto.setUsuarios(new ArrayList<String>(participantesDe(idChat)));
        if (chat.getTipoChat() == TipoChat.PRIVADO) {
            for (String id : participantesDe(idChat)) {
                if (!id.equals(idUsuario)) visto.setNome(usuarios.get(id).getNome());
            }
        }
        return visto;
    }

    private List<Mensagem> mensagensDe(String idChat, String leitor) {
        List<Mensagem> lista = new ArrayList<Mensagem>();
        for (Mensagem m : mensagens) {
            if (!idChat.equals(m.getIdChat())) continue;
            if (!m.getIdUsuario().equals(leitor)) m.setStatus(MensagemStatus.ENTREGUE);
            lista.add(m);
        }
        return lista;
    }

    /** The last page of messages before the date (or the last of all), oldest first. */
    private Object mensagensAntes(String idUsuario, String idChat, Date data) {
        List<Mensagem> lista = new ArrayList<Mensagem>();
        for (Mensagem m : mensagensDe(idChat, idUsuario)) {
            if (data == null || m.getData().before(data)) lista.add(m);
        }
        return new ArrayList<Mensagem>(lista.subList(Math.max(0, lista.size() - MENSAGENS_POR_PAGINA), lista.size()));
    }

    private Object mensagensDepois(String idUsuario, String idChat, Date data) {
        List<Mensagem> lista = new ArrayList<Mensagem>();
        for (Mensagem m : mensagensDe(idChat, idUsuario)) {
            if (m.getData().after(data)) lista.add(m);
        }
        return lista;
    }

    private static Date data(String texto) throws Exception {
        return new SimpleDateFormat(FORMATO_DATA).parse(texto);
    }

    private Object salvarMensagem(Mensagem mensagem) {
        mensagem.setId(novoId());
        mensagem.setData(new Date(Math.max(System.currentTimeMillis(), ultimaData() + 1)));
        mensagem.setStatus(MensagemStatus.ENVIADA);
        mensagem.setTipo(null);
        Usuario autor = usuarios.get(mensagem.getIdUsuario());
        mensagem.setNomeUsuario(autor.getNome());
        mensagens.add(mensagem);
        for (String id : participantesDe(mensagem.getIdChat())) {
            if (!id.equals(autor.getId())) {
                notificar(id, TipoRemetenteEnum.CHAT, autor.getId(), autor.getNome(), mensagem.getIdChat(),
                        autor.getNome() + ": " + mensagem.getMensagem());
            }
        }
        return mensagem;
    }

    private long ultimaData() {
        return mensagens.isEmpty() ? 0 : mensagens.get(mensagens.size() - 1).getData().getTime();
    }

    /** The user's chats, the one with the latest message first. */
    private List<Chat> chatsDe(String idUsuario) {
        List<Chat> lista = new ArrayList<Chat>();
        for (Chat chat : chats.values()) {
            if (participantesDe(chat.getId()).contains(idUsuario)) lista.add((Chat) carregarChat(chat.getId(), idUsuario));
        }
        lista.sort((a, b) -> Long.compare(ultimaMensagem(b.getId()), ultimaMensagem(a.getId())));
        return lista;
    }

    private long ultimaMensagem(String idChat) {
        long ultima = Long.parseLong(idChat);
        for (Mensagem m : mensagens) {
            if (idChat.equals(m.getIdChat())) ultima = Math.max(ultima, m.getData().getTime());
        }
        return ultima;
    }

    /** Open chats whose epicentro lies within their raio (km) of the point, nearest first. */
    private List<Chat> chatsPerto(String latitude, String longitude) {
        double lat = Double.parseDouble(latitude);
        double lng = Double.parseDouble(longitude);
        List<Chat> lista = new ArrayList<Chat>();
        for (Chat chat : chats.values()) {
            Endereco centro = chat.getEpicentro();
            if ((chat.getTipoChat() == TipoChat.ABERTO || chat.getTipoChat() == TipoChat.ABERTO_GRUPO) && centro != null
                    && distanciaKm(lat, lng, centro) <= chat.getRaio()) {
                lista.add(chat);
            }
        }
        lista.sort((a, b) -> Double.compare(distanciaKm(lat, lng, a.getEpicentro()), distanciaKm(lat, lng, b.getEpicentro())));
        return lista;
    }

    static double distanciaKm(double lat, double lng, Endereco centro) {
        double dLat = Math.toRadians(centro.getLatitude() - lat);
        double dLng = Math.toRadians(centro.getLongitude() - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(centro.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private Object sairChat(String idChat, String idUsuario) {
        participantes.get(idChat).remove(idUsuario);
        return null;
    }

    private Object adicionarPessoas(Chat dados) {
        participantes.get(dados.getId()).addAll(dados.getUsuarios());
        return dados.getId();
    }

    /** A private chat shows the other person's avatar; other chats their own image. */
    private Object imagemChat(String idChat, String idUsuario) {
        Chat chat = chats.get(idChat);
        if (chat != null && chat.getTipoChat() == TipoChat.PRIVADO) {
            for (String id : participantesDe(idChat)) {
                if (!id.equals(idUsuario)) return imagem("avatar/" + id);
            }
        }
        String idGrupo = grupoDoChat.get(idChat);
        return imagem(idGrupo != null ? "grupo/" + idGrupo : "chat/" + idChat);
    }

    private Object dashboard(String idUsuario, String latitude, String longitude) {
        GaleraDashboard dashboard = new GaleraDashboard();
        dashboard.setListaUltimosChats(limitar(chatsDe(idUsuario), CHATS_RECENTES));
        dashboard.setListaChatsProximos(limitar(chatsPerto(latitude, longitude), CHATS_RECENTES));
        return dashboard;
    }

    // ---------------------------------------------------------------- notifications

    private void notificar(String para, TipoRemetenteEnum tipo, String idRemetente, String nomeRemetente, String idLink, String texto) {
        Notificacao n = new Notificacao();
        n.setId(novoId());
        n.setTipoRemetente(tipo);
        n.setIdRemetente(idRemetente);
        n.setNomeRemetente(nomeRemetente);
        n.setIdLink(idLink);
        n.setMensagem(texto);
        n.setFgLido(false);
        notificacoes.add(n);
        destinatario.put(n.getId(), para);
    }

    /** The user's notifications newest first; with an id, only those after it. */
    private Object notificacoesDe(String idUsuario, String depoisDe) {
        List<Notificacao> lista = new ArrayList<Notificacao>();
        for (int i = notificacoes.size() - 1; i >= 0; i--) {
            Notificacao n = notificacoes.get(i);
            if (n.getId().equals(depoisDe)) break;
            if (idUsuario.equals(destinatario.get(n.getId()))) lista.add(n);
        }
        return lista;
    }

    private Object marcarLidas(String idUsuario) {
        for (Notificacao n : notificacoes) {
            if (idUsuario.equals(destinatario.get(n.getId()))) n.setFgLido(true);
        }
        return null;
    }

    private Object limparLidas(String idUsuario) {
        notificacoes.removeIf(n -> idUsuario.equals(destinatario.get(n.getId())) && Boolean.TRUE.equals(n.getFgLido()));
        return null;
    }

    /** The notifications sent to a user, newest first; under the store's lock, as the requests take it. */
    public synchronized List<Notificacao> notificacoesPara(String idUsuario) {
        @SuppressWarnings("unchecked")
        List<Notificacao> lista = (List<Notificacao>) notificacoesDe(idUsuario, null);
        return lista;
    }
}
