/*
 * Callback taking one string result, such as a response or "OK".
 */
package br.com.veldatro.universidaderodobens.interfaces;

public interface OnComplete {
    public void onComplete(String str);
}
