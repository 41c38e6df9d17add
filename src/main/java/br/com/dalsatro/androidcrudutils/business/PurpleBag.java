/*
 * Hands out one Bag shared by the whole process and a separate Bag for each thread, created on
 * that thread's first request.
 */
package br.com.dalsatro.androidcrudutils.business;

/** 
 * Application Bag e Session Bag implementado usando ThreadLocal.
 *
 */
public class PurpleBag {
	
	private static final ThreadLocal<Bag> sessionBag = new ThreadLocal<Bag>();
	private static Bag applicationBag = new Bag();

	
	public static Bag getApplicationBag() {
		return applicationBag;
	}
	
	/**
	 * Creates the thread's Bag on first call, so later calls on the same thread return that Bag.
	 */
	public static Bag getSessionbag() {
		if (sessionBag.get() == null){
			sessionBag.set(new Bag());
		}
		return sessionBag.get();
	}
	
}
