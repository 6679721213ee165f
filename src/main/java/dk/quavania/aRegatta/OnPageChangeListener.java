package dk.quavania.aRegatta;

/**
 * Callback for a Pager when its page count or its current page changes.
 */
public interface OnPageChangeListener
{
    public void onPageCountChange(Pager pagerClass);
    public void onPageChange(Pager pagerClass);
}
