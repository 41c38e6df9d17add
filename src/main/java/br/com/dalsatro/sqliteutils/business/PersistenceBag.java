/*
 * Wraps a List that is not loaded until first used. Every List method first calls processList,
 * which, on the first call only, asks an EntityManagerLite for the element class to run listByPk
 * with the owning object and field name, then caches the result. All later calls delegate to that
 * cached list. If loading throws, the trace is printed and the list stays null, so the next call
 * tries again; get, size and iterator then return null, 0 and null, while the other methods use
 * the list directly.
 */
package br.com.dalsatro.sqliteutils.business;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Bag uma lista que implementa lazy loading, a populacao da lista soh sera
 * executada caso a lista seja acessada
 */
public class PersistenceBag<BEAN> implements List<BEAN> {

	private Context context;

	/**
	 * Object handed to listByPk together with nomeCampo to select the rows to load.
	 */
	private Object beanNode;

	private Class<BEAN> klass;

	private String nomeCampo;

	/**
	 * Null until a load succeeds; once set it is never reloaded.
	 */
	private List<BEAN> list;

	public PersistenceBag(Context context, Object beanNode, Class<BEAN> klass,
			String nomeCampo) {
		this.context = context;
		this.beanNode = beanNode;
		this.klass = klass;
		this.nomeCampo = nomeCampo;
	}

	/**
	 * The null check makes this a no-op after the first successful load, so each delegating method
	 * can call it unconditionally.
	 */
	private void processList() {
		EntityManagerLite<BEAN> generalBusiness;
		try {
			if (list == null) {
				generalBusiness = new EntityManagerLite<BEAN>(context, klass);

				list = generalBusiness.listByPk(beanNode, nomeCampo);

			}
		} catch (Exception e) {
			// The exception is swallowed here, so callers never see why loading failed.
			e.printStackTrace();
		}
	}

	@Override
	public boolean add(BEAN object) {
		processList();
		return list.add(object);
	}

	@Override
	public void add(int location, BEAN object) {
		processList();
		list.add(location, object);
	}

	@Override
	public boolean addAll(Collection<? extends BEAN> collection) {
		processList();
		return list.addAll(collection);
	}

	@Override
	public boolean addAll(int location, Collection<? extends BEAN> collection) {
		processList();
		return list.addAll(location, collection);
	}

	@Override
	public void clear() {
		processList();
		list.clear();
	}

	@Override
	public boolean contains(Object object) {
		processList();
		return list.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		processList();
		return list.containsAll(collection);
	}

	@Override
	public BEAN get(int location) {
		// Stays null when loading failed instead of throwing.
		BEAN bean = null;
		processList();
		if (list != null) {
			bean = list.get(location);
		}
		return bean;
	}

	@Override
	public int indexOf(Object object) {
		processList();
		return list.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		processList();
		return list.isEmpty();
	}

	@Override
	public Iterator<BEAN> iterator() {
		processList();
		// Returns null rather than an empty iterator when loading failed.
		return list != null ? list.iterator() : null;
	}

	@Override
	public int lastIndexOf(Object object) {
		processList();
		return list.lastIndexOf(object);
	}

	@Override
	public ListIterator<BEAN> listIterator() {
		processList();
		return list.listIterator();
	}

	@Override
	public ListIterator<BEAN> listIterator(int location) {
		processList();
		return list.listIterator(location);
	}

	@Override
	public BEAN remove(int location) {
		processList();
		return list.remove(location);
	}

	@Override
	public boolean remove(Object object) {
		processList();
		return list.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		processList();
		return list.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		processList();
		return list.retainAll(collection);
	}

	@Override
	public BEAN set(int location, BEAN object) {
		processList();
		return list.set(location, object);
	}

	@Override
	public int size() {
		// Reports 0 when loading failed, which makes a failed load look like an empty list.
		int size = 0;
		processList();
		if (list != null) {
			size = list.size();
		}
		return size;
	}

	@Override
	public List<BEAN> subList(int start, int end) {
		processList();
		return list.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		processList();
		return list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		processList();
		return list.toArray(array);
	}

}
