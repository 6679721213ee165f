/*
 * Callback contract that is passed the Pager when its page count or current page changes.
 */
package dk.quavania.aRegatta;

public interface OnPageChangeListener
{
    public void onPageCountChange(Pager pager);
    public void onPageChange(Pager pager);
}
