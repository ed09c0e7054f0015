/*
 * Model base that keeps a presenter and relays each load outcome to it unchanged. Its loadData
 * does nothing, so subclasses must supply the actual request.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model;

import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;

public class BaseModel<P,M> implements  InterfaceModel<P,M>{
    /**
     * Raw presenter type that receives the same state and bean arguments.
     */
    BasePersenter persenter;
     public BaseModel(BasePersenter persenter){
         this.persenter=persenter;
     }

    @Override
    public void loadData(P p , M m) {

    }

    @Override
    public void loadSucess(P p , M m) {
        persenter.loadSucess(p,m);
    }

    @Override
    public void loadError(P p , M m) {
        persenter.loadError(p,m);
    }

    @Override
    public void loadIng(P p , M m) {
        persenter.loadIng(p,m);
    }

}
