package pt.iol.likeme.ui.base.support;

public final class IntPair {
    private final int second;
    public final int first;

    /**
     * Parameters run (second, first): new IntPair(1, 2) gives first == 2.
     */
    public IntPair(int second, int first){
        this.second = second;
        this.first = first;
    }

}
