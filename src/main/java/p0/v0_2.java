package p0;

public final class v0_2 {
    public int a;
    public int b;
    public int[] c;
    public boolean d;
}
