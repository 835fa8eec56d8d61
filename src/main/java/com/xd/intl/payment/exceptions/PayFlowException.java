/*
 * Unchecked exception for payment-flow failures that carries an integer result code and an
 * optional message.
 */
package com.xd.intl.payment.exceptions;

public class PayFlowException extends RuntimeException {

    private int resultCode;
    private String msg;

    public PayFlowException(int resultCode){
        this.resultCode = resultCode;
    }

    public PayFlowException(int resultCode,String msg){
        this.resultCode = resultCode;
        this.msg = msg;
    }

    /**
     * Returns only the stored msg, so an exception made with the one-argument constructor reports
     * null.
     */
    @Override
    public String getMessage() {
        return this.msg;
    }

    public int getResultCode() {
        return resultCode;
    }

}
