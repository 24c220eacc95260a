/*
 * Callback that hands back a single result as an untyped Object.
 */
package br.com.veldatro.universidaderodobens.interfaces;

public interface OnGetModel
{
    public void onGetModel(Object model);
}
