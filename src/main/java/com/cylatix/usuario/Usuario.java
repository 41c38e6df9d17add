/*
 * Data holder for a user, with only constructors, getters and setters, exchanged with the server
 * and saved locally through UsuarioFacade. For Facebook login, BemvindoActivity fills nome,
 * idFacebook, chaveAndroid, linguaApp, email and nascimentoStr, and afterwards reads id and
 * fgViuApresentacao from the server's copy.
 */
package com.cylatix.usuario;

import com.cylatix.endereco.Endereco;
import com.cylatix.interesse.InteressePeso;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown makes Jackson skip JSON properties that have no matching field instead of failing,
 * so server responses may carry more fields than this class has.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Usuario {
	private String id;
	private String nome;
	private String sobrenome;
	private String email;
	private String token;
	/**
	 * Set from the GCM registration id in the application bag, and only when one exists.
	 */
	private String chaveAndroid;
	private String senha;
	/**
	 * Facebook user id taken from the Graph "me" profile.
	 */
	private String idFacebook;
	/**
	 * Birthday kept as the raw string from the Facebook profile, not parsed here.
	 */
	private String nascimentoStr;
	private List<InteressePeso> interesses;
	private List<String> idUsuariosSeguindo;
	private List<String> idUsuariosSeguidores;
	/**
	 * The fgViu flags are Boolean so they can be null; BemvindoActivity treats a null
	 * fgViuApresentacao as not yet seen and shows the presentation screen, while any non-null
	 * value skips it.
	 */
	private Boolean fgViuApresentacao;
	private Boolean fgViuExpGrupo;
	private Boolean fgViuExpInteresse;
	private Boolean fgViuExpFeed;
	private Boolean fgViuExpListaGrupo;
	private Boolean fgViuExpNovoPost;
	private String lingua;
	/**
	 * Language code of the device locale, such as "pt", set at Facebook login; kept apart from
	 * lingua.
	 */
	private String linguaApp;
	private Endereco ultimaPosicao;
	private Integer totalGrupos;
	/**
	 * Typed by ConhecerPessoasStatusEnum; sexo and conhecerPessoasSexo both use SexoEnum.
	 */
	private ConhecerPessoasStatusEnum conhecerPessoasStatus;
	private SexoEnum sexo;
	private SexoEnum conhecerPessoasSexo;
	private String porcentagem;

	/**
	 * No-argument constructor, which Jackson uses to create an instance before filling fields
	 * through setters.
	 */
	public Usuario() {
	}

	/**
	 * Creates a user with only its id set and every other field null.
	 */
	public Usuario(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getSobrenome() {
		return sobrenome;
	}
	public void setSobrenome(String sobrenome) {
		this.sobrenome = sobrenome;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getChaveAndroid() {
		return chaveAndroid;
	}
	public void setChaveAndroid(String chaveAndroid) {
		this.chaveAndroid = chaveAndroid;
	}
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getIdFacebook() {
		return idFacebook;
	}

	public void setIdFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
	}

	public String getNascimentoStr() {
		return nascimentoStr;
	}

	public void setNascimentoStr(String nascimentoStr) {
		this.nascimentoStr = nascimentoStr;
	}

	public List<InteressePeso> getInteresses() {
		return interesses;
	}

	public void setInteresses(List<InteressePeso> interesses) {
		this.interesses = interesses;
	}

	public List<String> getIdUsuariosSeguindo() {
		return idUsuariosSeguindo;
	}

	/**
	 * Overload taking an ArrayList; it and the List overload further down both assign the same
	 * field.
	 */
	public void setIdUsuariosSeguindo(ArrayList<String> idUsuariosSeguindo) {
		this.idUsuariosSeguindo = idUsuariosSeguindo;
	}

	public List<String> getIdUsuariosSeguidores() {
		return idUsuariosSeguidores;
	}

	public void setIdUsuariosSeguidores(List<String> idUsuariosSeguidores) {
		this.idUsuariosSeguidores = idUsuariosSeguidores;
	}

	public Boolean getFgViuApresentacao() {
		return fgViuApresentacao;
	}

	public void setFgViuApresentacao(Boolean fgViuApresentacao) {
		this.fgViuApresentacao = fgViuApresentacao;
	}

	public Boolean getFgViuExpGrupo() {
		return fgViuExpGrupo;
	}

	public void setFgViuExpGrupo(Boolean fgViuExpGrupo) {
		this.fgViuExpGrupo = fgViuExpGrupo;
	}

	public Boolean getFgViuExpInteresse() {
		return fgViuExpInteresse;
	}

	public void setFgViuExpInteresse(Boolean fgViuExpInteresse) {
		this.fgViuExpInteresse = fgViuExpInteresse;
	}

	public Boolean getFgViuExpFeed() {
		return fgViuExpFeed;
	}

	public void setFgViuExpFeed(Boolean fgViuExpFeed) {
		this.fgViuExpFeed = fgViuExpFeed;
	}

	/**
	 * List overload of setIdUsuariosSeguindo; it assigns the same field as the ArrayList version
	 * above.
	 */
	public void setIdUsuariosSeguindo(List<String> idUsuariosSeguindo) {
		this.idUsuariosSeguindo = idUsuariosSeguindo;
	}

	public Boolean getFgViuExpListaGrupo() {
		return fgViuExpListaGrupo;
	}

	public void setFgViuExpListaGrupo(Boolean fgViuExpListaGrupo) {
		this.fgViuExpListaGrupo = fgViuExpListaGrupo;
	}

	public Boolean getFgViuExpNovoPost() {
		return fgViuExpNovoPost;
	}

	public void setFgViuExpNovoPost(Boolean fgViuExpNovoPost) {
		this.fgViuExpNovoPost = fgViuExpNovoPost;
	}

	public String getLingua() {
		return lingua;
	}

	public void setLingua(String lingua) {
		this.lingua = lingua;
	}

	public String getLinguaApp() {
		return linguaApp;
	}

	public void setLinguaApp(String linguaApp) {
		this.linguaApp = linguaApp;
	}

	public Endereco getUltimaPosicao() {
		return ultimaPosicao;
	}

	public void setUltimaPosicao(Endereco ultimaPosicao) {
		this.ultimaPosicao = ultimaPosicao;
	}

	public Integer getTotalGrupos() {
		return totalGrupos;
	}

	public void setTotalGrupos(Integer totalGrupos) {
		this.totalGrupos = totalGrupos;
	}

	public SexoEnum getSexo() {
		return sexo;
	}

	public void setSexo(SexoEnum sexo) {
		this.sexo = sexo;
	}

	public ConhecerPessoasStatusEnum getConhecerPessoasStatus() {
		return conhecerPessoasStatus;
	}

	public void setConhecerPessoasStatus(ConhecerPessoasStatusEnum conhecerPessoasStatus) {
		this.conhecerPessoasStatus = conhecerPessoasStatus;
	}

	public SexoEnum getConhecerPessoasSexo() {
		return conhecerPessoasSexo;
	}

	public void setConhecerPessoasSexo(SexoEnum conhecerPessoasSexo) {
		this.conhecerPessoasSexo = conhecerPessoasSexo;
	}

	public String getPorcentagem() {
		return porcentagem;
	}

	public void setPorcentagem(String porcentagem) {
		this.porcentagem = porcentagem;
	}

}
