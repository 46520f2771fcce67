/*
 * Wraps another IProcessInterceptor together with a TxzShowingObject and a dialog flag. Callback
 * and intercept-state calls go to the wrapped interceptor, and the other methods are answered
 * here. With a null wrapped interceptor, callBackInterceptor logs and never runs the runnable, and
 * getInterceptState returns false. Score and type are fixed at 0, and setType ignores its
 * argument.
 */
package net.fennora.sytaren.speech.txz;

import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.utils.L;

public class TxzProcessInterceptor implements IProcessInterceptor {
   public final IProcessInterceptor interceptor;
   public final TxzShowingObject showingObject;
   /**
    * Public and mutable; isInDialog reports its current value.
    */
   public boolean inDialog;


    public TxzProcessInterceptor(TxzShowingObject showingObject, boolean inDialog,IProcessInterceptor interceptor){
        this.showingObject = showingObject;
        this.inDialog = inDialog;
        this.interceptor = interceptor;
    }

    @Override
    public void callBackInterceptor(String domain, boolean isOverTime, final Runnable runnable) {
        if(null !=interceptor){
            interceptor.callBackInterceptor(domain,isOverTime,runnable);
        }else{
            L.e("TxzProcessInterceptor","callBackInterceptor interceptor = null");
        }
    }

    @Override
    public boolean getInterceptState() {
        if(null !=interceptor){
            return interceptor.getInterceptState();
        }else{
            L.e("TxzProcessInterceptor","getInterceptState interceptor = null");
        }

        return false;
    }


    @Override
    public int getScore() {
        return 0;
    }

    @Override
    public void setType(int i) {

    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public TxzShowingObject getObject() {
        return showingObject;
    }

    @Override
    public boolean isInDialog() {
        return inDialog;
    }
}
