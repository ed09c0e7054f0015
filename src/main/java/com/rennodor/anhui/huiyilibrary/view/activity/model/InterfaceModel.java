/*
 * One request method plus three outcome callbacks, shared by models and presenters.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model;

public interface InterfaceModel<P,M> {
   public void loadData(P p,M m);
   public void loadSucess(P p,M m);
   public void loadError(P p,M m);
   public void loadIng(P p,M m);
}
