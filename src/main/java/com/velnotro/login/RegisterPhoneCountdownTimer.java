/*
 * Countdown that, when it runs out, saves the login info and finishes RegisterPhoneView unless a
 * load is still in progress; ticks do nothing.
 */
package com.velnotro.login;

import android.os.CountDownTimer;

class RegisterPhoneCountdownTimer extends CountDownTimer {
	final RegisterPhoneView view; 
	
    RegisterPhoneCountdownTimer(RegisterPhoneView view,long millisInFuture, long countDownInterval){
    	super(millisInFuture, countDownInterval);
    	this.view = view;
    }
    
    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        // If loading is still true at expiry, nothing happens and the timer does not restart.
        if(!this.view.loading){
        	this.view.saveLoginInfoAndFinish();
        }
    }
}
