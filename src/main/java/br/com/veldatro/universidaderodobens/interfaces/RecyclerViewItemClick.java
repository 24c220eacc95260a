/*
 * Callback that reports a tap on a list item by its position.
 */
package br.com.veldatro.universidaderodobens.interfaces;

public interface RecyclerViewItemClick
{
    public void onClickRecyclerItemAt(int position);
}
