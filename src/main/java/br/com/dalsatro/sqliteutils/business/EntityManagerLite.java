package br.com.dalsatro.sqliteutils.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import br.com.dalsatro.pilot.developer.Developer;
import br.com.dalsatro.sqliteutils.annotation.SQLiteColumn;
import br.com.dalsatro.sqliteutils.annotation.SQLiteEntity;
import br.com.dalsatro.sqliteutils.annotation.SQLiteId;
import br.com.dalsatro.sqliteutils.annotation.SQLiteIndexColumn;
import br.com.dalsatro.sqliteutils.annotation.SQLiteIndexPK;
import br.com.dalsatro.sqliteutils.annotation.SQLiteManyToOne;
import br.com.dalsatro.sqliteutils.annotation.SQLiteOneToMany;
import br.com.dalsatro.sqliteutils.annotation.SQLiteOneToOne;
import br.com.dalsatro.sqliteutils.annotation.SQLiteTransient;
import br.com.dalsatro.sqliteutils.util.BeanExtractor;
import br.com.dalsatro.sqliteutils.util.EntityManagerUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Entity manager lite
 * 
 * Esta classe oferece um EntityManager bem simples para facilitar o
 * acesso a base de dados usando navegancia basica de um obejto JAVA
 * e da inferencia do banco de dados a partir da estrutura do seu codigo
 */
public class EntityManagerLite<BEAN> {

	private static final int QUANTIDADE_INDICE_PADRAO = 50;
	private GeneralHelper dbHelper;
	
	private SQLiteDatabase database;
	private EntityManagerUtils<BEAN> emUtils;
	
	private Context context;
	private boolean debug;
	private Class<?> klass;
	
	protected Properties properties;

	/**
	 * Instancia um EntityManager para uma entidade em especifico
	 * Este debug pode ser usado para verificar e depurar os comandos
	 * executados na base de dados
	 * 
	 * Utilize sempre o modo DEBUG para saber de fato como sera a
	 * estrutura do seu banco de dados
	 * 
	 * @param context
	 * @param klass
	 * @param debug
	 * @param properties
	 */
	public EntityManagerLite(Context context, Class<?> klass, boolean debug, Properties properties) {
		this(context, klass, properties);
		this.debug = debug;
	}
	
	/**
	 * Instancia um EntityManager para uma entidade em especifico
	 * Voce pode utilizar a classe BEAN para esta instanciacao
	 * 
	 * @param context
	 * @param klass
	 */
	public EntityManagerLite(Context context, Class<?> klass) {
		super();
		
		this.context = context;
		this.klass = klass;
		emUtils = new EntityManagerUtils<BEAN>(klass, context);
		
		this.checkTable();
	}
	
	/**
	 * Instancia um EntityManager para uma entidade em especifico passando
	 * seu properties
	 * 
	 * @param context
	 * @param klass
	 * @param properties
	 */
	public EntityManagerLite(Context context, Class<?> klass, Properties properties) {
		super();
		
		this.context = context;
		this.klass = klass;
		this.properties = properties;
		emUtils = new EntityManagerUtils<BEAN>(klass, context);
		
		this.checkTable();
	}
	
	/**
	 * Abre uma conexao em modo de consulta
	 * 
	 * @throws Exception
	 */
	public void openRead() throws Exception {
		
		if(dbHelper==null) {
			dbHelper = new GeneralHelper(context, debug);
			database = dbHelper.getReadableDatabase();
		}
		
	}

	/**
	 * Abre uma conexao em modo de gravacao
	 * 
	 * @throws Exception
	 */
	public void openWrite() throws Exception {
		
		if(dbHelper==null) {
			dbHelper = new GeneralHelper(context, debug);
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Fecha uma conexao ja aberta. Caso ela nao exista, a operacao nao surte
	 * efeito algum
	 */
	public void close() {
		if(dbHelper!=null) {
			dbHelper.close();
		}
		dbHelper=null;
		database=null;
	}

	/**
	 * Dropa uma tabela do banco de dados
	 * 
	 * @throws Exception
	 */
	public void drop() throws Exception {
		
		openWrite();
		try {
			
			String sql = "DROP TABLE IF EXISTS  "+klass.getSimpleName();
			
			if(debug)
				System.out.println("SQL: "+sql);
			
			database.execSQL(sql);
			
		} finally {
			close();
		}
		
	}

	/**
	 * Insere um objeto BEAN no banco de dados
	 * 
	 * Este metodo persiste toda a navegabilidade do seu objeto a partir
	 * do proprio. Por isso eh importante que o seu objeto seja o mais
	 * ENCAPSULADO possivel para que caso ele possua muitos joins, o mesmo
	 * funcione de acordo com o esperado
	 * 
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	public long insert(Object bean) throws Exception {
		
		return insert(bean, null);
		
	}
	
	/**
	 * Insere um objeto BEAN no banco de dados
	 * 
	 * Este metodo persiste toda a navegabilidade do seu objeto a partir
	 * do proprio. Por isso eh importante que o seu objeto seja o mais
	 * ENCAPSULADO possivel para que caso ele possua muitos joins, o mesmo
	 * funcione de acordo com o esperado
	 * 
	 * @param bean
	 * @param klassExternal
	 * @return
	 * @throws Exception
	 */
	public long insert(Object bean, Class<?> klassExternal) throws Exception {
		
		boolean abrirConexao = true;
		Class<?> localKlass = null;
		
		if(klassExternal==null) {
			localKlass = klass;
		} else {
			abrirConexao = false;
			localKlass = klassExternal;
		}
		
		if(Developer.DEBUG)
			System.out.println("insert de objeto: "+bean.getClass().getName());
		
		try {

			if(Developer.DEBUG)
				System.out.println("abrindo a conexao");
			
			if(abrirConexao)
				openWrite();

			for (Field field : localKlass.getDeclaredFields()) {
				
				if(field.isAnnotationPresent(SQLiteTransient.class))
					continue;
				
				if(field.isAnnotationPresent(SQLiteId.class))
					continue;
				
				//objeto a ser inserido e referenciado
				if(field.isAnnotationPresent(SQLiteOneToOne.class)) {
					
					if(field.getType().equals(Long.class))
						continue;
					
					if(Developer.DEBUG)
						System.out.println("analisando o campo: "+field.getName());
					
					Object value = BeanExtractor.executeGetMethod(field.getName(), bean);

					if(value!=null) {
						checkTable(value.getClass(), false);
						insert(value, value.getClass());
					}
					
				}
				
			}

			ContentValues initialValues = emUtils.createContentValues(bean, localKlass);

			if(Developer.DEBUG)
				System.out.println("inserindo o objeto ");
			
			
			long id = database.insert(emUtils.getTableName(localKlass), null, initialValues);
			
			String campo = emUtils.getIdName(localKlass); 
			if(campo!=null)
				BeanExtractor.executeSetMethod(campo, bean, id);

			for (Field field : localKlass.getDeclaredFields()) {

				if(field.isAnnotationPresent(SQLiteTransient.class))
					continue;
				
				if(field.isAnnotationPresent(SQLiteId.class))
					continue;

				//objeto a ser inserido e referenciado
				if(field.isAnnotationPresent(SQLiteOneToMany.class) || 
						field.isAnnotationPresent(SQLiteIndexColumn.class)) {

					Object value = BeanExtractor.executeGetMethod(field.getName(), bean);

					if(value!=null) {
						
						if(value instanceof List) {
						
							List<?> list = (List<?>)value;
							
							for (int i = 0; i < list.size(); i++) {
								
								Object obj = list.get(i);
								
								checkTable(obj.getClass(), false);
								insert(obj, obj.getClass());
								
							}
							
						} else
							throw new SQLiteException("Um atributo mapeado com @SQLiteOneToMany ou @SQLiteIndexColumn deve ser uma instancia de java.util.List");
						
					}
					
				}

				//objeto a ser inserido e referenciado
				if(field.isAnnotationPresent(SQLiteManyToOne.class)) {
					

					if(field.getType().equals(Long.class))
						continue;
					
					Object value = BeanExtractor.executeGetMethod(field.getName(), bean);

					if(value!=null) {
						
						if(Developer.DEBUG)
							System.out.println("processando o objeto do tipo: "+value.getClass().getName());
						
						checkTable(value.getClass(), false);
						insert(value, value.getClass());
					}
					
				}
				
			}

			for (Field field : localKlass.getDeclaredFields()) {

				if(field.isAnnotationPresent(SQLiteTransient.class))
					continue;
				
				if(field.isAnnotationPresent(SQLiteId.class))
					continue;

				//objeto a ser inserido e referenciado
				if(!field.isAnnotationPresent(SQLiteOneToMany.class) && 
						field.isAnnotationPresent(SQLiteIndexColumn.class)) {

					Object value = BeanExtractor.executeGetMethod(field.getName(), bean);

					if(value!=null) {
						
						if(value instanceof List) {
						
							List<?> list = (List<?>)value;
							insertIndex(list);
							
						} else
							throw new SQLiteException("Um atributo mapeado com @SQLiteIndexColumn deve ser uma instancia de java.util.List");
						
					}
					
				}
				
			}
			
			
			return id;
			
		} finally {
			
			if(abrirConexao) {

				if(Developer.DEBUG)
					System.out.println("fechando a conexao");
				
				close();
			}
		}
		
	}

	/**
	 * Insere uma lista de objetos indexadas por uma determinada quantidade de
	 * caracteres
	 * 
	 * Este metodo tem por finalidade indexar objetos para que possa ser listado
	 * pela sua propria String
	 * 
	 * @param lista
	 * @throws Exception
	 */
	public void insertIndex(List<?> lista) throws Exception {
		
		try {
			
			for (Object obj : lista) {

				String valorPK = null;
				int tamanho = 0;
				Class<?> klass = null;
				
				for (Field field : obj.getClass().getDeclaredFields()) {
					
					if(field.isAnnotationPresent(SQLiteIndexPK.class)) {
						
						String valorPKObj = (String) BeanExtractor.executeGetMethod(field.getName(), obj);
						tamanho =  field.getAnnotation(SQLiteIndexPK.class).length();
						
						if(tamanho<=0)
							throw new SQLiteException("O atributito 'length' da anotacao @SQLiteIndexPK deve ter um valor maior que zero");
						
						if(valorPKObj==null)
							throw new SQLiteException("O atributito mapeado com a anotacao @SQLiteIndexPK nao pode ser null");
						
						if(!(valorPKObj instanceof String))
							throw new SQLiteException("O atributito mapeado com a anotacao @SQLiteIndexPK deve ser do tipo java.lang.String");
						
						valorPK = valorPKObj;
						klass = obj.getClass();
						break;
					}
					
				}
				
				String chaveIndice = valorPK.substring(0, Math.min(tamanho, valorPK.length()));
				String nomeTabelaIndex = emUtils.montarNomeTabelaIndex(obj.getClass().getSimpleName(), valorPK, tamanho); 
				
				checkTableIndex(nomeTabelaIndex, klass);
				
				openWrite();
				
				ContentValues initialValues = emUtils.createContentValues(obj, klass);
				initialValues.put("sqliteindex", chaveIndice);
				
				database.insert(nomeTabelaIndex, null, initialValues);
				
			}
			
		} finally {

			close();
			
		}		
		
	}
	
	/**
	 * Atualiza um objeto BEAN gravado no banco de dados
	 * 
	 * @param bean
	 * @return
	 * @throws Exception
	 */	
	public boolean update(BEAN bean) throws Exception {

		openWrite();
		
		try {

			ContentValues updateValues = emUtils.createContentValues(bean);
			
			Object valor = emUtils.getIdValue(bean);
			int retornoNumerico = database.update(emUtils.getTableName(), updateValues, "_id="+valor, null);
			
			boolean ok = (retornoNumerico>0);
			
			return ok;
			
		} finally {
			close();
		}

	}

	/**
	 * Deleta um objeto contido no banco de dados
	 * 
	 * @param rowId
	 * @return
	 * @throws Exception
	 */
	public boolean delete(Long rowId) throws Exception {

		openWrite();
		try {
			
			int retornoNumerico = database.delete(emUtils.getTableName(), "_id="+rowId, null);
			boolean ok = (retornoNumerico>0);
			
			return ok;
			
		} finally {
			close();			
		}
		
	}
	
	/**
	 * Lista objetos de uma determinada tabela
	 * 
	 * @return
	 * @throws Exception
	 */
	public Vector<BEAN> list() throws Exception {
		Vector<BEAN> vector = new Vector<BEAN>();
		openRead();
		
		try {

			String[] array = emUtils.getCamposArray();
			Cursor cursor = database.query(emUtils.getTableName(), array, null, null, null, null, null);
			
			while(cursor.moveToNext()) {
				BEAN obj = emUtils.populate(cursor);
				vector.add(obj);				
			}
			
		} finally {
			close();
		}
		
		return vector;
		
	}

	/**
	 * Retorna um objeto por ID
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public BEAN retrieve(long id) throws Exception {
		
		BEAN bean = null;

		openRead();
		try {

			String[] array = emUtils.getCamposArray();
			Cursor mCursor = database.query(
					true,
					emUtils.getTableName(),					
					array,
					"_id="+id, null, null, null, null, null
					);

			if (mCursor != null) {
				mCursor.moveToFirst();
				bean = emUtils.populate(mCursor);
			}

		} finally {
			close();
		}

		return bean;
		
	}

	/**
	 * Retorna um objeto por sua Primary Key
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public BEAN retrievePorPK(long id) throws Exception {
	
		BEAN bean = null;

		openRead();
		String[] array = emUtils.getCamposArray();
		String campoPK = emUtils.getPKName();
		
		Cursor mCursor = database.query(
				true,
				emUtils.getTableName(),					
				array,
				campoPK+"="+id, null, null, null, null, null
				);

		if (mCursor != null) {
			mCursor.moveToFirst();
			bean = emUtils.populate(mCursor);
		}
		
		close();
		
		return bean;
	}	

	/**
	 * Retorna o primeiro registro da tabela
	 * 
	 * @return
	 * @throws Exception
	 */
	public BEAN retrieve() throws Exception {		
		BEAN bean = null;

		openRead();
		try {

			String[] array = emUtils.getCamposArray();
			
			try {

				Cursor cursor = database.query(emUtils.getTableName(), array, null, null, null, null, null);
				
				while(cursor.moveToNext()) {
					bean = emUtils.populate(cursor);
					break;
				}
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
		} finally {
			close();
		}
		
		return bean;		
	}

	/**
	 * Retorna o Context atribuido a essa entidade
	 * 
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Atribui um Context a entidade para acesso aos recursos do aplicativo
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}	

	/**
	 * Deleta um objeto BEAN no banco de dados
	 * 
	 * Este metodo deleta todo a navegabilidade do seu objeto a partir do seu objeto
	 * principal
	 * - Deleta toda a navegabilidade do seu objeto
	 * 
	 * - Se seu banco de dados possui tabelas com muitos relacionamento este metodo
	 * tambem ira eliminar estes objetos encontrados
	 * 
	 * - Use este metodo com cuidado!
	 * 
	 * @param bean
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public void delete(Object bean) throws Exception {

		try {
			
			if(Developer.DEBUG && bean!=null)
				System.out.println("deletando o objeto: "+bean.getClass().getSimpleName());
			
			if(bean!=null) {
				
				if(Developer.DEBUG && bean!=null)
					System.out.println("fazendo delecao em cascata");
				
				for (Field field : klass.getDeclaredFields()) {

					Object value = BeanExtractor.executeGetMethod(field.getName(), bean);
					
					if(value!=null && field.getType().isAnnotationPresent(SQLiteEntity.class)) {

						EntityManagerLite businessLite = new EntityManagerLite(context, field.getType());
						businessLite.delete(value);
						
					} else if(value!=null && value instanceof List) {
						
						List<?> lista = (List<?>)value;
						
						for (int i = 0; i < lista.size(); i++) {
							
							Object obj = lista.get(i);
							
							EntityManagerLite businessLite = new EntityManagerLite(context, obj.getClass());
							businessLite.delete(obj);
							
						}
					}
					
				}
				
				if(Developer.DEBUG && bean!=null)
					System.out.println("procurando pelo id e deletando");
				
				for (Field field : klass.getDeclaredFields()) {

					if(field.isAnnotationPresent(SQLiteId.class)) {

						Long id = (Long) BeanExtractor.executeGetMethod(field.getName(), bean);
						
						if(id!=null) {
							delete(id);
							break;
						}
						
					}
					
				}		
				
			}

			
		} catch(Exception e) {

			if(Developer.DEBUG && bean!=null) {
				System.out.println("ERRO:");
				e.printStackTrace();				
			}
			
			throw e;
		}
		
	}
	
	/**
	 * Verifica se uma tabela existe ou nao, caso ela nao exista ira ser criada
	 * este DDL na ora de executar o PROGRAMA
	 * 
	 * Lembre que o DDL de uma tabela eh a estrutura do HD dela, entao entenda
	 * muito bem o que voce esta fazendo !!
	 */
	public void checkTable() {
		checkTable(klass, true);
	}

	/**
	 * Verifica se uma tabela existe ou nao, caso ela nao exista ira ser criada
	 * este DDL na ora de executar o PROGRAMA
	 * 
	 * Lembre que o DDL de uma tabela eh a estrutura do HD dela, entao entenda
	 * muito bem o que voce esta fazendo !!
	 * 
	 * @param klass
	 */
	public void checkTable(Class<?> klass) {
		checkTable(klass, true);	
	}

	/**
	 * Verifica se uma tabela existe ou nao, caso ela nao exista ira ser criada
	 * este DDL na ora de executar o PROGRAMA
	 * 
	 * Lembre que o DDL de uma tabela eh a estrutura do HD dela, entao entenda
	 * muito bem o que voce esta fazendo !!
	 * 
	 * @param klass
	 */
	public void checkTable(Class<?> klass, boolean criarConexao) {
		
		try {
			
			try {
				
				if(criarConexao)
					openRead();
				
				String filtro = "type='table' AND name='"+emUtils.getTableName(klass)+"'";				
				Cursor mCursor = database.query(
						true,
						"sqlite_master",					
						new String[] {"name"},
						filtro,
						null, null, null, null, null
						);

				if(mCursor != null) {
					
					mCursor.moveToFirst();

					if(mCursor.getCount()==0) {
						
						String sql = gerarCreateTable(klass);
						
						if(debug)
							System.out.println("SQL: "+sql);
						
						database.execSQL(sql);
						
					}
					
				}
			
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}

		} finally {
			
			if(criarConexao)
				close();
			
		}
		
	}

	/**
	 * Metodo montar o SQL de criacao de uma tabela
	 * 
	 * @param klass
	 * @return
	 */
	private String gerarCreateTable(Class<?> klass) {
		
		StringBuilder sql = new StringBuilder();
		
		try {
			
			sql.append("create table ");
			sql.append(klass.getSimpleName());
			sql.append(" ( _id integer primary key autoincrement, ");
			
			boolean isFirst = true;

			for (Field field : klass.getDeclaredFields()) {
				
				if(field.isAnnotationPresent(SQLiteTransient.class))
					continue;
				
				if(field.isAnnotationPresent(SQLiteId.class))
					continue;
				
				if(field.isAnnotationPresent(SQLiteOneToMany.class))
					continue;
				
				if(isFirst) {
					isFirst = false;
				} else
					sql.append(", ");
				
				if(field.isAnnotationPresent(SQLiteColumn.class) && !field.getAnnotation(SQLiteColumn.class).name().equals(""))
					sql.append(field.getAnnotation(SQLiteColumn.class).name());				
				else
					sql.append(field.getName());
				
				if(field.getType().equals(Integer.class)) {
					
					sql.append(" integer ");
					
				} else if(field.getType().equals(Double.class)) {
					
					sql.append(" real ");
					
				} else if(field.getType().equals(Date.class)) {
					
					sql.append(" integer ");
					
				} else if(field.getType().equals(Long.class) || field.isAnnotationPresent(SQLiteOneToOne.class) || field.isAnnotationPresent(SQLiteManyToOne.class)) {
					
					sql.append(" long ");
					
				} else {
					
					if(field.getType().getSimpleName().equals("Boolean")) {
						sql.append(" integer ");
					} else
						sql.append(" text ");
					
				}
				
			}

			sql.append(" ) ");
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		 
		return sql.toString();		
	}
	
	/**
	 * Lista por uma chave mapeada entre tabelas
	 * 
	 * Simula o comportamento de um ONETOMANY por meio de uma consulta
	 * filtrada pela chave do objeto informado
	 * 
	 * @param beanNode
	 * @param nomeCampo
	 * @return
	 * @throws Exception
	 */
	public List<BEAN> listByPk(Object beanNode, String nomeCampo) throws Exception {
		
		List<BEAN> list = new Vector<BEAN>();
		openRead();
		
		try {

			Object valorPK = emUtils.getPKValue(beanNode);
			
			String[] array = emUtils.getCamposArray();
			String selection = nomeCampo+" = "+valorPK;
			
			Cursor cursor = database.query(
					true,
					emUtils.getTableName(),					
					array,
					selection,
					null, null, null, null, null
					);
			
			while(cursor.moveToNext()) {

				BEAN obj = emUtils.populate(cursor);
				list.add(obj);				
			}
			
		} finally {
			close();
		}
		
		return list;		
	}

	/**
	 * Gera lista de um SELECT automatico
	 * 
	 * @param parametros
	 * @return
	 * @throws Exception
	 */
	public List<BEAN> list(Map<String, Object> parametros) throws Exception {
		
		return list(parametros, null);
		
	}	

	/**
	 * Gera lista de um SELECT automatico
	 * 
	 * @param parametros
	 * @return
	 * @throws Exception
	 */
	public List<BEAN> list(String raizPropertie, Map<String, Object> parametros) throws Exception {
		
		return list(parametros, raizPropertie);
		
	}	
	
	/**
	 * Gera lista de um SELECT automatico através dos paremetros passados no Map
	 * 
	 * @param parametros
	 * @param raizPropertie
	 * @return
	 * @throws Exception
	 */
	public List<BEAN> list(Map<String, Object> parametros, String raizPropertie) throws Exception {

		String key = null;		
		if(raizPropertie!=null) {
			key = raizPropertie;
		} else if(klass!=null) {
			key = klass.getSimpleName()+".select";
		} else
			throw new Exception("GeneralBusinessLite: Para executar um list, use um propertie ou um class.");

		StringBuilder querySelect = new StringBuilder();
		querySelect.append(properties.getProperty(key));

		Vector<String> args = new Vector<String>();

		if(parametros!=null && !parametros.isEmpty()) {

			boolean where = false;
			boolean isFirst = true;
			Object orderBy = null;
			Object limite = null;
			
			Set<String> chavesMapa = parametros.keySet();
			
			for (String chave : chavesMapa) {
				
				if(chave.equalsIgnoreCase("OrderBy")) {
					orderBy = parametros.get(chave);
					continue;
				}

				if(chave.equalsIgnoreCase("limit")) {
					limite = parametros.get(chave);
					continue;
				}

				if(!where) {
					querySelect.append(" where ");
					where = true;
				}

				if(isFirst)
					isFirst = false;
				else
					querySelect.append(" and ");
				
				// analise de valores booleanos
				Object value = parametros.get(chave);
				if(value!=null && value instanceof Boolean) {
					
					if((boolean)value)
						value = new Integer(1);
					else
						value = new Integer(0);
					
				}
				
				String trec = null;
				
				if(chave!=null && chave.split("\\.").length>1 && chave.split("\\.")[ chave.split("\\.").length-1 ].equalsIgnoreCase("in")) {
					
					trec = properties.getProperty(key+"."+chave).replaceAll("IN_PARAMETERS", (String) value);					
					querySelect.append(trec);
					
				} else if(chave!=null && chave.split("\\.").length>1 && chave.split("\\.")[ chave.split("\\.").length-1 ].equalsIgnoreCase("notin")) {
				
					trec = properties.getProperty(key+"."+chave).replaceAll("NOT_IN_PARAMETERS", (String) value);
					querySelect.append(trec);
					
				} else {
					
					String tmp = ":"+chave;
					trec = properties.getProperty(key+"."+chave).replaceAll(tmp, "?");
					
					args.add(value.toString());
					querySelect.append(" ").append(trec);
					
				}
				
			}

			if(orderBy!=null) {
				querySelect.append(" ORDER BY "+orderBy);
			}
			
			if(limite!=null) {
				querySelect.append(" limit "+limite.toString());
			}

		} else 			
			return executeQuery(querySelect.toString());

		String[] arrayArgs = args.toArray(new String[0]);

		return executeQuery(querySelect.toString(), arrayArgs);
		
	}	
	
	/**
	 * Este metodo executa uma query informada em uma Lista de Objetos do tipo BEAN passada
	 * 
	 * @param query
	 * @return
	 * @throws Exception
	 */
	public List<BEAN> executeQuery(String query, String... parans) throws Exception {
		
		Vector<BEAN> vector = new Vector<BEAN>();
		openRead();
		
		try {

			Cursor cursor = database.rawQuery(query, parans);
			
			while(cursor.moveToNext()) {

				BEAN bean = emUtils.populate(cursor);
				vector.add(bean);
				
			}
			
		} finally {
			close();
		}
		
		return vector;
		
	}

	/**
	 * reseta o banco dado por meio do dropTable em todas as tabelas conhecidas
	 * 
	 * @throws Exception
	 */
	public void resetarBanco() throws Exception {

		openRead();
		
		try {

			String filtro = "type='table'";				
			Cursor mCursor = database.query(
					true,
					"sqlite_master",					
					new String[] {"name"},
					filtro,
					null, null, null, null, null
					);

			if(mCursor != null) {

				if(mCursor.getCount()>0) {
					
					while(mCursor.moveToNext()) {

						String table = mCursor.getString(0);
						
						if(table!=null && !table.equals("sqlite_sequence") && !table.equals("android_metadata")) {
							
							String sql = "DROP TABLE IF EXISTS "+table;
							
							if(debug)
								System.out.println("SQL: "+sql);
							
							database.execSQL(sql);
							
						}
						
					}
					
				}
				
			}
			
		} finally {
			close();
		}
		
	}
	
	/**
	 * Verifica se uma tabela de determinado klass existe dento da base de dados,
	 * caso nao exista, cria ela de acordo com a especificacao do BEAN
	 * 
	 * obs.: Simula uma JOIN TABLE
	 * 
	 * @param klass
	 */
	public boolean checkTableIndex(String nomeTabela, Class<?> klass) {
		return checkTableIndex(nomeTabela, klass, true);
	}

	/**
	 * Verifica se uma tabela de determinado klass existe dento da base de dados,
	 * caso nao exista, cria ela de acordo com a especificacao do BEAN
	 * 
	 * obs.: Simula uma JOIN TABLE
	 * 
	 * @param klass
	 */
	public boolean checkTableIndex(String nomeTabela, Class<?> klass, boolean criarTabela) {
		
		boolean check = true;
		
		try {
			
			try {
				
				openRead();
				
				String filtro = "type='table' AND name='"+nomeTabela+"'";				
				Cursor mCursor = database.query(
						true,
						"sqlite_master",					
						new String[] {"name"},
						filtro,
						null, null, null, null, null
						);

				if(mCursor != null) {
					
					mCursor.moveToFirst();

					if(mCursor.getCount()==0) {
						
						check = false;
						
						if(criarTabela) {
							
							String sql = emUtils.gerarCreateTableIndex(nomeTabela, klass);
							
							if(debug)
								System.out.println("SQL: "+sql);
							
							database.execSQL(sql);
							
						}
						
					}
					
				}
				
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}
			
		} finally {
			close();
		}
		
		return check;
		
	}
	
	/**
	 * Lista objetos indexados a partir de uma lista de separacao de avaliacao
	 * 
	 * @param listArgs
	 * @return
	 */
	public List<BEAN> listByIndex(List<String> listArgs) throws Exception {		
		return listByIndex(listArgs, QUANTIDADE_INDICE_PADRAO);
	}

	/**
	 * Lista objetos indexados a partir de uma lista de separacao de avaliacao
	 * 
	 * @param listArgs
	 * @return
	 */
	@SuppressWarnings( "unchecked" )
	public List<BEAN> listByIndex(List<String> listArgs, int quantidadeResultados) throws Exception {
		
		List<BEAN> lista = null;

		Class<?> classeIndice = null;
		int tamanho = 0;
		
		String atributoFK = null;
		String atributoPK = null;
		
		for (Field field : klass.getDeclaredFields()) {

			if(field.isAnnotationPresent(SQLiteIndexColumn.class)) {

				Type t = field.getGenericType();
				
		        if (t instanceof ParameterizedType) {
		        	
		            ParameterizedType pt = (ParameterizedType) t;
		            
		            for (Type tipoParam : pt.getActualTypeArguments()) {

		            	String tipoGenerico = tipoParam.toString();
		            	tipoGenerico = tipoGenerico.replaceAll("class ", "");
		            	
	            		classeIndice = Class.forName(tipoGenerico);
	            		atributoFK = field.getAnnotation(SQLiteIndexColumn.class).mappedBy();

	            		break;
		            	
		            }
		            
		        }
				
			}
			
			// usa somente o primeiro campo indexado encontrado
			if(classeIndice!=null)
				break;
			
		}

		if(classeIndice!=null) {
			
			for (Field field : classeIndice.getDeclaredFields()) {
				
				if(field.isAnnotationPresent(SQLiteIndexPK.class)) {
					
					tamanho = field.getAnnotation(SQLiteIndexPK.class).length();
					atributoPK = field.getName();
					break;
				}
				
			}
			
		}
		
		if(listArgs==null) {
			throw new SQLiteException("A lista de busca nao pode ser null");
		}
		
		int tmpLimite = quantidadeResultados;
		
		List<Long> ids = new Vector<Long>();
		
		for (String chave : listArgs) {

			String chaveIndice = chave.substring(0, Math.min(tamanho, chave.length()));
			
			String nomeTabelaIndex = emUtils.montarNomeTabelaIndex(classeIndice.getSimpleName(), chaveIndice, tamanho); 
			
			boolean check = checkTableIndex(nomeTabelaIndex, klass, false);
			
			if(!check) continue;

			openRead();
			
			try {

				String[] array = emUtils.getCamposArray(classeIndice);				
				
				String selection = atributoPK+" like ?";
				
				Cursor cursor = database.query(
						true,
						nomeTabelaIndex,					
						array,
						selection,
						new String[] {"%"+chave+"%"}, null, null, null, String.valueOf(tmpLimite)
						);

				int tmpCount = 0;
				int posAtr = 0;
				
		        while (cursor.moveToNext()) {
		        	
		            if(cursor.getCount()>0 && cursor.getColumnNames()!=null) {
		            	
		            	tmpCount++;
		            	
		            	if(posAtr==0) {
			            	for (int i = 0; i < cursor.getColumnNames().length; i++) {
			            		if(atributoFK.equals(cursor.getColumnNames()[i])) {
			            			posAtr = i;
			            			break;
			            		}
			            	} 
		            	}
		            	
		            	Long id = cursor.getLong(posAtr);
		            	ids.add(id);
		            	
		            }
		            
		        }				
				
		        tmpLimite-= tmpCount;
		        if(tmpLimite>0) {
		        	continue;
		        }
		        
		        break;
				
			} finally {
				close();
			}
			
		}
		
		if(ids!=null && ids.size()>0) {
			
			lista = new Vector<BEAN>();
			
			for (Long id : ids) {
				
				BEAN bean = retrievePorPK(id);
				lista.add(bean);
				
			}
			
		}
		
		return lista;
		
	}

	/**
	 * Retorna um count de uma determinada entrada de classe
	 * 
	 * @param klass
	 * @return
	 * @throws Exception
	 */	
	public long count(Class<?> klass) throws Exception {
		
		StringBuilder select = new StringBuilder();
		select.append("select count(*) from ").append(klass.getSimpleName());
		
		long count = 0;
		openRead();
		
		try {
			
			Cursor cursor = database.rawQuery(select.toString(), new String[] {});
			
			while(cursor.moveToNext()) {
				
				count = cursor.getLong(0);
				break;
				
			}
			
		} finally {
			close();
		}
		
		return count;
		
	}	
	
}
