/**
 * Refresh the current directory view.
 */
final class RefreshTask implements Runnable {
    
    private final FileHide hide;
    
    RefreshTask (FileHide hide) {
        this.hide = hide;
    }
    
    /**
     * Each run delegates to the shared FileHide and keeps no state.
     */
    public final void run () { hide.showFiles(); }
} // end of class RefreshTask
